/*
 * Summarizes sleep over seven consecutive calendar days from the query time. For each day it
 * builds a DbData01ToUI_Sleep and reads each sleep period through its data pointer. Each period
 * adds to week-wide sums and to that day's total and deep sleep times. After the loop, the deep
 * percent and pulse are averaged over the periods that had sleep, and toss-and-turn over the days
 * that had sleep. The total sleep time is left as a sum.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Sleep;

import java.util.Calendar;

public class DbData01ToUI_Base_Weekly_Sleep {
    private static int ONE_DAY_MILIS = 24*60*60*1000;

    /**
     * These are averages after construction. mTotalSleepTime is a plain weekly sum that starts
     * from the field default of 0.
     */
    private float                                 m_Avg_DeepPercent;
    private int                                   m_Avg_Flip;
    private int                                   m_Avg_Pulse;
    private int                                   mTotalSleepTime;

    private DbDataInfo_WeeklySleep[]              m_TimeArray;


    public DbData01ToUI_Base_Weekly_Sleep(){

    }

    public DbData01ToUI_Base_Weekly_Sleep(Context context, long query_time){
        long    indexDate;
        Calendar currentDate;

        int ii;
        m_Avg_DeepPercent = 0;
        int m_Avg_FlipCount = 0;// days with sleep data
        int m_Avg_PulseCount = 0;// sleep periods with data
        m_Avg_Flip = 0;
        m_Avg_Pulse = 0;

        m_TimeArray = new DbDataInfo_WeeklySleep[7];
        for(ii = 0; ii < 7; ii++){
            // Steps one calendar day per day. Calendar.MONTH is zero-based, hence +1 when stored.
            currentDate = java.util.Calendar.getInstance();
            currentDate.setTimeInMillis(query_time);
            currentDate.add(Calendar.DATE, ii);
            indexDate = currentDate.getTimeInMillis();

            int count;
            int tmpTime, tmpDeepTime;
            tmpTime = 0;
            tmpDeepTime = 0;

            currentDate.clear();
            currentDate.setTimeInMillis(indexDate);
            DbData01ToUI_Sleep slp = new DbData01ToUI_Sleep(context, indexDate, false);
            // The period pointer must be set before each getter, because the getters read the
            // selected period.
            for(count=0; count<slp.getSleepPeriodCount(); count++){
                slp.setSleepPeriodDataPointer(count);
                m_Avg_DeepPercent += slp.getDeepSleepPercent();
                m_Avg_Flip += slp.getTossAndTurn();
                m_Avg_Pulse += slp.getPulse();
                mTotalSleepTime += slp.getTotalSleepTimeInt();
                tmpTime += slp.getTotalSleepTimeInt();
                tmpDeepTime += slp.getTotalDeepSleepTimeInt();
                // A period counts toward the pulse and deep-percent divisor only if it has total
                // or deep sleep time. Its pulse and deep percent are added to the sums either way.
                if(slp.getTotalSleepTimeInt() != 0 || slp.getTotalDeepSleepTimeInt() != 0){
                    m_Avg_PulseCount++;
                }
            }
            // The day counts as a sleep day when its periods together have total or deep
            // sleep time.
            if(tmpTime != 0 || tmpDeepTime != 0) {
                m_Avg_FlipCount++;
            }

            m_TimeArray[ii] = new DbDataInfo_WeeklySleep(tmpDeepTime, tmpTime, currentDate.get(Calendar.MONTH)+1, currentDate.get(Calendar.DATE));
        }

        // A day is only counted when one of its periods was counted, so m_Avg_PulseCount is at
        // least m_Avg_FlipCount and never zero here. The deep percent uses float division, while
        // the flip and pulse averages truncate as ints.
        if(0 != m_Avg_FlipCount){
            m_Avg_DeepPercent = m_Avg_DeepPercent/m_Avg_PulseCount;
            m_Avg_Flip = m_Avg_Flip/m_Avg_FlipCount;
            m_Avg_Pulse = m_Avg_Pulse/m_Avg_PulseCount;
        }
        for(DbDataInfo_WeeklySleep sleepInfo : m_TimeArray){

        }
    }

    public float getAvgDeepSleepPercent(){        return m_Avg_DeepPercent; }

    public int getAvgFlip(){        return m_Avg_Flip; }

    public int getAvgPulse(){       return m_Avg_Pulse; }

    public int getTotalSleepTimeInt() {
        return mTotalSleepTime;
    }

    /**
     * Treats mTotalSleepTime as minutes. For example, 485 gives "08:05:00".
     */
    public String getTotalSleepTimeString() {
        int hour = mTotalSleepTime/60;
        int min = mTotalSleepTime%60;
        String strTotalTime = String.format("%02d:%02d:00", hour, min);
        return strTotalTime;
    }

    public DbDataInfo_WeeklySleep[] getArray(){
        return m_TimeArray;
    }
}
