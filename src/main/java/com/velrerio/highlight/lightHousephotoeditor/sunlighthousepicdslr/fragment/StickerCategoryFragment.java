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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listener.StickerSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;

import d.e.a.b.h_2;
import d.e.a.b.n.b_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Six-column grid of one sticker category. A confirmed tap fetches the sticker and passes its URL
 * to the listener.
 */
public class StickerCategoryFragment extends Fragment {
    private boolean animate;
    private CategoryService.StickerCategory category;
    private androidx.fragment.app.FragmentActivity activity;
    private StickerSelectListener listener;

    /**
     * Only listener, category and animate are kept. showAd is not stored.
     */
    @SuppressLint("ValidFragment")
    public StickerCategoryFragment(StickerSelectListener listener, CategoryService.StickerCategory category,
                                   boolean animate, boolean showAd) {
        this.listener = listener;
        this.category = category;
        this.animate = animate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_sticker_grid, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);
        try {
            d.f.a.e.a decorator = new d.f.a.e.a();
            decorator.e(1);
            recyclerView.k(decorator);
        } catch (Exception e2) {
        }
        // Six columns here, against four in the other grids that share this layout. The ad slot is
        // left as the layout defines it.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),6, GridLayoutManager.VERTICAL, false));

        // No adapter is set for a null category or a null or empty item list, so the grid stays
        // blank.
        if(category != null) {
            if (category.getItems() != null && category.getItems().size() != 0) {
                recyclerView.setAdapter(new StickerCategoryAdapter(activity, category.getItems()));
            }
        }
    }

    public class StickerCategoryAdapter extends RecyclerView.Adapter {
        private final ArrayList<CategoryService.StickerCategory.StickerCategoryItem> items;
        private final LayoutInflater inflater;
        private final d.e.a.b.g_2 displayOptions;

        StickerCategoryAdapter(Context context, ArrayList<CategoryService.StickerCategory.StickerCategoryItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            d.e.a.b.g_2.b_2 builder = new d.e.a.b.g_2.b_2();
            builder.C(R.drawable.img_loading);
            builder.A(R.drawable.no_image);
            builder.B(R.drawable.no_image);
            builder.v(true);
            builder.w(true);
            builder.y(true);
            builder.t(Bitmap.Config.ARGB_8888);
            this.displayOptions = builder.u();
        }

        /**
         * Shows a non-cancelable dialog and fetches the image for position. When updateUrl is true
         * it records the item through StickerDao, then reports the URL. Position must be a valid
         * index into items.
         */
        final void saveImage(int position, boolean updateUrl) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            CategoryService.StickerCategory.StickerCategoryItem item = items.get(position);
            final String url = "http://assets.example/" + item.getImage();
            BitmapUtils.loadImage(url, new c_2() {
                @Override
                public void a(String string, View view, Bitmap bitmap) {
                    // Without a bitmap, nothing is recorded and the listener is not called.
                    if (bitmap != null) {
                        try {
                            if (updateUrl) {
                                StickerDao dao = new StickerDao();
                                String shapeUrl = "http://assets.example/" + item.getImage();
                                dao.insert(activity, item.getId(), shapeUrl);
                            }
                            // The dialog is dismissed before the listener runs.
                            progressDialog.dismiss();
                            if(listener != null) {
                                listener.onStickerSelected(url);
                            }
                        } catch (Exception exc) {

                        }
                    }
                }

                @Override
                public void c(String imageUri, View view, b_2 failReason) {
                    // After passing through to the base, this only closes the dialog. Nothing is
                    // recorded or reported.
                    super.c(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }, false);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StickerCategoryViewHolder)holder, position);
        }

        void bindHolder(final StickerCategoryViewHolder holder, int position) {
            // Cells load the same image path that saving fetches, not a separate thumb.
            String imageUrl = "http://assets.example/" + items.get(position).getImage();
            h_2.g().d(imageUrl, holder.image, displayOptions, new c_2() {}, null, animate);

            // The position is read from the holder when the dialog answers, not fixed at bind
            // time.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showConfirmDialog(activity, getString(R.string.confirm_save_title),
                    new StickerCategorySaveCallback(this, holder)));
        }

        @Override
        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
