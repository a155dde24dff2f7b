/*
 * Stand-in for FFmpeg-android's LoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * a load handler whose callbacks do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
