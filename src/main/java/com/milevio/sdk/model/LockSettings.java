/*
 * Mutable holder for an enabled flag and a label, with no checks. Until set, enabled is false and
 * label is null.
 */
package com.milevio.sdk.model;

public final class LockSettings
{
  private boolean enabled;
  private String label;

  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final String getLabel()
  {
    return this.label;
  }
}
