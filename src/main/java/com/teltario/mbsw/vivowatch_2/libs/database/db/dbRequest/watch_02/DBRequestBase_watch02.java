/*
 * Reads, inserts, deletes and searches rows of watch category 2 tables through DBTableController,
 * and scopes reads and deletes by device ID. Callers set the context and parameters with one of
 * three putParam overloads and then call an execute method; every method builds its own
 * DBTableController from the stored context. Subclasses name the table and convert controller
 * results through the abstract response handlers. Exceptions are logged and become null or false.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public abstract class DBRequestBase_watch02
{
    private final String TAG = Tag.Companion.getHEADER() + DBRequestBase_watch02.class.getSimpleName();

    protected final int DeviceCategory_VIVOWATCH_02 = 2;
    protected final String TABLE_NAME_DAIRY02 = "_TableName02_Daily";
    protected final String TABLE_NAME_GPS02 = "_TableName02_GPS";
    protected final String TABLE_NAME_SYNCDATE02 = "_TableName02_SyncDate";

    /**
     * Protected, unlike most of the other settings, so subclasses can read the context directly.
     */
    protected Context mContext = null;
    private String mCmd = "GetCmd_None";
    protected long mBeginTime = -1;
	private long mEndTime = -1;
    protected int mDataType = -1;
    private int mSumDataType = -1;
    private int mQueryType = -1;
    private boolean mUpload = false;
    /**
     * Device key for reads and deletes; it stays an empty string until a putParam overload that
     * takes deviceID sets it.
     */
    private String mDeviceID = "";

    public void putParam(Context context)
    {
        mContext = context;
    }

	/**
	 * Full query setup; executeQuery passes these values to ReadDataFromDB with deviceID first.
	 */
	public void putParam(Context context, 
                        String cmd,
                        String deviceID,
                        int dataType,
                        int sumDataType,
                        long beginTime,
                        long endTime,
                        int queryType,
                        boolean upload)
    {
		mContext = context;
        mCmd = cmd;
        mDeviceID = deviceID;
        mDataType = dataType;
        mSumDataType = sumDataType;
		mBeginTime = beginTime;
		mEndTime = endTime;
        mQueryType = queryType;
        mUpload = upload;
    }

    /**
     * Setup for deleteDataByCondition, which needs only the context, the device ID and the upload
     * flag; the query settings keep their earlier values.
     */
    public void putParam(Context context,
                         String deviceID,
                         boolean upload)
    {
        mContext = context;
        mDeviceID = deviceID;
        mUpload = upload;
    }
	
	public Object executeQuery()
    {
		try
        {
	    	DBTableController mDBTableController = new DBTableController(mContext);

	    	Object mObject = mDBTableController.ReadDataFromDB( mDeviceID,
	    														getWatchCategory(),
                                                                getTableName(),
                                                                mCmd,
                                                                mDataType,
                                                                mSumDataType,
                                                                mBeginTime,
                                                                mEndTime,
                                                                mQueryType,
                                                                mUpload);
	    	// Both branches defer to respHandlerOfQuery, which receives null when the controller
	    	// returned null.
	    	if (mObject != null)
	    		return respHandlerOfQuery(mObject);
	    	else
	    		return respHandlerOfQuery(null);
		}							
		catch (Exception ex)
		{
			Log.d(TAG, "[executeQuery] ex: " + ex.getMessage(), ex);
		}
		
		return null;

    }
	
	public Object executeInsert()
    {
		try
        {
            DBTableController mDBTableController = new DBTableController(mContext);

            boolean mRtn = mDBTableController.WriteToDB(getWatchCategory(), getTableName(), getValueFromInsert());
            // Encodes the boolean as text: true gives "OK, TOKEN, Success - Cmd: " plus the table
            // name, false gives the FAILED form, and the subclass insert handler parses it.
            Object mObject = respHandlerOfInsert(((mRtn== true)?("OK, TOKEN, Success - Cmd: " + getTableName()):("FAILED - Cmd: " + getTableName())));

            return mObject;
        }
		catch (Exception ex)
		{
			Log.d(TAG, ex.getMessage());
		}
		
		return null;

    }
	
	public boolean deleteDataByCondition()
    {
		boolean rtn = false;

		try
        {
			DBTableController mDBTableController = new DBTableController(mContext);

            // Unlike the alarm and device info requests, this forwards mUpload, so the
            // three-argument putParam sets this flag.
            rtn = mDBTableController.deleteDataByCondition(getWatchCategory(), getTableName(), mDeviceID, mUpload);
            return respHandlerOfDelete(rtn);
        }
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		
		// Reached after an exception; rtn is still false because both calls that can throw run
		// before it is assigned.
		return rtn;

    }

    public Object searchDataByCondition(String condition)
    {
        Object mObject;

        try
        {
            DBTableController mDBTableController = new DBTableController(mContext);
            // The condition string goes to the controller unchanged, and the result comes back
            // raw, without respHandlerOfSearch.
            mObject = mDBTableController.searchDataByCondition(getWatchCategory(), getTableName(), condition);
            return mObject;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[searchDataByCondition] error =" + ex.toString());
        }

        return null;
    }

	/**
	 * Returns null when no context is stored, and otherwise the paired watch serial number from
	 * UserConfigs; an exception is logged and also yields null.
	 */
	@Deprecated
    private String getDeviceID()
    {
		String uuid = null;

        try
        {
            if (mContext == null)
                return null;

            uuid = UserConfigs.getInstance().getPairedWatchSerialNumber();

        } catch (Exception ex)
        {
            Log.e(TAG, "[getDeviceID] error = " + ex.toString());
        }

        return uuid;
    }

	/**
	 * Get the table name of this class which you want to insert data into.
	 * @return
	 */
    protected abstract String getTableName();

    /**
     * Get the watch category of TABLE_NAME which you want to insert data into.
     * @return
     */
    protected abstract int getWatchCategory();



    /**
     * Get the data from child which want to write into database.
     * @return
     */
    protected abstract Object getValueFromInsert();

    /**
     * Get the data from child which query from database.
     * @return
     */
    protected abstract Object getValueFromQuery();

    /**
     * Convert to value of child's insert method.
     * @return
     */
    protected abstract Object respHandlerOfInsert(String response);

    /**
     * Process data returned from DB, and return a value.
     * @return
     */
    protected abstract Object respHandlerOfQuery(Object mObject);

    /**
     * Process status of delete an return a value.
     * @param deleted
     * @return
     */
    protected abstract boolean respHandlerOfDelete(boolean deleted);

    /**
     * Process data returned from DB, and return a value.
     * @return
     */
    protected abstract Object respHandlerOfSearch(Object mObject);
}
