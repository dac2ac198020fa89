package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_01;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

/**
 * Base for watch-01 database requests. Subclasses supply the table, category, insert data and
 * response handlers. A new DBTableController is made for each call.
 */
public abstract class DBRequestBase_watch01
{
	private final String LOG_TAG = "VivoWatch2_" + DBRequestBase_watch01.class.getSimpleName();

	/* Const */
	protected final int DeviceCategory_VIVOWATCH_01 = 1;
	protected final String TABLE_NAME_DAIRY01 = "_TableName01_Daily";

	/* Member */
	private Context mContext = null;
	private String mCmd = "GetCmd_None";
	protected long mBeginTime = -1;
	private long mEndTime = -1;
	protected int mDataType = -1;
	private int mSumDataType = -1;
	private boolean mUpload = false;

	/**
	 * Sets only the context. The command stays "GetCmd_None" and both times stay -1 unless the
	 * full overload is called.
	 */
	public void putParam(Context context)
	{
		mContext = context;
	}

	public void putParam(Context context, String cmd, int dataType, int sumDataType, long begin_time, long end_time, boolean up)
	{
		mContext = context;
		mCmd = cmd;
		mDataType = dataType;
		mSumDataType = sumDataType;
		mBeginTime = begin_time;
		mEndTime = end_time;
		mUpload = up;
	}

    /**
	 * Execute QUERY db function
	 *
	 * @return Array of data or null
	 */
	public Object executeQuery()
	{
		// Exceptions are logged and swallowed, so a null result can mean either no data or a
		// failure.
		Object return_object = null;
		try {
			DBTableController mDBTableController = new DBTableController(mContext);
			Object objRseponse = mDBTableController.ReadDataFromDB(getDeviceID(),
                                                                   getWatchCategory(),
                                                                   getTableName(),
                                                                   mCmd,
                                                                   mDataType,
                                                                   mSumDataType,
                                                                   mBeginTime,
                                                                   mEndTime,
                                                                   -1,
                                                                   mUpload);

			// The query handler runs even when the controller returns nothing, so subclasses must
			// accept a null response.
			return_object = objRseponse != null ?
                    respHandlerOfQuery(objRseponse) : respHandlerOfQuery(null);

		} catch (Exception ex) {
			Log.d(LOG_TAG, "[executeQuery] ex: " + ex.getMessage(), ex);
		}
		return return_object;
	}

	/**
	 * Execute INSERT db function
	 *
	 * @return result of the insert response handler, or null on error
	 */
	public Object executeInsert()
	{
		try {
			DBTableController mDBTableController = new DBTableController(mContext);
			boolean bResult = mDBTableController.WriteToDB(getWatchCategory(),
                                                           getTableName(),
                                                           getValueFromInsert());
            // Subclass handlers detect success by looking for "OK" in this text.
            String response = bResult ?
                    "OK, TOKEN, Success - Cmd: " + getTableName() :
                    "FAILED - Cmd: " + getTableName();
			return respHandlerOfInsert(response);

		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Get paired watch serial number.
	 *
	 * @return String
	 */
	private String getDeviceID()
	{
		// This stays null when no context is set or the config lookup throws. The query still runs
		// with a null ID.
		String deviceSerialNumber = null;
		try{
			if (mContext != null) {
                UserConfigs uc = UserConfigs.getInstance();
                deviceSerialNumber = uc.getPairedWatchSerialNumber();
            }
		}
		catch (Exception e){
			LogHelper.e(LOG_TAG,"[getDeviceID] error = " + e.toString());
		}
		return deviceSerialNumber;
	}

	/**
	 * Get table name
	 *
	 * @return String
	 */
	protected abstract String getTableName();

	/**
	 * Get watch category
	 *
	 * @return int
	 */
	protected abstract int getWatchCategory();

	/**
	 * Get data from insert db request
	 *
	 * @return Object (array of your requset record)
	 */
	protected abstract Object getValueFromInsert();

	/**
	 * Get data for query db request
	 *
	 * @return Object (array of your requset record)
	 */
	protected abstract Object getValueFromQuery();

	/**
	 * Response handler for INSERT db request
	 *
	 * @return true/false if success/fail
	 */
	protected abstract Object respHandlerOfInsert(String response);

	/**
	 * Response handler for QUERY db request
	 *
	 * @return Object (array of your requset record)
	 */
	protected abstract Object respHandlerOfQuery(Object response);
}
