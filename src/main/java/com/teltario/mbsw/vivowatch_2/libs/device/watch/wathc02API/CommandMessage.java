/*
 * Carries one Bluetooth command request, a fixed ActionId plus an optional payload, from the code
 * that creates it to the code that runs it; EPOUpdateWorker, for example, builds one and adds it
 * to CommandQueue. Each constructor fills at most one payload: a date string or a Bundle, never
 * both. The other payload field stays null. The notification type and enable flag are a separate
 * mutable pair, set after construction through setNotificationProp.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.os.Bundle;

public class CommandMessage {

    // declare the possible bluetooth commands...
    public enum ActionId {
        BT_COMMAND_CHECK_NEW_DATA_AVAILABLE,
        BT_COMMAND_GET_HEALTH_DATA,
        BT_COMMAND_GET_SLEEP_DATA,
        BT_COMMAND_GET_EXERCISE_SUMMARY,
        BT_COMMAND_GET_EXERCISE_DATA,
        BT_COMMAND_GET_VERSION_INFO,
        BT_COMMAND_GET_USER_INFO,
        BT_COMMAND_SET_CALIBRATION_READY,
        BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY,
        BT_COMMAND_GET_DEVICE_PARAMETER,
        BT_COMMAND_GET_DEVICE_FEATURES,
        BT_COMMAND_GET_DEVICE_SERIAL_NUMBER,
        BT_COMMAND_GET_DEVICE_MODEL_ID,
        BT_COMMAND_GET_DEVICE_BATTERY,
        BT_COMMAND_GET_HISTORIC_DATE,
        BT_COMMAND_GET_ALARM,
        BT_COMMAND_GET_MULTI_ALARM,
        BT_COMMAND_GET_PTT,
        BT_COMMAND_GET_PTT_SUMMARY,
        BT_COMMAND_GET_PTT_DATA,
        BT_COMMAND_GET_WATCH_FACE_ID,
        BT_COMMAND_GET_ALL_WATCH_FACE,
        BT_COMMAND_GET_WORLD_CLOCK,
        BT_COMMAND_SET_LANGUAGE,
        BT_COMMAND_SET_MULTIPLE_ALARM,
        BT_COMMAND_SET_NOTIFICATION,
        BT_COMMAND_SET_USER_INFO,
        BT_COMMAND_SET_BACKGROUND_MEASURE,
        BT_COMMAND_SET_CALIBRATION,
        BT_COMMAND_SET_CALS_STEPS,
        BT_COMMAND_SET_DEVICE_SPEED,
        BT_COMMAND_SET_DEVICE_TIME,
        BT_COMMAND_SET_DEVICE_TIME_AHEAD,
        BT_COMMAND_SET_PILL_REMINDER,
        BT_COMMAND_SET_WARNING_HEART_RATE,
        BT_COMMAND_SET_WATCH_FACE_ID,
        BT_COMMAND_SET_GPS_LOCATION,
        BT_COMMAND_SET_WORLD_CLOCK,

        BT_COMMAND_FW_WRITE_CMD,
        BT_COMMAND_FW_TRANSFER_DATA,
        BT_COMMAND_FW_UPDATE,
        BT_COMMAND_EPO_UPDATE_BY_WORKER,
        BT_COMMAND_FW_UPDATE_AFTER_PTT,
        BT_COMMAND_SEND_NOTIFICATION_MSG,

        BT_COMMAND_INIT_FINISH,
        BT_COMMAND_DELETE_WATCH_FACE_ID,
        BT_COMMAND_DELETE_WORLD_CLOCK,

        BT_COMMAND_UNKNOWN

    }

    /**
     * Set once by a constructor and never changed afterwards.
     */
    private ActionId mActionId;

    /**
     * Non-null only when the (ActionId, String) constructor was used with a non-null date; the
     * other constructors leave it null.
     */
    private String mDate;

    /**
     * Non-null only when the (ActionId, Bundle) constructor got a non-null bundle; getData returns
     * this same reference.
     */
    private Bundle mBundle;

    public CommandMessage(ActionId id) {
        mActionId = id;
    }

    public CommandMessage(ActionId id, String date)
    {
        mActionId = id;
        mDate = date;
    }

    public CommandMessage(ActionId id, Bundle bundle)
    {
        mActionId = id;
        mBundle = bundle;
    }

    public ActionId getActionId() {
        return mActionId;
    }

    public String getDate() {
        return mDate;
    }
    public Bundle getData() { return mBundle; }

    /**
     * Default to 0 and false until setNotificationProp is called; the constructors do not touch
     * them.
     */
    private int mNotificationType;
    private boolean mNotificationEnabled;

    /**
     * Both values are set together, so a reader never sees a new type paired with the old flag
     * from this call.
     */
    public void setNotificationProp(int type, boolean enable) {
        mNotificationType = type;
        mNotificationEnabled = enable;
    }

    public int getNotificationTypeProp() { return mNotificationType; }
    public boolean getNotificationEnableProp() { return mNotificationEnabled; }
}
