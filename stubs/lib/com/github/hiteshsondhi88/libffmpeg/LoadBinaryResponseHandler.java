/*
 * Stand-in for FFmpeg-android's LoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * a load handler whose callbacks do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements h {
    @Override
    public void a_() {
    }

    @Override
    public void a() {
    }

    @Override
    public void b_() {
    }

    @Override
    public void b() {
    }
}
