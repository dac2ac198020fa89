/*
 * Turns handwritten weight records from the handwriting repository into per-day maps and value
 * lists for display. The constructor queries one time range, and loadDbData feeds each record in
 * order to dealWithEachData. That method parses the record's JSON into a WeightData and files it
 * in OneDayDataMap under its formatted record time. When the day changes, it moves that map into
 * AllDataListMap under a month/day key. There is no time-of-day window here, so every parsed
 * record reaches the maps and lists. previousDataTime and isEndData carry state across calls, so
 * records must be handled in one pass, in the order the query returns them.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter all handwritingData we need, into the data structure that can easily display on UI
 */
public class DataFilterToUI_HandwritingWeight extends DbDataToUI_Handwriting_Base {

    private final String TAG = DataFilterToUI_HandwritingWeight.class.getSimpleName();
    HandwritingData[] arrAllTimeWeightData ;
    public long mQueryTime;



    /**
     * One parsed record. recordDate and recordTime are display strings made with the base-class
     * formats, and the three values stay 0.0 unless all three parsed.
     */
    public class WeightData{

        public String deviceID = "";                    // device ID
        public int deviceType = 0;                       // device Type
        public String saveTime = "";
        public double weightValue = 0.0;                     // weight value
        public double bodyFatValue = 0.0;                    // body fat Value
        public double BmiValue = 0.0;

        public String recordDate = "";                    // Date
        public String recordTime = "";                    // Time
        public String note = "";
    }
    /**
     * Filed days in insertion order. For example, 5 March becomes "3/5", since one is added to the
     * zero-based Calendar month.
     */
    private LinkedHashMap<String, LinkedHashMap<String, WeightData>> AllDataListMap = null;       // key = month/day
    private LinkedHashMap<String,WeightData> OneDayDataMap = null;                                 // key = record time formatted by mDetailFormat2

    /**
     * The value that unparsed readings keep. It is passed to the averaging helper.
     */
    double IGNORE_VALUE = 0.0 ;

    /**
     * Time of the last parsed record, 0 before the first. It is used to detect day changes and to
     * key the day stored after the loop.
     */
    long previousDataTime = 0;

    boolean isTimeOutOffRange = false;

    boolean isAnotherDay = false;
    /**
     * Raised just before the final record is handled, making dealWithEachData file the current day
     * at once.
     */
    boolean isEndData = false;

    /**
     * constructor
     * @param context the reference of the current object
     * @param queryStartDatetime range start datetime, millisecond
     * @param queryEndDatetime range end datetime, millisecond
     */
    public DataFilterToUI_HandwritingWeight(Context context, long queryStartDatetime, long queryEndDatetime){

        AllDataListMap = new LinkedHashMap<String, LinkedHashMap<String, WeightData>>();
        OneDayDataMap = new LinkedHashMap<String,WeightData>();

        allWeightValueList = new ArrayList<Double>();
        allBodyFatValueList = new ArrayList<Double>();
        allBmiValueList = new ArrayList<Double>();
        allTimeList = new ArrayList<String>();

        // Loading happens in the constructor, after the maps and lists exist. The results are
        // fixed once it returns.
        loadDbData(context,queryStartDatetime,queryEndDatetime);

    }

