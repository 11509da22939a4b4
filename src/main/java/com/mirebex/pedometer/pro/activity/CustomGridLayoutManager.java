/*
 * A grid layout manager with vertical scrolling turned off. canScroll starts false and nothing
 * here sets it, so canScrollVertically always returns false.
 */
package com.mirebex.pedometer.pro.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean canScroll = false;
    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return this.canScroll && super.canScrollVertically();
    }
}
