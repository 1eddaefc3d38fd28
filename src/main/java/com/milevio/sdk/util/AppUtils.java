/*
 * Gives the app one random identifier per install. The first call generates it and stores it in
 * the private "config" preferences, and every later call returns that stored value.
 */
package com.milevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install values of the app, kept in its "config" preferences.
 */
public final class AppUtils
{
  public static String getUuid(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    String uuid = preferences.getString("uuid", null);
    if (uuid == null)
    {
      uuid = UUID.randomUUID().toString();
      // commit writes synchronously, so the value is stored before it is returned.
      preferences.edit().putString("uuid", uuid).commit();
    }
    return uuid;
  }
}
