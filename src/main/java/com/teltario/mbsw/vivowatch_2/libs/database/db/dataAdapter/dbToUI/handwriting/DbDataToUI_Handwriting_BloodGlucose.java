/*
 * Loads one day of hand-entered blood glucose records and turns them into shapes the UI reads. The
 * constructor runs loadDbData once, and the getters only return its results. loadDbData queries
 * the repository for the day's rows and hands each row to dealWithEachData. That method parses the
 * row's JSON into a BgData and stores it in OneDayDataMap, keyed by the formatted record time.
 * ArrangeOneDayData then flattens the map into parallel value and time lists, setBgArray builds
 * one info object per raw row, and getOneDayAvgBloodGlucose averages the value list.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Handwriting_Blood_Glucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手動血糖dbData
 */
public class DbDataToUI_Handwriting_BloodGlucose extends DbDataToUI_Handwriting_Base {

    // ---------------------------------------------------------------------------- Private members.

    private final String TAG = Tag.Companion.getHEADER() + DbDataToUI_Handwriting_BloodGlucose.class.getSimpleName();

    Context mContext;

    // 單日BLOOD_GLUCOSE資料
    HandwritingData[] arrOneDayBgData;
    // 存放arrOneDayBgData中資料的dataInfo
    DbDataInfo_Handwriting_Blood_Glucose[] arrOneDayBgInfoData;
    // 單日資料
    private LinkedHashMap<String, BgData> OneDayDataMap = null;
    // 單日valueList
    ArrayList<Double> valueList;
    // 單日TimeList
    ArrayList<Long> TimeList;
    // 單日avgList
    ArrayList<Double> OneDayBgList;
    // 查詢時間
    public long mQueryTime;
    // 忽略值
    double IGNORE_VALUE = 0;

    // ---------------------------------------------------------------------------- Public members.

    /**
     * 資料結構
     */
    public class BgData {
        /**
         * Instances are built in dealWithEachData. One goes into OneDayDataMap only when its
         * glucose string parsed, so value holds a real reading, and a parsed 0 is later dropped by
         * ArrangeOneDayData.
         */
        public String deviceID = "";
        public int deviceType = 0;
        public String saveTime = "";
        public double value = 0;
        public String period = "";
        /**
         * recordDate and recordTime hold the JSON date and time parsed as long, not formatted.
         */
        public long recordDate = 0;
        public long recordTime = 0;
        public String note = "";
    }

    // ---------------------------------------------------------------------------- Constructors & Settings.

    /**
     * 構造函式
     * @param context DB要傳
     * @param queryTime 欲查詢的基準時間(未轉成0/23:59)
     * @param isArrChanged 目前無用
     */
    public DbDataToUI_Handwriting_BloodGlucose(Context context, long queryTime, boolean isArrChanged) {
        // The map and lists must exist before loadDbData fills them. If the query returns null
        // they stay empty, while arrOneDayBgInfoData stays null.
        OneDayDataMap = new LinkedHashMap<>();
        valueList = new ArrayList<>();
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
    private void loadDbData(Context context, long queryTime, boolean isArrChanged){
        HandwritingRepository repository = new HandwritingRepository(context);
        // The type is passed as the enum ordinal, so the query depends on the declaration order of
        // HandwritingType.
        int type = HandwritingType.BLOOD_GLUCOSE.ordinal();
        // The window runs from the start of queryTime's day for 1000*60*60*24 = 86,400,000 ms,
        // one day.
        long startTime = CalendarUtils.INSTANCE.getMidnightTime(queryTime);
        arrOneDayBgData = repository.queryHandwritingDataByTypeAndTimeRange(type, startTime, startTime + (1000 * 60 * 60 * 24));
        // A null result returns before the info array is built, and getArrOneDayBgInfoData turns
        // that into an empty array. An empty result instead runs through and yields a zero-length
        // info array.
        if (arrOneDayBgData == null) {
            return;
        }

        // 逐筆解析資料
        for (HandwritingData dbData : arrOneDayBgData) {
            // Rows that fail to parse are logged and skipped, so the map may hold fewer entries
            // than the query returned.
            dealWithEachData(dbData);
        }
        // Must run after every row has been parsed, because it rebuilds the lists from the whole
        // map.
        ArrangeOneDayData();

        // The array has one slot per returned row. If setBgArray fails on a row, that slot keeps
        // default values.
        arrOneDayBgInfoData = new DbDataInfo_Handwriting_Blood_Glucose[arrOneDayBgData.length];
        setBgArray(arrOneDayBgData);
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
            BgData curData = new BgData();
            curData.deviceID = dbData.getDeviceID();
            curData.deviceType = dbData.getDeviceType();

            JsonBloodGlucose data = new JsonBloodGlucose(dbData.getData());
            curData.saveTime = data.getInputTime();
            String sBloodGlucose = data.getBloodGlucose();
            // Long.parseLong throws NumberFormatException on a non-numeric date or time, and the
            // catch below then drops the whole record.
            long date = Long.parseLong(data.getDate());
            long time = Long.parseLong(data.getTime());

            curData.recordDate = date;
            curData.recordTime = time;
            curData.period = data.getPeriod();
            curData.note = data.getNote();

            // Only a parsed reading reaches the map; an empty or "--" string leaves the record out
            // entirely. The key is the record time formatted by mDetailFormat2, so two records
            // with the same formatted time collapse into one. put replaces the earlier BgData, but
            // LinkedHashMap keeps the first insertion position.
            if (!sBloodGlucose.equals("") && !sBloodGlucose.equals("--") && sBloodGlucose != null) {
                curData.value = Double.parseDouble(sBloodGlucose);
                synchronized(OneDayDataMap) {
                    OneDayDataMap.put(mDetailFormat2.format(time), curData);
                }
            }

        } catch (Exception e) {
            // Errors are logged per record and not rethrown, so one bad row does not stop the loop
            // in loadDbData.
            Log.e(TAG, "[dealWithEachData]" + e.toString());
        }
    }

