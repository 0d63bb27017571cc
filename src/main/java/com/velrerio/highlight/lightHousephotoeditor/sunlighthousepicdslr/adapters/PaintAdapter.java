/*
 * Lists stickers in one strip: first every built-in path in ShapeConstants.paths, then the
 * category items passed in, each shown as a small thumbnail through Universal Image Loader.
 * Positions below paths.size() read the built-in list, and later positions are shifted down into
 * items. A tap loads the full image synchronously and, only if that succeeds, moves the visible
 * stroke from the previous selection to the tapped view; the listener gets the path either way.
 * selectedPosition survives view recycling, and bind points selectedView at whichever view
 * currently shows that position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.StickerSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PaintAdapter extends RecyclerView.Adapter {

    /**
     * A raw list: each element is cast to StickerCategoryItem when read, so an element of another
     * type fails at bind or tap.
     */
    private final ArrayList items;

    private final Context context;
    private final DisplayImageOptions options;

    private final StickerSelectListener listener;
    private ImageView selectedView;
    /**
     * -1 means nothing is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public PaintAdapter(Context context, ArrayList items, StickerSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Options shared by every thumbnail: a placeholder while loading, a fallback image for
        // empty or failed URIs, memory and disk caching, EXIF orientation honored, and 32-bit
        // color.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        this.options = builder.build();
    }

    private void bindItem(PaintViewHolder holder, int position) {
        holder.imageView.setOnClickListener(view -> {
            String imagePath;
            // With 4 built-in paths, adapter position 5 reads items.get(1).
            if (holder.getAdapterPosition() < ShapeConstants.paths.size()) {
                imagePath = ShapeConstants.paths.get(holder.getAdapterPosition());
            } else {
                imagePath = ((CategoryService.StickerCategory.StickerCategoryItem) this.items.get(holder.getAdapterPosition() - ShapeConstants.paths.size())).getImage();
            }

            Bitmap imageBitmap = null;
            try {
                // This runs on the UI thread and waits for the image; a failure leaves imageBitmap
                // null, and then the stroke does not move.
                imageBitmap = ImageLoader.getInstance().loadImageSync(imagePath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Both branches do the same work; the M branch uses the getDrawable overload that
            // takes a theme, available from API 23.
            if (imageBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.selectedView != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    // setBackground exists from API 16, so older devices fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        this.selectedView.setBackgroundDrawable(drawable);
                    } else {
                        this.selectedView.setBackground(drawable);
                    }
                }
                // findViewById with the clicked view's own id finds the clicked view itself.
                this.selectedView = view.findViewById(view.getId());
                this.selectedPosition = holder.getAdapterPosition();
                Drawable drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.selectedView.setBackgroundDrawable(drawable);
                } else {
                    this.selectedView.setBackground(drawable);
                }
            } else if (imageBitmap != null) {
                if (this.selectedView != null) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        this.selectedView.setBackgroundDrawable(drawable);
                    } else {
                        this.selectedView.setBackground(drawable);
                    }
                }
                this.selectedView = view.findViewById(view.getId());
                this.selectedPosition = holder.getAdapterPosition();
                Drawable drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.selectedView.setBackgroundDrawable(drawable);
                } else {
                    this.selectedView.setBackground(drawable);
                }
            }

            // Called even when the image failed to load, so the listener may receive a path that
            // cannot be opened.
            listener.onStickerSelected(imagePath);
        });
        // A reused view still has the background of the row it showed before, so the stroke is
        // set again for this row.
        holder.imageView.setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        // Keeps selectedView on whichever recycled view now shows the selected row, so the next
        // tap clears the right stroke.
        if (position == selectedPosition) {
            this.selectedView = holder.imageView;
        }
        try {
            String imagePath;
            if (position < ShapeConstants.paths.size()) {
                imagePath = ShapeConstants.paths.get(position);
            } else {
                imagePath = ((CategoryService.StickerCategory.StickerCategoryItem) this.items.get(position - ShapeConstants.paths.size())).getImage();
            }
            // Thumbnails are requested at a 50 by 50 target size.
            ImageSize targetSize = new ImageSize(50, 50);
            // The tag records the path this view currently wants; the check in onLoadingComplete
            // compares by identity with this same String instance.
            holder.imageView.setTag(imagePath);
            ImageLoader.getInstance().loadImage(imagePath, targetSize, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // Any exception while setting the loaded bitmap is dropped and the row
                        // keeps its previous image. A row bound again since carries another tag,
                        // so a late load does not overwrite it.
                        if (holder.imageView.getTag() == imagePath) {
                            holder.imageView.setImageBitmap(loadedImage);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (OutOfMemoryError error) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is built-in paths plus category items, the same split that bindItem uses.
        return ShapeConstants.paths.size() + this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PaintViewHolder) viewHolder, position);
    }

    @Override
    public PaintViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PaintViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, viewGroup, false));
    }

    public class PaintViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        PaintViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
        }
    }
}
