/*
 * Helpers shared by the tests that steer the game between screens and read what it shows. Taps and
 * keys go through until, which repeats an input up to three times with two seconds of waiting
 * after each, because the game samples input once per frame. Text is read from
 * GameState.boardCells and colours from the frame ShadowGameSurface last kept.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import java.util.function.BooleanSupplier;

/** Walks the screens outside the run by taps, as a player meets them. */
class ScreenWalk {

    /** Letter tiles of the four fonts writeCharsToLayer uses (0, 1, 2, 3). */
    private static final int[] LETTER_BASE = {0x24, 0x4C, 0x74, 0x9C};

    static void toTitle(GameHarness game) throws InterruptedException {
        // 30 seconds covers the start-up screens; the failure message lists the screens seen and
        // any game-thread failure.
        boolean title = game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 30);
        assertTrue("title, screens " + game.screens + " " + game.gameThreadFailure, title);
    }

    /** From the title: a tap in the start area spends a credit and opens the main menu. */
    static void toMenu(GameHarness game) throws InterruptedException {
        toTitle(game);
        // Two columns into touchAreaLeft, on row 12.
        tapCell(game, GameState.touchAreaLeft + 2, 12, () -> GameState.screenState == 6);
        assertTrue(game.runUntil(() -> GameState.phase == 2, 3));
    }

    /**
     * From the end of a game: declines each offer to go on until the high-score page shows. Keys
     * go to the offers alone: the results screen runs the game's world, where Enter fires.
     */
    static void toHighScores(GameHarness game) throws InterruptedException {
        assertTrue(game.runUntil(() -> GameState.screenState == 8, 60));
        // Each pass waits 3 s for screenState 4; on screen 10 it sends left then Enter to decline,
        // and on any other screen it just waits again.
        while (!game.runUntil(() -> GameState.screenState == 4, 3)) {
            if (GameState.screenState == 10) {
                game.key(KeyEvent.KEYCODE_DPAD_LEFT);
                game.key(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    /** The first column of the panel that asks to share a new first place; touch play moves it right. */
    static int sharePanelColumn() {
        // With 40 columns this gives 6 in key play and 14 in touch play.
        return (GameState.screenCols - 28) / 2 + (GameState.touchMode != 0 ? 8 : 0);
    }

    /** Whether the last frame shows the grey of that panel. */
    static boolean sharePanelShown() {
        int cell = GameState.cellSize;
        // Tests a single pixel, one cell right of the panel's first column and six cells down, for
        // exact GRAY.
        return ShadowGameSurface.lastFrame().getPixel((sharePanelColumn() + 1) * cell, 6 * cell) == Color.GRAY;
    }

    /**
     * Taps until the game shows it took the tap: the game looks at the finger once a frame, and
     * on a busy machine a short tap can fall between two looks.
     */
    static void tap(GameHarness game, float x, float y, BooleanSupplier taken) throws InterruptedException {
        until(game, () -> game.tap(x, y), taken);
    }

    /** Keys likewise: a press that comes between the game's look at the keys and their reset is lost. */
    static void key(GameHarness game, int code, BooleanSupplier taken) throws InterruptedException {
        until(game, () -> game.key(code), taken);
    }

    private interface Input {
        void give() throws InterruptedException;
    }

    private static void until(GameHarness game, Input input, BooleanSupplier taken) throws InterruptedException {
        // Checked first, so no input is sent when the condition already holds; then up to three
        // tries of two seconds each.
        boolean done = taken.getAsBoolean();
        for (int i = 0; i < 3 && !done; i++) {
            input.give();
            done = game.runUntil(taken, 2);
        }
        assertTrue("screens " + game.screens + " " + game.gameThreadFailure, done);
    }

    static void tapCell(GameHarness game, int col, int row, BooleanSupplier taken) throws InterruptedException {
        int cell = GameState.cellSize;
        // Aims at the cell's centre: column 3 with 20-pixel cells taps x 70.
        tap(game, col * cell + cell / 2f, row * cell + cell / 2f, taken);
    }

    /** Taps the cell until the game opens an outside page or app, and gives the game a moment after it. */
    static Intent tapForPage(GameHarness game, int col, int row) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The condition keeps the intent it pops, since getNextStartedActivity takes it off the
        // queue, and the array carries it out of the lambda.
        tapCell(game, col, row, () -> (started[0] = shadowOf(game.app.get()).getNextStartedActivity()) != null);
        // A second of frames under a condition that never holds lets the game settle after opening
        // the page.
        game.runUntil(() -> false, 1);
        return started[0];
    }

    /** True once the text layer shows the letters (a-z and spaces, '?' for any other tile) at the cell. */
    static boolean shows(GameHarness game, String text, int col, int row, int font) throws InterruptedException {
        return game.runUntil(() -> text.equals(row(col, row, text.length(), font)), 2);
    }

    private static String row(int col, int row, int len, int font) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Rows are 1484 entries apart in boardCells; subtracting the font's base turns its
            // letter tiles into 0 to 25.
            int tile = GameState.boardCells[row * 1484 + col + i] - LETTER_BASE[font];
            // A tile of 0 comes out as minus the base and reads as a space; anything else outside
            // the 26 letters reads as '?'.
            text.append(tile == -LETTER_BASE[font] ? ' ' : tile >= 0 && tile < 26 ? (char) ('a' + tile) : '?');
        }
        return text.toString();
    }

    /** Counts the pixels of the last frame that are close to the colour. */
    static int pixels(int color) {
        android.graphics.Bitmap frame = ShadowGameSurface.lastFrame();
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                // Red, green and blue must each be within 39 of the colour's; alpha is ignored.
                if (Math.abs(((p >> 16) & 255) - ((color >> 16) & 255)) < 40 && Math.abs(((p >> 8) & 255) - ((color >> 8) & 255)) < 40
                        && Math.abs((p & 255) - (color & 255)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }
}
