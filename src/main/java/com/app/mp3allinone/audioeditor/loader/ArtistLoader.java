/*
 * Queries the MediaStore artist table with the sort order saved under "artist_sort_order" and maps
 * each row into a Genre record by column index. A null cursor gives an empty list, and a cursor
 * that was opened is always closed before returning.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.ArtistColumns;

import com.app.mp3allinone.audioeditor.model.Genre;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the artists of the MediaStore as Genre records: id, name, album count (in duration) and song count.
 */
public final class ArtistLoader {

	public static List<Genre> getAllArtists(final Context context) {
		SortPrefs.getInstance(context);
		// Read straight from the static SortPrefs.prefs, which is why getInstance runs first.
		// ARTIST_KEY is used when nothing is saved.
		final String sortOrder = SortPrefs.prefs.getString("artist_sort_order", ArtistColumns.ARTIST_KEY);
		final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, ArtistColumns.ARTIST, ArtistColumns.NUMBER_OF_ALBUMS,
						ArtistColumns.NUMBER_OF_TRACKS },
				null, null, sortOrder);
		final ArrayList<Genre> artists = new ArrayList<Genre>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The indices follow the projection: 0 id, 1 artist name, 2 album count, 3 track
				// count.
				artists.add(new Genre(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return artists;
	}
}
