/*
 * Runs the lock screen in the background. When it is created with the "service_enabled" flag set
 * and a non-empty stored password, it registers an inner receiver for screen-on and screen-off
 * broadcasts. On Android O and later it also promotes itself to the foreground with a low-priority
 * ongoing notification. The receiver saves a "lock" state and launches UnlockScreenActivity,
 * unless the incoming-state flag is set or the stored incoming timestamp is less than two seconds
 * old. onStartCommand starts a 50 ms poll that keeps the unlock screen's task in front while the
 * receiver reports the screen on, and onDestroy sets the flag that ends the poll.
 */
package com.belteza.main.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.kunkun.belteza.R;
import com.belteza.keypad.UnlockScreenActivity;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainService extends Service {
    /**
     * Null unless onCreate's enabled-and-password check passed and the receiver was registered.
     */
    BroadcastReceiver screenReceiver;
    public boolean serviceEnabled;
    /**
     * The receiver keeps its own copy of this name, so "service_enabled", "incomming_state",
     * "incomming_recent_milisecond" and "current_state" all live in this one file.
     */
    public static String prefsName = "belteza.photokeypad.preferences";
    private SharedPreferences prefs;
    private SharedPreferences passwordPrefs;
    /**
     * The password is kept in a separate file from the other settings, and onCreate only checks
     * that it is non-empty.
     */
    public static String passwordPrefsName = "MY_PREFS";
    public String password;
    AlarmManager alarmManager;
    private PendingIntent servicePendingIntent;
    /**
     * Guards startPolling so that repeated onStartCommand calls build only one set of executors.
     */
    private boolean started;
    int privateMode = Context.MODE_PRIVATE;
    /**
     * Both flags are written on the main thread (by the receiver and by onDestroy) and read on the
     * executor thread, hence volatile.
     */
    private volatile boolean screenOn = false;
    private volatile boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling();
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }
    /**
     * Does nothing below API O; otherwise creates a low-importance, badge-less channel that uses
     * the app name as both its name and its description.
     */
    public static void createChannel(Context context, String CHANNEL_ID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
    // While the screen is on, keeps the unlock screen's task in front of other tasks.
    private void startPolling() {
        // Only the first call creates executors; later calls return without doing anything.
        if (!started) {
            started = true;
            ScheduledExecutorService executorService = Executors.newScheduledThreadPool(0);
            final ScheduledFuture<?> scheduledFuture =
                    executorService.scheduleAtFixedRate(() -> {
                    }, 0, 50, TimeUnit.MILLISECONDS);
            ScheduledExecutorService executorCheckActivity =
                    Executors.newSingleThreadScheduledExecutor();
            executorCheckActivity
                    .scheduleAtFixedRate(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (screenOn) {
                                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                        // getRunningTasks lists the most recent task first, so
                                        // index 0 is the front task. For example, with [other app,
                                        // unlock screen], the match at index 1 is moved to the
                                        // front, while a match at index 0 is left alone.
                                        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
                                        for (int i = 0; i < list.size(); i++) {
                                            // Tasks are matched by a substring of the base
                                            // activity's short component name.
                                            if (list.get(i).baseActivity.toShortString().indexOf("UnlockScreenActivity") > -1) {
                                                if (i!=0) {
                                                    activityManager.moveTaskToFront(list.get(i).id, 0);
                                                }
                                            }
                                        }
                                    }
                                    // The stop check runs on every tick after the screen check, so
                                    // within about 50 ms of onDestroy setting the flag, both
                                    // executors are shut down and no further ticks run.
                                    if (stopped) {
                                        scheduledFuture.cancel(true);
                                        executorService.shutdown();
                                        executorCheckActivity.shutdown();
                                    }
                                }
                            },
                            0,
                            50,
                            TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(prefsName, privateMode);
        passwordPrefs = getSharedPreferences(passwordPrefsName, privateMode);

        // Both conditions must hold for the receiver and the foreground notification; the alarm
        // cancel below runs in either case.
        serviceEnabled = prefs.getBoolean("service_enabled", false);
        password = passwordPrefs.getString("password", "");
        if (serviceEnabled && !password.equals("")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.setPriority(999);
            screenReceiver = new ReceiverUnLockScreen(MainService.this);
            registerReceiver(screenReceiver, filter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "lock_screen";
                createChannel(this, CHANNEL_ID);
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.lockscreen_128)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.lock_screen_is_running))
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .build();
                // Notification id 1 ties the ongoing notification to this service while it runs in
                // the foreground.
                startForeground(1, notification);
            }
        }
        try {
            Intent intent = new Intent(getApplicationContext(), MainService.class);
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // This PendingIntent targets this service with request code 0, so cancel removes any
            // alarm set with an equivalent intent. A failure here is only printed, and creation
            // continues.
            servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(servicePendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The flag is set before unregistering, so the poll still stops even if
            // unregisterReceiver throws.
            stopped = true;
            unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
            // BroadcastReceiver maybe already unregister
        }
    }

    /**
     * This is an inner class because it writes the enclosing service's screenOn flag, which the
     * poll reads.
     */
    public class ReceiverUnLockScreen extends BroadcastReceiver {
        private MainService service;
        public String prefsName = "belteza.photokeypad.preferences";
        int privateMode = Context.MODE_PRIVATE;
        private SharedPreferences incomingPrefs;
        private SharedPreferences statePrefs;
        public  String passwordPrefsName = "MY_PREFS";
        @Override
        public void onReceive(final Context context, final Intent intent) {
            incomingPrefs = context.getSharedPreferences(prefsName, privateMode);
            // The flag is read when the broadcast arrives and then compared with a fresh read 500
            // ms later.
            final Boolean incommingState = incomingPrefs.getBoolean("incomming_state", false);
            Handler handler = new Handler();
            // Delayed recheck: on screen-on, if the flag was true at receipt and is false 500 ms
            // later, the lock screen is shown then. If it is true both times, nothing is launched.
            // This covers the early return below.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Boolean newState = incomingPrefs.getBoolean("incomming_state", false);
                    Log.e("hnv1222221", "onReceive: delay: " + intent.getAction() + "__incommingState_" + incommingState);
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && incommingState && !newState) {
                        showLockScreen(context);
                    }
                }
            }, 500);
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("HNIJIJ", "onReceive: ");
                screenOn = true;
                // While the incoming flag is set, screen-on does not lock immediately and leaves
                // the decision to the delayed check.
                if (incommingState) return;
                long recentmilisecond = incomingPrefs.getLong("incomming_recent_milisecond", 0);
                long currentMilisecond = System.currentTimeMillis();
                // Grace window: with a stored value of 10000 and a current time of 11500, the
                // difference is 1500 < 2000, so the method returns. At 12500 the lock screen is
                // shown. If the clock is earlier than the stored value, the window does not apply.
                if (currentMilisecond - recentmilisecond< 2000 && currentMilisecond >= recentmilisecond) {
                    return;
                }
                showLockScreen(context);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                // With the incoming flag set, screen-off only records the "lock" state and does
                // not launch the activity.
                if (incommingState) {
                    statePrefs = context.getSharedPreferences(prefsName, privateMode);
                    SharedPreferences.Editor mEditor = statePrefs.edit();
                    mEditor.putString("current_state", "lock");
                    mEditor.apply();
                    return;
                }
                long recentmilisecond = incomingPrefs.getLong("incomming_recent_milisecond", 0);
                long currentMilisecond = System.currentTimeMillis();
                if (currentMilisecond - recentmilisecond< 2000 && currentMilisecond >= recentmilisecond) {
                    return;
                }
                showLockScreen(context);
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {  // start main service after reboot
                statePrefs = context.getSharedPreferences(prefsName, privateMode);
                Boolean serviceEnable =  statePrefs.getBoolean("service_enabled", false);
                // The service and the lock screen are started only if the service was enabled.
                if (serviceEnable) {
                    Intent mIntent = new Intent(context, MainService.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startService(mIntent);
                    showLockScreen(context);
                }
            } else if (intent.getAction().equals("lockscreen.receiver.CUSTOM_INTENT")){
                showLockScreen(context);
            }
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk later, so
         * "current_state" reads as "lock" in this process before the activity starts. NEW_TASK is
         * needed because the context may not be an activity.
         */
        private void showLockScreen(Context context) {
            statePrefs = context.getSharedPreferences(prefsName, privateMode);
            SharedPreferences.Editor mEditor = statePrefs.edit();
            mEditor.putString("current_state", "lock");
            mEditor.apply();
            Intent mIntent = new Intent(context, UnlockScreenActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }

        private ReceiverUnLockScreen(MainService service) {
            this.service = service;
        }

    }

}
