/*
 * A ViewPager that adds no behaviour and has only the constructor that layout inflation calls.
 */
package com.valsadex.useeplus.uirelated.otherabout.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The landscape camera screen's photo pager.
 */
public class ValsadexViewPager extends ViewPager {
    public ValsadexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
