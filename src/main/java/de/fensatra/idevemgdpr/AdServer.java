package de.fensatra.idevemgdpr;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Serves the app's ads: starts the ads SDK, then loads the banner and the interstitials.
 */
public class AdServer {
	public AdServer(Activity activity, String publisherId, String appId) {
		// The SDK is started here, before any load call. Both loaders below send plain requests
		// with no extras.
		MobileAds.initialize(activity, appId);
	}

	public void showBannerAd(AdView adView) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void loadInterstiacialAd(InterstitialAd interstitialAd) {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
