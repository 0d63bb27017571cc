/*
 * Builds full-screen confirmation dialogs that cannot be cancelled and reports the user's choice
 * through ResultCallback. Each of the three methods inflates a layout, fills the title, message
 * and the two button labels, then wires both cards. A tap on cardopen dismisses the dialog and
 * calls onFailure. A tap on cardclose dismisses it and calls onSuccess. showConfirmDialog and
 * showNoDataDialog also fill the adView container with a native ad when NetworkUtils reports a
 * connection, and fall back to a StartApp native ad on error. showSimpleConfirmDialog uses a
 * separate layout and loads no ad.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;

public class ConfirmDialogs {

    /**
     * The content text becomes the title; the message view gets the same text but is hidden.
     */
    public static void showConfirmDialog(final Activity activity, String content, final ResultCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data);
        // getWindow() is used right after setContentView, before show(), so the full-size layout
        // applies from the first frame.
        Window window = dialog.getWindow();
        // The dialog fills the whole window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancelable off, neither the back key nor a touch outside closes the dialog. In this
        // code only the two card listeners dismiss it.
        dialog.setCancelable(false);
        CardView closeCard = dialog.findViewById(R.id.cardclose);
        final CardView openCard = dialog.findViewById(R.id.cardopen);
        final TextView title = dialog.findViewById(R.id.dialog_title);
        final TextView message = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView noLabel = dialog.findViewById(R.id.no);
        final TextView yesLabel = dialog.findViewById(R.id.yes);
        noLabel.setText("No");
        yesLabel.setText("Yes");
        title.setText(content);
        title.setTextColor(activity.getResources().getColor(R.color.black));
        message.setText(content);
        message.setTextColor(activity.getResources().getColor(R.color.black));
        message.setVisibility(View.GONE);
        final FrameLayout adView = dialog.findViewById(R.id.adView);
        if (NetworkUtils.isNetworkAvailable()) {
            // The ad loads asynchronously while the dialog is already showing. Only onError has
            // behaviour; the other listener methods are left empty.
            AdManager.loadNativeAd(activity, adView, new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On error the same adView container is handed to the StartApp loader, so the
                    // dialog still has an ad slot filled when the first network fails.
                    AdManager.loadStartAppNativeAd(activity, adView);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
        } else {
            // GONE removes the ad container from layout, so the dialog does not reserve empty
            // space for it when offline.
            adView.setVisibility(View.GONE);
        }
        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the callback runs with this dialog already
                // closed.
                dialog.dismiss();
                callback.onFailure();
            }
        });
        closeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onSuccess();
            }
        });
        dialog.show();

    }

    /**
     * Same title, label and callback wiring as showConfirmDialog, but it inflates
     * confirm_get_data2 and never looks up or loads an ad view.
     */
    public static void showSimpleConfirmDialog(final Activity activity, String content, final ResultCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data2);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        CardView closeCard = dialog.findViewById(R.id.cardclose);
        final CardView openCard = dialog.findViewById(R.id.cardopen);
        final TextView title = dialog.findViewById(R.id.dialog_title);
        final TextView message = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView noLabel = dialog.findViewById(R.id.no);
        final TextView yesLabel = dialog.findViewById(R.id.yes);
        noLabel.setText("No");
        yesLabel.setText("Yes");
        title.setText(content);
        title.setTextColor(activity.getResources().getColor(R.color.black));
        message.setText(content);
        message.setTextColor(activity.getResources().getColor(R.color.black));
        message.setVisibility(View.GONE);
        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onFailure();
            }
        });
        closeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onSuccess();
            }
        });
        dialog.show();
    }

    /**
     * Takes any Context rather than an Activity and passes that same context to both ad loaders.
     */
    public static void showNoDataDialog(final Context context, String content, final ResultCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        CardView closeCard = dialog.findViewById(R.id.cardclose);
        final CardView openCard = dialog.findViewById(R.id.cardopen);
        final TextView title = dialog.findViewById(R.id.dialog_title);
        final TextView message = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView noLabel = dialog.findViewById(R.id.no);
        final TextView yesLabel = dialog.findViewById(R.id.yes);
        noLabel.setText("No");
        // The positive label reads "OK" instead of "Yes"; it still triggers onSuccess through
        // cardclose.
        yesLabel.setText("OK");
        // The title and message join content with a space and a string resource. For content
        // "Stickers", the title is "Stickers " followed by no_data_title. Unlike the other two
        // methods, the message view stays visible.
        title.setText(content + " " + context.getResources().getString(R.string.no_data_title));
        title.setTextColor(context.getResources().getColor(R.color.black));
        message.setText(content + " " + context.getResources().getString(R.string.no_data_msg));
        message.setTextColor(context.getResources().getColor(R.color.black));
        final FrameLayout adView = dialog.findViewById(R.id.adView);
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.loadNativeAd(context, adView, new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdManager.loadStartAppNativeAd(context, adView);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onFailure();
            }
        });
        closeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onSuccess();
            }
        });
        dialog.show();

    }
}
