/*
 * Maps effect categories to rule strings: getConfig turns a category number into an index through
 * ShapeConstants.effectList and reads that entry of configs.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

/**
 * Effect rules for the GPU image view, in its rule language. configs[0] is the plain picture;
 * ShapeConstants.filterGroups groups the others into categories named by titles.
 */
public class FilterConfigs {
    /**
     * Entries are found by position, so inserting or reordering one changes the entry that each
     * effectList index points at.
     */
    public static final String[] configs = {
            "",
            "@adjust brightness 0.2",
            "@adjust exposure 0.5",
            "@adjust contrast 1.4",
            "@adjust saturation 0",
            "@adjust saturation 1.6",
            "@adjust hue 90",
            "@adjust whitebalance 0.3 1",
            "@curve RGB(0, 0)(128, 160)(255, 255)",
            "@adjust sharpen 1.5",
            "@vignette 0.1 0.9"
    };

    public static final String[] titles = {"None", "Light", "Colour", "Tone"};

    /** The config a category's tile previews. */
    public static String getConfig(int category) {
        // An effectList value outside 0..configs.length - 1 throws ArrayIndexOutOfBoundsException.
        return configs[ShapeConstants.effectList.get(category)];
    }
}
