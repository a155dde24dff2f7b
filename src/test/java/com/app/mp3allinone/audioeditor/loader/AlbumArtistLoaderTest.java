/*
 * Checks the album and artist loaders, and the per-album and per-artist song lists, against the
 * Library media. The sort orders are fixed through SortPrefs, with keys chosen so that First comes
 * before Second and Ann before Bob.
 */
package com.app.mp3allinone.audioeditor.loader;

import static com.app.mp3allinone.audioeditor.loader.Library.titles;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Album;
import com.app.mp3allinone.audioeditor.model.Genre;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtistLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void albumsAndArtistsCountTheirSongs() {
        Library.index();
        // SortPrefs is given a context before its static putString calls.
        SortPrefs.getInstance(context);
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.ALBUM_KEY);
        SortPrefs.putString("artist_sort_order", MediaStore.Audio.Artists.ARTIST_KEY);
        SortPrefs.putString("album_song_sort_order", "track, title_key");
        SortPrefs.putString("artist_song_sort_order", "title_key");

        List<Album> albums = AlbumLoader.getAlbums(AlbumLoader.makeAlbumCursor(context));
        assertEquals(2, albums.size());
        Album first = albums.get(0);
        Album second = albums.get(1);
        assertEquals("First", first.name);
        assertEquals("Ann", first.artist);
        // First holds only a.mp3, while Second holds b.mp3 (2010) and c.mp3 (2003). Second's year
        // of 2003 is therefore the smallest year among its songs.
        assertEquals(1, first.songCount);
        assertEquals(2001, first.year);
        assertEquals("Second", second.name);
        assertEquals(2, second.songCount);
        assertEquals(2003, second.year);

        List<Genre> artists = ArtistLoader.getAllArtists(context);
        assertEquals(2, artists.size());
        Genre ann = artists.get(0);
        Genre bob = artists.get(1);
        assertEquals("Ann", ann.name);
        assertEquals(2, ann.duration);
        assertEquals(2, ann.songCount);
        assertEquals("Bob", bob.name);
        assertEquals(1, bob.duration);
        assertEquals(1, bob.songCount);
        assertEquals(ann.id, first.albumId);

        // Second's songs come in track order: Charlie is track 1 and Bravo track 2. Charlie is
        // Bob's song, which shows that each song keeps its own artist rather than the album's.
        List<Song> secondSongs = AlbumSongs.albumSongs(context, second.id);
        assertEquals("Charlie Bravo", titles(secondSongs));
        assertEquals("Bob", secondSongs.get(0).artistName);
        // Ann's songs are ordered by title: Alpha on First, then Bravo on Second.
        List<Song> annSongs = ArtistSongs.artistSongs(context, ann.id);
        assertEquals("Alpha Bravo", titles(annSongs));
        assertEquals("Second", annSongs.get(1).albumName);
    }
}