    private void loadDbData(Context context ,long queryStartDatetime, long queryEndDatetime){
        {
            // DB Handwriting
            HandwritingRepository handwritingRepository = new HandwritingRepository(context);
            // Rows are selected by the WEIGHT ordinal and the query range. A null result leaves
            // everything empty.
            arrAllTimeWeightData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal(), queryStartDatetime, queryEndDatetime);
            if (arrAllTimeWeightData != null) {
                for (int i = 0; i < arrAllTimeWeightData.length; i++) {

                    if(i == arrAllTimeWeightData.length-1){
                        isEndData= true;
                    }
                    dealWithEachData(arrAllTimeWeightData[i]);
                }
                // Store the day still being collected if the last record could not do it.
                if (!OneDayDataMap.isEmpty()) {
                    // If the last record was handled normally, its day is already filed, and this
                    // put replaces it with an equal copy under the same key. The put matters when
                    // that record was null or failed to parse, which would leave the collected day
                    // unfiled.
                    Calendar lastCalendar = Calendar.getInstance();
                    lastCalendar.setTimeInMillis(previousDataTime);
                    AllDataListMap.put((lastCalendar.get(Calendar.MONTH)+1)+"/"+lastCalendar.get(Calendar.DATE), (LinkedHashMap) OneDayDataMap.clone());
                }

            }
        }

    }

    /**
     * search the data and store
     * @param mWeightHandwritingData the handwriting data you want to be sorted
     */
    private void dealWithEachData(HandwritingData mWeightHandwritingData ){
        // A parsing exception, such as a non-numeric date, time or value string, is logged and
        // drops only that record. No shared state changes before parsing has finished.
        try {
            // deal with Handwritten Weight data
            if (mWeightHandwritingData != null) {

                // init
                WeightData mWeightData = new WeightData();

                // parsing json data
                mWeightData.deviceID = mWeightHandwritingData.getDeviceID();
                mWeightData.deviceType = mWeightHandwritingData.getDeviceType();
                JsonWeight mJsonWeight = new JsonWeight(mWeightHandwritingData.getData());
                mWeightData.saveTime = mJsonWeight.getSaveTime();
                String mStrWeightValue = mJsonWeight.getWeight();
                String mStrBodyFatValue = mJsonWeight.getBodyFat();
                String mStrBmiValue = mJsonWeight.getBmi();
                long mStrWeightDate = Long.parseLong(mJsonWeight.getDate());
                long mStrWeightTime = Long.parseLong(mJsonWeight.getTime());

                // check is value available
                mWeightData.recordDate = mDateFormat.format(mStrWeightDate);
                mWeightData.recordTime = mTimeFormat.format(mStrWeightTime);

                // Values are read only when all three are non-empty and not "--". Otherwise they
                // keep 0.0, and the record is still filed and listed with zeros.
                if (!mStrWeightValue.equals("") && !mStrWeightValue.equals("--") && mStrWeightValue != null &&
                        !mStrBodyFatValue.equals("") && !mStrBodyFatValue.equals("--") && mStrBodyFatValue != null &&
                        !mStrBmiValue.equals("") && !mStrBmiValue.equals("--") && mStrBmiValue != null) {
                    mWeightData.weightValue = Double.parseDouble(mStrWeightValue);
                    mWeightData.bodyFatValue = Double.parseDouble(mStrBodyFatValue);
                    mWeightData.BmiValue = Double.parseDouble(mStrBmiValue);
                }
                mWeightData.note = mJsonWeight.getNote();

                //////////////////////////////////////////////////////////////////////////////////

                if(previousDataTime == 0){
                    // Seeding with the first record's own time means it cannot count as a new day.
                    previousDataTime = mStrWeightTime;
                }

                isAnotherDay = isAnotherDays(previousDataTime,mStrWeightTime);

                Calendar currentCalendar = Calendar.getInstance();
                Calendar preciousCalendar = Calendar.getInstance();
                currentCalendar.clear();
                preciousCalendar.clear();
                currentCalendar.setTimeInMillis(mStrWeightTime);
                preciousCalendar.setTimeInMillis(previousDataTime);

                int previous = preciousCalendar.get(Calendar.YEAR);
                int previous_month = preciousCalendar.get(Calendar.MONTH)+1;
                int previous_day = preciousCalendar.get(Calendar.DATE);

                int year = currentCalendar.get(Calendar.YEAR);
                int month = currentCalendar.get(Calendar.MONTH)+1;
                int day = currentCalendar.get(Calendar.DATE);

                LinkedHashMap<String, WeightData> mTempMap = new LinkedHashMap<String, WeightData>();
                // A shallow copy is taken before any change, so the previous day's filed map keeps
                // its entries after OneDayDataMap.clear().
                mTempMap = (LinkedHashMap) OneDayDataMap.clone();

                // On the last record, the current day, including this record, is filed right away,
                // since no later record will trigger it.
                if(isEndData){
                    // store previous data

                    if(isAnotherDay ){
                        AllDataListMap.put(previous_month+"/"+previous_day,mTempMap);
                        OneDayDataMap.clear();
                    }

                    // Records with identical mDetailFormat2 text share a key, so the later one
                    // replaces the earlier in the day map, while both still reach the lists.
                    OneDayDataMap.put(mDetailFormat2.format(mStrWeightTime),mWeightData);
                    mTempMap = (LinkedHashMap) OneDayDataMap.clone();
                    AllDataListMap.put(month+"/"+day,mTempMap);

                }else{// No last day

                    if(isAnotherDay ){
                        AllDataListMap.put(previous_month+"/"+previous_day,mTempMap);
                        OneDayDataMap.clear();
                    }

                    OneDayDataMap.put(mDetailFormat2.format(mStrWeightTime), mWeightData);
                }

                previousDataTime = mStrWeightTime;

                // Every parsed record is appended in query order, with 0.0 for incomplete values,
                // so index i of each of the four lists refers to the same record.
                allWeightValueList.add(mWeightData.weightValue);
                allBodyFatValueList.add(mWeightData.bodyFatValue);
                allBmiValueList.add(mWeightData.BmiValue);
                allTimeList.add(mWeightData.recordTime);

            }

        }
        catch (Exception e){
            Log.e(TAG, "[dealWithEachData]" + e.toString());
        }
    }

    ArrayList<Double> allWeightValueList;
    ArrayList<Double> allBodyFatValueList;
    ArrayList<Double> allBmiValueList;
    ArrayList<String> allTimeList;

    private void ArrangeOneDayData(){

        allWeightValueList.clear();
        allBodyFatValueList.clear();
        allBmiValueList.clear();
        allTimeList.clear();
        for (Map.Entry<String, WeightData> entry : OneDayDataMap.entrySet()) {

            if(entry == null){

            }else if(entry.getValue().weightValue == IGNORE_VALUE ||
                     entry.getValue().bodyFatValue == IGNORE_VALUE ||
                     entry.getValue().BmiValue == IGNORE_VALUE){

            }else {

                allWeightValueList.add(entry.getValue().weightValue);
                allBodyFatValueList.add(entry.getValue().bodyFatValue);
                allBmiValueList.add(entry.getValue().BmiValue);
                allTimeList.add(entry.getValue().recordTime);
            }

        }

    }

    /**
     * Returns the internal map, ordered by when each day was first filed.
     */
    public LinkedHashMap<String, LinkedHashMap<String, WeightData>> getAllDataMap(){
        return this.AllDataListMap;
    }

    /**
     * These getters hand out the internal lists themselves, so any change by a caller also changes
     * what the averages are computed from.
     */
    public ArrayList<Double> getAllWeightValueList(){return this.allWeightValueList;}
    public ArrayList<Double> getAllBodyFatValueList(){return this.allBodyFatValueList;}
    public ArrayList<Double> getAllBmiValueList(){return this.allBmiValueList;}
    public ArrayList<String> getAllTimeList(){return this.allTimeList;}

    public double getAllWeightValueAvg(){
        return getAvg(getAllWeightValueList());
    }
    public double getAllBodyFatValueAvg(){
        return getAvg(getAllBodyFatValueList());
    }
    public double getAllBmiValueAvg(){
        return getAvg(getAllBmiValueList());
    }


    /**
     * Copies the list into a double array for CommonFunction.calculateAvg, together with
     * IGNORE_VALUE. A null or empty list gives 0 without calling the helper. An exception, such as
     * a null element failing to unbox, is logged and also gives 0.
     */
    public double getAvg(ArrayList<Double>mDataList){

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
