package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataHandlerTest {

    @Test
    public void hourBlocksBecomeHistoryAndDashboardCache() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            byte[] block = new byte[1024];
            System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
            block[8] = 13;
            block[9] = 5;
            block[10] = 3;
            block[11] = 26;
            block[0x10] = 10;
            block[0x11] = 20;
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(2026, 2, 5);
            DailyDataRepository repository = new DailyDataRepository(context);
            repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "SNC", day.getTimeInMillis() + 13 * 3600000L,
                    "+00:00", Base64.encodeToString(block, Base64.DEFAULT), "", "0x94", "1.0", "2.0", false, false));

            Bundle bundle = new Bundle();
            bundle.putString("dataType", "history");
            bundle.putString("serialNumber", "SNC");
            bundle.putString("modelId", "HC-A05");
            bundle.putLong("queryMillisTime", day.getTimeInMillis() + 3600000L);
            new CacheDataHandler().execute(bundle);

            long end = day.getTimeInMillis() + 86400000L;
            CacheDataEntity[] history = repository.queryCacheDataByTypeAndTimeRangeAndId("SNC", "history", day.getTimeInMillis(), end);
            assertEquals(1, history.length);
            assertTrue(history[0].getData(), history[0].getData().contains("\"totalSteps\":30"));
            assertEquals(1, repository.queryCacheDataByTypeAndTimeRangeAndId("SNC", "dashboard", day.getTimeInMillis(), end).length);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
