/*
 * Adds no behaviour to AppCompatImageView; its only constructor is the two-argument one that
 * layout inflation calls.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's main photo. It is moved, scaled and rotated through its View properties by the
 * touch helper attached to it, so it needs nothing beyond an ImageView.
 */
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
