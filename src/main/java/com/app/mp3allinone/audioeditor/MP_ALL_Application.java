/*
 * Prepares the app when its process starts: it creates output folders on external storage, applies
 * the saved language, starts the mobile ads SDK with measurement turned off, loads the FFmpeg
 * binary and sets up the global ImageLoader. After that, static helpers serve the rest of the app.
 * These cover an ad-click counter kept in the "userPref" preferences, banner and interstitial ads
 * built from one shared request builder, random numbers and a connectivity check. onCreate must
 * run before incrementAdClickCount, which writes through the static preferencesEditor. The load
 * methods fill the two interstitial fields, and the show and get methods read them.
 */
package com.app.mp3allinone.audioeditor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.app.mp3allinone.audioeditor.converter.AudioConverter;
import com.app.mp3allinone.audioeditor.callback.Taggable;
import com.app.mp3allinone.audioeditor.permission.PermissionHelper;
import com.app.mp3allinone.audioeditor.utils.AppPrefs;
import com.app.mp3allinone.audioeditor.utils.SortPrefs;
import com.app.mp3allinone.audioeditor.utils.ViewUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.aai;
import com.google.android.gms.internal.ads.bqo;
import com.google.android.gms.internal.ads.bqu;
import com.google.android.gms.internal.ads.bqx;
import com.google.android.gms.internal.ads.bsh;
import com.google.android.gms.internal.ads.btg;
import com.google.android.gms.internal.ads.jr;
import com.google.android.gms.internal.ads.kl;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

public class MP_ALL_Application extends Application {
    /**
     * Set to this object as the first step of onCreate, and used later as the context for loading
     * FFmpeg.
     */
    private static MP_ALL_Application instance;

    public static final String TAG = MP_ALL_Application.class.getSimpleName();

    /**
     * Evaluated once at class load, so every folder path below hangs off the external storage root
     * with a trailing separator.
     */
    public static final String storageRootPath = Environment.getExternalStorageDirectory() + File.separator;

    public static final String cutterDirPath = storageRootPath + "mp3allinone/MyCreation/Cutter";

    public static final String mergerDirPath = storageRootPath + "mp3allinone/MyCreation/Merger";

    public static final String mixerDirPath = storageRootPath + "mp3allinone/MyCreation/Mixer";

    public static final String mixerTempDirPath = storageRootPath + "mp3allinone/MyCreation/Mixer/.temp";

    public static final String mergerTempDirPath = storageRootPath + "mp3allinone/MyCreation/Merger/.temp";

    public static final String recorderDirPath = storageRootPath + "mp3allinone/MyCreation/Recoder";

    public static final String converterDirPath = storageRootPath + "mp3allinone/MyCreation/Converter";

    public static final String extracterDirPath = storageRootPath + "mp3allinone/MyCreation/Extracter";

    public static final String omitterDirPath = storageRootPath + "mp3allinone/MyCreation/Omitter";

    public static final String tempAudioDirPath = storageRootPath + "mp3allinone/MyCreation/TempAudio";

    public static final String splitterDirPath = storageRootPath + "mp3allinone/MyCreation/Splitter";

    /**
     * Replaced with a new object on each loadFullScreenAd call, and read only through
     * showFullScreenAd and getFullScreenAd.
     */
    public static InterstitialAd interstitialAd;

    public static InterstitialAd secondaryInterstitialAd;

    public static int requestCode1 = 121;

    public static int requestCode2 = 141;

    public static int requestCode3 = 161;

    public static int requestCode4 = 191;

    public static int requestCode5 = 201;

    public static int requestCode6 = 202;

    /**
     * Both stay null until onCreate assigns them, and both point to the "userPref" file that the
     * ad-click helpers read.
     */
    public static SharedPreferences preferences;

    public static SharedPreferences.Editor preferencesEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Runs before the folders are created below.
        PermissionHelper.init(this);


        // mkdirs creates any missing parents, so each exists/mkdirs pair leaves the whole chain in
        // place; a false result from mkdirs is ignored.
        File recorderFileDir = new File(recorderDirPath);
        if (!recorderFileDir.exists())
            recorderFileDir.mkdirs();


        File cutterFileDir = new File(cutterDirPath);
        if (!cutterFileDir.exists())
            cutterFileDir.mkdirs();

