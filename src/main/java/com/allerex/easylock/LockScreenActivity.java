/*
 * Launcher and widget entry point. It sets up the stats library, records an icon click, creates a
 * home shortcut once, locks the screen through LockController and finishes at once.
 */
package com.allerex.easylock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.analytics.agent.Analytics;
import com.milevio.sdk.StatsReporter;
import com.milevio.sdk.util.DeviceUtils;

public class LockScreenActivity extends BaseActivity
{
  Handler handler = new Handler();
  LockController lockController;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The stats library is configured, given its server, initialised and started, in that order,
    // before any event is sent below.
    StatsReporter.configure();
    StatsReporter.prepare();
    StatsReporter.setServerUrl("http://stats.example/analysis/index.php?");
    StatsReporter.init(this);
    StatsReporter.setChannel(this, DeviceUtils.getChannel(this));
    StatsReporter.start(this);
    Intent intent = getIntent();
    // A null intent records nothing. Any source other than widget, including a missing extra,
    // counts as an icon click.
    if ((intent != null) && (!"widget".equals(intent.getStringExtra("source"))))
    {
      Analytics.onEvent(getApplicationContext(), "click_icon");
      StatsReporter.onEvent(getApplicationContext(), "click_icon");
    }
    // On first launch, ask the launcher to create a home screen shortcut
    if (getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).getBoolean("isFirst", true))
    {
      Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
      // duplicate false asks the launcher not to add a second shortcut with the same name.
      shortcutIntent.putExtra("duplicate", false);
      shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
      shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
      shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", new Intent(getApplicationContext(), LockScreenActivity.class));
      sendBroadcast(shortcutIntent);
      getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
    }
    this.lockController = new LockController();
    // The application context is passed so the controller and its delayed runnable do not hold
    // this activity, which finishes right after. The handler is bound to this thread's looper.
    this.lockController.lockScreen(getApplicationContext(), this.handler);
    finish();
  }
}
