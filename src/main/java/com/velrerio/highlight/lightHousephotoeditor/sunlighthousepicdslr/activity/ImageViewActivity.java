/*
 * Shows album images full screen in a swipeable pager and lets the user share the page on screen,
 * either to one app package or through the system chooser, next to a promoted-app card and an ad
 * area. The image list is the static AlbumFragment.sharedImages. When the "fromFrames" extra is
 * set, onCreate replaces it with a one-entry list, and the inner adapter reads it for both the
 * page count and each page's file path. onCreate reads extras and wires click listeners, onStart
 * loads or hides the ad area, and onResume fills the promo card and rebuilds the adapter at the
 * static currentPosition. Both share paths read the path of the pager's current item, so they rely
 * on the adapter that onResume or onRestoreInstanceState sets.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AlbumFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AlbumImage;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.ExtendedViewPager;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this instance. onResume takes it from the page shown before the
     * viewer was left and passes it to setCurrentItem; onSaveInstanceState stores the page shown.
     */
    private static int currentPosition;
    /**
     * Pager whose current item picks the image to share and whose index onResume and
     * onSaveInstanceState record.
     */
    private ExtendedViewPager viewPager;
    private AlbumPagerAdapter pagerAdapter;
    /**
     * Path of the image last looked up, written from extras, saved state and each share, and
     * stored by onSaveInstanceState; pages themselves load from sharedImages.
     */
    private String imagePath;
    /**
     * Set from the "fromFrames" extra; when true the adapter reports exactly one page, the single
     * image onCreate put in sharedImages.
     */
    private boolean fromFrames = false;
    private RelativeLayout adContainer;
    private RelativeLayout bannerLayout;
    /**
     * Same object as this, kept for use inside the ad listeners and the click handler.
     */
    private ImageViewActivity activity;
    private ImageView appIcon;
    private TextView appName;
    private TextView rating;
    private TextView installs;
    private TextView description;
    private Button installButton;

    /**
     * Promoted app currently bound to the card by bindPromo; null until the first bind, which
     * onClick checks before opening its page.
     */
    private AdResponse.BannerItem promoItem;

    /**
     * A package counts as installed when the package manager can return its info;
     * NameNotFoundException is the only exception caught and maps to false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    // Tries the native banner first, falls back to a plain banner on error
    private void loadAd(boolean showNative, boolean showBanner) {
        // Exceptions thrown while starting an ad load are swallowed, so they never reach the
        // lifecycle method that called this.
        try {
            if (showNative) {
                AdManager.loadNativeBannerAd(activity, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native failure retries with showNative false and showBanner true, which
                        // takes the plain banner branch.
                        loadAd(false, true);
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
            } else if (showBanner) {
                // The banner view returned by the manager is added to the container at once,
                // before it has loaded.
                adContainer.addView(AdManager.loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Both flags false matches neither branch, so a banner failure ends the
                        // chain without another request.
                        loadAd(false, false);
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
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds an image send intent for the current pager page and limits it to appPackage; if that
     * package is missing the user is told to install appName and nothing starts.
     */
    private void shareToApp(String appPackage, String appName) {
        Uri uri;
        imagePath = AlbumFragment.sharedImages.get(viewPager.getCurrentItem()).getPath();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ImageViewActivity.this,
                    getPackageName() + ".fileprovider", new File(imagePath));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(imagePath));
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (isAppInstalled(appPackage, this)) {
            share.setPackage(appPackage);
            // A chooser is still shown even though setPackage narrows the targets to the one
            // package.
            startActivity(Intent.createChooser(share, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the promo card from the entry of ApiHolder.houseAdBanners at AdManager's shared index
     * and advances that index, so each resume moves to the next promoted app.
     */
    private void bindPromo() {
        // Rotate through the promoted apps, wrapping back to the first one
        promoItem = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex++);
        // Example: with 3 banners, reading index 2 bumps the index to 3, which equals the size and
        // resets it to 0, so the next call reads the first banner again.
        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }
        if (!promoItem.getIcon().isEmpty()) {
            String iconUrl = "http://promo.example/" + promoItem.getIcon();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(iconUrl).into(appIcon);
        } else {
            // A banner without an icon hides the whole card rather than showing it with no image.
            bannerLayout.setVisibility(View.GONE);
        }

        if (!promoItem.getAppName().isEmpty()) {
            appName.setText(promoItem.getAppName());
        }
        // Rating and installs are set unconditionally, unlike name and description, which keep
        // their previous text when empty.
        rating.setText(promoItem.getRating());
        installs.setText(promoItem.getInstalls());
        if (!promoItem.getDescription().isEmpty()) {
            // Only the first sentence is shown: the text is split on literal periods, so "Fast
            // editor. Many frames." shows "Fast editor".
            String[] descriptionParts = promoItem.getDescription().split("\\.");
            // A description starting with a period gives an empty first part, which leaves the
            // earlier text in place.
            if (!descriptionParts[0].isEmpty()) {
                description.setText(descriptionParts[0]);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back finishes this activity directly, with no other handling.
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent share;

        // Every view of the promo card shares one action: open the store page of the bound app.
        switch (view.getId()) {
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtInstallsbanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtRatingbanner:
            case R.id.qctbanner:
                // Clicks before any promo is bound, or on an entry without a package name, do
                // nothing.
                if (promoItem != null) {
                    if (promoItem.getPackageName() != null) {
                        AppLinks.openAppPage(activity, promoItem.getPackageName());
                        return;
                    }
                }
                return;

            case R.id.imgWhatsApp:
                shareToApp("com.whatsapp", "Whatsapp");
                break;
            case R.id.imgInstagram:
                shareToApp("com.instagram.android", "Instagram");
                break;
            case R.id.imgFacebook:
                shareToApp("com.facebook.katana", "Facebook");
                break;
            // General share: same URI handling as shareToApp but with no target package and an
            // invitation text naming this app, so the chooser offers any app that accepts an image
            // send.
            case R.id.imgShare:
                Uri uri;
                imagePath = AlbumFragment.sharedImages.get(viewPager.getCurrentItem()).getPath();
                share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ImageViewActivity.this,
                            getPackageName() + ".fileprovider", new File(imagePath));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(imagePath));
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '" + getString(R.string.app_name) + "' at\nhttps://play.google.com/store/apps/details?id="
                        + getPackageName() + "\nThis photo has been shared with you...\n");
                startActivity(Intent.createChooser(share, "Share Image"));
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        try {
            // Extras are optional; without them the activity uses whatever sharedImages and
            // currentPosition already hold.
            if (this.getIntent() != null && this.getIntent().getExtras() != null) {
                Bundle bundle = this.getIntent().getExtras();
                fromFrames = bundle.getBoolean("fromFrames", false);
                imagePath = bundle.getString("imgFilePath");
                // Coming from frames replaces the shared list with a fresh one holding only the
                // given path, which also changes what other readers of sharedImages see.
                if (fromFrames) {
                    AlbumFragment.sharedImages = new ArrayList<>();
                    AlbumImage image = new AlbumImage();
                    image.setPath(imagePath);
                    if (AlbumFragment.sharedImages != null)
                        AlbumFragment.sharedImages.add(image);
                } else {
                    // Otherwise the start page comes from "mPosition" (0 if absent) and its path
                    // is looked up; an index outside the list throws and is caught below, with
                    // currentPosition already set.
                    currentPosition = bundle.getInt("mPosition", 0);
                    if (AlbumFragment.sharedImages != null)
                        imagePath = AlbumFragment.sharedImages.get(currentPosition).getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);

        // Saved state is applied after the extras, so on recreation it overrides them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentPosition")) {
                imagePath = savedInstanceState.getString("imgFilePath");
                currentPosition = savedInstanceState.getInt("currentPosition");
            }
        }

        viewPager = findViewById(R.id.view_pager_album);
        appIcon = findViewById(R.id.imgAppIconbanner);
        appIcon.setOnClickListener(this);
        appName = findViewById(R.id.txtAppNamebanner);
        appName.setOnClickListener(this);
        description = findViewById(R.id.txtDescriptionbanner);
        description.setOnClickListener(this);
        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        rating = findViewById(R.id.txtRatingbanner);
        rating.setOnClickListener(this);
        installs = findViewById(R.id.txtInstallsbanner);
        installs.setOnClickListener(this);
        // The card's container is clickable as well, and both onStart and bindPromo may hide it.
        bannerLayout = findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the view_album menu and returns true so it is shown.
        this.getMenuInflater().inflate(R.menu.view_album, menu);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Rebuilds the adapter once the pager exists; currentPosition was already taken from this
        // bundle in onCreate, and onResume, which runs next, rebuilds it again.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentPosition")) {
                imagePath = savedInstanceState.getString("imgFilePath");
                pagerAdapter = new AlbumPagerAdapter(ImageViewActivity.this.getApplicationContext());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (ApiHolder.houseAds != null) {
                bindPromo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-null adapter means the pager has been shown, so its page becomes the start page;
        // on the first resume after a fresh start the value from extras or saved state is used
        // instead.
        if (pagerAdapter != null) currentPosition = viewPager.getCurrentItem();
        // A new adapter on each resume makes the pager re-read sharedImages, which may have
        // changed while this screen was hidden.
        pagerAdapter = new AlbumPagerAdapter(ImageViewActivity.this.getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("imgFilePath", imagePath);
        // The live pager index is saved rather than the static field, which only updates on
        // resume.
        outState.putInt("currentPosition", viewPager.getCurrentItem());
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The container is looked up here, so loadAd and onStop depend on onStart having run
            // first.
            adContainer = findViewById(R.id.adView);

            // Ads load only when the requested orientation is portrait and a network is available;
            // in every other case the ad area is cleared and hidden and the promo card hidden too.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (NetworkUtils.isNetworkAvailable())
                    loadAd(true, false);
                else {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                }
            } else {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Clearing the container on each stop keeps the ad view added in the next onStart from
            // stacking on an old one.
            adContainer.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one page per entry of sharedImages, or a single page in frames mode, each holding an
     * ImageView filled through Glide.
     */
    class AlbumPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private View currentView;

        AlbumPagerAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Pages are removed as RelativeLayout, so the root that instantiateItem returns must
            // be one.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {

            int size = 0;
            if (fromFrames) {
                size = 1;
            } else if (AlbumFragment.sharedImages != null) {
                size = AlbumFragment.sharedImages.size();
            }

            return size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // currentView holds only the most recently built page, which need not be the one on
            // screen since the pager also builds neighbouring pages.
            currentView = this.inflater.inflate(R.layout.album_pager_item, container, false);
            RelativeLayout mainView = this.currentView.findViewById(R.id.mainView);
            final ImageView imageView = new ImageView(ImageViewActivity.this.getBaseContext());
            // WRAP_CONTENT keeps the image at its own size inside mainView.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainView.addView(imageView);
            // The bitmap arrives asynchronously and is placed into this page's ImageView when
            // ready.
            if (AlbumFragment.sharedImages != null) {
                String src = AlbumFragment.sharedImages.get(position).getPath();
                RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(ImageViewActivity.this.getApplicationContext()).asBitmap();
                request.load(src);
                request.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
            container.addView(currentView);
            return currentView;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes a data-set change rebuild every page instead of keeping existing
            // ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            // The page object is the inflated view itself, as instantiateItem returns it.
            return view == obj;
        }
    }
}
