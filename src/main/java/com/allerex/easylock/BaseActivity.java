/*
 * Base activity whose pause and resume callbacks pass the application context to two analytics
 * libraries, so any subclass gets session tracking just by extending it.
 */
package com.allerex.easylock;

import android.app.Activity;
import android.os.Bundle;

import com.analytics.agent.Analytics;
import com.milevio.sdk.StatsReporter;

public class BaseActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Both libraries are told after the platform callback has run, and in the same order on pause
    // and on resume.
    Analytics.onPause(getApplicationContext());
    StatsReporter.onPause(getApplicationContext());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Analytics.onResume(getApplicationContext());
    StatsReporter.onResume(getApplicationContext());
  }
}
