/*
 * Base for handlers that take one string at a time and are tagged at construction; create returns
 * a CancelFlags instance.
 */
package com.app.mp3allinone.audioeditor.utils;

abstract public class LineHandler{
    String tag;
    LineHandler(String tag){
        this.tag = tag;
    }

    public abstract void handle(String s);

    public static LineHandler create(String tag, CancelFlags.ProgressListener l){
        return new CancelFlags(tag, l);
    }
}
