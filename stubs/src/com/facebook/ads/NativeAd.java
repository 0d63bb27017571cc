// Stand-in for Facebook Audience Network (com.facebook.ads): a native ad, rendered by NativeAdView.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NoFillAd {
    /**
     * Context and placementId are unused here; the library's NativeAd loads that placement's ad.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }
}
