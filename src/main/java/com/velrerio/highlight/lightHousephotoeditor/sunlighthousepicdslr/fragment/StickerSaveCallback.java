/*
 * Connects the confirm dialog to StickerGridAdapter.saveImage for the holder's position at the
 * time of the answer: onFailure asks for a save that records the overlay through OverlayDao, and
 * onSuccess for one that reports it without recording.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class StickerSaveCallback implements ResultCallback {
    final StickerGridFragment2.StickerGridAdapter adapter;
    final StickerGridFragment2.StickerGridAdapter.StickerViewHolder holder;

    StickerSaveCallback(StickerGridFragment2.StickerGridAdapter adapter, StickerGridFragment2.StickerGridAdapter.StickerViewHolder holder) {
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
