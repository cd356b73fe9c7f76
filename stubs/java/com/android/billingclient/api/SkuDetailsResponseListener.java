// A stand-in for Play Billing 1.x's SkuDetailsResponseListener, for the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
