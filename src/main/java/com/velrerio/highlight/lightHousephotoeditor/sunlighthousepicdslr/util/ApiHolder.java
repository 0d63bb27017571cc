package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.ShapeService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RestServices.StickerResponse;

import java.util.ArrayList;

/**
 * Process-wide static slots, shared by every caller; each stays null until other code assigns it.
 */
public class ApiHolder {
    public static AdResponse listApi;
    public static ArrayList<AdResponse.BannerItem> listItems;
    public static AdService adApi;
    public static StickerResponse stickerApi;
    public static ShapeResponse paintApi;
    public static CategoryService categoryApi;
    public static ShapeService shapeApi;
    public static BlurService blurApi;
    public static BorderService borderApi;


    /**
     * Each list element is cast to Number and passed to i in list order, so any other element type
     * throws ClassCastException. An empty list still yields a g_2, stored under str via h.
     */
    public static d.c.b.m toJsonObject(String str, ArrayList list) {
        d.c.b.g_2 jsonArray = new d.c.b.g_2();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.i((Number) list.get(i));
        }
        d.c.b.m jsonObject = new d.c.b.m();
        jsonObject.h(str, jsonArray);
        return jsonObject;
    }
}
