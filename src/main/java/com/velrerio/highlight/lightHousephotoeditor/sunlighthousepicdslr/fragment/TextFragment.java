/*
 * All four pages share one static style state and one text box. onCreateView takes the pager
 * position from the arguments, shows that page's container and wires only that page's controls.
 * Each control writes its static field and then calls showStyle, which re-applies every field to
 * the editor's addTxtEditText2 through applyStyle, so pages built at different times stay in step.
 * activity and editText are set in onCreateView, so no listener may run before it. assetFonts and
 * fontAdapter exist only on the font page.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FontAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.TextColorAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One page of the editor's text panel; the pager holds four of them and each shows the part for
 * its position: 0 keyboard, 1 font, 2 colour and background, 3 opacity and shadow. A choice is
 * kept in the static style fields, which the editor reads when it makes a new text sticker, and
 * is shown at once on the editor's text box (addTxtEditText2), whose look an edited sticker takes.
 */
public class TextFragment extends Fragment {

    /**
     * When false, applyStyle uses the transparent background whatever backgroundType and
     * backgroundValue hold; picking a background colour sets it true.
     */
    public static boolean backgroundEnabled = false;
    /**
     * 0: backgroundValue is a colour that tints stroke_rect. Any other type: backgroundValue is a
     * drawable resource id, tiled.
     */
    public static int backgroundType = 0;
    public static int backgroundValue = Color.WHITE;
    /** Percent, 0..100. */
    public static int backgroundOpacity = 100;
    /**
     * Blur radius passed straight to setShadowLayer; the adjust page sets it from its bar's int
     * progress.
     */
    public static float shadowRadius = 0.0f;
    public static float shadowDx = 0.0f;
    public static float shadowDy = 0.0f;
    public static int shadowColor = Color.BLACK;
    /** 0: the text is drawn in the solid textColor. */
    public static int colorMode = 0;
    /**
     * Only its red, green and blue are used; applyStyle takes the alpha from textOpacity instead.
     */
    public static int textColor = Color.WHITE;
    /** Percent, 0..100. */
    public static int textOpacity = 100;
    /** null until a font is picked; the sticker then keeps its own. */
    public static Typeface typeface = null;

