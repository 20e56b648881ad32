package com.melnedor.scrambler;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Title, Play Games and gamepad menus plus game restart, drawn as character rows in cells. Shared
 * state is kept in GameState.
 */
class AdRewardFlow {
    static int langIndex;
    /**
     * Twenty codes indexed by langIndex. EN appears at 3, 18 and 19, so those indices share one
     * code.
     */
    static String[] languageCodes = {"ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT",
                                     "RU", "TH", "IN", "VI", "AR", "ZH_T", "EN", "EN"};
    private int menuIndex;
    private int promoHoldFrames;
    private int savedGameState;
    private final int layoutVariant;
    private char[] captionText;
    private char[] hintText;
    private char[] footerText;
    private char[] menuTitleText;
    char[] blankLine;
    private char[] normalGameText;
    private char[] brutalGameText;
    private char[] menuSubtitleText;
    private char[] menuInfoText;
    private char[] optionsTitleText;
    private char[] soundOnText;
    private char[] soundOffText;
    private char[] savedGameText;
    private char[] noSavedGameText;
    private char[] savedGameMarkText;
    private char[] difficultyLowText;
    private char[] difficultyHighText;
    private char[] gamepadText;
    private char[] gamepadOption1Text;
    private char[] gamepadOption2Text;
    private char[] gamepadOption3Text;
    private char[] gamepadOption4Text;
    private char[] gamepadOption5Text;
    private char[] doneText;
    private char[] offText;
    private char[] onText;
    private char[] playGamesText;
    private char[] playGamesTitleText;
    private char[] leaderboardsText;
    private char[] achievementsText;
    private char[] signedInAsText;
    private char[] notSignedInText;
    private char[] signOutText;
    private char[] signInText;
    private char[] backText;
    private char[] optionsBarText;

    /**
     * Logs the current stage. If the level index is already 0, the level is ended; otherwise the
     * index steps back and the title menu phases restart.
     */
    void restartGame() {
        GameState.resetCounter = 0;
        GameView.levelManager.saveSettings(MainActivity.getAppContext());

        GameState.flurryParams.clear();
        // Logged before stage is overwritten below, so it records the stage being left.
        GameState.flurryParams.put("GC", GameState.stage + "");
        FlurryAgent.logEvent("Special2", GameState.flurryParams);
        int levelIdx = GameView.buttonPanel.getLevelIndex();
        if (levelIdx == 0) {
            GameState.roundActive = false;
            GameState.paused = false;
            GameState.soundFlags = 2;
            GameView.achievements.resetFrame();
            this.onEndOfLevel(10);
            GameView.buttonPanel.setFlagOff();
            return;
        }
        levelIdx--;
        GameView.buttonPanel.setLevelIndex(levelIdx);
        // From stage 7 the board is cleared first (phase 0); otherwise menu setup starts at phase
        // 1.
        if (GameState.stage == 7) {
            GameState.phase = 0;
        } else {
            GameState.phase = 1;
        }
        GameState.stage = 6;
        GameState.fadeCounter = 0;
        GameState.waitCounter = 0;
        GameState.roundActive = false;
        GameState.paused = false;
        GameState.menuReady = true;
        GameState.runReady = true;
        GameState.shopReady = true;
        // promoHoldFrames is zeroed only here, so the promo hold starts over after each restart.
        this.promoHoldFrames = 0;
        GameState.shareFlag = false;
        GameState.soundFlags = 0x8000;
        GameView.soundPlayer.clearSounds();
        GameView.levelManager.resetRoundFlags();
    }

