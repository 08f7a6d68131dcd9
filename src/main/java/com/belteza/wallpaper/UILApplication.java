/*
 * Keeps process-wide state in static fields. onCreate stores the instance and resets both flags,
 * so getInstance and initialize depend on the application having been created first. initialize
 * starts the ads SDK at most once, and only when consent allows it. init builds the image loader
 * with in-memory caching on its first call, and WorkManager gets a default configuration when it
 * starts.
 */
package com.belteza.wallpaper;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import consent.ConsentManager;

/**
 * The application. It hands out itself for the preference helpers, starts the ads SDK once consent
 * allows, and sets up the image loader for the wallpaper grids. WorkManager is initialised on
 * demand through Configuration.Provider.
 */
public class UILApplication extends Application implements Configuration.Provider {
    /**
     * Null until onCreate has run.
     */
    private static UILApplication instance;
    /**
     * Set by MainActivity, so the update check runs once per process.
     */
    public static Boolean isUpdateChecked = false;
    private static boolean adsStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isUpdateChecked = false;
        adsStarted = false;
    }

    public static UILApplication getInstance() {
        return instance;
    }

    /**
     * Starts the ads SDK once, and only when consent allows ads.
     */
    public static void initialize() {
        // Consent is checked on every call, so a call made before consent leaves the flag false,
        // and a later call can still start the SDK.
        if (!adsStarted && ConsentManager.Companion.getInstance(instance).canRequestAds()) {
            adsStarted = true;
            MobileAds.initialize(instance);
        }
    }

    /**
     * Sets up the image loader the first time a wallpaper screen needs it.
     */
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .build();
            // The application context is used, so the loader, which lives for the process, holds
            // no activity.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
