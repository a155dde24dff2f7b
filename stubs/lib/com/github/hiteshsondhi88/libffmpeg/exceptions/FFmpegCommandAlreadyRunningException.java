/*
 * Stand-in for FFmpeg-android's FFmpegCommandAlreadyRunningException: execute was called while an
 * earlier command still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
