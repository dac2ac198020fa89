/*
 * Loads one day of hand-entered weight records and presents them two ways: as parallel lists with
 * averages, and as one info object per row. loadDbData queries the repository from the start of
 * queryTime's day, and dealWithEachData parses each row into a WeightData stored in OneDayDataMap
 * keyed by formatted time. ArrangeOneDayData rebuilds the weight, body fat, BMI and time lists
 * from that map, and setWeightArray reparses the raw rows into DbDataInfo_Handwriting_Weight
 * objects. The two outputs treat missing values differently, so a row can carry values in one and
 * not the other, and everything runs once in the constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Handwriting_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbDataToUI_Handwriting_Weight  extends DbDataToUI_Handwriting_Base {

    // ---------------------------------------------------------------------------- Private members.

    private final String TAG = Tag.Companion.getHEADER() + DbDataToUI_Handwriting_Weight.class.getSimpleName();

    // 單日WEIGHT資料
    HandwritingData[] arrOneDayWeightData;
    // 存放arrOneDayWeightData中資料的dataInfo
    DbDataInfo_Handwriting_Weight[] arrOneDayWeightInfoData;
    // 單日資料
    private LinkedHashMap<String, WeightData> OneDayDataMap = null;
    // 單日weightValueList
    ArrayList<Double> weightValueList;
    // 單日BodyFatList
    ArrayList<Double> bodyFatValueList;
    // 單日bmiValueList
    ArrayList<Double> bmiValueList;
    // 單日TimeList
    ArrayList<String> TimeList;
    // 查詢時間
    public long mQueryTime;
    // 忽略值
    double IGNORE_VALUE = 0.0;

    // ---------------------------------------------------------------------------- Public members.

    /**
     * 資料結構
     */
    public class WeightData {
        /**
         * The three readings are parsed independently in dealWithEachData, each keeping 0 when its
         * string is empty or "--".
         */
        public String deviceID = "";
        public int deviceType = 0;
        public String saveTime = "";
        public double weightValue = 0;
        public double bodyFatValue = 0;
        public double BmiValue = 0;
        /**
         * recordDate and recordTime are display strings from mDateFormat and mTimeFormat, whereas
         * the info objects keep the raw longs.
         */
        public String recordDate = "";
        public String recordTime = "";
        public String note = "";
    }

    // ---------------------------------------------------------------------------- Constructors & Settings.

    /**
     * 構造函式
     * @param context DB要傳
     * @param queryTime 欲查詢的基準時間(未轉成0/23:59)
     * @param isArrChanged 目前無用
     */
    public DbDataToUI_Handwriting_Weight(Context context,long queryTime, boolean isArrChanged) {
        // Collections exist before loadDbData runs. On a null or empty query result it returns
        // early, so the lists stay empty and arrOneDayWeightInfoData stays null.
        OneDayDataMap = new LinkedHashMap<>();
        weightValueList = new ArrayList<>();
        bodyFatValueList = new ArrayList<>();
        bmiValueList = new ArrayList<>();
        TimeList = new ArrayList<>();

        loadDbData(context, queryTime, isArrChanged);
    }

    // --------------------------------------------------------------------------------- Methods.

    /**
     * 讀資料
     * @param context
     * @param queryTime
     * @param isArrChanged
     */
    private void loadDbData(Context context,long queryTime, boolean isArrChanged){
        HandwritingRepository repository = new HandwritingRepository(context);
        // The type goes to the query as an enum ordinal, so it depends on the declaration order of
        // HandwritingType.
        int type = HandwritingType.WEIGHT.ordinal();
        // The window runs from the start of queryTime's day for 86,400,000 ms (1000*60*60*24), one day.
        long startTime = CalendarUtils.INSTANCE.getMidnightTime(queryTime);
        arrOneDayWeightData = repository.queryHandwritingDataByTypeAndTimeRange(type, startTime, startTime + (1000 * 60 * 60 * 24));
        // An empty result also returns early here, leaving the info array null;
        // getOneDayWeightInfo then returns a new empty array.
        if (arrOneDayWeightData == null || arrOneDayWeightData.length == 0) {
            return;
        }

        // 逐筆解析資料
        for (HandwritingData dbData : arrOneDayWeightData) {
            // A row that fails to parse is logged and skipped, so the map can be smaller than the
            // query result.
            dealWithEachData(dbData);
        }
        // Runs only after all rows are in the map, because it rebuilds the lists from the map as a
        // whole.
        ArrangeOneDayData();

        // The array has one slot per returned row. If setWeightArray fails on a row, that slot
        // keeps default values.
        arrOneDayWeightInfoData = new DbDataInfo_Handwriting_Weight[arrOneDayWeightData.length];
        // Reparses every raw row, so rows missing from the map or overwritten in it still get an
        // info slot.
        setWeightArray(arrOneDayWeightData);
    }

    /**
     * 針對一筆資料讀檔
     * @param dbData
     */
    private void dealWithEachData(HandwritingData dbData){
        if (dbData == null) {
            return;
        }

        try {
            WeightData curData = new WeightData();
            curData.deviceID = dbData.getDeviceID();
            curData.deviceType = dbData.getDeviceType();

            JsonWeight data = new JsonWeight(dbData.getData());
            curData.saveTime = data.getSaveTime();
            String sWeightValue = data.getWeight();
            String sBodyFatValue = data.getBodyFat();
            String sBmiValue = data.getBmi();
            long date = Long.parseLong(data.getDate());
            // A non-numeric date or time throws NumberFormatException, which is caught below, and
            // the whole record is left out of the map.
            long time = Long.parseLong(data.getTime());

            curData.recordDate = mDateFormat.format(date);
            curData.recordTime = mTimeFormat.format(time);

            if (!sWeightValue.equals("") && !sWeightValue.equals("--") && sWeightValue != null) {
                curData.weightValue = Double.parseDouble(sWeightValue);
            }
            if (!sBodyFatValue.equals("") && !sBodyFatValue.equals("--") && sBodyFatValue != null) {
                curData.bodyFatValue = Double.parseDouble(sBodyFatValue);
            }
            if (!sBmiValue.equals("") && !sBmiValue.equals("--") && sBmiValue != null) {
                curData.BmiValue = Double.parseDouble(sBmiValue);
            }
            curData.note = data.getNote();

            // The key is the time formatted by mDetailFormat2. A later record with the same key
            // replaces the earlier WeightData but keeps the earlier entry's position in iteration
            // order.
            OneDayDataMap.put(mDetailFormat2.format(time), curData);

        } catch (Exception e) {
            Log.e(TAG, "[dealWithEachData]" + e.toString());
        }
    }

    /**
     * 整理資料
     */
    private void ArrangeOneDayData() {
        //若沒資料要顯示0
        weightValueList.clear();
        // All four lists are cleared and refilled together, so index i refers to the same record
        // in each, in map order.
        bodyFatValueList.clear();
        bmiValueList.clear();
        TimeList.clear();

        // A record is skipped when weight or BMI equals IGNORE_VALUE (0); body fat is not checked.
        // So a record of weight 70, BMI 22 and no body fat adds 70, 0 and 22 plus its time string.
        for (Map.Entry<String, WeightData> weightData : OneDayDataMap.entrySet()) {
            if (weightData == null) {
                continue;
            }
            else if (weightData.getValue().weightValue == IGNORE_VALUE || weightData.getValue().BmiValue == IGNORE_VALUE) {
                // 忽略無效值
                continue;
            }

            weightValueList.add(weightData.getValue().weightValue);
            bodyFatValueList.add(weightData.getValue().bodyFatValue);
            bmiValueList.add(weightData.getValue().BmiValue);
            TimeList.add(weightData.getValue().recordTime);
        }
    }

    /**
     * 整理dataInfo
     * @param dbData
     */
    private void setWeightArray(HandwritingData[] dbData) {
        // Each slot gets a new object even when parsing throws. Fields assigned before the failure
        // keep their values, and a null row throws inside the try and leaves a blank object.
        for (int i = 0; i < dbData.length; i++) {
            DbDataInfo_Handwriting_Weight weight = new DbDataInfo_Handwriting_Weight();
            try {
                JsonWeight data = new JsonWeight(dbData[i].getData());

                weight.SaveTime = data.getSaveTime();
                String sWeightValue = data.getWeight();
                String sBodyFatValue = data.getBodyFat();
                String sBmiValue = data.getBmi();
                long date = Long.parseLong(data.getDate());
                long time = Long.parseLong(data.getTime());

                weight.RecordDate = date;
                weight.RecordTime = time;

                // The three values are set only when all three strings are present. Take the
                // record with weight 70, BMI 22 and no body fat: its info object keeps default
                // WeightValue, BodyFatValue and BmiValue, while the lists still include it.
                if (!sWeightValue.equals("") && !sWeightValue.equals("--") && sWeightValue != null &&
                        !sBodyFatValue.equals("") && !sBodyFatValue.equals("--") && sBodyFatValue != null &&
                        !sBmiValue.equals("") && !sBmiValue.equals("--") && sBmiValue != null) {
                    weight.WeightValue = Double.parseDouble(sWeightValue);
                    weight.BodyFatValue = Double.parseDouble(sBodyFatValue);
                    weight.BmiValue = Double.parseDouble(sBmiValue);
                }
                weight.Note = data.getNote();
            } catch (Exception e) {
                Log.e(TAG, "[setWeightArray]" + e.toString());
            }

            arrOneDayWeightInfoData[i] = weight;
        }
    }

    /**
     * 取得dataInfo
     * @return
     */
    public DbDataInfo_Handwriting_Weight[] getOneDayWeightInfo() {
        // Returns the stored array itself, not a copy, or a new empty array when loadDbData
        // returned early.
        DbDataInfo_Handwriting_Weight[] temp = new DbDataInfo_Handwriting_Weight[0];
        return (arrOneDayWeightInfoData != null) ? arrOneDayWeightInfoData : temp;
    }

    /**
     * 取得資料
     * @return
     */
    public LinkedHashMap<String, WeightData> getOneDayDataMap() {
        // Returns the live map, so caller changes are seen by this object.
        return OneDayDataMap;
    }

    // --------------------------------------------------------------------------------- valueList.

    /**
     * 取得weightValue陣列
     * @return
     */
    public ArrayList<Double> getOneDayWeightValueList() {
        // Parallel to the body fat, BMI and time lists; records with weight or BMI of 0 are absent
        // from all four.
        return weightValueList;
    }

    /**
     * 取得bodyFatValueList陣列
     * @return
     */
    public ArrayList<Double> getOneDayBodyFatValueList() {
        return bodyFatValueList;
    }

    /**
     * 取得BmiValueList陣列
     * @return
     */
    public ArrayList<Double> getOneDayBmiValueList() {
        return bmiValueList;
    }

    /**
     * 取得時間陣列
     * @return
     */
    public ArrayList<String> getOneDayTimeList(){
        // Holds time strings formatted by mTimeFormat, not raw long times as the glucose and
        // pressure loaders return.
        return TimeList;
    }

    // --------------------------------------------------------------------------------- Average.

    /**
     * 取得平均值
     * @return
     */
    public double getOneDayWeightValueAvg() {
        ArrayList<Double> array = getOneDayWeightValueList();
        return getOneDayAvg(array);
    }
    /**
     * Body fat zeros are kept in the list and passed on to calculateAvg together with
     * IGNORE_VALUE.
     */
    public double getOneDayBodyFatValueAvg() {
        ArrayList<Double> array = getOneDayBodyFatValueList();
        return getOneDayAvg(array);
    }
    public double getOneDayBmiValueAvg() {
        ArrayList<Double> array = getOneDayBmiValueList();
        return getOneDayAvg(array);
    }
    /**
     * Returns 0.0 for a null or empty list without calling calculateAvg, and 0.0 on any exception,
     * so an empty day and a failure look alike.
     */
    public double getOneDayAvg(ArrayList<Double> array) {
        try {
            double value = 0.0;
            if (array != null && array.size() != 0) {
                double[] values = new double[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    values[i] = array.get(i);
                }
                value = CommonFunction.calculateAvg(values, IGNORE_VALUE);
            }
            return value;
        } catch (Exception e) {
            Log.e(TAG, "[getAllAvgBloodGlucose]" + e.toString());
            return 0.0;
        }
    }
}
