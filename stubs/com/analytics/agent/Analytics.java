package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Analytics agent, an analytics service whose client and server can't be had
 * here: each call writes one line to the Android log under "Analytics" and nothing is sent.
 */
public final class Analytics
{
  private static final String tag = "Analytics";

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

  public static void reportError(Context context, Throwable error)
  {
    Log.i(tag, "reportError " + error);
  }
}
