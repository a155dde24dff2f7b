/*
 * Binds Song records to merge-list rows: onCreateViewHolder inflates item_merge_song through the
 * activity's inflater, ItemHolder caches its two text views once, and onBindViewHolder fills them
 * from songs by position, showing the title and a line with the artist and an mm:ss duration.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the merge list: title, artist and duration, with a drag handle (R.id.reorder). The
 * list is kept by reference, so moving its items reorders the caller's list as well.
 */
public final class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ItemHolder> {

    public List<Song> songs;
    private final Activity activity;

    public SongListAdapter(Activity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            detail = view.findViewById(R.id.song_detail);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_merge_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = songs.get(position);
        // duration is divided as milliseconds, and integer division drops the rest; for example
        // 185400 gives 185 seconds, shown as 03:05. Minutes are not wrapped into hours, so 3700
        // seconds shows as 61:40.
        int seconds = song.duration / 1000;
        holder.title.setText(song.title);
        holder.detail.setText(String.format("%s  %02d:%02d", song.artistName, seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not called until a list is set.
        return songs == null ? 0 : songs.size();
    }
}
