/*
 * Checks for a named file in a hidden .temp folder, named after the app_name string, under
 * external storage, and returns null whatever the outcome.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

import java.io.File;

class TempImageLoader {
    // Only checks whether the cached file exists; no bitmap is ever loaded.
    public static Bitmap loadTempBitmap(Context context, String fileName) {
        try {
            // Any throwable raised while building the path or checking it is caught, so this call
            // does not throw.
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.temp/" + fileName).exists();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
        }
        return null;
    }
}
