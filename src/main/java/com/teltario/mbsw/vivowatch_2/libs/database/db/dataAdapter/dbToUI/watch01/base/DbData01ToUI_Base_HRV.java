/*
 * Loads one day of the paired watch's heart-rate variability records and lays them out as 96
 * quarter-hour slots for daily charts and averages. The constructor queries records from startTime
 * to 24 hours later. Each record is decoded through the inherited sampleWithDataFromDB and reaches
 * the overridden dealFormatHRV, which files SDNN, RMSSD and score under an hour-minute key.
 * arrangeArrays rebuilds three parallel lists from that map, and the getters convert them to
 * double arrays or average their non-zero entries.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;
import java.util.HashMap;

public class DbData01ToUI_Base_HRV extends DbData01ToUI_Base {

    class HRVValues{
        public int sdnn = 0;
        public int rmssd = 0;
        public int score = 0;
    }

    class StepsAndCalories {
        public double steps = 0;
        public double calories = 0;
        public double hr = 0;
    }
    private long m_QueryTime;
    private long m_DBTime;

    private ArrayList<Integer> arrQuadHRVsdnn = new ArrayList<Integer>();
    private ArrayList<Integer> arrQuadHRVrmssd = new ArrayList<Integer>();
    private ArrayList<Integer> arrQuadHRVscore = new ArrayList<Integer>();

    /**
     * Entries are keyed by getKeyByHour, so a later record with the same hour and minute replaces
     * the earlier one.
     */
    private HashMap<String,HRVValues> quadHRVValues =new HashMap<>();


    /**
     * With this constructor the lists stay empty, so the getters return empty arrays and the
     * averages return 0.
     */
    public DbData01ToUI_Base_HRV(){

    }

    public DbData01ToUI_Base_HRV(Context _context, long startTime, boolean bUploadFilter){
        super(_context);

        m_QueryTime = startTime;
        // The save time is simply the query start.
        m_DBTime = m_QueryTime;
        DiaryData[] arrDiary = DataCenter.getInstance().getDiaryDbDataByTypeUpload(_context, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                ERATYPE02.HRV.ordinal(), startTime, startTime + 24*60*60*1000, bUploadFilter);
        if( arrDiary != null ) {
            for(Object mObjData : arrDiary) {
                DiaryData mHRVData = (DiaryData)mObjData;
                sampleWithDataFromDB(mHRVData.getData());
            }
        }
        // This runs even when no records were found, which yields 96 zero slots.
        arrangeArrays();
    }

    @Override
    public void dealFormatHRV(EraFormat02HRV fmtHRV)
    {
        int hour = fmtHRV.Hour();
        int min = fmtHRV.Min();
        int sdnn = fmtHRV.SDNN();
        int rmssd = fmtHRV.RMSSD();
        int score = fmtHRV.Score();

        HRVValues quad_hrv = new HRVValues();
        quad_hrv.sdnn = sdnn;
        quad_hrv.rmssd = rmssd;
        quad_hrv.score = score;
        String hourMinKey = getKeyByHour(hour,min);
        quadHRVValues.put(hourMinKey, quad_hrv);
    }

    private void arrangeArrays()
    {
        // The lists are cleared first so that rebuilding them does not append a second day.
        arrQuadHRVsdnn.clear();
        arrQuadHRVrmssd.clear();
        arrQuadHRVscore.clear();

        //one slot per quarter hour, zero where there is no value
        for(int i = 0; i<24; i++){
            double scores = 0;
            double rmssds = 0;
            double sdnns = 0;


            // The slot index is hour times 4 plus the quarter, so 10:30 is slot 42, and only keys
            // at minutes 0, 15, 30 and 45 are looked up.
            for(int j = 0; j <4; j++) {
                int min = j * 15;

                String hourKeyMin = getKeyByHour(i,min);

                HRVValues quad_hrv = quadHRVValues.get(hourKeyMin);

                if( quad_hrv != null) {
                    arrQuadHRVsdnn.add(Integer.valueOf(quad_hrv.sdnn));
                    arrQuadHRVrmssd.add(Integer.valueOf(quad_hrv.rmssd));
                    arrQuadHRVscore.add(Integer.valueOf(quad_hrv.score));

                    scores += quad_hrv.score;
                    rmssds += quad_hrv.rmssd;
                    sdnns += quad_hrv.sdnn;
                } else {

                    // Missing quarters hold 0, which calculateDiaryAvg treats as no value.
                    arrQuadHRVsdnn.add(Integer.valueOf(0));
                    arrQuadHRVrmssd.add(Integer.valueOf(0));
                    arrQuadHRVscore.add(Integer.valueOf(0));

                }

            }

        }
    }

    //Daily to UI
    public double[] getQuadHRVscore()
    {
        double[] retAry = new double[arrQuadHRVscore.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = arrQuadHRVscore.get(i);
        }
        return retAry;
    }

    //Daily to UI
    public double[] getQuadHRVrmssd()
    {
        double[] retAry = new double[arrQuadHRVrmssd.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = arrQuadHRVrmssd.get(i);
        }
        return retAry;
    }

    //Daily to UI
    public double[] getQuadHRVsdnn()
    {
        double[] retAry = new double[arrQuadHRVsdnn.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = arrQuadHRVsdnn.get(i);
        }
        return retAry;
    }

    public int getDiaryTotalHRVscore(){

        return calculateDiaryAvg(getQuadHRVscore());
    }

    public int getDiaryTotalHRVsdnn(){

        return calculateDiaryAvg(getQuadHRVsdnn());
    }


    public int getDiaryTotalHRVrmssd(){

        return calculateDiaryAvg(getQuadHRVrmssd());
    }

    public long getDBSaveTime(){
        return  m_DBTime;
    }

    /**
     * Zero entries count as missing. Each value is truncated to int and the sum is
     * integer-divided, so [0, 40, 50] gives 45, and null or all-zero input gives 0.
     */
    public int calculateDiaryAvg(double[] diaryHRVdata) {
        int dataSum = 0;
        int hasValueCount = 0;
        int avgDiaryHRVdata = 0;

        if (diaryHRVdata != null) {
            for (double data : diaryHRVdata) {
                if (data != 0) {
                    hasValueCount++;
                    dataSum += (int) data;
                }
            }

            if (hasValueCount != 0) {
                avgDiaryHRVdata = dataSum / hasValueCount;
            }
        }
        return avgDiaryHRVdata;
    }
}
