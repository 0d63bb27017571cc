/*
 * Shows the album screen: a toolbar, four tabs of AlbumFragment pages that share the fromFrames
 * flag read from the launching intent, and several rotating ad areas. onCreate binds the views and
 * starts the pulsing promo animation; onStart then runs showAd's chain of ad sources into
 * adContainer, and onResume rotates the house banner and promo image using counters kept in
 * AdManager, so each visit shows the next entry. onStop empties adContainer so the next onStart
 * adds a fresh ad instead of a second one. Taps on the banner or promo views open the matching app
 * page through AppLinks.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AlbumFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class ViewAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the most recently created instance in onCreate and used as the Context for the
     * AdManager and AppLinks calls.
     */
    public static ViewAlbumActivity activeInstance;
    /**
     * While true, both the back key and the toolbar up arrow leave the screen open; this class
     * only reads it.
     */
    public static boolean backPressLocked;
    private ImageView adImage;
    private RelativeLayout adLayout;
    private TextView adStatusText;
    private RelativeLayout bannerLayout;
    /**
     * Banner chosen by the last showNextBanner; a tap on any banner view opens its package, and
     * while this is null those taps do nothing.
     */
    private AdResponse.BannerItem currentBanner;
    private Button installButton;
    private TextView bannerInstalls;
    private TextView bannerRating;
    private ImageView bannerIcon;
    /**
     * Assigned in onStart rather than onCreate; showAd and onStop use it afterwards.
     */
    private RelativeLayout adContainer;
    private TextView bannerTitle;
    private TextView bannerDescription;
    /**
     * Read from the intent extras before setupTabs runs, which passes it to every album page.
     */
    private boolean fromFrames;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Album pages keyed by tab position, filled by AlbumPagerAdapter.addModule.
     */
    private final SparseArray<AlbumFragment> moduleFragments = new SparseArray<>();

    // Tries each ad source in turn; an error from one falls through to the next.
    private void showAd(boolean nativeBanner, boolean fbBanner, boolean houseBanner) {
        // The order is loadNativeBannerAd, then loadBannerAd, then the house banner, then
        // createStartAppBanner when houseAds is null. A synchronous exception at any step hides
        // adContainer. Errors reported later arrive through the listeners instead.
        try {
            // Each fallback call passes flags further along the chain, so the recursion ends after
            // at most three extra calls.
            if (nativeBanner) {
                // adContainer is handed to AdManager rather than added here; of the listener
                // callbacks only onError acts, moving on to the banner source.
                AdManager.loadNativeBannerAd(activeInstance, adContainer, new NativeAdListener() {
                    public void onMediaDownloaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        ViewAlbumActivity.this.showAd(false, true, false);
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (fbBanner) {
                // The returned view is added at once, before it has loaded; a later onError moves
                // on to the house banner, and that branch then hides adContainer.
                this.adContainer.addView(AdManager.loadBannerAd(activeInstance, new AdListener() {
                    public void onAdClicked(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        ViewAlbumActivity.this.showAd(false, false, true);
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                }));
            } else if (houseBanner) {
                if (ApiHolder.houseAds != null) {
                    // The house banner takes the place of the ad container.
                    this.bannerLayout.setVisibility(View.VISIBLE);
                    this.adContainer.setVisibility(View.GONE);
                    // The two animations restart each other from their end callbacks, so the
                    // install button keeps pulsing.
                    final Animation zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);
                    final Animation zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);
                    this.installButton.startAnimation(zoomInAnim);
                    zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            ViewAlbumActivity.this.installButton.startAnimation(zoomOutAnim);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            ViewAlbumActivity.this.installButton.startAnimation(zoomInAnim);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    return;
                }
                // No house ads are loaded, so this falls through to the last source.
                showAd(false, false, false);
            } else {
                this.adContainer.setVisibility(View.VISIBLE);
                // Final source, reached when every earlier one failed or was skipped; it has no
                // error callback and so no further fallback.
                this.adContainer.addView(AdManager.createStartAppBanner(activeInstance));
            }
        } catch (Exception e) {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfile);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Missing extras leave fromFrames at its default of false.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.fromFrames = extras.getBoolean("fromFrames", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activeInstance = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Albums");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Same pattern as the install button: each animation's end starts the other, so the promo
        // image area zooms in and out continuously.
        final Animation zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        this.adLayout = findViewById(R.id.llAdView);
        this.adImage = findViewById(R.id.imgAd);
        this.adStatusText = findViewById(R.id.txt_ads);
        this.adImage.setOnClickListener(this);
        this.adLayout.startAnimation(zoomInAnim);


        zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomOutAnim);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(zoomInAnim);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        this.tabLayout = findViewById(R.id.tab_modules);
        this.viewPager = findViewById(R.id.view_pager_modules);
        // Must come after fromFrames is read and after tabLayout and viewPager are found, since
        // setupTabs uses all three.
        setupTabs();
        this.bannerIcon = findViewById(R.id.imgAppIconbanner);
        this.bannerIcon.setOnClickListener(this);
        this.bannerTitle = findViewById(R.id.txtAppNamebanner);
        this.bannerTitle.setOnClickListener(this);
        this.bannerDescription = findViewById(R.id.txtDescriptionbanner);
        this.bannerDescription.setOnClickListener(this);
        this.installButton = findViewById(R.id.btnInstall2);
        this.installButton.setOnClickListener(this);
        this.bannerRating = findViewById(R.id.txtRatingbanner);
        this.bannerRating.setOnClickListener(this);
        this.bannerInstalls = findViewById(R.id.txtInstallsbanner);
        this.bannerInstalls.setOnClickListener(this);
        // Every banner view shares one click handler, so a tap anywhere on the banner opens the
        // same app page.
        this.bannerLayout = findViewById(R.id.qctbanner);
        this.bannerLayout.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        try {
            // Without a network only the promo image is hidden; the banner keeps whatever
            // visibility it already had.
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.houseAds != null) {
                    // showNextBanner reads ApiHolder.houseAdBanners rather than the ad list, so it runs
                    // even when getPromos() is empty.
                    showNextBanner();
                    if (ApiHolder.houseAds.getPromos().size() != 0) {
                        showNextAdImage();
                    } else {
                        this.adLayout.setVisibility(View.GONE);
                    }
                } else {
                    this.adLayout.setVisibility(View.GONE);
                    this.bannerLayout.setVisibility(View.GONE);
                }
            } else {
                this.adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void onStart() {
        super.onStart();
        try {
            // Without a network both ad areas are hidden and no ad source is tried.
            this.adContainer = findViewById(R.id.adView);
            if (NetworkUtils.isNetworkAvailable()) {
                showAd(true, false, false);
            } else {
                this.adContainer.setVisibility(View.GONE);
                this.bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void onStop() {
        super.onStop();
        try {
            // Clearing the container here keeps the next onStart from stacking a second ad view on
            // top of the first.
            this.adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    @SuppressLint("RestrictedApi")
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow follows the same lock as the back key, and every item reports
        // itself handled by returning true.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public void onBackPressed() {
        if (!backPressLocked) {
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:
            case R.id.btnInstall2:
                // Does nothing until onResume has picked a banner that has a package name.
                if (this.currentBanner != null && this.currentBanner.getPackageName() != null) {
                    AppLinks.openAppPage(activeInstance, currentBanner.getPackageName());
                    return;
                }
                return;
            case R.id.imgAd:
                try {
                    // Opens the ad currently displayed; the next resume's showNextAdImage moves
                    // the shared counter on. An empty or null list ends in the catch.
                    AppLinks.openAppPage(activeInstance, ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getPackageName());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    private void setupTabs() {
        AlbumPagerAdapter albumPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());
        // Each page gets its title string both as its tab label and as its first argument, plus
        // the shared fromFrames flag; tab order follows the order of these calls.
        albumPagerAdapter.addModule(new AlbumFragment(getResources().getString(R.string.photo_editor), this.fromFrames), getResources().getString(R.string.photo_editor));
        albumPagerAdapter.addModule(new AlbumFragment(getResources().getString(R.string.blur_3d), this.fromFrames), getResources().getString(R.string.blur_3d));
        albumPagerAdapter.addModule(new AlbumFragment(getResources().getString(R.string.txt_shape), this.fromFrames), getResources().getString(R.string.txt_shape));
        albumPagerAdapter.addModule(new AlbumFragment(getResources().getString(R.string.pencil_sketch), this.fromFrames), getResources().getString(R.string.pencil_sketch));
        this.viewPager.setAdapter(albumPagerAdapter);
        // The limit is above the four pages, so the pager keeps every page alive instead of
        // recreating pages while swiping.
        this.viewPager.setOffscreenPageLimit(17);
        this.viewPager.setCurrentItem(0);
        // Tab labels come from the adapter's getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void showNextBanner() {
        // Takes the banner at sharedBannerIndex, then advances the counter with wraparound, so
        // successive resumes rotate through houseAdBanners. With 2 items the order is 0, 1, 0.
        this.currentBanner = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);
        AdManager.sharedBannerIndex++;
        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }
        // An empty icon hides the whole banner, but the text fields below are still filled.
        if (!this.currentBanner.getIcon().isEmpty()) {
            String iconUrl = "http://media.example/" + this.currentBanner.getIcon();
            Glide.with(getApplicationContext()).load(iconUrl).into(this.bannerIcon);
        } else {
            this.bannerLayout.setVisibility(View.GONE);
        }
        // An empty name leaves the previous title text in place, while rating and installs below
        // are always overwritten.
        if (!this.currentBanner.getAppName().isEmpty()) {
            this.bannerTitle.setText(this.currentBanner.getAppName());
        }
        this.bannerRating.setText(this.currentBanner.getRating());
        this.bannerInstalls.setText(this.currentBanner.getInstalls());
        if (!this.currentBanner.getDescription().isEmpty()) {
            // Only the text before the first period is shown; for example "Edit photos. Free."
            // shows "Edit photos".
            String[] descriptionParts = this.currentBanner.getDescription().split("\\.");
            if (!descriptionParts[0].isEmpty()) {
                this.bannerDescription.setText(descriptionParts[0]);
            }
        }
    }

    private void showNextAdImage() {
        // Advances before reading, unlike showNextBanner, so the counter ends on the image being
        // shown and the imgAd click opens that same entry. Starting from 0 with three promos,
        // successive resumes show 1, 2, then 0.
        AdManager.sharedPromoIndex++;
        if (AdManager.sharedPromoIndex == ApiHolder.houseAds.getPromos().size()) {
            AdManager.sharedPromoIndex = 0;
        }
        this.adLayout.setVisibility(View.VISIBLE);
        String imageUrl = "http://media.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage();
        Glide.with(getApplicationContext()).load(imageUrl).into(this.adImage);
        this.adStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * Adds no handling of its own beyond the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves the four prebuilt album pages; modules and titles are parallel lists, so index i in
     * one matches index i in the other.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {
        private final List<AlbumFragment> modules = new ArrayList();
        private final List<String> titles = new ArrayList();

        AlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of building a new one, so the pages are the
            // fragments made in setupTabs.
            return this.modules.get(position);
        }

        @Override
        public int getCount() {
            return this.modules.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        void addModule(AlbumFragment albumFragment, String title) {
            this.modules.add(albumFragment);
            this.titles.add(title);
            // The new item's position is the list size minus one; for example, the third call
            // stores its fragment under key 2.
            moduleFragments.put(this.modules.size() - 1, albumFragment);
        }
    }
}
