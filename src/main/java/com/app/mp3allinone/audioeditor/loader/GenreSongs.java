/*
 * Lists the songs of one genre. It reads member ids from the MediaStore genre members table and
 * turns each id into a full Song through SongLoader. The same member query also serves the song
 * count.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Song;

import java.util.ArrayList;
import java.util.List;

public final class GenreSongs {
	private static final List<Song> cache = new ArrayList<Song>();

	public static ArrayList<Song> genreSongs(final Context context, final long genreID) {
		final Cursor cursor = queryGenreMembers(context, genreID);
		final ArrayList<Song> songs = new ArrayList<Song>();
		Song song;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				final long id = cursor.getLong(0);
				// Each member costs one further lookup through SongLoader, and its result is added
				// as returned.
				song = SongLoader.getSongById(context, id);
				songs.add(song);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	public static int genreSongCount(final Context context, final long genreID) {
		final Cursor cursor = queryGenreMembers(context, genreID);
		if (cursor != null) {
			// Counts the rows without reading them, and gives 0 when the query returns null.
			final int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	private static Cursor queryGenreMembers(final Context context, final long genreID) {
		final ContentResolver resolver = context.getContentResolver();
		// Queries the members table of the given genre on external storage, projecting only _ID.
		final Uri position = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
		return resolver.query(position, new String[] { BaseColumns._ID }, null, null, null);
	}
}
