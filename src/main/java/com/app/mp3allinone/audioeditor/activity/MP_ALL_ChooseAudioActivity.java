/*
 * Lets the user pick one audio file and hands it to the editor chosen by the launching intent's
 * _ACTION_ code: the tag editor, cutter, omitter, splitter, or a conversion dialog. Once storage
 * permissions are confirmed, or requested on Marshmallow and later, loadSongs fills a fast-scroll
 * list from SongLoader. The search view re-queries SongLoader on every text change and swaps in a
 * fresh adapter. The folder menu opens a file picker whose result returns through
 * onActivityResult. Both list taps, through the adapter's songSelectListener, and picker results
 * end in onSongSelected. searchQuery carries the typed search across menu inflation and is cleared
 * when a song goes to the tag editor, cutter, omitter or splitter.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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
import com.app.mp3allinone.audioeditor.adapter.SongAdapter2;
import com.app.mp3allinone.audioeditor.listener.SongSelectListener;
import com.app.mp3allinone.audioeditor.model.Song;
import com.app.mp3allinone.audioeditor.loader.SongLoader;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.Counter;
import com.app.mp3allinone.audioeditor.utils.DividerDecoration;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MP_ALL_ChooseAudioActivity extends AppCompatActivity implements SongSelectListener
{
	private SearchView searchView;
	private SongAdapter2 adapter;
	private FastScrollRecyclerView songListView;
	/**
	 * Static, so the last loaded list is shared by every instance of this activity; loadSongs and
	 * an empty filter replace it.
	 */
	private static List<Song> songList;
	/**
	 * Feature code read from the _ACTION_ extra; it is compared against the MP_ALL_Application
	 * request codes to pick both the toolbar title and the screen a selected song opens.
	 */
	private int action;
	/**
	 * Raw, untrimmed text last passed to filterSongs; null means there is no search to restore.
	 */
	private String searchQuery=null;
	private AdView adView;
	private LinearLayout adLayout;
	private List<Song> filteredSongs = new ArrayList<>();
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MP_ALL_Application.showSecondaryAd();
		setContentView(R.layout.activity_audiopicker);
		// getExtras() is dereferenced directly, so the launching intent must carry extras with the
		// _ACTION_ int; a code matching none of the checks below leaves the default title and
		// makes a selection do nothing.
		action=getIntent().getExtras().getInt("_ACTION_");
		toolbar=findViewById(R.id.ToolbarAudioPick);
		adLayout=findViewById(R.id.TagEdiFirstAdLayout);
		if(toolbar!=null){
			if(action== MP_ALL_Application.requestCode1)
				toolbar.setTitle(getResources().getString(R.string.tageditor));
			if(action==MP_ALL_Application.requestCode5)
				toolbar.setTitle(getResources().getString(R.string.audio_omitter_label));
			if(action==MP_ALL_Application.requestCode6)
				toolbar.setTitle(getResources().getString(R.string.audio_splitter));
			if(action==MP_ALL_Application.requestCode3)
				toolbar.setTitle(getResources().getString(R.string.mp3_cutter));
			if(action==MP_ALL_Application.requestCode4)
				toolbar.setTitle(getResources().getString(R.string.audio_convert));
			setSupportActionBar(toolbar);
			if(getSupportActionBar()!=null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}
		// On Marshmallow and later both storage permissions must already be granted before the
		// list loads; otherwise the request goes out and loading waits for permissionCallback.
		// Earlier versions load at once.
		if(VersionUtils.isMarshmallow())
		{
			if(PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionHelper.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				loadSongs();
			}
			else
			{
				PermissionHelper.requestPermissions(
						this,
						new String[]{
								android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						},
						permissionCallback);
			}
		}
		else
		{
			loadSongs();
		}
	}

	/**
	 * Granting loads the list; denying closes the picker.
	 */
	private final PermissionCallback permissionCallback=new PermissionCallback()
	{
		@Override
		public void onPermissionGranted()
		{
			loadSongs();
		}

		@Override
		public void onPermissionDenied()
		{
			finish();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Passes only the request code and grant results to PermissionHelper; the permission names
		// are not forwarded.
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}

	/**
	 * songListView is assigned only here, so showSongs and filterSongs depend on this having run
	 * first.
	 */
	public final void loadSongs()
	{
		// The banner is created only with a network connection; otherwise adView stays null, which
		// is why the lifecycle methods check it.
		if(MP_ALL_Application.isNetworkAvailable(MP_ALL_ChooseAudioActivity.this))
		{
			adView=MP_ALL_Application.createBannerAd(this);
			adLayout.addView(adView);
		}
		songListView=findViewById(R.id.DialogSongListView);
		// Two divider decorations are stacked: one from the view package configured with
		// Counter.value and one from utils built from this context.
		songListView.addItemDecoration(new com.app.mp3allinone.audioeditor.view.DividerDecoration(Counter.value));
		songListView.addItemDecoration(new DividerDecoration(this));
		songListView.setLayoutManager(new LinearLayoutManager(this));
		songListView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
		songListView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
		songList = SongLoader.getAllSongs(this);
		showSongs(songList);
	}

	/**
	 * Builds a new adapter for each list rather than updating the old one, and registers this
	 * activity so taps reach onSongSelected.
	 */
	private void showSongs(List<Song> filteredSongs) {
		adapter=new SongAdapter2(this,filteredSongs);
		songListView.setAdapter(adapter);
		adapter.songSelectListener=this;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(adView!=null)
			adView.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(adView!=null)
			adView.pause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(adView!=null)
			adView.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_search, menu);
		MenuItem searchItem=menu.findItem(R.id.search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.clearFocus();
		searchView.setOnQueryTextListener(queryListener);		
		// A remembered search is re-submitted, which runs filterSongs again through queryListener
		// and restores the filtered list; with none, the empty search view takes focus.
		if (searchQuery != null && !searchQuery.isEmpty())
		{
			searchView.setQuery(searchQuery,true);
		}
		else
		{
			searchView.requestFocus();
		}
		return true;
	}
	
	/**
	 * Typing and submitting both filter the list; submitting also clears focus from the search
	 * view.
	 */
	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
	{
		@Override
		public boolean onQueryTextChange(String newText)
		{
			filterSongs(newText);
			return true;
		}
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			filterSongs(query);
			searchView.clearFocus();
			return true;
		}
	};
	
	/**
	 * Filters by case-insensitive substring match on the song title, reloading all songs from
	 * SongLoader on each call. For example, " Rock " becomes the filter "rock" and matches a title
	 * like "Hard ROCK Live", while searchQuery keeps " Rock " unchanged. Songs with a null title
	 * never match. An empty or all-space query reloads the full list into songList instead.
	 */
	public final void filterSongs(CharSequence constraint)
	{
		String filter = constraint.toString().trim().toLowerCase();
		searchQuery = constraint.toString();
		filteredSongs.clear();
		if (!filter.isEmpty())
		{
			ArrayList<Song> matches = new ArrayList<>();
			List<Song> mSongs = SongLoader.getAllSongs(this);
			for (Song song : mSongs)
			{
				String name = song.title;
				if (name != null && name.toLowerCase().contains(filter))
				{
					matches.add(song);
				}
			}
			showSongs(matches);
		}
		else
		{
			songList = SongLoader.getAllSongs(this);
			showSongs(songList);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.search:
			// Below API 21 the search item falls back to the activity's search request; on newer
			// versions nothing more is done here.
			if(Build.VERSION.SDK_INT<21)
			{
				onSearchRequested();
			}
			return true;
			case android.R.id.home:
			// Up first collapses an expanded search view and only leaves the screen when search is
			// already iconified.
			if(!searchView.isIconified())
			{
				searchView.setIconified(true);
			}
			else
			{
				finish();
			}
			return true;
			case R.id.folder:
				com.nbsp.materialfilepicker.MaterialFilePicker filePicker = new com.nbsp.materialfilepicker.MaterialFilePicker()
					.withActivity(MP_ALL_ChooseAudioActivity.this);
				// Matching is case-insensitive from (?i) onward, so "Track.MP3" and "clip.wav"
				// pass, while "song.mp3.bak" fails because the pattern is anchored at the end.
				filePicker.fileFilter = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");
				// Request code 1 is what onActivityResult checks to recognise the picker's result.
				com.nbsp.materialfilepicker.MaterialFilePicker configuredPicker = filePicker.withRequestCode(1).withHiddenFiles(false);
				configuredPicker.title = getString(R.string.app_name);
				configuredPicker.start();
			return true;
			case R.id.refresh:
			Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioScanActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result is handled; the chosen path is turned into a Song and
		// sent along the same route as a list tap, with 0 as songSearchId.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String filePath = data.getStringExtra("result_file_path");
			if (filePath != null) {
				Song song= SongLoader.getSongFromPath(filePath, this);
				onSongSelected(song, 0);
			}
		}
	}
	@Override
	public void onBackPressed()
	{
		// Clears the remembered search before leaving.
		searchQuery=null;
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the chosen song by action. The tag editor, omitter and splitter receive the Song
	 * object as an extra, the cutter receives only the file path under "key", and conversion first
	 * opens a settings dialog. searchQuery is cleared after each of these launches except
	 * conversion, so a later menu inflation starts with an empty search.
	 */
	@Override
	public final void onSongSelected(Song songs, int songSearchId)
	{
		if(action==MP_ALL_Application.requestCode1)
		{
			Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_TagEditDetailActivity.class);
			intent.putExtra("Song", songs);
			startActivity(intent);
			searchQuery=null;
		}
		else if(action==MP_ALL_Application.requestCode3)
		{

			// From Marshmallow on, the cutter opens only if this app may write system settings;
			// otherwise the user is sent to that settings screen and the song is not opened, so it
			// must be chosen again after granting.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
			{
				if (Settings.System.canWrite(MP_ALL_ChooseAudioActivity.this))
				{
					Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioCutterActivity.class);
					intent.putExtra("key", songs.filePath+"");
					startActivity(intent);
					// Sets the fulladshow flag and commits it synchronously before the method
					// returns.
					MP_ALL_Application.preferencesEditor.putBoolean("fulladshow", true);
					MP_ALL_Application.preferencesEditor.commit();
					searchQuery=null;
				}
				else
				{
					// The cutter needs write-settings access; send the user to grant it
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			else
			{
				// Before Marshmallow no write-settings check applies, so the cutter opens
				// directly.
				Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioCutterActivity.class);
				intent.putExtra("key", songs.filePath);
				startActivity(intent);
				MP_ALL_Application.preferencesEditor.putBoolean("fulladshow", true);
				MP_ALL_Application.preferencesEditor.commit();
				searchQuery=null;
			}
		}
		else if(action==MP_ALL_Application.requestCode5)
		{
		    Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioOmitterActivity.class);
			intent.putExtra("songmodel", songs);
			startActivity(intent);
			searchQuery=null;
		}
		else if(action==MP_ALL_Application.requestCode4)
		{
			showConverterDialog(songs);
		}
		else if(action==MP_ALL_Application.requestCode6)
		{
			Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioSplitterActivity.class);
			intent.putExtra("songmodel", songs);
			startActivity(intent);
			searchQuery=null;
		}
	}
	/**
	 * Shows a dialog for choosing the output name, format and bitrate label, prefilled with a
	 * generated name. On confirmation it starts MP_ALL_AudioConverter with the song's path,
	 * artist, album and duration.
	 */
	private void showConverterDialog(final Song songs)
	{
		final Dialog dialog = new Dialog(MP_ALL_ChooseAudioActivity.this, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_au_converter);
		TextView tvName = dialog.findViewById(R.id.FileName);
		final EditText etName = dialog.findViewById(R.id.filename);
		final Spinner FileTypeSpinner= dialog.findViewById(R.id.FileTypeSpinner);
		final Spinner SampleRateSpinner= dialog.findViewById(R.id.SampleRateSpinner);
		etName.setText(VersionUtils.generateFileName("convert"));
		LinearLayout yes = dialog.findViewById(R.id.linear_yes);
		LinearLayout no =  dialog.findViewById(R.id.linear_no);
		TextView yesText = dialog.findViewById(R.id.ok_btn);
		TextView noText = dialog.findViewById(R.id.cancel_btn);
		TextView currentSampleRate= dialog.findViewById(R.id.current_samplerate);
		TextView currentFormat= dialog.findViewById(R.id.current_formate);
		final TextView mp3CutnameError = dialog.findViewById(R.id.mp3CutnameError);
		
		ViewUtil.applyFont(etName, "HelveticaNeue Light.ttf");
		ViewUtil.applyFont(FileTypeSpinner, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(SampleRateSpinner, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(yesText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(noText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(tvName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(currentSampleRate, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(currentFormat, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(mp3CutnameError, "HelveticaNeue Light.ttf");
		
		try
		{
		    MediaMetadataRetriever mmr=new MediaMetadataRetriever();
		    mmr.setDataSource(songs.filePath);
		    // Reads the bitrate metadata in bits per second and divides by 1000, so "128000" shows
		    // as the current label followed by "128 k". A missing value or unreadable file throws,
		    // and the label is blanked.
		    int sampleRate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE))/1000;
		    currentSampleRate.setText(getString(R.string.current)+" "+sampleRate+" k");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			currentSampleRate.setText("");
		}
		try
		{
			String type=songs.filePath;
		    // Shows the extension from the last dot, dot included: "/music/a.b.mp3" gives ".mp3".
		    // A path without a dot makes lastIndexOf return -1, the substring throws, and the
		    // label is cleared.
		    currentFormat.setText(getString(R.string.current)+" "+type.substring(type.lastIndexOf("."),type.length()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			currentFormat.setText("");
		}
		// Format choices; the selected text is sent as the fileType extra.
		final  ArrayList<String> list = new ArrayList<String>();
		list.add("mp3");
		list.add("wav");
		list.add("aac");
		// Bitrate labels such as "128k" are sent verbatim under the sampleRate extra.
		final  ArrayList<String> listt = new ArrayList<String>();
		listt.add("32k");
		listt.add("64k");
		listt.add("128k");
		listt.add("192k");
		listt.add("256k");
		listt.add("320k");
		populateSpinner(FileTypeSpinner,list);
		populateSpinner(SampleRateSpinner,listt);
		no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() { //first dialog OK button	                 
				@Override
				public void onClick(View v)
				{
					String filename = etName.getText().toString().trim();
					String fileType=FileTypeSpinner.getSelectedItem().toString();
					String sampleRate = SampleRateSpinner.getSelectedItem().toString();
					// An empty or all-space name keeps the dialog open and shows the error instead
					// of starting the conversion.
					if(filename.length() != 0)
					{
						dialog.dismiss();
						Intent intent=new Intent(MP_ALL_ChooseAudioActivity.this, MP_ALL_AudioConverter.class);
						intent.putExtra("filename", filename);
						intent.putExtra("fileType", fileType);
						intent.putExtra("sampleRate", sampleRate);
						intent.putExtra("inputfile", songs.filePath);
						intent.putExtra("artist_", songs.artistName);
						intent.putExtra("album_", songs.albumName);
						// Duration is passed as a string.
						intent.putExtra("totalduration", ""+songs.duration);
        				startActivity(intent);
						// Zero animations make the switch to the converter immediate.
						overridePendingTransition(0,0);
					}
					else
					{
						mp3CutnameError.setText("* required filed.");
						etName.requestFocus();
					}

				}	
			});
		dialog.show();
	}

	/**
	 * Both the closed spinner view and each dropdown row pass through the font helper.
	 * spinner_default_view is used for the selected item and spinner_layout for the dropdown list.
	 */
	private void populateSpinner(Spinner spinner, ArrayList<String> list) {
		ArrayAdapter<String> arrayAdapter =  new ArrayAdapter<String>(
				MP_ALL_ChooseAudioActivity.this, R.layout.spinner_default_view, list) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ViewUtil.applyFont(v, "HelveticaNeue Light.ttf");
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);

				ViewUtil.applyFont(v, "HelveticaNeue Light.ttf");
				return v;
			}

		};
		arrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
		spinner.setAdapter(arrayAdapter);
	}
}
