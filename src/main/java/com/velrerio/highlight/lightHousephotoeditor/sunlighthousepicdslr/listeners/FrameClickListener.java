/*
 * Callback contract for a photo-border pick, passing the list position, the image address and
 * whether the pick came from the store.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/**
 * A photo border was picked: from the border strip (FrameAdapter2, fromGrid false) or downloaded
 * from the border store (FrameGridFragment, position 0, fromGrid true).
 */
public interface FrameClickListener {
    void onFrameSelected(int position, String url, boolean fromGrid);
}
