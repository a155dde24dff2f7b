/*
 * Serves as the app's home screen, routing taps on tool tiles to the matching editor screens.
 * onCreate binds the views, sets the label font, registers this activity as the click listener,
 * empties the mixer and merger temp folders and asks the system to rescan external storage. On API
 * 23 and above, most tiles check runtime storage permission first; if it is missing, onClick
 * requests it with a request code per tile. onRequestPermissionsResult maps that code back to the
 * same screen, or offers the app settings page when the user has blocked the prompt. onResume may
 * preload a secondary ad, and pressing back closes every activity in the task's affinity.
 */
package com.app.mp3allinone.audioeditor.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.skyfishjy.library.RippleBackground;

import java.io.File;

/**
 * Implements View.OnClickListener so one onClick method handles most tiles; PlayerActivity's
 * lifecycle runs first through the super calls in onCreate and onResume.
 */
public class MP_ALL_HomeActivity extends PlayerActivity implements View.OnClickListener {
    /**
     * View fields are assigned only in onCreate. onClick tells taps apart by comparing the clicked
     * view to these fields by reference, so a tile whose field is left unassigned falls through
     * every branch and does nothing.
     */
    private TextView audioTagEditTextView,audioSavedFileTextView,audioPlayerTextView,moreToolTextView;
    private RelativeLayout shareAppLayout,rateAppLayout,inAppPurchaseLayout;
    private RippleBackground rippleBackground;
    private ImageView audioCutterImageView,audioMergerImageView,audioMixerImageView,audioConverterImageView,audioTagEditImageView,audioSavedFileImageView,musicPlayerImageView,actionSettingImageView,moreToolImageView;
    private TextView audioCutterTextView , audioMergerTextView , audioMixerTextView , audioConverterTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate must run before setContentView and the lookups below, as Android
        // requires for any Activity.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls; otherwise every lookup
        // returns null and the listener registration below throws.
        setContentView(R.layout.activity_homeactivity);

        audioCutterImageView = (ImageView)this.findViewById(R.id.AudioCutterImageView);
        audioMergerImageView = (ImageView)this.findViewById(R.id.AudioMergerImageView);
        audioMixerImageView = (ImageView)this.findViewById(R.id.AudioMixerImageView);
        audioConverterImageView = (ImageView)this.findViewById(R.id.AudioConverterImageView);
        audioTagEditImageView = (ImageView)this.findViewById(R.id.AudioTagEditImageView);
        audioSavedFileImageView = (ImageView)this.findViewById(R.id.AudioSavedFileImageView);
        musicPlayerImageView = (ImageView)this.findViewById(R.id.MusicPlayerImageView);
        actionSettingImageView = (ImageView) findViewById(R.id.ActionSetting);
        moreToolTextView = (TextView)findViewById(R.id.MoreToolTextView);
        moreToolImageView = (ImageView)findViewById(R.id.MoreToolImageView);
        // RippleBackground comes from the skyfishjy ripple library; the cast fails at runtime if
        // the layout's view with this id is of another type.
        rippleBackground=(RippleBackground)findViewById(R.id.rippleBackground);

        // start the ripple animation unless it is already running
        if (!rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.startRippleAnimation();
        }

        // The labels are looked up only so the custom font can be applied to them; they take no
        // clicks.
        audioCutterTextView = (TextView)this.findViewById(R.id.AudioCutterTextView);
        audioMergerTextView = (TextView)this.findViewById(R.id.AudioMergerTextView);
        audioMixerTextView = (TextView)this.findViewById(R.id.AudioMixerTextView);
        audioConverterTextView = (TextView)this.findViewById(R.id.AudioConverterTextView);
        audioTagEditTextView = (TextView)this.findViewById(R.id.AudioTagEditTextView);
        audioSavedFileTextView = (TextView)this.findViewById(R.id.AudioSavedFileTextView);
        audioPlayerTextView = (TextView)this.findViewById(R.id.AudioPlayerTextView);

