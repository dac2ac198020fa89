/*
 * Builds seven daily weight, body-fat and BMI values from handwritten weight records, plus their
 * averages over the week. The constructor queries weight records from Timebase to seven calendar
 * days later and walks them once, grouping them by calendar day. Each day's value is the mean of
 * its nonzero readings. The week's averages are means of those daily values over the days that had
 * one. The getters only return the results.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;

import java.util.Calendar;

public class DbDataToUI_HandwritingWeekly_Weight {

    private static int ONE_DAY_MILIS = (60 * 60 * 24 * 1000);

    private DbDataInfo_Weight[] m_TimeArray = null;
    /**
     * This holds the sum of daily weight means until the constructor's final step divides it by
     * the number of days with a weight. mBodyFat and mBmi work the same way.
     */
    private double mWeight = 0;
    private double mBodyFat = 0;
    private double mBmi = 0;

    public DbDataToUI_HandwritingWeekly_Weight() {

    }

    public DbDataToUI_HandwritingWeekly_Weight(Context context, long Timebase) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Timebase);

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(Timebase);
        // Seven calendar days from Timebase, matching the seven loop passes.
        endTime.add(Calendar.DATE, 7);

        m_TimeArray = new DbDataInfo_Weight[7];

        HandwritingRepository handwritingRepository = new HandwritingRepository(context);
        // The backward walk only makes progress if the records, read from the last index down, run
        // in ascending time.
        HandwritingData[] recs = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal(),
                cal.getTimeInMillis(),
                endTime.getTimeInMillis());

        // Records are walked from the last one backwards, day by day
        int shIndex = -1;
        // A null result leaves the index at -1, so all seven days get zeros.
        if (recs != null) shIndex = recs.length - 1;

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(cal.getTimeInMillis());


        int shCntWeight, shCntBodyFat, shCntbmi;
        float shWeightValue, shBodyFatValue, shbmiValue;

        int iCountWeight = 0;
        int iCountBodyFat = 0;
        int iCountBmi = 0;
        for (int ii = 0; ii < 7; ii++) {

            shCntWeight = shCntBodyFat = shCntbmi = 0;
            shWeightValue = shBodyFatValue = shbmiValue = 0;

            // The clone keeps startTime in place. Adding a calendar day instead of fixed
            // milliseconds keeps each window on midnight when daylight saving shifts a day to 23
            // or 25 hours.
            Calendar dayEnd = (Calendar) startTime.clone();
            dayEnd.add(Calendar.DATE, 1);

            // A record is consumed only while it falls inside the current calendar day. The
            // first record outside it ends this day and is tried again on the next.
            while (shIndex >= 0 &&
                    recs[shIndex].getTime() >= startTime.getTimeInMillis() &&
                    recs[shIndex].getTime() < dayEnd.getTimeInMillis()) {

                JsonWeight jWeight = new JsonWeight(recs[shIndex].getData());
                // Zero readings count as missing and are not averaged. If getWeight or getBmi
                // returns an empty string, parseFloat throws NumberFormatException and the
                // constructor fails.
                if (Float.parseFloat(jWeight.getWeight()) != 0) {
                    shWeightValue += Float.parseFloat(jWeight.getWeight());
                    shCntWeight++;
                }

                // An empty body-fat string is read as 0 and so skipped, which lets records without
                // body fat still pass.
                float shBodyFat = Float.parseFloat(jWeight.getBodyFat().equals("") ? "0" : jWeight.getBodyFat());
                if (shBodyFat != 0) {
                    shBodyFatValue += Float.parseFloat(jWeight.getBodyFat());
                    shCntBodyFat++;
                }

                if (Float.parseFloat(jWeight.getBmi()) != 0) {
                    shbmiValue += Float.parseFloat(jWeight.getBmi());
                    shCntbmi++;
                }

                shIndex--;
            }


            float sh24HrWeight  = 0;
            if (shCntWeight != 0) {
                // Day mean of the nonzero readings, e.g. 70.0 and 72.0 give 71.0. A day without a
                // reading keeps 0 and is not counted.
                sh24HrWeight = (shWeightValue / shCntWeight);
                mWeight += sh24HrWeight;
                iCountWeight++;
            }

            float sh24HrBodyFat = 0;
            if (shCntBodyFat != 0) {
                sh24HrBodyFat = (shBodyFatValue / shCntBodyFat);
                mBodyFat += sh24HrBodyFat;
                iCountBodyFat++;
            }

            float sh24Hrbmi = 0;
            if (shCntbmi != 0) {
                sh24Hrbmi = (shbmiValue / shCntbmi);
                mBmi += sh24Hrbmi;
                iCountBmi++;
            }

            // The labels are the month (Calendar.MONTH plus one, since it counts from 0) and the
            // day of the month.
            m_TimeArray[ii] = new DbDataInfo_Weight(sh24HrWeight, sh24HrBodyFat, sh24Hrbmi, startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DATE));

            startTime.add(Calendar.DATE, 1);
        }

        // Mean of the daily means, e.g. 71.0 and 72.0 give 71.5 regardless of how many readings
        // each day had. With no data the value stays 0.
        if (iCountWeight != 0) mWeight /= iCountWeight;
        if (iCountBodyFat != 0) mBodyFat /= iCountBodyFat;
        if (iCountBmi != 0) mBmi /= iCountBmi;
    }

    public double getWeightAvg() {
        return mWeight;
    }

    public double getBodyFatAvg() {
        return mBodyFat;
    }

    public double getBmiAvg() {
        return mBmi;
    }

    /**
     * Returns the constructor's array itself, or null after the no-argument constructor.
     */
    public DbDataInfo_Weight[] getArray() {
        return m_TimeArray;
    }

}
