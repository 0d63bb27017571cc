/*
 * Shows paint-item thumbnails in a RecyclerView, listing the ShapeConstants.paintItems entries
 * before the supplied frame items. Each item has one thumbnail and a list of image paths. Binding
 * shows the thumbnail, restores the highlight stroke for the remembered selected position and
 * passes each image path to BitmapUtils.loadImage. A tap loads every image path synchronously and
 * moves the stroke to the tapped view only when all of them gave a bitmap. It then passes whatever
 * bitmaps loaded to the ImageClickListener.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PaintAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<BorderService.FrameItem> items;
    private final ImageClickListener listener;
    private final DisplayImageOptions options;
    /**
     * Static, so shared by every instance of this adapter; it holds the id of the last view given
     * the stroke and is written only by the click handler.
     */
    private static int selectedId;
    /**
     * View that currently shows the stroke; it is reassigned on bind when its row is shown again,
     * so the next tap clears the right view.
     */
    private ImageView selectedView;
    /**
     * Adapter position of the highlighted item, -1 until the first fully loaded tap; bindItem
     * compares each position against it to redraw the stroke on reused rows.
     */
    private int selectedPosition = -1;

    public PaintAdapter2(Context context, ArrayList<BorderService.FrameItem> items, ImageClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Shared display options: a placeholder while loading, no_image for empty or failed URIs,
        // memory and disk caching, EXIF orientation applied and ARGB_8888 pixels.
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
    public PaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaintViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateViewHolder creates nothing but PaintViewHolder.
        bindItem((PaintViewHolder) holder, position);
    }

    private void bindItem(final PaintViewHolder holder, int position) {
        holder.imageView.setOnClickListener(v -> {
            ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
            boolean allLoaded = true;
            // Resolved from getAdapterPosition at tap time; e.g. with 3 built-in items, position 4
            // picks items.get(1).
            BorderService.FrameItem item = holder.getAdapterPosition() < ShapeConstants.paintItems.size() ? ShapeConstants.paintItems.get(holder.getAdapterPosition()) : items.get(holder.getAdapterPosition() - ShapeConstants.paintItems.size());
            for (int i = 0; i < item.getImages().size(); i++) {
                String fileName = item.getImages().get(i);
                Bitmap bitmap = null;
                try {
                    // Each load blocks the tapping thread; a null result or an error clears
                    // allLoaded but the loop goes on, so frameBitmaps can end up shorter than the
                    // path list.
                    bitmap = ImageLoader.getInstance().loadImageSync(fileName);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    frameBitmaps.add(bitmap);
                } else {
                    allLoaded = false;
                }
            }
            // Only mark the item as selected when all of its images could be loaded
            if (allLoaded) {
                if (selectedView != null) {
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
                // findViewById returns v itself here, so selectedView becomes the tapped image
                // view, and its id is also kept in the static field.
                selectedId = v.getId();
                selectedView = v.findViewById(selectedId);
                // Remembered so bindItem can redraw the stroke when this row is scrolled back into
                // view or bound again.
                selectedPosition = holder.getAdapterPosition();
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
            // Runs after every tap, even when some images failed, so the listener may get a
            // partial or empty list; the last argument is always false.
            listener.onImagesSelected(holder.getAdapterPosition(), frameBitmaps, false);
        });
        // A reused view still has the background of the row it showed before, so the stroke is
        // set again for this row.
        holder.imageView.setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        if (position == selectedPosition) {
            selectedView = holder.imageView;
        }
        // Built-in items come first, followed by the supplied ones
        final BorderService.FrameItem item = position < ShapeConstants.paintItems.size()
                ? ShapeConstants.paintItems.get(position)
                : items.get(position - ShapeConstants.paintItems.size());
        try {
            String thumbnail = item.getThumb();
            // An empty listener subclass and a null progress listener, so this load only fills the
            // image view according to options.
            ImageLoader.getInstance().displayImage(thumbnail, holder.imageView, options, new SimpleImageLoadingListener() {
            }, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < item.getImages().size(); i++) {
            String fileName = item.getImages().get(i);
            // On every bind, each image path of the item is passed to BitmapUtils.loadImage with
            // an empty listener and false, before any tap triggers the synchronous loads in the
            // click handler.
            BitmapUtils.loadImage(fileName, new SimpleImageLoadingListener(), false);
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 2 built-in paint items and 5 supplied items give 7 rows.
        return ShapeConstants.paintItems.size() + items.size();
    }

    public class PaintViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        PaintViewHolder(View view) {
            super(view);
            // Looked up once per inflated row and reused on every bind.
            this.imageView = view.findViewById(R.id.imageView);
        }
    }
}
