// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes {
    private GamesClientStatusCodes() {
    }

    /** The stand-in raises only common status codes, so their names serve. */
    public static String getStatusCodeString(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
