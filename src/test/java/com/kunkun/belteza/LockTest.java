/*
 * Robolectric tests that drive the lock from end to end: the home screen opens the passcode
 * screens, and digits typed on them end in MY_PREFS "password" and the MainService
 * "service_enabled" flag. MainService turns screen and call broadcasts into UnlockScreenActivity
 * starts, and LockSVS shows the battery bar. The static helpers here are shared with
 * PasscodeRulesTest. Each test that opens MainActivity first waits for its three purchase restores
 * through the Restores rule, so that no restore lands during or after the checks. Started
 * activities and services are read from Robolectric's queues in order, so each next() call
 * consumes exactly one entry.
 */
package com.kunkun.belteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.belteza.keypad.ActivityCreatePasscodeT;
import com.belteza.keypad.ActivityPasscodeConfirm;
import com.belteza.keypad.ActivityPasscodeOld;
import com.belteza.keypad.LockSVS;
import com.belteza.keypad.UnlockScreenActivity;
import com.belteza.main.main.MainActivity;
import com.belteza.main.main.MainService;
import com.belteza.main.main.PDAM;
import com.google.android.ump.ConsentInformation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import util.PasscodeStyleSelector;
import utils.WorkManagerUtils;

/** The lock's jobs, each from the screen, service or broadcast that starts it. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Indexed by digit value: KEYS[c - '0'] maps '0' to zero_btn through '9' to nine_btn, so the
     * array order must follow the digits.
     */
    static final int[] KEYS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
            R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A JUnit rule, so it registers on EventBus before each test body and unregisters after it.
     */
    @Rule
    public final Restores restores = new Restores();

    @Before
    public void setUp() {
        // Clears sticky events so a post from one test cannot reach the next, and resets consent
        // and test purchases. It also allows overlays and grants the two permissions, so the home
        // screen and service find the access they check already given.
        EventBus.getDefault().removeAllStickyEvents();
        ConsentInformation.setCanRequestAds(true);
        BillingClient.clearTestPurchases();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; delayed posts
     * such as the keypad's check only run through this.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the keys one by one, each followed by its 80 ms check. */
    static void type(Activity a, String digits) {
        // Idling 100 ms after each tap covers the 80 ms check, so when type returns the check for
        // the last digit has run. A character other than a digit indexes outside KEYS and throws,
        // since for example 'a' - '0' is 49.
        for (char c : digits.toCharArray()) {
            a.findViewById(KEYS[c - '0']).performClick();
            idle(100);
        }
    }

    /**
     * Opens the same private preferences file by name that the app code reads, so values written
     * here are the ones the screens see.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Pops one entry from the started-activity queue; when nothing was started the intent is null
     * and getComponent throws, so a missing start fails at this point.
     */
    static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String name(Intent service) {
        return service.getComponent().getClassName();
    }

    /**
     * commit writes synchronously, so both values are stored before any screen or service built
     * afterwards reads them.
     */
    static void storeLock(String password, boolean enabled) {
        prefs("MY_PREFS").edit().putString("password", password).commit();
        prefs(MainService.prefsName).edit().putBoolean("service_enabled", enabled).commit();
    }

    @Test
    public void createPasscodeFromTheLockSwitchOrItsRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three restores: one from create, one from the first resume and one once billing
        // connects, as counted in Restores.
        restores.await(3);
        // With no passcode stored, both the switch and its row start the create screen; the first
        // start is consumed and the second one's intent builds the screen.
        main.findViewById(R.id.switch_lock).performClick();
        next(ActivityCreatePasscodeT.class);
        main.findViewById(R.id.groupEnableLock).performClick();
        Activity create = Robolectric.buildActivity(ActivityCreatePasscodeT.class, next(ActivityCreatePasscodeT.class)).setup().get();
        // A sixth digit moves on without a button press: the confirm screen is started with the
        // digits as "new_password" and the create screen finishes.
        type(create, "123456");
        Intent confirm = next(ActivityPasscodeConfirm.class);
        assertEquals("123456", confirm.getStringExtra("new_password"));
        assertTrue(create.isFinishing());

        Activity confirmScreen = Robolectric.buildActivity(ActivityPasscodeConfirm.class, confirm).setup().get();
        // A mismatch vibrates for 200 ms, runs a shake animation on the dot row, shows the error
        // toast and stores nothing.
        type(confirmScreen, "654321");
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(shadowOf((View) confirmScreen.findViewById(R.id.lout_dot)).getAnimations().isEmpty());
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("MY_PREFS").getString("password", ""));
        // The wrong entry is cleared 220 ms after its check, after which the cancel button shows
        // again and the retyped digits start from empty.
        idle(220);
        assertEquals(View.VISIBLE, confirmScreen.findViewById(R.id.cancel_btn).getVisibility());

        // A matching entry stores the passcode, sets the enabled flag, starts MainService and
        // returns to MainActivity, in that queue order.
        type(confirmScreen, "123456");
        assertEquals("123456", prefs("MY_PREFS").getString("password", ""));
        assertTrue(prefs(MainService.prefsName).getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), name(shadowOf(app).getNextStartedService()));
        next(MainActivity.class);
        assertTrue(confirmScreen.isFinishing());

        // Back on the same home screen, the switch turns the lock off and on with the new passcode.
        Switch lockSwitch = main.findViewById(R.id.switch_lock);
        // Once a passcode exists, the switch only flips the flag; the final null check shows it
        // started no passcode screen.
        lockSwitch.performClick();
        assertFalse(prefs(MainService.prefsName).getBoolean("service_enabled", true));
        lockSwitch.performClick();
        assertTrue(prefs(MainService.prefsName).getBoolean("service_enabled", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void changePasscodeAsksForTheStoredOne() {
        storeLock("123456", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        main.findViewById(R.id.groupChangePass).performClick();
        // The stored passcode must not appear in any log line written while the change flow opens.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("123456")));
        Activity old = Robolectric.buildActivity(ActivityPasscodeOld.class, next(ActivityPasscodeOld.class)).setup().get();
        type(old, "111111");
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        // A wrong old passcode starts nothing, so the queue stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Waits out the 220 ms clear so the correct digits are not appended to the wrong ones.
        idle(220);
        type(old, "123456");
        next(ActivityCreatePasscodeT.class);
        assertTrue(old.isFinishing());
    }

    @Test
    public void lockOnRunsTheForegroundServiceAndOffStopsIt() throws Exception {
        // An empty passcode read back from storage (not the literal "") leaves the service idle.
        storeLock(new String(""), true);
        // Created with an empty passcode and the flag on, the service posts no foreground
        // notification; it is destroyed so it does not react to the state set next.
        ServiceController<MainService> idleService = Robolectric.buildService(MainService.class).create();
        assertNull(shadowOf(idleService.get()).getLastForegroundNotification());
        idleService.destroy();

        storeLock("123456", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        // With a passcode already stored, the row enables the lock directly: flag on, WorkManager
        // work scheduled and MainService started.
        main.findViewById(R.id.groupEnableLock).performClick();
        assertTrue(prefs(MainService.prefsName).getBoolean("service_enabled", false));
        assertTrue(WorkManagerUtils.INSTANCE.isWorkScheduled(app));
        assertEquals(MainService.class.getName(), name(shadowOf(app).getNextStartedService()));

        // Creating the service directly runs its create step, which is where the foreground
        // notification with the app name and running text is posted.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.lock_screen_is_running), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.destroy();

        // A second click reverses all three: flag off, work no longer scheduled, and a stop
        // request for MainService.
        main.findViewById(R.id.groupEnableLock).performClick();
        assertFalse(prefs(MainService.prefsName).getBoolean("service_enabled", true));
        assertFalse(WorkManagerUtils.INSTANCE.isWorkScheduled(app));
        assertEquals(MainService.class.getName(), name(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void screenOffAndOnShowTheLockScreenAndOnlyThePasscodeOpensIt() throws Exception {
        storeLock("123456", true);
        // The asset name is read later for the lock background, and 30000 is the user's screen-off
        // timeout that unlocking must put back.
        prefs("MY_PREFS").edit().putString("imagebackground", "wallpaper_1.png")
                .putInt("current_setting_screen_off", 30000).commit();
        new PasscodeStyleSelector().setPasscodeStyle(2);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // Both screen off and screen on start the lock after 600 ms; the second start's intent
        // builds the lock screen, and the state is recorded as "lock".
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(600);
        next(UnlockScreenActivity.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(600);
        Intent lockIntent = next(UnlockScreenActivity.class);
        assertEquals("lock", prefs(MainService.prefsName).getString("current_state", ""));
        service.destroy();

        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class, lockIntent).setup().get();
        // The first child of the content frame carries the background, compared pixel by pixel
        // with the asset decoded from "wallpaper/" plus the stored name.
        View root = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((BitmapDrawable) root.getBackground()).getBitmap().sameAs(
                BitmapFactory.decodeStream(app.getAssets().open("wallpaper/wallpaper_1.png"))));
        // Style 2 replaces the keys' frame animations with plain images.
        assertTrue(lock.findViewById(R.id.one_btn).getBackground() instanceof BitmapDrawable);
        // While the lock shows, the system screen-off timeout is replaced by the activity's own
        // value; unlocking restores the stored 30000.
        assertEquals(UnlockScreenActivity.lockScreenTimeout,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(LockSVS.class.getName(), name(shadowOf(app).getNextStartedService()));

        // Back does not close the lock; neither does a wrong passcode, which only shows the error
        // toast.
        lock.onBackPressed();
        type(lock, "654321");
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        idle(220);
        // The correct passcode finishes the lock, restores the timeout, moves current_state off
        // "lock", records recent_unlock and stops LockSVS.
        type(lock, "123456");
        assertTrue(lock.isFinishing());
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertNotEquals("lock", prefs(MainService.prefsName).getString("current_state", ""));
        assertTrue(prefs(MainService.prefsName).contains("recent_unlock"));
        assertEquals(LockSVS.class.getName(), name(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void noLockDuringACallAndTheLockComesBackAtIdle() {
        storeLock("123456", true);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        Intent[] calls = {
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1"),
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK),
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING)};
        // The flag is reset before each broadcast, so each of the outgoing call, off-hook and
        // ringing cases must set it by itself; idle(0) runs the posted work without moving the
        // clock.
        for (Intent call : calls) {
            prefs(MainService.prefsName).edit().putBoolean("incomming_state", false).commit();
            app.sendBroadcast(call);
            idle(0);
            assertTrue(prefs(MainService.prefsName).getBoolean("incomming_state", false));
        }
        // During a call, screen off and on start nothing, yet current_state is "lock", which
        // leaves the lock pending.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(600);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("lock", prefs(MainService.prefsName).getString("current_state", ""));

        // The idle phone state clears the call flag and starts the pending lock at once.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        idle(0);
        assertFalse(prefs(MainService.prefsName).getBoolean("incomming_state", true));
        next(UnlockScreenActivity.class);
        service.destroy();
    }

    @Test
    public void openingTheAppClearsACallStateLeftOn() {
        storeLock("123456", true);
        // A call flag left on would block the lock; opening MainActivity before the service is
        // built must clear it, so that the later screen-on starts the lock.
        prefs(MainService.prefsName).edit().putBoolean("incomming_state", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        restores.await(3);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(600);
        next(UnlockScreenActivity.class);
        service.destroy();
    }

    @Test
    public void batteryShowsLevelAndIconWhileTheLockShows() {
        ServiceController<LockSVS> service = Robolectric.buildService(LockSVS.class).create();
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // LockSVS adds its bar to the window manager when created; the last added view is taken as
        // that bar.
        View bar = wm.getViews().get(wm.getViews().size() - 1);
        // Each row is {plugged, level, icon}. Plugged in (1) shows the charging icon even at 24%;
        // unplugged rows probe the edges, where 24 gives battery1, 25 battery2, 50 battery3 and 75
        // battery4.
        int[][] cases = {{1, 24, R.drawable.battery_charging}, {0, 24, R.drawable.battery1},
                {0, 25, R.drawable.battery2}, {0, 50, R.drawable.battery3}, {0, 75, R.drawable.battery4}};
        for (int[] c : cases) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, c[0]).putExtra(BatteryManager.EXTRA_LEVEL, c[1]));
            idle(0);
            // The text is the raw level with a percent sign, for example 24 shows "24%".
            assertEquals(c[1] + "%", ((TextView) bar.findViewById(R.id.battery_text)).getText().toString());
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) bar.findViewById(R.id.battery_icon)).getDrawable();
            assertTrue(shown.getBitmap().sameAs(((BitmapDrawable) app.getDrawable(c[2])).getBitmap()));
        }
        service.destroy();
        // Destroying the service removes the bar from the window manager.
        assertFalse(wm.getViews().contains(bar));
    }

    @Test
    public void pdamIsTheDeviceAdminThatMayForceLock() throws Exception {
        // Lists the package's receivers for the device-admin-enabled action with their meta-data;
        // get(0) throws if none is declared.
        List<android.content.pm.ResolveInfo> admins = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        DeviceAdminInfo info = new DeviceAdminInfo(app, admins.get(0));
        assertEquals(PDAM.class.getName(), info.getReceiverName());
        // The admin's policy meta-data must declare force-lock.
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }
}
