/*
 * Shows the device's albums in a fast-scroll list and lets the user pick a sort order from the
 * options menu. onCreateView sets up the list and, when storage may be read, starts AlbumLoadTask,
 * which loads albums and builds the adapter on a worker thread and then attaches it on the UI
 * thread. The album list, adapter and context are static, so the static refreshAlbums can reload
 * and rebind from elsewhere once a view has been created and a load has finished. Picking a sort
 * item saves an order string and runs a fresh load.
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
import com.app.mp3allinone.audioeditor.adapter.AlbumAdapter;
import com.app.mp3allinone.audioeditor.loader.AlbumLoader;
import com.app.mp3allinone.audioeditor.model.Album;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.view.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public final class AlbumsFragment extends Fragment {

  /**
   * Static, so it is shared by every instance of this fragment; it is written by the load task and
   * by refreshAlbums.
   */
  static ArrayList<Album> albums;
  static AlbumAdapter albumAdapter;
  /**
   * Set in onCreateView; refreshAlbums does nothing while it is still null.
   */
  static Context context;
  private FastScrollRecyclerView recyclerView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.list, container, false);
    context = getActivity();
    recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list);
    recyclerView.setPopupTextColor(getResources().getColor(R.color.listdivider));
    // Two divider decorations are added, one from each DividerDecoration class, the first built
    // from Counter.value.
    recyclerView.addItemDecoration(new DividerDecoration(Counter.value));
    recyclerView.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(getActivity()));

    final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(lm);
    recyclerView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
    recyclerView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

    // From Marshmallow on, storage access is a runtime permission, so albums load only if it is
    // already granted; otherwise the list stays without an adapter. Earlier versions load
    // unconditionally.
    if (VersionUtils.isMarshmallow()) {
      if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        new AlbumLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      new AlbumLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.album_sort_by, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each case stores a MediaStore album column under "album_sort_order", adding " DESC" for
    // descending order, and then reloads the list; for example, sort by year saves FIRST_YEAR + "
    // DESC". In every case SortPrefs.getInstance is called with the activity before the static
    // putString.
    switch (item.getItemId()) {
      case R.id.menu_sort_by_az:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.ALBUM_KEY);
        reloadAlbums();
        return true;
      case R.id.menu_sort_by_number_of_songs:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
        reloadAlbums();
        return true;
      case R.id.menu_sort_by_artist:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.ARTIST);
        reloadAlbums();
        return true;
      case R.id.menu_sort_by_year:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
        reloadAlbums();
        return true;
      case R.id.menu_sort_by_za:
        SortPrefs.getInstance(getActivity());
        SortPrefs.putString("album_sort_order", MediaStore.Audio.Albums.ALBUM_KEY + " DESC");
        reloadAlbums();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void reloadAlbums() {
    // execute runs on AsyncTask's default serial executor rather than the thread pool used at
    // startup; doInBackground ignores the "" argument.
    new AlbumLoadTask().execute("");
  }

  /**
   * Reloads albums synchronously on the calling thread and rebinds the existing adapter instead of
   * creating a new one. Requires albumAdapter to have been set by a completed AlbumLoadTask.
   */
  public static void refreshAlbums() {
    if (context != null) {
      albums = (ArrayList<Album>) AlbumLoader.getAlbums(AlbumLoader.makeAlbumCursor(context));
      albumAdapter.albums = albums;
      albumAdapter.notifyDataSetChanged();
    }
  }

  /**
   * doInBackground runs on a worker thread and onPostExecute runs on the UI thread, so the adapter
   * is attached only after loading ends.
   */
  final class AlbumLoadTask extends AsyncTask {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Object o) {
      recyclerView.setAdapter(albumAdapter);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      if (getActivity() != null) {
        // If the fragment is detached, albums keeps its previous value.
        albums = (ArrayList<Album>) AlbumLoader.getAlbums(AlbumLoader.makeAlbumCursor(getActivity()));
      }
      // The adapter is built here on the worker thread from whatever albums now holds.
      albumAdapter =
          new AlbumAdapter(((AppCompatActivity) getActivity()), albums);
      // onPostExecute does not read this result string.
      return "Executed";
    }
  }
}
