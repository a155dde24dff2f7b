package com.app.mp3allinone.audioeditor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the queue for every screen (bound through MusicPlayer).
 */
public class MusicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
