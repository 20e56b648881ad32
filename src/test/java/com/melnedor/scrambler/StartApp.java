package com.melnedor.scrambler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Started " + app.getClass().getSimpleName() + ", consent answer: " + MainActivity.consentStatus);
    }
}
