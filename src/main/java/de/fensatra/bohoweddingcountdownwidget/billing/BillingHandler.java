/*
 * Wraps a Play Billing client tied to one activity for in-app purchases. The constructor builds
 * the client, with this object as its purchase listener, and starts the connection. buyInApp looks
 * up one product's details and opens the purchase screen. The outcome comes back asynchronously in
 * onPurchasesUpdated, which reports each bought product to the BillingCallback and then
 * acknowledges it. lastTryToBuy is shared between the purchase start and that response, so an
 * already-owned result can still name the product.
 */
package de.fensatra.bohoweddingcountdownwidget.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import java.util.Arrays;
import java.util.List;

public class BillingHandler implements PurchasesUpdatedListener {
	/**
	 * Created once in setupBillingClient; every query, purchase launch, consume and
	 * acknowledgement goes through it.
	 */
	private BillingClient mBillingClient;
	private final Activity mActivity;
	private final BillingCallback callback;
	/**
	 * Set by buyProducts and read and reset by onPurchasesUpdated; null means no purchase attempt
	 * is outstanding.
	 */
	private String lastTryToBuy = null;

	public BillingHandler(Activity mActivity, BillingCallback callback) {
		this.mActivity = mActivity;
		this.callback = callback;
		setupBillingClient();
	}

	/**
	 * Registering this object as listener is what routes launchBillingFlow results into
	 * onPurchasesUpdated; enablePendingPurchases lets purchases arrive in a PENDING state, which
	 * onPurchasesUpdated skips.
	 */
	private void setupBillingClient() {
		mBillingClient = BillingClient.newBuilder(mActivity)
				.enablePendingPurchases()
				.setListener(this)
				.build();

		// Both outcomes are ignored, so nothing records whether the client is ready and a lost
		// connection is not restarted here.
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query PurchaseDetails here.
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * Fetches the in-app purchase history and consumes every recorded token so the same products
	 * can be bought again; consume results are not checked.
	 */
	private void consumeForTestingOnly() {
		QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		mBillingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
				for (PurchaseHistoryRecord record : list) {
					// Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
					ConsumeParams consumeParams =
							ConsumeParams.newBuilder()
									.setPurchaseToken(record.getPurchaseToken())
									.build();

					ConsumeResponseListener listener = new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {

						}
					};

					mBillingClient.consumeAsync(consumeParams, listener);
				}
			}
		});
	}

	/**
	 * The SKU is stored before the asynchronous query so a later ITEM_ALREADY_OWNED response can
	 * report it. If the query yields no details, no flow is launched and lastTryToBuy stays set
	 * until the next purchase update.
	 */
	private void buyProducts(String sku) {
		lastTryToBuy = sku;
		List<QueryProductDetailsParams.Product> products = Arrays.asList(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductId(sku)
						.setProductType(BillingClient.ProductType.INAPP)
						.build()
		);
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(products)
						.build();

		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
						// Only the list is checked, not the response code; with one product
						// requested, the first entry is that product.
						if (list != null && !list.isEmpty()) {
							ProductDetails dets = list.get(0);
							List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
									Arrays.asList(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
													.setProductDetails(dets)
													.build()
									);

							BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
									.setProductDetailsParamsList(productDetailsParamsList)
									.build();

							// Launch the billing flow
							mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
						}
					}
				}
		);

	}

	/**
	 * Returns at once; success is reported later through BillingCallback from onPurchasesUpdated.
	 */
	public void buyInApp(String premiumSku) {
		buyProducts(premiumSku);
	}

	/**
	 * Purchases not in the PURCHASED state, such as pending ones, are neither reported nor
	 * acknowledged. For a purchase listing products a and b, the callback runs for a, then
	 * acknowledgePurchase, then the same for b.
	 */
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {

			for (Purchase purchase : purchases) {
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
					continue;
				for (String productId : purchase.getProducts()) {
					// Handle the successful purchase for each productId
					callback.onProductPurchased(productId);
					acknowledgePurchase(purchase);
				}
			}
		} else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
			// Nothing to do when the user cancels the purchase flow.
		} else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// Reports the SKU remembered from buyProducts so an owned product is unlocked again;
			// nothing is reported if no attempt was recorded.
			if (lastTryToBuy != null)
				callback.onProductPurchased(lastTryToBuy);
		}
		// Reset after every response, including errors and cancels, so a later update cannot
		// report a stale SKU.
		lastTryToBuy = null;
	}

	/**
	 * Acknowledges only purchased, not yet acknowledged purchases; Play refunds purchases that are
	 * never acknowledged. The acknowledgement result is ignored.
	 */
	private void acknowledgePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();

			AcknowledgePurchaseResponseListener acknowledgePurchaseListener = new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

				}
			};

			mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseListener);
		}
	}
}
