/*
 * Stand-in for FFmpeg-android's FFmpegExecuteResponseHandler (com.github.hiteshsondhi88.libffmpeg),
 * under the name the app's code uses: the callbacks of one FFmpeg.execute run.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface g {
    /** ffmpeg failed (non-zero exit); its whole output. */
    void a(String output);

    /** ffmpeg succeeded; its whole output. */
    void b(String output);

    /** One line ffmpeg printed. */
    void c(String line);

    /** The run started. */
    void b_();

    /** The run ended, after a(..) or b(..). */
    void b();
}
