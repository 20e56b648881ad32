/*
 * Checks how the app starts: left alone, it walks through its first screen states in order up to
 * state 5, and its consent question depends on the device locale. In an EU locale with no answer,
 * a dialog asks before any game thread starts, and refusing starts the result screen with false
 * and finishes MainActivity. An answer already in the start intent, or a locale outside the EU,
 * skips the question and the game runs.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void leftAloneTheGameGoesFromTheSplashThroughTheTitlesToTheHighScoresAndTheDemo() throws Exception {
        GameHarness game = new GameHarness().start();
        // Forty seconds covers every timed screen on the way to state 5.
        boolean demo = game.runUntil(() -> GameState.screenState == 5, 40);
        game.finish();
        assertTrue("screens seen: " + game.screens, demo);
        // The exact list, with no state repeated or skipped, checks the order of the screens as
        // well as their end.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), game.screens);
        assertNull(game.gameThreadFailure);
        // A non-null last frame shows that the game drew to its surface.
        assertTrue(ShadowGameSurface.lastFrame() != null);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void anEuUserWithNoStoredAnswerIsAskedFirstAndTheAnswerReachesTheResultScreen() throws Exception {
        // consentStatus is static, so it is cleared to make this start find no answer.
        MainActivity.consentStatus = null;
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The game thread is null because it is not started while the question is open.
        assertEquals(null, app.controller.gameThread);

        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GDPRResultActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so reading false shows that the refusal was put in the
        // intent.
        assertEquals(false, next.getBooleanExtra("result_gdpr", true));
        assertTrue(app.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void anEuUserWithAStoredAnswerIsNotAskedAgain() throws Exception {
        MainActivity.consentStatus = null;
        GameHarness answered = new GameHarness();
        // This start goes through createIntent rather than start, so the screen state is not
        // reset; finish still stops it.
        answered.app = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), true)).setup();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(answered.app.get().controller.running);
        answered.finish();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aUserOutsideTheEuIsNotAsked() throws Exception {
        // A user outside the EU must get no dialog even with consentStatus cleared.
        MainActivity.consentStatus = null;
        GameHarness game = new GameHarness().start();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(game.app.get().controller.running);
        game.finish();
    }
}
