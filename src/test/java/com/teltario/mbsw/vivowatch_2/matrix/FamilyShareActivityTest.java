/*
 * Drives the family-share screens with Robolectric against a server object that each test builds
 * on a fresh temporary folder, starts, and stops afterwards. openAs logs an account in through the
 * UserConfigs singleton, using a ticket the server issues, and then sets up a new
 * FamilyShareActivity, so each screen reads whichever account was set last. The first test walks
 * through inviting, accepting and reading the contact's records across several screen instances.
 * The second checks that an invitation answered after its screen was destroyed is still shown when
 * the screen reopens, and that no uncaught exception reaches the test thread.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Family share: one user invites another, who accepts; the first then reads the other's records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FamilyShareActivityTest.RealTabHost.class, FamilyShareActivityTest.RealTabSpec.class})
public class FamilyShareActivityTest {
    /** The friend and authorization tabs run TabHost's own code; Robolectric's stock shadow keeps no tab views. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow for TabSpec, registered in @Config beside RealTabHost, so tab specs reach
    // the framework's own code the same way.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // JUnit makes a new folder before each test and deletes it afterwards, so accounts and stored
    // lists from one test never reach the next.
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The server is rebuilt on each test's folder and started before any step asks it for
        // accounts or tickets.
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
    }

    @After
    public void tearDown() {
        // @After runs after failing tests as well, so the server started in setUp is always
        // stopped.
        server.stop();
    }

    // Order matters: the login flag, the customer id and the ticket must all be in UserConfigs
    // before the activity is built, because it reads them during setup.
    private FamilyShareActivity openAs(String cusId) {
        UserConfigs configs = UserConfigs.getInstance();
        configs.setAppIsLogin(true);
        configs.setUserCusId(cusId);
        configs.setUserTicket(server.issueTicket(cusId));
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // requests made on open are already under way when this returns.
        return Robolectric.buildActivity(FamilyShareActivity.class).setup().get();
    }

    @Test
    public void anAcceptedInvitationSharesTheContactsRecords() throws Exception {
        // addAccount returns the id that serves as the cusId in every later call.
        String ann = server.addAccount("a@mail.example", "pw");
        String bob = server.addAccount("b@mail.example", "pw");
        // Gives bob one stored record in his HISTORIC list, so the records screen later has a row
        // to show.
        server.stored(bob, "HISTORIC").add(new JSONObject().put("start_time", "2024-05-01 08:00:00")
                .put("model_id", "HC-A05").put("device_id", "SN2").put("note", ""));

        FamilyShareActivity share = openAs(ann);
        // The settings button should start the add-account screen; its intent is taken from the
        // shadow and used to build that screen with the same extras.
        share.findViewById(R.id.setting_button).performClick();
        Intent add = shadowOf(share).getNextStartedActivity();
        FamilyAddAccountActivity adding = Robolectric.buildActivity(FamilyAddAccountActivity.class, add).setup().get();
        ((EditText) adding.findViewById(R.id.account_edittext)).setText("b@mail.example");
        ((EditText) adding.findViewById(R.id.nickname_edittext)).setText("Bobby");
        // The add screen finishing marks the end of the send; the wait polls for up to 10 000 ms
        // of wall-clock time.
        adding.findViewById(R.id.deliver_textview).performClick();
        assertTrue(StandInWatchLink.waitForRealTime(adding::isFinishing, 10_000));
        // The contact keeps the nickname typed for it.
        assertEquals("Bobby", server.stored(ann, "contacts").get(0).getString("user_nickname"));

        // Opening as bob should show the pending invitation as an AlertDialog, whose positive
        // button accepts it.
        openAs(bob);
        assertTrue(StandInWatchLink.waitForRealTime(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper before polling for bob's single
        // authorized entry.
        ShadowLooper.idleMainLooper();
        assertTrue(StandInWatchLink.waitForRealTime(() -> server.stored(bob, "authorized").size() == 1, 10_000));

        // Back as ann, the friend list should hold exactly the accepted contact; clicking row 0
        // must start the records screen with bob's id under CUSID.
        FamilyShareActivity mine = openAs(ann);
        ListView friends = mine.findViewById(R.id.friend_list_view);
        assertTrue(StandInWatchLink.waitForRealTime(() -> friends.getAdapter().getCount() == 1, 10_000));
        // A fresh row view from the adapter stands in for the clicked child, at position 0 with id
        // 0.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        Intent personal = shadowOf(mine).getNextStartedActivity();
        assertEquals(bob, personal.getStringExtra(FamilyShareActivity.CUSID));
        FamilyPersonalActivity records = Robolectric.buildActivity(FamilyPersonalActivity.class, personal).setup().get();
        ListView list = records.findViewById(R.id.personal_listview);
        // The adapter may still be null while the records load, so it is checked before its count.
        assertTrue(StandInWatchLink.waitForRealTime(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10_000));
    }

    @Test
    public void anInvitationArrivingAfterTheScreenClosedIsShownWhenItOpensAgain() throws Exception {
        String ann = server.addAccount("a@mail.example", "pw");
        String bob = server.addAccount("b@mail.example", "pw");
        // Seeds an invitation from ann directly into bob's list, so no add screen is needed.
        server.stored(bob, "invitations").add(new JSONObject().put("user_cusid", ann).put("user_account", "a@mail.example"));
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions reaching this thread's uncaught handler are collected rather than ending the
        // run; the finally block removes the handler again.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            UserConfigs.getInstance().setAppIsLogin(true);
            UserConfigs.getInstance().setUserCusId(bob);
            UserConfigs.getInstance().setUserTicket(server.issueTicket(bob));
            // Takes the screen through its whole lifecycle at once, so any answer to its request
            // can only arrive after destroy.
            Robolectric.buildActivity(FamilyShareActivity.class).setup().pause().stop().destroy();
            // Lets the closed screen's answer arrive first: without the mend it crashes then.
            StandInWatchLink.waitForRealTime(() -> !crashes.isEmpty(), 2_000);
            // The wait's result is not checked: without a crash it times out after 2 000 ms and
            // the test goes on to reopen the screen as bob.
            openAs(bob);

            assertTrue(StandInWatchLink.waitForRealTime(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10_000));
            // Comparing against an empty list makes a failure print the collected throwables.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }
}
