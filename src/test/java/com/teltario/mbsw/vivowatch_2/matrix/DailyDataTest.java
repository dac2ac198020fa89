/*
 * Stores one hour block of step data for a paired watch and lets CacheDataHandler build the day's
 * rows as a sync does. It then checks the step totals that DailyData and WeeklyData report. The
 * before-method sets the default time zone to UTC so that day boundaries agree with the UTC millis
 * in the rows, and the after-method puts the saved zone back. storeHour writes a raw historic row
 * and then runs the handler, and it can be called again for another day, as the dashboard test
 * does.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataHandler;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard, daily and weekly readers return what a stored hour block holds. */
@RunWith(RobolectricTestRunner.class)
public class DailyDataTest {
    /**
     * Captured when the test object is built, before the before-method changes the default, so
     * restoreZone can put the original zone back.
     */
    private final TimeZone saved = TimeZone.getDefault();
    private final Calendar day = Calendar.getInstance();

    @Before
    public void storeOneHourOfSteps() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // clear zeroes every field, so after set the calendar sits at midnight of that date; the
        // month argument is an index counted from 0.
        day.clear();
        day.set(2026, 2, 5);
        UserConfigs.getInstance().setPairedWatchSerialNumber("SND");
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        Context context = RuntimeEnvironment.getApplication();
        // The watch's user settings as a sync stores them (height 170 cm gives the stride).
        RawDataToDbController_watch02.instance().saveUserDataToDb(context, "SND", 0, 19900101, 170f, 60f, 0, 0, 10000, 500);
        // Minutes of 10 and 20 steps give the total of 30 the tests expect.
        storeHour(day, 10, 20);
    }

    /** Stores hour 13 of the day with two minutes of steps, and builds that day's rows as a sync does. */
    private void storeHour(Calendar day, int firstMinute, int secondMinute) {
        Context context = RuntimeEnvironment.getApplication();
        // After the eight-character ASCII tag, byte 8 holds the hour, 13, and byte 9 the day of
        // month, matching the row's start time below. The per-minute values start at offset 0x10.
        byte[] block = new byte[1024];
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = 13;
        block[9] = (byte) day.get(Calendar.DAY_OF_MONTH);
        block[10] = 3;
        block[11] = 26;
        // The first two per-minute bytes carry the step counts, so each count has to fit in one
        // byte.
        block[0x10] = (byte) firstMinute;
        block[0x11] = (byte) secondMinute;
        // The row starts at hour 13 of the day, the same hour the block names, and the block is
        // stored as Base64 text.
        new DailyDataRepository(context).insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "SND",
                day.getTimeInMillis() + 13 * 3600000L, "+00:00", Base64.encodeToString(block, Base64.DEFAULT),
                "", "0x94", "1.0", "2.0", false, false));
        Bundle bundle = new Bundle();
        bundle.putString("dataType", "history");
        bundle.putString("serialNumber", "SND");
        bundle.putString("modelId", "HC-A05");
        // One hour into the day, a time inside the day the handler is asked to build.
        bundle.putLong("queryMillisTime", day.getTimeInMillis() + 3600000L);
        new CacheDataHandler().execute(bundle);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void dashboardShowsEachDaysOwnSteps() {
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        // The next day gets 1 and 2 steps, so each dashboard must sum only its own day: 30 for the
        // first and 3 for the next.
        storeHour(nextDay, 1, 2);
        assertEquals(30, new DailyData(RuntimeEnvironment.getApplication()).loadDashboardData(day, false).mTotalSteps);
        assertEquals(3, new DailyData(RuntimeEnvironment.getApplication()).loadDashboardData(nextDay, false).mTotalSteps);
    }

    @Test
    public void dailyAndWeeklyStepPagesShowTheDaysSteps() {
        DailyData daily = new DailyData(RuntimeEnvironment.getApplication());
        daily.loadDetailData(PageHealthDataType.STEP, day);
        assertEquals(30, daily.getStepTotal());

        WeeklyData weekly = new WeeklyData(RuntimeEnvironment.getApplication(), PageHealthDataType.STEP);
        // Two day starts, the day before and the stored day. The first should hold no steps and
        // the second the 30 stored, with mDay giving its day of month, 5.
        weekly.load(new long[]{day.getTimeInMillis() - 86400000L, day.getTimeInMillis()});
        assertEquals(0, weekly.getStepAndCaloriesWeeklyArray()[0].mStep);
        assertEquals(30, weekly.getStepAndCaloriesWeeklyArray()[1].mStep);
        assertEquals(5, weekly.getStepAndCaloriesWeeklyArray()[1].mDay);
    }
}
