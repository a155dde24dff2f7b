/*
 * An AudioAnalyzer that turns the file at path into raw PCM at outPath. analyze fills its
 * AnalysisResult from ffmpeg's output lines: the duration from the first "Duration:" line, then a
 * 0 to 1 progress fraction from each "time=" line. run is shared with CancelFlags. It starts the
 * command through the library, confirms a new task began, polls its process every 20 ms until it
 * ends or a cancel or interrupt stops it, and cleans up the output on any failure. parseTime turns
 * ffmpeg's clock strings into microseconds for both classes.
 */
package com.app.mp3allinone.audioeditor.utils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.Util;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;

/**
 * Decodes an audio file through FFmpeg into headerless PCM: 16-bit little-endian, 44100 Hz, two
 * channels, the one layout the merger's byte join, AudioMixer and CancelFlags rely on. It runs on
 * the caller's (worker) thread and returns when ffmpeg has finished.
 */
public class DecodeCancelFlags extends AudioAnalyzer {

    /** Set to stop a running decode; analyze clears both when it starts. */
    public static boolean cancelDecode, cancelAll;

    DecodeCancelFlags(String path) {
        super(path);
    }

    @Override
    public AnalysisResult analyze(String outPath) throws IOException {
        // Cleared on entry, so a cancel set before analyze starts has no effect.
        cancelDecode = false;
        cancelAll = false;
        final AnalysisResult result = new AnalysisResult();
        result.name = path;
        // Fixed at 2 because the command forces two output channels with -ac 2.
        result.channels = 2;
        // pcm_s16le with -f s16le writes samples with no container header, so the output is raw
        // interleaved frames.
        String[] command = {"-y", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-ac", "2", "-ar", "44100", outPath};
        run(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String line) {
                // Only the first positive Duration is kept. parseTime gives microseconds, so /1000
                // stores milliseconds. "Duration: 00:03:05.40" gives 185400000 µs, which stores
                // 185400.
                long duration = parseTime(line, "Duration: ");
                if (duration > 0 && result.durationMs == 0) {
                    result.durationMs = duration / 1000;
                }
                long time = parseTime(line, "time=");
                // No progress is reported before the duration is known. With duration 185400 ms,
                // "time=00:01:32.70" gives 92700000 / 185400000.0 = 0.5. Math.min caps any overrun
                // at 1.0.
                if (time >= 0 && result.durationMs > 0 && listener != null) {
                    try {
                        listener.onProgress(Math.min(1.0d, time / (result.durationMs * 1000.0d)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Cancel() {
            @Override
            public boolean isSet() {
                return cancelDecode || cancelAll;
            }
        });
        // durationMs stays 0 when ffmpeg printed no usable Duration line.
        return result;
    }

    /**
     * Polled by run on the waiting thread in each loop pass.
     */
    interface Cancel {
        boolean isSet();
    }

    /**
     * Runs one ffmpeg command (lines go to the handler on the main looper) and waits for its
     * process. A set cancel or an interrupt kills it; that, a failed start and a non-zero exit all
     * throw, and the partial output (the last argument) is removed.
     */
    static void run(String[] command, ExecuteBinaryResponseHandler handler, Cancel cancel) throws IOException {
        // The Application's start has already made the one FFmpeg instance; its context is unused.
        FFmpeg ffmpeg = FFmpeg.getInstance(null);
        // The output is taken as the last argument, which both callers' commands keep.
        File output = new File(command[command.length - 1]);
        // The task field is compared after execute; an unchanged reference means no new process
        // was started.
        FFmpeg.Task before = ffmpeg.ffmpegExecuteAsyncTask;
        try {
            ffmpeg.execute(command, handler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            throw new IOException(e);
        }
        if (ffmpeg.ffmpegExecuteAsyncTask == before) {
            throw new IOException("ffmpeg did not start");
        }
        // Util.isProcessCompleted checks this process on each pass below.
        Process process = ffmpeg.ffmpegExecuteAsyncTask.process;
        boolean stopped = false;
        while (!Util.isProcessCompleted(process)) {
            // A cancel or an interrupt is noticed within about one 20 ms sleep.
            if (cancel.isSet() || Thread.currentThread().isInterrupted()) {
                stopped = true;
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                stopped = true;
                break;
            }
        }
        if (stopped) {
            // Waiting for the killed process means the file is no longer being written when it is
            // deleted.
            ffmpeg.killRunningProcesses();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            output.delete();
            throw new IOException("ffmpeg stopped");
        }
        // The process has ended by this point, so exitValue does not throw.
        if (process.exitValue() != 0) {
            output.delete();
            throw new IOException("ffmpeg failed: " + process.exitValue());
        }
    }

    /**
     * Reads "HH:MM:SS.xx" after the key in one ffmpeg output line, in microseconds; -1 when the
     * line has none.
     */
    static long parseTime(String line, String key) {
        int start = line.indexOf(key);
        if (start < 0) {
            return -1;
        }
        // The value starts right after the key.
        start += key.length();
        int end = start;
        // Takes the run of digits, ':' and '.'. From "time=00:01:02.50 bitrate" this is
        // "00:01:02.50".
        while (end < line.length() && (Character.isDigit(line.charAt(end)) || line.charAt(end) == ':' || line.charAt(end) == '.')) {
            end++;
        }
        String[] parts = line.substring(start, end).split(":");
        // "time=N/A" leaves an empty string, which splits into one part, so the result is -1.
        if (parts.length != 3) {
            return -1;
        }
        try {
            double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
            // 0*3600 + 1*60 + 2.50 = 62.5 seconds, which is 62500000 µs.
            return (long) (seconds * 1000000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
