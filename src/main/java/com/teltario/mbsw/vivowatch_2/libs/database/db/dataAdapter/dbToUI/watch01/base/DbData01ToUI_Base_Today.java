/*
 * Builds one day of watch data for charts, starting at the query time and covering the next 24
 * hours. The constructor loads the paired watch's activity, HRV and summary diary records for that
 * window and hands them to the base class. The dealFormat* overrides store the values they receive
 * in maps keyed by hour, or by hour and minute. arrangeArrays runs last and flattens those maps
 * into 96 quarter-hour lists and 24 hourly lists. Every getter reads those lists, so it only
 * returns day data for an instance built with the Context constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Activity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DbData01ToUI_Base_Today extends DbData01ToUI_Base{
    /**
     * Set to the query start time whenever a summary record is processed, so it stays 0 for a day
     * with no summary record.
     */
    private long            m_DBTime;
    private int             m_totalSteps;
    private int             m_totalCalories;
    /**
     * Set only by a summary record whose local hour and minute are both zero; otherwise they keep
     * their default of 0.
     */
    private int             m_totalStepsMidnight;
    private int             m_totalCaloriesMidnight;

    private ArrayList<Double>        arrSteps = new ArrayList<Double>();
    private ArrayList<Double>        arrCalories = new ArrayList<Double>();
    /**
     * Hourly running totals keyed by getKeyByHour(hour). Repeated records for the same hour add up
     * here.
     */
    private HashMap<String, StepsAndCalories> stepsCal = new HashMap<String, StepsAndCalories>();

    /**
     * Each quarter list ends with 96 entries at index hour*4 + quarter. For example, 09:30 goes to
     * index 38.
     */
    private ArrayList<Double>        arrQuadCalories = new ArrayList<Double>();
    private ArrayList<Double>        arrQuadSteps = new ArrayList<Double>();
    private ArrayList<Double>        arrQuadHr = new ArrayList<Double>();

    private ArrayList<Integer>        arrQuadHRVsdnn = new ArrayList<Integer>();
    private ArrayList<Integer>        arrQuadHRVrmssd = new ArrayList<Integer>();
    private ArrayList<Integer>        arrQuadHRVscore = new ArrayList<Integer>();
    private ArrayList<Integer>        arrHRVsdnn = new ArrayList<Integer>();
    private ArrayList<Integer>        arrHRVrmssd = new ArrayList<Integer>();
    private ArrayList<Integer>        arrHRVscore = new ArrayList<Integer>();

    /**
     * Keyed by getKeyByHour(hour, min). A later record with the same key replaces the earlier one
     * rather than adding to it.
     */
    private HashMap<String, HRVValues> quadHRVValues = new HashMap<String, HRVValues>();
    private HashMap<String, StepsAndCalories> quadStepsCalHr = new HashMap<String, StepsAndCalories>();

    private DbData01ToUI_Base               mBase;
    class StepsAndCalories{
        public double steps = 0;
        public double calories = 0;
        public double hr = 0;
    }
    class HRVValues{
        public int sdnn = 0;
        public int rmssd = 0;
        public int score = 0;
    }

    UserConfigs mUserConfig;
    private long m_QueryTime;

    public DbData01ToUI_Base_Today(){
    }

    /**
     * Activity and HRV queries pass bUploadFilter to the database call. Summary records are
     * fetched unfiltered and filtered in the loop below.
     */
    public DbData01ToUI_Base_Today(Context _context, long starTime, boolean bUploadFilter){
        super(_context);
        mUserConfig = UserConfigs.getInstance();
        m_QueryTime = starTime;
        // The window ends 86,400,000 ms after starTime, a fixed 24 hours that does not follow
        // local calendar days.
        DiaryData[] diaryDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload(_context, mUserConfig.getPairedWatchSerialNumber(), ERATYPE02.ACTIVITY.ordinal(), starTime, starTime+24*60*60*1000, bUploadFilter);
        if(diaryDataAry != null) {
            for (DiaryData Data : diaryDataAry) {
                sampleWithDataFromDB(Data.getData());
            }
        }

        diaryDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload(_context, mUserConfig.getPairedWatchSerialNumber(), ERATYPE02.HRV.ordinal(), starTime, starTime+24*60*60*1000, bUploadFilter);
        if(diaryDataAry != null) {
            for (DiaryData Data : diaryDataAry) {
                sampleWithDataFromDB(Data.getData());
            }
        }
        // The summary query takes no upload flag, which is why the loop below checks
        // getIsUploadAsusCloud itself.
        DiaryData[] sumDataAry = DataCenter.getInstance().getDiaryDataByType(_context, mUserConfig.getPairedWatchSerialNumber(), ERATYPE02.SUMMARY.ordinal(), starTime, starTime+24*60*60*1000);
        if(sumDataAry != null) {
            for (DiaryData dbData : sumDataAry) {
                // skip already uploaded summaries when filtering
                if(!bUploadFilter || !dbData.getIsUploadAsusCloud()){
                    sampleWithDataFromDBData(dbData);
                }
            }
        }
        // Must run after all three loads because it only reads the maps those loads fill. Calling
        // it earlier would leave every slot at zero.
        arrangeArrays();
    }

    @Override
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity fmtSumActivity, Calendar date){
        int tt_steps, tt_cals;
        tt_steps = fmtSumActivity.Steps();
        tt_cals = fmtSumActivity.Calories();
        int hour, min;
        hour = date.get(Calendar.HOUR_OF_DAY);
        min = date.get(Calendar.MINUTE);
        if( (hour == 0) && (min == 0) ){//summary recorded at midnight
            m_totalStepsMidnight = tt_steps;
            m_totalCaloriesMidnight = tt_cals;
        }
        // These are overwritten by each summary record, so the last one processed sets the totals.
        m_totalSteps = tt_steps;
        m_totalCalories = tt_cals;
        m_DBTime = m_QueryTime;
    }

    @Override
    public void dealFormatActivity(EraFormat02Activity fmtActivity){
        int hour, min;
        int steps, calories, hr;
        hour = fmtActivity.Hour();
        min = fmtActivity.Min();
        steps = fmtActivity.Steps();
        calories = fmtActivity.Calories();
        hr = fmtActivity.HR();
        String key = getKeyByHour(hour);

        // calculate 4 parts per hours data
        StepsAndCalories sc = stepsCal.get(key);
        // A second record for the same hour adds its steps and calories to the existing entry. The
        // heart rate is not kept in this map.
        if (sc != null) {
            sc.steps += steps;
            sc.calories += calories;
        }else{
            sc = new StepsAndCalories();
            sc.steps = steps;
            sc.calories = calories;
        }
        stepsCal.put(key, sc);

        // record every quarter data
        StepsAndCalories quad_sc = new StepsAndCalories();
        quad_sc.steps = steps;
        quad_sc.calories = calories;
        quad_sc.hr = hr;
        // The quarter entry holds this record's own values. A record with the same hour and minute
        // replaces it.
        key = getKeyByHour(hour, min);
        quadStepsCalHr.put(key, quad_sc);      // do not calculate 4 parts per hours data
    }

    @Override
    public void dealFormatHRV(EraFormat02HRV fmtHRV){
        int hour, min, sdnn, rmssd, score;
        hour = fmtHRV.Hour();
        min = fmtHRV.Min();
        sdnn = fmtHRV.SDNN();
        rmssd = fmtHRV.RMSSD();
        score = fmtHRV.Score();
        // HRV values are only kept per quarter. There is no hourly accumulation as there is for
        // activity.
        HRVValues quad_hrv = new HRVValues();
        quad_hrv.sdnn = sdnn;
        quad_hrv.rmssd = rmssd;
        quad_hrv.score = score;

        String key;
        key = getKeyByHour(hour, min);
        quadHRVValues.put(key, quad_hrv);      // do not calculate 4 parts per hours data
    }

    /**
     * Walks hours 0 to 23 and, within each hour, minutes 0, 15, 30 and 45. Each slot is appended
     * to the quad lists, and the four quarters are summed into the hourly lists. For example,
     * quarters of 100, 0, 250 and 50 steps give an hourly value of 400. Only the hourly lists are
     * cleared here, so it is meant to run once per instance.
     */
    private void arrangeArrays(){
        arrSteps.clear();
        arrCalories.clear();
        arrHRVsdnn.clear();
        arrHRVrmssd.clear();
        arrHRVscore.clear();

        int tt_steps = 0, tt_calories = 0;
        for(int i = 0; i < 24; i++) {
            double steps = 0, cals = 0, scores = 0, rmssds = 0, sdnns=0;
            for(int j=0; j<4; j++){
                String key;
                // Only keys built from these four minute values are looked up. Map entries under
                // any other key are not read.
                key = getKeyByHour(i, j*15);
                StepsAndCalories quad_sc = quadStepsCalHr.get(key);
                if(quad_sc != null) {
                    arrQuadCalories.add(quad_sc.calories);
                    arrQuadSteps.add(quad_sc.steps);
                    arrQuadHr.add(quad_sc.hr);
                    steps += quad_sc.steps;
                    cals += quad_sc.calories;
                }else{
                    arrQuadCalories.add(0.0);
                    arrQuadSteps.add(0.0);
                    arrQuadHr.add(0.0);
                }

                HRVValues quad_hrv = quadHRVValues.get(key);
                if(quad_hrv != null) {
                    arrQuadHRVsdnn.add(quad_hrv.sdnn);
                    arrQuadHRVrmssd.add(quad_hrv.rmssd);
                    arrQuadHRVscore.add(quad_hrv.score);
                    scores += quad_hrv.score;
                    rmssds += quad_hrv.rmssd;
                    sdnns += quad_hrv.sdnn;
                }else{
                    arrQuadHRVsdnn.add(0);
                    arrQuadHRVrmssd.add(0);
                    arrQuadHRVscore.add(0);
                }
            }
            tt_steps += steps;
            tt_calories += cals;
            arrSteps.add(steps);
            arrCalories.add(cals);
            // The hourly HRV values are sums of the four quarters, truncated to int, not averages.
            arrHRVsdnn.add((int)sdnns);
            arrHRVrmssd.add((int)rmssds);
            arrHRVscore.add((int)scores);
        }
    }

    public double[] getQuadStepsArray(){
        double[] retAry = new double[arrQuadSteps.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadSteps.get(i);
        }
        return retAry;
    }

    public double[] getQuadCaloriesArray(){
        double[] retAry = new double[arrQuadCalories.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadCalories.get(i);
        }
        return retAry;
    }

    public double[] getQuadHrArray(){
        double[] retAry = new double[arrQuadHr.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadHr.get(i);
        }
        return retAry;
    }

    /**
     * Averages over all 96 slots, empty quarters included, and truncates the result. One quarter
     * at 96 with every other slot at 0 gives 96/96 = 1. On an instance with empty lists, 0.0/0 is
     * NaN, and casting NaN to int gives 0.
     */
    public int getAverageHr(){
        double sum = 0;
        for(double hr: arrQuadHr){
            sum+= hr;
        }
        return (int)(sum / arrQuadHr.size());
    }

    public double[] getQuadHRVscore(){
        double[] retAry = new double[arrQuadHRVscore.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadHRVscore.get(i);
        }
        return retAry;
    }

    public double[] getQuadHRVrmssd(){
        double[] retAry = new double[arrQuadHRVrmssd.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadHRVrmssd.get(i);
        }
        return retAry;
    }

    public double[] getQuadHRVsdnn(){
        double[] retAry = new double[arrQuadHRVsdnn.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrQuadHRVsdnn.get(i);
        }
        return retAry;
    }

    /**
     * Daily HRV values average only the non-zero quarters, so quarters with no reading do not pull
     * the result down.
     */
    public int getDiaryTotalHRVscore(){
        return calculateDiaryAvg(this.getQuadHRVscore());
    }

    public int getDiaryTotalHRVsdnn(){
        return calculateDiaryAvg(this.getQuadHRVsdnn());
    }

    public int getDiaryTotalHRVrmssd(){
        return calculateDiaryAvg(this.getQuadHRVrmssd());
    }

    /**
     * Sums the 96 quarter values and truncates the total to int. Any exception leaves the result
     * at 0.
     */
    public int getTotalSteps(){
        int ret=0;
        try {
            double tt_steps = 0;
            double[] stepsAry = this.getQuadStepsArray();
            if (null != stepsAry) {
                for (int i = 0; i < stepsAry.length; i++) {
                    tt_steps += stepsAry[i];
                }
                ret=(int)tt_steps;
            }
        }catch (Exception e){};
        return ret;
    }

    public double[] getArraySteps(){
        double[] retAry = new double[arrSteps.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrSteps.get(i);
        }
        return retAry;
    }

    public double[] getArrayCalorie(){
        double[] retAry = new double[arrCalories.size()];
        for(int i=0; i<retAry.length; i++){
            retAry[i] = arrCalories.get(i);
        }
        return retAry;
    }

    /**
     * Multiplies each hourly step count by the stride to get a distance per hour in km. With a
     * non-zero unit the stride is in inches, so 1000 steps × 30 = 30000 × 2.54 = 76200 cm, which
     * is 0.762 km. Otherwise the stride is treated as centimetres, so 1000 × 75 = 75000 / 100 /
     * 1000 = 0.75 km.
     */
    public double[] getArrayDistance(){
        float strideLength = mUserConfig.getWatchParamStrideLength();
        double[] StepsArray = getArraySteps();
        double[] DistanceArray = new double[StepsArray.length];
        double distance;

        for(int i=0; i < StepsArray.length; i++){
            distance = StepsArray[i] * strideLength;
            // non-zero unit means the stride length is in inches
            if(mUserConfig.getWatchParamStrideLengthUnit() != 0){
                DistanceArray[i] = distance * 2.54 / 100 / 1000;
            }else
                DistanceArray[i] = distance / 100 / 1000;
        }

        return DistanceArray;
    }

    public int getTotalCalories(){
        int ret = 0;

        try {
            double tt_calories = 0;
            double[] caloriesAry = this.getQuadCaloriesArray();
            if (null != caloriesAry) {
                for (int i = 0; i < caloriesAry.length; i++) {
                    tt_calories += caloriesAry[i];
                }
                ret = (int)tt_calories;
            }
        }catch (Exception e){};
        return ret;
    }

    /**
     * Applies the same conversion to the int step total from getTotalSteps instead of summing the
     * hourly distances.
     */
    public double getTotalDistance(){
        int totalSteps = getTotalSteps();
        float strideLength = mUserConfig.getWatchParamStrideLength();
        double totalDistance = totalSteps * strideLength;
        if(mUserConfig.getWatchParamStrideLengthUnit() != 0){
            totalDistance = totalDistance * 2.54 / 100 / 1000;
        }else
            totalDistance = totalDistance / 100 / 1000;
        return totalDistance;
    }

    /**
     * Returns the query start time if any summary record was processed, else 0.
     */
    public long getDBSaveTime(){
        return m_DBTime;
    }

    /**
     * Averages only non-zero entries, truncating each entry to int and using integer division. For
     * example, [0, 60.9, 0, 75] gives (60 + 75) / 2 = 67. A null or all-zero array gives 0.
     */
    public int calculateDiaryAvg(double[] diaryHRVdata){
        int avgDiaryHRVdata = 0;
        int dataSum = 0;
        int hasValueCount = 0;

        if(diaryHRVdata != null) {
            for (double data : diaryHRVdata) {
                if(data != 0){
                    hasValueCount++;
                    dataSum = dataSum + (int)data;
                }
            }

            if(hasValueCount != 0)
                avgDiaryHRVdata = (dataSum/hasValueCount);
        }
        return avgDiaryHRVdata;
    }
}
