/*
 * Checks that CloudGetDeviceAdminTaskWork reads the watches bound to an account from the server
 * and exposes them as GsonDeviceAdmin objects. The test seeds the server's DEVICE_ADMIN store
 * directly and sets the customer id and ticket the work reads from UserConfigs. It then runs
 * doInBackground on a separate thread and polls its return value. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonDeviceAdmin;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The watches bound to the account, read from the cloud's device list. */
@RunWith(RobolectricTestRunner.class)
public class CloudGetDeviceAdminTaskWorkTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void theAccountsWatchesAreRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs.getInstance().setUserCusId(cusId);
            UserConfigs.getInstance().setUserTicket(server.issueTicket(cusId));
            // The JSON field DeviceName is read back through getDeviceUUID, so this row also
            // checks that mapping.
            server.stored(cusId, "DEVICE_ADMIN").add(new JSONObject().put("CusID", cusId).put("DeviceName", "SN9").put("ModelName", "HC-A05"));

            CloudGetDeviceAdminTaskWork work = new CloudGetDeviceAdminTaskWork(context);
            AtomicReference<Object> done = new AtomicReference<>();
            // doInBackground runs off the test thread; the reference stays null until it returns,
            // which is what the wait polls.
            new Thread(() -> done.set(work.doInBackground())).start();
            assertTrue(StandInWatchLink.waitForRealTime(() -> done.get() != null, 10_000));

            assertEquals(true, done.get());
            // getResult is typed as Object, hence the unchecked cast allowed by the annotation on
            // the method.
            List<GsonDeviceAdmin> devices = (List<GsonDeviceAdmin>) work.getResult();
            assertEquals(1, devices.size());
            assertEquals("SN9", devices.get(0).getDeviceUUID());
            assertEquals("HC-A05", devices.get(0).getModelName());
        } finally {
            server.stop();
        }
    }
}
