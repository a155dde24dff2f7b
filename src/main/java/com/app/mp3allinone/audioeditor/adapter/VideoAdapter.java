/*
 * Shows Album2 video records in item_video rows, with the title and an mm:ss duration. Each
 * VideoViewHolder registers itself as its row's click listener and sets its two fonts once when
 * created, not on every bind. A tap looks up the holder's current adapter position and passes that
 * Album2 to the public listener, which may stay null. The list is kept by reference.
 */
package com.app.mp3allinone.audioeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.listener.AlbumSelectListener;
import com.app.mp3allinone.audioeditor.model.Album2;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;

import java.util.List;
import java.util.Locale;

/**
 * Lists videos with their title and duration; a tapped row goes to the listener.
 */
public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private final Activity activity;
    private final List<Album2> videos;
    /**
     * May be null; clicks are then ignored.
     */
    public AlbumSelectListener listener;

    final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView durationView;

        VideoViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.video_title);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            ViewUtil.applyFont(titleView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            ViewUtil.applyFont(durationView, "HelveticaNeue Light.ttf");
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than stored at bind time, so it follows
            // moves and removals in the list.
            int position = getAdapterPosition();
            // NO_POSITION comes while a row is being removed or its data is changing; such a click
            // is dropped instead of indexing the list.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onAlbumSelected(videos.get(position));
            }
        }
    }

    public VideoAdapter(Activity activity, List<Album2> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        Album2 video = videos.get(position);
        holder.titleView.setText(video.title);
        // Negative durations are clamped to zero, so the no-argument Album2 (duration -1) shows
        // 00:00. For example 125000 ms gives 125 seconds, shown as 02:05.
        long seconds = Math.max(video.duration, 0) / 1000;
        // Locale.US keeps ASCII digits whatever the device locale is.
        holder.durationView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
