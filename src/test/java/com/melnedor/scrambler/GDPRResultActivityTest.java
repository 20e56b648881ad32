/*
 * Checks the consent result screen: its text follows the boolean answer carried in its start
 * intent, and its close button starts MainActivity with that answer and finishes itself.
 * MainActivity keeps the answer in the static consentStatus and stores it, so a later start with
 * no intent extra reads the same answer back.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GDPRResultActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private GDPRResultActivity show(Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out and
        // clickable.
        return Robolectric.buildActivity(GDPRResultActivity.class, intent).setup().get();
    }

    private String text(GDPRResultActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void closingPassesTheAnswerToMainActivityWhichStoresIt() throws Exception {
        // createIntent with true carries an agreeing answer, which selects the agree text.
        GDPRResultActivity screen = show(GDPRResultActivity.createIntent(context, true));
        assertEquals(context.getString(R.string.gdpr_agree_text), text(screen));
        assertEquals("CLOSE", ((TextView) screen.findViewById(R.id.tv_close)).getText().toString());

        screen.findViewById(R.id.ll_button_close).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The intent the close button started is the one used to launch MainActivity, so the
        // answer reaches it only through that intent.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(Boolean.TRUE, MainActivity.consentStatus);
        // one game at a time, as in one process: its thread ends before the next start
        GameHarness.stop(first);
        // A later plain start reads the stored answer.
        MainActivity.consentStatus = null;
        // This start has no answer in its intent, so the TRUE it yields can come only from
        // storage.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Boolean.TRUE, MainActivity.consentStatus);
    }

    @Test
    public void disagreeingOrMissingAnswerShowsTheDisagreeText() {
        String disagree = context.getString(R.string.gdpr_disagree_text);
        assertEquals(disagree, text(show(GDPRResultActivity.createIntent(context, false))));
        // An intent with no answer at all is treated like a refusal.
        assertEquals(disagree, text(show(new Intent(context, GDPRResultActivity.class))));
    }
}
