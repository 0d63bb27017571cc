package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Where pictures are saved, and how sizes are shown. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void savedPicturesGoToTheModesFolder() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity.editMode = MainActivity.EditMode.BLUR_3D;

        File picture = StorageUtils.createImageFile(context);

        File folder = picture.getParentFile();
        assertEquals(AppController.appKey + "_" + context.getString(R.string.blur_3d), folder.getName());
        assertEquals(Environment.DIRECTORY_PICTURES, folder.getParentFile().getName());
        assertTrue(folder.isDirectory());
        assertTrue(picture.getName().matches("\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void sizesShowInKilobytesUpToOneMegabyte() {
        assertEquals("1.50 MB", StorageUtils.formatSize(1572864));
        assertEquals("1024.00 KB", StorageUtils.formatSize(1048576));
        assertEquals("2.00 KB", StorageUtils.formatSize(2100));
    }
}
