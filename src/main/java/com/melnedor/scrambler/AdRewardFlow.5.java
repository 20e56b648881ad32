package com.melnedor.scrambler;
import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Runs the video-ad offers as a per-frame state machine. adType picks the offer and
 * GameState.subState the step. The steps are the offer (1), waiting for the video (2), the reward
 * (3), the no-ad notice (4), the failed or skipped screens (5, 6) and the free-credit countdown
 * for top-ups (7).
 */
class AdRewardFlow {

    static int langIndex;
    static String[] languageCodes = { "ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN",
            "VI", "AR", "ZH_T", "EN", "EN" };

    private int buttonIndex; // which button is lit
    /**
     * 1 to 3 grant a life, 4 to 6 grant 1 to 3 credits, 7 is the continue, 8 grants retryCredits,
     * 9 the leaderboard, 10 the top-up menu, and 11 grants bonusCredits without a prompt.
     */
    private int adType;
    /**
     * Guards the sub-state 3 reward so it is applied once per visit.
     */
    private boolean actionDone;
    private boolean isRetry; // set after the player asked to retry a failed or skipped video
    /**
     * Frames spent on a prompt. It is reset to 0 on entering the failed or skipped screens and
     * when a top-up video is chosen.
     */
    private int promptFrames;
    /**
     * Set when the last video was skipped. It limits the follow-up screen to a single OK button.
     */
    private boolean videoSkipped;
    private final int layoutMode;

    private char[] headerGlyphs;
    private char[] messageGlyphs;
    private char[] footerGlyphs;

    char[] blankLine;

    private char[] baseFrameGlyphs;
    private char[] livesOneTitle;
    private char[] livesLine2;
    private char[] livesLine3;
    private char[] livesPrompt;
    private char[] livesTwoTitle;
    private char[] doubleLivesTitle;
    private char[] doubleLivesLine2;
    private char[] doubleLivesPrompt;
    private char[] continueTitle;
    private char[] continueLine2;
    private char[] continuePrompt;
    private char[] continueLastTitle;
    private char[] creditsOfferTitle;
    private char[] leaderboardTitle;
    private char[] leaderboardLine2;
    private char[] topUpWatchLine;
    private char[] topUpBuyLine;
    private char[] topUpBuyLine2;
    /**
     * Cycles 0 to 59 to alternate which top-up line blinks.
     */
    private int blinkCounter;
    private char[] spinnerFrame0;
    private char[] spinnerFrame1;
    private char[] spinnerFrame2;
    private char[] spinnerFrame3;
    private char[] rewardTitle;
    private char[] continueRewardTitle;
    private char[] noContinuesLeftLine;
    private char[] noContinuesPrompt;
    private char[] oneContinueLeftLine;
    private char[] oneContinuePrompt;
    private char[] creditsRewardLine;
    private char[] oneCreditRewardLine;
    private char[] twoCreditsRewardLine;
    private char[] threeCreditsRewardLine;
    private char[] extraLifeRewardLine;
    private char[] doubleLifeRewardLine;
    private char[] topUpRewardLine;
    private char[] bonusCreditsRewardLine;
    private char[] retryTitle;
    private char[] retryLine2;
    private char[] retryLine3;
    private char[] retryPrompt;
    private char[] skippedTitle;
    private char[] skippedLine2;
    private char[] noAdsLine1;
    private char[] noAdsLine2;
    private char[] okButtonLabel;
    private char[] noAdsHeaderTop;
    private char[] noAdsHeaderMiddle;
    private char[] noAdsHeaderBottom;
    private char[] freeCreditsLine;
    private char[] freeCreditsCountdownLine;
    private char[] topUpCancelLabel;
    private char[] blinkMaskGlyphs;
    /**
     * True only for the duration of the achievements.tick() calls made from this class.
     */
    private boolean tickActive;

