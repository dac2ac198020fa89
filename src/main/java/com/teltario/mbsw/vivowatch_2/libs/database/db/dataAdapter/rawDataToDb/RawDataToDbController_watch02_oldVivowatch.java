/*
 * Converts a batch of raw watch records into diary rows in the local database, one record at a
 * time and in list order. Each record's type picks a parser, which reads an hour and minute from
 * the bytes. That time is merged into a "last read" date (year, month, day, hour, minute and a
 * seconds offset) held in fields this class inherits and shares across records. The payload is
 * then stored as a hex string stamped with that date. Because TIME and some summary records set
 * the year, month and day that later records reuse, the order of the records in the list matters.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Activity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryMYDHMBase;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Time;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.log.DebugHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Decodes the older record format and keeps the date state that carries from one record to the
 * next.
 */
public class RawDataToDbController_watch02_oldVivowatch extends RawDataToDbControllerBase {
    /**
     * Lazily created shared instance, so the last-read date fields persist between calls to
     * putReceiveDataIntoDb.
     */
    static RawDataToDbController_watch02_oldVivowatch mInstance = null;
    private final String LOG_TAG = RawDataToDbController_watch02_oldVivowatch.class.getSimpleName();
    private Context mContext;
    /**
     * Synchronized so that two threads calling this at the same moment cannot each create their
     * own instance.
     */
    public static synchronized RawDataToDbController_watch02_oldVivowatch instance(){
        if (mInstance==null) {
            mInstance = new RawDataToDbController_watch02_oldVivowatch();
        }
        return mInstance;
    }

