/*
 * Derives a single HI value for one day from the paired watch's summary records in the 24 hours
 * after startTime. Records go through the inherited sampleWithDataFromDBData. The sleep-day
 * override keeps the largest HI below 240, and the activity override keeps the most recent HI
 * below 240. Both overrides record the date of the summary, and getHi then chooses between the two
 * stored values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.Calendar;

public class DbData01ToUI_Base_Hi extends DbData01ToUI_Base {

    private String m_dateTime = "";
    private int m_hi = 0;
    private int m_hiFromSummaryActivity = 0;
    private long m_DBTime = 0;
    public DbData01ToUI_Base_Hi() {
    }

    public DbData01ToUI_Base_Hi(Context _context, long startTime, boolean uploadFilter){
        super(_context);
        m_hi = 0;
        m_hiFromSummaryActivity = 0;
        m_dateTime = "";
        DiaryData[] sumData = DataCenter.getInstance().getDiaryDataByType(_context, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                ERATYPE02.SUMMARY.ordinal(), startTime, startTime + 24*60*60*1000);

        if( sumData == null ) {
            return;
        }
        for(DiaryData dailydata : sumData) {

            // When filtering for upload, records already flagged as uploaded are skipped.
            if (uploadFilter && dailydata.getIsUploadAsusCloud()) {
                continue;
            }

            sampleWithDataFromDBData(dailydata);
        }
    }
    @Override
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity fmtSumActivity, Calendar date) {
        int hi = fmtSumActivity.HI();
        // The save time follows whichever summary was processed last, whether activity or
        // sleep-day.
        m_DBTime = date.getTimeInMillis();

        // Values of 240 and above are discarded, and a later in-range activity record overwrites
        // an earlier one instead of keeping the larger.
        if (hi < 240) {
            m_hiFromSummaryActivity = hi;
        }
    }

    @Override
    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay fmrSumSleepDay, Calendar date) {
        int hour = fmrSumSleepDay.Hour();
        int min = fmrSumSleepDay.Min();
        int hi = fmrSumSleepDay.HI();
        if( hi > m_hi && hi < 240) {
            m_hi = hi;
        }

        m_dateTime = getKeyByHour(hour, min);
        int zero = 0;
        if ( date == null ){
            zero++;
        }
        m_DBTime = date.getTimeInMillis();
    }

    public long getDBSaveTime(){
        return  m_DBTime;
    }
    public int getHi() {
        // Takes the activity value when it is above the sleep maximum, otherwise a non-zero sleep
        // maximum, otherwise the activity value. Sleep 60 with activity 75 gives 75, and sleep 60
        // with activity 50 gives 60.
        if( m_hiFromSummaryActivity < 240 && m_hiFromSummaryActivity > m_hi ) {
            return m_hiFromSummaryActivity;
        }
        if( m_hi !=0 ) {
            return m_hi;
        }
        if( m_hiFromSummaryActivity < 240 ) {
            return m_hiFromSummaryActivity;
        }
        return 0;
    }
}
