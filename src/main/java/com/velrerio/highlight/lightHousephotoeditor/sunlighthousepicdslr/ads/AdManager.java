/*
 * Builds and loads the app's ad views and keeps app-wide ad state in static fields. The
 * constructor starts loadHomeAds. That method fetches the house-ad JSON through Retrofit, parses
 * it in setHomeAds into ApiHolder, saves the raw text, and on any failure reads the saved copy
 * instead. The load methods create Audience Network ads and, when those report an error, try the
 * StartApp counterparts. ForwardingListener and ForwardingInterstitialListener let a method
 * override one callback and pass the rest through. The static counters and the onHomeAdsLoaded
 * hook are shared by every screen.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.google.gson.Gson;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ads of every screen: network ads (Audience Network first, StartApp as fallback) and the
 * house ads, whose data (HomeAds) this class loads into ApiHolder when the app starts. The
 * counters rotate the house ads across screens.
 */
public class AdManager {
    /**
     * Placement ids passed to the SDK constructors; each ad kind always uses the same one.
     */
    private static final String NATIVE_PLACEMENT = "native_home";
    private static final String NATIVE_BANNER_PLACEMENT = "native_banner";
    private static final String BANNER_PLACEMENT = "banner_bottom";
    private static final String INTERSTITIAL_PLACEMENT = "interstitial";

    /** Switched on by the server's version check (AppController). */
    public static boolean adsEnabled = false;
    /** The version number the server reports, shown in the update prompt. */
    public static int serverVersion = 0;
    /** Next in-app banner (ApiHolder.houseAdBanners). */
    public static int sharedBannerIndex = 0;
    /** Next promo (ApiHolder.houseAds.getPromos()). */
    public static int sharedPromoIndex = 0;
    /** Kind of the next full-screen house ad: 1 Basic, 2 Gradient, 3 RoundRect. */
    public static int fullScreenAdType = 1;
    /** Next app of the full-screen house ads (ApiHolder.houseAdBanners). */
    public static int adIndex = 0;
    /** Time of the last house-ad click, for the one-second debounce. */
    public static long lastAdTime = 0;
    public static int effectAdCounter = 0;
    public static int effectClickCount = 0;
    /** Run once when the house-ad data is stored: set by a home screen built before it came. */
    public static Runnable onHomeAdsLoaded;

    /**
     * Only the application context is passed on, so the asynchronous fetch holds no activity.
     */
    public AdManager(Context context) {
        loadHomeAds(context.getApplicationContext());
    }

