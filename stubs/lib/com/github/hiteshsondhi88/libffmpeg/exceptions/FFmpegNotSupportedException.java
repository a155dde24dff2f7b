/*
 * Stand-in for FFmpeg-android's FFmpegNotSupportedException: ffmpeg cannot run on this machine.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
