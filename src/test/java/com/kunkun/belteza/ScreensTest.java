/*
 * Robolectric tests for the screens around the lock: wallpaper choice from the built-in grid or
 * the gallery with crop, keypad style, language, the three permission steps, the slide text, the
 * update check, the policy link and two custom views. A built-in wallpaper goes to MY_PREFS
 * "imagebackground" and a gallery one to the default preferences' "deviceimagebackground"; each
 * choice empties the other. home() grants every permission step and waits for three restores, so
 * tests can start on an open home screen. Write-settings access is denied before each test, so
 * only tests that want the home screen get past that step.
 */
package com.kunkun.belteza;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.belteza.background.ListWallpaperActivity;
import com.belteza.background.ViewerWallpaperActivity;
import com.belteza.keypad.ActivityCreatePasscodeT;
import com.belteza.keypad.CB;
import com.belteza.keypad.EdT;
import com.belteza.keypad.UnlockScreenActivity;
import com.belteza.language.LanguageActivity;
import com.belteza.main.main.ChangeStylePasscodeActivity;
import com.belteza.main.main.ChangeTextActivity;
import com.belteza.main.main.MainActivity;
import com.belteza.permission.PermissionCallActivity;
import com.belteza.permission.PermissionOverlayActivity;
import com.belteza.permission.PermissionSettingActivity;
import com.belteza.wallpaper.UILApplication;
import com.google.android.ump.ConsentInformation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCropActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import models.WallpaperItem;
import permission.PermissionActivity;
import util.PasscodeStyleSelector;

