// Stand-in for the StartApp SDK (com.startapp.sdk): the content of one received native ad
// (getPackacgeName is the SDK's own spelling).
package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;

public interface NativeAdDetails {
    Bitmap getImageBitmap();

    String getTitle();

    String getDescription();

    String getPackacgeName();
}
