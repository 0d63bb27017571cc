/*
 * Declares the four calls, each returning an unconverted ResponseBody. Two take their whole
 * address at call time through @Url. The other two use fixed paths, one relative to the client's
 * base URL and one absolute.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Calls to the content server. Every answer is read as raw JSON text by the caller.
 */
public interface ApiInterface {
    @GET
    Call<ResponseBody> getVersionDataFromServer(@Url String url);

    /** Asks for a kind's items, sending {"<Key>":[ids already held]}. */
    @POST
    Call<ResponseBody> getUrlData(@Url String url, @Body JsonObject body);

    /** The apps hub catalogue (AdsResponse JSON). */
    @GET("api/public/com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr/StoreAds")
    Call<ResponseBody> getStoreAdsData();

    /** The house-ad data (AdResponse JSON). */
    @GET("http://ads.example/api/public/com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr/HomeAds")
    Call<ResponseBody> getHomeAdsData();
}
