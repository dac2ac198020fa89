/*
 * Runs the login screen against a CloudServerStandIn account server that is started fresh for each
 * test in a temporary folder, with one account added before each test. open() clears the stored
 * cusId and launches LoginActivity with the token-refresh entry tag. signIn() fills the account
 * and password fields and clicks log in. The tests wait in real time for the server round trips to
 * end, then check the saved account, the failure toast, the screen left open when the agreement
 * request cannot connect, and the Facebook and Google paths, including registration of an unknown
 * Google user.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.teltario.healthConnect.dataParser.CloudDataUtils;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.account.FBEvent;
import com.teltario.mbsw.vivowatch_2.account.OpenIDData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.EnterPage;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-in from the login screen, against the account service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it after, so the server's files never
     * carry over between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;
    private String cusId;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, rooted in the temporary folder, so accounts added in one
        // test are not seen in another.
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
        // Keeps the id the server gave this account, so tests can compare it with the id the app
        // saves after sign-in.
        cusId = server.addAccount("a@mail.example", "secret");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so the server is always stopped.
        server.stop();
    }

    private LoginActivity open() {
        // Clearing the saved cusId first makes the later equality checks prove that the id came
        // from this sign-in and not from an earlier test.
        UserConfigs.getInstance().setUserCusId("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_TOKEN_REFRESH());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private LoginActivity signIn(String password) {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.editTextAccount)).setText("a@mail.example");
        ((EditText) activity.findViewById(R.id.editTextCypher)).setText(password);
        activity.findViewById(R.id.log_in_button).performClick();
        return activity;
    }

    @Test
    public void signInSavesTheAccountAndPostsTheAgreement() {
        LoginActivity activity = signIn("secret");

        // Sign-in does not finish within the click, so the test polls in real time, up to 10 000
        // ms, until the activity is finishing.
        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 10_000));
        UserConfigs configs = UserConfigs.getInstance();
        // The saved id must equal the one addAccount returned for this account.
        assertEquals(cusId, configs.getUserCudId());
        // The agreement posted after sign-in leaves this exact privacy version stored.
        assertEquals(20210322, configs.getUserAgreePrivacyVersion());
    }

    @Test
    public void aWrongPasswordShowsTheLoginFailure() {
        LoginActivity activity = signIn("wrong");

        // A failed login shows a toast and does not finish the screen, so the test waits for any
        // toast and then checks its text.
        assertTrue(StandInWatchLink.waitForRealTime(() -> ShadowToast.getLatestToast() != null, 10_000));
        assertEquals(activity.getString(R.string.aocc_login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anUnreachableAgreementServiceLeavesTheScreenOpen() {
        LoginActivity activity = open();
        // Points CloudDataUtils.SERVER_PROPERTY away from the running server, at a local port, so
        // the agreement request below cannot reach the account service.
        System.setProperty(CloudDataUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        // What a registration that returns RESULT_OK leads to: the agreement is posted.
        activity.onActivityResult(9002, Activity.RESULT_OK, null);

        // The failed request logs "status: null". Waiting for that exact log line shows the
        // request has run to its end before the test checks that the activity is still open.
        assertTrue(StandInWatchLink.waitForRealTime(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("status: null")), 10_000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookSignInLogsInByOpenId() throws Exception {
        // Links this open id to the existing account, so the Facebook login below is matched to
        // cusId and not treated as a new user.
        server.linkOpenId("a@mail.example", "fb-42", "FB");
        LoginActivity activity = open();
        // The SDK's own requests go to a domain that never resolves, not to Facebook's hosts.
        FacebookSdk.setFacebookDomain("invalid");

        // The Facebook button only starts the SDK's FacebookActivity for a result. That activity
        // is never completed here; the event below takes its place.
        activity.findViewById(R.id.layout_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // What FBLoginHelper posts once the Facebook login and its profile request return.
        FBEvent event = new FBEvent();
        event.setOpenIDData(new OpenIDData("a@mail.example", "fb-42", "Ann", "FB"));
        // LoginActivity picks the event up from the default EventBus and logs in with the open id
        // linked above, so the saved id must equal cusId.
        EventBus.getDefault().post(event);

        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 10_000));
        assertEquals(cusId, UserConfigs.getInstance().getUserCudId());
    }

    @Test
    public void aNewGoogleUserIsRegisteredThenLoggedIn() throws Exception {
        LoginActivity activity = open();
        activity.findViewById(R.id.layout_google).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account is built from a JSON string with id "g-7". That same id must come back in
        // the registration intent checked below.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-7").put("email", "g@mail.example")
                .put("displayName", "Gee").put("expirationTime", "99999999999").put("obfuscatedIdentifier", "x")
                .put("grantedScopes", new org.json.JSONArray()).toString());
        // Delivers the sign-in result back to LoginActivity with the account and a success status
        // in the extras, as the Google sign-in screen would return them.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        // Unknown to the account service: registration opens with what Google gave.
        assertTrue(StandInWatchLink.waitForRealTime(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10_000));
        // The registration intent must carry the Google id under the open-id register key.
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("g-7", register.getStringExtra(RegisterActivity.openIDRegisterKey.getOPENID_REGISTER_ID()));
        // The registration page is built from that same intent, so its next button registers with
        // the data Google gave.
        RegisterActivity registration = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        registration.findViewById(R.id.btnAsusRegisterNext).performClick();
        assertTrue(StandInWatchLink.waitForRealTime(registration::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // RegisterActivity ended with RESULT_OK. Passing that back to LoginActivity leads it to
        // log the new user in, which the waits below confirm.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, null);

        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 10_000));
        assertEquals("g@mail.example", UserConfigs.getInstance().getUserAccount());
        // The new account's id comes from the server; the test checks only that it starts with
        // "C".
        assertTrue(UserConfigs.getInstance().getUserCudId().startsWith("C"));
    }
}
