package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncProgressObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.ContentType;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.TabType;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.PTTGraphActivity;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleMapRoute;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class Watch02SyncDataTest {

    @Test
    public void refreshSyncsTheWatchsHourlyHistoryIntoTheDatabase() {
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(2));
        AtomicBoolean progress = new AtomicBoolean();
        // The observer sets the flag on any notification, so the test only checks that the sync
        // reported progress at least once.
        BleSyncProgressObservable.INSTANCE.addObserver((o, arg) -> progress.set(true));

        Watch02SyncData.getInstance().readySyncFullData(false);

        // new data? -> speed up -> full data: summary, hourly history, exercise, sleep, PTT, GPS
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0xA0), 120_000));
        // Only whether each opcode was written is checked, not the order, and a failure message
        // names the missing opcode in hex.
        for (int opcode : new int[]{0x49, 0x58, 0x40, 0x94, 0x60, 0x90, 0x70}) {
            assertTrue("opcode " + Integer.toHexString(opcode), link.wrote(opcode));
        }
        // At least one hourly-history row has to be stored after the sync.
        assertTrue(new DailyDataRepository(RuntimeEnvironment.getApplication()).queryAllRawHistoricEntity().length > 0);
        assertTrue(progress.get());
    }

    /**
     * A sync asked for while the commands that follow the link are still queued starts once they
     * are done (the app's wait for them looks again every half second on the main looper, which
     * stands still here until the queue is empty).
     */
    @Test
    public void syncAskedForWhileTheLinkIsSetUpStartsAfterIt() throws InterruptedException {
        // Unlike connectAndConfigure, this call returns while the link's follow-up commands may
        // still be queued, and the next line waits until the init-finish command is among them.
        StandInWatchLink link = ConnectedWatch.connect(ConnectedWatch.newWatch(2), false);
        assertTrue(StandInWatchLink.waitFor(() -> CommandQueue.getInstance().hasActionId(CommandMessage.ActionId.BT_COMMAND_INIT_FINISH), 20_000));

        Watch02SyncData.getInstance().readySyncFullData(false);
        // The loop runs at most 600 × 50 ms = 30 s, idling the main looper on each pass so the
        // app's half-second recheck can run and the queue can drain.
        for (int i = 0; i < 600 && CommandQueue.getInstance().getTaskSize() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(0, CommandQueue.getInstance().getTaskSize());
        // Starting the sync only after the queue has emptied still has to end in the 0xA0 write.
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0xA0), 120_000));
    }

    /**
     * A watch of its own holding hours back past midnight (the history pages show a day once its
     * history row is built), synced; returns today's page of the given type.
     */
    private static ContentFragmentActivity syncThenOpenToday(StandInWatch watch, String serialNumber, ContentType type) {
        // The serial is set before connecting, so the rows of the sync are stored and read under
        // this watch's serial.
        UserConfigs.getInstance().setPairedWatchSerialNumber(serialNumber);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        Watch02SyncData.getInstance().readySyncFullData(false);
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0xA0), 120_000));
        // Position 0 of the daily/weekly tab is the page the helper treats as today.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
                .putExtra("tab_type", TabType.TAB_TYPE_DAILY_WEEKLY).putExtra("content_type", type).putExtra("current_pos", 0);
        return Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
    }

    /** Waits until the activity shows a view with that id (pages load in the background). */
    private static View shown(Activity activity, int id) {
        View[] v = new View[1];
        // The one-slot array carries the found view out of the lambda. isShown also needs every
        // ancestor to be visible, so a view that exists but sits on a hidden page keeps the wait
        // going.
        assertTrue(StandInWatchLink.waitForRealTime(() -> (v[0] = activity.findViewById(id)) != null && v[0].isShown(), 30_000));
        return v[0];
    }

    /** Today's local midnight, or the given time if later. */
    private static long notBeforeToday(long t) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Clamping keeps a record on today's page: at 00:20 local time, now minus one hour falls
        // on yesterday at 23:20, so midnight is used instead.
        return Math.max(t, midnight.getTimeInMillis());
    }

    @Test
    public void exerciseOfTheWatchIsStoredAndItsRouteOpens() {
        long now = System.currentTimeMillis();
        StandInWatch watch = new StandInWatch("HC-A05", "SNRUN", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 26);
        // Dividing by 1000 and multiplying back drops the milliseconds, leaving a start time in
        // whole seconds.
        watch.exerciseStart = notBeforeToday(now - 3600_000L) / 1000 * 1000;
        // Five records, 2 s apart: 1.5 km and 90 kcal at the end; the last has no position fix.
        watch.exerciseRecords = new byte[][]{
                StandInWatch.exerciseRecord(25.030, 121.500, 10, 5f, 120, 1, 0, 0, 0),
                StandInWatch.exerciseRecord(25.031, 121.501, 10, 5f, 121, 1, 400, 500, 20),
                StandInWatch.exerciseRecord(25.032, 121.502, 11, 6f, 122, 1, 800, 1000, 45),
                StandInWatch.exerciseRecord(25.033, 121.503, 11, 6f, 123, 1, 1200, 1500, 70),
                StandInWatch.exerciseRecord(0, 0, 12, 7f, 124, 1, 1500, 1900, 90),
        };

        ContentFragmentActivity page = syncThenOpenToday(watch, "SNRUN", ContentType.CONTENT_TYPE_ACTIVITY);

        RawExercise[] stored = new DailyDataRepository(RuntimeEnvironment.getApplication())
                .queryRawExerciseEntityByTimeRange("SNRUN", 0L, Long.MAX_VALUE);
        assertEquals(1, stored.length);
        // All five records are kept as detail rows of the one exercise.
        assertEquals(5, stored[0].getExerciseDetail().length);
        shown(page, R.id.mapShowButton).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GoogleMapRoute.class.getName(), next.getComponent().getClassName());
        // The route gets only four points because the record without a position fix is left out.
        assertEquals(4, GoogleMapRoute.sParcelableGpsArray.length);
        GoogleMapRoute route = Robolectric.buildActivity(GoogleMapRoute.class, next).setup().get();
        TextView calories = route.findViewById(R.id.TextView_caloriesValue);
        // The calories view is filled in after setup, so the test waits for non-empty text before
        // reading it.
        assertTrue(StandInWatchLink.waitForRealTime(() -> calories.getText().length() > 0, 10_000));
        assertEquals("90", calories.getText().toString());
        // The distance is shown in kilometres with one decimal.
        assertEquals("1.5", ((TextView) route.findViewById(R.id.TextView_distanceValue)).getText().toString());
    }

    @Test
    public void pttMeasurementOfTheWatchIsListedAndItsWaveformOpens() {
        long now = System.currentTimeMillis();
        StandInWatch watch = new StandInWatch("HC-A05", "SNPTT", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 26);
        // The time is truncated to whole minutes so that it matches exactly the value the graph
        // page receives below.
        watch.pttTime = notBeforeToday(now - 1800_000L) / 60_000L * 60_000L;
        watch.pttSystolic = 118;
        watch.pttDiastolic = 76;
        watch.pttHeartRate = 72;
        watch.pttEcg = new short[]{10, 20, -10};
        watch.pttPpg = new short[]{100, 200, 300};

        ContentFragmentActivity page = syncThenOpenToday(watch, "SNPTT", ContentType.CONTENT_TYPE_PTT);

        ListView records = (ListView) shown(page, R.id.PTTListView);
        // The page loads its list in the background, so the test waits for an adapter holding
        // exactly the one measurement.
        assertTrue(StandInWatchLink.waitForRealTime(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1, 30_000));
        // The row view is built from the adapter and the click goes to the graph area inside it,
        // which starts the waveform page.
        records.getAdapter().getView(0, null, records).findViewById(R.id.linearLayout_PTTGraph).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PTTGraphActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(watch.pttTime, next.getLongExtra(PTTGraphActivity.MILLIS_TIME, 0));
        Activity graph = Robolectric.buildActivity(PTTGraphActivity.class, next).setup().get();
        assertEquals("118/76", ((TextView) graph.findViewById(R.id.PttIndexValue)).getText().toString());
        // Both lines of the waveform: the ECG scaled to the PPG's peak (300 / 20 = 15), the PPG.
        LineChart chart = graph.findViewById(R.id.ptt_detail_chart);
        assertEquals(2, chart.getData().getDataSetCount());
        // The third ECG sample, -10, times the factor of 15 gives -150.
        assertEquals(-150f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        // The PPG line keeps its raw values, so its third sample stays at 300.
        assertEquals(300f, chart.getData().getDataSetByIndex(1).getEntryForIndex(2).getY(), 0f);
    }
}
