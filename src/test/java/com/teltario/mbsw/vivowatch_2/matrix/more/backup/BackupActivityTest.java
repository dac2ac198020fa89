package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signed out: no last backup time, the switch row sets the backup way, the button leads to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    @Test
    public void autoBackupSwitchAndSignInWhenSignedOut() {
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
}
