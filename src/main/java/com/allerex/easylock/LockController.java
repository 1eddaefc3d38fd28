/*
 * Locks the screen at once when the app's device-admin receiver is active, and otherwise opens an
 * explanation screen. For one brand, non-NOTE models disable the keyguard and hand the lock to a
 * LockRunnable posted on the caller's Handler. That runnable re-enables the keyguard afterwards
 * through this controller's keyguardLock field. If locking throws SecurityException, the user is
 * sent to the system admin settings, and the admin is removed before one retry.
 */
package com.allerex.easylock;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.milevio.sdk.StatsReporter;
import com.allerex.easylock.broadcastreceiver.LockScreenAdmin;

public class LockController
{
  /**
   * Package-private so LockRunnable can re-enable the keyguard. It is replaced on every lockScreen
   * call, so a pending runnable re-enables whichever lock was created last.
   */
  KeyguardManager.KeyguardLock keyguardLock;
  private KeyguardManager keyguardManager;
  private final String tag = LockController.class.getSimpleName();

  /**
   * Every activity launched here sets FLAG_ACTIVITY_NEW_TASK, so an application context works as
   * the context argument.
   */
  public final void lockScreen(Context context, Handler handler)
  {
    this.keyguardManager = ((KeyguardManager)context.getSystemService("keyguard"));
    this.keyguardLock = this.keyguardManager.newKeyguardLock(context.getPackageName());
    DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService("device_policy");
    if (policyManager.isAdminActive(new ComponentName(context.getPackageName(), LockScreenAdmin.class.getName())))
    {
      try
      {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
          if ((brand != null) && (brand.contains("Xiaomi")))
          {
            if ((model != null) && (model.contains("NOTE")))
            {
              policyManager.lockNow();
              return;
            }
            // The keyguard stays disabled until the runnable runs about 50 ms later. Returning
            // here skips the synchronous lock and the error handling below, which the runnable
            // repeats on its own.
            if (this.keyguardLock != null)
              this.keyguardLock.disableKeyguard();
            // Lock shortly afterwards; the runnable re-enables the keyguard when done
            handler.postDelayed(new LockRunnable(this, policyManager, context), 50L);
            return;
          }
          // All other brands on API 14 and above lock synchronously.
          policyManager.lockNow();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          policyManager.lockNow();
      }
      catch (SecurityException securityException)
      {
        securityException.printStackTrace();
        Toast.makeText(context, context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
        try
        {
          try
          {
            Intent settingsIntent = new Intent();
            settingsIntent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
          }
          catch (ActivityNotFoundException notFoundException)
          {
            securityException.printStackTrace();
            Toast.makeText(context, context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
          }
          // The admin is removed before lockNow is retried, so any SecurityException from the
          // retry is caught below and only reported by toast.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          {
            policyManager.removeActiveAdmin(new ComponentName(context, LockScreenAdmin.class));
            policyManager.lockNow();
          }
        }
        catch (SecurityException retryException)
        {
          retryException.printStackTrace();
          Toast.makeText(context, context.getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
        }
      }
    }
    else
    {
      // Without active admin, the explanation screen is started and counted as an event. Any
      // failure is logged to both analytics libraries and shown as a short toast.
      try
      {
        Intent intent = new Intent(context, ExplainCantUninstallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        StatsReporter.onEvent(context, "activity_lock_screen");
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        Analytics.reportError(context, exception);
        StatsReporter.reportError(context, exception.getMessage());
        Toast.makeText(context, R.string.error_open_device_admin, Toast.LENGTH_SHORT).show();
      }
    }
  }
}
