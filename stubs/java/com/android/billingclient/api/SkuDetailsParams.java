// A stand-in for Play Billing 1.x's SkuDetailsParams, for the members this project calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder fills one instance that build returns; setSkusList copies the list.
 */
public class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
