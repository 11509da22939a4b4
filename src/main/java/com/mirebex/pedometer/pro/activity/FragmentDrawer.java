/*
 * Navigation drawer fragment. onCreate loads a label array into a static field, and onCreateView
 * shows those labels, built by buildNavItems, in a RecyclerView. Taps on a row go through
 * RecyclerTouchListener to the registered OnDrawerItemSelectedListener, then the drawer closes.
 * The host must call setUp with the drawer container id, DrawerLayout and Toolbar, and call
 * setItemListener, before the user taps a row, because the click handler uses itemListener,
 * drawerLayout and drawerContainer without null checks. refreshAdapter rebuilds the list and needs
 * onCreateView to have run first.
 */
package com.mirebex.pedometer.pro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.adapter.NavDrawerAdapter;
import com.mirebex.pedometer.pro.model.StringHolder;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();


    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View drawerContainer;
    private NavDrawerAdapter adapter;
    /**
     * Static, so every instance shares the array set by the latest onCreate; buildNavItems needs
     * onCreate to have run first.
     */
    private static String[] navLabels = null;

    private OnDrawerItemSelectedListener itemListener;

    public interface OnDrawerItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into click and long-click callbacks, each carrying the row
     * under the finger.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a single tap, which is how onInterceptTouchEvent detects a click.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is reported from the detector callback, so the row is found
                    // again at the press location.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildLayoutPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView r, MotionEvent e) {
            // Every event is fed to the detector, and a click fires only when the event completes
            // a tap over a row. Returning false means the RecyclerView never takes over the
            // stream, so scrolling and the rows' own touch handling carry on.
            View child = r.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, r.getChildLayoutPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView r, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public FragmentDrawer() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating view layout
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);


        TextView tvUserName = (TextView) layout.findViewById(R.id.tvName);
        AppUtils.applyFont(getActivity(), tvUserName, "Roboto_Bold.ttf");


        // Drawer item click listeners
        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
        // Built from navLabels, which onCreate has already filled because the fragment lifecycle
        // runs onCreate before onCreateView.
        adapter = new NavDrawerAdapter(getActivity(), buildNavItems());
        drawerList.setAdapter(adapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The host must have called setItemListener and setUp before this runs; the drawer
                // is closed only after the host has handled the selection.
                itemListener.onItemSelected(view, position);
                drawerLayout.closeDrawer(drawerContainer);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));

        return layout;
    }

    public void refreshAdapter(){
        // Replaces the adapter with a new list instead of changing the old one, so a changed
        // reward preference adds or drops the last row.
        adapter = new NavDrawerAdapter(getActivity(), buildNavItems());
        drawerList.setAdapter(adapter);
        drawerList.getAdapter().notifyDataSetChanged();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Looked up in the activity's layout; this is the view that closeDrawer closes after a row
        // is tapped.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes the activity re-prepare its options menu each time the drawer finishes
                // opening or closing.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Fades the toolbar as the drawer opens: offset 0 (closed) gives alpha 1, offset
                // 0.5 gives 0.75, and offset 1 (fully open) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        this.drawerLayout.setDrawerListener(drawerToggle);

        // Posted to the drawer's message queue, so syncState runs later on the UI thread rather
        // than inside setUp.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded each time a drawer fragment is created, which overwrites the shared static
        // array.
        navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels_paid);
    }

    public void setItemListener(OnDrawerItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }

    public List<StringHolder> buildNavItems() {
        List<StringHolder> listData = new ArrayList<StringHolder>();

        // Example: with 6 labels and a stored last_reward_won of -1, length becomes 5, so rows 0
        // to 4 are built and the sixth label is hidden; any value of 0 or more keeps all 6.
        int length = navLabels.length;
        Log.d("LARGO", navLabels.length + " A");
        // The last entry is left out while no reward has been won
        if (PreferenceHelper.getDefaultInt(getActivity(), "last_reward_won")<0){
            length = navLabels.length-1;
        }

        Log.d("LARGO", length + " D");

        for (int i = 0; i < length; i++) {
            StringHolder item = new StringHolder();
            item.setValue(navLabels[i]);
            listData.add(item);
        }

        return listData;
    }

}
