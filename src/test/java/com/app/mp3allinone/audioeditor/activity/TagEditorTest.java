/*
 * Builds a 3-second mp3 with title, artist, album and date tags, then opens the tag editor with
 * that file's Song passed as the "Song" extra. After Save, the test polls up to 200 rounds of 50
 * ms, about 10 seconds, until the editor finishes. The new values must then be in the file, read
 * through ffprobe, and in the song, album and artist loaders. A blank title must instead be
 * refused with a toast, leaving both the editor open and the file untouched.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.AlbumLoader;
import com.app.mp3allinone.audioeditor.loader.ArtistLoader;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    /**
     * Also used as the Context for the loaders and the Intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private File file;

    @Before
    public void setUp() {
        Device.setUp();
        file = MediaFiles.make(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 3,
                "title=Old", "artist=Someone", "album=Before", "date=1999");
        Device.index(file.getParentFile());
    }

    @Test
    public void savedTagsReachTheFileAndTheLibrary() throws Exception {
        MP_ALL_TagEditDetailActivity editor = open();
        set(editor, R.id.tag_title, "New Title");
        set(editor, R.id.tag_artist, "New Artist");
        set(editor, R.id.tag_album, "New Album");
        set(editor, R.id.tag_year, "2024");
        editor.findViewById(R.id.tag_save).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());

        assertEquals("New Title", Tools.probe(file, "title"));
        assertEquals("New Artist", Tools.probe(file, "artist"));
        assertEquals("New Album", Tools.probe(file, "album"));
        assertEquals("2024", Tools.probe(file, "date"));
        // Rewriting tags must keep the audio: still 3000 ms within 100 ms.
        assertEquals(3000, Tools.durationMs(file), 100);

        Song song = SongLoader.getSongFromPath(file.getPath(), context);
        assertEquals("New Title", song.title);
        assertEquals("New Artist", song.artistName);
        assertEquals("New Album", song.albumName);
        // The date tag "2024" comes back from the library as the int 2024.
        assertEquals(2024, song.year);
        // Only the first album and artist entries are read, so they must already carry the new
        // names.
        assertEquals("New Album", AlbumLoader.getAlbums(AlbumLoader.makeAlbumCursor(context)).get(0).name);
        assertEquals("New Artist", ArtistLoader.getAllArtists(context).get(0).name);
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        MP_ALL_TagEditDetailActivity editor = open();
        // The fields are pre-filled from the Song extra.
        assertEquals("Old", ((EditText) editor.findViewById(R.id.tag_title)).getText().toString());
        set(editor, R.id.tag_title, "  ");
        // Two spaces count as an empty title, so Save must be refused before anything is written.
        editor.findViewById(R.id.tag_save).performClick();
        assertEquals(context.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("Old", Tools.probe(file, "title"));
    }

    private MP_ALL_TagEditDetailActivity open() {
        // The Song is looked up from the file's path, so it carries the library's current values.
        Intent intent = new Intent(context, MP_ALL_TagEditDetailActivity.class)
                .putExtra("Song", SongLoader.getSongFromPath(file.getPath(), context));
        return Robolectric.buildActivity(MP_ALL_TagEditDetailActivity.class, intent).setup().get();
    }

    private static void set(MP_ALL_TagEditDetailActivity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }
}
