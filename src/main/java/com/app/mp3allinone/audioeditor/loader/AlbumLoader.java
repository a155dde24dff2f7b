/*
 * Queries the MediaStore album table and turns its rows into Album records. makeAlbumCursor builds
 * the query with a fixed six-column projection and the saved sort order. getAlbums reads that
 * cursor by column index, so the two methods have to keep the same column order.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;

import com.app.mp3allinone.audioeditor.model.Album;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the albums of the MediaStore, in the album order saved in SortPrefs.
 */
public final class AlbumLoader {

	public static Cursor makeAlbumCursor(final Context context) {
		// Called only for its effect, before the static sort-order read below.
		SortPrefs.getInstance(context);
		return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, AlbumColumns.ALBUM, AlbumColumns.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
						AlbumColumns.NUMBER_OF_SONGS, AlbumColumns.FIRST_YEAR },
				null, null, SortPrefs.getAlbumSortOrder());
	}

	/**
	 * Album.albumId holds the album's artist id. Closes the cursor; a null cursor yields an empty list.
	 */
	public static List<Album> getAlbums(final Cursor cursor) {
		final ArrayList<Album> albums = new ArrayList<Album>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The indices follow the projection above: 0 id, 1 album, 2 artist, 3 artist id, 4
				// song count, 5 first year.
				albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
						cursor.getInt(4), cursor.getInt(5)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return albums;
	}
}
