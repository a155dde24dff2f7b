/*
 * Stand-in for FFmpeg-android's ExecuteBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * an execute handler whose callbacks do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {
    @Override
    public void onFailure(String output) {
    }

    @Override
    public void onSuccess(String output) {
    }

    @Override
    public void onProgress(String line) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
