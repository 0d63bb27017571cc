package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.StickerView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.TextSticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor's text tool: a new text sticker takes the font and the colour picked in its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textStickerTakesTheFontAndColourPicked() {
        BitmapUtils.selectedBitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        RecyclerView tools = editor.findViewById(R.id.recyclerViewBottom);
        tools.scrollToPosition(11);
        idle();
        // the tool bar numbers its items by position, so the item itself (layoutBottom) takes the tap
        tools.findViewHolderForAdapterPosition(11).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textFullLayout2).getVisibility());

        ViewPager pager = editor.findViewById(R.id.viewPagerTextSticker2);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        RecyclerView fonts = pages.getPage(1).getView().findViewById(R.id.recyclerViewFont);
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        pager.setCurrentItem(2);
        idle();
        GridView colours = pages.getPage(2).getView().findViewById(R.id.gridTextColor);
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);

        EditText text = editor.findViewById(R.id.addTxtEditText2);
        text.setText("Hi");
        idle();
        editor.findViewById(R.id.btnAddText).performClick();

        TextSticker sticker = (TextSticker) ((StickerView) editor.findViewById(R.id.stickerView)).getHandlingSticker();
        assertEquals("Hi", sticker.getText());
        assertNotEquals(Typeface.DEFAULT, sticker.getTypeface());
        assertSame(text.getTypeface(), sticker.getTypeface());
        assertEquals(0xFFF44336, sticker.getTextColor());
    }
}
