/*
 * Checks DeviceInfo equality. Two snapshots built with the same two strings on one device are
 * equal, hash alike and share the stored install UUID, and changing either constructor string
 * breaks equality.
 */
package com.milevio.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Snapshots of one device taken through DeviceUtils and AppUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
  @Test
  public void snapshotsOfOneDeviceAreEqualUnlessChannelOrAppKeyDiffer()
  {
    Application application = RuntimeEnvironment.getApplication();
    DeviceInfo first = new DeviceInfo("key", "default", application);
    DeviceInfo second = new DeviceInfo("key", "default", application);
    assertEquals(first, second);
    // Equal objects must hash alike under the equals contract, so both are checked together.
    assertEquals(first.hashCode(), second.hashCode());
    // Both snapshots read the one UUID that AppUtils stores on first use, so it matches.
    assertEquals(first.getUuid(), second.getUuid());
    assertNotEquals(first, new DeviceInfo("key", "other", application));
    assertNotEquals(first, new DeviceInfo("other", "default", application));
  }
}
