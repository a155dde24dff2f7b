/*
 * Stand-in for FFmpeg-android's FFmpegLoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg),
 * under the name the app's code uses: the callbacks of FFmpeg.loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface h {
    /** ffmpeg can run. */
    void a_();

    /** ffmpeg cannot run here. */
    void a();

    void b_();

    void b();
}
