/*
 * Single instance over a private preferences file named "favorites", holding the favourite song
 * ids as decimal strings in a string set under "ids". Only removal is offered here. Each removal
 * reads the set, changes a copy, and writes it back only when the id was there.
 */
package com.app.mp3allinone.audioeditor.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the favourite songs in preferences.
 */
public final class FavoriteManager {

    private static FavoriteManager instance;
    private final SharedPreferences prefs;

    private FavoriteManager(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public static FavoriteManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an activity.
            instance = new FavoriteManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the song id from the favourites; an id that is not there changes nothing.
     */
    public void removeFavorite(long id) {
        // Copied because Android does not allow changing the set that getStringSet returns.
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
        if (ids.remove(String.valueOf(id))) {
            prefs.edit().putStringSet("ids", ids).apply();
        }
    }
}
