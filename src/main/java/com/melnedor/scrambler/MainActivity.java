/*
 * Starts the game: on a first start in a consent region it asks the ad-consent question and
 * finishes, and otherwise it signs in and starts the GameView. The answer returns through the
 * result_gdpr extra and is kept in the activity's preferences, so later starts skip the question.
 * Lifecycle callbacks are forwarded to the view. Key, gamepad and Back events only set flags in
 * GameState, and the screens read and clear those flags on their own thread. Purchase and video
 * callbacks also report through GameState and purchaseFinished, which the shop polls after
 * prepareShop has reset it.
 */
package com.melnedor.scrambler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.appodeal.ads.Appodeal;
import com.melnedor.scrambler.stubs.BillingService;
import com.melnedor.scrambler.stubs.ConsentQuestion;

/**
 * The start: asks for ad consent where the locale needs it, keeps the answer, and hosts the game.
 */
public class MainActivity extends Activity {

    /**
     * onCreate sets this and activity to the same object before anything else, so the static
     * getters below are valid only after an instance has been created.
     */
    static MainActivity instance;
    static MainActivity activity;
    /**
     * Stays null until a consent answer has been stored or passed in; onCreate asks the question
     * only while it is null.
     */
    static Boolean consentStatus;
    static BillingService billing;

    GameView controller;
    final FrameTimer frameTimer = new FrameTimer();
    /**
     * The billing callback writes it and the shop reads it, which can happen on different threads,
     * hence volatile; prepareShop clears it before each visit.
     */
    private volatile boolean purchaseFinished;

    /** Paces the game's modal loops to one frame and holds them while the game is paused. */
    class FrameTimer {
        /**
         * Blocks while the view is paused, then sleeps 16 ms, so a loop that calls this once per
         * pass runs at about 60 passes a second.
         */
        void waitForFrame() {
            controller.waitIfPaused();
            SystemClock.sleep(16);
        }
    }

