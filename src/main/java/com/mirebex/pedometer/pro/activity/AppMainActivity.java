/*
 * Hosts the navigation drawer and swaps a single container between home, rewards, statistics and
 * settings fragments, while drawer positions after those run actions such as sharing, opening the
 * welcome screen or store pages. showSection and showStatics both first ask AppUtils to save
 * pedometer state and abandon navigation when it returns true. currentFragment records what was
 * put in the container, so the update broadcast can refresh the home summary or the settings
 * summaries; that receiver is registered only between onResume and onPause. checkRewards marks
 * reached goals in preferences and jumps to the rewards screen with a sound, and onCreate starts
 * SensorService and runs AppSetup initialisation after the first section is shown.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.util.AppSetup;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.DateTracker;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Contains the main navigation interface
 */
public class AppMainActivity extends AppCompatActivity implements FragmentDrawer.OnDrawerItemSelectedListener {

    private static String TAG = AppMainActivity.class.getSimpleName();

    private Toolbar toolbar;
    private FragmentDrawer drawer;

    /**
     * Set by the first BACK press and cleared 2 seconds later, so only a second press inside that
     * window leaves the activity.
     */
    private boolean exitPending = false;

    private Fragment currentFragment = null;
    private HomeFragment homeFragment;
    /**
     * Holds the position of the last fragment chosen in showSection or showStatics; both methods
     * write it although their positions name different screens.
     */
    private int currentSection = 0;

    /**
     * Built in onCreate with the single update action and reused for each registerReceiver call in
     * onResume.
     */
    private IntentFilter updateFilter;

