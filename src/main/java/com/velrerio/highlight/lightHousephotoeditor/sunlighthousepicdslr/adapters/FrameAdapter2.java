package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.models.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.models.ShapeConstants;

import d.e.a.b.g_2;
import d.e.a.b.h_2;
import d.e.a.b.n.b_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Rows list ShapeConstants.framePaths first, then the image URLs of the supplied items. Indexes
 * past the built-in count are shifted down by that count.
 */
public class FrameAdapter2 extends RecyclerView.g_2 {
    private final Context context;
    private final ArrayList<AdService.BorderItem> items;
    private final FrameClickListener listener;
    /**
     * This is the view that currently shows the visible stroke, and it is null until a frame first
     * loads on click. Only one view carries the stroke at a time.
     */
    private ImageView selectedView;
    private final g_2 options;

    /**
     * The display options are built once here and shared by all thumbnails.
     */
    public FrameAdapter2(Context context, ArrayList<AdService.BorderItem> items, FrameClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        g_2.b_2 options_ = new g_2.b_2();
        options_.C(R.drawable.img_loading);
        options_.A(R.drawable.no_image);
        options_.B(R.drawable.no_image);
        options_.v(true);
        options_.w(true);
        options_.y(true);
        options_.t(Bitmap.Config.ARGB_8888);
        options = options_.u();
    }

    @Override
    public FrameViewHolder m(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    @Override
    public void k(RecyclerView.d0 holder, int position) {
        bindItem((FrameViewHolder) holder, position);
    }

    private void bindItem(final FrameViewHolder holder, final int position) {
        holder.imageView.setOnClickListener(v -> {
            // Built-in frames come first, followed by the supplied ones
            String filePath = holder.j() < ShapeConstants.framePaths.size()
                    ? ShapeConstants.framePaths.get(holder.j())
                    : items.get(holder.j() - ShapeConstants.framePaths.size()).getImageUrl();
            // If the load throws or returns null, the stroke stays where it was.
            Bitmap frameBitmap = null;
            try {
                frameBitmap = h_2.g().m(filePath, true);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frameBitmap != null) {
                if (selectedView != null) {
                    // getDrawable(int, Theme) exists only from API 23, and setBackground only from
                    // API 16. Older versions use the one-argument getDrawable and
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 23) {
                        selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible, null));
                    } else {
                        if (Build.VERSION.SDK_INT < 16) {
                            selectedView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stroke_invisible));
                        } else {
                            selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible));
                        }
                    }
                }
                selectedView = (ImageView) v.findViewById(v.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    selectedView.setBackground(context.getResources().getDrawable(R.drawable.frame_stroke_visible, null));
                } else {
                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_stroke_visible));
                    } else {
                        selectedView.setBackground(context.getResources().getDrawable(R.drawable.frame_stroke_visible));
                    }
                }
            }
            // This is called whether or not the bitmap loaded, and it passes the path rather than
            // the bitmap.
            listener.onFrameClick(holder.j(), filePath, false);
        });
        // The bar is hidden on every bind so a recycled row does not keep the previous item's
        // state. Within the callbacks below, only b shows it, while a and c hide it again.
        holder.progressBar.setVisibility(View.GONE);
        try {
            // For example, with 2 built-in paths, position 3 loads items.get(1).getImageUrl().
            String thumbnail = position < ShapeConstants.framePaths.size()
                    ? ShapeConstants.framePaths.get(position)
                    : items.get(position - ShapeConstants.framePaths.size()).getImageUrl();
            h_2.g().d(thumbnail, holder.imageView, options, new c_2() {
                @Override
                public void c(String imageUri, View view, b_2 failReason) {
                    // Any exception from changing visibility is dropped, so a callback never
                    // throws out of the loader.
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void b(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void a(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null, true);
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int c() {
        // For example, 5 built-in frames and 3 supplied items give 8 rows.
        return ShapeConstants.framePaths.size() + items.size();
    }

    public class FrameViewHolder extends RecyclerView.d0 {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        FrameViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
