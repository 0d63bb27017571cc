/*
 * Shows one round preview for each filter in a category. Each preview is made by applying that
 * filter's config string to a shared ImageGLSurfaceView and copying the result bitmap into the
 * row. The category picks a list of effect ids from ShapeConstants.filterGroups, and each id
 * indexes FilterConfigs.configs. Selection is kept in static fields shared by every EffectAdapter
 * instance, so it carries over when another category's adapter binds. Each row's view id holds its
 * position, the click handler reads it back as the selected id, restyles the borders and reports
 * the position to the SelectionListener.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.EffectCallbacks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CircleImageView;

import java.util.ArrayList;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the highlighted view, its position and its category outlive the adapter that set
     * them; bindEffect checks all three before drawing the stroke.
     */
    public static CircleImageView selectedView;
    /**
     * Position 0 stands for no selection: bindEffect never strokes it, and selecting it sets
     * selectedView to null.
     */
    public static int selectedViewId;
    public static int selectedCategory;
    private Activity activity;
    private ArrayList<Integer> effectIds;
    private EffectCallbacks.SelectionListener callback;
    private ImageGLSurfaceView glView;
    private int category;

    public EffectAdapter(Activity activity, int category, ImageGLSurfaceView glView, EffectCallbacks.SelectionListener callback) {
        this.activity = activity;
        this.category = category;
        this.glView = glView;
        this.callback = callback;
        // The category must have an entry in filterGroups, because getItemCount reads this list
        // directly.
        effectIds = ShapeConstants.filterGroups.get(category);
    }

    @Override
    public int getItemCount() {
        return effectIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEffect((EffectViewHolder) viewHolder, position);
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(activity).inflate(R.layout.sub_effects_adapter_item, viewGroup, false));
    }

    private void bindEffect(final EffectViewHolder holder, int position) {
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.fall_down);
        holder.itemView.startAnimation(anim);
        // The position is stored as the view id so that selectEffect can read it back from the
        // clicked view.
        holder.effectView.setId(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // White is the unselected border. The M branch uses the getColor overload that takes a
            // theme, which exists only from API 23.
            holder.effectView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.effectView.setBorderColor(activity.getResources().getColor(android.R.color.white));
        }

        // The stroke comes back on rebind only when the stored selection is this position in this
        // adapter's category; position 3 selected in category 1 stays white in a category 2 list.
        // selectedView is repointed at this holder because a recycled view may now be showing the
        // selected row.
        if (position != 0 && selectedViewId == position && selectedView != null && selectedCategory == category) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.effectView.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.effectView.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
            selectedView = holder.effectView;
        }

        // The position is read when the tap happens, because the position given to bind can be out
        // of date after items move.
        holder.effectView.setOnClickListener(view -> onItemClick(view, holder.getAdapterPosition()));

        // effectIds maps the row to an index into FilterConfigs.configs; with effectIds [0, 5, 9],
        // row 2 uses configs[9].
        final String config = FilterConfigs.configs[effectIds.get(position)];

        // Render the filter preview on the GL view, then show the result on the UI thread.
        glView.post(() -> {
            try {
                glView.setFilterWithConfig(config);
                // Every row shares one glView, so setting the filter and requesting the result
                // bitmap happen together in the same posted task. The bitmap arrives in a callback
                // and is set on the UI thread.
                glView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> holder.effectView.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void selectEffect(View view, int position) {
        // The old stroke is cleared first. selectedView may point at a recycled view, which then
        // simply gets a white border.
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white));
            }
        }
        // The clicked view's id is the position it was bound to in bindEffect.
        selectedViewId = view.getId();
        selectedCategory = category;
        // findViewById on the clicked view finds the view itself, because its own id matches.
        selectedView = view.findViewById(selectedViewId);
        if (selectedViewId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
        } else selectedView = null;

        // The listener is told even when position 0 is picked and the highlight is cleared.
        callback.onEffectSelected(position);
    }

    private void onItemClick(View view, int position) {
        selectEffect(view, position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView effectView;

        EffectViewHolder(View view) {
            super(view);
            this.effectView = view.findViewById(R.id.imageView);
        }
    }
}
