/*
 * Writes one DiaryData row or reads DiaryData rows for handwriting through the base class's
 * execute methods. The constructor that takes data stores the context and stamps the row with the
 * paired watch name and the handwriting category. The response handlers turn the insert status
 * text into a boolean and the raw query result into a DiaryData array.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.handwriting;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestDiaryData_handwriting extends DBRequestBase_handwriting
{
    private static String TAG = Tag.Companion.getHEADER() + DBRequestDiaryData_handwriting.class.getSimpleName();

    private DiaryData mInsertData = null;

    public DBRequestDiaryData_handwriting()
    {
    }

	/**
	 * For put insert value before executeInsert() is called.
	 * 
	 * @param context
	 * @param data
	 */
	public DBRequestDiaryData_handwriting(Context context, 
                                DiaryData data)
    {
		putParam(context);
		initialInsertData(context, data);

	}
    
    private void initialInsertData(Context context, DiaryData data)
    {
    	// Keeps a reference to the caller's object, so the setters below change that object too; a
    	// null data throws here, outside any catch.
    	mInsertData = data;
        mInsertData.setDeviceID(UserConfigs.getInstance().getPairedWatchName());
        mInsertData.setDeviceType(DeviceCategory_HANDWRITING);
    }    	

	private boolean insertResponseHandler(String response)
    {

		try
        {
			// A null response throws on contains and lands in the catch, which gives false.
			Log.d(TAG, "[insertResponseHandler] response = " + response);
            // Success is a substring test; the base class sends text containing "OK" only when
            // WriteToDB returned true.
            if (response.contains("OK")) {
                return true;
            }
            else
            {
//				>> error sample <<
//				{
//				  "status" : "error",
//				  "reason" : "The file name cannot be duplicated .",
//				  "mac" : "AB:CD:EF:98:76:54"
//				}
				JSONObject jObj = new JSONObject(response);
				// The FAILED text from the base class is not JSON, so the JSONObject constructor
				// throws into the catch; only a JSON error body reaches this status and reason
				// log.
				String status = jObj.optString("status");
				String reason = jObj.optString("reason");
				Log.d(TAG, String.format("Failed. Status: %s, Reason: %s", status, reason));
			}
        }
		catch (Exception ex)
		{
			Log.e(TAG,"[insertResponseHandler] " + ex.getMessage());
		}

		return false;
    }
	
	private Object queryResponseHandler(Object mObject)
    {

		if (mObject == null)
        {
			return null;
		}

        try
        {
			// Debugging: Covert to String, for debugging usage !!!
			mObject.toString();
			
			int rowIdx = 0;
			// A result that is not an Object[] throws ClassCastException, which is caught below,
			// so the method returns null.
			int length = ((Object[])mObject).length;
			DiaryData[] mData = null;
			
			// With zero rows mData stays null, so an empty result and a null one both return null;
			// three rows give a DiaryData[3] filled in order.
			if (length > 0)
            {
				mData = new DiaryData[length];
				
				for (Object mObject_temp : (Object[])mObject)
                {
					mData[rowIdx++] = (DiaryData)mObject_temp;
				}
			}
			
			return mData;
		}
		catch (Exception ex)
		{
			Log.e(TAG,"[queryResponseHandler] " + ex.getMessage());
		}

		return null;

    }

	@Override
	protected Object getValueFromInsert()
	{
		return mInsertData;
	}

    @Override
    protected Object getValueFromQuery() {
        return mInsertData;
    }

    @Override
	protected Object respHandlerOfInsert(String response)
    {
		return insertResponseHandler(response);
	}

	@Override
	protected Object respHandlerOfQuery(Object mObject)
    {
		return queryResponseHandler(mObject);
	}

	@Override
	protected String getTableName()
    {
		return TABLE_NAME_HANDWRITING;
	}

    @Override
    protected int getWatchCategory() {
        return DeviceCategory_HANDWRITING;
    }
}
