/*
 * Drives the rate dialog that follows a finished game, by presetting GameState counters
 * (gamesPlayed, winCount, rateDelay, winsAtRatePrompt) and jumping straight to the results screen
 * with endAGame. tapButton finds the dialog's buttons from the panel geometry, and each test
 * checks the page the dialog moves to, the credits it grants, the activity it starts, and the
 * rateDelay a restarted harness reads back from storage.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * A game ends: from the arrow screen, where nothing moves on by itself, the results screen
     * takes the score (results step 3) and then asks checkRatePrompt. The score is below the best,
     * so the high-score page after it does not ask to share a new first place.
     */
    private static void endAGame(GameHarness game) throws InterruptedException {
        ScreenWalk.toTitle(game);
        // Three taps on title cell (20, 12) must raise playCount to 1, 2 and 3 in turn, or stop
        // early once screenState 16 shows.
        for (int i = 1; i <= 3; i++) {
            int plays = i;
            ScreenWalk.tapCell(game, 20, 12, () -> GameState.playCount == plays || GameState.screenState == 16);
        }
        // screenState is written last, after the score and the tables the results screen reads.
        GameState.highScores[0] = GameState.highScoresAlt[0] = 5000;
        GameState.score = 1234;
        GameState.phase = 3;
        GameState.screenState = 8;
    }

    /** A tap on the dialog's button row, at a fraction of the panel width from its centre. */
    private static void tapButton(GameHarness game, float fromCentre, BooleanSupplier taken) throws InterruptedException {
        int cell = GameState.cellSize;
        // With 40 columns in touch play the panel starts at (40 - 28) / 2 + 10 = 16, its centre
        // lies 14 cells further on, and fromCentre 0.25 taps 6 cells right of that, 6 pixels above
        // row 19.
        int panelColumn = (GameState.screenCols - 28) / 2 + (GameState.touchMode != 0 ? 10 : 0);
        float centre = (panelColumn + 2) * cell + 12 * cell;
        ScreenWalk.tap(game, centre + fromCentre * 24 * cell, 19 * cell - 6, taken);
    }

    @Test
    public void afterEnoughGamesAndWinsTheDialogGivesCreditsAndItsRateButtonOpensThisGamesStorePage() throws Exception {
        GameHarness game = new GameHarness().start();
        GameState.gamesPlayed = 16;
        GameState.winCount = 4;
        int credits = GameView.gamesHelper.getLevelIndex();
        endAGame(game);
        assertTrue(game.runUntil(() -> GameState.screenState == 13, 5));
        assertTrue(game.runUntil(() -> GameState.introStep == 7, 20));
        // Seven credits must have been granted by the time the intro reaches step 7.
        assertEquals(credits + 7, GameView.gamesHelper.getLevelIndex());

        // Right of centre leads to page 2, where the button at 0.335 must start an activity on
        // this package's store page.
        tapButton(game, 0.25f, () -> GameState.ratePage == 2);
        tapButton(game, 0.335f, () -> GameState.ratePage == 4);
        assertEquals("market://details?id=com.melnedor.scrambler", shadowOf(game.app.get()).getNextStartedActivity().getDataString());
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.screenState == 4);
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 5));
        game.finish();

        // rateDelay is zeroed in memory, so the 7 read after the restart must come from storage.
        GameState.rateDelay = 0;
        game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        assertEquals(7, GameState.rateDelay);
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void notReallyLeadsToTheSorryPageAndThenToTheContactNotice() throws Exception {
        GameHarness game = new GameHarness().start();
        GameState.gamesPlayed = 16;
        GameState.winCount = 4;
        endAGame(game);
        assertTrue(game.runUntil(() -> GameState.introStep == 7, 25));
        // A tap at (20, 8), off the button row, must leave ratePage at 0 after a second of frames.
        game.tapCell(20, 8);
        game.runUntil(() -> false, 1);
        assertEquals(0, GameState.ratePage);
        // The button left of centre leads to page 3, the sorry page of the test's name.
        tapButton(game, -0.25f, () -> GameState.ratePage == 3);
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.screenState == 4);
        assertTrue(game.runUntil(() -> GameState.screenState == 14, 5));
        game.runUntil(() -> false, 1);
        // the notice's OK (text 23) is its only green
        assertTrue(ScreenWalk.pixels(Color.GREEN) > 0);
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.screenState != 14);
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 3));
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    @Config(qualifiers = "+de")
    public void aGermanPlayerIsRemindedAfterTwoMoreWinsAndNeverAskAgainIsKept() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        // The +de qualifier must select language index 2.
        assertEquals(2, AdRewardFlow.langIndex);
        GameState.rateDelay = 14;
        GameState.winsAtRatePrompt = 4;
        GameState.winCount = 6;
        endAGame(game);
        assertTrue(game.runUntil(() -> GameState.screenState == 13 && GameState.phase == 1, 5));
        assertEquals(1, GameState.ratePage);
        // The button at -0.335, never ask again by the test's name, must raise rateDelay from 14
        // to 21.
        tapButton(game, -0.335f, () -> GameState.rateDelay == 21);
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 5));
        game.finish();

        GameState.rateDelay = 0;
        game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        assertEquals(21, GameState.rateDelay);
        // Ten wins after the restart, yet screen 13 must never show before the title returns.
        GameState.winCount = 10;
        endAGame(game);
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 8));
        assertFalse(game.screens.contains(13));
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