    /**
     * 整理資料
     */
    private void ArrangeOneDayData() {
        //若沒資料要顯示0
        valueList.clear();
        // Both lists are cleared and refilled together, so index i in valueList and TimeList
        // describes the same record, in map order.
        TimeList.clear();

        // Entries whose value equals IGNORE_VALUE (0) are skipped, so a reading of 0 appears in
        // neither list.
        for (Map.Entry<String, BgData> bgData : OneDayDataMap.entrySet()) {
            if (bgData == null) {
                continue;
            }
            else if (bgData.getValue().value == IGNORE_VALUE) {
                // 忽略無效值
                continue;
            }

            valueList.add(bgData.getValue().value);
            TimeList.add(bgData.getValue().recordTime);
        }
    }

    /**
     * 整理dataInfo
     * @param dbData
     */
    private void setBgArray(HandwritingData[] dbData) {
        // Walks the raw rows rather than the map, so the info array covers every row. That
        // includes rows without a reading and rows whose formatted time duplicated another.
        for (int i = 0; i < dbData.length; i++) {
            DbDataInfo_Handwriting_Blood_Glucose bloodGlucose = new DbDataInfo_Handwriting_Blood_Glucose();
            // If parsing throws part way, fields set before the failure stay on the object and it
            // is still stored below. A null row throws inside the try and leaves a blank object.
            try {
                JsonBloodGlucose data = new JsonBloodGlucose(dbData[i].getData());

                bloodGlucose.SaveTime = data.getInputTime();
                String sBloodGlucose = data.getBloodGlucose();
                long date = Long.parseLong(data.getDate());
                long time = Long.parseLong(data.getTime());

                bloodGlucose.RecordDate = date;
                bloodGlucose.RecordTime = time;

                // GlucoseValue is set only for a non-empty, non-"--" string; otherwise it keeps
                // its default.
                if (!sBloodGlucose.equals("") && !sBloodGlucose.equals("--") && sBloodGlucose != null) {
                    bloodGlucose.GlucoseValue = Double.parseDouble(sBloodGlucose);
                }
                bloodGlucose.Note = data.getNote();
            } catch (Exception e) {
                Log.e(TAG, "[setWeightArray]" + e.toString());
            }

            arrOneDayBgInfoData[i] = bloodGlucose;
        }
    }

    /**
     * 取得dataInfo
     * @return
     */
    public DbDataInfo_Handwriting_Blood_Glucose[] getArrOneDayBgInfoData() {
        // Returns the stored array itself, not a copy, or a new empty array when loadDbData
        // returned before building it.
        DbDataInfo_Handwriting_Blood_Glucose[] temp = new DbDataInfo_Handwriting_Blood_Glucose[0];
        return (arrOneDayBgInfoData != null) ? arrOneDayBgInfoData : temp;
    }

    /**
     * 取得資料
     * @return
     */
    public LinkedHashMap<String, BgData> getOneDayDataMap() {
        // Returns the live map, so changes made by the caller show up in later calls on this
        // object.
        return OneDayDataMap;
    }

    /**
     * 取得值陣列
     * @return
     */
    public ArrayList<Double> getOneDayValueList() {
        // Excludes readings equal to IGNORE_VALUE and runs parallel to getOneDayTimeList.
        return valueList;
    }

    /**
     * 取得時間陣列
     * @return
     */
    public ArrayList<Long> getOneDayTimeList(){
        return TimeList;
    }

    /**
     * 取得平均值
     * @return
     */
    public double getOneDayAvgBloodGlucose() {
        try {
            double value = 0.0;
            ArrayList<Double> arrayBloodGlucose = getOneDayValueList();
            // A null or empty list returns 0.0 without calling calculateAvg; otherwise
            // IGNORE_VALUE (0) is passed along with the copied values.
            if (arrayBloodGlucose != null && arrayBloodGlucose.size() != 0) {
                double[] values = new double[arrayBloodGlucose.size()];
                for (int i = 0; i < arrayBloodGlucose.size(); i++) {
                    values[i] = arrayBloodGlucose.get(i);
                }
                value = CommonFunction.calculateAvg(values, IGNORE_VALUE);
            }
            return value;
        } catch (Exception e) {
            // Any exception, including one from calculateAvg, is logged and yields 0.0, so callers
            // can't tell a failure from an empty day.
            Log.e(TAG, "[getAllAvgBloodGlucose]" + e.toString());
            return 0.0;
        }
    }
}
