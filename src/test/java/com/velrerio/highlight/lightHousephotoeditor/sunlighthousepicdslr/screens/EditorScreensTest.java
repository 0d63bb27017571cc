package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PhotoSaveActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor and its save screen, each started with the picture the screen before hands on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void editorStartsWithFeatherPictureAndShowsToolBar() {
        Bitmap fromFeather = picture(Color.RED);
        BitmapUtils.selectedBitmap = fromFeather;
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fromFeather, BitmapHolder.tempBitmap);
        assertNotNull(((ImageView) editor.findViewById(R.id.myTouchView1)).getDrawable());
        assertEquals(View.GONE, editor.findViewById(R.id.relNoImage).getVisibility());
        RecyclerView toolBar = editor.findViewById(R.id.recyclerViewBottom);
        assertEquals(15, toolBar.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, toolBar.getVisibility());
    }

    @Test
    public void doneHandsTheEditedPictureToPhotoSaveWhichShowsIt() {
        BitmapUtils.selectedBitmap = picture(Color.BLUE);
        BitmapUtils.currentBitmap = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        editor.findViewById(R.id.donetext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap fromEditor = BitmapUtils.currentBitmap;
        assertNotNull(fromEditor);
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView preview = save.findViewById(R.id.myTouchView1);
        assertSame(fromEditor, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        RecyclerView categories = save.findViewById(R.id.recyclerViewEffect);
        assertNotNull(categories.getAdapter());
    }
}
