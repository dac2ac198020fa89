package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawDataToDbControllerWatch02Test {

    /** Eight 0x94 packets (opcode, status, index, 128 bytes, trailer) of one hour block. */
    private static ArrayList<byte[]> hourPages(int status) {
        ArrayList<byte[]> pages = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            byte[] page = new byte[132];
            page[0] = (byte) 0x94;
            page[2] = (byte) i;
            page[3 + 5] = (byte) (i + 1);
            pages.add(page);
        }
        byte[] first = pages.get(0);
        first[3 + 8] = 13;  // hour
        first[3 + 9] = 5;   // day
        first[3 + 10] = 3;  // month
        first[3 + 11] = 26; // year - 2000
        pages.get(7)[1] = (byte) status;
        return pages;
    }

    @Test
    public void hourPagesAreJoinedIntoOneRawHistoricRow() {
        Context context = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN94");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN94");
        device.setMcuFwVersion("1.2");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);

        // A nonzero status in the last page drops the batch.
        assertFalse(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, hourPages(0x85)));
        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, hourPages(0)));

        Calendar hour = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        hour.clear();
        hour.set(2026, 2, 5, 13, 0, 0);
        RawHistoric[] rows = new DailyDataRepository(context)
                .queryRawHistoricEntityByTimeAndId("SN94", 0L, Long.MAX_VALUE);
        assertEquals(1, rows.length);
        assertEquals(hour.getTimeInMillis(), rows[0].getStartTime());
        assertEquals("1.2", rows[0].getFwVersion());
        byte[] block = Base64.decode(rows[0].getValue(), Base64.DEFAULT);
        assertEquals(1024, block.length);
        for (int i = 0; i < 8; i++) {
            assertEquals(i + 1, block[i * 128 + 5]);
        }
    }
}
