/*
 * Reads every genre row, id and name, in the MediaStore default genre order. Each row becomes a
 * FolderEntry holding the name and the id narrowed to int. A null cursor gives an empty list, and
 * the cursor is always closed before returning.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.GenresColumns;

import com.app.mp3allinone.audioeditor.model.FolderEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the genres of the MediaStore as FolderEntry records: the name, and the genre id in songCount.
 */
public final class AllSongLoader {

	public static List<FolderEntry> loadAll(final Context context) {
		final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID, GenresColumns.NAME }, null, null,
				MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
		final ArrayList<FolderEntry> genres = new ArrayList<FolderEntry>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column 1 is the name and column 0 the id, matching the projection order.
				genres.add(new FolderEntry(cursor.getString(1), (int) cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return genres;
	}
}
