package com.melnedor.scrambler;
import android.content.Context;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;

/**
 * Runs the splash, intro, reward-ad, credit-tier, demo-intro and idle screens as per-frame step
 * machines. GameState.screenMode picks the screen and GameState.screenStep the step within it;
 * each start method sets both before the matching update runs. Modes set here: 0 splash, 1 intro,
 * 2 title, 3 ad, 4 credits, 5 demo intro, 16 max plays.
 */
class AdRewardFlow {

    /**
     * Index into languageCodes; it must stay within 0..19 or the Language event throws.
     */
    static int langIndex;
    static String[] languageCodes = {"ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN", "VI", "AR", "ZH_T", "EN", "EN" };
    private int aiCounter;
    private String dialectLabel;
    private final int flags;
    private char[] adTitleText;
    private char[] adPromptText;
    private char[] adHintText;
    private char[] creditsHeaderText;
    private char[] firstTierLabel;
    private char[] bannerGlyphs;
    private char[] thirdTierLabel;
    private char[] fourthTierLabel;
    private char[] bannerGlyphs2;
    private char[] borderTiles;
    private char[] seventhTierLabel;
    private char[] eighthTierLabel;
    private char[] ninthTierLabel;
    private char[] tenthTierLabel;
    private char[] creditsSuffix;
    private char[] firstPageArrow;
    private char[] secondPageArrow;
    private boolean enabledFlag;
    private char[] demoTitleText;
    private char[] keyboardChars;
    private short[] pixelPattern;
    private char[] baseFrameGlyphs;
    char[] blankLine;
    private char[] backgroundSprite;
    private char[] bonusGlyphsA;
    private char[] bonusGlyphsB;
    private char[] buttonXLabel;
    private char[] menuGlyphs;
    private char[] hintGlyphs;
    private char[] footerGlyphs;
    private char[] promptGlyphs;
    private char[] statusGlyphs;
    private char[] noticeGlyphs;
    private char[] captionGlyphs;
    private char[] legendGlyphs;
    private char[] labelGlyphs;
    private char[] headerGlyphs;

    void startSplash() {

        GameState.screenMode = 0;
        GameState.screenStep = 0;
        GameState.stepStartTime = System.currentTimeMillis();

        GameState.splashActive = true;

    }

    void updateSplash(Context context) {

        switch (GameState.screenStep) {

            case 0: // Wait for surface

                // Fixed pause before polling, then 10 ms naps until the surface is valid. This can
                // block indefinitely if the surface never becomes valid.
                SystemClock.sleep(250);

                while (!Game.surfaceHolder.getSurface().isValid()) {
                    // Take a short nap.
                    SystemClock.sleep(10);
                }

                Game.boardRenderer.loadCreditScreen(context);

                // Counted once per pass through the splash, and logged later as "Sessions".
                GameState.sessionCount++;

                GameState.screenStep = 1;
                // The credit screen is pushed to the surface for 10 consecutive frames before
                // loading starts.
                GameState.stepCounter = 10;

                break;

            case 1:

                Game.boardRenderer.drawScreenToSurface();

                GameState.stepCounter--;
                if (GameState.stepCounter <= 0) {
                    GameState.screenStep = 2;
                }
                break;

            case 2: // Load assets

                // The timestamp is taken before the 2.5 s sleep and the loads. Step 3 therefore
                // waits only for whatever remains of 3.5 s, or continues at once if loading took
                // longer.
                GameState.stepStartTime = System.currentTimeMillis();

                Game.particles.cacheVideoAd();

                SystemClock.sleep(2500);         // let logo show

                Game.boardRenderer.loadAssets(context);

                Game.soundPlayer.loadSounds(context);

                Game.scoreTracker.loadScores(context);

                Game.levelManager.loadBitmaps(context);

                Game.particles.refreshBonus(context);

                Game.particles.logDebugCredits();

                GameState.screenStep = 3;
                break;

            case 3:

                SystemClock.sleep(16);

                if (System.currentTimeMillis() > GameState.stepStartTime + 3500) {
                    // The credit screen is recycled before the intro starts; splashActive drops
                    // only after the new mode is set.
                    Game.boardRenderer.recycleCreditScreen();
                    startIntro();
                    GameState.splashActive = false;
                }

                break;

            default:
        }
    }

    void startIntro() {

        GameState.screenMode = 1;
        GameState.screenStep = 0;
        GameState.stepCounter = 0;
        GameState.introActive = true;
    }

