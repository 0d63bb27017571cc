/*
 * Callback contract for a sticker pick; only the sticker's address is passed, with no position or
 * source flag.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/** A sticker was picked, from the sticker strip (PaintAdapter) or the sticker store (StickerCategoryFragment). */
public interface StickerSelectListener {
    void onStickerSelected(String url);
}
