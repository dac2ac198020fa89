/*
 * Uploads two historic records to a CloudServerStandIn through CloudApiConnector, then runs
 * CloudSelectDateSyncTaskWork for one chosen day. It checks that only that day's record lands in
 * the local database. The work takes an Activity as its context and needs the customer id and
 * ticket stored in UserConfigs. It runs through SerialTaskManager, and the test treats its leaving
 * the default EventBus as the sign that it has finished.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.HistoricData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** A chosen day's records downloaded from the cloud into the database, as the history screens start it. */
@RunWith(RobolectricTestRunner.class)
public class CloudSelectDateSyncTaskWorkTest {
    private static final long DAY = 1714521600000L; // 2024-05-01 00:00 UTC
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * uploadHistoricData answers through a callback, so the status is kept in an AtomicReference
     * and polled for ten seconds. Only its arrival is checked, not its value.
     */
    private void upload(String ticket, String cusId, long millis) {
        AtomicReference<String> status = new AtomicReference<>();
        // Both the formatted time and the zone argument use UTC, so the stored start time matches
        // the millis value the test compares later.
        new CloudApiConnector().uploadHistoricData(ticket, new HistoricData(cusId, "HC-A05", "watch", "SN9",
                FormTransformation.getCloudDateFormat(millis, "UTC"), "UTC", "AAEC", "", "0x94", "1.0", "2.0"),
                (s, body) -> {
                    status.set(s);
                    return kotlin.Unit.INSTANCE;
                });
        assertTrue(StandInWatchLink.waitForRealTime(() -> status.get() != null, 10_000));
    }

    @Test
    public void theChosenDayIsDownloadedIntoTheDatabase() throws Exception {
        String cusId = server.addAccount("a@mail.example", "pw");
        String ticket = server.issueTicket(cusId);
        UserConfigs configs = UserConfigs.getInstance();
        configs.setUserCusId(cusId);
        configs.setUserTicket(ticket);
        // Eight hours into the chosen day, so this record belongs to the requested day.
        upload(ticket, cusId, DAY + 8 * 3600000L);
        // Two days later, outside the requested day, so a correct download leaves it out.
        upload(ticket, cusId, DAY + 2 * 86400000L);
        // A real created-and-resumed Activity is needed because the work is constructed with one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CloudSelectDateSyncTaskWork work = new CloudSelectDateSyncTaskWork(activity);
        ArrayList<Long> days = new ArrayList<>();
        days.add(DAY);
        work.setParam(cusId, days);
        // This returns before the download is done; the wait below polls for the work to
        // unregister from EventBus.
        SerialTaskManager.getInstance().execute(work);

        DailyDataRepository repository = new DailyDataRepository(activity);
        assertTrue(StandInWatchLink.waitForRealTime(() -> !EventBus.getDefault().isRegistered(work), 20_000));
        // The query spans every time for the uploaded serial. A single row therefore shows the
        // other day was never downloaded, not merely filtered out by the query.
        RawHistoric[] stored = repository.queryRawHistoricEntityByTimeAndId("SN9", 0L, Long.MAX_VALUE);
        assertEquals(1, stored.length);
        // The start time must come back exactly, eight hours after DAY.
        assertEquals(DAY + 8 * 3600000L, stored[0].getStartTime());
    }
}
