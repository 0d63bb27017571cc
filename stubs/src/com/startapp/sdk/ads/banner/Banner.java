// Stand-in for the StartApp SDK (com.startapp.sdk): a banner view; it stays empty, no ad fills.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        // Requests no ad, unlike the SDK's banner, which loads one into itself.
        super(context);
    }
}
