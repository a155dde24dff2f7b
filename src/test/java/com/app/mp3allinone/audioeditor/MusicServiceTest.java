/*
 * Robolectric tests that drive playback, broadcasts and playlists through the static MusicPlayer,
 * bound to a MusicService that MusicServiceHost starts. Each test first indexes three two-second
 * songs, starts the service and sets up a PlayerActivity. The main looper runs only when a test
 * tells it to: idle() runs posted work, and playToEnd advances the clock so a track can finish.
 */
package com.app.mp3allinone.audioeditor;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.app.mp3allinone.audioeditor.activity.MP_ALL_AudioPlayingActivity;
import com.app.mp3allinone.audioeditor.activity.PlayerActivity;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.loader.PlaylistLoader;
import com.app.mp3allinone.audioeditor.loader.PlaylistSongs;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import phone.Device;
import phone.MediaFiles;
import phone.MusicServiceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;
    private ActivityController<PlayerActivity> screen;
    private long[] ids;

    /** Puts three two-second songs (Alpha, Bravo, Charlie) in the library, unbound; returns their ids by title. */
    public static long[] indexSongs() {
        Device.setUp();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        MediaFiles.make(new File(dir, "a.mp3"), 2, "title=Alpha", "artist=Ann");
        MediaFiles.make(new File(dir, "b.mp3"), 2, "title=Bravo", "artist=Bob");
        MediaFiles.make(new File(dir, "c.mp3"), 2, "title=Charlie", "artist=Cid");
        Device.index(dir);
        List<Song> songs = SongLoader.getAllSongs(RuntimeEnvironment.getApplication());
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        // The static field is cleared so the caller decides which service MusicPlayer talks to.
        // setUp starts one right after calling this.
        MusicPlayer.service = null;
        return ids;
    }

    @Before
    public void setUp() {
        ids = indexSongs();
        service = MusicServiceHost.start();
        screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        // This runs the work that starting the service and setting up the activity posted, before
        // any test step begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the current track play to its end. */
    private static void playToEnd() {
        // The clock is advanced by the time left in the track plus 500 ms of margin. For example,
        // a 2000 ms track at position 300 advances 2200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(MusicPlayer.duration() - MusicPlayer.position() + 500));
    }

    private static void assertPlaying(String title) {
        assertEquals(title, MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void queuePlaysByRepeatAndShuffle() {
        MusicPlayer.playAll(ids, 0, VersionUtils.SongSortOrder.NA);
        assertPlaying("Alpha");
        assertEquals("Ann", MusicPlayer.getArtistName());
        MusicPlayer.next();
        assertPlaying("Bravo");
        // Right after a track change, going back to the previous track returns to Alpha.
        MusicPlayer.previous(app);
        assertPlaying("Alpha");
        MusicPlayer.next();
        playToEnd();
        assertPlaying("Charlie");
        // With repeat off, finishing the last track in the queue leaves it current but stopped.
        playToEnd();
        assertEquals("Charlie", MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());

        // Repeat cycles 0 → 2 → 1 → 0. Mode 2 wraps from the last track to the first, and mode 1
        // replays the current track.
        MusicPlayer.cycleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        MusicPlayer.play();
        playToEnd();
        assertPlaying("Alpha");
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getRepeatMode());
        playToEnd();
        assertPlaying("Alpha");
        // A position under one second shows that Alpha restarted rather than moving on to another
        // track.
        assertTrue(MusicPlayer.position() < 1000);
        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getRepeatMode());

        MusicPlayer.cycleShuffle();
        assertEquals(1, MusicPlayer.getShuffleMode());
        Set<String> heard = new HashSet<>();
        // The current track is recorded before each next(). Three different titles show that
        // shuffle visits every song once, and with repeat off the third next() stops playback.
        for (int i = 0; i < 3; i++) {
            heard.add(MusicPlayer.getTrackName());
            MusicPlayer.next();
        }
        assertEquals(3, heard.size());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void broadcastsReachTheScreensListenersOnce() {
        final List<String> calls = new ArrayList<>();
        screen.get().addListener(new PlayerControls() {
            // Each callback records its own label, so the expected string pins down both the order
            // and the count of the broadcasts the screen receives.
            public void onPlay() {
                calls.add("play");
            }

            public void onPause2() {
                calls.add("refresh");
            }

            public void onStop2() {
                calls.add("queue");
            }
        });
        MusicPlayer.playAll(ids, 0, VersionUtils.SongSortOrder.NA);
        MusicPlayer.refreshQueue();
        idle();
        assertEquals("[queue, play, play, refresh]", calls.toString());

        // The activity goes through a full stop and restart. A single entry after a pause shows
        // the screen's listeners were not registered twice when it came back.
        screen.pause().stop().restart().resume();
        calls.clear();
        MusicPlayer.pause();
        idle();
        assertEquals("[play]", calls.toString());
    }

    @Test
    public void playlistIsCreatedFilledRenamedAndDeleted() {
        long id = MusicPlayer.createPlaylist(app, "Road");
        assertTrue(id > 0);
        // Both a name already in use and a blank name are refused with −1.
        assertEquals(-1, MusicPlayer.createPlaylist(app, "Road"));
        assertEquals(-1, MusicPlayer.createPlaylist(app, " "));
        ArrayList<Song> songs = SongLoader.getAllSongs(app);
        MusicPlayer.addToPlaylist(app, new ArrayList<>(songs.subList(1, 3)), id);
        MusicPlayer.addToPlaylist(app, new ArrayList<>(songs.subList(0, 1)), id);
        List<String> titles = new ArrayList<>();
        for (Song song : PlaylistSongs.loadPlaylistSongs(app, id)) {
            titles.add(song.title);
        }
        // Songs are appended in the order they were added, not sorted by title: Bravo and Charlie
        // first, then Alpha.
        assertEquals("[Bravo, Charlie, Alpha]", titles.toString());

        MusicPlayer.renamePlaylist(app, "Trip", id);
        // Index 0 is the only playlist at this point.
        Playlist playlist = PlaylistLoader.loadPlaylists(app).get(0);
        assertEquals("Trip", playlist.name);
        // Deleting returns the count of removed playlists, which is one here.
        assertEquals(1, MusicPlayer.deletePlaylist(app, id));
        assertTrue(PlaylistLoader.loadPlaylists(app).isEmpty());
    }

    @Test
    public void stopActionStopsAndATrackThatCannotOpenReportsIt() {
        // Start index 1 plays Bravo, which is the track later checked to resume after stop.
        MusicPlayer.playAll(ids, 1, VersionUtils.SongSortOrder.NA);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        Intent tap = shadowOf(playing.contentIntent).getSavedIntent();
        assertEquals(MP_ALL_AudioPlayingActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the playing notification opens the now-playing activity with the from_service
        // flag set.
        assertTrue(tap.getBooleanExtra("from_service", false));

        // The stop action is delivered straight to onStartCommand. It must pause playback and
        // leave the foreground, yet play() afterwards resumes the same queue.
        service.onStartCommand(new Intent(app, MusicService.class).setAction("jn.app.mp3allinone.stop"), 0, 1);
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        MusicPlayer.play();
        assertPlaying("Bravo");

        // Old broadcasts are cleared so that the first one recorded after this is the one caused
        // by opening the missing file.
        shadowOf(app).clearBroadcastIntents();
        MusicPlayer.openFile(new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath());
        assertEquals("jn.app.mp3allinone.trackerror", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(MusicPlayer.isPlaying());
    }
}
