/*
 * Runs a service that places a battery view at the top of the screen as an overlay window and
 * keeps its icon and percentage in step with battery broadcasts. onCreate inflates and adds the
 * view, then registers the receiver. onDestroy undoes both, each guarded by its own flag so it is
 * undone at most once. The window type is TYPE_APPLICATION_OVERLAY on Android 8.0 and later and
 * TYPE_PHONE before that. Binding returns null.
 */
package com.belteza.keypad;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kunkun.belteza.R;

@SuppressLint("NewApi")
public class LockSVS extends Service {

    private ImageView batteryIcon;
    private TextView batteryText;
    private final int threshold = 50;
    private Bitmap batteryBitmap;
    private LayoutInflater inflater = null;
    private static View overlayView;
    private boolean visible = false;
    private boolean registered = false;
    private int lastLevel = 0;
    private int lastPlugged = 0;
    private float scale = 0.0f;
    private static int stateCode;

    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * The static overlayView and stateCode are reset whenever a new instance is constructed.
     */
    public LockSVS() {
        overlayView = null;
        stateCode = 0;
    }

    /**
     * Shows the battery view as an overlay at the top of the screen and listens for battery
     * broadcasts; the sticky ACTION_BATTERY_CHANGED fills it at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        inflater = LayoutInflater.from(this);
        overlayView = inflater.inflate(R.layout.lock_battery, null);
        batteryIcon = (ImageView) overlayView.findViewById(R.id.battery_icon);
        batteryText = (TextView) overlayView.findViewById(R.id.battery_text);
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the windows beneath, so the overlay
        // only displays.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, params);
        visible = true;
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registered = true;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the view, so no battery update arrives for a view that
        // has already left the screen.
        if (registered) {
            unregisterReceiver(batteryReceiver);
            registered = false;
        }
        if (visible) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            visible = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    class BatteryReceiver extends BroadcastReceiver
    {
        final LockSVS service;

        BatteryReceiver(LockSVS service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as 0, which counts as unplugged and at the lowest level band.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any nonzero EXTRA_PLUGGED value shows the charging icon, whatever the level.
            if (plugged != 0) {
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery_charging)).getBitmap();
                batteryIcon.setImageBitmap(batteryBitmap);
                // EXTRA_SCALE is not read, so the level is shown as it arrives, for example "60%".
                batteryText.setText(""+level + "%");
            }
            else if (level < 25) {
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery1)).getBitmap();
                batteryIcon.setImageBitmap(batteryBitmap);
                batteryText.setText(""+level + "%");

            } else if (level >= 25 && level < 50) {
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery2)).getBitmap();
                batteryIcon.setImageBitmap(batteryBitmap);
                batteryText.setText(""+level + "%");
            }else  if (level >= 50 && level < 75) {
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery3)).getBitmap();
                batteryIcon.setImageBitmap(batteryBitmap);
                batteryText.setText(""+level + "%");
            }else  {
                batteryBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.battery4)).getBitmap();
                batteryIcon.setImageBitmap(batteryBitmap);
                batteryText.setText(""+level + "%");
            }
        }
    }
}
