/*
 * Holds a playlist id and name; all three fields are final, so a changed count needs a new
 * instance.
 */
package com.app.mp3allinone.audioeditor.model;

/**
 * Immutable playlist record with its song count.
 */
public final class Playlist {
	public final long id;
	public final String name;
	public final int songCount;

	public Playlist(final long id, final String name, final int songCount) {
		this.id = id;
		this.name = name;
		this.songCount = songCount;
	}
}
