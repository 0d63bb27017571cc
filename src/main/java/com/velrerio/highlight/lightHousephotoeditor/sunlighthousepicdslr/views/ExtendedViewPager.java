/*
 * A ViewPager subclass that adds no behaviour: its single constructor, the one used when inflating
 * from layout XML, passes the context and attributes straight to ViewPager.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The album viewer's pager; its pages are plain image views, so it pages like any ViewPager.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
