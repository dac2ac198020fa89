/*
 * Checks registration through an open id against a CloudServerStandIn account server started for
 * each test. The four open-id extras supply the account details up front. Picking Germany through
 * SelectCountryActivity shows the birthday row. A birthday ten years back then makes the server
 * refuse the account with the age message, and the page stays open.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Registration's country choice and the age rule the account service applies to EU countries. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEuUserUnder16IsRefusedWithTheAgeMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.openIDRegisterKey.getOPENID_REGISTER_EMAIL(), "k@mail.example")
                .putExtra(RegisterActivity.openIDRegisterKey.getOPENID_REGISTER_ID(), "g-9")
                .putExtra(RegisterActivity.openIDRegisterKey.getOPENID_REGISTER_TYPE(), "GM")
                .putExtra(RegisterActivity.openIDRegisterKey.getOPENID_REGISTER_NAME(), "Kid");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        // Germany, picked from the country list, asks for the birthday.
        activity.findViewById(R.id.rlCountryView).performClick();
        // The country row starts SelectCountryActivity for a result. The test builds that activity
        // from the same intent and returns its result by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        RecyclerView list = select.findViewById(R.id.lv_countryName);
        // The list is measured and laid out at 480 by 800 by hand, so
        // findViewHolderForAdapterPosition has bound holders to return; before any layout, it
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 2 is the row whose choice the assertion below expects to read Germany.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(select.isFinishing());
        // Hands the picker's result code and data back to the registration page, as the system
        // would on return.
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.tvChosenCountry)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBirthView).getVisibility());

        activity.findViewById(R.id.rlBirthView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1st, ten years before the current year, gives an age of exactly 10 whatever
        // today's date is, below the limit of 16.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work, so the chosen date is in place before next is clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnAsusRegisterNext).performClick();

        // The refusal comes back from the server, so the test waits for an AlertDialog that is not
        // the date picker. A DatePickerDialog is itself an AlertDialog, so the type check alone
        // would match it.
        assertTrue(StandInWatchLink.waitForRealTime(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog), 10_000));
        // Runs any work still pending on the main looper before the dialog's message is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.acc_age_requirement),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(!activity.isFinishing());
    }
}