    /**
     * Both colour grids index into this palette through colors, which copies it in order, so grid
     * position n is entry n.
     */
    private static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E
    };

    /**
     * Set in onCreateView; applyStyle, font loading and every listener go through it.
     */
    private FragmentActivity activity;
    /**
     * Looked up in the host activity's layout, not this fragment's, so all four pages restyle the
     * same box.
     */
    private EditText editText;
    /**
     * Created by the font page only, which is also the only page that wires selectFont.
     */
    private FontAdapter fontAdapter;
    /**
     * Font page only: a placeholder, then the sorted names in the assets' typeface folder, so its
     * size is the asset font count plus one.
     */
    private ArrayList<String> assetFonts;
    /**
     * Boxed copy of PALETTE, given to both colour adapters and read back by their click handlers.
     */
    private ArrayList<Integer> colors;

    /**
     * Static, so the editor can close the keyboard without an instance; flag 0 adds no hide
     * conditions.
     */
    public static void hideKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focus comes first because showSoftInput acts on the view the input method is serving, which
     * is the focused one; SHOW_IMPLICIT marks the request as not made directly by the user.
     */
    public static void showKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empties the text box for a new sticker and dresses it in the current style.
     */
    public static void startNewText(EditText editText, Activity activity) {
        editText.setText("");
        applyStyle(editText, activity);
        editText.requestFocus();
    }

    /**
     * The text colour carries textOpacity as its alpha, and the paint gets the same alpha, which
     * the editor reads back for an edited sticker.
     */
    private static void applyStyle(EditText editText, Activity activity) {
        editText.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        // Percent to 0..255: 50 gives round(127.5) = 128, 100 gives 255 and 0 gives 0.
        int alpha = Math.round(textOpacity / 100.0f * 255.0f);
        editText.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        editText.getPaint().setAlpha(alpha);
        // A radius of 0 removes the shadow layer, so the default values draw no shadow.
        editText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        Drawable background;
        // Each branch mutates its drawable, so the filter and alpha set here stay on this view and
        // don't reach other users of the same resource.
        if (!backgroundEnabled) {
            background = activity.getResources().getDrawable(R.drawable.transparent_background).mutate();
        } else if (backgroundType == 0) {
            background = activity.getResources().getDrawable(R.drawable.stroke_rect).mutate();
            // With the colour used as both multiply and add, a channel of 100 turns black pixels
            // of stroke_rect into 100 and white ones into 200, capped at 255.
            background.setColorFilter(new LightingColorFilter(backgroundValue, backgroundValue));
            background.setAlpha(Math.round(backgroundOpacity / 100.0f * 255.0f));
        } else {
            background = activity.getResources().getDrawable(backgroundValue).mutate();
            background.setAlpha(Math.round(backgroundOpacity / 100.0f * 255.0f));
        }
        editText.setBackground(background);
    }

    /**
     * Applies every static field, not only the changed one, so each listener just updates its own
     * field and calls this.
     */
    private void showStyle() {
        applyStyle(editText, activity);
    }

    /**
     * Position 0 is the default font, then the asset fonts (entry 0 of assetFonts only holds the
     * default's place), then the font files of the typefaces folder, as FontAdapter lists them.
     */
    private void selectFont(int position) {
        Typeface tf = Typeface.DEFAULT;
        if (position != 0) {
            if (position < assetFonts.size()) {
                tf = Typeface.createFromAsset(activity.getAssets(), "typeface/" + assetFonts.get(position));
            } else {
                File fontDir = StorageUtils.getTypefacesDir(activity);
                // Past the asset names, the position indexes the folder listing: with assetFonts
                // of size 3, position 3 takes listing entry 0 and position 4 takes entry 1.
                tf = Typeface.createFromFile(new File(fontDir, fontDir.list()[position - assetFonts.size()]));
            }
        }
        typeface = tf;
        fontAdapter.setSelected(position);
        showStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the host layout holds addTxtEditText2, since every style change writes to
        // it.
        activity = getActivity();
        editText = activity.findViewById(R.id.addTxtEditText2);
        View layout = inflater.inflate(R.layout.fragment_text, container, false);
        // Indexed by pager position, so a position outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        int[] pages = {R.id.textPageKeyboard, R.id.textPageFont, R.id.textPageColor, R.id.textPageAdjust};
        int position = FragmentPagerItem.getPosition(getArguments());
        layout.findViewById(pages[position]).setVisibility(View.VISIBLE);
        colors = new ArrayList<>();
        for (int color : PALETTE) {
            colors.add(color);
        }
        // Position 0 needs no wiring beyond showing its container.
        switch (position) {
            case 1:
                setupFontPage(layout);
                break;
            case 2:
                setupColorPage(layout);
                break;
            case 3:
                setupAdjustPage(layout);
                break;
        }
        return layout;
    }

    private void setupFontPage(View layout) {
        assetFonts = new ArrayList<>();
        assetFonts.add("");
        try {
            // Sorted for a stable order; on IOException only the placeholder stays, so every
            // position from 1 goes to the typefaces folder.
            String[] names = activity.getAssets().list("typeface");
            Arrays.sort(names);
            assetFonts.addAll(Arrays.asList(names));
        } catch (IOException e) {
            e.printStackTrace();
        }
        final RecyclerView recyclerView = layout.findViewById(R.id.recyclerViewFont);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        fontAdapter = new FontAdapter(activity, assetFonts);
        recyclerView.setAdapter(fontAdapter);
        // The adapter's rows have no click handling of their own, so each row gets one as it is
        // attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The position is read at tap time, so a row rebound to another font reports the
                // new one.
                view.setOnClickListener(v -> selectFont(recyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach so a recycled view keeps no stale handler.
                view.setOnClickListener(null);
            }
        });
    }

    private void setupColorPage(View layout) {
        GridView textColorGrid = layout.findViewById(R.id.gridTextColor);
        final TextColorAdapter textColorAdapter = new TextColorAdapter(activity, colors, 1);
        textColorGrid.setAdapter(textColorAdapter);
        textColorGrid.setOnItemClickListener((parent, view, position, id) -> {
            // A text colour pick always sets colorMode back to 0.
            colorMode = 0;
            textColor = colors.get(position);
            textColorAdapter.setSelectedValue(position);
            showStyle();
        });

        final CheckBox checkBackground = layout.findViewById(R.id.checkBackground);
        // Set before the listener is attached, so restoring the saved state doesn't restyle.
        checkBackground.setChecked(backgroundEnabled);
        checkBackground.setOnCheckedChangeListener((buttonView, isChecked) -> {
            backgroundEnabled = isChecked;
            showStyle();
        });

        GridView backgroundGrid = layout.findViewById(R.id.gridBackground);
        final TextColorAdapter backgroundAdapter = new TextColorAdapter(activity, colors, 1);
        backgroundGrid.setAdapter(backgroundAdapter);
        // Picking a background colour also turns the background on.
        backgroundGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Type 0 makes backgroundValue a colour rather than a drawable id.
            backgroundType = 0;
            backgroundValue = colors.get(position);
            backgroundAdapter.setSelectedValue(position);
            backgroundEnabled = true;
            // If the box was unchecked, this also fires its listener, so showStyle runs twice with
            // the same result.
            checkBackground.setChecked(true);
            showStyle();
        });
    }

    private void setupAdjustPage(View layout) {
        SeekBar seekTextOpacity = layout.findViewById(R.id.seekTextOpacity);
        // The saved value is restored before the listener is set, so it isn't written back or
        // restyled; the other two bars do the same.
        seekTextOpacity.setProgress(textOpacity);
        seekTextOpacity.setOnSeekBarChangeListener(new StyleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textOpacity = progress;
                showStyle();
            }
        });
        SeekBar seekBackgroundOpacity = layout.findViewById(R.id.seekBackgroundOpacity);
        seekBackgroundOpacity.setProgress(backgroundOpacity);
        seekBackgroundOpacity.setOnSeekBarChangeListener(new StyleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundOpacity = progress;
                showStyle();
            }
        });
        SeekBar seekShadowRadius = layout.findViewById(R.id.seekShadowRadius);
        // The float radius is rounded to the bar's int, so 2.6 shows as 3.
        seekShadowRadius.setProgress(Math.round(shadowRadius));
        // The shadow falls 2 px right and down; radius 0 takes it away.
        seekShadowRadius.setOnSeekBarChangeListener(new StyleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowRadius = progress;
                shadowDx = progress == 0 ? 0.0f : 2.0f;
                shadowDy = shadowDx;
                showStyle();
            }
        });
    }

    /**
     * Leaves the touch hooks empty so each bar overrides only onProgressChanged, which fires on
     * user drags and on setProgress calls made after it is attached.
     */
    private abstract static class StyleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
