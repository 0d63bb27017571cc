/*
 * A single static string shared across the app; it is not final, so it can be replaced at runtime.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads;

public class AppConstants {
    /** The Play developer id; the house-ad data's developer entry replaces it. */
    public static String appName = "Velrerio";
}
