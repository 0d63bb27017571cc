/*
 * Passes a confirm dialog's answer back to a FrameFragment.FrameAdapter. Both answers call
 * saveImage at the holder's current adapter position, with false on success and true on failure,
 * and the position is read only when the user answers.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class ApplyChoiceListener implements ResultCallback {
    final FrameFragment.FrameAdapter adapter;
    final FrameFragment.FrameAdapter.FrameViewHolder holder;

    ApplyChoiceListener(FrameFragment.FrameAdapter adapter, FrameFragment.FrameAdapter.FrameViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        adapter.saveImage(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFailure() {
        adapter.saveImage(holder.getAdapterPosition(), true);
    }
}
