/*
 * Builds a one-day health summary for the paired watch, stores it, and reads it back as LiveData.
 * insertSummaryData pulls one day of blood pressure, heart rate, HRV, steps/calories/distance,
 * sleep and exercise data from DataCenter. Private helpers reduce each day into figures. The
 * lookup is repeated for that day and the six days before it to form averages over the days that
 * have data. Every figure becomes a string in one SummaryEntity, which the shared
 * HealthDataRepository inserts under the watch serial number and the day's midnight timestamp;
 * getSummaryData queries the same repository and returns its LiveData.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.SummaryEntity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-day state between calls. Every computed result leaves through the repository,
 * either as an inserted entity or as the LiveData it exposes.
 */
public class SummaryViewModel extends AndroidViewModel {

   private static final String TAG = Tag.Companion.getHEADER() + SummaryViewModel.class.getSimpleName();

    /**
     * Created once in the constructor and shared by insertSummaryData, which writes, and
     * getSummaryData, which queries and then returns the repository's LiveData.
     */
    private HealthDataRepository mSummaryRepository;

    /**
     * Constructor
     *
     * @param application Application
     */
    public SummaryViewModel(Application application) {

        super(application);
        mSummaryRepository = new HealthDataRepository(application);
    }

 /**
  * Computes and stores the summary for the day held by the given calendar. The caller's calendar
  * is changed in place: it is cleared and reset to local midnight before each section, and each
  * weekly loop rolls it back seven days. On return it holds midnight of the requested day. Each
  * week value covers the requested day plus the six days before it.
  */
 public void insertSummaryData(Context context, Calendar calendar)
 {
     Log.d(TAG, "insertSummaryData: ");

     List<SummaryEntity> pList = new ArrayList<SummaryEntity>();
     UserConfigs config = UserConfigs.getInstance();

     // Year, month and date are saved before any clear(), because every later section rebuilds
     // midnight from them. Calendar.MONTH is zero-based, which is why the log adds 1.
     int year  = calendar.get(Calendar.YEAR);
     int month = calendar.get(Calendar.MONTH);
     int day   = calendar.get(Calendar.DATE);

     Log.d(TAG, "insertSummaryData: year = " + year + " month = " + (month+1) + " day = " + day);

     ///// BP
     DbDataToUI_BloodPressure bpDataInDay = DataCenter.getInstance().getDayBloodPressure(context,
             config.getPairedWatchSerialNumber(),
             calendar.getTimeInMillis());

     // The day lookup above used the calendar's time as passed in, before any reset. Every later
     // lookup in this method runs after clear() and set() to midnight.
     String DayAvgSys = "";
     String DayAvgDia = "";
     String DayMaxSys = "";
     String DayMinSys = "";
     String DayMaxDia = "";
     String DayMinDia = "";
     String DayDiaAtMaxSys = "";

     int[] maxAndMin;
     int WeekAvgSys = 0;

     // maxAndMin holds, in order: max systolic, min systolic, max diastolic, min diastolic, and
     // the diastolic at max systolic. The same variable is later reused for the two-slot HR and
     // HRV results.
     maxAndMin = getBpMaxAndMin(bpDataInDay);

     // The int cast drops the fraction of the average, so 118.9 is stored as "118".
     DayAvgSys = String.valueOf((int)bpDataInDay.getAvgSystolic());
     DayAvgDia = String.valueOf((int)bpDataInDay.getAvgDiastolic());
     DayMaxSys = String.valueOf(maxAndMin[0]);
     DayMinSys = String.valueOf(maxAndMin[1]);
     DayMaxDia = String.valueOf(maxAndMin[2]);
     DayMinDia = String.valueOf(maxAndMin[3]);
     DayDiaAtMaxSys = String.valueOf(maxAndMin[4]);

     // clear() resets every field, including milliseconds, which set() does not touch. So after
     // set() the calendar is exactly 00:00:00.000 of the saved day.
     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     int WeekAvgDia = 0;
     int dayCount = 0;

     // Walks the requested day and the six before it, newest first. A day counts only when both
     // truncated averages are non-zero. Example: 120/80, 126/84 and five empty days give dayCount
     // 2, WeekAvgSys (120+126)/2 = 123 and WeekAvgDia (80+84)/2 = 82.
     for(int i =0; i <7; i++) {
         DbDataToUI_BloodPressure myData_week = DataCenter.getInstance().getDayBloodPressure(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());

         if((int)myData_week.getAvgSystolic() !=0 && (int)myData_week.getAvgDiastolic() !=0) {
             WeekAvgSys += (int) myData_week.getAvgSystolic();
             WeekAvgDia += (int) myData_week.getAvgDiastolic();
             dayCount++;
         }
         // add(DATE, -1) rolls across month and year boundaries, so 1 March steps back to the last
         // day of February.
         calendar.add(Calendar.DATE,-1);
     }
     // With no qualifying day, both sums stay 0 and are stored as "0", with no division attempted.
     if(dayCount != 0)
     {
         WeekAvgSys = WeekAvgSys / dayCount;
         WeekAvgDia = WeekAvgDia / dayCount;
     }

     String WeekAvgSysStr = "";
     String WeekAvgDiaStr = "";

     WeekAvgSysStr = String.valueOf(WeekAvgSys);
     WeekAvgDiaStr = String.valueOf(WeekAvgDia);

     /////HR

     calendar.clear();
     // Midnight is rebuilt from the saved year, month and day because the previous weekly loop
     // left the calendar seven days earlier.
     calendar.set(year,month,day,0, 0, 0);

     DbDataToUI_HeartRate myDataHR = DataCenter.getInstance().getDayHeartRate(context,
             config.getPairedWatchSerialNumber(),
             calendar.getTimeInMillis());

     String DayAvgHR = "";
     String DayMaxHR = "";
     String DayMinHR = "";
     int WeekAvgHR = 0;

     // Only slots 0 (max) and 1 (min) are meaningful for heart rate.
     maxAndMin = getHrMaxAndMin(myDataHR);

     DayAvgHR = String.valueOf((int)myDataHR.getAvgHeartRate());
     DayMaxHR = String.valueOf(maxAndMin[0]);
     DayMinHR = String.valueOf(maxAndMin[1]);
     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     dayCount = 0;

     for(int i =0; i <7; i++) {
         DbDataToUI_HeartRate myDataHR_week = DataCenter.getInstance().getDayHeartRate(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());

         // A day whose truncated average heart rate is 0 counts as having no data and does not
         // pull the average down. Example: 70, 0 and 74 give (70+74)/2 = 72.
         if((int)myDataHR_week.getAvgHeartRate() !=0) {
             WeekAvgHR += (int) myDataHR_week.getAvgHeartRate();
             dayCount++;
         }
         calendar.add(Calendar.DATE,-1);
     }
     if(dayCount != 0)
     {
         WeekAvgHR = WeekAvgHR / dayCount;
     }
     String WeekAvgHRStr = "";

     WeekAvgHRStr = String.valueOf(WeekAvgHR);

     /////HRV

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     DbDataToUI_HRV myDataHRV = DataCenter.getInstance().getDayHRV(context,
             config.getPairedWatchSerialNumber(),
             calendar.getTimeInMillis());

     String DayAvgHRV = "";
     String DayMaxHRV = "";
     String DayMinHRV = "";
     int WeekAvgHRV = 0;

     // Slot 0 is the highest HRV score of the day and slot 1 the lowest.
     maxAndMin = getHrvMaxAndMin(myDataHRV);

     DayAvgHRV = String.valueOf((int)myDataHRV.getAvgScore());
     DayMaxHRV = String.valueOf(maxAndMin[0]);
     DayMinHRV = String.valueOf(maxAndMin[1]);

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     dayCount = 0;

     for(int i =0; i <7; i++) {
         DbDataToUI_HRV myDataHRV_week = DataCenter.getInstance().getDayHRV(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());
         // As with heart rate, a zero average score marks a day without data.
         if((int)myDataHRV_week.getAvgScore() !=0) {
             WeekAvgHRV += (int) myDataHRV_week.getAvgScore();
             dayCount++;
         }
         calendar.add(Calendar.DATE,-1);
     }
     if(dayCount != 0)
     {
         WeekAvgHRV = WeekAvgHRV / dayCount;
     }
     String WeekAvgHRVStr = "";

     WeekAvgHRVStr = String.valueOf(WeekAvgHRV);

     /////// get today data

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     DbDataToUI_Today myDataToday = DataCenter.getInstance().getDayToday(context,
             config.getPairedWatchSerialNumber(),
             calendar.getTimeInMillis());

     String DaySteps = "";
     String DayCal = "";
     String DayDis = "";

     int WeekSteps = 0;
     int WeekCal = 0;
     double WeekDis = 0.0;
     double WeekDis_ = 0.0;

     // Steps and calories are written as they come. Distance goes through
     // CommonFunction.DoubleScaleRoundHalfUp first, the same rounding the weekly loop applies.
     DaySteps = String.valueOf(myDataToday.getTotalSteps());
     DayCal = String.valueOf(myDataToday.getTotalCalories());
     DayDis = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(myDataToday.getTotalDistance()));

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     dayCount = 0;

