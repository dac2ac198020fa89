/*
 * Stores and reads raw historic records of watch category 2 via DBTableController, with request
 * settings held in fields that persist across calls. The insert constructor supplies a RawHistoric
 * and a context for executeInsert. Otherwise the no-arg constructor and a putParam overload set
 * the device, query type, start time, first-or-last selector and upload flag for executeQuery or
 * deleteDataByCondition. executeQuery picks one controller call by mQueryType, and executeInsert
 * converts the controller's boolean into a status string and reads it back. Exceptions in the
 * execute methods are logged and end as null or false.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

/**
 * Standalone request for the "raw_historic" table of watch category 2, with its own query, insert
 * and delete flow. Call a putParam overload or the insert constructor before executing, or mContext
 * stays null.
 */
public class DBRequestRawHistoricData {
    private static final String TAG = Tag.Companion.getHEADER() + DBRequestRawHistoricData.class.getSimpleName();

    private final String TABLE_NAME_RAW_HISTORIC = "raw_historic";
    protected final int DeviceCategory_VIVOWATCH_02 = 2;

    private Context mContext = null;
    private RawHistoric mInsertData = null;
    /**
     * Placeholder device ID used by reads and deletes until a putParam overload with a device ID
     * sets one.
     */
    private String mDeviceId = "--";
    /**
     * Drives the switch in executeQuery; an unknown code reads all rows for mDeviceId.
     */
    private int mQueryType = QUERY_TYPE_ALL;
    private int mFirstOrLast = 0;
    private long mStartTime = 0L;
    private boolean mUploadType = false;

    /**
     * Codes accepted by the putParam overloads. UPDATE_UPLOAD_FLAG is also served by executeQuery,
     * although it calls an update method.
     */
    public static final int QUERY_TYPE_ALL = 0;
    public static final int QUERY_TYPE_BY_TIME = 1;
    public static final int QUERY_TYPE_UPLOAD_FLAG = 2;
    public static final int UPDATE_UPLOAD_FLAG = 3;
    public static final int QUERY_TYPE_FIRST_LAST_UPLOAD_DATA = 4;

    public DBRequestRawHistoricData() {}

    public DBRequestRawHistoricData(Context context, RawHistoric insertData) {
        initialInsertData(context, insertData);
    }

    private void initialInsertData(Context context, RawHistoric insertData) {
        mContext = context;
        // The given RawHistoric itself becomes the insert value, so the caller and this request
        // share one object until executeInsert writes it.
        mInsertData = insertData;
        mInsertData.setModelId(insertData.getModelId());
        mInsertData.setDisplayName(insertData.getDisplayName());
        mInsertData.setDeviceId(insertData.getDeviceId());
        mInsertData.setStartTime(insertData.getStartTime());
        mInsertData.setTimezone(insertData.getTimezone());
        mInsertData.setValue(insertData.getValue());
        mInsertData.setNote(insertData.getNote());
        mInsertData.setCommand(insertData.getCommand());
        mInsertData.setFwVersion(insertData.getFwVersion());
        mInsertData.setAppVersion(insertData.getAppVersion());
        mInsertData.setUploadAsus(insertData.getUploadAsus());
    }

    /**
     * Sets the context alone, for inserts or deletes that reuse the current device ID.
     */
    public void putParam(Context context) {
        mContext = context;
    }

    /**
     * Does not touch mDeviceId or mStartTime, so it fits the UPDATE_UPLOAD_FLAG branch, which
     * passes no device ID.
     */
    public void putParam(Context context, int queryType, boolean uploadStatus) {
        mContext = context;
        mQueryType = queryType;
        mUploadType = uploadStatus;
    }

    /**
     * Intended for QUERY_TYPE_BY_TIME. The first-or-last selector and the upload flag stay as they
     * were.
     */
    public void putParam(Context context, String deviceID, int queryType, long startTime) {
        mContext = context;
        mDeviceId = deviceID;
        mQueryType = queryType;
        mStartTime = startTime;
    }

    /**
     * Covers the upload-flag and first-last branches; mStartTime is left unchanged.
     */
    public void putParam(Context context, String deviceID, int queryType, int firstOrLast, boolean uploadStatus) {
        mContext = context;
        mDeviceId = deviceID;
        mQueryType = queryType;
        mFirstOrLast = firstOrLast;
        mUploadType = uploadStatus;
    }

