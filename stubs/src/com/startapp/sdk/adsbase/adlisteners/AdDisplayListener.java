// Stand-in for the StartApp SDK (com.startapp.sdk): what became of a full-screen ad shown.
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adNotDisplayed(Ad ad);
}
