package com.app.mp3allinone.audioeditor.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils.SongSortOrder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Songs of a library list. Tapping a row plays the whole list from that row.
 */
public final class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    AppCompatActivity activity;
    public ArrayList<Song> songs;
    /**
     * Which screen shows the list: a playlist, an artist or an album (all false elsewhere).
     */
    final boolean isPlaylist;
    final boolean isArtist;
    final boolean isAlbum;
    /**
     * Set by the playlist screen to the playlist's id and name.
     */
    public long artistId;
    public String artistName;

    final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView artistView;

        public SongViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.titleView = (TextView) view.findViewById(R.id.SongTitle);
            this.artistView = (TextView) view.findViewById(R.id.SongArtist);
            ViewUtil.applyFont(this.titleView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.artistView, "HelveticaNeue Light.ttf");
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            long[] ids = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                ids[i] = songs.get(i).id;
            }
            MusicPlayer.playAll(ids, position, SongSortOrder.NA);
        }
    }

    public SongAdapter(AppCompatActivity activity, ArrayList<Song> list, boolean isPlaylist, boolean isArtist, boolean isAlbum) {
        this.activity = activity;
        this.songs = list;
        this.isPlaylist = isPlaylist;
        this.isArtist = isArtist;
        this.isAlbum = isAlbum;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.song_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SongViewHolder viewHolder = (SongViewHolder) holder;
        Song song = songs.get(i);
        viewHolder.titleView.setText(song.title);
        viewHolder.artistView.setText(song.artistName);
    }

    @Override
    public final int getItemCount() {
        return songs.size();
    }

    @Override
    public final String getSectionName(int i) {
        String title = songs.get(i).title;
        return title == null || title.isEmpty() ? "" : title.substring(0, 1);
    }
}