     for(int i =0; i <7; i++) {
         DbDataToUI_Today myDataToday_week = DataCenter.getInstance().getDayToday(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());

         // A day counts only if steps, calories and the rounded distance are all non-zero.
         if(myDataToday_week.getTotalSteps() != 0 && myDataToday_week.getTotalCalories() != 0 && CommonFunction.DoubleScaleRoundHalfUp(myDataToday_week.getTotalDistance()) !=0)
         {
             WeekSteps += myDataToday_week.getTotalSteps();
             WeekCal += myDataToday_week.getTotalCalories();
             // Each rounded daily distance is summed with its fraction. A rounded value of 3.25
             // adds 3.25.
             WeekDis += CommonFunction.DoubleScaleRoundHalfUp(myDataToday_week.getTotalDistance());

             dayCount++;
         }
         calendar.add(Calendar.DATE,-1);
     }
     if(dayCount != 0)
     {
         // Steps and calories are int sums, so the mean truncates: 10001 steps over 2 days gives
         // 5000.
         WeekSteps = WeekSteps / dayCount;
         WeekCal = WeekCal / dayCount;
     }
     String WeekStepsStr = "";
     String WeekCalStr = "";
     String WeekDisStr = "";

     WeekStepsStr = String.valueOf(WeekSteps);
     WeekCalStr = String.valueOf(WeekCal);
     // With no qualifying day WeekDis is still 0.0, so it is copied and nothing is divided.
     // Otherwise the mean of the rounded daily distances is itself rounded again on the next line.
     if(dayCount == 0)
     {
         WeekDis_ = WeekDis;

     }
     else
     {
         WeekDis_ = WeekDis / dayCount;
     }
     WeekDis_ = CommonFunction.DoubleScaleRoundHalfUp(WeekDis_);
     WeekDisStr = String.valueOf(WeekDis_);

