/*
 * Drives the video-to-audio screens through Robolectric on three generated clips in the storage's
 * Movies folder: beta.mp4 (4 s), alpha.mp4 (2 s) and gamma.mp4 (3 s). Each test opens the tools
 * screen, the picker or the converter, picks a clip in the list and fills the save dialog through
 * Tools. It then follows each started activity with Device.next, which builds that activity from
 * its Intent after a trip through a Parcel. The tests check the saved file's path, length and
 * media-store row, the list's sorting and search, a query typed while the list is still loading, a
 * failed conversion and an empty name.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import phone.Device;
import phone.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {
    @Before
    public void setUp() {
        // Device.setUp must come first because it empties the storage root and installs a fresh
        // media store, so the clips made next are the only media. Device.index then scans them in
        // and idles the main looper, so their rows exist before any activity queries the store.
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        // The clips are made in neither name order nor length order, so both the A-Z sort and the
        // duration sort visibly reorder the list.
        MediaFiles.make(new File(dir, "beta.mp4"), 4, "title=Beta");
        MediaFiles.make(new File(dir, "alpha.mp4"), 2, "title=Alpha");
        MediaFiles.make(new File(dir, "gamma.mp4"), 3, "title=Gamma");
        Device.index(dir);
    }

    @Test
    public void extractsTheSoundOfAVideoUnderAFreeName() {
        MP_ALL_MoreToolsActivity tools = Robolectric.buildActivity(MP_ALL_MoreToolsActivity.class).setup().get();
        // The audio extractor tile starts the video picker, and Device.next builds that picker
        // from the Intent the tile sent.
        tools.findViewById(R.id.AudioExtractorImageView).performClick();
        MP_ALL_VideoPickerActivity picker = Device.next(tools);

        // The same name is saved twice. The first extraction takes clip.m4a, and the second finds
        // that name taken and gets clip1.m4a. Each time the preview activity receives the saved
        // path in its newsonguri extra.
        File clip = new File(MP_ALL_Application.extracterDirPath, "clip.m4a");
        assertEquals(clip.getPath(), Tools.started(extract(picker, "clip"), MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        // beta.mp4 lasts 4 s, so the audio should last 4000 ms, with 200 ms allowed either way.
        assertEquals(4000, Tools.durationMs(clip), 200);
        File second = new File(MP_ALL_Application.extracterDirPath, "clip1.m4a");
        assertEquals(second.getPath(), Tools.started(extract(picker, "clip"), MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        assertEquals(4000, Tools.durationMs(second), 200);
        // The saved file must be entered as music, since the store's album and artist views count
        // only rows with is_music=1.
        assertTrue(Tools.row(second).getAsInteger("is_music") == 1);
    }

    @Test
    public void theListSortsAndFilters() {
        MP_ALL_VideoPickerActivity picker = Robolectric.buildActivity(MP_ALL_VideoPickerActivity.class).setup().get();
        // The list is reloaded asynchronously after a sort, so Tools.await polls until the
        // expected first title appears before the full list is read.
        shadowOf(picker).clickMenuItem(R.id.menu_sort_by_az);
        Tools.await(() -> "alpha.mp4".equals(Tools.rows(picker, R.id.DialogSongListView, R.id.video_title).get(0)));
        assertEquals(Arrays.asList("alpha.mp4", "beta.mp4", "gamma.mp4"), Tools.rows(picker, R.id.DialogSongListView, R.id.video_title));
        // Durations show as mm:ss of the clip lengths 2, 4 and 3 s, in the A-Z order checked just
        // above.
        assertEquals(Arrays.asList("00:02", "00:04", "00:03"), Tools.rows(picker, R.id.DialogSongListView, R.id.video_duration));
        shadowOf(picker).clickMenuItem(R.id.menu_sort_by_duration);
        Tools.await(() -> "beta.mp4".equals(Tools.rows(picker, R.id.DialogSongListView, R.id.video_title).get(0)));
        // The duration sort puts the longest first: beta (4 s), gamma (3 s), then alpha (2 s).
        assertEquals(Arrays.asList("beta.mp4", "gamma.mp4", "alpha.mp4"), Tools.rows(picker, R.id.DialogSongListView, R.id.video_title));

        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("zzz", false);
        // No file name contains zzz, so the list is emptied.
        assertEquals(Collections.emptyList(), Tools.rows(picker, R.id.DialogSongListView, R.id.video_title));
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(" MM ", false);
        // The query is trimmed and matched without regard to case, so " MM " matches only the mm
        // in gamma.mp4.
        assertEquals(Arrays.asList("gamma.mp4"), Tools.rows(picker, R.id.DialogSongListView, R.id.video_title));
        // up forgets the query, which the next visit would otherwise restore
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aQueryTypedWhileTheListLoadsStaysApplied() throws Exception {
        // This task holds AsyncTask's serial executor until the latch opens. Every task queued
        // after it, including the picker's list load, must wait, so the list is still empty while
        // the query is typed.
        CountDownLatch slowStorage = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowStorage.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        MP_ALL_VideoPickerActivity picker = Robolectric.buildActivity(MP_ALL_VideoPickerActivity.class).setup().get();
        // The query is typed while the load is held back, so the filter must be applied again to
        // rows that arrive later.
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(" MM ", false);
        slowStorage.countDown();
        // The serial executor runs tasks in order, so this empty task completes only after the
        // held-back load. Waiting up to a minute for it proves the load has run.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(1, TimeUnit.MINUTES);
        assertEquals(Arrays.asList("gamma.mp4"), Tools.rows(picker, R.id.DialogSongListView, R.id.video_title));
        shadowOf(picker).clickMenuItem(android.R.id.home);
    }

    @Test
    public void aFailedExtractionSaysSo() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4");
        // A few bytes of text that are not video, so the conversion must fail.
        Files.write(broken.toPath(), "not video".getBytes());
        // Starts the converter directly with the extras the save dialog would pass: output name,
        // file type, input path and total length in ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_VideotoAudioActivity.class)
                .putExtra("filename", "bad").putExtra("fileType", "mp3").putExtra("inputfile", broken.getPath()).putExtra("totalduration", 4000L);
        MP_ALL_VideotoAudioActivity extractor = Robolectric.buildActivity(MP_ALL_VideotoAudioActivity.class, intent).setup().get();
        // Joins the FFmpeg instance's running task, then idles the main looper so the results that
        // task posted are delivered before the checks.
        FFmpeg.getInstance(extractor).ffmpegExecuteAsyncTask.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed run shows the device_not_supported text as a toast and starts no preview
        // activity.
        assertEquals(extractor.getString(R.string.device_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(extractor).getNextStartedActivity());
    }

    @Test
    public void anEmptyNameShowsTheError() {
        MP_ALL_VideoPickerActivity picker = Robolectric.buildActivity(MP_ALL_VideoPickerActivity.class).setup().get();
        Tools.tap(picker, R.id.DialogSongListView, "beta.mp4");
        // A name of a single space counts as empty. The dialog shows the error string under the
        // name field, and nothing is started.
        Tools.save(" ");
        assertEquals(picker.getString(R.string.error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** Taps beta.mp4 (4 s) and extracts it as m4a under the name. */
    private static MP_ALL_VideotoAudioActivity extract(MP_ALL_VideoPickerActivity picker, String name) {
        Tools.tap(picker, R.id.DialogSongListView, "beta.mp4");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.FileTypeSpinner)).setSelection(2);
        Tools.save(name);
        // Device.next builds the converter that the save started, or returns null when the save
        // started nothing.
        return Device.next(picker);
    }
}
