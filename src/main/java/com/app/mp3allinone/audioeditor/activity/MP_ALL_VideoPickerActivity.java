/*
 * Shows the device's videos from VideoLoader in a searchable, sortable list. It opens an
 * extraction dialog for a video the user taps, or for an .mp4 picked from the file system. Loading
 * runs in LoadVideosTask, whose onPostExecute either shows the full list or reapplies the current
 * query through filterVideos; filterVideos in turn starts a fresh load when the query is blank.
 * The static lastQuery is shared by the search box, the task and filterVideos, so a query stays
 * set across instances of this activity in the same process until the Up button clears it. The
 * dialog collects an output name and an audio format and hands them, with the video's path and
 * duration, to MP_ALL_VideotoAudioActivity.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.adapter.VideoAdapter;
import com.app.mp3allinone.audioeditor.listener.AlbumSelectListener;
import com.app.mp3allinone.audioeditor.model.Album2;
import com.app.mp3allinone.audioeditor.loader.VideoLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the device's videos and lets the user extract their audio track.
 */
public class MP_ALL_VideoPickerActivity extends AppCompatActivity implements AlbumSelectListener {
	private Toolbar toolbar;
	private VideoAdapter adapter;
	private SearchView searchView;
	/**
	 * Static, so it outlives this instance: it is written on every search change, read when the
	 * menu is built and when a load finishes, and reset to null only by the Up button.
	 */
	private static String lastQuery;
	private AppPrefs prefs;
	/**
	 * Reused for each non-blank search: it is cleared, refilled with matches and handed to
	 * showVideos, so the adapter built then shows this same list object.
	 */
	private final List<Album2> filteredVideos = new ArrayList<Album2>();
	/**
	 * Given to PermissionHelper in onCreate when storage access has to be asked for; granting
	 * loads the list and refusing closes the activity.
	 */
	private final PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public final void onPermissionGranted() {
			loadVideos();
		}

