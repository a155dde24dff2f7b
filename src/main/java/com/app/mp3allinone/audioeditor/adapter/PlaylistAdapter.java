/*
 * Fills a fast-scroll RecyclerView with playlist rows: each bind queries the playlist's songs to
 * show their count and to load the first song's album art through Glide as the cover. Row taps
 * start the playlist detail screen, and the more button opens a popup whose item ids are the
 * indices of a string-array resource, to queue the songs, rename the playlist in a text-input
 * dialog, or delete it after confirmation. Rename and delete first change the stored playlist
 * through MusicPlayer, then edit the shared list in place and call notifyDataSetChanged. Listeners
 * are created once per holder and look up the playlist by adapter position when they fire.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_PlaylistDetailsActivity;
import com.app.mp3allinone.audioeditor.loader.PlaylistSongs;
import com.app.mp3allinone.audioeditor.model.Playlist;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.VersionUtils.SongSortOrder;
import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Scratch value for the current bind: reset to -1, then set to the album id of the playlist's
     * first song; it carries no meaning between binds.
     */
    private long firstSongId = -1;
    /**
     * Song count of the playlist bound last; onBindViewHolder sets it and reads it back for the
     * row's count text.
     */
    private int songCount;
    /**
     * The caller's list itself, not a copy; rename and delete edit it in place.
     */
    public List<Playlist> playlists;
    /**
     * Used for popups, dialogs, resources, song queries and starting activities; bind skips the
     * song query when it is null.
     */
    Context context;

    public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView moreButton;
        private TextView songCountView;
        private TextView titleView;

        // Shows the popup menu of the playlist at this holder's position
        class MoreButtonListener implements View.OnClickListener {
            MoreButtonListener() {
            }

            @Override
            public final void onClick(final View view) {
                PopupMenu popupMenu = new PopupMenu(context, view);
                String[] queueOptions = context.getResources().getStringArray(R.array.queue_options_playlist_menu);
                for (int i = 0; i < queueOptions.length; i++) {
                    // Id and order equal the array index: 0 queues the songs, 1 renames, 2
                    // deletes, and later indices return false.
                    popupMenu.getMenu().add(0, i, i, queueOptions[i]);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem menuItem) {
                        ArrayList<Song> songs;
                        int i;
                        switch (menuItem.getItemId()) {
                            case 0:
                                // The playlist is taken at the holder's position when the item is
                                // chosen; the cast throws ClassCastException if the loader returns
                                // a List that is not an ArrayList.
                                songs = (ArrayList<Song>) PlaylistSongs.loadPlaylistSongs(context, playlists.get(getAdapterPosition()).id);
                                long[] ids2 = new long[songs.size()];
                                for (i = 0; i < songs.size(); i++) {
                                    ids2[i] = songs.get(i).id;
                                }
                                // Ids go to the queue in the order the loader returned the songs;
                                // an empty playlist adds an empty array.
                                MusicPlayer.addToQueue(context, ids2, SongSortOrder.NA);
                                return true;
                            case 1:
                                // Text-input dialog prefilled with the current name, whose
                                // callback renames the playlist to the entered text.
                                new MaterialDialog.Builder(context).title(context.getString(R.string.rename_playlist)).positiveText(context.getString(R.string.rename)).positiveColor(context.getResources().getColor(R.color.colorPrimary)).negativeText(context.getString(R.string.file_save_button_cancel)).negativeColor(context.getResources().getColor(R.color.colorPrimary)).input(context.getString(R.string.enter_playlist_name), "" + playlists.get(PlaylistViewHolder.this.getAdapterPosition()).name, new MaterialDialog.InputCallback() {
                                    @Override
                                    public final void onInput(MaterialDialog dialog, CharSequence charSequence) {
                                        String newName = charSequence.toString();
                                        // Storage is renamed first, then the list entry is
                                        // replaced to match, so the row shows the new name without
                                        // a reload.
                                        MusicPlayer.renamePlaylist(context, newName, playlists.get(PlaylistViewHolder.this.getAdapterPosition()).id);
                                        Playlist playlist = playlists.get(PlaylistViewHolder.this.getAdapterPosition());
                                        // A new Playlist keeps the id and song count but carries
                                        // the new name; the entry is swapped rather than the old
                                        // object changed.
                                        Playlist playlist1 = new Playlist(playlist.id, newName, playlist.songCount);
                                        playlists.set(PlaylistViewHolder.this.getAdapterPosition(), playlist1);
                                        // notify that the data set changed
                                        PlaylistAdapter.this.notifyDataSetChanged();
                                    }
                                }).build().show();
                                return true;
                            case 2:
                                // Confirmation text is the delete-confirmation string directly
                                // followed by the playlist name and ' ?'.
                                new MaterialDialog.Builder(context).title(context.getString(R.string.delete_playlist)).content(context.getString(R.string.delete_confirmation) + playlists.get(PlaylistViewHolder.this.getAdapterPosition()).name + " ?").positiveText(context.getString(R.string.delete)).positiveColor(context.getResources().getColor(R.color.colorPrimaryDark)).negativeText(context.getString(R.string.file_save_button_cancel)).negativeColor(context.getResources().getColor(R.color.colorPrimaryDark)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The row leaves the list only when deletePlaylist returns
                                        // 1; any other result keeps list and screen unchanged.
                                        if (MusicPlayer.deletePlaylist(context, playlists.get(PlaylistViewHolder.this.getAdapterPosition()).id) == 1) {
                                            playlists.remove(PlaylistViewHolder.this.getAdapterPosition());
                                            // notify that the data set changed
                                            PlaylistAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Cancel only closes the dialog; the playlist stays.
                                        dialog.dismiss();
                                    }
                                }).show();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        }

        public PlaylistViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.instanceTitle);
            this.songCountView = (TextView) view.findViewById(R.id.songCount);
            this.moreButton = (ImageView) view.findViewById(R.id.instanceMore);
            this.coverView = (ImageView) view.findViewById(R.id.PlaylistImageView);
            ViewUtil.applyFont(this.titleView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.songCountView, "HelveticaNeue Light.ttf");
            // Opens the details screen for the playlist at the tapped position, passing its id and
            // name under the keys artist_id and artist_name.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(context, MP_ALL_PlaylistDetailsActivity.class);
                    intent.putExtra("artist_id", playlists.get(PlaylistViewHolder.this.getAdapterPosition()).id);
                    intent.putExtra("artist_name", playlists.get(PlaylistViewHolder.this.getAdapterPosition()).name);
                    context.startActivity(intent);
                }
            });
            // Set once per holder; because the listener resolves the position when tapped, it
            // stays right after the holder is rebound to another playlist.
            this.moreButton.setOnClickListener(new MoreButtonListener());
        }
    }

    public PlaylistAdapter(Context context, List<Playlist> list) {
        this.playlists = list;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.instance_playlist, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String str;
        Playlist playlist = this.playlists.get(i);
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
        playlistViewHolder.titleView.setText(playlist.name);
        long playlistId = playlist.id;
        // Without a context no songs are queried and Glide gets a null source.
        if (this.context != null) {
            this.firstSongId = -1;
            // A song query runs for every bind on the thread doing the binding, so it recurs each
            // time a row scrolls into view.
            List<Song> loadPlaylistSongs = PlaylistSongs.loadPlaylistSongs(this.context, playlistId);
            this.songCount = loadPlaylistSongs.size();
            // For example, if the first song has albumId 7 the cover is the art URI for album 7;
            // an empty playlist passes the string nosongs to Glide instead of a URI.
            if (this.songCount != 0) {
                // the cover is the album art of the first song
                this.firstSongId = loadPlaylistSongs.get(0).albumId;
                str = VersionUtils.getAlbumArtUri(this.firstSongId).toString();
            } else {
                str = "nosongs";
            }
        } else {
            str = null;
        }
        Glide.with(this.context).load(str).centerCrop().crossFade().into(playlistViewHolder.coverView);
        // A playlist of 4 songs shows 4 Songs; an empty one shows 0 Songs.
        playlistViewHolder.songCountView.setText(this.songCount + " Songs");
    }

    @Override
    public final int getItemCount() {
        return this.playlists.size();
    }

    @Override
    public final String getSectionName(int i) {
        try {
            // Gives the first character of the playlist name for the fast-scroll bubble; an empty
            // name gives an empty string, as does any exception from a null name or bad index.
            return !this.playlists.get(i).name.isEmpty() ? this.playlists.get(i).name.substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
