/*
 * Shows one house-ad banner full screen and hands back a result code chosen by the caller when it
 * closes. onCreate reads resultCode from the intent extras, takes the banner at AdManager.adIndex
 * from ApiHolder.houseAdBanners, and advances that shared index. It then fills the icon, name,
 * banner, rating, installs and up to two description lines. A click on any ad content opens the
 * advertised app's page through AppLinks and finishes, while the close button just finishes, and
 * both paths set the same result code.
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
 * Full screen ad activity with basic layout
 * Displays interstitial ad with app details
 */
@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdBasic extends AppCompatActivity implements View.OnClickListener {
    /**
     * Echoed back through setResult on both exit paths; it stays 0 when the extra is absent.
     */
    private int resultCode;
    private AdResponse.BannerItem adItem;
    /**
     * This activity, kept as the context passed to AppLinks.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_basic);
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

        // The banner list must be non-empty, because get runs before any size check. The shared
        // index then advances and wraps, so successive ad screens rotate through the banners: with
        // 3 banners and index 2, banner 2 is shown and the index returns to 0.
        adItem = ApiHolder.houseAdBanners.get(AdManager.adIndex);
        AdManager.adIndex++;

        if (AdManager.adIndex > ApiHolder.houseAdBanners.size() - 1) {
            AdManager.adIndex = 0;
        }

        // The root and every content view are clickable, so a tap anywhere on the ad counts as a
        // click.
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
        TextView description1TextView = findViewById(R.id.txtDescription1);
        description1TextView.setOnClickListener(this);
        TextView description2TextView = findViewById(R.id.txtDescription2);
        description2TextView.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        if (adItem != null) {
            // The icon name is appended to a fixed base URL and Glide loads it asynchronously; an
            // empty name leaves the layout's default image.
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
            // Rating and installs are set without an emptiness check.
            ratingTextView.setText(adItem.getRating());
            installsTextView.setText(adItem.getInstalls());

            if (!adItem.getDescription().isEmpty()) {
                // split takes a regex, so the dot is escaped to split on literal periods, and
                // trailing empty parts are dropped. "Fast editor. Many filters" gives two parts
                // for the two lines, while "Fast editor." gives one part and hides the first line.
                String[] descriptionParts = adItem.getDescription().split("\\.");
                if (descriptionParts.length == 1) {
                    description1TextView.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < descriptionParts.length; i++) {
                        if (i == 0) {
                            if (!descriptionParts[0].isEmpty()) {
                                description1TextView.setText(descriptionParts[0]);
                            } else {
                                description1TextView.setVisibility(View.GONE);
                            }
                        } else if (!descriptionParts[1].isEmpty()) {
                            description2TextView.setText(descriptionParts[1]);
                        } else {
                            description2TextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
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
            case R.id.txtDescription1:
            case R.id.txtDescription2:
                // With no item or no package name the click is ignored and the screen stays open.
                if (adItem != null && adItem.getPackageName() != null) {
                    AppLinks.openAppPage(activity, adItem.getPackageName());
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }
}
