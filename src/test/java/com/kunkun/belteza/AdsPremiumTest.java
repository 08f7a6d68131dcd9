/*
 * Exercises the ad and premium flows end to end under Robolectric with a paused main looper,
 * advancing simulated time by hand through idle and runOneTask. Each test starts from one known
 * state: consent granted, no test purchases, no sticky events and no cached interstitial. The
 * splash tests follow its progress timer, ad overlay and timeout. Later tests check banners, the
 * interstitial gate in ActionDispatcher, the purchase and restore path, the pausable timer and how
 * refreshVip hides the banner. Real-time sleeps appear wherever billing work answers off the main
 * thread.
 */
package com.kunkun.belteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.belteza.background.ViewerWallpaperActivity;
import com.belteza.billing.PremiumActivity;
import com.belteza.keypad.ActivityPasscodeConfirm;
import com.belteza.main.main.MainActivity;
import com.belteza.main.main.SplashActivity;
import com.belteza.permission.PermissionCallActivity;
import com.belteza.wallpaper.UILApplication;
import com.google.android.gms.ads.AdView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.ump.ConsentInformation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import manager.ActionDispatcher;
import manager.AdBannerManager;
import manager.HideAdsEvent;
import models.WallpaperItem;
import premium.PremiumManager;
import timer.PausableCountDownTimer;
import util.AdManager;
import util.PasscodeStyleSelector;

