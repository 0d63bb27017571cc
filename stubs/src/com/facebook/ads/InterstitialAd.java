// Stand-in for Facebook Audience Network (com.facebook.ads): a full-screen ad, shown once loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    /**
     * Both arguments are ignored, unlike the library, which binds the ad to its placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    /** Shows a loaded ad; nothing ever loads, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
