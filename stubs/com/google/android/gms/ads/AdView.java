// Stand-in for Google's Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
// registry here serves. No network, no real ads: the banner is an empty grey strip once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and the load never fails; the SDK loads over the network and may
     * fail.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        setBackgroundColor(Color.LTGRAY);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
