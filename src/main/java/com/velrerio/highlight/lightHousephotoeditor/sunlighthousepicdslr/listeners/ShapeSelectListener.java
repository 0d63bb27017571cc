/*
 * Callback contract for a shape pick, carrying two addresses, the mask and the border, along with
 * the position and the source flag.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

/**
 * A shape was picked: from a shape strip (ShapeAdapter, fromGrid false) or downloaded from a shape
 * store (ShapeGridFragment, position 0, fromGrid true). shapeUrl is the mask, frameUrl the border
 * ("" for photo shapes, which have none).
 */
public interface ShapeSelectListener {
    void onShapeSelected(int position, String shapeUrl, String frameUrl, boolean fromGrid);
}
