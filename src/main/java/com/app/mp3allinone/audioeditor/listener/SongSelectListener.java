/*
 * Callback that receives a selected Song together with its list position.
 */
package com.app.mp3allinone.audioeditor.listener;

import com.app.mp3allinone.audioeditor.model.Song;

public interface SongSelectListener {
    void onSongSelected(Song song, int songselectposition);

}
