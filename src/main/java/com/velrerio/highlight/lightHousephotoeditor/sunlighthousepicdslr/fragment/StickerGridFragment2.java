/*
 * Shows an overlay group as a four-column grid of thumbnails and hands a picked overlay's full
 * image URL to an ImageSaveListener. onCreateView keeps the activity, and onViewCreated builds
 * StickerGridAdapter when the group has items and always hides the ad slot. Each cell shows its
 * thumbnail with a spinner while it loads. A click opens a confirm dialog whose
 * StickerSaveCallback calls saveImage, which loads the full image, may record it through
 * OverlayDao and then reports it.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageSaveListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.OverlayDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerGridFragment2 extends Fragment {
    private boolean animate;
    /**
     * The group's items feed the adapter; a null group, null items or an empty list leaves the
     * grid without an adapter.
     */
    private StickerResponse.OverlayGroup stickers;
    private androidx.fragment.app.FragmentActivity activity;
    private ImageSaveListener listener;

    @SuppressLint("ValidFragment")
    public StickerGridFragment2(ImageSaveListener listener, StickerResponse.OverlayGroup stickers, boolean animate) {
        this.listener = listener;
        this.stickers = stickers;
        this.animate = animate;
    }

    /**
     * The framework recreates the fragment through this constructor; the listener and group are
     * not kept, so the grid stays blank.
     */
    public StickerGridFragment2() {
        this(null, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured for the confirm dialog shown when a cell is clicked.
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
        // Four columns scrolling vertically; for example, 9 overlays fill rows of 4, 4 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4, GridLayoutManager.VERTICAL, false));

        if(stickers != null) {
            if (stickers.getItems() != null && stickers.getItems().size() != 0) {
                recyclerView.setAdapter(new StickerGridAdapter(activity, stickers.getItems()));
            }
        }

        // fragment_sticker_grid, the same layout the sticker category screen inflates, has an ad
        // slot; this screen hides it and loads no banner.
        RelativeLayout adContainer = view.findViewById(R.id.adView);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Cells display each item's getThumb path, while saveImage fetches the item's getImage path.
     */
    public class StickerGridAdapter extends RecyclerView.Adapter {
        private final ArrayList<StickerResponse.OverlayGroup.OverlayItem> items;
        private final LayoutInflater inflater;
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        StickerGridAdapter(Context context, ArrayList<StickerResponse.OverlayGroup.OverlayItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            // 4 bytes per pixel, so a 150 by 150 thumbnail decodes to 90,000 bytes.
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
         * Shows a non-cancelable dialog and fetches the full image for position. When record is
         * true it records the item through OverlayDao, then reports the URL to the listener with
         * index 0. Position must be a valid index into items.
         */
        final void saveImage(int position, boolean record) {
            // The dialog is not cancelable, so the user can't leave it before one of the load
            // callbacks closes it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            // The URL is the fixed asset prefix plus the item's image path. The DAO row gets the
            // same string, rebuilt as overlayUrl.
            final String url = "http://assets.example/" + items.get(position).getImage();
            // Captured for the callback, which runs after this method has returned.
            StickerResponse.OverlayGroup.OverlayItem item = items.get(position);
            // The last argument is true here, where the sticker category grid passes false.
            BitmapUtils.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The dialog is dismissed, with or without a bitmap, before the listener
                    // runs, so whatever the listener opens is not covered by it.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // Without a bitmap, nothing is recorded and the listener is not called. A
                    // failed record still applies the overlay.
                    if (bitmap != null) {
                        try {
                            if (record) {
                                String overlayUrl = "http://assets.example/" + item.getImage();
                                // Uses getContext() rather than the stored activity; getContext()
                                // returns null once the fragment is detached.
                                new OverlayDao().saveOverlay(getContext(), item.getId(), overlayUrl);
                            }
                        } catch (Exception exc) {

                        }
                        try {
                            if(listener != null) {
                                // Always reports index 0 and true; any exception from the listener
                                // is caught, so it never reaches the loader.
                                listener.onImageSelected(0, url, true);
                            }
                        } catch (Exception exc) {

                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load closes the dialog without recording, reporting or showing a
                    // message.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StickerViewHolder)holder, position);
        }

        void bindHolder(final StickerViewHolder holder, int position) {
            String imageUrl = "http://assets.example/" + items.get(position).getThumb();
            // The spinner is shown when the load starts and hidden on completion or failure; each
            // try block catches an exception from a missing progress view instead of letting it
            // escape.
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        holder.progress.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progress.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        holder.progress.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

            }, null);



            // The holder goes to the callback, so the position is read when the dialog answers.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showConfirmDialog(activity, getString(R.string.confirm_save_title),
                    new StickerSaveCallback(this, holder)));
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // adapter_frame must contain both imageView and progressBar, which the holder looks
            // up.
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final ProgressBar progress;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                // Looked up through this.itemView, the same view that was passed to super.
                progress = this.itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
