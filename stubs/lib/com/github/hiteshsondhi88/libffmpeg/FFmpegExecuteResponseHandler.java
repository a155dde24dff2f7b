/*
 * Stand-in for FFmpeg-android's FFmpegExecuteResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * the callbacks of one FFmpeg.execute run.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    /** ffmpeg failed (non-zero exit); its whole output. */
    void onFailure(String output);

    /** ffmpeg succeeded; its whole output. */
    void onSuccess(String output);

    /** One line ffmpeg printed. */
    void onProgress(String line);
}
