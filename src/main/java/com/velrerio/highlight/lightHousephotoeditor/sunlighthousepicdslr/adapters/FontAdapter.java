/*
 * Lists font previews. Row 0 uses the default typeface, the next rows load fonts from the assets
 * "typeface" folder, and the remaining rows load files from the typefaces directory given by
 * StorageUtils. setSelected stores the chosen row and rebinds everything, so that row is drawn in
 * the theme color and the others in white.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import java.io.File;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    private final Activity activity;
    /**
     * Empty means no row is selected; otherwise it holds the selected position as decimal text.
     */
    private String selectedKey = "";
    private final List<String> assetFonts;
    private final File fontDir;
    private AssetManager assets;

    public FontAdapter(Activity activity, List<String> assetFonts) {
        this.activity = activity;
        this.assetFonts = assetFonts;
        this.fontDir = StorageUtils.getTypefacesDir(activity);
        this.assets = this.activity.getAssets();
    }

    public class FontHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        FontHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the directory on each call. fontDir must be an existing
        // directory, because File.list() returns null otherwise.
        return this.fontDir.list().length + this.assetFonts.size();
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        // With no selection every row is white; otherwise only the row equal to the parsed key
        // gets color_theme.
        if (selectedKey.equals(""))
            holder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
        else if (position == Integer.parseInt(selectedKey))
            holder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.color_theme));
        else
            holder.textView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));


        // Position 0 is the default font; asset fonts come next, then downloaded font files.
        Typeface typeface = Typeface.DEFAULT;
        if (position != 0) {
            // Asset fonts use the position itself as their index, and downloaded files use the
            // position minus assetFonts.size(). For example, with 4 asset names and 2 files there
            // are 6 rows: rows 1 to 3 load assets 1 to 3, and rows 4 and 5 load files 0 and 1.
            if (position < assetFonts.size())
                typeface = Typeface.createFromAsset(assets, "typeface/" + assetFonts.get(position));
            else {
                try {
                    // If the file cannot be loaded, the row keeps Typeface.DEFAULT and the
                    // exception is printed.
                    typeface = Typeface.createFromFile(StorageUtils.getTypefacesDir(activity).toString() + "/" + fontDir.list()[position - assetFonts.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        holder.textView.setTypeface(typeface);
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FontHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_font, viewGroup, false));
    }

    public void setSelected(int font) {
        // notifyDataSetChanged rebinds every row, which recolors both the old selection and the
        // new one.
        selectedKey = String.valueOf(font);
        notifyDataSetChanged();
    }
}
