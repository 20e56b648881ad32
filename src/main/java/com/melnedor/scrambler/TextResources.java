/*
 * Draws text from a string table on the shared game canvas, shrinking it to a width and recording
 * its bounds so callers can hit-test it. Touch from GameView becomes a single pending tap per
 * press, which the first matching hit test consumes. During play, touch also becomes the same held
 * and tapped ship flags the keys write, and a flag changes only when its touch value changes.
 * Settings, high scores, counters and one saved game live in a single SharedPreferences file:
 * initialize loads them into GameState, the save methods write them back, and shutdown keeps a
 * running game before saving the rest. The score and game-start helpers keep the run's fields in
 * GameState consistent.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Text by id fitted on the game's canvas, touch hit tests, the per-frame input flags, the
 * settings, scores and counters kept in SharedPreferences, and the score and game-flow helpers
 * the screens call. Held as GameView.textResources; most members are static.
 */
class TextResources {

    // bounds of the text drawn last
    static float lastTextLeft, lastTextTop, lastTextRight, lastTextBottom;
    // the same bounds as x, y, width and height, for isTouchInRect
    static float lastTextX, lastTextY, lastTextWidth, lastTextHeight;

    /**
     * Every load and save in this class uses this one file; MainActivity keeps its consent answer
     * in its own activity preferences instead.
     */
    private static final String PREFS = "scrambler";
    // the ship moves this many map units per frame (ObjectLayer)
    private static final float SHIP_STEP = 33f / 4;

    // item N is the text of id N
    private static String[] texts;
    /**
     * Set by initialize; saveRecord, saveProgress(), getDaysInstalled and finishGame use it, so
     * initialize must run before them.
     */
    private static Context appContext;

    // touch state seen on the previous poll
    private static boolean wasDown, wasLeftDown, wasRightDown;
    // relative touch: the point the ship has followed the finger to
    private static float refX, refY;
    // up, down, left, right, childHeld, bombHeld, childTapped, bombTapped as last written from touch
    private static boolean[] touchFlags = new boolean[8];

    /**
     * Created by loadBitmaps; draw skips the joystick while the base is null.
     */
    private Bitmap joystickBase, joystickKnob;

    /**
     * Does nothing; initialize, prepare and loadBitmaps do the setup and each takes its own
     * context.
     */
    TextResources(Context context) {}

    // ---- lifecycle ----

    // loads the settings, scores and counters kept from earlier runs
    void initialize(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(context);
        // The first run stores its time once, and getDaysInstalled counts from it.
        if (!prefs.contains("installTime")) {
            prefs.edit().putLong("installTime", System.currentTimeMillis()).apply();
        }
        GameState.muted = prefs.getBoolean("muted", false);
        GameState.touchMode = prefs.getInt("touchMode", 0);
        GameState.optionToggle0 = prefs.getInt("optionToggle0", 0);
        GameState.optionToggle1 = prefs.getInt("optionToggle1", 0);
        GameState.optionToggle2 = prefs.getInt("optionToggle2", 0);
        GameState.optionToggle3 = prefs.getInt("optionToggle3", 0);
        GameState.optionToggle4 = prefs.getInt("optionToggle4", 0);
        // Both tables have the length of highScores, with one key per row (highScores0 is the best
        // normal score); a missing key reads as 0.
        for (int i = 0; i < GameState.highScores.length; i++) {
            GameState.highScores[i] = prefs.getInt("highScores" + i, 0);
            GameState.highScoresAlt[i] = prefs.getInt("highScoresAlt" + i, 0);
        }
        GameState.sessionCount = prefs.getInt("sessionCount", 0);
        GameState.gamesPlayed = prefs.getInt("gamesPlayed", 0);
        GameState.winCount = prefs.getInt("winCount", 0);
        GameState.maxStage = prefs.getInt("maxStage", 0);
        GameState.maxDist = prefs.getInt("maxDist", 0);
        GameState.bestLevel = prefs.getInt("bestLevel", 0);
        GameState.bestStreak = prefs.getInt("bestStreak", 0);
        GameState.rateDelay = prefs.getInt("rateDelay", 0);
        GameState.rateCountdown = prefs.getInt("rateCountdown", 0);
        GameState.winsAtRatePrompt = prefs.getInt("winsAtRatePrompt", 0);
        GameState.ratedVersion = prefs.getInt("ratedVersion", 0);
        GameState.offerTotal = prefs.getInt("offerTotal", 0);
        GameState.adsAcceptedTotal = prefs.getInt("adsAcceptedTotal", 0);
        GameState.adsWatchedTotal = prefs.getInt("adsWatchedTotal", 0);
        GameState.adsUnavailableTotal = prefs.getInt("adsUnavailableTotal", 0);
        GameState.adsFailedTotal = prefs.getInt("adsFailedTotal", 0);
        GameState.bonusReadyTime = prefs.getLong("bonusReadyTime", 0);
        GameState.bonusDelayIndex = prefs.getInt("bonusDelayIndex", 0);
    }

