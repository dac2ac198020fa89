package com.teltario.healthConnect.dataParser;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HistoricDataParserTest {

    /** An 8192-byte HISTORY1 day block (model HC-A04) dated 2024-03-05. */
    static byte[] history1Block() {
        byte[] block = new byte[8192];
        System.arraycopy("HISTORY1".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) (2024 & 0xFF);
        block[9] = (byte) (2024 >> 8);
        block[10] = 3;
        block[11] = 5;
        block[784] = 12;          // steps, minute 0
        block[785] = (byte) 200;  // steps, minute 1 (unsigned)
        block[2224] = 60;         // heart rate, minute 0
        block[2225] = 0;          // no reading
        block[2226] = 81;
        return block;
    }

    @Test
    public void parsesHistory1DayBlock() {
        HistoricDataParser parser = new HistoricDataParser();
        parser.setHistoricRawData(history1Block());

        assertEquals("2024/03/05 00:00:00", parser.getStartTime());
        assertEquals(212, parser.getStepsDataObject().getTotalSteps());
        assertEquals(1440, parser.getStepsDataObject().getSteps().size());
        assertEquals(81, parser.getHeartRateDataObject().getMaxHeartRate());
        assertEquals(60, parser.getHeartRateDataObject().getMinHeartRate());
        assertEquals(70, parser.getHeartRateDataObject().getAverageHeartRate());
    }

    @Test
    public void unknownSignatureGivesEmptyData() {
        byte[] block = history1Block();
        block[7] = '9';
        HistoricDataParser parser = new HistoricDataParser();
        parser.setHistoricRawData(block);

        assertEquals("", parser.getStartTime());
        assertEquals(0, parser.getStepsDataObject().getTotalSteps());
    }

    @Test
    public void jsonKeepsTheCloudFieldNames() {
        HistoricDataParser parser = new HistoricDataParser();
        parser.setHistoricRawData(history1Block());

        String json = parser.getStepsData();
        assertEquals(true, json.startsWith("{\"TotalSteps\":212,\"Steps\":[12,200,"));
    }
}