		@Override
		public final void onPermissionDenied() {
			MP_ALL_VideoPickerActivity.this.finish();
		}
	};

	/**
	 * Sets up the list, toolbar and banner ad, then starts loading. setContentView has to come
	 * first, because every findViewById below looks in that layout. The banner is created only
	 * when the network is reachable, which is why adView can stay null in the lifecycle methods at
	 * the end.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		MP_ALL_Application.showSecondaryAd();

		setContentView(R.layout.activity_video_list);

		this.prefs = AppPrefs.getInstance(this);

		videoList = (FastScrollRecyclerView) findViewById(R.id.DialogSongListView);
		videoList.setLayoutManager(new LinearLayoutManager(MP_ALL_VideoPickerActivity.this));
		videoList.addItemDecoration(new com.app.mp3allinone.audioeditor.view.DividerDecoration(Counter.value));
		videoList.addItemDecoration(new com.app.mp3allinone.audioeditor.utils.DividerDecoration(this));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(getString(R.string.video_label));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}


		adContainer = (LinearLayout) findViewById(R.id.TagEdiFirstAdLayout);
		if (MP_ALL_Application.isNetworkAvailable(this)) {
			adView = MP_ALL_Application.createBannerAd(this);
			adContainer.addView(adView);
		}

		// Runtime permissions exist only from Marshmallow on. Older versions load at once, while
		// newer ones load now if storage read access is already held and otherwise wait for
		// permissionCallback.
		if (VersionUtils.isMarshmallow()) {
			if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				loadVideos();
			} else {
				PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCallback);
			}
		} else {
			loadVideos();
		}
		// The full-screen ad is loaded only when online, after the list load has already been
		// started.
		if (NetworkUtil.isOnline(this)) MP_ALL_Application.loadFullScreenAd(this);
	}

	/**
	 * Passes the result to PermissionHelper, which was given permissionCallback when the request
	 * was made.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}

	/**
	 * The string argument is never used by the task; the work runs off the main thread and the
	 * list appears in onPostExecute.
	 */
	private void loadVideos() {
		new LoadVideosTask().execute(new String[]{""});
	}

	/**
	 * Wires the search box so that typing and submitting both filter. A non-empty lastQuery from
	 * an earlier search is put back with submit set to true, which fires onQueryTextSubmit and so
	 * filters the list again at once.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.video_sort_by, menu);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.clearFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public final boolean onQueryTextSubmit(String s) {
				filterVideos(s);
				searchView.clearFocus();
				return true;
			}

			@Override
			public final boolean onQueryTextChange(String s) {
				filterVideos(s);
				return true;
			}
		});
		if (lastQuery != null && !lastQuery.isEmpty()) {
			searchView.setQuery(lastQuery, true);
		} else {
			searchView.requestFocus();
		}
		return true;
	}

	/**
	 * Each sort item stores its ordering under video_sort_order, written like an ORDER BY clause
	 * such as date_added DESC for newest first, then reloads. The reload keeps any active search,
	 * because onPostExecute reapplies lastQuery.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_sort_by_date_added:
				AppPrefs.putString("video_sort_order", "date_added DESC");
				new LoadVideosTask().execute(new String[]{""});
				return true;
			case R.id.menu_sort_by_az:
				AppPrefs.putString("video_sort_order", "title");
				new LoadVideosTask().execute(new String[]{""});
				return true;
			case R.id.menu_sort_by_za:
				AppPrefs.putString("video_sort_order", "title DESC");
				new LoadVideosTask().execute(new String[]{""});
				return true;
			case R.id.menu_sort_by_duration:
				AppPrefs.putString("video_sort_order", "duration DESC");
				new LoadVideosTask().execute(new String[]{""});
				return true;
			case R.id.folder:
				// pick an .mp4 file from the file system
				MaterialFilePicker picker = new MaterialFilePicker().withActivity(this);
				// Matches names ending in .mp4 in any letter case: clip.MP4 passes, clip.mp4.bak
				// does not.
				picker.fileFilter = Pattern.compile(".*\\.(?i)(mp4)$");
				// Request code 1 is the one onActivityResult waits for.
				MaterialFilePicker configuredPicker = picker.withRequestCode(1).withHiddenFiles(false);
				configuredPicker.title = getString(R.string.app_name);
				configuredPicker.start();
				return true;
			// Clearing lastQuery here means the next opening of this screen starts unfiltered;
			// leaving any other way keeps the query.
			case android.R.id.home:
				lastQuery = null;
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Looks the picked path up in MediaStore's video table to get the same fields a list row
	 * carries. A path with no matching row still opens the dialog, with an Album2 from the
	 * no-argument constructor.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 with RESULT_OK is handled, and a null path is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String stringExtra = intent.getStringExtra("result_file_path");

			if (stringExtra != null) {
				Log.d("Path: ", stringExtra);
				Album2 song;

				ContentResolver contentResolver = getContentResolver();
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String selection = MediaStore.Video.Media.DATA + "=?";
				String[] selectionArgs = {stringExtra};
				String[] projection = new String[]{
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DATE_ADDED,
						MediaStore.Video.Media.DATE_MODIFIED,
						MediaStore.Video.Media.DURATION
				};
				final String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
				// The selection compares the DATA column for equality, so only rows stored under
				// exactly the picked path come back, and only the first is read.
				Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

				if (cursor != null && cursor.getCount() > 0) {

					if (cursor != null && cursor.moveToFirst()) {
						long idIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						String fileNameIdx = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						String titleIdx = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
						String pathIdx = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						long videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
						long dateAddedIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
						long dateModifiedIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
						long duration=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

						song = new Album2(idIdx, fileNameIdx, titleIdx, pathIdx, videoDuration, dateAddedIdx,
								dateModifiedIdx,duration);

					} else {
						song = new Album2();
					}

					if (cursor != null) {
						cursor.close();
					}
					cursor.close();
				} else {
					song = new Album2();
				}
				showExtractDialog(song);
			}
		}
	}





	/**
	 * Matches titles case-insensitively after trimming the query, so " Cat " finds "My cat video".
	 * The full list is fetched again from VideoLoader on each call, here on the main thread. A
	 * blank query instead starts a LoadVideosTask, whose onPostExecute sees the blank lastQuery
	 * and shows everything. lastQuery keeps the untrimmed text.
	 */
	public final void filterVideos(CharSequence charSequence) {
		final String lowerCase = charSequence.toString().trim().toLowerCase();
		lastQuery = charSequence.toString();
		filteredVideos.clear();
		if (!lowerCase.isEmpty()) {
			for (Album2 album : VideoLoader.getVideos(this)) {
				if (album.title.toLowerCase().contains(lowerCase)) {
					filteredVideos.add(album);
				}
			}
			showVideos(filteredVideos);
		} else {
			new LoadVideosTask().execute(new String[]{""});
		}
		// the adapter is only created once a list has been shown
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list changes nothing, so the previous adapter and list stay on screen; an empty one,
	 * such as a search that matches nothing, empties the list. A new adapter is built on every call
	 * and this activity becomes its selection listener.
	 */
	public final void showVideos(final List<Album2> list) {
		if (list != null) {
			adapter = new VideoAdapter(this, list);
			adapter.listener = this;
			videoList.setAdapter(adapter);
			videoList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by the adapter, which showVideos made this activity the listener of, when a row is
	 * chosen.
	 */
	@Override
	public final void onAlbumSelected(Album2 album) {
		showExtractDialog(album);
	}

	/**
	 * Builds a fresh dialog on each call. The name field starts with a name generated from
	 * AudioExtracter, and the format spinner offers mp3, wav, m4a and aac, with mp3 first and so
	 * selected by default.
	 */
	private void showExtractDialog(final Album2 album) {
		final Dialog dialog = new Dialog(this, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_audio_extracter);

		TextView FileName = (TextView) dialog.findViewById(R.id.FileName);
		final EditText fileNameEdt = (EditText) dialog.findViewById(R.id.filename);
		final Spinner fileTypeSpinr = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
		fileNameEdt.setText(VersionUtils.generateFileName("AudioExtracter"));
		TextView okBtn = (TextView) dialog.findViewById(R.id.ok_btn);
		TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel_btn);
		LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.linear_yes);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.linear_no);
		TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);

		ViewUtil.applyFont(fileNameEdt, "HelveticaNeue Light.ttf");
		ViewUtil.applyFont(fileTypeSpinr, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(okBtn, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(cancelBtn, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(FileName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(error, "HelveticaNeue Light.ttf");

		ArrayList<String> formats = new ArrayList<>();
		formats.add("mp3");
		formats.add("wav");
		formats.add("m4a");
		formats.add("aac");
		populateFormatSpinner(fileTypeSpinr, formats);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A name that is empty after trimming keeps the dialog open and shows the error
				// text. Any other name closes it and starts the conversion screen with the output
				// name, the chosen format, the video's path and its duration.
				String fname = fileNameEdt.getText().toString().trim();
				String selectedType = fileTypeSpinr.getSelectedItem().toString();
				if (!(fname.length() == 0)) {
					dialog.dismiss();
					Intent videotoAudio = new Intent(MP_ALL_VideoPickerActivity.this, MP_ALL_VideotoAudioActivity.class);
					videotoAudio.putExtra("filename", fname);
					videotoAudio.putExtra("fileType", selectedType);
					videotoAudio.putExtra("inputfile", album.path);
					videotoAudio.putExtra("totalduration", album.duration);
					startActivity(videotoAudio);
					// Setting an empty query fires onQueryTextChange, which sets lastQuery to
					// empty and reloads the full list; the box is then collapsed.
					searchView.setQuery("", false);
					searchView.setIconified(true);
					return;
				}
				error.setText(getString(R.string.error));
				fileNameEdt.requestFocus();
				return;
			}
		});
		dialog.show();
	}

	/**
	 * Both the closed spinner and each drop-down row get the light font. super is called first so
	 * that a recycled row view is reused before the font is applied.
	 */
	private void populateFormatSpinner(Spinner fileTypeSpinr, ArrayList<String> formats) {
		ArrayAdapter<String> adapterSampleRate = new ArrayAdapter<String>(this, R.layout.spinner_default_view, formats) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ViewUtil.applyFont(v, "HelveticaNeue Light.ttf");
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v1 = super.getDropDownView(position, convertView, parent);
				ViewUtil.applyFont(v1, "HelveticaNeue Light.ttf");
				return v1;
			}

		};
		adapterSampleRate.setDropDownViewResource(R.layout.spinner_layout);
		fileTypeSpinr.setAdapter(adapterSampleRate);
	}

	private FastScrollRecyclerView videoList;
	/**
	 * Replaced by the background load and read by onPostExecute on the main thread.
	 */
	ArrayList<Album2> videos = new ArrayList<>();
	/**
	 * Null unless the network was reachable in onCreate; the lifecycle methods below check for
	 * that.
	 */
	AdView adView;
	LinearLayout adContainer;

	/**
	 * doInBackground stores its result in the videos field off the main thread, and onPostExecute
	 * reads that field on the main thread. If several tasks overlap, each one shows whatever the
	 * field holds when it finishes, filtered by a query typed or restored meanwhile. The returned
	 * string is never read.
	 */
	final class LoadVideosTask extends AsyncTask {
		private LoadVideosTask() {
		}

		@Override
		protected final void onPostExecute(Object obj) {
			if (lastQuery != null && !lastQuery.trim().isEmpty()) {
				filterVideos(lastQuery);
			} else {
				showVideos(videos);
			}
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground(Object... objArr) {
			videos = VideoLoader.getVideos(MP_ALL_VideoPickerActivity.this);
			return "Executed";
		}
	}

	/**
	 * Resumes, pauses and destroys the banner along with the activity, and does nothing when no
	 * banner was created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

}
