/*
 * Maps one row of the summary_data table to a Java object for the Room persistence library, keyed
 * by the pair of device_id and date. Every column, keys included, is a String, so numbers, ratios
 * and times are stored and compared as text, and any parsing is left to the caller. The single
 * constructor takes one argument per column and assigns each one unchanged, which also lets Room
 * build instances from query rows by matching parameter names to fields.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The composite key allows one row per device and date; a second row with the same two values
 * conflicts with the first, and what happens then depends on the conflict strategy of the
 * inserting call.
 */
@Entity(tableName = "summary_data", primaryKeys = { "device_id", "date" })
public class SummaryEntity {

    // Part of the primary key, so Room requires it to be non-null; @NonNull only marks that
    // contract, and the constructor does not check its argument.
    @NonNull
    @ColumnInfo(name = "device_id")
    public String deviceId;

    // Second key column, held as free text, so equality and any ordering on it follow string
    // comparison, not calendar order.
    @NonNull
    @ColumnInfo(name = "date")
    public String date;

    // Ordinary nullable text column outside the key, so changing it never moves the row to another
    // key.
    @ColumnInfo(name = "update_date")
    public String updateDate;

    // Like every non-key field here it may be null; Room writes a null field as SQL NULL and reads
    // NULL back as null.
    @ColumnInfo(name = "systolic_max")
    public String systolicMax;

    @ColumnInfo(name = "systolic_min")
    public String systolicMin;

    @ColumnInfo(name = "systolic_avg")
    public String systolicAvg;

    // Each ...LastSevenAvg field is stored exactly as supplied; this class computes none of them
    // from the other columns.
    @ColumnInfo(name = "systolic_last_seven_avg")
    public String systolicLastSevenAvg;

    @ColumnInfo(name = "diastolic_max")
    public String diastolicMax;

    @ColumnInfo(name = "diastolic_min")
    public String diastolicMin;

    @ColumnInfo(name = "diastolic_avg")
    public String diastolicAvg;

    @ColumnInfo(name = "diastolic_last_seven_avg")
    public String diastolicLastSevenAvg;

    // Stored independently of systolicMax and diastolicMax; nothing here keeps the three
    // consistent.
    @ColumnInfo(name = "dia_when_sys_max")
    public String diaWhenSysMax;

    // The hr and hrv groups follow the same max, min, avg and seven-average pattern as the
    // systolic and diastolic fields, all as text.
    @ColumnInfo(name = "hr_max")
    public String hrMax;

    @ColumnInfo(name = "hr_min")
    public String hrMin;

    @ColumnInfo(name = "hr_avg")
    public String hrAvg;

    @ColumnInfo(name = "hr_last_seven_avg")
    public String hrLastSevenAvg;

    @ColumnInfo(name = "hrv_max")
    public String hrvMax;

    @ColumnInfo(name = "hrv_min")
    public String hrvMin;

    @ColumnInfo(name = "hrv_avg")
    public String hrvAvg;

    @ColumnInfo(name = "hrv_last_seven_avg")
    public String hrvLastSevenAvg;

    // Totals such as this one are text too, so summing or comparing them needs a parse first, and
    // a blank or non-numeric value will fail that parse.
    @ColumnInfo(name = "total_steps")
    public String totalSteps;

    @ColumnInfo(name = "step_last_seven_avg")
    public String stepLastSevenAvg;

    @ColumnInfo(name = "total_calories")
    public String totalCalories;

    @ColumnInfo(name = "calories_last_seven_avg")
    public String caloriesLastSevenAvg;

    @ColumnInfo(name = "total_distance")
    public String totalDistance;

    @ColumnInfo(name = "distance_last_seven_avg")
    public String distanceLastSevenAvg;

    @ColumnInfo(name = "total_sleep")
    public String totalSleep;

    @ColumnInfo(name = "sleep_last_seven_avg_time")
    public String sleepLastSevenAvgTime;

    // Ratio fields carry no fixed scale in this class; whatever format the writer used is what a
    // reader gets back.
    @ColumnInfo(name = "light_sleep_ratio")
    public String lightSleepRatio;

    @ColumnInfo(name = "light_last_seven_avg")
    public String lightLastSevenAvg;

    @ColumnInfo(name = "deep_sleep_ratio")
    public String deepSleepRatio;

    @ColumnInfo(name = "deep_last_seven_avg")
    public String deepLastSevenAvg;

    @ColumnInfo(name = "toss_count")
    public String tossCount;

    @ColumnInfo(name = "toss_last_seven_avg")
    public String tossLastSevenAvg;

    @ColumnInfo(name = "light_sleep_time")
    public String lightSleepTime;

    @ColumnInfo(name = "light_sleep_time_last_seven_avg")
    public String lightSleepTimeLastSevenAvg;

    @ColumnInfo(name = "deep_sleep_time")
    public String deepSleepTime;

    @ColumnInfo(name = "deep_sleep_time_last_seven_avg")
    public String deepSleepTimeLastSevenAvg;

    @ColumnInfo(name = "total_exercise")
    public String totalExercise;

    @ColumnInfo(name = "exercise_last_seven_avg_time")
    public String exerciseLastSevenAvgTime;

    @ColumnInfo(name = "general_ratio")
    public String generalRatio;

    @ColumnInfo(name = "general_last_seven_avg")
    public String generalLastSevenAvg;

