/*
 * Builds cached day rows from stored hour blocks and checks them. storeHour writes one raw block
 * per hour, buildHistory runs CacheDataHandler for the history type, and the tests read back the
 * history and dashboard rows of the day. The default zone is set to UTC before each test and
 * restored after, so the hour offsets, the stored +00:00 zone and the day boundaries agree.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import com.google.gson.Gson;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataHandlerTest {
    private final TimeZone saved = TimeZone.getDefault();
    /**
     * One calendar pinned to a fixed day at midnight UTC; every time in the tests is an offset
     * from it.
     */
    private final Calendar day = Calendar.getInstance();
    private DailyDataRepository repository;

    @Before
    public void utcDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time of day, so set() leaves the day at midnight rather than
        // at now.
        day.clear();
        day.set(2026, 2, 5);
        repository = new DailyDataRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /** Stores the watch's block of the given hour of the day, with 30 steps in it. */
    private void storeHour(String serialNumber, int hour) {
        byte[] block = new byte[1024];
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) hour;
        block[9] = 5;
        block[10] = 3;
        block[11] = 26;
        block[0x10] = 10;
        block[0x11] = 20;
        // The block is stamped at midnight plus the hour: hour 13 gives 13 × 3 600 000 = 46 800
        // 000 ms after midnight.
        repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", serialNumber, day.getTimeInMillis() + hour * 3600000L,
                "+00:00", Base64.encodeToString(block, Base64.DEFAULT), "", "0x94", "1.0", "2.0", false, false));
    }

    private void buildHistory(String serialNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("dataType", "history");
        bundle.putString("serialNumber", serialNumber);
        bundle.putString("modelId", "HC-A05");
        // The query time is one hour into the day, yet the tests expect rows that take in the
        // blocks at hours 13 and 14.
        bundle.putLong("queryMillisTime", day.getTimeInMillis() + 3600000L);
        new CacheDataHandler().execute(bundle);
    }

    @Test
    public void hourBlocksBecomeHistoryAndDashboardCache() {
        storeHour("SNC", 13);
        buildHistory("SNC");

        long end = day.getTimeInMillis() + 86400000L;
        CacheDataEntity[] history = repository.queryCacheDataByTypeAndTimeRangeAndId("SNC", "history", day.getTimeInMillis(), end);
        assertEquals(1, history.length);
        assertTrue(history[0].getData(), history[0].getData().contains("\"totalSteps\":30"));
        assertEquals(1, repository.queryCacheDataByTypeAndTimeRangeAndId("SNC", "dashboard", day.getTimeInMillis(), end).length);
    }

    @Test
    public void aDayBuiltAgainTakesAllItsHoursAndNothingOfTheDayBefore() {
        // The day before has its own dashboard row, which ends at this day's midnight.
        DashboardData before = new DashboardData();
        before.mTotalSleepTime = "07:00";
        repository.insertCacheData(new CacheDataEntity("SNR", "HC-A05", day.getTimeInMillis() - 86400000L,
                day.getTimeInMillis(), "dashboard", new Gson().toJson(before)));
        storeHour("SNR", 13);
        buildHistory("SNR");
        // A second hour block after the first build makes the second build cover both: 2 blocks ×
        // 30 steps = 60, not just the new 30.
        storeHour("SNR", 14);
        buildHistory("SNR");

        long end = day.getTimeInMillis() + 86400000L;
        CacheDataEntity[] history = repository.queryCacheDataByTypeAndTimeRangeAndId("SNR", "history", end, end);
        // Only one history row is expected for the day, so the second build replaced the first
        // rather than adding to it.
        assertEquals(1, history.length);
        assertTrue(history[0].getData(), history[0].getData().contains("\"totalSteps\":60"));
        CacheDataEntity[] dashboard = repository.queryCacheDataByTypeAndTimeRangeAndId("SNR", "dashboard", end, end);
        DashboardData today = new Gson().fromJson(dashboard[0].getData(), DashboardData.class);
        assertEquals(60, today.mTotalSteps);
        assertEquals("--:--", today.mTotalSleepTime);
    }
}
