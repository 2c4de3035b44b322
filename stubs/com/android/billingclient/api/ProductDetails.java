// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It reaches no store and answers unpaid: see BillingClient.
package com.android.billingclient.api;

/**
 * Holds only the id, with none of the title, price or offer details of the library's class.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
