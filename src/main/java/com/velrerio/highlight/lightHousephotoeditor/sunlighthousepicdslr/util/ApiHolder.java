/*
 * Holds data shared across the app in static fields and builds small JSON request bodies. The
 * fields hold parsed responses and banner lists for whatever code assigns and reads them.
 * toJsonObject wraps a list of numeric ids as a JSON array under one key.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;

import java.util.ArrayList;

public class ApiHolder {
    /**
     * Static fields last for the whole process, and any reader sees the most recent assignment.
     * Nothing here initializes them, so each stays null until some other code sets it.
     */
    public static AdResponse houseAds;
    public static ArrayList<AdResponse.BannerItem> houseAdBanners;
    public static AdService borderData;
    public static StickerResponse overlayData;
    public static ShapeResponse shapeData;
    public static CategoryService stickerData;
    public static ShapeResponse bwShapeData;
    public static BlurService frameData;
    public static BorderService paintData;


    /**
     * Each list element is cast to Number and added in list order, so any other element type
     * throws ClassCastException. An empty list still yields an array, stored under key.
     */
    public static JsonObject toJsonObject(String key, ArrayList ids) {
        // For key "ids" and a list holding 3 and 7, the result is {"ids":[3,7]}. A null list
        // throws NullPointerException at ids.size().
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            jsonArray.add((Number) ids.get(i));
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(key, jsonArray);
        return jsonObject;
    }
}
