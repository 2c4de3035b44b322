// Stand-in for Google's Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
// registry here serves. No network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The stand-in has no SDK to start: its ads load without one.
     */
    public static void initialize(Context context, String appId) {
    }
}
