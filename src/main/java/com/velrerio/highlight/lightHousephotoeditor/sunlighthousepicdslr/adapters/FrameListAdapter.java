package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ImageSaveListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;

import d.e.a.b.g_2;
import d.e.a.b.h_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Overlay thumbnail list. Entries from ShapeConstants.overlayList come first and the downloaded
 * items follow in one position range.
 */
public class FrameListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<StickerResponse.OverlayGroup.OverlayItem> items;
    private ImageSaveListener callback;
    private ImageView selectedImage;
    private g_2 options;

    public FrameListAdapter(Context context, ArrayList<StickerResponse.OverlayGroup.OverlayItem> items, ImageSaveListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        // The options are built once per adapter and reused for every thumbnail load.
        g_2.b_2 builder = new g_2.b_2();
        builder.C(R.drawable.img_loading);
        builder.A(R.drawable.no_image);
        builder.B(R.drawable.no_image);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.t(Bitmap.Config.ARGB_8888);
        options = builder.u();
    }

    public class FrameHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        FrameHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final FrameHolder holder = (FrameHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public int getItemCount() {
        // Both lists are counted. With 2 overlays and 5 items, positions 2 to 6 map to items 0 to
        // 4.
        return ShapeConstants.overlayList.size() + items.size();
    }

    private void bindItem(final FrameHolder holder, final int position) {
        // The highlight moves only when a bitmap is obtained for the url. The callback fires
        // regardless.
        holder.imageView.setOnClickListener(view -> {
            final String url;

            // Built-in entries come first, downloaded ones follow them.
            if (position < ShapeConstants.overlayList.size())
                url = ShapeConstants.overlayList.get(position);
            else url = items.get(position - ShapeConstants.overlayList.size()).getUrl();

            // Caught errors leave bitmap null, so the current highlight stays where it is.
            Bitmap bitmap = null;
            try {
                bitmap = h_2.g().m(url, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                // The old stroke is cleared before the new one is drawn, so only one overlay
                // appears selected.
                if (selectedImage != null) {
                    Drawable draw;
                    // The Theme overload of getDrawable needs API 23. Older releases use the
                    // single-argument call.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    else
                        draw = context.getResources().getDrawable(R.drawable.stroke_invisible);

                    // setBackground starts at API 16. setBackgroundDrawable serves earlier
                    // releases.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(draw);
                    } else {
                        selectedImage.setBackground(draw);
                    }
                }
                // The clicked view matches its own id, so the selection becomes that ImageView.
                selectedImage = view.findViewById(view.getId());

                Drawable draw;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                else
                    draw = context.getResources().getDrawable(R.drawable.frame_stroke_visible);

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImage.setBackgroundDrawable(draw);
                } else {
                    selectedImage.setBackground(draw);
                }
            }

            // This passes the position captured at bind time, unlike the sibling adapters, which
            // pass holder.j().
            callback.onSelected(position, url, false);
        });

        // The bar starts hidden on every bind, and the load callbacks toggle it afterwards.
        holder.progressBar.setVisibility(View.GONE);

        try {
            // The url uses the same overlay-first mapping as the click handler.
            String url = holder.j() < ShapeConstants.overlayList.size()
                    ? ShapeConstants.overlayList.get(holder.j())
                    : items.get(holder.j() - ShapeConstants.overlayList.size()).getUrl();

            // The bar is shown in b and hidden in a and c. Exceptions from setVisibility are
            // dropped.
            h_2.g().d(url, holder.imageView, options, new c_2() {
                @Override
                public void a(String str, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void b(String str, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void c(String str, View view, d.e.a.b.n.b_2 failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null, true);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
