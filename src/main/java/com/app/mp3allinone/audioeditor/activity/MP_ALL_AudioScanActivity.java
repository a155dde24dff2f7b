/*
 * Shows a timed progress display that counts from 1 to 100 percent and then swaps to a done panel.
 * ScanTask runs the count on a background thread, sleeping 250 ms per step and publishing each
 * value to the circular bar and the percentage text on the UI thread. onPostExecute then hides the
 * progress views and sets scanfinishflag. Until that flag is true, a back press from the device,
 * the toolbar home or the ok button asks for confirmation. Confirming cancels the task, and its
 * onCancelled closes the screen.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.app.mp3allinone.audioeditor.view.CircularSeekBar;
import com.google.android.gms.ads.AdView;

public class MP_ALL_AudioScanActivity extends PlayerActivity{
	 ScanTask scanTask;
	CircularSeekBar progressBar;
	TextView progressText;
	LinearLayout donelayout;
	LinearLayout decodeViewLayout;
	TextView doneText;
	TextView ok;
	TextView SongNameMixing;
	TextView songWarninng;
	/**
	 * Becomes true only in onPostExecute; onBackPressed reads it to choose between closing
	 * directly and asking before cancelling.
	 */
	Boolean scanfinishflag = false;
	/**
	 * Shared counter that ScanTask.doInBackground reads and advances; it starts at 1, so the first
	 * published value is 1%.
	 */
	int progress;
	private Toolbar toolbar;
	
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MP_ALL_Application.showSecondaryAd();
		setContentView(R.layout.activity_scan);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}
		progressText = (TextView) findViewById(R.id.ProgressCountTextView);
		doneText = (TextView) findViewById(R.id.done_text);
		ok = (TextView) findViewById(R.id.ok);
		SongNameMixing = (TextView) findViewById(R.id.SongNameMixing);
		songWarninng = (TextView) findViewById(R.id.SongWarninngMixing);
		donelayout = (LinearLayout) findViewById(R.id.donelayout);
		decodeViewLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
		progressBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
		progressBar.setVisibility(View.GONE);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.MixingNativeLayout);
		if (NetworkUtil.isOnline(this)) {
			adView = MP_ALL_Application.createBannerAd(MP_ALL_AudioScanActivity.this);
			adLayout.addView(adView);
		}
		// The bar's range of 100 matches the 100 passed to execute, so each published count maps
		// to one percent.
		progressBar.setMax(100);
		progress = 1;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		scanTask=new ScanTask();
		// The argument is the last value counted: with progress starting at 1, the loop makes 100
		// steps of 250 ms, about 25 seconds in total.
		scanTask.execute(100);
		ViewUtil.applyFont(progressText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(doneText, "HelveticaNeue Light.ttf");
		ViewUtil.applyFont(ok, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		ViewUtil.applyFont(SongNameMixing, "HelveticaNeue Light.ttf");
		ViewUtil.applyFont(songWarninng, "HelveticaNeue Light.ttf");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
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
		// After cancel, AsyncTask calls onCancelled rather than onPostExecute, and the loop stops
		// publishing progress.
		if (scanTask != null) {
			scanTask.cancel(true);
		}
	}
	@Override
	public void onBackPressed() {
		if (scanfinishflag) {
			finish();
		} else {
			MaterialDialog.Builder alertDialog=new MaterialDialog.Builder(MP_ALL_AudioScanActivity.this)
			.title(getString(R.string.cancel_scanning)).titleColor(getResources().getColor(R.color.colorPrimaryDark))
			.content(getString(R.string.cancel_audio_scanning_msg))
			.positiveText(getString(R.string.yes)).positiveColor(getResources().getColor(R.color.green))
			.negativeText(getString(R.string.no)).negativeColor(getResources().getColor(R.color.red))
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					// Cancelling does not close the screen by itself here; ScanTask.onCancelled
					// calls finish once the background loop returns.
					if (scanTask != null) {
						scanTask.cancel(true);
					}
					
				}
			})
			.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
	final class ScanTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Integer... sum) {
			// After a cancel, the loop keeps counting without sleeping or publishing, so
			// doInBackground returns quickly and onCancelled can run.
			while (progress <= sum[0]) {
				if (!isCancelled()) {
					try {
						Thread.sleep(250);
						publishProgress(progress);							

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				progress++;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressBar.setVisibility(View.GONE);
			progressText.setText("");
			decodeViewLayout.setVisibility(View.GONE);
			donelayout.setVisibility(View.VISIBLE);
			// doInBackground only ever returns true, so reaching here marks the count as finished
			// and lets back close the screen directly.
			scanfinishflag = result;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressText.setText(values[0] + "%");
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isCancelled()) {
				finish();
			}
		}
	}

}
