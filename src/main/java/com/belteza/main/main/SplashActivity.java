/*
 * Splash screen that waits for consent loading, then routes to language selection, a permission
 * screen or MainActivity, possibly showing an interstitial ad first. If consent is granted, a 2 s
 * progress timer runs; when it finishes, it starts the timeout timer, initializes the app once
 * and, if language and permissions are in place, loads an interstitial that opens main after it is
 * shown or fails. onInitComplete instead starts a 1.5 s timeout that opens main if no ad was
 * shown. Both timers pause and resume with the activity, and a timeout that fired while paused
 * opens main on resume.
 */
package com.belteza.main.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kunkun.belteza.R;
import com.belteza.language.LanguageActivity;
import com.belteza.permission.PermissionCallActivity;
import com.belteza.permission.PermissionOverlayActivity;
import com.belteza.permission.PermissionSettingActivity;
import com.belteza.wallpaper.UILApplication;

import consent.ConsentManager;
import consent.ConsentParamsLoader;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import timer.PausableCountDownTimer;

import util.AdManager;
import util.PasscodeStyleSelector;

public class SplashActivity extends BaseActivityNew {
    /**
     * Set when the ad loads or fails while the activity is visible, so the timeout does not open
     * main a second time.
     */
    private boolean adsShown = false;
    LinearProgressIndicator progressBar;
    TextView loadingText;
    /**
     * Set by onPause and also when a permission screen is launched, which stops ad callbacks and
     * the timeout from opening main.
     */
    boolean paused;
    /**
     * Lets initApp run UILApplication.initialize at most once, although three callbacks call it.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * 2000 ms with 10 ms ticks; progress is 2000 minus the remaining time, so 1500 ms left gives
     * 500, matching setMax(2000).
     */
    private final PausableCountDownTimer adTimer =
            new PausableCountDownTimer(2000, 10) {
                @Override
                public void onFinish() {
                    // The timeout starts before the ad load, so it acts as a fallback if neither
                    // ad callback arrives.
                    timeoutTimer.start();
                    initApp();
                    if (isLanguageSelected() && checkPermissions()) {
                        adsContainer.setVisibility(View.VISIBLE);
                        AdManager.getInstance().loadInterstitial(SplashActivity.this, new AdManager.AdLoadCallback() {
                            @Override
                            public void onAdLoaded() {
                                if (!paused) {
                                    adsShown = true;
                                    adsContainer.setVisibility(View.GONE);
                                    AdManager.getInstance().showInterstitial(SplashActivity.this, () -> {
                                        openMain();
                                    });
                                }
                            }

                            @Override
                            public void onAdFailed() {
                                if (!paused) {
                                    adsShown = true;
                                    openMain();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (progressBar != null) {
                        progressBar.setProgress(
                                2000 - (int) millisUntilFinished);
                    }
                }
            };
    /**
     * The default is 7000 ms, but onInitComplete shortens it to 1500. With 1500, 1500 ms left
     * gives a progress of 500 and 0 ms left gives 2000.
     */
    private final PausableCountDownTimer timeoutTimer = new PausableCountDownTimer(7000, 10) {
        @Override
        public void onFinish() {
            timedOut = true;
            if (!adsShown && !paused) {
                if (isLanguageSelected() && checkPermissions()) {
                    openMain();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The bar is left alone while the ad-loading container is visible.
            if (!adsContainer.isShown()) {
                if (progressBar != null) {
                    progressBar.setProgress(
                            2000 - (int) millisUntilFinished);
                }
            }
        }
    };
    boolean timedOut;
    private ConstraintLayout adsContainer;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingText = findViewById(R.id.txt_loading);
        adsContainer = findViewById(R.id.ctlLoadAds);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(2000);
        ConsentParamsLoader.Companion.load(
                this::requestConsent,
                this::onInitComplete,
                this,
                1500);
    }

    /**
     * Has a side effect: when the flag is unset, it starts LanguageActivity and finishes, so a
     * false result means navigation has already happened.
     */
    private boolean isLanguageSelected(){
        PasscodeStyleSelector passcodeStyleSelector = new PasscodeStyleSelector();
        boolean isFirstOpen = passcodeStyleSelector.getBoolean("FIRST_OPEN_LANGUAGE",false);
        if (isFirstOpen){
            return true;
        }
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
        finish();
        return false;
    }

    /**
     * Checks write-settings and then overlay (API M and later), then phone state. The first
     * missing permission launches its screen, sets paused so that pending timers and ad callbacks
     * will not open main, and finishes.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                startActivity(new Intent(this, PermissionSettingActivity.class));
                paused = true;
                finish();
                return false;
            } else if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(this, PermissionOverlayActivity.class));
                paused = true;
                finish();
                return false;
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionCallActivity.class));
            paused = true;
            finish();
            return false;
        }
        return true;
    }

    private void initApp() {
        if (initStarted.getAndSet(true)) {
            return;
        }
        UILApplication.initialize();
    }

    private Unit onConsentGranted() {
        Log.e("hnv123", "gatherConsent: enable");
        // Granting consent takes the ad path, which starts with the 2 s progress timer.
        adTimer.start();
        return null;
    }

    private Unit onConsentDenied() {
        Log.e("hnv123", "gatherConsent: disable");
        // Denied consent skips ads and goes straight to main, once language and permissions pass.
        if (isLanguageSelected() && checkPermissions()){
            openMain();
        }
        return null;
    }

    private Unit requestConsent() {
        ConsentManager consentManager = ConsentManager.Companion.getInstance(this);
        consentManager.gatherConsent(
                this,
                this::onConsentGranted,
                this::onConsentDenied,
                1500);
        // Initialization may also run later from other callbacks; initStarted makes those repeats
        // do nothing.
        if (consentManager.canRequestAds()) initApp();
        return null;
    }

    private Unit onInitComplete(ConsentParamsLoader.Result result) {
        Log.e("hnv123", "onCreate: " + result);
        initApp();
        // The duration is set before start so that this path waits 1.5 s instead of 7 s.
        timeoutTimer.setDuration(1500);
        timeoutTimer.start();
        return null;
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // overridePendingTransition(0, 0) removes the transition animation, and finish drops the
        // splash from the back stack.
        intent.putExtra("SHOW_ADS", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Left empty so that back cannot leave the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        // paused is set before the timers pause, so any callback that arrives meanwhile will not
        // navigate.
        paused = true;
        if (adTimer.isRunning()) {
            adTimer.pause();
        }
        if (timeoutTimer.isRunning()) {
            timeoutTimer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (adTimer.isPaused()) {
            adTimer.resume();
        }
        if (timeoutTimer.isPaused()) {
            timeoutTimer.resume();
        }
        // Handles a timeout that finished while paused, since onFinish skips opening main in that
        // case.
        if (timedOut) {
            openMain();
        }
    }
}
