package com.melnedor.scrambler;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a fresh process would, runs it in real time and records the screens. */
class GameHarness {

    final List<Integer> screens = new ArrayList<>();
    volatile Throwable gameThreadFailure;
    ActivityController<MainActivity> app;

    // the game a failed test left running, stopped before the next one starts
    private static GameHarness running;

    GameHarness start() throws InterruptedException {
        if (running != null) {
            running.finish();
        }
        running = this;
        // A new process starts on the splash screen.
        GameState.screenState = 0;
        GameState.phase = 0;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> gameThreadFailure = e);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return this;
    }

    /** Lets the game run until the condition holds or the seconds pass; true if it held. */
    boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            int screen = GameState.screenState;
            if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) {
                screens.add(screen);
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** A finger down at (x, y) pixels, held for a few frames so the game sees it, then lifted. */
    void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(100);
        touch(MotionEvent.ACTION_UP, x, y);
        Thread.sleep(50);
    }

    /** A tap in the middle of a cell of the game's grid. */
    void tapCell(int col, int row) throws InterruptedException {
        int cell = GameState.cellSize;
        tap(col * cell + cell / 2f, row * cell + cell / 2f);
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        app.get().controller.onTouchEvent(event);
        event.recycle();
    }

    void finish() throws InterruptedException {
        if (running == this) {
            running = null;
        }
        if (app.get().isDestroyed()) {
            return;
        }
        Thread game = app.get().controller.gameThread;
        app.pause().stop().destroy();
        // The thread ends after its current step; none may outlive the test.
        if (game != null) {
            game.join();
        }
    }
}
