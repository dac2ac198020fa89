/*
 * Builds per-day maps of blood pressure readings for a date range, keeping only readings whose
 * clock time falls in a daily time window. The constructor loads hex-encoded records from the
 * repository, decodes each one, and passes them in order to dealFormatBloodPressure. That method
 * fills an open-day map keyed by time and copies it into an outer map keyed "month/day" whenever
 * the date changes. The date of the previous kept reading and the isEndData flag are shared
 * between calls, so records must arrive in time order, one at a time, ending with the last. The
 * averages are computed from the quad lists and skip zero values.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DataFilterToUI_BloodPressure extends DbDataToUI_BloodPressure {

    long mRangeDateFrom;
    long mRangeDateTo;
    long mRangeTimeFrom;
    long mRangeTimeTo;


    //外層 LinkedHashMap 的 key 是 "月/日"，value 是該日的 LinkedHashMap，其 key 是時:分

    private ArrayList<Integer> quadHeartRateList = new ArrayList<>();
    private ArrayList<Integer> quadBPSystolicList = new ArrayList<>();
    private ArrayList<Integer> quadBPDiastolicList = new ArrayList<>();
    private ArrayList<Integer> quadBPLocationList = new ArrayList<>();

    private String mstrKeyDate = "";

    /**
     * The day still being filled, keyed by formatted hour and minute. A second reading at the same
     * minute replaces the first one.
     */
    private LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure> mOneDayDataMap = null;
    private LinkedHashMap<String, LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure>> mAllDataListMap = null;    //day = "month/day"

    private LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure> mQuadOneDayDataMap = null;

    /**
     * Raw records as returned by the query. Each one holds a hex string that decodes to one
     * reading.
     */
    DiaryData02[] arrAllTimeBpData;

    /**
     * Set just before the last record is handled, so that call also stores the open day.
     */
    boolean isEndData = false;

    /**
     * Date of the last kept reading. Zero means nothing has been kept yet.
     */
    int previousYear = 0;
    int previousMonth = 0;
    int previousDay = 0;


    public DataFilterToUI_BloodPressure(){

        mOneDayDataMap = null;
        mQuadOneDayDataMap = null;

        mAllDataListMap = null;

    }




    public DataFilterToUI_BloodPressure(Context context, String strUid, long rangeDateFrom, long rangeDateTo, long rangeTimeFrom, long rangeTimeTo, boolean isSync){

        mOneDayDataMap = new LinkedHashMap<>();
        mQuadOneDayDataMap = new LinkedHashMap<>();

        mAllDataListMap = new LinkedHashMap<>();

        mRangeDateFrom = rangeDateFrom;
        mRangeDateTo = rangeDateTo;
        mRangeTimeFrom = rangeTimeFrom;
        mRangeTimeTo = rangeTimeTo;


        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        // A null result leaves all maps empty. They are still non-null because they were created
        // above.
        arrAllTimeBpData = dailyDataRepository.queryDailyDataByTypeAndUpload(strUid, ERATYPE02.BloodPressure.ordinal(), rangeDateFrom, rangeDateTo, isSync);

        if(arrAllTimeBpData == null)
            return;

        EraFormat02BloodPressure eraFormat02BloodPressure;
        EraFormat02Helper eraFormat02Helper = EraFormat02Helper.getInstance();

        byte[] byteData;
        String stringData;

        for (int i = 0; i < arrAllTimeBpData.length; i++) {

            // The flag is raised before the last record is processed, so dealFormatBloodPressure
            // knows to flush.
            if(i == arrAllTimeBpData.length - 1){
                isEndData = true;
            }
            stringData = arrAllTimeBpData[i].getData();
            byteData = eraFormat02Helper.hexStringToByteArray(stringData);
            eraFormat02BloodPressure = new EraFormat02BloodPressure(byteData);

            dealFormatBloodPressure(eraFormat02BloodPressure);
        }

    }


    public void dealFormatBloodPressure(EraFormat02BloodPressure eraFormat02BloodPressure){


        byte year = eraFormat02BloodPressure.getYear();
        byte month = eraFormat02BloodPressure.getMonth();
        int Date = eraFormat02BloodPressure.Date();


        int hour = eraFormat02BloodPressure.Hour();
        int min = eraFormat02BloodPressure.Min();

        int heartRate_BPSystolic = eraFormat02BloodPressure.HeartRate();

        int systolicPressure = eraFormat02BloodPressure.SystolicPressure();
        int diastolicPressure = eraFormat02BloodPressure.DiastolicPressure();

        int ppg = eraFormat02BloodPressure.PPG();


        DbDataInfo_WeeklyBloodPressure dbData = new DbDataInfo_WeeklyBloodPressure();
        dbData.HeartRate = heartRate_BPSystolic;
        dbData.Systolic = systolicPressure;
        dbData.Diastolic = diastolicPressure;
        dbData.PPGLocation = ppg;
        dbData.year = year;
        dbData.Month = month;
        dbData.Day = Date;


        String strTimeKey = getKeyByHour(hour, min);


        // The first reading seeds the previous date, so it never counts as a day change.
        if(previousYear == 0){
            previousYear = year;
            previousMonth = month;
            previousDay = Date;
        }


        boolean isAnotherDay;
        boolean isOutOffTime;

        LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure > oneMonthDataMap = new LinkedHashMap<>();
        // The snapshot is taken before the current reading is added. A day that is closed here
        // therefore holds only earlier readings.
        oneMonthDataMap = (LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure >)mOneDayDataMap.clone();


        isOutOffTime = isOutOffTime(hour, min, mRangeTimeFrom, mRangeTimeTo);
        // For example, with readings 3/1 08:00, 3/1 09:00 and 3/2 08:00 (the last), all in the
        // window: the first two fill the open day. The third stores "3/1" with both readings,
        // clears the open day, adds 08:00, then stores "3/2" with that one reading.
        if(isEndData){



            if(!isOutOffTime){

                isAnotherDay = isAnotherDay(year, month, Date);



                if(isAnotherDay){
                    mAllDataListMap.put(previousMonth + "/" + previousDay, oneMonthDataMap);
                    mOneDayDataMap.clear();
                }

                mOneDayDataMap.put(strTimeKey, dbData);

                LinkedHashMap<String,DbDataInfo_WeeklyBloodPressure> lastDataMap = (LinkedHashMap<String, DbDataInfo_WeeklyBloodPressure>)mOneDayDataMap.clone();

                mAllDataListMap.put(month + "/" + Date, lastDataMap);

            }else{
                // When the last reading is outside the window, only the open day is stored, under
                // the previous kept date.
                mAllDataListMap.put(previousMonth + "/" + previousDay, oneMonthDataMap);
            }
        }else{

            // Readings outside the window are dropped, and they do not trigger a day change.
            if(!isOutOffTime){

                isAnotherDay = isAnotherDay(year, month, Date);

                if(isAnotherDay){
                    mAllDataListMap.put(previousMonth + "/" + previousDay, oneMonthDataMap);
                    mOneDayDataMap.clear();

                    mOneDayDataMap.put(strTimeKey, dbData);

                }else{
                    mOneDayDataMap.put(strTimeKey, dbData);
                }
            }



        }

        // Updated only for kept readings, so the next date check compares against the date of
        // the day still open.
        if(!isOutOffTime){
            previousYear = year;
            previousMonth = month;
            previousDay = Date;
        }

    }


    @Override
    public double[] getQuadBPHeartRate(){
        // An empty list yields a zero-length array. Each value is widened from Integer to double.
        int size = quadHeartRateList.size();
        double[] valueList = new double[size];

        for(int i = 0; i < size; i++){
            valueList[i] = quadHeartRateList.get(i).intValue();
        }

        return valueList;
    }
    @Override
    public double[] getQuadBPSystolic(){
        int size = quadBPSystolicList.size();
        double[] valueList = new double[size];

        for(int i = 0; i < size; i++){
            valueList[i] = quadBPSystolicList.get(i).intValue();
        }

        return valueList;
    }
    @Override
    public double[] getQuadBPDiastolic(){
        int size = quadBPDiastolicList.size();
        double[] valueList = new double[size];

        for(int i = 0; i < size; i++){
            valueList[i] = quadBPDiastolicList.get(i).intValue();
        }

        return valueList;
    }
    @Override
    public double[] getQuadBPLocation(){
        int size = quadBPLocationList.size();
        double[] valueList = new double[size];

        for(int i = 0; i < size; i++){
            valueList[i] = quadBPLocationList.get(i).intValue();
        }

        return valueList;
    }

    @Override
    public int getDiaryAvgHeartRate(){
        return calculateDiaryAvg(getQuadBPHeartRate());
    }
    @Override
    public int getDiaryAvgSystolic(){
        return calculateDiaryAvg(getQuadBPSystolic());
    }
    @Override
    public int getDiaryAvgDiastolic(){
        return calculateDiaryAvg(getQuadBPDiastolic());
    }

    @Override
    public long getDBSaveTime(){

        // The start of the queried date range stands in for the save time.
        return mRangeDateFrom;
    }


    /**
     * Zero entries are skipped, each value is truncated to int, and integer division drops the
     * remainder. For example, [120, 0, 131] gives quantity 2 and sum 251, so the result is 125. A
     * null array, an empty array, or all zeros gives 0.
     */
    @Override
    public int calculateDiaryAvg(double[] listData){

        int value = 0;
        int quantity = 0;

        if(listData != null){
            for(int i = 0; i < listData.length; i++){

                if(listData[i] != 0){

                    quantity++;
                    value += (int) listData[i];
                }
            }

            if(quantity != 0){
                value /= quantity;
            }
        }
        return value;
    }




    /**
     * Reports a change only when the previous date is set and differs in year, month or day from
     * the given date.
     */
    private boolean isAnotherDay(int year, int month, int day){

        if(previousYear == 0 && previousMonth == 0 && previousDay == 0)
            return false;

        if(previousYear == year && previousMonth == month && previousDay == day){
            previousYear = year;
            previousMonth = month;
            previousDay = day;
            return false;
        }

        return true;
    }




    /**
     * Only the hour and minute of the two bounds are used, read in the default time zone, and both
     * bounds are inclusive. For example, with 08:30 to 20:15, 08:29 is out, 20:15 is in and 20:16
     * is out. The start hour must not exceed the end hour; otherwise every time fails the first
     * test.
     */
    private boolean isOutOffTime(int hour, int min, long startTime, long endTime)
    {

        int rangeTimeFromHour = longToCalendar(startTime).get(Calendar.HOUR_OF_DAY);
        int rangeTimeFromMin = longToCalendar(startTime).get(Calendar.MINUTE);

        int rangeTimeToHour = longToCalendar(endTime).get(Calendar.HOUR_OF_DAY);
        int rangeTimeToMin = longToCalendar(endTime).get(Calendar.MINUTE);


        if(rangeTimeFromHour <= hour && hour <= rangeTimeToHour){

            if(rangeTimeFromHour == hour && rangeTimeFromMin > min ||
                    rangeTimeToHour == hour && rangeTimeToMin < min){
                return true;
            }else{
                return false;
            }

        }else{
            return true;
        }

    }



    /*
        集合的轉變採用Calendar
     */
    private Calendar longToCalendar(long time){


        // Converts epoch milliseconds to a Calendar in the default zone and locale, so the hour
        // and minute follow the device settings.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(time);


        return cal;
    }


    /**
     * 利用時間產生 key
     */


    public String getKeyByHour(int hour) {
        String date = String.format(Locale.getDefault(), "%s %02d", mstrKeyDate, hour);
        return date;
    }

    public String getKeyByHour(int hour , int min) {
        // For example, hour 7 and minute 5 give mstrKeyDate followed by " 07:05". The default
        // locale may change the digits used.
        String date = String.format(Locale.getDefault(), "%s %02d:%02d", mstrKeyDate, hour,min);
        return date;
    }

    public String getKeyByHour(int hour , int min, int sec) {
        String date = String.format(Locale.getDefault(), "%s %02d:%02d:%02d", mstrKeyDate, hour,min,sec);
        return date;
    }

}
