/*
 * Opens the exit screen (state 11) with Back on the title and taps each of its rows, checking
 * which activity each tap starts. The rate row starts nothing until both the games-played and
 * session counts reach their thresholds. The share row starts a chooser wrapping a send intent
 * whose text links the store page. The X at the top left finishes the activity.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    @Test
    public void backOnTheTitleOpensTheExitScreenWhoseButtonsOpenTheirPagesAndWhoseXLeaves() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        // Setting gamesPlayed to zero keeps the rate row below its threshold, whatever earlier
        // tests have stored.
        GameState.gamesPlayed = 0;
        game.app.get().onBackPressed();
        assertTrue(game.runUntil(() -> GameState.screenState == 11 && GameState.phase == 2, 3));
        // the rows blink in turn
        assertTrue(ScreenWalk.shows(game, "share", 9, 5, 3));

        // rating is offered from 3 games and 5 sessions on; a tap on nothing opens nothing
        game.tapCell(10, 2);
        game.tapCell(22, 11);
        game.runUntil(() -> false, 1);
        // No started activity means neither the rate row nor the empty cell opened a page.
        assertNull(shadowOf(game.app.get()).getNextStartedActivity());
        GameState.gamesPlayed = 3;
        GameState.sessionCount = 5;
        // The rate row shows only once the two counts were raised above.
        assertTrue(ScreenWalk.shows(game, "rate", 9, 2, 3));
        assertEquals("market://details?id=com.melnedor.scrambler", ScreenWalk.tapForPage(game, 10, 2).getDataString());

        Intent chooser = ScreenWalk.tapForPage(game, 10, 5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));

        assertTrue(ScreenWalk.tapForPage(game, 10, 8).getDataString().startsWith("fb://page/"));
        assertTrue(ScreenWalk.tapForPage(game, 5, 18).getDataString().startsWith("market://details?id="));
        assertTrue(ScreenWalk.tapForPage(game, 30, 12).getDataString().startsWith("market://details?id="));
        // Opening a page leaves the game on the exit screen, so each row can be tapped in turn.
        assertEquals(11, GameState.screenState);

        // The cell at (1, 1) is the X, which ends the activity.
        ScreenWalk.tapCell(game, 1, 1, () -> game.app.get().isFinishing());
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
