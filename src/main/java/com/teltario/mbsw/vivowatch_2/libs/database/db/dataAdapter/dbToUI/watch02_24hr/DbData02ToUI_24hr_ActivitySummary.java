/*
 * Reads the paired watch's 24-hour activity summary for the local calendar day that contains a
 * query time. The constructor fetches that day's ACTIVITY_SUMMARY diary rows and hands each one to
 * the base decoder. The decoder calls back dealFormatActivitySummary, which copies the record's
 * status, steps, calories, activity and sleep times, toss count and checksum. Distance is not
 * stored; it is worked out from the step count and the user's stride settings each time it is
 * read.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

public class DbData02ToUI_24hr_ActivitySummary extends DbData02ToUI_24hr_Base  {

    /**
     * Status starts at 1 while every other summary field starts at 0. These defaults are what the
     * getters return when the day has no summary row.
     */
    int   mStatus = 1;
    int   mSummayStep = 0;
    int   mSummaryCalories = 0;
    int   mSummaryWalkingTime = 0;
    int   mSummaryRunningTime = 0;
    int   mSummaryRestTime = 0;
    int   mSummaryStaticActivityTime = 0;
    int   mSummaryRemSleepTime = 0;
    int   mSummaryLightSleepTime = 0;
    int   mSummaryComfortableSleepTime = 0;
    int   mSummaryTossCount = 0;
    int   mCheckSum = 0;

    private long m_QueryTime;
    private long m_DBTime;

    UserConfigs mUserConfig;

    public DbData02ToUI_24hr_ActivitySummary() {
        super();
    }

    public DbData02ToUI_24hr_ActivitySummary(Context _context, long queryTime, boolean bUploadFilter) {
        super(_context);

        mUserConfig = UserConfigs.getInstance();

        m_QueryTime = queryTime;
        long startTime = getStartTimeOfInputTime( queryTime );
        long endTime = getEndTimeOfInputTime( queryTime );
        DiaryData[] activityDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload( _context, mUserConfig.getPairedWatchSerialNumber(), HealthDataType.ACTIVITY_SUMMARY.ordinal(), startTime, endTime, bUploadFilter );
        if (activityDataAry != null) {
            for ( DiaryData activityData : activityDataAry ) {
                this.sampleWithDataFromDB( activityData.getData() );
            }
        }

    }

    @Override
    public void dealFormatActivitySummary( EraFormat02_24hr_ActivitySummary fmtActivitySummary ) {
        // Every field is overwritten, not added to. When the day holds several summary rows, the
        // values of the last one decoded are kept.
        mStatus = fmtActivitySummary.Status();
        mSummayStep = fmtActivitySummary.Steps();
        mSummaryCalories = fmtActivitySummary.Calories();
        mSummaryWalkingTime = fmtActivitySummary.WalkingTime();
        mSummaryRunningTime = fmtActivitySummary.RunningTime();
        mSummaryRestTime = fmtActivitySummary.RestTime();
        mSummaryStaticActivityTime = fmtActivitySummary.StaticActivity();
        mSummaryRemSleepTime = fmtActivitySummary.RemSleepTime();
        mSummaryLightSleepTime = fmtActivitySummary.LightSleepTime();
        mSummaryComfortableSleepTime = fmtActivitySummary.ComfortSleepTime();
        mSummaryTossCount = fmtActivitySummary.TossCount();
        mCheckSum = fmtActivitySummary.Checksum();

    }

    private double calculateDistance(){
        //distance
        float strideLength = mUserConfig.getWatchParamStrideLength ();
        // The stride is read from UserConfigs on every call, so a settings change shows up in the
        // next result. The product here is still in stride units.
        double summaryDistance = mSummayStep * strideLength;
        // A nonzero unit means inches. For example, 1000 steps at a stride of 30 give 30000 in;
        // times 2.54 is 76200 cm, /100 is 762 m, and /1000 is 0.762 km. Unit 0 treats the stride
        // as centimetres: 1000 steps at 70 give 70000 cm, which is 0.7 km.
        if(mUserConfig.getWatchParamStrideLengthUnit() != 0){
            summaryDistance = ((summaryDistance * 2.54) / 100) / 1000.0;// inch to km
        }else{
            summaryDistance = (summaryDistance / 100) / 1000.0;
        }

        return summaryDistance;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getSummaryStep() {
        return mSummayStep;
    }

    public int getSummaryCalories() {
        return mSummaryCalories;
    }

    public int getSummaryWalkingTime() {
        return mSummaryWalkingTime;
    }
    public int getSummaryRunningTime() {
        return mSummaryRunningTime;
    }
    public int getSummaryRestTime() {
        return mSummaryRestTime;
    }
    public int getSummaryStaticActivityTime() {
        return mSummaryStaticActivityTime;
    }

    public int getSummaryRemSleepTime() {
        return mSummaryRemSleepTime;
    }
    public int getSummaryLightSleepTime() {
        return mSummaryLightSleepTime;
    }
    public int getSummaryComfortableSleepTime() {
        return mSummaryComfortableSleepTime;
    }

    public int getSummaryTossCount() {
        return mSummaryTossCount;
    }
    public int getCheckSum() {
        return mCheckSum;
    }

    public double getSummaryDistance() {
        return calculateDistance();
    }



}
