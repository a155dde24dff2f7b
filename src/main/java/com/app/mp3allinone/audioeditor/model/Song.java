/*
 * Song record whose fields are all final except year; it can be passed through a Parcel and
 * compared by title. compareTo lowercases both titles and drops one leading "the " or "a " before
 * comparing. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.app.mp3allinone.audioeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class Song implements Parcelable, Comparable<Object> {
	public final long id;
	public final long albumId;
	public final long artistId;
	public final String title;
	public final String albumName;
	public final String artistName;
	public final String composer;
	public final int duration;
	public final String filePath;
	public final int trackNumber;
	public int year;

	/**
	 * Casts the argument to Song, so any other type throws ClassCastException. "The Wall" and
	 * "Wall" compare equal, and "A Day" sorts as "day".
	 */
	@Override
	public int compareTo(final Object other) {
		final Song otherSong = (Song) other;
		String title1 = this.title;
		String title2 = otherSong.title;

		// Locale.ENGLISH keeps lowercasing the same whatever the device locale is.
		title1 = title1.toLowerCase(Locale.ENGLISH);
		title2 = title2.toLowerCase(Locale.ENGLISH);

		// Only one article is removed, and "the " is checked first; a title starting "an " is left
		// as is.
		if (title1.startsWith("the ")) {
			title1 = title1.substring(4);
		} else if (title1.startsWith("a ")) {
			title1 = title1.substring(2);
		}
		if (title2.startsWith("the ")) {
			title2 = title2.substring(4);
		} else if (title2.startsWith("a ")) {
			title2 = title2.substring(2);
		}

		return title1.compareTo(title2);
	}

	/**
	 * Placeholder song with -1 for its numbers and "" for its strings.
	 */
	public Song() {
		super();
		id = -1;
		albumId = -1;
		artistId = -1;
		title = "";
		albumName = "";
		artistName = "";
		duration = -1;
		trackNumber = -1;
		filePath = "";
		year = -1;
		composer = "";
	}

	public Song(final long id, final long album, final long artist, final String title, final String artistName,
			final String albumName, final int duration, final int trackNumber, final String path, final int year,
			final String composer) {
		super();
		this.id = id;
		albumId = album;
		artistId = artist;
		this.title = title;
		this.albumName = albumName;
		this.artistName = artistName;
		this.duration = duration;
		this.trackNumber = trackNumber;
		filePath = path;
		this.year = year;
		this.composer = composer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {

		// This order must match the Parcel constructor exactly: album id, artist name, artist id,
		// album name, duration, id, title, path, track, year, composer.
		out.writeLong(albumId);
		out.writeString(artistName);
		out.writeLong(artistId);
		out.writeString(albumName);
		out.writeInt(duration);
		out.writeLong(id);
		out.writeString(title);
		out.writeString(filePath);
		out.writeInt(trackNumber);
		out.writeInt(year);
		out.writeString(composer);
	}

	/**
	 * Reads in the order writeToParcel writes, so changing one without the other puts values into
	 * the wrong fields.
	 */
	protected Song(final Parcel input) {
		albumId = input.readLong();
		artistName = input.readString();
		artistId = input.readLong();
		albumName = input.readString();
		duration = input.readInt();
		id = input.readLong();
		title = input.readString();
		filePath = input.readString();
		trackNumber = input.readInt();
		year = input.readInt();
		composer = input.readString();
	}

	public static final Creator<Song> CREATOR = new Creator<Song>() {
		@Override
		public Song createFromParcel(final Parcel in) {
			return new Song(in);
		}

		@Override
		public Song[] newArray(final int size) {
			return new Song[size];
		}
	};
}
