/*
 * Callback contract for a background-border pick; implementers get the position, the image address
 * and the source flag in one call.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/**
 * A background border was picked: from the template strip (TemplateAdapter, fromGrid false) or
 * downloaded from the BG border store (StickerGridFragment, position 0, fromGrid true).
 */
public interface BgBorderSelectListener {
    void onImageSelected(int position, String url, boolean fromGrid);
}
