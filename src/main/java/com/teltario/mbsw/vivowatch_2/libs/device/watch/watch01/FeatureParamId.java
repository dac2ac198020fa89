/*
 * Parameter identifiers, each paired with a fixed integer code that getValue returns.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

public enum FeatureParamId
{
  WARNING_HEART_RATE(0x01),
  WALKING_STRIDE_LENGTH(0x02),
  PERCENTAGE_FOR_RUNNING_DISTANCE(0x03);

  private final int mValue;

  private FeatureParamId(int value)
  {
    mValue = value;
  }

  public int getValue()
  {
    return mValue;
  }
}
