// Stand-in for Facebook Audience Network (com.facebook.ads): banner sizes.
package com.facebook.ads;

public enum AdSize {
    /**
     * One size only; the library also offers taller banners and rectangles.
     */
    BANNER_HEIGHT_50
}
