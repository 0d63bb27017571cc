/*
 * Maps the confirm dialog's answer onto StickerCategoryAdapter.saveImage for the holder's current
 * adapter position: onFailure asks for a save that records the sticker before reporting it, and
 * onSuccess for one that only loads and reports it. The position is taken when the answer arrives.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;

class StickerCategorySaveCallback implements ResultCallback {
    final StickerCategoryFragment.StickerCategoryAdapter adapter;
    final StickerCategoryFragment.StickerCategoryAdapter.StickerCategoryViewHolder holder;

    StickerCategorySaveCallback(StickerCategoryFragment.StickerCategoryAdapter adapter, StickerCategoryFragment.StickerCategoryAdapter.StickerCategoryViewHolder holder) {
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
