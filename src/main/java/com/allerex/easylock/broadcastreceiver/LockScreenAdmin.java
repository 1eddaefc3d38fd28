package com.allerex.easylock.broadcastreceiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver that the system grants; its force-lock policy is in res/xml/device_admin.xml.
 */
public class LockScreenAdmin extends DeviceAdminReceiver
{
}
