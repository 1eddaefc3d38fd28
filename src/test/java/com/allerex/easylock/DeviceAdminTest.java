/*
 * Robolectric tests for the device admin path: the explanation screen's button, how
 * DeviceAdminAddActivity handles its admin request, and the receiver declared for admin
 * broadcasts. returnFromAdminRequest runs the admin activity through setup, checks the request it
 * starts, and replies RESULT_OK. Whether the admin was set active beforehand on the shadow policy
 * manager decides what the activity then does. Lock state and log lines are read through helpers
 * shared with LockScreenActivityTest, and RefusingPolicyManager makes lockNow throw.
 */
package com.allerex.easylock;

import static com.allerex.easylock.LockScreenActivityTest.locked;
import static com.allerex.easylock.LockScreenActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.allerex.easylock.broadcastreceiver.LockScreenAdmin;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The way to device admin: the explanation, the admin request and the receiver it grants.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest
{
  /**
   * JUnit makes a new instance for each test method, so these fields are rebuilt every time; the
   * policy manager is the one whose shadow the tests mark the admin active on.
   */
  private final Application application = RuntimeEnvironment.getApplication();
  private final ComponentName admin = new ComponentName(this.application, LockScreenAdmin.class);
  private final DevicePolicyManager policyManager = this.application.getSystemService(DevicePolicyManager.class);

  /**
   * The reply is always RESULT_OK with no data, so each test's outcome rests only on whether it
   * made the admin active first; tests that skip setActiveAdmin model a denied request.
   */
  private DeviceAdminAddActivity returnFromAdminRequest()
  {
    DeviceAdminAddActivity activity = Robolectric.buildActivity(DeviceAdminAddActivity.class).setup().get();
    // Takes the intent the activity launched for a result during setup; it must be the add-admin
    // action naming LockScreenAdmin.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
    assertEquals(this.admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    // receiveResult hands the reply straight to the activity's result handling, so the callers'
    // assertions see its effects without idling the looper.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    return activity;
  }

  @Test
  public void explanationReportsResumeAndPauseAndHandsOnToTheAdminRequest()
  {
    // setup runs create, start and resume, so the resume log lines already exist before the click.
    ActivityController<ExplainCantUninstallActivity> controller = Robolectric.buildActivity(ExplainCantUninstallActivity.class).setup();
    controller.get().findViewById(R.id.button_activate).performClick();
    assertEquals(DeviceAdminAddActivity.class.getName(), shadowOf(this.application).getNextStartedActivity().getComponent().getClassName());
    assertTrue(controller.get().isFinishing());
    // Pausing explicitly produces the onPause lines; the explanation activity makes no tracker
    // calls itself, so both lifecycle reports come from its superclass.
    controller.pause();
    for (String tag : new String[] {"Analytics", "StatsReporter"})
    {
      assertTrue(logs(tag).contains("onResume " + this.application.getPackageName()));
      assertTrue(logs(tag).contains("onPause " + this.application.getPackageName()));
    }
  }

  @Test
  public void grantedRequestLocksAndFinishes()
  {
    // Marks the admin active before the reply so the activity treats the request as granted and
    // locks.
    shadowOf(this.policyManager).setActiveAdmin(this.admin);
    assertTrue(returnFromAdminRequest().isFinishing());
    assertTrue(locked());
  }

  @Test
  public void deniedRequestFinishesUnlocked()
  {
    // No admin is active, so a RESULT_OK reply alone does not count as a grant: the activity still
    // finishes, but the keyguard stays unlocked.
    assertTrue(returnFromAdminRequest().isFinishing());
    assertFalse(locked());
  }

  @Test
  @Config(shadows = LockScreenActivityTest.RefusingPolicyManager.class)
  public void refusedLockAfterTheRequestOpensAdminSettingsAndRemovesTheAdmin()
  {
    // The admin is active but lockNow throws, so the activity shows the error toast, opens the
    // system device-admin settings screen and deactivates the admin.
    shadowOf(this.policyManager).setActiveAdmin(this.admin);
    DeviceAdminAddActivity activity = returnFromAdminRequest();
    assertEquals(this.application.getString(R.string.str_lock_error_active_again), ShadowToast.getTextOfLatestToast());
    assertEquals("com.android.settings.DeviceAdminSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertFalse(this.policyManager.isAdminActive(this.admin));
  }

  @Test
  @Config(shadows = LockScreenActivityTest.RefusingPolicyManager.class)
  public void refusedXiaomiLockAfterTheRequestReenablesTheKeyguard()
  {
    shadowOf(this.policyManager).setActiveAdmin(this.admin);
    // Robolectric resets ShadowBuild between tests, so the brand change affects only this test.
    ShadowBuild.setBrand("Xiaomi");
    DeviceAdminAddActivity activity = returnFromAdminRequest();
    // The field is read by name through reflection; its shadow shows the keyguard lock was enabled
    // again after the refused lock.
    ShadowKeyguardManager.ShadowKeyguardLock keyguardLock = Shadow.extract(ReflectionHelpers.getField(activity, "keyguardLock"));
    assertTrue(keyguardLock.isEnabled());
  }

  @Test
  public void lockScreenAdminIsADeviceAdminThatForcesLock() throws Exception
  {
    // Queries the app's own receivers for the admin-enabled broadcast, with meta-data, because
    // DeviceAdminInfo needs that meta-data to parse the policy XML.
    Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(this.application.getPackageName());
    List<ResolveInfo> receivers = this.application.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
    // Only the first match is checked, so the test expects LockScreenAdmin to be listed first for
    // this action.
    assertEquals(LockScreenAdmin.class.getName(), receivers.get(0).activityInfo.name);
    // DeviceAdminInfo throws if the receiver's admin meta-data is missing or malformed, which the
    // throws clause turns into a test failure.
    assertTrue(new DeviceAdminInfo(this.application, receivers.get(0)).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
  }
}
