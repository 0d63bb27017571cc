// Stand-in for Facebook Audience Network (com.facebook.ads): a full-screen ad, shown once loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
        setListener(listener);
    }

    /** Shows a loaded ad; with nothing loaded there is nothing to show. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
