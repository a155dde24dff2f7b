/*
 * Builds the same small tagged library on a fresh device for every loader test, and joins song
 * titles into one string so an assertion can check order and contents together.
 */
package com.app.mp3allinone.audioeditor.loader;

import android.os.Environment;

import com.app.mp3allinone.audioeditor.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Device;
import phone.MediaFiles;

/**
 * The library the loader tests read: three songs of two albums and two artists, and one video.
 */
final class Library {

    /** Sets the device up, makes the files in the storage's Music folder and indexes them; returns the folder. */
    static File index() {
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // a.mp3 has no track tag. b.mp3 and c.mp3 share album Second but differ in artist, genre
        // and year, so tests can tell album, artist and genre grouping apart.
        MediaFiles.make(new File(dir, "a.mp3"), 1, "title=Alpha", "artist=Ann", "album=First", "genre=Rock",
                "date=2001");
        MediaFiles.make(new File(dir, "b.mp3"), 1, "title=Bravo", "artist=Ann", "album=Second", "genre=Rock",
                "date=2010", "track=2");
        MediaFiles.make(new File(dir, "c.mp3"), 1, "title=Charlie", "artist=Bob", "album=Second", "genre=Jazz",
                "date=2003", "track=1");
        // A video placed among the music, so audio loaders must leave it out and the video loader
        // must find it.
        MediaFiles.make(new File(dir, "clip.mp4"), 1, "title=Clip");
        Device.index(dir);
        return dir;
    }

    /**
     * Joins the titles with single spaces in list order. An empty list gives an empty string.
     */
    static String titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return String.join(" ", titles);
    }
}
