// Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
// serves. It reaches no store and answers unpaid: every billing flow ends with USER_CANCELED and
// no purchase. Only a test's own call to grantNextPurchaseForTesting makes the next flow end with
// a purchase of its product; no start, setting or class of the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static boolean nextPurchaseGranted = false;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no purchases listener, unlike the library, whose build throws when none
         * is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: the next billing flow ends with a purchase of its product.
     */
    public static void grantNextPurchaseForTesting() {
        nextPurchaseGranted = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup reports OK at once, on the caller's thread, with no service to bind; the library
        // connects to Play asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchaseGranted) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        nextPurchaseGranted = false;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        purchases.add(purchase);
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        // The history holds only the purchases this client instance made, and productType is
        // ignored; the library reads the user's history from Google Play.
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            records.add(new PurchaseHistoryRecord(purchase.getPurchaseToken()));
        }
        historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }
}
