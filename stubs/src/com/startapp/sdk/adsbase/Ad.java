// Stand-in for the StartApp SDK (com.startapp.sdk): an ad unit whose load never fills; each load
// ends, on the main thread, in the listener's onFailedToReceiveAd.
package com.startapp.sdk.adsbase;

import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public abstract class Ad {
    public boolean loadAd(AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
        });
        return true;
    }
}
