package com.melnedor.scrambler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The start: keeps the consent answer and hosts the game.
 */
public class MainActivity extends Activity {

    static MainActivity instance;
    static MainActivity activity;
    static Boolean consentStatus;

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
    }
}
