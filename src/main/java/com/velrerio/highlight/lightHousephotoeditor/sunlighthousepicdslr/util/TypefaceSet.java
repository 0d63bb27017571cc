/*
 * Loads four bundled font files from the assets folder once, in the constructor, and hands them
 * out through getters. Typeface.createFromAsset throws if an asset is missing, so construction
 * fails as a whole instead of leaving a null font.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.content.Context;
import android.graphics.Typeface;

class TypefaceSet {
    private final Typeface creepyTypeface;
    private final Typeface exoBlackTypeface;
    private final Typeface lostHighwayTypeface;
    private final Typeface residentEvilTypeface;

    /**
     * Every construction reads all four files again, so reusing one instance avoids repeated asset
     * loading.
     */
    TypefaceSet(Context context) {
        this.creepyTypeface = Typeface.createFromAsset(context.getAssets(), "typeface/creepy.ttf");
        this.exoBlackTypeface = Typeface.createFromAsset(context.getAssets(), "typeface/exoblack.ttf");
        this.lostHighwayTypeface = Typeface.createFromAsset(context.getAssets(), "typeface/lost_highway.ttf");
        this.residentEvilTypeface = Typeface.createFromAsset(context.getAssets(), "typeface/resident_evil.ttf");
    }

    Typeface getCreepyTypeface() {
        return this.creepyTypeface;
    }

    Typeface getExoBlackTypeface() {
        return this.exoBlackTypeface;
    }

    Typeface getLostHighwayTypeface() {
        return this.lostHighwayTypeface;
    }

    Typeface getResidentEvilTypeface() {
        return this.residentEvilTypeface;
    }
}
