/*
 * Stand-in for FFmpeg-android's Util (com.github.hiteshsondhi88.libffmpeg), under the name the app's
 * code uses.
 */
package com.github.hiteshsondhi88.libffmpeg;

public final class o {
    /** Whether the process has ended. */
    public static boolean b(Process process) {
        return process == null || !process.isAlive();
    }
}