    /**
     * Walks the received records in order and stores most of them as diary rows. The time stamp of
     * each row comes from the shared date fields, as changed by this record and the ones before
     * it. Records of unknown type, UV and distance summaries, and the non-default modes of blood
     * pressure, GPS and HRV are not stored.
     */
    @Override
    public void putReceiveDataIntoDb(Context mContext, ArrayList<byte[]> AryRecData){
        int bufferSize = 0;

        // State is not reset before the loop, so the first records in a batch use whatever date
        // the previous batch left behind until a TIME record arrives.
        for(byte[] data : AryRecData) {
            bufferSize += data.length;

            // The helper classifies the record from its bytes, and the switch below dispatches on
            // that type.
            ERATYPE02 type = EraFormat02Helper.getInstance().getType(data);
            DebugHelper.getInstance().WriteLog(LOG_TAG, "******   "+type+"    ****** ");

            switch (type) {

                /** data parsing - START**/
                case TIME:
                {
                    // A TIME record only sets the full date state and stores nothing. It rounds
                    // the minute down to the quarter hour and zeroes the seconds offset, so the
                    // EXERCISE_HR records after it start on that quarter.
                    EraFormat02Time fmtTime = new EraFormat02Time(data);
                    setLastReadDateFromTimeTagWithYear(fmtTime.Year(), fmtTime.Month(), fmtTime.Date(),
                            fmtTime.Hour(), fmtTime.Min());



                    Calendar cDate = getLastReadDate();
                    DebugHelper.getInstance().WriteLog(LOG_TAG,"TIME: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));
                    break;
                }

                case ACTIVITY:
                {
                    EraFormat02Activity fmtActivity = new EraFormat02Activity(data);
                    // Keeps the day from earlier records and replaces only the hour and minute,
                    // rounding down to 15 minutes and clearing the offset. For example, 09:37
                    // becomes 09:30 with offset 0.
                    setLastReadDateWithHourResetIncreaseSec(fmtActivity.Hour(), fmtActivity.Min());

                    Calendar activityDate = getLastReadDate();
                    DebugHelper.getInstance().WriteLog(LOG_TAG,"ACTIVITY: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(activityDate.getTimeInMillis()));

                    // Every stored row has the same shape: time in milliseconds, record type
                    // ordinal, payload as a hex string, and all three cloud-upload flags set to
                    // false so the row counts as not yet uploaded.
                    DiaryData02 data02_activity = new DiaryData02();
                    data02_activity.setTime(activityDate.getTimeInMillis());
                    data02_activity.setType(type.ordinal());
                    data02_activity.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    data02_activity.setIsUploadAsusCloud(false);
                    data02_activity.setIsUploadGoogleCloud(false);
                    data02_activity.setIsUploadDropBoxCloud(false);
                    DiaryData data_activity = new DiaryData().Data02TransferToData(data02_activity);
                    // insert db
                    DataCenter.getInstance().setDiaryDbData(mContext, data_activity);
                    break;
                }

                case SLEEP: {
                    EraFormat02Sleep fmtSleep = new EraFormat02Sleep(data);
                    // Unlike ACTIVITY, sleep keeps the exact minute and sets the offset to -900
                    // seconds, so an EXERCISE_HR record that follows is stamped one quarter hour
                    // before the sleep time.
                    setLastReadDateWithHour(fmtSleep.Hour(), fmtSleep.Min());

                    Calendar sleepDate = getLastReadDate();
                    DiaryData02 data02_sleep = new DiaryData02();
                    data02_sleep.setTime(sleepDate.getTimeInMillis());
                    data02_sleep.setType(type.ordinal());
                    data02_sleep.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    data02_sleep.setIsUploadAsusCloud(false);
                    data02_sleep.setIsUploadGoogleCloud(false);
                    data02_sleep.setIsUploadDropBoxCloud(false);
                    DiaryData data_sleep = new DiaryData().Data02TransferToData(data02_sleep);
                    // insert db
                    DataCenter.getInstance().setDiaryDbData(mContext, data_sleep);
                    DebugHelper.getInstance().WriteLog(LOG_TAG,"SLEEP: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(sleepDate.getTimeInMillis()));
                    break;
                }
                case EXERCISE_HR: {
                    // Each EXERCISE_HR record takes the current offset, and the offset then grows
                    // by 15 minutes. After a TIME record at 10:00, three heart-rate records are
                    // stamped at offsets 0, 900 and 1800 seconds.
                    Calendar exciseDate = getLastReadDateAndAddQuadForExerciseHR();

                    byte[] raw_data = null;
                    // Looks up a stored row with exactly this time and type (summary index 0), so
                    // that a record received again merges into the existing row instead of being
                    // added beside it.
                    DiaryData mData = DataCenter.getInstance().getDiaryDbDataByExactlyTime(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), type.ordinal() ,0 ,exciseDate.getTimeInMillis());
                    DiaryData02 ddata = new DiaryData().DataTransferToData02(mData);

                    // The merge runs only when the conversion produced a stored row. Otherwise
                    // raw_data stays null and the new bytes are stored unchanged.
                    if(ddata!=null){
                        raw_data = EraFormat02Helper.getInstance().hexStringToByteArray(ddata.getData());
                        // Zero bytes in the stored copy are filled from the new record, and
                        // non-zero bytes are kept. For example, stored 00 05 00 merged with new 07
                        // 08 09 gives 07 05 09.
                        for(int i=0;i<data.length;i++){
                            if(raw_data[i]==0)
                                raw_data[i] = data[i];
                        }
                    }

                    DiaryData02 data02_exercise = new DiaryData02();
                    data02_exercise.setTime(exciseDate.getTimeInMillis());
                    data02_exercise.setType(type.ordinal());

                    // The merged bytes are preferred when they exist, and the row is written with
                    // the same time as the row that was looked up.
                    if(raw_data!=null){
                        data02_exercise.setData(EraFormat02Helper.getInstance().byteArrayToHexString(raw_data));
                    } else{
                        data02_exercise.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                    }

                    data02_exercise.setIsUploadAsusCloud(false);
                    data02_exercise.setIsUploadGoogleCloud(false);
                    data02_exercise.setIsUploadDropBoxCloud(false);
                    DiaryData data_exercise = new DiaryData().Data02TransferToData(data02_exercise);
                    // insert db

                    DataCenter.getInstance().setDiaryDbData(mContext, data_exercise);
                    break;
                }

                case SUMMARY:
                {
                    DebugHelper.getInstance().WriteLog(LOG_TAG,"SUMMARY: parsing............");
                    SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(data);
                    // Activity summaries are handled only in the inner switch below, with their
                    // own time rule. Every other summary type, except UV and distance, is stored
                    // by this block.
                    if (sumType!= SUMMARYTYPE02.SUM_ACTIVITY) {
                        EraFormat02SummaryMYDHMBase fmtSummary = new EraFormat02SummaryMYDHMBase(data);

                        Calendar summaryDate;
                        long dateToLong;

                        // UV and distance summaries are not stored; processing moves on to the
                        // next record.
                        if(sumType== SUMMARYTYPE02.SUM_PERIOD_SLEEP_QAUALITY){
                            // The sleep-quality period summary is stamped straight from its own
                            // fields and leaves the shared date state alone. clear() removes the
                            // current time's milliseconds and other fields first, and the month is
                            // reduced by one because Calendar months start at zero.
                            summaryDate = Calendar.getInstance();
                            summaryDate.clear();
                            summaryDate.set( fmtSummary.YearFrom2000(), fmtSummary.Month() - 1, fmtSummary.Date(),fmtSummary.Hour() , fmtSummary.Min() , 0 );
                            dateToLong = summaryDate.getTimeInMillis();
                        } else if ( sumType== SUMMARYTYPE02.SUM_UV || sumType== SUMMARYTYPE02.SUM_DISTANCE ) {
                            // skips this record and goes on with the next one
                            continue;
                        } else {
                            // Other summaries reset the whole date from the record and set the
                            // offset to -900 seconds. This becomes the date that later activity
                            // and sleep records build on.
                            setLastReadDateWithYear(fmtSummary.YearFrom2000(), fmtSummary.Month(), fmtSummary.Date(),
                                    fmtSummary.Hour(), fmtSummary.Min());

                            int hour = fmtSummary.Hour();
                            int min = fmtSummary.Min();
                            // This stamp ignores the offset and uses zero seconds, so the summary
                            // sits exactly on its hour and minute.
                            summaryDate = getLastReadDateWithHour(hour,min);
                            dateToLong = summaryDate.getTimeInMillis();
                            // Several summary types can share the 00:00 stamp. Each is moved back
                            // by (ordinal + 1) seconds so they do not collide: ordinal 2 gives
                            // 3000 ms before midnight.
                            if((hour == 0) && (min == 0)) {
                                dateToLong = dateToLong -(1000 * (sumType.ordinal()+1));
                            }
                        }

                        DebugHelper.getInstance().WriteLog(LOG_TAG,String.format("Type %d (Summary table %d) %s",
                                    type.ordinal(), sumType.ordinal(), EraFormat02Helper.getInstance().getTimeFormatFromLong(dateToLong)));

                        DiaryData02 data02_summary = new DiaryData02();
                        data02_summary.setTime(dateToLong);
                        data02_summary.setType(type.ordinal());
                        data02_summary.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                        data02_summary.setIsUploadAsusCloud(false);
                        data02_summary.setIsUploadGoogleCloud(false);
                        data02_summary.setIsUploadDropBoxCloud(false);
                        DiaryData data_summary = new DiaryData().Data02TransferToData(data02_summary);
                        // insert db
                        DataCenter.getInstance().setDiaryDbData(mContext, data_summary);
                    }

                    // Second pass on the summary subtype. Only the activity case stores anything
                    // here. Sleep-day only logs, because the block above has already stored it.
                    switch (sumType)
                    {
                        case SUM_ACTIVITY: {
                            EraFormat02SummaryActivity fmtSumActivity = new EraFormat02SummaryActivity(data);

                            // Uses the date left by earlier records, since the activity summary
                            // does not update the shared state.
                            Calendar sumActivityDate = getLastReadDate();

                            // One second is taken off, so a summary at 10:00 is stored at 09:59:59
                            // and belongs to the period that just ended.
                            long save_time = sumActivityDate.getTimeInMillis()-1000l;

                            int hour = sumActivityDate.get(Calendar.HOUR_OF_DAY);
                            int minute = sumActivityDate.get(Calendar.MINUTE);
                            // At midnight, the 23:59:59 slot may already hold a summary for the
                            // day before, so that slot is checked first.
                            if(hour == 0 && minute == 0) {
                                // Exact-time lookup with both the record type and the summary
                                // subtype, matching the stamp save_time would get.
                                DiaryData mData = DataCenter.getInstance().getDiaryDbDataByExactlyTime(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), type.ordinal() ,sumType.ordinal() ,save_time);
                                DiaryData02 dbData = new DiaryData().DataTransferToData02(mData);
                                if(dbData!=null){
                                    byte[] rawdata = EraFormat02Helper.getInstance().hexStringToByteArray(dbData.getData());
                                    EraFormat02SummaryActivity dbSumActivity = new EraFormat02SummaryActivity(rawdata);
                                    // If the stored steps or calories differ, the new summary is
                                    // for a different day. It is moved to 15 minutes after
                                    // midnight so it does not replace the stored one. If they
                                    // match, the same slot is written again.
                                    if(dbSumActivity.Steps()!=fmtSumActivity.Steps()|| dbSumActivity.Calories()!=fmtSumActivity.Calories()){
                                        save_time = sumActivityDate.getTimeInMillis()+ 15 * 60 * 1000l;
                                    }
                                }

                            }

                            DebugHelper.getInstance().WriteLog(LOG_TAG, String.format("Type %d (Summary table %d) %s, HI: %d, Steps: %d, Cal: %d",
                                    type.ordinal(),sumType.ordinal(),EraFormat02Helper.getInstance().getTimeFormatFromLong(save_time),
                                    fmtSumActivity.HI(),fmtSumActivity.Steps(),fmtSumActivity.Calories()));


                            DiaryData02 data02_summary = new DiaryData02();
                            data02_summary.setTime(save_time);
                            data02_summary.setType(type.ordinal());
                            data02_summary.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                            data02_summary.setIsUploadAsusCloud(false);
                            data02_summary.setIsUploadGoogleCloud(false);
                            data02_summary.setIsUploadDropBoxCloud(false);
                            DiaryData data_summary = new DiaryData().Data02TransferToData(data02_summary);
                            // insert db
                            DataCenter.getInstance().setDiaryDbData(mContext, data_summary);
                            break;
                        }

                        case SUM_SLEEP_DAY: {
                            EraFormat02SummarySleepDay fmtSumSleep = new EraFormat02SummarySleepDay(data);

                            // Logged only. This record was already stored by the general summary
                            // block, with the time computed there.
                            Calendar sumSleepDate = getLastReadDate();

                            DebugHelper.getInstance().WriteLog(LOG_TAG, String.format("Type %d (Summary table %d) %s, HI: %d",
                                    type.ordinal(),sumType.ordinal(),EraFormat02Helper.getInstance().getTimeFormatFromLong(sumSleepDate.getTimeInMillis()),
                                    fmtSumSleep.HI()));
                            break;
                        }


                        default:
                            break;
                    }//switch (sumType)
                    break;
                } //case SUMMARY:

               case BloodPressure: {
                   EraFormat02BloodPressure fmtBloodPressure = new EraFormat02BloodPressure(data);

                   MODE02_BloodPressure sumType = EraFormat02Helper.getInstance().getBloodPressureMode(data);
                   // Only the default blood-pressure mode is stored. Other modes leave both the
                   // database and the date state untouched.
                   if (sumType == MODE02_BloodPressure.BloodPressure_DEFAULT) {
                       setLastReadDateWithHourResetIncreaseSec(fmtBloodPressure.Hour(), fmtBloodPressure.Min());
                       Calendar cDate = getLastReadDate();
                       DebugHelper.getInstance().WriteLog(LOG_TAG, "BloodPressure: parsing......" + EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));

                       DiaryData02 data02_BP = new DiaryData02();
                       data02_BP.setTime(cDate.getTimeInMillis());
                       data02_BP.setType(type.ordinal());
                       data02_BP.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                       data02_BP.setIsUploadAsusCloud(false);
                       data02_BP.setIsUploadGoogleCloud(false);
                       data02_BP.setIsUploadDropBoxCloud(false);
                       DiaryData data_BP = new DiaryData().Data02TransferToData(data02_BP);
                       // insert db
                       DataCenter.getInstance().setDiaryDbData(mContext, data_BP);
                   }
                   break;
               }

                case GPS:
                {
                    EraFormat02GPS fmtGPS = new EraFormat02GPS(data);

                    MODE02_GPS sumType = EraFormat02Helper.getInstance().getGPSMode(data);
                    if(sumType== MODE02_GPS.GPS_DEFAULT) {
                        // GPS is the only record type that puts its own seconds into the offset,
                        // on top of the quarter-hour minute. For example, 14:22:41 gives 14:15
                        // with offset 41.
                        setLastReadDateWithHourResetIncreaseSec(fmtGPS.Hour(), fmtGPS.Min(),fmtGPS.Sec());
                        Calendar cDate = getLastReadDate();
                        DebugHelper.getInstance().WriteLog(LOG_TAG,"GPS: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));

                        DiaryData02 data02_GPS = new DiaryData02();
                        data02_GPS.setTime(cDate.getTimeInMillis());
                        data02_GPS.setType(type.ordinal());
                        data02_GPS.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                        data02_GPS.setIsUploadAsusCloud(false);
                        data02_GPS.setIsUploadGoogleCloud(false);
                        data02_GPS.setIsUploadDropBoxCloud(false);
                        DiaryData data_GPS = new DiaryData().Data02TransferToData(data02_GPS);
                        // insert db
                        DataCenter.getInstance().setDiaryDbData(mContext, data_GPS);
                    }
                    break;
                }

                case HRV:
                {
                    EraFormat02HRV fmtHRV = new EraFormat02HRV(data);

                    MODE02_HRV sumType = EraFormat02Helper.getInstance().getHRVMode(data);
                    // Only the default HRV mode is stored. Its time follows the same quarter-hour
                    // rule as ACTIVITY.
                    if(sumType== MODE02_HRV.HRV_DEFAULT) {
                        EraFormat02Time fmtTime = new EraFormat02Time(data);
                        setLastReadDateWithHourResetIncreaseSec(fmtHRV.Hour(), fmtHRV.Min());

                        Calendar cDate = getLastReadDate();
                        DebugHelper.getInstance().WriteLog(LOG_TAG,"HRV: parsing......"+EraFormat02Helper.getInstance().getTimeFormatFromLong(cDate.getTimeInMillis()));

                        DiaryData02 data02_activity= new DiaryData02();
                        data02_activity.setTime(cDate.getTimeInMillis());
                        data02_activity.setType(type.ordinal());
                        data02_activity.setData(EraFormat02Helper.getInstance().byteArrayToHexString(data));
                        data02_activity.setIsUploadAsusCloud(false);
                        data02_activity.setIsUploadGoogleCloud(false);
                        data02_activity.setIsUploadDropBoxCloud(false);
                        DiaryData data_activity = new DiaryData().Data02TransferToData(data02_activity);

                        // insert db
                        DataCenter.getInstance().setDiaryDbData(mContext, data_activity);
                    }
                    break;
                }
                /** data parsing - END**/
                default:
                    // Unrecognised types are skipped without changing the date state.
                    break;
            }//switch (type) {

        } //for
    } //public void putReceiveDataIntoDb(Context mContext, ArrayList<byte[]> AryRecData)

    /**
     * Builds a Calendar from the stored date fields and the current seconds offset. It only reads
     * the state and never changes it.
     */
    protected Calendar getLastReadDate() {
        return EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready, mMonth_Last_Ready, mDay_Last_Ready,
                                                            mHour_Last_Ready, mMin_Last_Ready, mAutoIncreaseSecs);
    }

