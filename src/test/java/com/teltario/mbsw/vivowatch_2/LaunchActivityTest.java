package com.teltario.mbsw.vivowatch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void signedOutUserPastFirstUseOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        UserConfigs configs = UserConfigs.getInstance(app);
        configs.setAppFirstUse(false);
        configs.setAppIsLogin(false);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = null;
        // The loading work shows the logo for a moment on its own thread, then posts back.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(25);
        }
        assertNotNull("LaunchActivity opened nothing", next);
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainPageActivity.class, next).setup().get());
    }

    @Test
    public void signedInUserWithAnOldPrivacyVersionIsAskedToAgreeAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UserConfigs configs = UserConfigs.getInstance(app);
        configs.setAppFirstUse(false);
        configs.setAppIsLogin(true);
        configs.setStravaLogin(false);
        configs.setUserAgreePrivacyVersion(1);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog == null) Thread.sleep(25);
        }
        assertNotNull("no privacy dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_LAUNCH_UPDATE_PRIVACY, next.getStringExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG));
        assertNotNull(Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get());
    }

    @Test
    public void aStravaConsentLeavesTheAppPrivacyVersionAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs configs = UserConfigs.getInstance(app);
            configs.setAppFirstUse(false);
            configs.setAppIsLogin(true);
            configs.setUserCusId(cusId);
            configs.setUserTicket(server.issueTicket(cusId));
            configs.setStravaLogin(true);
            configs.setUserAgreePrivacyVersion(1);

            Robolectric.buildActivity(LaunchActivity.class).setup();
            assertTrue(StandInWatchLink.idleUntil(configs::getStravaUserAgreePrivacySuccess, 10_000));
            assertEquals(1, configs.getUserAgreePrivacyVersion());
            assertEquals(20210609, configs.getStravaUserAgreePrivacyVersion());
        } finally {
            server.stop();
        }
    }
}