    /**
     * Refreshes whichever of HomeFragment or SettingsFragment is current, and ignores any other
     * fragment or a null current fragment.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ONRECIVE", "en el otro");
            if (intent.getAction().equals("com.mirebex.pedometer.pro.updateUI")) {
                if(currentFragment!= null &&  currentFragment instanceof HomeFragment)
                   ((HomeFragment)currentFragment).updateSummary();
                else if(currentFragment!= null &&  currentFragment instanceof SettingsFragment)
                    ((SettingsFragment)currentFragment).refreshSummaries();
            }
        }
    };

    /**
     * On the update action this receiver toggles play/pause on the home fragment and does nothing
     * when another fragment is shown.
     */
    private BroadcastReceiver homeRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirebex.pedometer.pro.updateUI")){
                if(currentFragment!= null &&  currentFragment instanceof HomeFragment)
                    ((HomeFragment)currentFragment).togglePlayPause();
            }
        }
    };
    /**
     * The first press only arms the exit and shows a toast, and the posted runnable disarms it
     * after 2000 ms, so two presses within 2 seconds are needed to leave.
     */
    @Override
    public void onBackPressed(){
        if (exitPending){
            super.onBackPressed();
        }
        else{
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            Runnable cancelPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            };
            handler.postDelayed(cancelPendingRunnable, 2000);
        }
    }

    /**
     * Sends the tip, then the download text and app link on a new line, through the system chooser
     * so the user picks the target app.
     */
    private void shareText(String tipText){
        String message;
        message = tipText + "\n" +
                getResources().getString(R.string.download_txt) + " " +
                getResources().getString(R.string.app_link);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via_title)));
    }
    /**
     * Maps the dialog index to a language code, with only 1 giving Spanish and every other value
     * English. It saves the code, applies the locale to the base resources and recreates the
     * activity so its views reload with the new strings.
     */
    private void setLanguage(int selected){
        String language = "en";
        if (selected == 1){
            language = "es";
        }
        AppUtils.saveLanguage(this, language);
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Old activity must be restarted.
        recreate();
    }
    /**
     * Shows at most one tip per day, as decided by AppUtils.isFirstTipToday. The dialog cannot be
     * cancelled by back or an outside touch, so only OK or Share closes it.
     */
    private void showTipDialog(){
        if ( AppUtils.isFirstTipToday(this) ){

            // The index comes from AppUtils; when it is at or past the array length the first tip
            // is shown instead, e.g. with 10 tips an index of 10 falls back to tip 0.
            int tipIndex = AppUtils.getAndIncrementTipsIndex(this);

            final String[] tipsArr = this.getResources().getStringArray(R.array.tips_arr);
            String tipText = tipsArr[0];
            if (tipIndex < tipsArr.length){
                tipText = tipsArr[tipIndex];
            }


            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.popup_tips);
            dialog.setCancelable(false);

            final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            final TextView tvDetails = (TextView) dialog.findViewById(R.id.tvDtls);

            tvTitle.setText(getResources().getString(R.string.tips_title));
            tvDetails.setText(tipText);
            dialog.show();

            Button declineButton = (Button) dialog.findViewById(R.id.btnOk);
            // Copied into a final local so the anonymous click listener can capture it.
            final String tipTextFinal = tipText;
            final Button shareBtn = (Button) dialog.findViewById(R.id.btnShare);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                    shareText(tipTextFinal);
                }
            });
            // if decline button is clicked, close the custom dialog
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the share message from two welcome strings and an invitation followed by the app
     * link, one per line, and opens the chooser.
     */
    private void shareApp(){

        String str1 = getResources().getString(R.string.welcome_one_txt1);
        String str2 = getResources().getString(R.string.welcome_one_txt2);
        String str3 = getResources().getString(R.string.try_app);
        String message = str1+ "\n" + str2 + "\n" + str3 + " " + getResources().getString(R.string.app_link);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via_title)));

    }

    /**
     * Opens the profile dialog only when the database holds no user yet.
     */
    private void checkProfile() {
        if ( DatabaseHelper.getInstance(this).countUsers() < 1){
            new ProfileDialogFragment().show(getSupportFragmentManager(), "profilefragment");
        }
    }

    /**
     * Display the selected navigation item
     * @param position position of the selected item in the list
     */
    public void showSection(int position) {

        // currentFragment changes only when a section's fragment replaces the shown one, so a
        // cancelled save, an action item or an unknown position leaves it on the shown fragment,
        // which the update receiver refreshes.

        if (AppUtils.savePedometerState(this)){
            return;
        }

        // The app name is only a fallback; every case that reaches the transaction below sets its
        // own title.
        String title = getString(R.string.app_name);

        // Positions 0 to 3 build a fragment and continue to the transaction. Positions 4 to 8 run
        // an action and return, so they change neither the container nor currentSection, and
        // position 5 also finishes this activity.
        switch (position){
            case 0:
                currentSection = position;
                homeFragment = new HomeFragment();
                title = getString(R.string.title_home);
                currentFragment = homeFragment;
                // HomeFragment.setInstance receives the same object that goes into the container,
                // so each visit to home replaces the registered instance.
                HomeFragment.setInstance(homeFragment);
                break;
            case 1:
                currentSection = position;
                currentFragment = new RewardsFragment();
                title = getString(R.string.title_rewards);
                break;
            case 2:
                currentSection = position;
                currentFragment = new StatisticsFragment();
                Bundle bundle = new Bundle();
                // Type 0 matches what showStatics passes for its own position 0.
                bundle.putInt("STATICS_TYPE", 0);
                currentFragment.setArguments(bundle);
                title = getString(R.string.title_statics);
                break;
            case 3:
                currentSection = position;
                currentFragment = new SettingsFragment();
                title = getString(R.string.title_settings);
                break;
            case 4:
                shareApp();
                return;
            case 5:
                   openWelcome();
            return;
            case 6:
                // Drawer item 6 opens store case 6 and item 7 opens store case 1; these arguments
                // are openStoreLink cases, not drawer positions.
                openStoreLink(6);
                 return;
            case 7:
                 openStoreLink(1);
               return;
            case 8:
                showKiipReward();
                return;
            default:
                return;
        }
        // Non-null whenever this line is reached, since only positions 0 to 3 get here and each of
        // them assigns a fragment.
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, currentFragment);
            // commit() schedules the replace rather than running it at once, so the title below is
            // set before the new fragment is attached.
            fragmentTransaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }

    /*
     * Callback used to perform the navigation item click
     */
    @Override
    public void onItemSelected(View view, int position) {
        // Drawer taps go straight to showSection, so drawer item order and the showSection cases
        // must stay aligned.
        showSection(position);
    }

    /**
     * Turns the step total for the given date into a goal index from AppUtils, where a negative
     * value means no goal was reached. It acts only the first time that goal is recorded as won.
     */
    public void checkRewards(Date date){

        int goalIndex = AppUtils.findGoalIndex(AppUtils.getStepsForDate(this, date));
        if (goalIndex < 0){
            return;
        }
        // check if goal was won already
        if (!PreferenceHelper.isRewardWon(getApplication(), goalIndex)){
            // Marks every goal up to the reached one so skipped levels are recorded too, e.g.
            // reaching index 2 with none won sets rewards 0, 1 and 2.
            for (int i=0; i <= goalIndex; i++){
                if (!PreferenceHelper.isRewardWon(getApplication(), i)){
                    PreferenceHelper.setRewardWon(getApplication(), i);
                }
            }
            // The pending reward is overwritten with the newest goal index.
            PreferenceHelper.setDefaultInt(this, "pending_reward", goalIndex);
            int lastKiipReward = PreferenceHelper.getDefaultInt(this, "last_reward_won");
            // A negative stored value means no reward had been won before, and only that first win
            // refreshes the drawer adapter. Both branches store goalIndex as the new last reward.
            if (lastKiipReward < 0){
                Log.d("LARGO", "ACTUALIZO");
                PreferenceHelper.setDefaultInt(this, "last_reward_won", goalIndex);
                drawer.refreshAdapter();
            }
            else{
                PreferenceHelper.setDefaultInt(this, "last_reward_won", goalIndex);
            }

            // The rewards screen replaces the container directly, leaving currentFragment and
            // currentSection at their previous values.
            Fragment newfragment = new RewardsFragment();
            if (newfragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container_body, newfragment);
                fragmentTransaction.commit();
                // set the toolbar title
                getSupportActionBar().setTitle(getString(R.string.title_rewards));

                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The sound is skipped only in silent mode; vibrate mode still plays it.
                if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        // MediaPlayer.create returns null when the resource cannot be prepared,
                        // hence the check. The player releases itself once playback completes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.congratulation);
                        if (mediaPlayer != null){
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener
                                    (
                                            new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp){
                                                    if (mp != null) {
                                                        mp.release();
                                                    }
                                                }
                                            }
                                    );
                        }
                }
            }
        }

    }

    /**
     * Opens one statistics view, using the position directly as STATICS_TYPE 0 to 3 with a
     * matching title.
     */
    public void showStatics(int position) {

        // Both fields are cleared before the save check. A true result from savePedometerState, or
        // a position outside 0 to 3, therefore leaves currentFragment null, and the update
        // receiver then refreshes nothing.
        currentFragment = null;
        homeFragment = null;

        if (AppUtils.savePedometerState(this)){
            return;
        }

        String title = getString(R.string.app_name);

        switch (position){
            case 0:
                currentSection = position;
                currentFragment = new StatisticsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("STATICS_TYPE", 0);
                currentFragment.setArguments(bundle);
                //aqui debo de mandar a inicializar el estadistico a steps
                title = getString(R.string.title_statics);
                break;
            case 1:
                currentSection = position;
                currentFragment = new StatisticsFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("STATICS_TYPE", 1);
                currentFragment.setArguments(bundle1);
                //aqui debo de mandar a inicializar el estadistico a Distance
                title = getString(R.string.title_distance_statics);
                break;
            case 2:
                currentSection = position;
                currentFragment = new StatisticsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("STATICS_TYPE", 2);
                currentFragment.setArguments(bundle2);
                //aqui debo de mandar a inicializar el estadistico a Calories
                title = getString(R.string.title_calories_statics);
                break;
            case 3:
                currentSection = position;
                currentFragment = new StatisticsFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("STATICS_TYPE", 3);
                currentFragment.setArguments(bundle3);
                //aqui debo de mandar a inicializar el estadistico a Weight Loss
                title = getString(R.string.title_weight_statics);
                break;
            default: break;
        }

        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, currentFragment);
            fragmentTransaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Only values 1 to 6 open a store page; any other value does nothing.
     */
    public void openStoreLink(int selected){

        switch(selected){
            case 1:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.waterapp.app");
                break;
            case 2:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.bodytastic.pushups");
                break;
            case 3:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.bodytastic.squats");
                break;
            case 4:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.bodytastic.abs");
                break;
            case 5:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.bodytastic.burpees");
                break;
            case 6:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.mirebex.iwalktoo.pro");
                break;
        }

    }

    public void openSocialLink(int selected){

        // Starts with the same link as case 1, so any unknown value still opens that page.
        String link = "https://www.facebook.com/exampleapp";

        switch(selected){
            case 1:
                link = "https://www.facebook.com/exampleapp";
                break;
            case 2:
                link = "https://twitter.com/ExampleApp";
                break;
            case 3:
                link = "https://www.instagram.com/exampleapp/";
                break;
            case 4:
                link = "https://plus.google.com/u/0/000000000000000000000";
                break;
        }

        AppUtils.openUrl(this, link);
    }

    /**
     * Labels each radio button from lang_arr by its child index, so the array needs at least as
     * many entries as the group has children. It checks the child whose index equals
     * savedLanguage.
     */
    public void showLanguageDialog(int savedLanguage) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.popup_language);
        dialog.setCancelable(true);

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final RadioGroup languageGroup = (RadioGroup) dialog.findViewById(R.id.rgLang);

        List<View> radioBtnList = new ArrayList<View>();

        String[] langName = this.getResources().getStringArray(R.array.lang_arr);

        for (int i = 0; i < languageGroup.getChildCount(); i++) {
            RadioButton child = (RadioButton)languageGroup.getChildAt(i);
            child.setText(langName[i]);

            if (i == savedLanguage){
                child.setChecked(true);
            }
        }

        dialog.show();

        Button okBtn = (Button) dialog.findViewById(R.id.btnOk);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = 0;
                // Only radioButton2 maps to 1; any other choice, or none, maps to 0, and
                // setLanguage then recreates the activity.
                switch(languageGroup.getCheckedRadioButtonId()){
                    case R.id.radioButton2:
                        selected = 1;
                        break;
                }
                setLanguage(selected);
                // Close dialog
                dialog.dismiss();
            }
        });

    }

    /**
     * last_reward_won indexes rewards_kiip_id, so that array must cover every goal index
     * checkRewards can store. A negative value means no reward yet, and nothing is logged.
     */
    public void showKiipReward(){
        int lastReward = PreferenceHelper.getDefaultInt(this, "last_reward_won");
        if (lastReward >= 0){
            String[] rewardsIds = getResources().getStringArray(R.array.rewards_kiip_id);
            AppSetup.logEvent(rewardsIds[lastReward], 0, this);
        }
    }


    /**
     * Passes current = 2 and from_home = true, then finishes this activity so that back does not
     * return to it.
     */
    public void openWelcome(){
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("current", 2);
        intent.putExtra("from_home", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmain);
        // Runs on every creation, including the recreation after a language change; a repeated
        // startService reaches the already running service.
        startService(new Intent(this, SensorService.class));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar is used below and in
        // showSection.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        drawer.setItemListener(this);

        // Goes through savePedometerState like any navigation, so a true result leaves the
        // container empty at launch.
        showSection(0);

        checkProfile();

        updateFilter = new IntentFilter();
        updateFilter.addAction("com.mirebex.pedometer.pro.updateUI");

        AppSetup.initActivity(this);
        AppSetup.initContext(this);
        AppSetup.initCore();
        // The bundle is null on a fresh start and holds the saved state after recreation.
        AppSetup.restoreState(savedInstanceState, this);

       analytics = FirebaseAnalytics.getInstance(this);
    }

    private FirebaseAnalytics analytics;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // To manage the Appbar items
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // To manage the Appbar items
        int id = item.getItemId();

        // The share and pro app bar items reuse the actions of drawer positions 4 and 6.
        if (id == R.id.share) {
            shareApp();
            return true;
        }
        if (id == R.id.pro) {
            openStoreLink(6);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Paired with registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, before the receiver is registered and the tip
        // check runs.
        DateTracker.setUpdateEnabled(true);
        registerReceiver(updateReceiver, updateFilter);
        // Called on every resume, but showTipDialog shows a tip only once per day.
        showTipDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DateTracker.refreshDate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Log.isLoggable keeps the verbose message off unless that tag's level is enabled.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Starting and binding service");
        }

        AppSetup.initAnalytics();
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppSetup.initCrashReporting();
    }
}
