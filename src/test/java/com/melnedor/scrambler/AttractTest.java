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
        int j = (GameState.screenCols - 28) / 2;
        assertEquals("? scrambler ?", ScreenWalk.row(8 + j, 6, 13, 0));
        int credits = GameView.buttonPanel.getLevelIndex();

        // Each tap beside the start area counts a play; the third shows the arrow screen.
        game.tapCell(20, 12);
        game.tapCell(20, 12);
        assertEquals(3, GameState.screenState);
        game.tapCell(20, 12);
        assertTrue(game.runUntil(() -> GameState.screenState == 16, 2));
        game.tapCell(20, 12);
        game.runUntil(() -> false, 1);
        assertEquals(16, GameState.screenState);

        game.tapCell(GameState.touchAreaLeft + 2, 12);
        assertTrue(game.runUntil(() -> GameState.screenState == 6 && GameState.phase == 2, 3));
        assertEquals(credits - 1, GameView.buttonPanel.getLevelIndex());
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void theFreeCreditsOnTheTitleAreAddedAndOfferedDoubledForAVideo() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        int credits = GameView.buttonPanel.getLevelIndex();
        GameState.bonusReadyTime = 0;
        game.runUntil(() -> false, 1);
        game.tapCell(20, 19);
        assertTrue(game.runUntil(() -> GameView.buttonPanel.getLevelIndex() > credits, 2));
        assertEquals(credits + GameState.freeCreditsAmount, GameView.buttonPanel.getLevelIndex());
        // the double-it dialog holds the title until No
        game.runUntil(() -> false, 5);
        assertEquals(3, GameState.screenState);
        game.tapCell((GameState.screenCols - 28) / 2 + 5, 18);
        assertTrue(game.runUntil(() -> GameState.screenState == 4, 6));
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void gameInfoHasTwoPagesThatTurnAndCloseBackToTheTitle() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        game.tapCell(5, 1);
        assertTrue(game.runUntil(() -> GameState.screenState == 12 && GameState.phase == 2, 2));
        game.runUntil(() -> false, 1);
        // page 1 ends on its cyan prompt (text 60); page 2 has none
        assertTrue(ScreenWalk.pixels(Color.CYAN) > 0);
        game.tapCell(20, 4);
        game.runUntil(() -> false, 1);
        assertEquals(2, GameState.phase);

        game.tapCell(20, 20);
        assertTrue(game.runUntil(() -> GameState.phase == 4, 2));
        game.runUntil(() -> false, 1);
        assertEquals(0, ScreenWalk.pixels(Color.CYAN));
        assertTrue(ScreenWalk.pixels(Color.YELLOW) > 0);

        // the X at the top right closes page 2, then page 1
        game.tap(GameState.screenWidth - 10, 10);
        assertTrue(game.runUntil(() -> GameState.phase == 2, 2));
        assertEquals(12, GameState.screenState);
        game.tap(GameState.screenWidth - 10, 10);
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 2));
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
