/*
 * Fills a fast-scroll RecyclerView with album rows: the album name, a song-count and artist line,
 * and cover art loaded through Glide from an album-art URI built from the album id. A tap on a row
 * starts the album detail screen with the album's id and name. The row's menu button opens a popup
 * whose item ids are the indices of a string-array resource. Choosing an item loads the album's
 * songs and then, by index, queues them, opens the artist detail screen, or shows the
 * add-to-playlist dialog.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_AlbumDetailActivity;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_ArtistDetailsActivity;
import com.app.mp3allinone.audioeditor.loader.AlbumSongs;
import com.app.mp3allinone.audioeditor.dialog.AddToPlaylistDialog;
import com.app.mp3allinone.audioeditor.model.Album;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.VersionUtils.SongSortOrder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Serves as Glide owner, Intent context, song-query context and source of the support fragment
     * manager for the playlist dialog.
     */
    AppCompatActivity activity;
    /**
     * The same list object the caller passed; after changing it the caller must notify this
     * adapter so positions stay in step with the rows.
     */
    public ArrayList<Album> albums;

    final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumImage;
        private TextView albumNameView;
        private TextView artistNameView;
        private ImageView menuButton;

        public AlbumViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.albumImage = (ImageView) view.findViewById(R.id.albumImage);
            this.artistNameView = (TextView) view.findViewById(R.id.albumImageartist);
            this.menuButton = (ImageView) view.findViewById(R.id.menuimage);
            this.albumNameView = (TextView) view.findViewById(R.id.albumImageName);
            ViewUtil.applyFont(this.albumNameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.artistNameView, "HelveticaNeue Light.ttf");
        }

        @Override
        public final void onClick(View view) {
            // The album is read at the holder's position at tap time, so the extras follow the row
            // as it is now, not as it was when bound.
            Intent intent = new Intent(activity, MP_ALL_AlbumDetailActivity.class);
            intent.putExtra("album_id", albums.get(getAdapterPosition()).id);
            intent.putExtra("album_name", albums.get(getAdapterPosition()).name);
            activity.startActivity(intent);
        }
    }

    public AlbumAdapter(AppCompatActivity appCompatActivity, List<Album> list) {
        this.activity = appCompatActivity;
        // The cast throws ClassCastException for any List that is not an ArrayList; no copy is
        // made.
        this.albums = (ArrayList) list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.album_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        final Album album = this.albums.get(i);
        // For an album with songCount 12 by artist A the line reads 12 songs  |  A.
        viewHolder.artistNameView.setText(album.songCount + " songs" + "  |  " + album.artist);
        viewHolder.albumNameView.setText(album.name);
        Glide.with(this.activity).load(VersionUtils.getAlbumArtUri(album.id).toString()).f().centerCrop().into(viewHolder.albumImage);
        // A fresh listener is set on every bind and closes over the final album, so the popup acts
        // on the album this holder was bound to last.
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {

            class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
                MenuClickListener() {
                }

                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    // The songs are queried on every menu choice before the switch, even for the
                    // artist option, which does not use them.
                    ArrayList<Song> loadPlaylistSongs = AlbumSongs.albumSongs(activity, album.id);
                    long[] ids = new long[loadPlaylistSongs.size()];
                    for (int i = 0; i < loadPlaylistSongs.size(); i++) {
                        ids[i] = loadPlaylistSongs.get(i).id;
                    }
                    // Ids are the resource array indices: 0 queues the song ids, 1 opens the
                    // artist screen, 2 shows the add-to-playlist dialog tagged with the album
                    // name; reordering the array changes which label runs which action, and any
                    // index past 2 returns false.
                    switch (menuItem.getItemId()) {
                        case 0:
                            MusicPlayer.addToQueue(activity, ids, SongSortOrder.NA);
                            return true;
                        case 1:
                            Intent intent = new Intent(activity, MP_ALL_ArtistDetailsActivity.class);
                            intent.putExtra("artist_id", album.albumId);
                            intent.putExtra("artist_name", album.artist);
                            activity.startActivity(intent);
                            return true;
                        case 2:
                            AddToPlaylistDialog.newInstance(loadPlaylistSongs).show(activity.getSupportFragmentManager(), album.name);
                            return true;
                        default:
                            return false;
                    }
                }
            }

            @Override
            public final void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                String[] albumsOptions = activity.getResources().getStringArray(R.array.queue_options_album);
                for (int i = 0; i < albumsOptions.length; i++) {
                    // Group 0 with id and order both equal to the array index, which is what the
                    // switch in MenuClickListener matches.
                    popupMenu.getMenu().add(0, i, i, albumsOptions[i]);
                }
                popupMenu.setOnMenuItemClickListener(new MenuClickListener());
                popupMenu.show();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.albums.size();
    }

    @Override
    public final String getSectionName(int i) {
        try {
            // Returns the first character of the name, or an empty string for an empty name; a
            // null name or bad index throws inside the try and also yields an empty string.
            return !this.albums.get(i).name.isEmpty() ? this.albums.get(i).name.substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
