/*
 * Reads one activity-summary record for a device and day and decodes it into a set of integer
 * counters that plain getters expose. The constructor first queries the ACTIVITY_SUMMARY type in a
 * one-millisecond window starting at queryTime. Only if that finds nothing does it widen the
 * window to the whole 24-hour span, and it then decodes the first row returned. Any field that is
 * not decoded keeps its initial value, so callers see the defaults when no record exists or
 * decoding fails.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbData02ToUI_Base_HistoryActivitySummary {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryActivitySummary.class.getSimpleName();

    private long m_QueryTime;
    private long m_DBTime;
    UserConfigs mUserConfig = null;

    /**
     * Default reported by getTag until a record is decoded. It is overwritten with the decoded tag
     * on success.
     */
    int mTag = 0xA1;
    int mBPMeasureCnt = 0;
    int mWatchNotInUse = 0;
    int mWatchCharging = 0;
    int mRest = 0;
    int mStaticActivity = 0;
    int mWalk = 0;
    int mRun = 0;
    int mSleepSummaryCnt  = 0;
    int mCheckSum = 0;

    public DbData02ToUI_Base_HistoryActivitySummary() {
    }

    public DbData02ToUI_Base_HistoryActivitySummary(Context arg, String addr, long queryTime)
    {
        mUserConfig = UserConfigs.getInstance();
        m_QueryTime     = queryTime;

        DailyDataRepository mDailyRepository = new DailyDataRepository(arg);

        // Look for a record at the exact query time first, then anywhere in that day
        DiaryData02[] activityDataAry = mDailyRepository.queryDailyDataByType(addr, HealthDataType_HistorySummary.ACTIVITY_SUMMARY.ordinal(), queryTime, queryTime + 1L);
        if(activityDataAry == null || activityDataAry.length == 0)
        {
            Log.d(TAG, "activityDataAry null");
            // The fallback window runs from queryTime to queryTime + 86400000 ms, that is 24
            // hours.
            activityDataAry = mDailyRepository.queryDailyDataByType(addr, HealthDataType_HistorySummary.ACTIVITY_SUMMARY.ordinal(), queryTime, queryTime + 86400000L);
        }
        if(activityDataAry != null && activityDataAry.length != 0)
        {
            // Only the first row is decoded, and any further rows in the result are ignored.
            parsingHistoryActivitySummary(activityDataAry[0].getData());
        }

    }



    /**
     * Public, so calling it again overwrites the counters with a new record. The fields are
     * assigned one after another, so an exception partway through leaves the earlier ones updated
     * and the later ones at their previous values. The exception is only logged.
     */
    public void parsingHistoryActivitySummary(String bloodPreArrayBoss)
    {
        try
        {
            EraFormat02Helper Helper = EraFormat02Helper.getInstance();
            byte[] arrayBloodBossByte = Helper.hexStringToByteArray(bloodPreArrayBoss);
            EraFormat02_ActivitySummary SummaryActivityLog = new EraFormat02_ActivitySummary(arrayBloodBossByte);
            mTag = SummaryActivityLog.Tag();
            mBPMeasureCnt = SummaryActivityLog.BPMeasureCnt();
            mWatchNotInUse = SummaryActivityLog.WatchNotInUse();
            mWatchCharging = SummaryActivityLog.WatchCharging();
            mRest = SummaryActivityLog.Rest();
            mStaticActivity = SummaryActivityLog.StaticActivity();
            mWalk = SummaryActivityLog.Walk();
            mRun = SummaryActivityLog.Run();
            mSleepSummaryCnt = SummaryActivityLog.SleepSummaryCnt();
            mCheckSum = SummaryActivityLog.Checksum();
        }
        catch(Exception e)
        {
            Log.d(TAG, "[parsingHistoryActivitySummary] error =" + e.toString());
        }
    }


    /**
     * Each getter returns its field as last set, either the initial default or the value decoded
     * in parsingHistoryActivitySummary.
     */
    public int getTag()
    {
        return mTag;
    }

    public int getSummaryBPMeasureCnt()
    {
        return mBPMeasureCnt;
    }
    public int getSummaryWatchNotInUse()
    {
        return mWatchNotInUse;
    }
    public int getSummaryWatchCharging()
    {
        return mWatchCharging;
    }
    public int getSummaryRest()
    {
        return mRest;
    }
    public int getSummaryStaticActivityTime()
    {
        return mStaticActivity;
    }
    public int getSummaryWalk()
    {
        return mWalk;
    }
    public int getSummaryRun()
    {
        return mRun;
    }
    public int getSummarySleepSummaryCnt()
    {
        return mSleepSummaryCnt;
    }
    public int getChecksum()
    {
        return mCheckSum;
    }
}
