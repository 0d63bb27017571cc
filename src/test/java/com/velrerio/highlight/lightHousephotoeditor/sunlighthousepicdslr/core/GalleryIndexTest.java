/*
 * Registers a media table provider under the media store authority and fills it with three rows.
 * It then runs the application's image loading and checks the buckets it builds. It also checks
 * that the GIF row is dropped and that the query cursor is closed afterwards.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.MediaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The gallery index over media-store rows, as the picker reads it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /** The media store, keeping the last cursor it handed out. */
    public static class WatchedMediaTable extends MediaTable {
        /**
         * Static because Robolectric creates the provider instance itself; the test reads the
         * cursor after loading finishes.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return last = super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void picturesAreGroupedByFolderWithoutGifs() {
        // Under MediaStore.AUTHORITY, the app's media store queries reach this table.
        Robolectric.setupContentProvider(WatchedMediaTable.class, MediaStore.AUTHORITY);
        // The arguments are path, bucket name and bucket id; the GIF below shares bucket 10 with
        // a.jpg.
        MediaTable.add("/pics/Camera/a.jpg", "Camera", "10");
        MediaTable.add("/pics/Camera/b.gif", "Camera", "10");
        MediaTable.add("/pics/Shots/c.png", "Shots", "20");
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        app.loadImages();

        // The current bucket should be 20, the Shots folder.
        assertEquals("20", app.getCurrentBucketId());
        ArrayList<ImageItem> camera = app.getImagesForBucket("10");
        // The GIF is left out, so Camera holds only a.jpg.
        assertEquals(1, camera.size());
        assertEquals("/pics/Camera/a.jpg", camera.get(0).getPath());
        assertEquals("Camera", camera.get(0).getBucketName());
        assertEquals("/pics/Shots/c.png", app.getImagesForBucket("20").get(0).getPath());
        // Two buckets in all: 10 and 20.
        assertEquals(2, app.getBucketImages().size());
        // An unknown bucket id gives an empty list, not null.
        assertTrue(app.getImagesForBucket("30").isEmpty());
        assertTrue(WatchedMediaTable.last.isClosed());
    }
}
