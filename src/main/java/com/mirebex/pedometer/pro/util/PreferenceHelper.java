/*
 * Reads and writes SharedPreferences in two separate stores. The static methods use the default
 * preferences for walk, swipe, reward and generic int values. An instance works on the private
 * "GETUPAPP_KEY" file through its own prefs and editor. A key written to one store is never seen
 * by the other, so a reader must use the same store as the writer. Every write ends with commit,
 * so it has been saved synchronously before the method returns.
 */
package com.mirebex.pedometer.pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Created once in the constructor and reused by every instance put method; each of those
     * commits at once, so no batched writes are left pending on it.
     */
    public SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Returns 0 when nothing has been stored, which is the same result as a stored 0.
     */
    public static int getWalkAdded(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getInt("walkAdded", 0);
    }


    public PreferenceHelper(Context c) {
        // MODE_PRIVATE keeps this file readable only by the app itself; getting the editor here
        // lets the put methods commit without creating one each time.
        prefs = c.getSharedPreferences("GETUPAPP_KEY", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static int getDefaultInt(Context ctx, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to -1 rather than 0, so a caller can tell an unset key from a stored zero.
        return prefs.getInt(key, -1);
    }

    public static void setDefaultInt(Context ctx, String key, int val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor sEditor = prefs.edit();
        sEditor.putInt(key, val);
        // commit writes synchronously and returns a success flag, which is ignored here.
        sEditor.commit();
    }

    public static void setWalkAdded(Context c, int walked) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("walkAdded", walked);
        editor.commit();
    }


    /**
     * SETTING SWIPE WALK
     **/

    public static int getSwipeWalk(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to 0 when no value has been stored.
        return prefs.getInt("swipeWalk", 0);
    }

    public static void setSwipeWalk(Context c, int n) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("swipeWalk", n);
        editor.commit();
    }


    /**
     * SETTING SWIPE TO TOTALS
     **/

    public static int getSwipeStatics(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to 0 when no value has been stored.
        return prefs.getInt("swipeStatics", 0);
    }

    public static void setSwipeStatics(Context c, int n) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("swipeStatics", n);
        editor.commit();
    }

    /**REWARDS**/

    public static void setRewardWon(Context c, int rewardId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the prefix plus the id, e.g. reward 3 is stored as "rewardIsWon_3"; a reward
        // can only be set to won here, never cleared.
        editor.putBoolean("rewardIsWon_" + rewardId, true);
        editor.commit();
    }

    public static boolean isRewardWon(Context c, int rewardId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns false for any id that was never set, which AppUtils.getRewardedCount uses to
        // stop counting.
        return prefs.getBoolean("rewardIsWon_" + rewardId, false);
    }


    public float getFloat(String key, float defaultValue) {

        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key) {
        // Falls back to 0 when the key is absent, as do getFloatValue and getBoolean with 0 and
        // false.
        return prefs.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }


    public String getString(String key, String defaultText) {
        return prefs.getString(key, defaultText);
    }


    public void putLong(String key, long value) {
        // Each instance put chains on the shared editor and commits right away.
        editor.putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public float getFloatValue(String key) {
        return prefs.getFloat(key, 0);
    }


    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }


    public void putFloat(String key, float value) {
        editor.putFloat(key, value).commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }


    public String getStringOrEmpty(String key) {
        // An absent key yields an empty string, which getSavedLanguage turns into null.
        return prefs.getString(key, "");
    }


    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);

    }


}
