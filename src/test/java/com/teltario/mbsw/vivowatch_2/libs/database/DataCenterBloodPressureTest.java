/*
 * Stores blood-pressure day rows through DailyDataRepository, each holding one encoded record,
 * then reads them back with DataCenter's weekly reader and its summary reader. The weekly reader
 * takes an array of seven day starts. The summary reader takes an end day and a day count.
 * Averages are taken only over days that have a reading, while the arrays keep one entry for every
 * day.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Summary_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataCenter's weekly and summary blood-pressure readers over stored day rows. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterBloodPressureTest {

    /**
     * Builds a BLOOD_PRESSURE DiaryData02 row for device "SNBP" at the given day; for 120, 80 and
     * 70 the data string is "3c0000785046", so each value must be 0 to 255 to fit its two hex
     * digits.
     */
    private static void storeReading(Context context, long day, int sys, int dia, int hr) {
        DiaryData02 row = new DiaryData02();
        row.setDeviceID("SNBP");
        row.setDeviceType(2);
        row.setType(HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal());
        row.setTime(day);
        // One record: minute 60 (little-endian), mode, systolic, diastolic, heart rate.
        row.setData(String.format("3c0000%02x%02x%02x", sys, dia, hr));
        new DailyDataRepository(context).insertDiaryData(row);
    }

    @Test
    public void weeklyAndSummaryAverageTheDaysWithReadings() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar first = Calendar.getInstance();
        // clear() drops the current time of day, so each entry of week is a local midnight counted
        // from the first of the month in whole 86 400 000 ms steps.
        first.clear();
        first.set(2026, 2, 1);
        long[] week = new long[7];
        for (int i = 0; i < 7; i++) week[i] = first.getTimeInMillis() + i * 86400000L;
        storeReading(context, week[1], 120, 80, 70);
        storeReading(context, week[3], 130, 90, 76);

        DbDataToUI_Weekly_BloodPressure weekly = DataCenter.getInstance().getWeeklyBloodPressure(context, "SNBP", week);
        // Days without a reading are left out of the averages.
        assertEquals(125, weekly.getSystolicAvg());
        // Averaging only the two days with readings gives 125 = (120+130)/2, 85 = (80+90)/2 and 73
        // = (70+76)/2; dividing by all 7 days would give 35, 24 and 20 instead.
        assertEquals(85, weekly.getDiastolicAvg());
        assertEquals(73, weekly.getHeartRateAvg());
        assertEquals(120, weekly.getArray()[1].Systolic);
        // Index 2 has no stored row, so its entry stays at 0 instead of being dropped from the
        // array.
        assertEquals(0, weekly.getArray()[2].Systolic);

        // Seven days ending at week[6] cover week[0] to week[6], so the 130 reading of week[3]
        // sits at index 3, and its Day of 4 matches its day of the month.
        DbDataToUI_Summary_BloodPressure summary = DataCenter.getInstance().getSummaryBloodPressure(context, "SNBP", week[6], 7);
        assertEquals(125, summary.getSystolicAvg());
        assertEquals(7, summary.getArray().length);
        assertEquals(130, summary.getArray()[3].Systolic);
        assertEquals(4, summary.getArray()[3].Day);
    }
}
