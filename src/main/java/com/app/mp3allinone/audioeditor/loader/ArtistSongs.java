/*
 * Loads every titled song by one artist from the MediaStore external audio table as Song objects.
 * They are ordered by the artist sort string in SortPrefs, or by title key when none is saved.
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
import java.util.List;

public final class ArtistSongs {
	private static final List<Song> cache = new ArrayList<Song>();

	public static ArrayList<Song> artistSongs(final Context context, final long artistId) {
		final ContentResolver resolver = context.getContentResolver();
		SortPrefs.getInstance(context);
		final String sortstring = SortPrefs.prefs
				.getString("artist_song_sort_order", "title_key");

		// Builds the where clause from the artist id; for example, id 7 gives "title != '' AND
		// artist_id=7".
		final String where = AudioColumns.TITLE + " != ''" + " AND " + AudioColumns.ARTIST_ID + "=" + artistId;
		// Column 6 here is the album id, whereas in AlbumSongs it is the artist id, and the index
		// reads below depend on this order.
		final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM,
						AudioColumns.DURATION, AudioColumns.TRACK, AudioColumns.ALBUM_ID, AudioColumns.DATA,
						AudioColumns.YEAR, AudioColumns.COMPOSER },
				where, null, sortstring);
		final ArrayList<Song> songs = new ArrayList<Song>();
		long songId;
		String songTitle;
		String artistName;
		String albumName;
		long albumid;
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
				// The album id is read with getInt and widened to long.
				albumid = cursor.getInt(6);
				data = cursor.getString(7);
				year = cursor.getInt(8);
				composer = cursor.getString(9);
				// Unlike AlbumSongs, track numbers are kept as stored, with no thousands removed.
				final Song song = new Song(songId, albumid, artistId, songTitle, artistName, albumName, songDuration,
						trackNumber, data, year, composer);
				songs.add(song);
			} while (cursor.moveToNext());
		}
		// A null cursor leaves the list empty.
		if (cursor != null) {
			cursor.close();
		}

		return songs;
	}
}
