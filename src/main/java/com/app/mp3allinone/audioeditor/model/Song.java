package com.app.mp3allinone.audioeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Song record that can be parcelled and sorted by title. Only year stays mutable.
 */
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

	@Override
	public int compareTo(final Object other) {
		final Song s2 = (Song) other;
		String s11 = this.title;
		String s12 = s2.title;

		s11 = s11.toLowerCase(Locale.ENGLISH);
		s12 = s12.toLowerCase(Locale.ENGLISH);

		if (s11.startsWith("the ")) {
			s11 = s11.substring(4);
		} else if (s11.startsWith("a ")) {
			s11 = s11.substring(2);
		}
		if (s12.startsWith("the ")) {
			s12 = s12.substring(4);
		} else if (s12.startsWith("a ")) {
			s12 = s12.substring(2);
		}

		return s11.compareTo(s12);
	}

	/**
	 * Placeholder song with -1 ids and numbers and empty strings.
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

		// Write order must match the read order in Song(Parcel) exactly, or fields shift into the
		// wrong slots.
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
	 * Reads fields in the same order writeToParcel writes them.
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
