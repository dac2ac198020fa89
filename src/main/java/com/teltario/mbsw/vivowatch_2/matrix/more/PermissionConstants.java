/*
 * Holds the dialog-type keys that callers pass to PermissionMessageDialog, whose getActionContent
 * compares the key with equals to choose which settings reminder text to show. Each value is the
 * same text as its constant's name.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

public class PermissionConstants {
    /**
     * A key with no branch in getActionContent yields an empty message, so a new constant needs a
     * matching branch there.
     */
    public final static String DIALOG_TYPE_REMINDER_CONTACTS_PHONE_PERMISSION =
            "DIALOG_TYPE_REMINDER_CONTACTS_PHONE_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_CONTACTS_PHONE_CALL_RECORD_PERMISSION =
            "DIALOG_TYPE_REMINDER_CONTACTS_PHONE_CALL_RECORD_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_PERMISSION =
            "DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_CALL_RECORD_PERMISSION =
            "DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_CALL_RECORD_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_SMS_PERMISSION =
            "DIALOG_TYPE_REMINDER_SMS_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_SETTING_APP_NOTIFICATION =
            "DIALOG_TYPE_REMINDER_SETTING_APP_NOTIFICATION";
    public final static String DIALOG_TYPE_REMINDER_CAMERA_PERMISSION =
            "DIALOG_TYPE_REMINDER_CAMERA_PERMISSION";
    public final static String DIALOG_TYPE_REMINDER_STORAGE_PERMISSION =
            "DIALOG_TYPE_REMINDER_STORAGE_PERMISSION";
}
