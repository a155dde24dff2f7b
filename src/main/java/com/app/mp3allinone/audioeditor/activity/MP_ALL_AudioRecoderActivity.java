/*
 * Shows the audio recorder screen: a two-page pager holding a RecorderFragment and an
 * AudioListFragment, with a banner ad when the network is up. The pager is built in initViews.
 * initViews runs only once storage and record-audio permissions are held, either at once in
 * onCreate or through permissionCallback after the request, and a denial closes the screen. Back
 * presses, from the device key or the toolbar icon, go to backHandler when it is set, and the
 * recorder page fills it in.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.AudioListFragment;
import com.app.mp3allinone.audioeditor.fragment.RecorderFragment;
import com.app.mp3allinone.audioeditor.listener.CompletionListener;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;

public class MP_ALL_AudioRecoderActivity extends PlayerActivity {

	private ViewPager viewPager;
	private RecorderPagerAdapter pagerAdapter;
	private PagerTabStrip tabStrip;
	private Toolbar toolbar;
	/**
	 * When set, a back press goes to this handler instead of closing the screen. The page 0
	 * fragment sets itself here when it attaches.
	 */
	public CompletionListener backHandler;
	private AdView adView;
	private LinearLayout adLayout;
	/**
	 * Handed to PermissionHelper.requestPermissions in onCreate; granting builds the pager, while
	 * denying finishes the activity so the screen does not stay open without its pager.
	 */
	private final PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public void onPermissionGranted() {
			initViews();
		}

		@Override
		public void onPermissionDenied() {
			finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MP_ALL_Application.showSecondaryAd();
		setContentView(R.layout.activity_recoder);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.audio_recoder));
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_backdefault);
			// Routes the toolbar back icon through onBackPressed, so it obeys backHandler the same
			// way the device back key does.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		adLayout=(LinearLayout)findViewById(R.id.RecorderAdLayout);
		// The banner is made only when online; otherwise adView stays null, which is why the
		// lifecycle methods below check it.
		if (MP_ALL_Application.isNetworkAvailable(this)) {
			adView=MP_ALL_Application.createBannerAd(this);
			adLayout.addView(adView);
		}


		// Before Marshmallow, permissions are granted at install time, so the pager is built
		// straight away.
		if (VersionUtils.isMarshmallow()) {
			if (PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
					&& PermissionHelper.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& PermissionHelper.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
				initViews();
			}
			else {
				PermissionHelper.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO}, permissionCallback);
			}
		}
		else {
			initViews();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Passes the result to PermissionHelper, the same helper that was given permissionCallback
		// in onCreate.
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
		tabStrip = (PagerTabStrip) findViewById(R.id.strip);
		// Sets the font only on the TextViews the tab strip holds at this moment; any view the
		// strip adds later keeps its default font.
		Typeface font = Typeface.createFromAsset(getAssets(),"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		for(int i = 0; i < tabStrip.getChildCount(); ++i) {
			View nextChild = tabStrip.getChildAt(i);
			if(nextChild instanceof TextView){
				TextView textViewToConvert = (TextView)nextChild;
				textViewToConvert.setTypeface(font);
			}
		}
		pagerAdapter = new RecorderPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With two pages, a limit of 2 keeps both fragments alive, so the recorder page is not
		// torn down while the list page is shown.
		viewPager.setOffscreenPageLimit(2);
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
	}

	@Override
	public void onBackPressed() {
		// A set handler takes over the back press completely; the activity closes through the
		// superclass call only when no handler is set.
		if (this.backHandler != null) {
			this.backHandler.onComplete();
		} else {
			super.onBackPressed();
		}
		
	}
	// adapter
	public final class RecorderPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Must match the length of titles, because getPageTitle indexes that array by position.
		 */
		final int pageCount = 2;
		private String[] titles = { getResources().getString(R.string.record),
				getResources().getString(R.string.record_song) };

		public RecorderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					RecorderFragment fragment = new RecorderFragment();
					// FragmentPagerAdapter calls getItem only when its FragmentManager holds no
					// fragment for the position; a restored page makes the links in onAttach.
					fragment.activity = MP_ALL_AudioRecoderActivity.this;
					fragment.activity.backHandler = fragment;
					return fragment;
				case 1:
					return new AudioListFragment();
				default:
					// Not reached by the pager, since getCount limits positions to 0 and 1.
					return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return pageCount;
		}
	}

}
