/*
 * A compact now-playing bar that shows the current track's title, artist and album art, toggles
 * play or pause, skips to the next track, and opens the full player when tapped. It registers
 * itself with the hosting PlayerActivity as a PlayerControls listener and refreshes its views on
 * resume and whenever onPlay is called; the pause and stop callbacks do nothing. All track data is
 * read from MusicPlayer's static methods.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.activity.MP_ALL_AudioPlayingActivity;
import com.app.mp3allinone.audioeditor.activity.PlayerActivity;
import com.app.mp3allinone.audioeditor.MusicPlayer;
import com.app.mp3allinone.audioeditor.listener.PlayerControls;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class MiniPlayerFragment extends Fragment implements View.OnClickListener, PlayerControls {

  private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

  private TextView titleView;
  private TextView detailView;
  private ImageView playButton;
  private ImageView albumView;
  private RelativeLayout playerLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // After inflating, the fragment registers with its host, which must be a PlayerActivity or the
    // cast fails.
    View view = inflater.inflate(R.layout.fragment_miniplayer, container, false);
    ((PlayerActivity) getActivity()).addListener(this);
    titleView = (TextView) view.findViewById(R.id.textNowPlayingTitle);
    detailView = (TextView) view.findViewById(R.id.textNowPlayingDetail);
    playButton = (ImageView) view.findViewById(R.id.playButton);
    albumView = (ImageView) view.findViewById(R.id.album_image);
    playerLayout = (RelativeLayout) view.findViewById(R.id.mainplayerlayout);
    // The whole bar and the play and skip buttons share this fragment as their click listener, and
    // onClick dispatches on the view id.
    playerLayout.setOnClickListener(this);
    playButton.setOnClickListener(this);
    View skipButton = view.findViewById(R.id.skipButton);
    skipButton.setOnClickListener(this);
    // The fonts are given by file name.
    ViewUtil.applyFont(titleView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
    ViewUtil.applyFont(detailView, "HelveticaNeue Light.ttf");
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    updateNowPlaying();

  }

  @Override
  public void onPlay() {
    updateNowPlaying();
  }

  @Override
  public void onPause2() {

  }

  @Override
  public void onStop2() {

  }

  /**
   * Updates the views only when the service is bound and a non-empty track name exists; otherwise
   * the previous contents remain.
   */
  private void updateNowPlaying() {
    if (MusicPlayer.service != null) {
      // getTrackName is called up to three times, and null and empty values are both rejected
      // before display.
      if (MusicPlayer.getTrackName() != null) {
        if (!MusicPlayer.getTrackName().isEmpty()) {
          titleView.setText(MusicPlayer.getTrackName());

          ImageLoader imageLoader = ImageLoader.getInstance();
          String albumArtUri = VersionUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString();
          // Display options for the album art, with a placeholder image
          DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
          // Art is cached in memory, the view is cleared before each load, and ic_placeholder is
          // shown if loading fails.
          optionsBuilder.cacheInMemory = true;
          optionsBuilder.imageResOnFail = R.drawable.ic_placeholder;
          optionsBuilder.resetViewBeforeLoading = true;
          imageLoader.displayImage(albumArtUri, albumView, optionsBuilder.build());

          detailView.setText(MusicPlayer.getArtistName());

          // The button shows the pause icon while a track is playing and the play icon otherwise.
          if (MusicPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_paus_player);
          } else {
            playButton.setImageResource(R.drawable.ic_play_player);
          }
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Skip and play delegate to MusicPlayer, and tapping elsewhere on the bar opens
    // MP_ALL_AudioPlayingActivity. Other ids are ignored.
    switch (v.getId()) {
      case R.id.skipButton:
        MusicPlayer.next();
        break;
      case R.id.playButton:
        MusicPlayer.playOrPause();
        break;
      case R.id.mainplayerlayout:
        Intent intent = new Intent(getActivity(), MP_ALL_AudioPlayingActivity.class);
        startActivity(intent);
        break;
    }
  }
}
