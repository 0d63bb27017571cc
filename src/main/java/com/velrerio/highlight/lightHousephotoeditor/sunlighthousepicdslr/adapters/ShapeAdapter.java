/*
 * Lists shape choices. Each choice has a thumbnail, a mask image and, unless shapeType is 2, a
 * border frame image. Local path lists cover the first positions and the ShapeItem entries follow
 * them, each list using its own size as the offset. Binding shows the thumbnail and requests the
 * mask and frame through BitmapUtils.loadImage. A tap loads them synchronously, moves the
 * highlight if they loaded, and reports the position, mask path and border path to the listener.
 * The highlighted view and its id are static, so they are shared by every ShapeAdapter instance.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.annotation.SuppressLint;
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ShapeSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShapeAdapter extends RecyclerView.Adapter {

    /**
     * Static highlight state: highlightSelected clears the stroke on this view before moving it to
     * the newly tapped one.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView selectedImage;
    /**
     * The highlighted view's id, which bindItem sets to the row position.
     */
    public static int selectedId;
    private final Context context;
    private final DisplayImageOptions options;
    private final ArrayList<ShapeResponse.ShapeItem> entries;
    private final ArrayList<String> primaryPaths;
    private final ArrayList<String> secondaryPaths;
    private final ArrayList<String> thumbnailPaths;
    /**
     * The drawable resource used as the background of the highlighted item.
     */
    private final int backgroundRes;
    private final ShapeSelectListener listener;
    /**
     * The value 2 selects mask-only mode: no border paths are read, and items use the
     * adapter_paint layout.
     */
    private final int shapeType;

    public ShapeAdapter(Context context, int backgroundRes, int shapeType, ArrayList<ShapeResponse.ShapeItem> entries,
                        ArrayList<String> thumbnailPaths, ArrayList<String> primaryPaths,
                        ArrayList<String> secondaryPaths, ShapeSelectListener listener) {
        this.context = context;
        this.backgroundRes = backgroundRes;
        this.shapeType = shapeType;
        this.entries = entries;
        this.thumbnailPaths = thumbnailPaths;
        this.primaryPaths = primaryPaths;
        this.secondaryPaths = secondaryPaths;
        this.listener = listener;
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

    // Positions first cover the local path lists, then continue into the entries list.
    private void bindItem(ShapeViewHolder holder, int position) {
        holder.imageView.setOnClickListener(view -> {
            String maskPath;
            // With 3 primary paths, adapter position 4 uses entries.get(1).getShape().
            if (holder.getAdapterPosition() < primaryPaths.size()) {
                maskPath = primaryPaths.get(holder.getAdapterPosition());
            } else {
                maskPath = entries.get(holder.getAdapterPosition() - primaryPaths.size()).getShape();
            }

            Bitmap maskBitmap = null;
            try {
                maskBitmap = ImageLoader.getInstance().loadImageSync(maskPath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            String borderPath;
            Bitmap borderBitmap = null;
            // The border image is loaded only outside mode 2; in mode 2 an empty border path is
            // passed on.
            if (shapeType != 2) {
                if (holder.getAdapterPosition() < secondaryPaths.size()) {
                    borderPath = secondaryPaths.get(holder.getAdapterPosition());
                } else {
                    // The offset here is secondaryPaths.size(), which may differ from
                    // primaryPaths.size(); a position reaches the same entry for mask and frame
                    // only when both lists have the same length.
                    borderPath = entries.get(holder.getAdapterPosition() - secondaryPaths.size()).getFrame();
                }

                try {
                    borderBitmap = ImageLoader.getInstance().loadImageSync(borderPath);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else {
                borderPath = "";
            }

            // The highlight moves only when the mask loaded and, outside mode 2, the border loaded
            // too. The listener is called even after a failed load.
            if (maskBitmap != null) {
                if (shapeType != 2) {
                    if (borderBitmap != null) {
                        highlightSelected(view);
                    }
                } else {
                    highlightSelected(view);
                }
            }
            // This adapter passes Boolean.FALSE on every tap.
            listener.onShapeSelected(holder.getAdapterPosition(), maskPath, borderPath, Boolean.FALSE);
        });

        // The row position becomes the view id, which highlightSelected reads back into
        // selectedId.
        holder.imageView.setId(position);

        try {
            String thumbPath;
            // Thumbnails are offset by thumbnailPaths.size(), the same size getItemCount uses, so
            // this list sets how many local rows there are.
            if (position < thumbnailPaths.size()) {
                thumbPath = thumbnailPaths.get(position);
            } else {
                thumbPath = entries.get(position - thumbnailPaths.size()).getThumb();
            }
            // displayImage loads into the view with the shared options; the empty listener and the
            // null progress listener add no behavior.
            ImageLoader.getInstance().displayImage(thumbPath, holder.imageView, this.options, new SimpleImageLoadingListener() {
            }, null);
        } catch (OutOfMemoryError error) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (shapeType != 2) {
            String path;
            if (position < secondaryPaths.size()) {
                path = secondaryPaths.get(position);
            } else {
                path = entries.get(position - secondaryPaths.size()).getFrame();
            }
            // Requests the frame image before any tap; the empty listener does nothing with the
            // result.
            BitmapUtils.loadImage(path, new SimpleImageLoadingListener() {
            }, false);
        }

        String path;
        if (position < this.primaryPaths.size()) {
            path = this.primaryPaths.get(position);
        } else {
            path = entries.get(position - this.primaryPaths.size()).getShape();
        }

        // Requests the mask image the same way, whatever the mode.
        BitmapUtils.loadImage(path, new SimpleImageLoadingListener() {
        }, false);
    }

    private void highlightSelected(View view) {
        // The old highlight is cleared first. The two branches differ only in the getDrawable
        // overload; the one taking a theme is available from API 23.
        if (selectedImage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedImage.setBackgroundDrawable(drawable);
            } else {
                selectedImage.setBackground(drawable);
            }
        } else if (selectedImage != null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.stroke_invisible);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedImage.setBackgroundDrawable(drawable);
            } else {
                selectedImage.setBackground(drawable);
            }
        }
        selectedId = view.getId();
        // The clicked view is found through its own id, which is its row position.
        selectedImage = view.findViewById(selectedId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable drawable = context.getResources().getDrawable(backgroundRes, null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedImage.setBackgroundDrawable(drawable);
            } else {
                selectedImage.setBackground(drawable);
            }
        } else {
            Drawable drawable = context.getResources().getDrawable(backgroundRes);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedImage.setBackgroundDrawable(drawable);
            } else {
                selectedImage.setBackground(drawable);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The length is thumbnail paths plus entries.
        return this.thumbnailPaths.size() + this.entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ShapeViewHolder) viewHolder, position);
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts must contain R.id.imageView, the ImageView the holder keeps.
        if (shapeType != 2) {
            return new ShapeViewHolder(
                    LayoutInflater.from(this.context).inflate(R.layout.shapes_adapter_item, viewGroup, false));
        }
        return new ShapeViewHolder(
                LayoutInflater.from(this.context).inflate(R.layout.adapter_paint, viewGroup, false));
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        ShapeViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
        }
    }
}
