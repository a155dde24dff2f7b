/*
 * Lists genres by name and opens MP_ALL_GenreDetailActivity for the tapped one. Each genre is a
 * FolderEntry whose name is shown and whose songCount field carries the genre id. The id and name
 * are sent under the extra keys artist_id and artist_name. The list is used as given, without
 * sorting, so its order is the display order.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_GenreDetailActivity;
import com.app.mp3allinone.audioeditor.model.FolderEntry;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * Genres, each held as a FolderEntry whose songCount is the genre id. Tapping a row opens the
 * genre's songs.
 */
public final class PermittedSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    Context context;
    /**
     * Held by reference; changes to the caller's list appear only after the adapter is notified of
     * them.
     */
    List<FolderEntry> genres;

    final class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;

        public GenreViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.nameView = (TextView) view.findViewById(R.id.GenreName);
            ViewUtil.applyFont(this.nameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        }

        @Override
        public final void onClick(View view) {
            // getAdapterPosition maps the tapped row to the genre currently in that slot of
            // genres.
            FolderEntry genre = genres.get(getAdapterPosition());
            Intent intent = new Intent(context, MP_ALL_GenreDetailActivity.class);
            // The genre screen reads the id with getInt.
            intent.putExtra("artist_id", genre.songCount);
            intent.putExtra("artist_name", genre.name);
            context.startActivity(intent);
        }
    }

    public PermittedSongAdapter(Context context, List<FolderEntry> list) {
        this.context = context;
        this.genres = list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each row is inflated from genre_list_item, which must contain the GenreName view the
        // holder looks up.
        return new GenreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((GenreViewHolder) holder).nameView.setText(genres.get(i).name);
    }

    @Override
    public final int getItemCount() {
        return genres.size();
    }

    @Override
    public final String getSectionName(int i) {
        String name = genres.get(i).name;
        // Null names are allowed here and, like empty ones, give an empty section label; otherwise
        // the first character, so "Rock" gives "R".
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }
}
