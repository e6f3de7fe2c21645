/*
 * A GridView that adds no behaviour of its own and has only the (Context, AttributeSet)
 * constructor that layout inflation calls.
 */
package com.valsadex.useeplus.uirelated.otherabout.view.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The album grid. The day headers are drawn by CameraDataShowDetailAdapter on the first cell of
 * each day, so positions stay those of the file list.
 */
public class StickyGridHeadersGridView extends GridView {
    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
