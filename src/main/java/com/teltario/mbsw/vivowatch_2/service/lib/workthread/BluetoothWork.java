/*
 * Describes one Bluetooth LE request for the work queue: the action to run, the manager that
 * performs it, the target device address, a Bundle of parameters keyed by the string constants
 * here, and a step number for multi-step chains. WorkBaseQueueManager reads these fields back
 * through the getters when a pool thread picks the work up. The integer codes are matched against
 * what that class and the manager expect, so changing a value changes behaviour in both places.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeManager;

public class BluetoothWork extends WorkBase {
    
    /**
     * Data store
     */
    public static final String BLE_LANGUAGE_INDEX = "language_index";
    public static final String BLE_SURFACE_TIME_FORMAT = "surface_time_format";
    public static final String BLE_SERIAL_NUMBER = "serial_number";
    public static final String BLE_FW_VERSION = "firmware_version";
    public static final String BLE_BATTERY = "battery";
    public static final String BLE_DEVICE_ADDRESS = "device_address";
    public static final String BLE_FW_FILE_PATH = "fw_path";
    public static final String BLE_FW_OFFSET = "fw_offset";
    public static final String BLE_ALARM_TIME_MIN = "alarm_time";
    public static final String BLE_ALARM_TIME_HR = "alarm_time_min";
    public static final String BLE_ALARM_TIME = "alarm_time_hr";
    public static final String BLE_ALARM_ENABLE = "alarm_enable";
    
    /**  
     * CMD_MULTI_WRITE_TASK
     * 1 -> Connect
     * 3 -> Set Auth.
     * 5 -> Write
     */
    public static final int CMD_SINGLE_TASK = 0;
    /**
     * Step codes for chained requests: write chains use 1, 3 and 5, and read chains use 2, 4 and
     * 6, with each step dispatching the next on success. Step 0 runs the action once, with no
     * connect or auth first. Any other value matches no branch in WorkBaseQueueManager and does
     * nothing.
     */
    public static final int CMD_MULTI_WRITE_TASK_CONNECT = 1;
    public static final int CMD_MULTI_WRITE_TASK_SETAUTH = 3;
    public static final int CMD_MULTI_WRITE_TASK_DOING = 5;
    public static final int CMD_MULTI_WRITE_TASK_HANG_UP = 7;
    /**
     * CMD_MULTI_READ_TASK
     * 2 -> Connect
     * 4 -> Set Auth.
     * 6 -> Read
     */
    public static final int CMD_MULTI_READ_TASK_CONNECT = 2;
    public static final int CMD_MULTI_READ_TASK_SETAUTH = 4;
    public static final int CMD_MULTI_READ_TASK_DOING = 6;
    public static final int CMD_MULTI_READ_TASK_HANG_UP = 8;
    
    
    /**
     * BluetoothWork Action
     */
    public static final int BLE_ACTION_NONE = 0;
    /**
     * Action ids stored with setActionID. WorkBaseQueueManager acts on scan, connect, disconnect,
     * read and write. Stop-scan and get-devices appear only as action ids in its listener
     * callbacks, and NONE matches no branch.
     */
    public static final int BLE_ACTION_SCAN_DEVICES = 1;
    public static final int BLE_ACTION_CONNECT = 2;
    public static final int BLE_ACTION_DISCONNECT = 3;
    public static final int BLE_ACTION_READ = 4;
    public static final int BLE_ACTION_WRITE = 5;
    public static final int BLE_ACTION_STOP_SCAN_DEVICES = 6;
    public static final int BLE_ACTION_GET_DEVICES = 7;
    
    public static final String BLE_ACTION_STATUS = "action_status";
    public static final String BLE_ACTION_RESULT = "action_result";
    
    /**
     * BLE Scan Time
     */
    public static final String BLE_SCAN_TIME = "scan_time";
    
    /**
     * BLE Read, Write Attr. bundle keys
     */
    public static final String BLE_READ_ATTRIBUTE = "read_attribute";
    public static final String BLE_WRITE_ATTRIBUTE = "write_attribute";
    
    public static final int GET_NONE = 0; 
    /**
     * Read codes, stored in the params bundle under BLE_READ_ATTRIBUTE; the queue manager passes
     * that int back as the data of each read callback.
     */
    public static final int GET_ALARM_CLOCK = 0x81;
    public static final int GET_BATTERY_INFO = 0x82;
    public static final int GET_FIRMWARE_VERSION = 0x83;
    public static final int GET_DEVICE_ID = 0x84;
    public static final int GET_HEALTH_DATA = 0x85;
    public static final int GET_MULTI_ALARM_CLOCK = 0x811;
    
    public static final int SET_NONE = 0;
    /**
     * Write codes, stored in the params bundle under BLE_WRITE_ATTRIBUTE. The queue manager also
     * writes SET_AUTH_KEY in its auth step before every chained read or write, and it returns the
     * caller's code as the data of write callbacks.
     */
    public static final int SET_ALARM_CLOCK = 0x21;
    public static final int SET_MULTI_ALARM_CLOCK = 0x211;
    public static final int SET_WATCH_SURFACE = 0x22;
    public static final int SET_AUTH_KEY = 0x20;
    public static final int SET_CURRENT_TIME = 0x23;
    public static final int SET_NOTIFY_BEGIN = 0x24;
    public static final int SET_CALS_STEPS_PER_DAY = 0x26;
    public static final int SET_RAW_DATA = 0x27;
    public static final int SET_RESET_MEMORY = 0x28;
    public static final int SET_FWUPDATE = 0x29;
    public static final int SET_WATCH_LANGUAGE = 0x32;
    public static final int SET_FW_PROGRESS_DIALOG = 0x30;
    public static final int SET_PHONE_CALL = 0x31;
    public static final int SET_FEATURE_PARAM = 0x33;
    public static final int SET_FEATURE_ACTIVE = 0x34;
    public static final int SET_USER_INFO = 0x35;
    
    /**
     * Notification
     */
    public static final String BLE_NOTIFY_NAME = "notify_name";
    public static final String BLE_PHONE_CALL_NUMBER = "phone_call_number";
    public static final String BLE_PHONE_CALL_MODE = "phone_call_mode"; 
    public static final String BLE_NOTIFY_TITLE = "notify_title";
    public static final String BLE_NOTIFY_SUBTIILE = "notify_subtitle";
    public static final String BLE_NOTIFY_BODY = "notify_body";
    public static final String BLE_NOTIFY_TIME = "notify_time";
    public static final String BLE_SURFACE_STYLE = "surface_style";
    public static final String BLE_USER_ID = "user_id";
    
    /**
     * Check FW Update
     */
    public static final String BLE_FW_UPDATE_PROGRESS_WHOLE_SIZE = "whole_size";
    public static final String BLE_FW_UPDATE_PROGRESS_OFFSET = "progress_offset";
    
    
    public static final String BLE_SET_FEATURE_ID = "feature_id";
    public static final String BLE_SET_FEATURE_PARAM = "feature_param";
    public static final String BLE_SET_FEATURE_IS_ACTIVE = "feature_is_active";
    
    /**
     * Null until setBluetoothLeManager is called; the dispatcher drops a work that has no manager
     * or no params, without any listener callback.
     */
    private BluetoothLeManager mBluetoothLeManager = null;
    /**
     * The device address passed to connect, read and write; nothing here checks it.
     */
    private String mDevice = null;
    private Bundle mBundle = null;
    private int mID;
    /**
     * Defaults to CMD_SINGLE_TASK, so a work whose step is never set runs without connecting or
     * authenticating first.
     */
    private int mStep = 0;
    
    public BluetoothWork() {
        // The bluetooth work id is what makes WorkBaseQueueManager.DoWork cast the work to this
        // class.
        super(WorkBase.WORK_ID_BLUETOOTH);
    }
    
    public void setBluetoothLeManager(BluetoothLeManager mgr) {
        mBluetoothLeManager = mgr;
    }
    
    public BluetoothLeManager getBluetoothLeManager() {
        return mBluetoothLeManager;
    }
    
    public void setParams(Bundle bundle) {
        mBundle = bundle;
    }
    
    public Bundle getParams() {
        return mBundle;
    }
    
    public void setActionID(int id) {
        mID = id;
    }
    
    public int getActionID() {
        return mID;
    }
    
    public void setDevice(String _device) {
        mDevice = _device;
    }
    
    public String getDevice() {
        return mDevice ;
    }
    
    public void setCmdStep(int step) {
        mStep = step;
    }
    
    public int getCmdStep() {
        return mStep;
    }
}
