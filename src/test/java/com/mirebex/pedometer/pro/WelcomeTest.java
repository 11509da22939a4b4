/*
 * Tests WelcomeActivity's intro pager. Opened from the main drawer, it starts on page 1 with the
 * indicator visible, and Next moves from page 0 to page 1. Start, Close and Back each start
 * AppMainActivity and finish the intro. intro builds the activity through its lifecycle and idles
 * the looper. click presses the slide button with the given text on each page the pager currently
 * holds, then idles so the page change or activity start takes effect.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.activity.WelcomeActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private static Activity intro(Intent intent) {
        Activity w = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return w;
    }

    private static void click(Activity w, int text) {
        ViewGroup pager = w.findViewById(R.id.pager);
        // The pager holds more than one page as child views, so every child is searched and each
        // button whose text matches is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = pager.getChildAt(i).findViewById(R.id.slideButton);
            if (b.getText().equals(w.getString(text))) {
                b.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToMain(Activity w) {
        assertEquals(AppMainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void opensFromDrawerOnLastPageAndNextMovesOn() throws Exception {
        AppMainActivity main = (AppMainActivity) Launch.startLauncher();
        // Drawer item 5 starts the intro, and the intent it sends is used to build the
        // WelcomeActivity.
        main.onItemSelected(null, 5);
        Activity w = intro(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ((ViewPager) w.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(((CirclePageIndicator) w.findViewById(R.id.indicator)).isShown());
        // An intent with no "current" extra opens on page 0, so Next is expected to move to page
        // 1.
        w = intro(new Intent());
        click(w, R.string.button_next_title);
        assertEquals(1, ((ViewPager) w.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void startCloseAndBackGoToMain() {
        // The "current" extra opens page 1, where the Start button is shown.
        Activity w = intro(new Intent().putExtra("current", 1));
        click(w, R.string.button_start_title);
        assertToMain(w);
        w = intro(new Intent());
        w.findViewById(R.id.button_close).performClick();
        assertToMain(w);
        w = intro(new Intent());
        w.onBackPressed();
        assertToMain(w);
    }
}
