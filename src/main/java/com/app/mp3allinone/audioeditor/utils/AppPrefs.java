/*
 * Wraps the app's default SharedPreferences behind a lazily created singleton. getInstance must
 * run first, because only the constructor fills the static prefs field that every static helper
 * reads and writes; calling a helper earlier dereferences null. Writes go through apply, which
 * stores asynchronously.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

/**
 * shareprefen
 */
public final class AppPrefs {

    private ConnectivityManager connectivityManager = null;

    private static AppPrefs instance;
    public static SharedPreferences prefs;
    private static Context appContext;

    private AppPrefs(Context context) {
        appContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * should be called directly after creating this class and before any other usage
     */
    public static final AppPrefs getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null)
            instance = new AppPrefs(context.getApplicationContext());
        return instance;
    }

    public static void putString(String key, String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getVideoSortOrder() {
        // Falls back to "title" when no order has been saved.
        return prefs.getString("video_sort_order", "title");
    }

    public static void setPlaylistRefresh(boolean bool) {
        Editor editor = prefs.edit();
        editor.putBoolean("playlist_refresh", bool);
        editor.apply();
    }

    public static void setUpdateScreen(boolean bool) {
        Editor editor = prefs.edit();
        editor.putBoolean("UPDATE_SCREEN", bool);
        editor.apply();
        editor.commit();
    }


}
