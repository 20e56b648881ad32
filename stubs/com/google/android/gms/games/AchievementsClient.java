// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    /** Action of the intent that getAchievementsIntent answers with. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS";
    private final Context context;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        if (!Games.isSignedIn(context, account))
            return Games.signInRequired();
        // Already complete on return, unlike the library's task, which resolves after a call to
        // the games service.
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** Fire and forget, as in the library: dropped when the account is no longer signed in. */
    public void unlock(String id) {
        if (Games.isSignedIn(context, account))
            GamesRecord.UNLOCKED.add(id);
    }
}
