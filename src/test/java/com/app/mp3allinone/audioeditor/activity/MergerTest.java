/*
 * Exercises the merger end to end: adding songs through the selector, reordering by drag, the save
 * dialog, and the background merge screen. It also covers cancelling, an unreadable input, and the
 * selector's preview player and delete. setUp makes A (4 s), B (6 s) and a silent 8-second C,
 * indexes them and opens a fresh merger screen. add walks the real result path: the merger starts
 * the selector for a result, the test taps a row and "add in list", then feeds the selector's
 * result back. mergeList is static on the merger activity and is read directly by the tests.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class MergerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by setUp and by the checks that files were deleted or kept.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private MP_ALL_AudioMergerActivity merger;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        MediaFiles.make(new File(music, "A.mp3"), 4);
        MediaFiles.make(new File(music, "B.mp3"), 6);
        // C is silent, so the merge shows where it landed.
        Tools.ffmpeg(new File(music, "C.mp3"), "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "8");
        Device.index(music);
        merger = Robolectric.buildActivity(MP_ALL_AudioMergerActivity.class).setup().get();
    }

    /** Adds the song through the selector: its row, then "add in list" in the bottom sheet. */
    private MP_ALL_AudioMergerSelector add(String title) {
        merger.findViewById(R.id.AddAudiolayout).performClick();
        // peek leaves the intent queued so Device.next can still start the selector, and the
        // request is kept so the result can be matched to it.
        Intent request = shadowOf(merger).peekNextStartedActivityForResult().intent;
        MP_ALL_AudioMergerSelector selector = Device.next(merger);
        RecyclerView list = selector.findViewById(R.id.DialogSongListView);
        list.measure(0, 0);
        // Laying the list out creates its rows, without which no row could be found and clicked.
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.SongTitle)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        // The row click opens a bottom sheet, and its "add in list" action sets the selector's
        // result.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.AddInListTextView).performClick();
        // Robolectric does not pass results between activities on its own, so receiveResult hands
        // the selector's code and intent to the merger.
        shadowOf(merger).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        return selector;
    }

    private static String titles(ArrayList<Song> songs) {
        // Concatenates titles in list order, so a list of A, B and C reads "ABC".
        StringBuilder sb = new StringBuilder();
        for (Song song : songs) {
            sb.append(song.title);
        }
        return sb.toString();
    }

    private static void drag(RecyclerView list, int fromRow, int toRow) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The drag must start on the row's reorder handle.
        View handle = list.getChildAt(fromRow).findViewById(R.id.reorder);
        // Handle positions are relative to their row, so the row's top is added, and +5 puts the
        // touch just inside the handle and the target row.
        float x = handle.getLeft() + 5, from = list.getChildAt(fromRow).getTop() + handle.getTop() + 5;
        float to = list.getChildAt(toRow).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // Down, move and up with rising event times stand in for a short drag from one row to
        // another.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Runs MergNow as the save dialog starts it and waits until it opens the result preview. */
    private static MP_ALL_MergNowActivity runMerge(Activity from) throws InterruptedException {
        MP_ALL_MergNowActivity mergNow = Device.next(from);
        // Polls up to 400 times at 50 ms, 20 seconds in all, while the merge runs in the
        // background.
        for (int i = 0; i < 400 && !mergNow.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mergNow;
    }

    /**
     * Runs the system ffmpeg with volumedetect over an optional -t or -ss range and returns the
     * peak level in dB, or NaN if no max_volume line appears.
     */
    private static double maxVolume(File file, String... range) throws Exception {
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        for (String r : range) {
            cmd.add(r);
        }
        cmd.addAll(java.util.Arrays.asList("-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        // ffmpeg prints its statistics to stderr, so that stream is merged into the one read
        // below.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        double max = Double.NaN;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.contains("max_volume:")) {
                    // The regex keeps only the number between "max_volume: " and " dB".
                    max = Double.parseDouble(line.replaceAll(".*max_volume: (\\S+) dB", "$1"));
                }
            }
        }
        // Waiting comes after the output is fully read, so ffmpeg never blocks on a full pipe.
        process.waitFor();
        return max;
    }

    @Test
    public void threeSongsDraggedAndMergedAsAnAlarmGiveOneFileInTheNewOrder() throws Exception {
        add("A");
        add("B");
        add("C");
        // Adding A a second time still leaves "ABC", so a song already in the list is not added
        // again.
        add("A");
        assertEquals("ABC", titles(MP_ALL_AudioMergerActivity.mergeList));
        // Dragging row 2 (C) onto row 0 moves it to the front, turning ABC into CAB.
        drag((RecyclerView) merger.findViewById(R.id.Mp3ContentLayout), 2, 0);
        assertEquals("CAB", titles(MP_ALL_AudioMergerActivity.mergeList));

        merger.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText("mix one");
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(1);
        save.findViewById(R.id.linear_yes).performClick();
        // The merger closes as soon as it hands the work to the merge screen.
        assertTrue(merger.isFinishing());
        MP_ALL_MergNowActivity mergNow = runMerge(merger);

        File merged = new File(MP_ALL_Application.mergerDirPath, "mix one.mp3");
        // The lengths add up as 8 + 4 + 6 = 18 seconds.
        assertEquals(18000, Tools.durationMs(merged), 300);
        // The first 7.5 s must be silent C and the audio after 8.5 s must have sound, with
        // half-second margins around the 8-second joint.
        assertTrue(maxVolume(merged, "-t", "7.5") < -60);
        assertTrue(maxVolume(merged, "-ss", "8.5") > -40);
        Cursor row = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_alarm"}, "_data = ?", new String[]{merged.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        row.close();
        MP_ALL_AudioPreviewActivity preview = Device.next(mergNow);
        assertEquals("mix one", ((TextView) preview.findViewById(R.id.songName)).getText().toString());
    }

    @Test
    public void fewerThanTwoSongsAndAnEmptyNameOpenNoMerge() {
        add("A");
        Dialog sheet = ShadowDialog.getLatestDialog();
        merger.findViewById(R.id.MergeAudioLayout).performClick();
        assertEquals(sheet, ShadowDialog.getLatestDialog());
        add("B");
        merger.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText("  ");
        save.findViewById(R.id.linear_yes).performClick();
        assertTrue(save.isShowing());
        assertEquals(context.getString(R.string.enter_track_name), ((TextView) save.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertFalse(merger.isFinishing());
    }

    @Test
    public void aCancelledMergeLeavesNoFileAndTheNextMergeWorks() throws Exception {
        // Takes all three indexed songs in the loader's order and sends them straight to the merge
        // screen with "sav_as" set to "0".
        ArrayList<Song> songs = new ArrayList<>(SongLoader.getAllSongs(context));
        Intent intent = new Intent(context, MP_ALL_MergNowActivity.class).putParcelableArrayListExtra("Mergerlist", songs)
                .putExtra("FileName", "gone").putExtra("sav_as", "0");
        MP_ALL_MergNowActivity mergNow = Robolectric.buildActivity(MP_ALL_MergNowActivity.class, intent).setup().get();
        // Back asks for confirmation, and its positive button cancels the merge.
        mergNow.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 5 seconds until cancelling opens the home screen.
        for (int i = 0; i < 100 && shadowOf(mergNow).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MP_ALL_HomeActivity.class.getName(), shadowOf(mergNow).getNextStartedActivity().getComponent().getClassName());
        // The extra wait gives background cleanup time to remove the partial file before the
        // check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(MP_ALL_Application.mergerDirPath, "gone.mp3").exists());

        // The same intent is reused under a new name, and its 18-second result shows a cancelled
        // run does not block the next one.
        MP_ALL_MergNowActivity again = Robolectric.buildActivity(MP_ALL_MergNowActivity.class,
                intent.putExtra("FileName", "after")).setup().get();
        for (int i = 0; i < 400 && !again.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(18000, Tools.durationMs(new File(MP_ALL_Application.mergerDirPath, "after.mp3")), 300);
    }

    @Test
    public void aSongThatCannotBeReadStopsTheMergeWithAMessage() throws Exception {
        // The songs are loaded before B is deleted, so the list still points at a file that no
        // longer exists.
        ArrayList<Song> songs = new ArrayList<>(SongLoader.getAllSongs(context));
        new File(music, "B.mp3").delete();
        Intent intent = new Intent(context, MP_ALL_MergNowActivity.class).putParcelableArrayListExtra("Mergerlist", songs)
                .putExtra("FileName", "broken").putExtra("sav_as", "0");
        MP_ALL_MergNowActivity mergNow = Robolectric.buildActivity(MP_ALL_MergNowActivity.class, intent).setup().get();
        Tools.await(mergNow::isFinishing);
        // The device_not_supported toast is the failure message, and no partial output may remain.
        assertEquals(context.getString(R.string.device_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MP_ALL_Application.mergerDirPath, "broken.mp3").exists());
    }

    @Test
    public void thePreviewPausesAfterBeingHiddenAndEndsWithTheSelector() {
        // The controller is kept so the lifecycle can be driven to destroy at the end.
        ActivityController<MP_ALL_AudioMergerSelector> controller = Robolectric.buildActivity(MP_ALL_AudioMergerSelector.class).setup();
        MP_ALL_AudioMergerSelector selector = controller.get();
        // Calling onSongSelected directly opens the bottom sheet without laying out the list.
        selector.onSongSelected(SongLoader.getAllSongs(context).get(0), 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View preview = sheet.findViewById(R.id.PlayPreviewTextView);
        View playPause = sheet.findViewById(R.id.PlayPauseImageview);
        // After preview, a pause and two more preview taps the player must end up playing, and one
        // play/pause tap then pauses it.
        preview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playPause.performClick();
        preview.performClick();
        preview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selector.mediaPlayer.isPlaying());
        playPause.performClick();
        assertFalse(selector.mediaPlayer.isPlaying());

        // Playback is resumed before the lifecycle ends, so teardown is checked on a playing
        // player.
        playPause.performClick();
        // The player is held here so its state can be read after the activity is destroyed.
        MediaPlayer player = selector.mediaPlayer;
        controller.pause().stop().destroy();
        // Destroying the selector must release the player to END and give up audio focus.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotNull(shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void theSelectorsDeleteRemovesTheSongFromLibraryMergeListAndStorage() {
        add("A");
        MP_ALL_AudioMergerSelector selector = add("B");
        // The merge list starts as A then B, so the sheet opens for A.
        selector.onSongSelected(MP_ALL_AudioMergerActivity.mergeList.get(0), 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.DeleteTextView).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete opens a separate confirmation dialog, and nothing is removed until its positive
        // button is pressed.
        assertNotSame(sheet, confirm);
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, A is gone from the merge list and from storage, and the library drops
        // from three songs to two.
        assertEquals("B", titles(MP_ALL_AudioMergerActivity.mergeList));
        assertFalse(new File(music, "A.mp3").exists());
        assertEquals(2, SongLoader.getAllSongs(context).size());
    }
}
