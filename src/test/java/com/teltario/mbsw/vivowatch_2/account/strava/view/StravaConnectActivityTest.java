/*
 * Drives the Strava link flow through its two activities under Robolectric. The connect screen
 * starts the sign-in screen for a result. The test builds that screen from the started intent,
 * feeds its WebView client the redirect that carries a code, waits for it to finish and hands its
 * result back to the connect screen. A second test points the cloud address at a server that no
 * longer answers and expects the sign-in to finish with RESULT_CANCELED.
 */
package com.teltario.mbsw.vivowatch_2.account.strava.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Connect opens the Strava sign-in; the code its page redirects with is exchanged for a token, the
 * link stored in the cloud, and the page turns into the disconnect page.
 */
@RunWith(RobolectricTestRunner.class)
public class StravaConnectActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectLeadsToSignInAndItsCodeLinksTheAccount() throws Exception {
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs configs = UserConfigs.getInstance();
            configs.setUserCusId(cusId);
            configs.setUserTicket(server.issueTicket(cusId));
            StravaConnectActivity activity = Robolectric.buildActivity(StravaConnectActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_connect_strava).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_disconnect_strava).getVisibility());

            // The click only records the started intent; the sign-in screen is not launched, so
            // the test builds it from that intent.
            activity.findViewById(R.id.btn_connect_strava).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(StravaLoginActivity.class.getName(), started.intent.getComponent().getClassName());
            StravaLoginActivity login = Robolectric.buildActivity(StravaLoginActivity.class, started.intent).setup().get();
            // Strava's sign-in page redirects with a code.
            WebView page = login.findViewById(R.id.webView);
            // Calls the client's URL hook directly, as the WebView would when the sign-in page
            // redirects.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "https://api.wearcloud.example/exchange_token?state=&code=c0de&scope=read,activity:write");

            // isFinishing is polled for up to 20 seconds of real time rather than checked once,
            // since the exchange completes after this call.
            assertTrue(StandInWatchLink.waitForRealTime(login::isFinishing, 20_000));
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertTrue(configs.getStravaLogin());
            // The result is not passed back by itself, so the login's result intent is delivered
            // to the connect screen by hand.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
            // After the link, the connect button is INVISIBLE rather than GONE, while the
            // disconnect button shows.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_connect_strava).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_disconnect_strava).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCodeExchangeThatCannotReachTheServerEndsTheSignInWithAFailure() throws Exception {
        // The server's address is known, but nothing answers there any more.
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        // start returns the server's address; stopping at once leaves an address where nothing
        // answers.
        String url = server.start();
        server.stop();
        System.setProperty("cloud.server", url);
        try {
            StravaLoginActivity login = Robolectric.buildActivity(StravaLoginActivity.class).setup().get();
            WebView page = login.findViewById(R.id.webView);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "https://api.wearcloud.example/exchange_token?state=&code=c0de&scope=read,activity:write");

            assertTrue(StandInWatchLink.waitForRealTime(login::isFinishing, 20_000));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        } finally {
            // Cleared in finally so that later tests in the same JVM do not inherit the dead
            // address.
            System.clearProperty("cloud.server");
        }
    }
}