    // loads the text table and lays out the screen columns and the on-screen joystick
    void prepare(Context context) {
        texts = context.getResources().getStringArray(R.array.text_table);
        int cell = GameState.cellSize;
        // Columns are whole cells, so a remainder narrower than a cell is dropped; for example, a
        // width of 1000 with a cell of 48 gives 20 columns.
        GameState.screenCols = GameState.screenWidth / cell;
        // the attract screens' start area: the side columns right of the map (SceneRenderer.startCol)
        GameState.touchAreaLeft = GameState.screenCols - GameState.startCol;
        GameState.touchAreaWidth = GameState.startCol;
        // the joystick sits in the 10 free columns on the left of touch mode 1
        GameState.joystickSize = 8 * cell;
        // The centre is 5 cells from the left and bottom edges, so the 8-cell ring spans cells 1
        // to 9 across.
        GameState.joystickCenterX = 5 * cell;
        GameState.joystickCenterY = GameState.screenHeight - 5 * cell;
        // The knob starts at rest in the centre.
        GameState.knobX = GameState.joystickCenterX;
        GameState.knobY = GameState.joystickCenterY;
        // the knob stays a cell inside the ring; half a cell around the centre is no direction
        GameView.setJsOffset(cell);
        GameView.setJsMinDist(cell / 2);
    }

