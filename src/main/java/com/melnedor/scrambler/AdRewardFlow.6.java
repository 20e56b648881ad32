package com.melnedor.scrambler;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

class AdRewardFlow {
    static int langIndex = 0;
    /**
     * The table has 20 entries with "EN" repeated, so langIndex must stay in 0..19.
     */
    static String[] languageCodes =
        new String[]{"ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN", "VI", "AR", "ZH_T", "EN", "EN"};
    private int bfCounter;
    private int bgCounter;
    private boolean bvFlag = false;
    private final int flags;
    private char[] charTableG;
    private char[] charTableH;
    private char[] bannerGlyphs2;
    private char[] borderTiles;
    private char[] charTableO;
    private char[] charTableP;
    private char[] charTableQ;
    private char[] charTableR;
    private char[] charTableS;
    char[] blankLine;
    private char[] arrowTiles;
    private char[] charTableAm;
    private char[] baseFrameGlyphs;
    private char[] buttonTiles;
    private char[] charTableAUpperP;
    private char[] charTableAUpperQ;
    private char[] attentionLabel;
    private char[] charTableAUpperR;
    private char[] charTableAUpperS;
    private char[] charTableAUpperX;
    private boolean bePending;
    private char[] charTableBUpperK;
    private char[] charTableBUpperL;
    private char[] charTableBUpperM;
    private char[] charTableBUpperN;
    private char[] promoMessage;
    private char[] charTableBUpperQ;
    private char[] charTableBUpperR;

    /**
     * The panel is 13 rows tall (y..y+12). After the loop v1 is 12, so the bottom edge overwrites
     * the last frame row. The origin is stored for drawHighlight.
     */
    private void drawPanel(int arg8, int arg9) {
        this.bfCounter = arg8;
        this.bgCounter = arg9;
        GameHost.boardRenderer.writeCharsToLayer(this.charTableAm, arg8, arg9, 1);
        int v1;
        for(v1 = 0; v1 < 12; ++v1) {
            GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg8, arg9 + 1 + v1, 1);
        }

