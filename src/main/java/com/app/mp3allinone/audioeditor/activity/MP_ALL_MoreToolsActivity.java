/*
 * Shows a dashboard of audio tools and app actions, and sends each tap to the screen or action it
 * stands for. onCreate finds the views, sets the label fonts and registers this activity as the
 * click listener for every tile except the back arrow. onClick tells the tiles apart by comparing
 * the clicked view with the stored fields. On Android 6.0 and later, a tool that needs storage
 * access (and, for the recorder, the microphone) first checks those permissions and, if any is
 * missing, requests them under a code unique to that tool. onRequestPermissionsResult maps that
 * code back to the same destination once access is given, or offers the system settings page after
 * a refusal the system will not ask about again.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mp3allinone.audioeditor.MP_ALL_Application;
import com.app.mp3allinone.audioeditor.R;
import com.app.mp3allinone.audioeditor.utils.NetworkUtil;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;

/**
 * Implements View.OnClickListener itself so that one onClick method serves all tiles and rows;
 * onCreate passes this activity to setOnClickListener for every clickable view except the back
 * arrow, which gets its own listener.
 */
public class MP_ALL_MoreToolsActivity extends PlayerActivity implements View.OnClickListener {

    /**
     * Views that onClick compares against by reference. They are set in onCreate before any
     * listener is attached, so a click cannot arrive while they are null. A view that is not
     * stored here falls through every branch of onClick and does nothing.
     */
    private ImageView settingsImage;
    private ImageView audioExtractorImage;
    private ImageView audioSplitterImage;
    private ImageView audioRecorderImage;
    private ImageView audioOmitterImage;
    private ImageView savedFilesImage;
    private ImageView musicPlayerImage;

    private ImageView backImage;

    /**
     * Labels kept only so onCreate can set their font; nothing else in this class reads them after
     * that.
     */
    private TextView audioRecorderText;
    private TextView audioExtractorText;
    private TextView audioSplitterText;
    private TextView audioOmitText;
    private TextView savedFilesText;
    private TextView audioPlayerText;

    /**
     * Clickable rows for sharing, rating and in-app purchase; they go through the same onClick as
     * the tool tiles.
     */
    private RelativeLayout shareLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout inAppPurchaseLayout;


