/*
 * Runs CloudBackupWorker through WorkManager against a CloudServerStandIn started in a temporary
 * folder. It then checks what the server stored and whether the local RawHistoric row counts as
 * uploaded. setUp starts the server and sets WorkManager up afresh for each test. The backup
 * helpers enqueue a one-time request with the customer id and ticket as input and poll its
 * WorkInfo until a caller-given condition holds. The cases are a successful upload, a missing
 * account and a failed upload that leaves the work queued for a retry.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The backup as BackupActivity and the after-sync path enqueue it: the watch's new records go up once. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupWorkerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        // WorkManager.initialize throws if an instance already exists, so the delegate is cleared
        // first to allow a fresh set-up in each test.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WorkInfo.State backup(String cusId, String ticket) throws Exception {
        // Done means the work has left both ENQUEUED and RUNNING. A retry that returns to ENQUEUED
        // would keep this waiting until the timeout, which is why the retry test passes its own
        // condition.
        return backup(cusId, ticket, info -> info.getState() != WorkInfo.State.ENQUEUED && info.getState() != WorkInfo.State.RUNNING).getState();
    }

    /**
     * The input keys are the names the worker reads from its Data; an empty customer id and ticket
     * are passed as they are.
     */
    private WorkInfo backup(String cusId, String ticket, java.util.function.Predicate<WorkInfo> done) throws Exception {
        Data input = new Data.Builder().putString("CUS_ID", cusId).putString("TICKET", ticket)
                .putBoolean("IS_AUTO_BACKUP", false).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CloudBackupWorker.class).setInputData(input).build();
        WorkManager.getInstance(app).enqueue(request);
        UUID id = request.getId();
        // WorkInfo comes through a future. Any exception while reading it counts as not done yet,
        // and after twenty seconds the assertion fails.
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            try {
                WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(id).get();
                return info != null && done.test(info);
            } catch (Exception e) {
                return false;
            }
        }, 20_000));
        // Read once more, so the returned info reflects the state that met the condition or a
        // later one.
        return WorkManager.getInstance(app).getWorkInfoById(id).get();
    }

    @Test
    public void newRecordsAreUploadedAndMarked() throws Exception {
        String cusId = server.addAccount("a@mail.example", "pw");
        UserConfigs.getInstance(app).setPairedWatchSerialNumber("SN1");
        DailyDataRepository repository = new DailyDataRepository(app);
        // Its serial matches the paired serial set just above. The retry test shows such a row
        // counts as not uploaded until a backup succeeds.
        repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "SN1", 3600000L,
                "+00:00", "AAEC", "", "0x94", "1.0", "2.0", false, false));

        assertEquals(WorkInfo.State.SUCCEEDED, backup(cusId, server.issueTicket(cusId)));

        assertEquals(1, server.stored(cusId, "HISTORIC").size());
        // After success the same single row is returned by the query for uploaded rows.
        assertEquals(1, repository.queryRawHistoricEntityByUploadCondition("SN1", true).length);
    }

    @Test
    public void withoutAnAccountTheBackupFails() throws Exception {
        // An empty customer id and ticket make the work end FAILED rather than retry, which meets
        // the default done-condition.
        assertEquals(WorkInfo.State.FAILED, backup("", ""));
    }

    @Test
    public void aFailedUploadStaysUnmarkedAndTheBackupIsRetried() throws Exception {
        String cusId = server.addAccount("a@mail.example", "pw");
        UserConfigs.getInstance(app).setPairedWatchSerialNumber("SN1");
        DailyDataRepository repository = new DailyDataRepository(app);
        repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "SN1", 3600000L,
                "+00:00", "AAEC", "", "0x94", "1.0", "2.0", false, false));
        // The server rejects the next request once, and the test expects the worker to answer with
        // a retry.
        server.failNext = 1;

        // A retry puts the work back to ENQUEUED after one attempt, so the condition waits for
        // exactly that instead of a finished state.
        WorkInfo info = backup(cusId, server.issueTicket(cusId),
                i -> i.getRunAttemptCount() == 1 && i.getState() == WorkInfo.State.ENQUEUED);

        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(0, server.stored(cusId, "HISTORIC").size());
        // The failed attempt must leave the row in the not-uploaded set, so a later run uploads it
        // again.
        assertEquals(1, repository.queryRawHistoricEntityByUploadCondition("SN1", false).length);
    }
}
