/*
 * Collects helpers used across the pedometer: unit and distance arithmetic, day-boundary and
 * day-label math over Date and Calendar, chart and goal scaling against Constants.stepThresholds,
 * and thin wrappers around Android intents, notifications, fonts, files and wake locks. Stored
 * values go through PreferenceHelper: its private store for tips, sound, language, start time and
 * pedometer state, and its default-preference statics for rewards. Step totals come from
 * DatabaseHelper records keyed by local midnight as produced by getDayStartMillis, so any query
 * date must be normalized the same way.
 */
package com.mirebex.pedometer.pro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.activity.HomeFragment;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility class, holds general usage logic, shit that belongs nowhere else.
 *
 */
public class AppUtils
    {
        private static AppUtils instance = null;

        /**
         * Read by Logger.log on every call; setting it to false silences both Logcat and stdout
         * output from Logger.
         */
        public static boolean loggingEnabled = true;

        /**
         * Chosen once when the class loads, from the default locale at that moment: 1.7 ft with "ft"
         * for US, 52 with "cm" for any other locale, both stored in centimetres as every step size
         * is; a later locale change does not update these values.
         */
        public final static float defaultHeight = Locale.getDefault().equals(Locale.US) ? (float) feetToCentimeters(1.7) : 52;
        public final static String distanceUnit = Locale.getDefault().equals(Locale.US) ? "ft" : "cm";
        /**
         * Used by calculateCalories for the cm and ft branches respectively: kcal per kg and km,
         * and per lb and mile.
         */
        private static double calorieFactorCm = .708;
        private static double calorieFactorFt = .517;
        private static double strideFactorA = 1.02784823;
        private static double strideFactorB = .75031498;

    /**
     * Get max steps available to receive reward
     * @param rewardNumber - number of reward
     * @return max available steps
     */
    public static float getStepLimit(int rewardNumber)
    {
        // Reward 0 gives 1000, 1 gives 500, 2 or 3 give 200, and every other number, negatives
        // included, gives 10000.
        if(rewardNumber == 0)
        {
            return 1000;
        }
        else if(rewardNumber == 1)
        {
            return 500;
        }
        else if(rewardNumber == 2 || rewardNumber == 3)
        {
            return 200;
        }
        else
        {

            return 10000;
        }
    }

        public static double multiplyBy100000(Double value)
        {
            // Unboxes the Double, so a null argument throws a NullPointerException.
            return (value * 100000d);
        }

        /**
         * Calculate the calories burned over the distance of the steps, from the step size
         * @param context - application context
         * @param numberOfSteps - number of steps
         * @param weight - weight, in kg for the cm unit and in lb for ft
         * @return calories in kcal
         */

        public static float calculateCalories(Context context, int numberOfSteps, int weight)
        {


            // Any unit other than "cm" (compared case-insensitively) takes the feet branch; a null
            // unit throws when equalsIgnoreCase is called on it.
            String stepsUnit = AppSettings.getStepsUnit(context);
            float stepSize = AppSettings.getStepsSize(context);

            float calories = 0;

            if (stepsUnit.equalsIgnoreCase("cm")) {
                // Example: 1000 steps, step size 70, weight 1 gives 0.708 * 1 * 1000 * 70 / 100000
                // = 0.4956.
                calories = (float) (
                        0.0f
                                + (calorieFactorCm * weight * numberOfSteps * stepSize) / 100000d);
            } else {
                // The step size is in centimetres too: divides by 160934.4, the number of
                // centimetres in a mile, with the .517 factor in place of .708.
                calories = (float) (
                        0.0f
                                + (calorieFactorFt * weight * numberOfSteps * stepSize) / 160934.4d);
            }


            return calories;
        }

        //returns next highest number to make better ceilings for chart
        public static float getChartMax(ArrayList<Hashtable<String, String>> records) {
            float maxF = 0.0f;

            for (Hashtable<String, String> rec : records) {
                // The raw Hashtable cast lets a Float be read from a map typed as String values; a
                // value stored under "B_TIME" as a String would throw ClassCastException.
                final float f = (Float) ((Hashtable) rec).get("B_TIME");
                // maxF starts at 0, so an empty list or all-negative values leave the maximum at
                // 0.
                maxF = (maxF < f) ? f : maxF;
            }

            final int maxI = (int) maxF;
            final String maxS = Integer.toString(maxI);
            // Rounds up to one more than the leading digit at the magnitude of the maximum: 347.5
            // gives "347", top 3, factor 100, result 400.
            int top = Integer.parseInt(maxS.substring(0, 1));
            int factor = 1;
            for (int i = 1; i < maxS.length(); i++) {
                factor *= 10;
            }
            // Single-digit maxima still get a factor of 10: a maximum of 7 gives 80, and an empty
            // list gives 10.
            if (factor < 10) {
                factor = 10;
            }


            top++;


            return top * factor;
        }



        /**
         * Get number of steps for a particular date.
         * @param c - context
         * @param date - date to sum the steps of
         * @return number of steps
         */
        public static int getStepsForDate(Context c, Date date) {
            int totalSteps = 0;

            final DatabaseHelper dbManager = DatabaseHelper.getInstance(c);
            // Records are looked up by the local midnight of the date, so any time of day on that
            // date gives the same total.
            List<StepRecord> records = dbManager.getStepRecordsOnDate(getDayStartMillis(date));

            for (StepRecord r : records) {
                totalSteps += r.getSteps();
            }

            return totalSteps;
        }

        public static int indexOfIgnoreCase(String[] a, String s) {
            for (int i = 0; i < a.length; i++) {
                if (a[i].equalsIgnoreCase(s)) {
                    return i;
                }
            }
            // A missing match returns 0, the same as a match at the first element, so the caller
            // cannot tell them apart; a null element throws.
            return 0;
        }

        public static long getTodayStartMillis() {

            // Uses the default time zone, so the result is local midnight today in epoch
            // milliseconds.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(System.currentTimeMillis());

            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);

            long dayStart = day.getTimeInMillis();
            return dayStart;

        }

        public static long getDayStartMillis(Date date) {

            Calendar day = Calendar.getInstance();
            // Same truncation as getTodayStartMillis, applied to the given date; a null date
            // throws.
            day.setTimeInMillis(date.getTime());

            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);

            long dayStart = day.getTimeInMillis();
            return dayStart;

        }

        public static Uri saveShareImage(Context context, Bitmap bitmap){
            File file;
            Uri uri = null;

            try {
                // The name carries the current time in milliseconds, so repeated shares write new
                // files instead of replacing earlier ones.
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 70 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                stream.close();
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Stays null when writing fails, so callers must check the result before sharing.
            return uri;
        }

        public static MaterialNumberPicker createNumberPicker(Context context, String[] numbers, int selectedIndex){
            MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                    .minValue(0)
                    .maxValue(1)
                    .defaultValue(selectedIndex)
                    .backgroundColor(Color.WHITE)
                    .separatorColor(Color.parseColor("#EBEBEB"))
                    .textColor(Color.BLACK)
                    .textSize(20.0f)
                    .enableFocusability(false)
                    .wrapSelectorWheel(true)
                    .build();

            // The labels are set after the builder has received the selected index, so the index
            // must be valid for this array.
            numberPicker.setDisplayedValues(numbers);

            return numberPicker;
        }

        public static String formatDuration(long duration) {

            // The input is in seconds and hours wrap at 24, so days are dropped: 3725 gives
            // "01:02:05", 125 gives "02:05", and 86465 gives "01:05".
            long hours = TimeUnit.SECONDS.toHours(duration) % 24;
            long minutes = TimeUnit.SECONDS.toMinutes(duration) % 60;
            long seconds = TimeUnit.SECONDS.toSeconds(duration) % 60;

            String timerFormat = hours > 0 ?
                    String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                    String.format("%02d:%02d", minutes, seconds);

            return timerFormat;
        }


        public static String getDayLabel(Date date, Context context) {
            String result = "";

            // daysSince counts whole elapsed 24-hour periods, so a date from late yesterday less
            // than 24 hours ago is labelled today.
            final int daysDifference = daysSince(date);

            if (daysDifference < 0) {
                // A future date makes daysSince return -1, which shows as "---".
                return "---";
            }
            if (daysDifference == 0) {
                result = context.getResources().getString(R.string.today_text);
            } else if (daysDifference == 1) {
                result = context.getResources().getString(R.string.yesterday_text);
            } else if (daysDifference > 1) {
                result = String.format(context.getResources().getString(R.string.days_ago_text), daysDifference);
            } else {
                result = context.getResources().getString(
                        R.string.today_text);
            }
            return result;

        }

        public static String formatDate(Date date, String dateFormat) {
            // A new formatter is built on each call in the default locale, so the same pattern can
            // print differently on other devices.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            return simpleDateFormat.format(date);
        }

        public static Date addDays(Date date, int days) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // A negative count moves back; Calendar rolls over month and year limits, e.g. March 1
            // minus 1 gives the last day of February.
            cal.add(Calendar.DATE, days); //minus number would decrement the days
            System.out.println("Date after decrement: " + cal.getTime());
            return cal.getTime();
        }

        public static Date stepDay(Date date, boolean next){
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Moves exactly one calendar day forward when next is true, otherwise one day back,
            // keeping the time of day.
            final int diff = next ? 1 : -1;
            cal.add(Calendar.DATE, diff); //minus number would decrement the days
            System.out.println("Date after decrement: " + cal.getTime());
            return cal.getTime();
        }

        public static void saveTipsIndex(Context c, int idx) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            // Saved in the private "GETUPAPP_KEY" store, not in the default preferences.
            preferenceHelper.putInt("TIPS_INDEX_KEY", idx);
        }

        public static void saveStartTime(Context c, long startTime) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            preferenceHelper.putLong("PEDOMETER_START_TIME_KEY", startTime);
        }

        public static void applyFont(Context context, TextView textView, String fontName) {
            try {

                // Looks the font up under assets/fonts; a missing or bad file is caught and the
                // TextView keeps its current typeface.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                textView.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void saveLanguage(Context context, String code) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            preferenceHelper.putString("LANG_KEY", code);
        }

        public static void sendMail(Context c, String address, int subject) {
            try {

                String addresses[] = new String[1];
                addresses[0] = address;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, addresses);
                // The chooser lets the user pick a mail app; if no activity can handle it, the
                // exception is swallowed and nothing happens.
                c.startActivity(Intent.createChooser(i, "Send mail"));
            } catch (ActivityNotFoundException e) {

            }
        }

        public static void savePedometerState(Context c, boolean state) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            preferenceHelper.putBoolean("PEDOMETER_STATE_KEY", state);
        }

        /**
         * Keeps the pedometer's running flag and the running StepRecord; true only when they could
         * not be written to storage.
         */
        public static boolean savePedometerState(Context c) {
            StepRecord.getInstance(c).save(c);
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            return !preferenceHelper.editor.putBoolean("PEDOMETER_STATE_KEY", isPedometerRunning(c)).commit();
        }

        public static boolean isFirstTipToday(Context context) {
            String today = AppUtils.getTodayDateString();
            PreferenceHelper ph = new PreferenceHelper(context);
            // Compares "yyyy-MM-dd" strings, so the first call on a calendar day stores the date
            // and returns true and later calls that day return false; the check itself writes
            // state.
            if (today.equalsIgnoreCase(ph.getStringOrEmpty("TIPS_DATE"))) {
                return false;
            } else {
                ph.putString("TIPS_DATE", today);
                return true;
            }
        }

        public static double toMiles(Double distance) {

            // Converts kilometers to miles.
            return distance * 0.621371;
        }

        public static int getStepGoal(int idx) {
            // Any index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
            return Constants.stepThresholds[idx];
        }


        public static int daysSince(Date date){
            int dayCount = -1;
            // The difference is counted in full 24-hour periods, not calendar days; a negative
            // difference (a date in the future) returns -1.
            long diffTime = new Date().getTime() - date.getTime();

            if(diffTime < 0) return -1;

            dayCount = (int) TimeUnit.MILLISECONDS.toDays(diffTime);

            return dayCount;
        }

        public static String getTodayDateString(){
            return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        }

        public static String getSavedLanguage(Context context) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            String savedLang = preferenceHelper.getStringOrEmpty("LANG_KEY");
            // An empty stored value maps to null, so callers get null both when nothing was saved
            // and when an empty code was saved.
            return savedLang.length() > 0 ? savedLang : null;
        }

        public static void saveSoundIndex(Context c, int index) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            preferenceHelper.putInt("SOUND_INDEX_KEY", index);
        }

        public static void openUrl(Context c, String url) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app can open the URL the exception is swallowed, so the call quietly does
                // nothing.
                c.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
            }
        }

        public static double toKilometers(Double distance) {
            // Converts miles to kilometers.
            return distance * 1.60934;
        }

        public static int findGoalIndex(int goal) {

            boolean found = false;
            int i = 0;
            while (!found && i < Constants.stepThresholds.length) {

                // Stops at the first threshold strictly greater than the goal.
                found = (Constants.stepThresholds[i] > goal);
                if (!found) {
                    i++;
                }

            }

            // Returns the index of the largest threshold not above the goal: 8000 stops at index 3
            // (12000) and returns 2; 45000 runs past the end and returns 7; a goal below 2000
            // returns -1.
            return i > Constants.stepThresholds.length - 1 ? Constants.stepThresholds.length - 1 : i - 1;
        }


        public static void showStepNotification(Context context, int stepCount) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            final DatabaseHelper dbManager = DatabaseHelper.getInstance(context);
            // Today's midnight is normalized twice, which gives the same key used by
            // getStepsForDate.
            final StepRecord record = dbManager.getStepsOnDate(AppUtils.getDayStartMillis(new Date(AppUtils.getTodayStartMillis())));
            // The two ints are added before any string joins them, so 300 stored plus 1200
            // recorded shows "1500" followed by the steps_of text and the goal.
            String stepsFormatted = preferenceHelper.getInt("S_STEPS_KEY") + record.getSteps() + " " + context.getString(R.string.steps_of) + " " + AppSettings.getGoal(context);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notif);


            // Tapping the button sends a broadcast to HomeFragment.PedometerReceiver, using
            // request code 0 and flags 0.
            views.setOnClickPendingIntent(R.id.btnPlayPause, PendingIntent.getBroadcast(context, 0, new Intent(context, HomeFragment.PedometerReceiver.class), 0));
            views.setTextViewText(R.id.tvAppName, stepsFormatted);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.notify_title))
                            .setContentText(stepsFormatted)
                            .setOngoing(true)
                            .setContent(views)
                            .setColor(Color.BLACK);


            Notification notif = mBuilder.build();

            // A fixed id of 1 means each call replaces the earlier step notification instead of
            // adding a new one.
            mNotificationManager.notify(1, notif);
        }

        public static boolean isPedometerRunning(Context c) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            // Returns false when savePedometerState has never been called.
            return preferenceHelper.getBoolean("PEDOMETER_STATE_KEY");
        }

        public static double toFeet(Double distance) {
            // Converts centimeters to feet.
            return distance * 0.0328084;
        }

        public static int getAndIncrementTipsIndex(Context c) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            // The first call returns 0 and stores 1; the read and the write are separate steps, so
            // two callers at the same time can get the same index.
            int current = preferenceHelper.getInt("TIPS_INDEX_KEY");
            saveTipsIndex(c, current + 1);
            return current;
        }

        public static double feetToCentimeters(Double feet) {
            // Converts feet to centimeters.
            return feet * 30.48;
        }

        public static int getSoundIndex(Context c) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(c);
            return preferenceHelper.getInt("SOUND_INDEX_KEY");
        }

        public static void cancelNotifications(Context c) {
            NotificationManager mNotificationManager = (NotificationManager) c
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes every notification this app has posted, not only the step notification.
            mNotificationManager.cancelAll();
        }

        public static boolean hasStepSensor(Context c) {
            boolean hasSensor = false;
            try {
                // Needs API 19 or later and the step-counter system feature; any exception leaves
                // the result false.
                hasSensor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        c.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER));
            } catch (Exception e) {
            }
            return hasSensor;
        }

        public static PowerManager.WakeLock newWakeLock(Context c) {
            PowerManager powerManager = (PowerManager) c
                    .getSystemService(Context.POWER_SERVICE);

            // The lock is returned but not acquired, so the caller must acquire and release it.
            return powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "CoreServiceWakeLock");
        }

        public static int getRewardedCount(Context c) {
            boolean isWon = true;
            int count = 0;
            // Counts reward ids from 0 up to the first one not won; rewards won after a gap are
            // not counted.
            while (isWon && count < Constants.stepThresholds.length) {

                isWon = PreferenceHelper.isRewardWon(c,count);
                if (isWon) {
                    count++;
                }

            }

            // The result is capped at 7: with 0, 1 and 2 won it returns 3, and with 7 or all 8 won
            // it returns 7.
            return (count >= Constants.stepThresholds.length - 1) ? Constants.stepThresholds.length - 1 : count;
        }


    }
