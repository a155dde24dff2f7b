/*
 * Shows a list dialog for adding the songs passed in its arguments to a playlist. Row 0 opens
 * CreatePlaylistDialog with the same songs. Each later row adds the songs to the playlist at that
 * row minus one and closes the list. Playlists are loaded once, when the dialog is built.
 */
package com.app.mp3allinone.audioeditor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.loader.PlaylistLoader;
import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.model.Song;

import java.util.ArrayList;
import java.util.List;

public final class AddToPlaylistDialog extends DialogFragment {
    /**
     * Wraps one song in a list, so both factory paths store the same "songs" argument.
     */
    public static AddToPlaylistDialog newInstanceForSong(Song song) {
        ArrayList<Song> arrayList = new ArrayList<>();
        arrayList.add(song);
        return newInstance(arrayList);
    }

    public static AddToPlaylistDialog newInstance(ArrayList<Song> arrayList) {
        AddToPlaylistDialog addToPlaylistDialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        // The songs are stored in the fragment arguments, which the selection callback reads
        // later.
        bundle.putParcelableArrayList("songs", arrayList);
        addToPlaylistDialog.setArguments(bundle);
        return addToPlaylistDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        int i = 0;
        // Loaded once and captured by the callback, so row positions stay fixed to this snapshot
        // while the dialog is open.
        final List<Playlist> loadPlaylists = PlaylistLoader.loadPlaylists(getActivity());
        // First item creates a new playlist, the rest are the existing playlists
        CharSequence[] charSequenceArr = new CharSequence[(loadPlaylists.size() + 1)];
        // Row i + 1 shows playlist i. For example, with two playlists the rows are create,
        // playlist 0 and playlist 1.
        charSequenceArr[0] = getString(R.string.create_playlist);
        while (i < loadPlaylists.size()) {
            charSequenceArr[i + 1] = loadPlaylists.get(i).name;
            i++;
        }
        return new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(getString(R.string.add_audio_to_playlist)).items(charSequenceArr).itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
            @Override
            public final void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int i, CharSequence text) {
                ArrayList parcelableArrayList = AddToPlaylistDialog.this.getArguments().getParcelableArrayList("songs");
                // Row 0 passes the same songs on to the create dialog. The list closes on a pick of
                // any row by itself.
                if (i == 0) {
                    // The create_audio_playlist string is used as the fragment tag for the new
                    // dialog.
                    CreatePlaylistDialog.newInstance(parcelableArrayList).show(AddToPlaylistDialog.this.getActivity().getSupportFragmentManager(), AddToPlaylistDialog.this.getString(R.string.created_audio_playlist));
                    return;
                }
                // Undoes the one-row offset, so row 2 adds the songs to loadPlaylists.get(1).
                MusicPlayer.addToPlaylist(AddToPlaylistDialog.this.getActivity(), parcelableArrayList, loadPlaylists.get(i - 1).id);
                dialog.dismiss();
            }
        }).build();
    }
}
