/*
 * Runs reads, inserts, updates and deletes of handwriting data through DBTableController. Callers
 * store the context and query settings with putParam, then call an execute method, and each
 * execute method builds a new DBTableController from the stored context. Subclasses supply the
 * table name, the category and the object to write, and turn raw results into their own types
 * through the two response handlers. Each execute method logs its exceptions and returns null or
 * false instead of rethrowing them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.handwriting;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public abstract class DBRequestBase_handwriting
{
    private final String TAG = Tag.Companion.getHEADER() + DBRequestBase_handwriting.class.getSimpleName();

    /**
     * Passed as the watch category; DBRequestDiaryData_handwriting also stamps it as the device
     * type on inserted rows.
     */
    protected final int DeviceCategory_HANDWRITING = 0;
    protected final String TABLE_NAME_HANDWRITING = "_TableNameHandwriting_Daily";

	/**
	 * Every execute method hands this to DBTableController without checking it, so putParam must
	 * run first.
	 */
	private Context mContext = null;
    /**
     * The query settings below keep these defaults until the long putParam overload replaces them;
     * the one-argument overload changes only the context.
     */
    private String mCmd = "GetCmd_None";
    protected long mBeginTime = -1;
	private long mEndTime = -1;
    protected int mDataType = -1;
    private int mSumDataType = -1;
    private int mQueryType = -1;
    private boolean mUpload = false;

    public void putParam(Context context)
    {
        mContext = context;
    }

	/**
	 * Stores every query setting at once; executeQuery passes them to ReadDataFromDB in this same
	 * order after the category and table name.
	 */
	public void putParam(Context context, 
                        String cmd,
                        int dataType,
                        int sumDataType,
                        long beginTime,
                        long endTime,
                        int queryType,
                        boolean upload)
    {
		mContext = context;
        mCmd = cmd;
        mDataType = dataType;
        mSumDataType = sumDataType;
		mBeginTime = beginTime;
		mEndTime = endTime;
        mQueryType = queryType;
        mUpload = upload;
    }
	
	public Object executeQuery()
    {
		try
        {
	    	DBTableController mDBTableController = new DBTableController(mContext);
			
	    	// The device argument is always null here; the category and table name come from the
	    	// subclass.
	    	Object mObject = mDBTableController.ReadDataFromDB(	null,
	    														getWatchCategory(),
                                                                getTableName(),
                                                                mCmd,
                                                                mDataType,
                                                                mSumDataType,
                                                                mBeginTime,
                                                                mEndTime,
                                                                mQueryType,
                                                                mUpload);
	    	// Both branches call respHandlerOfQuery, so the subclass alone decides what a null
	    	// controller result becomes.
	    	if (mObject != null)
	    		return respHandlerOfQuery(mObject);
	    	else
	    		return respHandlerOfQuery(null);
		}							
		catch (Exception ex)
		{
			Log.d(TAG, "[executeQuery] ex: " + ex.getMessage(), ex);
		}
		
		// Reached only after an exception, so a caller cannot tell this null from a handler that
		// returned null.
		return null;

    }
	
	public Object executeInsert()
    {
		try
        {
            DBTableController mDBTableController = new DBTableController(mContext);

            boolean mRtn = mDBTableController.WriteToDB(getWatchCategory(), getTableName(), getValueFromInsert());
            // Turns the boolean into text: true gives "OK, TOKEN, Success - Cmd: " plus the table
            // name, false gives "FAILED - Cmd: " plus it, and the subclass handler reads that
            // text.
            Object mObject = respHandlerOfInsert(((mRtn== true)?("OK, TOKEN, Success - Cmd: " + getTableName()):("FAILED - Cmd: " + getTableName())));

            return mObject;
        }
		catch (Exception ex)
		{
			Log.d(TAG, ex.getMessage());
		}
		
		// Null here means an exception, which differs from the false value that a subclass insert
		// handler returns.
		return null;

    }

    public boolean executeUpdate()
    {
        try {
            DBTableController mDBTableController = new DBTableController(mContext);
            // Update and delete reuse the insert object as their argument and return the
            // controller's boolean directly, with no response handler.
            return mDBTableController.UpdateToDB(getWatchCategory(), getTableName(), getValueFromInsert());

        } catch (Exception ex) {
            Log.e(TAG, "[executeUpdate] ex: " + ex.getMessage());
        }

        return false;
    }

    public boolean executeDelete()
    {
        try {
            DBTableController dbController = new DBTableController(mContext);
            return dbController.DeleteToDB(getWatchCategory(), getTableName(), getValueFromInsert());

        } catch (Exception ex) {
            Log.e(TAG, "[executeDelete] ex: " + ex.getMessage());
        }

        return false;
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
}