    void updateIntro(Context context) {

        int y;

        switch (GameState.screenStep) {

            case 0:
                Game.achievements.resetSprites();
                Game.achievements.resetOverlays();

                Game.boardRenderer.clearBaseLayer();

                int l = 0;
                // Fills 25 rows with tile 186. The row offset advances by the 1484-cell stride,
                // and the last column is left out.
                for (y=0; y<25; y++) {
                    for (int x=0; x<GameState.cellsX-1; x++) {  // Skip right border
                        GameState.tileMap[l+x] = 186;
                    }

                    l += 1484;
                }

                GameState.stepStartTime = System.currentTimeMillis();
                GameState.screenStep = 1;
                break;

            case 1:
                Game.achievements.renderFrame();

                if (System.currentTimeMillis() > GameState.stepStartTime + 500) {
                    GameState.screenStep = 2;
                    GameState.stepCounter = 0;
                }
                break;

            case 2:

                Game.achievements.renderFrame();

                    GameState.scrollX = (int) GameState.scrollX & ~0x3f; // clear the low six bits

                    // The aligned scroll position becomes a cell column, and each frame clears the
                    // column 50 - stepCounter cells right of it. For example, scrollX 200 aligns
                    // to 192, giving column 3, so frame 0 clears column 53 and frame 50 clears
                    // column 3.
                    l = (int) (GameState.scrollX / 64F) + 50 - GameState.stepCounter;

                    for (y = 0; y < 25; y++) {

                        // tileMap rows are 1484 cells apart and 25 rows deep, so this guard keeps
                        // a negative or oversized start column from indexing outside the map.
                        if (l >= 0 && l < 25*1484) {
                            GameState.tileMap[l] = 0;
                        }

                        l += 1484;
                    }

                    // Post-increment means the frame with stepCounter 50 still clears its column,
                    // so 51 columns are wiped before the step changes.
                    if (GameState.stepCounter++ == 50) {
                        GameState.stepStartTime = System.currentTimeMillis();
                        GameState.screenStep = 3;
                    }

                break;

            case 3:

                Game.achievements.renderFrame();

                if (System.currentTimeMillis() > GameState.stepStartTime + 500) {
                    GameState.introActive = false;
                    showTitle(context);
                    initTitle(context);
                    GameState.sessionWords = 0;
                    GameState.sessionHints = 0;
                    GameState.sessionSkips = 0;
                    GameState.sessionMisses = 0;
                    GameState.sessionBonuses = 0;

                    GameState.sessionAds = 0;
                    GameState.sessionVideos = 0;

                    // eventParams is one shared map, so it is cleared before each event to stop
                    // earlier keys from leaking into the next one.
                    GameState.eventParams.clear();
                    GameState.eventParams.put("Sessions", "" + GameState.sessionCount);
                    GameState.eventParams.put("Games", "" + GameState.gameCount);
                    GameState.eventParams.put("RateMode", "" + GameState.rateMode);
                    GameState.eventParams.put("RateRemDays", "" + (GameState.rateDayLimit - GameState.rateDayCount) );
                    GameState.eventParams.put("DaysInstalled", "" + Game.levelManager.getDaysInstalled());
                    GameState.eventParams.put("NotReallyCount", "" + GameState.notReallyCount);
                    GameState.eventParams.put("MaxStage", "" + GameState.maxStage);
                    GameState.eventParams.put("MaxLevel", "" + GameState.maxLevel);
                    GameState.eventParams.put("Credits", "" + Game.buttonPanel.getCredits());
                    GameState.eventParams.put("maxDist", "" + GameState.maxDist);


                    FlurryAgent.logEvent("Misc_Session", GameState.eventParams);
                    GameState.eventParams.clear();

                    GameState.eventParams.put("Default", "" + languageCodes[langIndex]);
                    // String concatenation turns a null dialectLabel into the text "null" rather
                    // than failing.
                    GameState.eventParams.put("LangDialectORG", "" + dialectLabel);
                    FlurryAgent.logEvent("Language", GameState.eventParams);

                    if (GameState.debug8Pending) {
                        FlurryAgent.logEvent("DEBUG8");
                    }

                    GameState.noCredits = false;
                    // The flag is set only when credits are exactly zero.
                    if (Game.buttonPanel.getCredits() == 0) {
                        GameState.noCredits = true;
                    }

                    GameState.promptShown = false;
                    GameState.offerShown = false;
                    GameState.rewardShown = false;

                    // Reset Play Counter
                    GameState.playCount = 0;

                    // Log consent status
                    if (Game.levelManager.shouldLogConsent(context) ) {

                        // Cleared here because the Language event's keys are still in the map.
                        GameState.eventParams.clear();

                        GameState.eventParams.put("Consent", "" + MainActivity.consentStatus);

                        boolean eu = MainActivity.consentManager.consentInfo.isInEea(context);

                        GameState.eventParams.put("EEA", "" + eu);

                        // The code is omitted when countryCode is null, rather than logged as
                        // "null".
                        if (MainActivity.consentManager.consentInfo.countryCode != null) {
                            GameState.eventParams.put("Code", "" + MainActivity.consentManager.consentInfo.countryCode);
                        }

                        FlurryAgent.logEvent("GDPR", GameState.eventParams);
                    }
                }

                break;

            default:
        }
    }

