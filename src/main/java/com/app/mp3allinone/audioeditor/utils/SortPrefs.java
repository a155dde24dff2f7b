/*
 * Singleton over the default SharedPreferences that stores and reads the album and song sort
 * orders. getInstance must run before the static methods, because only its constructor sets prefs.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

public final class SortPrefs{

    private ConnectivityManager connectivityManager = null;

    private static SortPrefs instance;
    public static SharedPreferences prefs;
    private static Context appContext;

    private SortPrefs(Context context) {
        appContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * should be called directly after creating this class and before any other usage
     */
    public static final SortPrefs getInstance(Context context) {
        if (instance == null)
            instance = new SortPrefs(context.getApplicationContext());
        return instance;
    }

    /**
     * Saves any key; the sort getters read "album_sort_order" and "song_sort_order" values written
     * through it.
     */
    public static void putString(String key, String value) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getAlbumSortOrder(){
        // Defaults are the MediaStore key columns, so an unset preference sorts albums by album
        // key and songs by title key.
        return prefs.getString("album_sort_order", MediaStore.Audio.Albums.ALBUM_KEY);
    }
    public static String getSongSortOrder(){
        return prefs.getString("song_sort_order", MediaStore.Audio.Media.TITLE_KEY);
    }
}
