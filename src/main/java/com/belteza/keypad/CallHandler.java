/*
 * Records phone activity in the "belteza.photokeypad.preferences" file each time a phone-state or
 * outgoing-call broadcast arrives. An outgoing call, ringing or off-hook sets incomming_state to
 * true and stamps incomming_recent_milisecond with the current time. Idle sets it to false. On
 * idle, if current_state is "lock" and service_enabled is true, UnlockScreenActivity is opened
 * again.
 */
package com.belteza.keypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class CallHandler extends BroadcastReceiver {
    Boolean incomingState;
    private SharedPreferences prefs;
    public static String prefsName = "belteza.photokeypad.preferences";
    int prefsMode = Context.MODE_PRIVATE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        prefs = context.getSharedPreferences(prefsName, prefsMode);
        String phone_state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // The action is checked first, so an outgoing-call broadcast takes this branch whatever
        // its state extra holds.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond", time);
            editor.apply();

        } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond", time);
            editor.apply();

        } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond", time);
            editor.apply();

        } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            incomingState = false;
            editor.putBoolean("incomming_state", incomingState);
            // The idle branch leaves the timestamp alone, so it keeps the time of the last
            // non-idle broadcast.
            editor.apply();

            String currentState = prefs.getString("current_state", "");
            Boolean serviceEnabled = prefs.getBoolean("service_enabled", false);

            if (currentState.equals("lock") && serviceEnabled == true) {
                Intent lockIntent = new Intent(context, UnlockScreenActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity and cannot
                // start one into an existing task.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(lockIntent);
            }

        }

    }

}
