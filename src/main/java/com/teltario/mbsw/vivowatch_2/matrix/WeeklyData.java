/*
 * Builds a week of chart entries for one health data type by loading a DailyData for each given
 * day and converting it into that type's weekly record. The constructor fixes the context and data
 * type, load fills only the array and summary fields that belong to that type, and the getters
 * read the results afterwards. Per-day records go into fixed seven-slot arrays, indexed by each
 * date's position in the input. For HRV, LF/HF, O2, exercise and sleep, load also sums values
 * across the days and turns them into averages once the loop ends.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyLFHF;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyPulseO2X;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;

import java.util.Calendar;
import java.util.List;

public class WeeklyData {

    private Context context;
    private PageHealthDataType dataType;
    /**
     * Each weekly array has exactly seven slots, so load must receive at most seven dates. Slots
     * whose data type was not loaded stay null.
     */
    private DbDataInfo_WeeklyToday[] stepAndCaloriesWeeklyArray = new DbDataInfo_WeeklyToday[7];
    private DbDataInfo_WeeklyHeartRate[] heartRatesWeeklyArray = new DbDataInfo_WeeklyHeartRate[7];
    private DbDataInfo_WeeklyHRV[] hrvWeeklyArray = new DbDataInfo_WeeklyHRV[7];
    private DbDataInfo_WeeklyBloodPressure[] bloodPressuresWeeklyArray = new DbDataInfo_WeeklyBloodPressure[7];
    private DbDataInfo_WeeklyExercise[] exercisesWeeklyArray = new DbDataInfo_WeeklyExercise[7];
    private DbDataInfo_WeeklySleep[] sleepWeeklyArray = new DbDataInfo_WeeklySleep[7];
    private DbDataInfo_WeeklyLFHF[] lfHfWeeklyArray = new DbDataInfo_WeeklyLFHF[7];
    /**
     * Holds each day's first LF/HF sample, or zeros when the day has none, next to the daily
     * averages in lfHfWeeklyArray.
     */
    private DbDataInfo_WeeklyLFHF[] lfHfFirstDataWeeklyArray = new DbDataInfo_WeeklyLFHF[7];
    private DbDataInfo_WeeklyPulseO2X[] pulseO2XWeeklyArray = new DbDataInfo_WeeklyPulseO2X[7];

    /**
     * These summary fields start at zero only when the object is built. load adds to the exercise
     * and toss fields rather than overwriting them, and the averages are set only when at least
     * one day contributed.
     */
    private int exerciseAverageTime = 0;
    private int exerciseAerobicPercent = 0;
    private int exerciseAnaerobicPercent = 0;
    private int exerciseTotalCalories = 0;
    private double exerciseTotalDistance = 0;
    private double exerciseAvgSpeed = 0.0;
    private int tossAverageCount = 0;
    private int mHrvAvg = 0;
    private double mLfAvg = 0;
    private double mHfAvg = 0;
    private int mPulseO2XAvg = 0;

    /**
     * The data type chosen here decides which switch branch load takes for every day, and so which
     * getters return filled data.
     */
    public WeeklyData(Context context, PageHealthDataType dataType) {
        this.context = context;
        this.dataType = dataType;
    }

    /**
     * Unboxes the list into a long array in the same order and delegates, so list position becomes
     * the weekly array index. A null list leaves all state untouched.
     */
    public void load(List<Long> dateList) {
        if(dateList == null) {
            return;
        }

        long[] dateMillisecondLongArray = new long[dateList.size()];
        int index = 0;
        for(long date: dateList) {
            dateMillisecondLongArray[index] = date;
            index ++;
        }
        load(dateMillisecondLongArray);
    }

    /**
     * Does nothing without a context, because each day's DailyData is built from it. Each date is
     * in epoch milliseconds.
     */
    public void load(long[] dateMillisecondLongArray) {
        if(context == null) {return;}

        // A single Calendar is reused for every day. The month and day read from it after each
        // reset label that day's weekly record.
        Calendar currentDate = Calendar.getInstance();
        // Local sums and counts used to average the week. The counts include only days whose value
        // is above zero, so days without measurements do not pull the average down.
        int hrvSum = 0;
        double lfSum = 0;
        double hfSum = 0;
        int spo2Sum = 0;
        int hrvCount = 0;
        int lfCount = 0;
        int hfCount = 0;
        int spo2Count = 0;
        int exerciseCount = 0;

        for(int index = 0; index < dateMillisecondLongArray.length; index ++) {
            currentDate.clear();
            currentDate.setTimeInMillis(dateMillisecondLongArray[index]);
            DailyData dailyData = new DailyData(context);
            dailyData.loadDetailData(dataType, currentDate);
            // Calendar.MONTH is zero-based, so one is added to give months 1 to 12.
            int month = currentDate.get(Calendar.MONTH) + 1;
            int day = currentDate.get(Calendar.DAY_OF_MONTH);

            switch (dataType) {
                case STEP:
                case CALORIES:
                    // Step and calorie pages share this record, which combines the day's step,
                    // calorie and stair totals with a value CommonFunction.calculateProgressive
                    // derives from the day's distance array.
                    stepAndCaloriesWeeklyArray[index] = new DbDataInfo_WeeklyToday(dailyData.getStepTotal(), dailyData.getCaloriesTotal(), CommonFunction.calculateProgressive(dailyData.getDistanceArray(), 0.0), dailyData.getUpStairTotal(), month, day);
                    break;
                case HEART_RATE:
                    heartRatesWeeklyArray[index] = new DbDataInfo_WeeklyHeartRate(dailyData.getHeartRateAverage(), month, day);
                    break;
                case HRV:
                    hrvWeeklyArray[index] = new DbDataInfo_WeeklyHRV(0, dailyData.getHrvAverageScore(),0,0,month,day);
                    // A zero score means no reading and is left out. For example, scores 50, 0 and
                    // 51 give a sum of 101 over 2 days.
                    if(dailyData.getHrvAverageScore() > 0) {
                        hrvSum += dailyData.getHrvAverageScore();
                        hrvCount ++;
                    }
                    break;
                case EXERCISE:
                    // A zeroed record is stored first, so a day with no exercise list or no
                    // sessions still gets a bar labelled with its date.
                    exercisesWeeklyArray[index] = new DbDataInfo_WeeklyExercise(0, 0, month, day);
                    if(dailyData.getExerciseList() == null) {break;}
                    int dayExerciseCount = 0;
                    int dayExerciseTime = 0;
                    int dayAerobicTime = 0;
                    int dayAnaerobicTime = 0;
                    int dayAerobicPercentSum = 0;
                    int dayAnaerobicPercentSum = 0;
                    // Per-day sums build that day's bar, while the calories, distance and session
                    // count add to week-wide totals. Each session contributes the last entry of
                    // its CalorieArray and DistanceArray, and the distance is divided by 1000.
                    for(DbDataInfo_Exercise periodData: dailyData.getExerciseList()) {
                        dayAerobicTime += periodData.PeriodAerobicTime;
                        dayAnaerobicTime += periodData.PeriodAnaerobicTime;
                        dayExerciseTime += periodData.PeriodExerciseTime;
                        dayAerobicPercentSum += periodData.PeriodAerobicPercent;
                        dayAnaerobicPercentSum += periodData.PeriodAnaerobicPercent;
                        exerciseTotalCalories += periodData.CalorieArray[periodData.CalorieArray.length - 1];
                        exerciseTotalDistance = exerciseTotalDistance + (periodData.DistanceArray[periodData.DistanceArray.length - 1] / 1000);
                        exerciseCount += 1;
                        dayExerciseCount += 1;
                    }
                    // For example, two sessions with times 1800 and 1200, aerobic 1000 and 600,
                    // and anaerobic 500 and 300 give a remainder of 3000 - 1600 - 800 = 600.
                    if(dayExerciseCount > 0) {
                        // the remaining time that is neither aerobic nor anaerobic
                        exercisesWeeklyArray[index] = new DbDataInfo_WeeklyExercise(dayExerciseTime - dayAerobicTime - dayAnaerobicTime, dayAerobicTime, dayAnaerobicTime, dayExerciseTime, month, day);
                        // exerciseAverageTime holds the week's total time until after the loop,
                        // when it is divided by the session count.
                        exerciseAverageTime += dayExerciseTime;
                        exerciseAerobicPercent += dayAerobicPercentSum;
                        exerciseAnaerobicPercent += dayAnaerobicPercentSum;
                    }
                    break;
                case SLEEP:
                    // As with exercise, a zeroed record keeps the date slot filled when the day
                    // has no sleep periods.
                    sleepWeeklyArray[index] = new DbDataInfo_WeeklySleep( 0, 0, month, day);
                    if(dailyData.getSleepList() == null) {break;}
                    int deepSleepTime = 0;
                    int lightSleepTime = 0;
                    int awakeTime = 0;
                    int sleepCount = 0;
                    int tossTime = 0;
                    int daySleepTime = 0;
                    int daySleepBarTime = 0;
                    for(DbDataInfo_SleepPeriod periodData: dailyData.getSleepList()) {
                        deepSleepTime += periodData.ComfortTime;
                        lightSleepTime += periodData.LightTime;
                        tossTime += periodData.TossCount;
                        awakeTime += periodData.AwakeTime;
                        daySleepTime += periodData.ComfortTime + periodData.LightTime;
                        // The bar length is the period span in whole minutes, counting the start
                        // minute inclusively. For example, start 0 and end 120000 ms give (120000
                        // + 60000) / 60000 = 3.
                        daySleepBarTime +=(int)( (periodData.endTime - periodData.startTime + 60000) / 60000 );
                        sleepCount += 1;
                    }
                    if(sleepCount > 0) {
                        sleepWeeklyArray[index] = new DbDataInfo_WeeklySleep(deepSleepTime, lightSleepTime,
                                awakeTime, daySleepTime, daySleepBarTime,month, day);
                        tossAverageCount += tossTime;
                        // The sleep branch reuses hrvCount to count days with at least one sleep
                        // period, and that count is the divisor for the toss average after the
                        // loop.
                        hrvCount += 1;
                    }
                    break;
                case PTT:
                    // Blood pressure days store the systolic, diastolic and heart-rate averages
                    // without any weekly summary.
                    bloodPressuresWeeklyArray[index] = new DbDataInfo_WeeklyBloodPressure(dailyData.getSystolicAverage(), dailyData.getDiastolicAverage(), dailyData.getHeartRateAverage(), month, day);
                    break;
                case LF_HF:
                    lfHfWeeklyArray[index] = new DbDataInfo_WeeklyLFHF(dailyData.getLfAverage(), dailyData.getHfAverage(),month, day);
                    // Takes the day's first LF/HF sample when the list has one. Otherwise it falls
                    // back to zeros so that the slot is never null on an LF/HF page.
                    if(dailyData.getLfHfArray() != null && dailyData.getLfHfArray().size() > 0){
                        lfHfFirstDataWeeklyArray[index] = new DbDataInfo_WeeklyLFHF(dailyData.getLfHfArray().get(0).LF, dailyData.getLfHfArray().get(0).HF, month, day);
                    } else {
                        lfHfFirstDataWeeklyArray[index] = new DbDataInfo_WeeklyLFHF(0.0, 0.0, month, day);
                    }

                    // LF and HF are counted separately, so a day with only one of them above zero
                    // still counts toward that one's average.
                    if(dailyData.getLfAverage() > 0){
                        lfSum += dailyData.getLfAverage();
                        lfCount += 1;
                    }
                    if(dailyData.getHfAverage() > 0) {
                        hfSum += dailyData.getHfAverage();
                        hfCount += 1;
                    }
                    break;
                case O2:
                    pulseO2XWeeklyArray[index] = new DbDataInfo_WeeklyPulseO2X(dailyData.getSpo2Average(),month, day);
                    if(dailyData.getSpo2Average() > 0){
                        spo2Sum += dailyData.getSpo2Average();
                        spo2Count += 1;
                    }
                    break;
                default:
                    break;
            }
        }

        // Integer division truncates, so the scores 50 and 51 give an average of 50.
        if((dataType == PageHealthDataType.HRV) && (hrvCount > 0)) {
            mHrvAvg = hrvSum/hrvCount;
        }
        // Speed is worked out before the time is averaged, so it uses the total time. For example,
        // a distance of 5.0 over a total time of 3600 gives 5.0 / (3600 / 60 / 60) = 5.0. The time
        // and both percentages are then divided by the number of sessions, not the number of days.
        if(dataType == PageHealthDataType.EXERCISE && (exerciseCount > 0)) {
            if(exerciseAverageTime > 0){
                exerciseAvgSpeed = (exerciseTotalDistance / ((double) exerciseAverageTime / 60 / 60));
            }
            exerciseAverageTime = exerciseAverageTime / exerciseCount;
            exerciseAnaerobicPercent = exerciseAnaerobicPercent / exerciseCount;
            exerciseAerobicPercent = exerciseAerobicPercent / exerciseCount;
        }
        // For example, 12 tosses over 3 nights that have sleep data give an average of 4 per
        // night.
        if((dataType == PageHealthDataType.SLEEP) && (hrvCount > 0)) {
            tossAverageCount = tossAverageCount / hrvCount;
        }
        // Each average is set only when its own count is positive. Otherwise it stays zero.
        if((dataType == PageHealthDataType.LF_HF) && (lfCount > 0 || hfCount > 0)) {
            if(lfCount > 0) {
                mLfAvg = lfSum / lfCount;
            }
            if(hfCount > 0) {
                mHfAvg = hfSum / hfCount;
            }
        }
        // Integer average of the days that have an SpO2 reading above zero.
        if((dataType == PageHealthDataType.O2) && (spo2Count > 0)) {
            mPulseO2XAvg = spo2Sum / spo2Count;
        }
    }

    /**
     * The getters return the internal arrays themselves, so callers see any later loads and can
     * change the entries.
     */
    public DbDataInfo_WeeklyToday[] getStepAndCaloriesWeeklyArray() {
        return stepAndCaloriesWeeklyArray;
    }

    public DbDataInfo_WeeklyHeartRate[] getHeartRatesWeeklyArray() {
        return heartRatesWeeklyArray;
    }

    public DbDataInfo_WeeklyHRV[] getHrvWeeklyArray() {
        return hrvWeeklyArray;
    }

    public DbDataInfo_WeeklyLFHF[] getLfHfWeeklyArray() {
        return lfHfWeeklyArray;
    }

    public DbDataInfo_WeeklyLFHF[] getLfHfFirstDataWeeklyArray() {
        return lfHfFirstDataWeeklyArray;
    }

    public DbDataInfo_WeeklyPulseO2X[] getPulseO2XDataWeeklyArray() {
        return pulseO2XWeeklyArray;
    }

    public DbDataInfo_WeeklyBloodPressure[] getBloodPressuresWeeklyArray() {
        return bloodPressuresWeeklyArray;
    }

    public DbDataInfo_WeeklyExercise[] getExercisesWeeklyArray() {
        return exercisesWeeklyArray;
    }

    public DbDataInfo_WeeklySleep[] getSleepWeeklyArray() {
        return sleepWeeklyArray;
    }

    /**
     * Holds the average time per session only after load has run on an exercise page. Before that
     * it is zero.
     */
    public int getExerciseAverageTime() {
        return exerciseAverageTime;
    }

    public int getExerciseAerobicPercent() {
        return exerciseAerobicPercent;
    }

    public int getExerciseAnaerobicPercent() {
        return exerciseAnaerobicPercent;
    }

    public int getExerciseTotalCalories() {
        return exerciseTotalCalories;
    }

    public double getExerciseTotalDistance() {
        return exerciseTotalDistance;
    }

    public double getExerciseAvgSpeed() {
        return exerciseAvgSpeed;
    }

    /**
     * Holds the average tosses per night with sleep data after a sleep load.
     */
    public int getTossAverageCount() {
        return tossAverageCount;
    }

    public int getHrvAvg() {
        return mHrvAvg;
    }

    public double getLfAvg() {
        return mLfAvg;
    }

    public double getHfAvg() {
        return mHfAvg;
    }

    /**
     * Returns the week's SpO2 average from the O2 branch.
     */
    public int getPulseAvg() {
        return mPulseO2XAvg;
    }
}
