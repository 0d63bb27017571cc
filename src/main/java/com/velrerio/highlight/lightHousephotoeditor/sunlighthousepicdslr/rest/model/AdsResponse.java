/*
 * Gson target for the StoreAds answer: three flat app lists plus named categories, all reusing
 * AdResponse.BannerItem. Lists missing from the JSON stay null, and there are no setters.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * The apps hub catalogue (StoreAds answer). Each app has the house-ad banner's shape.
 * {"homeApps":[BannerItem],"topApps":[BannerItem],"newApps":[BannerItem],
 *  "categories":[{"name","apps":[BannerItem]}]}
 */
public class AdsResponse {
    private ArrayList<AdResponse.BannerItem> homeApps;
    private ArrayList<AdResponse.BannerItem> topApps;
    private ArrayList<AdResponse.BannerItem> newApps;
    private ArrayList<Category> categories;

    public ArrayList<AdResponse.BannerItem> getHomeApps() {
        return homeApps;
    }

    public ArrayList<AdResponse.BannerItem> getTopApps() {
        return topApps;
    }

    public ArrayList<AdResponse.BannerItem> getNewApps() {
        return newApps;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * A named group of apps; apps is null when the category has no "apps" key.
     */
    public static class Category {
        private String name;
        private ArrayList<AdResponse.BannerItem> apps;

        public String getName() {
            return name;
        }

        public ArrayList<AdResponse.BannerItem> getApps() {
            return apps;
        }
    }
}
