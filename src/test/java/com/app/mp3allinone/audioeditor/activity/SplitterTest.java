/*
 * Opens the splitter on a 30-second song named "Blue Sky" and moves the split point to 12 seconds.
 * It then checks that split-now writes both parts with the right lengths and tags and adds them to
 * the media store, that a missing source ends in an error dialog with no output, and that no media
 * player is left unreleased. Split work runs off the main thread, so results are awaited through
 * waitForDialog, which polls until a new dialog replaces the progress dialog.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.SongLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class SplitterTest {
    private File song;

    @Before
    public void setUp() {
        Device.setUp();
        song = MediaFiles.make(new File(Environment.getExternalStorageDirectory(), "Music/Blue Sky.mp3"), 30);
        Device.index(song.getParentFile());
    }

    /** Idles the main looper until a dialog other than the given one shows. */
    static Dialog waitForDialog(Dialog before) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds. The loop compares by identity, so on
        // timeout it returns the same dialog it was given.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private MP_ALL_AudioSplitterActivity splitterAt12s() {
        MP_ALL_AudioSplitterActivity splitter = Device.next(ChooseAudioTest.pick(202, "Blue Sky"));
        // For this 30 s song the point starts at 00:15. Three taps down must reach 00:12, so each
        // tap moves it by one second here.
        assertEquals("00:15", ((TextView) splitter.findViewById(R.id.SplitDurationTextview)).getText().toString());
        for (int i = 0; i < 3; i++) {
            splitter.findViewById(R.id.SplitDownImageView).performClick();
        }
        assertEquals("00:12", ((TextView) splitter.findViewById(R.id.SplitDurationTextview)).getText().toString());
        return splitter;
    }

    @Test
    public void splitNowWritesThePartsBeforeAndAfterThePointAndReportsSuccess() throws Exception {
        MP_ALL_AudioSplitterActivity splitter = splitterAt12s();
        splitter.findViewById(R.id.SplitAudionowTextView).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Dialog done = waitForDialog(progress);

        assertFalse(progress.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sucess_message),
                ((TextView) done.findViewById(R.id.msgtext)).getText().toString());
        // The part names are the title with its space removed plus an index: 1 for before the
        // point, 2 for after it.
        File first = new File(MP_ALL_Application.splitterDirPath, "BlueSkyMp3allInOne1.mp3");
        File second = new File(MP_ALL_Application.splitterDirPath, "BlueSkyMp3allInOne2.mp3");
        assertEquals(12000, Tools.durationMs(first), 300);
        // 30 s − 12 s = 18 s for the second part, each within 300 ms.
        assertEquals(18000, Tools.durationMs(second), 300);
        assertEquals("Blue Sky Mp3allInOne_2", Tools.probe(second, "title"));
        // SongLoader finding the first part by its path shows the part reached the media store.
        assertEquals(first.getPath(), SongLoader.getSongFromPath(first.getPath(), splitter).filePath);
        assertTrue(new File(MP_ALL_Application.splitterDirPath).list().length == 2);
        done.findViewById(R.id.okbtnindialog).performClick();
        assertTrue(splitter.isFinishing());
    }

    @Test
    public void aFailedSplitShowsNotSupportedInsteadOfSuccess() throws Exception {
        MP_ALL_AudioSplitterActivity splitter = splitterAt12s();
        // With the source deleted, the split cannot read it and must show an AlertDialog instead
        // of the success message, writing nothing.
        assertTrue(song.delete());
        splitter.findViewById(R.id.SplitAudionowTextView).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Dialog shown = waitForDialog(progress);

        assertFalse(progress.isShowing());
        assertTrue(shown instanceof AlertDialog);
        assertEquals(0, new File(MP_ALL_Application.splitterDirPath).list().length);
    }

    @Test
    public void playingAgainAfterTheEndOrRotatingLeavesNoPlayerBehind() {
        // 31 simulated seconds is one second past the 30-second song, so playback has ended before
        // play is tapped again.
        Tools.leavesNoPlayerBehind(MP_ALL_AudioSplitterActivity.class, shadowOf(ChooseAudioTest.pick(202, "Blue Sky")).getNextStartedActivity(), 31);
    }
}
