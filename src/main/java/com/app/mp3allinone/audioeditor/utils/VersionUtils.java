package com.app.mp3allinone.audioeditor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A set of unrelated static helpers: an API-level check, album art URIs, a count of playlist
 * songs, default output file names, and sharing a track through the system chooser. The playlist
 * count uses the same music-with-title filter as SongLoader.getAllSongs. Each query closes its
 * cursor or returns 0 when the cursor is null.
 */
public final class VersionUtils {

    /**
     * Where a queue handed to the player comes from.
     */
    public enum SongSortOrder {
        /**
         * NA is the only constant.
         */
        NA
    }

    /**
     * Runtime permissions apply from Android 6.0 (API 23).
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Builds a URI from the album id alone, under the external albumart path. It does not
        // check that art exists.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Number of music rows with a title in the playlist.
     */
    public static int countPlaylistSongs(Context context, long playlistId) {
        // Only the AUDIO_ID column is asked for, since only the row count is used.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''",
                null, null);
        if (cursor == null) {
            // A null cursor counts as an empty playlist.
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Default name of a new output file: the prefix and the current time, in letters, digits and '_'.
     */
    public static String generateFileName(String prefix) {
        // Locale.US keeps ASCII digits, which the filter below would otherwise strip.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The filter also removes spaces and punctuation inside the prefix, so "Mix 1!" becomes
        // "Mix1_" followed by the yyyyMMdd_HHmmss time. An empty prefix leaves a leading "_".
        return (prefix.trim() + "_" + time).replaceAll("[^A-Za-z0-9_]", "");
    }

    public static void shareTrack(Context context, long audioId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // The stream is the content URI of the MediaStore row, not a file path.
        share.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId));
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser. The null title
        // leaves the system's default title.
        context.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
