// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It reaches no store and answers unpaid: see BillingClient.
package com.android.billingclient.api;

/**
 * Holds only the token; the library's record also names its products.
 */
public class PurchaseHistoryRecord {
    private final String purchaseToken;

    PurchaseHistoryRecord(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
