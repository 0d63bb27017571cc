/*
 * Shows a grid of the images in the controller's current bucket. Both the count and each item are
 * read from AppController on every call; the adapter keeps no copy of its own. When the current
 * bucket id changes, refresh has to be called so that the grid matches the new list. Tapping an
 * image that has drawn adds that ImageItem to the controller and notifies the listener. Tapping
 * one with no drawable shows an image-corrupted toast instead.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.OnItemClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private final AppController controller = AppController.getInstance();
    private final LayoutInflater inflater;
    private OnItemClickListener<Object> listener;
    private final RequestManager imageLoader;

    public FolderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = Glide.with(context);
    }

    /**
     * Position indexes the current bucket's image list.
     */
    private ImageItem getItem(int position) {
        return this.controller.getImagesForBucket(this.controller.getCurrentBucketId()).get(position);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the controller and must agree with what the RecyclerView
        // was last told, so changing the current bucket without calling refresh leaves the two out
        // of step.
        return this.controller.getImagesForBucket(this.controller.getCurrentBucketId()).size();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(FolderViewHolder viewHolder, int position) {
        final ImageItem item = getItem(position);
        this.imageLoader.load(item.getPath()).into(viewHolder.imageView);
        viewHolder.clickableView.setOnClickListener(view -> {
            // A view with no drawable is treated as an image that could not be shown, and the item
            // is not added.
            if (viewHolder.imageView.getDrawable() == null) {
                // The controller serves as the Context for the toast.
                Toast.makeText(controller, R.string.image_corrupted, Toast.LENGTH_LONG).show();
                return;
            }
            // The selected flag is cleared before the item is handed to addImage, so it enters the
            // controller unselected.
            item.setSelected(false);
            controller.addImage(item);
            // Only this cell is rebound, found by its current adapter position.
            notifyItemChanged(viewHolder.getAdapterPosition());
            if (listener != null) {
                listener.onItemClick(view, item);
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(this.inflater.inflate(R.layout.items_by_folder, viewGroup, false));
    }

    public void setOnItemClickListener(OnItemClickListener<Object> onItemClickListener) {
        this.listener = onItemClickListener;
    }

    /** Rebinds the grid, for instance after the current bucket changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        final View clickableView;

        FolderViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView1);
            this.clickableView = view.findViewById(R.id.clickableView);
        }
    }
}
