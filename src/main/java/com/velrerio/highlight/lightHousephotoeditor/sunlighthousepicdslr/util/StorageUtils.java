/*
 * Resolves folders and file paths for saved photos and app data, and formats byte counts.
 * getStorageFile chooses the public Pictures directory when external storage is mounted and
 * otherwise the app's internal files directory, creating the folder if it is missing.
 * createImageFile picks the folder name from MainActivity.editMode, prefixes it with
 * AppController.appKey, and appends a timestamped .jpg name. The static lastImageUri is shared
 * state for other code to set and read.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils {
    public static Uri lastImageUri;

    private static String ensureDirectory(File file) {
        // Returns the absolute path if the directory already exists or mkdirs succeeds. Otherwise
        // it returns an empty string rather than throwing.
        return (file.exists() || file.mkdirs()) ? file.getAbsolutePath() : "";
    }

    /**
     * Truncates to whole kilobytes before converting. For example, 1,572,864 bytes gives 1536 KB,
     * then 1.5, so "1.50 MB". Exactly 1,048,576 bytes gives 1.0, which is not greater than 1, so
     * "1024.00 KB". Anything under 1024 bytes gives "0.00 KB".
     */
    public static String formatSize(int bytes) {
        int kilobytes = bytes / 1024;
        double megabytes = kilobytes;
        megabytes /= 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (megabytes > 1.0d) {
            return decimalFormat.format(megabytes) + " MB";
        }
        return decimalFormat.format(kilobytes) + " KB";
    }

    public static File getStorageFile(Context context, String folderName) {
        return new File(isExternalStorageMounted() ? getPublicPicturesFile(folderName) : getInternalFile(context, folderName));
    }

    public static String prefixedName(String name) {
        return AppController.appKey + "_" + name;
    }

    private static String getInternalDir(Context context) {
        return context.getFilesDir().getPath();
    }

    private static String getInternalFile(Context context, String folderName) {
        return ensureDirectory(new File(context.getFilesDir().getPath(), folderName));
    }

    /**
     * Unlike the HomeAdData, StoreAdData and TypefaceData getters, this one goes through
     * ensureDirectory, so the typefaces folder is created as a side effect.
     */
    public static File getTypefacesDir(Context context) {
        return new File(getInternalFile(context, "typefaces"));
    }

    public static File getHomeAdDataDir(Context context) {
        // Only builds the File object; the directory is not created here.
        return new File(getInternalDir(context), "HomeAdData");
    }

    public static File createImageFile(Context context) {
        File storageFile;
        // Three branches pick the folder: BLUR_3D uses the blur_3d string, BLUR_SHAPE uses
        // txt_shape, and any other mode uses photo_editor.
        if (MainActivity.editMode == MainActivity.EditMode.BLUR_3D) {
            storageFile = getStorageFile(context.getApplicationContext(), prefixedName(context.getString(R.string.blur_3d)));
        } else if (MainActivity.editMode == MainActivity.EditMode.BLUR_SHAPE) {
            storageFile = getStorageFile(context.getApplicationContext(), prefixedName(context.getString(R.string.txt_shape)));
        } else {
            storageFile = getStorageFile(context.getApplicationContext(), prefixedName(context.getString(R.string.photo_editor)));
        }
        // Locale.ENGLISH keeps the timestamp in ASCII digits whatever the device locale is. Second
        // resolution means two calls within the same second produce the same path.
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        format = storageFile.getAbsolutePath() + File.separator + format + ".jpg";
        return TextUtils.isEmpty(format) ? null : new File(format);
    }

    private static String getPublicPicturesFile(String folderName) {
        return ensureDirectory(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName));
    }

    public static File getStoreAdDataDir(Context context) {
        return new File(getInternalDir(context), "StoreAdData");
    }

    public static File getTypefaceDataDir(Context context) {
        return new File(getInternalDir(context), "TypefaceData");
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void writeStringToFile(File file, String text) {
        // try-with-resources closes the stream on every path. Opening without append truncates any
        // existing content.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
