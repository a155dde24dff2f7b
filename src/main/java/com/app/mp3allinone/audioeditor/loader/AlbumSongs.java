/*
 * Loads every titled song of one album from the MediaStore external audio table into Song objects,
 * ordered by the album sort string saved in SortPrefs.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import java.util.ArrayList;

public final class AlbumSongs {
	private static final long[] EMPTY_IDS = {};

	public static ArrayList<Song> albumSongs(final Context context, final long albumId) {
		final ContentResolver resolver = context.getContentResolver();
		SortPrefs.getInstance(context);
		// Falls back to track then title key when no sort order is saved; the value becomes the
		// query's ORDER BY.
		String sortstring = SortPrefs.prefs
				.getString("album_song_sort_order", "track, title_key");

		// The projection order fixes the indexes read below: 0 is the id, 6 the artist id, 7 the
		// file path and 9 the composer. Rows with empty titles are excluded.
		final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID,
				AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.DURATION,
				AudioColumns.TRACK, AudioColumns.ARTIST_ID, AudioColumns.DATA, AudioColumns.YEAR,
				AudioColumns.COMPOSER }, "title != '' AND album_id=" + albumId,
				null, sortstring);
		final ArrayList<Song> songs = new ArrayList<Song>();
		long songId;
		String songTitle;
		String artistName;
		String albumName;
		int songDuration;
		int trackNumber;
		String data;
		int year;
		String composer;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				songId = cursor.getLong(0);
				songTitle = cursor.getString(1);
				artistName = cursor.getString(2);
				albumName = cursor.getString(3);
				songDuration = cursor.getInt(4);
				trackNumber = cursor.getInt(5);
				data = cursor.getString(7);
				year = cursor.getInt(8);
				composer = cursor.getString(9);
				// Removes whole thousands from the track value, so 2005 becomes 5 and 1003 becomes
				// 3.
				while (trackNumber >= 1000) {
					trackNumber -= 1000;
				}
				final int artistid = cursor.getInt(6);
				final Song song = new Song(songId, albumId, artistid, songTitle, artistName, albumName, songDuration,
						trackNumber, data, year, composer);
				songs.add(song);
			} while (cursor.moveToNext());
		}
		// The cursor is closed after the loop, and a null cursor yields an empty list.
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}
}
