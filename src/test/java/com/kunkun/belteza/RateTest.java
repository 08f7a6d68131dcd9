/*
 * Back-press flow on the home screen. RatePreferences keeps whether the user rated and when
 * "Later" was pressed. The first back shows the rate dialog; once rated or refused, back shows an
 * AlertDialog close prompt with a native ad. "Later" keeps asking after about 30 minutes, and
 * without a network back only finishes. back() builds a fresh MainActivity each time, waits for
 * its restores and resets the dialog record, so every check sees only the dialog that press
 * opened.
 */
package com.kunkun.belteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belteza.main.main.MainActivity;
import com.google.android.ump.ConsentInformation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import rate.RatePreferences;
import util.PasscodeStyleSelector;

/** Back on the home screen, the rate dialog, then the close dialog with its native ad. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * Holds the application's started-activity queue, used to check whether a dialog button opened
     * anything.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The same stored values the home screen reads, so they persist between back() calls within a
     * test.
     */
    private final RatePreferences rate = RatePreferences.getInstance(RuntimeEnvironment.getApplication());
    @Rule
    public final Restores restores = new Restores();

    @Before
    public void setUp() {
        EventBus.getDefault().removeAllStickyEvents();
        ConsentInformation.setCanRequestAds(true);
        // Marks the first language choice as done and grants the permission steps, so that
        // MainActivity stays open.
        new PasscodeStyleSelector().setFirstOpenLanguage(true);
        app.grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Moves the stored "Later" time back by the given minutes. */
    private void laterBy(long minutes) {
        // Shifts the stamp by minutes in milliseconds: 29 minutes is 1,740,000 ms. Calls add up,
        // so 29 then 2 puts the stamp 31 minutes back.
        long later = rate.getLong(RatePreferences.KEY_LATER_TIME);
        rate.putLong(RatePreferences.KEY_LATER_TIME, later - Duration.ofMinutes(minutes).toMillis());
    }

    /** Opens the home screen, lets its ads load and presses back. */
    private MainActivity back() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        // 100 ms lets the ads load. Resetting ShadowDialog makes getLatestDialog return only a
        // dialog opened by this back press, or null if none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.reset();
        main.onBackPressed();
        return main;
    }

    @Test
    public void backAsksForRatingThenShowsCloseDialog() {
        MainActivity main = back();
        // The screen is under 720x1280 pixels: no banner.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.adContainerView)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Rate opens the store page with a VIEW intent, dismisses the dialog, finishes the screen
        // and stores that the user rated.
        dialog.findViewById(R.id.btnRate).performClick();
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.kunkun.belteza", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertTrue(rate.getBoolean(RatePreferences.KEY_RATE_DONE));

        // Once rated, back shows the close dialog instead; the screen stays open until "yes" is
        // pressed.
        main = back();
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(close.isShowing());
        assertEquals("Placeholder ad", ((TextView) close.findViewById(R.id.ad_headline)).getText().toString());
        assertFalse(main.isFinishing());
        close.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogGate() {
        MainActivity main = back();
        // "Later" finishes the screen and stores a time, but not that the user rated.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLate).performClick();
        assertTrue(main.isFinishing());
        assertFalse(rate.getBoolean(RatePreferences.KEY_RATE_DONE));
        assertTrue(rate.getLong(RatePreferences.KEY_LATER_TIME) > 0);
        // "Later" 29 minutes ago: the close dialog.
        laterBy(29);
        back();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // 31 minutes ago: asked again; "No" stores rated and opens nothing.
        laterBy(2);
        main = back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(main.isFinishing());
        assertTrue(rate.getBoolean(RatePreferences.KEY_RATE_DONE));
        // "No" starts no activity.
        assertNull(app.getNextStartedActivity());
        back();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Offline, back just finishes.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = back();
        // Null because the dialog record was reset in back() and no dialog opened.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
