/*
 * Gson target for the border answers. bgBorders and photoBorders share one item type, and each
 * answer fills only its own list, leaving the other null. BorderItem alone has setters, for id,
 * borderId and image, so the same object can be rewritten as a local catalogue row.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Background borders (BGBorder answer) and photo borders (PhotoBorder answer).
 * {"bgBorders":[{"id","thumb","image"}]} / {"photoBorders":[{"id","thumb","image"}]}
 * Rows of the local catalogue carry their row id in id, the server id in borderId and the full
 * image address in image.
 */
public class AdService {
    private ArrayList<BorderItem> bgBorders;
    private ArrayList<BorderItem> photoBorders;

    public ArrayList<BorderItem> getBgBorders() {
        return bgBorders;
    }

    public ArrayList<BorderItem> getPhotoBorders() {
        return photoBorders;
    }

    public static class BorderItem {
        private int id;
        /**
         * Not in the server JSON, so it is 0 after parsing until set.
         */
        private int borderId;
        /**
         * Has no setter, so it keeps the parsed value.
         */
        private String thumb;
        private String image;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getBorderId() {
            return borderId;
        }

        public void setBorderId(int borderId) {
            this.borderId = borderId;
        }

        public String getThumb() {
            return thumb;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
