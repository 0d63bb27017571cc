/*
 * Runs the home screen of a photo editor. It builds the views, sends taps on the home tiles and
 * banner views to onClick, and fills the screen with paid ads and house promos. setUp builds the
 * layout and starts loadAd, which drops from a big native ad to a small banner, then to the house
 * install banner or a StartApp banner, each time a load fails or data is missing. House data comes
 * from ApiHolder, and the promo, banner, full-screen-ad and tap-time counters are static in
 * AdManager, so they carry over to a new MainActivity. onResume calls showHouseAds, which moves
 * the banner and promo rotations one step and starts a promoRunnable loop on handler every 4000
 * ms; onPause stops that loop.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.Lifecycle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AppState;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.PermissionHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CircleImageView;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The StaticFieldLeak warning covers currentActivity and nativeAdContainer. Both are static and
 * keep this activity and one of its views after setUp assigns them.
 */
@SuppressLint("StaticFieldLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in a field initializer, so it uses the thread that creates the activity, the main
     * thread. promoRunnable can therefore touch views. onPause drops all of its callbacks and
     * messages.
     */
    private final Handler handler = new Handler();
    /**
     * Written by onClick just before PicsSelectActivity starts. No intent extra carries the mode.
     * Being static, it keeps the last choice until another tile overwrites it.
     */
    public static EditMode editMode;
    /**
     * Set to this in setUp. Dialog buttons, ad loads, store links and the promo factory use it as
     * their context, so it always points at the most recently built MainActivity.
     */
    private static Activity currentActivity;
    /**
     * Looked up again on each setUp. loadAd puts the native, banner or StartApp view into it. It
     * is hidden when offline or when the house install banner takes its place.
     */
    private static RelativeLayout nativeAdContainer;
    private RelativeLayout snackBarLayout;
    ImageView promoImage;
    LinearLayout promoContainer;
    TextView adText;
    RelativeLayout promoLayout;
    /**
     * Filled by the preload callback at the end of setUp. Each of the three dialogs checks this
     * field first, then startAppNativeAd, and lets AdManager load an ad only when both are null.
     */
    private NativeAd nativeAd;
    private StartAppNativeAd startAppNativeAd;
    /**
     * The banner last shown by showNextBanner. Every banner view opens its store page. Until the
     * first showNextBanner it is null, and banner taps do nothing.
     */
    private AdResponse.BannerItem currentBanner;
    private ImageView adImage;
    private RelativeLayout adContainer;
    /**
     * Index into the promo list for the image shown in the switcher. promoRunnable advances and
     * wraps it. It starts at 0 in each new activity, unlike the static counters in AdManager.
     */
    private int promoIndex = 0;
    private TextView bannerTitle;
    private TextView bannerRating;
    private TextView bannerInstalls;
    private Button installButton;
    private ImageView bannerIcon;
    private TextView promoButtonText;
    private TextView bannerDescription;
    private RelativeLayout bannerLayout;
    private ImageSwitcher promoImageSwitcher;
    /**
     * Kept in a field so the Update and No Thanks handlers can dismiss the dialog that
     * showUpdateDialog created.
     */
    private AlertDialog updateDialog;

    /**
     * Shows a full-screen dialog asking to install a promoted app, with a native ad in its lower
     * frame. Type 0 comes from tapping the ad image, type 1 from tapping the promo tile. Install
     * dismisses the dialog and opens the store page of the promo chosen by type.
     */
    private void showInstallDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        // Stretches the dialog window to the whole screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back and outside taps cannot close it. Only the Cancel and Install cards dismiss it.
        dialog.setCancelable(false);
        CardView card_close = dialog.findViewById(R.id.cardclose);
        CardView card_open = dialog.findViewById(R.id.cardopen);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        TextView textNo = dialog.findViewById(R.id.no);
        TextView textYes = dialog.findViewById(R.id.yes);
        ImageView img_screenshot = dialog.findViewById(R.id.image_icon);
        // Captured now because promoRunnable keeps moving promoIndex while the dialog is open. If
        // the dialog opens on promo 2 and two 4000 ms ticks pass, Install still uses index 2.
        final int shownPromo = promoIndex;
        if (type == 0) {
            // Type 0 shows the promo behind the ad image (sharedPromoIndex). Type 1 shows the promo
            // in the rotating switcher (promoIndex). Both assume the index is within the current
            // promo list.
            Glide.with(MainActivity.this).load("http://images.appvendor.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage()).into(img_screenshot);
        } else {
            // Here promoIndex still equals shownPromo, so the picture matches the app that Install
            // will open.
            String url = "http://images.appvendor.example/" + ApiHolder.houseAds.getPromos().get(promoIndex).getImage();
            Glide.with(MainActivity.this).load(url).into(img_screenshot);
        }
        // The three dialogs share the same layout. Only these labels, the image, the title and the
        // Install action differ.
        textNo.setText("Cancel");
        textYes.setText("Install");
        dialog_title.setText("Would you like to install this App?");
        // The frame gets one ad. The order tried is the preloaded Facebook ad, then the first
        // preloaded StartApp ad, then a fresh load through AdManager.
        FrameLayout frameLayout = dialog.findViewById(R.id.NativeContainar);
        // When nativeAd is set but not loaded yet, the frame stays empty and neither fallback is
        // tried.
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    // Renders the ad with the HEIGHT_300 template. If rendering throws, the trace
                    // is printed and the frame stays empty.
                    View adView = NativeAdView.render(MainActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    // Cleared first so the rendered ad is the only child of the frame.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startAppNativeAd != null) {
            // Only the first ad of the list is used. An empty list leaves adDetails null and the
            // frame empty.
            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();    // get NativeAds list

            NativeAdDetails adDetails = null;
            if (ads.size() > 0) {
                adDetails = ads.get(0);
            }
            if (adDetails != null) {
                // Inflated against the frame so its layout params apply, but not attached, then
                // added by hand on the next line.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.startapp_large_native_ads, frameLayout, false);
                frameLayout.addView(linearLayout);
                if (ads != null) {
                    final ImageView imgFreeApp = linearLayout.findViewById(R.id.imgFreeApp);
                    final TextView txtFreeApp = linearLayout.findViewById(R.id.txtFreeApp);
                    final TextView txtDesc = linearLayout.findViewById(R.id.txtDesc);
                    Button callToActionButton = linearLayout.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout startAppNativeAdd = linearLayout.findViewById(R.id.StartAppNativeAdd);

                    imgFreeApp.setImageBitmap(adDetails.getImageBitmap());
                    txtFreeApp.setText(adDetails.getTitle());
                    txtDesc.setText(adDetails.getDescription());
                    // adDetails is reassigned above and so cannot be captured by the listeners.
                    // This final copy lets both click handlers reach the ad.
                    final NativeAdDetails shownAd = adDetails;
                    // The call-to-action button and the whole ad layout open the same store page,
                    // built from the ad's package name.
                    callToActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                // The store opens in a new task. If no app can handle the link,
                                // ActivityNotFoundException is caught and printed.
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    startAppNativeAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            // With neither kind of ad preloaded, AdManager is handed the frame to load a Facebook
            // native ad into.
            AdManager.loadFacebookNativeAdView(MainActivity.this, frameLayout);
        }

        // The dialog is dismissed before the store opens, so it is gone when the user returns.
        card_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type == 0) {
                    try {
                        // This opens the promo whose image showNextAd last displayed; the next
                        // showNextAd moves the shared counter on.
                        AppLinks.openAppPage(currentActivity, ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 1) {
                    // Type 1 opens the promo shown when the dialog opened, though the switcher
                    // has turned since. It checks the list before opening the store. Type 0
                    // relies on the surrounding catch instead.
                    if (ApiHolder.houseAds != null && ApiHolder.houseAds.getPromos() != null) {
                        if (ApiHolder.houseAds.getPromos().size() != 0) {
                            AppLinks.openAppPage(currentActivity, ApiHolder.houseAds.getPromos().get(shownPromo).getPackageName());
                        }
                    }
                }
            }
        });

        // Cancel only closes the dialog and changes no counters.
        card_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog and ad filling as showInstallDialog, but with the app's round logo. Yes opens
     * the developer page through AppLinks.
     */
    private void showOtherAppsDialog() {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        CardView card_close = dialog.findViewById(R.id.cardclose);
        CardView card_open = dialog.findViewById(R.id.cardopen);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        TextView textNo = dialog.findViewById(R.id.no);
        TextView textYes = dialog.findViewById(R.id.yes);
        ImageView img_icon = dialog.findViewById(R.id.image_icon);
        img_icon.setImageResource(R.mipmap.round_logo);
        textNo.setText("No");
        textYes.setText("Yes");
        dialog_title.setText("Would you like to see our other apps ?");
        FrameLayout frameLayout = dialog.findViewById(R.id.NativeContainar);
        // This ad block repeats the one in showInstallDialog. A change to the order of ad sources
        // has to be made in all three dialogs.
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    View adView = NativeAdView.render(MainActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startAppNativeAd != null) {
            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();    // get NativeAds list

            NativeAdDetails adDetails = null;
            if (ads.size() > 0) {
                adDetails = ads.get(0);
            }
            if (adDetails != null) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.startapp_large_native_ads, frameLayout, false);
                frameLayout.addView(linearLayout);
                if (ads != null) {
                    final ImageView imgFreeApp = linearLayout.findViewById(R.id.imgFreeApp);
                    final TextView txtFreeApp = linearLayout.findViewById(R.id.txtFreeApp);
                    final TextView txtDesc = linearLayout.findViewById(R.id.txtDesc);
                    Button callToActionButton = linearLayout.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout startAppNativeAdd = linearLayout.findViewById(R.id.StartAppNativeAdd);

                    imgFreeApp.setImageBitmap(adDetails.getImageBitmap());
                    txtFreeApp.setText(adDetails.getTitle());
                    txtDesc.setText(adDetails.getDescription());
                    final NativeAdDetails shownAd = adDetails;
                    callToActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    startAppNativeAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            AdManager.loadFacebookNativeAdView(MainActivity.this, frameLayout);
        }

        card_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // currentActivity is passed instead of this. It is the MainActivity built last by
                // setUp.
                AppLinks.openDeveloperPage(currentActivity);
            }
        });

        card_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The same dialog again with the logo. Rate opens this app's store listing.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        CardView card_close = dialog.findViewById(R.id.cardclose);
        CardView card_open = dialog.findViewById(R.id.cardopen);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        TextView textNo = dialog.findViewById(R.id.no);
        TextView textYes = dialog.findViewById(R.id.yes);
        ImageView img_icon = dialog.findViewById(R.id.image_icon);
        img_icon.setImageResource(R.mipmap.round_logo);
        textNo.setText("Cancel");
        textYes.setText("Rate");
        dialog_title.setText("If you like our App, please give Rate");
        FrameLayout frameLayout = dialog.findViewById(R.id.NativeContainar);
        // Same source order as the other two dialogs: a loaded Facebook ad, then the first
        // StartApp ad, then a load by AdManager.
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    View adView = NativeAdView.render(MainActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startAppNativeAd != null) {
            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();    // get NativeAds list

            NativeAdDetails adDetails = null;
            if (ads.size() > 0) {
                adDetails = ads.get(0);
            }
            if (adDetails != null) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.startapp_large_native_ads, frameLayout, false);
                frameLayout.addView(linearLayout);
                if (ads != null) {
                    final ImageView imgFreeApp = linearLayout.findViewById(R.id.imgFreeApp);
                    final TextView txtFreeApp = linearLayout.findViewById(R.id.txtFreeApp);
                    final TextView txtDesc = linearLayout.findViewById(R.id.txtDesc);
                    Button callToActionButton = linearLayout.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout startAppNativeAdd = linearLayout.findViewById(R.id.StartAppNativeAdd);

                    imgFreeApp.setImageBitmap(adDetails.getImageBitmap());
                    txtFreeApp.setText(adDetails.getTitle());
                    txtDesc.setText(adDetails.getDescription());
                    final NativeAdDetails shownAd = adDetails;
                    callToActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    startAppNativeAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + shownAd.getPackacgeName()));
                                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(storeIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            AdManager.loadFacebookNativeAdView(MainActivity.this, frameLayout);
        }

        card_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The package name is written out instead of calling getPackageName(), so this
                // always opens that fixed listing whatever the application id is. showUpdateDialog
                // uses getPackageName() instead.
                AppLinks.openAppPage(currentActivity, "com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr");
            }
        });

        card_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Moves the shared promo counter on before reading it. With 3 promos and a count of 2, the
     * count becomes 3, wraps to 0, and promo 0 is loaded. The counter is static, so a new
     * MainActivity continues from where the last one stopped.
     */
    private void showNextAd() {
        AdManager.sharedPromoIndex++;
        // Only equality wraps the count, so the count has to stay below the list size. The only
        // caller runs this just when the promo list is non-empty.
        if (AdManager.sharedPromoIndex == ApiHolder.houseAds.getPromos().size()) {
            AdManager.sharedPromoIndex = 0;
        }
        adContainer.setVisibility(View.VISIBLE);
        String url = "http://images.appvendor.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage();
        // With the application context, Glide ties the load to the application rather than to this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(url).into(adImage);
        // The ads label is shown together with the image. showHouseAds hides the whole container
        // when there is nothing to show.
        adText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the house install banner from the banner list, using the static counter shared through
     * AdManager.
     */
    private void showNextBanner() {
        // This reads before incrementing. With 4 items and a count of 3, item 3 is shown and the
        // count wraps to 0. Its caller calls it only when houseAdBanners is non-empty.
        currentBanner = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);
        AdManager.sharedBannerIndex++;
        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }
        // An empty image hides the whole banner layout, not just the icon. A later banner with an
        // image shows it again.
        if (!currentBanner.getIcon().isEmpty()) {
            String url = "http://images.appvendor.example/" + currentBanner.getIcon();
            Glide.with(getApplicationContext()).load(url).into(bannerIcon);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        if (!currentBanner.getAppName().isEmpty()) {
            bannerTitle.setText(currentBanner.getAppName());
        }
        // Rating and installs are set without an empty check, so an empty value clears the
        // previous text. An empty name or description keeps the previous banner's text.
        bannerRating.setText(currentBanner.getRating());
        bannerInstalls.setText(currentBanner.getInstalls());

        if (!currentBanner.getDescription().isEmpty()) {
            // split takes a regex, so the dot is escaped. Only the first sentence is shown: "Edit
            // photos. Free now" gives "Edit photos".
            String[] descriptionParts = currentBanner.getDescription().split("\\.");
            if (!descriptionParts[0].isEmpty()) {
                bannerDescription.setText(descriptionParts[0]);
            }
        }
    }

    /**
     * Tries one ad source per call and, on failure, calls itself with the next flag set. The order
     * is big native, small banner, house install banner, then StartApp banner. Only the first true
     * flag counts, and any exception ends the chain silently.
     */
    private void loadAd(boolean showBigAd, boolean showSmallAd, boolean showAppInstallBanner) {
        try {
            if (showBigAd) {
                // AdManager receives the container for the native ad. Only onError acts: it
                // retries with the small banner.
                AdManager.loadNativeAd(currentActivity, nativeAdContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false, true, false);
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
                });
            } else if (showSmallAd) {
                // The view returned by loadBannerAd is added right away. An error moves on to the
                // house install banner.
                nativeAdContainer.addView(AdManager.loadBannerAd(currentActivity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false, false, true);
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
                }));
            } else if (showAppInstallBanner) {
                // The install banner needs the house data. Without it the chain ends in the
                // StartApp banner.
                if (ApiHolder.houseAds != null) {
                    // The house banner replaces the native container on screen. Its content comes
                    // from showNextBanner on resume.
                    bannerLayout.setVisibility(View.VISIBLE);
                    nativeAdContainer.setVisibility(View.GONE);

                    // zoomIn and zoomOut restart each other when they end, so the install button
                    // pulses for as long as it is on screen. The listeners are set after the first
                    // start but before that animation ends.
                    final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);
                    final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);
                    installButton.startAnimation(zoomIn);
                    zoomIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomOut);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    zoomOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomIn);
                        }
                    });
                } else {
                    loadAd(false, false, false);
                }
            } else {
                // The last resort, reached when all three flags are false.
                nativeAdContainer.addView(AdManager.createStartAppBanner(currentActivity));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers an update and names AdManager.serverVersion in the title. Update opens this app's own
     * store page. setUp calls this only while ads are enabled and AppState.updateDialogShown is
     * false.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Version " + AdManager.serverVersion + " Available");
        builder.setMessage(getResources().getString(R.string.getUpdateData));
        builder.setPositiveButton("Update", (dialogInterface, which) -> {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            AppLinks.openAppPage(currentActivity, getPackageName());
        });
        builder.setNegativeButton("No Thanks", (dialogInterface, which) -> {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
        });
        try {
            updateDialog = builder.create();
            // runOnUiThread runs the block at once when already on the main thread and otherwise
            // posts it. The flag is set only when show actually runs, so the dialog does not come
            // back on a later setUp.
            runOnUiThread(() -> {
                if (updateDialog != null) {
                    updateDialog.show();
                    AppState.updateDialogShown = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is used only by the full-screen ads started from the apps-hub tile.
        // When one returns, whatever its result, the apps hub opens.
        if (requestCode == 100) {
            startActivity(new Intent(currentActivity, AppsHubActivity.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The thank-you screen is started before this activity finishes, so Back from home always
        // leads to it.
        startActivity(new Intent(this, ThankyouActivity.class));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Case labels need the R ids to be compile-time constants. Every branch except privacy
        // first applies a one-second tap guard shared through AdManager.lastAdTime.
        switch (view.getId()) {
            case R.id.text_privacy:
                if (NetworkUtils.isNetworkAvailable()) {
                    // The first developer entry's url serves as the privacy-policy link. A null or
                    // empty list, or an empty url, shows a toast instead.
                    if (ApiHolder.houseAds != null && ApiHolder.houseAds.getDevelopers() != null && ApiHolder.houseAds.getDevelopers().size() != 0
                            && !TextUtils.isEmpty(ApiHolder.houseAds.getDevelopers().get(0).getUrl())) {
                        final Intent privacyPolicy = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHolder.houseAds.getDevelopers().get(0).getUrl()));
                        startActivity(privacyPolicy);
                        break;
                    } else {
                        Toast.makeText(this, "Privacy Policy Not Available Right Now", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                    break;
                }
            // Every view of the install banner, including its outer layout, opens the current
            // banner's store page.
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:
            case R.id.txtDescriptionbanner:
            case R.id.btnInstall2:
                // A tap within 1000 ms of the last accepted tap is dropped. Taps at 5000 ms and
                // 5600 ms keep only the first. elapsedRealtime keeps counting in sleep and does
                // not jump when the clock is changed.
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                if (currentBanner != null) {
                    if (currentBanner.getPackageName() != null) {
                        AppLinks.openAppPage(currentActivity, currentBanner.getPackageName());
                    }
                }
                break;
            // Both promo layouts open the type 1 install dialog. Offline, they hide the promo
            // views instead.
            case R.id.llPromo:
            case R.id.layoutPromo:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                if (NetworkUtils.isNetworkAvailable()) {
                    showInstallDialog(1);
                    break;
                } else {
                    promoLayout.setVisibility(View.GONE);
                    promoButtonText.setVisibility(View.GONE);
                    promoImage.setVisibility(View.GONE);
                }
                break;
            case R.id.linearAppHub:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                if (NetworkUtils.isNetworkAvailable()) {
                    // Only the presence of the banner list is checked. Each full-screen ad is
                    // started for result 100, so onActivityResult opens the apps hub afterwards. A
                    // counter outside 1 to 3, such as 0, starts nothing but is still raised by
                    // one.
                    if (ApiHolder.houseAdBanners != null) {
                        // The counter lives in AdManager and outlasts this activity; it runs 1, 2, 3
                        // as on the editor's screens: 1 opens Basic, 2 Gradient, 3 is reset to 0,
                        // opens RoundRect, then becomes 1 again.
                        if (AdManager.fullScreenAdType == 1) {
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                        } else if (AdManager.fullScreenAdType == 2) {
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                        } else if (AdManager.fullScreenAdType == 3) {
                            AdManager.fullScreenAdType = 0;
                            startActivityForResult(new Intent(MainActivity.this, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                        }
                        AdManager.fullScreenAdType += 1;
                    }
                } else {
                    Toast.makeText(currentActivity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.linearBWShape:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                // The lambda passed with the storage request sets editMode before AppController
                // loads images and the picker starts. snackBarLayout is given for the rationale
                // text.
                PermissionHelper.requestStoragePermission(currentActivity, snackBarLayout,
                        getString(R.string.permission_read_external_storage_rationale), () -> {
                    editMode = EditMode.BLUR_SHAPE;
                    AppController.getInstance().loadImages();
                    startActivity(new Intent(currentActivity, PicsSelectActivity.class));
                });
                break;
            // This tile sets BLUR_3D, while linearBWShape sets BLUR_SHAPE. The modes follow the
            // code, not the view names.
            case R.id.linearBlurShape:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                PermissionHelper.requestStoragePermission(currentActivity, snackBarLayout,
                        getString(R.string.permission_read_external_storage_rationale), () -> {
                    editMode = EditMode.BLUR_3D;
                    AppController.getInstance().loadImages();
                    startActivity(new Intent(currentActivity, PicsSelectActivity.class));
                });
                break;
            case R.id.linearMyAlbum:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                // The album opens directly, without the storage-permission step the editing tiles
                // use.
                startActivity(new Intent(currentActivity, ViewAlbumActivity.class));
                break;
            case R.id.linearPencilSketch:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                PermissionHelper.requestStoragePermission(currentActivity, snackBarLayout,
                        getString(R.string.permission_read_external_storage_rationale), () -> {
                    editMode = EditMode.PENCIL_SKETCH;
                    AppController.getInstance().loadImages();
                    startActivity(new Intent(currentActivity, PicsSelectActivity.class));
                });
                break;
            case R.id.linearRate:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                showRateDialog();
                break;
            case R.id.linearStart:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                PermissionHelper.requestStoragePermission(currentActivity, snackBarLayout,
                        getString(R.string.permission_read_external_storage_rationale), () -> {
                    editMode = EditMode.PHOTO_EDIT;
                    AppController.getInstance().loadImages();
                    startActivity(new Intent(currentActivity, PicsSelectActivity.class));
                });
                break;
            case R.id.btnMoreApps:
            case R.id.linearmore:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                showOtherAppsDialog();
                break;
            case R.id.imgAd:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                // Type 0 shows and opens the promo behind the ad image, chosen by the shared
                // counter rather than by promoIndex.
                showInstallDialog(0);
                break;
            case R.id.imgShare:
                if ((SystemClock.elapsedRealtime() - AdManager.lastAdTime) < 1000) return;
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                // Shares this app using its own package name.
                AppLinks.shareApp(currentActivity, getPackageName());
                break;
        }
    }

    /**
     * All view work lives in setUp so it can run a second time once the house data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp();
    }

    /**
     * Builds the screen. Built before the house-ad data came, it is built again once AdManager has
     * the data.
     */
    private void setUp() {
        // A second setContentView replaces the whole view tree. Every field below is looked up
        // again and every listener registered again, but promoIndex and the ad fields keep their
        // values.
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The update offer appears only when ads are enabled. The static AppState flag limits it
        // to one showing per process.
        if (AdManager.adsEnabled) {
            if (!AppState.updateDialogShown)
                showUpdateDialog();
        }
        // Set before the promo factory, the ad loads and the dialogs read it.
        currentActivity = this;
        if (ApiHolder.houseAds == null) {
            // The hook is set only while the data is missing, and it replaces any hook an earlier
            // MainActivity left. When it runs, the rebuilt setUp finds the data and sets no new
            // hook.
            AdManager.onHomeAdsLoaded = () -> {
                setUp();
                // Resumed already, the screen shows the data as onResume does.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showHouseAds();
                }
            };
        }

        //Animation for promo
        final Animation scaleDown = AnimationUtils.loadAnimation(this, R.anim.promo_scale_down);
        // scaleDown and scaleUp become the switcher's out and in animations, but only when promos
        // exist.
        final Animation scaleUp = AnimationUtils.loadAnimation(this, R.anim.promo_scale_up);

        findViewById(R.id.text_privacy).setOnClickListener(this);
        snackBarLayout = findViewById(R.id.relSnackBar);

        // The ad image container pulses the same way as the install button: zoomIn and zoomOut
        // restart each other, after being started once here.
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        adContainer = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adText = findViewById(R.id.txt_ads);
        adImage.setOnClickListener(this);
        adContainer.startAnimation(zoomIn);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomOut);
            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomIn);
            }
        });

        //Share App
        findViewById(R.id.imgShare).setOnClickListener(this);

        //Photo Editing
        findViewById(R.id.linearStart).setOnClickListener(this);

        findViewById(R.id.linearBlurShape).setOnClickListener(this);
        findViewById(R.id.linearAppHub).setOnClickListener(this);

        //Other Apps
        findViewById(R.id.linearmore).setOnClickListener(this);

        //Rate App
        findViewById(R.id.linearRate).setOnClickListener(this);

        // Pencil Sketch For Image
        findViewById(R.id.linearPencilSketch).setOnClickListener(this);

        //My Albums
        findViewById(R.id.linearMyAlbum).setOnClickListener(this);

        findViewById(R.id.linearBWShape).setOnClickListener(this);

        //PromoLayout
        findViewById(R.id.btnMoreApps).setOnClickListener(this);
        // Both the outer promo container and the inner promo layout send taps to the promo branch
        // of onClick.
        promoContainer = findViewById(R.id.layoutPromo);
        promoContainer.setOnClickListener(this);
        promoLayout = findViewById(R.id.llPromo);
        promoLayout.setOnClickListener(this);
        promoButtonText = findViewById(R.id.promo_button_text);
        promoImageSwitcher = findViewById(R.id.promo_button_image);
        promoImage = findViewById(R.id.imgPromoAd);

        // With no promo data the promo is hidden. The container goes INVISIBLE and keeps its
        // space, while the layout and title go GONE.
        if (ApiHolder.houseAds == null || ApiHolder.houseAds.getPromos() == null || ApiHolder.houseAds.getPromos().size() == 0) {
            promoLayout.setVisibility(View.GONE);
            promoButtonText.setVisibility(View.GONE);
            promoContainer.setVisibility(View.INVISIBLE);
        } else {
            // The switcher asks the factory for its two child views. Each one is a non-clickable
            // circle image filling the switcher, so the tap is handled by the promo layouts.
            promoImageSwitcher.setFactory(() -> {
                ImageView view = new CircleImageView(new ContextThemeWrapper(currentActivity, null), null, 0);
                view.setClickable(false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                return view;
            });
            // The first promo image is loaded synchronously by ImageLoader in this call. An
            // OutOfMemoryError or any other failure leaves the switcher empty but still sets the
            // title.
            String url = "http://images.appvendor.example/" + ApiHolder.houseAds.getPromos().get(promoIndex).getImage();
            try {
                promoImageSwitcher.setImageDrawable(new BitmapDrawable(currentActivity.getResources(), ImageLoader.getInstance().loadImageSync(url)));
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The animations are set after the first image, so that image appears without them and
            // only later changes are animated.
            promoImageSwitcher.setOutAnimation(scaleDown);
            promoImageSwitcher.setInAnimation(scaleUp);
            promoButtonText.setText(ApiHolder.houseAds.getPromos().get(promoIndex).getTitle());
        }

        // InAppBanner
        bannerIcon = findViewById(R.id.imgAppIconbanner);
        // Each banner view, and the layout around them, sends taps to the same banner branch of
        // onClick.
        bannerIcon.setOnClickListener(this);
        bannerTitle = findViewById(R.id.txtAppNamebanner);
        bannerTitle.setOnClickListener(this);
        bannerDescription = findViewById(R.id.txtDescriptionbanner);
        bannerDescription.setOnClickListener(this);
        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        bannerRating = findViewById(R.id.txtRatingbanner);
        bannerRating.setOnClickListener(this);
        bannerInstalls = findViewById(R.id.txtInstallsbanner);
        bannerInstalls.setOnClickListener(this);
        bannerLayout = findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);


        // The fallback background is set when offline or without data. When online, the next block
        // clears it again, so in the end it remains only while offline.
        if (!NetworkUtils.isNetworkAvailable() || ApiHolder.houseAds == null) {
            snackBarLayout.setBackgroundResource(R.drawable.background9);
        }

        // Native Ad loading block
        try {
            // nativeAdContainer is static, so it is reassigned here to this activity's view before
            // loadAd uses it.
            nativeAdContainer = findViewById(R.id.nativeView);
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (NetworkUtils.isNetworkAvailable()) {
                snackBarLayout.setBackgroundResource(0);
                // Starts the ad chain at the big native ad.
                loadAd(true, false, false);
            } else {
                // Offline, both the native container and the install banner are hidden, and no
                // paid ad is requested.
                nativeAdContainer.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        // The preload runs online or not. The callback stores a Facebook NativeAd in nativeAd and
        // casts any other object, including null, to StartAppNativeAd for the dialogs.
        AdManager.preloadFacebookNativeAd(this, new AdCallback() {
            @Override
            public void onAdReady(Object object) {
                if (object instanceof NativeAd) {
                    nativeAd = (NativeAd) object;
                } else {
                    startAppNativeAd = (StartAppNativeAd) object;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ApiHolder.houseAds != null) {
            if (ApiHolder.houseAds.getPromos() != null) {
                if (ApiHolder.houseAds.getPromos().size() != 0) {
                    // The stop conditions mirror the start conditions in onResume (non-null list
                    // with at least one promo), so the flag is cleared exactly when a chain could
                    // have been started.
                    handler.removeCallbacks(promoRunnable);
                    // Passing null removes every callback and message on handler, not just
                    // promoRunnable.
                    handler.removeCallbacksAndMessages(null);
                    promoRunning = false;
                }
            }
        }
    }

    /**
     * Each resume moves the banner and promo on by one, so coming back from another screen shows
     * new items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showHouseAds();
    }

    /**
     * Runs on every resume, and again from setUp's hook when data arrives late. Any exception is
     * printed and skips the rest of the method.
     */
    private void showHouseAds() {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.houseAds != null) {
                    // The promos below are shown and turned even when there are no banners.
                    if (ApiHolder.houseAdBanners != null && ApiHolder.houseAdBanners.size() != 0) {
                        showNextBanner();
                    }
                    if (ApiHolder.houseAds.getPromos().size() != 0) {
                        showNextAd();
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }

                // The loop starts only when promoRunning is false, so repeated resumes and the
                // hook's extra call do not start a second chain.
                if (ApiHolder.houseAds != null) {
                    if (!promoRunning) {
                        if (ApiHolder.houseAds.getPromos() != null) {
                            if (ApiHolder.houseAds.getPromos().size() != 0) {
                                // Earlier posts are removed before the new one, so exactly one
                                // tick is pending.
                                handler.removeCallbacks(promoRunnable);
                                handler.removeCallbacksAndMessages(null);
                                promoRunning = true;
                                // The first switch comes 4000 ms after the loop starts.
                                handler.postDelayed(promoRunnable, 4000);
                            }
                        }
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Editing modes chosen by the home tiles. onClick stores the chosen one in the static
     * editMode.
     */
    public enum EditMode {
        PHOTO_EDIT,
        BLUR_3D,
        BLUR_SHAPE,
        PENCIL_SKETCH
    }

    /**
     * Set true only in showHouseAds and false only in onPause. While it is true, a new resume does
     * not start a second loop.
     */
    private boolean promoRunning = false;

    /**
     * Runnable scrolling to new promo in {@link MainActivity#promoImageSwitcher}
     */
    private final Runnable promoRunnable = new Runnable() {
        @Override
        public void run() {
            // onPause removes the posted tick; besides, through this guard a tick that arrives after
            // promoRunning was cleared does nothing and does not reschedule.
            if (promoRunning) {
                // Advance, then wrap. With 3 promos and promoIndex 2, the index becomes 3 and
                // wraps to 0. A null or empty list also resets it to 0.
                promoIndex++;
                if (ApiHolder.houseAds.getPromos() == null || ApiHolder.houseAds.getPromos().size() == 0) {
                    promoIndex = 0;
                } else if (promoIndex == ApiHolder.houseAds.getPromos().size()) {
                    promoIndex = 0;
                }
                // An empty or null list hides the container, but the tick still re-posts itself
                // below.
                if (ApiHolder.houseAds.getPromos() == null || ApiHolder.houseAds.getPromos().size() == 0) {
                    promoContainer.setVisibility(View.INVISIBLE);
                } else {
                    promoContainer.setVisibility(View.VISIBLE);
                    try {
                        final String url = "http://images.appvendor.example/" + ApiHolder.houseAds.getPromos().get(promoIndex).getImage();
                        // The image is loaded synchronously on handler's main thread, which blocks
                        // until the bitmap arrives. If it throws, the old image and old title
                        // stay.
                        promoImageSwitcher.setImageDrawable(new BitmapDrawable(currentActivity.getResources(), ImageLoader.getInstance().loadImageSync(url)));
                        promoButtonText.setText(ApiHolder.houseAds.getPromos().get(promoIndex).getTitle());
                    } catch (OutOfMemoryError oe) {
                        oe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The loop re-posts itself here, 4000 ms after each tick, on handler. onPause ends it
                // by removing the posted tick from handler and clearing promoRunning.
                handler.postDelayed(this, 4000);
            }
        }
    };
}
