/*
 * Notified by ThemeManager when one theme unlocks or premium activates.
 */
package de.fensatra.bohoweddingcountdownwidget.themes;

public interface OnThemeEnabledListener {
	void OnThemeEnabled(String sku);
	void OnPremiumEnabled();
}
