/*
 * Checks the launch-time ticket refresh against a local test server: a live ticket is replaced and
 * a server error keeps the user logged in, while an expired ticket ends in a forced logout. Each
 * test starts from an account whose customer id and fresh ticket are stored in UserConfigs, with
 * the logout flag cleared.
 */
package com.teltario.mbsw.vivowatch_2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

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

import java.util.concurrent.atomic.AtomicReference;

/** The launch's ticket refresh and the forced logout it sets, as LaunchActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class AsusTokenHelperTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();
    private UserConfigs configs;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        String cusId = server.addAccount("a@mail.example", "pw");
        configs = UserConfigs.getInstance(context);
        configs.setUserCusId(cusId);
        configs.setUserTicket(server.issueTicket(cusId));
        configs.setForceLogout(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean refresh() {
        // Holds null until the callback runs, which is how the wait below tells a finished refresh
        // from a pending one; the callback sets the forced-logout flag itself when told to log
        // out.
        AtomicReference<Boolean> logout = new AtomicReference<>();
        new AsusTokenHelper(context).refreshToken(isLogout -> {
            if (isLogout) AccountHelper.setForcedLogout(context);
            logout.set(isLogout);
        });
        assertTrue(StandInWatchLink.waitForRealTime(() -> logout.get() != null, 10_000));
        return logout.get();
    }

    @Test
    public void aLiveTicketIsRenewed() {
        String old = configs.getUserTicket();

        assertFalse(refresh());
        assertNotEquals(old, configs.getUserTicket());
        assertFalse(AccountHelper.isForcedLogout(context));
    }

    @Test
    public void anExpiredTicketForcesLogoutButAServerErrorDoesNot() {
        // Makes the next server request fail; the refresh must not report a logout for it.
        server.failNext = 1;
        assertFalse(refresh());

        // A negative lifetime gives the newly issued ticket an expiry that has already passed.
        server.ticketLifetimeMillis = -1;
        configs.setUserTicket(server.issueTicket(configs.getUserCudId()));
        assertTrue(refresh());
        assertTrue(AccountHelper.isForcedLogout(context));
    }
}
