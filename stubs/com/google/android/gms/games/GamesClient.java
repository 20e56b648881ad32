// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    /** The stand-in shows no popups; it keeps the view in GamesRecord. */
    public Task<Void> setViewForPopups(View view) {
        GamesRecord.popupView = view;
        return Tasks.forResult(null);
    }
}
