package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.TemplateCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import d.e.a.b.g_2;
import d.e.a.b.h_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Template thumbnail list. Entries from ShapeConstants.templateList come first and the downloaded
 * items follow them in one position range.
 */
public class TemplateAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<AdService.BorderItem> items;
    private final TemplateCallback callback;
    private final g_2 options;
    private ImageView selectedImage;

    public TemplateAdapter(Context context, ArrayList<AdService.BorderItem> items, TemplateCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // The options are built once and shared by every thumbnail load.
        g_2.b_2 builder = new g_2.b_2();
        builder.C(R.drawable.img_loading);
        builder.A(R.drawable.no_image);
        builder.B(R.drawable.no_image);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.t(Bitmap.Config.ARGB_8888);
        options = builder.u();
    }

    public class TemplateHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        TemplateHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }

        ImageView getImageView() {
            return imageView;
        }

        ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final TemplateHolder holder = (TemplateHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public int getItemCount() {
        // Both lists are counted. With 4 templates and 3 items, positions 4 to 6 map to items 0 to
        // 2.
        return ShapeConstants.templateList.size() + items.size();
    }

    private void bindItem(final TemplateHolder holder, final int position) {
        // The highlight moves only when a bitmap is returned for the url. onSelected is called in
        // every case.
        holder.getImageView().setOnClickListener(view -> {
            final String url;

            // Built-in entries come first, downloaded ones follow them.
            if (position < ShapeConstants.templateList.size())
                url = ShapeConstants.templateList.get(position);
            else url = items.get(position - ShapeConstants.templateList.size()).getUrl();
            // Errors leave bitmap null, so the highlight is not changed.
            Bitmap bitmap = null;
            try {
                bitmap = h_2.g().m(url, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                // The previous selection loses its stroke before the new one gets it, so only one
                // item stays marked.
                if (selectedImage != null) {
                    Drawable draw;
                    // The two-argument getDrawable needs API 23, so older releases use the
                    // deprecated form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    else
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible);

                    // setBackground is available from API 16. setBackgroundDrawable covers older
                    // releases.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(draw);
                    } else {
                        selectedImage.setBackground(draw);
                    }
                }
                // findViewById on the clicked view with its own id returns that same view.
                selectedImage = view.findViewById(view.getId());

                Drawable draw;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                else
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImage.setBackgroundDrawable(draw);
                } else {
                    selectedImage.setBackground(draw);
                }
            }

            // onSelected receives holder.j() and the url that was resolved at click time.
            callback.onSelected(holder.j(), url, false);
        });

        // The bar starts hidden on every bind. The load callbacks below then toggle it.
        holder.getProgressBar().setVisibility(View.GONE);

        try {
            String url = holder.j() < ShapeConstants.templateList.size()
                    ? ShapeConstants.templateList.get(holder.j())
                    : items.get(holder.j() - ShapeConstants.templateList.size()).getUrl();

            // The progress bar is shown in b and hidden in a and c. Exceptions from those calls
            // are discarded.
            h_2.g().d(url, holder.getImageView(), options, new c_2() {
                @Override
                public void a(String str, View view, Bitmap bitmap) {
                    try {
                        holder.getProgressBar().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void b(String str, View view) {
                    try {
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void c(String str, View view, d.e.a.b.n.b_2 failReason) {
                    try {
                        holder.getProgressBar().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null, true);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
