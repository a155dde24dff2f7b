/*
 * Callback with no arguments that signals an operation has finished.
 */
package com.app.mp3allinone.audioeditor.listener;

public interface CompletionListener {
    void onComplete();
}
