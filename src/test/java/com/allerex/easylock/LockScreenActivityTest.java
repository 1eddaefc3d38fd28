/*
 * Robolectric tests that start the app through its launcher intent and follow what
 * LockScreenActivity and its LockController do. They cover locking with an active admin, counting
 * icon clicks, posting the install-shortcut broadcast once, and sending a user without admin to
 * the explanation screen. They also cover the lock deferred on one brand and recovery when lockNow
 * is refused. The static helpers and RefusingPolicyManager are also imported by DeviceAdminTest.
 * Lock state is read from the shadow keyguard, and tracker activity from log lines under each
 * tracker's tag.
 */
package com.allerex.easylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.allerex.easylock.broadcastreceiver.LockScreenAdmin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the launcher does and follows LockController and LockRunnable.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest
{
  private final Application application = RuntimeEnvironment.getApplication();
  private final ComponentName admin = new ComponentName(this.application, LockScreenAdmin.class);

  /** A device policy manager that refuses every lock. */
  @Implements(DevicePolicyManager.class)
  public static class RefusingPolicyManager extends ShadowDevicePolicyManager
  {
    /**
     * Active only in tests configured with this shadow; the admin can still be set active, so the
     * code reaches the lock call and goes down its SecurityException path.
     */
    @Override
    @Implementation
    protected void lockNow()
    {
      throw new SecurityException("refused");
    }
  }

  /**
   * Gathers, in order, the message text of every line logged under the tag in the current test;
   * the trackers write one line per call, so tests match whole messages such as onEvent
   * click_icon.
   */
  static List<String> logs(String tag)
  {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      messages.add(item.msg);
    return messages;
  }

  private void grantAdmin()
  {
    // Makes LockScreenAdmin active on the shadow policy manager, as if the user had granted device
    // admin.
    shadowOf(this.application.getSystemService(DevicePolicyManager.class)).setActiveAdmin(this.admin);
  }

  /**
   * Static and built from the current application so DeviceAdminTest can import it; the tests take
   * a locked keyguard as proof that a lock went through.
   */
  static boolean locked()
  {
    return RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class).isKeyguardLocked();
  }

  /**
   * Resolves the launcher entry from the manifest instead of naming the class, so the cast to
   * LockScreenActivity fails if another activity is the launcher; the unchecked Class cast is why
   * the warning is suppressed.
   */
  @SuppressWarnings("unchecked")
  private LockScreenActivity launch(String source) throws Exception
  {
    Intent intent = this.application.getPackageManager().getLaunchIntentForPackage(this.application.getPackageName());
    // The source extra tells the activity where the launch came from; the tests pass null for a
    // tap on the icon and widget for a widget launch.
    intent.putExtra("source", source);
    Class<? extends Activity> activityClass = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
    return (LockScreenActivity)Robolectric.buildActivity(activityClass, intent).setup().get();
  }

  /**
   * Counts only install-shortcut broadcasts sent through the application; any other broadcasts are
   * ignored.
   */
  private int shortcutBroadcasts()
  {
    int count = 0;
    for (Intent intent : shadowOf(this.application).getBroadcastIntents())
      if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
        count++;
    return count;
  }

  @Test
  public void launchWithAdminLocksCountsTheClickAndMakesTheShortcutOnce() throws Exception
  {
    grantAdmin();
    LockScreenActivity activity = launch(null);
    assertTrue(locked());
    assertTrue(activity.isFinishing());
    assertTrue(logs("Analytics").contains("onEvent click_icon"));
    assertTrue(logs("StatsReporter").contains("onEvent click_icon"));
    // One broadcast after the first launch and still one after the second shows the shortcut is
    // not requested again on later launches.
    assertEquals(1, shortcutBroadcasts());
    launch(null);
    assertEquals(1, shortcutBroadcasts());
  }

  @Test
  public void launchFromTheWidgetIsNoIconClick() throws Exception
  {
    // The admin is granted so the launch takes the normal lock path, and only the source differs
    // from the icon test.
    grantAdmin();
    launch("widget");
    assertFalse(logs("Analytics").contains("onEvent click_icon"));
    assertFalse(logs("StatsReporter").contains("onEvent click_icon"));
  }

  @Test
  public void launchWithoutAdminOpensTheExplanation() throws Exception
  {
    // Without grantAdmin the admin is inactive, so the activity does not lock; it starts the
    // explanation screen and logs activity_lock_screen.
    launch(null);
    assertFalse(locked());
    assertEquals(ExplainCantUninstallActivity.class.getName(), shadowOf(this.application).getNextStartedActivity().getComponent().getClassName());
    assertTrue(logs("StatsReporter").contains("onEvent activity_lock_screen"));
  }

  @Test
  public void explanationThatCannotStartIsReportedAndToasted()
  {
    // A context whose startActivity always throws lets the test drive LockController into its
    // failure path without an activity.
    ContextWrapper context = new ContextWrapper(this.application)
    {
      @Override
      public void startActivity(Intent intent)
      {
        throw new ActivityNotFoundException("no explanation");
      }
    };
    // No admin is active here, so lockScreen tries to open the explanation and has to handle the
    // ActivityNotFoundException.
    new LockController().lockScreen(context, new Handler(Looper.getMainLooper()));
    assertEquals(this.application.getString(R.string.error_open_device_admin), ShadowToast.getTextOfLatestToast());
    // The two trackers log the error differently: this one gets the exception's toString with its
    // class name, while the other gets only the message.
    assertTrue(logs("Analytics").contains("reportError android.content.ActivityNotFoundException: no explanation"));
    assertTrue(logs("StatsReporter").contains("reportError no explanation"));
    // The event is missing here but present when the explanation does start, so it is logged only
    // after a successful start.
    assertFalse(logs("StatsReporter").contains("onEvent activity_lock_screen"));
  }

  @Test
  public void xiaomiDisablesTheKeyguardAndLocks50MillisecondsLater() throws Exception
  {
    grantAdmin();
    // Brand and model are set before the launch because the lock path depends on them; this model
    // takes the deferred path.
    ShadowBuild.setBrand("Xiaomi");
    ShadowBuild.setModel("MI 6");
    LockScreenActivity activity = launch(null);
    // The test reads the controller's keyguardLock directly to check that it is disabled before
    // the lock and enabled again afterwards.
    ShadowKeyguardManager.ShadowKeyguardLock keyguardLock = Shadow.extract(activity.lockController.keyguardLock);
    assertFalse(keyguardLock.isEnabled());
    // Right after launch the keyguard lock is disabled but nothing is locked yet, because the lock
    // is posted to the main looper.
    assertFalse(locked());
    // The paused main looper runs only tasks due within 50 ms, so this both runs the posted lock
    // and bounds its delay: a delay over 50 ms would leave locked() false.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertTrue(locked());
    // The keyguard lock is enabled again in the same deferred step that locks.
    assertTrue(keyguardLock.isEnabled());
  }

  @Test
  public void xiaomiNoteLocksAtOnce() throws Exception
  {
    grantAdmin();
    ShadowBuild.setBrand("Xiaomi");
    // Same brand, but this NOTE model locks at once, so the test asserts without idling the
    // looper.
    ShadowBuild.setModel("Redmi NOTE 8");
    launch(null);
    assertTrue(locked());
  }

  @Test
  @Config(shadows = RefusingPolicyManager.class)
  public void refusedLockOpensAdminSettingsAndRemovesTheAdmin() throws Exception
  {
    grantAdmin();
    launch(null);
    // With the lock refused immediately, the recovery shows the activate-again toast, opens the
    // system device-admin settings screen and deactivates the admin.
    assertEquals(this.application.getString(R.string.str_lock_error_active_again), ShadowToast.getTextOfLatestToast());
    assertEquals("com.android.settings.DeviceAdminSettings", shadowOf(this.application).getNextStartedActivity().getComponent().getClassName());
    assertFalse(this.application.getSystemService(DevicePolicyManager.class).isAdminActive(this.admin));
  }

  @Test
  @Config(shadows = RefusingPolicyManager.class)
  public void refusedDeferredLockRemovesTheAdminAndOpensTheExplanation() throws Exception
  {
    grantAdmin();
    // Only the brand is set, and the lock is still deferred; when the posted lock throws after 50
    // ms, the admin is removed and the explanation opens instead of the settings screen used for
    // an immediate refusal.
    ShadowBuild.setBrand("Xiaomi");
    LockScreenActivity activity = launch(null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertFalse(this.application.getSystemService(DevicePolicyManager.class).isAdminActive(this.admin));
    assertEquals(ExplainCantUninstallActivity.class.getName(), shadowOf(this.application).getNextStartedActivity().getComponent().getClassName());
    // The keyguard lock is re-enabled even though the deferred lock failed.
    assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock)Shadow.extract(activity.lockController.keyguardLock)).isEnabled());
  }
}
