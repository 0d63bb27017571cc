package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

/**
 * Holds the callback that BitmapUtils.saveBitmap calls once a picture is written.
 */
public class AdListenerHelper {

    /**
     * Called on the main thread after the file is written and scanned. The two flags are the
     * share and wallpaper flags handed to saveBitmap, passed back unchanged.
     */
    public interface ImageSaveListener {
        void onImageSaved(boolean isShareAction, boolean isSetWallAction);
    }
}
