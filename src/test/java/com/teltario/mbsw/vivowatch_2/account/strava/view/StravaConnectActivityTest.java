package com.teltario.mbsw.vivowatch_2.account.strava.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Connect opens the Strava sign-in; a signed-in result turns the page into the disconnect page. */
@RunWith(RobolectricTestRunner.class)
public class StravaConnectActivityTest {
    @Test
    public void connectLeadsToSignInAndItsResultShowsDisconnect() {
        StravaConnectActivity activity = Robolectric.buildActivity(StravaConnectActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_connect_strava).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_disconnect_strava).getVisibility());

        activity.findViewById(R.id.btn_connect_strava).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StravaLoginActivity.class.getName(), started.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("is_strava_login", true));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_connect_strava).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_disconnect_strava).getVisibility());
    }
}
