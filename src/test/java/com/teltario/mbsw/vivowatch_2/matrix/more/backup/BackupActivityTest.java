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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signed out: no last backup time, the switch row sets the backup way, the button leads to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Test
    public void autoBackupSwitchAndSignInWhenSignedOut() {
        UserConfigs.getInstance().setAppIsLogin(false);
        UserConfigs.getInstance().setUserTicket("");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals("--", ((TextView) activity.findViewById(R.id.last_upload_value_text)).getText().toString());

        activity.findViewById(R.id.switch_layout).performClick();
        assertEquals(0, UserConfigs.getInstance().getCloudBackupWay());
        activity.findViewById(R.id.switch_layout).performClick();
        assertEquals(1, UserConfigs.getInstance().getCloudBackupWay());

        activity.findViewById(R.id.log_out_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP, next.getStringExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG));
        assertTrue(activity.isFinishing());
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backupNowUploadsThePendingRecords() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs configs = UserConfigs.getInstance();
            configs.setAppIsLogin(true);
            configs.setUserCusId(cusId);
            configs.setUserTicket(server.issueTicket(cusId));
            configs.setPairedWatchSerialNumber("BK1");
            DailyDataRepository repository = new DailyDataRepository(app);
            repository.insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", "BK1", 3600000L,
                    "+00:00", "AAEC", "", "0x94", "1.0", "2.0", false, false));

            BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
            activity.findViewById(R.id.backup_button).performClick();

            assertTrue(StandInWatchLink.waitFor(() -> server.stored(cusId, "HISTORIC").size() == 1, 20_000));
            assertTrue(StandInWatchLink.waitFor(() -> {
                RawHistoric[] uploaded = repository.queryRawHistoricEntityByUploadCondition("BK1", true);
                return uploaded != null && uploaded.length == 1;
            }, 10_000));
        } finally {
            server.stop();
        }
    }
}
