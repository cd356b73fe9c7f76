// A stand-in for Play Billing 1.x's PurchasesUpdatedListener, for the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
