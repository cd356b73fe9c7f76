// A stand-in for Play Billing 1.x's BillingClientStateListener, for the members this project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
