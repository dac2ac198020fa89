/*
 * Stores a raw hourly-history row, a raw sleep row and two cache rows through DailyDataRepository,
 * then reads each back by serial number and time range. The test runs on the plain Application
 * class, so the repository is created straight from its context. It also shows that a repeated
 * cache key keeps the row inserted first.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyDataRepositoryTest {

    @Test
    public void storesRawRowsAndCache() {
        Context context = RuntimeEnvironment.getApplication();
        DailyDataRepository repository = new DailyDataRepository(context);

        // The row's time, 3600000, lies inside the 0 to 7200000 range queried below.
        repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "SN1", 3600000L,
                "+00:00", "AAEC", "", "0x94", "1.0", "2.0", false, false));
        repository.insertRawSleepEntity(new RawSleepEntity("HC-A05", "watch", "SN1", 1000L, 9000L,
                "+00:00", "AQI=", "", "0x90", "1.0", "2.0", false));
        ArrayList<CacheDataEntity> cache = new ArrayList<>();
        cache.add(new CacheDataEntity("SN1", "HC-A05", 0L, 86400000L, "dashboard", "{\"a\":1}"));
        // This row has the same serial, model, time range and type as the one before; only the
        // data differs.
        cache.add(new CacheDataEntity("SN1", "HC-A05", 0L, 86400000L, "dashboard", "{\"a\":2}"));
        repository.insertMultipleCacheData(cache);

        RawHistoric[] historic = repository.queryRawHistoricEntityByTimeAndId("SN1", 0L, 7200000L);
        assertEquals(1, historic.length);
        assertEquals("AAEC", historic[0].getValue());
        assertEquals("0x94", historic[0].getCommand());

        // The sleep row starts at 1000 and ends at 9000, yet the 0 to 5000 range finds it. So the
        // range does not have to contain the end time.
        RawSleepEntity[] sleep = repository.queryRawSleepByTime("SN1", 0L, 5000L);
        assertEquals(1, sleep.length);
        assertEquals(9000L, sleep[0].getEndTime());

        // The cache keeps the first row of a key; a second insert of that key is ignored.
        CacheDataEntity[] rows = repository.queryCacheDataByTypeAndTimeRangeAndId("SN1", "dashboard", 0L, 86400000L);
        assertEquals(1, rows.length);
        assertEquals("{\"a\":1}", rows[0].getData());
    }
}
