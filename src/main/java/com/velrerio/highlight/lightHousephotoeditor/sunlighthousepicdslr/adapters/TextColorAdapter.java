/*
 * Supplies color swatches from a list of integers in one of two modes fixed at construction. In
 * mode 1 each integer is a color used to tint a stroke rectangle; in any other mode each integer
 * is a drawable resource id shown directly. setSelectedValue marks one position and rebinds, and
 * getView shows the border only on that position. A new view is inflated on every getView call.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

import java.util.ArrayList;

public class TextColorAdapter extends BaseAdapter {

    private final int mode;
    private final ArrayList<Integer> colors;
    /**
     * The selected position kept as a string; empty means nothing is selected, so no border shows
     * until setSelectedValue is called.
     */
    private String selectedValue = "";
    private final Activity activity;

    public TextColorAdapter(Activity activity, ArrayList<Integer> colors, int mode) {
        this.activity = activity;
        this.colors = colors;
        this.mode = mode;
    }

    /**
     * The value is compared with the position, so setSelectedValue(2) shows the border on the
     * third swatch.
     */
    public void setSelectedValue(int selectedValue) {
        this.selectedValue = String.valueOf(selectedValue);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return this.colors.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the color.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View view, ViewGroup parent) {
        ColorHolder viewHolder = new ColorHolder();

        // The passed-in view is ignored and a new one is inflated each time.
        view = LayoutInflater.from(this.activity).inflate(R.layout.adapter_text_color, null, false);
        viewHolder.swatch = view.findViewById(R.id.imageView);
        viewHolder.border = view.findViewById(R.id.border);
        if (this.selectedValue.equals("")) {
            viewHolder.border.setVisibility(View.GONE);
        } else if (this.selectedValue.equals(String.valueOf(position))) {
            viewHolder.border.setVisibility(View.VISIBLE);
        } else {
            viewHolder.border.setVisibility(View.GONE);
        }

        // Mode 1 tints a stroke shape with the color; otherwise the entry is a drawable resource.
        if (this.mode == 1) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.stroke_rect);
            // LightingColorFilter multiplies each channel by the color and then adds the color, so
            // black pixels of the stroke take on exactly the color and lighter pixels move toward
            // full brightness.
            drawable.setColorFilter(new LightingColorFilter(this.colors.get(position), this.colors.get(position)));
            viewHolder.swatch.setImageDrawable(drawable);
        } else {
            viewHolder.swatch.setImageResource(this.colors.get(position));
        }
        return view;
    }

    /**
     * Holds the two views found in getView; it is made fresh on each call and is not stored on the
     * view.
     */
    static class ColorHolder {
        ImageView border;
        ImageView swatch;

        ColorHolder() {
        }
    }
}
