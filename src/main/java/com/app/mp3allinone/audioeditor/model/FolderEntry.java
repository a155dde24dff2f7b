/*
 * Immutable pair of a folder name and its song count; the empty constructor uses "" and -1.
 */
package com.app.mp3allinone.audioeditor.model;

public final class FolderEntry {
	public final String name;
	public final int songCount;

	public FolderEntry() {
		super();
		name = "";
		songCount = -1;
	}

	public FolderEntry(final String name, final int songCount2) {
		this.name = name;
		songCount = songCount2;
	}
}
