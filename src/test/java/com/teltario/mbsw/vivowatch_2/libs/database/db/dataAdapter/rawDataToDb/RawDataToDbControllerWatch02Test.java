/*
 * Robolectric tests that pass packet lists to RawDataToDbController_watch02 and inspect the rows
 * it writes through DailyDataRepository, along with what DataCenter and Watch02BleAPI report
 * afterwards. Each test first pairs a model and serial in UserConfigs and saves a DeviceInfo02 for
 * that serial; stored rows are then queried by that serial. HC-A05 hour blocks arrive as 8 packets
 * and HC-A04 day blocks as 64 packets. Exercise summaries and records come in two calls with
 * header bytes. Activity-state records are decoded on their own.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.RawDataToDb_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawDataToDbControllerWatch02Test {

    /** Eight 0x94 packets (opcode, status, index, 128 bytes, trailer) of one hour block. */
    private static ArrayList<byte[]> hourPages(int status) {
        // Each page is 132 bytes: opcode, status and page index, then a 128-byte payload from
        // offset 3 and one trailing byte, so 8 pages carry 1 024 payload bytes.
        ArrayList<byte[]> pages = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            byte[] page = new byte[132];
            page[0] = (byte) 0x94;
            page[2] = (byte) i;
            // Payload byte 5 holds the page number plus one, which marks each page so the joined
            // block shows where every payload landed.
            page[3 + 5] = (byte) (i + 1);
            pages.add(page);
        }
        byte[] first = pages.get(0);
        // The time fields are written only in the first page's payload, at payload offsets 8 to
        // 11.
        first[3 + 8] = 13;  // hour
        first[3 + 9] = 5;   // day
        first[3 + 10] = 3;  // month
        first[3 + 11] = 26; // year - 2000
        // Only the last page gets a status byte; the first seven always keep status 0.
        pages.get(7)[1] = (byte) status;
        return pages;
    }

    @Test
    public void hourPagesAreJoinedIntoOneRawHistoricRow() {
        Context context = RuntimeEnvironment.getApplication();
        // The paired serial matches the DeviceInfo02 saved below, whose firmware version "1.2" is
        // what the stored row is expected to report.
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN94");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN94");
        device.setMcuFwVersion("1.2");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);

        // A nonzero status in the last page drops the batch.
        assertFalse(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, hourPages(0x85)));
        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, hourPages(0)));

        // The expected start is 13:00 UTC on the day given in the first page, so the hour block's
        // time fields are read as UTC.
        Calendar hour = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        hour.clear();
        hour.set(2026, 2, 5, 13, 0, 0);
        RawHistoric[] rows = new DailyDataRepository(context)
                .queryRawHistoricEntityByTimeAndId("SN94", 0L, Long.MAX_VALUE);
        // The rejected batch above stored nothing, which is why exactly one row exists.
        assertEquals(1, rows.length);
        assertEquals(hour.getTimeInMillis(), rows[0].getStartTime());
        assertEquals("1.2", rows[0].getFwVersion());
        // The row holds the joined payloads Base64-encoded: 8 × 128 = 1 024 bytes, with page i's
        // payload starting at i × 128.
        byte[] block = Base64.decode(rows[0].getValue(), Base64.DEFAULT);
        assertEquals(1024, block.length);
        for (int i = 0; i < 8; i++) {
            // Finding i + 1 at offset i × 128 + 5 shows the pages were joined in index order with
            // headers and trailers removed.
            assertEquals(i + 1, block[i * 128 + 5]);
        }
    }

    @Test
    public void aRepeatedPageKeepsItsFirstCopyAndTheRestStillJoin() {
        Context context = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNRP");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SNRP");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);
        ArrayList<byte[]> pages = hourPages(0);
        // The clone keeps page index 1 but carries marker 99, and it is inserted right after the
        // original, giving 9 pages with one index repeated.
        byte[] again = pages.get(1).clone();
        again[3 + 5] = 99;
        pages.add(2, again);

        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, pages));
        RawHistoric[] rows = new DailyDataRepository(context).queryRawHistoricEntityByTimeAndId("SNRP", 0L, Long.MAX_VALUE);
        byte[] block = Base64.decode(rows[0].getValue(), Base64.DEFAULT);
        // Offset 128 + 5 still holds 1, not 99, so the first page with index 1 was kept and the
        // eight distinct indices were joined.
        for (int i = 0; i < 8; i++) {
            assertEquals(i + 1, block[i * 128 + 5]);
        }
    }

    @Test
    public void dayBlockOfHcA04IsReadBackByDataCenter() {
        Context context = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchModelId("HC-A04");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN48");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN48");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);

        // An HC-A04 day block is 64 × 128 = 8 192 bytes; bytes 10 and 11 hold the month and day
        // that getDayToday later queries.
        byte[] block = new byte[128 * 64];
        block[8] = (byte) 0xEA; // 2026, little-endian
        block[9] = 0x07;
        block[10] = 3;
        block[11] = 5;
        // Steps are one byte per minute from offset 784, so minute 60 is at 844, and the day total
        // is 10 + 5 = 15.
        block[784] = 10;        // steps of minute 0
        block[784 + 60] = 5;    // steps of minute 60
        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, dayPages(block)));

        // Unlike the hour block, this day is queried at local midnight in the default time zone,
        // not UTC.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, 2, 5);
        assertEquals(15.0, DataCenter.getInstance().getDayToday(context, "SN48", day.getTimeInMillis()).getTotalSteps(), 0.0);
        RawHistoric[] raw = new DailyDataRepository(context).queryRawHistoricEntityByTimeAndId("SN48", 0L, Long.MAX_VALUE);
        // The stored row names its command as the text "0x48", the opcode of its pages.
        assertEquals("0x48", raw[0].getCommand());
    }

    @Test
    public void anHcA04WithFirmware3Point05GetsTheNewDailyPayload() {
        UserConfigs.getInstance().setPairedWatchModelId("HC-A04");
        try {
            // With the model HC-A04, setting the device version to "3.05" changes the static
            // Watch02BleAPI.dailyDataCommandPayload from 0x48 to 74 (0x4A).
            UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList("3.05"));
            assertEquals(74, Watch02BleAPI.dailyDataCommandPayload);
        } finally {
            // The field is static and shared by every test in the process, so it is restored to
            // 0x48 even when the assertion fails.
            Watch02BleAPI.dailyDataCommandPayload = 0x48;
        }
    }

    /** The 64 0x48 packets of one HC-A04 day block. */
    private static ArrayList<byte[]> dayPages(byte[] block) {
        // Splits the block into 64 pages of 132 bytes with opcode 0x48 and index i, copying bytes
        // i × 128 to i × 128 + 127 to payload offset 3; status and trailer bytes stay 0.
        ArrayList<byte[]> pages = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            byte[] page = new byte[132];
            page[0] = 0x48;
            page[2] = (byte) i;
            System.arraycopy(block, i * 128, page, 3, 128);
            pages.add(page);
        }
        return pages;
    }

    @Test
    public void anEveningSleepListedInTheNextDayIsReadFromItsOwnDay() {
        Context context = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchModelId("HC-A04");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNEV");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SNEV");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);

        // 5 March: deep sleep (state 10) with a heart rate from 21:00 to 23:00.
        byte[] evening = new byte[128 * 64];
        evening[8] = (byte) 0xEA;
        evening[9] = 0x07;
        evening[10] = 3;
        evening[11] = 5;
        // Minutes 1260 to 1380 inclusive make 121 minutes. Sleep states are packed two per byte
        // from offset 64, so minute m's state is in byte 64 + m / 2, and 0xAA fills both halves.
        // Heart rates are one byte per minute from offset 2224.
        for (int minute = 1260; minute <= 1380; minute++) {
            evening[64 + minute / 2] = (byte) 0xAA;
            evening[2224 + minute] = 60;
        }
        // 6 March: its summary lists that period, minutes 1260 to 1380.
        byte[] next = new byte[128 * 64];
        next[8] = (byte) 0xEA;
        next[9] = 0x07;
        next[10] = 3;
        next[11] = 6;
        next[16 + 14] = 1;
        // The next day's summary stores the period's start and end minutes little-endian at
        // offsets 34 to 37.
        next[32 + 2] = (byte) (1260 & 0xFF);
        next[32 + 3] = (byte) (1260 >> 8);
        next[32 + 4] = (byte) (1380 & 0xFF);
        next[32 + 5] = (byte) (1380 >> 8);
        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, dayPages(evening)));
        assertTrue(RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, null, dayPages(next)));

        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, 2, 5);
        // 121 is the full 1260 to 1380 span counted inclusively; the sleep is credited to the day
        // whose block holds those minutes, not to the day whose summary lists them.
        assertEquals(121, DataCenter.getInstance().getDaySleep(context, "SNEV", day.getTimeInMillis()).getIntTodayTotalSleepTime());
    }

    @Test
    public void exerciseSummaryThenRecordsBuildOneExercise() {
        Context context = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN60");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN60");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(context, device);
        RawDataToDbController_watch02 controller = RawDataToDbController_watch02.instance();

        // The 0x60 summary comes first, with header bytes of opcode, two little-endian year bytes,
        // month and day; records with opcode 0x61 follow in a second call with a longer header.
        byte[] summary = new byte[20];
        summary[0] = 0x60;
        summary[5] = 42;
        ArrayList<byte[]> pages = new ArrayList<>();
        pages.add(summary);
        assertTrue(controller.putReceiveDataIntoDb(context, new byte[]{0x60, (byte) 0xEA, 0x07, 3, 5}, pages));
        byte[] record = new byte[68];
        record[0] = 0x61;
        record[2] = 0x2C;
        record[3] = 7;
        // The 68-byte record page holds two 32-byte detail entries from offset 3; the second
        // starts at offset 35 with the value 8.
        record[3 + 32] = 8;
        // pages still holds the summary at index 0, so the second call receives the summary and
        // the record together.
        pages.add(record);
        assertTrue(controller.putReceiveDataIntoDb(context,
                new byte[]{0x61, (byte) 0xEA, 0x07, 3, 5, 0, 0, 0, 0x2C, 0x01}, pages));

        // The assembled exercise is read from the ResultRawExercise field of the Watch02BleAPI
        // singleton, where the controller leaves it.
        RawExercise exercise = Watch02BleAPI.getInstance().ResultRawExercise;
        // The 20-byte summary page is stored as a 17-byte summary, with page byte 5 (42) ending up
        // at index 3.
        assertEquals(17, Base64.decode(exercise.getExerciseSummary(), Base64.DEFAULT).length);
        assertEquals(42, Base64.decode(exercise.getExerciseSummary(), Base64.DEFAULT)[3]);
        assertEquals(2, exercise.getExerciseDetail().length);
        assertEquals(8, Base64.decode(exercise.getExerciseDetail()[1], Base64.DEFAULT)[0]);

        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(2026, 2, 5);
        // The exercise start is midnight UTC of the day in the header.
        assertEquals(day.getTimeInMillis(), exercise.getStartTime());
        DailyDataRepository repository = new DailyDataRepository(context);
        // Record index 300 is stamped 600 s after the start of the day.
        ExerciseData[] detail = repository.queryExerciseDataByType("SN60", ExerciseType.EXERCISE_DETAIL.ordinal(),
                day.getTimeInMillis(), day.getTimeInMillis() + 86400000L);
        // The exercise holds two detail entries, yet exactly one EXERCISE_DETAIL row falls within
        // that day.
        assertEquals(1, detail.length);
        assertEquals(day.getTimeInMillis() + 600000L, detail[0].getTime());
    }

    @Test
    public void anActivityStateRecordKeepsEveryState() throws Exception {
        // States are read from 4-bit halves, low half first, so 0x21 yields state 1 at index 0 and
        // state 2 at index 1.
        byte[] record = new byte[124];
        record[3] = 0x21; // states 1 and 2
        JSONArray states = new JSONArray(new RawDataToDb_ActivityState(new EraFormat02_ActivityState(record)).getJsonArrayString());
        // All 240 entries are kept, the zero states included.
        assertEquals(240, states.length());
        assertEquals(2, states.getJSONObject(1).getInt("State"));
    }
}
