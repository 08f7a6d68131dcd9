package com.belteza.main.main;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver. While it is active the keypad screens may call lockNow; its policy
 * (force-lock) is in res/xml/device_admin.xml.
 */
public class PDAM extends DeviceAdminReceiver {
}