    @ColumnInfo(name = "aerobic_ratio")
    public String aerobicRatio;

    @ColumnInfo(name = "aerobic_last_seven_avg")
    public String aerobicLastSevenAvg;

    @ColumnInfo(name = "anaerobic_ratio")
    public String anaerobicRatio;

    @ColumnInfo(name = "anaerobic_last_seven_avg")
    public String anaerobicLastSevenAvg;

    @ColumnInfo(name = "exercise_distance")
    public String exerciseDistance;

    @ColumnInfo(name = "exercise_distance_last_seven_avg")
    public String exerciseDistanceLastSevenAvg;

    @ColumnInfo(name = "exercise_speed")
    public String exerciseSpeed;

    @ColumnInfo(name = "exercise_speed_last_seven_avg")
    public String exerciseSpeedLastSevenAvg;

    // Takes all fifty columns positionally, so two adjacent String arguments swapped at a call
    // site still compile but land in the wrong columns; callers must follow this exact order.
    public SummaryEntity(String deviceId, String date, String updateDate, String systolicMax, String systolicMin, String systolicAvg,
                         String systolicLastSevenAvg,String diastolicMax, String diastolicMin, String diastolicAvg, String diastolicLastSevenAvg,
                         String diaWhenSysMax, String hrMax, String hrMin, String hrAvg, String hrLastSevenAvg, String hrvMax, String hrvMin,
                         String hrvAvg, String hrvLastSevenAvg, String totalSteps, String stepLastSevenAvg, String totalCalories,
                         String caloriesLastSevenAvg, String totalDistance, String distanceLastSevenAvg, String totalSleep,
                         String sleepLastSevenAvgTime, String lightSleepRatio, String lightLastSevenAvg, String deepSleepRatio,
                         String deepLastSevenAvg, String tossCount, String tossLastSevenAvg, String lightSleepTime,
                         String lightSleepTimeLastSevenAvg, String deepSleepTime, String deepSleepTimeLastSevenAvg,
                         String totalExercise, String exerciseLastSevenAvgTime, String generalRatio, String generalLastSevenAvg,
                         String aerobicRatio, String aerobicLastSevenAvg, String anaerobicRatio, String anaerobicLastSevenAvg,
                         String exerciseDistance, String exerciseDistanceLastSevenAvg, String exerciseSpeed, String exerciseSpeedLastSevenAvg){

        // Plain assignments with no validation: a null deviceId or date is accepted here and fails
        // only later, when the row is written.
        this.deviceId = deviceId;
        this.date = date;
        this.updateDate = updateDate;
        this.systolicMax = systolicMax;
        this.systolicMin = systolicMin;
        this.systolicAvg = systolicAvg;
        this.systolicLastSevenAvg = systolicLastSevenAvg;
        this.diastolicMax = diastolicMax;
        this.diastolicMin = diastolicMin;
        this.diastolicAvg = diastolicAvg;
        this.diastolicLastSevenAvg = diastolicLastSevenAvg;
        this.diaWhenSysMax = diaWhenSysMax;
        this.hrMax = hrMax;
        this.hrMin = hrMin;
        this.hrAvg = hrAvg;
        this.hrLastSevenAvg = hrLastSevenAvg;
        this.hrvMax = hrvMax;
        this.hrvMin = hrvMin;
        this.hrvAvg = hrvAvg;
        this.hrvLastSevenAvg = hrvLastSevenAvg;
        this.totalSteps = totalSteps;
        this.stepLastSevenAvg = stepLastSevenAvg;
        this.totalCalories = totalCalories;
        this.caloriesLastSevenAvg = caloriesLastSevenAvg;
        this.totalDistance = totalDistance;
        this.distanceLastSevenAvg = distanceLastSevenAvg;
        this.totalSleep = totalSleep;
        this.sleepLastSevenAvgTime = sleepLastSevenAvgTime;
        this.lightSleepRatio = lightSleepRatio;
        this.lightLastSevenAvg = lightLastSevenAvg;
        this.deepSleepRatio = deepSleepRatio;
        this.deepLastSevenAvg = deepLastSevenAvg;
        this.tossCount = tossCount;
        this.tossLastSevenAvg = tossLastSevenAvg;
        this.lightSleepTime = lightSleepTime;
        this.lightSleepTimeLastSevenAvg = lightSleepTimeLastSevenAvg;
        this.deepSleepTime = deepSleepTime;
        this.deepSleepTimeLastSevenAvg = deepSleepTimeLastSevenAvg;
        this.totalExercise = totalExercise;
        this.exerciseLastSevenAvgTime = exerciseLastSevenAvgTime;
        this.generalRatio = generalRatio;
        this.generalLastSevenAvg = generalLastSevenAvg;
        this.aerobicRatio = aerobicRatio;
        this.aerobicLastSevenAvg = aerobicLastSevenAvg;
        this.anaerobicRatio = anaerobicRatio;
        this.anaerobicLastSevenAvg = anaerobicLastSevenAvg;
        this.exerciseDistance = exerciseDistance;
        this.exerciseDistanceLastSevenAvg = exerciseDistanceLastSevenAvg;
        this.exerciseSpeed = exerciseSpeed;
        this.exerciseSpeedLastSevenAvg = exerciseSpeedLastSevenAvg;

    }

}
