/*
 * Builds the list of sleep periods for one query day, with per-minute activity-state and
 * heart-rate data, for display. The constructor reads the sleep summaries of the query day and of
 * the following day. It classifies each summary period by its start and end minute and cuts its
 * per-minute data out of the stored day arrays, adding the previous day's array for a period that
 * crosses midnight. The result is packed into a DbDataInfo_SleepPeriod, which is kept only when
 * the zero-filtered heart-rate and activity arrays both exist. The public getters read
 * mTodaySleepList, which is filled once in the constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Base;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DbData02ToUI_Base_HistorySleep extends DbData02ToUI_Base {
    private static final String TAG = Tag.Companion.getHEADER()+ DbData02ToUI_Base_HistorySleep.class.getSimpleName();

    final String SUMMARY_TODAY = "SummaryToday";
    final String SUMMARY_TOMORROW = "SummaryTomorrow";

    final String ACTIVITY_STATE = "dataType_ActState";
    final String HEART_RATE = "dataType_HeartRate";

    final String TYPE_YESTERDAY = "type_yesterday";
    final String TYPE_CROSS_DAY = "type_crossDay";
    final String TYPE_TODAY = "type_today";

    private Context mContext;
    /**
     * Overwritten by each parsingSummary call with the activity summary's sleep count, and used as
     * the loop bound over that summary's period list.
     */
    private int mTotalSleepCnt = 0;
    /**
     * Base instant for all date math here. Unlike the time passed to parsingSummary, it is never
     * shifted by a day, so periods from the next day's summary are still dated and sliced against
     * this day.
     */
    long m_queryTime;
    /**
     * Filled only during construction; getTodaySleepList hands out this same instance.
     */
    ArrayList<DbDataInfo_SleepPeriod> mTodaySleepList;
    int mSleepTime;

    public DbData02ToUI_Base_HistorySleep(Context context, String userId, long time) {
        super(context);
        mContext = context;
        m_queryTime = time;
        mSleepTime = 0;
        mTodaySleepList = new ArrayList<>();

        // 測試用
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String queryTime = format.format(m_queryTime);

        // Both summaries share one try block, so an exception while parsing today's summary also
        // skips tomorrow's; periods already added stay in mTodaySleepList.
        try {
            parsingSummary(context, userId, SUMMARY_TODAY, time);
            parsingSummary(context, userId, SUMMARY_TOMORROW, time);

        } catch (Exception e) {
            Log.e(TAG, "[HistorySleep] error = " + e.toString());
        }

    }
    SimpleDateFormat mTestFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * Loads the sleep periods of one summary day and passes each one to arrangePeriodSleep.
     * SUMMARY_TOMORROW shifts the query one day ahead, SUMMARY_TODAY keeps it, and any other state
     * queries from time 0.
     */
    private void parsingSummary(Context context, String userId, String summaryState, long time){
        if(!summaryState.equals(SUMMARY_TODAY)) {
            if(summaryState.equals(SUMMARY_TOMORROW)) {
                time = time + DateUtils.DAY_IN_MILLIS;
            }
            else {
                time = 0;
            }
        }
        long startTime = time;
        DbData02ToUI_Base_HistoryActivitySummary historyActivitySummary = new DbData02ToUI_Base_HistoryActivitySummary(context, userId, startTime);
        // Precondition: the period list holds at least this many entries, because the loop below
        // indexes it by this count rather than by its own size.
        mTotalSleepCnt = historyActivitySummary.mSleepSummaryCnt;

        DbData02ToUI_Base_HistorySleepSummary historySleepSummary = new DbData02ToUI_Base_HistorySleepSummary(context, userId, startTime);
        List<DbData02ToUI_Base_HistorySleepSummary.SleepSummaryInfo> sleepPeriodList = historySleepSummary.getSleepPeriodList();

        if(sleepPeriodList != null){
            for(int i=0 ; i<mTotalSleepCnt; i++){
                arrangePeriodSleep(sleepPeriodList.get(i), userId, summaryState);
            }
        }
    }

    /**
     * Turns one summary period into a DbDataInfo_SleepPeriod. It classifies the period, fetches
     * its per-minute activity and heart-rate data and counts minutes per state. It adds the period
     * to mTodaySleepList only when the zero-filtered arrays exist.
     */
    private void arrangePeriodSleep(DbData02ToUI_Base_HistorySleepSummary.SleepSummaryInfo info, String userId, String summaryState) {
        int starMinute = info.mStartMinute;
        int endMinute = info.mEndMinute;

        // Start and end are minute-of-day values; anything outside 0..1440 drops the period
        // without adding anything.
        if(starMinute < 0 || starMinute > 1440 || endMinute < 0 || endMinute > 1440){
            Log.e(TAG, "[arrangePeriodSleep] starMinute or endMinute is invalid, starMinute=" + starMinute + ", endMinute=" +endMinute);
            return;
        }

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.clear();
        end.clear();
        end.setTimeInMillis(m_queryTime);
        String queryTimeText = mTestFormat.format(end.getTimeInMillis());

        int year = end.get(Calendar.YEAR);
        int month = end.get(Calendar.MONTH);
        int date = end.get(Calendar.DATE);
        end.clear();

        int totalSleepTime = 0;
        String type ="";
        // The three tests are mutually exclusive. An end at or after minute 1200 (20:00) with
        // start before end is TYPE_YESTERDAY, start after end is TYPE_CROSS_DAY, and an end before
        // 1200 is TYPE_TODAY. When start equals end none matches, so type stays empty and
        // totalSleepTime stays 0.
        if(endMinute >= 1200 && starMinute < endMinute){
            //昨日睡到今天
            start.set(year, month, date, 0, starMinute, 0);
            end.set(year, month, date, 0, endMinute, 0);
            totalSleepTime = endMinute - starMinute;
            type = TYPE_YESTERDAY;
        }

        if(starMinute > endMinute){
            //例:24:05 ~ 5:00
            start.set(year, month, date-1, 0, starMinute, 0);
            end.set(year, month, date, 0, endMinute, 0);
            // Minutes left before midnight plus minutes after it. For example, 23:00 to 05:00 is
            // start 1380 and end 300, giving 60 + 300 = 360.
            totalSleepTime = 0 + (1440-starMinute) + endMinute;
            type = TYPE_CROSS_DAY;
        }

        if(endMinute < 1200 && starMinute < endMinute){
            //今日睡到今日
            start.set(year, month, date, 0, starMinute, 0);
            end.set(year, month, date, 0, endMinute, 0);
            totalSleepTime = endMinute - starMinute;
            type = TYPE_TODAY;
        }

        String startTimeText = mTestFormat.format(start.getTimeInMillis());
        String endTimeText = mTestFormat.format(end.getTimeInMillis());
        // Both calls get the same minute bounds, summary state and type, so when both return
        // arrays their lengths are equal, as getArrayWithZeroFilter requires.
        int[] activityState = getDetailDataArray(mContext, userId, starMinute, endMinute, summaryState, ACTIVITY_STATE, type);
        int[] heartRate = getDetailDataArray(mContext, userId, starMinute, endMinute, summaryState, HEART_RATE, type);
        int[] modeActivityState = activityState;
        if(activityState !=null){
            modeActivityState = changeForGraphMode(activityState);
        }

        //睡眠數據統計
        int deepTime = getCntFromArrayByTag(modeActivityState, 10);
        int lightTime = getCntFromArrayByTag(modeActivityState, 9);
        int awakeTime = getCntFromArrayByTag(modeActivityState, 1);
        // These two are counted on the raw array because changeForGraphMode turns both 8 and -1
        // into 0.
        int remTime = getCntFromArrayByTag(activityState, 8);
        int interruptTime = getCntFromArrayByTag(activityState, -1);

        // Truncated integer percentages of totalSleepTime; for example, 90 of 360 minutes gives
        // 25. When start equals end, every count is also 0, so 0/0.0 gives NaN and the int cast
        // yields 0.
        int deepPercent = (int)((double)(deepTime*100)/(double)totalSleepTime);
        int lightPercent = (int)((double)(lightTime*100)/(double)totalSleepTime);
        // SleepPercent is the remainder after the deep percentage, not the light one: 25 deep
        // gives 75.
        int sleepPercent = 100 - deepPercent;

        DbDataInfo_SleepPeriod sleepPeriod = new DbDataInfo_SleepPeriod();
        // 162 is 0xA2, the same value that SleepSummaryInfo's no-argument constructor gives mTag.
        sleepPeriod.Tag = 162;
        sleepPeriod.Reserved1 = info.mReserved1;

        sleepPeriod.StartMinute = info.mStartMinute;
        sleepPeriod.EndMinute = info.mEndMinute;
        sleepPeriod.TossCount = info.mTossCount;
        sleepPeriod.CheckSum = info.mCheckSum;
        sleepPeriod.startTimeLong = getSleepStartTimeLongFromMinute(info.mStartMinute);


        // SleepTime is end minus start, which is one less than the length of the per-minute arrays
        // because those include the end minute.
        sleepPeriod.SleepTime = totalSleepTime;
        sleepPeriod.ComfortTime = deepTime;
        sleepPeriod.LightTime = lightTime;
        sleepPeriod.AwakeTime = awakeTime;
        sleepPeriod.RemTime = remTime;
        sleepPeriod.InterruptTime = interruptTime;

        sleepPeriod.DateLong = m_queryTime;
        sleepPeriod.DeepPercent = deepPercent;
        sleepPeriod.SleepPercent = sleepPercent;
        sleepPeriod.LightPercent = lightPercent;

        sleepPeriod.HRArray = heartRate;
        sleepPeriod.SleepModeArray = modeActivityState;
        // Both filtered arrays come from the same heart-rate and mapped-state pair, so they stay
        // index-aligned. The stored SleepModeArray is the mapped array, not the raw activity
        // states.
        sleepPeriod.ZeroFilterHRArray = getArrayWithZeroFilter(HEART_RATE, heartRate, modeActivityState);
        sleepPeriod.ZeroFilterSleepModeArray = getArrayWithZeroFilter(ACTIVITY_STATE, heartRate, modeActivityState);

        sleepPeriod.strSleepTime = InTimeToString(totalSleepTime);
        sleepPeriod.strStartTime = formatMinToAmPm(starMinute);
        // Midpoint of the period. For a cross-day period the sum can pass 1440 (for example 1380 +
        // 360/2 = 1560), and the inherited formatMinToAmPm receives that raw value.
        sleepPeriod.strMiddleTime = formatMinToAmPm( starMinute + (totalSleepTime/2));
        sleepPeriod.strEndTime = formatMinToAmPm( endMinute);

        // A null array here means data was missing or the summary and type pairing fetched
        // nothing. So today's summary drops TYPE_YESTERDAY periods, and tomorrow's summary drops
        // every type except TYPE_YESTERDAY.
        if(sleepPeriod.ZeroFilterHRArray != null && sleepPeriod.ZeroFilterSleepModeArray != null) {
            mTodaySleepList.add(sleepPeriod);
        }
    }

    /**
     * Returns a new array of the same length with each raw state mapped to a graph state; the
     * input is left unchanged, and null gives null.
     */
    private int[] changeForGraphMode(int[] modeArray) {
        if(modeArray == null){
            return null;
        }

        int graphModeTag = 0;
        int[] graphModeArray = new int[modeArray.length];
        for(int i=0; i<modeArray.length; i++){
            int tag = modeArray[i];
            graphModeTag = 0;
            // states 1..4 collapse into tag 1; 9 and 10 are kept; everything else becomes 0
            switch (tag){
                case 1:
                case 2:
                case 3:
                case 4:
                    graphModeTag = 1;
                    break;
                case 10:
                    graphModeTag = 10;
                    break;
                case 9:
                    graphModeTag = 9;
                    break;
            }
            graphModeArray[i] = graphModeTag;
        }
        return graphModeArray;
    }

    /**
     * Counts the entries equal to tag; a null array counts as 0.
     */
    private int getCntFromArrayByTag(int[] array, int tag){
        int time = 0;
        if(array != null){
            for (int item: array) {
                if(item == tag){
                    time ++;
                }
            }
        }

        return time;
    }

    //形成睡眠最早的時間long，根據mQueryTime
    private long getSleepStartTimeLongFromMinute(int minute){
        // Sets the hour and minute of a minute-of-day on m_queryTime's date. For example, 300
        // gives 05:00 of the query date. The method returns 0 if the Calendar work throws.
        long longStartTime = 0;
        try{
            Calendar start = Calendar.getInstance();
            start.clear();
            start.setTimeInMillis(m_queryTime);
            int year = start.get(Calendar.YEAR);
            int month = start.get(Calendar.MONTH);
            int date = start.get(Calendar.DATE);
            int minHour = minute / 60;
            int minMin = minute % 60;

            start.set(year, month, date, minHour, minMin, 0);
            // Minutes 1200 to 1439 are placed on the evening before, so 1320 gives 22:00 of the
            // previous day.
            if(minute >= 1200 && minute < 1440){
                start.add(Calendar.DATE, -1);
            }
            longStartTime = start.getTimeInMillis();
        }
        catch (Exception e){
            Log.e(TAG, "[getSleepStartTimeLongFromMinute] error = " +e.toString());
        }

        return longStartTime;
    }

    private int[] getArrayFromStateByTag(int[] array, int... tag){
        if(array == null){
            return null;
        }

        int[] resultArray = new int[array.length];
        for(int item: array){
            int streamTag = item;
            for(int i=0; i<tag.length; i++){
                if(streamTag == tag[i]){
                    resultArray[i] = tag[i];
                }
            }
        }
        return resultArray;
    }

    /**
     * Cuts one period's per-minute values (arrayState selects activity state or heart rate) out of
     * the stored day arrays, which are indexed by minute of day, and places the previous-day part
     * before the same-day part. Only two pairings fetch anything: today's summary with TYPE_TODAY
     * or TYPE_CROSS_DAY, and tomorrow's summary with TYPE_YESTERDAY. Every other pairing ends with
     * two nulls and returns null.
     */
    private int[] getDetailDataArray(Context context, String userId, int startMinute, int endMinute, String summaryState, String arrayState, String sleepType){
        int timeOneDayCount = 0;
        int timeYesterdayCount = 0;
        int timeTodayCount = 0;
        int todayStartIndex = 0;
        if(sleepType.equals(TYPE_YESTERDAY)){
            // The end minute is included, so 1300 to 1400 gives 101 entries.
            timeYesterdayCount = (endMinute + 1) - startMinute;
            mSleepTime = timeYesterdayCount;
        }
        if(sleepType.equals(TYPE_CROSS_DAY)){
            // A cross-day period reads the previous day's minutes start..1439 plus this day's
            // 0..end. For example, 1380 to 300 gives 60 + 301 = 361 entries, and todayStartIndex
            // stays 0.
            timeYesterdayCount =  1440 - startMinute;
            timeTodayCount = endMinute+1;
            mSleepTime = timeYesterdayCount+timeTodayCount;
        }
        if(sleepType.equals(TYPE_TODAY)){
            // A same-day period is read from its own start minute, so 60 to 420 gives 361 entries
            // starting at index 60.
            timeOneDayCount = (endMinute + 1) - startMinute;
            timeTodayCount = timeOneDayCount;
            todayStartIndex = startMinute;
            mSleepTime = timeOneDayCount;
        }

        int[] detailYesterdayArray = null;
        int[] detailTodayArray = null;

        int index = 0;
        switch (arrayState){
            case ACTIVITY_STATE:
                if(summaryState.equals(SUMMARY_TODAY) && !sleepType.equals(TYPE_YESTERDAY)){
                    if(sleepType.equals(TYPE_CROSS_DAY)) {
                        // The part before midnight comes from the record one day before
                        // m_queryTime.
                        DbData02ToUI_Base_HistoryActivityState lastActivityState = new DbData02ToUI_Base_HistoryActivityState(context, userId, m_queryTime - DateUtils.DAY_IN_MILLIS);
                        int[] lastArrayState = lastActivityState.getArrayState();
                        if (lastArrayState != null) {
                            detailYesterdayArray = new int[timeYesterdayCount];
                            index = 0;
                            for (int i = 0; i < timeYesterdayCount; i++) {
                                detailYesterdayArray[index] = lastArrayState[startMinute + i];
                                index += 1;
                            }
                        }
                    }
                    DbData02ToUI_Base_HistoryActivityState todayActivityState = new DbData02ToUI_Base_HistoryActivityState(context, userId, m_queryTime);
                    int[] todayArrayState = todayActivityState.getArrayState();
                    if(todayArrayState !=null) {
                        detailTodayArray = new int[timeTodayCount];
                        for (int i = 0; i < timeTodayCount; i++) {
                            detailTodayArray[i] = todayArrayState[todayStartIndex + i];
                        }
                    }
                }
                else if(summaryState.equals(SUMMARY_TOMORROW) && sleepType.equals(TYPE_YESTERDAY)){
                    // This branch is reached from tomorrow's summary, yet the minutes are read
                    // from the record at m_queryTime, not from one day later.
                    DbData02ToUI_Base_HistoryActivityState tomorrowActivityState = new DbData02ToUI_Base_HistoryActivityState(context, userId, m_queryTime);
                    int[] nextDayArray = tomorrowActivityState.getArrayState();
                    if(nextDayArray != null) {
                        detailYesterdayArray = new int[timeYesterdayCount];
                        index = 0;
                        for (int i = 0; i < timeYesterdayCount; i++) {
                            detailYesterdayArray[index] = nextDayArray[startMinute + i];
                            index += 1;
                        }
                    }
                }
                break;
            case HEART_RATE:{
                if(summaryState.equals(SUMMARY_TODAY) && !sleepType.equals(TYPE_YESTERDAY)){
                    if(sleepType.equals(TYPE_CROSS_DAY)) {
                        DbData02ToUI_Base_HistoryHeartRate lastHeartRage = new DbData02ToUI_Base_HistoryHeartRate(context, userId, m_queryTime - DateUtils.DAY_IN_MILLIS);
                        int[] lastHeartRageArray = lastHeartRage.getArrayTotalHeartRate();
                        if (lastHeartRageArray != null) {
                            detailYesterdayArray = new int[timeYesterdayCount];
                            index = 0;
                            for (int i = 0; i < timeYesterdayCount; i++) {
                                detailYesterdayArray[index] = lastHeartRageArray[startMinute + i];
                                index += 1;
                            }
                        }
                    }
                    DbData02ToUI_Base_HistoryHeartRate todayHeartRage = new DbData02ToUI_Base_HistoryHeartRate(context, userId, m_queryTime);
                    int[] todayHeartRageArray = todayHeartRage.getArrayTotalHeartRate();
                    if(todayHeartRageArray != null) {
                        detailTodayArray = new int[timeTodayCount];
                        for (int i = 0; i < timeTodayCount; i++) {
                            detailTodayArray[i] = todayHeartRageArray[todayStartIndex + i];
                        }
                    }
                }
                else if(summaryState.equals(SUMMARY_TOMORROW) && sleepType.equals(TYPE_YESTERDAY)){
                    DbData02ToUI_Base_HistoryHeartRate tomorrowHeartRage = new DbData02ToUI_Base_HistoryHeartRate(context, userId, m_queryTime);
                    int[] nextDayArray = tomorrowHeartRage.getArrayTotalHeartRate();
                    // Unlike the activity branch, a missing array returns null at once; the caller
                    // sees the same result, since getCombineArray would otherwise receive two
                    // nulls.
                    if(nextDayArray == null){ return null;}
                    detailYesterdayArray = new int[timeYesterdayCount];
                    index = 0;
                    for(int i = 0; i< timeYesterdayCount; i++){
                        detailYesterdayArray[index] = nextDayArray[startMinute + i];
                        index += 1;
                    }
                }
                break;
            }
        }

        // Previous-day part first, so the combined array runs in time order.
        return getCombineArray(detailYesterdayArray, detailTodayArray);
    }

    /**
     * Concatenates array1 followed by array2. When one of them is null, the other is returned as
     * the same instance, and two nulls give null.
     */
    private int[] getCombineArray(int[] array1, int[] array2){
        int[] combinArray = null;
        if(array1 == null && array2 == null){
            return combinArray;
        }

        if(array1 == null){
            return array2;
        }

        if(array2 == null){
            return array1;
        }


        try{
            combinArray = new int[array1.length + array2.length];
            for(int i=0; i< array1.length; i++){
                combinArray[i] = array1[i];
            }
            for(int i=0; i< array2.length; i++){
                combinArray[array1.length+i] = array2[i];

            }
        }
        catch (Exception e){
            Log.e(TAG, "[getCombineArray] error =" + e.toString());
        }


        return combinArray;
    }

    /**
     * Converts minutes to zero-padded hours and minutes, for example 425 gives 07:05. Hours are
     * not wrapped at 24, so 1500 gives 25:00.
     */
    private String InTimeToString( int min){
        int hr = min / 60;
        int rem = min % 60;
        return String.format(Locale.getDefault(),  "%02d:%02d", hr, rem);
    }

    /**
     * Keeps only the indices where the heart rate is non-zero, so both filtered arrays stay
     * aligned index by index. If the two arrays differ in length, null is returned.
     */
    private int[] getArrayWithZeroFilter(String arrayData, int[] heartRateArray, int[] activityStateArray){
        try {
            ArrayList<Integer> modeList = new ArrayList<>();
            ArrayList<Integer> hrList = new ArrayList<>();

            if ((heartRateArray == null)||
                        (activityStateArray == null) ||
                        (heartRateArray.length != activityStateArray.length)) { return null;}
            for(int i=0; i<heartRateArray.length; i++){
                if(heartRateArray[i] != 0){ //只要心跳不為零，就保留心跳與狀子數據
                    modeList.add(activityStateArray[i]);
                    hrList.add(heartRateArray[i]);
                }
            }

            int[] hrFilterArray = new int[hrList.size()];
            int[] modeFilterArray = new int[modeList.size()];
            for (int j = 0; j < hrList.size(); j++) {
                hrFilterArray[j] = hrList.get(j);
                modeFilterArray[j] = modeList.get(j);
            }

            // arrayData selects which of the two aligned results is returned; any other value
            // falls through to null.
            switch (arrayData){
                case HEART_RATE:
                    return hrFilterArray;
                case ACTIVITY_STATE:
                    return modeFilterArray;
            }
        }
        catch (Exception e){
            Log.e(TAG, "[getArrayWithZeroFilter] error = " + e.toString());
        }

        return null;
    }

    // 回傳 當天 睡眠資料列表 （共幾組)
    public ArrayList<DbDataInfo_SleepPeriod> getTodaySleepList(){
        // Returns the object's own list rather than a copy, so a caller's changes show up in later
        // getter calls.
        ArrayList<DbDataInfo_SleepPeriod> todaySleepList = new ArrayList<>();

        if(mTodaySleepList != null){
            todaySleepList = mTodaySleepList;
        }
        return todaySleepList;
    }

    /**
     * Sums ComfortTime and LightTime (minutes in mapped states 10 and 9) over all kept periods;
     * awake, REM and interrupt minutes are left out. For example, periods of 90 + 200 and 30 + 60
     * give 380.
     */
    public int getTodayTotalSleepTime(){
        ArrayList<DbDataInfo_SleepPeriod> todaySleepList = getTodaySleepList();
        if(todaySleepList == null ||
                getTodaySleepList().size() == 0){return 0;}

        int totalSleepTime = 0;
        for(DbDataInfo_SleepPeriod item: mTodaySleepList){
            totalSleepTime = totalSleepTime + item.ComfortTime + item.LightTime;
        }
        return totalSleepTime;
    }

    /**
     * Returns an empty string when there are no periods, otherwise the total from
     * getTodayTotalSleepTime in HH:MM form; for example, 380 gives 06:20.
     */
    public String getStrTodayTotalSleepTime(){
        String strTotalSleepTime ="";
        if(getTodaySleepList() == null ||
                    getTodaySleepList().size() == 0){return strTotalSleepTime;}
        strTotalSleepTime = InTimeToString(getTodayTotalSleepTime());
        return strTotalSleepTime;
    }
}