     ////// Sleep

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     DbDataToUI_Sleep myDataSleep = DataCenter.getInstance().getDaySleep(context,
             config.getPairedWatchSerialNumber(),
             calendar.getTimeInMillis());

     String DaySleep = "";
     String DaySleepAsleep = "";
     String DaySleepDeep = "";
     String DaySleepLightSleep = "";

     String DaySleepToss = "";
     String DaySleepAwake = "";

     String WeekSleep = "";
     String WeekSleepAsleep = "";
     String WeekSleepDeep = "";
     String WeekSleepLightSleep = "";

     String WeekSleepToss = "";
     String WeekSleepAwake = "";

     int [] sleep;

     // sleep holds, in order: LightTime plus ComfortTime summed, mean LightPercent, mean
     // DeepPercent, summed TossCount, summed LightTime, and summed ComfortTime over the day's
     // sleep periods.
     sleep = getTotalSleepAndRatio(myDataSleep);

     int sleepTime = 0;

     int temp = sleep[0];

     // The total is split by 60 into an HH:MM string, e.g. 455 gives 7 and 35, shown as "07:35".
     // Hours above 99 just widen the field, and digits follow the default Locale's formatting.
     sleepTime = temp / 60;
     temp = temp % 60;

     DaySleep = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);
     // Percentages and the toss count stay plain numbers. The light and ComfortTime totals below
     // get the same HH:MM treatment.
     DaySleepAsleep = String.valueOf(sleep[1]);
     DaySleepDeep = String.valueOf(sleep[2]);
     DaySleepToss = String.valueOf(sleep[3]);

     sleepTime = sleep[4] / 60;
     temp = sleep[4] % 60;

     DaySleepLightSleep = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);

     sleepTime = sleep[5] / 60;
     temp = sleep[5] % 60;

     // DaySleepAwake is built from index 5, which is the summed ComfortTime.
     DaySleepAwake = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     dayCount = 0;

     int WeekSleepSum = 0;
     int WeekSleepAsleepSum = 0;
     int WeekSleepDeepSum = 0;
     int WeekSleepTossSum = 0;
     int WeekSleepLightSleepSum = 0;
     int WeekSleepAwakeSum = 0;

     int WeekSleepTemp[];

     for(int i =0; i <7; i++) {
         DbDataToUI_Sleep myDataSleep_week = DataCenter.getInstance().getDaySleep(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());
         WeekSleepTemp = getTotalSleepAndRatio(myDataSleep_week);
         // A day counts if any of the six sleep values is non-zero. So a day with only a toss
         // count still raises dayCount and lowers every weekly mean.
         if(WeekSleepTemp[0] !=0 || WeekSleepTemp[1] !=0 || WeekSleepTemp[2] !=0 || WeekSleepTemp[3] !=0 || WeekSleepTemp[4] !=0 || WeekSleepTemp[5] !=0) {

             WeekSleepSum += WeekSleepTemp[0];
             WeekSleepAsleepSum += WeekSleepTemp[1];
             WeekSleepDeepSum += WeekSleepTemp[2];
             WeekSleepTossSum += WeekSleepTemp[3];
             WeekSleepLightSleepSum += WeekSleepTemp[4];
             WeekSleepAwakeSum += WeekSleepTemp[5];
             dayCount++;
         }
         calendar.add(Calendar.DATE,-1);
     }
     if(dayCount != 0)
     {
         // Each weekly sleep value is an integer mean over the counted days. Example: totals of
         // 420 and 480 minutes give 450, shown as "07:30".
         WeekSleepSum = WeekSleepSum / dayCount;
         WeekSleepAsleepSum = WeekSleepAsleepSum / dayCount;
         WeekSleepDeepSum = WeekSleepDeepSum / dayCount;
         WeekSleepTossSum = WeekSleepTossSum / dayCount;
         WeekSleepLightSleepSum = WeekSleepLightSleepSum / dayCount;
         WeekSleepAwakeSum = WeekSleepAwakeSum / dayCount;
     }

     sleepTime = WeekSleepSum / 60;
     temp = WeekSleepSum % 60;

     WeekSleep = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);

     WeekSleepAsleep = String.valueOf(WeekSleepAsleepSum);
     WeekSleepDeep = String.valueOf(WeekSleepDeepSum);
     WeekSleepToss = String.valueOf(WeekSleepTossSum);

     sleepTime = WeekSleepLightSleepSum / 60;
     temp = WeekSleepLightSleepSum % 60;

     WeekSleepLightSleep = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);

     sleepTime = WeekSleepAwakeSum / 60;
     temp = WeekSleepAwakeSum % 60;

     WeekSleepAwake = String.format(Locale.getDefault(), "%02d:%02d", sleepTime, temp);

    /// Exercise

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

         DbDataToUI_Exercise myDataExercise = DataCenter.getInstance().getDayExercise(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());

     String DayExerciseTime = "";
     String DayAnaerobicRatio = "";
     String DayAerobicRatio = "";
     String DayExerciseAverageAnaerobicRatio = "";
     String DayTotalDistance = "";
     String DayAverageKmPerTime = "";

     String WeekExerciseTime = "";
     String WeekAnaerobicRatio = "";
     String WeekAerobicRatio = "";
     String WeekExerciseAverageAnaerobicRatio = "";
     String WeekTotalDistance = "";
     String WeekAverageKmPerTime = "";

     double []exercise;
     // exercise holds six values in order. They are: total minutes; the mean of 100 minus the
     // aerobic and anaerobic percents; the mean aerobic percent; the mean anaerobic percent; the
     // summed last GPS point distance; and that distance per hour of exercise.
     exercise = getTotalExerciseAndRatio(myDataExercise);

     // Unlike the sleep strings, this is not zero-padded: 65 minutes gives "1:5" and 90 gives
     // "1:30". The unary plus has no effect.
     DayExerciseTime  = ( (int)exercise[0]  / 60) + ":"  + (+ (int)exercise[0]  % 60);
     // String.valueOf(double) keeps full precision and writes zero as "0.0".
     DayAnaerobicRatio = String.valueOf(exercise[1]);
     DayAerobicRatio = String.valueOf(exercise[2]);
     DayExerciseAverageAnaerobicRatio = String.valueOf(exercise[3]);
     DayTotalDistance = String.valueOf(exercise[4]);
     DayAverageKmPerTime = String.valueOf(exercise[5]);

     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     dayCount = 0;

     int WeekExerciseTimeSum = 0;
     int WeekAnaerobicRatioSum = 0;
     int WeekAerobicRatioSum = 0;
     int WeekExerciseAverageAnaerobicRatioSum = 0;
     double WeekTotalDistanceSum = 0.0;
     double WeekAverageKmPerTimeSum = 0.0;

     double []WeekExercisetemp;

     for(int i =0; i <7; i++) {

         DbDataToUI_Exercise myDataExercise_week = DataCenter.getInstance().getDayExercise(context,
                 config.getPairedWatchSerialNumber(),
                 calendar.getTimeInMillis());
         WeekExercisetemp = getTotalExerciseAndRatio(myDataExercise_week);

         // Any non-zero value among the six makes the day count.
         if(WeekExercisetemp[0] !=0 || WeekExercisetemp[1] !=0 || WeekExercisetemp[2] !=0 || WeekExercisetemp[3] !=0 || WeekExercisetemp[4] !=0 || WeekExercisetemp[5] !=0) {
             // Adding a double into an int with += narrows by truncation, so each day's fractional
             // minutes and percents are dropped before averaging: 33.7 adds 33. The distance and
             // speed sums stay double.
             WeekExerciseTimeSum += WeekExercisetemp[0];
             WeekAnaerobicRatioSum += WeekExercisetemp[1];
             WeekAerobicRatioSum += WeekExercisetemp[2];
             WeekExerciseAverageAnaerobicRatioSum += WeekExercisetemp[3];
             WeekTotalDistanceSum += WeekExercisetemp[4];
             WeekAverageKmPerTimeSum += WeekExercisetemp[5];
             dayCount++;
         }
         calendar.add(Calendar.DATE,-1);
     }

     if(dayCount != 0)
     {
         WeekExerciseTimeSum = WeekExerciseTimeSum / dayCount;
         WeekAnaerobicRatioSum = WeekAnaerobicRatioSum / dayCount;
         WeekAerobicRatioSum = WeekAerobicRatioSum / dayCount;
         WeekExerciseAverageAnaerobicRatioSum = WeekExerciseAverageAnaerobicRatioSum / dayCount;
         WeekTotalDistanceSum = WeekTotalDistanceSum / dayCount;
         WeekAverageKmPerTimeSum = WeekAverageKmPerTimeSum / dayCount;
     }

     // Uses the same unpadded H:M form as the daily exercise time.
     WeekExerciseTime = WeekExerciseTimeSum / 60 + ":" + WeekExerciseTimeSum % 60;
     WeekAnaerobicRatio = String.valueOf(WeekAnaerobicRatioSum);
     WeekAerobicRatio = String.valueOf(WeekAerobicRatioSum);
     WeekExerciseAverageAnaerobicRatio = String.valueOf(WeekExerciseAverageAnaerobicRatioSum);
     WeekTotalDistance = String.valueOf(WeekTotalDistanceSum);
     WeekAverageKmPerTime = String.valueOf(WeekAverageKmPerTimeSum);

     // Leaves the calendar at the requested day's midnight. Its millis become both the row's day
     // field and the insert key below.
     calendar.clear();
     calendar.set(year,month,day,0, 0, 0);

     // cal is today's date at local midnight, independent of the summarized day. It fills the
     // entity's third field.
     Calendar cal = Calendar.getInstance();
     int year_  = cal.get(Calendar.YEAR);
     int month_ = cal.get(Calendar.MONTH);
     int day_   = cal.get(Calendar.DATE);

     cal.clear();
     cal.set(year_,month_,day_,0, 0, 0);

     // Every argument is a positional String. The order must match SummaryEntity's constructor
     // exactly, because swapping two of them still compiles but stores values under the wrong
     // fields.
     SummaryEntity entity = new SummaryEntity(
            UserConfigs.getInstance().getPairedWatchSerialNumber(),
             String.valueOf(calendar.getTimeInMillis()),
             String.valueOf(cal.getTimeInMillis()),
            DayMaxSys,
            DayMinSys,
            DayAvgSys,
            WeekAvgSysStr,
            DayMaxDia,
            DayMinDia,
            DayAvgDia,
            WeekAvgDiaStr,
            DayDiaAtMaxSys,
            DayMaxHR,
            DayMinHR,
            DayAvgHR,
            WeekAvgHRStr,
            DayMaxHRV,
            DayMinHRV,
            DayAvgHRV,
            WeekAvgHRVStr,
            DaySteps,
            WeekStepsStr,
            DayCal,
            WeekCalStr,
            DayDis,
            WeekDisStr,
            DaySleep,
            WeekSleep,
            DaySleepAsleep,
            WeekSleepAsleep,
            DaySleepDeep,
            WeekSleepDeep,
            DaySleepToss,
            WeekSleepToss,
            DaySleepLightSleep,
            WeekSleepLightSleep,
            DaySleepAwake,
            WeekSleepAwake,
            DayExerciseTime,
            WeekExerciseTime,
            DayAnaerobicRatio,
            WeekAnaerobicRatio,
            DayAerobicRatio,
            WeekAerobicRatio,
            DayExerciseAverageAnaerobicRatio,
            WeekExerciseAverageAnaerobicRatio,
            DayTotalDistance,
            WeekTotalDistance,
            DayAverageKmPerTime,
            WeekAverageKmPerTime);

      pList.add(entity);

      // The list carries the single entity, and the same serial number and midnight key are passed
      // alongside it.
      mSummaryRepository.insertSummaryEntity(pList,

              UserConfigs.getInstance().getPairedWatchSerialNumber(),
              String.valueOf(calendar.getTimeInMillis()));
 }

