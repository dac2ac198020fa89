package com.teltario.healthConnect.dataParser.dataFormatter;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DailyHistoricDataBuilderTest {

    /** A 1024-byte HOURBLK0 block (model HC-A05) for the given UTC hour. */
    private static byte[] hourBlock(int utcHour, int steps, int heartRate) {
        byte[] block = new byte[1024];
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) utcHour;
        block[9] = 5;
        block[10] = 3;
        block[11] = 24;
        block[0x10] = (byte) steps;      // minute 0 of the hour
        block[0x6c] = (byte) heartRate;  // minute 0 of the hour
        return block;
    }

    @Test
    public void joinsHourBlocksIntoLocalDay() {
        DailyHistoricDataBuilder builder = new DailyHistoricDataBuilder();
        builder.addHourlyData(hourBlock(3, 10, 70));
        builder.addHourlyData(hourBlock(20, 5, 90));
        builder.addHourlyData(new byte[512]); // not an hour block: skipped

        DailyHistoricData day = builder.buildDailyHistoricData(8);

        assertEquals(1440, day.getStepData().getSteps().size());
        assertEquals(10, (int) day.getStepData().getSteps().get(11 * 60)); // 03 UTC -> 11 local
        assertEquals(5, (int) day.getStepData().getSteps().get(4 * 60));   // 20 UTC -> 04 next day
        assertEquals(15, day.getStepData().getTotalSteps());
        assertEquals(90, day.getHeartRateData().getMaxHeartRate());
        assertEquals(70, day.getHeartRateData().getMinHeartRate());
    }
}
