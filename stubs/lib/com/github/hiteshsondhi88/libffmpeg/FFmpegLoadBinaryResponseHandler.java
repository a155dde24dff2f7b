/*
 * Stand-in for FFmpeg-android's FFmpegLoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * the callbacks of FFmpeg.loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
    /** ffmpeg can run. */
    void onSuccess();

    /** ffmpeg cannot run here. */
    void onFailure();
}
