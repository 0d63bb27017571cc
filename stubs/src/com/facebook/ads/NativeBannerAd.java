// Stand-in for Facebook Audience Network (com.facebook.ads): a small native banner ad.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NoFillAd {
    /**
     * Ignores both arguments, unlike Audience Network, which keeps them for its ad request.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }
}
