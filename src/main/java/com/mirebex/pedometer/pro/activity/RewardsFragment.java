/*
 * Shows a two-column grid of eight step rewards. Each reward is built from today's step count, one
 * entry of Constants.stepThresholds, an icon and a won flag read from PreferenceHelper.
 * onCreateView inflates the layout, and setupViews wires the grid, fills it through loadRewards,
 * sends one screen event and hands over any pending reward index kept in preferences. Tapping a
 * won reward saves its icon as a PNG through saveBitmap and offers it, with a share text, through
 * a chooser. Tapping a reward that is not won does nothing. GridSpacingItemDecoration sets the
 * gaps between grid cells.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirebex.pedometer.pro.PedoApplication;
import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.adapter.RewardsAdapter;
import com.mirebex.pedometer.pro.model.RewardItem;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Constants;
import com.mirebex.pedometer.pro.util.AppSetup;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RewardsAdapter rewardAdapter;
    /**
     * The same list object is given to the adapter in setupViews, so loadRewards fills it in place
     * and then notifies the adapter instead of handing over a new list.
     */
    private List<RewardItem> rewardList;

    public RewardsFragment() {
    }

    /**
     * Tracks the current screen
     */
    private void trackScreen() {
        ((PedoApplication) getActivity().getApplication()).sendEvent("Activity", "Rewards");
    }

    /**
     * Sets up the views
     *
     * @param view The content view
     */
    private void setupViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rewardList = new ArrayList();
        rewardAdapter = new RewardsAdapter(getActivity(), rewardList);
        // The span count of 2 here must match the one given to GridSpacingItemDecoration below,
        // because its column math assumes the same number of columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // 6 dp becomes 12 px at density 2.0, and that pixel value is the gap used by the
        // decoration.
        int spacing = dpToPx(6);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(rewardAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                shareReward(position);
            }
        }));
        // loadRewards must run after rewardAdapter is assigned, because it ends by calling
        // notifyDataSetChanged on it.
        loadRewards();

        trackScreen();
        // hand over a reward that is still pending, if any
        int pendingReward = PreferenceHelper.getDefaultInt(getActivity(), "pending_reward");
        // A stored value of -1 means nothing is pending. The key is reset to -1 before logging, so
        // a pending index is handed over once and not again on the next view creation. The stored
        // value is used as an index into the rewards_kiip_id array, so it must lie within that
        // array.
        if (pendingReward >= 0) {
            PreferenceHelper.setDefaultInt(getActivity(), "pending_reward", -1);
            String kiipId = getActivity().getResources().getStringArray(R.array.rewards_kiip_id)[pendingReward];
            AppSetup.logEvent(kiipId, 0, getActivity());
        }
    }

    private void loadRewards() {
        // Steps are read for the date that starts at the start of today, so every remaining count
        // below refers to today only.
        Date d = new Date(AppUtils.getTodayStartMillis());
        int steps = AppUtils.getStepsForDate(getActivity(), d);
        int[] rewardIcons = new int[]{
                R.drawable.feet_icon,
                R.drawable.beginner,
                R.drawable.heart,
                R.drawable.body_function,
                R.drawable.brain,
                R.drawable.timer,
                R.drawable.super_one,
                R.drawable.super_two
        };
        // The second argument is the steps still needed: the threshold minus today's steps. With a
        // threshold of 5000 and 3200 steps it is 1800. Once the threshold is passed it goes
        // negative, so 5500 steps gives -500. Index i picks the title, threshold, icon and won
        // flag of the same reward, and the eight blocks differ only in that index.
        RewardItem item1 = new RewardItem(getActivity().getResources().getString(R.string.reward_title1), Constants.stepThresholds[0] - steps, rewardIcons[0], PreferenceHelper.isRewardWon(getActivity(), 0));
        rewardList.add(item1);

        RewardItem item2 = new RewardItem(getActivity().getResources().getString(R.string.reward_title2), Constants.stepThresholds[1] - steps, rewardIcons[1], PreferenceHelper.isRewardWon(getActivity(), 1));
        rewardList.add(item2);

        RewardItem item3 = new RewardItem(getActivity().getResources().getString(R.string.reward_title3), Constants.stepThresholds[2] - steps, rewardIcons[2], PreferenceHelper.isRewardWon(getActivity(), 2));
        rewardList.add(item3);

        RewardItem item4 = new RewardItem(getActivity().getResources().getString(R.string.reward_title4), Constants.stepThresholds[3] - steps, rewardIcons[3], PreferenceHelper.isRewardWon(getActivity(), 3));
        rewardList.add(item4);

        RewardItem item5 = new RewardItem(getActivity().getResources().getString(R.string.reward_title5), Constants.stepThresholds[4] - steps, rewardIcons[4], PreferenceHelper.isRewardWon(getActivity(), 4));
        rewardList.add(item5);

        RewardItem item6 = new RewardItem(getActivity().getResources().getString(R.string.reward_title6), Constants.stepThresholds[5] - steps, rewardIcons[5], PreferenceHelper.isRewardWon(getActivity(), 5));
        rewardList.add(item6);

        RewardItem item7 = new RewardItem(getActivity().getResources().getString(R.string.reward_title7), Constants.stepThresholds[6] - steps, rewardIcons[6], PreferenceHelper.isRewardWon(getActivity(), 6));
        rewardList.add(item7);

        RewardItem item8 = new RewardItem(getActivity().getResources().getString(R.string.reward_title8), Constants.stepThresholds[7] - steps, rewardIcons[7], PreferenceHelper.isRewardWon(getActivity(), 7));
        rewardList.add(item8);

        // refresh the grid
        rewardAdapter.notifyDataSetChanged();
    }

    private void shareReward(int position) {
        // position comes from the click listener and matches rewardList, because the adapter was
        // built on this list.
        RewardItem rewardItem = rewardList.get(position);
        if (rewardItem.isWon()) {
            String shareText = getResources().getString(R.string.reward_belongs_text);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rewardItem.getIconResId());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // saveBitmap returns null if writing the file fails, and that null is then put in as
            // the stream extra.
            sendIntent.putExtra(Intent.EXTRA_STREAM, saveBitmap(bitmap));
            sendIntent.setType("image/*");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via_title)));
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest whole pixel. For
     * example, 6 dp is 12 px at density 2.0 and 9 px at density 1.5.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
        return px;
    }

    /**
     * GridSpacingItemDecoration
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Each cell takes a share of the gap, so all gaps in a row come out equal. With spanCount
         * 2, spacing 12 and includeEdge true, column 0 gets left 12 and right 6, and column 1 gets
         * left 6 and right 12. The outer edges are then 12 and the middle gap is 6 + 6 = 12. Only
         * the first row (positions 0 and 1) gets top spacing, and every cell gets bottom spacing.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing. With spacing 12, column 0 gets left 0
                // and right 6, and column 1 gets left 6 and right 0. Every row except the first
                // gets top spacing, so gaps appear only between cells.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Saves the bitmap to the disk.
     *
     * @param bitmap The bitmap to be saved
     * @return A file URI for the saved image, or null if saving failed.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        File imagePath = null;
        Uri uri = null;
        try {
            // The file goes into the app's own external pictures directory. Its name carries the
            // current time in milliseconds, so each share writes a new file instead of overwriting
            // the last one.
            imagePath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            uri = Uri.fromFile(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // uri stays null when an IOException is caught, so the caller gets null on failure.
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        // setupViews runs each time the view is created, so a fresh list is built and the screen
        // event is sent again whenever the view is recreated.
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
