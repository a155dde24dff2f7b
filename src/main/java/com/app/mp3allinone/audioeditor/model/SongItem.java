/*
 * Has no constructor: every field starts at zero or null until it is assigned.
 */
package com.app.mp3allinone.audioeditor.model;

/**
 * Mutable work item for one song being mixed or merged.
 */
public final class SongItem {
	public long id;
	public int duration;
	public String title;
	public String artist;
	public String album;
	public String mimeType;
	public String filePath;
}
