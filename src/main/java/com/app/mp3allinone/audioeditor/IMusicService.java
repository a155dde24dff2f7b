/*
 * Declares the playback calls the music service answers: loading a queue or a file, transport,
 * queue edits and status reads. Stub is both the binder the service returns and its
 * implementation, and asInterface turns that binder back into the same object.
 */
package com.app.mp3allinone.audioeditor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What MusicService offers its clients. The service runs in the app's own process, so the Stub is a
 * local binder and asInterface hands back the service's own implementation.
 */
public interface IMusicService extends IInterface {

    void openFile(String path);

    void open(long[] list, int position);

    void enqueue(long[] list);

    int removeTrack(long id);

    void refresh();

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void next();

    void prev();

    void seek(long position);

    long position();

    long duration();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    int getShuffleMode();

    void setShuffleMode(int shuffleMode);

    String getTrackName();

    String getArtistName();

    long getAlbumId();

    int getAudioSessionId();

    abstract class Stub extends Binder implements IMusicService {
        private static final String DESCRIPTOR = "com.app.mp3allinone.audioeditor.IMusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Looks up the implementation attached under DESCRIPTOR in the constructor. A null binder,
         * or one with nothing under that descriptor, gives null, because this Stub offers no proxy
         * for a binder from another process.
         */
        public static IMusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMusicService ? (IMusicService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
