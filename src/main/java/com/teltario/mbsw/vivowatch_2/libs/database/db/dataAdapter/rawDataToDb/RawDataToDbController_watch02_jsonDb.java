/*
 * Turns a batch of raw byte records received from the watch into diary rows in the database. Each
 * record is classified with the inherited getType. Records of the four supported kinds are parsed
 * by the matching EraFormat02 reader, converted to a JSON string and stored under the midnight
 * timestamp of their own date. Storage goes through setDataToDb, which wraps the values in a
 * DiaryData02, converts that to a DiaryData and hands it to the DataCenter singleton. Records of
 * any other type are skipped without being stored.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.RawDataToDb_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.RawDataToDb_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.RawDataToDb_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.RawDataToDb_Step;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Steps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class RawDataToDbController_watch02_jsonDb extends EraFormat02_Helper
{
    /**
     * Tag for the debug lines that log each record's type and date.
     */
    final private String LOG_TAG = RawDataToDbController_watch02_jsonDb.class.getSimpleName();

    /**
     * Shared instance, created lazily by instance() on the first call.
     */
    static RawDataToDbController_watch02_jsonDb mInstance = null;
    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and each
     * build an object. The constructor is still public, so separate instances can also be made
     * directly.
     */
    static public synchronized RawDataToDbController_watch02_jsonDb instance()
    {
        if(mInstance == null )
            mInstance = new RawDataToDbController_watch02_jsonDb();
        return mInstance;
    }


    private int mLastReadTime_year = 0;
    private int mLastReadTime_month = 0;
    private int mLastReadTime_day = 0;
    private int mLastReadTime_hour = 0;
    private int mLastReadTime_min = 0;
    private int mLastReadTime_sec = 0;
    private Context mContext;
    public RawDataToDbController_watch02_jsonDb()
    {
    }
    /**
     * Handles the records one at a time, in list order, and writes one row per supported record.
     * The mContext parameter, not the field of the same name, is the context passed to storage.
     * Every row starts with all three upload flags set to false.
     */
    public void putReceiveDataIntoDb(Context mContext, ArrayList<byte[]> AryRecData)
    {

        int bufferSize = 0;
        for (byte[] data : AryRecData)
        {
            bufferSize+=data.length;
            // The helper decides the record kind from the raw bytes. The switch below picks the
            // parser and the JSON form that match that kind.
            HealthDataType type = getType(data);

            LogHelper.d(LOG_TAG, "******   " + type.name() + "    ****** ");

            switch (type)
            {

                case ACTIVITY_RECORD:
                {
                    EraFormat02_ActivityState fmtActivity = new EraFormat02_ActivityState(data);

                    int year = fmtActivity.Year();
                    int month = fmtActivity.Month();
                    int day = fmtActivity.Day();

                    // The time key keeps only the record's date, with hour, minute and second at
                    // zero. All records of one type for the same day therefore get the same
                    // timestamp.
                    Calendar activityStateCal = setWithYear(year, month, day, 0, 0, 0);
                    RawDataToDb_ActivityState jsonActivityState = new RawDataToDb_ActivityState(fmtActivity);

                    LogHelper.d(LOG_TAG, "type: " + HealthDataType.ACTIVITY_RECORD.name() + ", date: " + year+"/"+month+"/"+day);

                    // The enum ordinal is what gets stored as the type. Reordering or inserting
                    // HealthDataType constants would change how rows already in the database are
                    // read. Activity records are serialized as a JSON array string.
                    setDataToDb(mContext, activityStateCal.getTimeInMillis(), HealthDataType.ACTIVITY_RECORD.ordinal(), jsonActivityState.getJsonArrayString(), false, false, false);

                };
                break;
                case STEPS_RECORD:
                {
                    EraFormat02_Steps mFwSteps = new EraFormat02_Steps(data);

                    int year = mFwSteps.Year();
                    int month = mFwSteps.Month();
                    int day = mFwSteps.Day();
                    Calendar stepCal = setWithYear(year, month, day, 0, 0, 0);
                    RawDataToDb_Step jsonStep = new RawDataToDb_Step(mFwSteps);

                    LogHelper.d(LOG_TAG, "type: " + HealthDataType.STEPS_RECORD.name() + ", date: " + year+"/"+month+"/"+day);

                    // Step records use the plain JSON string form of their converter.
                    setDataToDb(mContext, stepCal.getTimeInMillis(), HealthDataType.STEPS_RECORD.ordinal(), jsonStep.getJsonString(), false, false, false);
                };
                break;
                case HEART_RATE_RECORD:
                {
                    EraFormat02_HeartRate mFwHeartRate = new EraFormat02_HeartRate(data);

                    int year = mFwHeartRate.Year();
                    int month = mFwHeartRate.Month();
                    int day = mFwHeartRate.Day();
                    Calendar heartRateCal = setWithYear(year, month, day, 0, 0, 0);
                    RawDataToDb_HeartRate jsonHeartRate = new RawDataToDb_HeartRate(mFwHeartRate);

                    LogHelper.d(LOG_TAG, "type: " + HealthDataType.HEART_RATE_RECORD.name() + ", date: " + year+"/"+month+"/"+day);

                    setDataToDb(mContext, heartRateCal.getTimeInMillis(), HealthDataType.HEART_RATE_RECORD.ordinal(), jsonHeartRate.getJsonString(), false, false, false);
                };
                break;
                case ACTIVITY_SUMMARY:
                {
                    EraFormat02_ActivitySummary fmtActivitySummary = new EraFormat02_ActivitySummary(data);

                    int year = fmtActivitySummary.Year();
                    int month = fmtActivitySummary.Month();
                    int day = fmtActivitySummary.Day();

                    // The summary reuses the midnight time key, so it gets the same timestamp as
                    // that day's activity records. It is told apart from them only by its type
                    // ordinal.
                    Calendar activityStateCal = setWithYear(year, month, day, 0, 0, 0);
                    RawDataToDb_ActivitySummary jsonActivitySummary = new RawDataToDb_ActivitySummary(fmtActivitySummary);

                    LogHelper.d(LOG_TAG, "type: " + HealthDataType.ACTIVITY_SUMMARY.name() + ", date: " + year+"/"+month+"/"+day);

                    // The summary is stored as a JSON object string, not as an array like the
                    // activity records.
                    setDataToDb(mContext, activityStateCal.getTimeInMillis(), HealthDataType.ACTIVITY_SUMMARY.ordinal(), jsonActivitySummary.getJsonObjectString(), false, false, false);
                };
                break;
                // Unrecognised types produce no row and no log line beyond the type name printed
                // above.
                default:
                break;
            }
        }
    }

    /**
     * Packs one record's time, type ordinal, JSON payload and upload flags into a DiaryData02. The
     * last three parameters are written straight to the cloud-upload flags of the row.
     */
    public void setDataToDb(Context context, long time, int type, String jsonString, boolean uploadAsus, boolean uploadGoogle, boolean uploadDrobox)
    {
        DiaryData02 data02_activity = new DiaryData02();
        data02_activity.setTime(time);
        data02_activity.setType(type);
        data02_activity.setData(jsonString);
        data02_activity.setIsUploadAsusCloud(uploadAsus);
        data02_activity.setIsUploadGoogleCloud(uploadGoogle);
        data02_activity.setIsUploadDropBoxCloud(uploadDrobox);



        // Storage takes the general DiaryData form, so the watch-specific object is converted
        // before it is saved.
        DiaryData data_activity = new DiaryData().Data02TransferToData(data02_activity);
        DataCenter.getInstance().setDiaryDbData(context, data_activity);
    }

    /**
     * Builds a Calendar at midnight of the given date in the default time zone. The month follows
     * java.util.Calendar and is zero-based, so passing 0 gives January.
     */
    private Calendar getLastReadTime(int year, int month, int day)
    {
        Calendar mCalendar = Calendar.getInstance();


        // Clearing first resets every field, including seconds and milliseconds. Without it, set()
        // would keep the current time's seconds and milliseconds, because it only sets fields down
        // to the minute.
        mCalendar.clear();
        mCalendar.set(year, month, day, 0, 0);

        return mCalendar;
    }
}
