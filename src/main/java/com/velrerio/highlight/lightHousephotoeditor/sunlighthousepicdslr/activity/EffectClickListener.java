/*
 * Links one interstitial to one effect pick: the list position given at construction is passed to
 * PhotoSaveActivity.applyEffect when the ad is dismissed or fails, so the chosen effect is applied
 * either way.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * The interstitial shown on an ad turn of PhotoSaveActivity's effect list. The picked effect is
 * applied once the ad is closed, or at once when no ad can be shown.
 */
class EffectClickListener implements InterstitialAdListener {
    private final PhotoSaveActivity activity;
    /**
     * The tapped effect position, held until the ad ends.
     */
    private final int position;

    EffectClickListener(PhotoSaveActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        activity.applyEffect(position);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        activity.applyEffect(position);
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
