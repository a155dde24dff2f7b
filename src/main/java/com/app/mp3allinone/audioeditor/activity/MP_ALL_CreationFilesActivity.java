/*
 * Shows the files the editor has saved, as eight swipeable tabs that each list one output
 * directory from MP_ALL_Application through a FolderListFragment. onCreate sets up the toolbar,
 * places an optional banner ad, then calls setupViewPager, and permissionCallback calls it again
 * if a permission request is granted. setupViewPager styles the tab strip, attaches the adapter
 * and starts a MiniPlayerLoader task. The class extends PlayerActivity, and the page titles in
 * SavedFilesPagerAdapter follow the same order as the directory cases in getItem.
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
import com.app.mp3allinone.audioeditor.fragment.FolderListFragment;
import com.app.mp3allinone.audioeditor.permission.PermissionCallback;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.VersionUtils;
import com.google.android.gms.ads.AdView;

public class MP_ALL_CreationFilesActivity extends PlayerActivity
{
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private Toolbar toolbar;
	private AdView adView;
	private LinearLayout adLayoutFirst,adLayoutSecond;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		MP_ALL_Application.showSecondaryAd();
        setContentView(R.layout.activity_mycreation);
		adLayoutFirst=(LinearLayout) findViewById(R.id.SavedFileFirstAdLayout);
		adLayoutSecond=(LinearLayout) findViewById(R.id.SavedFileSecondAdLayout);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        if(toolbar!=null)
        {
            toolbar.setTitle(getResources().getString(R.string.audio_saved_files));
            setSupportActionBar(toolbar);
            // The navigation icon calls onBackPressed, so it behaves like the back key.
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);
            toolbar.setNavigationOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }

                });
        }
		// Without a network the banner is skipped and adView stays null, hence the null checks in
		// the lifecycle methods.
		if(MP_ALL_Application.isNetworkAvailable(MP_ALL_CreationFilesActivity.this))
		{				
			adView=MP_ALL_Application.createBannerAd(this);
			// The parity of randomPercent picks the slot: an even value such as 42 puts the banner
			// in the second layout, and an odd one such as 17 puts it in the first.
			if(MP_ALL_Application.randomPercent()%2==0)
				adLayoutSecond.addView(adView);
			else
				adLayoutFirst.addView(adView);
		}
		if(VersionUtils.isMarshmallow())
		{
			if(PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionHelper.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				setupViewPager();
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
				setupViewPager();
			}
		}
		else
		{
			setupViewPager();
		}
	}
	/**
	 * Granting sets up the pager; denying closes the screen.
	 */
	private final PermissionCallback permissionCallback=new PermissionCallback()
	{
		@Override
		public void onPermissionGranted()
		{
			setupViewPager();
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
		PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        tabStrip =  (PagerTabStrip)findViewById(R.id.strip);
        Typeface font = Typeface.createFromAsset(getAssets(), "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        // Only the strip's TextView children that exist at this moment get the bold font; other
        // children are left alone.
        for (int i=0; i <tabStrip.getChildCount(); ++i) 
		{
            View nextChild = tabStrip.getChildAt(i);
            if (nextChild instanceof TextView)
			{
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(font);
            }
        }
        SavedFilesPagerAdapter adapter = new SavedFilesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 7 with eight pages keeps every tab's fragment alive whichever page is
        // showing.
        viewPager.setOffscreenPageLimit(7);
        new MiniPlayerLoader().execute();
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
    
    public final class SavedFilesPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Titles are built from the outer activity's resources when the adapter is created; their
         * order must match the cases in getItem, and their count sets getCount.
         */
        private String[] pageTitles = {
            getResources().getString(R.string.trimed_song),
			getResources().getString(R.string.mixed_song),
			getResources().getString(R.string.merge_song),
			getResources().getString(R.string.record_song),
			getResources().getString(R.string.audio_extracted_song),
			getResources().getString(R.string.converted_song),
			getResources().getString(R.string.omitted_song),
			getResources().getString(R.string.splitted_song)};
        
        public SavedFilesPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 7 each map to one output directory; any other position returns null,
            // and a getCount of 8 keeps such positions from being requested.
            switch (position) {
            case 0:
                return FolderListFragment.newInstance(MP_ALL_Application.cutterDirPath);
            case 1:
                return FolderListFragment.newInstance(MP_ALL_Application.mixerDirPath);
			case 2:
				return FolderListFragment.newInstance(MP_ALL_Application.mergerDirPath);
			case 3:
				return FolderListFragment.newInstance(MP_ALL_Application.recorderDirPath);
			case 4:
				return FolderListFragment.newInstance(MP_ALL_Application.extracterDirPath);
			case 5:
				return FolderListFragment.newInstance(MP_ALL_Application.converterDirPath);	
            case 6:
				return FolderListFragment.newInstance(MP_ALL_Application.omitterDirPath);
			case 7:
				return FolderListFragment.newInstance(MP_ALL_Application.splitterDirPath);	
            }
            return null;
        }
        
        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }       
    }
}
