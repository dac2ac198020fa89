/*
 * Writes rows through the app's controller, view models and repository, then reads them back to
 * check the keys and merge rules of several stores. Alarms are kept per alarm id, sync dates per
 * date, world-clock entries with a selection flag, blood-pressure summaries per day, and
 * family-share rows per user. View-model writes run on coroutines or worker threads. Results
 * arrive through LiveData posted to the main looper, so the tests wait on jobs with join and poll
 * values with await.
 */
package com.teltario.mbsw.vivowatch_2.libs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.FamilyShareEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.SummaryEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FamilyShareViewModel;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.SummaryViewModel;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WorldClockViewModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings, world-clock, summary and family-share stores keep the rows the app writes. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the app's worker threads and main-thread posts run until the value is there. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // await polls 500 times with 10 ms sleeps, about 5 s in total. It returns null on timeout,
        // so callers have to assert that the result is not null.
        for (int i = 0; i < 500; i++) {
            // Idling the main looper delivers LiveData values posted from worker threads. Without
            // it, getValue could stay null.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        return null;
    }

    private static void join(Job job) throws InterruptedException {
        while (!job.isCompleted()) Thread.sleep(5);
    }

    @Test
    public void alarmsAndSyncDatesKeepOneRowPerKey() {
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNS");
        RawDataToDbController_watch02 controller = RawDataToDbController_watch02.instance();
        controller.saveAlarmSettingsToDb(app, "SNS", 1, 450, 0x7F);
        // The second write for alarm 1 replaces the first, so the stored time is 480 and not 450.
        controller.saveAlarmSettingsToDb(app, "SNS", 1, 480, 0x1F);
        controller.saveAlarmSettingsToDb(app, "SNS", 2, 600, 0x60);
        controller.saveSyncDateToDb(app, 2026, 3, 5, 0, "+08:00");
        // The same date is written first with status 0 and then with status 1. Only the status-1
        // row is left.
        controller.saveSyncDateToDb(app, 2026, 3, 5, 1, "+08:00");

        DailyDataRepository repository = new DailyDataRepository(app);
        AlarmSettings[] alarms = repository.queryAlarmEntityByDeviceId("SNS");
        assertEquals(2, alarms.length);
        // The order of the returned rows is not relied on, so alarm 1 is picked by its id.
        AlarmSettings first = alarms[0].getAlarmId() == 1 ? alarms[0] : alarms[1];
        assertEquals(480, first.getTime());
        SyncDate02[] done = repository.querySyncDateEntityByStatus("SNS", 1);
        assertEquals(1, done.length);
        // The date is stored as the number yyyyMMdd: 2026, 3, 5 gives 20260305.
        assertEquals(20260305L, done[0].getDateTime());
        assertEquals("+08:00", done[0].getTimeZone());
        // The later status replaced the earlier one; no rows come back as null.
        assertNull(repository.querySyncDateEntityByStatus("SNS", 0));
    }

    @Test
    public void worldClockKeepsCitiesAndTheSelection() throws InterruptedException {
        WorldClockViewModel model = new WorldClockViewModel(app);
        for (String city : new String[]{"Asia/Tokyo", "Europe/Paris"}) {
            WorldClockEntity entity = new WorldClockEntity();
            entity.setModelId("HC-A05");
            entity.setSerialNumber("SNW");
            entity.setCity(city);
            entity.setWholeCityName(city);
            entity.setTimezoneOffset(3600000L);
            // Each insert is joined, so both cities exist before the selection update runs.
            join(model.insert(entity));
        }
        join(model.updateIsSelectColumn("SNW", "Europe/Paris", true));

        LiveData<WorldClockEntity[]> all = model.getAllWorldClock();
        // An observer keeps the LiveData active. Without one, Room would not load its value.
        all.observeForever(rows -> { });
        WorldClockEntity[] rows = await(() -> all.getValue() != null && all.getValue().length == 2 ? all.getValue() : null);
        assertNotNull(rows);
        for (WorldClockEntity row : rows) {
            // Only the selected city has the flag 1; the other has 0.
            assertEquals(row.getCity().equals("Europe/Paris") ? 1 : 0, (int) row.getIsSelect());
        }
    }

    /**
     * Stores the paired watch's blood pressure block for a day of March 2026 and returns that
     * day's summary rows.
     */
    private List<SummaryEntity> summaryOfBloodPressure(String serialNumber, int dayOfMonth, String data) throws InterruptedException {
        UserConfigs.getInstance().setPairedWatchSerialNumber(serialNumber);
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so the day starts at local midnight. Month 2 is March,
        // because Calendar months count from zero.
        day.clear();
        day.set(2026, 2, dayOfMonth);
        DiaryData02 bp = new DiaryData02();
        bp.setDeviceID(serialNumber);
        bp.setDeviceType(2);
        // The type is stored as the ordinal of the enum constant.
        bp.setType(HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal());
        bp.setTime(day.getTimeInMillis());
        bp.setData(data);
        new DailyDataRepository(app).insertDiaryData(bp);

        SummaryViewModel summary = new SummaryViewModel(app);
        // Clones are passed so the methods cannot change the day used by later calls.
        summary.insertSummaryData(app, (Calendar) day.clone());
        return await(() -> {
            // getSummaryData is called again on each poll and its current value is read, until a
            // non-empty list appears.
            List<SummaryEntity> v = summary.getSummaryData(app, (Calendar) day.clone()).getValue();
            return v != null && !v.isEmpty() ? v : null;
        });
    }

    @Test
    public void summaryAndFamilyShareRowsAreReadBack() throws InterruptedException {
        List<SummaryEntity> rows = summaryOfBloodPressure("SNS", 5, "3c0000785048");
        assertNotNull(rows);
        assertEquals("SNS", rows.get(0).deviceId);
        // Summary values are stored as strings, so the average is compared as text.
        assertEquals("120", rows.get(0).systolicAvg);

        FamilyShareViewModel family = new FamilyShareViewModel(app);
        // Both rows belong to the user "me", and the read below expects two entries for that user.
        family.insertFamilyData(Arrays.asList(new FamilyShareEntity("me", "mum"), new FamilyShareEntity("me", "dad")), "me");
        List<FamilyShareEntity> shared = await(() -> {
            List<FamilyShareEntity> v = family.getFamilyData("me").getValue();
            return v != null && v.size() == 2 ? v : null;
        });
        assertNotNull(shared);
    }

    @Test
    public void theDiastolicAtTheHighestSystolicIsThatReadingsOwn() throws InterruptedException {
        // 110/90 at 01:00, then 120/80 at 02:00.
        List<SummaryEntity> rows = summaryOfBloodPressure("SNB", 6, "3c00006e5a48" + "780000785048");
        assertNotNull(rows);
        assertEquals("120", rows.get(0).systolicMax);
        // The diastolic comes from the same reading as the highest systolic, not the larger
        // diastolic of the other reading.
        assertEquals("80", rows.get(0).diaWhenSysMax);
    }
}
