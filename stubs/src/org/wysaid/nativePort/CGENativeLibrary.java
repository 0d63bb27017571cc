// Stand-in for gpuimage-plus's org.wysaid.nativePort.CGENativeLibrary (native CGE filter library).
// There is no native renderer here: it only keeps the image-loader callback (and its argument) that
// the app hands it, which the renderer would use to load the textures that filter configs name.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    /** Loads a texture named by a filter config; loadImageOK is told once the bitmap is used up. */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }
}
