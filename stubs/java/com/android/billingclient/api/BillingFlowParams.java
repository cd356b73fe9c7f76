// A stand-in for Play Billing 1.x's BillingFlowParams, for the members this project calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku;
    String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
