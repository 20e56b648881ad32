package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** A key press: the flag is read once per frame and a press between read and reset is lost, so press again. */
    private static void press(GameHarness game, Runnable key, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            key.run();
            game.runUntil(done, 1);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theOptionsAndTheGamepadMappingAreKeptAfterARestart() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toMenu(game);
        int menuCol = (GameState.screenCols - 28) / 2;
        assertEquals("sound? on ", ScreenWalk.row(menuCol + 9, 12, 10, 3));
        game.tapCell(20, 12);
        assertTrue(game.runUntil(() -> GameState.muted, 2));
        game.tapCell(20, 21);
        assertTrue(game.runUntil(() -> GameState.touchMode == 1, 2));
        game.tapCell(20, 9);
        game.runUntil(() -> false, 1);
        assertTrue(GameState.muted && GameState.touchMode == 1 && GameState.phase == 2);

        // brutal games and the mapping screen need a gamepad
        game.tapCell(20, 5);
        assertTrue(game.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2));
        assertEquals(game.app.get().getString(R.string.bt_brutal_not_allowed), ShadowToast.getTextOfLatestToast());
        game.tapCell(20, 24);
        String refused = game.app.get().getString(R.string.bt_gamepad_not_connected);
        assertTrue(game.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 2));
        assertEquals(6, GameState.screenState);
        assertEquals(2, GameState.phase);
        GameState.bluetoothConnected = true;
        game.tapCell(20, 24);
        assertTrue(game.runUntil(() -> GameState.phase == 5, 2));
        assertEquals("button a?", ScreenWalk.row(menuCol + 6, 6, 9, 3));
        press(game, () -> GameState.actionA = true, () -> GameState.optionToggle0 == 1);
        press(game, () -> GameState.keyUp = true, () -> GameState.cursorY == 22);
        press(game, () -> GameState.actionA = true, () -> GameState.phase == 2);
        game.finish();

        GameState.muted = false;
        GameState.touchMode = 0;
        GameState.optionToggle0 = 0;
        game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        assertTrue(GameState.muted);
        assertEquals(1, GameState.touchMode);
        assertEquals(1, GameState.optionToggle0);
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void thePlayGamesMenuSignsInAndOpensLeaderboardsAchievementsAndThePrivacyPolicy() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toMenu(game);
        game.tapCell(20, 18);
        assertTrue(game.runUntil(() -> GameState.phase == 4, 2));
        int menuCol = (GameState.screenCols - 28) / 2;
        assertEquals("not signed in", ScreenWalk.row(menuCol + 7, 7, 13, 0));

        game.tapCell(20, 8);
        Intent signIn = ScreenWalk.nextStarted(game, 3);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(game.app.get()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "ace"));
        assertTrue(game.runUntil(() -> GameView.buttonPanel.isSignedIn(), 3));

        game.tapCell(20, 14);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, ScreenWalk.nextStarted(game, 3).getAction());
        game.tapCell(20, 19);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, ScreenWalk.nextStarted(game, 3).getAction());
        game.tapCell(3, 24);
        Intent privacy = ScreenWalk.nextStarted(game, 3);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy-policy"));

        game.tapCell(20, 22);
        assertTrue(game.runUntil(() -> GameState.phase == 2, 2));
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
