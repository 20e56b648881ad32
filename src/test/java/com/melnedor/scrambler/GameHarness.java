/*
 * Runs the whole app inside a Robolectric test the way a fresh process would. start resets the
 * screen state, routes uncaught exceptions into gameThreadFailure and builds MainActivity, whose
 * game thread then runs in real time. Tests advance it with runUntil, which pumps the main looper
 * and records each new screen state, and feed it taps and key presses. finish or stop destroys the
 * activity and waits for the game thread to end. The static running field lets a new start stop a
 * game that a failed test left alive.
 */
package com.melnedor.scrambler;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts the app as a fresh process would, runs it in real time and records the screens. */
class GameHarness {

    /**
     * screens records each screen state as it changes, not every poll, so a run of 0, 0, 1, 1, 3
     * is kept as [0, 1, 3].
     */
    final List<Integer> screens = new ArrayList<>();
    /**
     * gameThreadFailure is volatile because the game thread's uncaught-exception handler writes it
     * while the test thread reads it.
     */
    volatile Throwable gameThreadFailure;
    ActivityController<MainActivity> app;

    // the game a failed test left running, stopped before the next one starts
    private static GameHarness running;

    GameHarness start() throws InterruptedException {
        // Only one game may run at a time; the static GameState would otherwise be shared by two
        // game threads.
        if (running != null) {
            running.finish();
        }
        running = this;
        // A new process starts on the splash screen.
        GameState.screenState = 0;
        GameState.phase = 0;
        // The handler is installed before setup so that it already covers the game thread setup
        // starts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> gameThreadFailure = e);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return this;
    }

    /** Lets the game run until the condition holds or the seconds pass; true if it held. */
    boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // With zero seconds the loop never runs and the result is false without the condition
        // being checked.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs the work the game posts to the main thread, such as
            // toasts, dialogs and activity starts, so conditions can see it.
            ShadowLooper.idleMainLooper();
            int screen = GameState.screenState;
            if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) {
                screens.add(screen);
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            // Polling every 10 ms leaves the game thread free to run between checks.
            Thread.sleep(10);
        }
        return false;
    }

    /** A finger down at (x, y) pixels, held for a few frames so the game sees it, then lifted. */
    void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The finger is held for 100 ms so that at least one game frame reads it as down.
        Thread.sleep(100);
        touch(MotionEvent.ACTION_UP, x, y);
        Thread.sleep(50);
    }

    /** A tap in the middle of a cell of the game's grid. */
    void tapCell(int col, int row) throws InterruptedException {
        int cell = GameState.cellSize;
        // With a cell size of 16, cell (20, 12) is tapped at pixel (328, 200).
        tap(col * cell + cell / 2f, row * cell + cell / 2f);
    }

    /** A key pressed and let go, as a player would. */
    void key(int code) throws InterruptedException {
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Thread.sleep(50);
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Thread.sleep(50);
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // The event goes straight to the controller's onTouchEvent, not through the view
        // hierarchy; it is recycled once handled.
        app.get().controller.onTouchEvent(event);
        event.recycle();
    }

    /** A private field of the game, read or set as its own code would. */
    static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null owner reads a static field; any reflection failure turns into an
            // AssertionError so that the test fails at that point.
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Class<?> type, String name, Object owner, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ShadowSoundPool sounds() {
        // soundPool is a static field of SoundManager, read with a null owner.
        return shadowOf((SoundPool) field(SoundManager.class, "soundPool", null));
    }

    // what SoundManager asked SoundPool to play (sounds loaded from assets have no path or resource)
    @SuppressWarnings("unchecked")
    static List<ShadowSoundPool.Playback> playbacks() {
        // The played list is copied, so plays made after this call do not change what the caller
        // holds.
        return new ArrayList<>((List<ShadowSoundPool.Playback>) field(ShadowSoundPool.class, "playedSounds", sounds()));
    }

    void finish() throws InterruptedException {
        // running is cleared only when it still points at this harness, so finishing an older
        // harness does not forget a newer one.
        if (running == this) {
            running = null;
        }
        stop(app);
    }

    /** Ends a started app as its process would, with its game thread. */
    static void stop(ActivityController<MainActivity> app) throws InterruptedException {
        // A destroyed activity has already been stopped, so calling stop twice does nothing more.
        if (app.get().isDestroyed()) {
            return;
        }
        // The thread is taken before destroy, while the controller still holds it.
        Thread game = app.get().controller.gameThread;
        app.pause().stop().destroy();
        // The thread ends after its current step; none may outlive the test.
        // A dialog's loop runs until it is answered: Back answers it.
        while (game != null && game.isAlive()) {
            GameState.backPressed = true;
            // Back is set again before every one-second join, since the game may clear it before
            // the loop holding the thread reads it.
            game.join(1000);
        }
    }
}