/** Wallpapers, crop, keypad style, language, permission steps, slide text, update, policy. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * MY_PREFS holds the built-in wallpaper name; the default preferences hold the gallery path
     * and the slide text.
     */
    private final SharedPreferences my = app.getSharedPreferences("MY_PREFS", 0);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    @Rule
    public final Restores restores = new Restores();

    @Before
    public void reset() {
        EventBus.getDefault().removeAllStickyEvents();
        ConsentInformation.setCanRequestAds(true);
        BillingClient.clearTestPurchases();
        // The viewer's static list is cleared so one test's wallpapers cannot carry into the next.
        ViewerWallpaperActivity.wallpapers = null;
        canWrite(false);
    }

    /** Write-settings access is an app op, allowed by the user on the system page. */
    private void canWrite(boolean allowed) {
        // Write-settings access is an app-op mode per uid and package: ALLOWED lets it through,
        // and ERRORED counts as denied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private ActivityController<MainActivity> home() {
        // All three steps are granted before the build, so the home screen is not redirected, and
        // its three restores finish before any click.
        canWrite(true);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        restores.await(3);
        return home;
    }

    private Intent next() {
        // Unlike LockTest.next this returns null when nothing was started, so tests can assert
        // that no start happened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void openGallery(MainActivity main) {
        main.findViewById(R.id.groupChangeWallpaper).performClick();
        // The wallpaper row opens a dialog; its gallery item leads to the image permission request
        // or, once granted, the chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.li_gallery).performClick();
    }

    /**
     * A 4x4 PNG in the cache dir; its width of 4 is checked later to show that the stored file
     * came from it.
     */
    private Uri pickedPng() throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void builtInWallpaperIsStoredAndHomeComesBack() {
        // A prior gallery path, seeded so the test can see that choosing a built-in wallpaper
        // empties it.
        defaults.edit().putString("deviceimagebackground", "/old.png").commit();
        home().get().findViewById(R.id.groupChangeWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.li_wallpaper).performClick();
        ListWallpaperActivity list = Robolectric.buildActivity(ListWallpaperActivity.class, next()).setup().get();
        GridView grid = list.findViewById(R.id.gridview_theme);
        // Position 2 is the third cell, so ITEM_POS is 2 and the viewer applies "wallpaper_3.png".
        grid.performItemClick(null, 2, 2);
        Intent open = next();
        assertEquals(2, open.getIntExtra("ITEM_POS", -1));
        ViewerWallpaperActivity viewer = Robolectric.buildActivity(ViewerWallpaperActivity.class, open).setup().get();
        viewer.findViewById(R.id.btn_viewer).performClick();
        assertEquals("wallpaper_3.png", my.getString("imagebackground", null));
        assertEquals("", defaults.getString("deviceimagebackground", null));
        Intent back = next();
        assertEquals(MainActivity.class.getName(), name(back));
        // Home is started again with CLEAR_TOP while the viewer finishes.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());

        // Reopened in a new process, the viewer has neither the grid's list nor the image loader.
        ViewerWallpaperActivity.wallpapers = null;
        // Also removes the name, so the second assertion shows that the viewer wrote it again
        // without the list or the loader.
        ImageLoader.getInstance().destroy();
        my.edit().remove("imagebackground").commit();
        viewer = Robolectric.buildActivity(ViewerWallpaperActivity.class, open).setup().get();
        viewer.findViewById(R.id.btn_viewer).performClick();
        assertEquals("wallpaper_3.png", my.getString("imagebackground", null));
    }

    @Test
    public void wallpaperGridListsEveryAssetByBareNameAndLoadsItsImage() throws Exception {
        ListWallpaperActivity list = Robolectric.buildActivity(ListWallpaperActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.gridview_theme);
        String[] names = new String[grid.getCount()];
        // The grid lists each asset by its bare file name, in order from 1 to 4.
        for (int i = 0; i < names.length; i++) names[i] = ((WallpaperItem) grid.getItemAtPosition(i)).getPath();
        assertEquals(List.of("wallpaper_1.png", "wallpaper_2.png", "wallpaper_3.png", "wallpaper_4.png"), Arrays.asList(names));
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
        // getView starts an asynchronous image load; this polls for up to 100 × 50 ms = 5 s and
        // idles the main looper so the loader's callback can set the drawable.
        for (int i = 0; i < 100 && cell.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cell.getDrawable());
    }

    @Test
    public void galleryImageGrantedIsCroppedAndStored() throws Exception {
        my.edit().putString("imagebackground", "wallpaper_1.png").commit();
        MainActivity main = home().get();
        openGallery(main);
        // Without the permission, the gallery item opens PermissionActivity, which requests
        // READ_MEDIA_IMAGES.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, next()).setup().get();
        assertEquals(READ_MEDIA_IMAGES, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        // A granted result makes the home screen open a chooser for result with request code 1.
        ask.onRequestPermissionsResult(1, new String[]{READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // An OK result with the picked image starts the crop screen for result; the crop's own
        // result is then handed back to the home screen.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(pickedPng()));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        String path = defaults.getString("deviceimagebackground", null);
        // The cropped file is stored under a name ending in "wallpaper_gallery_.png", the built-in
        // name is emptied and the confirmation toast shows.
        assertTrue(path.endsWith("wallpaper_gallery_.png"));
        assertEquals(4, BitmapFactory.decodeFile(path).getWidth());
        assertEquals("", my.getString("imagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryDeniedShowsToastAndSettingsDialog() {
        openGallery(home().get());
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, next()).setup().get();
        // Denied: a toast, then a dialog with the request message and a Close button.
        ask.onRequestPermissionsResult(1, new String[]{READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permission1), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the app's details settings page for this package and finishes
        // PermissionActivity; no gallery path is stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(ask).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(ask.isFinishing());
        assertNull(defaults.getString("deviceimagebackground", null));
    }

    @Test
    public void onlyAPickedImageAndACompletedCropChangeTheWallpaper() throws Exception {
        my.edit().putString("imagebackground", "wallpaper_1.png").commit();
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        MainActivity main = home().get();
        openGallery(main);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled chooser starts no crop, even though its result carries an image.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, new Intent().setData(pickedPng()));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        openGallery(main);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pickedPng()));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled crop with no data leaves both stored wallpapers as they were.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertEquals("wallpaper_1.png", my.getString("imagebackground", null));
        assertNull(defaults.getString("deviceimagebackground", null));
    }

    @Test
    public void keypadStyleAppliedIsUsedByTheKeypad() {
        ChangeStylePasscodeActivity style = Robolectric.buildActivity(ChangeStylePasscodeActivity.class).setup().get();
        RadioButton one = style.findViewById(R.id.rbStyleOne);
        RadioButton two = style.findViewById(R.id.rbStyleTwo);
        // Style one is checked at first; picking two unchecks it.
        assertTrue(one.isChecked());
        two.performClick();
        assertFalse(one.isChecked());
        // Back without Apply leaves the stored style at 1.
        style.findViewById(R.id.btnBack).performClick();
        assertEquals(1, new PasscodeStyleSelector().getPasscodeStyle());
        style = Robolectric.buildActivity(ChangeStylePasscodeActivity.class).setup().get();
        style.findViewById(R.id.rbStyleTwo).performClick();
        // Apply stores 2 and finishes the screen; a keypad built afterwards uses
        // passcode_style_1_1 as the one key's background.
        style.findViewById(R.id.btnApply).performClick();
        assertEquals(2, new PasscodeStyleSelector().getPasscodeStyle());
        assertTrue(style.isFinishing());
        ActivityCreatePasscodeT keypad = Robolectric.buildActivity(ActivityCreatePasscodeT.class).setup().get();
        assertSame(keypad.getDrawable(R.drawable.passcode_style_1_1).getConstantState(),
                keypad.findViewById(R.id.one_btn).getBackground().getConstantState());
    }

    @Test
    public void firstLanguageChoiceIsStoredAndGoesOnToHome() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = language.findViewById(R.id.lv_language);
        // Two languages; item 1 stores "vi" as the code, marks the first choice done and goes on
        // to MainActivity.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("vi", new PasscodeStyleSelector().getString("language_code"));
        assertTrue(new PasscodeStyleSelector().getBoolean("FIRST_OPEN_LANGUAGE", false));
        assertEquals(MainActivity.class.getName(), name(next()));
        assertTrue(language.isFinishing());
    }

    @Test
    public void languageChosenFromHomeRecreatesHomeInIt() {
        // First choice already made, so home opens normally and the pick from home returns to it
        // instead of starting it.
        new PasscodeStyleSelector().setFirstOpenLanguage(true);
        ActivityController<MainActivity> home = home();
        home.get().findViewById(R.id.groupLanguage).performClick();
        ActivityController<LanguageActivity> language = Robolectric.buildActivity(LanguageActivity.class, next()).setup();
        // Home is stopped while the language screen is in front, as when the list covers it.
        home.pause().stop();
        ((ListView) language.get().findViewById(R.id.lv_language)).performItemClick(null, 1, 1);
        assertTrue(language.get().isFinishing());
        assertNull(next());
        home.restart().start().resume();
        // One restore on resume, and two for the recreated screen.
        restores.await(3);
        ViewGroup row = home.get().findViewById(R.id.groupLanguage);
        // The recreated home shows the row label in the chosen language.
        assertEquals("Ngôn ngữ", ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void storedLanguageIsAppliedToEachScreen() {
        // The viewer needs a non-null list to open; without a stored code the button text is the
        // default English one.
        ViewerWallpaperActivity.wallpapers = List.of(new WallpaperItem());
        Activity viewer = Robolectric.buildActivity(ViewerWallpaperActivity.class).setup().get();
        assertEquals("Set wallpaper", ((TextView) viewer.findViewById(R.id.btn_viewer)).getText().toString());
        new PasscodeStyleSelector().setLanguageCode("vi");
        // A new viewer built after the code is stored shows the button in that language.
        viewer = Robolectric.buildActivity(ViewerWallpaperActivity.class).setup().get();
        assertEquals("Đặt hình nền", ((TextView) viewer.findViewById(R.id.btn_viewer)).getText().toString());
    }

    @Test
    public void permissionStepsOpenTheirPagesAndMoveOn() {
        ActivityController<PermissionSettingActivity> write = Robolectric.buildActivity(PermissionSettingActivity.class).setup();
        // Grant opens the system write-settings page for this package.
        write.get().findViewById(R.id.btnGrant).performClick();
        Intent page = next();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        canWrite(true);
        // Once access is allowed, the next resume moves on to the overlay step and finishes this
        // one.
        write.pause().resume();
        assertEquals(PermissionOverlayActivity.class.getName(), name(next()));
        assertTrue(write.get().isFinishing());

        ActivityController<PermissionOverlayActivity> overlay = Robolectric.buildActivity(PermissionOverlayActivity.class).setup();
        overlay.get().findViewById(R.id.btnGrant).performClick();
        page = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The same for overlays: after allowing, the resume moves on to the phone permission step.
        overlay.pause().resume();
        assertEquals(PermissionCallActivity.class.getName(), name(next()));
        assertTrue(overlay.get().isFinishing());

        ActivityController<PermissionCallActivity> call = Robolectric.buildActivity(PermissionCallActivity.class).setup();
        call.get().findViewById(R.id.btnGrant).performClick();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, next()).setup().get();
        assertEquals(READ_PHONE_STATE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the phone permission shows a toast and keeps the step open.
        ask.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(call.get().isFinishing());
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Once granted, a second tap goes straight to home without asking again.
        call.get().findViewById(R.id.btnGrant).performClick();
        assertEquals(MainActivity.class.getName(), name(next()));
        assertTrue(call.get().isFinishing());
    }

    @Test
    public void homeAsksForWriteSettingsThenOverlayThenPhoneState() {
        // A resume stopped at the write-settings or overlay step restores nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only two restores, from create and from billing connecting, because the resume stops at
        // the write-settings step.
        restores.await(2);
        assertEquals(PermissionSettingActivity.class.getName(), name(next()));
        assertTrue(main.isFinishing());
        canWrite(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        restores.await(2);
        assertEquals(PermissionOverlayActivity.class.getName(), name(next()));
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The phone step comes after a full resume, so all three restores happen.
        restores.await(3);
        assertEquals(PermissionCallActivity.class.getName(), name(next()));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        assertNull(next());
        assertFalse(main.isFinishing());

        // An open recorded twelve hours ago, in seconds of the day, is not a recent one.
        Calendar now = Calendar.getInstance();
        // Seconds since midnight: at 13:00:00 this is 46800; adding 43200 and taking it modulo
        // 86400 gives 3600, twelve hours away.
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        app.getSharedPreferences(MainActivity.servicePrefsName, 0).edit()
                .putInt("recent_open_banner", (seconds + 12 * 3600) % (24 * 3600)).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        restores.await(3);
        assertFalse(main.isFinishing());
    }

    @Test
    public void slideTextEditedFromAppSettingsShowsOnLockScreen() {
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        // The system app-preferences action, limited to this package, must resolve to
        // ChangeTextActivity.
        assertEquals(ChangeTextActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ChangeTextActivity settings = Robolectric.buildActivity(ChangeTextActivity.class, open).setup().get();
        EditTextPreference text = (EditTextPreference) settings.findPreference("key_slide_text");
        assertEquals(app.getString(R.string.default_slide_text), text.getTitle().toString());
        // Row 0 opens the text's edit dialog; its positive button saves the entered text, and the
        // looper idle lets the change apply.
        settings.getListView().performItemClick(null, 0, 0);
        text.getEditText().setText("Swipe to open");
        ((AlertDialog) text.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Swipe to open", defaults.getString("key_slide_text", null));
        // The preference title follows the saved text, and a new lock screen shows it as its slide
        // text.
        assertEquals("Swipe to open", text.getTitle().toString());
        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
        assertEquals("Swipe to open", ((TextView) lock.findViewById(R.id.tv_slide_text)).getText().toString());
    }

    @Test
    public void updateCheckRunsOncePerProcessAndFailureOnlyLogs() {
        ActivityController<MainActivity> first = home();
        // The flag is set by the first home screen; 10 s of idling lets that check fail.
        assertTrue(UILApplication.isUpdateChecked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A second home in the same process does not check again, so exactly one failure line is
        // logged, and the failure leaves home open.
        assertEquals(1, ShadowLog.getLogsForTag("hnv4444444").stream()
                .filter(log -> log.msg.startsWith("addOnFailureListener")).count());
        assertFalse(first.get().isFinishing());
    }

    @Test
    public void policyRowOpensItsLinkOrIsIgnoredWithoutBrowser() {
        MainActivity main = home().get();
        // With activity checking on, Robolectric throws when a started intent resolves to nothing;
        // the first click passing shows the row skips the start when no browser exists.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.groupPolicy).performClick();
        assertNull(next());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-policy.example/policy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for that exact view intent, so the second click's start resolves and
        // is recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        main.findViewById(R.id.groupPolicy).performClick();
        Intent opened = next();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());
    }

    @Test
    public void circleButtonReadsItsColoursAndEdTKeepsKeyboardShut() {
        // The attribute set supplies both colours as hex strings, which the view reads back as RED
        // and GREEN.
        CB button = new CB(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonColor, "#ff0000").addAttribute(R.attr.shadowColor, "#00ff00").build());
        assertEquals(Color.RED, button.getButtonColor());
        assertEquals(Color.GREEN, button.getShadowColor());
        // EdT reports that it is not a text editor, which input methods check before opening a
        // keyboard for a view.
        assertFalse(new EdT(app, null).onCheckIsTextEditor());
    }
}