    void showTitle(Context context) {

        // Reset
        GameState.backRequested = false;
        GameState.touchPending = false;

        GameState.screenShown = false;
        GameState.dialogOpen = false;

        GameState.tapped = false;

        // Defaults
        GameState.menuSelection = 0;

        LevelManager.resetRoundFlags();
        LevelManager.resetPendingFlags();
        LevelManager.resetFrameFlags();

        GameState.screenMode = 2;

        Game.buttonPanel.refresh(context);
        Game.levelManager.saveScores(context);
        Game.levelManager.updateKeyEvent();

        // State 2 moves to 3 at once, so the sign-in attempt happens at most once per time the
        // state reaches 2.
        if (GameState.creditBonusState == 2) {
            GameState.creditBonusState = 3;

            if (!Game.buttonPanel.isSignedIn()) {
                Game.buttonPanel.signIn();
            }
        }

        GameState.eventParams.clear();
        GameState.eventParams.put("maxDist", "" + GameState.maxDist);
        FlurryAgent.logEvent("Special1", GameState.eventParams);

        // gpgsSessionLogged makes this event fire at most once while the flag stays set, even
        // though the title is shown many times.
        if (!GameState.gpgsSessionLogged && Game.buttonPanel.isSignedIn()) {
            FlurryAgent.logEvent("GPGS_SessionsLoggedIn");
            GameState.gpgsSessionLogged = true;
        }


    }

    void openAdScreen(Context context) {

        GameState.backRequested = false;
        GameState.settingsOpen = false;
        GameState.leaveSettings = false;

        GameState.frameDrawn = false;
        GameState.drawSettings = false;

        startAdScreen();

    }

    private void startAdScreen() {

        GameState.screenMode = 3;
        GameState.screenStep = 0;
        GameState.stepCounter = 0;

        prepareScreen();
    }

