/*
 * Tests the cycle-tracking pages against the Room health database and, in one test, a cloud
 * server. Database calls go through offMain, which runs each call on a fresh single thread and
 * waits. tracked reads the stored days as yyyymmdd strings, which day builds from a Calendar. The
 * settings tests fill pickers through pick, save, and check the stored days, the settings row, the
 * scheduled alarm and the reminder notification. The edit tests reorder the two queries'
 * main-thread posts or check an empty settings list. The calendar tests step months and weeks and
 * check the grid and chart. clearTracking runs around every test.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRoomDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WomanTrackViewModel;
import com.teltario.mbsw.vivowatch_2.receiver.AlarmPhysiologicalTimeReceiver;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;
import com.github.mikephil.charting.charts.CombinedChart;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Cycle tracking: settings saved with their reminders, the reminder's notification, and the cloud copy read back. */
@RunWith(RobolectricTestRunner.class)
public class WomanTrackTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Robolectric's application, used as the context for the database and the system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The tables outlive a test in this process (the database is a singleton): each test starts and ends clear. */
    @Before
    @After
    public void clearTracking() throws Exception {
        // Clears the track rows stored under "1", the key every test here uses, and every settings
        // row.
        offMain(() -> {
            HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
            db.mWomanTrackDao().deleteAllWomanTrack("1");
            db.mWomanSettingsDao().deleteAll();
            return null;
        });
        // A null delegate makes ArchTaskExecutor use its default executor again. This undoes the
        // holding delegate from the calendar-marking test even when that test failed halfway.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Submits the call to a new single-thread executor and blocks on its future. Room rejects
     * queries on the main thread, which is where the test body runs. A failure inside the call
     * comes back wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Whether these days are tracked. */
    private boolean tracked(String... days) {
        // Any failure while reading counts as not tracked, so a polling caller keeps waiting
        // instead of stopping on the exception.
        try {
            List<String> stored = new java.util.ArrayList<>();
            for (WomanTrackEntity e : offMain(() -> HealthDataRoomDatabase.getDatabase(app).mWomanTrackDao().getAllWomanTrack("1"))) {
                stored.add(e.date);
            }
            // Extra stored days don't matter; the result is true only when every requested day is
            // stored.
            return stored.containsAll(java.util.Arrays.asList(days));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works on a clone, leaving the caller's calendar untouched, and encodes year × 10000 + month
     * × 100 + day. Calendar months start at 0, hence the +1. For example, 10 May 2025 plus 2 gives
     * 20250512.
     */
    private static String day(Calendar c, int plus) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, plus);
        return String.valueOf(d.get(Calendar.YEAR) * 10000 + (d.get(Calendar.MONTH) + 1) * 100 + d.get(Calendar.DAY_OF_MONTH));
    }

    private static void pick(WomanSettingsActivity activity, int row, int value) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so the page shows the new value before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedSettingsStoreThePeriodAndRemindBeforeTheNextOne() throws Exception {
        UserConfigs.getInstance().setWomanIsFirstSave(true);
        WomanSettingsActivity activity = Robolectric.buildActivity(WomanSettingsActivity.class).setup().get();
        // First visit: the reminder row reads the default time, and tapping it opens the time picker.
        TextView reminder = activity.findViewById(R.id.reminder_time_value);
        assertEquals("9:00", reminder.getText().toString());
        reminder.performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(time.isShowing());
        // Cancelled without picking, so the reminder keeps the 9:00 that the alarm check below
        // expects.
        time.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cycle 28; the next pick sets the row below it to 5.
        pick(activity, R.id.physiological_cycle_value, 28);
        pick(activity, R.id.physiological_period_day_value, 5);
        // First visit: Save stays off until a start date is picked.
        assertFalse(activity.findViewById(R.id.setting_text).isEnabled());
        Calendar last = Calendar.getInstance();
        // Ten days ago, so the next period 28 days after it, and its reminder, are still in the
        // future.
        last.add(Calendar.DAY_OF_MONTH, -10);
        activity.findViewById(R.id.last_physiological_start_time_value).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the dialog's date; the positive button then delivers it to the page.
        date.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((Switch) activity.findViewById(R.id.physiological_start_time_switch)).setChecked(true);
        pick(activity, R.id.physiological_start_time_value, 2);
        activity.findViewById(R.id.setting_text).performClick();

        // Saving finishes the page. The stored days and the alarm are only checked after that.
        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 5_000));
        HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
        // A 5-day period from the picked start covers last through last + 4.
        assertTrue(StandInWatchLink.waitForRealTime(() -> tracked(day(last, 0), day(last, 1), day(last, 2), day(last, 3), day(last, 4)), 5_000));
        // There is one settings row, and it holds the cycle as the string "28".
        WomanSettingsEntity settings = offMain(() -> db.mWomanSettingsDao().getAllWomanSettings()).get(0);
        assertEquals("28", settings.physiologicalCycle);

        // The start reminder: 2 days before the next period (last start + 28 days), at 9:00.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar expected = (Calendar) last.clone();
        // 26 is the 28-day cycle minus 2 days of notice. Hour, minute, second and millisecond are
        // overwritten so that only the date comes from the picked start.
        expected.add(Calendar.DAY_OF_MONTH, 26);
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());

        // The alarm goes off: the system hands its intent to the receiver.
        new AlarmPhysiologicalTimeReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Exactly one notification is shown, and its text is the coming-period string.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.physiological_time_coming), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void resavedSettingsKeepTheStoredStartDateAndReminderTime() throws Exception {
        UserConfigs.getInstance().setWomanIsFirstSave(true);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -10);
        // Formats the date as yyyy/MM/dd with a US locale so the digits stay ASCII, in the form
        // the page is expected to read back as the stored start.
        String lastText = String.format(Locale.US, "%04d/%02d/%02d", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH));
        HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
        offMain(() -> {
            // A settings row already saved with lastText as its start date and 20:30 as its
            // reminder time.
            db.mWomanSettingsDao().insertList(java.util.Collections.singletonList(
                    new WomanSettingsEntity(1, "1", "28", "5", lastText, "1", "2", "0", "- -", "0", "- -", "20:30")));
            return null;
        });
        WomanSettingsActivity activity = Robolectric.buildActivity(WomanSettingsActivity.class).setup().get();
        TextView reminder = activity.findViewById(R.id.reminder_time_value);
        // idleUntil idles the main looper until the row, loaded off the main thread, reaches the
        // reminder view.
        assertTrue(StandInWatchLink.idleUntil(() -> "20:30".contentEquals(reminder.getText()), 5_000));
        // Only the cycle changes; the start date is not picked again.
        pick(activity, R.id.physiological_cycle_value, 30);
        activity.findViewById(R.id.setting_text).performClick();

        // The first and fifth days from the stored start must be tracked, which shows that the
        // unpicked date was used.
        assertTrue(StandInWatchLink.waitForRealTime(() -> tracked(day(last, 0), day(last, 4)), 5_000));
        Calendar expected = (Calendar) last.clone();
        // With the cycle now 30, the reminder lands 28 days after the stored start, at the stored
        // 20:30.
        expected.add(Calendar.DAY_OF_MONTH, 28);
        expected.set(Calendar.HOUR_OF_DAY, 20);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void withNoLocalHistoryTheCloudCopyIsRead() throws Exception {
        // The server keeps its data in this test's temporary folder and is stopped in finally.
        CloudServerStandIn server = new CloudServerStandIn(folder.getRoot());
        server.start();
        try {
            String cusId = server.addAccount("a@mail.example", "pw");
            UserConfigs.getInstance().setUserCusId(cusId);
            UserConfigs.getInstance().setUserTicket(server.issueTicket(cusId));
            Calendar day = Calendar.getInstance();
            // Noon on 2 May 2024 in the default time zone. Noon keeps the day the same when it is
            // read back in that zone.
            day.set(2024, Calendar.MAY, 2, 12, 0, 0);
            // Epoch seconds as an int, the unit used by the cloud record's date fields.
            int seconds = (int) (day.getTimeInMillis() / 1000);
            // Added straight into the server's stored list under "woman" for this account: one
            // last-period time and one tracked date, both that noon.
            server.stored(cusId, "woman").add(new JSONObject().put("menstrual_period", 28).put("menstrual_cycle", 5)
                    .put("last_menstrual_period", seconds).put("menstrual_date_list", new JSONArray().put(seconds)));

            // Opened while the tables are empty, which the clearing before each test guarantees.
            Robolectric.buildActivity(WomanTrackActivity.class).setup();

            HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
            // The listed date comes back as the tracked day 20240502, and the last-period time
            // becomes the settings' 2024/05/02.
            assertTrue(StandInWatchLink.waitForRealTime(() -> tracked("20240502"), 10_000));
            assertEquals("2024/05/02", offMain(() -> db.mWomanSettingsDao().getAllWomanSettings()).get(0).lastPhysiologicalTime);
        } finally {
            server.stop();
        }
    }

    @Test
    public void daysMarkedOnTheCalendarAreStoredAsTheLastPeriod() throws Exception {
        HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
        // Last month, so the month being edited is always an earlier one.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // Editing opens once the settings hold a last period; the 5th is a stored day.
        int first = month.get(Calendar.YEAR) * 10000 + (month.get(Calendar.MONTH) + 1) * 100 + 10;
        offMain(() -> {
            db.mWomanSettingsDao().insertList(java.util.Collections.singletonList(
                    new WomanSettingsEntity(1, "1", "28", "5", "2020/01/01", "0", "- -", "0", "- -", "0", "- -", "9:00")));
            db.mWomanTrackDao().insert(new WomanTrackEntity("1", String.valueOf(first - 5)));
            return null;
        });
        // The page's two queries post their rows from their own threads: held here, to hand over
        // the stored days before the settings.
        Map<String, Runnable> held = new ConcurrentHashMap<>();
        // The delegate sees every post to the main thread. Posts made from the two query lambdas
        // are recognised by a stack frame's method name and stored instead of run.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void postToMainThread(Runnable post) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    // Matches frames from the settings-query or track-query lambdas. A frame
                    // containing "Settings" is filed under "settings", any other match under
                    // "days".
                    if (frame.getMethodName().matches("lambda\\$queryt(WomanSettings|AllWomanTrackEntity)Task.*")) {
                        held.put(frame.getMethodName().contains("Settings") ? "settings" : "days", post);
                        return;
                    }
                }
                // Any other post runs on the main thread as usual.
                super.postToMainThread(post);
            }
        });
        Intent intent = new Intent(app, WomanTrackEditActivity.class)
                .putExtra("year", month.get(Calendar.YEAR)).putExtra("month", month.get(Calendar.MONTH) + 1);
        WomanTrackEditActivity activity = Robolectric.buildActivity(WomanTrackEditActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.calendar_gridView1);
        // Both stored posts must be present, showing that both queries returned, before either is
        // run.
        assertTrue(StandInWatchLink.waitForRealTime(() -> held.size() == 2, 5_000));
        // The default executor is restored first, so anything the held posts post next runs
        // normally.
        ArchTaskExecutor.getInstance().setDelegate(null);
        held.get("days").run();
        held.get("settings").run();
        // Clicks the unchecked image in the cells whose text is 10 and 11, marking those two days.
        for (String day : new String[]{"10", "11"}) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                // Cells are matched by their text, so cells with any other text are left alone.
                if (day.contentEquals(((android.widget.TextView) cell.findViewById(R.id.grid_text)).getText())) {
                    cell.findViewById(R.id.grid_imageview_unchecked).performClick();
                }
            }
        }
        activity.findViewById(R.id.setting_text).performClick();

        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 5_000));
        // The stored 5th stays, and the 10th and 11th are added.
        assertTrue(StandInWatchLink.waitForRealTime(() -> tracked(String.valueOf(first - 5), String.valueOf(first), String.valueOf(first + 1)), 5_000));
        // The last period becomes the earliest marked day, written as year/month/10 with no zero
        // padding, for example 2025/3/10.
        assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1) + "/10",
                offMain(() -> db.mWomanSettingsDao().getAllWomanSettings()).get(0).lastPhysiologicalTime);
    }

    @Test
    public void editingBeforeAnySettingsAreSavedOpens() {
        // No settings row exists, because clearTracking emptied the table before this test.
        Calendar month = Calendar.getInstance();
        Intent intent = new Intent(app, WomanTrackEditActivity.class)
                .putExtra("year", month.get(Calendar.YEAR)).putExtra("month", month.get(Calendar.MONTH) + 1);
        WomanTrackEditActivity activity = Robolectric.buildActivity(WomanTrackEditActivity.class, intent).setup().get();
        LiveData<List<WomanSettingsEntity>> settings = new ViewModelProvider(activity).get(WomanTrackViewModel.class).getWomanSettingsData();
        // Waits until the view model's settings list is set; it must then be an empty list, not
        // null.
        assertTrue(StandInWatchLink.idleUntil(() -> settings.getValue() != null, 5_000));
        assertTrue(settings.getValue().isEmpty());
    }

    @Test
    public void monthArrowsFromTheThirtyFirstStepOneMonthAtATime() throws Exception {
        // The page as opened on 31 January 2025.
        org.robolectric.android.controller.ActivityController<WomanTrackActivity> page = Robolectric.buildActivity(WomanTrackActivity.class);
        // Reflection reaches the private mToday field of the built but not yet created activity,
        // so the change is in place before setup runs.
        java.lang.reflect.Field today = WomanTrackActivity.class.getDeclaredField("mToday");
        today.setAccessible(true);
        ((Calendar) today.get(page.get())).set(2025, Calendar.JANUARY, 31);
        WomanTrackActivity activity = page.setup().get();
        TextView month = activity.findViewById(R.id.calendar_textview);
        // From the 31st, each arrow click must show the next month in turn, with February neither
        // skipped nor repeated.
        activity.findViewById(R.id.calendaricon_right_imageview).performClick();
        assertEquals("Feb, 2025", month.getText().toString());
        activity.findViewById(R.id.calendaricon_right_imageview).performClick();
        assertEquals("Mar, 2025", month.getText().toString());
    }

    @Test
    public void theCycleTabShowsTheMonthTheWeekArrowsReached() throws Exception {
        WomanTrackActivity activity = Robolectric.buildActivity(WomanTrackActivity.class).setup().get();
        // A snapshot of the threads alive before the clicks, so the loop below joins only threads
        // started after it.
        java.util.Set<Thread> running = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        // Opens the tab whose left arrow steps back a week at a time.
        activity.findViewById(R.id.hrv_trend_textview).performClick();
        // Six weeks back is always in an earlier month.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.calendaricon_left_imageview).performClick();
        }
        // The week charts' loading threads end, and their results are drawn, before the test goes on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins only new threads with the default Thread- name prefix, waiting up to 5 s each.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(5_000);
        }
        // Runs the results those threads posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The cycle tab must open on the month that the week steps reached.
        activity.findViewById(R.id.cycle_trend_texview).performClick();
        Calendar shown = Calendar.getInstance();
        // The month title, for example Feb, 2025, is parsed with a US locale into the first day of
        // that month.
        shown.setTime(new java.text.SimpleDateFormat("MMM, yyyy", Locale.US).parse(((TextView) activity.findViewById(R.id.calendar_textview)).getText().toString()));
        GridView grid = activity.findViewById(R.id.calendar_gridView);
        List<String> cells = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_text)).getText().toString());
        }
        // The grid is the shown month's: its 1st under its weekday (Sunday first), and all its days.
        assertEquals(shown.get(Calendar.DAY_OF_WEEK) - 1, cells.indexOf("1"));
        // The non-blank cells must number exactly the month's days, from 28 to 31.
        assertEquals(shown.getActualMaximum(Calendar.DATE), cells.size() - java.util.Collections.frequency(cells, ""));
    }

    @Test
    public void theWeekChartChangesOnlyOnTheMainThread() throws Exception {
        WomanTrackActivity activity = Robolectric.buildActivity(WomanTrackActivity.class).setup().get();
        CombinedChart chart = activity.findViewById(R.id.combine_chart);
        // Waits until the first week's data is drawn, then keeps that object for comparison.
        assertTrue(StandInWatchLink.idleUntil(() -> chart.getData() != null, 5_000));
        Object before = chart.getData();
        activity.findViewById(R.id.hrv_trend_textview).performClick();
        // The main thread runs nothing for 3 s: the week is loaded meanwhile, but the chart keeps
        // what it draws until the main thread hands it the new data.
        long end = System.nanoTime() + 3_000_000_000L;
        // Polls every 20 ms for up to 3 s without idling the main looper, so nothing posted to it
        // runs meanwhile.
        while (chart.getData() == before && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // Still the same object, so the loading thread didn't set the chart's data itself.
        assertSame(before, chart.getData());
        // Idling the main looper then hands the new data to the chart.
        assertTrue(StandInWatchLink.idleUntil(() -> chart.getData() != before, 5_000));
    }
}
