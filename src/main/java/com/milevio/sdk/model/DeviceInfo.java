/*
 * Holds identifiers gathered once in the constructor from DeviceUtils and AppUtils, plus the app
 * key and channel passed in. equals and hashCode use the same seven fields: channel, MAC address,
 * IMSI, app key, user ID, device ID and Android ID. uuid and context are ignored, so two instances
 * that differ only in uuid compare equal.
 */
package com.milevio.sdk.model;

import android.content.Context;

import com.milevio.sdk.util.AppUtils;
import com.milevio.sdk.util.DeviceUtils;

public final class DeviceInfo
{
  private String androidId;
  private String appKey;
  private String channel;
  /**
   * Stored, but no method here reads it, and it is left out of equals and hashCode.
   */
  private Context context;
  private String deviceId;
  private String imsi;
  private String macAddress;
  private String userId;
  private String uuid;

  public DeviceInfo(String appKey, String channel, Context context)
  {
    this.appKey = appKey;
    // userId starts null and nothing in this class sets it, so in equals it only matches another
    // null userId.
    this.userId = null;
    this.channel = channel;
    this.context = context;
    // deviceId is read without the context, unlike the other identifiers. equals and hashCode both
    // accept null in any of these fields.
    this.deviceId = DeviceUtils.getDeviceId();
    this.macAddress = DeviceUtils.getMacAddress(context);
    this.imsi = DeviceUtils.getImsi(context);
    this.androidId = DeviceUtils.getAndroidId(context);
    this.uuid = AppUtils.getUuid(context);
  }

  public final String getDeviceId()
  {
    return this.deviceId;
  }

  public final String getMacAddress()
  {
    return this.macAddress;
  }

  public final String getAndroidId()
  {
    return this.androidId;
  }

  public final String getImsi()
  {
    return this.imsi;
  }

  public final String getAppKey()
  {
    return this.appKey;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (getClass() != other.getClass())
      return false;
    DeviceInfo otherInfo = (DeviceInfo)other;
    // Each field pair counts as equal when both are null or equals holds, and the first mismatch
    // returns false.
    if (this.channel == null)
    {
      if (otherInfo.channel != null)
        return false;
    }
    else if (!this.channel.equals(otherInfo.channel))
      return false;
    if (this.macAddress == null)
    {
      if (otherInfo.macAddress != null)
        return false;
    }
    else if (!this.macAddress.equals(otherInfo.macAddress))
      return false;
    if (this.imsi == null)
    {
      if (otherInfo.imsi != null)
        return false;
    }
    else if (!this.imsi.equals(otherInfo.imsi))
      return false;
    if (this.appKey == null)
    {
      if (otherInfo.appKey != null)
        return false;
    }
    else if (!this.appKey.equals(otherInfo.appKey))
      return false;
    if (this.userId == null)
    {
      if (otherInfo.userId != null)
        return false;
    }
    else if (!this.userId.equals(otherInfo.userId))
      return false;
    if (this.deviceId == null)
    {
      if (otherInfo.deviceId != null)
        return false;
    }
    else if (!this.deviceId.equals(otherInfo.deviceId))
      return false;
    if (this.androidId == null)
    {
      if (otherInfo.androidId != null)
        return false;
    }
    else if (!this.androidId.equals(otherInfo.androidId))
      return false;
    return true;
  }

  public final String getUserId()
  {
    return this.userId;
  }

  public final String getChannel()
  {
    return this.channel;
  }

  public final String getUuid()
  {
    return this.uuid;
  }

  @Override
  public final int hashCode()
  {
    // Uses the same fields in the same order as equals, starting from 31, and a null field adds 0.
    // With only channel set, to a string whose hash is h, the result is (31 + h) times 31 to the
    // sixth power, wrapping on int overflow.
    int result = 31 + (this.channel == null ? 0 : this.channel.hashCode());
    result = 31 * result + (this.macAddress == null ? 0 : this.macAddress.hashCode());
    result = 31 * result + (this.imsi == null ? 0 : this.imsi.hashCode());
    result = 31 * result + (this.appKey == null ? 0 : this.appKey.hashCode());
    result = 31 * result + (this.userId == null ? 0 : this.userId.hashCode());
    result = 31 * result + (this.deviceId == null ? 0 : this.deviceId.hashCode());
    result = 31 * result + (this.androidId == null ? 0 : this.androidId.hashCode());
    return result;
  }
}
