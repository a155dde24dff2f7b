package com.app.mp3allinone.audioeditor.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Changes the members of the media store's playlists.
 */
public final class PlaylistManager {

    /**
     * Single instance, holding the application context from getInstance.
     */
    private static PlaylistManager instance;
    private final Context context;

    private PlaylistManager(Context context) {
        this.context = context;
    }

    public static PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes the song from every playlist that holds it.
     */
    public void removeFromPlaylists(long id) {
        ContentResolver resolver = context.getContentResolver();
        // A null cursor leaves every playlist unchanged.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Each playlist has its own members table on the "external" volume. The selection
            // deletes every entry with this audio id, so a song listed twice goes entirely, and a
            // playlist without it changes nothing.
            resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(0)),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(id)});
        }
        cursor.close();
    }
}
