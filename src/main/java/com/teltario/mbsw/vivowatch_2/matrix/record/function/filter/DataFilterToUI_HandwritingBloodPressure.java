/*
 * Turns handwritten blood-pressure records from the handwriting repository into per-day maps and
 * value lists for display. The constructor queries one time range, then loadDbData feeds each
 * record in order to dealWithEachData. That method parses the record's JSON into a BpData and
 * files it in OneDayDataMap under its formatted record time. When the day changes, it moves that
 * map into AllDataListMap under a month/day key. Records whose time of day falls outside the range
 * start and end times are kept out of the day maps and the value lists. previousDataTime,
 * isEndData and isEndDataStored carry state between calls, so records must be handled in one pass,
 * in the order the query returns them.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Filter all handwritingData we need, into the data structure that can easily display on UI
 */
public class DataFilterToUI_HandwritingBloodPressure extends DbDataToUI_Handwriting_Base {

    private final String TAG = DataFilterToUI_HandwritingBloodPressure.class.getSimpleName();

    HandwritingData[] arrAllTimeBpData ;
    DataFilterToUI_HandwritingBloodPressure mFilterBP ;

    public long mQueryTime;

    /**
     * One parsed reading. recordDate and recordTime hold the numbers read from the JSON date and
     * time fields. The three values stay 0.0 unless all three parsed.
     */
    public class BpData{

        public String deviceID = "";                    // device ID
        public int deviceType = 0;                       // device Type
        public String saveTime = "";
        public double systolicValue = 0.0;                   // blood pressure systolic value
        public double diastolicValue = 0.0;                  // blood pressure diastolic value
        public double pulseValue = 0.0;                      // blood pressure pulse value

        public long recordDate = 0;                    // Date
        public long recordTime = 0;                    // Time
        public String note = "";                        // comments
    }
    /**
     * Day currently being collected. Copies of it are filed into AllDataListMap, so it is cleared
     * on a day change rather than replaced.
     */
    private LinkedHashMap<String, BpData> OneDayDataMap = null;       // key = record time formatted by mDetailFormat2
    /**
     * Filed days in insertion order. For example, a record from 5 March is filed under "3/5",
     * because Calendar months are zero-based and one is added.
     */
    private LinkedHashMap<String, LinkedHashMap<String, BpData>> AllDataListMap = null;       // key = month/day

    /**
     * Passed to the averaging helper. It equals the 0.0 that readings keep when any of the three
     * values is empty or "--".
     */
    double IGNORE_VALUE = 0.0 ;

    /**
     * Record time of the last parsed record, 0 before the first. dealWithEachData compares each
     * new record against it to detect a day change, and loadDbData uses it to key the final day.
     */
    long previousDataTime = 0;

    boolean isTimeOutOffRange = false;

    boolean isAnotherDay = false;
    /**
     * True only while the final array element is handled. It switches dealWithEachData to filing
     * the current day at once.
     */
    boolean isEndData = false;

    /**
     * Set once the last record has been filed by dealWithEachData, so loadDbData does not file
     * that day again.
     */
    boolean isEndDataStored = false;

    /**
     * constructor
     * @param context the reference of the current object
     * @param queryStartDatetime range start datetime, millisecond
     * @param queryEndDatetime range end datetime, millisecond
     * @param rangeStartDatetime additional information(user show range start),datetime , millisecond
     * @param rangeEndDatetime additional information(user show range end) ,datetime , millisecond
     */
    public DataFilterToUI_HandwritingBloodPressure(Context context, long queryStartDatetime, long queryEndDatetime,long rangeStartDatetime,long rangeEndDatetime){

        OneDayDataMap = new LinkedHashMap<String, BpData>();
        AllDataListMap = new LinkedHashMap<String, LinkedHashMap<String, BpData>>();

        AllSystolicValueList = new ArrayList<Double>();
        AllDiastolicValueList = new ArrayList<Double>();
        AllPulseValueList = new ArrayList<Double>();

        // Loading runs inside the constructor, so the maps and lists must exist first. Once it
        // returns, the instance holds its full result.
        loadDbData(context,queryStartDatetime,queryEndDatetime,rangeStartDatetime,rangeEndDatetime);

    }

