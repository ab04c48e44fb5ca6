/*
 * Wraps one private SharedPreferences file. Getters fall back to false, the empty string or 0 when
 * a key is absent. Setters save with commit, which writes synchronously before returning. hasKey
 * lets callers tell a stored value that equals the fallback from a missing key.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static String PREFS_NAME = "man_ride_suit_shared_prefs";

    private static SharedPreferences getPrefs(Context context) {
        // Every helper uses this one file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasKey(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    /**
     * Returns defaultVal only when the key is absent; getString is this method with the empty
     * string as the default.
     */
    public static String getStringOrDefault(Context context, String key, String defaultVal) {
        return getPrefs(context).getString(key, defaultVal);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }
}
