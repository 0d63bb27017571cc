/*
 * Declares the callback pair through which a background picture save reports back;
 * BitmapUtils.saveBitmap posts exactly one of the two methods to the main thread for each save.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

/**
 * Holds the callbacks that BitmapUtils.saveBitmap calls once a picture is written or its write
 * fails.
 */
public class AdListenerHelper {

    /**
     * Called on the main thread after the file is written and scanned. The two flags are the
     * share and wallpaper flags handed to saveBitmap, passed back unchanged.
     */
    public interface ImageSaveListener {
        void onImageSaved(boolean isShareAction, boolean isSetWallAction);

        /**
         * Called on the main thread instead of onImageSaved when the file cannot be written.
         */
        void onImageSaveFailed();
    }
}
