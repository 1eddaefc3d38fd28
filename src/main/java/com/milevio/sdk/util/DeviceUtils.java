/*
 * Reads device identifiers and the app's install channel as strings. The channel, MAC and
 * subscriber lookups turn a missing source or a refused permission into null instead of throwing.
 */
package com.milevio.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device's identifiers and the app's channel. An identifier that Android refuses is null.
 */
public final class DeviceUtils
{
  public static String getChannel(Context context)
  {
    try
    {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // A manifest with no meta-data gives a null bundle, so it is checked before reading the
      // CHANNEL key; a bundle without that key also yields null.
      return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString("CHANNEL");
    }
    catch (PackageManager.NameNotFoundException exception)
    {
      return null;
    }
  }

  public static String getDeviceId()
  {
    return Build.SERIAL;
  }

  public static String getMacAddress(Context context)
  {
    try
    {
      WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      // Without Wi-Fi state access the system throws SecurityException, which is mapped to null
      // below.
      return wifiManager.getConnectionInfo().getMacAddress();
    }
    catch (SecurityException exception)
    {
      return null;
    }
  }

  public static String getImsi(Context context)
  {
    try
    {
      // Reading the subscriber id needs phone-state permission; without it the call throws
      // SecurityException, caught and returned as null.
      return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
    catch (SecurityException exception)
    {
      return null;
    }
  }

  public static String getAndroidId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
