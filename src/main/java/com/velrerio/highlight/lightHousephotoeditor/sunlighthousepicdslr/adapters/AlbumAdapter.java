/*
 * Lists each image bucket held by the shared AppController as one row. Each row shows the bucket's
 * first image as its cover, with that image's bucket name, and the row whose key equals the
 * controller's current bucket id is checked. Keys are copied once in the constructor and sorted
 * ignoring case, and the first sorted key becomes the current bucket. Tapping a row stores its key
 * as the current bucket, passes the cover ImageItem to the listener and rebinds every row.
 * FolderAdapter reads the same current bucket id to pick which images it shows.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.OnItemClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private final AppController controller = AppController.getInstance();
    private LayoutInflater inflater;
    private ArrayList<String> keys;
    private OnItemClickListener<Object> listener;
    private RequestManager imageLoader;

    public AlbumAdapter(Context context) {
        try {
            // A snapshot of the bucket keys: buckets added to the controller later are not listed
            // until a new adapter is built.
            this.keys = new ArrayList<>(this.controller.getBucketImages().keySet());
            imageLoader = Glide.with(context);
            // With keys "beach", "Birds" and "apple" the order is apple, beach, Birds, whereas a
            // plain compareTo would put "Birds" first because capitals sort before lower case.
            Collections.sort(keys, String::compareToIgnoreCase);
            // The first sorted key becomes the current bucket, so building this adapter also
            // changes which bucket FolderAdapter lists.
            controller.setCurrentBucketId(keys.get(0));
            inflater = LayoutInflater.from(context);
        } catch (Exception ignored) {
        }
    }

    private String getKey(int position) {
        return this.keys.get(position);
    }

    @Override
    public int getItemCount() {
        return this.keys.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int position) {
        try {
            final String key = getKey(position);
            // The bucket's first image is both the cover and the item handed to the listener, and
            // the row title comes from this item, not from the key.
            ImageItem item = this.controller.getImagesForBucket(key).get(0);
            viewHolder.titleView.setSelected(true);
            viewHolder.titleView.setText(item.getBucketName());
            imageLoader.load(item.getPath()).into(viewHolder.imageView);
            // Only the row whose key matches the controller's current bucket id is checked.
            viewHolder.checkBox.setChecked(key.equals(this.controller.getCurrentBucketId()));
            viewHolder.clickableView.setOnClickListener(view -> {
                this.controller.setCurrentBucketId(key);
                if (this.listener != null) {
                    this.listener.onItemClick(view, item);
                }
                // Every row is rebound so that the row checked before loses its check; notifying
                // only the tapped row would leave the old one checked.
                notifyDataSetChanged();
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.items, viewGroup, false));
    }

    public void setOnItemClickListener(OnItemClickListener<Object> onItemClickListener) {
        this.listener = onItemClickListener;
    }

    /**
     * clickableView carries the tap listener, while checkBox is only set from the current bucket
     * id during binding.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;
        final ImageView imageView;
        final TextView titleView;
        private final View clickableView;

        AlbumViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbSelect);
            imageView = view.findViewById(R.id.imageView1);
            titleView = view.findViewById(R.id.textView1);
            clickableView = view.findViewById(R.id.clickableView);
        }
    }
}