        // Each label gets the same font asset by file name through ViewUtil; changing the font
        // means editing all eight calls, and the string must match the asset's file name exactly.
        ViewUtil.applyFont(audioCutterTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioMergerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioMixerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioTagEditTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioPlayerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioSavedFileTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(audioConverterTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        ViewUtil.applyFont(moreToolTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // The share, rate and purchase rows are RelativeLayouts rather than images, but onClick
        // handles them the same way, by reference comparison.
        shareAppLayout = (RelativeLayout) findViewById(R.id.ShareAppLayout);
        rateAppLayout = (RelativeLayout) findViewById(R.id.RateappLayout);
        inAppPurchaseLayout = (RelativeLayout) findViewById(R.id.InAppPurchaseLayout);

        // More Tools opens without the incrementAdClickCount call that the tiles in onClick make.
        moreToolImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MP_ALL_HomeActivity.this,MP_ALL_MoreToolsActivity.class);
                startActivity(intent);
            }
        });

        // Registering this activity sends these taps to onClick below, which picks a branch by
        // which field the view equals.
        audioCutterImageView.setOnClickListener(this);
        audioMergerImageView.setOnClickListener(this);
        audioMixerImageView.setOnClickListener(this);
        audioConverterImageView.setOnClickListener(this);
        audioTagEditImageView.setOnClickListener(this);
        audioSavedFileImageView.setOnClickListener(this);
        musicPlayerImageView.setOnClickListener(this);
        actionSettingImageView.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        inAppPurchaseLayout.setOnClickListener(this);
        // The two temp folders are emptied on every onCreate, so a configuration change that
        // recreates this activity clears them again.
        clearFolder(MP_ALL_Application.mixerTempDirPath);
        clearFolder(MP_ALL_Application.mergerTempDirPath);

        // ICE_CREAM_SANDWICH is API 14; from there MediaScannerConnection.scanFile is used, and
        // older devices fall back to the media-mounted broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Scans the external storage root with no MIME type filter; the completion callback is
            // empty, so nothing here waits for or reacts to the scan.
            MediaScannerConnection.scanFile(this,new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });
        }
        else
        {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

    }

    // deletes every file directly inside the given folder
    private static void clearFolder(String folderPath)
    {

        // If the path does not exist or is not a directory, listFiles returns null and the loop is
        // skipped, so a missing folder is not an error.
        File myDir = new File(folderPath);
        File[] files = myDir.listFiles();
        if(files!=null) {
            for (int i = 0; i < files.length; i++) {
                // The boolean result of delete is ignored. A subdirectory that still holds files
                // is not removed, because File.delete only removes empty directories and this loop
                // does not recurse.
                files[i].delete();
            }
        }
    }

    @Override
    public void onResume()
    {
        // The superclass onResume must be called first, or Android throws SuperNotCalledException.
        super.onResume();
        // All three conditions must hold before a load starts. The secondary ad must not already
        // be loaded, shouldShowAd must allow it for this context, and the device must be online.
        // For example, if the ad loaded on an earlier resume, nothing is requested again.
        if(!MP_ALL_Application.isSecondaryAdLoaded()&&MP_ALL_Application.shouldShowAd(MP_ALL_HomeActivity.this))
        {
            if(NetworkUtil.isOnline(MP_ALL_HomeActivity.this))
            {
                MP_ALL_Application.loadSecondaryAd(MP_ALL_HomeActivity.this);
            }
        }


    }

    @Override
    public void onClick(View view) {
     // The branches compare view references in order. Settings and every storage tool call
     // incrementAdClickCount before starting their screen; share, rate and purchase do not.
     if(view == actionSettingImageView){

         MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
         startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AppSettingActivity.class));
      }
      else if(view == audioSavedFileImageView){
         // M is API 23, where storage permissions are granted at runtime. Below it they are
         // granted at install, so the else branch launches directly.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
             {
                 //   PERMISSION is already granted
                 MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                 // Opens the saved creations screen after counting the tap toward the ad click
                 // tally kept by MP_ALL_Application.
                 startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_CreationFilesActivity.class));
             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1104);

             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_CreationFilesActivity.class));
         }
      }
      else if(view == audioTagEditImageView){
         // Tag editing needs both read and write storage permissions to launch on API 23 and
         // above; if either is missing, both are requested together.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if ((ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
             {
                 //   PERMISSION is already granted
                 MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                 // ChooseAudioActivity serves three tiles, told apart by the _ACTION_ extra:
                 // requestCode1 here, requestCode3 for the cutter and requestCode4 for the
                 // converter.
                 startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode1));
             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1102);
             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode1));
         }
      }
      else if(view == audioCutterImageView){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             // The cutter has two gates on API 23 and above: read storage permission, then the
             // system write-settings grant checked just below.
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
             {
                 //   PERMISSION is already granted
                 boolean settingsCanWrite = Settings.System.canWrite(MP_ALL_HomeActivity.this);
                 // Settings.System.canWrite exists only from API 23, which is why the check sits
                 // inside the M branch.
                 if(settingsCanWrite)
                 {
                     MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                     startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode3));
                 }
                 else
                 {
                     // Without write-settings access, the cutter is not opened. Instead the system
                     // screen for this package's write-settings toggle opens, and the user must
                     // tap the tile again after returning.
                     Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                     intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                     // NEW_TASK starts the system settings screen in its own task rather than on
                     // top of this one.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                 }
             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1105);
             }
         }
         else {
             // Before API 23 there is no write-settings check, because that runtime grant does not
             // exist there.
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode3));
         }
      }
      else if(view == audioMixerImageView){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
             {
                 //   PERMISSION is already granted
                 MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                 startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AudioMixerActivity.class));

             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1101);

             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_AudioMixerActivity.class));
         }
      }
      else if(view == musicPlayerImageView){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                 {
                    //   PERMISSION is already granted
                     MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                     startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AudioPlayerActvity.class));
                 }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1100);
             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AudioPlayerActvity.class));
         }
      }
      else if(view == audioMergerImageView){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
             {
                 //   PERMISSION is already granted
                 MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                 startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AudioMergerActivity.class));

             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1103);
             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_AudioMergerActivity.class));
         }
      }
      else if(view == audioConverterImageView){
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
             if (ContextCompat.checkSelfPermission(MP_ALL_HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
             {
                 //   PERMISSION is already granted
                 MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
                 startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode4));

             }
             else
             {
                 //Request runtime permission
                 ActivityCompat.requestPermissions(MP_ALL_HomeActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1106);
             }
         }
         else {
             MP_ALL_Application.incrementAdClickCount(MP_ALL_HomeActivity.this);
             startActivity(new Intent(MP_ALL_HomeActivity.this,MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode4));

         }
      }
     else if( view == shareAppLayout){

         // Builds a plain-text share whose body is the share message from resources followed by
         // the store listing address for this app's package name.
         Intent share = new Intent();
         share.setAction(Intent.ACTION_SEND);
         share.setType("text/plain");
         share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_message)
                 +"https://play.google.com/store/apps/details?id="
                 + getApplication().getPackageName());
         // The chooser title is the app name; the share is started with request code 233 through
         // startActivityForResult.
         startActivityForResult(Intent.createChooser(share, getResources().getString(R.string.app_name)),233);
     }
     else if(view == rateAppLayout){

         // The rating link is the store listing address built from this app's package name.
         Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                 + getApplication().getPackageName());
         Intent callRate = new Intent(Intent.ACTION_VIEW, uri);
         // If no installed app can view the listing address, ActivityNotFoundException is caught
         // and the store's home page is opened instead.
         try {
             startActivity(callRate);
         } catch (ActivityNotFoundException e) {
             startActivity(new Intent(Intent.ACTION_VIEW, Uri
                     .parse("https://play.google.com/store?hl=en")));
         }

     }else if(view == inAppPurchaseLayout){
         // This row only shows a long toast; no purchase screen is started.
         Toast.makeText(this,"Coming Soon",Toast.LENGTH_LONG).show();
     }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Each request code from onClick maps to one destination: 1100 player, 1101 mixer, 1102
        // tag editing, 1103 merger, 1104 saved creations, 1105 cutter, 1106 converter; 110 opens
        // the recorder. Codes not listed are ignored.
        switch (requestCode)
        {
            case 1100:
                // grantResults is empty when the permission request was interrupted, and then
                // nothing happens for this code.
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // Unlike the tap path, this launch does not call incrementAdClickCount first.
                        try
                        {
                            // SecurityException during launch is caught and printed to standard
                            // output, so the user sees no error and stays on the home screen.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_AudioPlayerActvity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        // The dialog is reached only on denial when
                        // shouldShowRequestPermissionRationale is false. For example, after "don't
                        // ask again" the result is DENIED and the rationale is false, so the
                        // dialog shows. After a plain denial the rationale is true, and nothing
                        // happens.
                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // The positive button opens this app's system details page
                                        // so the user can grant storage there by hand; the tool is
                                        // not reopened on return.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    // The negative button only closes the dialog.
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        // getButton returns the buttons only after show has run, so this
                        // recoloring has to follow show.
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case 1101:
                if (grantResults.length > 0)
                {
                    // The same grant-or-dialog pattern as code 1100 applies here and in each case
                    // below; only the destination screen changes.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // Opens the mixer without calling incrementAdClickCount, unlike the
                            // direct tap in onClick.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_AudioMixerActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case 1102:
                if (grantResults.length > 0)
                {
                    // Only grantResults[0] decides this case, and it is the read permission. The
                    // write result in the second entry is not examined before the tag-editing
                    // picker opens.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // Passes requestCode1 in _ACTION_, the same extra value used by the
                            // tag edit tile in onClick.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode1));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case 1103:
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // Opens the merger once read permission is granted, with no ad click
                            // counted.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_AudioMergerActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;

            case 1104:
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // Opens the saved creations screen, the destination of the 1104
                            // request made from that tile.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_CreationFilesActivity.class));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case 1105:
                if (grantResults.length > 0)
                {
                    // After the grant, this path opens the cutter picker directly and does not
                    // repeat the canWrite check that the tap path in onClick makes.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_", MP_ALL_Application.requestCode3));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case 1106:
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // Opens the picker with requestCode4, matching the converter tile's
                            // direct launch.
                            startActivity(new Intent(MP_ALL_HomeActivity.this, MP_ALL_ChooseAudioActivity.class).putExtra("_ACTION_",MP_ALL_Application.requestCode4));
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            // Code 110 opens the recorder screen with the extra key set to record.
            case 110:
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        try
                        {
                            // The recorder is started only on API 23 and above. Below that, a
                            // grant under this code starts nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                               Intent i = new Intent(MP_ALL_HomeActivity.this, MP_ALL_AudioRecoderActivity.class);
                                i.putExtra("key", "record");

                                startActivity(i);
                            }
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(MP_ALL_HomeActivity.this, permissions[0]))
                    {

                        // The denial dialog reuses the storage message even for this recorder
                        // case.
                        AlertDialog alertDialog = new AlertDialog.Builder(MP_ALL_HomeActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.ask_storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. finishAffinity then also finishes every
        // activity below it in the task that shares its affinity, so back from home leaves no
        // screens of this app in that task.
        super.onBackPressed();
        MP_ALL_HomeActivity.this.finishAffinity();


    }

}
