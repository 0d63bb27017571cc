/*
 * Shows the finished pencil sketch and offers share, back and home actions, and fills the rest of
 * the screen with ads: a pulsing promo image, a grid of promos, an in-house app banner and a
 * container that tries ad sources in a fallback chain. onCreate builds the views through
 * initViews; onStart restarts the container chain; onResume fills the banner and moves the promo
 * image on; onStop empties the container. Ad data is read from static ApiHolder fields. The
 * positions in the promo and banner lists are static counters in AdManager, so they carry over
 * from one instance of this screen to the next.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;

import java.io.File;
import java.util.ArrayList;

public class SavePencilSketchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Self reference, set in onCreate before initViews runs, and used as the Context for ad, link
     * and adapter calls.
     */
    private SavePencilSketchActivity activity;
    Dialog dialog;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView adsText;
    private RelativeLayout bannerLayout;
    private ImageView appIconBanner;
    private TextView appNameText;
    private TextView descriptionText;
    private Button installButton;
    private TextView ratingText;
    private TextView installsText;
    private RelativeLayout adContainer;
    /**
     * Stays null until bindBanner runs with a non-empty banner list, so every banner click handler
     * checks it before use.
     */
    private AdResponse.BannerItem currentBanner;

    /**
     * Must run after setContentView and after the activity field is set, because it looks up views
     * and hands the activity field to the grid layout manager and the adapter.
     */
    private void initViews() {
        // The image comes from a static field of PencilSketchActivity, so that field must be
        // filled before this screen starts.
        findViewById(R.id.ic_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.final_img)).setImageBitmap(PencilSketchActivity.bitmapToSave);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        adContainer = findViewById(R.id.adView);
        adsText = findViewById(R.id.txt_ads);

        // The two listeners below start each other's animation when one ends, so the promo image
        // pulses in and out for as long as the screen lives.
        final Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        final Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        adLayout.startAnimation(inAnimation);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(outAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        LinearLayout adsLayout = findViewById(R.id.layoutAd);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewAd);
        // Promos are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adsLayout.setVisibility(View.GONE);
        try {
            // The grid is shown only when there is at least one promo. If reading the list throws,
            // the catch below hides it the same way.
            if (ApiHolder.houseAds != null && ApiHolder.houseAds.getPromos() != null && ApiHolder.houseAds.getPromos().size() != 0) {
                recyclerView.setAdapter(new BottomAdsAdapter(activity, ApiHolder.houseAds.getPromos()));
                adsLayout.setVisibility(View.VISIBLE);
            } else {
                adsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsLayout.setVisibility(View.GONE);
        }

        // Every part of the in-house banner, and the banner layout itself, sends clicks to
        // onClick, which opens the app page of currentBanner.
        appIconBanner = findViewById(R.id.imgAppIconbanner);
        appIconBanner.setOnClickListener(this);

        appNameText = findViewById(R.id.txtAppNamebanner);
        appNameText.setOnClickListener(this);

        descriptionText = findViewById(R.id.txtDescriptionbanner);
        descriptionText.setOnClickListener(this);

        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);

        ratingText = findViewById(R.id.txtRatingbanner);
        ratingText.setOnClickListener(this);

        installsText = findViewById(R.id.txtInstallsbanner);
        installsText.setOnClickListener(this);

        bannerLayout = findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);
    }

    /**
     * Moves the shared counter forward first and only then reads it, so the first call after a
     * reset shows item 1, not item 0. The caller must make sure the promo list is not empty.
     */
    private void rotateAdImage() {
        AdManager.sharedPromoIndex = AdManager.sharedPromoIndex + 1;

        // Wraps only when the counter reaches the list size exactly. With 3 promos, a count of 2
        // becomes 3, wraps to 0, and item 0 is shown.
        if (AdManager.sharedPromoIndex == ApiHolder.houseAds.getPromos().size()) {
            AdManager.sharedPromoIndex = 0;

        }

        adLayout.setVisibility(View.VISIBLE);

        // The promo's image field is a path added to a fixed base address. Glide loads it into the
        // view asynchronously.
        String url = "http://ads.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage();
        com.bumptech.glide.Glide.with(getApplicationContext()).load(url).into(adImage);
        adsText.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the in-house banner views from the banner list and moves the shared banner counter on
     * for the next call.
     */
    private void bindBanner() {

        // Unlike rotateAdImage, this reads at the current index and only then advances. Example
        // with 2 items: a count of 1 shows item 1 and leaves the count at 0. An empty or missing
        // houseAdBanners leaves the banner as it is.
        if (ApiHolder.houseAdBanners == null || ApiHolder.houseAdBanners.isEmpty()) {
            return;
        }
        currentBanner = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);

        AdManager.sharedBannerIndex = AdManager.sharedBannerIndex + 1;

        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }

        // A banner without an icon hides the whole banner layout, not just the icon. Later text
        // fields are still set on the hidden views.
        if (!currentBanner.getIcon().isEmpty())
            com.bumptech.glide.Glide.with(getApplicationContext()).load("http://ads.example/" + currentBanner.getIcon()).into(appIconBanner);
        else
            bannerLayout.setVisibility(View.GONE);

        // An empty app name leaves whatever text the view already had.
        if (!currentBanner.getAppName().isEmpty())
            appNameText.setText(currentBanner.getAppName());

        ratingText.setText(currentBanner.getRating());
        installsText.setText(currentBanner.getInstalls());

        // For example, "Fast editor. Free." is split into "Fast editor" and " Free", and only
        // "Fast editor" is shown. A description that starts with a period gives an empty first
        // part, so the old text is kept.
        if (!currentBanner.getDescription().isEmpty()) {
            String description = currentBanner.getDescription();
            // Only the first sentence of the description is shown
            String[] separated = description.split("\\.");
            if (!separated[0].isEmpty())
                descriptionText.setText(separated[0]);
        }
    }

    // Tries the banner ad first, then falls back step by step to the native banner,
    // the in-house banner and finally the last banner view.
    private void loadAd(final boolean loadFacebookBanner, final boolean loadFacebookNative, final boolean loadHouseBanner) {
        try {
            // Exactly one branch runs for each call, chosen by the first true flag. Each ad
            // callback's onError calls this method again with the next flag set, so failures walk
            // down the chain one step at a time.
            if (loadFacebookBanner)
                adContainer.addView(AdManager.loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

                        // The banner failed, so the native banner is tried next.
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
                }));
            else if (loadFacebookNative)
                AdManager.loadNativeBannerAd(activity, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The native banner failed, so the in-house banner is tried next.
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
                });
            else if (loadHouseBanner) {

                // The in-house banner needs ApiHolder.houseAds. Without it, drop to the last
                // branch, which is never recursed from again, so the chain ends there.
                if (ApiHolder.houseAds != null) {

                    // The in-house banner replaces the ad container instead of being added to it.
                    // Its content is filled by bindBanner in onResume.
                    bannerLayout.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.GONE);
                    final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);
                    final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);

                    // The two listeners below restart each other, so the install button keeps
                    // pulsing while the banner is visible.
                    installButton.startAnimation(zoomInAnimation);

                    zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomOutAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomInAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    // All three flags false selects the last branch.
                    loadAd(false, false, false);
                }
            } else {
                // The last step adds the view that AdManager.createStartAppBanner returns. Its
                // callbacks are not handled here, so the chain goes no further.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception e) {
            // Any exception while building an ad hides the container, leaving no ad in that slot.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PencilSketchActivity.savedImagePath));

        // Every banner part shares one case. The share, back, home and promo image buttons each
        // have their own.
        switch (view.getId()) {
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:

                // Clicks do nothing until a banner has been bound and carries a package name.
                if (currentBanner != null)
                    if (currentBanner.getPackageName() != null)
                        AppLinks.openAppPage(activity, currentBanner.getPackageName());
                break;

            case R.id.imgShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // The authority is the package name plus ".fileprovider", and it has to match
                    // the provider declared for the app.
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(PencilSketchActivity.savedImagePath));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Older versions take a plain file Uri for the same saved path.
                    imageUri = Uri.fromFile(new File(PencilSketchActivity.savedImagePath));
                }
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share Image"));
                break;

            case R.id.ic_back:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes any screens above an existing MainActivity. The "ToHome" extra
                // tells MainActivity that the user came back through the home button.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ToHome", true);
                startActivity(intent);
                finish();
                break;
            case R.id.imgAd:

                try {
                    // Opens the link of the item currently on screen; the next onResume's
                    // rotateAdImage moves the counter on.
                    AppLinks.openAppPage(activity, ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.txtAppName:
            case R.id.imgAppIcon:
            case R.id.imgAppBanner:


                // Same guard as the banner case, but a showing dialog is also dismissed once the
                // app page is opened.
                if (currentBanner != null)
                    if (currentBanner.getPackageName() != null) {

                        AppLinks.openAppPage(activity, currentBanner.getPackageName());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pencil_sketch);
        // The window is made fullscreen after the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;


        // Called only after the activity field is assigned, since initViews reads it.
        initViews();


    }

    /**
     * Runs each time the screen returns to the foreground, so every return shows the next banner
     * and the next promo image.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            // With no network only the promo image is hidden. The banner keeps its current
            // visibility here.
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.houseAds != null) {
                    bindBanner();


                    // The size check is the non-empty precondition of rotateAdImage.
                    if (ApiHolder.houseAds.getPromos().size() != 0) {
                        rotateAdImage();
                    } else {
                        adLayout.setVisibility(View.GONE);
                    }

                } else {

                    // Without house ad data, both the promo image and the in-house banner are
                    // hidden.
                    adLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Any exception in the chain is ignored, so the screen opens even when ads cannot be set up.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            if (NetworkUtils.isNetworkAvailable()) {
                // onStart runs on every return to the foreground, so the whole ad chain restarts
                // each time. An earlier offline start or in-house banner hid the container.
                adContainer.setVisibility(View.VISIBLE);
                loadAd(true, false, false);

            } else {
                // Offline, the container and the in-house banner are both hidden, and no ad
                // request is made.
                adContainer.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // loadAd adds a fresh view on every start, so clearing here stops the views from
            // stacking up after several stop and start cycles.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Fills the promo grid, one cell per promo in the list it was given.
     */
    private class BottomAdsAdapter extends RecyclerView.Adapter<BottomAdsAdapter.AdViewHolder> {

        private final Context context;
        private final ArrayList<AdResponse.Promo> items;

        BottomAdsAdapter(Context context, ArrayList<AdResponse.Promo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.start_bottom_ads_adapter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The position is captured when the cell is bound, so a click opens the package of the
         * promo that was bound to that cell. Images use the same fixed base address as the promo
         * image.
         */
        void bindItem(AdViewHolder holder, final int position) {
            String url = "http://ads.example/" + items.get(position).getImage();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(url).into(holder.iconView);
            holder.nameView.setText(items.get(position).getTitle());
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLinks.openAppPage(activity, items.get(position).getPackageName());
                }
            });
        }

        /**
         * Holds the icon, title and clickable layout of one grid cell, each looked up once when
         * the cell is created.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            private final TextView nameView;
            private final RelativeLayout layoutView;

            AdViewHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.imageAppIcon);
                nameView = itemView.findViewById(R.id.txtAppName);
                layoutView = itemView.findViewById(R.id.layoutAd);
            }
        }
    }

}
