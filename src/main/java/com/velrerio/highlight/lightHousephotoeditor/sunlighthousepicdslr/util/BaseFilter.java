/*
 * Abstract base for the Activity-based filters; it keeps no state.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;

public abstract class BaseFilter {
    BaseFilter(Activity activity) {
    }
}
