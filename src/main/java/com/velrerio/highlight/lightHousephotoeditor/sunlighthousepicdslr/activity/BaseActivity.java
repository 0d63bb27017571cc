/*
 * Shared base activity that sets the window to fullscreen, creates a StartAppAd in onCreate,
 * passes pause, resume and back-press events to the ad SDK, and applies the same
 * activityexit/activitystart transition pair in start, restart, pause, stop and destroy.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.startapp.sdk.adsbase.StartAppAd;

public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate. The callbacks below use it only after checking that it is non-null.
     */
    private StartAppAd startAppAd;

    @Override
    public void onBackPressed() {
        if (
                startAppAd != null
           ){
            // The static SDK hook runs before super.onBackPressed, so it sees the back press
            // before the activity handles it.
            StartAppAd.onBackPressed(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startAppAd = new StartAppAd(this);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every override in this class uses the same animation pair, so a subclass gets it on each
        // lifecycle step without extra code.
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (
                startAppAd != null
        ){
            startAppAd.onPause();
        }
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (
                startAppAd != null
        ){
            startAppAd.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart);
    }
}
