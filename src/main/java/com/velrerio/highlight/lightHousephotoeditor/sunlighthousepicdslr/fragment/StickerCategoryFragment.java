/*
 * Shows one sticker category as a six-column grid and hands a picked sticker's URL to a
 * StickerSelectListener. onCreateView keeps the activity, and onViewCreated attaches
 * StickerCategoryAdapter only when the category has items. Each cell shows the sticker image
 * itself. A click opens a confirm dialog whose StickerCategorySaveCallback calls saveImage, which
 * loads the image, may record it through StickerDao and then calls the listener from the loader's
 * completion callback.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.StickerSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerCategoryFragment extends Fragment {
    private boolean animate;
    /**
     * Supplies the items; a null category, a null item list or an empty one leaves the
     * RecyclerView without an adapter.
     */
    private CategoryService.StickerCategory category;
    private androidx.fragment.app.FragmentActivity activity;
    private StickerSelectListener listener;

    @SuppressLint("ValidFragment")
    public StickerCategoryFragment(StickerSelectListener listener, CategoryService.StickerCategory category,
                                   boolean animate, boolean showAd) {
        this.listener = listener;
        this.category = category;
        this.animate = animate;
    }

    /**
     * The framework recreates the fragment through this constructor; the listener and category
     * are not kept, so the grid stays blank.
     */
    public StickerCategoryFragment() {
        this(null, null, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here and used later for the confirm dialog and the StickerDao call.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);
        try {
            d.f.a.e.a decorator = new d.f.a.e.a();
            decorator.e(1);
            recyclerView.addItemDecoration(decorator);
        } catch (Exception e) {
        }
        // Six columns scrolling vertically; for example, 14 stickers make rows of 6, 6 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),6, GridLayoutManager.VERTICAL, false));

        // With no adapter the RecyclerView draws nothing, so a missing or empty category shows a
        // blank grid instead of failing.
        if(category != null) {
            if (category.getItems() != null && category.getItems().size() != 0) {
                recyclerView.setAdapter(new StickerCategoryAdapter(activity, category.getItems()));
            }
        }
    }

    /**
     * Holds the category's item list by reference and shows each item as a cell; saveImage uses
     * the listener and activity of the enclosing fragment.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter {
        private final ArrayList<CategoryService.StickerCategory.StickerCategoryItem> items;
        private final LayoutInflater inflater;
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        StickerCategoryAdapter(Context context, ArrayList<CategoryService.StickerCategory.StickerCategoryItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            // Loading and failure placeholders, memory and disk caching, EXIF orientation, and 4
            // bytes per pixel, so a 300 by 300 sticker decodes to 360,000 bytes.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            this.displayOptions = builder.build();
        }

        /**
         * Shows a non-cancelable dialog and fetches the image for position. When record is true
         * it records the item through StickerDao, then reports the URL. Position must be a valid
         * index into items.
         */
        final void saveImage(int position, boolean record) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            CategoryService.StickerCategory.StickerCategoryItem item = items.get(position);
            // The full image URL is the asset prefix plus getImage, the same URL that bindHolder
            // displays in the cell.
            final String url = "http://assets.example/" + item.getImage();
            // The last argument is false here. The loader's callbacks, not this method, finish the
            // work, so saveImage returns while the dialog is still showing.
            BitmapUtils.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The dialog is dismissed, with or without a bitmap, before the listener runs.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // Without a bitmap, nothing is recorded and the listener is not called. A
                    // failed record still applies the sticker.
                    if (bitmap != null) {
                        try {
                            if (record) {
                                // Rebuilt from the same path as url, so the recorded URL and the
                                // reported one match.
                                String stickerUrl = "http://assets.example/" + item.getImage();
                                new StickerDao().saveSticker(activity, item.getId(), stickerUrl);
                            }
                        } catch (Exception exc) {

                        }
                        try {
                            // Exceptions from the listener are caught and dropped, so they never
                            // reach the image loader's callback.
                            if(listener != null) {
                                listener.onStickerSelected(url);
                            }
                        } catch (Exception exc) {

                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load only closes the dialog: nothing is recorded, no message is
                    // shown and the listener is not called.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }, false);
        }

        @Override
        public int getItemCount() {
            // The list is non-null and non-empty here, because the adapter is only built for such
            // a list.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder makes only StickerCategoryViewHolder
            // instances.
            bindHolder((StickerCategoryViewHolder)holder, position);
        }

        void bindHolder(final StickerCategoryViewHolder holder, int position) {
            String imageUrl = "http://assets.example/" + items.get(position).getImage();
            // Cells show the full sticker image through displayOptions rather than a separate
            // thumbnail.
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, displayOptions, new SimpleImageLoadingListener() {}, null);

            // The callback gets the holder, not the position, so the position is read when the
            // dialog answers.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showConfirmDialog(activity, getString(R.string.confirm_save_title),
                    new StickerCategorySaveCallback(this, holder)));
        }

        @Override
        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A single layout, adapter_sticker, is used for every cell.
            return new StickerCategoryViewHolder(inflater.inflate(R.layout.adapter_sticker, parent, false));
        }

        public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            StickerCategoryViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
