// Stand-in for Facebook Audience Network (com.facebook.ads): a banner view. It stays empty,
// since no ad fills; its load ends in the listener's onError.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final NoFillAd ad;

    /**
     * placementId and adSize are ignored, unlike the library, which requests that placement's ad
     * at that size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        ad = new NoFillAd() {
        };
    }

    public void setAdListener(AdListener listener) {
        ad.setListener(listener == null ? null : new AdListener() {
            @Override
            public void onError(Ad unit, AdError adError) {
                listener.onError(AdView.this, adError);
            }

            @Override
            public void onAdLoaded(Ad unit) {
                listener.onAdLoaded(AdView.this);
            }

            @Override
            public void onAdClicked(Ad unit) {
                listener.onAdClicked(AdView.this);
            }

            @Override
            public void onLoggingImpression(Ad unit) {
                listener.onLoggingImpression(AdView.this);
            }
        });
    }

    public void loadAd() {
        ad.loadAd();
    }
}
