/*
 * Receives the result of one fingerprint scan that startAuthentication starts for the Activity
 * passed in. A match finishes that Activity. Errors, hints and a non-matching finger are written
 * to its errorText view.
 */
package com.apps.ips.teacheraidepro3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.TextView;

/**
 * Listens to one fingerprint authentication for the lock screen: success finishes the lock,
 * failures and hints are shown in its errorText view.
 */
@TargetApi(23)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private Context context;

    public FingerprintAuthCallback(Context context) {
        this.context = context;
    }

    public void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // A new CancellationSignal is made per call and not kept, so nothing here can cancel the
        // scan; flags are 0.
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        showError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(context.getString(R.string.AuthenticationFailed));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        ((Activity) context).finish();
    }

    /**
     * Both the cast and the view lookup need the context to be an Activity whose layout has an
     * errorText TextView.
     */
    private void showError(CharSequence message) {
        ((TextView) ((Activity) context).findViewById(R.id.errorText)).setText(message);
    }
}
