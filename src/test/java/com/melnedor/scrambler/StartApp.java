/*
 * Runs the app in steps of 20 ms, idling the main looper each step so that work posted to it runs.
 * It logs a screen only when GameState.screenState changes.
 */
package com.melnedor.scrambler;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the app under Robolectric, lets it run, prints the screens
 * it reaches and writes the last frame to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set with -Dseconds; the default of 20 makes 1000 steps.
        int seconds = Integer.getInteger("seconds", 20);
        ShadowGameSurface.paced = true;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        int screen = -1;
        for (int i = 0; i < seconds * 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            if (GameState.screenState != screen) {
                screen = GameState.screenState;
                // The printed time is the step count over 50, so it leaves out the looper's own
                // work: step 150 prints 3.0 s.
                System.out.printf("%5.1f s  screen %d%n", i / 50.0, screen);
            }
        }
        Bitmap frame = ShadowGameSurface.lastFrame();
        // When no frame was drawn, no file is written and nothing is printed.
        if (frame != null) {
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("last frame: target/screen.png");
        }
        // Tears the activity down in lifecycle order.
        app.pause().stop().destroy();
    }
}
