/*
 * Holds the shape list used by three answers; each item names a thumbnail, the shape image and an
 * optional frame image, and has setters so it can also describe a catalogue row.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Shapes (BlurShape, BWShape and PhotoShape answers): {"shapes":[{"id","thumb","shape","frame"}]}.
 * Photo shapes have no frame. Rows of the local catalogue carry their row id in id and the
 * server id in shapeId.
 */
public class ShapeResponse {
    private ArrayList<ShapeItem> shapes;

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<ShapeItem> getShapes() {
        return shapes;
    }

    public static class ShapeItem {
        private int id;
        private int shapeId;
        private String thumb;
        private String shape;
        /**
         * Stays null unless it is set or comes from the answer; photo shapes carry none.
         */
        private String frame;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getShapeId() {
            return shapeId;
        }

        public void setShapeId(int shapeId) {
            this.shapeId = shapeId;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getShape() {
            return shape;
        }

        public void setShape(String shape) {
            this.shape = shape;
        }

        public String getFrame() {
            return frame;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }
    }
}
