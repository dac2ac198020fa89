/*
 * Builds twelve monthly weight, body-fat and BMI values from handwritten weight records, plus
 * their averages over that span. The constructor queries weight records from Timebase to twelve
 * calendar months later and walks them once, month by month and day by day within each month.
 * Averaging runs in three levels. Nonzero readings make a day mean, the day means of days with
 * data make a month mean, and the month means of months with data make the overall value. Each
 * array entry carries the month and year instead of a day.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;

public class DbDataToUI_HandwritingYearly_Weight {

    /**
     * The log tag is the shared header followed by this class's simple name.
     */
    private final String TAG = Tag.Companion.getHEADER() + DbDataToUI_HandwritingYearly_Weight.class.getSimpleName();

    private DbDataInfo_Weight[] m_TimeArray = null;
    private double mWeight = 0;
    private double mBodyFat = 0;
    private double mBmi = 0;

    public DbDataToUI_HandwritingYearly_Weight() {

    }

    public DbDataToUI_HandwritingYearly_Weight(Context context, long Timebase) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Timebase);

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(Timebase);
        // Twelve calendar months from Timebase, matching the twelve outer passes.
        endTime.add(Calendar.MONTH, 12);

        m_TimeArray = new DbDataInfo_Weight[12];

        HandwritingRepository handwritingRepository = new HandwritingRepository(context);
        // The backward walk only advances if the records, read from the last index down, run in
        // ascending time.
        HandwritingData[] recs = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal(),
                cal.getTimeInMillis(),
                endTime.getTimeInMillis());

        // Records are walked from the last one backwards, day by day
        int shIndex = -1;
        // A null result leaves the index at -1, so every month gets zeros.
        if (recs != null) shIndex = recs.length - 1;

        Calendar startTime = Calendar.getInstance();

        int iCountWeight = 0;
        int iCountBodyFat = 0;
        int iCountBmi = 0;
        for (int ii = 0; ii < 12; ii++) {

            // The day count of the month cal is in now. It changes as cal moves one month per
            // pass, e.g. 29 for a leap-year February.
            int mMaxDay = cal.getActualMaximum(Calendar.DATE);
            // Each month's day walk restarts from cal, so the day windows follow the month
            // boundaries set by cal.
            startTime.setTimeInMillis(cal.getTimeInMillis());

            // Sums of the daily averages of the month and the number of days that had a value
            int shDayCntWeight, shDayCntBodyFat, shDayCntbmi;
            float shMonthWeightValue, shMonthBodyFatValue, shMonthbmiValue;

            shMonthWeightValue = shMonthBodyFatValue = shMonthbmiValue = 0;
            shDayCntWeight = shDayCntBodyFat = shDayCntbmi = 0;

            for (int shDay = 0; shDay < mMaxDay; shDay++) {

                int shCntWeight, shCntBodyFat, shCntbmi;
                float shWeightValue, shBodyFatValue, shbmiValue;

                shCntWeight = shCntBodyFat = shCntbmi = 0;
                shWeightValue = shBodyFatValue = shbmiValue = 0;

                // The day window ends where the next calendar day starts. A record outside the
                // current day ends that day's scan and is retried on the next day.
                Calendar dayEnd = (Calendar) startTime.clone();
                // Adding a calendar day instead of fixed milliseconds keeps each window on
                // midnight across daylight-saving changes. The clone leaves startTime in place.
                dayEnd.add(Calendar.DATE, 1);
                while (shIndex >= 0 &&
                        recs[shIndex].getTime() >= startTime.getTimeInMillis() &&
                        recs[shIndex].getTime() < dayEnd.getTimeInMillis()) {

                    JsonWeight jWeight = new JsonWeight(recs[shIndex].getData());

                    // Zero readings count as missing. If getWeight or getBmi returns an empty
                    // string, parseFloat throws NumberFormatException and the constructor fails.
                    if (Float.parseFloat(jWeight.getWeight()) != 0) {
                        shWeightValue += Float.parseFloat(jWeight.getWeight());
                        shCntWeight++;
                    }

                    // An empty body-fat string is read as 0 and skipped.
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

                if (shCntWeight != 0) {
                    // The day mean is added to the month's sum, and only days with a value raise
                    // the day count.
                    shMonthWeightValue += shWeightValue / shCntWeight;
                    shDayCntWeight++;
                }

                if (shCntBodyFat != 0) {
                    shMonthBodyFatValue += shBodyFatValue / shCntBodyFat;
                    shDayCntBodyFat++;
                }

                if (shCntbmi != 0) {
                    shMonthbmiValue += shbmiValue / shCntbmi;
                    shDayCntbmi++;
                }

                startTime.add(Calendar.DATE, 1);
            }

            float shMonthWeight = 0;
            if (shDayCntWeight != 0) {
                // The month value is the mean of its day means, e.g. days averaging 70.0, 71.0 and
                // 72.0 give 71.0 however many readings each day had. A month without data stays 0
                // and is left out of the overall mean.
                shMonthWeight = (shMonthWeightValue / shDayCntWeight);
                mWeight += shMonthWeight;
                iCountWeight++;
            }

            float shMonthBodyFat = 0;
            if (shDayCntBodyFat != 0) {
                shMonthBodyFat = (shMonthBodyFatValue / shDayCntBodyFat);
                mBodyFat += shMonthBodyFat;
                iCountBodyFat++;
            }

            float shMonthbmi = 0;
            if (shDayCntbmi != 0) {
                shMonthbmi = (shMonthbmiValue / shDayCntbmi);
                mBmi += shMonthbmi;
                iCountBmi++;
            }

            // Unlike the daily builders, the last two arguments here are the month (1 to 12) and
            // the year, not the month and day.
            m_TimeArray[ii] = new DbDataInfo_Weight(shMonthWeight, shMonthBodyFat, shMonthbmi, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));

            // Advancing cal sets both the next month's day count and its walk start.
            cal.add(Calendar.MONTH, 1);
        }


        // The overall value is the mean of the month means, e.g. 71.0 and 73.0 give 72.0. With no
        // data it stays 0.
        if(iCountWeight != 0) mWeight /= iCountWeight;
        if(iCountBodyFat != 0) mBodyFat /= iCountBodyFat;
        if(iCountBmi != 0) mBmi /= iCountBmi;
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
