// A stand-in for Play Billing 1.x's Purchase, for the members this project calls.
// Only tests make one (for BillingClient.setTestPurchases); the stand-in itself never does.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String packageName;
    private final String sku;
    private final boolean autoRenewing;

    /**
     * Takes its fields directly, unlike the real Purchase, which is built from the purchase's JSON
     * and its signature.
     */
    public Purchase(String packageName, String sku, boolean autoRenewing) {
        this.packageName = packageName;
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
