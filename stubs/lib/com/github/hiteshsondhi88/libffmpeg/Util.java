/*
 * Stand-in for FFmpeg-android's Util (com.github.hiteshsondhi88.libffmpeg).
 */
package com.github.hiteshsondhi88.libffmpeg;

public final class Util {
    /** Whether the process has ended. */
    public static boolean isProcessCompleted(Process process) {
        return process == null || !process.isAlive();
    }
}
