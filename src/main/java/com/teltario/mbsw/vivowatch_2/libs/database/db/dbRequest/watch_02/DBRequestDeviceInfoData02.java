/*
 * Inserts, queries and deletes the device_info row for watch category 2, which holds one
 * DeviceInfo02 record of firmware versions and device settings. The constructor with data stores
 * the context and the record that executeInsert writes. putParam sets the context and the device
 * ID that executeQuery and deleteDataByCondition use. Each execute method creates a
 * DBTableController from the stored context, logs exceptions, and converts the controller's result
 * into a boolean or a DeviceInfo02 object.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestDeviceInfoData02 {
    private static final String TAG = Tag.Companion.getHEADER() + DBRequestDeviceInfoData02.class.getSimpleName();

    private final String TABLE_NAME_DEVICE_INFO = "device_info";
    protected final int DeviceCategory_VIVOWATCH_02 = 2;

    private Context mContext = null;
    private DeviceInfo02 mInsertData = null;
    /**
     * No constructor sets this, so reads and deletes use "--" until putParam(context, deviceId) is
     * called, even when the insert record carries its own device ID.
     */
    private String mDeviceId = "--";

    public DBRequestDeviceInfoData02() {
    }

    /**
     * The context is stored here, so execute calls can run without a separate putParam call.
     */
    public DBRequestDeviceInfoData02(Context context,
                                     DeviceInfo02 data) {
        mContext = context;
        initialInsertData(context, data);

    }

    private void initialInsertData(Context context, DeviceInfo02 data) {
        // Stores a reference to the caller's record; the setters below read from and write to that
        // same object, leaving its values as they were, and a null data throws
        // NullPointerException out of the constructor.
        mInsertData = data;
        mInsertData.setDeviceId(data.getDeviceId());
        mInsertData.setMcuFwVersion(data.getMcuFwVersion());
        mInsertData.setMcuBootLoaderVersion(data.getMcuBootLoaderVersion());
        mInsertData.setBleFwVersion(data.getBleFwVersion());
        mInsertData.setBleBootLoaderVersion(data.getBleBootLoaderVersion());
        mInsertData.setGpsFwVersion(data.getGpsFwVersion());
        mInsertData.setGpsEpoVersion(data.getGpsEpoVersion());
        mInsertData.setTouchFwVersion(data.getTouchFwVersion());
        mInsertData.setTouchCfgVersion(data.getTouchCfgVersion());
        mInsertData.setFontPackageVersion(data.getFontPackageVersion());
        mInsertData.setDisplayLanguage(data.getDisplayLanguage());
        mInsertData.setHrMeasurementPeriod(data.getHrMeasurementPeriod());
        mInsertData.setBpMeasurementPeriod(data.getBpMeasurementPeriod());
        mInsertData.setDisplayTimeOffset(data.getDisplayTimeOffset());
        mInsertData.setNotifyVibration(data.getNotifyVibration());
        mInsertData.setTimeToMoveReminder(data.getTimeToMoveReminder());
        mInsertData.setCallNotify(data.getCallNotify());
        mInsertData.setMessageNotify(data.getMessageNotify());
        mInsertData.setStepReachedNotify(data.getStepReachedNotify());
        mInsertData.setCaloriesReachedNotify(data.getCaloriesReachedNotify());
    }

    public void putParam(Context context) {
        mContext = context;
    }

    public void putParam(Context context,
                         String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
    }

    public Object executeQuery() {
        try {
            DBTableController mDBTableController = new DBTableController(mContext);

            // The read is keyed only by mDeviceId; the table name and category constants are not
            // passed here.
            Object mObject = mDBTableController.ReadDeviceInfoDataFromDB(mDeviceId);
            if (mObject != null)
                return respHandlerOfQuery(mObject);
            else
                return respHandlerOfQuery(null);
        } catch (Exception ex) {
            Log.d(TAG, "[executeQuery] ex: " + ex.getMessage(), ex);
        }

        return null;

    }

    public Object executeInsert() {
        try {
            DBTableController mDBTableController = new DBTableController(mContext);

            // WriteToDB gets category 2, device_info and the stored record; the boolean becomes
            // "OK, TOKEN, Success - Cmd: device_info" or "FAILED - Cmd: device_info" on the next
            // line.
            boolean mRtn = mDBTableController.WriteToDB(getWatchCategory(), getTableName(), getValueFromInsert());
            Object mObject = respHandlerOfInsert(((mRtn == true) ? ("OK, TOKEN, Success - Cmd: " + getTableName()) : ("FAILED - Cmd: " + getTableName())));

            return mObject;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        // Null means an exception, which differs from the false that insertResponseHandler returns
        // for a failed write.
        return null;

    }

    public boolean deleteDataByCondition() {
        boolean rtn = false;

        try {
            DBTableController mDBTableController = new DBTableController(mContext);

            // Deletes the device_info rows for mDeviceId, with the last flag fixed at false.
            rtn = mDBTableController.deleteDataByCondition(getWatchCategory(), getTableName(), mDeviceId, false);
            return respHandlerOfDelete(rtn);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        // Reached only after an exception; rtn is still false because the calls that can throw run
        // before it is assigned.
        return rtn;

    }

    /**
     * Get the data from child which query from database.
     *
     * @return
     */
    private Object respHandlerOfQuery(Object mObject) {
        return queryResponseHandler(mObject);
    }

    private Object queryResponseHandler(Object mObject) {

        if (mObject == null) {
            return null;
        }

        try {
            // Debugging: Covert to String, for debugging usage !!!
            mObject.toString();

            // Expects a single DeviceInfo02 rather than an array as for alarm settings; any other
            // type throws ClassCastException and the catch returns null.
            DeviceInfo02 mData = (DeviceInfo02) mObject;

            return mData;
        } catch (Exception ex) {
            Log.e(TAG, "[queryResponseHandler] " + ex.getMessage());
        }

        return null;

    }

    /**
     * Get the data from child which want to write into database.
     *
     * @return
     */
    private Object getValueFromInsert() {
        return mInsertData;
    }

    /**
     * Convert to value of child's insert method.
     *
     * @return
     */
    private Object respHandlerOfInsert(String response) {
        return insertResponseHandler(response);
    }

    private boolean insertResponseHandler(String response) {

        try {
            Log.d(TAG, "[insertResponseHandler] response = " + response);

            // True only for text containing "OK"; a null response throws NullPointerException into
            // the catch and gives false.
            if (response.contains("OK")) {
                return true;
            } else {
//				>> error sample <<
//				{
//				  "status" : "error",
//				  "reason" : "The file name cannot be duplicated .",
//				  "mac" : "AB:CD:EF:98:76:54"
//				}
                JSONObject jObj = new JSONObject(response);
                // Reached only when the response parsed as JSON; the FAILED text from
                // executeInsert does not parse, so it goes to the catch instead, and optString
                // gives empty strings for absent keys.
                String status = jObj.optString("status");
                String reason = jObj.optString("reason");

                Log.d(TAG, String.format("Failed. Status: %s, Reason: %s", status, reason));
            }

        } catch (Exception ex) {
            Log.e(TAG, "[insertResponseHandler] " + ex.getMessage());
        }

        return false;

    }

    private boolean respHandlerOfDelete(boolean rtn) {
        return deleteResponseHandler(rtn);
    }

    private boolean deleteResponseHandler(boolean rtn) {
        // The result always equals rtn: true passes through and false falls to the final return.
        if (rtn == true)
            return rtn;

        return false;
    }

    /**
     * Get the table name of this class which you want to insert data into.
     *
     * @return
     */
    private String getTableName() {
        return TABLE_NAME_DEVICE_INFO;
    }

    /**
     * Get the watch category of TABLE_NAME which you want to insert data into.
     *
     * @return
     */
    private int getWatchCategory() {
        return DeviceCategory_VIVOWATCH_02;
    }
}
