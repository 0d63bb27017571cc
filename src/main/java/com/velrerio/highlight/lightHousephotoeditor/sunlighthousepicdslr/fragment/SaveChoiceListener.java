package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

/**
 * Both dialog outcomes save the image. Only onFailure passes record = true, so only that
 * path also writes the sticker to BgBorderDao.
 */
class SaveChoiceListener implements ResultCallback {
    final StickerGridFragment.StickerAdapter adapter;
    final StickerGridFragment.StickerAdapter.StickerViewHolder holder;

    SaveChoiceListener(StickerGridFragment.StickerAdapter adapter, StickerGridFragment.StickerAdapter.StickerViewHolder holder) {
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
