/*
 * Builds the sleep view for one day from stored watch records. The constructor loads summary
 * records from a day either side of the query time and passes each period-sleep-quality summary to
 * the base class; the override below keeps only periods whose wake-up falls on the queried day.
 * arrangeArrays then fetches the per-record sleep data for each kept period, reduces each record
 * to one heart rate and one sleep mode, and selects period 0. setSleepPeriodDataPointer copies one
 * period into the flat fields that the getters read, so switching periods means calling it again
 * with another index.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodSleepQuality;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.SLEEPMODE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;
import java.util.Calendar;

public class DbData01ToUI_Base_Sleep extends DbData01ToUI_Base {
    /**
     * Heart rates and sleep modes of the selected period, copied from m_sleepDay by
     * setSleepPeriodDataPointer, with one entry per sleep record.
     */
    ArrayList<Integer> m_HRArray = new ArrayList<>();
    ArrayList<Integer> m_SleepModeArray = new ArrayList<>();
    /**
     * Sleep periods accepted by dealFormatSummaryPeriodSleepQuality, in the order the summaries
     * were read; indexes given to setSleepPeriodDataPointer refer to this list.
     */
    ArrayList<DataForSleepDay> m_sleepDay = new ArrayList<>();
    /**
     * Sleep length in minutes of each period whose sleep-record query returned non-null; summed by
     * getTodayTotalSleepTime.
     */
    ArrayList<Integer> sleepTimeList = new ArrayList<>();
    private String m_awakeTime;
    private String m_startSleepTime;
    /**
     * Start of sleep as milliseconds since midnight, not an absolute timestamp.
     */
    private long m_startSleepTimeInMilion;
    private String m_middleSleepTime;
    private int m_sleepTime;
    private int m_comfortTime;
    private int m_tossAndturn;
    private int m_avgHi;
    private int m_quantity;

    private Context mContext;
    /**
     * Day value compared with dateToLong of each period's wake-up moment, so it must have the same
     * form that dateToLong returns.
     */
    long m_queryTime;

    public DbData01ToUI_Base_Sleep() {
        super();
    }

    public DbData01ToUI_Base_Sleep(Context _context, long startTime, boolean bUploadFilter) {
        super(_context);

        mContext = _context ;
        m_queryTime = startTime;

        // The window reaches a day back, so a period that began the previous evening and ended on
        // the queried day is still found.
        DiaryData[] sumDataAry = DataCenter.getInstance().getDiaryDataByType(_context, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                ERATYPE02.SUMMARY.ordinal(), startTime - 24 * 60 * 60 * 1000, startTime + 24 * 60 * 60 * 1000);
        if(sumDataAry != null)
        {
            for (DiaryData dbData : sumDataAry) {
                // With the filter on, records already flagged as uploaded are skipped.
                if(bUploadFilter && dbData.getIsUploadAsusCloud())
                    continue;
                byte[] rawdata = EraFormat02Helper.getInstance().hexStringToByteArray(dbData.getData());
                SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(rawdata);
                if (sumType == SUMMARYTYPE02.SUM_PERIOD_SLEEP_QAUALITY) {
                    sampleWithDataFromDBData(dbData);
                }
            }
        }
        // Runs only after all summaries are read, because it walks the finished m_sleepDay list.
        arrangeArrays();
    }

    private void arrangeArrays()
    {
        for (int i = 0; i < m_sleepDay.size(); ++i) {
            DataForSleepDay sleepDay = m_sleepDay.get(i);

            // The window runs from the period's 15-minute-aligned start past its length plus one
            // extra 15-minute slot, which covers the minutes cut off when the start was rounded
            // down.
            DiaryData[] data = DataCenter.getInstance().getDiaryDataByType(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                    ERATYPE02.SLEEP.ordinal(), sleepDay.m_date, sleepDay.m_date + sleepDay.m_sleepTime * 60 * 1000 + 15*60*1000);
            if(data != null)
            {
                for (DiaryData ddData:data) {
                    byte[] vvData = EraFormat02Helper.getInstance().hexStringToByteArray(ddData.getData());
                    EraFormat02Sleep fmtSleep = new EraFormat02Sleep(vvData);

                    int hr = fmtSleep.HR();
                    int deep_count = 0;
                    int light_count = 0;
                    SLEEPMODE02 smm = SLEEPMODE02.NOT_SLEEP;
                    // Each record covers 16 minutes; reduce them to one sleep mode
                    for (int j = 0; j < 16; ++j) {
                        int x = fmtSleep.SleepModeInMin((byte) j);

                        // Values other than not-sleep, deep or light overwrite smm, so the last
                        // such minute wins unless the counts below replace it.
                        if (x == SLEEPMODE02.NOT_SLEEP.ordinal()) {

                        } else if (x == SLEEPMODE02.DEEP_SLEEP.ordinal()) {
                            deep_count++;
                        } else if (x == SLEEPMODE02.LIGHT_SLEEP.ordinal()) {
                            light_count++;
                        } else
                            smm = SLEEPMODE02.values()[x];
                    }
                    // Seven or more deep minutes make the record deep; otherwise any deep or light
                    // minute makes it light. For example, 5 deep and 3 light gives LIGHT_SLEEP, 7
                    // deep gives DEEP_SLEEP, and no deep or light minute keeps NOT_SLEEP or the
                    // last other mode.
                    if (deep_count >= 7) {
                        smm = SLEEPMODE02.DEEP_SLEEP;
                    } else {
                        if (light_count != 0 || deep_count != 0)
                            smm = SLEEPMODE02.LIGHT_SLEEP;
                    }

                    sleepDay.m_HRArray.add(hr);
                    sleepDay.m_SleepModeArray.add(smm.ordinal());
                    m_sleepDay.set(i, sleepDay);
                }

                // Added once per period, whether or not the returned array held any records.
                sleepTimeList.add(m_sleepDay.get(i).m_sleepTime);
            }
        }
        // Selects the first period so the getters have values right after construction; with no
        // periods the fields keep their defaults.
        setSleepPeriodDataPointer(0);
    }

    public int getSleepPeriodCount() {
        return m_sleepDay.size();
    }

    public void setSleepPeriodDataPointer(int num) {
        // An index at or past the end leaves the previous selection untouched.
        if (num < m_sleepDay.size()) {
            m_HRArray.clear();
            m_SleepModeArray.clear();

            DataForSleepDay sleepDay = m_sleepDay.get(num);
            for (int hr : sleepDay.m_HRArray) {
                m_HRArray.add(hr);
            }
            for (int state : sleepDay.m_SleepModeArray) {
                m_SleepModeArray.add(state);
            }

            // Minutes since midnight; 23:30 gives 1410.
            int startSleepMin = sleepDay.start_hour * 60 + sleepDay.start_min;
            m_startSleepTime = formatMinToAmPm(startSleepMin);
            m_startSleepTimeInMilion = startSleepMin * 60 * 1000;

            // The wake minute can pass 1440 when sleep crosses midnight: 1410 plus 480 gives 1890.
            int wakeTotalMin = sleepDay.start_hour * 60 + sleepDay.start_min
                    + m_sleepDay.get(num).m_sleepTime;
            m_awakeTime = formatMinToAmPm(wakeTotalMin);

            // Midpoint of start and wake; for 1410 and 1890 it is 1650.
            int middleTotalMin = (wakeTotalMin - startSleepMin) / 2 + startSleepMin;
            m_middleSleepTime = formatMinToAmPm(middleTotalMin);

            m_sleepTime = m_sleepDay.get(num).m_sleepTime;
            m_comfortTime = m_sleepDay.get(num).m_comfortTime;

            m_tossAndturn = m_sleepDay.get(num).m_tossAndturn;

            {
                int xxhr;
                int nonZeroHRCount = 0;
                int totalHR = 0;
                // Zero heart rates are left out of the average: 60, 0 and 70 give 130 / 2 = 65.
                for (Integer hr : m_HRArray) {
                    xxhr = hr;
                    if (0 != xxhr) {
                        totalHR += xxhr;
                        nonZeroHRCount++;
                    }
                }
                m_avgHi = 0;
                if (nonZeroHRCount != 0) {
                    m_avgHi = totalHR / nonZeroHRCount;
                }
            }

            // m_date was rounded down to 15 minutes, so adding start_min % 15 minutes restores the
            // exact start; 23:37 is stored as 23:30 and comes back as 23:37.
            m_DBTime = m_sleepDay.get(num).m_date + m_sleepDay.get(num).start_min % 15 * 60 * 1000;

        }
    }

    /**
     * Turns one period summary into a DataForSleepDay and keeps it only when its wake-up day
     * equals the queried day.
     */
    @Override
    public void dealFormatSummaryPeriodSleepQuality(EraFormat02SummaryPeriodSleepQuality fmtSumPeriodSleepQuality,
                                                    Calendar date) {
        int year = fmtSumPeriodSleepQuality.YearFrom2000();
        int month = fmtSumPeriodSleepQuality.Month();
        int day = fmtSumPeriodSleepQuality.Date();
        int hour = fmtSumPeriodSleepQuality.Hour();
        int min = fmtSumPeriodSleepQuality.Min();
        String key = getKeyByHour(hour, min);
        String dateStr = String.format("%4d-%2d-%2d", year, month, day);

        int sleepMin = fmtSumPeriodSleepQuality.SleepTimeMin();
        int comfortSleepMin = fmtSumPeriodSleepQuality.ComfortSleepTimeMin();
        int flips = fmtSumPeriodSleepQuality.TossAndTurnTimes();

        DataForSleepDay sleepDay = new DataForSleepDay();
        sleepDay.start_hour = hour;
        sleepDay.start_min = min;
        sleepDay.m_sleepTime = sleepMin;
        sleepDay.m_comfortTime = comfortSleepMin;
        sleepDay.m_avgHi = 0;
        sleepDay.m_tossAndturn = flips;
        // m_date is the day value plus the start hour and the start minute floored to a 15-minute
        // slot; 23:37 adds 23 hours and 30 minutes.
        sleepDay.m_date = dateToLong(year, month - 1, day);
        sleepDay.m_date += (hour * 60 * 60 * 1000 + min / 15 * 15 * 60 * 1000);

        {
            // The wake-up moment is the slot-aligned start plus the sleep length, reduced to its
            // day with dateToLong.
            long sleepWakeUpTime = sleepDay.m_date + sleepMin * 60 * 1000;
            Calendar dateBelong = Calendar.getInstance();
            dateBelong.clear();
            dateBelong.setTimeInMillis(sleepWakeUpTime);
            long sleepWakeUpDate = dateToLong(dateBelong);
            if(sleepWakeUpDate == m_queryTime) {

            }else
                return;
        }

        // Reached only when the wake-up day matched.
        m_sleepDay.add(sleepDay);
    }

    /**
     * Builds a new array on each call, so callers can change it without touching the selected
     * period.
     */
    public int[] getHRArray() {
        int[] retAry = new int[m_HRArray.size()];
        for (int i = 0; i < retAry.length; ++i) {
            retAry[i] = m_HRArray.get(i);
        }
        return retAry;
    }

    public float[] getFloatHRArray() {
        float[] retAry = new float[m_HRArray.size()];
        for (int i = 0; i < retAry.length; ++i) {
            retAry[i] = m_HRArray.get(i);
        }
        return retAry;
    }

    public int[] getSleepModeArray() {
        int[] retAry = new int[m_SleepModeArray.size()];
        for (int i = 0; i < retAry.length; ++i) {
            retAry[i] = m_SleepModeArray.get(i);
        }
        return retAry;
    }

    public String getWakeupTime() {
        return m_awakeTime;
    }

    public String getStartTime() {
        return m_startSleepTime;
    }

    public long getStartTimeInMilion() {
        return m_startSleepTimeInMilion;
    }

    public String getMiddleTime() {
        return m_middleSleepTime;
    }

    /**
     * Same value as getWakeupTime.
     */
    public String getEndTime() {
        return m_awakeTime;
    }

    public long getDBSaveTime() {
        return m_DBTime;
    }

    /**
     * Complement of the deep share; 120 comfort minutes out of 480 gives 25 deep and 75 here.
     */
    public int getSleepPercent() {
        return 100 - getDeepSleepPercent();
    }

    public int getDeepSleepPercent() {
        // Floating division, then truncation. With no selected period both values are 0, so the
        // result is NaN and the cast yields 0.
        return (int) (m_comfortTime * 100.0 / m_sleepTime);
    }

    /**
     * Sums every period that had a sleep-record result, not only the selected one: 480 and 45
     * minutes give 08:45.
     */
    public String getTodayTotalSleepTime() {
        int totalTime = 0;
        for (int sleepTime : sleepTimeList) {
            totalTime += sleepTime;
        }

        int hour = totalTime / 60;
        int min = totalTime % 60;
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Seconds are always 00 because the length is kept in whole minutes.
     */
    public String getTotalSleepTime() {
        int hour = m_sleepTime / 60;
        int min = m_sleepTime % 60;
        return String.format("%02d:%02d:%02d", hour, min, 0);
    }

    public String getTotalDeepSleepTime() {
        int hour = m_comfortTime / 60;
        int min = m_comfortTime % 60;
        return String.format("%02d:%02d:%02d", hour, min, 0);
    }

    public int getTotalSleepTimeInt() {
        return m_sleepTime;
    }

    public int getTotalDeepSleepTimeInt() {
        return m_comfortTime;
    }

    public String getAwakeTime() {
        // Minutes of the 24-hour day not spent in the selected period: 480 asleep gives 960, shown
        // as 16h  0m.
        int min = 1440 - m_sleepTime;
        int hour = min / 60;
        min = min % 60;
        return String.format("%2dh %2dm", hour, min);
    }

    public int getHi() {
        return m_avgHi;
    }

    public int getQuantity() {
        return m_quantity;
    }

    public int getTossAndTurn() {
        return m_tossAndturn;
    }

    /**
     * Same average as getHi.
     */
    public int getPulse() {
        return m_avgHi;
    }

    // Data Class start here
    class DataForSleepDay {
        public ArrayList<Integer> m_HRArray = new ArrayList<>();
        public ArrayList<Integer> m_SleepModeArray = new ArrayList<>();
        /**
         * Start hour and minute as read from the summary, not rounded.
         */
        public int start_hour;
        public int start_min;
        /**
         * Sleep length and comfort time, both in minutes.
         */
        public int m_sleepTime;
        public int m_comfortTime;
        public int m_tossAndturn;
        public int m_quantity;
        public int m_avgHi;
        /**
         * Start time in milliseconds, aligned down to a 15-minute slot.
         */
        public long m_date;
    }

    /**
     * Exact start timestamp of the selected period, set by setSleepPeriodDataPointer.
     */
    private long m_DBTime;

}
