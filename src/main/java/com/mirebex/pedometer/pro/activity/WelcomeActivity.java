/*
 * Full-screen two-page welcome wizard: a ViewPager, fed by PagerAdapter with one
 * WelcomeSlideFragment per page, and a circle page indicator. The intent extra "current" picks the
 * first page shown. The back key and the close button both go through finishToMain, which opens
 * AppMainActivity and finishes this activity. nextPosition moves the pager forward one page.
 */
package com.mirebex.pedometer.pro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mirebex.pedometer.pro.R;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends Activity implements WelcomeSlideFragment.Callback {
    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 2;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    ViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PagerAdapter adapter;
    CirclePageIndicator indicator;


    public void finishToMain(){
        startActivity(new Intent(WelcomeActivity.this, AppMainActivity.class));
        finish();
    }

    public void nextPosition(View view) {
        // On the last page (index 1) this asks for page 2, which ViewPager clamps to the last
        // page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void onBackPressed() {
        finishToMain();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        // Instantiate a ViewPager and a PagerAdapter.
        adapter = new PagerAdapter(getFragmentManager());
        findViewById(R.id.welcomeLayout).setBackgroundColor(getResources().getColor(R.color.welcomeBackground));


        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Defaults to page 0; ViewPager clamps values outside 0 to 1 into that range.
        int currentPage = getIntent().getIntExtra("current", 0);
        pager.setCurrentItem(currentPage);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting touches, so swipes stay with the pager;
                // returning false still lets the pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()

        {
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                // Repeated on every scroll step, so parents keep leaving the gesture to the pager
                // while it moves.
                pager.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        );


        // Bind the page indicator to the pager

        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setBackgroundColor(getResources().getColor(R.color.welcomeBackground));
        // Refers to the same view as indicator, found again by the same id.
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setPageColor(getResources().getColor(R.color.colorPrimary));

        ImageButton button = (ImageButton) findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishToMain();
            }
        });


    }

    @Override
    public void onDestroy() {


        // The references are cleared before requesting a collection; Runtime.gc is only a hint and
        // may do nothing.
        adapter = null;
        indicator = null;
        pager = null;


        Runtime.getRuntime().gc();

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A simple pager adapter that creates one welcome slide fragment per page.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built on each call and gets its position and the default display
            // before it is returned; FragmentStatePagerAdapter calls this again for pages whose
            // fragments it has discarded.
            WelcomeSlideFragment screenFrag = new WelcomeSlideFragment();
            screenFrag.setPosition(position);
            screenFrag.setDisplay(getWindowManager().getDefaultDisplay());
            return screenFrag;
        }

        @Override
        public int getCount() {
            // Two pages, at indexes 0 and 1.
            return NUM_PAGES;
        }




    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
}
