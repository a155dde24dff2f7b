/*
 * Shows a support and contributor screen. It has a toolbar titled from the app_contributor string,
 * text views set in two custom fonts, a banner ad when the network is up, and two tappable rows
 * for a Twitter profile and a Facebook page. onCreate binds the views, applies the fonts through
 * ViewUtil, and attaches click listeners that build an intent with buildTwitterIntent or
 * buildFacebookIntent and start it. Each builder asks PackageManager whether the service's own app
 * is installed: if it is, the builder uses that app's URI scheme, and if not, a plain web address.
 * The lifecycle methods pass resume, pause and destroy on to the ad view when one was created.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;

public class MP_ALL_SupportFeedbackActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private TextView contributorTitle;
    private TextView teamMemberTitle;
    private TextView advisorText;
    private TextView projectLeaderTitle;

    private LinearLayout facebookLayout;
    private LinearLayout twitterLayout;
    private LinearLayout adLayout;	
    private AdView adView;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Joining with "" just gives the resource string itself as the title.
            toolbar.setTitle("" + getResources().getString(R.string.app_contributor));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        contributorTitle = (TextView) findViewById(R.id.ContributorTitleTextView);
        teamMemberTitle = (TextView) findViewById(R.id.TeamMemberTitleTextView);
        advisorText = (TextView) findViewById(R.id.AdvisorTextView);
        facebookLayout = (LinearLayout) findViewById(R.id.FacebookPageLayout);
        twitterLayout = (LinearLayout) findViewById(R.id.TwitterPageLayout);
        adLayout = (LinearLayout) this.findViewById(R.id.BannerAdFirstAdLayout);
        projectLeaderTitle = (TextView)findViewById(R.id.ProjectLeaderTitleTextView);
        
        // With no network, adView stays null, and the lifecycle methods skip it.
        if (MP_ALL_Application.isNetworkAvailable(this))
        {
            adView = MP_ALL_Application.createBannerAd(this);
            adLayout.addView(adView);
    	}
		
        textView1 = (TextView)findViewById(R.id.TextView1);
        textView2 = (TextView)findViewById(R.id.TextView2);
        textView3 = (TextView)findViewById(R.id.TextView3);
        textView4 = (TextView)findViewById(R.id.TextView4);
        textView5 = (TextView)findViewById(R.id.TextView5);
        textView6 = (TextView)findViewById(R.id.TextView6);
        textView7 = (TextView)findViewById(R.id.TextView7);
        textView8 = (TextView)findViewById(R.id.TextView8);    
        
		// Body text views get the light typeface; the four headings below get the bold condensed
		// one. Each file name is passed to ViewUtil.applyFont as written.
		ViewUtil.applyFont(textView1,"HelveticaNeue Light.ttf");		
		ViewUtil.applyFont(textView2,"HelveticaNeue Light.ttf");	
		ViewUtil.applyFont(textView3,"HelveticaNeue Light.ttf");
		ViewUtil.applyFont(textView4,"HelveticaNeue Light.ttf");
		ViewUtil.applyFont(textView5,"HelveticaNeue Light.ttf");
		ViewUtil.applyFont(textView6,"HelveticaNeue Light.ttf");
		ViewUtil.applyFont(textView7,"HelveticaNeue Light.ttf");
		ViewUtil.applyFont(textView8,"HelveticaNeue Light.ttf");
		
        ViewUtil.applyFont(contributorTitle, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(teamMemberTitle,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(advisorText,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(projectLeaderTitle,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing can handle the URI, startActivity throws. That exception is caught
                // and printed, so a tap does nothing instead of crashing the screen.
                try {
                    Intent facebookIntent = buildFacebookIntent();
                    startActivity(facebookIntent);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent twitterIntent = buildTwitterIntent();
                    startActivity(twitterIntent);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });

    }

    /**
     * getPackageInfo throws when the Twitter app is not installed. Any exception sends the code to
     * the web-address branch, and only the app branch adds FLAG_ACTIVITY_NEW_TASK.
     */
    public final Intent buildTwitterIntent() {
        Intent intent = null;
        try {
            // Get the Twitter app if possible
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + "example_handle"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            // No Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_handle"));
        }
        return intent;
    }

    public final Intent buildFacebookIntent() {

        // This web address is both the fallback result and the page that the newer-app deep link
        // wraps.
        String FACEBOOK_URL = "https://www.facebook.com/" + "example_page";
        String urlToUse = FACEBOOK_URL;
        PackageManager packageManager = this.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            String FACEBOOK_URL_SCHEME = "fb://page/" + "example_page";
            if (versionCode >= 3002850) { //newer versions of fb app
                urlToUse = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                urlToUse = FACEBOOK_URL_SCHEME;
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(urlToUse));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)); //normal web url
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow closes this screen, matching the up-navigation flags set in
            // onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Keeps the ad's refresh in step with the activity's visibility.
        if (adView != null)
        	adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (adView != null)
        	adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null)
        	adView.destroy();
    }
}
