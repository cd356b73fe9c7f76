// A stand-in for Google Play services' GoogleAuthException, for the members
// GoogleAccountCredential (google-api-client-android) uses.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
