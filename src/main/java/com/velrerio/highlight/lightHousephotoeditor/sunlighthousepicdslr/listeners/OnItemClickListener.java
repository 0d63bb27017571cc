/*
 * Generic tap callback for picker rows; T is the row's item type, passed along with the tapped
 * view.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

import android.view.View;

/** A row of a picker list (AlbumAdapter, FolderAdapter) was tapped; item is its image. */
public interface OnItemClickListener<T> {
    void onItemClick(View view, T item);
}
