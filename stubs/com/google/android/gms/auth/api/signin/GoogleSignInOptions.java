// Stand-in for Google sign-in (play-services-auth), which no registry serves here: only what the app calls.
// The stand-in signs in one account name whatever the options, so they carry nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        /**
         * Copies nothing from the options handed in, unlike the library's builder, which starts
         * from them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
