/*
 * Holds one MediaRecorder from the first start command until the service is destroyed.
 * onStartCommand starts recording only when none is running, and startRecording picks a free file
 * name and publishes it in outputFilePath. onDestroy finalizes the file and has the media scanner
 * index it. It then reloads the folder and hands the list to the recorder screen on the main
 * thread.
 */
package com.app.mp3allinone.audioeditor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.app.mp3allinone.audioeditor.fragment.AudioListFragment;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Records the microphone from start until the service is stopped, into a new file in
 * MP_ALL_Application.recorderDirPath. On stop the recording goes into the media store and the
 * recordings list of the recorder screen.
 */
public class RecordingService extends Service {

    private static final String TAG = "RecordingService";

    /**
     * The file being (or last) recorded. The cancel prompt deletes it, so it is never null.
     */
    public static String outputFilePath = "";

    private MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further starts while recording are ignored, so each session writes one file.
        if (recorder == null) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    private void startRecording() {
        File dir = new File(MP_ALL_Application.recorderDirPath);
        dir.mkdirs();
        String name = VersionUtils.generateFileName("Recording");
        File file = new File(dir, name + ".m4a");
        // Two recordings in the same second would get the same name.
        for (int i = 2; file.exists(); i++) {
            // Example: if the base name exists, _2 is tried, then _3, until a free name is found.
            file = new File(dir, name + "_" + i + ".m4a");
        }
        outputFilePath = file.getAbsolutePath();

        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and file, all before
        // prepare. Calling these in another order makes it throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputFilePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed to start", e);
            // Releasing here leaves recorder null, so onDestroy after stopSelf skips the stop and
            // the scan. The empty file is removed first.
            recorder.release();
            recorder = null;
            new File(outputFilePath).delete();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder == null) {
            return;
        }
        final File file = new File(outputFilePath);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was taken: the file holds nothing playable.
            file.delete();
        }
        recorder.release();
        recorder = null;

        // The cancel prompt deletes the file before the service ends; nothing is left to list.
        if (!file.exists()) {
            return;
        }
        final Context context = getApplicationContext();
        // The scan enters the file in the media store, and the folder is reloaded only once the
        // scan has completed.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        final ArrayList<Song> songs = SongLoader.loadSongs(context, MP_ALL_Application.recorderDirPath);
                        // Newest first, as the list page shows them.
                        Collections.reverse(songs);
                        // The list update runs on the main looper, because the recorder screen's
                        // views belong to that thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AudioListFragment.updateRecordings(songs);
                                } catch (NullPointerException e) {
                                    // No recordings page has loaded yet; it reads the folder when it does.
                                }
                            }
                        });
                    }
                });
    }
}
