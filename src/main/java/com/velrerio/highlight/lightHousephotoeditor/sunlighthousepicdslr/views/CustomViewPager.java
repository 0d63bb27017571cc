/*
 * Puts both of ViewPager's touch paths behind one flag.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so pages then change only through
 * setCurrentItem (the text panel's tabs).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping is on by default.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, the pager never intercepts, so children keep their touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // When off, touches that reach the pager are not consumed, so drags never change pages;
        // setCurrentItem still works.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
