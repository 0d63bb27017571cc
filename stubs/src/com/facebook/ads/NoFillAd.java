// Stand-in for Facebook Audience Network (com.facebook.ads): the load every ad unit shares.
// No ad network is reachable, so each load ends, on the main thread, in the listener's onError
// with NO_FILL.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NoFillAd implements Ad {
    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Nothing ever loads. */
    public boolean isAdLoaded() {
        return false;
    }
}
