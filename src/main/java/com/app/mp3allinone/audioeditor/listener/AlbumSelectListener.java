/*
 * Callback that receives the album a user picked, as an Album2.
 */
package com.app.mp3allinone.audioeditor.listener;

import com.app.mp3allinone.audioeditor.model.Album2;

public interface AlbumSelectListener {
	void onAlbumSelected(Album2 album);
}