    /**
     * Builds the screen once per creation. The order matters: the layout is set, the views are
     * found, fonts are applied, and only then are listeners attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass's onCreate runs first. setContentView must come before every findViewById
        // below; without it those calls return null and the setOnClickListener calls would throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_dashboard);

        // Each cast assumes that the view with that id in more_dashboard is of the cast type; a
        // mismatch throws ClassCastException as soon as the screen opens.
        audioRecorderImage = (ImageView) findViewById(R.id.AudioRecorderImageView);
        audioExtractorImage = (ImageView) findViewById(R.id.AudioExtractorImageView);
        audioSplitterImage = (ImageView) findViewById(R.id.AudioSplitterImageView);
        audioOmitterImage = (ImageView) findViewById(R.id.AudioOmitterImageView);
        savedFilesImage = (ImageView) findViewById(R.id.AudioSavedFileImageView);
        musicPlayerImage = (ImageView) findViewById(R.id.MusicPlayerImageView);
        settingsImage = (ImageView) findViewById(R.id.ActionSetting);
        backImage = (ImageView) findViewById(R.id.BackImageview);
        audioRecorderText = (TextView) findViewById(R.id.AudioRecorderTextView);
        audioExtractorText = (TextView) findViewById(R.id.AudioExtractorTextView);
        audioSplitterText = (TextView) findViewById(R.id.AudioSplitterTextView);
        audioOmitText = (TextView) findViewById(R.id.AudioOmitTextView);
        audioPlayerText = (TextView) findViewById(R.id.AudioPlayerTextView);
        savedFilesText = (TextView) findViewById(R.id.AudioSavedFileTextView);

        shareLayout = (RelativeLayout) findViewById(R.id.ShareAppLayout);
        rateLayout = (RelativeLayout) findViewById(R.id.RateappLayout);
        inAppPurchaseLayout = (RelativeLayout) findViewById(R.id.InAppPurchaseLayout);

        // All six labels get the same font file name. What ViewUtil.applyFont does with it is
        // decided in that class, so changing the font here means changing all six strings.
        ViewUtil.applyFont(audioRecorderText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioExtractorText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioSplitterText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioOmitText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioPlayerText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(savedFilesText, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");


        // Registering this activity sends these clicks to onClick below, which picks the action by
        // which field equals the clicked view.
        audioRecorderImage.setOnClickListener(this);
        audioExtractorImage.setOnClickListener(this);
        audioSplitterImage.setOnClickListener(this);
        audioOmitterImage.setOnClickListener(this);
        savedFilesImage.setOnClickListener(this);
        musicPlayerImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        // The back arrow has its own listener that calls onBackPressed, so the arrow and the
        // system back key take the same path and close the screen the same way.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        inAppPurchaseLayout.setOnClickListener(this);
    }

    /**
     * Branches are tested by reference equality, top to bottom, and at most one runs per tap. Each
     * tool branch follows one pattern. On API 23 and up it checks the permissions it needs. If any
     * is missing, it requests them and returns without opening anything, leaving the launch to
     * onRequestPermissionsResult. Otherwise, and on older versions where permissions are granted
     * at install time, it counts an ad click and starts the tool.
     */
    @Override
    public void onClick(View view) {

        if (view == settingsImage) {
            // Settings needs no runtime permission, so it counts an ad click and opens at once.
            MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AppSettingActivity.class));
        } else if (view == musicPlayerImage) {
            // Runtime permission checks only apply from Android 6.0 (M, API 23). On a device
            // running API 22, for example, this test is false and the else branch launches the
            // player directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The || means one missing permission is enough to request both again. Code 1100
                // is how the result handler knows to open the player afterwards.
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1100);
                } else {
                    // The ad click is counted only on this direct path. When the player opens from
                    // the permission result handler after a grant, no count is made.
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioPlayerActvity.class));
                }
            } else {
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioPlayerActvity.class));
            }
        }else if (view == audioRecorderImage) {
            // The recorder checks three permissions, and a single missing one triggers a request
            // for all three together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The recorder also asks for RECORD_AUDIO under its own code, 1105. The result
                    // handler opens it only when all three are granted.
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO},
                            1105);
                } else {
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioRecoderActivity.class));
                }
            } else {
                // Below API 23 the recorder opens straight away and counts the ad click, just as
                // the granted branch above does.
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioRecoderActivity.class));
            }

        } else if (view == audioExtractorImage) {
            // The extractor tile opens a video picker, not the audio chooser, and uses request
            // code 1106.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1106);
                } else {
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_VideoPickerActivity.class));
                }
            } else {
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_VideoPickerActivity.class));
            }

        }else if (view == savedFilesImage) {
            // Saved files need only the storage pair and use request code 1104; the result handler
            // opens the same screen after a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1104);
                } else {
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_CreationFilesActivity.class));
                }
            } else {
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_CreationFilesActivity.class));
            }

        } else if (view == audioOmitterImage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 1102 ties this request to the omitter; on a grant, the handler rebuilds
                    // the chooser Intent with requestCode5.
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1102);
                } else {
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    // The omitter and the splitter below open the same chooser activity and differ
                    // only in the _ACTION_ extra, which is requestCode5 here and requestCode6 for
                    // the splitter. That extra is the only thing that tells the two launches
                    // apart.
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode5));
                }
            } else {
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode5));
            }

        }else if (view == audioSplitterImage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MP_ALL_MoreToolsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 1103 belongs to the splitter; on a grant, the handler rebuilds the
                    // chooser Intent with requestCode6.
                    ActivityCompat.requestPermissions(
                            MP_ALL_MoreToolsActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1103);
                } else {
                    MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                    startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode6));
                }
            } else {
                MP_ALL_Application.incrementAdClickCount(MP_ALL_MoreToolsActivity.this);
                startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode6));
            }

        }else if (view == shareLayout) {
            // The shared text is the app_share_message string with the store page URL for this
            // package appended directly. No separator is added here, so any space between them has
            // to be part of the string resource.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.app_share_message) + "https://play.google.com/store/apps/details?id=" +
                            getApplication().getPackageName());
            // Wrapping the Intent in a chooser makes the system show its list of apps each time,
            // titled with the app name. It is started for a result under code 233, which is a
            // separate number space from the permission request codes.
            startActivityForResult(
                    Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)),
                    233);

        } else if (view == rateLayout) {
            // The store link is built from the package name at run time, so it always points at
            // the package actually installed.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // If no installed app can handle ACTION_VIEW for the package link, startActivity
            // throws ActivityNotFoundException, and the catch opens the store's main page instead.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
            }

        } else if (view == inAppPurchaseLayout) {
            // This row only shows a toast and starts nothing.
            Toast.makeText(MP_ALL_MoreToolsActivity.this, "Coming Soon", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each case mirrors one tool branch of onClick: 1100 is the player, 1102 the omitter, 1103 the
     * splitter, 1104 saved files, 1105 the recorder and 1106 the extractor. A grant opens that
     * tool. A refusal for which shouldShowRequestPermissionRationale returns false shows a dialog
     * leading to the app's settings page. A refusal the system can still ask about again does
     * nothing, so the user has to tap the tile again. An empty grantResults array, as after an
     * interrupted request, is skipped. Any other code falls out of the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1100: {
                if (grantResults.length > 0) {
                    // Only the first entry is read, except for the recorder's 1105. For every code
                    // here that is READ_EXTERNAL_STORAGE, so the grant or refusal of the other
                    // listed permissions does not decide what happens.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioPlayerActvity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        // Permission denied for good: offer to open the app's settings page
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Once the system stops showing its permission prompt, the
                                        // app's details page in system settings is where the user
                                        // can still grant the permission; the package: URI selects
                                        // this app's page.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    // The empty listener leaves the dialog to close itself, since
                                    // an AlertDialog button dismisses the dialog after its
                                    // listener returns.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        // getButton returns the buttons only after show() has built the dialog,
                        // which is why their colours are set here rather than on the builder.
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                return;
            }
            case 1105: {
                if (grantResults.length > 0) {
                    // Unlike the other codes, all three results must be granted. The indexes
                    // follow the order of the request: 0 is read storage, 1 is write storage, 2 is
                    // record audio.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_AudioRecoderActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        // The settings dialog still depends only on index 0, read storage, and its
                        // message asks for storage. For example, results of {GRANTED, GRANTED,
                        // DENIED} fail the check above, and because index 0 is granted they also
                        // fail this branch, so nothing is shown when only RECORD_AUDIO is refused.
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            // Each return ends the handler once its case has run; case 1106 is last in the switch
            // and falls out without one.
            return;
            case 1102: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // This is the same Intent as the omitter's direct launch, so the
                            // chooser receives requestCode5 whether or not a permission prompt
                            // came first.
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode5));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            return;
            case 1103: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // This matches the splitter's direct launch, with requestCode6, so the
                            // chooser sees the same extra on both paths.
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode6));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            return;
            case 1104: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // After a storage grant under code 1104, the saved-files screen opens
                            // here without an ad click count, like the other result paths.
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_CreationFilesActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            return;

            // The extractor's result path: a grant opens the video picker, matching the direct
            // branch in onClick.
            case 1106: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivity(new Intent(MP_ALL_MoreToolsActivity.this, MP_ALL_VideoPickerActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat
                            .shouldShowRequestPermissionRationale(MP_ALL_MoreToolsActivity.this, permissions[0])) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_MoreToolsActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        }
    }

    /**
     * Runs every time this screen comes back to the foreground, not only on first creation. The &&
     * chain is evaluated left to right and stops at the first false term. The network check
     * therefore runs only when no secondary ad is loaded and shouldShowAd agrees, and
     * loadSecondaryAd is called only when all three hold.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!MP_ALL_Application.isSecondaryAdLoaded() && MP_ALL_Application.shouldShowAd(MP_ALL_MoreToolsActivity.this) && NetworkUtil.isOnline(MP_ALL_MoreToolsActivity.this)) {
            MP_ALL_Application.loadSecondaryAd(MP_ALL_MoreToolsActivity.this);
        }
    }

    /**
     * Both the system back key and the back arrow end up here. Calling finish() after the
     * superclass call ensures this activity closes, whatever PlayerActivity's own onBackPressed
     * does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
