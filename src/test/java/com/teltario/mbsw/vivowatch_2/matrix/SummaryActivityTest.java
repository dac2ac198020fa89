/*
 * Checks SummaryActivity twice: once for a family member's day held by a CloudServerStandIn, and
 * once for the device's own sleep stored in the daily cache. In the cloud test, the first account
 * logs in through UserConfigs and the member's day is uploaded. The two accounts are then linked
 * by an invite and an acceptance, and the summary rows are read as one joined string. call and
 * idleUntil bring Kotlin callbacks into the test by polling the main looper. The server starts
 * before each test and stops after it, and the login flag is cleared.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.HistoricData;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.stubs.cloud.CloudServerStandIn;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A family member's day, kept by the cloud, opened as a summary from the member's page. */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {
    /**
     * The TemporaryFolder rule gives each test a fresh folder and removes it afterwards; the
     * server is built on its root.
     */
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
        UserConfigs.getInstance().setAppIsLogin(false);
    }

    /**
     * Polls for up to 10 s of real time, idling the main looper and sleeping 10 ms per round. The
     * last read of done is the result, so a condition met at the deadline still passes.
     */
    private static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        return done.getAsBoolean();
    }

    /** Runs one cloud call and waits for its answer. */
    private static void call(java.util.function.Consumer<kotlin.jvm.functions.Function2<String, String, kotlin.Unit>> block) {
        // The callback keeps only the status and drops the body. A null status counts as no
        // answer, so the wait times out and the assertion fails.
        AtomicReference<String> status = new AtomicReference<>();
        block.accept((s, body) -> {
            status.set(s);
            // A Kotlin Function2 that returns Unit must return kotlin.Unit.INSTANCE when written
            // as a Java lambda.
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(idleUntil(() -> status.get() != null));
    }

    /**
     * Joins the text of every TextView in the tree, each followed by |. The caller then collapses
     * runs of |, so empty texts leave no gaps.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void membersDayFromTheCloudIsShownAsASummary() throws Exception {
        String me = server.addAccount("a@mail.example", "pw");
        String myTicket = server.issueTicket(me);
        String member = server.addAccount("b@mail.example", "pw");
        String memberTicket = server.issueTicket(member);
        UserConfigs configs = UserConfigs.getInstance();
        configs.setUserCusId(me);
        configs.setUserTicket(myTicket);
        configs.setAppIsLogin(true);

        JSONObject day = new JSONObject()
                .put("stepData", new JSONObject().put("TotalSteps", "5400"))
                .put("hrvData", new JSONObject().put("AverageScore", "0").put("MaxScore", "0").put("MinScore", "0"))
                .put("heartRateData", new JSONObject().put("AverageHeartRate", "72").put("MaxHeartRate", "120").put("MinHeartRate", "55"))
                .put("bloodPressureData", new JSONObject().put("MaxSYS", "130").put("AverageSYS", "121").put("MaxDIA", "85")
                        .put("AverageDIA", "79").put("AverageDeStressIndex", "60").put("MaxDeStressIndex", "70").put("MinDeStressIndex", "50"));
        CloudApiConnector connector = new CloudApiConnector();
        // The upload uses the member's ticket, so the day is stored under the member account. Each
        // call blocks until its status arrives before the next one starts.
        call(done -> connector.uploadHistoricData(memberTicket, new HistoricData(member, "HC-A05", "watch", "SNB",
                "2026-03-05 08:00:00", "UTC", "AAEC", day.toString(), "0x94", "1.0", "2.0"), done));
        // The invite is sent from the logged-in account and accepted by the member, in that order,
        // before the member's page is opened.
        call(done -> connector.hcAddSphereContacts(me, myTicket, "b@mail.example", "Bee", done));
        call(done -> connector.hcAcceptInvitation(member, memberTicket, "a@mail.example", 1, done));

        // The member's page, as the family list opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyPersonalActivity.class)
                .putExtra("cusid", member).putExtra("account", "b@mail.example").putExtra("nickname", "Bee").putExtra("image_url", "");
        FamilyPersonalActivity page = Robolectric.buildActivity(FamilyPersonalActivity.class, intent).setup().visible().get();
        ListView list = page.findViewById(R.id.personal_listview);
        // The day is older than seven days, so no seven-day average row stands above it.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        // getView is given no convertView, so the adapter builds a fresh row; clicking its
        // more_textview starts the next screen.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.more_textview).performClick();

        // The started intent must target SummaryActivity, and it is used unchanged to build that
        // screen.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView rows = summary.findViewById(R.id.summaryListView);
        StringBuilder shown = new StringBuilder(((TextView) summary.findViewById(R.id.calendar)).getText() + " ");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.append(texts(rows.getAdapter().getView(i, null, rows)));
        // Example: "120|" and "|bpm" joined become "120||bpm", which collapses to "120|bpm". The
        // expected fragments are written in that collapsed form.
        String text = shown.toString().replaceAll("\\|+", "|");
        // Heart rate max/min and mean, relax index, blood pressure max and mean, steps.
        for (String part : new String[] {"2026/03/05", "|120/55|bpm|Daily average|72|", "|70/50|Daily average|60|",
                "|130/85|Daily average|121/79|", "|Steps|5400|"}) {
            // Worked case: MaxHeartRate 120 and MinHeartRate 55 show as 120/55 with average 72,
            // and the stress index shows as 70/50 with average 60. Blood pressure shows
            // MaxSYS/MaxDIA as 130/85 with 121/79 as its average.
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void ownDayWithOnlySleepShowsItsSleep() {
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN-SLEEP");
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 6);
        end.set(Calendar.MINUTE, 0);
        // The cached row's serial matches the paired serial set above. It covers the seven hours
        // ending at 06:00 today, with 7 * 3_600_000 ms between its start and end.
        new DailyDataRepository(RuntimeEnvironment.getApplication()).insertCacheData(new CacheDataEntity("SN-SLEEP", "HC-A05",
                end.getTimeInMillis() - 7 * 3_600_000L, end.getTimeInMillis(), "sleep", "{\"ComfortCount\":120,\"LightCount\":300}"));

        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class).putExtra("type", 1)).setup().visible().get();
        ListView rows = summary.findViewById(R.id.summaryListView);
        // The night's 2 h deep and 5 h light sleep, with no history entry for the day.
        assertTrue(idleUntil(() -> {
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.append(texts(rows.getAdapter().getView(i, null, rows)));
            // ComfortCount 120 plus LightCount 300 makes 420, shown as 07:00. The | on both sides
            // makes it match a whole field.
            return shown.toString().contains("|07:00|");
        }));
    }
}
