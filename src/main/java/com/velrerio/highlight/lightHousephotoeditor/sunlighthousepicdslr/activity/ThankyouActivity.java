/*
 * Shows a goodbye screen: it hides the action bar, goes fullscreen and animates the text
 * container. After 2 s it calls finishAffinity, closing this activity and the activities below it
 * in the same task.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

public class ThankyouActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // getSupportActionBar returns null when the theme has no action bar, and the resulting
            // exception is ignored.
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_thankyou);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View textContainer = findViewById(R.id.text_container);

        //Load animation
        Animation goodbyeAnimation = AnimationUtils.loadAnimation(this, R.anim.goodby_activity);
        textContainer.startAnimation(goodbyeAnimation);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finishAffinity();
            }
        }, 2000L);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default handling finishes this activity, and finishAffinity then also closes the
        // activities below it in the task.
        finishAffinity();
    }
}
