/*
 * Decodes a batch of raw watch records and stores each one as a diary row, stamping it with a time
 * taken from a shared read cursor. The cursor is the year, month, day, hour and minute fields plus
 * a seconds offset, all inherited from the base class. TIME records set the whole cursor;
 * activity, sleep, HRV and most summary records set its hour and minute. Records must therefore be
 * handled in the order the watch sent them, because each record's timestamp depends on the records
 * before it. Each stored row holds hex-encoded bytes, the record type ordinal and a not-uploaded
 * flag. Exercise heart-rate rows are merged with any row already stored at the same time.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Activity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryMYDHMBase;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Time;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01.DiaryData01;
import com.teltario.mbsw.vivowatch_2.log.DebugHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class RawDataToDbController_watch01 extends RawDataToDbControllerBase {

    static RawDataToDbController_watch01 mInstance= null;
    private Context mContext;
    private final String LOG_TAG = RawDataToDbController_watch01.class.getSimpleName();
    /**
     * Lazily creates the single shared controller, so the cursor state persists between calls. The
     * method is synchronized so that two threads cannot create two instances.
     */
    public static synchronized RawDataToDbController_watch01 instance() {
        if (mInstance == null) {
            mInstance = new RawDataToDbController_watch01();
        }
        return mInstance;
    }


    /**
     * Handles records strictly in list order, and cursor updates from one record feed the
     * timestamps of later ones. UV and distance summaries are skipped entirely. HRV records in a
     * mode other than the default store nothing.
     */
    @Override
    public void putReceiveDataIntoDb(Context mContext, ArrayList<byte[]> AryRecData) {

        int bufferSize = 0;
        for(byte[] data: AryRecData){
            bufferSize += data.length;
            // The record type decides which parser reads the record and how its timestamp is
            // derived.
            ERATYPE02 type = EraFormat02Helper.getInstance().getType(data);
DebugHelper.getInstance().WriteLog(LOG_TAG, "******   "+type+"    ****** ");
            switch (type){
                case TIME:
                {
                    EraFormat02Time fmtTime = new EraFormat02Time(data);
                    // TIME sets the full date and floors the minute to a quarter hour, so 10:37
                    // becomes 10:30. It also resets the offset to 0.
                    setLastReadDateFromTimeTagWithYear(fmtTime.Year(),fmtTime.Month(),fmtTime.Date(),fmtTime.Hour(),fmtTime.Min());
                    Calendar cDate = getLastReadDate();

DebugHelper.getInstance().WriteLog(LOG_TAG, "TIME: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));
                }
                break;
                case ACTIVITY:
                {
                    EraFormat02Activity fmtActivity = new EraFormat02Activity(data);
                    // Keeps the date from the last TIME or summary record, floors the minute and
                    // resets the offset to 0. The row's time is therefore the start of that
                    // quarter-hour slot.
                    setLastReadDateWithHourResetIncreaseSec(fmtActivity.Hour(),fmtActivity.Min());
                    Calendar activityDate = getLastReadDate();

DebugHelper.getInstance().WriteLog(LOG_TAG, "ACTIVITY: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(activityDate.getTimeInMillis()));

                    DiaryData01 data01_activity = new DiaryData01();
                    data01_activity.setTime(activityDate.getTimeInMillis());
                    data01_activity.setType(type.ordinal());
                    data01_activity.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    data01_activity.setIsUpload(false);
                    DiaryData data_activity = new DiaryData().Data01TransferToData(data01_activity);
                    DataCenter.getInstance().setDiaryDbData(mContext, data_activity);


                }
                break;
                case SLEEP:
                {
                    EraFormat02Sleep fmtSleep = new EraFormat02Sleep(data);
                    // Sleep keeps the exact minute and sets the offset to -900, which
                    // getLastReadDate passes to the helper. A following EXERCISE_HR record starts
                    // from that -900 offset.
                    setLastReadDateWithHour(fmtSleep.Hour(),fmtSleep.Min());
                    Calendar sleepDate = getLastReadDate();

                    DiaryData01 data01_sleep = new DiaryData01();
                    data01_sleep.setTime(sleepDate.getTimeInMillis());
                    data01_sleep.setType(type.ordinal());
                    data01_sleep.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    data01_sleep.setIsUpload(false);
                    DiaryData data_sleep = new DiaryData().Data01TransferToData(data01_sleep);
                    DataCenter.getInstance().setDiaryDbData(mContext, data_sleep);

DebugHelper.getInstance().WriteLog(LOG_TAG, "SLEEP: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(sleepDate.getTimeInMillis()));
                }
                break;
                case EXERCISE_HR:
                {

                    byte[] raw_data = null;
                    // Returns the time with the current offset and then adds 900 to the offset.
                    // After TIME, ACTIVITY or HRV, consecutive exercise records get offsets 0,
                    // 900, 1800 and so on. After sleep or a dated summary, they get -900, 0, 900
                    // and so on.
                    Calendar exciseDate = getLastReadDateAndAddQuadForExerciseHR();
                    // Looks for a row already stored at exactly this time for the paired watch,
                    // with this type and subtype 0.
                    DiaryData mData = DataCenter.getInstance().getDiaryDbDataByExactlyTime(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), type.ordinal(),0,exciseDate.getTimeInMillis());
                    DiaryData01 ddata = new DiaryData().DataTransferToData01(mData);
                    // Merges the two records. Each zero byte in the stored copy is replaced by the
                    // byte at the same index in the new record, and non-zero stored bytes are
                    // kept. For example, stored 00 5A and new 48 60 give 48 5A.
                    if(ddata!= null){
                        raw_data = EraFormat02Helper.getInstance().hexStringToByteArray(ddata.getData());
                        for(int i =0;i<data.length;i++){
                            if(raw_data[i]==0)
                                raw_data[i]=data[i];
                        }
                    }

                    DiaryData01 data01_exercise = new DiaryData01();
                    data01_exercise.setTime(exciseDate.getTimeInMillis());
                    data01_exercise.setType(type.ordinal());
                    // When no stored row exists, the new record is written as it is.
                    data01_exercise.setData((raw_data!=null)?EraFormat02Helper.getInstance().byteArrayToHexString(raw_data):EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    data01_exercise.setIsUpload(false);
                    DiaryData data_exercise = new DiaryData().Data01TransferToData(data01_exercise);
                    DataCenter.getInstance().setDiaryDbData(mContext, data_exercise);
                }
                break;
                case SUMMARY:
                {
DebugHelper.getInstance().WriteLog(LOG_TAG, "SUMMARY: parsing............");
                    // The summary subtype decides where the timestamp comes from, and whether the
                    // record is stored at all.
                    SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(data);
                    // Every subtype except activity is stored in this block, using a time taken
                    // from the record itself. SUM_SLEEP_DAY passes through here too, so its later
                    // case only logs.
                    if(sumType != SUMMARYTYPE02.SUM_ACTIVITY) {
                        EraFormat02SummaryMYDHMBase fmtSummary = new EraFormat02SummaryMYDHMBase(data);
                        long dateToLong;
                        // Sleep-quality summaries get a time built directly from their own fields
                        // and leave the cursor untouched. UV and distance summaries reach
                        // continue, which skips the rest of this record, including the inner
                        // switch.
                        if(sumType == SUMMARYTYPE02.SUM_PERIOD_SLEEP_QAUALITY){
                            Calendar summaryDate = Calendar.getInstance();
                            summaryDate.clear();
                            // Calendar months are zero-based, hence Month()-1. clear() zeroes the
                            // milliseconds, so the stamp lands exactly on the minute.
                            summaryDate.set(fmtSummary.YearFrom2000(), (fmtSummary.Month()-1), fmtSummary.Date(),fmtSummary.Hour(), fmtSummary.Min(),0);
                            dateToLong = summaryDate.getTimeInMillis();
                        }else if(sumType == SUMMARYTYPE02.SUM_UV || sumType == SUMMARYTYPE02.SUM_DISTANCE ){
                            //[db_operation] should not save summary trend data
                            continue;
                        }else{
                            // Replaces the whole cursor with the summary's date and sets the
                            // offset to -900. Later EXERCISE_HR and SUM_ACTIVITY records see this
                            // offset.
                            setLastReadDateWithYear(fmtSummary.YearFrom2000(), fmtSummary.Month(), fmtSummary.Date(), fmtSummary.Hour(), fmtSummary.Min());
                            int hour = fmtSummary.Hour();
                            int min = fmtSummary.Min();
                            // The row itself uses offset 0, with the summary's own hour and
                            // minute.
                            dateToLong = getLastReadDateWithHour(hour,min).getTimeInMillis();
                            // Midnight summaries are moved back (ordinal+1) seconds, so different
                            // subtypes dated 00:00 get distinct times. For example, ordinal 2 is
                            // stored 3000 ms before midnight.
                            if(hour==0&& min== 0)
                                dateToLong -= (sumType.ordinal()+1)*1000;
                        }

DebugHelper.getInstance().WriteLog(LOG_TAG, String.format("Type %d (Summary table %d) %s", type.ordinal(),sumType.ordinal(), EraFormat02Helper.getInstance().getTimeFormatFromLong(dateToLong) ));

                        DiaryData01 data01_summary = new DiaryData01();
                        data01_summary.setTime(dateToLong);
                        data01_summary.setType(type.ordinal());
                        data01_summary.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                        data01_summary.setIsUpload(false);
                        DiaryData data_summary = new DiaryData().Data01TransferToData(data01_summary);
                        DataCenter.getInstance().setDiaryDbData(mContext, data_summary);
                    }
                    switch (sumType){
                        case SUM_ACTIVITY:
                        {
                            EraFormat02SummaryActivity fmtSumActivity = new EraFormat02SummaryActivity(data);
                            // Activity summaries carry no time of their own. They take the cursor
                            // left by earlier records, including its offset.
                            Calendar sumActivityDate = getLastReadDate();
                            int hour = sumActivityDate.get(Calendar.HOUR_OF_DAY);
                            int minute = sumActivityDate.get(Calendar.MINUTE);
                            DiaryData mData;
                            DiaryData01 dbData;
                            EraFormat02SummaryActivity dbSumActivity;

                            // The default stamp is one second before the cursor time.
                            long save_time = sumActivityDate.getTimeInMillis() - 1000;

                            // Only when the cursor sits at midnight is the new summary compared
                            // with the row stored at that stamp. If steps or calories differ, it
                            // is stamped 15 minutes after the cursor instead, so the two versions
                            // get different times.
                            if( hour == 0 && minute == 0 ){
                                //get data from DB
                                mData = DataCenter.getInstance().getDiaryDbDataByExactlyTime(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), type.ordinal(),sumType.ordinal(),save_time);
                                dbData = new DiaryData().DataTransferToData01(mData);
                                if(dbData!= null){
                                    byte[] rawdata = EraFormat02Helper.getInstance().hexStringToByteArray(dbData.getData());
                                    dbSumActivity = new EraFormat02SummaryActivity(rawdata);
                                    if ( dbSumActivity.Steps() != fmtSumActivity.Steps() || dbSumActivity.Calories() != fmtSumActivity.Calories() ){
                                        //Steps or calorie is not same at the same day
                                        save_time = sumActivityDate.getTimeInMillis() +15 * 60 * 1000;
                                    }
                                }
                            }
DebugHelper.getInstance().WriteLog(LOG_TAG, String.format("Type %d (Summary table %d) %s, HI: %d, Steps: %d, Cal: %d", type.ordinal(),sumType.ordinal(), EraFormat02Helper.getInstance().getTimeFormatFromLong(save_time), fmtSumActivity.HI(), fmtSumActivity.Steps(), fmtSumActivity.Calories() ));
                            DiaryData01 data01_summary = new DiaryData01();
                            data01_summary.setTime(save_time);
                            data01_summary.setType(type.ordinal());
                            data01_summary.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                            data01_summary.setIsUpload(false);
                            DiaryData data_summary = new DiaryData().Data01TransferToData(data01_summary);
                            DataCenter.getInstance().setDiaryDbData(mContext, data_summary);

                        }
                        break;
                        case SUM_SLEEP_DAY:
                        {
                            EraFormat02SummarySleepDay fmtSumSleep = new EraFormat02SummarySleepDay(data);
                            // The sleep-day row was already written in the block above. This case
                            // only logs it.
                            Calendar sumSleepDate = getLastReadDate();
DebugHelper.getInstance().WriteLog(LOG_TAG, String.format("Type %d (Summary table %d) %s, HI: %d", type.ordinal(),sumType.ordinal(), EraFormat02Helper.getInstance().getTimeFormatFromLong(sumSleepDate.getTimeInMillis()), fmtSumSleep.HI() ));
                        }
                        break;
                    }


                }
                break;

                case HRV:
                {

                    EraFormat02HRV fmtHRV = new EraFormat02HRV(data);

                    // Only default-mode HRV records are stored. Other modes leave the cursor
                    // unchanged as well.
                    MODE02_HRV sumType = EraFormat02Helper.getInstance().getHRVMode(data);
                    if(sumType == MODE02_HRV.HRV_DEFAULT) {
                        new EraFormat02Time(data);
                        // Same slotting as ACTIVITY: the minute is floored to a quarter hour and
                        // the offset is reset to 0.
                        setLastReadDateWithHourResetIncreaseSec(fmtHRV.Hour(), fmtHRV.Min());
                        Calendar cDate = getLastReadDate();

DebugHelper.getInstance().WriteLog(LOG_TAG, "HRV: parsing......" + EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));

                        DiaryData01 data01_activity = new DiaryData01();
                        data01_activity.setTime(cDate.getTimeInMillis());
                        data01_activity.setType(type.ordinal());
                        data01_activity.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                        data01_activity.setIsUpload(false);
                        DiaryData data_activity = new DiaryData().Data01TransferToData(data01_activity);
                        DataCenter.getInstance().setDiaryDbData(mContext, data_activity);
                    }
                }
                break;
            }

        }

    }

    /**
     * Builds a calendar from the cursor plus its offset through the helper, without changing any
     * state.
     */
    protected Calendar getLastReadDate()
    {
        return EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready,mMonth_Last_Ready,mDay_Last_Ready,mHour_Last_Ready,mMin_Last_Ready,mAutoIncreaseSecs);
    }

    /**
     * Reading the time and advancing the offset happen together, so each call hands out the next
     * slot.
     */
    protected Calendar getLastReadDateAndAddQuadForExerciseHR()
    {
        Calendar lastReadDate = EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready,mMonth_Last_Ready,mDay_Last_Ready,mHour_Last_Ready,mMin_Last_Ready,mAutoIncreaseSecs);
        mAutoIncreaseSecs += 900;
        return lastReadDate;
    }

    /**
     * Takes the date from the cursor but uses the given hour and minute with offset 0, ignoring
     * the cursor's own time and offset.
     */
    protected Calendar getLastReadDateWithHour(int hour, int min)
    {
        Calendar lastReadDate = EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready,mMonth_Last_Ready,mDay_Last_Ready,hour,min,0);
        return lastReadDate;
    }

    /**
     * Used for TIME records. It sets every cursor field and floors the minute, so 44 becomes 30
     * (44/15*15).
     */
    protected void setLastReadDateFromTimeTagWithYear(int year,int month,int day,int hour,int min)
    {
        mYear_Last_Ready = year;
        mMonth_Last_Ready = month;
        mDay_Last_Ready = day;
        mHour_Last_Ready = hour;
        mMin_Last_Ready = min/15*15;
        mAutoIncreaseSecs = 0;

    }

    /**
     * Sets the full date without flooring the minute, and sets the offset to -900.
     */
    protected void setLastReadDateWithYear(int year,int month,int day,int hour,int min)
    {
        mYear_Last_Ready = year;
        mMonth_Last_Ready = month;
        mHour_Last_Ready = hour;
        mDay_Last_Ready = day;
        mMin_Last_Ready = min;
        mAutoIncreaseSecs = -900;

    }

    /**
     * The day argument is not written to the cursor, so this behaves like the two-argument form.
     */
    protected void setLastReadDateWithHourResetIncreaseSec(int day,int hour,int min)
    {
        mHour_Last_Ready = hour;
        mMin_Last_Ready = min/15*15;
        mAutoIncreaseSecs = 0;
    }

    /**
     * Keeps the cursor's date and floors the minute by integer division, so 14 becomes 0 and 59
     * becomes 45. The offset is reset to 0.
     */
    protected void setLastReadDateWithHourResetIncreaseSec(int hour,int min)
    {
        mHour_Last_Ready = hour;
        mMin_Last_Ready = min/15*15;
        mAutoIncreaseSecs = 0;
    }

    /**
     * Keeps the cursor's date and the exact minute, and sets the offset to -900.
     */
    protected void setLastReadDateWithHour(int hour,int min)
    {
        mHour_Last_Ready = hour;
        mMin_Last_Ready = min;
        mAutoIncreaseSecs = -900;
    }

}