    /**
     * Called once per frame. Several branches block inside this call by looping on
     * achievements.tick(), so one call can run hundreds of ticks.
     */
    void runState(Context context) {
        // Left column of the centred 28-column panel. With 40 screen columns it is (40 - 28) / 2 =
        // 6. A screen narrower than 28 columns gives a negative offset.
        int xOff2 = (GameState.screenColumns - 28) / 2;

        switch (GameState.subState) {
            case 0: {
                // Entry step, runs for one frame. The pending touch is cleared so no earlier tap
                // is hit-tested as a choice.
                GameState.touchPending = false;
                GameState.cursorY = 30;
                buttonIndex = 1;
                // types 10 and 11 are the credit top-up offers
                if (adType != 10 && adType != 11) {
                    GameState.eventFlags |= 0x10000;
                }
                GameState.subState = 1;
                // The top-up menu (type 10) has three rows, 0 to 2, and starts on the top one. The
                // two-button offers start on the right button (1).
                if (adType == 10) {
                    buttonIndex = 0;
                }
                break;
            }

            case 1: { // pause while options are chosen by users
                GameState.modalTick = true;
                tickActive = true;
                GameView.achievements.tick();
                GameState.modalTick = false;
                tickActive = false;

                // choice 0 means nothing pressed, 1 the left button and 2 the right button. Only
                // choice 2 reaches the video request at the end of this case; choice 1 leaves the
                // offer without a video.
                int choice;
                if (adType != 10) {
                    GameState.cursorY = 16;
                    switch (buttonIndex) { // which button is lit
                        case 0:
                            GameState.cursorX = xOff2 + 2 + 3;
                            break;
                        case 1:
                            GameState.cursorX = xOff2 + 26;
                            break;
                        default:
                            break;
                    }
                    if (GameState.keyLeft || GameState.keyRight) {
                        // XOR flips between 0 and 1. Left and right held together still flip only
                        // once per frame.
                        buttonIndex ^= 1;
                    }
                    if (!GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                        choice = 0;
                    } else {
                        choice = buttonIndex + 1;
                    }
                } else {
                    choice = 0;
                }

                int yes;
                int no;
                // Touch cells for the two buttons. Any non-zero layout shifts both 10 columns
                // right; with xOff2 at 6, the left cell moves from column 6 to 16.
                if (GameState.buttonLayout == 0) {
                    yes = xOff2 + 0;
                    no = xOff2 + 22;
                } else {
                    yes = xOff2 + 0 + 10;
                    no = xOff2 + 22 + 10;
                }

                // Type 10 does its own key and touch handling further down.
                if (adType != 10 && (GameState.touchPending || choice != 0)) {
                    if (choice == 1 || GameView.levelManager.isTouchInCell(yes, 14, 6, 5)) {
                        GameState.touchPending = false;
                        GameState.eventFlags |= 2; // clicked ad
                        GameView.achievements.tick();
                        choice = 1;
                    } else if (choice == 2 || GameView.levelManager.isTouchInCell(no, 14, 6, 5)) {
                        GameState.touchPending = false;
                        GameState.eventFlags |= 2; // clicked ad
                        GameView.achievements.tick();
                        choice = 2;
                    }
                }
                // Type 10 calls resetRoundFlags itself, after its own touch tests.
                if (adType != 10) {
                    GameView.levelManager.resetRoundFlags();
                }

                int panelX = xOff2 + 0;
                drawPanel(panelX, 6);

                // Every type redraws its text on every frame. In types 1 to 6, the left button
                // returns to mode 7 with timerStart back-dated by one second. The right button is
                // logged here and then goes on to the video request below.
                switch (adType) {
                    case 1:
                        GameView.boardRenderer.writeCharsToLayer(livesOneTitle, xOff2 + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesLine2, xOff2 + 3, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesLine3, xOff2 + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesPrompt, xOff2 + 11, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        // Analytics events here fire only on a first attempt. After a retry, the
                        // same press is not logged again.
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon01_Acc_EOL1a_1LifeLeft");
                        }
                        break;
                    case 2:
                        GameView.boardRenderer.writeCharsToLayer(livesTwoTitle, xOff2 + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesLine2, xOff2 + 3, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesLine3, xOff2 + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesPrompt, xOff2 + 11, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon03_Acc_EOL1b_2LifeLeft");
                        }
                        break;
                    case 3:
                        GameView.boardRenderer.writeCharsToLayer(doubleLivesTitle, xOff2 + 2, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(doubleLivesLine2, xOff2 + 5, 11, 3);
                        GameView.boardRenderer.writeCharsToLayer(livesLine2, xOff2 + 3, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(doubleLivesPrompt, xOff2 + 1, 14, 3);
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        if (choice == 2 && !isRetry) {
                            FlurryAgent.logEvent("Mon05_Acc_EOL2_DblFrLife");
                        }
                        break;
                    case 4:
                        GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(creditsOfferTitle, xOff2 + 2, 10, 3);
                        // creditsOffered is rewritten on every frame this offer is shown: 1, 2 and
                        // 3 for types 4, 5 and 6.
                        GameState.creditsOffered = 1;
                        if (choice == 1) {
                            // option selected - player watches an ad!
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon07_Acc_EOL3a_1cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave1EOL");
                            }
                        }
                        break;
                    case 5:
                        GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(creditsOfferTitle, xOff2 + 2, 10, 3);
                        GameState.creditsOffered = 2;
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon09_Acc_EOL3b_2cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave2EOL");
                            }
                        }
                        break;
                    case 6:
                        GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(creditsOfferTitle, xOff2 + 2, 10, 3);
                        GameState.creditsOffered = 3;
                        if (choice == 1) {
                            GameView.boardRenderer.restoreBlock();
                            GameState.timerStart = System.currentTimeMillis() - 1000L;
                            GameState.mode = 7;
                            GameState.subState = 1;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon11_Acc_EOL3c_3cred");
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave3EOL");
                            }
                        }
                        break;
                    case 7:
                        GameView.boardRenderer.writeCharsToLayer(continueTitle, xOff2 + 1, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(continueLine2, xOff2 + 2, 12, 3);

                        // When continues remain, rows 10, 12 and 16 are overwritten with frame
                        // glyphs and the last-continue title is drawn in their place.
                        // continueRewardType is 2 for continuesLeft of 3 or 2, and 1 for any other
                        // count.
                        if (!GameView.levelManager.hasContinues()) {
                            GameView.boardRenderer.writeCharsToLayer(continuePrompt, xOff2 + 9, 14, 3);
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 10, 1);
                            GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 12, 1);
                            GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                            GameView.boardRenderer.writeCharsToLayer(continueLastTitle, xOff2 + 3, 10, 3);
                            if (GameState.continuesLeft != 3 && GameState.continuesLeft != 2) {
                                GameState.continueRewardType = 1;
                            } else {
                                GameState.continueRewardType = 2;
                            }
                        }

                        // If the next offer is type 8, the screen fades out, runs 50 ticks and
                        // shows that offer in place of this one. Otherwise it goes to mode 8,
                        // sub-state 3.
                        if (choice == 1) {
                            int nextType = GameView.particles.nextAdType();
                            if (nextType == 8) {
                                GameView.sceneManager.fadeOut();
                                for (int cc = 0; cc < 50; cc++) {
                                    GameView.achievements.tick();
                                }
                                showAdOffer(nextType);
                                break;
                            }
                            GameState.mode = 8;
                            GameState.subState = 3;
                            break;
                        }
                        // The right button spends one continue, never going below 0, and then
                        // requests the video below like the other offers.
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon13_Acc_EOG1a_Cont");
                            }
                            GameState.continueDeclined = true;
                            if (GameState.continuesLeft != 0) {
                                GameState.continuesLeft--;
                            }
                            // With at most one continue left and no ad loaded, this blocks until
                            // an ad arrives or the wait is aborted. After that, the video request
                            // below checks isAdReady again.
                            if (GameState.continuesLeft <= 1 && !GameView.particles.isAdReady() && !GameState.adWaitAborted) {
                                drawOption(panelX, 6, true);

                                // wait for an ad to become available, up to 1800 frames
                                int cc;
                                // This loop runs at most 1800 ticks, which is 30 seconds at the 60
                                // ticks per second used for the logged seconds. A skip request
                                // counts only after 600 ticks (10 s), and it is consumed when it
                                // does.
                                for (cc = 0; cc < 1800; cc++) {
                                    GameState.modalTick = true;
                                    tickActive = true;
                                    GameView.achievements.tick();
                                    GameState.modalTick = false;
                                    tickActive = false;
                                    if (GameView.particles.isAdReady() || GameState.adWaitAborted) {
                                        break;
                                    }
                                    if (cc >= 600 && GameState.skipRequested) {
                                        GameState.skipRequested = false;
                                        break;
                                    }
                                    // cc & 0x30 can only be 0, 16, 32 or 48. Each spinner frame
                                    // stays for 16 ticks and the cycle repeats every 64 ticks, so
                                    // the default branch is never taken.
                                    switch (cc & 0x30) {
                                        case 0:
                                            GameView.boardRenderer.writeCharsToLayer(spinnerFrame0, xOff2 + 12, 15, 0);
                                            break;
                                        case 16:
                                            GameView.boardRenderer.writeCharsToLayer(spinnerFrame1, xOff2 + 12, 15, 0);
                                            break;
                                        case 32:
                                            GameView.boardRenderer.writeCharsToLayer(spinnerFrame2, xOff2 + 12, 15, 0);
                                            break;
                                        case 48:
                                            GameView.boardRenderer.writeCharsToLayer(spinnerFrame3, xOff2 + 12, 15, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                GameState.flurryParams.clear();
                                // Whole seconds waited, at 60 ticks per second. Breaking out at
                                // tick 725 logs 12, and a full wait logs 30.
                                int ccc = cc / 60;
                                GameState.flurryParams.put("Secs", "" + ccc);
                                FlurryAgent.logEvent("ContWait", GameState.flurryParams);
                            }
                        }
                        break;
                    case 8:
                        GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                        GameView.boardRenderer.writeCharsToLayer(creditsOfferTitle, xOff2 + 2, 10, 3);
                        GameState.creditsOffered = 2;
                        // Only retryCredits of 3, 4 or 5 change the offered count; any other value
                        // leaves it at 2. The reward in sub-state 3 adds retryCredits as it is,
                        // whatever was offered.
                        switch (GameState.retryCredits) {
                            case 3:
                                GameState.creditsOffered = 3;
                                break;
                            case 4:
                                GameState.creditsOffered = 4;
                                break;
                            case 5:
                                GameState.creditsOffered = 5;
                                break;
                            default:
                                break;
                        }
                        if (choice == 1) {
                            GameState.mode = 8;
                            GameState.subState = 3;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                GameState.flurryParams.clear();
                                GameState.flurryParams.put("creds", "" + GameState.retryCredits);
                                FlurryAgent.logEvent("Mon15_Acc_EOG1b_Creds", GameState.flurryParams);
                            }
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon_Cred_TpGave2EOG");
                            }
                        }
                        break;
                    case 9:
                        GameView.boardRenderer.writeCharsToLayer(leaderboardTitle, xOff2 + 1, 9, 3);
                        GameView.boardRenderer.writeCharsToLayer(leaderboardLine2, xOff2 + 4, 10, 3);
                        GameView.boardRenderer.writeCharsToLayer(continueTitle, xOff2 + 1, 12, 3);
                        GameView.boardRenderer.writeCharsToLayer(continueLine2, xOff2 + 2, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(continuePrompt, xOff2 + 9, 14, 3);

                        if (choice == 1) {
                            GameState.mode = 8;
                            GameState.subState = 3;
                            break;
                        }
                        if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon17_Acc_EOG2_LBoard");
                            }
                            // The right button flags the leaderboard and still requests the video
                            // below.
                            GameState.showLeaderboard = true;
                        }
                        break;

                    case 10: { // ad to top up credits, or buy them
                        GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 7, 1);
                        GameView.boardRenderer.writeCharsToLayer(blinkMaskGlyphs, xOff2 + 1, 16, 0);
                        GameView.boardRenderer.writeCharsToLayer(topUpCancelLabel, xOff2 + 2, 17, 0);
                        GameState.creditsPanelShown = true;
                        GameView.boardRenderer.writeCharsToLayer(topUpWatchLine, xOff2 + 1, 10, 3);
                        // blinkCounter runs 0 to 59. During the first 30 frames the watch line
                        // blinks, during the last 30 the two buy lines. The mask is drawn only
                        // while bit 1 of frameCounter is set, so each blink is two frames on and
                        // two off.
                        if (blinkCounter >= 0 && blinkCounter < 30 && (GameState.frameCounter & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(blinkMaskGlyphs, xOff2 + 1, 10, 3);
                        }
                        GameView.boardRenderer.writeCharsToLayer(topUpBuyLine, xOff2 + 6, 13, 3);
                        GameView.boardRenderer.writeCharsToLayer(topUpBuyLine2, xOff2 + 1, 14, 3);
                        if (blinkCounter >= 30 && blinkCounter < 60 && (GameState.frameCounter & 2) == 2) {
                            GameView.boardRenderer.writeCharsToLayer(blinkMaskGlyphs, xOff2 + 1, 13, 3);
                            GameView.boardRenderer.writeCharsToLayer(blinkMaskGlyphs, xOff2 + 1, 14, 3);
                        }
                        if (++blinkCounter >= 60) {
                            blinkCounter = 0;
                        }

                        // Up and down wrap around the three rows: 0 is watch, 1 is buy, 2 is
                        // cancel.
                        if (GameState.keyUp && --buttonIndex < 0) {
                            buttonIndex = 2;
                        }
                        if (GameState.keyDown && ++buttonIndex == 3) {
                            buttonIndex = 0;
                        }

                        switch (buttonIndex) {
                            case 0:
                                GameState.cursorX = xOff2 + 27;
                                GameState.cursorY = 10;
                                break;
                            case 1:
                                GameState.cursorX = xOff2 + 21;
                                GameState.cursorY = 13;
                                break;
                            case 2:
                                GameState.cursorX = xOff2 + 7;
                                GameState.cursorY = 17;
                                break;
                            default:
                                break;
                        }
                        // Right also confirms on this screen, unlike the two-button screens.
                        // choice becomes 2 for watch, 3 for buy and 4 for cancel. Cancel is
                        // remapped to 1 below, so the shared code after the switch sees only 1, 2
                        // or 3.
                        if (!GameState.keyRight && !GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                            choice = 0;
                        } else {
                            choice = buttonIndex + 2;
                        }
                        GameView.levelManager.resetRoundFlags();
                        // The touch cells start two columns right of the left button cell. Watch
                        // is row 9, 26 wide and 3 high. Buy is row 13, 26 by 2. Cancel is row 17,
                        // 6 by 2.
                        int buttonX = yes + 2;
                        if (GameView.levelManager.isTouchInCell(buttonX, 9, 26, 3) || choice == 2) {
                            GameState.touchPending = false;
                            GameView.soundPlayer.playSelect();
                            choice = 2; // watch ad
                        }
                        // While billing setup is not done, a touch on buy is ignored and the
                        // attempt is logged with a "Setup not done" parameter.
                        if (GameView.levelManager.isTouchInCell(buttonX, 13, 26, 2) || choice == 3) {
                            if (MainActivity.billing.isSetupDone()) {
                                GameState.touchPending = false;
                                GameView.soundPlayer.playSelect();
                                choice = 3; // use billing
                            } else {
                                GameState.flurryParams.clear();
                                GameState.flurryParams.put("Setup not done", "");
                                FlurryAgent.logEvent("Mon20_Acc_Cred_IAP2", GameState.flurryParams);
                            }
                        }
                        if (GameView.levelManager.isTouchInCell(buttonX, 17, 6, 2) || choice == 4) {
                            GameState.touchPending = false;
                            GameView.soundPlayer.playSelect();
                            choice = 1; // cancel
                        }
                        // Raises 0x20000 when promptFrames reaches 10, 20, 30 and 40. That makes
                        // four times in all, until promptFrames is reset.
                        if (promptFrames == 10 || promptFrames == 20 || promptFrames == 30 || promptFrames == 40) {
                            GameState.eventFlags |= 0x20000;
                        }
                        promptFrames++;

                        if (choice == 1) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUpRefused2");
                            enterGameplay(context);
                        } else if (choice == 2) {
                            if (!isRetry) {
                                FlurryAgent.logEvent("Mon19_Acc_Cred_TopUp2");
                            }
                            promptFrames = 0;
                            // The blocking wait runs once per creditWaitPending. Later presses go
                            // straight to the video request, which falls back to sub-state 7 when
                            // no ad is loaded.
                            if (GameState.creditWaitPending) {
                                if (!GameView.particles.isAdReady() && !GameState.adWaitAborted) {
                                    drawOption(panelX, 6, false);
                                    // wait for an ad to become available, up to 840 frames
                                    int cc;
                                    // This loop runs at most 840 ticks (14 s at 60 per second). A
                                    // skip request counts only after 420 ticks (7 s).
                                    for (cc = 0; cc < 840; cc++) {
                                        GameState.modalTick = true;
                                        tickActive = true;
                                        GameView.achievements.tick();
                                        GameState.modalTick = false;
                                        tickActive = false;
                                        if (GameView.particles.isAdReady() || GameState.adWaitAborted) {
                                            break;
                                        }
                                        if (cc >= 420 && GameState.skipRequested) {
                                            GameState.skipRequested = false;
                                            break;
                                        }

                                        switch (cc & 0x30) {
                                            case 0:
                                                GameView.boardRenderer.writeCharsToLayer(spinnerFrame0, xOff2 + 12, 15, 0);
                                                break;
                                            case 16:
                                                GameView.boardRenderer.writeCharsToLayer(spinnerFrame1, xOff2 + 12, 15, 0);
                                                break;
                                            case 32:
                                                GameView.boardRenderer.writeCharsToLayer(spinnerFrame2, xOff2 + 12, 15, 0);
                                                break;
                                            case 48:
                                                GameView.boardRenderer.writeCharsToLayer(spinnerFrame3, xOff2 + 12, 15, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    GameState.flurryParams.clear();

                                    int elapsed = cc / 60;
                                    GameState.flurryParams.put("Secs", "" + elapsed);
                                    FlurryAgent.logEvent("Cred0Wait", GameState.flurryParams);
                                }
                                GameState.creditWaitPending = false;
                            }
                        } else if (choice == 3) {
                            FlurryAgent.logEvent("Mon20_Acc_Cred_IAP2");
                            MainActivity.billing.startPurchase();
                        }

                        // Reaching 999 credits closes the menu at once. It runs 5 rounds of 20
                        // ticks, each round raising 0x8000. choice becomes 1, so no video is
                        // requested.
                        if (GameView.buttonPanel.getCredits() >= 999) {
                            GameState.touchPending = false;
                            enterGameplay(context);
                            for (int i = 0; i < 5; ++i) {
                                for (int j = 0; j < 20; ++j) {
                                    tickActive = true;
                                    GameView.achievements.tick();
                                    tickActive = false;
                                }
                                GameState.eventFlags |= 0x8000;
                            }
                            choice = 1;
                        }
                        break;
                    }

                    case 11:
                        // Type 11 has no prompt. It goes straight to the video request on its
                        // first frame.
                        choice = 2;
                        break;

                    default:
                        break;
                }
                // Sounds for any non-zero choice. For type 10 this comes on top of the select
                // sound already played.
                if (choice != 0) {
                    GameView.soundPlayer.playConfirm();
                }
                // The accept counters rise only on a first attempt.
                if (choice == 2) {
                    if (!isRetry) {
                        ++GameState.adsAccepted;
                    }
                    if (!isRetry) {
                        ++GameState.adsAcceptedTotal;
                    }
                    if (GameView.particles.isAdReady()) {
                        // watch the video here
                        GameState.lastAdType = adType;
                        GameView.achievements.suspend();
                        if (GameState.musicEnabled) {
                            GameState.musicPaused = true;
                        }
                        GameState.timerStart = System.currentTimeMillis();
                        // adResult 1 marks the video as pending. Sub-state 2 waits for it to
                        // become 2 (done), 3 (skipped) or 4 (error).
                        GameState.adResult = 1;
                        GameState.adStartTime = System.currentTimeMillis();
                        GameState.adWaitLoops = 0;
                        GameState.adWaitFrames = 0;
                        drawSpecialItem(panelX, 6);
                        GameView.particles.showAd(adType);
                        GameState.subState = 2;
                    } else {
                        ++GameState.adsUnavailable;
                        ++GameState.adsUnavailableTotal;
                        FlurryAgent.logEvent("Mon_NoAdsAvail_AdNtWk2");

                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp1CredNA2");
                        }

                        if (adType == 10) {
                            GameState.timerStart = System.currentTimeMillis();
                            GameState.subState = 7;
                        } else {
                            GameState.timerStart = System.currentTimeMillis();
                            GameState.subState = 4;
                        }
                        if (!GameState.adRequestPending) {
                            GameView.particles.requestAd();
                        }
                    }
                }
                break;
            }
            case 2: { // waiting for the external ad to finish
                // While the ad overlay is up nothing runs, so adWaitLoops and adWaitFrames do not
                // advance and the timeout cannot fire.
                if (GameState.adOverlayActive) {
                    break;
                }

                tickActive = true;
                GameView.achievements.tick();
                tickActive = false;
                GameState.adWaitLoops++;
                GameState.adWaitFrames++;

                if (GameState.adResult == 2) { // succeeded
                    GameState.timerStart = System.currentTimeMillis();
                    // actionDone is cleared so that sub-state 3 grants its reward exactly once.
                    actionDone = false;
                    GameState.subState = 3;
                    GameState.paused = false;
                    GameState.skipRequested = false;
                    if (isRetry) {
                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp2");
                        }
                        FlurryAgent.logEvent("Mon_TotalRetryAdSuccess2");
                    } else {
                        if (adType == 10) {
                            FlurryAgent.logEvent("Mon_Cred_ToppedUp2");
                        }
                        FlurryAgent.logEvent("Mon_TotalVideosPlayed2");
                    }
                    GameState.adsWatched++;
                    GameState.adsWatchedTotal++;
                    // Every type but 11 saves progress after a completed video.
                    if (adType != 11) {
                        GameView.levelManager.saveProgress(context);
                    }
                    break;
                }

                if (GameState.adResult == 3) { // video skipped
                    videoSkipped = true;
                    GameState.timerStart = System.currentTimeMillis();
                    promptFrames = 0;
                    GameState.subState = 6;
                    GameState.cursorY = 30;
                    buttonIndex = 1;
                    GameState.paused = false;
                    GameState.skipRequested = false;
                    FlurryAgent.logEvent("Mon_Error_VideoSkipped2");
                    GameView.levelManager.saveProgress(context);
                    break;
                }
                if (GameState.adResult == 4) { // unknown error
                    // Error 4 is turned into a timeout. timerStart is back-dated 6 seconds and
                    // adWaitFrames is pushed past 50, so the check below gives up on this same
                    // frame. adResult goes back to pending (1).
                    FlurryAgent.logEvent("Mon_Error_Code4");
                    GameState.timerStart = System.currentTimeMillis() - 6000L;
                    GameState.adWaitFrames = 777;
                    GameState.adResult = 1;
                }
                // An aborted wait is forced to time out on this frame, the same way as error 4.
                if (GameState.adWaitAborted) {
                    GameState.timerStart = System.currentTimeMillis() - 6000L;
                    GameState.adWaitFrames = 777;
                }
                // The wait ends only when both limits have passed: at least 50 ticks counted and 6
                // seconds since the video was started. Either one alone keeps waiting.
                if (GameState.adWaitFrames < 50 || System.currentTimeMillis() < GameState.timerStart + 6000L) {
                    break;
                }
                // waited long enough without the video playing
                GameState.timerStart = System.currentTimeMillis();
                promptFrames = 0;
                GameState.subState = 5;
                GameState.cursorY = 30;
                buttonIndex = 1;
                GameState.paused = false;
                GameState.skipRequested = false;
                GameState.flurryParams.clear();
                GameState.flurryParams.put("Lop", "" + GameState.adWaitLoops);
                FlurryAgent.logEvent("Mon_TotalVideosFailed2", GameState.flurryParams);
                GameState.adsFailed++;
                GameState.adsFailedTotal++;
                // Type 10 goes to the free-credit countdown (7) and every other type to the no-ad
                // notice (4), overriding the sub-state set above.
                if (adType == 10) {
                    FlurryAgent.logEvent("Mon_Cred_ToppedUp1CredNA2");
                    GameState.timerStart = System.currentTimeMillis();
                    GameState.subState = 7;
                } else {
                    GameState.timerStart = System.currentTimeMillis();
                    GameState.subState = 4;
                }
                GameView.particles.requestAd();
                break;
            }
            case 3: // time until reward
                tickActive = true;
                GameView.achievements.tick();
                tickActive = false;
                drawPanel(xOff2 + 0, 6);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(rewardTitle, xOff2 + 9, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);

                switch (adType) {
                    case 1:
                    case 2:
                        GameView.boardRenderer.writeCharsToLayer(extraLifeRewardLine, xOff2 + 3, 13, 3);
                        // This sub-state redraws on every frame until its timer runs out.
                        // actionDone keeps the reward to once per visit.
                        if (!actionDone) {
                            GameState.extraLives++;
                            GameState.eventFlags |= 8;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.timerStart = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 1;
                        break;
                    // Type 3 adds one life, the same as types 1 and 2; only the drawn text
                    // differs.
                    case 3:
                        GameView.boardRenderer.writeCharsToLayer(doubleLifeRewardLine, xOff2 + 2, 13, 3);
                        if (!actionDone) {
                            GameState.extraLives++;
                            GameState.eventFlags |= 8;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.timerStart = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 1;
                        break;
                    case 4:
                        GameView.boardRenderer.writeCharsToLayer(oneCreditRewardLine, xOff2 + 4, 13, 3);
                        if (!actionDone) {
                            // Types 4, 5 and 6 add 1, 2 and 3 credits, matching the creditsOffered
                            // they set.
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + 1);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.timerStart = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 1;
                        break;
                    case 5:
                        GameView.boardRenderer.writeCharsToLayer(twoCreditsRewardLine, xOff2 + 3, 13, 3);
                        if (!actionDone) {
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + 2);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.timerStart = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 1;
                        break;
                    case 6:
                        GameView.boardRenderer.writeCharsToLayer(threeCreditsRewardLine, xOff2 + 3, 13, 3);
                        if (!actionDone) {
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + 3);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 4000L) {
                            break;
                        }
                        GameView.boardRenderer.restoreBlock();
                        GameState.timerStart = System.currentTimeMillis() - 1000L;
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 1;
                        break;
                    case 7:
                    case 9: {
                        GameView.boardRenderer.writeCharsToLayer(continueRewardTitle, xOff2 + 3, 11, 3);
                        // Lives granted after the continue. The value is 1 only when continues are
                        // available and continuesLeft is 2 or 1, otherwise 0.
                        int rewardLives;
                        if (!GameView.levelManager.hasContinues()) {
                            GameView.boardRenderer.writeCharsToLayer(noContinuesLeftLine, xOff2 + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(noContinuesPrompt, xOff2 + 3, 16, 3);
                            rewardLives = 0;
                        } else if (GameState.continuesLeft == 2 || GameState.continuesLeft == 1) {
                            GameView.boardRenderer.writeCharsToLayer(oneContinueLeftLine, xOff2 + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(oneContinuePrompt, xOff2 + 2, 16, 3);
                            rewardLives = 1;
                        } else {
                            GameView.boardRenderer.writeCharsToLayer(noContinuesLeftLine, xOff2 + 1, 14, 3);
                            GameView.boardRenderer.writeCharsToLayer(noContinuesPrompt, xOff2 + 3, 16, 3);
                            rewardLives = 0;
                        }
                        if (!GameState.timedContinue) {
                            // The untimed countdown shows 52 minus the whole seconds elapsed; 1.5
                            // s in, it shows 51. This screen leaves after 4 seconds, so it stops
                            // at 49 at the lowest.
                            GameView.boardRenderer.writeCountdownToLayer(52 - (int) ((System.currentTimeMillis() - GameState.timerStart) / 1000L), xOff2 + 1 + 15, 16, 0);
                        } else {
                            // The timed countdown shows continueSeconds minus the whole seconds
                            // elapsed. With 10 and 3.2 s elapsed, it shows 7.
                            int secondsLeft = GameState.continueSeconds - (int) ((System.currentTimeMillis() - GameState.timerStart) / 1000L);
                            GameView.boardRenderer.writeNumberToLayer(secondsLeft, xOff2 + 1 + 15, 16, 0);
                        }
                        if (!actionDone) {
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        // An untimed continue holds this screen for 4 seconds. A timed one holds
                        // it for continueSeconds.
                        if (!GameState.timedContinue ? System.currentTimeMillis() < GameState.timerStart + 4000L
                                : System.currentTimeMillis() < GameState.timerStart + GameState.continueSeconds * 1000) {
                            break;
                        }
                        // extraLives is assigned, not added to, so any lives held before are
                        // replaced by rewardLives.
                        GameState.extraLives = rewardLives;
                        GameState.restartLevel = GameState.currentLevel;
                        GameView.achievements.prepareContinue();
                        GameState.timerStart = System.currentTimeMillis();
                        GameState.skipRequested = false;
                        GameState.mode = 7;
                        GameState.subState = 3;
                        // A streak of 2 or more saves a pending record once. A streak of 1 within
                        // two attempts drops the pending record unsaved. Any streak of 1 or more
                        // sets streakStarted. bestStreak keeps the maximum.
                        if (GameState.timedContinue) {
                            if (GameState.streak >= 2) {
                                if (GameState.recordPending) {
                                    GameState.recordPending = false;
                                    GameView.levelManager.saveRecord();
                                }
                            } else if (GameState.streak == 1 && GameState.attempts <= 2) {
                                GameState.recordPending = false;
                            }
                            if (GameState.streak >= 1) {
                                GameState.streakStarted = true;
                            }
                            if (GameState.streak > GameState.bestStreak) {
                                GameState.bestStreak = GameState.streak;
                            }
                        }
                        // Cleared so that the next continue is untimed unless timedContinue is set
                        // again.
                        GameState.timedContinue = false;
                        GameView.achievements.resume();
                        break;
                    }
                    case 8:
                        GameView.boardRenderer.writeCharsToLayer(creditsRewardLine, xOff2 + 3, 13, 3);
                        GameView.boardRenderer.writeNumberToLayer(GameState.retryCredits, xOff2 + 14, 13, 3);
                        if (!actionDone) {
                            // Adds retryCredits itself, not creditsOffered.
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + GameState.retryCredits);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 3000L) {
                            break;
                        }
                        GameState.skipRequested = false;
                        GameState.mode = 8;
                        GameState.subState = 3;
                        break;
                    case 10:
                        GameView.boardRenderer.writeCharsToLayer(topUpRewardLine, xOff2 + 3, 13, 3);
                        if (!actionDone) {
                            // The top-up reward adds 7 credits. After 3 seconds the game restarts.
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + 7);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 3000L) {
                            break;
                        }
                        GameState.skipRequested = false;
                        restartGame();
                        break;
                    case 11:
                        GameView.boardRenderer.writeCharsToLayer(bonusCreditsRewardLine, xOff2 + 3, 13, 3);
                        if (!actionDone) {
                            // Adds bonusCredits. After 2 seconds it returns to gameplay.
                            GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + GameState.bonusCredits);
                            GameState.eventFlags |= 0x8000;
                            actionDone = true;
                        }
                        if (System.currentTimeMillis() < GameState.timerStart + 2000L) {
                            break;
                        }
                        GameState.skipRequested = false;
                        GameState.touchPending = false;
                        enterGameplay(context);
                        break;
                    default:
                        break;
                }
                break;

            case 4: { // no ad available
                tickActive = true;
                GameView.achievements.tick();
                tickActive = false;
                int panelX = xOff2 + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderTop, xOff2 + 2, 8, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderMiddle, xOff2 + 2, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderBottom, xOff2 + 2, 10, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine1, xOff2 + 2, 12, 3);
                GameView.boardRenderer.writeCharsToLayer(noAdsLine2, xOff2 + 1, 14, 3);
                GameView.boardRenderer.writeCharsToLayer(okButtonLabel, xOff2 + 24, 16, 0);
                // Any confirm key, or a touch on the right button cell, dismisses this notice. The
                // OK label is drawn at column 24, inside that cell.
                int choice = !GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB ? 0 : 1;
                int no;
                if (GameState.buttonLayout == 0) {
                    no = panelX + 22;
                } else {
                    no = panelX + 22 + 10;
                }
                if (GameState.touchPending) {
                    if (GameView.levelManager.isTouchInCell(no, 14, 6, 5)) {
                        choice = 1;
                    }
                }
                GameView.levelManager.resetRoundFlags();
                if (choice == 0) {
                    break;
                }
                GameState.touchPending = false;
                GameState.skipRequested = false;
                // Where dismissal leads: types 1 to 6 return to mode 7, type 10 goes back to the
                // top-up menu, type 11 to gameplay, and the rest to mode 8, sub-state 3.
                if (adType >= 1 && adType <= 6) {
                    GameView.boardRenderer.restoreBlock();
                    GameState.timerStart = System.currentTimeMillis() - 1000L;
                    GameState.mode = 7;
                    GameState.subState = 1;
                    break;
                }
                if (adType == 10) {
                    GameState.timerStart = System.currentTimeMillis();
                    GameState.subState = 1;
                    break;
                }
                if (adType == 11) {
                    GameState.skipRequested = false;
                    GameState.touchPending = false;
                    enterGameplay(context);
                    break;
                }
                GameState.mode = 8;
                GameState.subState = 3;
                break;
            }

            case 5:
            case 6: { // video failed (5) or was skipped (6)
                GameState.modalTick = true;
                tickActive = true;
                GameView.achievements.tick();
                GameState.modalTick = false;
                tickActive = false;

                if (promptFrames == 10 || promptFrames == 20 || promptFrames == 30 || promptFrames == 40) {
                    GameState.eventFlags |= 0x20000;
                }
                promptFrames++;
                // For a skipped video only the left OK button exists. The cursor stays on it and
                // left and right are ignored.
                if (videoSkipped) {
                    buttonIndex = 0;
                }
                GameState.cursorY = 16;
                switch (buttonIndex) {
                    case 0:
                        GameState.cursorX = xOff2 + 2 + 3;
                        break;
                    case 1:
                        GameState.cursorX = xOff2 + 26;
                        break;
                    default:
                        break;
                }
                if (!videoSkipped && (GameState.keyLeft || GameState.keyRight)) {
                    buttonIndex ^= 1;
                }
                int panelX = xOff2 + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 7, 1);
                if (!videoSkipped) {
                    GameView.boardRenderer.writeCharsToLayer(retryTitle, xOff2 + 2, 8, 0);
                    GameView.boardRenderer.writeCharsToLayer(retryLine2, xOff2 + 6, 10, 0);
                    GameView.boardRenderer.writeCharsToLayer(retryLine3, xOff2 + 3, 12, 3);
                    GameView.boardRenderer.writeCharsToLayer(retryPrompt, xOff2 + 3, 14, 3);
                } else {
                    GameView.boardRenderer.writeCharsToLayer(skippedTitle, xOff2 + 3, 10, 0);
                    GameView.boardRenderer.writeCharsToLayer(skippedLine2, xOff2 + 5, 12, 0);
                    GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                    GameView.boardRenderer.writeCharsToLayer(okButtonLabel, xOff2 + 2, 16, 0);
                }

                int choice;
                if (!GameState.keyCenter && !GameState.keyEnter && !GameState.keySpace && !GameState.keyButtonA && !GameState.keyButtonB) {
                    choice = 0;
                } else {
                    choice = buttonIndex + 1;
                }
                int yes;
                int no;
                if (GameState.buttonLayout == 0) {
                    yes = panelX + 0;
                    no = panelX + 22;
                } else {
                    yes = panelX + 0 + 10;
                    no = panelX + 22 + 10;
                }
                GameView.levelManager.resetRoundFlags();
                if (!GameState.touchPending && choice == 0) {
                    break;
                }
                // Left (choice 1, or a touch on the left cell) falls past this block and
                // dismisses. Right (choice 2, or a touch on the right cell) asks for a retry,
                // which a skipped video ignores.
                if (choice != 1 && !GameView.levelManager.isTouchInCell(yes, 14, 6, 5)) {
                    if (choice != 2 && !GameView.levelManager.isTouchInCell(no, 14, 6, 5)) {
                        break;
                    }
                    if (videoSkipped) {
                        break;
                    }
                    // retry the video
                    GameState.touchPending = false;
                    GameState.eventFlags |= 2; // clicked ad
                    GameView.achievements.tick();
                    // With isRetry set, the offer shown again in sub-state 1 does not raise the
                    // accept counters or log the first-attempt events a second time.
                    isRetry = true;
                    videoSkipped = false;
                    GameState.adOverlayActive = false;
                    if (GameState.subState == 6) {
                        FlurryAgent.logEvent("Mon_Error_VSkpRtry2");
                    } else {
                        FlurryAgent.logEvent("Mon_Error_VFailRtry2");
                    }

                    GameView.boardRenderer.restoreBlock();
                    GameState.adReconnected = false;

                    // Retry sequence: 20 ticks, then retryAd, then 60 ticks, then up to 100 more
                    // ticks until adReconnected turns true, so at most 180 ticks in all. The flow
                    // returns to the offer screen either way. If no ad has loaded by then,
                    // accepting there takes the no-ad path.
                    for (int cc = 0; cc < 20; ++cc) {
                        tickActive = true;
                        GameView.achievements.tick();
                        tickActive = false;
                    }
                    GameView.particles.retryAd();

                    for (int cc = 0; cc < 60; ++cc) {
                        tickActive = true;
                        GameView.achievements.tick();
                        tickActive = false;
                    }
                    if (!GameState.adReconnected) {
                        for (int cc = 0; cc < 100; ++cc) {
                            tickActive = true;
                            GameView.achievements.tick();
                            tickActive = false;
                            if (GameState.adReconnected) {
                                break;
                            }
                        }
                    }
                    GameState.subState = 1;
                    break;
                }
                GameState.touchPending = false;
                GameState.skipRequested = false;
                GameState.eventFlags |= 2; // clicked ad
                GameView.achievements.tick();
                videoSkipped = false;
                isRetry = false;

                // Where dismissal leads: types 1 to 6 return to mode 7, type 10 goes to gameplay,
                // and every other type, including 11, goes to mode 8, sub-state 3.
                if (adType >= 1 && adType <= 6) {
                    GameView.boardRenderer.restoreBlock();
                    GameState.timerStart = System.currentTimeMillis() - 1000L;
                    GameState.mode = 7;
                    GameState.subState = 1;
                    break;
                }
                if (adType == 10) {
                    enterGameplay(context);
                    break;
                }
                GameState.mode = 8;
                GameState.subState = 3;
                break;
            }
            case 7: { // no ad for a credit top-up: short countdown, then free credits
                tickActive = true;
                GameView.achievements.tick();
                tickActive = false;
                int panelX = xOff2 + 0;
                drawPanel(panelX, 6);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 7, 1);
                GameView.boardRenderer.writeCharsToLayer(baseFrameGlyphs, xOff2, 16, 1);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderTop, xOff2 + 2, 9, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderMiddle, xOff2 + 2, 10, 0);
                GameView.boardRenderer.writeCharsToLayer(noAdsHeaderBottom, xOff2 + 2, 11, 0);
                GameView.boardRenderer.writeCharsToLayer(freeCreditsLine, xOff2 + 2, 13, 3);
                GameView.boardRenderer.writeCharsToLayer(freeCreditsCountdownLine, xOff2 + 9, 15, 3);
                // If an ad loads during the countdown, it is played. After 150 ticks, the same
                // setup as a normal start runs, and the flow waits in sub-state 2.
                if (GameView.particles.isAdReady()) {
                    FlurryAgent.logEvent("DEBUG3");
                    GameState.eventFlags |= 0x10000;
                    drawOptionAlt(panelX, 6, false);

                    for (int cc = 0; cc < 150; ++cc) {
                        tickActive = true;
                        GameView.achievements.tick();
                        tickActive = false;
                    }

                    if (GameState.musicEnabled) {
                        GameState.musicPaused = true;
                    }
                    GameState.timerStart = System.currentTimeMillis();
                    GameState.adResult = 1;
                    GameState.adStartTime = System.currentTimeMillis();
                    GameState.adWaitLoops = 0;
                    GameState.adWaitFrames = 0;
                    GameView.particles.showAd(adType);
                    GameState.subState = 2;
                    break;
                }

                // Whole seconds left on a 7-second countdown; at 3.4 s elapsed it shows 4. Late
                // frames are clamped to 0, and 0 grants 2 credits and restarts the game.
                int summ = (int) (7L - (System.currentTimeMillis() - GameState.timerStart) / 1000L);
                if (summ < 0) {
                    summ = 0;
                }
                if (summ == 0) {
                    GameView.buttonPanel.setCredits(GameView.buttonPanel.getCredits() + 2);
                    GameState.eventFlags |= 0x8000;
                    GameState.skipRequested = false;
                    restartGame();
                    break;
                }
                GameView.boardRenderer.writeNumberToLayer(summ, xOff2 + 9, 15, 3);
                break;
            }
            default:
                break;
        }
    }

}
