/*
 * Lazily creates a single shared Retrofit. The getter is synchronized, so two threads calling it
 * first at the same time still get the same instance.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the content server; calls with a full @Url ignore the base URL.
 * Answers are delivered on the main thread, as Retrofit does on a device.
 */
public class RetrofitClient {
    private static final String BASE_URL = "http://apps.example/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
