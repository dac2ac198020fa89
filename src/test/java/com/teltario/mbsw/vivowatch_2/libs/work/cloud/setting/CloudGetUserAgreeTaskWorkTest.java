/*
 * Posts a privacy agreement through CloudWorkManager_watch02 and reads it back with
 * CloudGetUserAgreeTaskWork against a CloudServerStandIn. setUp starts the server, creates an
 * account and stores its customer id and ticket in UserConfigs, where both the post and the read
 * find them. The read helper requires doInBackground to return true in both cases. The cases
 * differ only in getResult and getTokenResult.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.cloud.CloudWorkManager_watch02;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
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

import java.util.concurrent.atomic.AtomicReference;

/** The privacy agreement posted and read back as the launch reads it. */
@RunWith(RobolectricTestRunner.class)
public class CloudGetUserAgreeTaskWorkTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();
    private String cusId;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        // The account is created before any ticket, because issueTicket takes its customer id.
        cusId = server.addAccount("a@mail.example", "pw");
        UserConfigs configs = UserConfigs.getInstance(context);
        configs.setUserCusId(cusId);
        configs.setUserTicket(server.issueTicket(cusId));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the work off the main thread, as the launch's AsyncTask does. */
    private CloudGetUserAgreeTaskWork read() {
        CloudGetUserAgreeTaskWork work = new CloudGetUserAgreeTaskWork(context);
        AtomicReference<Object> done = new AtomicReference<>();
        new Thread(() -> done.set(work.doInBackground())).start();
        assertTrue(StandInWatchLink.waitForRealTime(() -> done.get() != null, 10_000));
        // Even the expired-ticket case must return true here; a rejected ticket shows up through
        // getTokenResult, not this value.
        assertEquals(true, done.get());
        return work;
    }

    @Test
    public void thePostedAgreementIsReadAtLaunch() {
        GsonUserAgree agree = new GsonUserAgree();
        agree.setCusID(cusId);
        agree.setPrivacyAgree("true");
        agree.setPrivacyVersion("3");
        agree.setModelName("VivoWatchBP");
        // The post completes before the read starts, so the read must see this agreement.
        assertTrue(CloudWorkManager_watch02.instance().setUserAgree(agree));

        CloudGetUserAgreeTaskWork work = read();

        assertEquals("3", ((GsonUserAgree) work.getResult()).getPrivacyVersion());
        // A valid ticket must leave the token error flag false.
        assertEquals(false, work.getTokenResult());
    }

    @Test
    public void anExpiredTicketIsReportedAsATokenError() {
        // A negative lifetime makes the ticket issued next already past its lifetime, and that
        // ticket replaces the one from setUp.
        server.ticketLifetimeMillis = -1;
        UserConfigs.getInstance(context).setUserTicket(server.issueTicket(cusId));

        CloudGetUserAgreeTaskWork work = read();

        // With the ticket rejected no agreement is produced, and the token flag is set instead.
        assertEquals(null, work.getResult());
        assertEquals(true, work.getTokenResult());
    }
}
