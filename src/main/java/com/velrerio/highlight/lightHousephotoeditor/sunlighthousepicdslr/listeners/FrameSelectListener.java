/*
 * Callback contract for a background-frame pick; one call carries the position, the frame's
 * address and the source flag.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/**
 * A background frame was picked: from the frame strip (FrameAdapter, fromGrid false) or
 * downloaded from the frame store (FrameFragment, position 0, fromGrid true).
 */
public interface FrameSelectListener {
    void onSelected(int position, String url, boolean fromGrid);
}
