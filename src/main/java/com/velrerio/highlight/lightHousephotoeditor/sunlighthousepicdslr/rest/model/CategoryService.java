/*
 * Holds stickers grouped into named categories with an icon each, nested three levels deep:
 * answer, category, item. Category fields have only getters, so their values come from the parsed
 * answer, while items also have setters so they can describe catalogue rows.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Stickers (NormalSticker answer), grouped under categories:
 * {"categories":[{"icon","name","items":[{"id","image"}]}]}.
 * Rows of the local catalogue carry their row id in id and the server id in stickerId.
 */
public class CategoryService {
    private ArrayList<StickerCategory> categories;

    public ArrayList<StickerCategory> getCategories() {
        return categories;
    }

    public static class StickerCategory {
        private String icon;
        private String name;
        /**
         * The category's stickers; getItems returns this list itself, so edits through it change
         * the category.
         */
        private ArrayList<StickerCategoryItem> items;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public ArrayList<StickerCategoryItem> getItems() {
            return items;
        }

        public static class StickerCategoryItem {
            private int id;
            /**
             * Zero until set, as an int field starts.
             */
            private int stickerId;
            private String image;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getStickerId() {
                return stickerId;
            }

            public void setStickerId(int stickerId) {
                this.stickerId = stickerId;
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
