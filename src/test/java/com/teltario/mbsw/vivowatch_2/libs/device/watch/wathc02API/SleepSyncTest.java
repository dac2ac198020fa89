package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.RawSleepEntity;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepSyncTest {

    @Test
    public void sleepSessionOfTheWatchIsStoredThroughTheSync() {
        long now = System.currentTimeMillis();
        // A watch of its own, so no earlier sync of another test has marked its hours done.
        StandInWatch watch = new StandInWatch("HC-A05", "SNSLEEP", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 3);
        // Ends 40 minutes into the last whole hour; the hours after it answer 0x85, the ones
        // before the held range 0x84.
        watch.sleepEnd = now - now % 3600_000L - 3600_000L + 40 * 60_000L;
        watch.sleepStart = watch.sleepEnd - 150 * 60_000L;
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNSLEEP");
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        Watch02SyncData.getInstance().readySyncFullData(false);

        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0xA0), 120_000));
        RawSleepEntity[] rows = new DailyDataRepository(RuntimeEnvironment.getApplication())
                .queryRawSleepByTime("SNSLEEP", 0L, Long.MAX_VALUE);
        assertEquals(1, rows.length);
        assertEquals(watch.sleepStart, rows[0].getStartTime());
        assertEquals(watch.sleepEnd, rows[0].getEndTime());
        assertEquals("0x90", rows[0].getCommand());
        byte[] value = Base64.decode(rows[0].getValue(), Base64.DEFAULT);
        // Light and deep minutes in turns of half an hour: 90 light, 60 deep.
        assertEquals(90, value[14]);
        assertEquals(60, value[16]);
    }
}
