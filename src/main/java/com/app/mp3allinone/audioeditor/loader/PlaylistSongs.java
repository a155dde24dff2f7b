/*
 * Loads the songs of one MediaStore playlist in play order, first repairing the playlist when its
 * stored order looks inconsistent. It compares an unfiltered member count with a query for titled
 * members, and either a size mismatch or a repeated play_order marks the playlist broken. All
 * members are then deleted and reinserted with play_order equal to their row position, and the
 * list is queried again. Context, playlist id and the working cursor are static fields set on each
 * call, so every call shares them.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Song;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistSongs {
	/**
	 * Static fields that each loadPlaylistSongs call overwrites.
	 */
	private static Context context;
	private static Cursor cursor;
	private static long playlistId;

	public static List<Song> loadPlaylistSongs(final Context contextmv, final long playlistid) {
		final ArrayList<Song> songs = new ArrayList<Song>();
		PlaylistSongs.context = contextmv;
		PlaylistSongs.playlistId = playlistid;
		// Counts all members, while the main query below excludes empty titles, so untitled
		// members also make the two counts differ.
		final int expectedSize = countPlaylistMembers(PlaylistSongs.context, PlaylistSongs.playlistId);
		cursor = queryPlaylistMembers(PlaylistSongs.context, PlaylistSongs.playlistId);
		boolean isBroken = false;
		if (cursor != null) {
			// A size mismatch alone is enough to trigger the rewrite.
			isBroken = cursor.getCount() != expectedSize;
		}
		// A repeated play_order value means the playlist order is corrupt
		if (cursor != null && !isBroken && cursor.moveToFirst()) {
			final int col = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			// Rows arrive sorted by play_order, so a duplicate shows up as two equal neighbours;
			// for example, 0, 1, 1, 2 stops at the second 1.
			int lastId = -1;
			do {
				final int id = cursor.getInt(col);
				if (id == lastId) {
					isBroken = true;
					break;
				}
				lastId = id;
			} while (cursor.moveToNext());
		}
		if (isBroken) {
			// The open cursor serves as the source of audio ids, so it must be closed only after
			// the rewrite.
			rewritePlaylistOrder(PlaylistSongs.context, PlaylistSongs.playlistId, cursor);
			cursor.close();
			// Queries again so the list reflects the renumbered order.
			cursor = queryPlaylistMembers(PlaylistSongs.context, PlaylistSongs.playlistId);
		}
		long id1;
		String title;
		String artistname;
		long albumid;
		long artistid;
		String albumname;
		int duration;
		String data;
		int trackNumber;
		int year;
		String composer;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				{
					// Columns are looked up by name on each row rather than by fixed index.
					id1 = cursor
							.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
					title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
					artistname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
					albumid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
					artistid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));
					albumname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
					duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
					data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					trackNumber = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TRACK));
					year = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.YEAR));
					composer = cursor
							.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.COMPOSER));
					final Song song = new Song(id1, albumid, artistid, title, artistname, albumname, duration,
							trackNumber, data, year, composer);
					songs.add(song);

				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return songs;

	}

	private static void rewritePlaylistOrder(final Context context, final long playlistID,
			final Cursor cursor) {
		// Rebuilds the members table from the cursor's rows. Each row is reinserted with
		// play_order equal to its cursor position, so rows with audio ids 12, 40 and 40 become
		// play orders 0, 1 and 2. Members absent from the cursor are not reinserted.
		final int colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		final Uri playlisturi = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
		final ArrayList<ContentProviderOperation> positions = new ArrayList<ContentProviderOperation>();
		// The delete comes first in the batch, so the inserts rebuild the member list from empty.
		positions.add(ContentProviderOperation.newDelete(playlisturi).build());
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			do {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(playlisturi);
				builder = builder.withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER, cursor.getPosition());
				builder = builder.withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID, cursor.getLong(colidx));
				// Lets the provider yield after every hundredth insert, at positions 99, 199 and
				// so on.
				if ((cursor.getPosition() + 1) % 100 == 0) {
					builder = builder.withYieldAllowed(true);
				}
				positions.add(builder.build());
			} while (cursor.moveToNext());
		}
		try {
			// Exceptions from the batch are caught and ignored, and the caller queries again
			// either way.
			context.getContentResolver().applyBatch(MediaStore.AUTHORITY, positions);
		} catch (final RemoteException e) {
			
		} catch (final OperationApplicationException e) {
			
		}
	}

	/**
	 * Returns the total member count with no title filter, or 0 when the query returns null;
	 * finally closes the cursor on every path.
	 */
	private static int countPlaylistMembers(final Context context, final long playlistid) {
		final ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		try {
			final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
			c = resolver.query(uri, new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
					MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			if (c != null) {
				return c.getCount();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	private static Cursor queryPlaylistMembers(final Context context, final Long mPlaylistID) {
		final StringBuilder selection = new StringBuilder();
		// Excludes members with empty titles. Sorting by play_order lets the duplicate check
		// compare neighbouring rows.
		selection.append(MediaStore.Audio.AudioColumns.TITLE + " != ''");
		final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);
		final ContentResolver resolver = context.getContentResolver();
		return resolver.query(uri, new String[] { android.provider.BaseColumns._ID,
				MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM_ID,
				MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ALBUM,
				MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TRACK,
				MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.YEAR,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.AudioColumns.COMPOSER },
				selection.toString(), null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
	}
}