    /**
     * Fetches the house-ad data and keeps its JSON under getHomeAdDataDir; offline, or when the
     * fetch fails, the kept copy is read instead.
     */
    private static void loadHomeAds(final Context context) {
        // The copy's location is fixed up front so that the success path and every fallback use
        // the same file.
        final File copy = StorageUtils.getHomeAdDataDir(context);
        // When offline, the saved copy is read at once. If no copy exists yet, nothing is stored
        // and ApiHolder keeps what it had.
        if (!NetworkUtils.isNetworkAvailable()) {
            readHomeAds(copy);
            return;
        }
        ApiInterface api = RetrofitClient.getClient().create(ApiInterface.class);
        api.getHomeAdsData().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An unsuccessful HTTP status, an empty body, JSON that parses to null, or an
                    // exception while reading all fall through to readHomeAds.
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        // The copy is overwritten only after the new JSON has parsed, so a bad
                        // response never replaces a good saved copy.
                        if (setHomeAds(json)) {
                            StorageUtils.writeStringToFile(copy, json);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readHomeAds(copy);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also falls back to the saved copy.
                readHomeAds(copy);
            }
        });
    }

    private static void readHomeAds(File copy) {
        try {
            // A missing file is skipped silently. An unreadable or malformed file is caught and
            // logged, and ApiHolder stays unchanged.
            if (copy.exists()) {
                setHomeAds(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean setHomeAds(String json) {
        // Gson returns null for blank input, which counts as a failure here; malformed JSON throws
        // instead, and both callers catch that.
        AdResponse data = new Gson().fromJson(json, AdResponse.class);
        if (data == null) {
            return false;
        }
        ApiHolder.houseAds = data;
        ApiHolder.houseAdBanners = data.getBanners();
        // The hook runs at most once and is then cleared, so a screen that registered it before
        // the data arrived is notified a single time.
        if (onHomeAdsLoaded != null) {
            onHomeAdsLoaded.run();
            onHomeAdsLoaded = null;
        }
        return true;
    }

    /**
     * The returned view is already loading; the caller adds it to a layout and learns the outcome
     * through the listener.
     */
    public static View loadBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context, BANNER_PLACEMENT, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }

    public static View createStartAppBanner(Context context) {
        return new Banner(context);
    }

    /** Loads a native ad into the container; the listener hears how the load ends. */
    public static void loadNativeAd(final Context context, final ViewGroup container, final NativeAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, NATIVE_PLACEMENT);
        // onAdLoaded is overridden so the ad is rendered into the container before the caller
        // hears of the load; all other events pass straight through.
        nativeAd.setAdListener(new ForwardingListener(listener) {
            @Override
            public void onAdLoaded(Ad ad) {
                showNativeAd(context, container, nativeAd);
                listener.onAdLoaded(ad);
            }
        });
        nativeAd.loadAd();
    }

    public static void loadNativeBannerAd(Context context, ViewGroup container, NativeAdListener listener) {
        NativeBannerAd bannerAd = new NativeBannerAd(context, NATIVE_BANNER_PLACEMENT);
        bannerAd.setAdListener(listener);
        bannerAd.loadAd();
    }

    /** A native ad in the container, or a StartApp native ad when none fills. */
    public static void loadFacebookNativeAdView(final Context context, final ViewGroup container) {
        // Only onError is overridden. With a null target every other event is a no-op, and a
        // successful load still renders through loadNativeAd.
        loadNativeAd(context, container, new ForwardingListener(null) {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadStartAppNativeAd(context, container);
            }
        });
    }

    /** Loads a native ad ahead of use and hands it over once it has loaded. */
    public static void preloadFacebookNativeAd(final Activity activity, final AdCallback callback) {
        // Nothing is rendered here; the receiver decides where the ad goes. If StartApp also
        // fails, the callback is never called.
        final NativeAd nativeAd = new NativeAd(activity, NATIVE_PLACEMENT);
        nativeAd.setAdListener(new ForwardingListener(null) {
            @Override
            public void onAdLoaded(Ad ad) {
                callback.onAdReady(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The fallback hands over the StartAppNativeAd object itself, not a single
                // NativeAdDetails.
                final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(activity);
                startAppNativeAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                        callback.onAdReady(startAppNativeAd);
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    }
                });
            }
        });
        nativeAd.loadAd();
    }

    /** Shows the first StartApp native ad in the container; without one the container is hidden. */
    public static void loadStartAppNativeAd(final Context context, final ViewGroup container) {
        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
        startAppNativeAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                // A fill with zero ads is treated like a failure and hides the container.
                if (startAppNativeAd.getNativeAds().isEmpty()) {
                    container.setVisibility(View.GONE);
                    return;
                }
                final NativeAdDetails details = startAppNativeAd.getNativeAds().get(0);
                // Inflated without attaching, so the old content can be cleared before the view is
                // added.
                View view = LayoutInflater.from(context).inflate(R.layout.startapp_large_native_ads, container, false);
                ((ImageView) view.findViewById(R.id.imgFreeApp)).setImageBitmap(details.getImageBitmap());
                ((TextView) view.findViewById(R.id.txtFreeApp)).setText(details.getTitle());
                ((TextView) view.findViewById(R.id.txtDesc)).setText(details.getDescription());
                // Both the button and the whole card open the store page for getPackacgeName.
                // FLAG_ACTIVITY_NEW_TASK allows the start even when the context is not an
                // activity.
                View.OnClickListener open = v -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + details.getPackacgeName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                view.findViewById(R.id.native_ad_call_to_action).setOnClickListener(open);
                view.findViewById(R.id.StartAppNativeAdd).setOnClickListener(open);
                // Clearing first stops ads from stacking up when the same container is loaded
                // again.
                container.removeAllViews();
                container.addView(view);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                container.setVisibility(View.GONE);
            }
        });
    }

    /** Loads and shows a full-screen ad; the listener hears it was dismissed or failed. */
    public static void showInterstitial(Activity activity, final InterstitialAdListener listener) {
        // A new InterstitialAd is made on every call. The listener gets onAdLoaded just before
        // show, and then onInterstitialDismissed or onError.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, INTERSTITIAL_PLACEMENT);
        interstitialAd.setAdListener(new ForwardingInterstitialListener(listener) {
            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd();
    }

    /** As showInterstitial, falling back to the StartApp full-screen ad before giving up. */
    public static void showInterstitialWithPriority(final Activity activity, final InterstitialAdListener listener) {
        // Only onError is replaced; every other event reaches the caller through the forwarding
        // base.
        showInterstitial(activity, new ForwardingInterstitialListener(listener) {
            @Override
            public void onError(final Ad ad, final AdError adError) {
                final StartAppAd startAppAd = new StartAppAd(activity);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad received) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.sdk.adsbase.Ad shown) {
                                // The caller sees the StartApp ad as if the first one had been
                                // dismissed, and receives the original Audience Network ad object.
                                listener.onInterstitialDismissed(ad);
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.sdk.adsbase.Ad shown) {
                                // Both StartApp failure paths report the first error, so the
                                // caller gets a single onError however far the fallback got.
                                listener.onError(ad, adError);
                            }
                        });
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad received) {
                        listener.onError(ad, adError);
                    }
                });
            }
        });
    }

    private static void showNativeAd(Context context, ViewGroup container, NativeAd nativeAd) {
        // Replaces whatever the container held and makes it visible again, since a StartApp
        // failure may have hidden it.
        container.removeAllViews();
        // The SDK builds its own template at its fixed 300 height.
        container.addView(NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300));
        container.setVisibility(View.VISIBLE);
    }

    /** Passes every event on to the given listener, if any. */
    private static class ForwardingListener implements NativeAdListener {
        /**
         * May be null; every method checks it, so a subclass that overrides only one callback can
         * pass null.
         */
        private final NativeAdListener target;

        ForwardingListener(NativeAdListener target) {
            this.target = target;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            if (target != null) target.onMediaDownloaded(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (target != null) target.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (target != null) target.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (target != null) target.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (target != null) target.onLoggingImpression(ad);
        }
    }

    private static class ForwardingInterstitialListener implements InterstitialAdListener {
        /**
         * Unlike ForwardingListener, this target must not be null, because every method calls it
         * directly.
         */
        private final InterstitialAdListener target;

        ForwardingInterstitialListener(InterstitialAdListener target) {
            this.target = target;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            target.onInterstitialDisplayed(ad);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            target.onInterstitialDismissed(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            target.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            target.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            target.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            target.onLoggingImpression(ad);
        }
    }
}
