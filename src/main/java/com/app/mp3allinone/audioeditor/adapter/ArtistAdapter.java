/*
 * Fills a fast-scroll RecyclerView with artist rows held as Genre objects, each showing the name
 * and an albums-and-songs count line. A row tap starts the artist detail screen with the item's id
 * and name. The menu button builds a popup from a string-array resource, using each index as the
 * item id; a choice loads the artist's songs and then either queues their ids or opens the
 * add-to-playlist dialog. The caller's list is shared, not copied, and getSectionName gives the
 * fast-scroll letter.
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

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_ArtistDetailsActivity;
import com.app.mp3allinone.audioeditor.loader.ArtistSongs;
import com.app.mp3allinone.audioeditor.dialog.AddToPlaylistDialog;
import com.app.mp3allinone.audioeditor.model.Genre;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils.SongSortOrder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Needed as an AppCompatActivity because the playlist dialog is shown on its support fragment
     * manager.
     */
    AppCompatActivity activity;
    public ArrayList<Genre> artists;

    final class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView artistNameView;
        private ImageView artistImage;
        private ImageView menuButton;
        private TextView songCountView;

        public ArtistViewHolder(View view) {
            super(view);
            // Row taps open the artist; the menu button, wired in onBindViewHolder, takes its own
            // taps.
            view.setOnClickListener(this);
            this.artistNameView = (TextView) view.findViewById(R.id.ArtistName);
            this.artistImage = (ImageView) view.findViewById(R.id.ArtistImage);
            this.menuButton = (ImageView) view.findViewById(R.id.menuimage);
            this.songCountView = (TextView) view.findViewById(R.id.noofsongtext);
            ViewUtil.applyFont(this.artistNameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.songCountView, "HelveticaNeue Light.ttf");
        }

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(activity, MP_ALL_ArtistDetailsActivity.class);
            // Read at the holder's adapter position when tapped, so the extras match the row now
            // on screen.
            intent.putExtra("artist_id", artists.get(getAdapterPosition()).id);
            intent.putExtra("artist_name", artists.get(getAdapterPosition()).name);
            activity.startActivity(intent);
        }
    }

    public ArtistAdapter(AppCompatActivity appCompatActivity, List<Genre> list) {
        this.activity = appCompatActivity;
        // Stores the caller's list itself; a List that is not an ArrayList makes this cast throw
        // ClassCastException.
        this.artists = (ArrayList) list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ArtistViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.artist_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
        final Genre genre = artists.get(i);
        viewHolder.artistNameView.setText(genre.name);
        // For example duration 3 and songCount 25 give 3 albums   |   25 songs.
        viewHolder.songCountView.setText(genre.duration + " albums" + "   |   " + genre.songCount + " songs");
        // Replaced on every bind and closing over the final genre, so each popup acts on the
        // artist bound to the holder last.
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {

            class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
                MenuClickListener() {
                }

                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    // All of the artist's songs are loaded before the choice is checked; with
                    // none, the id array is empty.
                    ArrayList<Song> loadPlaylistSongs = ArtistSongs.artistSongs(activity, genre.id);
                    long[] ids = new long[loadPlaylistSongs.size()];
                    for (int i = 0; i < loadPlaylistSongs.size(); i++) {
                        ids[i] = loadPlaylistSongs.get(i).id;
                    }
                    // Ids are the resource array indices: 0 queues, 1 shows the add-to-playlist
                    // dialog tagged with the artist name, and any other index returns false.
                    switch (menuItem.getItemId()) {
                        case 0:
                            MusicPlayer.addToQueue(activity, ids, SongSortOrder.NA);
                            return true;
                        case 1:
                            AddToPlaylistDialog.newInstance(loadPlaylistSongs).show(activity.getSupportFragmentManager(), genre.name);
                            return true;
                        default:
                            return false;
                    }
                }
            }

            @Override
            public final void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                String[] artistOptions = activity.getResources().getStringArray(R.array.artist_queue_options_menu);
                for (int i = 0; i < artistOptions.length; i++) {
                    // Id and order are the loop index, which the switch in MenuClickListener
                    // depends on.
                    popupMenu.getMenu().add(0, i, i, artistOptions[i]);
                }
                popupMenu.setOnMenuItemClickListener(new MenuClickListener());
                popupMenu.show();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return artists.size();
    }

    @Override
    public final String getSectionName(int i) {
        try {
            // First character for the fast-scroll bubble; empty names, null names and bad indices
            // all yield an empty string, the last two through the catch.
            return !artists.get(i).name.isEmpty() ? artists.get(i).name.substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
