/*
 * Every public query here goes through getSongs. That method runs a selection against the
 * MediaStore audio table with one fixed eleven-column projection and builds a Song from each row.
 * The single-song lookups take the first row or return null. The folder query first selects by a
 * path prefix and then keeps only the files whose parent directory is the folder itself.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads songs from the MediaStore: the whole library, one song by id or path, or the songs of one folder.
 */
public final class SongLoader {

	/**
	 * Music rows with a title, in the song order saved in SortPrefs.
	 */
	public static ArrayList<Song> getAllSongs(final Context context) {
		SortPrefs.getInstance(context);
		// Leaves out rows not flagged as music and rows with an empty title.
		return getSongs(context, AudioColumns.IS_MUSIC + "=1 AND " + AudioColumns.TITLE + " != ''", null,
				SortPrefs.getSongSortOrder());
	}

	/**
	 * Returns null when the file has no MediaStore row.
	 */
	public static Song getSongFromPath(final String path, final Context context) {
		// The path is bound as an argument and must match the DATA column exactly. If several rows
		// match, the first one in the provider's order is used.
		final ArrayList<Song> songs = getSongs(context, AudioColumns.DATA + "=?", new String[] { path }, null);
		return songs.isEmpty() ? null : songs.get(0);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static Song getSongById(final Context context, final long id) {
		final ArrayList<Song> songs = getSongs(context, BaseColumns._ID + "=?", new String[] { String.valueOf(id) },
				null);
		return songs.isEmpty() ? null : songs.get(0);
	}

	/**
	 * Songs of the files directly in the folder (not in its subfolders), oldest first.
	 */
	public static ArrayList<Song> loadSongs(final Context context, final String dir) {
		// Going through File drops a trailing separator, so "/sdcard/Music/" and "/sdcard/Music"
		// build the same LIKE pattern and the same parent comparison.
		final String folder = new File(dir).getPath();
		// The prefix also matches files in subfolders, so this returns more rows than needed. The
		// sort is by DATE_ADDED ascending.
		final ArrayList<Song> songs = getSongs(context, AudioColumns.DATA + " LIKE ?",
				new String[] { folder + File.separator + "%" }, AudioColumns.DATE_ADDED);
		final ArrayList<Song> inFolder = new ArrayList<Song>();
		for (final Song song : songs) {
			// Keeps only direct children. With dir "/sdcard/Music", "/sdcard/Music/a.mp3" stays,
			// while "/sdcard/Music/Live/b.mp3" (parent "/sdcard/Music/Live") is dropped.
			if (folder.equals(new File(song.filePath).getParent())) {
				inFolder.add(song);
			}
		}
		return inFolder;
	}

	/**
	 * Gives the same result as loadSongs.
	 */
	public static ArrayList<Song> getSongsInFolder(final Context context, final String folderPath) {
		return loadSongs(context, folderPath);
	}

	private static ArrayList<Song> getSongs(final Context context, final String selection, final String[] args,
			final String sortOrder) {
		final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM,
						AudioColumns.DURATION, AudioColumns.TRACK, AudioColumns.ARTIST_ID, AudioColumns.ALBUM_ID,
						AudioColumns.DATA, AudioColumns.YEAR, AudioColumns.COMPOSER },
				selection, args, sortOrder);
		final ArrayList<Song> songs = new ArrayList<Song>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column order does not follow the constructor. Album id is column 7 and artist id
				// is column 6, then come title, artist, album, duration, track, data path, year
				// and composer.
				songs.add(new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
						cursor.getString(8), cursor.getInt(9), cursor.getString(10)));
			} while (cursor.moveToNext());
		}
		// A null cursor yields an empty list.
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}
}
