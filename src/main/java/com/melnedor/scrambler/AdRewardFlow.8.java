package com.melnedor.scrambler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

/**
 * Drives the rate-the-app dialog and picks the language pack index. The dialog runs as a per-frame
 * state machine on GameState.screenStep. Step 0 resets the state once; step 1 redraws the panel
 * and handles touches on every later call.
 */
class AdRewardFlow {
    /**
     * Static, so every instance shares the language chosen by the latest detectLanguage call. It
     * stays 0 until that runs. drawRateDialog reads it to pick the button font size.
     */
    static int langIndex = 0;
    private char[] letterChars;
    private char[] punctuationChars;
    private char[] symbolChars;
    private char[] digitChars;
    private char[] markChars;

    private final int flags;

    private String languageCode;

    private String localeTag;

    private int versionCode;

    private int dialogCounter;

    char[] blankLine;

    /**
     * Called once per frame. Each button's hit rect is a local that is filled while that button is
     * drawn in this same call. If the surface is invalid or lockCanvas returns null, every rect
     * keeps its zero values while the touch is still tested and consumed.
     */
    void drawRateDialog(final Context cxt) {
        float rateNoX = 0;
        float rateNoY = 0;
        float rateNoW = 0;
        float rateNoH = 0;
        float rateYesX = 0;
        float rateYesY = 0;
        float rateYesW = 0;
        float rateYesH = 0;
        float rateAccX = 0;
        float rateAccY = 0;
        float rateAccW = 0;
        float rateAccH = 0;
        int colorMode, titleId;
        int mask, maskedBits, shifted, titleValue;
        int panelColumn;
        int i;
        switch (GameState.screenStep) {
            case 0:
                GameState.touched = false;

                // Plain assignment, so any sound flags set before the dialog opened are dropped,
                // not merged.
                GameState.soundFlags = 0x00000008;
                GameState.soundFlags |= 0x00000200;

                dialogCounter = 1;
                TextResources.resetRoundFlags();
                GameState.screenStep = 1;
                break;
            case 1:
                GameView.sound.tick();

                // Centres a 28-column span. The panel starts 2 columns in and is 24 units wide,
                // leaving 2 columns on each side. Example: 40 columns gives (40 - 28) / 2 = 6, so
                // the panel runs from column 8 to column 32. A nonzero layoutMode moves it 10
                // columns right.
                int spareColumns = GameState.columns - 28;
                panelColumn = spareColumns / 2;

                if (GameState.layoutMode != 0) {
                    panelColumn = panelColumn + 10;
                }

                int panelWidth = 24 * GameState.unit;
                int panelHeight = 17 * GameState.unit;
                int panelColumns = panelColumn + 2;
                int panelTopUnits = 4 * GameState.unit;
                int cx = (panelColumns * GameState.unit) + (panelWidth / 2);
                float cw = 0.95F * panelWidth;
                int panelLeft = panelColumns * GameState.unit;
                int panelTop = panelTopUnits;
                int quarterWidth = panelWidth / 4;

                if (GameView.holder.getSurface().isValid()) {
                    GameState.canvas = GameView.holder.lockCanvas();
                    if (GameState.canvas != null) {
                        // Full repaint each frame: black, then the game scene and text behind the
                        // panel.
                        GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));

                        GameView.scene.drawBackground(GameState.canvas);
                        GameView.scene.drawTiles(GameState.canvas);

                        // The flag is only true during this drawAll call. It must be cleared again
                        // before the panel text below is drawn.
                        GameState.overlayPass = true;
                        GameView.textResources.drawAll(GameState.canvas, GameState.paint);
                        GameState.overlayPass = false;

                        // The white rect is 5 px larger on every side and is drawn first, so the
                        // gray fill on top leaves a 5 px white border. Swapping the two draws
                        // hides the border.
                        GameState.paint.setColor(Color.WHITE);
                        GameState.canvas.drawRect(panelLeft - 5, panelTop - 5, panelLeft + panelWidth + 5, panelTop + panelHeight + 5, GameState.paint);
                        GameState.paint.setColor(Color.GRAY);
                        GameState.canvas.drawRect(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, GameState.paint);

                        GameState.paint.setTextAlign(Paint.Align.CENTER);
                        if (GameState.ratePage == 0) {
                            if (GameState.titleMode == 0) {
                                // Bits 2-3 of the frame counter give 0..3 and change every 4
                                // frames, cycling titles 3..6. Example: frame 13 (binary 1101) &
                                // 0xC = 12, >> 2 = 3, so text 6 is shown. Once the intro reaches
                                // step 7 the title is held at 3.
                                colorMode = GameState.frameCounter;
                                mask = 0x0000000C;
                                maskedBits = colorMode & mask;
                                shifted = maskedBits >> 2;
                                titleValue = shifted;
                                titleId = titleValue;
                                if (GameState.introStep == 7) {
                                    titleId = 3;
                                }
                                switch (titleId) {
                                    case 0:
                                        TextResources.drawFittedText(3, cx, 9 * GameState.unit, 88, cw, Color.WHITE);
                                        break;
                                    case 1:
                                        TextResources.drawFittedText(4, cx, 9 * GameState.unit, 88, cw, Color.WHITE);
                                        break;
                                    case 2:
                                        TextResources.drawFittedText(5, cx, 9 * GameState.unit, 88, cw, Color.WHITE);
                                        break;
                                    case 3:
                                        TextResources.drawFittedText(6, cx, 9 * GameState.unit, 88, cw, Color.WHITE);
                                        break;
                                }
                            }
                            if (GameState.introStep == 7) {
                                TextResources.drawFittedText(7, cx, 15 * GameState.unit, 92, cw, Color.YELLOW);

                                float rdX, rdY;

                                float value1FSize, amountFSize;
                                rdY = 19 * GameState.unit;
                                value1FSize = cw / 2.0F;
                                amountFSize = 92;
                                rdX = cx - quarterWidth;
                                TextResources.drawFittedText(25, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                                // drawFittedText leaves the bounds of the text it just drew in
                                // these four statics. They must be copied before the next
                                // drawFittedText call overwrites them. They serve as x, y, w, h
                                // for isTouchInRect below.
                                rateNoX = TextResources.scale;
                                rateNoY = TextResources.offsetX;
                                rateNoW = TextResources.offsetY;
                                rateNoH = TextResources.spacing;

                                rdY = 19 * GameState.unit;
                                value1FSize = cw / 2.0F;
                                amountFSize = 92;
                                rdX = cx + quarterWidth;
                                TextResources.drawFittedText(26, rdX, rdY, amountFSize, value1FSize, Color.GREEN);

                                rateYesX = TextResources.scale;
                                rateYesY = TextResources.offsetX;
                                rateYesW = TextResources.offsetY;
                                rateYesH = TextResources.spacing;
                            }
                        } else if (GameState.ratePage == 1) {
                            float rdX, rdY;
                            float value1FSize, amountFSize;
                            TextResources.drawFittedText(8, cx, 9 * GameState.unit, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(9, cx, 11 * GameState.unit, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(10, cx, 13 * GameState.unit, 92, cw, Color.WHITE);

                            // 92 percent, or 85 for langIndex 1, 2, 4, 7 and 14 (CS, DE, ES, IT
                            // and IN in detectLanguage). This keeps three labels side by side
                            // within half the panel width each.
                            int fontPercent = 0x0000005C;
                            boolean smallFont = langIndex == 1;
                            if (langIndex == 2) {
                                smallFont = true;
                            }
                            if (langIndex == 4) {
                                smallFont = true;
                            }
                            if (langIndex == 7) {
                                smallFont = true;
                            }
                            if (langIndex == 14) {
                                smallFont = true;
                            }
                            if (smallFont) {
                                fontPercent = 0x00000055;
                            }

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            // Buttons sit at cx - 0.335 * panelWidth, cx and cx + 0.335 *
                            // panelWidth. Example: with unit 40 the panel is 960 px wide, so the
                            // side buttons are 321.6 px either side of centre.
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(11, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateNoX = TextResources.scale;
                            rateNoY = TextResources.offsetX;
                            rateNoW = TextResources.offsetY;
                            rateNoH = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(12, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            // Each button is two lines, at 19 units and at 20 units + 16 px.
                            // Doubling the first line's height stretches the hit rect down over
                            // the second line.
                            rateNoH *= 2;

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(13, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateYesX = TextResources.scale;
                            rateYesY = TextResources.offsetX;
                            rateYesW = TextResources.offsetY;
                            rateYesH = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(14, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateYesH *= 2;

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(15, rdX, rdY, amountFSize, value1FSize, Color.GREEN);

                            rateAccX = TextResources.scale;
                            rateAccY = TextResources.offsetX;
                            rateAccW = TextResources.offsetY;
                            float accHeight = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(16, rdX, rdY, amountFSize, value1FSize, Color.GREEN);

                            accHeight *= 2;
                            rateAccH = accHeight;
                        } else if (GameState.ratePage == 2) {
                            float rdX, rdY;
                            float value1FSize, amountFSize;
                            TextResources.drawFittedText(17, cx, 10 * GameState.unit, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(18, cx, 12 * GameState.unit, 92, cw, Color.WHITE);

                            int fontPercent = 0x0000005C;
                            boolean smallFont = langIndex == 1;
                            if (langIndex == 2) {
                                smallFont = true;
                            }
                            if (langIndex == 4) {
                                smallFont = true;
                            }
                            if (langIndex == 7) {
                                smallFont = true;
                            }
                            if (langIndex == 14) {
                                smallFont = true;
                            }
                            if (smallFont) {
                                fontPercent = 0x00000055;
                            }

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(11, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateNoX = TextResources.scale;
                            rateNoY = TextResources.offsetX;
                            rateNoW = TextResources.offsetY;
                            rateNoH = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx - 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(12, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateNoH *= 2;

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(13, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateYesX = TextResources.scale;
                            rateYesY = TextResources.offsetX;
                            rateYesW = TextResources.offsetY;
                            rateYesH = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx;
                            TextResources.drawFittedText(14, rdX, rdY, amountFSize, value1FSize, Color.WHITE);

                            rateYesH *= 2;

                            rdY = 19 * GameState.unit;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(15, rdX, rdY, amountFSize, value1FSize, Color.GREEN);

                            rateAccX = TextResources.scale;
                            rateAccY = TextResources.offsetX;
                            rateAccW = TextResources.offsetY;
                            float accHeight = TextResources.spacing;

                            rdY = 20 * GameState.unit + 16;
                            value1FSize = cw / 2.0F;
                            amountFSize = fontPercent;
                            rdX = cx + 0.5f * panelWidth * 0.67f;
                            TextResources.drawFittedText(16, rdX, rdY, amountFSize, value1FSize, Color.GREEN);

                            accHeight *= 2;
                            rateAccH = accHeight;
                        } else if (GameState.ratePage == 3) {
                            TextResources.drawFittedText(19, cx, 8 * GameState.unit, 92, cw, Color.YELLOW);
                            TextResources.drawFittedText(20, cx, 11 * GameState.unit, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(21, cx, 14 * GameState.unit, 92, cw, Color.WHITE);
                            TextResources.drawFittedText(22, cx, 16 * GameState.unit, 92, cw, Color.BLUE);

                            TextResources.drawFittedText(23, cx + quarterWidth, 20 * GameState.unit, 92, cw / 2.0F, Color.GREEN);

                            rateNoX = TextResources.scale;
                            rateNoY = TextResources.offsetX;
                            rateNoW = TextResources.offsetY;
                            rateNoH = TextResources.spacing;
                        } else if (GameState.ratePage == 4) {
                            TextResources.drawFittedText(24, cx, 11 * GameState.unit, 92, cw, Color.YELLOW);

                            TextResources.drawFittedText(23, cx + quarterWidth, 20 * GameState.unit, 92, cw / 2.0F, Color.GREEN);

                            rateNoX = TextResources.scale;
                            rateNoY = TextResources.offsetX;
                            rateNoW = TextResources.offsetY;
                            rateNoH = TextResources.spacing;
                        }
                        GameView.holder.unlockCanvasAndPost(GameState.canvas);
                    }
                }

                // Before step 7, one step advances every 40 frames; each step plays a sound and
                // moves the progress bar by one. Touches are only acted on once step 7 is reached.
                if (GameState.introStep != 7) {
                    --GameState.introTimer;
                    if (GameState.introTimer <= 0) {
                        GameState.introTimer = 40;
                        GameState.soundFlags |= 0x00008000;
                        GameView.progress.setLevel(GameView.progress.getLevel() + 1);
                        ++GameState.introStep;
                        GameView.progress.advance(1);
                    }
                } else {
                    if (!GameState.touched) {
                        // Leaves the screenStep switch without clearing the touch flags. The
                        // text-align reset after the switch still runs.
                        break;
                    }

                    // Page flow: on page 0, No goes to page 3 and Yes goes to page 2. Pages 1 and
                    // 2 share their three buttons and differ only in the event logged on accept.
                    // Pages 3 and 4 close on a fixed cell region rather than on drawn text bounds.
                    switch (GameState.ratePage) {
                        case 0:
                            if (TextResources.isTouchInRect(rateNoX, rateNoY, rateNoW, rateNoH)) {
                                // User hit no
                                FlurryAgent.logEvent("Rate_NotReally");
                                GameView.sound.playClick();
                                GameState.ratePage = 3;
                            } else if (TextResources.isTouchInRect(rateYesX, rateYesY, rateYesW, rateYesH)) {
                                // User hit Yes
                                FlurryAgent.logEvent("Rate_OhYes");
                                GameView.sound.playClick();
                                GameState.ratePage = 2;
                            }
                            break;
                        case 1:
                        case 2:
                            if (TextResources.isTouchInRect(rateNoX, rateNoY, rateNoW, rateNoH)) {
                                // User hit never be asked again
                                GameView.sound.playConfirm();
                                GameView.sound.playClick();
                                // rateDelay is 21 for never, 14 for remind later and 7 after
                                // accept. Only the never choice records the current versionCode.
                                GameState.rateDelay = 21;

                                GameState.ratedVersion = versionCode;
                                GameState.eventParams.clear();
                                GameState.eventParams.put("Ver", "" + versionCode);
                                FlurryAgent.logEvent("Rate_NeverAsk", GameState.eventParams);
                                startTransitionFade();
                            } else if (TextResources.isTouchInRect(rateYesX, rateYesY, rateYesW, rateYesH)) {
                                // User hit remind me later
                                GameView.sound.playConfirm();
                                GameView.sound.playClick();

                                GameState.rateDelay = 14;
                                FlurryAgent.logEvent("Rate_RemindMe");
                                startTransitionFade();
                            } else if (TextResources.isTouchInRect(rateAccX, rateAccY, rateAccW, rateAccH)) {
                                // User hit accept
                                GameView.sound.playConfirm();
                                GameView.sound.playClick();

                                if (GameState.ratePage == 1) {
                                    FlurryAgent.logEvent("Rate_Remind_Acc");
                                } else {
                                    if (GameState.rateReason == 0) {
                                        FlurryAgent.logEvent("Rate_FirstWin_Acc");
                                    } else {
                                        FlurryAgent.logEvent("Rate_Updated_Acc");
                                    }
                                }
                                openStore(1);

                                // Blocks this thread for 30 x 16 ms = 480 ms after opening the
                                // store, before switching to page 4.
                                for (i = 0; i < 30; ++i) {
                                    SystemClock.sleep(16);
                                }
                                GameState.ratePage = 4;
                                GameState.rateDelay = 7;
                            }
                            break;
                        case 3:
                            if (TextResources.isTouchInCell(0, 0, 50, 25)) {
                                GameView.sound.playConfirm();
                                GameView.sound.playClick();
                                // Only page 3 resets the text resources and sets pendingAction 14
                                // before fading. Page 4 just fades.
                                GameView.textResources.reset();
                                GameState.pendingAction = 14;
                                startTransitionFade();
                            }
                            break;
                        case 4:
                            if (TextResources.isTouchInCell(0, 0, 50, 25)) {
                                GameView.sound.playConfirm();
                                GameView.sound.playClick();
                                startTransitionFade();
                            }
                            break;
                        default:
                            break;
                    }

                    // Cleared after any touch on a live page, so a tap outside every button is
                    // consumed as well, and the next frame needs a fresh touch.
                    GameState.touched = false;
                    GameState.touchDown = false;
                }
                break;
        }
        // Runs after every step, including step 0, so the paint goes back to left-aligned after
        // the centred dialog text.
        GameState.paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Sets languageCode from the configuration's primary locale, and localeTag from
     * Locale.getDefault(). The two can differ. Any language not listed below keeps index 3.
     */
    private void detectLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();

        // From Android N, getLocales().get(0) gives the first preferred locale. Older versions
        // only have the deprecated single locale field.
        String lang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? primaryLocaleOf(config).getLanguage() : localeOf(config).getLanguage();
        lang = lang.toUpperCase();
        languageCode = lang;

        String country = Locale.getDefault().getCountry();
        // Lower-case language, underscore, country, e.g. "zh_CN". Only the ZH case uses it.
        localeTag = Locale.getDefault().getLanguage() + "_" + country;

        langIndex = 3; // Default English

        switch (lang) {
            case "ZH":
                // Only an exact zh_CN default locale selects pack 0. Any other Chinese region, or
                // an empty country, falls to 17.
                if (localeTag.equals("zh_CN")) {
                    langIndex = 0;
                } else {
                    langIndex = 17; // zh_TW etc.
                }
                break;
            case "CS":
                langIndex = 1;
                break;
            case "DE":
                langIndex = 2;
                break;
            case "ES":
                langIndex = 4;
                break;
            case "FR":
                langIndex = 5;
                break;
            case "EL":
                langIndex = 6;
                break;
            case "IT":
                langIndex = 7;
                break;
            case "JA":
                langIndex = 8;
                break;
            case "KO":
                langIndex = 9;
                break;
            case "PL":
                langIndex = 10;
                break;
            case "PT":
                langIndex = 11;
                break;
            case "RU":
                langIndex = 12;
                break;
            case "TH":
                langIndex = 13;
                break;
            case "IN":
                langIndex = 14;
                break;
            case "VI":
                langIndex = 15;
                break;
            case "AR":
                langIndex = 16;
                break;
            case "UK":
                // Ukrainian maps to Russian language pack
                langIndex = 12;
                break;
            case "BE":
                // Belarusian maps to Russian language pack
                langIndex = 12;
                break;
        }
    }

    /**
     * Pre-N path. The deprecation warning is suppressed because newer versions go through
     * primaryLocaleOf instead.
     */
    @SuppressWarnings("deprecation")
    private static Locale localeOf(Configuration config) {
        return config.locale;
    }

    /**
     * Only valid from API 24. Callers must check Build.VERSION.SDK_INT first, as detectLanguage
     * does.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale primaryLocaleOf(Configuration config) {
        return config.getLocales().get(0);
    }
}
