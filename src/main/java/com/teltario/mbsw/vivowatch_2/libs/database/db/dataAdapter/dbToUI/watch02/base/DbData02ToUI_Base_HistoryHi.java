/*
 * Scans one day of summary records for an account and keeps the highest valid HI value from
 * sleep-day entries and the latest valid one from activity entries. The constructor converts each
 * record to DiaryData and passes it to the inherited sampleWithDataFromDBData; the two dealFormat
 * overrides are the only places this class stores HI values and the record time, and getHi chooses
 * between them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.util.Calendar;

public class DbData02ToUI_Base_HistoryHi extends DbData02ToUI_Base
{
    private long m_DBTime;
    private String m_dateTime = "";
    private int m_hi = 0;
    private int m_hiFromSummaryActivity = 0;

    public DbData02ToUI_Base_HistoryHi()
    {
        m_DBTime = 0;
    }

    public DbData02ToUI_Base_HistoryHi(Context context, String accountId, long QueryTime)
    {
        super(context);

        m_hi = 0;
        m_hiFromSummaryActivity = 0;
        m_dateTime = "";
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);

        // Unlike the HRV and heart-rate loaders, this walks every record in the whole-day window,
        // not just the first.
        DiaryData02[] diaryData02AryForOneDay = dailyDataRepository.queryDailyDataByType(accountId, ERATYPE02.SUMMARY.ordinal(), QueryTime, QueryTime + Long.valueOf("86400000"));

        if (diaryData02AryForOneDay != null)
        {
            for (DiaryData02 diaryData02 : diaryData02AryForOneDay)
            {
                sampleWithDataFromDBData(new DiaryData().Data02TransferToData(diaryData02));
            }
        }
    }

    @Override
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity formatSummaryActivity, Calendar calendar)
    {
        // Each call overwrites the stored value, so the last valid activity entry wins rather than
        // the largest; the time is updated even when hi is rejected.
        int hi = formatSummaryActivity.HI();
        m_DBTime = calendar.getTimeInMillis();
        // values of 240 and above are invalid
        if (hi < 240)
        {
            m_hiFromSummaryActivity = hi;
        }
    }

    @Override
    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay formatSummarySleepDay, Calendar calendar)
    {
        int hour = formatSummarySleepDay.Hour();
        int minute = formatSummarySleepDay.Min();
        int hi = formatSummarySleepDay.HI();
        // Keeps a running maximum below 240, while m_dateTime and m_DBTime always follow the most
        // recent call.
        if (hi > m_hi)
        {
            if (hi < 240)
            {
                m_hi = hi;
            }
        }
        m_dateTime = getKeyByHour(hour, minute);
        m_DBTime = calendar.getTimeInMillis();
    }

    public long getDBSaveTime()
    {
        return m_DBTime;
    }

    /**
     * Prefers the activity value when it beats the sleep maximum, then a non-zero sleep maximum,
     * then the activity value: activity 95 with sleep 80 gives 95, activity 60 with sleep 80 gives
     * 80.
     */
    public int getHi()
    {
        if (m_hiFromSummaryActivity < 240 && m_hiFromSummaryActivity > m_hi)
        {
            return m_hiFromSummaryActivity;
        } else if (m_hi != 0)
        {
            return m_hi;
        } else if (m_hiFromSummaryActivity < 240)
        {
            return m_hiFromSummaryActivity;
        } else
        {
            return 0;
        }
    }
}
