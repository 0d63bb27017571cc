/*
 * Shows one round thumbnail and title for each entry of ShapeConstants.effectList. Each thumbnail
 * is drawn by applying FilterConfigs.getConfig for its position to the shared ImageGLSurfaceView
 * and copying the result bitmap back. The highlighted border is kept in the static selectedView:
 * onItemClick resets it, and bindItem sets it again when EffectFragment.savedCategory names the
 * row being bound. A click reports the adapter position to the SelectionListener, and position 0
 * is never kept as selected.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.EffectFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.EffectCallbacks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CircleImageView;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectAdapter2 extends RecyclerView.Adapter {

    private final Activity activity;
    private final ImageGLSurfaceView glView;
    private final EffectCallbacks.SelectionListener listener;
    /**
     * Static, so the selected view is shared by every instance of this adapter and outlives any
     * one of them.
     */
    public static CircleImageView selectedView, lastView;
    /**
     * Holds the id of the last clicked thumbnail, which bindItem set to that thumbnail's position.
     */
    private static int selectedIndex;
    /**
     * The last position bound, used only to pick the slide direction of the next bound row.
     */
    private int lastPosition;

    public EffectAdapter2(Activity activity, ImageGLSurfaceView glView, EffectCallbacks.SelectionListener listener) {
        this.activity = activity;
        this.glView = glView;
        this.listener = listener;
    }

    public class EffectHolder extends RecyclerView.ViewHolder {
        private final CircleImageView thumb;
        private final TextView label;

        EffectHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imageView);
            label = view.findViewById(R.id.txt_text);
        }
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EffectHolder(LayoutInflater.from(activity).inflate(R.layout.effects_adapter_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final EffectHolder holder = (EffectHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return ShapeConstants.effectList.size();
    }

    private void bindItem(final EffectHolder holder, int position) {
        // A row after the previous one slides in left to right, and any other row slides right to
        // left. For example, binding 5 after 4 uses left_to_right, and binding 3 after 4 uses
        // right_to_left.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.left_to_right : R.anim.right_to_left);
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();
        // The thumbnail's id is its position, so onItemClick can read the position back from
        // view.getId().
        holder.thumb.setId(position);
        // Every bind first resets the border to white, because a recycled view may still carry the
        // stroke of an earlier row.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            holder.thumb.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
        else
            holder.thumb.setBorderColor(activity.getResources().getColor(android.R.color.white));

        // Row 0 is never highlighted, and a row gets the Stroke color only while some view is
        // already selected.
        if (EffectFragment.savedCategory == position && selectedView != null && position != 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                holder.thumb.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            else
                holder.thumb.setBorderColor(activity.getResources().getColor(R.color.Stroke));

            selectedView = holder.thumb;
        }

        holder.thumb.setOnClickListener(view -> onItemClick(view, holder.getAdapterPosition()));

        // Render the preview thumbnail with this filter on the GL view.
        glView.post(() -> {
            try {
                // The filter is read with getAdapterPosition() when the posted task runs, not with
                // the bound position. Every row sets its filter on the same GL view and then reads
                // its result. The bitmap is handed to the UI thread before it is set on the
                // thumbnail, and any exception leaves the thumbnail unchanged.
                glView.setFilterWithConfig(FilterConfigs.getConfig(holder.getAdapterPosition()));
                glView.getResultBitmap(bitmap ->
                        activity.runOnUiThread(() -> holder.thumb.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap))));
            } catch (Exception e) {
            }
        });
        // FilterConfigs.titles must have an entry for every position up to getItemCount() - 1.
        holder.label.setText(FilterConfigs.titles[position]);
    }

    private void onItemClick(View view, int position) {
        // Only the previous selection's border is changed here, back to white.
        if (selectedView != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
            else
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white));
        }

        // View.findViewById checks the view's own id first, so this returns the clicked thumbnail
        // itself and stores its position in selectedIndex.
        selectedView = view.findViewById((selectedIndex = view.getId()));
        // Clicking row 0 clears the selection, which matches bindItem never highlighting row 0.
        if (selectedIndex == 0)
            selectedView = null;

        // The new row's Stroke border is not set here; only bindItem paints it, when savedCategory
        // matches the bound row.
        listener.onEffectSelected(position);
    }

}
