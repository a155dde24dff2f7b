/*
 * Shows one row per audio folder with its name and path, ordered by name, and opens
 * MP_ALL_DirDetailActivity for the tapped folder. The constructor copies the map's keys into names
 * and sorts them. Position order for binding, clicks and fast-scroll sections comes from names,
 * while the path is looked up in folders by name. Because names is a snapshot, keys added to or
 * removed from the map later are not shown.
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
import com.app.mp3allinone.audioeditor.activity.MP_ALL_DirDetailActivity;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Folders holding audio, from a map of folder name to folder path, in name order. Tapping a row
 * opens the songs of that folder.
 */
public final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    Context context;
    /**
     * Folder name to folder path; names are map keys, so two folders with the same name can hold
     * only one entry.
     */
    HashMap<String, String> folders;
    /**
     * Sorted keys of folders; row i shows names.get(i) and its path.
     */
    ArrayList<String> names;

    final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView pathView;

        public FolderViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.nameView = (TextView) view.findViewById(R.id.FolderName);
            this.pathView = (TextView) view.findViewById(R.id.FolderPath);
            ViewUtil.applyFont(this.nameView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(this.pathView, "HelveticaNeue Light.ttf");
        }

        @Override
        public final void onClick(View view) {
            // The row position indexes names, so the path sent is the one shown on that row.
            String name = names.get(getAdapterPosition());
            Intent intent = new Intent(context, MP_ALL_DirDetailActivity.class);
            // The detail screen receives both the path and the display name under these two keys.
            intent.putExtra("folder_path", folders.get(name));
            intent.putExtra("folder_name", name);
            context.startActivity(intent);
        }
    }

    public FolderAdapter(Context context, HashMap<String, String> folders) {
        this.context = context;
        this.folders = folders;
        this.names = new ArrayList<>(folders.keySet());
        // Natural String order, which is case-sensitive: "Zed" sorts before "abc" because
        // uppercase letters come first.
        Collections.sort(this.names);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_list_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        String name = names.get(i);
        viewHolder.nameView.setText(name);
        viewHolder.pathView.setText(folders.get(name));
    }

    @Override
    public final int getItemCount() {
        return names.size();
    }

    @Override
    public final String getSectionName(int i) {
        String name = names.get(i);
        // The fast-scroll bubble shows the name's first character; an empty name gives an empty
        // label instead of failing in substring.
        return name.isEmpty() ? "" : name.substring(0, 1);
    }
}
