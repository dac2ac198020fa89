package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

/**
 * Feature switch identifiers, each carrying a fixed integer code from 1 to 5 that getValue
 * returns.
 */
public enum FeatureSwitchId
{
  GLOBAL_VIBRATION(0x01),
  WALK_REMINDER(0x02),
  INCOMING_NOTIFICATION(0x03),
  MESSAGE_NOTIFICATION(0x04),
  HRV_SWITCH(0x05);

  private final int value;

  private FeatureSwitchId(final int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }
}