        File mergerFileDir = new File(mergerDirPath);
        if (!mergerFileDir.exists())
            mergerFileDir.mkdirs();

        // The .temp folders sit inside the mixer and merger folders, so creating them also creates
        // those parents. omitterDirPath, tempAudioDirPath and splitterDirPath are not created in
        // onCreate.
        File mixerDirTemp = new File(mixerTempDirPath);
        if (!mixerDirTemp.exists())
            mixerDirTemp.mkdirs();

        File mergerDirTemp = new File(mergerTempDirPath);
        if (!mergerDirTemp.exists())
            mergerDirTemp.mkdirs();

        File mixerDir = new File(mixerDirPath);
        if (!mixerDir.exists())
            mixerDir.mkdirs();

        File converterDir = new File(converterDirPath);
        if (!converterDir.exists())
            converterDir.mkdirs();

        File createDir = new File(extracterDirPath);
        if (!createDir.exists())
            createDir.mkdirs();


        SortPrefs.getInstance(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();
        // Defaults to "0" when nothing is stored. String.matches treats each ViewUtil index value
        // as a regular expression that must match the whole string. The first match wins, and a
        // value that matches none falls through to "en".
        String language = prefs.getString("change_language", "0");
        if (language.matches(ViewUtil.index0)) {
            setLocale("en");
        } else if (language.matches(ViewUtil.index1)) {
            setLocale("ar");
        } else if (language.matches(ViewUtil.index2)) {
            setLocale("de");
        } else if (language.matches(ViewUtil.index3)) {
            setLocale("es");
        } else if (language.matches(ViewUtil.index4)) {
            setLocale("fr");
        } else if (language.matches(ViewUtil.index5)) {
            setLocale("in");
        } else if (language.matches(ViewUtil.index6)) {
            setLocale("it");
        } else if (language.matches(ViewUtil.index7)) {
            setLocale("ja");
        } else if (language.matches(ViewUtil.index8)) {
            setLocale("ko");
        }else if (language.matches(ViewUtil.index9)) {
            setLocale("ru");
        }else if (language.matches(ViewUtil.index10)) {
            setLocale("tr");
        }else {
            setLocale("en");
        }


        // Mobile ads initialization with measurement disabled.
        btg mobileAdsSettings = btg.a();
        // Locked on btg.a, and skipped once mobileAdsSettings.b is non-null, so the setup steps
        // run at most once while that field stays set.
        synchronized (btg.a) {
            if (mobileAdsSettings.b == null) {
                try {
                    Bundle bundle = new Bundle();
                    // This bundle carries the measurementEnabled=false flag into jr.a together
                    // with the app id.
                    bundle.putBoolean("measurementEnabled", false);
                    jr.a(this, "ca-app-pub-0000000000000000~0000000000", bundle);
                    bqo clientFactory = bqx.b();
                    mobileAdsSettings.b = (bsh) new bqu(clientFactory, this).a(this, false);
                    mobileAdsSettings.b.a();
                    mobileAdsSettings.b.a(new kl());
                    mobileAdsSettings.b.a("ca-app-pub-0000000000000000~0000000000",
                            ObjectWrapper.wrap((Runnable) () -> mobileAdsSettings.a(this)));
                } catch (RemoteException e) {
                    // A RemoteException thrown by any step of the setup is caught here and handed
                    // to aai.c with a message; onCreate then carries on.
                    aai.c("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // preferencesEditor is taken from this instance once and reused by incrementAdClickCount
        // for every write.
        preferences = getApplicationContext().getSharedPreferences(
                "userPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();


        // Any exception from getInstance or loadBinary marks FFmpeg as not loaded, and startup
        // goes on without it.
        Taggable callback = new Taggable() {};
        try {
            FFmpeg.getInstance(instance).loadBinary(new AudioConverter.LoadListener(callback));
        } catch (Exception e) {
            AudioConverter.isFfmpegLoaded = false;
        }



        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // openStream always throws IOException, so any image request that needs this downloader
        // fails.
        builder.downloader = new ImageDownloader(this) {
            AppPrefs appPrefs = AppPrefs.getInstance(MP_ALL_Application.this);

            @Override
            public InputStream openStream(String uri) throws IOException {
                throw new IOException();
            }
        };
        // This step and the ones below fill each builder field that is still null with a default.
        // A field that already holds an executor instead sets the matching custom flag.
        if (builder.taskExecutor == null) {
            builder.taskExecutor = DefaultConfigurationFactory.createExecutor(
                    builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        } else {
            builder.customExecutor = true;
        }
        if (builder.taskExecutorForCachedImages == null) {
            builder.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(
                    builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        } else {
            builder.customExecutorForCachedImages = true;
        }
        if (builder.diskCache == null) {
            if (builder.diskCacheFileNameGenerator == null) {
                builder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
            builder.diskCache = DefaultConfigurationFactory.createDiskCache(builder.context,
                    builder.diskCacheFileNameGenerator, builder.diskCacheSize, builder.diskCacheFileCount);
        }
        if (builder.memoryCache == null) {
            Context context = builder.context;
            int memoryCacheSize = builder.memoryCacheSize;
            if (memoryCacheSize == 0) {
                // An eighth of the memory class, using the large one when the app asks for a large heap.
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                    memoryClass = activityManager.getLargeMemoryClass();
                }
                // Example: a memory class of 64 gives 64 * 1048576 / 8 = 8388608 bytes, which is 8
                // MB. The product is an int and stays in range while memoryClass is below 2048.
                memoryCacheSize = memoryClass * 1048576 / 8;
            }
            builder.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        // When this flag is set, the LRU cache is wrapped so that keys for the same image at other
        // sizes are compared with the fuzzy comparator.
        if (builder.denyCacheImageMultipleSizesInMemory) {
            builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
        }
        // The downloader was already assigned above, so this default is not used.
        if (builder.downloader == null) {
            builder.downloader = new ImageDownloader(builder.context);
        }
        if (builder.decoder == null) {
            builder.decoder = new BaseImageDecoder(builder.writeLogs);
        }
        if (builder.defaultDisplayImageOptions == null) {
            builder.defaultDisplayImageOptions = new DisplayImageOptions.Builder().build();
        }
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration(builder, (byte) 0);
        // ImageLoader.getInstance() needs this init call before it can load images anywhere in the
        // app.
        ImageLoader.getInstance().init(configuration);

    }

    /**
     * Changes both the JVM default locale and the application's resources. A fresh Configuration
     * carrying only the new locale is passed to updateConfiguration.
     */
    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
    }

    /**
     * Reads the count through the given context but writes through the static editor, so it throws
     * a NullPointerException if onCreate has not run. The commit is synchronous. Example: a stored
     * 3 becomes 4.
     */
    public static void incrementAdClickCount(Context mContext) {
        int adClickcount = mContext.getSharedPreferences("userPref",
                Context.MODE_PRIVATE).getInt("click_event_ad", 0);
        adClickcount = adClickcount + 1;
        preferencesEditor.putInt("click_event_ad", adClickcount);
        preferencesEditor.commit();
    }

    /**
     * True only for a positive multiple of 4. Counts of 4, 8 and 12 return true, while 0 and 5
     * return false. A missing key reads as 0, which returns false.
     */
    public static boolean shouldShowAd(Context mContext) {
        boolean flag = false;
        int adclicks = mContext.getSharedPreferences("userPref",
                Context.MODE_PRIVATE).getInt("click_event_ad", 0);

        if ((adclicks != 0) && (adclicks % 4 == 0)) {
            flag = true;
        }
        return flag;
    }

    /**
     * The banner uses the value SecureEnvironment.a returns for "banner_id" as its ad unit id, and
     * starts loading before it is returned. The caller still has to add the view to a layout.
     */
    public static AdView createBannerAd(Context mContext) {

        String adUnitId = SecureEnvironment.a("banner_id");

        AdView mAdView = new AdView(mContext);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequestBuilder = createAdRequestBuilder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });
        mAdView.loadAd(adRequestBuilder);

        return mAdView;
    }

    public static int randomThreeToFive() {
        // nextInt(3) returns 0 to 2, so the result is 3, 4 or 5.
        return new Random().nextInt(3) + 3;
    }

    public static int randomPercent() {
        // nextInt(100) returns 0 to 99, so the result runs from 1 to 100 inclusive.
        return new Random().nextInt(100) + 1;
    }

    /**
     * False unless some other code sets it. It decides whether createAdRequestBuilder adds the
     * test device ids.
     */
    public static boolean adClickTracked;

    /**
     * Returns a new builder on each call. When adClickTracked is true it registers the fourteen
     * test device ids below; otherwise the builder is returned unchanged.
     */
    private static AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (adClickTracked) {
            builder.addTestDevice("30313ECE26289E562E625C3AB40A182B");
            builder.addTestDevice("667A28C56CD6A6372FDD453FE47791A1");
            builder.addTestDevice("212F2FDD521D4AE63DA4F8122909726C");
            builder.addTestDevice("E688FD1BB6C717EF71FF68C09807820D");
            builder.addTestDevice("F825EF7D6766AB81B31975D72C0B1EA2");
            builder.addTestDevice("9A60F04A6A3D19DFF3660761ECDDFC77");
            builder.addTestDevice("2C8821349791D00A495B7A193E2BC1BC");
            builder.addTestDevice("B2701ED6D86C62EDEF2F31EF07EE8094");
            builder.addTestDevice("3280024D4E4D1742174D7D660E9EFBE2");
            builder.addTestDevice("635D7F360B1122F709E23CC77DB05611");
            builder.addTestDevice("48711D592EFB1125AE817E2B44F151A6");
            builder.addTestDevice("58AADA9A97B512A51F1AB3DDC0C8D5B3");
            builder.addTestDevice("407443397C2A8F50249378533D38D7E3");
            builder.addTestDevice("3BFFBE070EFC71BFCA355C0E247A8895");
        }

        return builder;
    }

    /**
     * Each call drops the previous interstitial and starts loading a new one, so an ad that was
     * already loaded but not shown is lost. The listener is attached after loadAd has been called.
     */
    public static void loadFullScreenAd(Context mContext) {
        String ADMOB_FULLSCREEN_ID = SecureEnvironment.a("full_screen_id");

        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(ADMOB_FULLSCREEN_ID);
        AdRequest adRequestBuilder = createAdRequestBuilder().build();
        interstitialAd.loadAd(adRequestBuilder);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });

    }

    public static void showFullScreenAd() {
        // Does nothing when no ad was created or interstitialAd.isLoaded() returns false.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Returns null both when no ad exists and when it has not finished loading, so callers must
     * check for null before showing it.
     */
    public static InterstitialAd getFullScreenAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return interstitialAd;
        } else
            return null;
    }

    /**
     * Reaches the return only when isLoaded() is already true, so the result is true exactly when
     * the secondary ad exists and has loaded.
     */
    public static boolean isSecondaryAdLoaded() {
        if (secondaryInterstitialAd != null && secondaryInterstitialAd.isLoaded()) {
            return secondaryInterstitialAd.isLoaded();
        } else
            return false;
    }

    /**
     * Reads the same "full_screen_id" key as loadFullScreenAd, but stores the result in the
     * separate secondaryInterstitialAd field. Each call replaces the previous secondary ad.
     */
    public static void loadSecondaryAd(Context mContext) {
        String ADMOB_FULLSCREEN_ID = SecureEnvironment.a("full_screen_id");
        secondaryInterstitialAd = new InterstitialAd(mContext);
        secondaryInterstitialAd.setAdUnitId(ADMOB_FULLSCREEN_ID);
        AdRequest adRequestBuilder = createAdRequestBuilder().build();
        secondaryInterstitialAd.loadAd(adRequestBuilder);
        secondaryInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only these four codes are printed; any other error code prints nothing.
                switch (i) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        System.out.println("======ERROR_CODE_INTERNAL_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        System.out.println("======ERROR_CODE_INVALID_REQUEST");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        System.out.println("======ERROR_CODE_NETWORK_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        System.out.println("======ERROR_CODE_NO_FILL");
                        break;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("=========onAdLoaded");
            }

        });

    }

    /**
     * Does nothing when the secondary ad is missing or not yet loaded.
     */
    public static void showSecondaryAd() {
        if (secondaryInterstitialAd != null && secondaryInterstitialAd.isLoaded()) {
            secondaryInterstitialAd.show();
        }
    }

    /**
     * Only the mobile and Wi-Fi network types are checked, mobile first. Any other kind of link
     * returns false, and so does any exception, after its stack trace is printed.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
