// Stand-in for Google sign-in (play-services-auth), which no registry serves here: only what the app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account name the sign-in answered with; the games stand-in derives the player from it. */
    public String getEmail() {
        // Gives the name even when no email was requested, unlike the library, which then gives
        // null.
        return email;
    }
}
