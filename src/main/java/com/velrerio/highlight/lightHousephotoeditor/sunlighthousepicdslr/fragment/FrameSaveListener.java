/*
 * Turns the confirm dialog's result into a save of the tapped frame: onSuccess saves without
 * storing a record, onFailure saves and also stores the border record, each using the holder's
 * adapter position at that moment.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class FrameSaveListener implements ResultCallback {
    final FrameGridFragment.FrameAdapter adapter;
    final FrameGridFragment.FrameAdapter.FrameViewHolder holder;

    FrameSaveListener(FrameGridFragment.FrameAdapter adapter, FrameGridFragment.FrameAdapter.FrameViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        adapter.saveFrame(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFailure() {
        adapter.saveFrame(holder.getAdapterPosition(), true);
    }
}
