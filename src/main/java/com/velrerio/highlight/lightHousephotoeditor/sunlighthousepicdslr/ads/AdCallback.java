/*
 * Single callback that hands over a loaded native ad; the parameter is typed as Object because it
 * can come from either SDK.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads;

/**
 * Receives a preloaded native ad: a com.facebook.ads.NativeAd or a StartAppNativeAd.
 */
public interface AdCallback {
    void onAdReady(Object ad);
}