    void updateAdScreen(Context context) {

        switch (GameState.screenStep) {

            case 0:
                Game.achievements.resetSprites();
                Game.achievements.resetOverlays();

                Game.boardRenderer.clearBaseLayer();

                // Centres a 28-cell-wide layout. For example, cellsX 40 gives j = 6.
                int j = (GameState.cellsX-28)/2;   // Header = 28

                Game.boardRenderer.writeCharsToLayer(adTitleText, 8+j, 6, 0);
                Game.boardRenderer.writeCharsToLayer(adPromptText, 1+j, 13, 1);
                Game.boardRenderer.writeCharsToLayer(adHintText, 6+j, 15, 1);

                GameState.eventParams.clear();
                GameState.eventParams.put("AtTxt", "");
                FlurryAgent.logEvent("Special2", GameState.eventParams);

                GameState.stepStartTime = System.currentTimeMillis();
                GameState.screenStep = 1;
                break;



            case 1:

                if (GameState.exitRequest == 2) {    // Exit
                    GameState.exitRequest = 0;
                    exitScreen();
                    return;
                }

                // The same centring offset plus 4 cells.
                GameState.adButtonX = (GameState.cellsX-28)/2+4;
                GameState.drawAdButton = true;

                GameState.drawCreditCount = true;
                GameState.showAds = true;
                Game.achievements.renderFrame();
                // These flags are raised only around this renderFrame call, so they affect this
                // screen's frame alone.
                GameState.drawAdButton = false;
                GameState.drawCreditCount = false;
                GameState.showAds = false;

                // Touch area: from column 0, row 18, cellsX - 4 cells wide and 4 rows tall.
                boolean touching = Game.levelManager.isTouchInCell(0, 18, GameState.cellsX-4, 4);

                if (Game.particles.hasVideo()) {

                    Game.particles.showVideoButton();

                    if (touching) {

                        GameState.tapped = false;

                        Game.particles.playVideo();

                        Game.levelManager.saveElapsedTime(context);

                        GameState.rewardCredits = Game.particles.getVideoCredits();

                        // The reward is added to the current balance, so credits accumulate rather
                        // than being replaced.
                        Game.buttonPanel.setCredits(Game.buttonPanel.getCredits() + GameState.rewardCredits);

                        GameState.messageFlags |= 0x8000;

                        Game.soundPlayer.playReward();

                        GameState.eventParams.clear();
                        GameState.eventParams.put("Credits", "" + GameState.rewardCredits);
                        GameState.eventParams.put("Ptr", "" + GameState.adPointer);
                        FlurryAgent.logEvent("DEBUG5", GameState.eventParams);

                        Game.achievements.showRewardDialog(context);

                        // Leaving the switch here skips the store check for this frame, but the
                        // key, touch and back handling below still runs.
                        break;

                    } else if (System.currentTimeMillis() > GameState.stepStartTime + 4000) {
                        startCreditsScreen();
                    }

                } else { // No video available

                    if (touching) {

                        GameState.tapped = false;

                        Game.soundPlayer.playDenied();

                        GameState.playCount++;

                        // A third denied tap, counted together with taps on the other screens,
                        // ends on the max-plays screen.
                        if (GameState.playCount >= 3) {

                            startMaxPlaysScreen();
                            return;

                        }
                    }

                    if (System.currentTimeMillis() > GameState.stepStartTime + 4000) {
                        startCreditsScreen();
                    }

                }

                // The store area is columns 18-31 of rows 0-1 and is offered only without ad-free.
                // Its tap adds to playCount, but the max-plays check is not made here.
                if (!Game.buttonPanel.isAdFree() && Game.levelManager.isTouchInCell(18, 0, 14, 2)) {

                    GameState.tapped = false;
                    Game.soundPlayer.playClick();
                    Game.achievements.openStore();
                    GameState.playCount++;

                }

                break;

            default:
        }


        if (checkInterrupt()) {
            return;
        }

        // Any navigation key leaves the screen. Otherwise a touch in the touch area leaves it, and
        // only then does a plain tap count as a play.
        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            exitScreen();
        } else if (Game.levelManager.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.tapped = false;

            exitScreen();

        } else if (GameState.tapped) {

            GameState.tapped = false;

            GameState.playCount++;

            if (GameState.playCount >= 3) {

                startMaxPlaysScreen();
                return;

            }

        }

        // Back takes priority over Escape, Pause and Exit. Those three keys clear the round flags
        // first and then go through the same back handling.
        if (GameState.backRequested) {
            handleBack(context);
        } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

            Game.levelManager.resetRoundFlags();

