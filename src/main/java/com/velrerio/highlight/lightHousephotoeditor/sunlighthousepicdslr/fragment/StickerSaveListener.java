/*
 * Relays the confirm dialog's result into a sticker save: onSuccess runs saveStickers without a
 * PaintDao record, onFailure runs it and stores one, both with the holder's adapter position read
 * when the result arrives.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class StickerSaveListener implements ResultCallback {
    final StickerGridFragment3.StickerAdapter adapter;
    final StickerGridFragment3.StickerAdapter.StickerViewHolder holder;

    StickerSaveListener(StickerGridFragment3.StickerAdapter adapter, StickerGridFragment3.StickerAdapter.StickerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        adapter.saveStickers(holder.getAdapterPosition(), false);
    }

    @Override
    public void onFailure() {
        adapter.saveStickers(holder.getAdapterPosition(), true);
    }
}
