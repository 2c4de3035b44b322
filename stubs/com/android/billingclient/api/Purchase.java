// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It reaches no store and answers unpaid: see BillingClient.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * Has no PENDING state as the library does, so no purchase can wait for payment.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED, never pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        // True only after acknowledgePurchase on the same client with this token.
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
