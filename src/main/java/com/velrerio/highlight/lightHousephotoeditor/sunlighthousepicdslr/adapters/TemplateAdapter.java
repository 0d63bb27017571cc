/*
 * Shows template thumbnails from ShapeConstants.templateList followed by the images of the
 * downloaded border items. Each is loaded through the universal image loader with a placeholder
 * and a progress bar. The chosen row is remembered both as a view and as a position: the click
 * handler moves the stroke between views, and bindItem redraws the stroke from the position so
 * recycled views stay correct. Clicks are reported to the BgBorderSelectListener.
 */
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.BgBorderSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<AdService.BorderItem> items;
    private final BgBorderSelectListener callback;
    private final DisplayImageOptions options;
    /**
     * The view currently showing the visible stroke; its stroke is cleared before the stroke moves
     * to another view.
     */
    private ImageView selectedImage;
    /**
     * Position of the highlighted row; -1 means none, because no row has that position.
     */
    private int selectedPosition = -1;

    public TemplateAdapter(Context context, ArrayList<AdService.BorderItem> items, BgBorderSelectListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // Uses a placeholder while loading and no_image for an empty url or a failure. It enables
        // the memory and disk caches, follows EXIF orientation and decodes to ARGB_8888.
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
    public TemplateHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TemplateHolder holder = (TemplateHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // For example, 8 built-in templates and 4 items give 12 rows, and row 9 maps to
        // items.get(1).
        return ShapeConstants.templateList.size() + items.size();
    }

    private void bindItem(final TemplateHolder holder, final int position) {
        // The highlight moves only when a bitmap is returned for the url. onImageSelected is called in
        // every case.
        holder.getImageView().setOnClickListener(view -> {
            final String url;

            // Built-in entries come first, downloaded ones follow them.
            if (position < ShapeConstants.templateList.size())
                url = ShapeConstants.templateList.get(position);
            else url = items.get(position - ShapeConstants.templateList.size()).getImage();
            Bitmap bitmap = null;
            try {
                // Blocks the click's thread until the image is loaded. An OutOfMemoryError or
                // other exception is printed and leaves bitmap null.
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                // Only a previous highlight is cleared; on the first successful click there is
                // none.
                if (selectedImage != null) {
                    Drawable draw;
                    // The theme-taking getDrawable is used from M on, and the older form before
                    // that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    else
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible);

                    // setBackground arrives in JELLY_BEAN, so older releases fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(draw);
                    } else {
                        selectedImage.setBackground(draw);
                    }
                }
                // Searching from the clicked view finds the view itself, because findViewById
                // checks its own id first.
                selectedImage = view.findViewById(view.getId());
                // Recording the position lets bindItem restore the stroke on whichever view shows
                // this row later.
                selectedPosition = position;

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

            // onImageSelected receives holder.getAdapterPosition() and the url that was resolved at click time.
            callback.onImageSelected(holder.getAdapterPosition(), url, false);
        });

        // Each bind starts with the bar hidden, so a recycled view does not keep a bar left from
        // an earlier row.
        holder.getProgressBar().setVisibility(View.GONE);
        // A reused view still has the background of the row it showed before, so the stroke is
        // set again for this row.
        holder.getImageView().setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        // Rebinding the selected row points selectedImage at its current view. The next click then
        // clears the stroke there, not on a view that has moved to another row.
        if (position == selectedPosition) {
            selectedImage = holder.getImageView();
        }

        // An OutOfMemoryError in this block is dropped without logging; other exceptions are
        // printed.
        try {
            // Uses the bound position with the same split as the click handler: templateList
            // first, then items offset by its size.
            String url = position < ShapeConstants.templateList.size()
                    ? ShapeConstants.templateList.get(position)
                    : items.get(position - ShapeConstants.templateList.size()).getImage();

            // The progress bar is shown in onLoadingStarted and hidden in onLoadingComplete and
            // onLoadingFailed. Exceptions from those calls are discarded.
            ImageLoader.getInstance().displayImage(url, holder.getImageView(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.getProgressBar().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try {
                        holder.getProgressBar().setVisibility(View.GONE);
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
