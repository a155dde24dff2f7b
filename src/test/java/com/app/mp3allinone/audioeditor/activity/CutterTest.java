/*
 * Takes a 30-second "Blue Sky" file through the cutter. The chooser with action 161 opens the
 * cutter, the plus and minus buttons trim the range, and a named ringtone is saved. The test then
 * checks the file, its MediaStore row, the default ringtone and the preview that plays it. A
 * second test removes mobile network info and checks that the cutter still loads. Saving runs in
 * the background, so the test polls the main looper until the cutter finishes.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import phone.Device;
import phone.MediaFiles;
import phone.MusicServiceHost;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
        // The title tag matches the name pick searches for, so the chooser finds the row.
        File song = MediaFiles.make(new File(Environment.getExternalStorageDirectory(), "Music/Blue Sky.mp3"), 30, "title=Blue Sky");
        Device.index(song.getParentFile());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCutterOpensOnATabletWithoutMobileData() {
        // Setting null info for TYPE_MOBILE leaves the device with no mobile network; the cutter
        // must still load and show the full 30 seconds.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MP_ALL_AudioCutterActivity cutter = Device.next(ChooseAudioTest.pick(161, "Blue Sky"));
        assertEquals("00:30", text(cutter, R.id.RightDurationTextview));
    }

    @Test
    public void theRangeFrom5To15SecondsBecomesTheRingtoneAndOpensInThePreview() throws Exception {
        MP_ALL_AudioCutterActivity cutter = Device.next(ChooseAudioTest.pick(161, "Blue Sky"));
        // The read defaults to true, so this passes only if false is actually stored once the
        // cutter is open.
        assertFalse(MP_ALL_Application.preferences.getBoolean("fulladshow", true));
        assertEquals("00:30", text(cutter, R.id.RightDurationTextview));
        // Each tap moves a boundary by one second: five taps move the start from 0 to 5 s and
        // fifteen taps move the end from 30 to 15 s, leaving a 10-second range.
        for (int i = 0; i < 5; i++) {
            cutter.findViewById(R.id.PlusStartImageView).performClick();
        }
        for (int i = 0; i < 15; i++) {
            cutter.findViewById(R.id.MinusEndImageView).performClick();
        }
        assertEquals("00:05", text(cutter, R.id.LeftDurationTextview));
        assertEquals("00:15", text(cutter, R.id.RightDurationTextview));

        cutter.findViewById(R.id.CutAudionowTextView).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.filename);
        // A single space is rejected with the enter_track_name message, and the dialog stays open.
        name.setText(" ");
        save.findViewById(R.id.linear_yes).performClick();
        assertTrue(save.isShowing());
        assertEquals(context.getString(R.string.enter_track_name), ((TextView) save.findViewById(R.id.mp3CutnameError)).getText().toString());

        name.setText("my tone");
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        // Ringtone type position 3 is the choice the checks below tie to the ringtone: is_ringtone
        // becomes 1 and the default ringtone URI points at the new row.
        save.findViewById(R.id.linear_yes).performClick();
        // The cut runs off the main thread; the loop sleeps and idles up to 300 times, 15 seconds
        // in all, until the cutter finishes.
        for (int i = 0; i < 300 && !cutter.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File cut = new File(MP_ALL_Application.cutterDirPath, "my tone.mp3");
        // 10000 ms within 300 matches the 5 to 15 second range, and the title tag is the entered
        // name instead of the source title.
        assertEquals(10000, Tools.durationMs(cut), 300);
        assertEquals("my tone", Tools.probe(cut, "title"));

        // The row is found by its _data path, which ties the MediaStore entry to the exact file
        // just written.
        Cursor row = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "is_ringtone", "title"}, "_data = ?", new String[]{cut.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(1));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0)),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        row.close();

        // The music service host is started before the preview is taken, ahead of the play tap
        // that MusicPlayer reports on below.
        MusicServiceHost.start();
        MP_ALL_AudioPreviewActivity preview = Device.next(cutter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("my tone", text(preview, R.id.songName));
        assertEquals("00:10", text(preview, R.id.songduration));
        assertEquals(cut.getPath(), text(preview, R.id.songpathTextView));
        preview.findViewById(R.id.PlayButton).performClick();
        // idleFor moves the looper clock 200 ms forward so that playback work posted with a delay
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("my tone", MusicPlayer.getTrackName());
    }
}
