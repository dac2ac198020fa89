/*
 * Tests the profile page. The first test connects a watch, starts a cloud server in a temporary
 * folder with one account and logs UserConfigs into it. It waits for the page's opening commands
 * to drain, clears the watch's user info, renames and saves. It then waits for user info on the
 * watch and the new nickname in the cloud profile record, and checks the saved name. The second
 * test picks a systolic maximum on a first-use run and checks that it is saved. tearDown stops any
 * started server.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A profile edit is sent to the watch, kept once the watch takes it, and posted to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SetProfileActivityTest {
    /**
     * Each test gets a new folder for the server's storage, removed afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;

    @After
    public void tearDown() {
        // Null when a test never started a server, as in the blood-pressure test.
        if (server != null) server.stop();
    }

    @Test
    public void aSavedProfileReachesTheWatchAndTheCloud() throws Exception {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // The save runs after the initial sync has ended, so the sync's traffic doesn't overlap
        // it.
        assertTrue(StandInWatchLink.waitForRealTime(() -> !BleStatus.getInstance().isBleSyncing(), 10_000));
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        String cusId = server.addAccount("a@mail.example", "pw");
        UserConfigs configs = UserConfigs.getInstance();
        // Not first use, logged in, with the account's id and a server-issued ticket: the state
        // under which this test expects the save to be posted.
        configs.setAppFirstUse(false);
        configs.setAppIsLogin(true);
        configs.setUserCusId(cusId);
        configs.setUserTicket(server.issueTicket(cusId));
        // A new account: the page reuses the (empty) picture address of the cloud's profile record.
        List<JSONObject> cloud = server.stored(cusId, "com.teltario.user.profile");

        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        // Editing waits for the queue to empty, so commands from the page's start can't refill
        // userInfo after it is cleared.
        assertTrue(StandInWatchLink.waitForRealTime(() -> CommandQueue.getInstance().getTaskSize() == 0, 10_000));
        // Cleared so that userInfo becoming non-empty shows the save's command arrived.
        watch.userInfo.clear();
        ((EditText) activity.findViewById(R.id.user_name)).setText("Ann");
        activity.findViewById(R.id.save_button).performClick();

        assertTrue("sent to the watch", StandInWatchLink.waitForRealTime(() -> !watch.userInfo.isEmpty(), 10_000));
        // cloud is the server's list read on every try, so the record posted after the save
        // appears at index 0 without fetching it again.
        assertTrue("posted", StandInWatchLink.waitForRealTime(() -> "Ann".equals(cloud.get(0).optString("NickName")), 10_000));
        // The posted picture address stays empty, as read from the new account's record.
        assertEquals("", cloud.get(0).getString("Pic"));
        assertEquals("Ann", configs.getUserProfileName());
    }

    @Test
    public void anEditedBloodPressureRangeIsKeptOnSave() {
        UserConfigs configs = UserConfigs.getInstance();
        configs.setAppFirstUse(true);
        // This first-use run connects no watch and logs into nothing; only the locally saved range
        // is checked.
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        activity.findViewById(R.id.bp_sys_value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.max_value_picker)).setValue(140);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the new maximum is on the page before Save
        // reads it.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.save_button).performClick();
        // 140 was set on the maximum picker, so the saved systolic maximum must be exactly 140.
        assertEquals(140, configs.getWatchParamBloodPressureSysRange_Max());
    }
}
