package com.melnedor.scrambler;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.flurry.android.FlurryAgent;

class AdRewardFlow {
    private char[] charTableG;
    private char[] borderTiles;
    private char[] charTableS;
    private char[] charTableT;
    private char[] charTableU;
    private boolean enabledFlag;
    private char[] charTableW;
    private char[] charTableX;
    private short[] pixelPattern;
    private char[] backgroundSprite;
    char[] blankLine;
    private int[] baseOffsets;
    private int[] drawOffsets;
    private int[] enemyPathTable;
    /**
     * Indexed by langIndex. Entries 18 and 19 repeat "EN".
     */
    static String[] languageCodes = new String[] {
        "ZH_S","CS","DE","EN","ES","FR","EL","IT","JA","KO","PL","PT","RU","TH","IN","VI","AR","ZH_T","EN","EN"};
    static int langIndex;

/**
 * Runs one step per call. 0 resets, 1 shows black for 100 ms, 2 is page 1, 3 shows black for 100
 * ms and then dispatches pendingAction, and 4 is page 2.
 */
void runStateMachine (Context context) {
    switch (GameState.step) {
        case 0:
            GameState.inputConsumed = false;
            Engine.music.pause();
            Engine.music.reset();
            Engine.sprites.clear();
            GameState.stepStartTime = System.currentTimeMillis();
            GameState.step = 1;
            break;
        case 1:  // blank for a while
            // If the surface is invalid or lockCanvas returns null, the frame is skipped but the
            // timer still runs.
            if (Engine.surfaceHolder.getSurface().isValid()) {
                GameState.canvas = Engine.surfaceHolder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    Engine.surfaceHolder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            if (System.currentTimeMillis() > GameState.stepStartTime + 100) {
                GameState.step = 2;
            }
            break;
        case 2:  // information page 1
            Engine.icons.update();
            if (Engine.surfaceHolder.getSurface().isValid()) {
                GameState.canvas = Engine.surfaceHolder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    Engine.sprites.drawBackground(GameState.canvas);
                    float xpos = GameState.scale * 27;
                    float coordNew = 0.98f * GameState.screenWidth;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                    GameState.paint.setFakeBoldText(false);
                    float yTextGap = GameState.scale * 14;
                    GameState.paint.setColor(Color.RED);
                    GameState.paint.setTextSize(GameState.scale * 96);
                    // Bit 4 of settingsFlags hides the X.
                    if ((GameState.settingsFlags & 4) == 0)
                        GameState.canvas.drawText("X", (GameState.screenWidth - (GameState.scale * 112)), GameState.scale * 96, GameState.paint);
                    float ypos;
                    float titleHeight;
                    // Index 16 ("AR" in languageCodes) starts the title scale*100 left of centre
                    // and limits it to 0.45 of the width. Its height is scaled by 1.5 before use
                    // below.
                    if (langIndex == 16) {
                        float titleX = GameState.screenWidth / 2 - GameState.scale * 100;
                        ypos = GameState.scale * 20;
                        titleHeight = Ui.drawText(47, titleX, ypos, 96, GameState.screenWidth * 0.45f, Color.YELLOW) * 1.5f;
                    } else {
                        ypos = GameState.scale * 20;
                        titleHeight = Ui.drawText(47, xpos, ypos, 96, coordNew, Color.YELLOW);
                    }
                    // Bit 64 switches from a sprite frame to an icon drawn at 0.4 scale.
                    if ((GameState.settingsFlags & 64) != 64)
                        Engine.sprites.drawFrame(getBaseOffset() + 1, 1, 3, GameState.canvas);
                    else
                        Engine.icons.drawScaled(getBaseOffset(), 0, 0.4f, GameState.canvas);
                    ypos = ypos + titleHeight + titleHeight / 2;
                    ypos = ypos + Ui.drawText(48, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    // This height, from the first white row, spaces all later white rows. It
                    // assumes rows 50 to 55 are one line each.
                    float lineHeight = Ui.drawText(49, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(50, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(51, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(52, xpos, ypos, 80, coordNew, Color.WHITE);
                    // Rows 53 to 55 advance ypos only when non-empty, so blank entries leave no
                    // gap.
                    if (!Ui.isTextEmpty(53)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(53, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    if (!Ui.isTextEmpty(54)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(54, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    if (!Ui.isTextEmpty(55)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(55, xpos, ypos, 80, coordNew, Color.WHITE);
                    }
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + Ui.drawText(56, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    lineHeight = Ui.drawText(57, xpos, ypos, 80, coordNew, Color.WHITE);
                    Engine.sprites.setTiles(getDrawX(), getDrawY(), 193, 194, 195, 196);
                    Engine.icons.drawAt(getPosX(), getPosY(), GameState.canvas);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + Ui.drawText(58, xpos, ypos, 96, coordNew, Color.YELLOW) + yTextGap;
                    lineHeight = Ui.drawText(59, xpos, ypos, 80, coordNew, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight;
                    // Keeps the last prompt at least scale*100 above the bottom. With screenHeight
                    // 1920 and scale 2, ypos is capped at 1720.
                    if ((GameState.scale * 100) + ypos > GameState.screenHeight)
                        ypos = GameState.screenHeight - (GameState.scale * 100);
                    // Bit 8 picks prompt text 61 instead of 60.
                    if ((GameState.settingsFlags & 8) != 8)
                        Ui.drawText(60, xpos, ypos, 100, coordNew, Color.CYAN);
                    else
                        Ui.drawText(61, xpos, ypos, 100, coordNew, Color.CYAN);
                    float lastLeft = Ui.lastTextLeft;
                    float lastTop = Ui.lastTextTop;
                    float lastRight = Ui.lastTextRight;
                    float lastBottom = Ui.lastTextBottom;
                    Engine.surfaceHolder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            boolean stateFlag = GameState.closeKeyPressed | GameState.closeKeyAltPressed | GameState.closeKeyExtraPressed;
            // Back, any close key, or a touch in the top-right square of side scale*112 closes the
            // pages. This hit area is tested whether or not the X is drawn.
            if (!GameState.backPressed && !stateFlag && !Ui.isTouched((GameState.screenWidth - GameState.scale * 112), 0, GameState.scale * 112, GameState.scale * 112)) {
                // go on to page 2 on a key or a touch in the lower part of the screen
                if ((GameState.nextKeyPressed | GameState.nextKeyAltPressed | GameState.nextKeyExtraPressed) || Ui.isTouched(0, GameState.screenHeight / 3, GameState.screenWidth, GameState.screenHeight - (GameState.screenHeight / 3))) {
                    Engine.sound.playClick();
                    FlurryAgent.logEvent("Options_GameInfo2");
                    // Restarts the timer so the black transition lasts 100 ms from this input.
                    GameState.stepStartTime = System.currentTimeMillis();
                    GameState.pendingAction = 1;
                    GameState.step = 3;
                }
            } else {
                Engine.sound.playClick();
                GameState.stepStartTime = System.currentTimeMillis();
                GameState.pendingAction = 0;
                // Clears back so the same press is not seen again after the transition.
                GameState.backPressed = false;
                GameState.optionsOpen = false;
                GameState.step = 3;
            }
            break;
        case 3:  // transition
            if (Engine.surfaceHolder.getSurface().isValid()) {
                GameState.canvas = Engine.surfaceHolder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    Engine.surfaceHolder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            // Only after 100 ms of black does the pending action run. Action 0 calls enterGameplay
            // and then still falls through to step 1, which overwrites any step it set. Action 1
            // opens page 2. Action 2 (closing page 2) also lands on step 1, so it returns to page
            // 1.
            if (System.currentTimeMillis() > GameState.stepStartTime + 100) {
                if (GameState.pendingAction == 0) {
                    enterGameplay(context);
                    Ui.clearTouch();
                    GameState.inputConsumed = false;
                    GameState.backPressed = false;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                }
                if (GameState.pendingAction == 1) {
                    GameState.step = 4;
                    GameState.inputConsumed = false;
                    GameState.backPressed = false;
                    break;
                }
                GameState.step = 1;
                GameState.inputConsumed = false;
                GameState.backPressed = false;
            }
            break;
        case 4:  // information page 2
            Engine.icons.update();
            if (Engine.surfaceHolder.getSurface().isValid()) {
                GameState.canvas = Engine.surfaceHolder.lockCanvas();
                if (GameState.canvas != null) {
                    GameState.canvas.drawColor(Color.argb(255, 0, 0, 0));
                    float xpos = GameState.scale * 27;
                    float lineWidth = 0.98f * GameState.screenWidth;
                    float yTextGap;
                    GameState.paint.setTextAlign(Paint.Align.LEFT);
                    yTextGap = GameState.scale * 14;
                    GameState.paint.setColor(Color.RED);
                    GameState.paint.setTextSize(GameState.scale * 96);
                    if ((GameState.settingsFlags & 4) == 0)
                        GameState.canvas.drawText("X", (GameState.screenWidth - (GameState.scale * 96)), GameState.scale * 96, GameState.paint);
                    float ypos = GameState.scale * 20;
                    float lineHeight = Ui.drawText(62, xpos, ypos, 96, lineWidth, Color.YELLOW);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + Ui.drawText(63, xpos, ypos, 96, lineWidth, Color.YELLOW) + yTextGap;
                    lineHeight = Ui.drawText(64, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(65, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(66, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight / 2;
                    ypos = ypos + Ui.drawText(67, xpos, ypos, 96, lineWidth, Color.YELLOW) + yTextGap;
                    lineHeight = Ui.drawText(68, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + yTextGap;
                    Ui.drawText(69, xpos, ypos, 80, lineWidth, Color.WHITE);
                    ypos = ypos + lineHeight + lineHeight;
                    lineHeight = Ui.drawText(70, xpos, ypos, 96, lineWidth, Color.YELLOW);
                    if (!Ui.isTextEmpty(28)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(28, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!Ui.isTextEmpty(29)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(29, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!Ui.isTextEmpty(30)) {
                        ypos = ypos + lineHeight + yTextGap;
                        Ui.drawText(30, xpos, ypos, 80, lineWidth, Color.WHITE);
                    }
                    if (!Ui.isTextEmpty(31)) {
                        // The last optional row is drawn below the previous one without advancing
                        // ypos.
                        Ui.drawText(31, xpos, ypos + lineHeight + yTextGap, 80, lineWidth, Color.WHITE);
                    }
                    Engine.surfaceHolder.unlockCanvasAndPost(GameState.canvas);
                }
            }
            stateFlag = GameState.closeKeyPressed | GameState.closeKeyAltPressed | GameState.closeKeyExtraPressed;
            if (!GameState.backPressed && !stateFlag && !Ui.isTouched((GameState.screenWidth - GameState.scale * 112), 0, GameState.scale * 112, GameState.scale * 112)) {
                break;
            }
            Engine.sound.playClick();
            GameState.stepStartTime = System.currentTimeMillis();
            GameState.pendingAction = 2;
            GameState.step = 3;
            break;
        default:
            break;
    }
}

// decides whether the rating prompt is to be shown now
private boolean checkRatePrompt () {
    switch (GameState.rateState) {
        case 0:
            // A nonzero countdown drops by one per call and fires on reaching zero or below, then
            // restarts at 10. A countdown of 3 shows the prompt on the third call.
            if (GameState.rateCountdown != 0) {
                GameState.rateCountdown--;
                if (GameState.rateCountdown <= 0) {
                    GameState.rateCountdown = 10;
                    showFirstWinRate();
                    return true;
                } else
                    return false;
            }
            // With no countdown, the first prompt waits for at least 17 games played and 4 won.
            if ((GameState.gamesPlayed >= 17) && (GameState.gamesWon >= 4))
                if (GameState.gamesPlayed >= 7) {
                    showFirstWinRate();
                    return true;
                }
            return false;
        // States 7 and 21, and any unlisted state, never show a prompt.
        case 7:
            return false;
        case 14:
            // Counts wins since the last prompt, because both show methods store winCount in
            // winsAtRatePrompt.
            if ((GameState.winCount - GameState.winsAtRatePrompt) >= 2) {
                showRemindRate();
                return true;
            }
            return false;
        case 21:
            return false;
    }
    return false;
}

    private void showFirstWinRate() {
        GameState.screen = 13;
        GameState.step = 0;
        GameState.pendingAction = 0;
        GameState.screenTimer = 130;
        GameState.screenMode = 0;
        GameState.screenCounter = 0;
        GameState.screenVariant = 0;
        // Rate mode 1 turns the first prompt into the same long-timer mode 7 the reminder uses,
        // with variant 1.
        if (Engine.settings.getRateMode() == 1) {
            GameState.screenVariant = 1;
            GameState.screenTimer = 90000000;
            GameState.screenMode = 7;
        }
        GameState.backPressed = false;
        GameState.winsAtRatePrompt = GameState.winCount;
        FlurryAgent.logEvent("Rate_FirstWin");
    }

    private void showRemindRate() {
        GameState.screen = 13;
        GameState.step = 0;
        GameState.pendingAction = 1;
        GameState.screenTimer = 90000000;
        GameState.screenMode = 7;
        GameState.screenCounter = 0;
        GameState.backPressed = false;
        GameState.winsAtRatePrompt = GameState.winCount;
        FlurryAgent.logEvent("Rate_RemindWin");
    }

    private int getBaseOffset() {
        int baseOffset = baseOffsets[langIndex];
        // Small screens (class below 4) use the next base offset, except for language 16.
        if ((GameState.screenSizeClass < 4) && (langIndex != 16)) {
            baseOffset++;
        }
        return baseOffset;
    }

    private int getDrawX() {
        // drawOffsets holds an x,y pair per language, so it needs two entries for each of the 20
        // languageCodes. enemyPathTable has the same layout, and baseOffsets one entry each.
        int drawX = drawOffsets[langIndex * 2];
        // On small screens some languages nudge x by one tile: up for 0, 8, 9, 10, 13, 14 and 17,
        // down for 4 and 12.
        if (GameState.screenSizeClass < 4) {
            switch (langIndex) {
                case 0:
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 17:
                    drawX++;
                    break;
                case 12:
                case 4:
                    drawX--;
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 11:
                case 15:
                case 16:
                case 18:
                case 19:
                default:
                    break;
            }
        }
        return drawX;
    }

    private int getDrawY() {
        return drawOffsets[(langIndex * 2) + 1];
    }

    private int getPosX() {
        return enemyPathTable[langIndex * 2];
    }

    private int getPosY() {
        return enemyPathTable[(langIndex * 2) + 1];
    }
}
