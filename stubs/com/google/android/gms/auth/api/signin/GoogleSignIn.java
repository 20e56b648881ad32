// Stand-in for Google sign-in (play-services-auth), which no registry serves here: only what the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Extra of the sign-in result intent that names the chosen account; absent means cancelled. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.standin.ACCOUNT_NAME";
    /** Status of a cancelled sign-in (12501, as GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "gms_signin_standin";
    private static final String KEY_ACCOUNT = "account";
    /** The last context handed in: getSignedInAccountFromIntent gets none but must record the sign-in. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String name = prefs(context).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (TextUtils.isEmpty(name))
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        // Unlike the library, this fails unless getClient or getLastSignedInAccount ran first,
        // because only they supply the context the sign-in is saved through.
        if (appContext == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "no sign-in client made")));
        record(appContext, name);
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    /** Keeps the signed-in account name (null: signed out) in the app's own preferences file. */
    static void record(Context context, String name) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (name == null)
            editor.remove(KEY_ACCOUNT);
        else
            editor.putString(KEY_ACCOUNT, name);
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
