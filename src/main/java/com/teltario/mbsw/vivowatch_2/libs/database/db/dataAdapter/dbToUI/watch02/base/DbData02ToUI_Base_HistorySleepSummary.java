/*
 * Reads the sleep summary records stored for one day and turns them into a list of
 * SleepSummaryInfo periods. The constructor queries DailyDataRepository for SLEEP records from
 * queryTime up to one day later. parsingHistorySleepSummary decodes each record's hex string,
 * splits it into sleep-summary records and appends them to mSleepPeriodList.
 * DbData02ToUI_Base_HistorySleep reads that list by index through getSleepPeriodList.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_SleepSummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.List;

public class DbData02ToUI_Base_HistorySleepSummary {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistorySleepSummary.class.getSimpleName();

    UserConfigs mUserConfig;
    /**
     * Created together with the object and only ever appended to, so getSleepPeriodList never
     * returns null; the no-argument constructor leaves the list empty.
     */
    List<SleepSummaryInfo> mSleepPeriodList = new ArrayList<SleepSummaryInfo>();
    private long m_QueryTime, m_DBTime;

    public DbData02ToUI_Base_HistorySleepSummary(){}

    public DbData02ToUI_Base_HistorySleepSummary(Context context, String userId, long queryTime){

        mUserConfig = UserConfigs.getInstance();

        m_QueryTime = queryTime;

        // 1: 取出當天日期 0:00 到下一週期日期0:00, 原始數據
        DiaryData02[] rawDataOneDay = new DailyDataRepository(context)
                .queryDailyDataByType(userId, HealthDataType_HistorySummary.SLEEP.ordinal(),m_QueryTime,m_QueryTime+DateUtils.DAY_IN_MILLIS);
        // A null result leaves the list empty; records are parsed in the order the repository
        // returns them.
        if(rawDataOneDay != null){
            for (DiaryData02 rawData : rawDataOneDay) {
                parsingHistorySleepSummary(rawData.getData());
            }
        }
    }

    /**
     * Each call appends to the list, so parsing the same string twice duplicates its periods. A
     * failure is logged at debug level and stops only this string, and periods already appended
     * stay.
     */
    public void parsingHistorySleepSummary(String hexStr){

        try {
            EraFormat02Helper eraHelper = EraFormat02Helper.getInstance();
            byte[] rawDataByte = eraHelper.hexStringToByteArray(hexStr);
            List<EraFormat02_SleepSummary> listSleepSummary = EraFormat02_SleepSummary.getSleepSummaryRecords(rawDataByte);
            if (listSleepSummary != null) {
                for (EraFormat02_SleepSummary item : listSleepSummary) {
                    SleepSummaryInfo sleepSummaryInfo = new SleepSummaryInfo();
                    sleepSummaryInfo.mTag = item.Tag();
                    sleepSummaryInfo.mReserved1 = item.Reserved1();
                    sleepSummaryInfo.mStartMinute = item.StartMinute();
                    sleepSummaryInfo.mEndMinute = item.EndMunite();
                    sleepSummaryInfo.mTossCount = item.TossCount();
                    sleepSummaryInfo.mCheckSum = item.Checksum();
                    mSleepPeriodList.add(sleepSummaryInfo);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "[parsingHistoryActivitySummary] error =" + e.toString());
        }
    }

    public List<SleepSummaryInfo> getSleepPeriodList() {
        return mSleepPeriodList;
    }

    /**
     * Holds one period's fields, with start and end as minute-of-day values. It is a non-static
     * inner class, so each instance belongs to an outer DbData02ToUI_Base_HistorySleepSummary.
     */
    class SleepSummaryInfo {
        public int mTag;
        public int mReserved1;
        public int mStartMinute;
        public int mEndMinute;
        public int mTossCount;
        public int mCheckSum;

        public SleepSummaryInfo(){
            this.mTag = 0xA2;
            this.mReserved1 = 0x00;
            this.mStartMinute = 0x00;
            this.mEndMinute = 0x00;
            this.mTossCount = 0;
            this.mCheckSum = 0;
        }

        /**
         * The bedCount argument is stored as mTossCount.
         */
        public SleepSummaryInfo(int tag, int reserved1, int startMinute, int endMinute, int bedCount, int checkSum){
            this.mTag = tag;
            this.mReserved1 = reserved1;
            this.mStartMinute = startMinute;
            this.mEndMinute = endMinute;
            this.mTossCount = bedCount;
            this.mCheckSum = checkSum;
        }
    }
}