/** Consent and ads on the splash, banners, interstitials, the premium purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsPremiumTest {
    /**
     * Records activities started by any screen; nextStarted reads them back in order.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Its await is called with 3 after home opens and with 1 after the premium screen opens,
     * before their state is checked.
     */
    @Rule
    public final Restores restores = new Restores();

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a fresh application and preferences, but the EventBus
        // default instance and AdManager's static singleton survive between tests, so they are
        // reset here; a leftover sticky HideAdsEvent would hide banners in a later test.
        EventBus.getDefault().removeAllStickyEvents();
        ConsentInformation.setCanRequestAds(true);
        // Keeps a purchase added in one test from showing up in the next.
        BillingClient.clearTestPurchases();
        // The interstitial loaded by an earlier test stays in the singleton.
        Field instance = AdManager.class.getDeclaredField("instance");
        // The field is private; the null target works because it is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void idle(long millis) {
        // Moves the looper clock forward and runs every task that falls due, including timer ticks
        // posted with delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Language chosen, write settings and overlay allowed; phone state only when asked. */
    private void setUpUser(boolean phoneState) {
        // A fresh install instead stops at the language screen, as AppStartTest shows.
        new PasscodeStyleSelector().setFirstOpenLanguage(true);
        app.grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        // Without it the splash sends the user to PermissionCallActivity, as
        // splashWithoutConsentGoesStraightOn checks.
        if (phoneState) app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private String nextStarted() {
        // Pops the oldest recorded start, so each call moves on; null means nothing further was
        // started.
        Intent next = app.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashRunsAdTimerAndInterstitialThenOpensMain() {
        setUpUser(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LinearProgressIndicator progress = splash.findViewById(R.id.progress);
        idle(1000);
        // The bar follows the looper clock; after one second it has moved, and nothing has been
        // started yet.
        assertTrue(progress.getProgress() >= 900 && progress.getProgress() < 2000);
        assertNull(nextStarted());
        // By 2100 ms in all, MainActivity has been started with SHOW_ADS set.
        idle(1100);
        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOW_ADS", false));
        // The overlay is hidden only when the interstitial loaded and was shown.
        assertEquals(View.GONE, splash.findViewById(R.id.ctlLoadAds).getVisibility());
        // The splash finishes itself once it hands over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutConsentGoesStraightOn() {
        // Without consent there is no ad timer: the splash decides at once, with no idling.
        ConsentInformation.setCanRequestAds(false);
        setUpUser(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Phone state is not yet granted, so the first stop is PermissionCallActivity.
        assertEquals(PermissionCallActivity.class.getName(), nextStarted());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Started during setup itself, and the bar never moved from 0.
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(0, ((LinearProgressIndicator) splash.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void pausedSplashKeepsBothTimers() {
        setUpUser(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        LinearProgressIndicator progress = controller.get().findViewById(R.id.progress);
        idle(1000);
        int shown = progress.getProgress();
        // While paused, 10 s of looper time must change neither the bar nor the next screen.
        controller.pause();
        idle(10000);
        assertEquals(shown, progress.getProgress());
        assertNull(nextStarted());
        controller.resume();
        // Up to the end of the ad timer, which shows the ad overlay and loads the interstitial.
        View overlay = controller.get().findViewById(R.id.ctlLoadAds);
        // Runs single tasks rather than idling, so the loop stops at the exact moment the overlay
        // appears; 500 tasks bound it.
        for (int i = 0; i < 500 && overlay.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(progress.getProgress() > shown);
        // The interstitial arrives while paused and is not shown; the 7 s timeout waits too.
        controller.pause();
        idle(10000);
        assertNull(nextStarted());
        controller.resume();
        // 6500 ms resumed is still under the 7 s timeout, while 7100 ms is past it, so the 10 s
        // spent paused did not count.
        idle(6500);
        assertNull(nextStarted());
        idle(600);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void bannersAndInterstitialsOnHomeAndKeypads() {
        setUpUser(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        idle(100);
        assertAdView(main.findViewById(R.id.adContainerView));

        ActivityPasscodeConfirm confirm = Robolectric.buildActivity(ActivityPasscodeConfirm.class,
                new Intent().putExtra("new_password", "1234")).setup().get();
        idle(100);
        assertAdView(confirm.findViewById(R.id.adView));
        // Clicking 1, 2, 3, 4 enters the same code as new_password, after which the screen goes on
        // to MainActivity.
        for (int id : new int[]{R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn}) {
            confirm.findViewById(id).performClick();
        }
        // No interstitial had been loaded yet when the code was accepted.
        assertFalse(AdManager.getInstance().isReady());
        idle(200);
        assertEquals(MainActivity.class.getName(), nextStarted());
        // None was ready, so the action ran at once and one is loaded for the next dispatch.
        assertTrue(AdManager.getInstance().isReady());

        WallpaperItem item = new WallpaperItem();
        item.setPath("wallpaper_2.png");
        // The viewer reads its list from this static field; it is cleared at the end so later
        // tests do not see it.
        ViewerWallpaperActivity.wallpapers = Collections.singletonList(item);
        // ListWallpaperActivity sets up the image loader before it opens the viewer.
        UILApplication.init(RuntimeEnvironment.getApplication());
        ViewerWallpaperActivity viewer = Robolectric.buildActivity(ViewerWallpaperActivity.class,
                new Intent().putExtra("ITEM_POS", 0)).setup().get();
        // This time an interstitial is ready, so the click uses it up while the action still opens
        // MainActivity.
        viewer.findViewById(R.id.btn_viewer).performClick();
        assertFalse(AdManager.getInstance().isReady());
        assertEquals(MainActivity.class.getName(), nextStarted());
        ViewerWallpaperActivity.wallpapers = null;
    }

    private static void assertAdView(FrameLayout container) {
        // The banner view is the container's first child, and its own first child is a text view
        // reading Ad.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void dispatcherRunsActionAfterInterstitialAndNoAdsForVip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();
        // No ad is ready, so the action runs at once and a load starts.
        ActionDispatcher.getInstance().dispatch(activity, runs::incrementAndGet);
        assertEquals(1, runs.get());
        idle(10);
        // An ad loaded during the 10 ms, so this action waits for it to be dismissed and runs only
        // afterwards, using the ad up.
        ActionDispatcher.getInstance().dispatch(activity, runs::incrementAndGet);
        assertEquals(1, runs.get());
        idle(10);
        assertEquals(2, runs.get());
        assertFalse(AdManager.getInstance().isReady());

        // Year VIP alone is enough to stop ads: the action runs at once and nothing is loaded.
        PremiumManager.Companion.getInstance(activity).setProByYear(true);
        ActionDispatcher.getInstance().dispatch(activity, runs::incrementAndGet);
        assertEquals(3, runs.get());
        idle(10);
        assertFalse(AdManager.getInstance().isReady());
        FrameLayout container = new FrameLayout(activity);
        AdBannerManager.Companion.getInstance().loadBanner(activity, container);
        idle(10);
        // The banner manager adds no view for a VIP user.
        assertEquals(0, container.getChildCount());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void premiumPricesBuyRestoreThenVip() throws Exception {
        setUpUser(true);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        restores.await(3);
        idle(100);
        MainActivity main = mainController.get();
        // The user is not VIP yet, so tapping ivVip opens PremiumActivity.
        main.findViewById(R.id.ivVip).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, next).setup().get();
        restores.await(1);
        TextView buy = premium.findViewById(R.id.btnPurchaseByYear);
        // Each try advances the looper 20 ms and also sleeps 10 ms of real time, letting work on
        // other threads finish; at most 100 tries.
        for (int i = 0; i < 100 && !buy.getText().toString().contains("$4.99"); i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertEquals("$4.99 one-time purchase", buy.getText().toString());
        assertEquals(premium.getString(R.string.text_note_1),
                ((TextView) premium.findViewById(R.id.tvNotifications)).getText().toString());

        // The purchase flow ends unpaid: no message, no VIP.
        buy.performClick();
        idle(100);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(PremiumManager.Companion.getInstance(premium).isVip());
        // With no purchase owned, a restore ends with the failure toast.
        premium.findViewById(R.id.btnRestore).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertEquals(premium.getString(R.string.text_restore_failed), ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.imageViewBack).performClick();
        assertTrue(premium.isFinishing());

        // The test billing client now reports the pro product as owned.
        BillingClient.addTestPurchase("pro");
        main.findViewById(R.id.ivVip).performClick();
        // The new screen's billing connection (a main-looper task) gives the purchase to the
        // active-products flow, acknowledges it, then asks for a restore. Its tasks run one by one,
        // and the flow (on Dispatchers.IO) records the user new to VIP before that restore runs.
        premium = Robolectric.buildActivity(PremiumActivity.class, app.getNextStartedActivity())
                .create().start().resume().get();
        // Runs one task at a time, up to 100, until the billing client reports the purchase
        // acknowledged.
        for (int i = 0; i < 100 && !acknowledged(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(acknowledged());
        PremiumManager vip = PremiumManager.Companion.getInstance(premium);
        // isPro is set from the IO flow, so this waits in real time, up to 10 s.
        for (int i = 0; i < 1000 && !vip.isPro(); i++) Thread.sleep(10);
        // The purchase is acknowledged, so the restore keeps the user VIP.
        restores.await(1);
        assertTrue(vip.isPro());
        String congratulation = premium.getString(R.string.text_congratulation_vip_member);
        // Polls up to 100 times, advancing both the looper and real time, until the congratulation
        // toast shows.
        for (int i = 0; i < 100 && !congratulation.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertEquals(congratulation, ShadowToast.getTextOfLatestToast());
        assertTrue(premium.isFinishing());
        // Home, still in the background, has already hidden its banner container.
        assertEquals(View.GONE, main.findViewById(R.id.adContainerView).getVisibility());

        // ResetActivityEvent: MainActivity is recreated when it comes back, now without a banner.
        mainController.pause().resume();
        restores.await(3);
        idle(100);
        // A different instance proves home was recreated.
        assertNotSame(main, mainController.get());
        main = mainController.get();
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.adContainerView)).getChildCount());
        // Clears the earlier toast so the next check sees only the one from this click.
        ShadowToast.reset();
        main.findViewById(R.id.ivVip).performClick();
        // A VIP tap opens nothing and only shows the congratulation again.
        assertNull(app.getNextStartedActivity());
        assertEquals(congratulation, ShadowToast.getTextOfLatestToast());
    }

    /** Whether the user's one-time purchase is acknowledged; the billing client answers at once. */
    private static boolean acknowledged() {
        AtomicBoolean acknowledged = new AtomicBoolean();
        // The test purchase added above is the only owned one, so the first entry is that
        // purchase.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                BillingClient.SkuType.INAPP, (result, owned) -> acknowledged.set(owned.get(0).isAcknowledged()));
        // Read straight after the call, which works because the callback has already run.
        return acknowledged.get();
    }

    @Test
    public void timerPauseKeepsRemainingTime() {
        AtomicInteger finished = new AtomicInteger();
        // 1000 ms in 10 ms ticks; only finish calls are counted.
        PausableCountDownTimer timer = new PausableCountDownTimer(1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished.incrementAndGet();
            }
        };
        timer.start();
        idle(400);
        timer.pause();
        assertTrue(timer.isPaused() && !timer.isRunning());
        // Paused at 400 ms with about 600 ms left; 5 s spent paused must not finish it.
        idle(5000);
        assertEquals(0, finished.get());
        timer.resume();
        // 550 ms after resume is short of the roughly 600 ms left, and 650 ms is past it.
        idle(550);
        assertEquals(0, finished.get());
        idle(100);
        assertEquals(1, finished.get());
        // A new start runs the new duration in full.
        timer.setDuration(300);
        timer.start();
        idle(250);
        // Restarting at 250 ms runs a fresh 300 ms, so nothing finishes at 500 ms and the finish
        // comes by 600 ms.
        timer.start();
        idle(250);
        assertEquals(1, finished.get());
        idle(100);
        assertEquals(2, finished.get());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void refreshVipHidesBannerOnlyForVip() {
        setUpUser(true);
        // A hide still pending when home registers for it reaches hideAds without an error.
        EventBus.getDefault().postSticky(new HideAdsEvent(true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // EventBus logs "Could not dispatch" when a subscriber throws, so its absence shows
        // hideAds ran without throwing.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.startsWith("Could not dispatch")));
        restores.await(3);
        idle(100);
        View banner = main.findViewById(R.id.adContainerView);
        PremiumManager premium = PremiumManager.Companion.getInstance(main);
        // Not VIP: refreshVip posts nothing and the banner stays.
        assertFalse(premium.refreshVip());
        assertEquals(View.VISIBLE, banner.getVisibility());
        premium.setProByYear(true);
        // Year VIP without pro still counts as VIP.
        assertTrue(premium.isVip() && !premium.isPro());
        assertTrue(premium.refreshVip());
        // The sticky HideAdsEvent from refreshVip has reached home and hidden the banner.
        assertEquals(View.GONE, banner.getVisibility());
        premium.setProByYear(false);
        // Either flag alone makes the user VIP; clearing both ends it.
        premium.setPro(true);
        assertTrue(premium.isVip());
        premium.setPro(false);
        assertFalse(premium.isVip());
    }
}
