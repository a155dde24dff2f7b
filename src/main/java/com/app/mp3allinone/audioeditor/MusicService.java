/*
 * Runs the one MediaPlayer behind every screen and keeps the play queue. The queue is either an
 * array of media-store ids walked through a separate play order, or a single file path. Clients
 * drive it through ServiceStub: each change calls openCurrent to load the track at position, start
 * to play it, and notifyChange to broadcast what changed and refresh the foreground notification.
 * Completion, next and prev all go through moveTo, which applies the repeat rules. Shuffle only
 * rebuilds the order array and never touches the queue.
 */
package com.app.mp3allinone.audioeditor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.app.mp3allinone.audioeditor.utils.IntentFactory;

import java.io.File;
import java.util.Random;

/**
 * Plays the queue for every screen (bound through MusicPlayer): a queue of library ids or a single
 * file path, on one MediaPlayer whose audio session lasts as long as the service.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Broadcast actions the screens listen for; each notifyChange sends one. STOP_ACTION instead
     * arrives as a start command.
     */
    private static final String PLAYSTATE_CHANGED = "jn.app.mp3allinone.playstatechanged";
    private static final String META_CHANGED = "jn.app.mp3allinone.metachanged";
    private static final String REFRESH = "jn.app.mp3allinone.refresh";
    private static final String PLAYLIST_CHANGED = "jn.app.mp3allinone.playlistchanged";
    private static final String TRACK_ERROR = "jn.app.mp3allinone.trackerror";
    private static final String STOP_ACTION = "jn.app.mp3allinone.stop";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new ServiceStub();
    private final Random random = new Random();
    private MediaPlayer player;
    private Equalizer equalizer;
    /**
     * Whether a client holds the binding, so that a stop command ends the service only when no
     * screen is attached.
     */
    private boolean bound;

    /* The queue as given, the order it plays in (indexes into queue) and the place in that order */
    private long[] queue = new long[0];
    /**
     * Invariant: order holds each queue index once, so order.length equals queue.length. position
     * indexes order, not queue, and the playing id is queue[order[position]].
     */
    private int[] order = new int[0];
    private int position = -1;
    /* A file opened on its own, with no queue */
    private String filePath;

    /**
     * True only while the player holds a loaded track. Reset, stop and a failed load clear it, and
     * the position and duration reads return 0 while it is false.
     */
    private boolean prepared;
    private int shuffleMode = 0;
    private int repeatMode = 0;
    private String trackName;
    private String artistName;
    private long albumId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            // Attaches at priority 0 to the player's session. On a device without the effect the
            // constructor throws, and the service runs without an equalizer.
            equalizer = new Equalizer(0, player.getAudioSessionId());
        } catch (RuntimeException e) {
            equalizer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the stop action is acted on. Any other start, such as the one from bindToService,
        // just keeps the service running.
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            stop();
            if (!bound) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind on the next bind, so bound turns true
        // again.
        return true;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (equalizer != null) {
            equalizer.release();
        }
        player.release();
        super.onDestroy();
    }

    /**
     * Repeat 1 plays the track again; otherwise the next one plays, and the end of the queue wraps
     * only with repeat 2.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == 1) {
            // The player has completed and is still prepared, so starting it plays the track from
            // the top.
            player.start();
        } else if (!moveTo(position + 1)) {
            // With no next track the player stays completed. The broadcast lets screens show it as
            // stopped and removes the notification.
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Opens and plays the track at the given place in the play order, wrapping with repeat 2.
     *
     * @return false at either end of the queue without repeat 2 (nothing changes then)
     */
    private boolean moveTo(int next) {
        // A lone file counts as a one-track queue, so with repeat 2 it plays again.
        int count = filePath != null ? 1 : order.length;
        if (count == 0) {
            return false;
        }
        if (next < 0 || next >= count) {
            if (repeatMode != 2) {
                return false;
            }
            // Wraps in either direction: with 5 tracks, 5 becomes 0 and -1 becomes 4.
            next = (next + count) % count;
        }
        position = next;
        // True is returned even when the track fails to load, because position has already moved
        // and trackerror has been sent.
        if (openCurrent()) {
            start();
        }
        return true;
    }

    private void start() {
        player.start();
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Loads the current track into the player without starting it. A track that cannot be opened
     * sends trackerror.
     */
    private boolean openCurrent() {
        // Reset drops any loaded track first; prepared stays false unless the new load succeeds.
        player.reset();
        prepared = false;
        String path = filePath;
        Cursor cursor = path != null
                ? query(MediaStore.Audio.Media.DATA + " = ?", path)
                : query(MediaStore.Audio.Media._ID + " = ?", String.valueOf(queue[order[position]]));
        // For a file, the file name is the fallback title. The media store's row, when there is
        // one, replaces it and also supplies the path to play.
        trackName = path != null ? new File(path).getName() : null;
        artistName = null;
        albumId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackName = cursor.getString(0);
                artistName = cursor.getString(1);
                albumId = cursor.getLong(2);
                path = cursor.getString(3);
            }
            cursor.close();
        }
        // prepare is synchronous. META_CHANGED goes out before start, so the notification appears
        // only with the playstate broadcast that start sends.
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
            applyEqualizer();
            notifyChange(META_CHANGED);
        } catch (Exception e) {
            player.reset();
            notifyChange(TRACK_ERROR);
        }
        return prepared;
    }

    /**
     * Both lookups read the same four columns, in the order openCurrent reads them by index.
     */
    private Cursor query(String selection, String arg) {
        return getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                selection, new String[]{arg}, null);
    }

    /**
     * The equalizer screen saves its bands and switch and lets its own effect go; the service's
     * effect on the same session takes them over.
     */
    private void applyEqualizer() {
        // Runs after every prepare, so each track picks up the latest saved bands and switch.
        if (equalizer == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String settings = prefs.getString("prefEqualizerSettings", null);
            if (settings != null) {
                equalizer.setProperties(new Equalizer.Settings(settings));
            }
            equalizer.setEnabled(prefs.getBoolean("prefUseEqualizer", false));
        } catch (RuntimeException e) {
            // saved for an equalizer with other bands
        }
    }

    /**
     * Play order over the queue: in queue order, or with shuffle the given track first and the
     * rest in random order.
     */
    private void makeOrder(int current) {
        // Starts from the identity order: without shuffle, order[i] is i and position is the queue
        // index itself.
        order = new int[queue.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        position = current;
        if (shuffleMode != 0 && current >= 0) {
            // Swaps the current track into slot 0, then shuffles slots 1 onward with j drawn from
            // 1 to i, so the current track stays first. Example: 4 tracks with current 2 give
            // [2,1,0,3] before the last three are shuffled, and position becomes 0.
            order[current] = 0;
            order[0] = current;
            for (int i = order.length - 1; i > 1; i--) {
                int j = 1 + random.nextInt(i);
                int swap = order[i];
                order[i] = order[j];
                order[j] = swap;
            }
            position = 0;
        }
    }

    private void stop() {
        // Only a loaded track is reset, so a second stop sends nothing. A later play reloads the
        // same position.
        if (prepared) {
            player.reset();
            prepared = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what));
        // Other events only broadcast; these two change what the notification shows or whether it
        // is needed at all.
        if (what.equals(PLAYSTATE_CHANGED) || what.equals(META_CHANGED)) {
            updateNotification();
        }
    }

    /**
     * While playing, a notification that opens the full player.
     */
    private void updateNotification() {
        if (!player.isPlaying()) {
            stopForeground(true);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it in place, so doing this on every
            // update is allowed.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.mp3all_songplayer), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = IntentFactory.createPlayerIntent(this).putExtra("from_service", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the extras of the one PendingIntent kept under request
        // code 0.
        PendingIntent content = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_player)
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setContentIntent(content)
                .setOngoing(true)
                .build());
    }

    private final class ServiceStub extends IMusicService.Stub {

        @Override
        public void openFile(String path) {
            // Read before openCurrent resets the player. A file is loaded here but never started,
            // so a change away from playing must be broadcast.
            boolean wasPlaying = player.isPlaying();
            // Emptying queue and order sets up single-file mode: moveTo counts one track and
            // removeTrack finds nothing to remove.
            queue = new long[0];
            order = new int[0];
            filePath = path;
            position = 0;
            openCurrent();
            if (wasPlaying) {
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        @Override
        public void open(long[] list, int start) {
            filePath = null;
            // Kept as a copy, so the caller can change its array later without touching the queue.
            queue = list.clone();
            makeOrder(start);
            notifyChange(PLAYLIST_CHANGED);
            if (openCurrent()) {
                MusicService.this.start();
            }
        }

        @Override
        public void enqueue(long[] list) {
            // An empty queue, which includes single-file mode, opens the list from its first track
            // and starts playing it.
            if (queue.length == 0) {
                open(list, 0);
                return;
            }
            long[] longer = new long[queue.length + list.length];
            int[] longerOrder = new int[longer.length];
            System.arraycopy(queue, 0, longer, 0, queue.length);
            System.arraycopy(list, 0, longer, queue.length, list.length);
            System.arraycopy(order, 0, longerOrder, 0, order.length);
            // New tracks go after the old play order, in queue order, even with shuffle on, and
            // position does not change. Example: 3 queued plus 2 gives the old three entries, then
            // 3 and 4.
            for (int i = queue.length; i < longer.length; i++) {
                longerOrder[i] = i;
            }
            queue = longer;
            order = longerOrder;
            notifyChange(PLAYLIST_CHANGED);
        }

        /**
         * Removes every occurrence of the id; when it was playing, what follows it plays.
         */
        @Override
        public int removeTrack(long id) {
            if (queue.length == 0) {
                return 0;
            }
            // Both are read before anything changes: whether the playing entry is being removed,
            // and whether playback should continue afterwards.
            boolean current = queue[order[position]] == id;
            boolean wasPlaying = player.isPlaying();
            int[] newIndex = new int[queue.length];
            int kept = 0;
            for (int i = 0; i < queue.length; i++) {
                // Maps each old queue index to its new one, or to -1 when removed. Example: queue
                // [7,8,7,9] with id 7 gives [-1,0,-1,1], kept 2, removed 2.
                newIndex[i] = queue[i] == id ? -1 : kept++;
            }
            int removed = queue.length - kept;
            if (removed == 0) {
                return 0;
            }
            long[] newQueue = new long[kept];
            int[] newOrder = new int[kept];
            int newPosition = 0;
            // Walks the play order and keeps the survivors in sequence. newPosition is the number
            // of survivors before the old position, which points to the same track when it stays,
            // or to the one that followed it. Example: order [0,1,2,3] at position 2 with id 7
            // gives order [0,1] and position 1, which is the 9.
            for (int i = 0, n = 0; i < order.length; i++) {
                if (i == position) {
                    newPosition = n;
                }
                if (newIndex[order[i]] >= 0) {
                    // Writing through newIndex keeps the queue in its old relative order, while
                    // newOrder keeps the play sequence.
                    newQueue[newIndex[order[i]]] = queue[order[i]];
                    newOrder[n++] = newIndex[order[i]];
                }
            }
            queue = newQueue;
            order = newOrder;
            position = newPosition;
            notifyChange(PLAYLIST_CHANGED);
            if (current) {
                // The removed track was last in the order, or the queue is now empty. Playback
                // then stops, and position moves to the last track, or to 0.
                if (position < order.length && openCurrent()) {
                    if (wasPlaying) {
                        MusicService.this.start();
                    }
                } else {
                    position = Math.max(0, order.length - 1);
                    MusicService.this.stop();
                }
            }
            return removed;
        }

        /**
         * Drops the ids that left the library, then tells the screens.
         */
        @Override
        public void refresh() {
            // Iterates a copy because removeTrack replaces queue. A duplicate id met a second time
            // is already gone and removes nothing.
            for (long id : queue.clone()) {
                Cursor cursor = getContentResolver().query(
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                        new String[]{MediaStore.Audio.Media._ID}, null, null, null);
                // A missing cursor counts as gone, the same as an empty one.
                boolean gone = cursor == null || cursor.getCount() == 0;
                if (cursor != null) {
                    cursor.close();
                }
                if (gone) {
                    removeTrack(id);
                }
            }
            notifyChange(REFRESH);
        }

        @Override
        public void play() {
            // After a stop or a failed load nothing is prepared, so the track at the current
            // position is loaded again first.
            if (!prepared && (filePath != null || order.length > 0)) {
                openCurrent();
            }
            if (prepared && !player.isPlaying()) {
                MusicService.this.start();
            }
        }

        @Override
        public void pause() {
            if (player.isPlaying()) {
                player.pause();
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        @Override
        public void stop() {
            MusicService.this.stop();
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void next() {
            if (!moveTo(position + 1)) {
                // Past the end without repeat 2 the player is reset, unlike a natural completion,
                // which leaves it prepared.
                MusicService.this.stop();
            }
        }

        /**
         * The previous track; at the start of the queue (without repeat 2) the track starts over.
         */
        @Override
        public void prev() {
            if (!moveTo(position - 1) && prepared) {
                player.seekTo(0);
            }
        }

        @Override
        public void seek(long ms) {
            if (prepared) {
                // MediaPlayer takes an int of milliseconds.
                player.seekTo((int) ms);
            }
        }

        @Override
        public long position() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long duration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            repeatMode = mode;
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setShuffleMode(int mode) {
            if (shuffleMode == mode) {
                return;
            }
            shuffleMode = mode;
            if (order.length > 0) {
                // order[position] is the playing queue index, so the current track stays current:
                // first in a new shuffle, or at its own index without one.
                makeOrder(order[position]);
                notifyChange(PLAYLIST_CHANGED);
            }
        }

        @Override
        public String getTrackName() {
            return trackName;
        }

        @Override
        public String getArtistName() {
            return artistName;
        }

        @Override
        public long getAlbumId() {
            return albumId;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    }
}
