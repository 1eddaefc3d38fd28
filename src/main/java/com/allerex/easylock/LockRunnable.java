/*
 * Delayed lock step posted by LockController for the brand workaround. It calls lockNow while the
 * keyguard is disabled, then re-enables the keyguard through the controller's keyguardLock. A
 * SecurityException removes the admin and opens the explanation screen. If that removal throws, it
 * falls back to the system device-admin settings and a retry, as LockController does.
 */
package com.allerex.easylock;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.milevio.sdk.StatsReporter;
import com.allerex.easylock.broadcastreceiver.LockScreenAdmin;

final class LockRunnable
  implements Runnable
{
  /**
   * Held only to reach keyguardLock at the end of run. The controller's field is read when run
   * executes, not when the runnable is built.
   */
  final LockController controller;
  final Context context;
  final DevicePolicyManager policyManager;

  LockRunnable(LockController lockController, DevicePolicyManager devicePolicyManager, Context context)
  {
    this.controller = lockController;
    this.policyManager = devicePolicyManager;
    this.context = context;
  }

  @Override
  public final void run()
  {
    try
    {
      this.policyManager.lockNow();
    }
    catch (SecurityException securityException)
    {
      // LockController posts this runnable only from its API 14 branch, so this check passes for
      // runnables posted there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      {
        try
        {
          // Once removal succeeds, the app is no longer admin, so the next lockScreen call takes
          // the explanation path instead of locking.
          this.policyManager.removeActiveAdmin(new ComponentName(this.context, LockScreenAdmin.class));
          try
          {
            Intent intent = new Intent(this.context, ExplainCantUninstallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            StatsReporter.onEvent(this.context, "activity_lock_screen");
          }
          catch (Exception startException)
          {
            startException.printStackTrace();
            Analytics.reportError(this.context, startException);
            StatsReporter.reportError(this.context, startException.getMessage());
            Toast.makeText(this.context, R.string.error_open_device_admin, Toast.LENGTH_SHORT).show();
          }
        }
        catch (Exception removeException)
        {
          Toast.makeText(this.context, this.context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
          try
          {
            try
            {
              Intent settingsIntent = new Intent();
              settingsIntent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
              settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              this.context.startActivity(settingsIntent);
            }
            catch (ActivityNotFoundException notFoundException)
            {
              notFoundException.printStackTrace();
              Toast.makeText(this.context, this.context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
            }
            // On this path, removal is tried a second time before lockNow is retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
              this.policyManager.removeActiveAdmin(new ComponentName(this.context, LockScreenAdmin.class));
              this.policyManager.lockNow();
            }
          }
          catch (SecurityException retryException)
          {
            retryException.printStackTrace();
            Toast.makeText(this.context, this.context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    // Runs after lockNow succeeds or a SecurityException has been handled, and undoes the
    // disableKeyguard call made in LockController.
    if (this.controller.keyguardLock != null)
      this.controller.keyguardLock.reenableKeyguard();
  }
}
