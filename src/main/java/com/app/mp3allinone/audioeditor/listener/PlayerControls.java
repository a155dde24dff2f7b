/*
 * Callback set for play, pause and stop events from player controls.
 */
package com.app.mp3allinone.audioeditor.listener;

public interface PlayerControls {
    void    onPlay();
    void    onPause2();
    void    onStop2();
}
