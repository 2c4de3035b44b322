// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It reaches no store and answers unpaid: see BillingClient.
package com.android.billingclient.api;

/**
 * Carries only the response code; the library's result also has a debug message.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
