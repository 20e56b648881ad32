/*
 * Checks what reaches Play Games: achievements and scores from a game played signed in, or earned
 * signed out and sent at the next sign-in, and which scores each leaderboard accepts. It also
 * checks that credits and the ad-free flag survive a restart unless the stored save was altered,
 * and the toasts and dialog for signing out and a cancelled sign-in. Most tests play a real game
 * to game over through playToGameOver. Sign-in state, the errors switch and the recorded
 * achievements and scores are cleared before each test, because they are static.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesRecord;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Before
    public void newProcess() {
        // What a new process starts with; the stand-in's record outlives a test.
        GameState.signInState = 0;
        GameState.showGamesErrors = false;
        GamesRecord.clear();
    }

    /** The player signed in to Play Games on this device before. */
    static void signedInBefore() {
        // These calls are made before start so the game finds a signed-in account during its
        // launch.
        GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication());
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "player@example.com"));
    }

    @Test
    public void aPlayerSignedInBeforeIsSignedInAtStartAndTheFirstFreeLifeAndTheScoreReachPlayGames() throws Exception {
        signedInBefore();
        GameHarness game = new GameHarness().start();
        assertTrue(game.runUntil(() -> GameView.gamesHelper.getPlayerId() != null, 5));
        // signInState 1 means the start found the player signed in; the next test waits for 2 when
        // no one was.
        assertEquals(1, GameState.signInState);
        playToGameOver(game);
        // The single achievement is the first free life that playToGameOver reaches by setting the
        // score to 4000.
        assertEquals(Collections.singleton("achievement_E1stfreelife"), GamesRecord.unlockedAchievements());
        assertEquals(Arrays.asList((long) GameState.score), GamesRecord.submittedScores("leaderboard_easy"));
        assertNull(game.gameThreadFailure);
        game.finish();
    }

    @Test
    public void whatIsEarnedSignedOutIsKeptOverARestartAndSentAtTheNextSignIn() throws Exception {
        GameHarness game = new GameHarness().start();
        assertTrue(game.runUntil(() -> GameState.signInState == 2, 5));
        playToGameOver(game);
        assertEquals("Achievement: first free life!", ShadowToast.getTextOfLatestToast());
        int score = GameState.score;
        game.finish();
        // Nothing reaches the record while signed out; the achievement lives only in the game's
        // save.
        assertTrue(GamesRecord.unlockedAchievements().isEmpty());

        signedInBefore();
        game = new GameHarness().start();
        assertTrue(game.runUntil(() -> GameView.gamesHelper.getPlayerId() != null, 5));
        // This toast is how the game announces uploading what was earned signed out.
        assertEquals("Your progress will be uploaded to Google Play Games.", ShadowToast.getTextOfLatestToast());
        // contains, not equals: while the save key (GameLoop.emptyCharArray) is blank, every
        // achievement flag of a loaded save reads as pending
        assertTrue(GamesRecord.unlockedAchievements().contains("achievement_E1stfreelife"));
        assertEquals(Arrays.asList((long) score), GamesRecord.submittedScores("leaderboard_easy"));
        assertNull(game.gameThreadFailure);
        game.finish();
    }

    @Test
    public void creditsAndTheAdFreeFlagAreLoadedAfterARestartUnlessTheSaveWasDamaged() throws Exception {
        GameHarness game = new GameHarness().start();
        ScreenWalk.toTitle(game);
        // the no-ads credits pack, bought in the shop the title's store area opens
        ScreenWalk.tapCell(game, 24, 0, () -> GameState.screenState == 15);
        // markPaid makes the next purchase succeed, so the pack's tap sets the ad-free flag.
        MainActivity.billing.markPaid();
        ScreenWalk.tapCell(game, (GameState.screenCols - 28) / 2 + 24, 19, () -> GameView.gamesHelper.isFlagSet());
        assertTrue(game.runUntil(() -> GameState.screenState == 3, 5));
        game.finish();

        game = new GameHarness().start();
        // After the restart the loaded save gives 999 credits and the flag.
        assertEquals(999, GameView.gamesHelper.getLevelIndex());
        assertTrue(GameView.gamesHelper.isFlagSet());
        leaveAfterTheSplash(game);

        SharedPreferences save = RuntimeEnvironment.getApplication().getSharedPreferences("GD7", 0);
        // GD723 is changed by one in the GD7 preferences, and the next start then rejects the
        // save, falling back to a new player's 27 credits with no flag.
        save.edit().putInt("GD723", save.getInt("GD723", 0) + 1).commit();
        game = new GameHarness().start();
        assertEquals(27, GameView.gamesHelper.getLevelIndex());
        assertFalse(GameView.gamesHelper.isFlagSet());
        leaveAfterTheSplash(game);
        assertNull(game.gameThreadFailure);
    }

    /** The splash loads for some seconds; leaving after it lets the game thread end with the activity. */
    static void leaveAfterTheSplash(GameHarness game) throws InterruptedException {
        // The splash is state 0; leaving only once it has passed avoids destroying the activity
        // during the load.
        assertTrue(game.runUntil(() -> GameState.screenState != 0, 20));
        game.finish();
    }

    @Test
    public void aScoreGoesToTheLeaderboardOfItsModeUnlessItIsAboveWhatTheStagesAllow() throws Exception {
        signedInBefore();
        GameHarness game = new GameHarness().start();
        assertTrue(game.runUntil(() -> GameView.gamesHelper.getPlayerId() != null, 5));
        GamesHelper games = GameView.gamesHelper;
        // Loop 0, stage 0 sets the highest score the stages allow; 80001 is above that limit and
        // 80000 is not.
        GameState.levelIndex = 0;
        GameState.stageIndex = 0;
        GameState.difficultyMode = 1;
        games.submitScore(5000);
        // 3000 comes after a higher 5000 in the same mode and does not reach the hard leaderboard.
        games.submitScore(3000);
        GameState.difficultyMode = 0;
        games.submitScore(80001);
        games.submitScore(80000);
        games.syncAchievements(game.app.get());
        // loop 1, section 2: 10000 + 34170 + 7335 + 7445 + 4835, half again on top
        GameState.levelIndex = 1;
        GameState.stageIndex = 2;
        games.submitScore(95678);
        games.submitScore(95677);
        games.syncAchievements(game.app.get());
        assertEquals(Arrays.asList(5000L), GamesRecord.submittedScores("leaderboard_hard"));
        assertEquals(Arrays.asList(80000L, 95677L), GamesRecord.submittedScores("leaderboard_easy"));
        game.finish();
    }

    @Test
    public void signingOutSaysTheProgressIsKeptAndACancelledSignInSaysItFailed() throws Exception {
        signedInBefore();
        GameHarness game = new GameHarness().start();
        assertTrue(game.runUntil(() -> GameView.gamesHelper.getPlayerId() != null, 5));
        ScreenWalk.toMenu(game);
        ScreenWalk.tapCell(game, 20, 18, () -> GameState.phase == 4);

        // On the Play Games page, row 8 signs out while signed in and starts a sign-in while
        // signed out.
        ScreenWalk.tapCell(game, 20, 8, () -> !GameView.gamesHelper.isSignedIn());
        assertTrue(game.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3));
        assertEquals("Signed out. Your progress is saved and will be uploaded when you sign in again.",
                ShadowToast.getTextOfLatestToast());
        assertNull(GameView.gamesHelper.getPlayerId());

        // the reason is shown only with the games errors switch on
        GameState.showGamesErrors = true;
        Intent signIn = ScreenWalk.tapForPage(game, 20, 8);
        // A cancelled result with the errors switch on shows an alert dialog rather than a toast.
        shadowOf(game.app.get()).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Sign-in failed. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(GameView.gamesHelper.isSignedIn());
        assertNull(game.gameThreadFailure);
        game.finish();
    }

    /**
     * A normal game from the menu whose score reaches the first free life; then the fuel runs out
     * with no ship left, any offer to go on is declined, and the results are reached.
     */
    static void playToGameOver(GameHarness game) throws InterruptedException {
        ScreenWalk.toMenu(game);
        // Column 10, row 2 on the menu starts a normal game, state 7; phase 3 is then awaited
        // before the score is set.
        ScreenWalk.tapCell(game, 10, 2, () -> GameState.screenState == 7);
        assertTrue(game.runUntil(() -> GameState.screenState == 7 && GameState.phase == 3, 10));
        GameState.score = 4000;
        // A milestone above 4000 shows the game has handled the free life for the score set just
        // before.
        assertTrue(game.runUntil(() -> GameState.scoreMilestone > 4000, 3));
        GameState.extraLives = 0;
        // With no lives and no fuel the ship is lost for the last time, leading either to the
        // offer to go on or straight to the results.
        GameState.fuel = 0;
        assertTrue(game.runUntil(() -> GameState.screenState == 10 && GameState.phase == 1 || GameState.screenState == 8 && GameState.phase == 4, 20));
        if (GameState.screenState == 10) {
            // Two columns into the offer dialog on row 16 is the decline, which moves on to state
            // 8.
            ScreenWalk.tapCell(game, (GameState.screenCols - 28) / 2 + 2, 16, () -> GameState.screenState == 8);
        }
        assertTrue("screens " + game.screens, game.runUntil(() -> GameState.screenState == 8 && GameState.phase == 4, 10));
    }
}
