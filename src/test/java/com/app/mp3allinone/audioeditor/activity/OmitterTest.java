/*
 * Tests the audio omitter, which cuts a stretch out of a song by splitting it into the parts
 * before and after that stretch and joining them into one saved file. The first test drives the
 * whole path from the more-tools screen through the chooser and the omitter to the progress
 * screen, then checks the saved file by its tones and its media row. The others start the progress
 * screen directly with the part paths, total duration and save type it reads, to check cancelling
 * and failure, and the last checks that replaying or rotating leaves no player.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class OmitterTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    /** A 20 s song: 440 Hz for 5 s, 660 Hz for 7 s, 880 Hz for 8 s; removing 5 s to 12 s leaves 440 then 880. */
    @Test
    public void omitsTheStretchAndSavesAgainUnderTheSameName() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // Three sine inputs are concatenated into one 20 s song, so any moment of the output can
        // be told apart by its tone.
        Tools.ffmpeg(new File(dir, "song.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=5", "-f", "lavfi", "-i",
                "sine=frequency=660:duration=7", "-f", "lavfi", "-i", "sine=frequency=880:duration=8", "-filter_complex",
                "concat=n=3:v=0:a=1", "-metadata", "title=Song");
        Device.index(dir);
        MP_ALL_MoreToolsActivity tools = Robolectric.buildActivity(MP_ALL_MoreToolsActivity.class).setup().get();
        tools.findViewById(R.id.AudioOmitterImageView).performClick();
        MP_ALL_ChooseAudioActivity chooser = Device.next(tools);
        Tools.tap(chooser, R.id.DialogSongListView, "Song");
        MP_ALL_AudioOmitterActivity omitter = Device.next(chooser);
        // Each press moves a mark by one second: five presses take the start from 0 to 5 s, and
        // eight take the end from 20 s to 12 s.
        for (int i = 0; i < 5; i++) {
            omitter.findViewById(R.id.PlusStartImageView).performClick();
        }
        for (int i = 0; i < 8; i++) {
            omitter.findViewById(R.id.MinusEndImageView).performClick();
        }
        assertEquals("00:05", ((TextView) omitter.findViewById(R.id.LeftDurationTextview)).getText().toString());
        assertEquals("00:12", ((TextView) omitter.findViewById(R.id.RightDurationTextview)).getText().toString());

        omitter.findViewById(R.id.MuteAudionowTextView).performClick();
        Tools.save("short");
        MP_ALL_AudioOmitterProgressActivity join = Tools.open(omitter, MP_ALL_AudioOmitterProgressActivity.class);
        File out = new File(MP_ALL_Application.omitterDirPath, "short.mp3");
        assertEquals(out.getPath(), Tools.started(join, MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        // 20 s less the 7 s removed leaves 13000 ms, with 300 ms of slack.
        assertEquals(13000, Tools.durationMs(out), 300);
        // 440 Hz fills the first 5 s and 880 Hz the rest up to 13 s, while 660 Hz is absent
        // throughout; each window keeps half a second away from the joins.
        assertTrue(Tools.level(out, 440, 0.5, 4.5) > 1000);
        assertTrue(Tools.level(out, 880, 5.5, 12.5) > 1000);
        assertTrue(Tools.level(out, 660, 0.5, 12.5) < 100);
        assertEquals(1, (int) Tools.row(out).getAsInteger("is_music"));

        // the same name again, as a ringtone, replaces the file
        omitter.findViewById(R.id.MuteAudionowTextView).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(3);
        Tools.save("short");
        Tools.started(Tools.open(omitter, MP_ALL_AudioOmitterProgressActivity.class), MP_ALL_AudioPreviewActivity.class);
        // The path is unchanged, and its media row now marks a ringtone and no longer music.
        ContentValues row = Tools.row(out);
        assertEquals(1, (int) row.getAsInteger("is_ringtone"));
        assertEquals(0, (int) row.getAsInteger("is_music"));
    }

    @Test
    public void aCancelledJoinLeavesNoFile() throws Exception {
        // the first part is a pipe, so the join runs until the test closes it
        File first = new File(MP_ALL_Application.tempAudioDirPath, "SongMp3allInOne1.mp3");
        FutureTask<FileOutputStream> pipe = Tools.pipe(first);
        // The second part is a real 8 s tone, so only the first input blocks.
        File second = Tools.tone(new File(MP_ALL_Application.tempAudioDirPath, "SongMp3allInOne2.mp3"), 880, 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioOmitterProgressActivity.class)
                .putExtra("filename", "gone").putExtra("first_path", first.getPath()).putExtra("second_path", second.getPath())
                .putExtra("totalduration", "13000").putExtra("saveas", "0");
        MP_ALL_AudioOmitterProgressActivity join = Robolectric.buildActivity(MP_ALL_AudioOmitterProgressActivity.class, intent).setup().get();
        // Returns once the join has opened the pipe, so the join is surely running when cancelled.
        FileOutputStream joining = pipe.get(1, TimeUnit.MINUTES);
        join.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(join.isFinishing());
        joining.close();
        // Waits for the FFmpeg task to finish after the pipe closes, so the checks below see its
        // final cleanup.
        FFmpeg.getInstance(join).ffmpegExecuteAsyncTask.join();
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File(MP_ALL_Application.omitterDirPath, "gone.mp3");
        assertFalse(out.exists());
        assertNull(Tools.row(out));
        // Both parts in the temporary folder are removed, the real second one included.
        assertEquals(0, new File(MP_ALL_Application.tempAudioDirPath).list().length);
        // A cancelled join starts no preview screen.
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void aFailedSplitOrJoinShowsNotSupported() throws Exception {
        File song = Tools.tone(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 440, 6, "title=Song");
        Device.index(song.getParentFile());
        MP_ALL_AudioOmitterActivity omitter = Device.next(ChooseAudioTest.pick(201, "Song"));
        // Deleting the chosen song before saving makes the split fail.
        assertTrue(song.delete());
        omitter.findViewById(R.id.MuteAudionowTextView).performClick();
        Tools.save("lost");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failure replaces the progress dialog with an alert.
        assertTrue(SplitterTest.waitForDialog(progress) instanceof AlertDialog);
        assertFalse(progress.isShowing());

        File first = new File(MP_ALL_Application.tempAudioDirPath, "SongMp3allInOne1.mp3");
        // Both part paths point at a file that is not audio, so the join fails.
        Files.write(first.toPath(), "not audio".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioOmitterProgressActivity.class)
                .putExtra("filename", "bad").putExtra("first_path", first.getPath()).putExtra("second_path", first.getPath())
                .putExtra("totalduration", "6000").putExtra("saveas", "0");
        MP_ALL_AudioOmitterProgressActivity join = Robolectric.buildActivity(MP_ALL_AudioOmitterProgressActivity.class, intent).setup().get();
        FFmpeg.getInstance(join).ffmpegExecuteAsyncTask.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed join starts no preview, and confirming its alert closes the screen.
        assertNull(shadowOf(join).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(join.isFinishing());
    }

    @Test
    public void playingAgainAfterTheEndOrRotatingLeavesNoPlayerBehind() {
        Tools.tone(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 440, 2, "title=Song");
        Device.index(new File(Environment.getExternalStorageDirectory(), "Music"));
        Tools.leavesNoPlayerBehind(MP_ALL_AudioOmitterActivity.class, shadowOf(ChooseAudioTest.pick(201, "Song")).getNextStartedActivity(), 3);
    }
}
