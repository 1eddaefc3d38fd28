/*
 * Asks the user to activate the app's device-admin receiver, then locks the screen and closes
 * itself once the system screen returns. onCreate builds a keyguard lock and sends the activation
 * request. onActivityResult then checks admin status again instead of reading the result code, and
 * locks with a per-brand workaround. If locking is refused, it falls back to the system admin
 * settings screen.
 */
package com.allerex.easylock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.allerex.easylock.broadcastreceiver.LockScreenAdmin;

public class DeviceAdminAddActivity extends Activity
{
  private static final String tag = DeviceAdminAddActivity.class.getSimpleName();
  /**
   * Created in onCreate and used only around lockNow for the brand workaround; each use is
   * null-checked.
   */
  private KeyguardManager.KeyguardLock keyguardLock;
  private KeyguardManager keyguardManager;

  /**
   * Runs for any request code and result code. Success is judged only by isAdminActive, so a
   * cancelled request just finishes without locking.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    DevicePolicyManager policyManager = (DevicePolicyManager)getSystemService("device_policy");
    ComponentName adminComponent = new ComponentName(getPackageName(), LockScreenAdmin.class.getName());
    if (policyManager.isAdminActive(adminComponent))
    {
      try
      {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        // Below API 14 the brand check is skipped, and below API 8 nothing is locked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
          // Xiaomi devices other than the NOTE series need the keyguard disabled around the lock call
          if ((brand != null) && (brand.contains("Xiaomi")))
          {
            // For brand strings containing the checked name, models containing NOTE lock directly
            // and all others disable the keyguard first.
            if ((model != null) && (model.contains("NOTE")))
              policyManager.lockNow();
            else
            {
              if (this.keyguardLock != null)
                this.keyguardLock.disableKeyguard();
              // The finally block restores the keyguard even if lockNow throws, before the
              // SecurityException handler below runs.
              try
              {
                policyManager.lockNow();
              }
              finally
              {
                if (this.keyguardLock != null)
                  this.keyguardLock.reenableKeyguard();
              }
            }
          }
          else
            policyManager.lockNow();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          policyManager.lockNow();
      }
      catch (SecurityException securityException)
      {
        // Locking was refused even though admin is reported active, so the user is told to
        // activate again and the system device-admin settings screen is opened.
        securityException.printStackTrace();
        Toast.makeText(this, getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
        try
        {
          try
          {
            Intent settingsIntent = new Intent();
            settingsIntent.setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
          }
          catch (ActivityNotFoundException notFoundException)
          {
            securityException.printStackTrace();
            Toast.makeText(this, getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
          }
          // After settings is opened, the admin is removed and lockNow is tried again. A second
          // SecurityException is caught below and only shown as a toast.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          {
            policyManager.removeActiveAdmin(new ComponentName(this, LockScreenAdmin.class));
            policyManager.lockNow();
          }
        }
        catch (SecurityException retryException)
        {
          retryException.printStackTrace();
          Toast.makeText(this, getString(R.string.str_lock_error_active_again), Toast.LENGTH_LONG).show();
        }
      }
    }
    // Reached whether or not admin became active and whether or not a caught SecurityException
    // occurred, so the activity closes after the request returns.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ComponentName adminComponent = new ComponentName(getPackageName(), LockScreenAdmin.class.getName());
    // The keyguard lock is created before the request is sent, so it already exists when
    // onActivityResult needs it.
    this.keyguardManager = ((KeyguardManager)getSystemService("keyguard"));
    this.keyguardLock = this.keyguardManager.newKeyguardLock(getPackageName());
    try
    {
      // The request carries the receiver component and an explanation string for the system
      // screen. Request code 1 is not checked on return.
      Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
      intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
      intent.putExtra("android.app.extra.ADD_EXPLANATION", getString(R.string.activity_device_admin_reason));
      startActivityForResult(intent, 1);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      Toast.makeText(getApplicationContext(), getString(R.string.error_open_device_admin), Toast.LENGTH_LONG).show();
    }
  }
}
