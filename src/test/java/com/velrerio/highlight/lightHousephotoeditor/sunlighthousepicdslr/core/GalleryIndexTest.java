package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The gallery index over media-store rows, as the picker reads it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /** The host's media store: three pictures in two folders, one of them a gif. */
    public static class MediaRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            add(rows, projection, "/pics/Camera/a.jpg", 1, "Camera", "10");
            add(rows, projection, "/pics/Camera/b.gif", 2, "Camera", "10");
            add(rows, projection, "/pics/Shots/c.png", 3, "Shots", "20");
            return rows;
        }

        private static void add(MatrixCursor rows, String[] projection, String path, long id, String bucket, String bucketId) {
            MatrixCursor.RowBuilder row = rows.newRow();
            for (String column : projection) {
                switch (column) {
                    case MediaStore.Images.Media.DATA: row.add(path); break;
                    case MediaStore.Images.Media._ID: row.add(id); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row.add(bucket); break;
                    case MediaStore.Images.Media.BUCKET_ID: row.add(bucketId); break;
                    default: row.add(0L);
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picturesAreGroupedByFolderWithoutGifs() {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        app.loadImages();

        assertEquals("10", app.getCurrentBucketId());
        ArrayList<ImageItem> camera = app.getImagesForBucket("10");
        assertEquals(1, camera.size());
        assertEquals("/pics/Camera/a.jpg", camera.get(0).getPath());
        assertEquals("Camera", camera.get(0).getBucketName());
        assertEquals("/pics/Shots/c.png", app.getImagesForBucket("20").get(0).getPath());
        assertEquals(2, app.getBucketImages().size());
        assertTrue(app.getImagesForBucket("30").isEmpty());
    }
}
