/*
 * Lists artists in a fast-scroll view with a sort menu. onCreateView prepares the list and, when
 * storage is readable, starts ArtistLoadTask, which queries artists on a worker thread and then,
 * on the UI thread, builds a new ArtistAdapter and attaches it. The artist list, adapter and
 * context are static and shared across instances, and refreshArtists reuses them to reload and
 * rebind without a fragment reference. Sort choices save an order string and then trigger another
 * load.
 */
package com.app.mp3allinone.audioeditor.fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.ArtistAdapter;
import com.app.mp3allinone.audioeditor.loader.ArtistLoader;
import com.app.mp3allinone.audioeditor.model.Genre;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class ArtistsFragment extends Fragment {

  /**
   * Public and static so that other code can reach it; it is replaced by a new adapter after every
   * completed load.
   */
  public static ArtistAdapter artistAdapter;
  /**
   * Artist rows are held as Genre objects, as returned by ArtistLoader.getAllArtists.
   */
  static ArrayList<Genre> artists;
  static Context context;
  private FastScrollRecyclerView recyclerView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list, container, false);
    // Stored so that refreshArtists can query without a fragment; it is null until the first view
    // is created.
    context = getActivity();
    recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list);
    recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
    recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
    recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));
    final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(lm);
    recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
    recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
    // On Marshmallow and later the load starts only if READ_EXTERNAL_STORAGE is already granted;
    // on earlier versions it always starts.
    if (VersionUtils.isMarshmallow()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        new ArtistLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      new ArtistLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    return view;
  }

  /**
   * Runs the artist query on the calling thread, then swaps the list into the existing adapter and
   * notifies it. Needs artistAdapter from a finished ArtistLoadTask, and is skipped entirely while
   * context is null.
   */
  public static void refreshArtists() {
    if (context != null) {
      artists = (ArrayList<Genre>) ArtistLoader.getAllArtists(context);
      artistAdapter.artists = artists;
      artistAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Enables this fragment's options menu callbacks.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.artist_sort_by, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each case writes a MediaStore artist column under "artist_sort_order", adding " DESC" for
    // descending, and reloads; for example, most albums first saves NUMBER_OF_ALBUMS + " DESC".
    // getInstance is called with the activity before each static putString.
    switch (item.getItemId()) {
      case R.id.menu_sort_by_az:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("artist_sort_order", MediaStore.Audio.Artists.ARTIST_KEY);
        reloadArtists();
        return true;
      case R.id.menu_sort_by_za:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("artist_sort_order", MediaStore.Audio.Artists.ARTIST_KEY + " DESC");
        reloadArtists();
        return true;
      case R.id.menu_sort_by_number_of_albums:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("artist_sort_order",
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC");
        reloadArtists();
        return true;
      case R.id.menu_sort_by_number_of_songs:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("artist_sort_order",
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC");
        reloadArtists();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void reloadArtists() {
    // Uses the serial default executor; the "" parameter is unused.
    new ArtistLoadTask().execute("");
  }

  final class ArtistLoadTask extends AsyncTask {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Object o) {
      // The adapter is created here on the UI thread, so each load produces a fresh adapter
      // instance that replaces the shared static one.
      artistAdapter = new ArtistAdapter(((AppCompatActivity) getActivity()), artists);
      recyclerView.setAdapter(artistAdapter);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      if (getActivity() != null) {
        // If the fragment is detached, artists keeps its previous value, which may be null on the
        // first run.
        artists = (ArrayList<Genre>) ArtistLoader.getAllArtists(getActivity());
      }
      return "Executed";
    }
  }
}
