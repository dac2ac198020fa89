/*
 * Collects the paired watch's periodic-exercise summaries for one queried day and turns each one
 * into per-minute heart-rate and intensity series for display. The constructor reads summaries
 * from one day before to one day after the query. The overridden dealFormatSummaryPeriodicExercise
 * keeps only the exercises that end on the queried day. arrangeArrays then fetches the exercise
 * heart-rate records for each kept exercise. The getters read member fields that
 * setExercisePeriodDataPointer copies from one chosen exercise, and construction selects exercise
 * 0, so picking another index changes what every per-exercise getter returns.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02ExerciseHR;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodicExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.AEROBATIC_TYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DbData01ToUI_Base_Exercise extends DbData01ToUI_Base
{
    private final String LOG_TAG = DbData01ToUI_Base_Exercise.class.getSimpleName();

    /**
     * These fields describe only the currently selected exercise, and they keep their defaults
     * until setExercisePeriodDataPointer copies an exercise in.
     */
    int m_avgHi = 0;
    int m_exerciseTime = 0;
    int m_aerobaticTime = 0;
    int m_anaerobicTime = 0;
    int m_aerobaticPercent = 0;
    int m_anaerobaticPercent = 0;
    int m_steps = 0;
    int m_caloriesKCal = 0;

    /**
     * These are offsets in milliseconds from midnight of the exercise's start day, not absolute
     * times.
     */
    long m_startExerciseTimeInMillion = 0;
    long m_middleExerciseTimeInMillion = 0;
    long m_endExerciseTimeInMillion = 0;

    String m_startExerciseTime = "";
    String m_endExerciseTime = "";
    String m_middleExerciseTime = "";

    /**
     * After selection these refer to the selected exercise's own lists rather than to copies.
     */
    ArrayList<Integer> m_HRArray = new ArrayList<Integer>();
    ArrayList<DataForExercise> m_exercise= new ArrayList<DataForExercise>();

    ArrayList<Integer> m_aerobatic = new ArrayList<Integer>();
    private Context m_context = null;
    long m_queryTime;

    private long m_DBTime;

    /**
     * Holds one length in minutes for each exercise that arrangeArrays found heart-rate records
     * for, and getTodayTotalExerciseTime sums it.
     */
    ArrayList<Integer> exerciseTimeList = new ArrayList<Integer>();

    /**
     * Holds minute counts and whole-number percentages of intensity statuses, filled by
     * getAerobaticSatatus.
     */
    class AerobaticData{
        public int AerobaticTime = 0;
        public int AnaerobitTime = 0;
        public int AerobaticPercent = 0;
        public int AnaerobaticPercent = 0;
    }

    /**
     * Describes one exercise from a summary. m_date is the start of the day it began, and
     * m_HRArray and m_aerobatic grow in step, with one entry for each minute that had heart-rate
     * data.
     */
    class DataForExercise{
        public long m_date;
        public int start_hour;
        public int start_min;
        public int m_exerciseTime;
        public int m_steps;
        public int m_caloriesKCal;
        public int m_aerobaticTime;
        public int m_anaerobaticTime = 0;
        public int m_avgHi;
        public long m_exerciseStartTime;
        public ArrayList<Integer> m_HRArray = new ArrayList<Integer>();
        public ArrayList<Integer> m_aerobatic = new ArrayList<Integer>();
    }

    public DbData01ToUI_Base_Exercise(Context _cxt, long startTime, boolean buploadfilter)
	{
		super(_cxt);
		m_context = _cxt;
		m_queryTime = startTime;


		//startTime is the start of the day.
		//Summaries from one day before to one day after are read, since an exercise may cross midnight
        DiaryData[] sumDataAry = DataCenter.getInstance().getDiaryDataByType(m_context, UserConfigs.getInstance().getPairedWatchSerialNumber(), ERATYPE02.SUMMARY.ordinal(), (startTime - 24*60*60*1000), (startTime + 24*60*60*1000));
        // With no summaries nothing is collected and arrangeArrays never runs, so
        // getExercisePeriodCount is 0 and every getter returns its default.
        if (sumDataAry == null) {
            //nothing
        } else {
            // An exception while decoding is logged and ends processing. Exercises collected up to
            // that point stay in the list, but if arrangeArrays was not reached they have no
            // heart-rate series and none is selected.
            try{
                for (DiaryData dbData : sumDataAry) {
                    // When filtering for upload, records already flagged as uploaded are skipped.
                    if (buploadfilter && dbData.getIsUploadAsusCloud()) {
                        continue;
                    }

                    byte[] rawdata = EraFormat02Helper.getInstance().hexStringToByteArray(dbData.getData());
                    SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(rawdata);

                    // Other summary types in the window are ignored, and only periodic exercise
                    // summaries are passed on for decoding.
                    if (sumType == SUMMARYTYPE02.SUM_PERIODIC_EXERCISE) {
                        sampleWithDataFromDBData(dbData);
                    }
                }
                arrangeArrays();
            }catch(Exception e){
                Log.e(LOG_TAG, "[DbData01ToUI_Exercise] error +"+e.toString());
            }
        }
	}

	/**
	 * For each exercise this merges the per-minute values of all overlapping heart-rate records
	 * into a minute-keyed map, then walks the exercise minute by minute to build its series. The
	 * lists are appended to without being cleared, so it must run once, after every summary has
	 * been collected.
	 */
	public void arrangeArrays()
	{
        for (DataForExercise exer : m_exercise) {
            HashMap<String, Integer> dict = new LinkedHashMap<String, Integer>();

            // The start is rounded down to a quarter hour so that the query reaches the record
            // covering the first minute, and the end runs 15 minutes past the exercise. A 9:37
            // start therefore queries from 9:30, and a 20-minute exercise reads up to 10:12.
            long startPoint = exer.m_date + exer.start_hour * 60 * 60 * 1000 + (exer.start_min / 15) * 15 * 60 * 1000;

            long startTimePoint = exer.m_date + exer.start_hour * 60 * 60 * 1000 + (exer.start_min) * 60 * 1000;

            DiaryData data[] = DataCenter.getInstance().getDiaryDataByType(m_context, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                    ERATYPE02.EXERCISE_HR.ordinal(), startPoint, startTimePoint + exer.m_exerciseTime * 60 * 1000 + 15 * 60 * 1000);

            // An exercise with no heart-rate records keeps empty series and is left out of
            // exerciseTimeList.
            if (data == null) {
                continue;
            }

            for (DiaryData dddata : data) {
                long dateTimeStart = dddata.getTime();

                byte[] rawdata = EraFormat02Helper.getInstance().hexStringToByteArray(dddata.getData());
                EraFormat02ExerciseHR fmtExercise = new EraFormat02ExerciseHR(rawdata);
                int i = 0;

                // Each heart-rate record is read as 15 consecutive per-minute averages starting at
                // its stored time.
                while (i < 15) {
                    int hr = fmtExercise.AveHRMin((byte) i);
                    long dateTimeMin = dateTimeStart + i * 60 * 1000;
                    // Truncates to a whole minute so the keys line up with the lookup loop below;
                    // for example, 9:30:20 plus 2 minutes becomes 9:32:00.
                    long extraSec = dateTimeMin % (60 * 1000);
                    dateTimeMin = dateTimeMin - extraSec;//fix to per MIN
                    String key = EraFormat02Helper.getInstance().getTimeFormatFromLong(dateTimeMin);
                    //keep the highest heart rate for the same minute
                    if (dict.get(key) != null) {
                        int pre_hr = dict.get(key);
                        if (hr > pre_hr) {
                            pre_hr = hr;
                        }
                        hr = pre_hr;
                    }

                    dict.put(key, hr);
                    i++;
                }
            }

            long exerStartDate = startTimePoint;
            int minuteOffset = 0;
            // The bound is inclusive, so a 20-minute exercise probes 21 minutes, offsets 0 through
            // 20. Minutes without a map entry are skipped rather than zero-filled, so the series
            // can be shorter than the exercise.
            while (minuteOffset <= exer.m_exerciseTime) {
                long dateTimeMin = exerStartDate + minuteOffset * 60 * 1000;

                String key = EraFormat02Helper.getInstance().getTimeFormatFromLong(dateTimeMin);
                Integer nnHR = dict.get(key);
                if (nnHR != null) {
                    exer.m_HRArray.add(nnHR);
                    // Stores the ordinal of the intensity class, which is what getAerobaticSatatus
                    // compares against.
                    int AerobaticStatus = getAerobaticWithHr(nnHR).ordinal();
                    exer.m_aerobatic.add(AerobaticStatus);
                }

                minuteOffset++;
            }


            exerciseTimeList.add(exer.m_exerciseTime);
        }// end of for(EXERCISE)


        // Selects the first exercise; when none were collected this returns without touching the
        // fields.
        setExercisePeriodDataPointer(0);//Fill data to member values

    }


    public int getExercisePeriodCount(){
        return m_exercise.size();
    }
    /**
     * An index at or past the end is ignored and leaves the previous selection in place, while a
     * negative index throws from ArrayList.get.
     */
    public void setExercisePeriodDataPointer(int num){
        if (num >= m_exercise.size()) {
            return;
        }
        DataForExercise exercise = m_exercise.get(num);

        m_exerciseTime = exercise.m_exerciseTime;
        m_aerobaticTime = exercise.m_aerobaticTime;
        m_steps = exercise.m_steps;
        m_caloriesKCal = exercise.m_caloriesKCal;
        m_HRArray = exercise.m_HRArray;
        m_aerobatic = exercise.m_aerobatic;

        //average of the non-zero heart rates
        int nonZeroHRCount = 0;
        int totalHR = 0;

        // Zero readings are left out of the average, so [0, 100, 110] gives 105, and an empty or
        // all-zero series gives 0.
        for (int xxhr : m_HRArray) {
            if (xxhr != 0) {
                totalHR += xxhr;
                nonZeroHRCount++;
            }
        }
        m_avgHi = 0;
        if (nonZeroHRCount != 0) {
            m_avgHi = totalHR / nonZeroHRCount;
        }

        //Process start and end time
        int startExerciseMin = exercise.start_hour * 60 + exercise.start_min;
        // Times are counted in minutes from midnight of the start day. A 9:37 start lasting 20
        // minutes gives 577 and 597, with a middle of 587 (9:47), and the end can pass 1440 when
        // the exercise crosses midnight.
        m_startExerciseTime =formatMinToAmPm(startExerciseMin);
        m_startExerciseTimeInMillion = startExerciseMin * 60 * 1000;

        int endMin = startExerciseMin + exercise.m_exerciseTime;
        m_endExerciseTimeInMillion = endMin * 60 * 1000;
        m_endExerciseTime = formatMinToAmPm(endMin);

        m_middleExerciseTime = formatMinToAmPm(startExerciseMin + (endMin - startExerciseMin) / 2);
        m_middleExerciseTimeInMillion = (startExerciseMin + (endMin - startExerciseMin) / 2) * 60 * 1000;

        // Unlike the offsets above, this is the absolute start time built from the summary's date.
        m_DBTime = exercise.m_exerciseStartTime;

        //Process aerobic
        AerobaticData mData = getAerobaticSatatus(exercise.m_aerobatic);
        // Replaces the aerobic time copied from the summary with the count of aerobic-class
        // minutes derived from heart rate.
        m_aerobaticTime = mData.AerobaticTime;

        m_anaerobicTime = mData.AnaerobitTime;
        m_aerobaticPercent = mData.AerobaticPercent;
        m_anaerobaticPercent = mData.AnaerobaticPercent;

    }

	/**
	 * Builds one exercise from a periodic summary and keeps it only when it ends on the queried
	 * day.
	 */
	@Override
	public void dealFormatSummaryPeriodicExercise(EraFormat02SummaryPeriodicExercise fmtSumPeriodExercise, Calendar date)
	{
        DataForExercise exer = new DataForExercise();

        int year = fmtSumPeriodExercise.YearFrom2000();
        int month = fmtSumPeriodExercise.Month();
        int day = fmtSumPeriodExercise.Date();
        int hour = fmtSumPeriodExercise.Hour();
        int min = fmtSumPeriodExercise.Min();

        exer.start_hour = fmtSumPeriodExercise.Hour();
        exer.start_min = fmtSumPeriodExercise.Min();
        exer.m_exerciseTime = fmtSumPeriodExercise.ExerciseTimeMin();
        exer.m_aerobaticTime = fmtSumPeriodExercise.AerobaticTime();
        exer.m_steps = fmtSumPeriodExercise.Steps();
        exer.m_caloriesKCal = fmtSumPeriodExercise.CaloriesKCal();


        exer.m_date = dateToLong(year, month - 1, day);//start of the exercise's day
        exer.m_exerciseStartTime = exer.m_date + ( hour * 60 + min ) * 60 * 1000;

        //NOTE: an exercise belongs to the day on which it ends

        int exerciseEndMinute = hour * 60 + min;
        // For example, a 23:30 start lasting 50 minutes gives 1460 minutes, which is 20 minutes
        // into the next day.
        exerciseEndMinute += exer.m_exerciseTime;

        long exerciseEndTime = exer.m_date + exerciseEndMinute * 60 * 1000;

        Calendar dateBelong = Calendar.getInstance();
        // The Calendar is cleared before the end time is set, so only that instant determines the
        // day computed next.
        dateBelong.clear();
        dateBelong.setTimeInMillis(exerciseEndTime);
        long exerciseEndDate = dateToLong(dateBelong);

        //only show exercises ending on the queried day, one exercise won't be shown on 2 days
        if (exerciseEndDate == m_queryTime) {
            m_exercise.add(exer);
        }

	}


    //classifies the heart rate against the maximum heart rate estimated from the user's age
    private AEROBATIC_TYPE02 getAerobaticWithHr(int hr) {
        UserConfigs uc= UserConfigs.getInstance();
        // The estimated maximum is 205 minus half the age; at age 40 that is 185. A rate above 148
        // is AEROBATIC_NO, above 111 is AEROBATIC_YES, and anything else, including 0, is
        // AEROBATIC_NORMAL.
        float bpm = 205 - uc.getUserProfileAge() /2.0f;

        return (hr > bpm * 0.8) ? AEROBATIC_TYPE02.AEROBATIC_NO:
                (hr > bpm * 0.6) ? AEROBATIC_TYPE02.AEROBATIC_YES:
                        AEROBATIC_TYPE02.AEROBATIC_NORMAL;
    }


	public String getExerciseTime(){
		// For example, 95 minutes formats as "01:35:00", and the seconds are always zero.
		int hour = m_exerciseTime / 60;
		int min = m_exerciseTime % 60;

		String exerciseTime = String.format("%02d:%02d:00", hour, min);
		return exerciseTime;
	}

	String getAerobaticTime() {
		int hour = m_aerobaticTime / 60;
		int min = m_aerobaticTime % 60;
		String aerobicTime = String.format("%02d:%02d", hour, min);
		return aerobicTime;
		
	}

    /**
     * Covers every exercise that had heart-rate data, not only the selected one; 30 and 45 minutes
     * give "01:15".
     */
    public String getTodayTotalExerciseTime(){
        int totalTime = 0;

        for(Integer exerTime : exerciseTimeList){
            totalTime += exerTime;
        }

        int hour = totalTime / 60;
        int min = totalTime % 60;
        String strTotalTime = String.format("%02d:%02d", hour, min);

        return strTotalTime;
    }

    public int getExerciseTimeInt(){
        return  m_exerciseTime;
    }

    public int getAerobaticTimeInt(){
        return  m_aerobaticTime;
    }

	public int getExercisePercent()	{
		// This is the complement of the aerobic percentage only, so anaerobic minutes count toward
		// it.
		return 100 - getAerobaticPercent();
	}

    public int getAerobaticPercent()	{
        return m_aerobaticPercent;
	}

    public int getAnaerobicPercent(){
        return  m_anaerobaticPercent;
    }
	public String getSteps(){
		return String.format("%d", m_steps);
	}
	public String getCaloriesKCal(){
		return String.format("%d", m_caloriesKCal) + "Kcal";
	}

    public int getCaloriesInt(){
        return m_caloriesKCal;
    }

    public int getStepsInt(){
        return m_steps;
    }
	public int getHR(){
		return m_avgHi;
	}

    public int[] getHRArray(){
        // Returns a new array, so callers cannot change the stored series through it.
        int[] retAry = new int[m_HRArray.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = m_HRArray.get(i);
        }
        return retAry;
    }

	public float[] getFloatHRArray()
	{
        float[] retAry = new float[m_HRArray.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = m_HRArray.get(i);
        }
        return retAry;
	}

    public int[] getAerobaticArray()
    {
        int[] retAry = new int[m_aerobatic.size()];
        for(int i = 0; i < retAry.length; i++){
            retAry[i] = m_aerobatic.get(i);
        }
        return retAry;
    }

	public String getStartTime(){
		return m_startExerciseTime;
	}

	public long getStartTimeInMilion(){
		return  m_startExerciseTimeInMillion;
	}

	public long getMiddleTimeInMillion(){
		return  m_middleExerciseTimeInMillion;
	}

	public long getEndTimeInMillion(){
		return  m_endExerciseTimeInMillion;
	}
	public String getMiddleTime(){
		return m_middleExerciseTime;
	}
	public String getEndTime(){
		return m_endExerciseTime;
	}

	public long getDBSaveTime(){
		return m_DBTime;
	}

    /**
     * Counts statuses by AEROBATIC_TYPE02 ordinal, and any other value counts as normal. Times are
     * minute counts and percents are truncated: 7 of 21 gives 33. A null or empty list gives all
     * zeros.
     */
    public  AerobaticData getAerobaticSatatus(ArrayList<Integer> arrAerobaticStatus) {
        int aerobaticCount = 0;
        int anaerobaticCount = 0;
        int normalCount = 0;
        AerobaticData mData = new AerobaticData();
        if (arrAerobaticStatus == null || arrAerobaticStatus.size() == 0) {
            return mData;
        }

        int arrLength = arrAerobaticStatus.size();
        for (int i = 0; i < arrAerobaticStatus.size(); i++) {
            int status = arrAerobaticStatus.get(i);
            if (status == AEROBATIC_TYPE02.AEROBATIC_NO.ordinal()) {
                anaerobaticCount++;
            } else if (status == AEROBATIC_TYPE02.AEROBATIC_YES.ordinal()) {
                aerobaticCount++;
            } else {
                normalCount++;
            }

        }

        //check specials
        if (anaerobaticCount != 0) {
            // Percentages divide by the whole list length, normal minutes included, so 7 anaerobic
            // out of 21 gives 33.
            mData.AnaerobitTime = anaerobaticCount;
            mData.AnaerobaticPercent = (anaerobaticCount * 100) / arrLength;
        }

        if (aerobaticCount != 0) {
            mData.AerobaticTime = aerobaticCount;
            mData.AerobaticPercent = (aerobaticCount * 100) / arrLength;
        }

        return mData;
    }
}
