/*
 * Plain data holder that Gson fills from the HomeAds JSON: three lists of nested records, read
 * through getters only. Field names must match the JSON keys, since nothing maps them otherwise. A
 * list absent from the JSON stays null rather than empty, so callers check before iterating.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * House-ad data of the HomeAds answer: promoted apps (images), in-app banners and the developer
 * entry (Play developer name and privacy policy address).
 * {"promos":[{"image","packageName","title"}],
 *  "banners":[{"icon","appName","banner","rating","installs","description","packageName"}],
 *  "developers":[{"name","url"}]}
 */
public class AdResponse {
    /**
     * Null when the answer has no "promos" key.
     */
    private ArrayList<Promo> promos;
    private ArrayList<BannerItem> banners;
    /**
     * Entries as sent; nothing here picks one or checks that the list is non-empty.
     */
    private ArrayList<Developer> developers;

    public ArrayList<Promo> getPromos() {
        return promos;
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public ArrayList<Developer> getDevelopers() {
        return developers;
    }

    /**
     * One promoted app: its image address, the package name it points to and a title, all as sent.
     */
    public static class Promo {
        private String image;
        private String packageName;
        private String title;

        public String getImage() {
            return image;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Every field is a string as sent, rating and installs included, so any number parsing is left
     * to the caller.
     */
    public static class BannerItem {
        private String icon;
        private String appName;
        private String banner;
        private String rating;
        private String installs;
        private String description;
        private String packageName;

        public String getIcon() {
            return icon;
        }

        public String getAppName() {
            return appName;
        }

        public String getBanner() {
            return banner;
        }

        public String getRating() {
            return rating;
        }

        public String getInstalls() {
            return installs;
        }

        public String getDescription() {
            return description;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static class Developer {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
