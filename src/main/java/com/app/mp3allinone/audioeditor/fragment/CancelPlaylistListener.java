/*
 * Closes the create-playlist dialog that PlaylistFragment shows when its cancel area is tapped,
 * discarding any typed name.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.app.Dialog;
import android.view.View;

final class CancelPlaylistListener implements View.OnClickListener {
    final PlaylistFragment fragment;
    final Dialog dialog;

    CancelPlaylistListener(PlaylistFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
