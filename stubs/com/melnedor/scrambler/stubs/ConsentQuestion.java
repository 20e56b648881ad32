package com.melnedor.scrambler.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the question that an ad-consent service shows: two plain choices, agree and
 * disagree, whose answer goes to the listener.
 */
public class ConsentQuestion {

    public interface Listener {
        void onAnswer(boolean agreed);
    }

    public static AlertDialog ask(Activity activity, final Listener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage("May our partners show you ads that are personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAnswer(true);
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAnswer(false);
                    }
                })
                .show();
    }
}
