/*
 * A settings screen with these items: language, sleep timer, contributors, change log and email
 * feedback. On creation it loads fonts, sets up the toolbar and places a banner ad in one of two
 * slots. It shows the saved language and wires each row to open another activity, a dialog or an
 * email chooser. Both the home arrow and back go through onBackPressed, which returns to the home
 * activity and closes this task's stack. A locale stored in the locale field is reapplied on
 * configuration changes.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.fragment.SleepTimerDialog;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MP_ALL_AppSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView changeLanguageText, sendFeedbackText, changeLogText, currentLanguageText, contributorText, sleepTimerText;
    private LinearLayout firstAdLayout, secondAdLayout, changeLanguageLayout, changeLogLayout, sendFeedbackLayout, contributorLayout, sleepTimerLayout;
    private AdView adView;
    /**
     * Reapplied to the resources in onConfigurationChanged, but only when it is non-null.
     */
    Locale locale;
    private SharedPreferences preferences;
    private SharedPreferences.Editor pEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks MP_ALL_Application to show its secondary ad before the layout is inflated.
        MP_ALL_Application.showSecondaryAd();
        setContentView(R.layout.activity_setting);

        // Default shared preferences hold the "change_language" value read below; pEdit is opened
        // from the same preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        pEdit = preferences.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        changeLanguageText = (TextView) findViewById(R.id.change_language);
        changeLogText = (TextView) findViewById(R.id.change_log);
        sendFeedbackText = (TextView) findViewById(R.id.send_feedback);
        currentLanguageText = (TextView) findViewById(R.id.current_language);
        firstAdLayout = (LinearLayout) findViewById(R.id.FirstAdLayout);
        secondAdLayout = (LinearLayout) findViewById(R.id.SecondAdLayout);
        contributorLayout = (LinearLayout) findViewById(R.id.contributer_layout);
        sleepTimerLayout = (LinearLayout) findViewById(R.id.sleep_timer_layout);
        contributorText = (TextView) findViewById(R.id.contributerTextView);
        sleepTimerText = (TextView) findViewById(R.id.sleep_timer_textview);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.change_language_layout);
        changeLogLayout = (LinearLayout) findViewById(R.id.change_log_layout);
        sendFeedbackLayout = (LinearLayout) findViewById(R.id.send_feedback_layout);
        // Row titles use the bold condensed face; only the current-language value uses the thin
        // face.
        ViewUtil.applyFont(changeLanguageText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(changeLogText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(sendFeedbackText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(currentLanguageText, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(contributorText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(sleepTimerText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.setting));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // The banner is built only when online. It goes into the first slot when randomPercent()
        // is even and the second when odd: for example, 42 picks the first layout and 17 the
        // second.
        if (MP_ALL_Application.isNetworkAvailable(MP_ALL_AppSettingActivity.this)) {
            adView = MP_ALL_Application.createBannerAd(MP_ALL_AppSettingActivity.this);
            if (((MP_ALL_Application.randomPercent() % 2) == 0)) {
                firstAdLayout.addView(adView);
            } else {
                secondAdLayout.addView(adView);
            }
        }

        // The stored value is passed to String.matches against each ViewUtil pattern in turn, so
        // each pattern acts as a regular expression. The first pattern that matches picks the
        // label, and a value matching none of them falls back to English.
        String lang = preferences.getString("change_language", "");
        if (lang.matches(ViewUtil.index0)) {
            currentLanguageText.setText(R.string.english);
        } else {
            if (lang.matches(ViewUtil.index1)) {
                currentLanguageText.setText(R.string.arabic);
            } else if (lang.matches(ViewUtil.index2)) {
                currentLanguageText.setText(R.string.german);
            } else if (lang.matches(ViewUtil.index3)) {
                currentLanguageText.setText(R.string.spanish);
            } else if (lang.matches(ViewUtil.index4)) {
                currentLanguageText.setText(R.string.french);
            } else if (lang.matches(ViewUtil.index5)) {
                currentLanguageText.setText(R.string.indonesian);
            } else if (lang.matches(ViewUtil.index6)) {
                currentLanguageText.setText(R.string.italian);
            } else if (lang.matches(ViewUtil.index7)) {
                currentLanguageText.setText(R.string.japanese);
            } else if (lang.matches(ViewUtil.index8)) {
                currentLanguageText.setText(R.string.korean);
            } else if (lang.matches(ViewUtil.index9)) {
                currentLanguageText.setText(R.string.russian);
            } else if (lang.matches(ViewUtil.index10)) {
                currentLanguageText.setText(R.string.turkish);
            } else {
                currentLanguageText.setText(R.string.english);
            }
        }

        changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeLanguageIntent = new Intent(MP_ALL_AppSettingActivity.this, MP_ALL_LangaugeSettingActivity.class);
                MP_ALL_AppSettingActivity.this.startActivity(changeLanguageIntent);
            }
        });

        // Opens the sleep timer dialog in a new fragment transaction under the tag
        // "dialog_sleeptimer_fragment".
        sleepTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The instance built on this line is discarded; the dialog shown comes from
                    // newInstance(). Any exception is logged and swallowed, so a failed dialog
                    // leaves the settings screen open.
                    new SleepTimerDialog();
                    SleepTimerDialog.newInstance().show(MP_ALL_AppSettingActivity.this.getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
            }
        });

        // The contributor row opens the support and feedback activity.
        contributorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contributerIntent = new Intent(MP_ALL_AppSettingActivity.this, MP_ALL_SupportFeedbackActivity.class);
                MP_ALL_AppSettingActivity.this.startActivity(contributerIntent);
            }
        });

        // The change log row opens the what's-new activity.
        changeLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeLogIntent= new Intent(MP_ALL_AppSettingActivity.this, MP_ALL_WhatsNewActivity.class);
                MP_ALL_AppSettingActivity.this.startActivity(changeLogIntent);
            }
        });

        sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SENDTO intent with a mailto URI and a preset subject, wrapped in a chooser so
                // the user picks which email app handles it.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@mailhost.example", null));
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Feedback");
                MP_ALL_AppSettingActivity.this.startActivity(Intent.createChooser(feedbackIntent, "Choose an Email client :"));
            }
        });
    }

    /**
     * When a locale is set, it is written into the new configuration and made the JVM default. The
     * base context resources are then updated, so strings keep resolving in that language after
     * rotation or other changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow routes through onBackPressed, so both ways out behave the same.
                MP_ALL_AppSettingActivity.this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rather than returning to the previous screen, this starts the home activity with no
     * transition animation. It then calls finishAffinity, which closes this activity and those
     * below it in the task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        //Home
        Intent homeIntent = new Intent(this, MP_ALL_HomeActivity.class);
        MP_ALL_AppSettingActivity.this.startActivity(homeIntent);
        this.overridePendingTransition(0, 0);
        finishAffinity();
    }

    /**
     * When the banner exists, its resume, pause and destroy calls follow the activity's lifecycle.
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