    /**
     * Title menu state machine: phase 0 clears the board, 1 sets up the menu, 2 is the main menu,
     * 4 the Google Play Games menu and 5 the gamepad settings.
     */
    void advanceFrame(Context ctx) {
        switch (GameState.phase) {
            case 0: {
                GameView.achievements.tickFrame();
                // The cast happens before the mask, so the scroll position snaps down to a
                // multiple of 64 (200 becomes 192) and divides evenly into a tile column (192 / 64
                // = 3).
                GameState.scrollPos = (int) GameState.scrollPos & ~0x3f;
                int tileIdx = (int) (GameState.scrollPos / 64.0f);
                // 25 rows of 50 tiles. Adding 1434 after each row gives a row stride of 1484, and
                // 25 * 1484 = 37100 is the range accepted below. Only the low byte of each tile is
                // kept.
                for (int tileRow = 0; tileRow < 25; tileRow++) {
                    for (int tileCol = 0; tileCol < 50; tileCol++) {
                        if (tileIdx >= 0 && tileIdx < 37100) {
                            GameState.tileBuffer[tileIdx] = (short) (GameState.tileBuffer[tileIdx] & 255);
                        }
                        tileIdx++;
                    }
                    tileIdx += 1434;
                }
                // Clears one column per frame, walking left from 38 columns past the aligned
                // scroll column to that column itself. Each step of 1484 moves down one row. This
                // loop indexes without the range test used above, so the aligned column plus 38,
                // plus 24 rows, must stay inside tileBuffer.
                int startIdx = ((int) (GameState.scrollPos / 64.0f)) + 38 - GameState.fadeCounter;
                for (int row = 0; row < 25; row++) {
                    GameState.tileBuffer[startIdx] = 0;
                    startIdx += 1484;
                }
                // Post-increment compares the old value, so columns are cleared on 39 frames
                // (counter 0 to 38) before phase 1 starts. The counter is left at 39.
                if (GameState.fadeCounter++ == 38) {
                    GameState.startTime = System.currentTimeMillis();
                    GameState.phase = 1;
                }
                break;
            }
            case 1: {
                // Clamped to 0..2. 0 means no saved game (label in style 2, selection refused). 1
                // and 2 can be resumed, and 2 is also resumed without input.
                this.savedGameState = GameView.levelManager.drawBackdrop(ctx);
                if (this.savedGameState < 0 || this.savedGameState > 2) {
                    this.savedGameState = 0;
                }
                GameView.achievements.resetFrame();
                GameView.achievements.clearFrame();
                GameView.renderer.clearBaseLayer();
                GameState.actionPending = false;
                GameState.soundMode = 0;
                GameState.difficulty = 0;
                this.menuIndex = 0;
                GameState.phase = 2;
                break;
            }
            case 2: {
                // The draw pass flags are raised only around tickFrame, so they affect that one
                // call and are clear for the rest of the frame.
                GameState.drawPassA = true;
                GameState.drawPassB = true;
                GameView.achievements.tickFrame();
                GameState.drawPassA = false;
                GameState.drawPassB = false;
                // Runs once, because the check wants baseC 77 and baseC becomes 777 when the hold
                // completes. promoHoldFrames is only zeroed in restartGame, so the 15 hold frames
                // need not be consecutive.
                if (GameView.buttonPanel.getBaseC() == 77 && this.isUnlocked()) {
                    this.promoHoldFrames++;
                    if (this.promoHoldFrames >= 15) {
                        GameView.buttonPanel.setBaseC(777);
                        GameView.soundPlayer.playResult();
                        FlurryAgent.logEvent("PromoCode1");
                        // Draws 12 rounds of 20 frames (240 frames) synchronously inside this one
                        // call. The level index is raised once per round, 12 in all.
                        for (int unlockRound = 0; unlockRound < 12; unlockRound++) {
                            for (int frame = 0; frame < 20; frame++) {
                                GameState.drawPassA = true;
                                GameState.drawPassB = true;
                                GameView.achievements.tickFrame();
                                GameState.drawPassA = false;
                                GameState.drawPassB = false;
                                MainActivity.screen.painter.drawFrame();
                            }
                            GameState.soundFlags |= 0x8000;
                            GameView.buttonPanel.setLevelIndex(GameView.buttonPanel.getLevelIndex() + 1);
                        }
                    }
                }
                // When a modal is open or any of these keys is held, the menu block is skipped and
                // the frame goes to enterGameplay after it.
                boolean backPressed = GameState.overlayHeld | GameState.menuHeld | GameState.pauseHeld;
                if (!GameState.modalOpen && !backPressed) {
                    // menuCol centres a 28-cell block and width a 32-cell one, clamped at 0. A
                    // 40-cell screen gives 6 and 4.
                    int menuCol = (GameState.screenWidth - 28) / 2;
                    int width = GameState.screenWidth / 2 - 16;
                    if (width < 0) {
                        width = 0;
                    }
                    // Cursor cell for each entry. cursorY must match the row each label is written
                    // to below (2, 5, 12, 15, 18, 21, 24).
                    switch (this.menuIndex) {
                        case 0:
                            GameState.cursorX = menuCol + 4 + 20;
                            GameState.cursorY = 2;
                            break;
                        case 1:
                            GameState.cursorX = menuCol + 2 + 21 + 3;
                            GameState.cursorY = 5;
                            break;
                        case 2:
                            GameState.cursorX = menuCol + 9 + 10;
                            GameState.cursorY = 12;
                            break;
                        case 3:
                            GameState.cursorX = menuCol + 9 + 10 + 4;
                            GameState.cursorY = 15;
                            break;
                        case 4:
                            GameState.cursorX = width + 2 + 23;
                            GameState.cursorY = 18;
                            break;
                        case 5:
                            GameState.cursorY = 21;
                            if (GameState.difficulty == 0) {
                                GameState.cursorX = width + 1 + 29;
                                break;
                            } else {
                                GameState.cursorX = width + 1 + 27;
                                break;
                            }
                        case 6:
                            GameState.cursorX = menuCol + 3 + 21;
                            GameState.cursorY = 24;
                            break;
                        default:
                            break;
                    }

                    GameView.renderer.writeCharsToLayer(this.menuTitleText, width, 0, 0);
                    GameView.renderer.writeCharsToLayer(this.menuSubtitleText, menuCol + 2, 7, 1);
                    GameView.renderer.writeCharsToLayer(this.menuInfoText, menuCol + 1, 8, 1);
                    // Recomputed every frame. Brutal is locked only without a gamepad, while
                    // tierLevel is at most 1 and attemptCount at most 2.
                    GameState.brutalLocked = false;
                    if (!GameState.gamepadConnected && GameState.tierLevel <= 1 && GameState.attemptCount <= 2) {
                        GameState.brutalLocked = true;
                    }
                    // Bits 16 and 2 of flags choose which start rows appear. Without bit 2, bit 16
                    // blanks the Normal row and keeps Brutal; with neither bit, Brutal is blanked.
                    // Style 2 is used for unavailable entries, 3 for available ones.
                    if ((GameState.flags & 16) == 16) {
                        if ((GameState.flags & 2) == 2) {
                            GameView.renderer.writeCharsToLayer(this.normalGameText, menuCol + 4, 2, 3);
                            if (!GameState.brutalLocked) {
                                GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 3);
                            } else {
                                GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 2);
                            }
                        } else {
                            GameView.renderer.writeCharsToLayer(this.blankLine, menuCol + 4, 2, 3);
                            if (!GameState.brutalLocked) {
                                GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 3);
                            } else {
                                GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 2);
                            }
                        }
                    } else if ((GameState.flags & 2) == 2) {
                        GameView.renderer.writeCharsToLayer(this.normalGameText, menuCol + 4, 2, 3);
                        if (!GameState.brutalLocked) {
                            GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 3);
                        } else {
                            GameView.renderer.writeCharsToLayer(this.brutalGameText, menuCol + 3, 5, 2);
                        }
                    } else {
                        GameView.renderer.writeCharsToLayer(this.normalGameText, menuCol + 4, 2, 3);
                        GameView.renderer.writeCharsToLayer(this.blankLine, menuCol + 3, 5, 3);
                    }
                    // While Brutal is locked, row 5 is overwritten from 22 cells past the Brutal
                    // label's start, cutting the label short.
                    if (GameState.brutalLocked) {
                        GameView.renderer.writeCharsToLayer(this.blankLine, menuCol + 3 + 22, 5, 3);
                    }
                    GameView.renderer.writeCharsToLayer(this.optionsBarText, menuCol + 0, 10, 3);
                    GameView.renderer.writeCharsToLayer(this.optionsTitleText, menuCol + 11, 10, 0);
                    if (!GameState.muted) {
                        GameView.renderer.writeCharsToLayer(this.soundOnText, menuCol + 9, 12, 3);
                    } else {
                        GameView.renderer.writeCharsToLayer(this.soundOffText, menuCol + 9, 12, 3);
                    }
                    GameView.renderer.writeCharsToLayer(this.savedGameText, menuCol + 6, 15, 3);
                    if (this.savedGameState == 0) {
                        GameView.renderer.writeCharsToLayer(this.noSavedGameText, menuCol + 6 + 12, 15, 2);
                    } else {
                        GameView.renderer.writeCharsToLayer(this.blankLine, menuCol + 6 + 12, 15, 3);
                        if ((GameState.flags & 2) == 2) {
                            GameView.renderer.writeCharsToLayer(this.savedGameMarkText, menuCol + 6 + 12, 15, 0);
                        }
                    }
                    GameState.cursorAnchor = width + 2 + 2 + 4;
                    GameView.renderer.writeCharsToLayer(this.playGamesText, GameState.cursorAnchor, 18, 3);
                    GameView.renderer.writeCharsToLayer(this.blankLine, width, 21, 3);
                    // Skips the difficulty text only when bits 16 and 32 are both set and bit 2 is
                    // clear. Row 21 was blanked just above, so it then stays empty.
                    if ((GameState.flags & 48) == 48 ? (GameState.flags & 2) == 2 : true) {
                        switch (GameState.difficulty) {
                            case 0:
                                GameView.renderer.writeCharsToLayer(this.difficultyLowText, width + 1, 21, 3);
                                break;
                            case 1:
                                GameView.renderer.writeCharsToLayer(this.difficultyHighText, width + 1 - 1, 21, 3);
                                break;
                            default:
                                break;
                        }
                    }
                    if (!GameState.gamepadConnected) {
                        GameView.renderer.writeCharsToLayer(this.gamepadText, menuCol + 3, 24, 2);
                    } else {
                        GameView.renderer.writeCharsToLayer(this.gamepadText, menuCol + 3, 24, 3);
                    }
                    // Up and down wrap over the seven entries 0 to 6.
                    if (GameState.upPressed) {
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 6;
                        }
                    }
                    if (GameState.downPressed) {
                        this.menuIndex++;
                        if (this.menuIndex == 7) {
                            this.menuIndex = 0;
                        }
                    }
                    // A confirmed selection is turned into the touch position (in cells) of its menu row
                    boolean confirmPressed = GameState.actionB | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionE | GameState.actionF;
                    // Each selection aims at x = 10 cells and the top cell of its row band: 1, 4,
                    // 11, 14, 17, 20, 23. These must stay in step with the hit ranges in the
                    // action handler below.
                    if (this.menuIndex == 0 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 1;
                    }
                    if (this.menuIndex == 1 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 4;
                    }
                    if (this.menuIndex == 2 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 11;
                    }
                    if (this.menuIndex == 3 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 14;
                    }
                    if (this.menuIndex == 4 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 17;
                    }
                    if (this.menuIndex == 5 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 20;
                    }
                    if (this.menuIndex == 6 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 10;
                        GameState.actionY = GameState.cellSize * 23;
                    }
                    GameView.levelManager.resetRoundFlags();
                    // Saved game state 2 presses the Saved Game row (11, 14 cells) on every frame
                    // without input, so it is resumed as soon as the menu runs.
                    if (this.savedGameState == 2) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 11;
                        GameState.actionY = GameState.cellSize * 14;
                    }
                    // This touch area becomes a press on the Normal Game band (11, 1 cells) and is
                    // logged. Being checked last, it overrides a keyboard selection or saved-game
                    // press from the same frame.
                    if (TextResources.isTouchInCell(GameState.touchX, 14, GameState.touchY, 11)) {
                        GameState.actionPending = true;
                        GameState.actionX = GameState.cellSize * 11;
                        GameState.actionY = GameState.cellSize * 1;
                        GameState.flurryParams.clear();
                        GameState.flurryParams.put("BS", "");
                        FlurryAgent.logEvent("Special2", GameState.flurryParams);
                    }
                    if (GameState.actionPending) {
                        GameState.actionPending = false;
                        boolean inColumn;
                        // At difficulty 0 any x across the screen width in pixels counts. At
                        // difficulty 1, x must be at least 10 cells. Keyboard presses use exactly
                        // 10 cells, so they pass either way.
                        if (GameState.difficulty == 0) {
                            inColumn = GameState.actionX >= 0 && GameState.actionX < GameState.screenWidth * GameState.cellSize;
                        } else {
                            inColumn = GameState.actionX >= GameState.cellSize * 10;
                        }
                        boolean startGame;
                        // soundMode records which game was chosen: 0 for the normal row, 1 for the
                        // brutal row. It picks startSelect or startBrutalGame below.
                        if (inColumn && GameState.actionY >= GameState.cellSize * 1 && GameState.actionY < GameState.cellSize * 4) {
                            GameState.soundMode = 0;
                            startGame = true;
                        } else if (inColumn && GameState.actionY >= GameState.cellSize * 4 && GameState.actionY < GameState.cellSize * 7) {
                            if (!GameState.brutalLocked) {
                                startGame = true;
                                GameState.soundMode = 1;
                            } else {
                                // 0x20000 is the sound flag set by every refused choice in this
                                // menu.
                                GameView.buttonPanel.showToast(ctx.getString(R.string.bt_brutal_not_allowed), 1);
                                GameState.soundFlags = 0x20000;
                                startGame = false;
                            }
                        } else {
                            startGame = false;
                        }
                        // Every break inside this handler leaves the phase switch, so a started or
                        // resumed game never reaches the enterGameplay call after the menu block.
                        if (startGame) {
                            if (GameState.soundMode == 0) {
                                GameView.levelManager.startSelect();
                            } else {
                                GameView.levelManager.startBrutalGame();
                            }
                            GameState.runReady = false;
                            GameState.soundFlags = 2;
                            if (GameState.attemptCount == 0) {
                                GameView.achievements.startShop();
                                break;
                            }
                            GameView.achievements.startNextRound();
                            break;
                        }
                        // The row handlers set menuIndex so the cursor stays on the row that was
                        // acted on.
                        if (inColumn && GameState.actionY >= GameState.cellSize * 11 && GameState.actionY < GameState.cellSize * 14) {
                            GameState.muted = !GameState.muted;
                            GameState.soundFlags = 2;
                            this.menuIndex = 2;
                        }
                        if (inColumn && GameState.actionY >= GameState.cellSize * 14 && GameState.actionY < GameState.cellSize * 17) {
                            GameState.soundFlags = 2;
                            this.menuIndex = 3;
                            // Only states 1 and 2 can be resumed; state 0 is refused with the same
                            // sound flag.
                            if (this.savedGameState != 1 && this.savedGameState != 2) {
                                GameState.soundFlags = 0x20000;
                            } else {
                                GameView.buttonPanel.setLevelIndex(GameView.buttonPanel.getLevelIndex() + 1);
                                GameView.levelManager.reset();
                                GameView.levelManager.prepareSavedGame(ctx);
                                if (GameState.soundMode == 0) {
                                    GameView.levelManager.startSelect();
                                } else {
                                    GameView.levelManager.startBrutalGame();
                                }
                                GameState.runReady = false;
                                // State 1 counts as a quit and resumes without a bonus. State 2
                                // gets a bonus that depends on how soon it is resumed.
                                if (this.savedGameState == 1) {
                                    FlurryAgent.logEvent("SG_Quit");
                                    GameState.quitCount++;
                                    GameState.shareFlag = true;
                                    GameView.achievements.startNextRound();
                                    break;
                                }
                                if (this.savedGameState == 2) {
                                    // Seconds since saving, on a scale offset by 1,000,000,000 s,
                                    // so saveTime must be stored the same way. Now = 1,700,000,010
                                    // s gives 700,000,010; with saveTime 700,000,000 that is 10 s,
                                    // under 22, so the bonus is 12.
                                    int secs = (int) (System.currentTimeMillis() / 1000L - 1000000000L) - GameState.saveTime;
                                    if (secs < 22) {
                                        GameState.savedBonus = 12;
                                        GameState.flurryParams.clear();
                                        GameState.flurryParams.put("secs", secs + "");
                                        FlurryAgent.logEvent("Options_PlaySavedGame", GameState.flurryParams);
                                    } else {
                                        GameState.savedBonus = 4;
                                    }
                                    GameState.flurryParams.clear();
                                    GameState.flurryParams.put("Rew", GameState.rewardCount + "");
                                    GameState.flurryParams.put("Secs", secs + "");
                                    FlurryAgent.logEvent("SG_Ad", GameState.flurryParams);
                                    GameState.shareFlag = true;
                                    GameView.achievements.startNextRound();
                                    break;
                                }
                            }
                        }
                        // cursorAnchor -1 is set on entering the Play Games menu, which sets its
                        // own anchor.
                        if (inColumn && GameState.actionY >= GameState.cellSize * 17 && GameState.actionY < GameState.cellSize * 20) {
                            GameState.soundFlags = 2;
                            GameState.actionPending = false;
                            GameView.renderer.clearBaseLayer();
                            this.menuIndex = 0;
                            GameState.cursorAnchor = -1;
                            GameState.phase = 4;
                        }
                        if (inColumn && GameState.actionY >= GameState.cellSize * 20 && GameState.actionY < GameState.cellSize * 23) {
                            // Difficulty cycles 0, 1, 0.
                            GameState.difficulty++;
                            if (GameState.difficulty == 2) {
                                GameState.difficulty = 0;
                            }
                            GameState.soundFlags = 2;
                            this.menuIndex = 5;
                        }
                        // The Gamepad screen opens only with a gamepad connected. Otherwise a
                        // toast is shown and the cursor stays on this row.
                        if (inColumn && GameState.actionY >= GameState.cellSize * 23 && GameState.actionY < GameState.cellSize * 26) {
                            this.menuIndex = 6;
                            if (GameState.gamepadConnected) {
                                GameState.soundFlags = 2;
                                GameState.actionPending = false;
                                GameView.renderer.clearBaseLayer();
                                this.menuIndex = 0;
                                GameState.phase = 5;
                                break;
                            }
                            GameView.buttonPanel.showTopToast(ctx.getString(R.string.bt_gamepad_not_connected), 1);
                            GameState.soundFlags = 0x20000;
                        }
                    }
                    break;
                }
                // Reached only when the menu block was skipped (modal open or a back key held).
                // The title menu is left for gameplay.
                enterGameplay(ctx);
                GameView.levelManager.resetRoundFlags();
                GameView.soundPlayer.playIntro();
                GameView.buttonPanel.setLevelIndex(GameView.buttonPanel.getLevelIndex() + 1);
                break;
            }
            case 4: {
                GameState.drawPassC = true;
                GameState.drawPassA = true;
                GameState.drawPassD = true;
                GameView.achievements.tickFrame();
                GameState.drawPassC = false;
                GameState.drawPassA = false;
                GameState.drawPassD = false;
                boolean backPressed = GameState.overlayHeld | GameState.menuHeld | GameState.pauseHeld;
                if (!GameState.modalOpen && !backPressed) {
                    int menuColPx = (GameState.screenWidth - 28) / 2;
                    int width2 = GameState.screenWidth / 2 - 16;
                    switch (this.menuIndex) {
                        case 0:
                            GameState.cursorX = menuColPx + 6 + 17;
                            GameState.cursorY = 14;
                            break;
                        case 1:
                            GameState.cursorX = menuColPx + 6 + 17;
                            GameState.cursorY = 18;
                            break;
                        case 2:
                            GameState.cursorX = menuColPx + 6 + 17 - 3;
                            GameState.cursorY = 22;
                            break;
                        default:
                            break;
                    }

                    GameView.renderer.writeCharsToLayer(this.playGamesTitleText, menuColPx + 3, 2, 0);
                    GameView.renderer.writeCharsToLayer(this.backText, menuColPx + 8, 22, 3);
                    GameView.renderer.writeCharsToLayer(this.blankLine, 0, 7, 3);
                    GameView.renderer.writeCharsToLayer(this.blankLine, 0, 8, 3);
                    GameView.renderer.writeCharsToLayer(this.blankLine, 0, 9, 3);
                    if (GameView.buttonPanel.isSignedIn()) {
                        String nameText = GameView.buttonPanel.getPlayerId();
                        // A missing player id is shown as ???.
                        if (nameText == null) {
                            nameText = "???";
                        }
                        char[] writeText = nameText.toLowerCase().toCharArray();
                        // Centres the 11-cell signed-in label plus the name. A 40-cell screen and
                        // a 9-letter name give 20 - 10 = 10, with the name at 21. Long names clamp
                        // to 0.
                        int nameX = (GameState.screenWidth / 2) - ((nameText.length() + 11) / 2);
                        if (nameX < 0) {
                            nameX = 0;
                        }
                        GameView.renderer.writeCharsToLayer(this.signedInAsText, nameX, 7, 0);
                        GameView.renderer.writeTextToLayer(writeText, nameX + 11, 7, 1, nameText.length());
                        GameView.renderer.writeCharsToLayer(this.signOutText, menuColPx + 11, 9, 3);
                    } else {
                        GameView.renderer.writeCharsToLayer(this.notSignedInText, menuColPx + 7, 7, 0);
                        GameView.renderer.writeCharsToLayer(this.signInText, menuColPx + 11, 9, 3);
                    }
                    GameState.cursorAnchor = menuColPx + 11;
                    if (GameView.buttonPanel.isSignedIn()) {
                        GameView.renderer.writeCharsToLayer(this.leaderboardsText, menuColPx + 6, 14, 3);
                        GameView.renderer.writeCharsToLayer(this.achievementsText, menuColPx + 6, 18, 3);
                    } else {
                        GameView.renderer.writeCharsToLayer(this.leaderboardsText, menuColPx + 6, 14, 2);
                        GameView.renderer.writeCharsToLayer(this.achievementsText, menuColPx + 6, 18, 2);
                    }
                    GameState.textX = menuColPx + 6;
                    if (GameState.upPressed) {
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 2;
                        }
                    }
                    if (GameState.downPressed) {
                        this.menuIndex++;
                        if (this.menuIndex == 3) {
                            this.menuIndex = 0;
                        }
                    }
                    boolean confirmPressed = GameState.actionB | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionE
                            | GameState.actionF;
                    // Keyboard selections set only actionY (13, 17, 21 cells), landing in the
                    // Leaderboards, Achievements and Back bands. The sign in/out band (6 to 11
                    // cells) is not reached from these keys.
                    if (this.menuIndex == 0 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionY = GameState.cellSize * 13;
                    }
                    if (this.menuIndex == 1 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionY = GameState.cellSize * 17;
                    }
                    if (this.menuIndex == 2 && confirmPressed) {
                        GameState.actionPending = true;
                        GameState.actionY = GameState.cellSize * 21;
                    }
                    GameView.levelManager.resetRoundFlags();
                    // waitCounter counts down once per frame. While not signed in, leaderboards or
                    // achievements can be requested only once per 180 frames.
                    if (GameState.waitCounter != 0) {
                        GameState.waitCounter--;
                    }
                    // This touch area returns straight to the menu and drops any pending action.
                    if (TextResources.isTouchInCell(0, 23, 10, 3)) {
                        GameState.actionPending = false;
                        GameView.exitScreen.returnToMenu();
                        break;
                    }
                    if (GameState.actionPending) {
                        GameState.actionPending = false;
                        // The Leaderboards and Achievements bands overlap at cell 16, and the
                        // else-if order sends it to Leaderboards.
                        if (GameState.actionY >= GameState.cellSize * 6 && GameState.actionY < GameState.cellSize * 11) {
                            GameState.soundFlags = 2;
                            GameView.achievements.tickFrame();
                            if (GameView.buttonPanel.isSignedIn()) {
                                GameView.buttonPanel.signOutAndNotify();
                                FlurryAgent.logEvent("GPGS_ManuallyLoggedOff");
                            } else {
                                GameView.buttonPanel.requestSignIn();
                                FlurryAgent.logEvent("GPGS_ManuallyLoggedOn");
                            }
                        } else if (GameState.actionY >= GameState.cellSize * 12 && GameState.actionY < GameState.cellSize * 17) {
                            GameState.soundFlags = 2;
                            GameView.achievements.tickFrame();
                            if (GameView.buttonPanel.isSignedIn()) {
                                GameView.buttonPanel.showLeaderboards();
                                FlurryAgent.logEvent("GPGS_ViewedLeaderboards");
                            } else if (GameState.waitCounter == 0) {
                                GameView.buttonPanel.showLeaderboards();
                                GameState.waitCounter = 180;
                            }
                        } else if (GameState.actionY >= GameState.cellSize * 16 && GameState.actionY < GameState.cellSize * 21) {
                            GameState.soundFlags = 2;
                            GameView.achievements.tickFrame();
                            if (GameView.buttonPanel.isSignedIn()) {
                                GameView.buttonPanel.showAchievements();
                                FlurryAgent.logEvent("GPGS_ViewedAchievements");
                            } else if (GameState.waitCounter == 0) {
                                GameView.buttonPanel.showAchievements();
                                GameState.waitCounter = 180;
                            }
                        } else if (GameState.actionY >= GameState.cellSize * 20 && GameState.actionY < GameState.cellSize * 25) {
                            // Back only sets modalOpen. The next frame skips the block and takes
                            // the exit path below.
                            GameState.modalOpen = true;
                        }
                    }
                    break;
                }
                // Returns to the main menu with the cursor on the Play Games entry (index 4).
                // cursorY 30 is below every menu row until the cursor is placed again.
                GameState.modalOpen = false;
                GameView.renderer.clearBaseLayer();
                GameView.levelManager.resetRoundFlags();
                GameState.soundFlags = 2;
                GameState.cursorY = 30;
                this.menuIndex = 4;
                GameState.phase = 2;
                break;
            }
            case 5: {
                GameState.drawPassA = true;
                GameView.achievements.tickFrame();
                GameState.drawPassA = false;
                // Same centring as the main menu; only viewW is used for placement.
                int viewW = (GameState.screenWidth - 28) / 2;
                int yOff = GameState.screenWidth / 2 - 16;
                switch (this.menuIndex) {
                    case 0:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 6;
                        break;
                    case 1:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 9;
                        break;
                    case 2:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 12;
                        break;
                    case 3:
                        GameState.cursorX = viewW + 6 + 15;
                        GameState.cursorY = 15;
                        break;
                    case 4:
                        GameState.cursorX = viewW + 6 + 17;
                        GameState.cursorY = 18;
                        break;
                    case 5:
                        GameState.cursorX = viewW + 6 + 16;
                        GameState.cursorY = 22;
                        break;
                    default:
                        break;
                }

                GameView.renderer.writeCharsToLayer(this.gamepadText, viewW + 3, 2, 0);
                GameView.renderer.writeCharsToLayer(this.doneText, viewW + 6, 22, 3);
                GameView.renderer.writeCharsToLayer(this.gamepadOption1Text, viewW + 6, 6, 3);
                GameView.renderer.writeCharsToLayer(this.gamepadOption2Text, viewW + 6, 9, 3);
                GameView.renderer.writeCharsToLayer(this.gamepadOption3Text, viewW + 6, 12, 3);
                GameView.renderer.writeCharsToLayer(this.gamepadOption4Text, viewW + 6, 15, 3);
                GameView.renderer.writeCharsToLayer(this.gamepadOption5Text, viewW + 4, 18, 3);
                if (GameState.optionToggle0 == 0) {
                    GameView.renderer.writeCharsToLayer(this.offText, viewW + 6 + 10, 6, 3);
                } else {
                    GameView.renderer.writeCharsToLayer(this.onText, viewW + 6 + 10, 6, 3);
                }
                if (GameState.optionToggle1 == 0) {
                    GameView.renderer.writeCharsToLayer(this.offText, viewW + 6 + 10, 9, 3);
                } else {
                    GameView.renderer.writeCharsToLayer(this.onText, viewW + 6 + 10, 9, 3);
                }
                if (GameState.optionToggle2 == 0) {
                    GameView.renderer.writeCharsToLayer(this.offText, viewW + 6 + 10, 12, 3);
                } else {
                    GameView.renderer.writeCharsToLayer(this.onText, viewW + 6 + 10, 12, 3);
                }
                if (GameState.optionToggle3 == 0) {
                    GameView.renderer.writeCharsToLayer(this.offText, viewW + 6 + 10, 15, 3);
                } else {
                    GameView.renderer.writeCharsToLayer(this.onText, viewW + 6 + 10, 15, 3);
                }
                if (GameState.optionToggle4 == 0) {
                    GameView.renderer.writeCharsToLayer(this.offText, viewW + 4 + 14, 18, 3);
                } else {
                    GameView.renderer.writeCharsToLayer(this.onText, viewW + 4 + 14, 18, 3);
                }
                if (GameState.upPressed) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 5;
                    }
                }
                if (GameState.downPressed) {
                    this.menuIndex++;
                    if (this.menuIndex == 6) {
                        this.menuIndex = 0;
                    }
                }
                boolean doneSelected;
                // Unlike the main and Play Games menus, overlayHeld confirms here and actionE
                // backs out.
                if (GameState.actionB | GameState.overlayHeld | GameState.actionC | GameState.actionA | GameState.actionD | GameState.actionF) {
                    switch (this.menuIndex) {
                        case 0:
                            // XOR with 1 flips a toggle between 0 and 1; only 0 is drawn as off.
                            GameState.optionToggle0 ^= 1;
                            doneSelected = false;
                            break;
                        case 1:
                            GameState.optionToggle1 ^= 1;
                            doneSelected = false;
                            break;
                        case 2:
                            GameState.optionToggle2 ^= 1;
                            doneSelected = false;
                            break;
                        case 3:
                            GameState.optionToggle3 ^= 1;
                            doneSelected = false;
                            break;
                        case 4:
                            GameState.optionToggle4 ^= 1;
                            doneSelected = false;
                            break;
                        case 5:
                            doneSelected = true;
                            break;
                        default:
                            doneSelected = false;
                            break;
                    }
                } else {
                    doneSelected = false;
                }
                boolean backPressed = GameState.menuHeld | GameState.pauseHeld | GameState.actionE;
                GameView.levelManager.resetRoundFlags();
                // Losing the gamepad forces the exit path, as does a back key or Done.
                if (!GameState.gamepadConnected) {
                    GameState.modalOpen = true;
                }
                if (!GameState.modalOpen && !backPressed && !doneSelected) {
                    break;
                }
                // Settings are saved on every exit, and the main menu resumes on the Gamepad entry
                // (index 6).
                GameState.modalOpen = false;
                GameView.renderer.clearBaseLayer();
                GameView.levelManager.resetRoundFlags();
                GameView.levelManager.saveSettings(MainActivity.getAppContext());
                GameState.soundFlags = 2;
                GameState.cursorY = 30;
                this.menuIndex = 6;
                GameState.phase = 2;
                break;
            }
            default:
                break;
        }
    }
}
