/*
 * Plays whole games end to end under Robolectric through a GameHarness, driving the real activity
 * with touches, key events and a joystick MotionEvent, and judging the outcome from GameState's
 * static fields, the ObjectLayer slot array and the SoundPool shadow's playback log. Each game
 * test starts a harness, reaches the main menu with toMainMenu, plays, reaches the high-score page
 * with endGame, and finishes the harness before checking gameThreadFailure. GameState is static,
 * so what one run leaves behind is still there when the next harness starts, which drawnShipY
 * works around and the restart checks rely on. The third test starts no harness and calls private
 * ObjectLayer methods by reflection on hand-filled arrays.
 */
package com.melnedor.scrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Whole games from the title, played with touches, keys and a gamepad as a player would. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * The harness of the running test, replaced when a test restarts the game; every helper below
     * reaches the activity through it.
     */
    private GameHarness game;

    @Test
    public void aNormalGameFliesFightsAndDiesIntoTheHighScoreTableThatOutlivesARestart() throws Exception {
        game = new GameHarness().start();
        // credits is the level index read on the title; toMainMenu spends one, so the index must
        // then be exactly one lower.
        int credits = toMainMenu();
        assertEquals(credits - 1, GameView.gamesHelper.getLevelIndex());
        // The main-menu cell that starts a normal game; the asserts that follow require
        // difficultyMode 0 and four extra lives.
        game.tapCell(10, 2);
        assertTrue(game.runUntil(() -> GameState.screenState == 7 && GameState.phase == 3, 10));
        assertEquals(0, GameState.difficultyMode);
        assertEquals(4, GameState.extraLives);

        // relative touch: the ship follows a finger on the left half up; the down key brings it down
        int y = drawnShipY();
        // Down at x 100 on the left half, then a move 50 pixels up: the ship must climb more than
        // 20 pixels above where it was drawn.
        game.touch(MotionEvent.ACTION_DOWN, 100, 200);
        // the finger moves once a frame has seen it down, where the ship's following starts
        assertTrue(game.runUntil(() -> (boolean) GameHarness.field(TextResources.class, "wasLeftDown", null), 2));
        game.touch(MotionEvent.ACTION_MOVE, 100, 150);
        assertTrue(game.runUntil(() -> shipY() < y - 20, 3));
        game.touch(MotionEvent.ACTION_UP, 100, 150);
        // top is read after the finger lifts, so only the down key moves the ship from here, and a
        // larger y means lower.
        int top = shipY();
        hold(KeyEvent.KEYCODE_DPAD_DOWN, 150);
        assertTrue(shipY() > top);

        // lasers and bombs, and a hit scores
        press(KeyEvent.KEYCODE_SPACE);
        press(KeyEvent.KEYCODE_ENTER);
        // objects(2) counts laser shots and objects(3) counts bombs in the live slots; both must
        // be present within two seconds of the presses.
        assertTrue(game.runUntil(() -> objects(2) > 0 && objects(3) > 0, 2));
        assertTrue(game.runUntil(() -> GameState.enemiesDestroyed > 0, 10));
        // A destroyed enemy must have added at least 50 to the score.
        assertTrue(GameState.score >= 50);
        // The engine is recognised by priority 2 with loop -1, which in SoundPool means repeat
        // until stopped.
        assertTrue("the engine loops", played(2, -1));
        // Both fire keys are released here, so none is still held through the crash and the
        // end-of-game screens.
        release(KeyEvent.KEYCODE_SPACE);
        release(KeyEvent.KEYCODE_ENTER);

        // a crash costs a ship
        assertTrue(game.runUntil(() -> GameState.phase == 4, 20));
        int spare = GameState.extraLives;
        assertTrue(game.runUntil(() -> GameState.phase == 3, 5));
        assertEquals(spare - 1, GameState.extraLives);

        // game over: the results, the offer declined, the score at its rank in the normal table
        int score = endGame();
        // One row of results and that score in the first slot of the normal table, while the first
        // slot of highScoresAlt, the brutal table, stays 0.
        assertEquals(1, GameState.rowCounter);
        assertEquals(score, GameState.highScores[0]);
        assertEquals(0, GameState.highScoresAlt[0]);
        game.finish();

        // Cleared in memory before a new harness starts, so the equality after start can only hold
        // if the score was stored and read back.
        GameState.highScores[0] = 0;
        game = new GameHarness().start();
        assertEquals(score, GameState.highScores[0]);
        game.finish();
        // Any failure the harness recorded from the game thread fails the test here, after both
        // harnesses have finished.
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void aBrutalGameWithTheJoystickAndAGamepadPausesMutesQuitsAndResumesFromTheMenu() throws Exception {
        // a returning player who mapped gamepad button A to bombs
        RuntimeEnvironment.getApplication().getSharedPreferences("scrambler", Context.MODE_PRIVATE).edit()
                .putInt("sessionCount", 4).putInt("optionToggle0", 1).commit();
        // The preferences are committed before the harness starts, so the game sees sessionCount 4
        // and optionToggle0 1 from launch.
        game = new GameHarness().start();
        toMainMenu();
        // This tap must switch touchMode to 1, the on-screen joystick, before the brutal game is
        // started at cell (12, 5).
        game.tapCell(12, 21);
        assertTrue(game.runUntil(() -> GameState.touchMode == 1, 2));
        game.tapCell(12, 5);
        assertTrue(game.runUntil(() -> GameState.screenState == 7 && GameState.phase == 3, 10));
        assertEquals(1, GameState.difficultyMode);
        // Brutal play is difficultyMode 1 and starts with two extra lives instead of the normal
        // four.
        assertEquals(2, GameState.extraLives);

        // the on-screen joystick pushed up, the gamepad stick pulled down, button A drops a bomb
        int y = drawnShipY();
        game.touch(MotionEvent.ACTION_DOWN, GameState.joystickCenterX, GameState.joystickCenterY);
        // Three cells above the joystick's centre; the ship must rise more than 20 pixels.
        game.touch(MotionEvent.ACTION_MOVE, GameState.joystickCenterX, GameState.joystickCenterY - 3 * GameState.cellSize);
        assertTrue(game.runUntil(() -> shipY() < y - 20, 3));
        game.touch(MotionEvent.ACTION_UP, GameState.joystickCenterX, GameState.joystickCenterY);
        int top = shipY();
        // stick sends AXIS_Y 1, fully down, and the ship must sink more than 20 pixels; 0
        // recentres the stick before the bomb press.
        stick(1f);
        assertTrue(game.runUntil(() -> shipY() > top + 20, 3));
        stick(0f);
        press(KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(game.runUntil(() -> objects(3) > 0, 2));
        release(KeyEvent.KEYCODE_BUTTON_A);

        // Back pauses; the sound row mutes; the arrow's option (resume) goes back to play in silence
        game.app.get().onBackPressed();
        assertTrue(game.runUntil(() -> GameState.screenState == 9, 2));
        // The 300 ms sleep proves the pause holds by itself rather than the game merely passing
        // through state 9.
        Thread.sleep(300);
        assertEquals(9, GameState.screenState);
        // The sound row's cell, ten columns right of the screen's centre on row 17.
        game.tapCell(GameState.screenCols / 2 + 10, 17);
        assertTrue(game.runUntil(() -> GameState.muted, 2));
        // ScreenWalk.key resends Enter until play is back, since one press can be lost between
        // frames.
        ScreenWalk.key(game, KeyEvent.KEYCODE_ENTER, () -> GameState.screenState == 7 && GameState.phase == 3);
        // The log is cleared only once play is back, so an empty log 300 ms later shows that muted
        // play asked for no sound.
        GameHarness.sounds().clearPlayed();
        Thread.sleep(300);
        assertEquals(7, GameState.screenState);
        assertTrue(GameHarness.playbacks().isEmpty());

        // Back again and quit: the game is kept, and the menu resumes it with its score and mode
        game.app.get().onBackPressed();
        assertTrue(game.runUntil(() -> GameState.screenState == 9, 2));
        int score = GameState.score;
        // DPAD_LEFT must set AdRewardFlow's private pauseSelection to 0; Enter on it then leaves
        // for the title's screenState 3.
        ScreenWalk.key(game, KeyEvent.KEYCODE_DPAD_LEFT, () -> (int) GameHarness.field(AdRewardFlow.class, "pauseSelection", GameView.adRewardFlow) == 0);
        ScreenWalk.key(game, KeyEvent.KEYCODE_ENTER, () -> GameState.screenState == 3);
        toMainMenu();
        // The menu cell that resumes the kept game, which must come back in phase 1 with the same
        // score and difficultyMode 1.
        game.tapCell(12, 15);
        assertTrue(game.runUntil(() -> GameState.screenState == 7 && GameState.phase == 1, 5));
        assertEquals(score, GameState.score);
        assertEquals(1, GameState.difficultyMode);

        // its end goes into the brutal table
        int last = endGame();
        assertEquals(last, GameState.highScoresAlt[0]);
        game.finish();
        assertNull(game.gameThreadFailure);
    }

    @Test
    public void aShotThatTakesAGroundTargetInsideTheGroundFreesItsSlotOnce() throws Exception {
        // The GameState arrays are allocated directly, since no harness has started the game to
        // fill them.
        GameState.terrainData = new byte[2968];
        GameState.objectData = new byte[1484];
        GameState.boardCells = new short[37100];
        GameState.childrenBlocked = false;
        // Built with a null argument and reset; spawnChild and updateType2 are private, so both
        // are reached by reflection.
        ObjectLayer layer = new ObjectLayer(null);
        layer.reset();
        Method spawnChild = ObjectLayer.class.getDeclaredMethod("spawnChild");
        Method updateType2 = ObjectLayer.class.getDeclaredMethod("updateType2", int.class);
        spawnChild.setAccessible(true);
        updateType2.setAccessible(true);
        // spawnChild fills the slot starting at index 8 (slots are 8 entries wide, as objects()
        // walks them), and positions 8 and 9 are then overwritten by hand.
        spawnChild.invoke(layer);
        float[] positions = (float[]) GameHarness.field(ObjectLayer.class, "positions", layer);
        // the shot's centre (128, 132): a fuel tank at 80..207 in map column 1, the floor at 80
        positions[8] = 96;
        positions[9] = 100;
        // These bytes set up the tank and the floor in map column 1 as the comment above
        // describes.
        GameState.objectData[2] = 1;
        GameState.objectData[3] = 10;
        GameState.terrainData[5] = 10;
        // One update must clear the slot's type and bring childCount back to 0, not below, so the
        // slot is freed exactly once.
        updateType2.invoke(layer, 8);
        assertEquals(0, ((short[]) GameHarness.field(ObjectLayer.class, "objectData", layer))[8]);
        assertEquals(0, (int) GameHarness.field(ObjectLayer.class, "childCount", layer));
        // the player and the tank's explosion
        assertEquals(2, (int) GameHarness.field(ObjectLayer.class, "activeCount", layer));
    }

    // from the title, a key opens the main menu (spending a credit); returns the credits before
    private int toMainMenu() throws InterruptedException {
        // Up to 30 s for the title, screenState 3 in phase 1.
        assertTrue(game.runUntil(() -> GameState.screenState == 3 && GameState.phase == 1, 30));
        // Read before the key, so the caller can check that exactly one credit was spent.
        int credits = GameView.gamesHelper.getLevelIndex();
        press(KeyEvent.KEYCODE_DPAD_UP);
        release(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(game.runUntil(() -> GameState.screenState == 6 && GameState.phase == 2, 10));
        return credits;
    }

    // plays on to game over, declines the end-of-game offers and the offer to share the new first
    // place on the high-score page
    private int endGame() throws InterruptedException {
        ScreenWalk.toHighScores(game);
        assertTrue(game.runUntil(ScreenWalk::sharePanelShown, 3));
        game.app.get().onBackPressed();
        assertTrue(game.runUntil(() -> !ScreenWalk.sharePanelShown(), 3));
        // the score as the results left it
        return GameState.score;
    }

    private void press(int code) throws InterruptedException {
        // Goes through the activity's dispatchKeyEvent; the 50 ms after it gives the game thread
        // frames to see the key before the next event.
        game.app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Thread.sleep(50);
    }

    private void release(int code) throws InterruptedException {
        game.app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Thread.sleep(50);
    }

    private void hold(int code, int ms) throws InterruptedException {
        // Held for ms beyond press's own 50 ms, so hold(code, 150) keeps the key down for about
        // 200 ms.
        press(code);
        Thread.sleep(ms);
        release(code);
    }

    private void stick(float y) {
        // A single pointer of unknown tool type carrying only AXIS_Y, sent from SOURCE_JOYSTICK to
        // onGenericMotionEvent, the path a gamepad stick takes instead of touch.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        game.app.get().onGenericMotionEvent(event);
    }

    private static int shipY() {
        return GameState.playerScreenY;
    }

    // the ship's height once this run has drawn it: until then it is where the last run left it
    private int drawnShipY() throws InterruptedException {
        int frame = GameState.frameCounter;
        // Two counted frames past the current one mean at least one whole frame of this run has
        // placed the ship.
        assertTrue(game.runUntil(() -> GameState.frameCounter - frame >= 2, 2));
        return shipY();
    }

    // objects of a type in play: 2 laser shots, 3 bombs
    private static int objects(int type) {
        // Reads the running game's private array on each call, so repeated runUntil polls see new
        // shots; the first entry of every 8 is a slot's type.
        short[] slots = (short[]) GameHarness.field(ObjectLayer.class, "objectData", GameView.objectLayer);
        int n = 0;
        for (int i = 0; i < slots.length; i += 8) {
            n += slots[i] == type ? 1 : 0;
        }
        return n;
    }

    // whether SoundPool was asked for a sound of this priority and loop count
    private static boolean played(int priority, int loop) {
        // Scans every playback the SoundPool shadow recorded since the harness started or since
        // the last clearPlayed.
        for (ShadowSoundPool.Playback playback : GameHarness.playbacks()) {
            if (playback.priority == priority && playback.loop == loop) {
                return true;
            }
        }
        return false;
    }
}
