package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        GameState.gamesPlayed = 0;
        game.app.get().onBackPressed();
        assertTrue(game.runUntil(() -> GameState.screenState == 11 && GameState.phase == 2, 3));
        // the rows blink in turn
        assertTrue(game.runUntil(() -> ScreenWalk.row(9, 5, 5, 3).equals("share"), 2));

        // rating is offered from 3 games and 5 sessions on; a tap on nothing opens nothing
        game.tapCell(10, 2);
        game.tapCell(22, 11);
        assertNull(ScreenWalk.nextStarted(game, 1));
        GameState.gamesPlayed = 3;
        GameState.sessionCount = 5;
        assertTrue(game.runUntil(() -> ScreenWalk.row(9, 2, 4, 3).equals("rate"), 2));
        game.tapCell(10, 2);
        assertEquals("market://details?id=com.melnedor.scrambler", ScreenWalk.nextStarted(game, 3).getDataString());

        game.tapCell(10, 5);
        Intent chooser = ScreenWalk.nextStarted(game, 3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));

        game.tapCell(10, 8);
        assertTrue(ScreenWalk.nextStarted(game, 3).getDataString().startsWith("fb://page/"));
        game.tapCell(5, 18);
        assertTrue(ScreenWalk.nextStarted(game, 3).getDataString().startsWith("market://details?id="));
        game.tapCell(30, 12);
        assertTrue(ScreenWalk.nextStarted(game, 3).getDataString().startsWith("market://details?id="));
        assertEquals(11, GameState.screenState);

        game.tapCell(1, 1);
        assertTrue(game.runUntil(() -> game.app.get().isFinishing(), 3));
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
