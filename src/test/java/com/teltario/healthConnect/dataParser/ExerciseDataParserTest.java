package com.teltario.healthConnect.dataParser;

import static org.junit.Assert.assertEquals;

import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

public class ExerciseDataParserTest {

    /** One 32-byte 0x61 detail record, as the watch lays it out (little-endian). */
    private static String record(double lat, double lon, int heartRate, int mets, int distance, int steps) {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.putDouble(lat).putDouble(lon).putShort((short) 100).putFloat(10f).put((byte) heartRate);
        b.put((byte) ((mets << 6) | (distance & 0x3f))).put((byte) (distance >> 6)).put((byte) (distance >> 14));
        b.put((byte) steps).put((byte) (steps >> 8)).put((byte) 0).put((byte) 50).put((byte) 0).put((byte) 0);
        return Base64.getEncoder().encodeToString(b.array());
    }

    @Test
    public void splitsRecordsIntoSessionsAndDropsPauses() {
        byte[] summary = {10, 30, 0, 2, 0, 18, 0, 5, 1, 0};
        String detail = record(25.0, 121.5, 120, 1, 133, 300) + ","
                + record(25.1, 121.6, 125, 3, 140, 310) + ","   // paused: dropped
                + record(0, 0, 90, 0, 7, 20);                    // no position fix

        ExerciseDataParser parser = new ExerciseDataParser();
        parser.setExerciseRawData(Base64.getEncoder().encodeToString(summary), detail);
        List<ExerciseDetailData> sessions = parser.getExerciseDataObject().getExerciseData();

        assertEquals(2, sessions.size());
        assertEquals("10:30:0", sessions.get(0).getStartTime());
        assertEquals(2, sessions.get(0).getTotalTime());
        assertEquals(300, sessions.get(0).getTotalStep());
        assertEquals(133, sessions.get(0).getTotalDistance());
        assertEquals(25.0, sessions.get(0).getLatitudeArrayList().get(0), 1e-9);
        assertEquals("18:0:5", sessions.get(1).getStartTime());
        assertEquals(0, sessions.get(1).getLatitudeArrayList().size());
        assertEquals(90, (int) sessions.get(1).getHeartRateArrayList().get(0));
    }
}
