package com.milevio.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StatsReporter client, a stats service whose server can't be had here: each
 * call writes one line to the Android log under "StatsReporter"; nothing contacts the server URL.
 */
public final class StatsReporter
{
  private static final String tag = "StatsReporter";

  public static void configure()
  {
    Log.i(tag, "configure");
  }

  public static void prepare()
  {
    Log.i(tag, "prepare");
  }

  public static void setServerUrl(String serverUrl)
  {
    Log.i(tag, "setServerUrl " + serverUrl);
  }

  public static void init(Context context)
  {
    Log.i(tag, "init " + context.getPackageName());
  }

  public static void setChannel(Context context, String channel)
  {
    Log.i(tag, "setChannel " + channel);
  }

  public static void start(Context context)
  {
    Log.i(tag, "start " + context.getPackageName());
  }

  public static void onPause(Context context)
  {
    Log.i(tag, "onPause " + context.getPackageName());
  }

  public static void onResume(Context context)
  {
    Log.i(tag, "onResume " + context.getPackageName());
  }

  public static void onEvent(Context context, String eventId)
  {
    Log.i(tag, "onEvent " + eventId);
  }

  public static void reportError(Context context, String error)
  {
    Log.i(tag, "reportError " + error);
  }
}
