package com.teltario.healthConnect.dataParser.dataFormatter;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class DailySleepDataBuilderTest {

    /** An 8192-byte HISTORY1 day block for 2024-03-{day}. */
    private static byte[] dayBlock(int day) {
        byte[] block = new byte[8192];
        System.arraycopy("HISTORY1".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) (2024 & 0xFF);
        block[9] = (byte) (2024 >> 8);
        block[10] = 3;
        block[11] = (byte) day;
        return block;
    }

    @Test
    public void joinsSleepAcrossMidnight() {
        byte[] yesterday = dayBlock(4);
        yesterday[64 + 1430 / 2] = 9;             // minute 1430: light sleep (low nibble)
        byte[] today = dayBlock(5);
        today[32 + 2] = (byte) (1430 & 0xFF);     // period 23:50 ...
        today[32 + 3] = (byte) (1430 >> 8);
        today[32 + 4] = 5;                        // ... to 00:05, tossing 3 times
        today[32 + 6] = 3;
        today[64] = today[65] = today[66] = (byte) 0xAA; // minutes 0-5: deep sleep

        List<SleepDetailData> sleeps = new DailySleepDataBuilder().buildSleepDataByDailyDataByteArray(today, yesterday);

        assertEquals(1, sleeps.size());
        SleepDetailData sleep = sleeps.get(0);
        assertEquals(16, sleep.getActivityState().size());
        assertEquals(3, sleep.getToss());
        assertEquals(1, sleep.getLightCount());
        assertEquals(6, sleep.getComfortCount());
        assertEquals(9, sleep.getAwakeCount());
        assertEquals("2024/03/04 23:50:00", sleep.getStartTime());
        assertEquals("2024/03/05 00:05:00", sleep.getEndTime());
    }
}
