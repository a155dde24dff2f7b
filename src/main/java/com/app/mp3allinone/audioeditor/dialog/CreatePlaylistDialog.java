/*
 * Asks for a name and creates a playlist with it. It then adds any songs from its arguments and
 * marks the playlist list for refresh. MusicPlayer.createPlaylist returns -1 on failure, which
 * shows an error toast and skips every later step. When the playlist fragment is visible it is
 * refreshed at once, and otherwise the saved flag carries the refresh.
 */
package com.app.mp3allinone.audioeditor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.PlaylistFragment;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;

import java.util.ArrayList;

public final class CreatePlaylistDialog extends DialogFragment {
    public static CreatePlaylistDialog newInstance(ArrayList<Song> arrayList) {
        CreatePlaylistDialog createPlaylistDialog = new CreatePlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("songs", arrayList);
        createPlaylistDialog.setArguments(bundle);
        return createPlaylistDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).positiveText(getResources().getString(R.string.create)).positiveColor(getResources().getColor(R.color.colorPrimary)).negativeText(getResources().getString(R.string.file_save_button_cancel)).negativeColor(getResources().getColor(R.color.colorPrimary)).input(getString(R.string.enter_playlist_name), "", new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
            @Override
            public final void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence charSequence) {
                // The returned value is the new playlist's id, which the add step below uses. -1
                // means creation failed.
                long createPlaylist = MusicPlayer.createPlaylist(getActivity(), charSequence.toString());
                if (createPlaylist != -1) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(CreatePlaylistDialog.this.getActivity(), CreatePlaylistDialog.this.getResources().getString(R.string.created_audio_playlist), 0).show();
                    ArrayList parcelableArrayList = CreatePlaylistDialog.this.getArguments().getParcelableArrayList("songs");
                    // The dialog can be opened with no songs, or with an empty list, in which case
                    // only the empty playlist is made.
                    if (parcelableArrayList != null && parcelableArrayList.size() > 0) {
                        MusicPlayer.addToPlaylist(CreatePlaylistDialog.this.getActivity(), parcelableArrayList, createPlaylist);
                    }
                    // getInstance is called for its effect only, with its result discarded, before
                    // the static setter is used.
                    AppPrefs.getInstance(CreatePlaylistDialog.this.getActivity());
                    // The flag is set whether or not the fragment is visible, so a fragment that
                    // is not shown now can reload later.
                    AppPrefs.setPlaylistRefresh(true);
                    if (PlaylistFragment.isVisibleToUser) {
                        // Refreshed immediately only while the fragment is on screen.
                        PlaylistFragment.refreshPlaylists();
                        return;
                    }
                    return;
                }
                Toast.makeText(CreatePlaylistDialog.this.getActivity(), CreatePlaylistDialog.this.getString(R.string.unable_to_create_pl_list), 0).show();
            }
        }).build();
    }
}
