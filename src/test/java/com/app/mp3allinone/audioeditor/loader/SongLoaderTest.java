/*
 * Checks SongLoader's full listing, its lookups by path and by id, the sort order taken from
 * SortPrefs and its folder listing. The data is the Library media plus rows entered directly, as
 * the app's tools enter saved files.
 */
package com.app.mp3allinone.audioeditor.loader;

import static com.app.mp3allinone.audioeditor.loader.Library.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheMusicWithTitleArtistAndAlbumInPlace() {
        File dir = Library.index();
        // The ringtone row keeps is_music at 0, and only the three music titles come back, so the
        // full song list leaves it out.
        addRow(new File(dir, "tone.mp3"), "Tone", "is_ringtone");
        SortPrefs.getInstance(context);
        // A descending title sort puts Charlie first, and switching to TITLE_KEY gives ascending
        // order.
        SortPrefs.putString("song_sort_order", "title_key DESC");
        assertEquals("Charlie Bravo Alpha", titles(SongLoader.getAllSongs(context)));
        SortPrefs.putString("song_sort_order", MediaStore.Audio.Media.TITLE_KEY);
        List<Song> songs = SongLoader.getAllSongs(context);
        assertEquals("Alpha Bravo Charlie", titles(songs));

        Song bravo = SongLoader.getSongFromPath(new File(dir, "b.mp3").getPath(), context);
        // The path lookup finds the same row as the list, carrying b.mp3's tags: artist Ann, album
        // Second and year 2010.
        assertEquals(songs.get(1).id, bravo.id);
        assertEquals("Ann", bravo.artistName);
        assertEquals("Second", bravo.albumName);
        assertEquals(2010, bravo.year);
        assertEquals("Bravo", SongLoader.getSongById(context, bravo.id).title);
        // A path or an id with no row gives null.
        assertNull(SongLoader.getSongFromPath(new File(dir, "none.mp3").getPath(), context));
        assertNull(SongLoader.getSongById(context, 999));
    }

    @Test
    public void aFolderListsItsOwnFilesOldestFirst() {
        File dir = Library.index();
        // A ringtone sits in the folder itself and a music file in a subfolder. The folder listing
        // includes the ringtone but not Deep, so it lists only files directly in the folder,
        // whatever their flags.
        addRow(new File(dir, "tone.mp3"), "Tone", "is_ringtone");
        addRow(new File(dir, "sub/deep.mp3"), "Deep", "is_music");
        ContentResolver resolver = context.getContentResolver();
        // These songs get date_added values 1000 to 1003 in this order, so oldest first means
        // Bravo, Tone, Alpha, Charlie. No title or file-name sort would produce that order.
        String[] oldestFirst = {"Bravo", "Tone", "Alpha", "Charlie"};
        for (int i = 0; i < oldestFirst.length; i++) {
            ContentValues added = new ContentValues();
            added.put(MediaStore.MediaColumns.DATE_ADDED, 1000 + i);
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, added, "title=?", new String[]{oldestFirst[i]});
        }
        assertEquals("Bravo Tone Alpha Charlie", titles(SongLoader.loadSongs(context, dir.getPath())));
        // The folder path with a trailing slash must give the same list.
        assertEquals("Bravo Tone Alpha Charlie", titles(SongLoader.getSongsInFolder(context, dir.getPath() + "/")));
    }

    /** A row as the app's tools enter a saved file. */
    private void addRow(File file, String title, String flag) {
        // Only the path, the title and one flag column set to true are given. The store derives
        // the file name, size, dates, keys and ids.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(flag, true);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }
}
