/*
 * Robolectric tests of BackupActivity. The first runs while signed out and checks the last-backup
 * text, the backup-way switch and the sign-in redirect. The second runs a CloudServerStandIn
 * rooted in a temporary folder, signs in to it and seeds watch, handwriting and cycle data. It
 * presses backup twice and checks that each record kind is stored once. It then deletes the
 * handwriting rows and runs CloudSelectDateSyncTaskWork to download them back. Completion is
 * observed through CloudBackupStatus notifications and EventBus registration.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;

import com.teltario.mbsw.vivowatch_2.Host;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.RawSleepEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupStatus;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudSelectDateSyncTaskWork;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/** Signed out: no last backup time, the switch row sets the backup way, the button leads to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Test
    public void autoBackupSwitchAndSignInWhenSignedOut() {
        UserConfigs.getInstance().setAppIsLogin(false);
        // Both the login flag and the ticket are cleared so the page takes its signed-out path.
        UserConfigs.getInstance().setUserTicket("");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // Signed out, with no backup on record, the last upload value shows "--".
        assertEquals("--", ((TextView) activity.findViewById(R.id.last_upload_value_text)).getText().toString());

        activity.findViewById(R.id.switch_layout).performClick();
        assertEquals(0, UserConfigs.getInstance().getCloudBackupWay());
        activity.findViewById(R.id.switch_layout).performClick();
        // Two clicks show that the row flips the stored backup way from 1 to 0 and back again.
        assertEquals(1, UserConfigs.getInstance().getCloudBackupWay());

        // While signed out, this button leads to PrivacyPolicyActivity tagged for backup login and
        // closes the backup page.
        activity.findViewById(R.id.log_out_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP, next.getStringExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG));
        assertTrue(activity.isFinishing());
    }

    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so server data never
     * carries over between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backupNowUploadsEachPendingRecordOnceAndTheDownloadBringsTheReadingsBack() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs configs = UserConfigs.getInstance();
            configs.setAppIsLogin(true);
            configs.setUserCusId(cusId);
            // The login flag, customer id and a ticket issued by the server for that id are all
            // set, so backup runs as this account.
            configs.setUserTicket(server.issueTicket(cusId));
            // The serial matches the device field of every seeded row and the later queries for
            // "BK1".
            configs.setPairedWatchSerialNumber("BK1");
            DailyDataRepository repository = new DailyDataRepository(app);
            // The historic row is seeded not yet uploaded; the later query for uploaded rows
            // expects it to appear exactly once.
            repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "BK1", 3600000L,
                    "+00:00", "AAEC", "", "0x94", "1.0", "2.0", false, false));
            repository.insertRawSleepEntity(new RawSleepEntity("HC-A05", "watch", "BK1", 7200000L, 28800000L,
                    "+00:00", "AAEC", "", "0x90", "1.0", "2.0", false));
            // Yesterday noon's blood pressure, glucose and weight, as the editors store them.
            Calendar day = Calendar.getInstance();
            // This gives yesterday at local midnight. On the 1st of a month the lenient Calendar
            // rolls day 0 back to the previous month's last day.
            day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            // 12 × 3,600,000 = 43,200,000 ms after midnight, so noon.
            long noon = day.getTimeInMillis() + 12 * 3600000L;
            String t = String.valueOf(noon);
            String[] entries = {JsonBloodPressure.createJson("128", "84", "70", t, t, ""),
                    JsonBloodGlucose.createJson("105", t, t, "2", ""), JsonWeight.createJson("70.5", "20", "22", t, t, "")};
            HandwritingRepository handwriting = new HandwritingRepository(app);
            // Type indices 0, 1 and 2 follow the order of `entries` (blood pressure, glucose,
            // weight) and are queried the same way after the download.
            for (int type = 0; type < 3; type++) {
                HandwritingData row = new HandwritingData(noon, entries[type], false, false, false);
                row.setDeviceID("BK1");
                row.setDeviceType(0);
                row.setType(type);
                handwriting.insertHandwritingData(row);
            }
            // A 28-day cycle of 5 days that last began on 2024/5/1, as the cycle screens keep it.
            HealthDataRepository health = new HealthDataRepository(app);
            health.insertWomanSettingsEntity(Collections.singletonList(new WomanSettingsEntity(1, "1", "28", "5",
                    "2024/5/1", "0", "- -", "0", "- -", "0", "- -", "9:00")), 1);
            health.insertWomanTrackEntity(Collections.singletonList(new WomanTrackEntity("1", "20240501")), "1");
            // Backup reads the cycle data through these LiveData values, so it waits until both
            // hold something.
            assertTrue(StandInWatchLink.waitForRealTime(() -> health.getWomanSettingsEntity().getValue() != null
                    && health.getWomanTrackEntity().getValue() != null, 10_000));

            AtomicInteger runs = new AtomicInteger();
            // The observer is passed whether a backup is running; only false, a finished run, adds
            // 1 to the count.
            Observer finished = (o, backingUp) -> runs.addAndGet((Boolean) backingUp ? 0 : 1);
            CloudBackupStatus.getInstance().addObserver(finished);
            BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
            activity.findViewById(R.id.backup_button).performClick();

            // Exactly one HISTORIC record on the server, with no duplicate from a retry.
            assertTrue(StandInWatchLink.waitForRealTime(() -> server.stored(cusId, "HISTORIC").size() == 1, 20_000));
            assertTrue(StandInWatchLink.waitForRealTime(() -> {
                // The local row must also be flagged as uploaded, which is what keeps it out of
                // the second backup.
                RawHistoric[] uploaded = repository.queryRawHistoricEntityByUploadCondition("BK1", true);
                return uploaded != null && uploaded.length == 1;
            }, 10_000));
            // In the form the restore reads back.
            assertTrue(StandInWatchLink.waitForRealTime(() -> server.stored(cusId, "woman").size() == 1, 10_000));
            JSONObject woman = server.stored(cusId, "woman").get(0);
            Calendar may1 = Calendar.getInstance();
            may1.clear();
            may1.set(2024, Calendar.MAY, 1);
            // The settings' "28" comes out as menstrual_period and "5" as menstrual_cycle.
            assertEquals(28, woman.getInt("menstrual_period"));
            assertEquals(5, woman.getInt("menstrual_cycle"));
            // Dates are sent in seconds. `clear()` zeroes every field, so this is May 1 2024 at
            // local midnight, divided by 1000.
            assertEquals(may1.getTimeInMillis() / 1000, woman.getLong("last_menstrual_period"));
            assertEquals(may1.getTimeInMillis() / 1000, woman.getJSONArray("menstrual_date_list").getLong(0));

            // A second backup sends nothing new.
            assertTrue(StandInWatchLink.idleUntil(() -> runs.get() == 1, 20_000));
            activity.findViewById(R.id.backup_button).performClick();
            assertTrue(StandInWatchLink.idleUntil(() -> runs.get() == 2, 20_000));
            CloudBackupStatus.getInstance().deleteObserver(finished);
            // After the second run every kind still holds one record, so nothing was sent again.
            for (String kind : new String[]{"HISTORIC", "SLEEP_SUMMARY", "BLOOD_PRESSURE", "GLUCOSE", "WEIGHT"}) {
                assertEquals(kind, 1, server.stored(cusId, kind).size());
            }

            // Cleared here, the readings come back with the day's download.
            for (int type = 0; type < 3; type++) {
                // Deleting the rows makes the download the only way they can come back.
                handwriting.deleteDataFromHandwritingData("BK1", type, noon);
            }
            CloudSelectDateSyncTaskWork download = new CloudSelectDateSyncTaskWork(activity);
            // The single date is yesterday's midnight, the day that holds the noon readings.
            download.setParam(cusId, new ArrayList<>(Collections.singletonList(day.getTimeInMillis())));
            SerialTaskManager.getInstance().execute(download);
            // The download counts as done once the task is no longer registered on the default
            // EventBus.
            assertTrue(StandInWatchLink.idleUntil(() -> !EventBus.getDefault().isRegistered(download), 20_000));
            // The range [noon, noon + 1) matches only rows stamped exactly at noon.
            assertEquals("128", new JsonBloodPressure(handwriting.queryHandwritingDataByTypeAndTimeRange(0, noon, noon + 1)[0].getData()).getSystolic());
            JsonBloodGlucose glucose = new JsonBloodGlucose(handwriting.queryHandwritingDataByTypeAndTimeRange(1, noon, noon + 1)[0].getData());
            // Glucose value, period "2" and date are joined into one string, so one assertion
            // checks all three round-tripped.
            assertEquals("105 2 " + t, glucose.getBloodGlucose() + " " + glucose.getPeriod() + " " + glucose.getDate());
            assertEquals("70.5", new JsonWeight(handwriting.queryHandwritingDataByTypeAndTimeRange(2, noon, noon + 1)[0].getData()).getWeight());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
