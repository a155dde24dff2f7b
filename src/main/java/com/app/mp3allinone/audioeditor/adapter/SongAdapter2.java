/*
 * Binds a list of songs to rows showing title and artist, with a first-letter section label for
 * fast scrolling. Rows do not act on a tap themselves. Each row forwards its song and position to
 * songSelectListener, which a subclass or caller sets. With no listener, a tap does nothing.
 * setSongs swaps the whole list and redraws every row.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * Songs to pick from: a tapped row is handed to songSelectListener with its position.
 */
public class SongAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    Activity activity;
    /**
     * Public so subclasses and callers read the same list the rows are bound from; positions index
     * it directly.
     */
    public List<Song> songs;
    /**
     * May be null; onClick checks it before calling.
     */
    public SongSelectListener songSelectListener;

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
            // getAdapterPosition returns NO_POSITION while a row is being removed or before the
            // next layout pass, so such taps are dropped rather than indexing songs with -1.
            if (songSelectListener != null && position != RecyclerView.NO_POSITION) {
                songSelectListener.onSongSelected(songs.get(position), position);
            }
        }
    }

    public SongAdapter2(Activity activity, List<Song> list) {
        this.activity = activity;
        this.songs = list;
    }

    /**
     * Shows the given list in place of the current one.
     */
    public final void setSongs(List<Song> list) {
        this.songs = list;
        // Rebinds every row, since the old and new lists are not compared.
        notifyDataSetChanged();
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
        // A null or empty title yields an empty label; otherwise the first character, so
        // "Yesterday" gives "Y".
        return title == null || title.isEmpty() ? "" : title.substring(0, 1);
    }
}
