/*
 * Callback contract for an overlay pick: one call with the list position, the overlay image's
 * address and the source flag.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/**
 * An overlay was picked: from the overlay strip (FrameListAdapter, fromGrid false) or downloaded
 * from the overlay store (StickerGridFragment2, position 0, fromGrid true). url is the image's
 * image-loader address.
 */
public interface ImageSaveListener {
    void onImageSelected(int position, String url, boolean fromGrid);
}
