// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class LeaderboardsClient {
    /** Action of the intent that getAllLeaderboardsIntent answers with. */
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.standin.SHOW_LEADERBOARDS";
    private final Context context;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!Games.isSignedIn(context, account))
            return Games.signInRequired();
        // Already complete on return, unlike the library's task, which resolves after a call to
        // the games service.
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    /** Fire and forget, as in the library: dropped when the account is no longer signed in. */
    public void submitScore(String leaderboardId, long score) {
        if (!Games.isSignedIn(context, account))
            return;
        if (!GamesRecord.SCORES.containsKey(leaderboardId))
            GamesRecord.SCORES.put(leaderboardId, new ArrayList<Long>());
        GamesRecord.SCORES.get(leaderboardId).add(score);
    }
}
