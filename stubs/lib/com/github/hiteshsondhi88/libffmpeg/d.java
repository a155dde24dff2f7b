/*
 * Stand-in for FFmpeg-android's ExecuteBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg):
 * an execute handler whose callbacks do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class d implements g {
    @Override
    public void a(String output) {
    }

    @Override
    public void b(String output) {
    }

    @Override
    public void c(String line) {
    }

    @Override
    public void b_() {
    }

    @Override
    public void b() {
    }
}
