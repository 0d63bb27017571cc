/*
 * Shows the paint items of one BorderService as a four-column thumbnail grid with a banner ad, and
 * returns a chosen item's loaded bitmaps to an ImageClickListener. onCreateView keeps the
 * activity, onViewCreated binds the ad container and sets an adapter only when there is at least
 * one paint, and onStart fills the banner. Binding a cell also prefetches the item's full images.
 * A confirmed tap goes through StickerSaveListener into saveStickers, which downloads every image
 * on a background thread, may store a PaintDao record, and hands the bitmaps to the listener on
 * the UI thread.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PaintDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerGridFragment3 extends Fragment {
    /**
     * Null after recreation through the no-argument constructor; onViewCreated checks it before
     * use.
     */
    private BorderService stickers;
    private FragmentActivity activity;
    private ImageClickListener callback;
    private RelativeLayout adContainer;
    private boolean useCache;


    /**
     * Dependencies come through the constructor, not a Bundle.
     */
    @SuppressLint("ValidFragment")
    public StickerGridFragment3(ImageClickListener callback, BorderService stickers, boolean useCache) {
        this.callback = callback;
        this.stickers = stickers;
        this.useCache = useCache;
    }

    /**
     * The framework recreates the fragment through this constructor; the callback and stickers
     * are not kept, so the grid stays blank.
     */
    public StickerGridFragment3() {
        this(null, null, false);
    }

    /**
     * Facebook banner first; on its error the createStartAppBanner view is added beside the failed
     * one. Any exception while building or adding a banner hides the container.
     */
    private void loadAd(boolean isFacebookAdPriority) {
        try {
            if (isFacebookAdPriority) {
                AdListener listener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                adContainer.addView(AdManager.loadBannerAd(activity, listener));
            } else {
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception ex) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onViewCreated and onStart, so the adapter, dialogs and ad calls
        // find this set.
        activity = getActivity();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart runs after onViewCreated, so adContainer is already set; offline hides it
            // without requesting an ad. The banners of an earlier start are removed first.
            adContainer.removeAllViews();
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView grid = view.findViewById(R.id.stickerRecyclerView);
        try {
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(1);
            grid.addItemDecoration(decoration);
        } catch (Exception e) {

        }
        // Assigned after the grid setup but still inside onViewCreated, which finishes before
        // onStart reads it.
        adContainer = view.findViewById(R.id.adView);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
        // An adapter is set only for a non-empty paint list; null stickers, null paints or zero
        // paints leave the grid with no adapter, so getItemCount never sees a null list.
        if (stickers != null && stickers.getPaints() != null && stickers.getPaints().size() != 0) {
            grid.setAdapter(new StickerAdapter(activity, stickers.getPaints()));
        }

    }


    /**
     * Binds each paint item to a thumbnail cell, prefetches its full images, and owns the save
     * that a confirmed tap triggers.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        private ArrayList<BorderService.FrameItem> items;
        private LayoutInflater inflater;
        private DisplayImageOptions imageOptions;

        StickerAdapter(Context context, ArrayList<BorderService.FrameItem> paints) {
            items = paints;
            inflater = LayoutInflater.from(context);
            // Placeholder while loading, no_image for an empty or failed URL, memory and disk
            // caching, EXIF orientation, four bytes per pixel; shared by thumbnails and
            // prefetches.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);

            imageOptions = builder.build();

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only StickerViewHolder.
            bindHolder((StickerViewHolder) holder, position);
        }

        void bindHolder(StickerViewHolder holder, int position) {
            // The holder, not the position, is captured, so StickerSaveListener reads the cell's
            // adapter position when the dialog result arrives.
            holder.itemView.setOnClickListener(view -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new StickerSaveListener(StickerAdapter.this, holder)));
            String url = "http://cdn.example/" + items.get(holder.getAdapterPosition()).getThumb();
            // The listener subclass overrides nothing, so load events are ignored and the cell
            // shows only the option placeholders.
            ImageLoader.getInstance().displayImage(url, holder.image, imageOptions, new SimpleImageLoadingListener() {
                              }, null
                    );
            // Every full image of the item is requested each time the cell binds, for its file
            // only; the save loads each image with a target of its own, which these can't cancel.
            for (int i = 0; i < items.get(position).getImages().size(); i++) {
                String imageUrl = "http://cdn.example/" + items.get(position).getImages().get(i);
                ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(1, 1), imageOptions, new SimpleImageLoadingListener());
            }
        }


        /**
         * Looks up the cell's image view once, so binding does no view search.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);

            }
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself.
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_paint2, parent, false));
        }

        /**
         * Opens a non-cancelable progress dialog, then fetches each image in order off the UI
         * thread and calls the callback back on it. Images that return null or throw are
         * skipped, so bitmaps can be shorter than urls, or empty, while urlString still lists
         * every URL. When manual is true the item is also stored through PaintDao.
         */
        final void saveStickers(int position, boolean manual) {
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setMessage("Saving Image ...");
            pd.show();
            // Each call starts a new thread; the downloads, the joining, the record and the
            // callback hand-off all run on it.
            new Thread(() -> {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < items.get(position).getImages().size(); i++) {

                    String url = items.get(position).getImages().get(i);
                    url = "http://cdn.example/" + url;
                    urls.add(url);

                    Bitmap bitmap = null;
                    try {
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to be skipped like any other failed image.
                        bitmap = BitmapUtils.loadImageSync(url, new ImageSize(0, 0), null);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
                // Comma-separated list of the overlay image URLs
                StringBuilder urlString = new StringBuilder();
                // Joins without a trailing comma: URLs a, b and c give "a,b,c", a single URL gives
                // no comma, and no images give an empty string.
                for (int i = 0; i < urls.size(); i++) {
                    urlString.append(urls.size() - 1 == i ? urls.get(i) : urls.get(i) + ",");
                }
                // Id and thumbnail are read by position again after all downloads, so items must
                // not change meanwhile.
                int overlayId = items.get(position).getId();
                String thumbUrl = "http://cdn.example/" + items.get(position).getThumb();

                // A failed record still applies the paint.
                try {
                    if (manual) {
                        // Stores the id, the thumbnail URL and the joined full image URLs.
                        new PaintDao().savePaint(activity, overlayId, thumbUrl, urlString.toString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The listener runs on the UI thread with whatever bitmaps loaded, possibly none.
                activity.runOnUiThread(() -> callback.onImagesSelected(0, bitmaps, true));
                pd.dismiss();
            }).start();
        }
    }
}
