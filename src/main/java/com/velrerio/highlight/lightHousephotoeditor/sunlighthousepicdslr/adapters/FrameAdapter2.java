/*
 * Shows a strip of frame thumbnails in which the built-in paths from ShapeConstants.framePaths
 * come first and the supplied border items follow, so every index is first checked against the
 * built-in count. Binding loads each thumbnail asynchronously through the shared ImageLoader and
 * shows or hides a per-row progress bar from the load callbacks. A tap loads the full frame
 * synchronously. When that load gives a bitmap, the tap also moves the highlight stroke from the
 * previously tapped view to the tapped one. It then reports the position and path to the
 * FrameClickListener.
 */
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<AdService.BorderItem> items;
    private final FrameClickListener listener;
    /**
     * Image view whose background holds the visible stroke, or null until the first tap that loads
     * a bitmap; it is changed only in the click handler, never on bind.
     */
    private ImageView selectedView;
    private final DisplayImageOptions options;

    public FrameAdapter2(Context context, ArrayList<AdService.BorderItem> items, FrameClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // One options object is built here and reused for every thumbnail: a loading placeholder,
        // the no_image drawable for empty or failed URIs, memory and disk caching, EXIF
        // orientation applied, and full ARGB_8888 pixels.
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

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter uses the raw ViewHolder type, so this cast relies on onCreateViewHolder
        // producing only FrameViewHolder.
        bindItem((FrameViewHolder) holder, position);
    }

    private void bindItem(final FrameViewHolder holder, final int position) {
        // A new listener replaces the old one on every bind; it reads getAdapterPosition when
        // tapped instead of capturing position, so the index matches the row's current place in
        // the list.
        holder.imageView.setOnClickListener(v -> {
            // Built-in frames come first, followed by the supplied ones
            String filePath = holder.getAdapterPosition() < ShapeConstants.framePaths.size()
                    ? ShapeConstants.framePaths.get(holder.getAdapterPosition())
                    : items.get(holder.getAdapterPosition() - ShapeConstants.framePaths.size()).getImage();
            Bitmap frameBitmap = null;
            try {
                // Synchronous load on the thread handling the tap; an OutOfMemoryError or other
                // exception leaves frameBitmap null, which skips the stroke change below.
                frameBitmap = ImageLoader.getInstance().loadImageSync(filePath);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frameBitmap != null) {
                if (selectedView != null) {
                    // Clears the stroke on the last selected view. From M the getDrawable overload
                    // with a theme is used, here with a null theme; below JELLY_BEAN setBackground
                    // does not exist, so setBackgroundDrawable is called instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible, null));
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            selectedView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stroke_invisible));
                        } else {
                            selectedView.setBackground(context.getResources().getDrawable(R.drawable.stroke_invisible));
                        }
                    }
                }
                // findViewById matches the view's own id first, so this returns the tapped image
                // view itself.
                selectedView = v.findViewById(v.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectedView.setBackground(context.getResources().getDrawable(R.drawable.frame_stroke_visible, null));
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_stroke_visible));
                    } else {
                        selectedView.setBackground(context.getResources().getDrawable(R.drawable.frame_stroke_visible));
                    }
                }
            }
            // Called whether or not the bitmap loaded, so the listener gets the path even when the
            // highlight did not move; the last argument is always false here.
            listener.onFrameSelected(holder.getAdapterPosition(), filePath, false);
        });
        // The bar is hidden on every bind so a recycled row does not keep the previous item's
        // state. Within the callbacks below, only onLoadingStarted shows it, while onLoadingComplete and onLoadingFailed hide it again.
        holder.progressBar.setVisibility(View.GONE);
        try {
            // For example, with 2 built-in paths, position 3 loads items.get(1).getImage().
            String thumbnail = position < ShapeConstants.framePaths.size()
                    ? ShapeConstants.framePaths.get(position)
                    : items.get(position - ShapeConstants.framePaths.size()).getImage();
            // The trailing null is the progress listener, so only the start, complete and failed
            // callbacks below take part.
            ImageLoader.getInstance().displayImage(thumbnail, holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Exceptions from hiding the bar are swallowed; the failed image itself is
                    // replaced by the no_image drawable set in options.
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
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null);
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Built-ins plus supplied items, e.g. 4 paths and 3 items give 7 rows; framePaths is read
        // on each call, so the adapter must be notified after that list changes.
        return ShapeConstants.framePaths.size() + items.size();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ProgressBar progressBar;

        FrameViewHolder(View view) {
            super(view);
            // Both views are looked up once per inflated row and reused on every bind.
            this.imageView = view.findViewById(R.id.imageView);
            this.progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
