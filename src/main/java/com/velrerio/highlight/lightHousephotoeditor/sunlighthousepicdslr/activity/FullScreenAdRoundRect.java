/*
 * Shows one house-ad banner full screen in the rounded-rectangle layout and hands back a
 * caller-chosen result code on close. onCreate reads resultCode from the extras, takes the banner
 * at the shared AdManager.adIndex and advances that index, wrapping it to 0 past the end. It then
 * fills the icon, name, banner, rating and installs. Tapping any ad content opens the advertised
 * app's page and finishes; the close button only finishes, and both set the result code.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;

/**
 * Full screen ad activity with rounded rectangle style
 * Displays interstitial ad with app details
 */
@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdRoundRect extends AppCompatActivity implements View.OnClickListener {
    /**
     * Sent back through setResult on either exit; 0 when the extra is missing.
     */
    private int resultCode;
    private AdResponse.BannerItem adItem;
    /**
     * This activity, used as the context for AppLinks.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_round_rect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                resultCode = extras.getInt("resultCode", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner list must not be empty, because get precedes the size check. The shared index
        // then advances and wraps, e.g. with 4 banners index 3 shows banner 3 and resets to 0.
        adItem = ApiHolder.houseAdBanners.get(AdManager.adIndex);
        AdManager.adIndex++;

        if (AdManager.adIndex > ApiHolder.houseAdBanners.size() - 1) {
            AdManager.adIndex = 0;
        }

        // Every content view and the root share this listener, so a tap anywhere on the ad opens
        // the app page.
        findViewById(R.id.rootView).setOnClickListener(this);
        ImageView iconImageView = findViewById(R.id.imgAppIcon);
        iconImageView.setOnClickListener(this);
        TextView nameTextView = findViewById(R.id.txtAppName);
        nameTextView.setOnClickListener(this);
        ImageView bannerImageView = findViewById(R.id.imgAppBanner);
        bannerImageView.setOnClickListener(this);
        TextView ratingTextView = findViewById(R.id.txtRating);
        ratingTextView.setOnClickListener(this);
        TextView installsTextView = findViewById(R.id.txtInstalls);
        installsTextView.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        if (adItem != null) {
            // Icon and banner are loaded asynchronously by Glide from a fixed base URL plus the
            // item's name; an empty name keeps the layout's default image.
            if (!adItem.getIcon().isEmpty()) {
                String iconUrl = "http://images.example/" + adItem.getIcon();
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(iconUrl)
                        .into(iconImageView);
            }
            if (!adItem.getAppName().isEmpty()) {
                nameTextView.setText(adItem.getAppName());
            }
            if (!adItem.getBanner().isEmpty()) {
                String bannerUrl = "http://images.example/" + adItem.getBanner();
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(bannerUrl)
                        .into(bannerImageView);
            }
            // Rating and installs are set without checking for empty text.
            ratingTextView.setText(adItem.getRating());
            installsTextView.setText(adItem.getInstalls());
        }
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.btnClose:
                // Closing returns the result code without opening the app page.
                setResult(resultCode);
                finish();
                break;

            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.rootView:
            case R.id.txtAppName:
            case R.id.txtRating:
            case R.id.txtInstalls:
                // Without an item or package name the click does nothing and the screen stays
                // open.
                if (adItem != null && adItem.getPackageName() != null) {
                    AppLinks.openAppPage(activity, adItem.getPackageName());
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }
}
