/*
 * Loads hand-entered blood pressure records for a day-long window and exposes them as parallel
 * lists, per-list averages and an array of info objects. loadDbData queries the repository, and
 * dealWithEachData parses each row's JSON into two results. One is a BpData stored in
 * OneDayDataMap; the other is a DbDataInfo_BloodPressure appended to bpInfoList. ArrangeOneDayData
 * then rebuilds the systolic, diastolic, pulse and time lists from the map, all once in the
 * constructor. Parsing here has no try block, so a malformed row throws out of the constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbDataToUI_Handwriting_BloodPressure extends DbDataToUI_Handwriting_Base {

    // ---------------------------------------------------------------------------- Private members.

    private final String TAG = Tag.Companion.getHEADER() + DbDataToUI_Handwriting_BloodPressure.class.getSimpleName();

    // 單日BLOOD_PRESSURE資料
    HandwritingData[] arrOneDayBpData;
    // 單日資料
    private LinkedHashMap<String, BpData> OneDayDataMap = null;
    // 單日SystolicValueList
    ArrayList<Double> systolicValueList;
    // 單日DiastolicValueList
    ArrayList<Double> diastolicValueList;
    // 單日PulseValueList
    ArrayList<Double> pulseValueList;
    // 單日TimeList
    ArrayList<Long> TimeList;
    // 查詢時間
    public long mQueryTime;
    // 忽略值
    double IGNORE_VALUE = 0.0;

    /**
     * Holds one info object per non-null row, in query order. It includes rows without readings
     * and rows whose formatted time duplicated another key, where the map keeps only the last such
     * record.
     */
    List<DbDataInfo_BloodPressure> bpInfoList = null;

    // ---------------------------------------------------------------------------- Public members.

    /**
     * 資料結構
     */
    public class BpData {
        public String deviceID = "";
        public int deviceType = 0;
        public String saveTime = "";
        /**
         * systolicValue and diastolicValue are set together or not at all; pulseValue is parsed on
         * its own.
         */
        public double systolicValue = 0;
        public double diastolicValue = 0;
        public double pulseValue = 0;
        public long recordDate = 0;
        public long recordTime = 0;
        public String note = "";
    }

    // ---------------------------------------------------------------------------- Constructors & Settings.

    public DbDataToUI_Handwriting_BloodPressure(Context context, long queryTime, boolean isArrChanged) {
        // All collections exist before loadDbData fills them. On a null query result they stay
        // empty, so every getter returns an empty list or array.
        OneDayDataMap = new LinkedHashMap<>();
        systolicValueList = new ArrayList<>();
        diastolicValueList = new ArrayList<>();
        pulseValueList = new ArrayList<>();
        TimeList = new ArrayList<>();
        bpInfoList =  new ArrayList<>();

        loadDbData(context, queryTime, isArrChanged);
    }

    // --------------------------------------------------------------------------------- Methods.

    private void loadDbData(Context context, long queryTime, boolean isArrChanged){
        HandwritingRepository repository = new HandwritingRepository(context);
        int type = HandwritingType.BLOOD_PRESSURE.ordinal();
        // The window starts at queryTime as given, not at the start of its day, and spans
        // 86,400,000 ms. A queryTime of 08:00 therefore covers up to 08:00 the next day. The type
        // goes in as an enum ordinal.
        arrOneDayBpData = repository.queryHandwritingDataByTypeAndTimeRange(type, queryTime, queryTime + (1000 * 60 * 60 * 24));
        if (arrOneDayBpData == null) {
            return;
        }

        // 逐筆解析資料
        for (HandwritingData dbData : arrOneDayBpData) {
            dealWithEachData(dbData);
        }
        ArrangeOneDayData();
    }

    /**
     * Expects numeric JSON date and time and integer strings for the readings. A value such as
     * "120.5" passes Double.parseDouble but makes Integer.parseInt throw NumberFormatException.
     * Like every parse failure here, that exception escapes through loadDbData to the
     * constructor's caller.
     */
    private void dealWithEachData(HandwritingData dbData){
        if (dbData == null) {
            return;
        }

        BpData curData = new BpData();
        curData.deviceID = dbData.getDeviceID();
        curData.deviceType = dbData.getDeviceType();

        JsonBloodPressure data = new JsonBloodPressure(dbData.getData());
        curData.saveTime = data.getSaveTime();
        String sSystolic = data.getSystolic();
        String sDiastolic = data.getDiastolic();
        String sPulse = data.getPulse();
        long date = Long.parseLong(data.getDate());
        long time = Long.parseLong(data.getTime());

        // bpInfo carries the same time, readings and note as curData, with Mode set to 2 for every
        // record built here.
        DbDataInfo_BloodPressure bpInfo = new DbDataInfo_BloodPressure();
        bpInfo.TimeLong = time;
        bpInfo.Mode = 2;


        curData.recordDate = date;
        curData.recordTime = time;

        // If either systolic or diastolic is empty or "--", both stay 0 in BpData and bpInfo, and
        // ArrangeOneDayData then drops the record from the lists.
        if (!sSystolic.equals("") && !sSystolic.equals("--") && sSystolic != null &&
                !sDiastolic.equals("") && !sDiastolic.equals("--") && sDiastolic != null) {
            curData.systolicValue = Double.parseDouble(sSystolic);
            curData.diastolicValue = Double.parseDouble(sDiastolic);
            bpInfo.Systolic = Integer.parseInt(sSystolic);
            bpInfo.Diastolic = Integer.parseInt(sDiastolic);
        }
        // Pulse is independent: a record with pressures but no pulse keeps pulseValue 0 and still
        // enters pulseValueList as 0.
        if (!sPulse.equals("") && !sPulse.equals("--") && sPulse != null) {
            curData.pulseValue = Double.parseDouble(sPulse);
            bpInfo.HeartRate = Integer.parseInt(sPulse);
        }
        curData.note = data.getNote();

        bpInfo.Note = curData.note;

        // Keyed by mDetailFormat2 of the time. A second record with the same key replaces the
        // first BpData but keeps its map position, while bpInfoList below still gets both.
        OneDayDataMap.put(mDetailFormat2.format(time), curData);

        bpInfoList.add(bpInfo);
    }

    private void ArrangeOneDayData() {
        //若沒資料要顯示0
        systolicValueList.clear();
        diastolicValueList.clear();
        pulseValueList.clear();
        TimeList.clear();

        // Skips entries with either pressure equal to IGNORE_VALUE (0); pulse is not checked, so
        // zeros can sit in pulseValueList. For example, a 120/80 record with no pulse adds 120,
        // 80, 0 and its time.
        for (Map.Entry<String, BpData> bpData : OneDayDataMap.entrySet()) {
            if (bpData == null) {
                continue;
            }
            else if (bpData.getValue().systolicValue == IGNORE_VALUE || bpData.getValue().diastolicValue == IGNORE_VALUE) {
                // 忽略無效值
                continue;
            }

            systolicValueList.add(bpData.getValue().systolicValue);
            diastolicValueList.add(bpData.getValue().diastolicValue);
            pulseValueList.add(bpData.getValue().pulseValue);
            TimeList.add(bpData.getValue().recordTime);
        }
    }

    /**
     * 取得OneDayBpInfoArray
     * @return
     */
    public DbDataInfo_BloodPressure[] getOneDayBpInfoArray() {
        // Copies the list into a new array on each call, though its elements are the same objects
        // held in bpInfoList. With no records, an empty array comes back.
        int size = bpInfoList != null ? bpInfoList.size() : 0;
        if (size == 0) {
            return new DbDataInfo_BloodPressure[0];
        }
        DbDataInfo_BloodPressure[] infoArray = new DbDataInfo_BloodPressure[bpInfoList.size()];

        for (int i = 0; i < bpInfoList.size(); i++) {
            infoArray[i] = bpInfoList.get(i);
        }

        return infoArray;
    }

    /**
     * Returns the live map, which holds at most one record per formatted time.
     */
    @Deprecated
    public LinkedHashMap<String, BpData> getOneDayDataMap() {
        return OneDayDataMap;
    }

    /**
     * 取得值陣列
     * @return
     */
    public ArrayList<Double> getOneDaySystolicValueList() {
        return systolicValueList;
    }
    public ArrayList<Double> getOneDayDiastolicValueList() {
        return diastolicValueList;
    }
    public ArrayList<Double> getOneDayPulseValueList() {
        return pulseValueList;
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
    public double getOneDaySystolicValueAvg() {
        ArrayList<Double> array = getOneDaySystolicValueList();
        return getOneDayAvg(array);
    }
    public double getOneDayDiastolicValueAvg() {
        ArrayList<Double> array = getOneDayDiastolicValueList();
        return getOneDayAvg(array);
    }
    public double getOneDayPulseValueAvg() {
        ArrayList<Double> array = getOneDayPulseValueList();
        return getOneDayAvg(array);
    }
    /**
     * Returns 0.0 for a null or empty list and on any exception. Otherwise it hands the values and
     * IGNORE_VALUE (0) to calculateAvg, so the pulse average receives any 0 pulses kept in the
     * list.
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
