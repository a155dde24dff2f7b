/*
 * Immutable album record; the no-argument constructor sets every number to -1 and every string to
 * "".
 */
package com.app.mp3allinone.audioeditor.model;

public final class Album {
	public final long id;
	public final String name;
	public final String artist;
	public final long albumId;
	public final int songCount;
	public final int year;

	public Album() {
		super();
		id = -1;
		name = "";
		artist = "";
		albumId = -1;
		songCount = -1;
		year = -1;
	}

	/**
	 * The first argument becomes id, and albumId is passed separately.
	 */
	public Album(final long id2, final String name, final String artist, final long albumId, final int songCount,
			final int year) {
		id = id2;
		this.name = name;
		this.artist = artist;
		this.albumId = albumId;
		this.songCount = songCount;
		this.year = year;
	}
}
