package com.melnedor.scrambler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

/** Walks the screens outside the run by taps, as a player meets them. */
class ScreenWalk {

    /** Letter tiles of the four fonts writeCharsToLayer uses (0, 1, 2, 3). */
    private static final int[] LETTER_BASE = {0x24, 0x4C, 0x74, 0x9C};

    static void toTitle(GameHarness game) throws InterruptedException {
        boolean title = game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 30);
        assertTrue("title, screens " + game.screens + " " + game.gameThreadFailure, title);
    }

    /** From the title: a tap in the start area spends a credit and opens the main menu. */
    static void toMenu(GameHarness game) throws InterruptedException {
        toTitle(game);
        game.tapCell(GameState.touchAreaLeft + 2, 12);
        boolean menu = game.runUntil(() -> GameState.screenState == 6 && GameState.phase == 2, 5);
        assertTrue("menu, screens " + game.screens, menu);
    }

    /** The letters (a-z and spaces, '?' for any other tile) of len cells of the text layer. */
    static String row(int col, int row, int len, int font) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int tile = GameState.boardCells[row * 1484 + col + i] - LETTER_BASE[font];
            text.append(tile == -LETTER_BASE[font] ? ' ' : tile >= 0 && tile < 26 ? (char) ('a' + tile) : '?');
        }
        return text.toString();
    }

    /** The next page or app the game opens within the seconds, or null; the game waits a moment after it. */
    static Intent nextStarted(GameHarness game, int seconds) throws InterruptedException {
        Intent[] started = new Intent[1];
        if (game.runUntil(() -> (started[0] = shadowOf(game.app.get()).getNextStartedActivity()) != null, seconds)) {
            game.runUntil(() -> false, 1);
        }
        return started[0];
    }

    /** Counts the pixels of the last frame that are close to the colour. */
    static int pixels(int color) {
        android.graphics.Bitmap frame = ShadowGameSurface.lastFrame();
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                if (Math.abs(((p >> 16) & 255) - ((color >> 16) & 255)) < 40 && Math.abs(((p >> 8) & 255) - ((color >> 8) & 255)) < 40
                        && Math.abs((p & 255) - (color & 255)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }
}
