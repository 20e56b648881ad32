// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity.getApplicationContext(), account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity.getApplicationContext(), account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        // Here, and in getGamesClient, the activity and account are ignored, unlike the library,
        // which binds each client to them.
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity.getApplicationContext(), account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** A client acts only while its account is still the signed-in one. */
    static boolean isSignedIn(Context context, GoogleSignInAccount account) {
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        return current != null && current.getEmail().equals(account.getEmail());
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
