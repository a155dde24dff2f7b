/*
 * Stand-in for FFmpeg-android's FFmpeg (com.github.hiteshsondhi88.libffmpeg). Instead of the binary
 * that library carries, it runs the machine's own `ffmpeg` with exactly the arguments given, on a
 * background thread, and reports on the main looper as the library does.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The command that runs, or ran last. */
    public Task ffmpegExecuteAsyncTask;

    /** One ffmpeg run: its process, the output read line by line, then the result. */
    public final class Task extends Thread {
        /** The ffmpeg process. */
        public final Process process;
        private final FFmpegExecuteResponseHandler handler;
        private volatile boolean killed;

        Task(Process process, FFmpegExecuteResponseHandler handler) {
            this.process = process;
            this.handler = handler;
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0) {
                            final String text = line.toString();
                            output.append(text).append('\n');
                            line.setLength(0);
                            post(() -> handler.onProgress(text));
                        }
                    } else {
                        line.append((char) c);
                    }
                }
                output.append(line);
                final int exitCode = process.waitFor();
                final String result = output.toString();
                post(() -> {
                    if (exitCode == 0) {
                        handler.onSuccess(result);
                    } else {
                        handler.onFailure(result);
                    }
                    handler.onFinish();
                });
            } catch (IOException | InterruptedException e) {
                post(() -> {
                    handler.onFailure(String.valueOf(e.getMessage()));
                    handler.onFinish();
                });
            }
        }

        /** A killed run reports nothing more. */
        private void post(Runnable callback) {
            mainHandler.post(() -> {
                if (!killed) {
                    callback.run();
                }
            });
        }
    }

    public static FFmpeg getInstance(Context context) {
        // The context is ignored, since no binary is copied into the app.
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports success when the machine's ffmpeg runs, failure otherwise. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // FFmpeg-android loads its binary on a background task and reports later; this stub checks
        // the machine's ffmpeg on the calling thread, waits for it to exit, and reports before
        // returning, and it never throws FFmpegNotSupportedException.
        handler.onStart();
        boolean runs;
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            runs = process.waitFor() == 0;
        } catch (IOException e) {
            runs = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            runs = false;
        }
        if (runs) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public void execute(String[] cmd, FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        String[] command = new String[cmd.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        handler.onStart();
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        } catch (IOException e) {
            handler.onFailure(String.valueOf(e.getMessage()));
            handler.onFinish();
            return;
        }
        ffmpegExecuteAsyncTask = new Task(process, handler);
        ffmpegExecuteAsyncTask.start();
    }

    /** Whether a command runs now. */
    public boolean isFFmpegCommandRunning() {
        return ffmpegExecuteAsyncTask != null && !Util.isProcessCompleted(ffmpegExecuteAsyncTask.process);
    }

    /** Stops the running command; it reports nothing more. */
    public boolean killRunningProcesses() {
        if (!isFFmpegCommandRunning()) {
            return false;
        }
        ffmpegExecuteAsyncTask.killed = true;
        ffmpegExecuteAsyncTask.process.destroy();
        return true;
    }
}