        GameHost.boardRenderer.writeCharsToLayer(this.charTableAm, arg8, arg9 + v1, 1);
        GameHost.boardRenderer.writeCharsToLayer(buttonTiles, arg8 + 2, arg9 + v1 - 2, 0);
        GameHost.boardRenderer.writeCharsToLayer(attentionLabel, arg8 + 9, arg9 + 1, 0);
    }

    /**
     * Fills a 28 × 13 cell area at the last panel origin with opaque black (-16777216 is
     * 0xFF000000). It does nothing unless bePending is set.
     */
    void drawHighlight() {
        if(this.bePending) {
            int v0 = this.bfCounter * GameState.pixelScale;
            int v2 = this.bgCounter * GameState.pixelScale;
            GameState.paint.setColor(-16777216);
            GameState.canvas.drawRect(((float)v0), ((float)v2), ((float)(v0 + GameState.pixelScale * 28)), ((float)(v2 + GameState.pixelScale * 13)), GameState.paint);
        }
    }

    void setSelected(boolean arg2) {
        this.bePending = arg2;
    }

    /**
     * Same as drawPanel but 17 rows tall (y..y+16). drawHighlight still fills only 13 rows from
     * the stored origin.
     */
    void drawTallPanel(int arg6, int arg7) {
        this.bfCounter = arg6;
        this.bgCounter = arg7;
        GameHost.boardRenderer.writeCharsToLayer(this.charTableAm, arg6, arg7, 1);
        int v1;
        for(v1 = 0; v1 < 16; ++v1) {
            GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg6, arg7 + 1 + v1, 1);
        }

        GameHost.boardRenderer.writeCharsToLayer(this.charTableAm, arg6, arg7 + v1, 1);
        GameHost.boardRenderer.writeCharsToLayer(buttonTiles, arg6 + 2, arg7 + v1 - 2, 0);
    }

    private void drawSpecialItem(int arg11, int arg12) {
        this.drawPanel(arg11, arg12);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg11, arg12 + 1, 1);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg11, arg12 + 10, 1);
        GameHost.boardRenderer.writeCharsToLayer(charTableAUpperQ, arg11 + 7, arg12 + 5, 0);
        if(GameHost.levelManager.hasExtraMessage()) {
            GameHost.boardRenderer.writeCharsToLayer(charTableBUpperK, arg11 + 9, arg12 + 7, 3);
        }

        // bePending is true only around each render call, so drawHighlight paints only during
        // those calls. Here render runs 12 times.
        int v1 = 0;
        while(v1 < 12) {
            this.bePending = true;
            GameHost.achievements.render();
            this.bePending = false;
            ++v1;
        }
    }

    private void drawOption(int arg7, int arg8, boolean arg9) {
        this.drawPanel(arg7, arg8);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg7, arg8 + 1, 1);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg7, arg8 + 10, 1);
        GameHost.boardRenderer.writeCharsToLayer(this.charTableAUpperP, arg7 + 4, arg8 + 4, 0);
        GameHost.boardRenderer.writeCharsToLayer(this.charTableAUpperR, arg7 + 4, arg8 + 6, 3);
        // The extra row is drawn only when arg9 is false.
        if(!arg9) {
            GameHost.boardRenderer.writeCharsToLayer(this.charTableAUpperS, arg7 + 6, arg8 + 7, 3);
        }

        this.bePending = true;
        GameHost.achievements.render();
        this.bePending = false;
    }

    private void drawOptionAlt(int arg7, int arg8, boolean arg9) {
        this.drawPanel(arg7, arg8);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg7, arg8 + 1, 1);
        GameHost.boardRenderer.writeCharsToLayer(baseFrameGlyphs, arg7, arg8 + 10, 1);
        GameHost.boardRenderer.writeCharsToLayer(this.charTableAUpperX, arg7 + 1, arg8 + 5, 0);
        this.bePending = true;
        GameHost.achievements.render();
        this.bePending = false;
    }

    // Zeroes a 28-entry span in each of 13 rows, centred horizontally.
    void clearBuffer() {
        // Start offset example: with screenWidth 40 the span begins at 8904 + (40 - 28) / 2 =
        // 8910. Integer division puts an odd leftover column on the right.
        int v1 = 8904 + (GameState.screenWidth - 28) / 2;
        int v0 = 0;
        while(v0 < 13) {
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            GameState.tileData[v1++] = 0;
            // Each row is 28 cleared entries plus a 1456 skip, so rows are 1484 entries apart.
            // Thirteen rows of 28 match the area drawHighlight fills.
            v1 += 1456;
            ++v0;
        }

        GameState.phaseStart = System.currentTimeMillis();
    }

    /**
     * arr must have length of at least 33. Otherwise this throws ArrayIndexOutOfBoundsException.
     */
    void adjustCounter(int[] arg8) {
        arg8[32] -= 3;
    }

    /**
     * arr must have length of at least 8. Otherwise this throws ArrayIndexOutOfBoundsException.
     */
    static void adjustTimer(int[] arg7) {
        arg7[7] -= 3;
    }

    private void restartGame(Context arg5) {
        GameHost.levelManager.reset();
        // Resources are released and collection is requested before reloading, so the old and new
        // sets need not be held together.
        GameHost.boardRenderer.releaseResources();
        System.gc();
        GameHost.boardRenderer.reloadResources(arg5);
        GameState.stage = 11;
        GameState.phase = 0;
        GameState.phaseFrame = 0;
        GameState.exitFlag = false;
        this.bvFlag = false;
        GameHost.soundPlayer.playClick();
        GameState.flurryParams.clear();
        // Counters are logged as strings because the event parameters are a String map.
        GameState.flurryParams.put("Off", GameState.statOff + "");
        GameState.flurryParams.put("Acc", GameState.statAcc + "");
        GameState.flurryParams.put("Played", GameState.statPlayed + "");
        GameState.flurryParams.put("FailNoAds", GameState.statFailNoAds + "");
        GameState.flurryParams.put("FailTech", GameState.statFailTech + "");
        GameState.flurryParams.put("GamesEasy", GameState.statGamesEasy + "");
        GameState.flurryParams.put("GamesHard", GameState.statGamesHard + "");
        GameState.flurryParams.put("MaxStage", GameState.statMaxStage + "");
        FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
        GameHost.particles.clear();
        // State is saved last, after the stage switch and the cleared particles.
        GameHost.levelManager.saveState(MainActivity.getContext());
    }

    void update(Context arg11) {
        int v6;
        // The rate option needs at least 3 plays and 5 sessions. bvFlag keeps the show event to
        // one log until restartGame clears it.
        if(GameHost.levelManager.getPlayCount() < 3 || GameState.sessionCount < 5) {
            v6 = 0;
        }
        else {
            if(!this.bvFlag) {
                FlurryAgent.logEvent("ExitScreen_ShowRATEME");
                this.bvFlag = true;
            }

            v6 = 1;
        }

        switch(GameState.phase) {
            case 0: {
                GameState.adShown = false;
                GameHost.buttonPanel.init(arg11);
                GameHost.achievements.reset();
                GameHost.achievements.clear();
                GameHost.boardRenderer.clearLayers();
                GameState.phaseStart = System.currentTimeMillis();
                GameState.phase = 1;
                GameHost.boardRenderer.startScreen();
                return;
            }
            case 1: {
                if(GameHost.holder.getSurface().isValid()) {
                    GameState.canvas = GameHost.holder.lockCanvas();
                    if(GameState.canvas != null) {
                        GameState.canvas.drawColor(Color.argb(0xFF, 0, 0, 0));
                        GameHost.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                // A plain black frame is posted each call until more than 100 ms have passed.
                // phaseStart is then reset so phase 2 times from its own start.
                if(System.currentTimeMillis() <= GameState.phaseStart + 100) {
                    return;
                }

                GameState.phase = 2;
                GameState.phaseStart = System.currentTimeMillis();
                return;
            }
            case 2: {
                GameHost.levelManager.tick();
                // introDone is only ever set here, after 500 ms in phase 2. It is never cleared.
                if(System.currentTimeMillis() > GameState.phaseStart + 500) {
                    GameState.introDone = true;
                }

                if(GameHost.holder.getSurface().isValid()) {
                    GameState.canvas = GameHost.holder.lockCanvas();
                    if(GameState.canvas != null) {
                        GameState.canvas.drawColor(Color.argb(0xFF, 0, 0, 0));
                        GameHost.boardRenderer.drawBackground(GameState.canvas);
                        GameHost.boardRenderer.drawLayers(GameState.canvas);
                        if(v6 != 0) {
                            GameHost.boardRenderer.drawRateButton(5, 1, GameState.canvas);
                        }
                        else {
                            GameHost.boardRenderer.drawTitleButton(5, 1, GameState.canvas);
                        }

                        GameHost.boardRenderer.drawPromoImage(4, 13, GameState.canvas, arg11);
                        GameHost.boardRenderer.drawSideImage(23, 2, GameState.canvas);
                        // frameCounter & 120 equals 120 for 8 of every 128 values (120..127 and so
                        // on), so the back icon is hidden for those frames.
                        if((GameState.frameCounter & 120) != 120) {
                            GameHost.boardRenderer.drawBackIcon(0, 0, GameState.canvas);
                        }

                        GameHost.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                int v0 = 3;
                GameHost.boardRenderer.writeCharsToLayer(this.arrowTiles, v0, 1, 3);
                // The rate row and its blink window (phaseFrame 0..29) appear only when v6 is set.
                // Otherwise that window shows no blink.
                if(v6 != 0) {
                    GameHost.boardRenderer.writeCharsToLayer(charTableBUpperL, 9, 2, 3);
                    if(GameState.phaseFrame >= 0) {
                        if(GameState.phaseFrame < 30) {
                            // Bit 1 of frameCounter toggles every 2 frames. Overwriting the row
                            // with blankLine makes it blink 2 on, 2 off.
                            if((GameState.frameCounter & 2) == 2) {
                                GameHost.boardRenderer.writeCharsToLayer(this.blankLine, 9, 2, 3);
                            }
                        }
                    }
                }

                GameHost.boardRenderer.writeCharsToLayer(charTableBUpperM, 9, 5, 3);
                if(GameState.phaseFrame >= 30 && GameState.phaseFrame < 60 && (GameState.frameCounter & 2) == 2) {
                    GameHost.boardRenderer.writeCharsToLayer(this.blankLine, 9, 5, 3);
                }

                GameHost.boardRenderer.writeCharsToLayer(charTableBUpperN, 9, 8, 3);
                if(GameState.phaseFrame >= 60 && GameState.phaseFrame < 90 && (GameState.frameCounter & 2) == 2) {
                    GameHost.boardRenderer.writeCharsToLayer(this.blankLine, 9, 8, 3);
                }

                GameHost.boardRenderer.writeCharsToLayer(this.arrowTiles, v0, 10, 3);
                GameHost.boardRenderer.writeCharsToLayer(this.promoMessage, 0, 11, 0);
                // frameCounter >> 3 & 3 steps 0..3, changing every 8 frames. The mapping swaps 1
                // and 2, so the last argument cycles 0, 2, 1, 3 over 32 frames.
                int v0_1 = GameState.frameCounter >> 3 & 3;
                if(v0_1 == 1) {
                    v0_1 = 2;
                }
                else if(v0_1 == 2) {
                    v0_1 = 1;
                }
                else if(v0_1 == 3) {
                    v0_1 = 3;
                }
                else {
                    v0_1 = 0;
                }

                GameHost.boardRenderer.writeCharsToLayer(charTableBUpperQ, 5, 21, v0_1);
                GameHost.boardRenderer.writeCharsToLayer(charTableBUpperR, 4, 23, v0_1);
                GameHost.boardRenderer.writeCharsToLayer(this.arrowTiles, v0, 24, 3);
                if(TextResources.isTouchInCell(0, 13, 21, 12)) {
                    GameHost.soundPlayer.playClick();
                    GameState.adShown = false;
                    GameState.flurryParams.clear();
                    GameState.flurryParams.put("SuperCobra", "");
                    FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
                    this.openStore(2);
                }

                if(TextResources.isTouchInCell(23, 0, 50, 25)) {
                    GameHost.soundPlayer.playClick();
                    GameState.adShown = false;
                    GameState.flurryParams.clear();
                    GameState.flurryParams.put("Phoenix", "");
                    FlurryAgent.logEvent("ExitScreen", GameState.flurryParams);
                    this.openStore(3);
                }

                // phaseFrame wraps at 90, so it stays in 0..89. It splits into three 30-frame
                // windows, each blinking one menu row.
                ++GameState.phaseFrame;
                if(GameState.phaseFrame == 90) {
                    GameState.phaseFrame = 0;
                }

                // The rate touch is checked only when the rate button is drawn, so a touch there
                // otherwise does nothing.
                if(v6 != 0 && TextResources.isTouchInCell(5, 1, 16, 3)) {
                    GameHost.soundPlayer.playClick();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_Rated");
                    GameHost.levelManager.saveState(MainActivity.getContext());
                    this.openStore(0);
                }

                if(TextResources.isTouchInCell(5, 4, 16, 3)) {
                    GameHost.soundPlayer.playClick();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_Shared");
                    this.shareApp();
                }

                if(TextResources.isTouchInCell(5, 7, 16, 3)) {
                    GameHost.soundPlayer.playClick();
                    GameState.adShown = false;
                    FlurryAgent.logEvent("ExitScreen_VisitFB");
                    this.openFacebookPage();
                }

                if(TextResources.isTouchInCell(0, 0, 4, 4)) {
                    GameState.adShown = false;
                    // onBackTouched is posted to the UI thread rather than called from this loop.
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.onBackTouched();
                        }
                    });
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    private void openStore(int arg3) {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                // Code 0 is this app's own package, 2 and 1 name fixed packages, and any other
                // value, including the 3 used by update, falls to the last package.
                String v0 = arg3 == 0 ? MainActivity.instance.getPackageName() : (arg3 == 2 ?
                    "com.examplestudio.retro_super_cobra_arcade_game" : (arg3 == 1 ? "com.examplestudio.locorun1" : "com.examplestudio.retro_phoenix_arcade_game"));
                try {
                    // The market: scheme comes first. If no activity handles it, the https store
                    // page is opened instead.
                    MainActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + v0)));
                }
                catch(ActivityNotFoundException v0_1) {
                    MainActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + v0)));
                }

                GameState.callbackDone = true;
            }
        });
        // The caller's thread blocks here until the UI runnable sets callbackDone, for at most 100
        // × 16 ms ≈ 1.6 s. If the runnable throws before that, the loop just times out.
        int v2 = 0;
        while(v2 < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++v2;
        }

        // This pause runs every time, whether or not the flag was seen.
        SystemClock.sleep(320);
    }

    private void shareApp() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent v1 = new Intent("android.intent.action.SEND");
                v1.setType("text/plain");
                v1.putExtra("android.intent.extra.SUBJECT", "Great Android arcade game: Scrambler (free)");
                v1.putExtra("android.intent.extra.TEXT", "Hi – I think you’ll love this game, it has a classic 80’s arcade look and has old-school retro"
                    + " gameplay. Check it out, and it has global leaderboards so we can compete with each other and other players world-wide!\n\nhttps://"
                    + "play.google.com/store/apps/details?id=com.examplestudio.scrambler\n");
                try {
                    // Any exception from the chooser is swallowed, so callbackDone is still set.
                    MainActivity.instance.startActivity(Intent.createChooser(v1, "Share Scrambler via"));
                }
                catch(Exception v0) {
                }

                GameState.callbackDone = true;
            }
        });
        int v2 = 0;
        while(v2 < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++v2;
        }

        SystemClock.sleep(320);
    }

    private void openPrivacyPolicy() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent v0_1 = new Intent("android.intent.action.VIEW", Uri.parse(
                        "http://examplestudio.example/privacy-policies/scrambler-privacy-policy"));
                    MainActivity.instance.startActivity(v0_1);
                }
                catch(Exception v0) {
                }

                GameState.callbackDone = true;
            }
        });
        int v2 = 0;
        while(v2 < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++v2;
        }

        SystemClock.sleep(320);
    }

    void openFacebookPage() {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MainActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/FB_PAGE_ID")));
                }
                catch(Exception v0) {
                    // The fb: page URI needs an app that handles it. On any failure the web page
                    // is tried, and a second failure is ignored.
                    try {
                        MainActivity.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/FB_PAGE_ID")));
                    }
                    catch(Exception v0_1) {
                    }
                }

                GameState.callbackDone = true;
            }
        });
        int v2 = 0;
        while(v2 < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++v2;
        }

        SystemClock.sleep(320);
    }

    void shareScore(int arg8, Uri arg9) {
        GameState.callbackDone = false;
        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent v0 = new Intent("android.intent.action.SEND");
                v0.setType("image/jpeg");
                // %,d adds locale grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
                String v1 = String.format("I scored %,d in Scrambler! " +
                    "Think you can beat me? Install here: " + "https://play.google.com/store/apps/details?id=com.examplestudio.scrambler"
                    + " / @ExampleStudio / @ExampleArcadeApp", ((int)arg8));
                v0.putExtra("android.intent.extra.SUBJECT", "I just got the High Score in Scrambler! Try to beat me!");
                v0.putExtra("android.intent.extra.TEXT", v1);
                // With a null Uri, only text is shared and no stream is attached.
                if(arg9 != null) {
                    v0.putExtra("android.intent.extra.STREAM", arg9);
                }

                AdRewardFlow.this.copyToClipboard(MainActivity.getContext(), v1);
                // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the chosen app read the
                // attached stream.
                v0.addFlags(1);
                Intent v1_1 = Intent.createChooser(v0, "Share via");
                MainActivity.instance.startActivity(v1_1);
                // Duration 1 is LENGTH_LONG. The two identical toasts show one after the other.
                Toast.makeText(MainActivity.getContext(), "For Facebook, please Long-Press in the text field to Paste your score info. It\'s a FB bug!", 1)
                    .show();
                Toast.makeText(MainActivity.getContext(), "For Facebook, please Long-Press in the text field to Paste your score info. It\'s a FB bug!", 1)
                    .show();
                GameState.callbackDone = true;
            }
        });
        int v2 = 0;
        while(v2 < 100) {
            SystemClock.sleep(16);
            if(GameState.callbackDone) {
                break;
            }

            ++v2;
        }

        // The 480 ms pause comes before controller.resume(), and the 320 ms pause after it.
        SystemClock.sleep(480);
        MainActivity.instance.controller.resume();
        SystemClock.sleep(320);
    }

    private void copyToClipboard(Context arg3, String arg4) {
        // Below API 11 only the android.text ClipboardManager exists. From 11 on, the text is set
        // as a ClipData primary clip.
        if(Build.VERSION.SDK_INT < 11) {
            ((ClipboardManager)arg3.getSystemService("clipboard")).setText(arg4);
        }
        else {
            ((android.content.ClipboardManager)arg3.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Copied Text", arg4));
        }
    }

    private boolean handleBackButton() {
        GameState.showHint = false;
        // While hintTimer counts down, showHint follows bit 3 of frameCounter: 8 frames on, 8 off.
        if(GameState.hintTimer != 0) {
            if((GameState.frameCounter & 8) == 0) {
                GameState.showHint = true;
            }
            --GameState.hintTimer;
        }
        // A touch in the 13 × 3 cell area at the origin opens game info and consumes the touch.
        if(TextResources.isTouchInCell(0,0,13,3)) {
            this.showGameInfo();
            GameHost.soundPlayer.playClick();
            return true;
        }
        return false;
    }

    private void resetBonusTimer() {
        // The first hint runs 144 frames (9 blink cycles), later ones 48 (3 cycles). showGameInfo
        // sets hintCount to 1, so only the first run is long.
        if(GameState.hintCount == 0) {
            GameState.hintTimer = 144;
        }
        else {
            GameState.hintTimer = 48;
        }
    }

    private void showGameInfo() {
        GameState.stage = 12;
        GameState.phase = 0;
        GameState.phaseFrame = 0;
        GameState.exitFlag = false;
        GameState.helpRequested = true;
        GameState.hintCount = 1;
        FlurryAgent.logEvent("Options_GameInfo");
    }
}
