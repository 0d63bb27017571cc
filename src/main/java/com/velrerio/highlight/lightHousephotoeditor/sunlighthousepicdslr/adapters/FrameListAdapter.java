/*
 * Shows overlay thumbnails from ShapeConstants.overlayList followed by the images of the
 * downloaded overlay items, each loaded through the universal image loader with a progress bar per
 * row. A click loads the full image synchronously and moves the stroke highlight to the clicked
 * view when a bitmap comes back. Either way it reports the position and url to the
 * ImageSaveListener. Only the highlighted view is stored, not its position, so binding never sets
 * or clears a stroke.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageSaveListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<StickerResponse.OverlayGroup.OverlayItem> items;
    private ImageSaveListener callback;
    /**
     * The view drawn with the visible stroke; its stroke is cleared when a later click returns a
     * bitmap.
     */
    private ImageView selectedImage;
    private DisplayImageOptions options;

    public FrameListAdapter(Context context, ArrayList<StickerResponse.OverlayGroup.OverlayItem> items, ImageSaveListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // Uses img_loading as the placeholder and no_image for an empty url or a failed load. It
        // caches in memory and on disk, applies EXIF orientation and decodes to ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        options = builder.build();
    }

    public class FrameHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        FrameHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final FrameHolder holder = (FrameHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // For example, 6 built-in overlays and 2 items give 8 rows, and row 7 maps to
        // items.get(1).
        return ShapeConstants.overlayList.size() + items.size();
    }

    private void bindItem(final FrameHolder holder, final int position) {
        holder.imageView.setOnClickListener(view -> {
            final String url;

            // Built-in entries come first, downloaded ones follow them.
            if (position < ShapeConstants.overlayList.size())
                url = ShapeConstants.overlayList.get(position);
            else url = items.get(position - ShapeConstants.overlayList.size()).getImage();

            Bitmap bitmap = null;
            try {
                // Runs on the thread that delivers the click and waits for the image. An
                // OutOfMemoryError or other exception is printed and leaves bitmap null.
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no bitmap the highlight does not move, yet the listener below is still called.
            if (bitmap != null) {
                if (selectedImage != null) {
                    Drawable draw;
                    // From M on the theme-taking getDrawable is used, and before that the
                    // one-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    else
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible);

                    // Below JELLY_BEAN setBackground is unavailable, so setBackgroundDrawable is
                    // used instead.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(draw);
                    } else {
                        selectedImage.setBackground(draw);
                    }
                }
                // findViewById on the clicked view matches its own id first and returns that view.
                selectedImage = view.findViewById(view.getId());

                Drawable draw;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                else
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible);

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImage.setBackgroundDrawable(draw);
                } else {
                    selectedImage.setBackground(draw);
                }
            }

            // This passes the position captured at bind time, unlike the sibling adapters, which
            // pass holder.getAdapterPosition().
            callback.onImageSelected(position, url, false);
        });

        // Each bind starts with the bar hidden, so a recycled view does not keep the bar from an
        // earlier row's load.
        holder.progressBar.setVisibility(View.GONE);

        // An OutOfMemoryError in this block is dropped without logging; other exceptions are
        // printed.
        try {
            // During binding getAdapterPosition() normally equals position, so the url matches the
            // row being bound. The split is the same as in the click handler: overlayList first,
            // then items.
            String url = holder.getAdapterPosition() < ShapeConstants.overlayList.size()
                    ? ShapeConstants.overlayList.get(holder.getAdapterPosition())
                    : items.get(holder.getAdapterPosition() - ShapeConstants.overlayList.size()).getImage();

            // The bar is shown in onLoadingStarted and hidden in onLoadingComplete and onLoadingFailed.
            // Exceptions from setVisibility are dropped.
            ImageLoader.getInstance().displayImage(url, holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
