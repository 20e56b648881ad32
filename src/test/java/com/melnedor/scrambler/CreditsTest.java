/*
 * Exercises credits from the title as a player would meet them: the top-up offer (state 10), its
 * purchase and rewarded-video choices, and the timed free bonus with its double-it dialog. Each
 * test starts a fresh game, waits for the title, sets the credit count or ad flags directly, then
 * drives keys and taps and checks the credit total the game ends up with. The ad library's static
 * flags are put back after every test, because they would otherwise carry into the next one.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import com.appodeal.ads.Appodeal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

/** Credits, the rewarded-video offers and the timed free bonus, met from the title as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class CreditsTest {

    private GameHarness game;

    @After
    public void adsAsUsual() {
        Appodeal.adsAvailable = true;
        Appodeal.watchToEnd = true;
    }

    @Test
    public void withNoCreditsLeftTheTopUpOfferRefusesAnUnpaidPurchaseAndAWatchedVideoGivesSevenOnce() throws Exception {
        game = new GameHarness().start();
        toTitle();
        assertEquals("a new player's credits", 27, GameView.gamesHelper.getLevelIndex());
        GameView.gamesHelper.setLevelIndex(0);
        GameView.gamesHelper.setFlagOn();
        // With no credits left, Up on the title opens the top-up offer in phase 1.
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(game.runUntil(() -> GameState.screenState == 10 && GameState.phase == 1, 5));
        assertFalse("running out of credits ends ad-free", GameView.gamesHelper.isFlagSet());

        // buy: the store answers unpaid, nothing is granted and the offer stays
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        game.key(KeyEvent.KEYCODE_ENTER);
        // runUntil returning false means state 10, phase 1 held for the whole second, so the
        // unpaid purchase left the offer open.
        assertFalse(game.runUntil(() -> GameState.screenState != 10 || GameState.phase != 1, 1));
        assertEquals(0, GameView.gamesHelper.getLevelIndex());

        // watch: the video plays to its end, seven credits come once, and one opens the menu
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        game.key(KeyEvent.KEYCODE_ENTER);
        // Either phase can follow a choice to watch: 3 when a video is loaded, 7 when none is;
        // waiting for both means a wrong branch fails on the next assert rather than by timing
        // out.
        assertTrue(game.runUntil(() -> GameState.phase == 3 || GameState.phase == 7, 8));
        assertEquals("the loaded video plays, no no-video notice", 3, GameState.phase);
        // Played sounds are cleared so that coinPlayed sees only the sound made when the reward is
        // granted.
        GameHarness.sounds().clearPlayed();
        assertTrue(game.runUntil(() -> GameState.screenState == 6 && GameState.phase == 2, 8));
        // Seven credits granted and one spent on opening the menu leaves 0 + 7 - 1 = 6.
        assertEquals(6, GameView.gamesHelper.getLevelIndex());
        assertTrue("the insert-coin sound", coinPlayed());
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void aSkippedVideoGivesNothingAndWithNoVideoTheCountdownGivesTwo() throws Exception {
        game = new GameHarness().start();
        toTitle();
        GameView.gamesHelper.setLevelIndex(0);
        Appodeal.watchToEnd = false;
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(game.runUntil(() -> GameState.screenState == 10 && GameState.phase == 1, 5));
        game.key(KeyEvent.KEYCODE_ENTER);
        // Phase 6 is where a video closed before its end leads; Enter leaves it and returns to the
        // title with no credit given.
        assertTrue("the skipped screen", game.runUntil(() -> GameState.phase == 6, 8));
        game.key(KeyEvent.KEYCODE_ENTER);
        toTitle();
        assertEquals(0, GameView.gamesHelper.getLevelIndex());

        // no video to be had: the notice counts down and gives two credits, one opens the menu
        Appodeal.adsAvailable = false;
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(game.runUntil(() -> GameState.screenState == 10 && GameState.phase == 1, 5));
        game.key(KeyEvent.KEYCODE_ENTER);
        assertTrue("the no-video notice", game.runUntil(() -> GameState.phase == 7, 8));
        assertTrue(game.runUntil(() -> GameState.screenState == 6, 10));
        // The countdown gives two credits and opening the menu spends one, so 0 + 2 - 1 = 1.
        assertEquals(1, GameView.gamesHelper.getLevelIndex());
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void theTimedBonusGetsReadyIsClaimedThenDoubledByAVideoAndTheNextWaitsFollowTheTable() throws Exception {
        // a returning player: declining to double may bring an interstitial
        RuntimeEnvironment.getApplication().getSharedPreferences("scrambler", Context.MODE_PRIVATE).edit()
                .putInt("gamesPlayed", 2).commit();
        game = new GameHarness().start();
        toTitle();
        assertFalse("the first bonus waits", GameView.adScheduler.isBonusReady());
        // The bonus is made ready one second from now, well within the three-second wait.
        GameState.bonusReadyTime = System.currentTimeMillis() + 1000;
        assertTrue(game.runUntil(() -> GameView.adScheduler.isBonusReady(), 3));

        // claimed and not doubled: one credit (over 25 held), and the interstitial, its 90 s over
        GameHarness.setField(AdScheduler.class, "cooldownEnd", GameView.adScheduler, 0L);
        GameState.interstitialShown = false;
        // A new player holds 27 credits and the bonus adds one, giving 28.
        ScreenWalk.tapCell(game, 4, 19, () -> GameView.gamesHelper.getLevelIndex() == 28);
        // Two columns into the dialog is its No button.
        game.tapCell(dialogColumn() + 2, 18);
        assertTrue(game.runUntil(() -> GameState.interstitialShown, 6));
        // Claiming this bonus puts the next one 40 minutes away.
        assertWaits(40);

        // the next one, back on the title, claimed and doubled by a video
        long declined = System.currentTimeMillis();
        // Requiring startTime to be no earlier than the decline makes the wait match a fresh entry
        // to the title, not the one before the dialog.
        assertTrue(game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1 && GameState.startTime >= declined, 5));
        GameState.bonusReadyTime = System.currentTimeMillis();
        ScreenWalk.tapCell(game, 4, 19, () -> GameView.gamesHelper.getLevelIndex() == 29);
        // Nineteen columns into the dialog is the button that doubles the bonus with a video.
        game.tapCell(dialogColumn() + 19, 18);
        assertTrue(game.runUntil(() -> GameState.screenState == 10 && GameState.phase == 3, 8));
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 5));
        // The second claim gives 28 + 1 = 29, and the video doubles the one-credit bonus for 30.
        assertEquals(30, GameView.gamesHelper.getLevelIndex());
        // After the second bonus the wait grows to 70 minutes.
        assertWaits(70);
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    private void toTitle() throws InterruptedException {
        assertTrue(game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 30));
    }

    // the double-credits dialog's left column
    private static int dialogColumn() {
        // With 40 columns and touchMode 0 this gives 6 + 3 = 9; any other touch mode moves the
        // dialog 10 columns right, to 19.
        return (GameState.screenCols - 28) / 2 + 3 + (GameState.touchMode != 0 ? 10 : 0);
    }

    private static void assertWaits(int minutes) {
        long wait = GameState.bonusReadyTime - System.currentTimeMillis();
        // Ten seconds either way allows for frame timing; for 40 minutes the wait must lie within
        // 10 s of 2,400,000 ms.
        assertTrue("next bonus in " + wait + " ms", Math.abs(wait - minutes * 60000L) < 10000);
    }

    private static boolean coinPlayed() {
        // A null owner reads the static field, the id SoundManager stored for the insert-coin
        // sound.
        int coin = (Integer) GameHarness.field(SoundManager.class, "insertCoinSoundId", null);
        for (ShadowSoundPool.Playback playback : GameHarness.playbacks()) {
            if (playback.soundId == coin) {
                return true;
            }
        }
        return false;
    }
}
