/*
 * Keeps the list of widget backgrounds and stores the user's choice in Preffy.BG_TYPE: DEFAULT,
 * CUSTOM, or the name of one of the other entries. The query methods read that name, treating a
 * missing value as DEFAULT. changeBackgroundIfNeeded uses them to load either the custom image
 * through BackgroundSetter or a drawable through Picasso into an ImageView. One shared instance is
 * created lazily with the first Preffy passed in.
 */
package de.fensatra.bohoweddingcountdownwidget.themes;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.fensatra.bohoweddingcountdownwidget.Preffy;
import de.fensatra.bohoweddingcountdownwidget.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundManager {

	/**
	 * id is the full-size drawable and res_preview its thumbnail; name is both the label and the
	 * value saved in preferences.
	 */
	public class Background {
		public int id;
		public int res_preview;
		public String name;

		public Background(int id, int res_preview, String name) {
			this.id = id;
			this.res_preview = res_preview;
			this.name = name;
		}
	}
	public static final String DEFAULT = "Default";
	public static final String CUSTOM = "Custom";
	private static BackgroundManager instance;
	private List<Background> backgrounds;
	private Preffy preffy;

	/**
	 * Once the instance exists, later Preffy arguments are ignored.
	 */
	public static BackgroundManager getInstance(Preffy preffy) {
		if (instance == null) {
			instance = new BackgroundManager(preffy);
		}
		return instance;
	}

	public List<Background> getBackgrounds() {
		return backgrounds;
	}

	public void changeToDefault() {
		preffy.put(Preffy.BG_TYPE, DEFAULT);
	}

	public void changeToCustom() {
		preffy.put(Preffy.BG_TYPE, CUSTOM);
	}

	/**
	 * Saves the entry's name, so picking the Default or Custom entry stores the same value as
	 * changeToDefault or changeToCustom.
	 */
	public void changeBackground(Background background) {
		preffy.put(Preffy.BG_TYPE, background.name);
	}

	public boolean isDefault() {
		return preffy.getString(Preffy.BG_TYPE, DEFAULT).equals(DEFAULT);
	}

	public boolean isCustom() {
		return preffy.getString(Preffy.BG_TYPE, DEFAULT).equals(CUSTOM);
	}

	/**
	 * True for any other stored name, even one matching no entry in the list.
	 */
	public boolean isSelectedFromBgList() {
		return !isCustom() && !isDefault();
	}

	/**
	 * Finds the entry whose name matches the stored choice; returns -1 when none matches.
	 */
	public int getResIdFromSelected() {
		String selected = preffy.getString(Preffy.BG_TYPE, DEFAULT);
		for (Background background : backgrounds) {
			if (background.name.equals(selected))
				return background.id;
		}
		return -1;
	}

	public void changeBackgroundIfNeeded(ImageView backgroundIv) {
		if (BackgroundManager.getInstance(preffy).isCustom()) {
			BackgroundSetter.setBackgroundImage(backgroundIv, preffy.getString(Preffy.CUST_BG));
		} else if (BackgroundManager.getInstance(preffy).isSelectedFromBgList()) {
			int resId = BackgroundManager.getInstance(preffy).getResIdFromSelected();
			// Skips -1, so an unknown stored name leaves the ImageView as it is.
			if (resId > 0)
				Picasso.get().load(resId).into(backgroundIv);
		} else {
			Picasso.get().load(getDefaultId()).into(backgroundIv);
		}
	}

	/**
	 * Returns the id of the entry named DEFAULT, R.drawable.boho_bg as built in the constructor,
	 * or 0 if no entry has that name.
	 */
	private int getDefaultId() {
		for (Background background : backgrounds) {
			if (background.name.equals(DEFAULT))
				return background.id;
		}
		return 0;
	}

	/**
	 * Entry names must stay unique, because lookups return the first match by name; the Custom
	 * entry uses its preview drawable for both ids.
	 */
	private BackgroundManager(Preffy preffy) {
		this.preffy = preffy;
		backgrounds = new ArrayList<>();
		backgrounds.add(new Background(R.drawable.boho_bg, R.drawable.bg_default, DEFAULT));
		backgrounds.add(new Background(R.drawable.bg_custom_preview, R.drawable.bg_custom_preview, CUSTOM));
		backgrounds.add(new Background(R.drawable.bg_hands, R.drawable.bg_hands_preview, "Hands"));
		backgrounds.add(new Background(R.drawable.bg_shoes_2, R.drawable.bg_shoes_2_preview, "Shoes"));
		backgrounds.add(new Background(R.drawable.bg_bridge, R.drawable.bg_bridge_preview, "Bridge"));
		backgrounds.add(new Background(R.drawable.bg_shoes, R.drawable.bg_shoes_preview, "Luxurious"));
		backgrounds.add(new Background(R.drawable.bg_sun, R.drawable.bg_sun_preview, "Sunset"));
		backgrounds.add(new Background(R.drawable.bg_rose, R.drawable.bg_rose_preview, "Rose"));
		backgrounds.add(new Background(R.drawable.bg_les, R.drawable.bg_les_preview, "Harmony"));
	}
}
