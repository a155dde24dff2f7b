/*
 * Immutable genre record; the empty constructor sets its numbers to -1 and its name to "".
 */
package com.app.mp3allinone.audioeditor.model;

public final class Genre {
	public final long id;
	public final String name;
	public final int songCount;
	public final int duration;

	public Genre() {
		super();
		id = -1;
		name = "";
		songCount = -1;
		duration = -1;
	}

	/**
	 * Duration is passed before songCount, the reverse of the field order.
	 */
	public Genre(final long id2, final String name, final int duration, final int songCount) {
		id = id2;
		this.name = name;
		this.songCount = songCount;
		this.duration = duration;
	}
}
