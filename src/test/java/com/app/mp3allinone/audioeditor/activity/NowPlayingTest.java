/*
 * Tests the now-playing screen, its sleep timer dialog and the equalizer screen against a running
 * music service. setUp indexes the songs MusicServiceTest provides, starts the service, opens the
 * playing screen and then plays every song from the first, idling the main looper after each step.
 * Each test checks what the screen shows against state read back through MusicPlayer, and the
 * sleep timer test also drives the clock so that alarms fire and the services they start can be
 * run.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.MusicService;
import com.app.mp3allinone.audioeditor.MusicServiceTest;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.AnalogController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import phone.MusicServiceHost;
import phone.StartedServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    /**
     * The controller is kept so tests can drive the screen's lifecycle, as the sleep timer test
     * does with pause and resume.
     */
    private ActivityController<MP_ALL_AudioPlayingActivity> screen;
    private MP_ALL_AudioPlayingActivity player;

    @Before
    public void setUp() {
        long[] ids = MusicServiceTest.indexSongs();
        service = MusicServiceHost.start();
        screen = Robolectric.buildActivity(MP_ALL_AudioPlayingActivity.class).setup();
        player = screen.get();
        idleFor(Duration.ZERO);
        // Playing from index 0 makes Alpha the current song at the start of every test.
        MusicPlayer.playAll(ids, 0, VersionUtils.SongSortOrder.NA);
        idleFor(Duration.ZERO);
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void controlsDriveThePlayer() {
        View screen = player.getWindow().getDecorView();
        assertEquals("Alpha", text(screen, R.id.songTitle));
        assertEquals("Ann", text(screen, R.id.songsubTitle));
        // The 2 s test song shows as 00:02 total time.
        assertEquals("00:02", text(screen, R.id.totaltime));

        ImageView repeat = player.findViewById(R.id.RepeateInmagView);
        // Each click moves the repeat mode to the next value: 2 with the repeat icon, then 1 with
        // the repeat-one icon, then 0 with the repeat icon dimmed to alpha 100.
        int[][] steps = {{2, R.drawable.ic_repeat_24dp, 255}, {1, R.drawable.ic_repeat_one_24dp, 255},
                {0, R.drawable.ic_repeat_24dp, 100}};
        for (int[] step : steps) {
            repeat.performClick();
            assertEquals(step[0], MusicPlayer.getRepeatMode());
            assertEquals(step[1], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertEquals(step[2], repeat.getImageAlpha());
        }
        ImageView shuffle = player.findViewById(R.id.shuffle);
        // Shuffle toggles between 1 and 0 and shows full alpha while on.
        shuffle.performClick();
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(255, shuffle.getImageAlpha());
        shuffle.performClick();
        assertEquals(0, MusicPlayer.getShuffleMode());

        player.findViewById(R.id.playSong).performClick();
        assertFalse(MusicPlayer.isPlaying());
        SeekBar progress = player.findViewById(R.id.MusicProgress);
        // Calling the listener with fromUser true makes the screen seek, here to 1500 ms.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 1500, true);
        idleFor(Duration.ZERO);
        assertEquals(1500, MusicPlayer.position());
        player.findViewById(R.id.nextSong).performClick();
        idleFor(Duration.ZERO);
        assertEquals("Bravo", text(screen, R.id.songTitle));
        player.findViewById(R.id.prevSong).performClick();
        idleFor(Duration.ZERO);
        assertEquals("Alpha", text(screen, R.id.songTitle));
    }

    private DialogFragment openSleepTimer() {
        shadowOf(player).clickMenuItem(R.id.MenuSleepTimer);
        idleFor(Duration.ZERO);
        return (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog_sleeptimer_fragment");
    }

    @Test
    public void sleepTimerStopsPlaybackAndRemembersItsMinutes() {
        // Scheduled alarms fire by themselves as the clock is idled forward.
        ShadowAlarmManager.setAutoSchedule(true);
        // Two cycles reach repeat mode 1, as the controls test shows, so the 2 s song keeps
        // playing until the timer stops it.
        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat();
        View dialog = openSleepTimer().getView();
        SeekBar minutes = dialog.findViewById(R.id.SleepTimerSeekbar);
        shadowOf(minutes).getOnSeekBarChangeListener().onProgressChanged(minutes, 5, true);
        dialog.findViewById(R.id.CreateTextView).performClick();
        assertEquals("Sleep timer set for 5 minutes", ShadowToast.getTextOfLatestToast());
        // Five minutes is 300 s: at 299 s playback still runs, and two seconds later the alarm has
        // fired.
        idleFor(Duration.ofSeconds(299));
        assertTrue(MusicPlayer.isPlaying());
        idleFor(Duration.ofSeconds(2));
        // The alarm acts through a started service, so started services are run before checking
        // that playback stopped.
        StartedServices.run();
        assertFalse(MusicPlayer.isPlaying());

        dialog = openSleepTimer().getView();
        // Reopening the dialog shows the minutes chosen last time.
        assertEquals("5 Min", text(dialog, R.id.sleep_time_textview));
        dialog.findViewById(R.id.CreateTextView).performClick();
        TextView cancel = openSleepTimer().getView().findViewById(R.id.CancelTextView);
        idleFor(Duration.ofSeconds(60));
        // Pausing and resuming the screen must keep the countdown going; after about 61 s of the
        // 300 it reads a little under four minutes.
        screen.pause().resume();
        idleFor(Duration.ofSeconds(1));
        assertEquals("Cancel (03:58)", cancel.getText().toString());
        cancel.performClick();
        assertEquals("Sleep timer cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling also removes the scheduled alarm.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void equalizerAndBassAreSavedAndTheServiceAppliesThem() {
        MP_ALL_EqualizerActivity equalizer = Robolectric.buildActivity(MP_ALL_EqualizerActivity.class).setup().get();
        LinearLayout bands = equalizer.findViewById(R.id.equalizer_panel);
        assertEquals(5, bands.getChildCount());
        assertEquals("910 Hz", text(bands.getChildAt(2), R.id.eq_band_name));
        ((SeekBar) bands.getChildAt(2).findViewById(R.id.eq_slider)).setProgress(2091);
        Toolbar toolbar = equalizer.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The enable switch is found among the toolbar's children by its type.
            if (toolbar.getChildAt(i) instanceof SwitchCompat) {
                ((SwitchCompat) toolbar.getChildAt(i)).setChecked(true);
            }
        }
        // Leaving the screen stores the settings, and moving to the next song makes the service
        // apply them.
        equalizer.onBackPressed();
        MusicPlayer.next();

        equalizer = Robolectric.buildActivity(MP_ALL_EqualizerActivity.class).setup().get();
        bands = equalizer.findViewById(R.id.equalizer_panel);
        // The slider position outlived leaving and reopening the screen.
        assertEquals(2091, ((SeekBar) bands.getChildAt(2).findViewById(R.id.eq_slider)).getProgress());
        AnalogController bass = equalizer.findViewById(R.id.controllerBass);
        // The bass control's private listener is called directly, as a drag would call it, with
        // 10.
        ReflectionHelpers.<AnalogController.OnProgressChangedListener>getField(bass, "listener").onProgressChanged(10);
        equalizer.onBackPressed();

        MusicPlayer.next();
        // A fresh Equalizer and BassBoost on the player's session read back band 2 at 591 and
        // strength 526, the values the service set from the saved 2091 and 10.
        assertEquals(591, new Equalizer(0, MusicPlayer.getAudioSessionId()).getBandLevel((short) 2));
        assertTrue(ReflectionHelpers.<Equalizer>getField(service, "equalizer").getEnabled());
        assertEquals(526, new BassBoost(0, MusicPlayer.getAudioSessionId()).getRoundedStrength());
    }
}
