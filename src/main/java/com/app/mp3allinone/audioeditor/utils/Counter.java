/*
 * Holds one global, unsynchronized int counter shared by all callers, starting at zero.
 */
package com.app.mp3allinone.audioeditor.utils;

/**
 * 计数器
 */
public final class Counter {

    public static int value = 0;

}
