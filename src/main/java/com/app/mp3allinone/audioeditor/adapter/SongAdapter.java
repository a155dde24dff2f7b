/*
 * Specialises SongAdapter2 so that a tap starts playback. The listener collects every song id of
 * the current list and hands them to MusicPlayer.playAll with the tapped position as the start
 * index. Tapping row 2 of five songs therefore queues all five and plays from the third.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.support.v7.app.AppCompatActivity;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.VersionUtils.SongSortOrder;

import java.util.ArrayList;

/**
 * Songs of a library list. Tapping a row plays the whole list from that row.
 */
public final class SongAdapter extends SongAdapter2 {
    /**
     * Set by the playlist screen to the playlist's id and name.
     */
    public long artistId;
    public String artistName;

    public SongAdapter(AppCompatActivity activity, ArrayList<Song> list, boolean isPlaylist, boolean isArtist, boolean isAlbum) {
        super(activity, list);
        songSelectListener = (song, position) -> {
            // Built at tap time from songs, so a list swapped in by setSongs is the one played;
            // ids and position share the same indexing.
            long[] ids = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                ids[i] = songs.get(i).id;
            }
            MusicPlayer.playAll(ids, position, SongSortOrder.NA);
        };
    }
}
