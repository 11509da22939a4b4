package com.mirebex.pedometer.pro.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean canScroll = false;
    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean b) {
        super(context, spanCount, orientation, b);
    }

    @Override
    public boolean canScrollVertically() {
        return this.canScroll && super.canScrollVertically();
    }
}
