/*
 * Reads every row of the MediaStore video table in the order AppPrefs saves for videos. Each row
 * becomes an Album2, by column index. A null cursor gives an empty list, and an opened cursor is
 * always closed.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Album2;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;

import java.util.ArrayList;

/**
 * Loads the videos of the MediaStore, in the video order saved in AppPrefs.
 */
public final class VideoLoader {

	public static ArrayList<Album2> getVideos(final Context context) {
		// Called only for its effect, before the static sort-order read.
		AppPrefs.getInstance(context);
		final Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED,
						MediaStore.Video.Media.DURATION },
				null, null, AppPrefs.getVideoSortOrder());
		final ArrayList<Album2> videos = new ArrayList<Album2>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Album2's constructor takes fileName before title, so fileName gets the TITLE
				// column and title gets DISPLAY_NAME. VideoAdapter therefore shows the display
				// name.
				videos.add(new Album2(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return videos;
	}
}
