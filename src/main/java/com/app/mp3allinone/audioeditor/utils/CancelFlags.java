/*
 * A LineHandler whose tag holds the path of the raw PCM input. handle(outPath) builds a single
 * ffmpeg command and runs it through DecodeCancelFlags.run on the current thread. run polls this
 * class's two flags and turns "time=" output lines into progress calls. These flags are separate
 * static fields from the ones DecodeCancelFlags keeps for decoding.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.IOException;

/**
 * Encodes headerless PCM (16-bit little-endian, 44100 Hz, two channels, as DecodeCancelFlags
 * writes it) through FFmpeg into the format of the output's extension. It runs on the caller's
 * (worker) thread and returns when ffmpeg has finished.
 */
public class CancelFlags extends LineHandler {

    /** Set to stop a running encode; handle clears both when it starts. */
    public static boolean cancelMix, cancelAll;

    /**
     * May be null, in which case progress is not reported.
     */
    private final ProgressListener listener;

    CancelFlags(String tag, ProgressListener listener) {
        super(tag);
        this.listener = listener;
    }

    public interface ProgressListener {
        /** The time encoded so far, in microseconds. */
        void onProgress(long progress);
    }

    @Override
    public void handle(String outPath) {
        // Cleared on entry, so a cancel set before handle starts is lost.
        cancelMix = false;
        cancelAll = false;
        // With no input path nothing is run and no output is written.
        if (tag == null) {
            return;
        }
        // The format options come before -i because they describe the headerless input, which
        // ffmpeg cannot detect itself. -y overwrites an existing output.
        String[] command = {"-y", "-f", "s16le", "-ar", "44100", "-ac", "2", "-i", tag, outPath};
        try {
            DecodeCancelFlags.run(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String line) {
                    long time = DecodeCancelFlags.parseTime(line, "time=");
                    // parseTime returns -1 for lines without a time, and those lines are skipped.
                    if (time >= 0 && listener != null) {
                        listener.onProgress(time);
                    }
                }
            }, new DecodeCancelFlags.Cancel() {
                @Override
                public boolean isSet() {
                    return cancelMix || cancelAll;
                }
            });
        } catch (IOException e) {
            // Cancels, failed starts and non-zero exits all end here. The caller is not told, and
            // run has already deleted the partial output.
            Log.e("CancelFlags", "encode of " + tag + " failed", e);
        }
    }
}
