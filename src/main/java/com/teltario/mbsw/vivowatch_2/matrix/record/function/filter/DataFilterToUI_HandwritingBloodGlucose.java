/*
 * Reads handwritten blood glucose entries in a time range and groups those that match one meal
 * period into per-day maps keyed "month/day". The constructor queries the repository and passes
 * each record in order to dealWithEachData. That method parses the JSON, closes the open day when
 * the date changes, and adds matching entries to it. It also appends their values and times to
 * flat lists used for the overall average. The previous time, the end flag and the stored flag are
 * shared across calls. loadDbData flushes the open day itself if the last record never reached the
 * storing branch.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataFilterToUI_HandwritingBloodGlucose extends DbDataToUI_Handwriting_Base {



    private final String TAG = DataFilterToUI_HandwritingBloodGlucose.class.getSimpleName();

    /**
     * Outer key is "month/day" with a 1-based month. Each value is a copy of that day's map.
     */
    private LinkedHashMap<String, LinkedHashMap<String, BgData>> AllDataListMap = null;
    private LinkedHashMap<String, BgData> OneDayDataMap = null;


    ArrayList<Double> valueList = new ArrayList<>();
    ArrayList<Long> TimeList = new ArrayList<>();


    ArrayList<Double> OneDayBgList;

    HandwritingData[] arrAllTimeBgData;

    /**
     * A value of 0 marks an entry with no reading. It is excluded by ArrangeOneDayData and passed
     * as the ignore value when averaging.
     */
    double IGNORE_VALUE = 0;

    Context mContext;

    /**
     * Time of the previous record handled, in epoch milliseconds. Zero means no record yet.
     */
    long previousDataTime = 0;
    boolean isTimeOutOffRange = false;
    boolean isAnotherDay = false;
    boolean isEndData = false;
    /**
     * Set only when the last record reaches the end branch of dealWithEachData.
     */
    boolean isEndDataStored = false;
    public long mQueryTime;

    /**
     * period is the meal period an entry must match exactly to be kept.
     */
    public DataFilterToUI_HandwritingBloodGlucose(Context context, long startTime, long endTime,String period){

        AllDataListMap = new LinkedHashMap<>();
        OneDayDataMap = new LinkedHashMap<>();

        valueList = new ArrayList<>();
        TimeList = new ArrayList<>();

        loadDbData(context, startTime, endTime,period);
    }



    private void loadDbData(Context context, long startTime, long endTime, String period){

        HandwritingRepository handwritingRepository = new HandwritingRepository(context);
        arrAllTimeBgData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_GLUCOSE.ordinal(), startTime, endTime);

        if(arrAllTimeBgData == null)
            return;

        for(int i = 0; i < arrAllTimeBgData.length; i++){

            if(i == arrAllTimeBgData.length - 1){
                isEndData = true;
            }

            dealWithEachData(arrAllTimeBgData[i],period);
        }

        // The last entry could not be read, so the open day is stored here.
        if(isEndData && !isEndDataStored && previousDataTime != 0){
            // Calendar months are zero-based, hence the +1 in the key.
            Calendar lastDayCal = Calendar.getInstance();
            lastDayCal.setTimeInMillis(previousDataTime);
            AllDataListMap.put((lastDayCal.get(Calendar.MONTH) + 1) + "/" + lastDayCal.get(Calendar.DAY_OF_MONTH), (LinkedHashMap<String, BgData>)OneDayDataMap.clone());
        }

    }


    private void dealWithEachData(HandwritingData bgRawData, String period){

        try {

            if(bgRawData == null)
                return;

            BgData bgData = new BgData();

            bgData.deviceID = bgRawData.getDeviceID();
            bgData.deviceType = bgRawData.getDeviceType();

            JsonBloodGlucose jsonBloodGlucose = new JsonBloodGlucose(bgRawData.getData());
            bgData.saveTime = jsonBloodGlucose.getInputTime();

            String bgDataString = jsonBloodGlucose.getBloodGlucose();
            bgData.period = jsonBloodGlucose.getPeriod();

            // A date or time that does not parse throws, and the catch below drops the whole
            // record.
            long dataDate = Long.parseLong(jsonBloodGlucose.getDate());
            long dataTime = Long.parseLong(jsonBloodGlucose.getTime());

            bgData.recordDate = dataDate;
            bgData.recordTime = dataTime;

            // When there is no number, or it is "--", or the period is empty, value stays 0. A
            // number that does not parse throws and the record is dropped.
            if(!bgDataString.equals("") && !bgDataString.equals("--") && bgDataString != null && !bgData.period.equals("")){
                bgData.value = Double.parseDouble(bgDataString);
            }


            if(previousDataTime == 0){
                previousDataTime = dataTime;
            }

            // Any period other than the requested one counts as out of range.
            isTimeOutOffRange = isTimeOutOffRange(bgData.period, period);
            isAnotherDay = isAnotherDays(previousDataTime, dataTime);


            Calendar currentDataTime = Calendar.getInstance();
            Calendar previousDataTimeCal = Calendar.getInstance();

            currentDataTime.clear();
            previousDataTimeCal.clear();

            currentDataTime.setTimeInMillis(dataTime);
            previousDataTimeCal.setTimeInMillis(previousDataTime);


            /*
                分別取至年、月、日 比較currentDataTime與previousDataTime不一樣時，
                即準備切換key以區分不同的日子。
             */
            int previousYear = previousDataTimeCal.get(Calendar.YEAR);
            int previousMonth = previousDataTimeCal.get(Calendar.MONTH) + 1;
            int previousDay = previousDataTimeCal.get(Calendar.DAY_OF_MONTH);

            int year = currentDataTime.get(Calendar.YEAR);
            int month = currentDataTime.get(Calendar.MONTH) + 1;
            int day = currentDataTime.get(Calendar.DAY_OF_MONTH);



            LinkedHashMap<String, BgData> oneDayMap;
            oneDayMap = new LinkedHashMap<>();
            // The copy is taken before the current entry is added, so a closed day excludes it.
            oneDayMap = (LinkedHashMap<String, BgData>)OneDayDataMap.clone();

            /*
                for EndData & LessonRange of dailyData
             */
            if(isEndData){

                if(!isTimeOutOffRange){

                    if(isAnotherDay){

                        AllDataListMap.put(previousMonth +  "/" + previousDay, oneDayMap);
                        OneDayDataMap.clear();
                    }

                    // Key is dataTime formatted by the base class formatter. An entry with the
                    // same formatted time replaces the earlier one.
                    OneDayDataMap.put(mDetailFormat2.format(dataTime), bgData);

                    LinkedHashMap<String, BgData> lastDataMap;
                    lastDataMap = (LinkedHashMap<String, BgData>)OneDayDataMap.clone();

                    AllDataListMap.put(month + "/" + day, lastDataMap);

                }else{
                    // A last entry in another period only stores the open day, under the previous
                    // record's date.
                    AllDataListMap.put(previousMonth + "/" + previousDay, oneDayMap);
                }
                isEndDataStored = true;



            }else{

                // for NormalData & LessonRange of dailyData

                if(isAnotherDay){

                    AllDataListMap.put(previousMonth + "/" + previousDay, oneDayMap);
                    OneDayDataMap.clear();

                }

                if(!isTimeOutOffRange){
                    OneDayDataMap.put(mDetailFormat2.format(dataTime), bgData);
                }

            }
            // Updated for every record that parses, whatever its period, so the next date
            // comparison uses it.
            previousDataTime = dataTime;



            // Matching entries are added even when their value is 0. The average later skips them
            // through IGNORE_VALUE.
            if(!isTimeOutOffRange){
                valueList.add(bgData.value);
                TimeList.add(bgData.recordTime);
            }




        }catch (Exception e){
            Log.e(TAG, "[dealWithEachData]" + e.toString());
        }

    }


    /**
     * Rebuilds the flat lists from the open day only, skipping entries whose value is 0.
     */
    private void ArrangeOneDayData(){

        valueList.clear();
        TimeList.clear();

        for (Map.Entry<String, DataFilterToUI_HandwritingBloodGlucose.BgData> entry : OneDayDataMap.entrySet()) {

            if(entry != null && entry.getValue().value != IGNORE_VALUE){
                valueList.add(entry.getValue().value);
                TimeList.add(entry.getValue().recordTime);
            }
        }
    }


    private boolean isTimeOutOffRange(String dbPeriod, String targetPeriod){

        if(dbPeriod.equals(targetPeriod))
            return false;

        return true;
    }


    /**
     * Returns the live map, not a copy.
     */
    public LinkedHashMap<String, LinkedHashMap<String, DataFilterToUI_HandwritingBloodGlucose.BgData>> getAllDataMap(){

        return AllDataListMap;
    }




    public ArrayList<Double> getAllValueList(){

        return valueList;
    }
    public ArrayList<Long> getOneDayTimeList(){

        return TimeList;
    }






    /**
     * Returns 0 when there are no values or when averaging throws.
     */
    public  double getAllAvgBloodGlucose(){

        double allAvg = 0;

        try{

            ArrayList<Double> datas = getAllValueList();
            if(datas != null && datas.size() != 0){
                double[] dataublesValue = new double[datas.size()];
                for(int i = 0; i < datas.size(); i++ ){
                    dataublesValue[i] = datas.get(i);
                }
                allAvg = CommonFunction.calculateAvg(dataublesValue, IGNORE_VALUE);
            }

        }catch (Exception e){
            Log.e(TAG, "[getAllAvgBloodGlucose]" + e.toString());
        }

        return allAvg;
    }




    /**
     * One parsed entry. Times are epoch milliseconds, and value 0 means no reading.
     */
    public class BgData{

        public String deviceID = "";
        public int deviceType = 0;
        public String saveTime = "";

        public double value = 0;
        public String period = "";
        public long recordDate = 0;
        public long recordTime = 0;
        public String note = "";

    }


}
