/*
 * Wraps the "rate_prefs" preferences file with typed reads and writes by key; the two public keys
 * name the entries it is meant for.
 */
package rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user has rated the app and when "Later" was last chosen.
 */
public class RatePreferences {
    public static final String KEY_RATE_DONE = "rate_done";
    public static final String KEY_LATER_TIME = "rate_later_time";
    private final SharedPreferences prefs;

    private RatePreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on each call; all of them share the same file through the application
     * context.
     */
    public static RatePreferences getInstance(Context context) {
        return new RatePreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Keys never written read as false here, and as 0 in getLong.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }
}
