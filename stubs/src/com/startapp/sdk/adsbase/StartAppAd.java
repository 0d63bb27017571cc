// Stand-in for the StartApp SDK (com.startapp.sdk): the full-screen ad of a screen, with the
// screen's lifecycle calls. No ad fills, so there is never one to show.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    /** The exit ad shown when leaving the app by back; none is ever ready. */
    public static void onBackPressed(Context context) {
    }

    /**
     * Empty, like onResume, unlike the SDK, which ties its ads to the screen's lifecycle here.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /** Shows a received ad; none is ever received, so the listener hears it was not displayed. */
    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
        return false;
    }
}
