/*
 * Lets the user pick an image from an album list and a three-column image grid, then sends it
 * either straight to the pencil-sketch screen or through cropping, compression and on to the
 * cut-and-paste screen. Around the picker it shows rotating in-house promos and a chain of
 * fallback banner and native ads. The image hand-off and the ad rotation use static fields in
 * StorageUtils, BitmapUtils, ApiHolder and AdManager rather than intent extras. onCreate must run
 * bindViews, setupViews and setAdapterListeners in that order. onStart then loads the bottom
 * banner, and onResume moves both promo rotations one step.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.AlbumAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FolderAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ImageItem;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered as the single click listener for the ad image and every view of the promo banner;
 * onClick tells them apart by view id.
 */
public class PicsSelectActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout adViewLayout;
    private ImageView adImageView;
    /**
     * The last cropped image uri, kept so that a result for request code 100 can retry
     * openCutPaste with it.
     */
    private Uri pendingUri;
    private AlbumAdapter albumAdapter;
    private FolderAdapter imageAdapter;
    /**
     * Filled by the preload callback in onCreate; showInstallDialog checks it before
     * startAppNativeAd, so it wins when both are set.
     */
    private NativeAd nativeAd;
    /**
     * Always the same object as this; it is assigned in onCreate and stays null before then, so
     * the helpers that use it must not run earlier.
     */
    private PicsSelectActivity activity;
    private StartAppNativeAd startAppNativeAd;
    /**
     * Set in onPause and cleared in onResume, so the image grid is refreshed only when the screen
     * comes back, not on its first resume.
     */
    private boolean wasPaused = false;
    private AppController appController;
    /**
     * The banner item most recently shown by showNextPromo; onClick opens its store page, and it
     * stays null until the first promo is shown.
     */
    private AdResponse.BannerItem currentPromo;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView descriptionView;
    private Button installButton;
    private TextView ratingView;
    private TextView installsView;
    private RecyclerView albumRecycler;
    private RecyclerView imageRecycler;
    private RelativeLayout bannerLayout;
    private RelativeLayout adContainer;

    /**
     * Builds a full-screen dialog that cannot be cancelled, so only its two cards close it. The
     * mode argument only decides what the install card does.
     */
    private void showInstallDialog(int mode) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);

        CardView cancelCard = dialog.findViewById(R.id.cardclose);
        CardView installCard = dialog.findViewById(R.id.cardopen);
        TextView dialogTitleText = dialog.findViewById(R.id.dialog_title);
        TextView cancelText = dialog.findViewById(R.id.no);
        TextView installText = dialog.findViewById(R.id.yes);
        ImageView iconImage = dialog.findViewById(R.id.image_icon);

        // AdManager.sharedPromoIndex must already be a valid index into getPromos(); it is shared and
        // static, so the dialog shows the same app that showNextAdImage last displayed.
        Glide.with(this)
                .load("http://promo.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage())
                .into(iconImage);

        cancelText.setText("Cancel");
        installText.setText("Install");
        dialogTitleText.setText("Would you like to install this App?");

        FrameLayout nativeContainer = dialog.findViewById(R.id.NativeContainar);

        // A loaded native ad is rendered at a height of 300. A nativeAd that is set but not yet
        // loaded leaves the container empty and does not fall through to the other branches.
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    View adView = NativeAdView.render(this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    nativeContainer.removeAllViews();
                    nativeContainer.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startAppNativeAd != null) {
            final ArrayList<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds();

            // Only the first ad returned is used; an empty list leaves the container empty.
            NativeAdDetails adDetails = nativeAds.size() > 0 ? nativeAds.get(0) : null;
            if (adDetails != null) {
                // Inflated with attachToRoot false and then added by hand, so the container's
                // layout params apply without it being attached twice.
                View adView = LayoutInflater.from(PicsSelectActivity.this).inflate(R.layout.startapp_large_native_ads, nativeContainer, false);
                nativeContainer.addView(adView);

                if (nativeAds != null) {


                    ImageView imgFreeApp = adView.findViewById(R.id.imgFreeApp);
                    TextView txtFreeApp = adView.findViewById(R.id.txtFreeApp);
                    TextView txtDesc = adView.findViewById(R.id.txtDesc);
                    Button btnFreeApp = adView.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout startAppAdLayout = adView.findViewById(R.id.StartAppNativeAdd);

                    imgFreeApp.setImageBitmap(adDetails.getImageBitmap());
                    txtFreeApp.setText(adDetails.getTitle());
                    txtDesc.setText(adDetails.getDescription());

                    // The button and the whole ad layout both open the same store listing, built
                    // from the ad's package name; FLAG_ACTIVITY_NEW_TASK is added to the intent,
                    // and any failure to start it is only printed.
                    btnFreeApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(appIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    startAppAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adDetails.getPackacgeName()));
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(appIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            // Neither preloaded ad is set, so a native ad is loaded fresh straight into the
            // dialog's container.
            AdManager.loadFacebookNativeAdView(this, nativeContainer);
        }

        installCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only mode 0 opens the store page of the app shown; any other mode just closes
                // the dialog. The next resume's showNextAdImage moves the rotation on.
                if (mode == 0) {
                    try {
                        // Any failure here is swallowed after the dialog has already closed.
                        AppLinks.openAppPage(activity, ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getPackageName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Cancel only closes the dialog; it leaves the promo rotation unchanged.
        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * An album tap only refreshes the image grid. An image tap routes on
     * MainActivity.editMode; any tool other than PENCIL_SKETCH goes through cropping first.
     */
    private void setAdapterListeners() {
        try {
            // An album tap passes nothing from the item; it only calls refresh on the image
            // adapter.
            albumAdapter.setOnItemClickListener((itemView, item) -> {
                imageAdapter.refresh();
            });
            imageAdapter.setOnItemClickListener((itemView, item) -> {
                switch (MainActivity.editMode) {
                    case PENCIL_SKETCH:
                        // A one-entry tool list, passed to the sketch screen under the tool_title
                        // key.
                        String[] tools = {"CROP"};
                        // The chosen path is turned into a file uri and handed over through the
                        // static StorageUtils.lastImageUri rather than an extra.
                        StorageUtils.lastImageUri = Uri.parse("file://" + ((ImageItem) item).getPath());
                        Intent pencilIntent = new Intent(this, PencilSketchActivity.class);

                        pencilIntent.putExtra("isFromMain", true);
                        pencilIntent.putExtra("tool_title", tools);
                        startActivity(pencilIntent);
                        // The picker closes, so pressing back on the sketch screen does not return
                        // here.
                        finish();
                        break;
                    default:
                        // The cropper reports back through onActivityResult with
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE, with guidelines drawn over the image.
                        CropImage.ActivityBuilder builder = CropImage.activity(Uri.parse("file://" + ((ImageItem) item).getPath()));
                        builder.setGuidelines(CropImageView.Guidelines.ON);
                        builder.start(this);
                        break;
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Must run before setupViews, which reads toolbar and both recyclers; without it those calls
     * would meet null views.
     */
    private void bindViews() {
        albumRecycler = findViewById(R.id.rvAlbum);
        imageRecycler = findViewById(R.id.rvImageAlbum);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Stores the uri before trying, so a later result for request code 100 can run openCutPaste
     * again on the same image.
     */
    private void handleSelectedUri(Uri uri) {
        pendingUri = uri;
        openCutPaste(uri);
    }

    private void openCutPaste(Uri uri) {
        try {
            // A uri without a path shows an error and closes the screen. A file that cannot be read
            // or decoded (the compressor then throws) shows the error and leaves the picker open.
            if (uri.getPath() != null) {
                // Decodes the file into a compressed bitmap. Decoding and I/O errors are caught
                // below, so the user can pick again.
                Bitmap bitmap = new id.zelory.compressor.Compressor(activity).compressToBitmap(new File(uri.getPath()));
                // The same bitmap object goes into both static slots, so the next screen gets the
                // shared instance, not a copy.
                BitmapUtils.pendingBitmap = bitmap;
                BitmapUtils.currentBitmap = bitmap;
                startActivity(new Intent(activity, CutPasteActivity.class));
                // The picker closes once the cut-and-paste screen has started, so back skips it.
                finish();
            } else {
                Toast.makeText(activity, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            Toast.makeText(activity, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every banner view gets this activity as its click listener, so a tap anywhere on the banner
     * reaches onClick and opens currentPromo.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);

        appIconView = findViewById(R.id.imgAppIconbanner);
        appIconView.setOnClickListener(this);
        appNameView = findViewById(R.id.txtAppNamebanner);
        appNameView.setOnClickListener(this);
        descriptionView = findViewById(R.id.txtDescriptionbanner);
        descriptionView.setOnClickListener(this);
        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        ratingView = findViewById(R.id.txtRatingbanner);
        ratingView.setOnClickListener(this);
        installsView = findViewById(R.id.txtInstallsbanner);
        installsView.setOnClickListener(this);
        bannerLayout = findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);
        // The adapters are created here, so setAdapterListeners can only attach listeners after
        // this method has run.
        albumAdapter = new AlbumAdapter(this);
        imageAdapter = new FolderAdapter(this);

        albumRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that changes to the items do not resize the list itself,
        // which saves layout passes when the grid refreshes.
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setItemViewCacheSize(10);
        albumRecycler.setAdapter(albumAdapter);

        // Images are laid out three to a row.
        imageRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setItemViewCacheSize(10);
        imageRecycler.setAdapter(imageAdapter);


        // The up arrow is shown, and onOptionsItemSelected routes it through onBackPressed; the
        // home icon itself is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    // Tries the Facebook banner first, then the in-house promo banner, then the fallback banner.
    private void loadAds(boolean tryFacebook, boolean tryPromo) {
        // Any exception from any branch hides the bottom container instead of crashing.
        try {
            if (tryFacebook) {
                // The banner view is added at once. If it reports an error, the chain goes on:
                // (true, false) leads to (false, true), and that leads to (false, false) when
                // houseAds is null.
                adContainer.addView(AdManager.loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, true);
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
            } else if (tryPromo) {
                // The promo path shows bannerLayout and hides adContainer; the banner's content
                // comes from showNextPromo in onResume.
                if (ApiHolder.houseAds != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    adContainer.setVisibility(View.GONE);
                    final Animation bannerZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);
                    final Animation bannerZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);


                    // The install button pulses because the two animations restart each other when
                    // they end. Both listeners are set on the main thread before the first
                    // animation can end.
                    installButton.startAnimation(bannerZoomIn);

                    bannerZoomIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(bannerZoomOut);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    bannerZoomOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(bannerZoomIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    loadAds(false, false);
                }
            } else {
                // Last resort: the fallback banner is always tried if the earlier steps fail or
                // are skipped.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception ex) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Advances before showing, so each call moves one step, e.g. index 0 shows app 1. The caller
     * must ensure getPromos() is not empty.
     */
    private void showNextAdImage() {
        // Wraps at the list size: with 3 promos an index of 2 becomes 3 and then 0, so app 0 is
        // shown.
        AdManager.sharedPromoIndex++;
        if (AdManager.sharedPromoIndex == ApiHolder.houseAds.getPromos().size()) {
            AdManager.sharedPromoIndex = 0;
        }

        adViewLayout.setVisibility(View.VISIBLE);

        String url = "http://promo.example/" + ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex).getImage();
        // The application context keeps this Glide load from being tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(url).into(adImageView);
    }

    /**
     * Shows the item at sharedBannerIndex, then advances and wraps it. houseAdBanners must be non-empty and
     * sharedBannerIndex in range. An empty icon hides the whole banner.
     */
    private void showNextPromo() {
        // Shows first, then advances: with 2 banners an index of 1 shows item 1 and leaves the
        // index at 0 for the next resume.
        currentPromo = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);
        AdManager.sharedBannerIndex++;

        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }
        // An empty icon hides the banner, but the text fields below are still filled.
        if (!currentPromo.getIcon().isEmpty()) {
            String iconUrl = "http://promo.example/" + currentPromo.getIcon();
            Glide.with(getApplicationContext()).load(iconUrl).into(appIconView);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        if (!currentPromo.getAppName().isEmpty()) {
            appNameView.setText(currentPromo.getAppName());
        }
        // Rating and installs are set without an empty check, unlike the name and description.
        ratingView.setText(currentPromo.getRating());
        installsView.setText(currentPromo.getInstalls());
        if (!currentPromo.getDescription().isEmpty()) {
            // Only the first sentence is kept: "Great editor. Free." gives "Great editor". A
            // description that starts with a dot leaves the old text in place.
            String[] parts = currentPromo.getDescription().split("\\.");
            if (!parts[0].isEmpty()) {
                descriptionView.setText(parts[0]);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop goes on; a cancelled crop leaves the user on the picker.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                handleSelectedUri(result.getUri());
            }
        }
        // This runs for request code 100 whatever the result code is, retrying with the uri stored
        // by handleSelectedUri.
        if (requestCode == 100) {
            openCutPaste(pendingUri);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // The controller is reset before the default back handling; any failure is ignored, so
            // back still works.
            appController.reset();
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAd:
                // The tap time is shared in AdManager. With the last tap at 5000 ms, a tap at 5600
                // ms gives 600, less than 1000, and is ignored.
                if (SystemClock.elapsedRealtime() - AdManager.lastAdTime < 1000) {
                    return;
                }
                AdManager.lastAdTime = SystemClock.elapsedRealtime();
                showInstallDialog(0);
                break;
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:
                // Every banner view opens the same listing; taps before any promo is shown, or on
                // a promo without a package, do nothing.
                if (currentPromo != null && currentPromo.getPackageName() != null) {
                    AppLinks.openAppPage(activity, currentPromo.getPackageName());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Kept for onBackPressed, which resets it.
        appController = AppController.getInstance();

        // Set before the other setup steps, because listeners and helpers use activity as their
        // context.
        this.activity = this;

        bindViews();
        setupViews();
        setAdapterListeners();
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);

        // Bound after setupViews; onResume and showNextAdImage depend on these views existing.
        adViewLayout = findViewById(R.id.llAdView);
        adImageView = findViewById(R.id.imgAd);
        adImageView.setOnClickListener(this);

        // zoomIn and zoomOut restart each other, looping the ad view animation indefinitely.
        adViewLayout.startAnimation(zoomIn);

        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adViewLayout.startAnimation(zoomOut);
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
                adViewLayout.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The callback gets either a NativeAd or a StartAppNativeAd, and stores it in the matching
        // field for showInstallDialog to use.
        AdManager.preloadFacebookNativeAd(this, new AdCallback() {
            @Override
            public void onAdReady(Object ad) {
                if (ad instanceof NativeAd) {
                    nativeAd = (NativeAd) ad;
                } else {
                    startAppNativeAd = (StartAppNativeAd) ad;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same path as back, including the controller reset; the
        // superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen left the foreground, so the next onResume refreshes the grid.
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The flag is cleared before the refresh, so each pause causes exactly one refresh.
            if (wasPaused) {
                wasPaused = false;
                imageAdapter.refresh();
            }
            // The promos rotate only while a network is available. If showNextPromo throws, the
            // catch below also skips showNextAdImage.
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.houseAds != null) {
                    showNextPromo();
                    // Hiding the ad view when the list is empty is what keeps showNextAdImage from
                    // indexing an empty list.
                    if (ApiHolder.houseAds.getPromos().size() != 0) {
                        showNextAdImage();
                    } else {
                        adViewLayout.setVisibility(View.GONE);
                    }
                } else {
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looked up again on every start; loadAds and its callbacks add their banners to this
        // container.
        adContainer = findViewById(R.id.adView);
        // The last start's banners go before new ones are added, so they do not stack up.
        adContainer.removeAllViews();

        try {
            // Offline, both the promo banner and the ad container are hidden, and loadAds is not
            // called.
            if (NetworkUtils.isNetworkAvailable()) {
                loadAds(true, false);
            } else {
                bannerLayout.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }
}
