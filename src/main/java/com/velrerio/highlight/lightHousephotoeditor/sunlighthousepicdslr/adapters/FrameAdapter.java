/*
 * Shows frame thumbnails from ShapeConstants.frameList followed by the frame images of the
 * downloaded items. Each is loaded through the universal image loader with a placeholder and a
 * progress bar. A click loads the full image synchronously and, if that load returns a bitmap,
 * moves the stroke highlight to the clicked view; either way it reports the position and url to
 * the FrameSelectListener. The selection is kept both as a view and as a position, so bindItem can
 * restore the stroke on recycled views.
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<BlurService.FrameItem> items;
    private final FrameSelectListener callback;
    /**
     * The view currently drawn with the visible stroke; its stroke is cleared before another view
     * takes its place.
     */
    private ImageView selectedImage;
    /**
     * Position of the highlighted row, or -1 until a click succeeds; no row ever matches -1.
     */
    private int selectedPosition = -1;
    private final DisplayImageOptions options;

    public FrameAdapter(Context context, ArrayList<BlurService.FrameItem> items, FrameSelectListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // Shows img_loading while loading and no_image when the url is empty or loading fails.
        // Images are cached in memory and on disk, EXIF orientation is honored, and bitmaps are
        // decoded as ARGB_8888.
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

    public class ThumbHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        ThumbHolder(View view) {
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
    public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ThumbHolder holder = (ThumbHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // For example, 10 built-in frames and 3 downloaded items give 13 rows, and row 11 maps to
        // items.get(1).
        return ShapeConstants.frameList.size() + items.size();
    }

    private void bindItem(final ThumbHolder holder, final int position) {
        holder.getImageView().setOnClickListener(view -> {
            final String url;

            // Built-in entries come first, downloaded ones follow them.
            if (position < ShapeConstants.frameList.size())
                url = ShapeConstants.frameList.get(position);
            else url = items.get(position - ShapeConstants.frameList.size()).getFrameImage();

            Bitmap bitmap = null;
            try {
                // The load runs on the thread delivering the click and waits for the image. An
                // OutOfMemoryError or any other exception is printed and leaves bitmap null.
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no bitmap the highlight stays where it was, but the listener below is still
            // called.
            if (bitmap != null) {
                if (selectedImage != null) {
                    Drawable draw;
                    // getDrawable with a theme argument is used from M on, and the one-argument
                    // form before that.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    else
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible);

                    // setBackground exists only from JELLY_BEAN on, so older releases use
                    // setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(draw);
                    } else {
                        selectedImage.setBackground(draw);
                    }
                }
                // findViewById on the view matches its own id first, so this is the clicked
                // ImageView itself.
                selectedImage = view.findViewById(view.getId());
                selectedPosition = position;

                if (null != selectedImage) {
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
            }

            // The position passed here comes from holder.getAdapterPosition(), not from the captured position.
            callback.onSelected(holder.getAdapterPosition(), url, false);
        });
        // A reused view still has the background of the row it showed before, so the stroke is
        // set again for this row.
        holder.getImageView().setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        // Keeps selectedImage pointing at the view that now shows the selected row. Without this,
        // the next click would clear the stroke on a view recycled for another row and leave it on
        // this one.
        if (position == selectedPosition) {
            selectedImage = holder.getImageView();
        }

        // An OutOfMemoryError from resolving the url or starting the load is dropped without
        // logging; other exceptions are printed.
        try {
            // Uses the same split as the click handler: built-in frames first, then items offset
            // by frameList.size().
            String url = position < ShapeConstants.frameList.size()
                    ? ShapeConstants.frameList.get(position)
                    : items.get(position - ShapeConstants.frameList.size()).getFrameImage();


            // The progress bar is made visible in onLoadingStarted and hidden in onLoadingComplete and
            // onLoadingFailed. Any exception from setVisibility is dropped there.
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
