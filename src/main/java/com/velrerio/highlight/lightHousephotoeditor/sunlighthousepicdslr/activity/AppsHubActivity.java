/*
 * Shows a tabbed catalogue of promoted apps, fetched as JSON through Retrofit and parsed with Gson
 * into the static adsData. When the device is offline or the request fails, it reads a cached file
 * copy instead. onCreate starts the request and preloads a native ad, whose callback fills either
 * fbNativeAd or startAppNativeAd; the install and rate dialogs later render whichever one has
 * arrived. onResume rotates a house banner and a promo image, using indices kept on AdManager, and
 * clicks on those views go through the single onClick switch. setupPages builds one fragment per
 * tab, and failures fall back to the cache and then to showNoData.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FragmentFactory;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdsResponse;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppsHubActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives any one instance. Both the live response and the cached copy
     * overwrite it before pages are built.
     */
    public static AdsResponse adsData;
    /**
     * Holds this activity so the anonymous callbacks can pass it to AppLinks and StorageUtils.
     */
    private Activity activity;
    private RelativeLayout bannerContainer, adContainer;
    private ImageView bannerIcon, adImage;
    private ProgressBar progressBar;
    /**
     * The preload callback sets this or startAppNativeAd, depending on the object's type. While
     * both are null, the dialogs ask AdManager to load a native ad straight into their container.
     */
    private NativeAd fbNativeAd;
    private StartAppNativeAd startAppNativeAd;
    /**
     * The banner last shown by showBannerAd. It stays null until a banner has been shown, and
     * every banner view opens its package's store page.
     */
    private AdResponse.BannerItem currentBanner;

    /**
     * Fixed tabs plus one per category, recounted by setupPages.
     */
    private int pageCount;
    private TextView adsText, bannerRating, bannerInstalls;
    private TabLayout tabLayout;
    /**
     * Tab titles by page position; setupPages clears and refills this list, then reads it by the
     * same index when it creates the fragments.
     */
    private final ArrayList<String> tabTitles = new ArrayList<>();
    private ViewPager viewPager;

    private TextView bannerName, bannerDescription, noDataText;

    /**
     * Confirm dialog over the promo image. Only type 0 opens a store page; with any other type,
     * the open card just dismisses the dialog.
     */
    private void showInstallDialog(final int type) {
        final Dialog dialog = new Dialog(AppsHubActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside taps do not close the dialog, so the two cards are the only way
        // out.
        dialog.setCancelable(false);
        CardView closeCard = dialog.findViewById(R.id.cardclose);
        CardView openCard = dialog.findViewById(R.id.cardopen);


        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        TextView txtCancel = dialog.findViewById(R.id.no);
        TextView txtOk = dialog.findViewById(R.id.yes);
        ImageView icon = dialog.findViewById(R.id.image_icon);
        icon.setImageResource(R.mipmap.round_logo);
        txtCancel.setText("Cancel");
        txtOk.setText("Install");
        txtTitle.setText("Would you like to install this App?");
        FrameLayout nativeContainer = dialog.findViewById(R.id.NativeContainar);
        // A Facebook ad takes priority. If fbNativeAd exists but is not loaded yet, the container
        // stays empty and StartApp is not tried.
        if (fbNativeAd != null) {
            if (fbNativeAd.isAdLoaded()) {
                try {
                    View view = NativeAdView.render(AppsHubActivity.this, fbNativeAd, NativeAdView.Type.HEIGHT_300);
                    // Clears the container so the rendered ad replaces whatever the layout put
                    // there.
                    nativeContainer.removeAllViews();
                    nativeContainer.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (startAppNativeAd != null) {
                final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                final NativeAdDetails adDetails;
                // Only the first StartApp ad is used; an empty list leaves the container empty.
                if (ads.size() > 0) {
                    adDetails = ads.get(0);
                } else {
                    adDetails = null;
                }
                if (adDetails != null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // attachToRoot is false, so the container supplies layout params while the
                    // view is added explicitly on the next line.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.startapp_large_native_ads, nativeContainer, false);
                    nativeContainer.addView(adView);

                    if (ads != null) {
                        ImageView appImage = adView.findViewById(R.id.imgFreeApp);
                        TextView appTitle = adView.findViewById(R.id.txtFreeApp);
                        TextView appDescription = adView.findViewById(R.id.txtDesc);
                        Button callToActionButton = adView.findViewById(R.id.native_ad_call_to_action);
                        LinearLayout startAppAdLayout = adView.findViewById(R.id.StartAppNativeAdd);

                        appImage.setImageBitmap(adDetails.getImageBitmap());
                        appTitle.setText(adDetails.getTitle());
                        appDescription.setText(adDetails.getDescription());

                        // The button and the whole ad layout open the same store page for the
                        // advertised package. A failure, such as no app able to handle the link,
                        // is printed and ignored.
                        callToActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        startAppAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }

                }

            } else {
                // Neither preloaded ad has arrived yet, so AdManager loads one directly into this
                // dialog's container.
                AdManager.loadFacebookNativeAdView(this, nativeContainer);
            }
        }

        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the dialog does not stay over the screen while the store
                // page opens.
                dialog.dismiss();
                // A missing houseAds or an empty promo list throws inside this try, and the
                // exception is only printed.
                if (type == 0) {
                    try {
                        // Opens the image ad that showAdImage last displayed, because showAdImage
                        // leaves the index on the entry it showed; the next showAdImage moves it on.
                        AppLinks.openAppPage(activity, ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        closeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Uses the same layout and the same ad-filling steps as showInstallDialog. Only the labels and
     * the confirm action differ: here it opens this app's own store page.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(AppsHubActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        CardView closeCard = dialog.findViewById(R.id.cardclose);
        CardView openCard = dialog.findViewById(R.id.cardopen);


        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        TextView txtCancel = dialog.findViewById(R.id.no);
        TextView txtOk = dialog.findViewById(R.id.yes);
        ImageView icon = dialog.findViewById(R.id.image_icon);
        icon.setImageResource(R.mipmap.round_logo);
        txtCancel.setText("Cancel");
        txtOk.setText("Rate");
        txtTitle.setText("If you like our App, please give Rate");
        FrameLayout nativeContainer = dialog.findViewById(R.id.NativeContainar);
        if (fbNativeAd != null) {
            if (fbNativeAd.isAdLoaded()) {
                try {
                    View view = NativeAdView.render(AppsHubActivity.this, fbNativeAd, NativeAdView.Type.HEIGHT_300);
                    nativeContainer.removeAllViews();
                    nativeContainer.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (startAppNativeAd != null) {
                final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                final NativeAdDetails adDetails;
                if (ads.size() > 0) {
                    adDetails = ads.get(0);
                } else {
                    adDetails = null;
                }
                if (adDetails != null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.startapp_large_native_ads, nativeContainer, false);
                    nativeContainer.addView(adView);

                    if (ads != null) {
                        ImageView appImage = adView.findViewById(R.id.imgFreeApp);
                        TextView appTitle = adView.findViewById(R.id.txtFreeApp);
                        TextView appDescription = adView.findViewById(R.id.txtDesc);
                        Button callToActionButton = adView.findViewById(R.id.native_ad_call_to_action);
                        LinearLayout startAppAdLayout = adView.findViewById(R.id.StartAppNativeAdd);

                        appImage.setImageBitmap(adDetails.getImageBitmap());
                        appTitle.setText(adDetails.getTitle());
                        appDescription.setText(adDetails.getDescription());

                        callToActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        startAppAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }

                }

            } else {
                AdManager.loadFacebookNativeAdView(this, nativeContainer);
            }

        }

        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // getPackageName is this app's own package, so the rating goes to this app.
                AppLinks.openAppPage(activity, getPackageName());
            }
        });
        closeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // Reads the store ads JSON cached by the last successful request
    private void loadAdsFromFile() {
        // Declared outside the try so the finally block can close the reader, whether reading
        // succeeds or fails.
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(StorageUtils.getStoreAdDataDir(activity)));
            String line;
            StringBuilder text = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                // readLine strips line endings; putting back a newline keeps the text as written,
                // and JSON ignores the extra whitespace.
                text.append("\n");
            }
            // Gson returns null for empty input, which sends an empty cache file to showNoData.
            adsData = new com.google.gson.Gson().fromJson(text.toString(), AdsResponse.class);
            if (adsData != null) {
                setupPages(viewPager);
            } else {
                showNoData();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showNoData();
        } catch (IOException e) {
            e.printStackTrace();
            showNoData();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tabs go in this order: Home, Top and New, each only if its list is non-empty, then every
     * category in server order. Each fragment gets its position, its title and the count of fixed
     * tabs.
     */
    private void setupPages(ViewPager viewPager) {
        // number of fixed tabs (Home, Top, New) before the category tabs
        int fixedTabCount = 0;
        // Counted afresh on each call, as the cached copy may follow a failed live setup.
        pageCount = 0;
        tabTitles.clear();
        if (adsData != null) {
            if (adsData.getHomeApps() != null && adsData.getHomeApps().size() != 0) {
                tabTitles.add("Home");
                pageCount++;
            }
            if (adsData.getTopApps() != null && adsData.getTopApps().size() != 0) {
                tabTitles.add("Top");
                pageCount++;
            }
            if (adsData.getNewApps() != null && adsData.getNewApps().size() != 0) {
                tabTitles.add("New");
                pageCount++;
            }
            // Captured before categories are added, so category i sits at position fixedTabCount +
            // i. For example, Home and New with three categories gives fixedTabCount 2, pageCount
            // 5, and categories at positions 2 to 4.
            fixedTabCount = pageCount;
            if (adsData.getCategories() != null && adsData.getCategories().size() != 0) {
                for (int i = 0; i < adsData.getCategories().size(); i++) {
                    tabTitles.add(adsData.getCategories().get(i).getName());
                }
                pageCount += adsData.getCategories().size();
            }
        }
        if (pageCount != 0) {
            // A new adapter on each call, so a second call replaces the old pages instead of
            // appending to them.
            AppsPagerAdapter adapter = new AppsPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < pageCount; i++) {
                adapter.addPage(FragmentFactory.newInstance(i, tabTitles.get(i), fixedTabCount), tabTitles.get(i));
            }
            viewPager.setAdapter(adapter);
            // Pages exist, so the loading spinner and the no-data text are hidden.
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        } else {
            showNoData();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity outright instead of deferring to the default back handling.
        finish();
    }

    @Override
    public void onClick(View view) {
        // The banner's icon, name, description, rating, installs count, install button and
        // container all share one action.
        switch (view.getId()) {
            case R.id.img_home:
                onBackPressed();
                break;
            case R.id.img_likeApp:
                showRateDialog();
                break;
            case R.id.btnInstall2:
            case R.id.txtRatingbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtAppNamebanner:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:

                // Guards against a click before any banner has been shown, or on a banner without
                // a package name.
                if (currentBanner != null && currentBanner.getPackageName() != null) {
                    AppLinks.openAppPage(activity, currentBanner.getPackageName());
                }
                break;
            case R.id.imgAd:
                // Type 0 makes the dialog's confirm card open the promo that showAdImage last
                // displayed.
                showInstallDialog(0);
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_hub);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        findViewById(R.id.img_home).setOnClickListener(this);
        findViewById(R.id.img_likeApp).setOnClickListener(this);
        // Each animation starts the other when it ends, so the ad container pulses for as long as
        // the activity runs.
        final Animation zoomOut, zoomIn;
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        adContainer = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adsText = findViewById(R.id.txt_ads);
        adImage.setOnClickListener(this);
        adContainer.startAnimation(zoomIn);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar = findViewById(R.id.progressBar);
        noDataText = findViewById(R.id.textNoData);
        viewPager = findViewById(R.id.viewpagerApps);
        tabLayout = findViewById(R.id.tabViewPagerApps);
        ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);
        // Offline goes straight to the cached copy without building a request.
        if (NetworkUtils.isNetworkAvailable()) {
            Call<ResponseBody> call = apiInterface.getStoreAdsData();
            if (call != null) {
                // Retrofit delivers these callbacks on the main thread on Android, so setupPages
                // and showNoData may touch views directly.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                // An OkHttp body can be read only once, so the text is kept in a
                                // string to be both parsed and cached.
                                String jsonResponse = response.body().string();
                                adsData = new com.google.gson.Gson().fromJson(jsonResponse, AdsResponse.class);
                                if (adsData != null) {
                                    setupPages(viewPager);
                                } else {
                                    showNoData();
                                }
                                // Saved so loadAdsFromFile can rebuild the pages when a later
                                // request fails or the device is offline.
                                StorageUtils.writeStringToFile(StorageUtils.getStoreAdDataDir(activity), jsonResponse);
                            } else {
                                // An error status has no body, so the cached copy is read instead.
                                loadAdsFromFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception lands here, including a failed cache write after
                            // setupPages has already run. In that case, the cached copy builds the
                            // pages a second time.
                            loadAdsFromFile();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failure: the cached copy is the only source left.
                        loadAdsFromFile();
                    }
                });
            }
        } else {
            loadAdsFromFile();
        }
        // Runs before the asynchronous response has set an adapter. TabLayout follows adapter
        // changes on the pager, so the titles appear once setupPages runs. On the offline path,
        // the cache has already been read synchronously above.
        tabLayout.setupWithViewPager(viewPager);
        bannerIcon = findViewById(R.id.imgAppIconbanner);
        bannerIcon.setOnClickListener(this);
        bannerName = findViewById(R.id.txtAppNamebanner);
        bannerName.setOnClickListener(this);
        bannerDescription = findViewById(R.id.txtDescriptionbanner);
        bannerDescription.setOnClickListener(this);
        Button bannerInstallBtn = findViewById(R.id.btnInstall2);
        bannerInstallBtn.setOnClickListener(this);
        bannerRating = findViewById(R.id.txtRatingbanner);
        bannerRating.setOnClickListener(this);
        bannerInstalls = findViewById(R.id.txtInstallsbanner);
        bannerInstalls.setOnClickListener(this);
        bannerContainer = findViewById(R.id.qctbanner);
        bannerContainer.setOnClickListener(this);

        // The callback's object is taken as a Facebook NativeAd if it is one; otherwise it is cast
        // to StartAppNativeAd.
        AdManager.preloadFacebookNativeAd(this, new AdCallback() {
            @Override
            public void onAdReady(Object object) {
                if (object instanceof NativeAd) {
                    fbNativeAd = (NativeAd) object;
                } else {
                    startAppNativeAd = (StartAppNativeAd) object;
                }
            }
        });
    }

    /**
     * Each resume advances both rotations, so returning to this screen shows the next banner and
     * the next promo. Being offline or having no houseAds hides both slots.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.houseAds != null) {

                    // With no banners the image ad below is still shown.
                    if (ApiHolder.houseAdBanners != null && ApiHolder.houseAdBanners.size() != 0) {
                        showBannerAd();
                    }
                    // Any exception here, such as a null promo list, is swallowed by the catch
                    // below, and the views keep their previous state.
                    if (ApiHolder.houseAds.getPromos().size() != 0) {
                        showAdImage();
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                    bannerContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps two parallel lists that addPage keeps the same length. FragmentPagerAdapter calls
     * getItem only when it has no fragment for a position, and gets back the instance built in
     * setupPages.
     */
    class AppsPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        AppsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists together, so index i in each refers to the same page.
         */
        void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    /**
     * Advances before use, then wraps. With three promos and index 2, the increment gives 3, which
     * equals the size, so it resets to 0; index 0 shows promo 1. The open card in
     * showInstallDialog reads the same index afterwards.
     */
    private void showAdImage() {
        if (++AdManager.sharedPromoIndex == ApiHolder.houseAds.getPromos().size()) {
            AdManager.sharedPromoIndex = 0;
        }
        adContainer.setVisibility(View.VISIBLE);
        // The promo's image path is appended to a fixed base URL. Glide loads it asynchronously,
        // and the application context ties the request to the app rather than to this activity.
        String imgUrl = "http://cdn.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage();
        com.bumptech.glide.Glide.with(getApplicationContext()).load(imgUrl).into(adImage);
        adsText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the tabs and the pager too, so only the no-data message remains.
     */
    private void showNoData() {
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

    }


    /**
     * Reads first and advances afterwards, the reverse of showAdImage. With three banners and
     * index 2, banner 2 is shown, the increment reaches 3 and wraps to 0, so the next resume shows
     * banner 0.
     */
    private void showBannerAd() {
        currentBanner = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);

        if (++AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }
        // An empty icon hides the whole banner rather than showing it without an image. A banner
        // with an icon shows it again after an offline resume or an empty icon hid it.
        if (!currentBanner.getIcon().isEmpty()) {
            String imgUrl = "http://cdn.example/" + currentBanner.getIcon();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(imgUrl).into(bannerIcon);
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        // An empty name leaves the previous banner's name in place.
        if (!currentBanner.getAppName().isEmpty()) {
            bannerName.setText(currentBanner.getAppName());
        }
        // Rating and installs are set without an emptiness check, unlike the name and description.
        bannerRating.setText(currentBanner.getRating());
        bannerInstalls.setText(currentBanner.getInstalls());
        if (!currentBanner.getDescription().isEmpty()) {
            // split takes a regex, so the dot is escaped to match a literal period. Only the text
            // before the first period is shown: "Fast editor. Free filters." shows "Fast editor".
            // A description that starts with a period leaves part 0 empty, so the previous text is
            // kept.
            final String delims = "\\.";
            final String[] descriptionParts = currentBanner.getDescription().split(delims);
            if (!descriptionParts[0].isEmpty()) {
                bannerDescription.setText(descriptionParts[0]);
            }
        }
    }
}
