/*
 * Stand-in for FFmpeg-android's ResponseHandler (com.github.hiteshsondhi88.libffmpeg): the callbacks
 * that FFmpeg.loadBinary and FFmpeg.execute share.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {
    /** The run started. */
    void onStart();

    /** The run ended, after onFailure(..) or onSuccess(..). */
    void onFinish();
}
