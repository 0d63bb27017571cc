/*
 * Opens store pages through Android view intents and shares an app link through a plain-text send
 * intent. openDeveloperPage may first overwrite the shared AppConstants.appName with the first
 * developer name from ApiHolder.houseAds, and that value stays in place for every later reader of
 * the field.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AppConstants;

public class AppLinks {
    public static void openDeveloperPage(Activity activity) {
        // Each check short-circuits before get(0), so a null holder, a null or empty list, or an
        // empty name leaves appName unchanged.
        if (!(ApiHolder.houseAds == null || ApiHolder.houseAds.getDevelopers() == null || ApiHolder.houseAds.getDevelopers().size() == 0 || TextUtils.isEmpty(ApiHolder.houseAds.getDevelopers().get(0).getName()))) {
            AppConstants.appName = ApiHolder.houseAds.getDevelopers().get(0).getName();
        }
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + AppConstants.appName)));
    }

    public static void openAppPage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    public static void shareApp(Activity activity, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Hey check out my app at: ");
        stringBuilder.append(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        // The shared text names the app through the app_name string and ends with the listing link
        // for packageName.
        intent.putExtra(Intent.EXTRA_TEXT, "Hey!\n Try this small but powerful photo editing application and create some mesmerising photo with '" + activity.getResources().getString(R.string.app_name) + "' at\n https://play.google.com/store/apps/details?id=" + packageName);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }
}
