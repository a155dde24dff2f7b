/*
 * Shows a change-log screen: two fixed lists of release notes are turned into rows inside two
 * layouts. Custom fonts are applied to the headings and to each row. A banner ad is added only
 * when a network is available, and its pause, resume and destroy follow the activity lifecycle.
 * The menu image closes the screen. The suggest and report texts each open an email chooser, with
 * a different subject line for each.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MP_ALL_WhatsNewActivity extends AppCompatActivity {


    private LinearLayout latestVersionLayout, previousVersionLayout;
    private ArrayList<String> latestLogs, previousLogs;
    private LayoutInflater inflater;
    private ImageView menuImage;
    private TextView mp3Title, currentVersionView, versionName1View, versionName2View, suggestView, reportView;
    private LinearLayout bannerAdLayout;
    private AdView bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_versionlog);

        // Kept as a field because populateLog inflates each row with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        latestVersionLayout = (LinearLayout) findViewById(R.id.LatestVersionLogLayout);
        previousVersionLayout = (LinearLayout) findViewById(R.id.PreviousVersionLogLayout);

        // Latest notes go to the upper layout and older notes to the lower one, in the order they
        // are added here.
        latestLogs = new ArrayList<>();
        previousLogs = new ArrayList<>();

        latestLogs.add("Fix Minor Issues.");
        latestLogs.add("Improved Performance.");

        previousLogs.add("Added Sleep Timer.");
        previousLogs.add("Added Contributors Details.");
        previousLogs.add("Improved Audio Cutter.");
        previousLogs.add("Fix Minor Issues.");
        previousLogs.add("Improved Performance.");


        mp3Title = (TextView) findViewById(R.id.mp3);
        currentVersionView = (TextView) findViewById(R.id.current_version);
        suggestView = (TextView) findViewById(R.id.suggest);
        reportView = (TextView) findViewById(R.id.report);

        menuImage = (ImageView) findViewById(R.id.menuImageview);

        versionName1View = (TextView) findViewById(R.id.version_name_1);
        versionName2View = (TextView) findViewById(R.id.version_name_2);

        bannerAdLayout=(LinearLayout)findViewById(R.id.BannerAdFirstAdLayout);
        // bannerAd stays null when offline, so the lifecycle methods below have to check it.
        if (MP_ALL_Application.isNetworkAvailable(this)) {
            bannerAd= MP_ALL_Application.createBannerAd(this);
            bannerAdLayout.addView(bannerAd);
        }

        ViewUtil.applyFont(mp3Title, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(currentVersionView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(suggestView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(reportView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(versionName1View, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(versionName2View, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The lists must be filled before this call, because each entry becomes one row at the
        // moment it runs.
        populateLog(latestLogs, latestVersionLayout);
        populateLog(previousLogs, previousVersionLayout);

        suggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that can send email;
                // the two handlers differ only in the subject line.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Suggestions");
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Report");
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });


    }

    /**
     * Adds one inflated row per entry, in list order, appending after any views the layout already
     * holds; an empty list adds nothing.
     */
    private void populateLog(ArrayList<String> logs, LinearLayout layout) {
        for (int i = 0; i < logs.size(); i++) {

            // Passing the parent with attachToRoot false gives the row its layout params without
            // attaching it; addView below attaches it.
            View logView = inflater.inflate(R.layout.change_log_list_item, layout, false);

            TextView logTxtView = (TextView) logView.findViewById(R.id.Change_log_TextView);
            ViewUtil.applyFont(logTxtView, "Helvetica Neue LT Com 35 Thin.ttf");
            logTxtView.setText(logs.get(i).toString());
            layout.addView(logView);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes resume, pause and destroy on to the banner, which exists only if it was created
        // in onCreate.
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }


}
