/*
 * Holds the ordered list of widget themes and a browsing cursor, themeIndex, into it. Three themes
 * are always unlocked; the rest carry an SKU and an unlocked flag read from Preffy. The
 * constructor builds the list and moves the cursor to the theme saved under Preffy.WIDGET_THEME.
 * getNextTheme and getPrevTheme move the cursor with wrap-around. Unlocking a theme or activating
 * premium writes a preference and notifies the registered OnThemeEnabledListeners.
 */
package de.fensatra.bohoweddingcountdownwidget.themes;

import android.content.Context;

import de.fensatra.bohoweddingcountdownwidget.Preffy;
import de.fensatra.bohoweddingcountdownwidget.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeManager {

	public static final String PREMIUM_SKU = "de.fensatra.bohoweddingcountdownwidget.premium";
	private static final String PREFFY_PREFIX = "THEME_";

	private List<Theme> themes;
	/**
	 * Cursor into themes; it keeps its previous value, 0 at first, when the saved theme name
	 * matches no theme.
	 */
	private int themeIndex = 0;

	private Context context;
	private Preffy preffy;

	/**
	 * A set, so adding the same listener twice still notifies it only once.
	 */
	private Set<OnThemeEnabledListener> listeners = new HashSet<>();

	public ThemeManager(Context context) {
		this.context = context;
		this.preffy = new Preffy(context);
		themes = initThemes();
		setThemeIndexToCurrentTheme();
	}

	private List<Theme> initThemes() {
		List<Theme> themes = new ArrayList<>();
		// These three get no SKU, so getThemeBySku never returns them.
		themes.add(initDefaultActivatedTheme("Wild", R.layout.theme_estatewedding));
		themes.add(initDefaultActivatedTheme("Autum", R.layout.theme_autumnwedding));
		themes.add(initDefaultActivatedTheme("Poppy", R.layout.theme_mohnwedding));
		themes.add(initTheme("Vintage", R.layout.theme_vintage, "de.fensatra.bohoweddingcountdownwidget.vintage"));
		themes.add(initTheme("Blue", R.layout.theme_bluewedding, "de.fensatra.bohoweddingcountdownwidget.blue"));
		themes.add(initTheme("Spring", R.layout.theme_springwedding, "de.fensatra.bohoweddingcountdownwidget.spring"));
		themes.add(initTheme("Hydrangea", R.layout.theme_hortensiewedding, "de.fensatra.bohoweddingcountdownwidget.hydrangea"));
		themes.add(initTheme("Flowerly", R.layout.theme_oldschoolwedding, "de.fensatra.bohoweddingcountdownwidget.flowerly"));
		themes.add(initTheme("Bohemian", R.layout.theme_bohemian, "de.fensatra.bohoweddingcountdownwidget.bohemian"));
		themes.add(initTheme("Rose", R.layout.theme_rosewedding, "de.fensatra.bohoweddingcountdownwidget.rose"));
		themes.add(initTheme("Eucalyptus", R.layout.theme_eucalyptus, "de.fensatra.bohoweddingcountdownwidget.eucalyptus"));
		themes.add(initTheme("Floral", R.layout.theme_floralwedding, "de.fensatra.bohoweddingcountdownwidget.floral"));
		themes.add(initTheme("Butterfly", R.layout.theme_butterflywedding, "de.fensatra.bohoweddingcountdownwidget.butterfly"));
		themes.add(initTheme("Violet", R.layout.theme_violetwedding, "de.fensatra.bohoweddingcountdownwidget.violet"));
		themes.add(initTheme("Late Summer", R.layout.theme_latesummerwedding, "de.fensatra.bohoweddingcountdownwidget.latesummer"));
		themes.add(initTheme("Violet Romance", R.layout.theme_violetromance, "de.fensatra.bohoweddingcountdownwidget.violetromance"));
		themes.add(initTheme("Summer", R.layout.theme_summer_wedding, "de.fensatra.bohoweddingcountdownwidget.summer"));
		themes.add(initTheme("Burgundy", R.layout.theme_burgunder, "de.fensatra.bohoweddingcountdownwidget.burgunder"));
		themes.add(initTheme("Blue Butterfly", R.layout.theme_bluebutterfly, "de.fensatra.bohoweddingcountdownwidget.bluebutterfly"));
		themes.add(initTheme("Cute Orange", R.layout.theme_orangewedding, "de.fensatra.bohoweddingcountdownwidget.cuteorange"));
		themes.add(initTheme("Rosali", R.layout.theme_rosawedding, "de.fensatra.bohoweddingcountdownwidget.rosali"));

		return themes;
	}

	public Theme getCurrentThemeIndexedTheme() {
		return themes.get(themeIndex);
	}

	/**
	 * With the 21 themes listed, moving forward from index 20 wraps to 0; getPrevTheme from 0
	 * wraps to 20.
	 */
	public Theme getNextTheme() {
		themeIndex++;

		if (themeIndex >= themes.size()) {
			themeIndex = 0;
		}

		return themes.get(themeIndex);
	}

	public Theme getPrevTheme() {
		themeIndex--;

		if (themeIndex < 0) {
			themeIndex = themes.size() - 1;
		}


		return themes.get(themeIndex);
	}

	/**
	 * Names are compared ignoring case and a missing preference falls back to the first theme's
	 * name; returns the resulting cursor so getCurrentTheme can index with it.
	 */
	private int setThemeIndexToCurrentTheme() {
		String currentThemeName = preffy.getString(Preffy.WIDGET_THEME, themes.get(0).getName());
		int index = 0;
		for (Theme theme : themes) {
			if (theme.getName().equalsIgnoreCase(currentThemeName)) {
				themeIndex = index;
				break;
			}
			index++;
		}

		return themeIndex;
	}

	/**
	 * True when the theme under the browsing cursor is the one saved as the widget's theme.
	 */
	public boolean isCurrenedThemeIndexedThemeSameAsAlreadySelected() {
		return preffy.getString(Preffy.WIDGET_THEME, themes.get(0).getName()).equalsIgnoreCase(themes.get(themeIndex).getName());
	}

	/**
	 * The unlocked flag is read from "THEME_" plus the display name, the same prefix as
	 * PREFFY_PREFIX.
	 */
	private Theme initTheme(String name, int res, String sku) {
		return new Theme(name, sku, res, preffy.getBool("THEME_" + name));
	}

	private Theme initDefaultActivatedTheme(String name, int res) {
		return new Theme(name, res, true);
	}

	/**
	 * The argument is compared with theme display names, ignoring case, and the flag key is built
	 * from the argument as passed. On a match it saves the flag, enables the theme, notifies
	 * listeners and returns true; otherwise nothing is written and it returns false.
	 */
	public boolean activateTheme(String sku) {
		for (Theme theme : themes) {
			if (theme.getName().equalsIgnoreCase(sku)) {
				preffy.put(PREFFY_PREFIX + sku, true);
				theme.setEnabled(true);
				for (OnThemeEnabledListener listener : listeners) {
					listener.OnThemeEnabled(sku);
				}

				return true;
			}
		}
		return false;
	}

	public void addListener(OnThemeEnabledListener onThemeEnabledListener) {
		synchronized (listeners) {
			listeners.add(onThemeEnabledListener);
		}
	}

	/**
	 * Re-reads the saved theme each call and moves the browsing cursor to it as a side effect.
	 */
	public Theme getCurrentTheme() {
		return themes.get(setThemeIndexToCurrentTheme());
	}

	/**
	 * SKUs are compared ignoring case, and themes without one are skipped; returns null when
	 * nothing matches.
	 */
	public Theme getThemeBySku(String sku) {
		for (Theme theme : themes) {
			if (theme.getSku() == null)
				continue;
			if (theme.getSku().equalsIgnoreCase(sku)) {
				return theme;
			}
		}
		return null;
	}

	/**
	 * Premium is a separate flag; activating it does not set any individual theme's flag.
	 */
	public boolean isPremiumEnabled() {
		return preffy.getBool("BOHO_WED_PREMIUM");
	}

	/**
	 * The flag write and notifications run under the listeners lock, so addListener waits until
	 * every listener has been told.
	 */
	public void activatePremium() {
		synchronized (listeners) {
			preffy.put("BOHO_WED_PREMIUM", true);
			for (OnThemeEnabledListener listener : listeners) {
				listener.OnPremiumEnabled();
			}
		}
	}
}
