// Stand-in for Facebook Audience Network (com.facebook.ads): the template view of a loaded
// native ad. A stand-in ad carries no content, so the view is an empty box of the template height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        // Gives an empty FrameLayout of the template height, unlike Audience Network, which
        // renders the ad's content into the template.
        FrameLayout view = new FrameLayout(context);
        int height = Math.round(type.getHeight() * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
