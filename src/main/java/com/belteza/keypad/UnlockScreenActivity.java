/*
 * Turns the parent's passcode keypad into a lock screen shown over the keyguard. onCreate sets the
 * window to show when locked before super builds the views, then paints the saved background and
 * texts, shortens the system screen-off timeout and starts LockSVS. Each check compares the typed
 * digits with the stored password. unlock restores the timeout, records the unlock state and time,
 * and stops LockSVS before finishing.
 */
package com.belteza.keypad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.kunkun.belteza.R;

import java.io.IOException;
import java.util.Calendar;

/**
 * The lock screen. It reuses the keypad of ActivityPasscodeOld, shows the chosen wallpaper and the
 * slide text, and unlocks when the typed digits match the "password" value in MY_PREFS.
 */
public class UnlockScreenActivity extends ActivityPasscodeOld {

    /**
     * The system screen-off timeout in ms while the lock screen shows.
     */
    public static int lockScreenTimeout = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows above the keyguard and wakes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            // Before O_MR1 these activity methods don't exist, so the same effect comes from
            // window flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Views are looked up only after this call, as the parent sets the layout.
        super.onCreate(savedInstanceState);
        // The cancel key stays on screen but no longer leaves the lock screen.
        findViewById(R.id.cancel_btn).setOnClickListener(null);

        // An asset wallpaper wins over a cropped image; with neither the layout's background stays.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, prefsMode);
        // The two choices live in different files: the asset name in PREFS_NAME, the cropped image
        // path in the default preferences.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String assetName = prefs.getString("imagebackground", "");
        String imagePath = defaultPrefs.getString("deviceimagebackground", "");
        Drawable background = null;
        if (!assetName.equals("")) {
            try {
                // A missing or unreadable asset is only logged, and the layout's background
                // remains.
                background = Drawable.createFromStream(getAssets().open("wallpaper/" + assetName), assetName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!imagePath.equals("")) {
            // createFromPath returns null for a file that can't be decoded, which leaves the
            // layout's background.
            background = Drawable.createFromPath(imagePath);
        }
        if (background != null) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackground(background);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.tv_enter_passcode);
        ((TextView) findViewById(R.id.tv_slide_text)).setText(defaultPrefs.getString("key_slide_text", ""));

        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, lockScreenTimeout);
        startService(new Intent(this, LockSVS.class));
    }

    /**
     * A match unlocks; anything else gets the parent's handling, which rejects a full-length
     * mismatch.
     */
    @Override
    public void checkPasscode() {
        String password = getSharedPreferences(PREFS_NAME, prefsMode).getString("password", "");
        // The whole string must match: with password 1234, entered 12 falls through to the parent.
        if (entered.toString().equals(password)) {
            unlock();
        } else {
            super.checkPasscode();
        }
    }

    /**
     * Puts the user's screen-off timeout back, records the unlock in seconds of the half day (the
     * scale the lockIfIdle methods read), stops the battery overlay and closes the lock screen.
     */
    private void unlock() {
        // 60000 ms is the fallback when no user value was saved.
        int screenOff = getSharedPreferences(PREFS_NAME, prefsMode).getInt("current_setting_screen_off", 60000);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOff);
        Calendar calendar = Calendar.getInstance();
        // This is a different preferences file from PREFS_NAME.
        SharedPreferences.Editor editor = getSharedPreferences("belteza.photokeypad.preferences", prefsMode).edit();
        // Anything but "lock" keeps CallHandler from reopening the lock screen after a call.
        editor.putString("current_state", "unlock");
        // Calendar.HOUR runs from 0 to 11, so 3:05:10 PM gives 3*3600 + 5*60 + 10 = 11110, the
        // same as 3:05:10 AM.
        editor.putInt("recent_unlock", calendar.get(Calendar.HOUR) * 3600
                + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND));
        // apply writes in the background, so finish does not wait on the disk.
        editor.apply();
        stopService(new Intent(this, LockSVS.class));
        finish();
    }

    /**
     * Back is ignored, so only the passcode leaves the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
}