    public Object executeQuery() {
        try {
            Object queryResult;
            // Built fresh from mContext on each call. Any exception in construction or in the
            // chosen call makes the method return null after logging.
            DBTableController dbTableController = new DBTableController(mContext);
            switch (mQueryType) {
                case QUERY_TYPE_ALL :
                    queryResult = dbTableController.ReadRawHistoricDataFromDB(mDeviceId);
                    break;
                case QUERY_TYPE_BY_TIME:
                    // The time branch calls a two-argument overload of the same read method as the
                    // read-all branch, adding mStartTime.
                    queryResult = dbTableController.ReadRawHistoricDataFromDB(mDeviceId, mStartTime);
                    break;
                case QUERY_TYPE_UPLOAD_FLAG:
                    queryResult = dbTableController.ReadRawHistoricDataByUploadCondition(mDeviceId, mFirstOrLast, mUploadType);
                    break;
                case UPDATE_UPLOAD_FLAG:
                    // Passes only mUploadType; mDeviceId is not sent to the controller.
                    queryResult = dbTableController.UpdateAllUploadFromRawHistoricData(mUploadType);
                    break;
                case QUERY_TYPE_FIRST_LAST_UPLOAD_DATA:
                    queryResult = dbTableController.readRawHistoricDataByFirstLastUpload(mDeviceId, mFirstOrLast, mUploadType);
                    break;
                default:
                    queryResult = dbTableController.ReadRawHistoricDataFromDB(mDeviceId);
                    break;
            }
            // The result reaches the caller unchanged either way, since respHandlerOfQuery returns
            // non-null values as given and maps null to null.
            return (queryResult != null ? respHandlerOfQuery(queryResult) : respHandlerOfQuery(null));
        } catch (Exception e) {
            Log.d(TAG, "[executeQuery] ex: " + e.getMessage(), e);
            return null;
        }
    }

    public Object executeInsert() {
        try {
            DBTableController dbTableController = new DBTableController(mContext);
            // WriteToDB gets category 2, the "raw_historic" table name and the held record, and
            // answers with a boolean.
            boolean resp = dbTableController.WriteToDB(getWatchCategory(), getTableName(), getValueFromInsert());
            // A success becomes "OK, TOKEN, Success - Cmd: raw_historic" and then true. A failure
            // becomes "FAILED - Cmd: raw_historic" and then false.
            String tmpContent = (resp ? "OK, TOKEN, Success - Cmd: " + getTableName() : "FAILED - Cmd: " + getTableName());
            return respHandlerOfInsert(tmpContent);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    // Deletes this table's rows stored for mDeviceId
    public boolean deleteDataByCondition() {
        boolean result = false;
        try {
            result = new DBTableController(mContext)
                    .deleteDataByCondition(getWatchCategory(), getTableName(), mDeviceId, false);
            // Returns the controller's flag. When the controller throws, the catch logs it and the
            // initial false is returned.
            return respHandlerOfDelete(result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private Object respHandlerOfQuery(Object queryResult) {
        return queryResponseHandler(queryResult);
    }

    /**
     * Passes the controller's object through untouched; a null input gives null.
     */
    private Object queryResponseHandler(Object queryResult) {
        try {
            if (queryResult != null) {
                queryResult.toString();
                return queryResult;
            } else
                return null;
        } catch (Exception e) {
            Log.e(TAG, "[queryResponseHandler] " + e.getMessage());
            return null;
        }
    }

    private Object getValueFromInsert() {
        return mInsertData;
    }

    private Object respHandlerOfInsert(String response) {
        return insertResponseHandler(response);
    }

    /**
     * Only a substring match on "OK" yields true. Other text is parsed as JSON to log a status and
     * a reason, and the non-JSON failure text from executeInsert throws and is logged before false
     * is returned.
     */
    private boolean insertResponseHandler(String response) {
        try {
            Log.d(TAG, "[insertResponseHandler] response = " + response);
            if(response.contains("OK")) {
                return true;
            } else {
                JSONObject respJByTagDBCmd = new JSONObject(response);
                String viewStatus = respJByTagDBCmd.optString("status");
                String failedReason = respJByTagDBCmd.optString("reason");
                String errorMsg = String.format("Failed. Status: %s, Reason: %s", viewStatus, failedReason);
                Log.d(TAG, errorMsg);
            }
        } catch (Exception e) {
            Log.e(TAG, "[insertResponseHandler] " + e.getMessage());
        }
        return false;
    }

    private boolean respHandlerOfDelete(boolean deleteResult) {
        return deleteResponseHandler(deleteResult);
    }

    private boolean deleteResponseHandler(boolean deleteResult) {
        if (deleteResult)
            return true;
        else
            return false;
    }

    private String getTableName() {
        return TABLE_NAME_RAW_HISTORIC;
    }

    /**
     * Category 2 is handed to WriteToDB and to deleteDataByCondition as the watch category.
     */
    private int getWatchCategory() {
        return DeviceCategory_VIVOWATCH_02;
    }
}
