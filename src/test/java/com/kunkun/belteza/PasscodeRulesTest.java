/*
 * Rules the keypads and call handling rest on: how many digits are taken, backspace, the
 * four-digit next button, when a wrong entry is cleared, and the time windows around calls. The
 * tests reuse LockTest's static helpers, so typing, idling and the started-activity queue behave
 * as they do there. No test opens MainActivity, so no Restores rule is needed. create() builds the
 * create screen without an intent, and broadcast() sends any action with a "state" extra, which
 * may be null.
 */
package com.kunkun.belteza;

import static com.kunkun.belteza.LockTest.KEYS;
import static com.kunkun.belteza.LockTest.idle;
import static com.kunkun.belteza.LockTest.next;
import static com.kunkun.belteza.LockTest.prefs;
import static com.kunkun.belteza.LockTest.storeLock;
import static com.kunkun.belteza.LockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.belteza.keypad.ActivityCreatePasscodeT;
import com.belteza.keypad.ActivityPasscodeConfirm;
import com.belteza.keypad.ActivityPasscodeOld;
import com.belteza.keypad.UnlockScreenActivity;
import com.belteza.main.main.MainService;
import com.google.android.ump.ConsentInformation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

/** The rules the lock's keypads and call handling rest on. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeRulesTest {

    @Before
    public void setUp() {
        // Without a Restores rule or permission grants; only the event bus, consent and purchases
        // are reset.
        EventBus.getDefault().removeAllStickyEvents();
        ConsentInformation.setCanRequestAds(true);
        BillingClient.clearTestPurchases();
    }

    static Activity create() {
        return Robolectric.buildActivity(ActivityCreatePasscodeT.class).setup().get();
    }

    static void broadcast(String action, String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("state", state));
    }

    @Test
    public void aSeventhDigitIsIgnored() {
        Activity create = create();
        // All seven taps come before any idling, so the checks run together at the end, and the
        // confirm screen still receives only the first six digits.
        for (char c : "1234567".toCharArray()) {
            create.findViewById(KEYS[c - '0']).performClick();
        }
        idle(100);
        assertEquals("123456", next(ActivityPasscodeConfirm.class).getStringExtra("new_password"));
    }

    @Test
    public void backspaceRemovesOneDigitAndLongPressClearsAll() {
        Activity create = create();
        View back = create.findViewById(R.id.back_btn);
        // Trace: "987", then a long press clears everything, hides back and shows cancel. A click
        // on back while empty changes nothing; "123" then back leaves "12", and "4560" makes
        // "124560".
        type(create, "987");
        back.performLongClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.cancel_btn).getVisibility());
        back.performClick();
        type(create, "123");
        back.performClick();
        type(create, "4560");
        assertEquals("124560", next(ActivityPasscodeConfirm.class).getStringExtra("new_password"));
    }

    @Test
    public void fourDigitsGoOnWithNext() {
        Activity create = create();
        View nextButton = create.findViewById(R.id.tvNext);
        // Next stays invisible at three digits and appears at the fourth; pressing it passes
        // "1234", which the confirm screen stores once typed again.
        type(create, "123");
        assertEquals(View.INVISIBLE, nextButton.getVisibility());
        type(create, "4");
        assertEquals(View.VISIBLE, nextButton.getVisibility());
        nextButton.performClick();
        Intent confirm = next(ActivityPasscodeConfirm.class);
        assertEquals("1234", confirm.getStringExtra("new_password"));
        type(Robolectric.buildActivity(ActivityPasscodeConfirm.class, confirm).setup().get(), "1234");
        assertEquals("1234", prefs("MY_PREFS").getString("password", ""));
    }

    @Test
    public void aWrongEntryIsClearedAfter220Ms() {
        // Frames wait for the looper's clock, so the shake does not move the clock on by itself.
        ShadowChoreographer.setPaused(true);
        storeLock("123456", false);
        Activity old = Robolectric.buildActivity(ActivityPasscodeOld.class).setup().get();
        View back = old.findViewById(R.id.back_btn);
        type(old, "111111");
        // type already idled 100 ms after the last tap, so the clock stands 280 ms after it, and
        // back is still shown. The clear lands 220 ms after the 80 ms check, that is 300 ms after
        // the tap, which the next 20 ms reaches.
        idle(180);
        assertEquals(View.VISIBLE, back.getVisibility());
        idle(20);
        assertEquals(View.GONE, back.getVisibility());
        type(old, "123456");
        next(ActivityCreatePasscodeT.class);
    }

    @Test
    public void noLockWithinTwoSecondsOfACall() {
        storeLock("123456", true);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // A ringing then idle call stamps incomming_recent_milisecond; idle(0) runs the handlers
        // without moving the clock.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE);
        idle(0);
        // The call stamped the wall clock just now; then 2 s ago, then a stamp in the future.
        for (long ago : new long[] {0, 2000, -60000}) {
            // For 0 the call's own stamp stays in place; the others overwrite it relative to now.
            if (ago != 0) {
                prefs(MainService.prefsName).edit()
                        .putLong("incomming_recent_milisecond", System.currentTimeMillis() - ago).commit();
            }
            broadcast(Intent.ACTION_SCREEN_ON, null);
            idle(600);
            // Expected: a stamp 0 ms old blocks the lock, exactly 2000 ms old no longer does, and
            // a stamp 60 s in the future does not block it either.
            assertEquals(ago != 0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        }
        service.destroy();
    }

    @Test
    public void aCallEndingSoonAfterScreenOnLocksAfter500Ms() {
        storeLock("123456", true);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // Timeline from the screen-on: the call ends at 100 ms, nothing has started by 400 ms, and
        // the lock has started by 500 ms.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        idle(0);
        broadcast(Intent.ACTION_SCREEN_ON, null);
        idle(100);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE);
        idle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle(100);
        next(UnlockScreenActivity.class);
        service.destroy();
    }
}
