/*
 * Drives the title screen's touch areas in a running game and checks where each tap leads. The
 * first test counts taps beside the start area until the arrow screen appears, then opens the menu
 * from it and checks that one credit was spent. The second claims the free credits and answers No
 * in the double-it dialog. The third turns and closes the two game-info pages.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttractTest {

    @Test
    public void tapsBesideTheStartAreaEndOnTheArrowScreenWhoseStartAreaOpensTheMenu() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        // j centres the 28-column title block in the grid; with 40 columns, j is (40 - 28) / 2 =
        // 6, so the title text starts at column 14.
        int j = (GameState.screenCols - 28) / 2;
        assertTrue(ScreenWalk.shows(game, "? scrambler ?", 8 + j, 6, 0));
        // The credit count is read through getLevelIndex, so that opening the menu can be checked
        // later as one credit spent.
        int credits = GameView.gamesHelper.getLevelIndex();

        // Each tap beside the start area counts a play; the third shows the arrow screen.
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.playCount == 1);
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.playCount == 2);
        // After two taps the state is still 3; only the third tap moves it to 16.
        assertEquals(3, GameState.screenState);
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.screenState == 16);
        // A further tap on the arrow screen beside the start area must leave state 16 in place,
        // which the one-second run and the assert below confirm.
        game.tapCell(20, 12);
        game.runUntil(() -> false, 1);
        assertEquals(16, GameState.screenState);

        // touchAreaLeft + 2 lands inside the start area, so this tap opens the menu (state 6).
        ScreenWalk.tapCell(game, GameState.touchAreaLeft + 2, 12, () -> GameState.screenState == 6);
        assertEquals(credits - 1, GameView.gamesHelper.getLevelIndex());
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void theFreeCreditsOnTheTitleAreAddedAndOfferedDoubledForAVideo() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        int credits = GameView.gamesHelper.getLevelIndex();
        // A ready time of zero is already in the past, so the bonus counts as ready on the next
        // frame.
        GameState.bonusReadyTime = 0;
        game.runUntil(() -> false, 1);
        ScreenWalk.tapCell(game, 20, 19, () -> GameView.gamesHelper.getLevelIndex() > credits);
        assertEquals(credits + GameState.freeCreditsAmount, GameView.gamesHelper.getLevelIndex());
        // the double-it dialog holds the title until No
        game.runUntil(() -> false, 5);
        assertEquals(3, GameState.screenState);
        // The No button sits five columns into the centred dialog; answering it lets the attract
        // sequence go on to state 4.
        ScreenWalk.tapCell(game, (GameState.screenCols - 28) / 2 + 5, 18, () -> GameState.screenState == 4);
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void gameInfoHasTwoPagesThatTurnAndCloseBackToTheTitle() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        ScreenWalk.tapCell(game, 5, 1, () -> GameState.screenState == 12);
        // Phase 2 is the first info page; the extra second lets its text, prompt included, finish
        // drawing before pixels are counted.
        assertTrue(game.runUntil(() -> GameState.phase == 2, 2));
        game.runUntil(() -> false, 1);
        // page 1 ends on its cyan prompt (text 60); page 2 has none
        assertTrue(ScreenWalk.pixels(Color.CYAN) > 0);
        // A tap at row 4 must not turn the page, so the phase is still 2 afterwards.
        game.tapCell(20, 4);
        game.runUntil(() -> false, 1);
        assertEquals(2, GameState.phase);

        ScreenWalk.tapCell(game, 20, 20, () -> GameState.phase == 4);
        game.runUntil(() -> false, 1);
        assertEquals(0, ScreenWalk.pixels(Color.CYAN));
        assertTrue(ScreenWalk.pixels(Color.YELLOW) > 0);

        // the X at the top right closes page 2, then page 1
        ScreenWalk.tap(game, GameState.screenWidth - 10, 10, () -> GameState.phase == 2);
        assertEquals(12, GameState.screenState);
        ScreenWalk.tap(game, GameState.screenWidth - 10, 10, () -> GameState.screenState == 3);
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
