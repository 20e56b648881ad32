/*
 * Walks the options menu (state 6) and its Play Games page in a running game. The first test
 * toggles sound and touch mode, is refused brutal mode and the mapping screen without a gamepad,
 * maps a button once a connection is set, then restarts and checks that all three settings come
 * back from storage. The second signs in through the returned sign-in intent, then opens
 * leaderboards, achievements and the privacy policy.
 */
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
        // At most five presses are made, each given up to a second to take effect, so a lost press
        // costs only a retry.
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
        assertTrue(ScreenWalk.shows(game, "sound? on ", menuCol + 9, 12, 3));
        // Row 12 is the sound line; tapping it mutes.
        ScreenWalk.tapCell(game, 20, 12, () -> GameState.muted);
        // Row 21 switches touch mode to 1.
        ScreenWalk.tapCell(game, 20, 21, () -> GameState.touchMode == 1);
        game.tapCell(20, 9);
        game.runUntil(() -> false, 1);
        // After the tap on row 9 the menu must still be in phase 2, with both toggles still set.
        assertTrue(GameState.muted && GameState.touchMode == 1 && GameState.phase == 2);

        // brutal games and the mapping screen need a gamepad
        String brutalRefused = game.app.get().getString(R.string.bt_brutal_not_allowed);
        ScreenWalk.tapCell(game, 20, 5, () -> brutalRefused.equals(ShadowToast.getTextOfLatestToast()));
        String padRefused = game.app.get().getString(R.string.bt_gamepad_not_connected);
        // Row 24 opens the mapping screen only when a gamepad is connected; without one a toast
        // refuses it.
        ScreenWalk.tapCell(game, 20, 24, () -> padRefused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, GameState.screenState);
        assertEquals(2, GameState.phase);
        // bluetoothConnected is set directly so the same tap now opens the mapping screen (phase
        // 5).
        GameState.bluetoothConnected = true;
        ScreenWalk.tapCell(game, 20, 24, () -> GameState.phase == 5);
        assertTrue(ScreenWalk.shows(game, "button a?", menuCol + 6, 6, 3));
        // The first A sets optionToggle0 to 1; Up then moves the cursor to row 22, and A there
        // returns to the menu.
        press(game, () -> GameState.actionA = true, () -> GameState.optionToggle0 == 1);
        press(game, () -> GameState.keyUp = true, () -> GameState.cursorY == 22);
        press(game, () -> GameState.actionA = true, () -> GameState.phase == 2);
        game.finish();

        // The static settings are reset before the restart, so values read afterwards can come
        // only from what the game stored.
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
        // Row 18 opens the Play Games page, phase 4.
        ScreenWalk.tapCell(game, 20, 18, () -> GameState.phase == 4);
        int menuCol = (GameState.screenCols - 28) / 2;
        assertTrue(ScreenWalk.shows(game, "not signed in", menuCol + 7, 7, 0));

        Intent signIn = ScreenWalk.tapForPage(game, 20, 8);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // Returning RESULT_OK with an account name completes the sign-in the game started.
        shadowOf(game.app.get()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "ace"));
        assertTrue(game.runUntil(() -> GameView.gamesHelper.isSignedIn(), 3));

        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, ScreenWalk.tapForPage(game, 20, 14).getAction());
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, ScreenWalk.tapForPage(game, 20, 19).getAction());
        // The privacy policy row sits at column 3 on row 24, apart from the centred rows.
        Intent privacy = ScreenWalk.tapForPage(game, 3, 24);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy-policy"));

        // Row 22 closes the Play Games page back to the menu, phase 2.
        ScreenWalk.tapCell(game, 20, 22, () -> GameState.phase == 2);
        game.finish();
        assertNull(game.gameThreadFailure);
    }
}
