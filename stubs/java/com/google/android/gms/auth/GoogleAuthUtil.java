// A stand-in for Google Play services' GoogleAuthUtil, for the members GoogleAccountCredential
// (google-api-client-android) calls. It makes its own token string, with no network.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        return "stand-in-token:" + accountName + ":" + scope;
    }

    /**
     * Does nothing, unlike the real call, which clears the token from the device's cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
