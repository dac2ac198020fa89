/*
 * Defines string keys that name two location-permission dialog types; each value equals its
 * constant's name.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

public class OOBEConstants {

    public static final String DIALOG_TYPE_REMINDER_LOCATION_PERMISSION = "DIALOG_TYPE_REMINDER_LOCATION_PERMISSION";
    public static final String DIALOG_TYPE_SYSTEM_LOCATION_PERMISSION = "DIALOG_TYPE_SYSTEM_LOCATION_PERMISSION";
}
