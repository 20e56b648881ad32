// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    /** The player of an account: an opaque id made from the account name, the same for the same account. */
    Player(String accountName) {
        // Made from the account name alone, unlike the service, which assigns the id.
        playerId = "g" + (accountName.hashCode() & 0x7fffffff);
    }

    public String getPlayerId() {
        return playerId;
    }
}