    /**
     * Returns the stamp for the current offset, and only then moves the offset forward, so the
     * first caller after a reset gets offset 0 rather than 900.
     */
    protected Calendar getLastReadDateAndAddQuadForExerciseHR() {
        Calendar lastReadDate =  EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready, mMonth_Last_Ready, mDay_Last_Ready,
                mHour_Last_Ready, mMin_Last_Ready, mAutoIncreaseSecs);
        // Adds one quarter hour in seconds (900). Repeated calls keep adding without limit until a
        // setter resets the offset.
        mAutoIncreaseSecs += 15*60;
        return lastReadDate;
    }

    /**
     * Uses the stored day with the given hour and minute and a zero offset. The stored hour,
     * minute and offset are not read or changed.
     */
    protected Calendar getLastReadDateWithHour(int hour, int min) {
        Calendar lastReadDate = EraFormat02Helper.getInstance().setWithYear(mYear_Last_Ready, mMonth_Last_Ready, mDay_Last_Ready,
                hour, min, 0);
        return lastReadDate;
    }

    /**
     * Sets the whole date from a TIME record, with the minute rounded down to a multiple of 15 and
     * the offset cleared.
     */
    protected void setLastReadDateFromTimeTagWithYear(int year, int month, int day, int hour, int min) {
        mYear_Last_Ready    = year;
        mMonth_Last_Ready   = month;
        mDay_Last_Ready     = day;
        mHour_Last_Ready    = hour;
        // Integer division truncates, so minutes 0–14 become 0, 15–29 become 15, and 59 becomes
        // 45.
        mMin_Last_Ready     = (min/15) * 15;
        mAutoIncreaseSecs   = 0;
    }

    /**
     * Sets the whole date from a summary, keeping the exact minute rather than rounding it.
     */
    protected void setLastReadDateWithYear(int year, int month, int day, int hour, int min) {
        mYear_Last_Ready    = year;
        mMonth_Last_Ready   = month;
        mHour_Last_Ready    = hour;
        mDay_Last_Ready     = day;
        mMin_Last_Ready     = min;
        // -900 seconds, so the next EXERCISE_HR record is stamped one quarter hour before this
        // time and the one after that lands exactly on it.
        mAutoIncreaseSecs   = -15*60;
    }

    /**
     * Changes only the time of day. The year, month and day stay as the last TIME or summary
     * record set them.
     */
    protected void setLastReadDateWithHourResetIncreaseSec(int hour, int min) {
        mHour_Last_Ready    = hour;
        mMin_Last_Ready     = (min/15) * 15;
        mAutoIncreaseSecs   = 0;
    }

    /**
     * Same quarter-hour rounding, but the offset is set to the given seconds instead of zero.
     */
    protected void setLastReadDateWithHourResetIncreaseSec(int hour, int min, int sec) {
        mHour_Last_Ready    = hour;
        mMin_Last_Ready     = (min/15) * 15;
        mAutoIncreaseSecs   = sec;
    }

    /**
     * Keeps the exact minute and sets the offset to -900. The day fields are left as they were.
     */
    protected void setLastReadDateWithHour(int hour, int min) {
        mHour_Last_Ready    = hour;
        mMin_Last_Ready     = min;
        mAutoIncreaseSecs   = -15*60;
    }


}
