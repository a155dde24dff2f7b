/*
 * Drives the song chooser over two indexed two-second files. It checks which screen each action
 * code opens with the tapped song, how the converter's save dialog treats the name, and how search
 * narrows the list. pick is the shared entry point and CutterTest uses it too. It starts the
 * chooser with an "_ACTION_" extra, lays out the list so rows exist, clicks the row with the
 * matching title and drains the main looper. Tests then read the started intent or the latest
 * dialog.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class ChooseAudioTest {
    /**
     * Holds the "Blue Sky" file so tests can compare its path with the one carried in the started
     * intent.
     */
    private File song;

    @Before
    public void setUp() {
        Device.setUp();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        song = MediaFiles.make(new File(music, "Blue Sky.mp3"), 2);
        MediaFiles.make(new File(music, "Red Rain.mp3"), 2);
        // Indexing runs after both files exist, so the chooser lists two rows.
        Device.index(music);
    }

    /** Opens the chooser for the action and taps the row of "Blue Sky". */
    static MP_ALL_ChooseAudioActivity pick(int action, String title) {
        MP_ALL_ChooseAudioActivity chooser = Robolectric.buildActivity(MP_ALL_ChooseAudioActivity.class,
                new Intent().putExtra("_ACTION_", action)).setup().get();
        RecyclerView list = chooser.findViewById(R.id.DialogSongListView);
        // A RecyclerView creates no child views until it is measured and laid out; without these
        // calls getChildCount is 0 and no row is ever clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Only attached rows are searched, and a title that matches none, such as "none", clicks
        // nothing and just returns the open chooser.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.SongTitle)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        // Idling runs whatever the click posted to the main thread, such as starting the next
        // screen or showing a dialog, before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /**
     * Every call builds a fresh chooser, so intents from different actions never mix in one
     * started-activity queue.
     */
    private Intent started(int action) {
        return shadowOf(pick(action, "Blue Sky")).getNextStartedActivity();
    }

    @Test
    public void eachActionOpensItsScreenWithTheTappedSong() {
        assertEquals(MP_ALL_TagEditDetailActivity.class.getName(), started(121).getComponent().getClassName());
        assertEquals(MP_ALL_AudioOmitterActivity.class.getName(), started(201).getComponent().getClassName());
        Intent splitter = started(202);
        assertEquals(MP_ALL_AudioSplitterActivity.class.getName(), splitter.getComponent().getClassName());
        assertEquals(song.getPath(), ((Song) splitter.getParcelableExtra("songmodel")).filePath);

        // The flag is cleared first, so the check below proves that opening the cutter through
        // action 161 stores "fulladshow" as true.
        MP_ALL_Application.preferencesEditor.putBoolean("fulladshow", false).commit();
        Intent cutter = started(161);
        assertEquals(MP_ALL_AudioCutterActivity.class.getName(), cutter.getComponent().getClassName());
        // The cutter gets the path as a plain string under "key", while the splitter gets a
        // parcelable Song under "songmodel".
        assertEquals(song.getPath(), cutter.getStringExtra("key"));
        assertTrue(MP_ALL_Application.preferences.getBoolean("fulladshow", false));
    }

    @Test
    public void theConverterDialogRefusesAnEmptyNameAndPassesTheChoices() {
        MP_ALL_ChooseAudioActivity chooser = pick(191, "Blue Sky");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // A name made only of spaces counts as empty: the dialog stays open, the error shows and
        // no activity starts.
        name.setText("   ");
        dialog.findViewById(R.id.linear_yes).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("* required filed.", ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        name.setText("tune");
        dialog.findViewById(R.id.linear_yes).performClick();
        Intent converter = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MP_ALL_AudioConverter.class.getName(), converter.getComponent().getClassName());
        assertEquals("tune", converter.getStringExtra("filename"));
        // No spinner is touched, so "mp3" is the dialog's default format.
        assertEquals("mp3", converter.getStringExtra("fileType"));
        assertEquals(song.getPath(), converter.getStringExtra("inputfile"));
    }

    @Test
    public void searchNarrowsTheListAndANoMatchEmptiesIt() {
        // "none" matches no title, so pick only opens the chooser for action 202 and taps nothing.
        MP_ALL_ChooseAudioActivity chooser = pick(202, "none");
        RecyclerView list = chooser.findViewById(R.id.DialogSongListView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Surrounding spaces are ignored and matching ignores case, since " sky " finds "Blue
        // Sky"; "zzz" empties the list and an empty query restores both rows.
        chooser.filterSongs(" sky ");
        assertEquals(1, list.getAdapter().getItemCount());
        chooser.filterSongs("zzz");
        assertEquals(0, list.getAdapter().getItemCount());
        chooser.filterSongs("");
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
