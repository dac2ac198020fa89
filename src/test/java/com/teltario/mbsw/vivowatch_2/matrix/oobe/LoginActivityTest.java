package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.EnterPage;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-in from the login screen, against the account service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;
    private String cusId;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        cusId = server.addAccount("a@mail.example", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity signIn(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_TOKEN_REFRESH());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editTextAccount)).setText("a@mail.example");
        ((EditText) activity.findViewById(R.id.editTextCypher)).setText(password);
        activity.findViewById(R.id.log_in_button).performClick();
        return activity;
    }

    @Test
    public void signInSavesTheAccountAndPostsTheAgreement() {
        LoginActivity activity = signIn("secret");

        assertTrue(StandInWatchLink.waitFor(activity::isFinishing, 10_000));
        UserConfigs configs = UserConfigs.getInstance();
        assertEquals(cusId, configs.getUserCudId());
        assertEquals(20210322, configs.getUserAgreePrivacyVersion());
    }

    @Test
    public void aWrongPasswordShowsTheLoginFailure() {
        LoginActivity activity = signIn("wrong");

        assertTrue(StandInWatchLink.waitFor(() -> ShadowToast.getLatestToast() != null, 10_000));
        assertEquals(activity.getString(R.string.aocc_login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
