package com.melnedor.scrambler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.appodeal.ads.Appodeal;
import com.melnedor.scrambler.stubs.BillingService;
import com.melnedor.scrambler.stubs.ConsentQuestion;

/**
 * The start: asks for ad consent where the locale needs it, keeps the answer, and hosts the game.
 */
public class MainActivity extends Activity {

    static MainActivity instance;
    static MainActivity activity;
    static Boolean consentStatus;
    static BillingService billing;

    GameView controller;
    final FrameTimer frameTimer = new FrameTimer();
    private volatile boolean purchaseFinished;

    /** Paces the game's modal loops to one frame and holds them while the game is paused. */
    class FrameTimer {
        void waitForFrame() {
            controller.waitIfPaused();
            SystemClock.sleep(16);
        }
    }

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
        if (preferences.contains("consent")) {
            consentStatus = preferences.getBoolean("consent", false);
        }

        // A paid purchase brings 999 credits and no ads.
        billing = new BillingService(new BillingService.PurchaseListener() {
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    GameView.buttonPanel.setLevelIndex(999);
                    GameView.buttonPanel.setFlagOn();
                }
                purchaseFinished = true;
            }
        });
        Appodeal.setVideoListener(new Appodeal.VideoListener() {
            public void onVideoClosed(boolean finished) {
                GameState.videoCompleted = finished;
                GameState.videoClosed = true;
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        controller = new GameView(this, metrics.widthPixels, metrics.heightPixels);
        setContentView(controller);
        GameState.bluetoothConnected = GameView.getGameControllerId();

        if (consentStatus == null && controller.isEuCountry(this)) {
            ConsentQuestion.ask(this, new ConsentQuestion.Listener() {
                public void onAnswer(boolean agreed) {
                    startActivity(GDPRResultActivity.createIntent(MainActivity.this, agreed));
                    finish();
                }
            });
        } else {
            // The silent sign-in at start; a failure here leaves signInState 2 for the title's one retry.
            GameView.buttonPanel.signIn();
            controller.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameView.buttonPanel.onActivityResult(requestCode, resultCode, data);
    }

    /** The exit screen's back icon leaves the app. */
    void onBackTouched() {
        GameView.buttonPanel.logExitEvent();
        finish();
    }

    void prepareShop() {
        purchaseFinished = false;
    }

    boolean isPurchaseFinished() {
        return purchaseFinished;
    }
}
