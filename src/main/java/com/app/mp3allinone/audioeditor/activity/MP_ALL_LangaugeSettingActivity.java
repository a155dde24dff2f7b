/*
 * Lets the user pick the app language from eleven radio buttons and applies the choice at once.
 * onCreate reads the saved choice under the "change_language" preference and matches it against
 * ViewUtil.index0 to index10. It checks the matching button, falling back to English when none
 * match. When checked, each button's listener saves its index string, switches the default Locale
 * and resource configuration, restarts this activity without animation and sets the AppPrefs
 * update flag. onBackPressed reads that flag to decide between relaunching the home screen over
 * the cleared task and simply closing, then clears it.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MP_ALL_LangaugeSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RadioButton english;
    private RadioButton arabic;
    private RadioButton german;
    private RadioButton spanish;
    private RadioButton french;
    private RadioButton indonesian;
    private RadioButton italian;
    private RadioButton japanese;
    private RadioButton korean;
    private RadioButton russian;
    private RadioButton turkish;

    /**
     * Shared by onCreate, which reads the saved choice, and by every listener, which writes a new
     * one.
     */
    private SharedPreferences prefs;
    /**
     * One editor is created here and reused by all eleven listeners; each put is followed by its
     * own commit.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stays null when no network was found in onCreate, so the lifecycle methods null-check it.
     */
    private AdView adView;
    private LinearLayout bannerAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_language);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The title is set on the toolbar before it becomes the support action bar, so the
            // action bar shows it.
            toolbar.setTitle((getResources().getString(R.string.change_language)));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAdFirstAdLayout);
        english = (RadioButton) findViewById(R.id.english);
        arabic = (RadioButton) findViewById(R.id.arabic);
        german = (RadioButton) findViewById(R.id.german);
        spanish = (RadioButton) findViewById(R.id.spanish);
        french = (RadioButton) findViewById(R.id.french);
        indonesian = (RadioButton) findViewById(R.id.indonessian);
        italian = (RadioButton) findViewById(R.id.italian);
        japanese = (RadioButton) findViewById(R.id.japanese);
        korean = (RadioButton) findViewById(R.id.korean);
        russian = (RadioButton) findViewById(R.id.russian);
        turkish = (RadioButton) findViewById(R.id.turkish);

        // The banner is only created and added when a network is available; otherwise the layout
        // stays empty.
        if (MP_ALL_Application.isNetworkAvailable(this)) {
            adView = MP_ALL_Application.createBannerAd(this);
            bannerAdLayout.addView(adView);
        }

        // Each of the eleven buttons gets the same font file, before any button is checked or
        // given a listener.
        ViewUtil.applyFont(english, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(arabic, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(german, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(spanish, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(french, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(indonesian, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(italian, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(japanese, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(korean, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(russian, "Helvetica Neue LT Com 35 Thin.ttf");
        ViewUtil.applyFont(turkish, "Helvetica Neue LT Com 35 Thin.ttf");


        // With nothing saved, the empty default is tested against the same patterns below; a value
        // that matches none of them lands on the final else, which checks English.
        String getLangValue = prefs.getString("change_language",
                "");
        // String.matches treats each ViewUtil index string as a regular expression that must match
        // the whole saved value, and the first match in this order wins.
        if (getLangValue.matches(ViewUtil.index0)) {
            english.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index1)) {
            arabic.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index2)) {
            german.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index3)) {
            spanish.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index4)) {
            french.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index5)) {
            indonesian.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index6)) {
            italian.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index7)) {
            japanese.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index8)) {
            korean.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index9)) {
            russian.setChecked(true);
        } else if (getLangValue.matches(ViewUtil.index10)) {
            turkish.setChecked(true);
        } else {
            english.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls above, so restoring the
        // saved choice neither saves it again nor restarts the screen. This Turkish handler is the
        // model for all eleven: when checked it stores index10 and applies the "tr" language. When
        // unchecked it only re-sets the button's own state.
        turkish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Sets the button to the state it already has; CompoundButton ignores a setChecked
                // with an unchanged value, so this does not re-enter the listener.
                turkish.setChecked(b);
                if (b) {
                    // commit() writes synchronously, so the new choice is stored before the
                    // restart, and the new instance's onCreate reads it back to check this button.
                    prefsEditor.putString("change_language", ViewUtil.index10).commit();

                    String languageToLoad;
                    languageToLoad = "tr";
                    // Locale.setDefault changes the process-wide default locale, and
                    // updateConfiguration applies the new locale to this Resources object, so
                    // strings loaded afterwards come in the chosen language.
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    // Reusing getIntent() restarts this same screen. Calling finish and then
                    // startActivity with FLAG_ACTIVITY_NO_ANIMATION and
                    // overridePendingTransition(0, 0) makes the swap appear instant. The new
                    // instance inflates its layout with the updated resources.
                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    // getInstance is called before the static setter, as at every AppPrefs use
                    // here. The flag is set after the restart is queued, so it is still true in
                    // the new instance and makes its onBackPressed rebuild the home screen.
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index9 and the "ru" language code.
        russian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                russian.setChecked(b);
                if (b) {
                    // Storing the index string rather than the language code keeps the saved value
                    // comparable with the patterns tested in onCreate.
                    prefsEditor.putString("change_language", ViewUtil.index9).commit();

                    String languageToLoad;
                    languageToLoad = "ru";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index8 and the "ko" language code.
        korean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                korean.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index8).commit();

                    String languageToLoad;
                    languageToLoad = "ko";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index7 and the "ja" language code.
        japanese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                japanese.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index7).commit();

                    String languageToLoad;
                    languageToLoad = "ja";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index6 and the "it" language code.
        italian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                italian.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index6).commit();

                    String languageToLoad;
                    languageToLoad = "it";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index5 and "in", the code Java's Locale has long
        // used for Indonesian.
        indonesian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                indonesian.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index5).commit();

                    String languageToLoad;
                    languageToLoad = "in";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index4 and the "fr" language code.
        french.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                french.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index4).commit();

                    String languageToLoad;
                    languageToLoad = "fr";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index3 and the "es" language code.
        spanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                spanish.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index3).commit();

                    String languageToLoad;
                    languageToLoad = "es";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index2 and the "de" language code.
        german.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                german.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index2).commit();

                    String languageToLoad;
                    languageToLoad = "de";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index1 and the "ar" language code.
        arabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                arabic.setChecked(b);
                if (b) {
                    prefsEditor.putString("change_language", ViewUtil.index1).commit();

                    String languageToLoad;
                    languageToLoad = "ar";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

        // Same steps as the Turkish handler, with index0 and the "en" language code; English is
        // also the button onCreate checks when no pattern matches.
        english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                english.setChecked(b);
                if (b) {
                    // Selecting English still stores index0 explicitly, so later visits check this
                    // button through its own pattern rather than through the fallback.
                    prefsEditor.putString("change_language", ViewUtil.index0).commit();

                    String languageToLoad;
                    languageToLoad = "en";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,
                            getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(refresh);
                    overridePendingTransition(0, 0);
                    AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
                    AppPrefs.setUpdateScreen(true);
                }
            }
        });

    }

    /**
     * Up is routed through onBackPressed, so it gets the same home-screen rebuild after a language
     * change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner only if one was created in onCreate.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is hidden.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the banner when the activity is destroyed, including when a language change
            // restarts it.
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
        // Read directly from AppPrefs.prefs under "UPDATE_SCREEN", defaulting to false when the
        // key was never written.
        boolean main = AppPrefs.prefs.getBoolean("UPDATE_SCREEN", false);
        if (main) {
            // After a language change, the home screen is started, and finishAffinity closes this
            // activity and the ones below it in the task that share its affinity, so screens built
            // under the old locale are not returned to.
            startActivity(new Intent(MP_ALL_LangaugeSettingActivity.this, MP_ALL_HomeActivity.class));
            overridePendingTransition(0, 0);
            finishAffinity();
        } else {
            // With no pending change, Back just closes this screen and leaves the rest of the task
            // as it was.
            finish();
        }
        AppPrefs.getInstance(MP_ALL_LangaugeSettingActivity.this);
        // Cleared on both paths, so the next visit starts with no pending rebuild until a language
        // is picked again.
        AppPrefs.setUpdateScreen(false);
    }
}
