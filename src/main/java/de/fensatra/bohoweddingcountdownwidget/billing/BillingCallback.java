/*
 * Receives a product ID once a purchase completes or is already owned.
 */
package de.fensatra.bohoweddingcountdownwidget.billing;

public interface BillingCallback {
	void onProductPurchased(String sku);
}
