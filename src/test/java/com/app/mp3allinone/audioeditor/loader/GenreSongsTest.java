/*
 * Checks the genre list and a genre's songs on the Library media, where a.mp3 and b.mp3 are Rock
 * and c.mp3 is Jazz.
 */
package com.app.mp3allinone.audioeditor.loader;

import static com.app.mp3allinone.audioeditor.loader.Library.titles;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.mp3allinone.audioeditor.model.FolderEntry;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenreSongsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void genresListTheirSongs() {
        Library.index();
        // Genres come in name order, with Jazz before Rock, and only genres that have songs
        // appear.
        List<FolderEntry> genres = AllSongLoader.loadAll(context);
        assertEquals(2, genres.size());
        assertEquals("Jazz", genres.get(0).name);
        assertEquals("Rock", genres.get(1).name);

        int rock = genres.get(1).songCount;
        assertEquals(2, GenreSongs.genreSongCount(context, rock));
        List<Song> songs = GenreSongs.genreSongs(context, rock);
        // The genre's songs are sorted in Song's own order before the titles are compared.
        Collections.sort(songs);
        assertEquals("Alpha Bravo", titles(songs));
        assertEquals("Ann", songs.get(0).artistName);
        assertEquals("First", songs.get(0).albumName);
    }
}
