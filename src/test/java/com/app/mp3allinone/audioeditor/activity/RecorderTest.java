/*
 * Drives the sound recorder screen and the saved-files screen under Robolectric. Each test builds
 * the screen. It starts and stops a recording by tapping the record button, and after each tap it
 * runs the services that were started and idles the main looper, so the posted work finishes
 * before any assertion. A finished recording is found through RecordingService.outputFilePath, and
 * its length is read with ffprobe through Tools. The setup runs AsyncTasks on the calling thread,
 * so list loading happens inside the test's own idle() calls.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.RecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import phone.Device;
import phone.MediaFiles;
import phone.MusicServiceHost;
import phone.StartedServices;

/** The recorder (its two pages and the cancel prompt) and the saved-files tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private MP_ALL_AudioRecoderActivity recorder;

    @Before
    public void setUp() {
        // Robolectric then runs each AsyncTask's background step inline on the calling thread, so
        // loaders finish without real threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.setUp();
        MusicServiceHost.start();
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle() that follows flushes anything posted during those steps.
        recorder = Robolectric.buildActivity(MP_ALL_AudioRecoderActivity.class).setup().get();
        idle();
    }

    @Test
    public void aRecordingIsSavedListedFirstAndPlays() throws Exception {
        File first = record(1);
        // The second recording lasts 4 simulated seconds, so its probed duration must be 4000 ms
        // within 100 ms.
        File second = record(4);
        // Exactly two files: the first recording survives the second one, and the folder holds
        // nothing else.
        assertEquals(2, new File(MP_ALL_Application.recorderDirPath).list().length);
        assertTrue(first.exists());
        assertEquals(4000, Tools.durationMs(second), 100);

        // Row 0 must be the newest recording, titled with its file name minus ".m4a".
        View row = row((RecyclerView) recorder.findViewById(R.id.list), 0);
        String title = second.getName().replace(".m4a", "");
        assertEquals(title, ((TextView) row.findViewById(R.id.SongTitle)).getText().toString());
        row.performClick();
        idle();
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(title, MusicPlayer.getTrackName());
    }

    @Test
    public void cancellingASecondRecordingKeepsTheFirst() {
        File first = record(1);
        // Only one tap, so the second recording is still running and outputFilePath now names its
        // file.
        tapRecord();
        File second = new File(RecordingService.outputFilePath);
        assertTrue(second.exists());
        recorder.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the cancel. The services it started run here, and the
        // screen idles before the test checks that only the in-progress file was deleted.
        StartedServices.run();
        idle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aRefusedAudioFocusLeavesNothingToCancel() {
        File first = record(1);
        // With audio focus refused, the next tap must start no service. Back then has nothing to
        // cancel, so no dialog shows and the screen simply finishes.
        shadowOf(recorder.getSystemService(AudioManager.class))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        tapRecord();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        recorder.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(recorder.isFinishing());
        assertTrue(first.exists());
    }

    @Test
    public void theRecorderPageComesWithTheGrantAndRecordsAfterARestore() {
        // RECORD_AUDIO is denied before the screen is built, so the page holding btnRecord must be
        // absent until the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MP_ALL_AudioRecoderActivity> screen = Robolectric.buildActivity(MP_ALL_AudioRecoderActivity.class).setup();
        recorder = screen.get();
        idle();
        assertNull(recorder.findViewById(R.id.btnRecord));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is fed back with the request code the activity itself asked with. Three zero
        // entries mean three PERMISSION_GRANTED results, and the permission names are passed as
        // null.
        recorder.onRequestPermissionsResult(shadowOf(recorder).getLastRequestedPermission().requestCode, null, new int[]{0, 0, 0});
        idle();
        assertTrue(record(1).exists());

        // turned: the restored page still records, and back asks before cancelling
        recorder = screen.recreate().get();
        // The recreated activity comes back with the permission already granted, so its record
        // button exists without another request.
        idle();
        tapRecord();
        recorder.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSavedFilesTabListsItsFolder() {
        // A 1-second mp3 tagged "Mixed" goes into the mixer folder, and that folder is then passed
        // to Device.index.
        File mixed = MediaFiles.make(new File(MP_ALL_Application.mixerDirPath, "mixed.mp3"), 1, "title=Mixed");
        Device.index(mixed.getParentFile());
        MP_ALL_CreationFilesActivity saved = Robolectric.buildActivity(MP_ALL_CreationFilesActivity.class).setup().get();
        idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pagerId>:<position>", so position
        // 1 is the second tab.
        Fragment mixerTab = saved.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.MusicViewPager + ":1");
        RecyclerView list = (RecyclerView) mixerTab.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows the title tag "Mixed", not the file name "mixed".
        assertEquals("Mixed", ((TextView) row(list, 0).findViewById(R.id.SongTitle)).getText().toString());
    }

    /** Records for the given seconds; returns the file. */
    private File record(int seconds) {
        tapRecord();
        // The paused looper's clock moves on by the given seconds between the start tap and the
        // stop tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        tapRecord();
        // Read after the stop tap, so the path names the file just finished.
        return new File(RecordingService.outputFilePath);
    }

    private void tapRecord() {
        recorder.findViewById(R.id.btnRecord).performClick();
        StartedServices.run();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 480×2000 measure and layout pass makes the RecyclerView create and bind its
        // holders. Without it, findViewHolderForAdapterPosition has no holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