    // draws the joystick ring and knob once, at the size prepare chose
    void loadBitmaps(Context context) {
        // Everything is sized from joystickSize, so prepare must run before this.
        int size = GameState.joystickSize;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        joystickBase = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 24f);
        paint.setColor(Color.GRAY);
        // The ring is inset by its stroke width so the stroke stays inside the bitmap; for
        // example, size 384 gives a stroke of 16 and a radius of 176.
        new Canvas(joystickBase).drawCircle(size / 2f, size / 2f, size / 2f - size / 24f, paint);
        // The knob is a filled disc a third the width of the ring.
        int knob = size / 3;
        joystickKnob = Bitmap.createBitmap(knob, knob, Bitmap.Config.ARGB_8888);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        new Canvas(joystickKnob).drawCircle(knob / 2f, knob / 2f, knob / 2f, paint);
    }

    // the game thread ends: keep a running game for the menu to resume, then save everything
    void shutdown(Context context) {
        // A game on screen 7 that is not paused, or any game on screen 9, is stored as state 2
        // with no choice or result.
        if ((GameState.screenState == 7 && !GameState.paused) || GameState.screenState == 9) {
            saveGame(context, 2, 0, 0);
        }
        saveState(context);
    }

    // ---- text by id ----

    static boolean isTextEmpty(int textId) {
        // Ids index the string table directly, so prepare must have loaded it, and an id outside
        // the table throws.
        return texts[textId].isEmpty();
    }

    // text textId with its baseline at y, shrunk to maxWidth; returns its height
    static float drawFittedText(int textId, float x, float y, float size, float maxWidth, int color) {
        return drawLine(texts[textId], x, y, size, maxWidth, color, false);
    }

    // text textId with its top at y, shrunk to maxWidth; returns its height, for stacking lines
    static float drawText(int textId, float x, float y, float size, float maxWidth, int color) {
        return drawLine(texts[textId], x, y, size, maxWidth, color, true);
    }

    // a literal line, baseline at y
    static void drawText(String s, float x, float y, float size, int color) {
        // A maxWidth of Float.MAX_VALUE means the text is never shrunk.
        drawLine(s, x, y, size, Float.MAX_VALUE, color, false);
    }

    // text textId unfitted, its top offset below y
    static float drawTextOffset(int textId, float x, float y, float size, float offset, int color) {
        return drawLine(texts[textId], x, y + offset, size, Float.MAX_VALUE, color, true);
    }

    // draws on GameState.canvas with the paint's alignment and keeps the bounds
    private static float drawLine(String s, float x, float y, float size, float maxWidth, int color, boolean fromTop) {
        Paint paint = GameState.paint;
        paint.setColor(color);
        // Sizes are passed unscaled and multiplied by uiScale here.
        paint.setTextSize(size * GameState.uiScale);
        float width = paint.measureText(s);
        if (width > maxWidth) {
            // Text that is too wide is scaled down in proportion and measured again; for example,
            // 600 px against a 300 px limit halves the size. The shared paint keeps this size
            // afterwards.
            paint.setTextSize(paint.getTextSize() * maxWidth / width);
            width = paint.measureText(s);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (fromTop) {
            // ascent is negative, so subtracting it moves the baseline down by the ascent and puts
            // the top of the text at the given y.
            y -= metrics.ascent;
        }
        GameState.canvas.drawText(s, x, y, paint);
        float left = x;
        // The paint's alignment decides where x falls within the text, so the left edge for the
        // bounds is worked out from it.
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            left -= width / 2;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            left -= width;
        }
        // Both sets of bounds describe the same box, one as edges and one as position and size.
        lastTextLeft = left;
        lastTextTop = y + metrics.ascent;
        lastTextRight = left + width;
        lastTextBottom = y + metrics.descent;
        lastTextX = lastTextLeft;
        lastTextY = lastTextTop;
        lastTextWidth = width;
        lastTextHeight = lastTextBottom - lastTextTop;
        return lastTextHeight;
    }

    // the HUD over the run screens, and the joystick in touch mode 1
    void draw(Canvas canvas, Paint paint) {
        // Polls before the early return, so a new press is noticed on every screen, not only those
        // with a HUD.
        pollTouch();
        int screen = GameState.screenState;
        // Only screens 7 to 10 draw the HUD.
        if (screen < 7 || screen > 10) {
            return;
        }
        Paint.Align align = paint.getTextAlign();
        int cell = GameState.cellSize;
        // the map leaves the right 8 columns free, or the left 10 in touch mode 1
        float x = GameState.touchMode == 1 ? cell : (GameState.screenCols - 8) * cell;
        int[] table = GameState.difficultyMode == 0 ? GameState.highScores : GameState.highScoresAlt;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(GameState.uiScale * 80);
        paint.setColor(Color.RED);
        canvas.drawText("SCORE", x, 2 * cell, paint);
        canvas.drawText("HIGH", x, 6 * cell, paint);
        canvas.drawText("LIVES", x, 10 * cell, paint);
        canvas.drawText("FUEL", x, 14 * cell, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("" + GameState.score, x, 4 * cell, paint);
        // The high line shows the larger of the mode's best score and the current score, so it
        // rises live once the best is beaten.
        canvas.drawText("" + Math.max(table[0], GameState.score), x, 8 * cell, paint);
        canvas.drawText("" + GameState.extraLives, x, 12 * cell, paint);
        // the gauge turns red where the low-fuel warning sounds
        paint.setColor(GameState.fuel < 80 ? Color.RED : Color.YELLOW);
        // The bar is 6 cells wide at fuel 255 and scales linearly; for example, fuel 128 with a 40
        // px cell gives about 120 px.
        canvas.drawRect(x, 15 * cell, x + 6 * cell * GameState.fuel / 255f, 16 * cell, paint);
        // The joystick shows only in touch mode 1, during unpaused play, and after loadBitmaps has
        // run.
        if (GameState.touchMode == 1 && screen == 7 && !GameState.paused && joystickBase != null) {
            int half = GameState.joystickSize / 2;
            canvas.drawBitmap(joystickBase, GameState.joystickCenterX - half, GameState.joystickCenterY - half, null);
            half = joystickKnob.getWidth() / 2;
            canvas.drawBitmap(joystickKnob, GameState.knobX - half, GameState.knobY - half, null);
        }
        // Restores the caller's alignment because the paint is shared.
        paint.setTextAlign(align);
    }

    // ---- touch ----

    // a new touch-down from GameView becomes a pending tap at its start point
    private static void pollTouch() {
        // Only the rising edge counts, so a finger held over several polls gives one tap, at the
        // point it first touched rather than where it is now.
        boolean down = GameState.touchDown;
        if (down && !wasDown) {
            GameState.touchPressed = true;
            GameState.touchX = GameState.touchStartX;
            GameState.touchY = GameState.touchStartY;
        }
        wasDown = down;
    }

    // true when a pending tap lies in [x, x + w) x [y, y + h); a hit takes the tap
    static boolean isTouchInRect(float x, float y, float w, float h) {
        // A hit clears touchPressed, so when several tests overlap in one frame only the first one
        // checked gets the tap; a miss leaves it pending.
        pollTouch();
        if (!GameState.touchPressed || GameState.touchX < x || GameState.touchX >= x + w
                || GameState.touchY < y || GameState.touchY >= y + h) {
            return false;
        }
        GameState.touchPressed = false;
        return true;
    }

    static boolean isTouchInside(float left, float top, float right, float bottom) {
        // Converts edges to width and height, so the right and bottom edges are excluded.
        return isTouchInRect(left, top, right - left, bottom - top);
    }

    // the same test on cells [col, col + w) x [row, row + h)
    static boolean isTouchInCell(int col, int row, int w, int h) {
        int cell = GameState.cellSize;
        // For example, with a 40 px cell, isTouchInCell(2, 3, 4, 1) tests x from 80 to 160 and y
        // from 120 to 160.
        return isTouchInRect(col * cell, row * cell, w * cell, h * cell);
    }

    static void clearTouch() {
        GameState.touchPressed = false;
    }

    void tick() {
        pollTouch();
    }

    // first call of each gameplay frame: taps, and the held and tapped flags ObjectLayer reads
    void updateTouchInput() {
        pollTouch();
        boolean up = false, down = false, left = false, right = false;
        // in the demo the ship flies itself
        boolean fire = GameState.rightDown && !GameState.paused;
        if (GameState.paused) {
            // no steering
        } else if (GameState.touchMode == 1) {
            // 1 up, then clockwise to 8 up-left
            int direction = GameView.get8Direction();
            // For example, direction 2 sets both up and right, and a value such as 0 sets no
            // direction.
            up = direction == 1 || direction == 2 || direction == 8;
            right = direction >= 2 && direction <= 4;
            down = direction >= 4 && direction <= 6;
            left = direction >= 6;
        } else if (GameState.leftDown) {
            // relative touch: the ship repeats the finger's movement, one step per frame
            if (!wasLeftDown) {
                // A new press starts the reference at the finger, so the ship does not jump.
                refX = GameState.leftX;
                refY = GameState.leftY;
            }
            float step = SHIP_STEP * GameState.uiScale;
            // Each frame the ship steps toward the finger by one step. With uiScale 2 a step is
            // 16.5 px, so a finger 40 px right of the reference holds right for two frames (40,
            // then 23.5) and stops at a gap of 7.
            right = GameState.leftX - refX >= step;
            left = refX - GameState.leftX >= step;
            down = GameState.leftY - refY >= step;
            up = refY - GameState.leftY >= step;
            refX += right ? step : left ? -step : 0;
            refY += down ? step : up ? -step : 0;
            // at most four cells of movement are kept waiting
            float lag = 4 * GameState.cellSize;
            // Clamping keeps the reference within four cells of the finger, so after a fast swipe
            // the ship chases at most that far.
            refX = Math.max(GameState.leftX - lag, Math.min(GameState.leftX + lag, refX));
            refY = Math.max(GameState.leftY - lag, Math.min(GameState.leftY + lag, refY));
        }
        wasLeftDown = GameState.leftDown;
        // Fire counts as a tap only on the first frame the right side is held.
        boolean tapped = fire && !wasRightDown;
        wasRightDown = fire;
        // the right side fires lasers and bombs together
        GameState.upHeld = touchFlag(0, up, GameState.upHeld);
        GameState.downHeld = touchFlag(1, down, GameState.downHeld);
        GameState.leftHeld = touchFlag(2, left, GameState.leftHeld);
        GameState.rightHeld = touchFlag(3, right, GameState.rightHeld);
        GameState.childHeld = touchFlag(4, fire, GameState.childHeld);
        GameState.bombHeld = touchFlag(5, fire, GameState.bombHeld);
        GameState.childTapped = touchFlag(6, tapped, GameState.childTapped);
        GameState.bombTapped = touchFlag(7, tapped, GameState.bombTapped);
    }

    // a flag is written only when its touch value changes, so a gamepad's value is not overwritten
    private static boolean touchFlag(int i, boolean value, boolean current) {
        // An unchanged touch value returns the current flag, which a key or gamepad may have set;
        // for example, while no finger is down, a held Up key keeps upHeld true.
        if (value == touchFlags[i]) {
            return current;
        }
        touchFlags[i] = value;
        return value;
    }

    // ---- input flags ----

    // keys and buttons read once per frame; the tap and back wait for their screen
    static void resetRoundFlags() {
        GameState.keyUp = false;
        GameState.keyDown = false;
        GameState.keyLeft = false;
        GameState.keyRight = false;
        GameState.keyCenter = false;
        GameState.keyEnter = false;
        GameState.keySpace = false;
        GameState.keyButtonA = false;
        GameState.keyButtonB = false;
        GameState.keyMenu = false;
        GameState.keySearch = false;
        GameState.keyEscape = false;
        GameState.keyPause = false;
        GameState.keyExit = false;
        GameState.confirmPressed = false;
        GameState.buttonXPressed = false;
        GameState.buttonYPressed = false;
        GameState.axisXMoved = false;
        GameState.axisYMoved = false;
        GameState.actionA = false;
        GameState.actionB = false;
        GameState.actionC = false;
        GameState.actionD = false;
        GameState.actionE = false;
        GameState.actionF = false;
        GameState.overlayHeld = false;
        GameState.menuHeld = false;
        GameState.closeKeyPressed = false;
        GameState.closeKeyAltPressed = false;
        GameState.closeKeyExtraPressed = false;
        GameState.nextKeyPressed = false;
        GameState.nextKeyAltPressed = false;
        GameState.nextKeyExtraPressed = false;
    }

    static void resetPendingFlags() {
        // These are kept apart from the round flags, so a tap or Back survives until a screen
        // reads it or calls this.
        GameState.touchPressed = false;
        GameState.backPressed = false;
    }

    // the gameplay flags updateTouchInput writes
    static void resetFrameFlags() {
        GameState.upHeld = false;
        GameState.downHeld = false;
        GameState.leftHeld = false;
        GameState.rightHeld = false;
        GameState.childHeld = false;
        GameState.bombHeld = false;
        GameState.childTapped = false;
        GameState.bombTapped = false;
        // A fresh array sets the remembered touch values to false to match the cleared flags, so
        // the next touch counts as a change only when it is true.
        touchFlags = new boolean[8];
        wasLeftDown = false;
        wasRightDown = false;
    }

    // all input cleared; a finger still down makes no tap
    void reset() {
        resetRoundFlags();
        resetPendingFlags();
        resetFrameFlags();
        // Marks the current touch as already seen, so a finger that is still down does not become
        // a tap on the next poll.
        wasDown = GameState.touchDown;
    }

    // a game or the title starts: look for a gamepad again
    void detectGamepad() {
        GameState.bluetoothConnected = GameView.getGameControllerId();
        if (GameState.bluetoothConnected) {
            // usedBluetooth is only ever set to true here, never cleared.
            GameState.usedBluetooth = true;
        }
    }

    // ---- saved data ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void saveSettings(Context context) {
        prefs(context).edit()
                .putBoolean("muted", GameState.muted)
                .putInt("touchMode", GameState.touchMode)
                .putInt("optionToggle0", GameState.optionToggle0)
                .putInt("optionToggle1", GameState.optionToggle1)
                .putInt("optionToggle2", GameState.optionToggle2)
                .putInt("optionToggle3", GameState.optionToggle3)
                .putInt("optionToggle4", GameState.optionToggle4)
                .apply();
    }

    void saveScores(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // One key per row for each table.
        for (int i = 0; i < GameState.highScores.length; i++) {
            editor.putInt("highScores" + i, GameState.highScores[i]);
            editor.putInt("highScoresAlt" + i, GameState.highScoresAlt[i]);
        }
        editor.apply();
    }

    // the counters that outlive a run
    void saveProgress(Context context) {
        prefs(context).edit()
                .putInt("sessionCount", GameState.sessionCount)
                .putInt("gamesPlayed", GameState.gamesPlayed)
                .putInt("winCount", GameState.winCount)
                .putInt("maxStage", GameState.maxStage)
                .putInt("maxDist", GameState.maxDist)
                .putInt("bestLevel", GameState.bestLevel)
                .putInt("rateDelay", GameState.rateDelay)
                .putInt("rateCountdown", GameState.rateCountdown)
                .putInt("winsAtRatePrompt", GameState.winsAtRatePrompt)
                .putInt("ratedVersion", GameState.ratedVersion)
                .putInt("offerTotal", GameState.offerTotal)
                .putInt("adsAcceptedTotal", GameState.adsAcceptedTotal)
                .putInt("adsWatchedTotal", GameState.adsWatchedTotal)
                .putInt("adsUnavailableTotal", GameState.adsUnavailableTotal)
                .putInt("adsFailedTotal", GameState.adsFailedTotal)
                .apply();
    }

    // the free-credit timer
    void saveElapsedTime(Context context) {
        prefs(context).edit()
                .putLong("bonusReadyTime", GameState.bonusReadyTime)
                .putInt("bonusDelayIndex", GameState.bonusDelayIndex)
                .apply();
    }

    void saveState(Context context) {
        saveSettings(context);
        saveScores(context);
        saveProgress(context);
        saveElapsedTime(context);
    }

    // the longest run of timed continues
    void saveRecord() {
        GameState.bestStreak = Math.max(GameState.bestStreak, GameState.streak);
        // The best value is kept in memory and written at once.
        prefs(appContext).edit().putInt("bestStreak", GameState.bestStreak).apply();
    }

    // a milestone level is reached: keep the progress
    void saveProgress() {
        saveProgress(appContext);
    }

    int getPlayCount() {
        return GameState.gamesPlayed;
    }

    int getDaysInstalled() {
        long installed = prefs(appContext).getLong("installTime", System.currentTimeMillis());
        // Gives whole days since the stored install time, rounded down; for example, 36 hours
        // gives 1. With no key stored the result is 0.
        return (int) ((System.currentTimeMillis() - installed) / 86400000L);
    }

    // true once for each consent answer not logged yet
    boolean shouldLogConsent(Context context) {
        // Concatenation turns the Boolean into "true", "false" or "null", so each change between
        // the three logs once, and switching back to an earlier answer logs again.
        String consent = "" + MainActivity.consentStatus;
        SharedPreferences prefs = prefs(context);
        if (consent.equals(prefs.getString("loggedConsent", null))) {
            return false;
        }
        prefs.edit().putString("loggedConsent", consent).apply();
        return true;
    }

    // ---- saved game ----

    // keeps the running game for the menu: state 1 quit, 2 interrupted; choice and result go
    // back to GameLoop's continued run (menuChoice, pendingResult)
    void saveGame(Context context, int state, int choice, int result) {
        // saveTime is seconds since the epoch minus a fixed offset, cast to an int.
        prefs(context).edit()
                .putInt("savedState", state)
                .putInt("saveTime", (int) (System.currentTimeMillis() / 1000L - 1000000000L))
                .putInt("savedStage", GameState.stageIndex)
                .putInt("savedLevel", GameState.levelIndex)
                .putInt("savedScore", GameState.score)
                // the life in play too: the resumed run takes one at its start
                .putInt("savedLives", GameState.extraLives + 1)
                .putInt("savedMode", GameState.difficultyMode)
                .putInt("savedChoice", choice)
                .putInt("savedResult", result)
                .apply();
    }

    // the saved game's state for the title menu (0 none, 1 quit, 2 interrupted), and its time
    int readSavedGame(Context context) {
        SharedPreferences prefs = prefs(context);
        GameState.saveTime = prefs.getInt("saveTime", 0);
        return prefs.getInt("savedState", 0);
    }

    int getSavedGameState(Context context) {
        return prefs(context).getInt("savedState", 0);
    }

    // the saved game becomes a continued run; it can be resumed once
    void prepareSavedGame(Context context) {
        SharedPreferences prefs = prefs(context);
        GameState.savedStage = prefs.getInt("savedStage", 0);
        GameState.levelIndex = prefs.getInt("savedLevel", 0);
        GameState.score = prefs.getInt("savedScore", 0);
        // Defaults to 1 when nothing was saved; a saved value already includes the life in play.
        GameState.extraLives = prefs.getInt("savedLives", 1);
        GameState.difficultyMode = prefs.getInt("savedMode", 0);
        GameState.menuChoice = prefs.getInt("savedChoice", 0);
        GameState.pendingResult = prefs.getInt("savedResult", 0);
        GameState.continueRun = true;
        // Clearing savedState means the saved game can be resumed only once.
        prefs.edit().putInt("savedState", 0).apply();
    }

    // ---- score and game flow ----

    static void addScore(int points) {
        // the demo leaves the last game's score alone, and so does the world that the results
        // screen keeps running once the table has the score
        if (GameState.paused || GameState.screenState != 7) {
            return;
        }
        GameState.score += points;
        // levelScore grows by the same points as score.
        GameState.levelScore += points;
    }

    // enters score into the table of the mode played; returns its row on the high-score page
    // (1 best), or 0 when it does not enter
    int submitScore(int score) {
        int[] table = GameState.difficultyMode == 0 ? GameState.highScores : GameState.highScoresAlt;
        int rank = 0;
        // Rows hold scores best first, and the scan passes every row at least as high, so a tie
        // goes below the equal scores already there. For example, with a table of 500, 300, 100, a
        // score of 300 stops at rank 2 and returns row 3.
        while (rank < table.length && table[rank] >= score) {
            rank++;
        }
        if (rank == table.length) {
            return 0;
        }
        // Lower rows shift down one and the last one drops off; the change stays in memory until
        // saveScores.
        System.arraycopy(table, rank, table, rank + 1, table.length - rank - 1);
        table[rank] = score;
        return rank + 1;
    }

    // the game is lost: no saved game outlives it
    void finishGame() {
        prefs(appContext).edit().putInt("savedState", 0).apply();
        saveState(appContext);
    }

    void startNormalGame() {
        startGame(0);
    }

    void startBrutalGame() {
        startGame(1);
    }

    private void startGame(int mode) {
        GameState.difficultyMode = mode;
        GameState.gameMode = mode;
        // Both modes start with 3 continues; difficultyMode also chooses the score table.
        GameState.continuesLeft = 3;
    }

    boolean hasContinues() {
        return GameState.continuesLeft > 0;
    }

    // no spare life left
    boolean isOutOfLives() {
        return GameState.extraLives == 0;
    }

    // brutal games start with 3 lives instead of 5
    boolean isBrutalGame() {
        return GameState.difficultyMode != 0;
    }

    // the video panel adds "still caching" while no video is loaded
    boolean hasExtraMessage() {
        // The result depends only on videoLoaded.
        return !GameState.videoLoaded;
    }
}