//====== LiveData Creator =========================

    /**
     * Query the summary data of the given day
     *
     * @param context Context
     * @param calendar Day to query
     * @return MutableLiveData<List<SummaryEntity>>
     */
    public MutableLiveData<List<SummaryEntity>> getSummaryData(Context context, Calendar calendar) {

        Log.d(TAG, "getSummaryData: ");
        Log.d(TAG, "getSummaryData: year = " + calendar.get(Calendar.YEAR) + " month = " + (calendar.get(Calendar.MONTH)+1) + " day = " + calendar.get(Calendar.DATE) );
         UserConfigs config = UserConfigs.getInstance();

         // The key is the calendar's millis as given, while insertSummaryData always stores local
         // midnight. A caller therefore passes a calendar set to 00:00:00.000 for the two key
         // strings to be equal. Results arrive through the repository's LiveData returned next,
         // not through an object built here.
         mSummaryRepository.querySummaryEntity(config.getPairedWatchSerialNumber(),
                String.valueOf(calendar.getTimeInMillis()));
         return mSummaryRepository.getSummaryEntity();
    }


    /**
     * Scans the day's non-zero blood pressure readings. Example: 130/85, 130/90 and 110/70 give
     * max systolic 130 with diastolic 90 at that maximum, min systolic 110, max diastolic 90 and
     * min diastolic 70. Minimums start at 200, so if every reading is above 200 the minimum stays
     * 200. A null or empty array leaves all five slots at Java's default 0, the same as a null
     * bpData.
     */
    private int[] getBpMaxAndMin(DbDataToUI_BloodPressure bpData)
    {
        Log.d(TAG, "getBpMaxAndMin: ");
        int DayMaxSys = 0;
        int DayMinSys = 200;
        int DayMaxDia = 0;
        int DayMinDia = 200;
        int DayDiaAtMaxSys = 0;
        int [] array = new int[5];
        DbDataInfo_BloodPressure []d;

        if(bpData != null) {
            d =  bpData.getBloodPressureDataArrayNonZero();

            if(d != null && d.length != 0)
            {
                for(int i = 0 ; i < d.length ; i++)
                {
                    // A new systolic maximum takes its own diastolic. Among readings that tie the
                    // maximum, the highest diastolic is kept.
                    if(d[i].Systolic > DayMaxSys)
                    {
                        DayMaxSys = d[i].Systolic;
                        DayDiaAtMaxSys = d[i].Diastolic;
                    }
                    else if(d[i].Systolic == DayMaxSys && DayDiaAtMaxSys < d[i].Diastolic)
                    {
                        DayDiaAtMaxSys = d[i].Diastolic;
                    }
                    if(d[i].Systolic < DayMinSys)
                    {
                        DayMinSys = d[i].Systolic;
                    }
                    if(d[i].Diastolic > DayMaxDia)
                    {
                        DayMaxDia = d[i].Diastolic;
                    }
                    if(d[i].Diastolic < DayMinDia)
                    {
                        DayMinDia = d[i].Diastolic;
                    }
                }

                array[0] = DayMaxSys;
                array[1] = DayMinSys;
                array[2] = DayMaxDia;
                array[3] = DayMinDia;
                array[4] = DayDiaAtMaxSys;
            }
        }
        else
        {
            array[0] = 0;
            array[1] = 0;
            array[2] = 0;
            array[3] = 0;
            array[4] = 0;
        }
        return array;
    }

    /**
     * Scans the day's heart rate array and skips zero entries. Example: [0, 72, 88, 0, 61] gives
     * max 88 and min 61. A null hrData, or a null, empty or all-zero array, gives 0 and 0.
     */
    private int[] getHrMaxAndMin(DbDataToUI_HeartRate hrData)
    {
        Log.d(TAG, "getHrMaxAndMin: ");
        int DayMaxHR = 0;
        int DayMinHR = 200;
        int [] d;
        int [] array = new int[2];

        if(hrData != null) {
            d =  hrData.getArrayTotalHeartRate();

            if(d != null && d.length !=0)
            {
                // This pre-scan keeps an all-zero day from reporting the starting minimum of 200.
                boolean isAllZero = true;
                for(int j = 0 ; j < d.length ; j++) {

                    if( d[j] !=0)
                    {
                        isAllZero = false;
                        break;
                    }
                }

                if( isAllZero == true)
                {
                    array[0] = 0;
                    array[1] = 0;
                }
                else
                {
                    for (int i = 0; i < d.length; i++) {
                        if( d[i] !=0)
                        {
                            if (d[i] > DayMaxHR)
                                DayMaxHR = d[i];
                            if (d[i] < DayMinHR) {
                                DayMinHR = d[i];
                            }
                        }

                    }
                    array[0] = DayMaxHR;
                    array[1] = DayMinHR;
                }
            }
        }

        else
        {
            array[0] = 0;
            array[1] = 0;
        }

        return array;
    }

    /**
     * Compares every Score in the non-zero array without skipping zeros itself. Null input or an
     * empty array gives 0 and 0, and the minimum starts at 200 like the other helpers.
     */
    private int[] getHrvMaxAndMin(DbDataToUI_HRV hrvData)
    {
        Log.d(TAG, "getHrvMaxAndMin: ");
        int DayMaxHRV = 0;
        int DayMinHRV = 200;

        int [] array = new int[2];

        DbDataInfo_HRV []d;

        if(hrvData != null) {
            d = hrvData.getHrvDataArrayNonZero();

            if(d != null && d.length != 0)
            {

                for (int i = 0; i < d.length; i++) {
                    if (d[i].Score > DayMaxHRV)
                        DayMaxHRV = d[i].Score;

                    if (d[i].Score < DayMinHRV) {
                        DayMinHRV = d[i].Score;
                    }
                }
                array[0] = DayMaxHRV;
                array[1] = DayMinHRV;
            }
        }
        else
        {
            array[0] = 0;
            array[1] = 0;
        }
        return array;
    }

    // @brief get total sleep and Ratio
    private int[] getTotalSleepAndRatio(DbDataToUI_Sleep datasleep) {
        // Folds all of the day's sleep periods into six ints. Percents are averaged per period
        // with integer division, so LightPercent 60 and 55 give 57. Times and toss counts are
        // summed. A null datasleep, or a null or empty list, leaves all six at 0.
        Log.d(TAG, "getTotalSleepAndRatio: ");

        int LightRatio    = 0;
        int DeepRatio     = 0;
        int Sleep         = 0;
        int TotalLightSleep  = 0;
        int ToatalComfortSleep = 0;
        int TotalTossCount = 0;

        int [] temp;

        temp = new int[6];

        if(datasleep != null) {
            ArrayList<DbDataInfo_SleepPeriod>  sleepList= datasleep.getTodaySleepList();

            if(sleepList != null && sleepList.size() != 0)
            {
                for(int i = 0 ; i < sleepList.size() ; i++){
                    LightRatio   += sleepList.get(i).LightPercent;
                    DeepRatio    += sleepList.get(i).DeepPercent;
                    TotalTossCount += sleepList.get(i).TossCount;

                    TotalLightSleep += sleepList.get(i).LightTime;
                    ToatalComfortSleep += sleepList.get(i).ComfortTime;
                    Sleep     += sleepList.get(i).LightTime;
                    Sleep     += sleepList.get(i).ComfortTime;
                }
                LightRatio     = LightRatio / sleepList.size();
                DeepRatio      = DeepRatio / sleepList.size();

                temp[0] = Sleep;
                temp[1] = LightRatio;
                temp[2] = DeepRatio;
                temp[3] = TotalTossCount;
                temp[4] = TotalLightSleep;
                temp[5] = ToatalComfortSleep;
            }
        }
        else
        {
            temp[0] = 0;
            temp[1] = 0;
            temp[2] = 0;
            temp[3] = 0;
            temp[4] = 0;
            temp[5] = 0;
        }
        return temp;
    }

    /**
     * Folds the day's exercise periods into six doubles. Each strPeriodExerciseTime must split on
     * ':' into at least three numeric parts. Fewer parts throw ArrayIndexOutOfBoundsException and
     * non-numeric text throws NumberFormatException, and insertSummaryData catches neither. A null
     * input or a null or empty list leaves all six at 0.0.
     */
    private double[] getTotalExerciseAndRatio(DbDataToUI_Exercise dataExercise) {
        Log.d(TAG, "getTotalExerciseAndRatio: ");
        double [] temp;
        temp = new double[6];

        double TotalTime = 0;
        double AnaerobicRatio = 0.0;
        double AerobicRatio = 0.0;
        double AverageAnaerobicRatio = 0.0;
        double TotalDistance = 0.0;
        double AverageKmPerTime = 0;
        double TotalExerciseTime = 0;
        String []time;

        if(dataExercise != null) {

            ArrayList<DbDataInfo_Exercise> exerciseList = dataExercise.getDayExerciseList();

            if(exerciseList != null)
            {
                if(exerciseList.size() != 0)
                {
                    for(int i = 0; i < exerciseList.size() ; i++ )
                    {
                        time = exerciseList.get(i).strPeriodExerciseTime.split(":");
                        // TotalTime uses only the first two parts as whole minutes, so "01:30:45"
                        // adds 90 and its seconds are left out.
                        TotalTime += Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);

                        // Each period adds 100 minus both percents; aerobic 60 and anaerobic 25
                        // add 15. All three percent sums are divided by the period count after the
                        // loop.
                        AnaerobicRatio += 100 - exerciseList.get(i).PeriodAerobicPercent - exerciseList.get(i).PeriodAnaerobicPercent;

                        AerobicRatio += exerciseList.get(i).PeriodAerobicPercent;
                        AverageAnaerobicRatio += exerciseList.get(i).PeriodAnaerobicPercent;

                        // distance of the last GPS point of the period
                        if(exerciseList.get(i).parcelableGpsArray != null && exerciseList.get(i).parcelableGpsArray.length != 0) {
                            Log.d(TAG, "getTotalExerciseAndRatio: =" + exerciseList.get(i).parcelableGpsArray[exerciseList.get(i).parcelableGpsArray.length - 1].getDistance());
                            TotalDistance = TotalDistance + exerciseList.get(i).parcelableGpsArray[exerciseList.get(i).parcelableGpsArray.length - 1].getDistance();
                        }

                        // exercise time in hours
                        TotalExerciseTime = TotalExerciseTime + ((double)Integer.parseInt(time[0])) + ((double)Integer.parseInt(time[1]))/60 + ((double)Integer.parseInt(time[2]))/60/60;
                    }
                    AnaerobicRatio = AnaerobicRatio / exerciseList.size();
                    AerobicRatio = AerobicRatio / exerciseList.size();
                    AverageAnaerobicRatio = AverageAnaerobicRatio / exerciseList.size();

                    // Divides distance by the summed hours and guards against zero time. Example:
                    // 6.0 over "01:30:00" (1.5 hours) gives 4.0.
                    if(TotalExerciseTime > 0)
                        AverageKmPerTime = TotalDistance / TotalExerciseTime;
                    else
                        AverageKmPerTime = 0;
                    temp[0] = TotalTime;
                    temp[1] = AnaerobicRatio;
                    temp[2] = AerobicRatio;
                    temp[3] = AverageAnaerobicRatio;
                    temp[4] = TotalDistance;
                    temp[5] = AverageKmPerTime;
                }
            }
        }
        else
        {
            temp[0] = 0.0;
            temp[1] = 0.0;
            temp[2] = 0.0;
            temp[3] = 0.0;
            temp[4] = 0.0;
            temp[5] = 0.0;
        }
        return temp;
    }
}
