package de.fensatra.bohoweddingcountdownwidget.themes;

/**
 * A widget theme: its name, its layout and, for themes that must be bought, the SKU that unlocks
 * it.
 */
public class Theme {
	private String name;
	/**
	 * This is null for themes built with the three-argument constructor.
	 */
	private String sku;
	private int layout;
	/**
	 * The only mutable field: setEnabled can flip it after construction, so read it when needed
	 * rather than caching it.
	 */
	private boolean enabled;

	public Theme(String name, String sku, int layout, boolean enabled) {
		this.name = name;
		this.sku = sku;
		this.layout = layout;
		this.enabled = enabled;
	}

	/**
	 * Themes enabled by default are never sold, so they have no SKU.
	 */
	public Theme(String name, int layout, boolean enabled) {
		this(name, null, layout, enabled);
	}

	public String getName() {
		return name;
	}

	public String getSku() {
		return sku;
	}

	public int getLayout() {
		return layout;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
