package com.dalvoza.ruihome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages change only through setCurrentItem (its tabs), not by swiping.
 */
public class ViewPagerSlide extends ViewPager {
    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pager never takes touches from its pages, so their own clicks and scrolls still
        // work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drags are ignored, so swiping never turns the page.
        return false;
    }
}
