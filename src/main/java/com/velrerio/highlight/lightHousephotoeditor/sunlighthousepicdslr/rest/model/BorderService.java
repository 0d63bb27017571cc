/*
 * Holds the paint list of the Paint answer; each item has one thumbnail and a list of image names.
 * ShapeConstants.init also builds items of this type for the built-in paints and leaves both of
 * their ids at zero.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Paints (Paint answer): {"paints":[{"id","thumb","images":["a.png","b.png"]}]}.
 * Rows of the local catalogue carry their row id in id and the server id in paintId.
 */
public class BorderService {
    private ArrayList<FrameItem> paints;

    public ArrayList<FrameItem> getPaints() {
        return paints;
    }

    public static class FrameItem {
        private int id;
        private int paintId;
        private String thumb;
        /**
         * Several images per paint, e.g. two in each built-in item; setImages and getImages hand
         * over this same list object.
         */
        private ArrayList<String> images;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPaintId() {
            return paintId;
        }

        public void setPaintId(int paintId) {
            this.paintId = paintId;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }
    }
}
