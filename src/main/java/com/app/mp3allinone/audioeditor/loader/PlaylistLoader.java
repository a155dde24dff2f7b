/*
 * Reads all MediaStore playlists sorted by name and builds a Playlist for each row, with its song
 * count taken from VersionUtils. The cursor and the result list sit in static fields that each
 * call overwrites.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistLoader {
	/**
	 * Shared across calls, and set back to null after it is closed.
	 */
	private static Cursor cursor;
	
	/**
	 * Package-visible, and replaced by a new list at the start of each load, so lists returned
	 * earlier are left unchanged.
	 */
	static ArrayList<Playlist> playlists;

	public static List<Playlist> loadPlaylists(final Context context) {
		playlists = new ArrayList<Playlist>();
		cursor = queryPlaylists(context);
		if (cursor != null) {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					final long id = cursor.getLong(0);
					final String name = cursor.getString(1);
					// Runs one extra count per playlist while this cursor is still open.
					int songcount = VersionUtils.countPlaylistSongs(context, id);
					final Playlist pl = new Playlist(id, name, songcount);
					playlists.add(pl);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return playlists;
	}

	private static Cursor queryPlaylists(final Context context) {
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		// Column 0 is the id and column 1 the name, matching the reads above.
		return resolver.query(uri, new String[] { BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME }, null,
				null, MediaStore.Audio.PlaylistsColumns.NAME);

	}
}
