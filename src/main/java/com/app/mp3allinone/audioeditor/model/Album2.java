/*
 * Holds one video row as VideoLoader reads it: the id, two names, the file path, the size, two
 * dates and the duration. VideoAdapter formats the duration as milliseconds. All fields are final,
 * and the -1 values of the empty form show as 00:00 in the adapter.
 */
package com.app.mp3allinone.audioeditor.model;

/**
 * Video record; the no-argument form fills every field with -1 or "".
 */
public final class Album2 {
	public final long id;
	public final String fileName;
	public final String title;
	public final String path;
	public final long size;
	public final long dateAdded;
	public final long dateModified;
	public final long duration;

	public Album2() {
		this(-1, "", "", "", -1, -1, -1, -1);
	}

	public Album2(final long id, final String fileName, final String title, final String path, final long size,
			final long dateAdded, final long dateModified, final long duration) {
		this.id = id;
		this.fileName = fileName;
		this.title = title;
		this.path = path;
		this.size = size;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.duration = duration;
	}
}
