/*
 * Works as the ads SDK's interstitial listener for one pick. The EffectFragment and the tapped
 * index are fixed at construction and passed to selectSubEffect from the dismiss and error
 * callbacks. The load, display, click and impression callbacks are left empty.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * The interstitial shown before an effect pick. The pick is applied once the ad is closed or
 * fails to show.
 */
class SubEffectAdCallback implements InterstitialAdListener {
    final EffectFragment fragment;
    /**
     * Position of the tapped sub-effect, handed unchanged to selectSubEffect.
     */
    final int index;

    SubEffectAdCallback(EffectFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        fragment.selectSubEffect(index);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        fragment.selectSubEffect(index);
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
