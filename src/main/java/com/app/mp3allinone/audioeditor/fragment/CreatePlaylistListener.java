/*
 * Handles the create button of the playlist dialog. It checks the typed name, creates the playlist
 * through MusicPlayer and reports the outcome with a toast. On success it sets the
 * playlist-refresh flag in AppPrefs before calling PlaylistFragment.refreshPlaylists, because that
 * method reloads only while the flag is true.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;

final class CreatePlaylistListener implements View.OnClickListener {
    final PlaylistFragment fragment;
    final EditText playlistName;
    final TextView errorString;
    final Dialog dialog;

    CreatePlaylistListener(PlaylistFragment fragment, EditText playlistName, TextView errorString, Dialog dialog) {
        this.fragment = fragment;
        this.playlistName = playlistName;
        this.errorString = errorString;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = playlistName.getText().toString();
        // An empty name keeps the dialog open and shows the error text; a name of only spaces is
        // not empty and goes through.
        if (name.isEmpty()) {
            errorString.setText(fragment.getResources().getString(R.string.playlist_name_error));
            return;
        } else {
            dialog.dismiss();
        }
        String playlistNameToCreate;
        playlistNameToCreate = name.toString();
        // -1 is the failure value tested below; the dialog is already dismissed either way.
        long playListId = MusicPlayer.createPlaylist(fragment.getActivity(), playlistNameToCreate);
        //Only refresh the UI if we've successfully created a playlist

        if (playListId != -1) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.created_audio_playlist),
                    Toast.LENGTH_SHORT).show();
            // getInstance prepares the AppPrefs instance before its static setter is used.
            AppPrefs.getInstance(fragment.getActivity());
            // Must come before refreshPlaylists, which reloads only when it reads true and then
            // clears the flag.
            AppPrefs.setPlaylistRefresh(true);
            PlaylistFragment.refreshPlaylists();

        } else {
            Toast.makeText(fragment.getActivity(),
            fragment.getString(R.string.unable_to_create_pl_list),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
