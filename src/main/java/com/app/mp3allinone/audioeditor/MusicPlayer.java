/*
 * Gives screens one static entry point to the music service and to the media store's playlists.
 * bindToService starts and binds the service for each screen and returns a token, which the screen
 * later passes to unbindFromService. The shared service field is cleared only when the last token
 * is gone. Playback calls are forwarded to that field, and the playlist helpers go straight to the
 * content resolver without the service.
 */
package com.app.mp3allinone.audioeditor;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Static access to the bound MusicService. Every call does nothing, or answers false, 0, -1 or null,
 * while no service is bound, as the screens call them before their binding is made.
 */
public final class MusicPlayer {

    /**
     * Shared by every screen. Nothing here assigns a bound service to it; it is only reset to null
     * once the last connection is unbound.
     */
    public static IMusicService service = null;

    /**
     * One entry per bind, keyed by the wrapper made for that bind, so two binds from the same
     * context stay apart. Weak keys let an entry drop once its wrapper is unreachable; the token
     * holds the wrapper, so the entry lives as long as the token is kept.
     */
    private static final WeakHashMap<Context, ServiceBinder> connectionMap = new WeakHashMap<>();

    /**
     * Returned to the caller on a successful bind; it is the only way to find that bind's
     * connection again for unbinding.
     */
    public static final class ServiceToken {
        final ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    /**
     * Wraps the caller's connection so that the exact object passed to bindService is the one
     * later passed to unbindService.
     */
    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            callback.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            callback.onServiceDisconnected(name);
        }
    }

    /**
     * Starts the service, so playback outlives the screens, and binds it for the caller.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // The start request creates the service and keeps it alive. The bind below passes flags 0,
        // which does not create the service by itself, so it relies on this start.
        wrapper.startService(new Intent(wrapper, MusicService.class));
        ServiceBinder binder = new ServiceBinder(callback);
        // A failed bind stores nothing and returns null, which unbindFromService accepts and
        // ignores.
        if (wrapper.bindService(new Intent(wrapper, MusicService.class), binder, 0)) {
            connectionMap.put(wrapper, binder);
            return new ServiceToken(wrapper);
        }
        return null;
    }

    /**
     * The service stays known while another screen still holds a token.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        // A token that was already unbound finds no entry and returns here, so unbinding twice
        // does nothing.
        ServiceBinder binder = connectionMap.remove(token.wrappedContext);
        if (binder == null) {
            return;
        }
        token.wrappedContext.unbindService(binder);
        // Other screens' binds keep the field set. Clearing it only at the last one makes every
        // later call a no-op until a new service is assigned.
        if (connectionMap.isEmpty()) {
            service = null;
        }
    }

    public static void playAll(long[] list, int position, VersionUtils.SongSortOrder sourceType) {
        // An empty list leaves the current queue playing as it is.
        if (service != null && list.length > 0) {
            service.open(list, position);
        }
    }

    /**
     * When the service's queue is empty, it opens this list and starts playing it itself.
     */
    public static void addToQueue(Context context, long[] list, VersionUtils.SongSortOrder sourceType) {
        if (service != null) {
            service.enqueue(list);
        }
    }

    public static void openFile(String path) {
        if (service != null) {
            service.openFile(path);
        }
    }

    public static void setDataSource(String path) {
        openFile(path);
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void stop() {
        if (service != null) {
            service.stop();
        }
    }

    public static void reset() {
        stop();
    }

    /**
     * Reads the player's state first, so the toggle follows what the player is doing now rather
     * than what a screen last showed.
     */
    public static void playOrPause() {
        if (service != null) {
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        }
    }

    public static void next() {
        if (service != null) {
            service.next();
        }
    }

    public static void previous(Context context) {
        if (service != null) {
            service.prev();
        }
    }

    public static void seek(long position) {
        if (service != null) {
            service.seek(position);
        }
    }

    public static long position() {
        return service != null ? service.position() : 0;
    }

    public static long duration() {
        return service != null ? service.duration() : 0;
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static String getTrackName() {
        return service != null ? service.getTrackName() : null;
    }

    public static String getArtistName() {
        return service != null ? service.getArtistName() : null;
    }

    /**
     * -1 is also what the service reports after a track whose row the media store could not give.
     */
    public static long getCurrentAlbumId() {
        return service != null ? service.getAlbumId() : -1;
    }

    public static int getAudioSessionId() {
        return service != null ? service.getAudioSessionId() : 0;
    }

    public static int getShuffleMode() {
        return service != null ? service.getShuffleMode() : 0;
    }

    /**
     * Any non-zero mode counts as on, so the toggle always lands on 0 or 1.
     */
    public static void cycleShuffle() {
        if (service != null) {
            service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0);
        }
    }

    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : 0;
    }

    /**
     * None, then all, then the current song, then none again.
     */
    public static void cycleRepeat() {
        // The service reads the modes as 0 none, 1 the current song and 2 all. Any other value
        // falls to 0.
        if (service != null) {
            switch (service.getRepeatMode()) {
                case 0:
                    service.setRepeatMode(2);
                    break;
                case 2:
                    service.setRepeatMode(1);
                    break;
                default:
                    service.setRepeatMode(0);
                    break;
            }
        }
    }

    public static void removeTrack(long id) {
        if (service != null) {
            service.removeTrack(id);
        }
    }

    public static void refreshQueue() {
        if (service != null) {
            service.refresh();
        }
    }

    /**
     * @return the new playlist's id, or -1 for an empty name, a name in use, or a failed insert
     */
    public static long createPlaylist(Context context, String name) {
        if (name == null || name.trim().isEmpty()) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        // When the query gives no cursor, the duplicate check is skipped and the insert goes
        // ahead.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.PlaylistsColumns.NAME + " = ?", new String[]{name}, null);
        if (cursor != null) {
            boolean taken = cursor.getCount() > 0;
            cursor.close();
            if (taken) {
                return -1;
            }
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The last path segment of the returned URI is the new row's id, so a URI ending in 42
        // gives 42.
        return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
    }

    /**
     * Appends the songs after the playlist's last member.
     */
    public static void addToPlaylist(Context context, ArrayList<Song> songs, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        // Asks the provider for the largest PLAY_ORDER among the members. An empty playlist gives
        // a null value, which leaves base at 0.
        Cursor cursor = resolver.query(uri, new String[]{"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        // Example: members with orders 0 to 4 give base 5, so three songs get 5, 6 and 7. An empty
        // song list builds an empty array for bulkInsert.
        ContentValues[] values = new ContentValues[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            values[i] = new ContentValues(2);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        resolver.bulkInsert(uri, values);
    }

    /**
     * Unlike createPlaylist, the new name is not checked for blanks or for another playlist
     * already using it.
     */
    public static void renamePlaylist(Context context, String newName, long playlistId) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, newName);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * @return the number of playlists deleted
     */
    public static int deletePlaylist(Context context, long playlistId) {
        // Returns 0 when no playlist has that id.
        return context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }
}