    private void loadDbData(Context context ,long queryStartDatetime, long queryEndDatetime,long rangeStartDatetime,long rangeEndDatetime){
        {
            // DB Handwriting
            HandwritingRepository handwritingRepository = new HandwritingRepository(context);
            // Rows are selected by the BLOOD_PRESSURE ordinal and the query range. A null result
            // leaves all maps and lists empty.
            arrAllTimeBpData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_PRESSURE.ordinal(), queryStartDatetime, queryEndDatetime);
            if (arrAllTimeBpData != null) {
                for (int i = 0; i < arrAllTimeBpData.length; i++) {

                    // The flag is raised before the final call so dealWithEachData knows no later
                    // record will trigger filing of the current day.
                    if(i == arrAllTimeBpData.length-1){
                        isEndData= true;
                    }
                    dealWithEachData(arrAllTimeBpData[i],rangeStartDatetime,rangeEndDatetime);
                }
                // The last record was not stored, so store the day still being collected.
                if (isEndData && !isEndDataStored && previousDataTime != 0) {
                    // Reached only when the last record never set isEndDataStored, for example
                    // because it was null or threw while parsing. previousDataTime then belongs to
                    // the last record that did get through.
                    Calendar previousCalendar = Calendar.getInstance();
                    previousCalendar.setTimeInMillis(previousDataTime);
                    AllDataListMap.put((previousCalendar.get(Calendar.MONTH)+1)+"/"+previousCalendar.get(Calendar.DATE),(LinkedHashMap) OneDayDataMap.clone());
                }
            }
        }
    }

    /**
     * search the data and store
     * @param mBpHandwritingData the handwriting data you want to be sorted
     * @param rangeStartDatetime additional information(user show range start),datetime , millisecond
     * @param rangeEndDatetime additional information(user show range end) ,datetime , millisecond
     */
    private void  dealWithEachData(HandwritingData mBpHandwritingData , long rangeStartDatetime,long rangeEndDatetime){
        // An exception while parsing is logged and drops only that record. No shared state changes
        // before parsing has finished.
        try {
            // deal with Handwritten Blood Pressure data
            if (mBpHandwritingData != null) {

                // init
                BpData mBpData = new BpData();

                // parsing json data
                mBpData.deviceID = mBpHandwritingData.getDeviceID();
                mBpData.deviceType = mBpHandwritingData.getDeviceType();
                JsonBloodPressure mJsonBloodPressure = new JsonBloodPressure(mBpHandwritingData.getData());
                mBpData.saveTime = mJsonBloodPressure.getSaveTime();
                String mStrBpSystolicVale = mJsonBloodPressure.getSystolic();
                String mStrBpDiastolicVale = mJsonBloodPressure.getDiastolic();
                String mStrBpPulseVale = mJsonBloodPressure.getPulse();
                long mStrBpDate = Long.parseLong(mJsonBloodPressure.getDate());
                long mStrBpTime = Long.parseLong(mJsonBloodPressure.getTime());

                // check is value available
                mBpData.recordDate = mStrBpDate ;
                mBpData.recordTime = mStrBpTime ;
                // Readings are taken only when all three strings are non-empty and not "--".
                // Otherwise all three keep 0.0, and the record is still filed with zero values.
                if (!mStrBpSystolicVale.equals("") && !mStrBpSystolicVale.equals("--") && mStrBpSystolicVale != null &&
                        !mStrBpDiastolicVale.equals("") && !mStrBpDiastolicVale.equals("--") && mStrBpDiastolicVale != null &&
                        !mStrBpPulseVale.equals("") && !mStrBpPulseVale.equals("--") && mStrBpPulseVale != null) {
                    mBpData.systolicValue = Double.parseDouble(mStrBpSystolicVale);
                    mBpData.diastolicValue = Double.parseDouble(mStrBpDiastolicVale);
                    mBpData.pulseValue = Double.parseDouble(mStrBpPulseVale);
                }
                mBpData.note = mJsonBloodPressure.getNote();

                // The first record seeds previousDataTime with its own time, so it never counts as
                // a new day.
                if(previousDataTime == 0){
                    previousDataTime = mStrBpTime;
                }

                // Only the time of day matters here, so records from any date in the query are
                // judged against the same daily window.
                isTimeOutOffRange = isTimeOutOffRange(mStrBpTime,rangeStartDatetime,rangeEndDatetime);
                // isAnotherDays, from the base class, compares the previous and current record
                // times. A true result makes the code below file the previous day.
                isAnotherDay = isAnotherDays(previousDataTime,mStrBpTime);

                Calendar currentCalendar = Calendar.getInstance();
                Calendar preciousCalendar = Calendar.getInstance();
                currentCalendar.clear();
                preciousCalendar.clear();
                currentCalendar.setTimeInMillis(mStrBpTime);
                preciousCalendar.setTimeInMillis(previousDataTime);

                int previous = preciousCalendar.get(Calendar.YEAR);
                int previous_month = preciousCalendar.get(Calendar.MONTH)+1;
                int previous_day = preciousCalendar.get(Calendar.DATE);

                int year = currentCalendar.get(Calendar.YEAR);
                int month = currentCalendar.get(Calendar.MONTH)+1;
                int day = currentCalendar.get(Calendar.DATE);

                LinkedHashMap<String, BpData> mTempMap = new LinkedHashMap<String, BpData>();
                // A shallow copy is taken before any change, so the map filed for the previous day
                // keeps its entries after OneDayDataMap.clear(). The BpData objects themselves are
                // shared.
                mTempMap = (LinkedHashMap) OneDayDataMap.clone();

                if(isEndData){
                    // If the last record lies outside the daily window, it is not added. Instead,
                    // the day held so far is filed under previousDataTime's month/day, which is
                    // the previous record's day.
                    if(!isTimeOutOffRange){
                        // store previous data
                        if(isAnotherDay){
                            AllDataListMap.put(previous_month+"/"+previous_day,mTempMap);
                            OneDayDataMap.clear();
                        }

                        OneDayDataMap.put(mDetailFormat2.format(mStrBpTime), mBpData);
                        // Copied again after the put so the filed map includes this last reading.
                        mTempMap = (LinkedHashMap) OneDayDataMap.clone();
                        AllDataListMap.put(month+"/"+day,mTempMap);
                    }else{
                        // only store previous day
                        AllDataListMap.put(previous_month+"/"+previous_day,mTempMap);
                    }
                    isEndDataStored = true;
                }else{// No last day

                    if(isAnotherDay){
                        AllDataListMap.put(previous_month+"/"+previous_day,mTempMap);
                        OneDayDataMap.clear();
                    }

                    if(!isTimeOutOffRange){
                        // Entries with the same mDetailFormat2 text share a key, so the later
                        // record replaces the earlier one.
                        OneDayDataMap.put(mDetailFormat2.format(mStrBpTime), mBpData);
                    }
                }




                // Advanced for every parsed record, including out-of-range ones, so day changes
                // follow all records and not only the displayed ones.
                previousDataTime = mStrBpTime;

                //////////////////////////////////////////////////////////////////////////////////
                // collect values for avg. of blood pressure
                if(!isTimeOutOffRange){
                    // One entry is added per in-range record, in record order, including the 0.0
                    // values of incomplete readings.
                    AllSystolicValueList.add(mBpData.systolicValue);
                    AllDiastolicValueList.add(mBpData.diastolicValue);
                    AllPulseValueList.add(mBpData.pulseValue);
                }

            }

        }
        catch (Exception e){
            Log.e(TAG, "[dealWithEachData]" + e.toString());
        }
    }

    /**
     * Judges a record by hour and minute only, inclusive at both ends. With a window of
     * 08:30–20:15, a record at 08:10 is out (same start hour, 30 > 10), 20:15 is in and 20:16 is
     * out. If the start hour is later than the end hour, no hour passes the first test, so every
     * record is out of range.
     */
    private boolean isTimeOutOffRange(long recordtime,long rangeStart ,long rangeEnd){
        boolean value = false;

        Calendar recordCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        recordCalendar.clear();
        startCalendar.clear();
        endCalendar.clear();
        recordCalendar.setTimeInMillis(recordtime);
        startCalendar.setTimeInMillis(rangeStart);
        endCalendar.setTimeInMillis(rangeEnd);

        int h = recordCalendar.get(Calendar.HOUR_OF_DAY);
        int m = recordCalendar.get(Calendar.MINUTE);
        int rh= startCalendar.get(Calendar.HOUR_OF_DAY);
        int rs= startCalendar.get(Calendar.MINUTE);
        int eh= endCalendar.get(Calendar.HOUR_OF_DAY);
        int em= endCalendar.get(Calendar.MINUTE);

        if(rh <= h && h <= eh){

        }else{
            value = true;
        }

        if((rh == h && rs > m) ||
           (eh == h && em < m) ){
            value = true;

        }

        return value;
    }


    /**
     * Filled by dealWithEachData and returned directly by the getters, so callers work on these
     * same lists.
     */
    ArrayList<Double> AllSystolicValueList ;
    ArrayList<Double> AllDiastolicValueList ;
    ArrayList<Double> AllPulseValueList;


    /**
     * Returns the internal map itself. Days keep the position in which they were first filed, even
     * if a later put replaces a day's map.
     */
    public LinkedHashMap<String, LinkedHashMap<String, BpData>> getAllDataMap(){
        return this.AllDataListMap;
    }

    public ArrayList<Double> getAllSystolicValueList(){return this.AllSystolicValueList;}
    public ArrayList<Double> getAllDiastolicValueList(){return this.AllDiastolicValueList;}
    public ArrayList<Double> getAllPulseValueList(){return this.AllPulseValueList;}

    public double getAllSystolicValueAvg(){
        return calculateDataAvg(getAllSystolicValueList());
    }

    public double getAllDiastolicValueAvg(){
        return calculateDataAvg(getAllDiastolicValueList());
    }

    public double getAllPulseValueAvg(){
        return calculateDataAvg(getAllPulseValueList());
    }

    /**
     * Copies the list into a double array and passes it with IGNORE_VALUE to
     * CommonFunction.calculateAvg. A null or empty list returns 0 without calling the helper. Any
     * exception, such as a null element failing to unbox, is logged and also yields 0.
     */
    public double calculateDataAvg(ArrayList<Double>mDataList){

        double DataAvg = 0;

        try {
            ArrayList<Double> DataList = mDataList;
            if (DataList != null && DataList.size() != 0) {
                double[] arrBGD = new double[DataList.size()];
                for (int i = 0; i < DataList.size(); i++) {
                    arrBGD[i] = DataList.get(i);
                }
                DataAvg = CommonFunction.calculateAvg(arrBGD, IGNORE_VALUE);
            }
        }
        catch(Exception e){
            Log.e(TAG, "[getAllAvgBloodGlucose]" + e.toString());
        }

        return DataAvg;
    }



}
