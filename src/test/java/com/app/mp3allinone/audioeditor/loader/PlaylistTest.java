/*
 * Checks creating a playlist, adding songs to it and reading them back through the media store. It
 * also checks that members sharing a play order are renumbered once the playlist is read.
 */
package com.app.mp3allinone.audioeditor.loader;

import static com.app.mp3allinone.audioeditor.loader.Library.titles;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPlaylistKeepsItsSongsInPlayOrder() {
        Library.index();
        List<Song> songs = SongLoader.getAllSongs(context);
        long id = MusicPlayer.createPlaylist(context, "Mix");
        // A second playlist with a name already taken is refused with -1.
        assertEquals(-1, MusicPlayer.createPlaylist(context, "Mix"));
        // Songs are added in two calls: the third and first songs, then the second song. They must
        // come back as Charlie Alpha Bravo, so the second call's song must be placed after the
        // existing members.
        MusicPlayer.addToPlaylist(context, new ArrayList<>(Arrays.asList(songs.get(2), songs.get(0))), id);
        MusicPlayer.addToPlaylist(context, new ArrayList<>(songs.subList(1, 2)), id);

        assertEquals("Charlie Alpha Bravo", titles(PlaylistSongs.loadPlaylistSongs(context, id)));
        List<Playlist> playlists = PlaylistLoader.loadPlaylists(context);
        assertEquals(1, playlists.size());
        assertEquals("Mix", playlists.get(0).name);
        // songCount covers all three members across both calls.
        assertEquals(3, playlists.get(0).songCount);
    }

    @Test
    public void aRepeatedPlayOrderIsRenumbered() {
        Library.index();
        List<Song> songs = SongLoader.getAllSongs(context);
        long id = MusicPlayer.createPlaylist(context, "Twice");
        // Members are inserted straight into the store rather than through MusicPlayer, and both
        // get play order 5. The store takes playlist_id from the number in this URL.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        for (Song song : songs.subList(0, 2)) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.id);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 5);
            context.getContentResolver().insert(members, member);
        }

        // Both songs are still returned even though they share a play order.
        assertEquals(2, PlaylistSongs.loadPlaylistSongs(context, id).size());
        // Reads the stored play_order column, sorted ascending, to see what the load left behind.
        // The two members that both had 5 must now be 0 and 1.
        Cursor cursor = context.getContentResolver().query(members,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, "play_order");
        List<Integer> order = new ArrayList<>();
        while (cursor.moveToNext()) {
            order.add(cursor.getInt(0));
        }
        cursor.close();
        assertEquals(Arrays.asList(0, 1), order);
    }
}
