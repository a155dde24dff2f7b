/*
 * Drives the audio mixer screens end to end under Robolectric: picking two songs into the mixer's
 * two slots, previewing them together, mixing them into one file in the mixer folder and playing
 * that file. setUp resets the device and indexes two songs in the storage's Music folder, Low and
 * High, so every song list the tests open shows both titles. The later tests start the mixing and
 * preview screens from intents built here, to check cancelling a mix and the lifecycle of the
 * preview's two players.
 */
package com.app.mp3allinone.audioeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.MusicPlayer;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import phone.Device;
import phone.MusicServiceHost;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
    @Before
    public void setUp() {
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        Tools.tone(new File(dir, "low.mp3"), 440, 5, "title=Low");
        Tools.tone(new File(dir, "high.mp3"), 880, 8, "title=High");
        // Indexing runs only after both files exist, so one pass registers both songs.
        Device.index(dir);
    }

    @Test
    public void mixesTwoSongsOverEachOtherIntoOneFile() {
        MP_ALL_HomeActivity home = Robolectric.buildActivity(MP_ALL_HomeActivity.class).setup().get();
        home.findViewById(R.id.AudioMixerImageView).performClick();
        // Device.next returns the activity the click just started, so the test can carry on inside
        // it.
        MP_ALL_AudioMixerActivity mixer = Device.next(home);
        Tools.tap(mixer, R.id.list, "Low");
        Tools.tap(mixer, R.id.list, "High");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        MP_ALL_AudioMixPreviewActivity preview = Device.next(mixer);
        // Slots fill in tapping order, so High, tapped second, is the second song in the preview.
        assertEquals("High", text(preview, R.id.SecondSongNameTextView));
        preview.findViewById(R.id.MergeAudioLayoutMixPreview).performClick();
        // The name entered in the save dialog becomes the output file's name, duet.mp3 below.
        Tools.save("duet");
        MP_ALL_AudioMixingNowActivity mixing = Device.next(preview);

        // The music service starts before the result screen opens, so that screen's play button
        // has a service to talk to.
        MusicServiceHost.start();
        MP_ALL_AudioPreviewActivity result = Tools.open(mixing, MP_ALL_AudioPreviewActivity.class);
        File out = new File(MP_ALL_Application.mixerDirPath, "duet.mp3");
        assertEquals(out.getPath(), result.getIntent().getStringExtra("newsonguri"));
        // The mix lasts as long as its longer input, so High's 8 s gives 8000 ms, with 300 ms of
        // slack.
        assertEquals(8000, Tools.durationMs(out), 300);
        // Between 1 s and 4 s both songs sound, so each tone's level is well above 1000.
        assertTrue(Tools.level(out, 440, 1, 4) > 1000);
        assertTrue(Tools.level(out, 880, 1, 4) > 1000);
        // From 5.5 s to 7.5 s Low has ended and only High goes on, so 440 Hz falls below 100 while
        // 880 Hz stays loud.
        assertTrue(Tools.level(out, 440, 5.5, 7.5) < 100);
        assertTrue(Tools.level(out, 880, 5.5, 7.5) > 1000);
        assertEquals(1, (int) Tools.row(out).getAsInteger("is_music"));
        result.findViewById(R.id.PlayButton).performClick();
        // Playback starts through posted main-looper work, so 200 ms are idled before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(8000, MusicPlayer.duration(), 300);
    }

    @Test
    public void theSlotsTakeTwoDifferentSongs() {
        MP_ALL_AudioMixerActivity mixer = Robolectric.buildActivity(MP_ALL_AudioMixerActivity.class).setup().get();
        Tools.tap(mixer, R.id.list, "Low");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        // One filled slot is not enough to merge, and the refusal comes as a snackbar.
        assertEquals(mixer.getString(R.string.min_songs_mixer), snackbar(mixer));
        Tools.tap(mixer, R.id.list, "Low");
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        // A second tap on Low fills the other slot with the same song, which merging also refuses.
        assertEquals(mixer.getString(R.string.same_songs), snackbar(mixer));
        Tools.tap(mixer, R.id.list, "High");
        // With both slots full, a third tap is refused by a toast.
        assertEquals(mixer.getString(R.string.max_require), ShadowToast.getTextOfLatestToast());

        mixer.findViewById(R.id.song2_cancel).performClick();
        // Cancelling slot two empties only that slot, so the next tap lands there.
        assertEquals("", text(mixer, R.id.song2));
        Tools.tap(mixer, R.id.list, "High");
        assertEquals("High", text(mixer, R.id.song2));
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        assertNotNull(Device.next(mixer));
        // Once a merge hands off to the preview, the mixer clears its slots, so returning to it
        // starts empty.
        assertEquals("", text(mixer, R.id.song1));
    }

    @Test
    public void aCancelledMixLeavesNoFileAndTheNextMixWorks() throws Exception {
        // the first song is a pipe, so its decoding runs until the test closes it
        File first = new File(Environment.getExternalStorageDirectory(), "Music/pipe.mp3");
        // The FutureTask completes with the writing end once the mixer has opened the pipe for
        // reading.
        FutureTask<FileOutputStream> pipe = Tools.pipe(first);
        ArrayList<Song> songs = new ArrayList<>(SongLoader.getAllSongs(RuntimeEnvironment.getApplication()));
        // Only entry 0 is swapped for the pipe, so the second input stays a real song.
        songs.set(0, new Song(-1, -1, -1, "Pipe", "", "", 5000, 0, first.getPath(), 0, ""));
        MP_ALL_AudioMixingNowActivity mixing = Robolectric.buildActivity(MP_ALL_AudioMixingNowActivity.class, mixIntent(songs, "gone")).setup().get();
        // Waiting here makes sure the mix is under way before it is cancelled; the minute bounds
        // the wait.
        FileOutputStream decoding = pipe.get(1, TimeUnit.MINUTES);
        mixing.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmed cancel runs on the main looper before the pipe is closed and the blocked
        // decoding can finish.
        shadowOf(Looper.getMainLooper()).idle();
        decoding.close();
        Tools.started(mixing, MP_ALL_AudioMixerActivity.class);
        assertFalse(new File(MP_ALL_Application.mixerDirPath, "gone.aac").exists());
        assertFalse(new File(MP_ALL_Application.mixerDirPath, "gone.mp3").exists());
        // The temporary folder must be empty as well, so no half-made part outlives the cancel.
        assertEquals(0, new File(MP_ALL_Application.mixerTempDirPath).list().length);

        // A fresh list of real songs checks that the cancelled run left nothing behind that stops
        // the next mix.
        songs = new ArrayList<>(SongLoader.getAllSongs(RuntimeEnvironment.getApplication()));
        MP_ALL_AudioMixingNowActivity again = Robolectric.buildActivity(MP_ALL_AudioMixingNowActivity.class, mixIntent(songs, "again")).setup().get();
        File out = new File(MP_ALL_Application.mixerDirPath, "again.mp3");
        assertEquals(out.getPath(), Tools.started(again, MP_ALL_AudioPreviewActivity.class).getStringExtra("newsonguri"));
        assertTrue(out.exists());
    }

    @Test
    public void thePreviewPlaysOnlyWhileItIsOpenAndOnlyWithStorageGranted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioMixPreviewActivity.class)
                .putParcelableArrayListExtra("MixerList", new ArrayList<>(SongLoader.getAllSongs(RuntimeEnvironment.getApplication())));
        ActivityController<MP_ALL_AudioMixPreviewActivity> controller = Robolectric.buildActivity(MP_ALL_AudioMixPreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = controller.get().firstPlayer, second = controller.get().secondPlayer;
        assertTrue(first.isPlaying() && second.isPlaying());
        // Pause, stop and destroy must release both players; END is the state of a released
        // MediaPlayer.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

        // Without write access the preview closes itself and never creates its players.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MP_ALL_AudioMixPreviewActivity closed = Robolectric.buildActivity(MP_ALL_AudioMixPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
        assertNull(closed.firstPlayer);
        assertNull(closed.secondPlayer);
    }

    /**
     * Builds the intent the mixing screen reads: the songs under MixerList, the output name under
     * FileName, and sav_as set to 0.
     */
    private static Intent mixIntent(ArrayList<Song> songs, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), MP_ALL_AudioMixingNowActivity.class)
                .putParcelableArrayListExtra("MixerList", songs).putExtra("FileName", name).putExtra("sav_as", "0");
    }

    private static String snackbar(MP_ALL_AudioMixerActivity mixer) {
        // The snackbar appears through posted work, so the looper is idled before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(mixer, android.support.design.R.id.snackbar_text);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
