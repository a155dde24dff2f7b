/*
 * Supplies the FFmpeg callback handlers for audio conversion and a helper for naming output files.
 * LoadListener writes the static isFfmpegLoaded flag when the FFmpeg binary load finishes.
 * FfmpegListener reports conversion events to the owning converter's ScanListener: progress
 * becomes onIndexChanged in milliseconds, success becomes onFileReady with the target file, and
 * failure becomes onFinished. The converter's callback must be set before an execution starts.
 */
package com.app.mp3allinone.audioeditor.converter;

import android.content.Context;

import com.app.mp3allinone.audioeditor.callback.ScanListener;
import com.app.mp3allinone.audioeditor.callback.Taggable;
import com.app.mp3allinone.audioeditor.format.AudioFormat;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class AudioConverter {
    /**
     * Static, so it is set by whichever LoadListener last reported: true in onSuccess(), false
     * in onFailure().
     */
    public static boolean isFfmpegLoaded;
    public File outputFile;
    public AudioFormat outputFormat;
    public ScanListener callback;
    public Context context;

    public AudioConverter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the file name's extension for the lower-cased format name. For example, song.wav with
     * an MP3 format becomes song.mp3, and a name with no dot, such as song, becomes song.mp3.
     */
    public static File changeExtension(File file, AudioFormat audioFormat) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so song.live.wav becomes song.live.mp3. A name such as .wav,
        // whose dot is at index 0, becomes .mp3.
        return new File(file.getParent(), (dot < 0 ? name : name.substring(0, dot)) + "." + audioFormat.name().toLowerCase());
    }

    public static final class LoadListener implements FFmpegLoadBinaryResponseHandler {
        final Taggable taggable;

        public LoadListener(Taggable taggable) {
            this.taggable = taggable;
        }

        @Override
        public final void onSuccess() {
            isFfmpegLoaded = true;
        }

        @Override
        public final void onFailure() {
            isFfmpegLoaded = false;
            Exception exception = new Exception("Failed to loaded FFmpeg lib");
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onStart() {
        }
    }

    public static final class FfmpegListener implements FFmpegExecuteResponseHandler {
        /**
         * Its callback field is read on every event, so it must be non-null for as long as FFmpeg
         * reports.
         */
        final AudioConverter converter;
        final File file;

        public FfmpegListener(AudioConverter audioConverter, File file2) {
            this.converter = audioConverter;
            this.file = file2;
        }

        // Reads the "time=" value of an FFmpeg output line as milliseconds
        @Override
        public final void onProgress(String message) {
            // Only lines that contain both markers carry a time. The text between "time=" and "
            // bitrate" is the timestamp.
            int indexOf = message.indexOf("time=");
            int indexOf2 = message.indexOf(" bitrate");
            if (indexOf != -1 && indexOf2 != -1) {
                String substring = message.substring(indexOf + 5, indexOf2);
                if (!substring.isEmpty()) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        // Parsing in UTC on the epoch date makes getTime() the elapsed time alone,
                        // with no zone offset. The fraction digits are read as a millisecond
                        // count, so 00:01:05.25 gives 65000 + 25 = 65025.
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        this.converter.callback.onIndexChanged(Integer.valueOf((int) simpleDateFormat.parse("1970-01-01 " + substring).getTime()));
                    } catch (ParseException e) {
                        // A timestamp that cannot be parsed skips that progress update, and the
                        // conversion itself carries on.
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void onFailure(String message) {
            ScanListener callback = this.converter.callback;
            new IOException(message);
            callback.onFinished();
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onSuccess(String message) {
            // The file given at construction is passed on as the result.
            this.converter.callback.onFileReady(this.file);
        }

        @Override
        public final void onStart() {
        }
    }
}