            handleBack(context);
        }

        return;
    }

    private void startCreditsScreen() {

        GameState.screenMode = 4;
        GameState.screenStep = 0;
        GameState.stepCounter = 0;
        GameState.rowCounter = 0;
        GameState.pageIndex = 0;

    }


    private void restartCreditsScreen() {

        GameState.screenMode = 4;
        GameState.screenStep = 0;
        GameState.settingsOpen = false;
        // A non-zero stepCounter makes updateCreditsScreen take the 2 s path back to the title and
        // ignore input.
        GameState.stepCounter = 1;
        GameState.backRequested = false;

        enabledFlag = false;

        Game.levelManager.saveSettings(MainActivity.getInstance());


        // The page comes from gameMode, so this path shows thresholdsA only when gameMode is 0.
        GameState.pageIndex = GameState.gameMode;

        Game.levelManager.resetRoundFlags();

        GameState.drawSettings = true;

    }

    void updateCreditsScreen(Context context) {

        switch (GameState.screenStep) {

            case 0:
                Game.achievements.resetSprites();
                Game.achievements.resetOverlays();

                Game.boardRenderer.clearBaseLayer();

                GameState.stepStartTime = System.currentTimeMillis();

                GameState.screenStep = 1;

                break;

            case 1:

                GameState.showAds = true;

                Game.achievements.renderFrame();

                GameState.showAds = false;

                int j = (GameState.cellsX-28)/2;   // Header = 28

                Game.boardRenderer.writeCharsToLayer(creditsHeaderText, 2+j, 2, 1);

                int[] thresholds;

                if (GameState.pageIndex == 0) {

                    Game.boardRenderer.writeCharsToLayer(firstPageArrow, 16+j, 2, 3);
                    thresholds = GameState.creditThresholdsA;

                } else {

                    Game.boardRenderer.writeCharsToLayer(secondPageArrow, 16+j, 2, 3);
                    thresholds = GameState.creditThresholdsB;

                }

                // Credit tiers: the selected row blinks
                int x = 0;
                int y = 0;


                boolean blink = false;

                // Each tier row repeats this pattern. The selected row uses draw value 3, while
                // unselected rows use 0 for tiers 1-3, 2 for tiers 4-6 and 1 for tiers 7-10.
                if (GameState.rowCounter == 1) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 5, x);

                // With y = 0 the test is always true, so unselected rows draw every frame. With y
                // = 2 the selected row draws only while bit 1 of frameCounter is set, and the
                // blank line written just above erases it in between, which makes it blink.
                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(firstTierLabel, 5+j, 5, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[0], 16+j, 5, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 5, x);
                    // Only the first tier sets blink. It gates the one-time highlight below, so
                    // that highlight plays only on a frame where row 1 is visible.
                    blink = true;
                }

                if (GameState.rowCounter == 2) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 7, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(bannerGlyphs, 5+j, 7, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[1], 16+j, 7, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 7, x);

                }

                if (GameState.rowCounter == 3) {
                    x = 3;
                    y = 2;
                } else {
                    x = 0;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 9, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(thirdTierLabel, 5+j, 9, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[2], 16+j, 9, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 9, x);

                }

                if (GameState.rowCounter == 4) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 11, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(fourthTierLabel, 5+j, 11, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[3], 16+j, 11, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 11, x);

                }

                if (GameState.rowCounter == 5) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 13, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(bannerGlyphs2, 5+j, 13, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[4], 16+j, 13, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 13, x);

                }

                if (GameState.rowCounter == 6) {
                    x = 3;
                    y = 2;
                } else {
                    x = 2;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 15, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(borderTiles, 5+j, 15, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[5], 16+j, 15, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 15, x);

                }

                if (GameState.rowCounter == 7) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 17, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(seventhTierLabel, 5+j, 17, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[6], 16+j, 17, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 17, x);

                }

                if (GameState.rowCounter == 8) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 19, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(eighthTierLabel, 5+j, 19, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[7], 16+j, 19, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 19, x);

                }

                if (GameState.rowCounter == 9) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 21, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(ninthTierLabel, 5+j, 21, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[8], 16+j, 21, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 21, x);

                }

                if (GameState.rowCounter == 10) {
                    x = 3;
                    y = 2;
                } else {
                    x = 1;
                    y = 0;
                }

                Game.boardRenderer.writeCharsToLayer(blankLine, 5+j, 23, x);

                if ((GameState.frameCounter & y) == y) {
                    Game.boardRenderer.writeCharsToLayer(tenthTierLabel, 5+j, 23, x);
                    Game.boardRenderer.writeNumberToLayer(thresholds[9], 16+j, 23, x); // # Credits
                    Game.boardRenderer.writeCharsToLayer(creditsSuffix, 18+j, 23, x);

                }

                int delay;
                // stepCounter 0 is the automatic cycle and holds each page for 1.5 s. Any other
                // value holds for 2 s and then returns to the title.
                if (GameState.stepCounter == 0) {
                    delay = 1500;
                } else {
                    delay = 2000;
                }

                // Applies only when stepCounter is 1. enabledFlag keeps the highlight to once
                // until something clears the flag.
                if (GameState.stepCounter == 1 && GameState.rowCounter == 1 && System.currentTimeMillis() > GameState.stepStartTime + 350 && blink && !enabledFlag) {
                    enabledFlag = true;
                    Game.achievements.playHighlight();
                }

                if (System.currentTimeMillis() > GameState.stepStartTime + delay) {

                    if (GameState.stepCounter == 0 ) {

                        GameState.stepStartTime = System.currentTimeMillis();

                        // The first pass shows page A, blanks for 200 ms in step 2 and redraws
                        // with pageIndex 1, which selects page B. The second pass moves on to the
                        // demo intro.
                        if (GameState.pageIndex++ == 0) {
                            GameState.screenStep = 2;

                        } else {
                            startDemoIntro();
                        }

                    } else {

                        Game.achievements.resetSprites();
                        Game.achievements.resetOverlays();

                        Game.boardRenderer.clearBaseLayer();

                        GameState.platformAlert = true;

                        Game.achievements.renderFrame();

                        if (Game.particles.isLoading()) {
                            SystemClock.sleep(640);
                        }


                        showTitle(context);

                    }
                }

                break;

            case 2:

                Game.achievements.renderFrame();

                Game.boardRenderer.clearBaseLayer();

                if (System.currentTimeMillis() > GameState.stepStartTime + 200) {
                    GameState.screenStep = 0;

                }

                break;

            default:
        }

        // The || short-circuits: when stepCounter is not 0, checkInterrupt is never called and all
        // key, touch and back handling below is skipped.
        if (GameState.stepCounter != 0 || !checkInterrupt()) {

            if (GameState.stepCounter == 0) {

                if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
                    exitScreen();
                } else if (Game.levelManager.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

                    GameState.tapped = false;

                    exitScreen();

                } else if (GameState.tapped) {

                    GameState.tapped = false;

                    GameState.playCount++;

                    if (GameState.playCount >= 3) {

                        startMaxPlaysScreen();
                        return;

                    }

                    showTitle(context);

                    Game.levelManager.resetRoundFlags();

                }
            }

            if (GameState.stepCounter == 0) {

                if (GameState.backRequested) {
                    handleBack(context);
                } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

                    Game.levelManager.resetRoundFlags();

                    handleBack(context);
                }
            }

        }

    }

    void startDemoIntro() {
        GameState.screenMode = 5;
        GameState.screenStep = 0;
        GameState.stepCounter = 0;
    }

    void updateDemoIntro(Context context) {

        switch (GameState.screenStep) {

            case 0:


                Game.achievements.renderFrame();

                GameState.scrollX = (int) GameState.scrollX & ~0x3f; // clear the low six bits

                // Same column wipe as the intro: the aligned scroll column plus 50, moving one
                // column left per frame while stepCounter runs 0..50.
                int l = (int) (GameState.scrollX / 64F) + 50 - GameState.stepCounter;

                for (int y = 0; y < 25; y++) {

                    if (l >= 0 && l < 25*1484) {
                        GameState.tileMap[l] = 0;
                    }

                    l += 1484;
                }

                if (GameState.stepCounter++ == 50) {
                    GameState.stepStartTime = System.currentTimeMillis();
                    GameState.screenStep = 1;
                }

                break;

            case 1:

                Game.achievements.resetSprites();
                Game.achievements.resetOverlays();

                Game.boardRenderer.clearBaseLayer();

                l = (GameState.cellsX-28)/2;

                Game.boardRenderer.writeCharsToLayer(demoTitleText, 6+l, 3, 0);

                // Each call draws a four-tile block at column 7 + l. The block at row 8 is drawn
                // separately by drawDemoIcons so that it can animate.
                Game.boardRenderer.writeTileBlock(7+l, 5, 187, 188, 189, 190);
                Game.boardRenderer.writeTileBlock(7+l, 11, 213, 214, 215, 216);
                Game.boardRenderer.writeTileBlock(7+l, 14, 193, 194, 195, 196);
                Game.boardRenderer.writeTileBlock(7+l, 20, 197, 198, 199, 200);

                drawDemoIcons(l);

                GameState.stepStartTime = System.currentTimeMillis();
                GameState.screenStep = 2;

                break;



            case 2:

                Game.achievements.renderFrame();

                // The icons are still drawn on the frame that switches to typing, so they do not
                // flicker for a frame.
                if (System.currentTimeMillis() > GameState.stepStartTime + 250) {

                    GameState.stepCounter = 0;
                    GameState.rowCounter = 0;
                    GameState.screenStep = 3;
                }

                drawDemoIcons((GameState.cellsX-28)/2);

                break;

            case 3: // Type out characters


                GameState.showAds = true;
                Game.achievements.renderFrame();
                GameState.showAds = false;

                l = (GameState.cellsX-28)/2;

                int i = (int) GameState.stepCounter%11;
                int r = (int) (GameState.stepCounter/11) * 3;

                // 11 characters per row, with rows 3 cells apart. For example, stepCounter 23
                // gives i = 1, r = 6, which draws at column 11 + l, row 12. keyboardChars must
                // hold at least 66 entries, because indices 0..65 are read.
                Game.boardRenderer.writeCharToLayer(keyboardChars[GameState.stepCounter], 10+i+l, 6+r, 3);

                drawDemoIcons(l);

                // The post-increment lets rowCounter reach 0, 1 and 2 before the advance, so one
                // character appears every third frame: 66 characters take about 198 frames.
                if (GameState.rowCounter++ >= 2) { // typing speed counter

                    GameState.rowCounter = 0;

                    GameState.stepCounter++;
                    if (GameState.stepCounter == 66) {

                        GameState.stepStartTime = System.currentTimeMillis();
                        GameState.screenStep = 4;

                    }
                }

                break;

            case 4: // Start Demo


                GameState.showAds = true;
                Game.achievements.renderFrame();
                GameState.showAds = false;


                l = (GameState.cellsX-28)/2;
                drawDemoIcons(l);

                // After 1.5 s the demo starts on level 0 in gameMode 0, and the start counts as a
                // play.
                if (System.currentTimeMillis() > GameState.stepStartTime + 1500) {

                    GameState.frameDrawn = false;
                    GameState.level = 0;
                    GameState.leaveSettings = true;
                    GameState.gameMode = 0;

                    Game.achievements.startDemo();

                    GameState.playCount++;

                    FlurryAgent.logEvent("Misc_DemoGameRan");

                }

                break;

            default:
        }


        if (checkInterrupt()) {
            return;
        }

        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            exitScreen();
        } else if (Game.levelManager.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.tapped = false;

            exitScreen();

        } else if (GameState.tapped) {

            GameState.tapped = false;

            GameState.playCount++;

            if (GameState.playCount >= 3) {

                startMaxPlaysScreen();
                return;

            }

            showTitle(context);

            Game.levelManager.resetRoundFlags();

        }

        if (GameState.backRequested) {
            handleBack(context);
        } else if (GameState.keyEscape || GameState.keyPause || GameState.keyExit) {

            Game.levelManager.resetRoundFlags();

            handleBack(context);
        }

    }

    private void drawDemoIcons(int l) {

        int animationPointer = 8;

        // Bit 3 of frameCounter flips every 8 frames, switching the lower tiles between 189/190
        // and 191/192.
        if ((GameState.frameCounter & animationPointer) == animationPointer) {
            Game.boardRenderer.writeTileBlock(7+l, 8, 187, 188, 191, 192);
            }
        else {
            Game.boardRenderer.writeTileBlock(7+l, 8, 187, 188, 189, 190);
        }
        Game.boardRenderer.animateCell(7+l, 17);
    }

    private void startMaxPlaysScreen() {

        Game.achievements.resetSprites();
        Game.achievements.resetOverlays();

        Game.boardRenderer.clearBaseLayer();

        FlurryAgent.logEvent("RET_MaxLevelIn1Game");

        // playCount restarts at zero, so the next three counted taps are needed to reach this
        // screen again.
        GameState.playCount = 0;
        GameState.screenMode = 16;
        GameState.screenStep = 0;

    }

    void updateIdleScreen(Context context) {

        Game.achievements.renderFrame();

        Game.boardRenderer.clearBaseLayer();

        // The low six bits of frameCounter halved give a phase of 0..31. The oscillate result with
        // bounds -8 and 8 is offset by 21, so the column stays within 13..29 as long as oscillate
        // keeps to those bounds.
        int s = Game.boardRenderer.oscillate((GameState.frameCounter & 63) >> 1, -8, 8) + 21;

        int l = 0;
        for (int y=16; y<23; y++) {
            for (int x=s; x<s+6; x++) {
                // Copies a 6-wide, 7-tall block (rows 16-22) using the 1484 row stride.
                // pixelPattern must hold at least 42 entries.
                GameState.tileMap[y*1484+x] = pixelPattern[l];
                l++;
            }
        }

        if (GameState.keyMenu || GameState.keySearch || GameState.keyUp || GameState.keyDown || GameState.keyLeft || GameState.keyRight || GameState.keyCenter) {
            exitScreen();
        } else if (Game.levelManager.isTouchInCell(GameState.touchAreaLeft, 0, GameState.touchAreaWidth, 25)) {

            GameState.tapped = false;

            exitScreen();

        }


        // Back from this screen goes straight to the title rather than through handleBack.
        if (GameState.backRequested) {
            showTitle(context);

            Game.levelManager.resetRoundFlags();

        }

    }

}
