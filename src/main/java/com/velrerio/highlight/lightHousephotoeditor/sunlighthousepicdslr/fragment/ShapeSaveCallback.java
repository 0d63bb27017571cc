/*
 * Turns the confirm dialog's answer into a save for the holder's current position: onFailure calls
 * saveImage with recording on, and onSuccess calls it with recording off. The position is read
 * when the answer arrives, not when the cell was clicked.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class ShapeSaveCallback implements ResultCallback {
    final ShapeGridFragment.ShapeGridAdapter adapter;
    final ShapeGridFragment.ShapeGridAdapter.ShapeViewHolder holder;

    ShapeSaveCallback(ShapeGridFragment.ShapeGridAdapter adapter, ShapeGridFragment.ShapeGridAdapter.ShapeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFailure() {
        adapter.saveImage(holder.getAdapterPosition(), true);
    }

    @Override
    public void onSuccess() {
        adapter.saveImage(holder.getAdapterPosition(), false);
    }
}
