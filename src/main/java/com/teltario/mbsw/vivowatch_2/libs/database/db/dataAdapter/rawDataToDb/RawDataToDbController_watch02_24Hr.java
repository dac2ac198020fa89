/*
 * Writes the watch's day-based packets into the diary table, stamping every row with today's date
 * on the phone's clock rather than a date read from the packet. Activity summaries go at midnight.
 * Activity-state, step and heart-rate packets are each placed at an hour derived from the page
 * number their parser reads, so a packet's time depends only on its page and the current day. Each
 * packet row keeps the bytes as a hex string with a health-data type ordinal, and all three
 * cloud-upload flags set to false. Unlike the watch01 controller, it keeps no cursor between
 * records.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_Steps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;

import java.util.ArrayList;
import java.util.Calendar;

public class RawDataToDbController_watch02_24Hr {

    static RawDataToDbController_watch02_24Hr mInstance = null;
    private Context mContext;
    private final String LOG_TAG = RawDataToDbController_watch02_24Hr.class.getSimpleName();

    /**
     * Lazily creates the single shared instance. The method is synchronized so that concurrent
     * callers get the same object.
     */
    public static synchronized RawDataToDbController_watch02_24Hr instance() {
        if (mInstance == null) {
            mInstance = new RawDataToDbController_watch02_24Hr();
        }
        return mInstance;
    }

    /**
     * Writes three placeholder activity-summary rows, all at today's midnight, each holding fixed
     * text instead of packet hex.
     */
    public void TestPutDataIntoDb(Context mContext){
        for(int i = 0; i < 3; i++) {
            Calendar recordTime = Calendar.getInstance();
            int year = recordTime.get(Calendar.YEAR);
            int month = recordTime.get(Calendar.MONTH);
            int day = recordTime.get(Calendar.DAY_OF_MONTH);
            recordTime.clear();
            recordTime.set(year, month, day, 0, 0, 0);
            DiaryData02 data02_ActivitySummary = new DiaryData02();
            data02_ActivitySummary.setTime(recordTime.getTimeInMillis());
            data02_ActivitySummary.setType(HealthDataType.ACTIVITY_SUMMARY.ordinal());
            data02_ActivitySummary.setData("test~~ test");
            data02_ActivitySummary.setIsUploadAsusCloud(false);
            data02_ActivitySummary.setIsUploadGoogleCloud(false);
            data02_ActivitySummary.setIsUploadDropBoxCloud(false);
            DiaryData data_activitySummary = new DiaryData().Data02TransferToData(data02_ActivitySummary);
            DataCenter.getInstance().setDiaryDbData(mContext,data_activitySummary);
        }
    }

    /**
     * Stores one activity summary per call, stamped at the start of the current day.
     */
    public void putBleDataIntoDb_ActivitySummary(Context mContext,
                                                     byte[] AryRecData){
        // **** ACTIVITY_SUMMARY***
        //insert the ACTIVITY_SUMMARY to DB.  use dayBegin datetime
        Calendar recordTime = Calendar.getInstance();
        int year = recordTime.get(Calendar.YEAR);
        int month = recordTime.get(Calendar.MONTH);
        int day = recordTime.get(Calendar.DAY_OF_MONTH);
        // clear() before set drops the milliseconds. Calls on the same day therefore produce the
        // identical midnight stamp.
        recordTime.clear();
        recordTime.set(year, month, day, 0, 0, 0);
        DiaryData02 data02_ActivitySummary = new DiaryData02();
        data02_ActivitySummary.setTime(recordTime.getTimeInMillis());
        data02_ActivitySummary.setType(HealthDataType.ACTIVITY_SUMMARY.ordinal());
        data02_ActivitySummary.setData(EraFormat02_Helper.getInstance().byteArrayToHexString(AryRecData));
        data02_ActivitySummary.setIsUploadAsusCloud(false);
        data02_ActivitySummary.setIsUploadGoogleCloud(false);
        data02_ActivitySummary.setIsUploadDropBoxCloud(false);
        DiaryData data_activitySummary = new DiaryData().Data02TransferToData(data02_ActivitySummary);
        DataCenter.getInstance().setDiaryDbData(mContext,data_activitySummary);

    }

    /**
     * Each activity-state page covers a four-hour block of today.
     */
    public void putBleDataIntoDb_ActivityState(Context mContext,
                                                      ArrayList<byte[]> AryRecData){
        // ****ACTIVITY_STATE ***
        for(byte[] data: AryRecData){
            EraFormat02_24hr_ActivityState mFwActivity = new EraFormat02_24hr_ActivityState(data);
            int fmPage = mFwActivity.Page();
            Calendar recordTime = Calendar.getInstance();
            int year = recordTime.get(Calendar.YEAR);
            int month = recordTime.get(Calendar.MONTH);
            int day = recordTime.get(Calendar.DAY_OF_MONTH);
            recordTime.clear();
            // Page 1 maps to 00:00, page 3 to 08:00 and page 6 to 20:00. Calendar is lenient by
            // default, so page 0 gives hour -4, which rolls to 20:00 the previous day.
            recordTime.set(year, month, day, (fmPage-1)*4,0, 0);

            DiaryData02 data02_activity = new DiaryData02();
            data02_activity.setTime(recordTime.getTimeInMillis());
            data02_activity.setType(HealthDataType.ACTIVITY_RECORD.ordinal());
            data02_activity.setData(EraFormat02_Helper.getInstance().byteArrayToHexString(data));
            data02_activity.setIsUploadAsusCloud(false);
            data02_activity.setIsUploadGoogleCloud(false);
            data02_activity.setIsUploadDropBoxCloud(false);
            DiaryData data_activity = new DiaryData().Data02TransferToData(data02_activity);
            DataCenter.getInstance().setDiaryDbData(mContext,data_activity);

        }

    }

    /**
     * Each step page covers a two-hour block of today.
     */
    public void putBleDataIntoDb_Step(Context mContext,
                                               ArrayList<byte[]> AryRecData){
        // **** STEPS_RECORD ****
        for(byte[] data: AryRecData){
            EraFormat02_24hr_Steps mFwSteps = new EraFormat02_24hr_Steps(data);
            int fmPage = mFwSteps.Page();
            Calendar recordTime = Calendar.getInstance();
            int year = recordTime.get(Calendar.YEAR);
            int month = recordTime.get(Calendar.MONTH);
            int day = recordTime.get(Calendar.DAY_OF_MONTH);
            recordTime.clear();
            // Page 1 maps to 00:00, page 5 to 08:00 and page 12 to 22:00. Page 13 gives hour 24,
            // which leniently rolls to the next day's midnight.
            recordTime.set(year, month, day, (fmPage-1)*2,0, 0);

            DiaryData02 data02_step = new DiaryData02();
            data02_step.setTime(recordTime.getTimeInMillis());
            data02_step.setType(HealthDataType.STEPS_RECORD.ordinal());
            data02_step.setData(EraFormat02_Helper.getInstance().byteArrayToHexString(data));
            data02_step.setIsUploadAsusCloud(false);
            data02_step.setIsUploadGoogleCloud(false);
            data02_step.setIsUploadDropBoxCloud(false);
            DiaryData data_step = new DiaryData().Data02TransferToData(data02_step);
            DataCenter.getInstance().setDiaryDbData(mContext,data_step);
        }

    }

    /**
     * Heart-rate pages are read with the step packet parser and use the same two-hour slotting.
     */
    public void putBleDataIntoDb_HeartRate(Context mContext,
                                                    ArrayList<byte[]> AryRecData){

        // **** HEART_RATE *****
        for(byte[] data: AryRecData){
            EraFormat02_24hr_Steps mFwHeartRate = new EraFormat02_24hr_Steps(data);
            int fmPage = mFwHeartRate.Page();
            Calendar recordTime = Calendar.getInstance();
            int year = recordTime.get(Calendar.YEAR);
            int month = recordTime.get(Calendar.MONTH);
            int day = recordTime.get(Calendar.DAY_OF_MONTH);
            recordTime.clear();
            recordTime.set(year, month, day, (fmPage-1)*2,0, 0);

            DiaryData02 data02_heartRate = new DiaryData02();
            data02_heartRate.setTime(recordTime.getTimeInMillis());
            // The heart-rate type ordinal is what separates these rows from step rows stamped at
            // the same hour.
            data02_heartRate.setType(HealthDataType.HEART_RATE_RECORD.ordinal());
            data02_heartRate.setData(EraFormat02_Helper.getInstance().byteArrayToHexString(data));
            data02_heartRate.setIsUploadAsusCloud(false);
            data02_heartRate.setIsUploadGoogleCloud(false);
            data02_heartRate.setIsUploadDropBoxCloud(false);
            DiaryData data_heartRate = new DiaryData().Data02TransferToData(data02_heartRate);
            DataCenter.getInstance().setDiaryDbData(mContext,data_heartRate);

        }

    }

}
