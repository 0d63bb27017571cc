/*
 * Answers one question for the rest of the app, whether any network is connected now, through the
 * platform ConnectivityManager reached via the AppController singleton.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;

public class NetworkUtils {
    /** Whether the device has a connected network, asked through the application context. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
