/*
 * Holds overlay items grouped into named tabs with an icon each, nested as answer, tab and item.
 * Tab fields and an item's thumb have only getters, so their values come from the parsed answer;
 * an item's ids and image can also be set for catalogue rows.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Overlays (Overlay answer), grouped under tabs:
 * {"overlays":[{"icon","name","items":[{"id","thumb","image"}]}]}.
 * Rows of the local catalogue carry their row id in id and the server id in overlayId.
 */
public class StickerResponse {
    private ArrayList<OverlayGroup> overlays;

    public ArrayList<OverlayGroup> getOverlays() {
        return overlays;
    }

    public static class OverlayGroup {
        private String icon;
        private String name;
        /**
         * The tab's overlays; getItems returns this list itself.
         */
        private ArrayList<OverlayItem> items;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public ArrayList<OverlayItem> getItems() {
            return items;
        }

        public static class OverlayItem {
            private int id;
            private int overlayId;
            /**
             * Has a getter but, unlike image, no setter, so an item built only through setters
             * keeps it null.
             */
            private String thumb;
            private String image;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getOverlayId() {
                return overlayId;
            }

            public void setOverlayId(int overlayId) {
                this.overlayId = overlayId;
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
}