    /**
     * Builds the intent that restarts this activity with a consent answer; onCreate then stores
     * that answer under the consent key.
     */
    public static Intent createIntent(Context context, boolean agreed) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("result_gdpr", agreed);
        return intent;
    }

    static Context getContext() {
        return instance;
    }

    static Context getAppContext() {
        return instance.getApplicationContext();
    }

    static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = activity = this;

        // Coming back from GDPRResultActivity, the answer is stored for later starts.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (getIntent().hasExtra("result_gdpr")) {
            preferences.edit().putBoolean("consent", getIntent().getBooleanExtra("result_gdpr", false)).apply();
        }
        // Without a stored key, consentStatus keeps its earlier static value, which is null in a
        // fresh process, and that makes the question appear further down.
        if (preferences.contains("consent")) {
            consentStatus = preferences.getBoolean("consent", false);
        }

        // A paid purchase brings 999 credits and no ads; the shop leaves once it is granted.
        billing = new BillingService(new BillingService.PurchaseListener() {
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    GameView.gamesHelper.setLevelIndex(999);
                    GameView.gamesHelper.setFlagOn();
                    // Set last, after the credits and the flag, so a shop that sees it already
                    // reads the granted state.
                    purchaseFinished = true;
                }
            }
        });
        Appodeal.setVideoListener(new Appodeal.VideoListener() {
            public void onVideoClosed(boolean finished) {
                GameState.videoCompleted = finished;
                GameState.videoClosed = true;
                // the offer screen waits on dialogState: 2 watched to the end, 3 skipped
                GameState.dialogState = finished ? 2 : 3;
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The view gets the full display size in pixels and is also the controller that the
        // lifecycle methods below drive.
        controller = new GameView(this, metrics.widthPixels, metrics.heightPixels);
        setContentView(controller);
        // Records whether a gamepad is attached at start; TextResources.detectGamepad checks again
        // later.
        GameState.bluetoothConnected = GameView.getGameControllerId();

        // The question comes up only when no answer is known and the view reports an EU country.
        // The game is not started on that path, because the answer relaunches the activity through
        // GDPRResultActivity and this instance finishes.
        if (consentStatus == null && controller.isEuCountry(this)) {
            ConsentQuestion.ask(this, new ConsentQuestion.Listener() {
                public void onAnswer(boolean agreed) {
                    startActivity(GDPRResultActivity.createIntent(MainActivity.this, agreed));
                    finish();
                }
            });
        } else {
            // The silent sign-in at start; a failure here leaves signInState 2 for the title's one retry.
            GameView.gamesHelper.signIn();
            controller.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step reaches the view after the superclass call, so the game thread
        // pauses with the activity and stops when it is destroyed.
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.stop();
    }

    @Override
    public void onBackPressed() {
        // Every screen handles Back itself.
        GameState.backPressed = true;
    }

    // Keys raise the press flags the screens read (the screens clear them); during play they also
    // hold the ship's flags. Gamepad A, B, X, Y and the left thumbstick fire lasers or bombs as the
    // gamepad screen maps them (optionToggle0-4: 0 lasers, 1 bombs).
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that onKey does not claim fall through to the superclass and keep their default
        // handling.
        return onKey(keyCode, event, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKey(keyCode, event, false) || super.onKeyUp(keyCode, event);
    }

    private boolean onKey(int keyCode, KeyEvent event, boolean down) {
        // A tap is only the first down event of a press, so auto-repeat and key-up give false. The
        // |= lines therefore keep a pending press and never clear it, while the held flags follow
        // the key both ways. For example, holding Up sets keyUp once and keeps upHeld true until
        // release.
        boolean tap = down && event.getRepeatCount() == 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                GameState.keyUp |= tap;
                GameState.upHeld = down;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                GameState.keyDown |= tap;
                GameState.downHeld = down;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                GameState.keyLeft |= tap;
                GameState.leftHeld = down;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                GameState.keyRight |= tap;
                GameState.rightHeld = down;
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Centre and Enter always fire bombs (1) and Space always fires lasers (0); the
                // gamepad buttons use the weapon set for them.
                GameState.keyCenter |= tap;
                GameState.actionA |= tap;
                fire(1, down, tap);
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                GameState.keyEnter |= tap;
                GameState.actionB |= tap;
                fire(1, down, tap);
                return true;
            case KeyEvent.KEYCODE_SPACE:
                GameState.keySpace |= tap;
                GameState.actionC |= tap;
                fire(0, down, tap);
                return true;
            case KeyEvent.KEYCODE_BUTTON_A:
                GameState.keyButtonA |= tap;
                GameState.confirmPressed |= tap;
                GameState.actionD |= tap;
                // fire tests only for 0, so an optionToggle value of 0 means lasers and any other
                // value means bombs.
                fire(GameState.optionToggle0, down, tap);
                return true;
            case KeyEvent.KEYCODE_BUTTON_B:
                GameState.keyButtonB |= tap;
                GameState.overlayHeld |= tap;
                fire(GameState.optionToggle1, down, tap);
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
                GameState.buttonXPressed |= tap;
                GameState.actionF |= tap;
                fire(GameState.optionToggle2, down, tap);
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
                GameState.buttonYPressed |= tap;
                GameState.actionE |= tap;
                fire(GameState.optionToggle3, down, tap);
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                fire(GameState.optionToggle4, down, tap);
                return true;
            case KeyEvent.KEYCODE_MENU:
                GameState.keyMenu |= tap;
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                GameState.keySearch |= tap;
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                GameState.keyEscape |= tap;
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_BREAK:
                GameState.keyPause |= tap;
                return true;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                GameState.keyExit |= tap;
                GameState.menuHeld |= tap;
                return true;
        }
        // Returning false makes onKeyDown and onKeyUp pass the key on to the superclass.
        return false;
    }

    // weapon 0 lasers, 1 bombs: held while the key is down, tapped on its first press
    private static void fire(int weapon, boolean down, boolean tap) {
        // Both flags are overwritten rather than ORed, so key-up clears them and a repeat event
        // clears the tap while the held flag stays.
        if (weapon == 0) {
            GameState.childHeld = down;
            GameState.childTapped = tap;
        } else {
            GameState.bombHeld = down;
            GameState.bombTapped = tap;
        }
    }

    // The left stick and the hat steer the ship; outside play the system turns them into the
    // arrow keys.
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only joystick move events are read here; other sources and actions get the default
        // handling.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
                || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return super.onGenericMotionEvent(event);
        }
        // Stick and hat are added, so either one alone or both together can pass the 0.5 dead
        // zone. For example, a stick at 0.3 with the hat at 1 gives 1.3 and holds right.
        float x = event.getAxisValue(MotionEvent.AXIS_X) + event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float y = event.getAxisValue(MotionEvent.AXIS_Y) + event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Axis moves latch like key taps until resetRoundFlags, while the held flags follow every
        // event, so centring the stick releases all four directions.
        GameState.axisXMoved |= Math.abs(x) > 0.5f;
        GameState.axisYMoved |= Math.abs(y) > 0.5f;
        GameState.leftHeld = x < -0.5f;
        GameState.rightHeld = x > 0.5f;
        GameState.upHeld = y < -0.5f;
        GameState.downHeld = y > 0.5f;
        // During play (screen 7) the event is consumed; on other screens it goes on to the
        // superclass.
        return GameState.screenState == 7 || super.onGenericMotionEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the games helper, whatever its request code.
        GameView.gamesHelper.onActivityResult(requestCode, resultCode, data);
    }

    /** The exit screen's back icon leaves the app. */
    void onBackTouched() {
        GameView.gamesHelper.logExitEvent();
        finish();
    }

    void prepareShop() {
        // Called before the shop opens, so a purchase that finished earlier does not make the shop
        // leave at once.
        purchaseFinished = false;
    }

    boolean isPurchaseFinished() {
        return purchaseFinished;
    }
}
