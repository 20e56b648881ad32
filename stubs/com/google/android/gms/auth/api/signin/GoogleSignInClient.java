// Stand-in for Google sign-in (play-services-auth), which no registry serves here: only what the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Action of the interactive sign-in request; its answer is a result intent with GoogleSignIn.EXTRA_ACCOUNT_NAME. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.standin.SIGN_IN";
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the account of an earlier sign-in; fails with SIGN_IN_REQUIRED when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.record(context, null);
        return Tasks.forResult(null);
    }
}
