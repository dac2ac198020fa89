/*
 * Checks HealthAIActivity's 30-day tally by filling the daily-data repository with one dashboard
 * row per day for a paired serial number, opening the screen and polling its CheckItem rows.
 * idleUntil pumps the main looper until a condition holds or ten seconds pass; draw renders an
 * activity's window and passes it to StartApp.draw with an image path under target. The first test
 * follows the Analyse button into HealthAIAnalysisActivity and checks the averages in its extras.
 * The second moves the default time zone so that a daylight-saving change falls inside the 30
 * days.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.healthConnect.dataParser.dataFormatter.HealthAIDataProvider;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.StartApp;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.CheckItem;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.HealthAIAnalysisActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Health AI counts the last 30 days of dashboard data and hands their averages to the analysis. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthAIActivityTest {

    /**
     * Idles the main looper and sleeps 20 ms per round so background work can post back; it
     * returns the final check, so a timeout gives false rather than throwing.
     */
    private static boolean idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        return done.getAsBoolean();
    }

    /**
     * The window must already be laid out, since the bitmap takes the decor view's current width
     * and height, which must not be zero.
     */
    private static void draw(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A progress bar builds its cells on its first draw; the second draws them laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs tasks posted during the first draw, delayed ones included, before the final render.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        StartApp.draw(root, new File(file));
    }

    @Test
    public void thirtyDaysOfDataGiveTheAveragesToTheAnalysis() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNA");
        // Truncating to local midnight makes every row start on a day boundary.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        ArrayList<CacheDataEntity> rows = new ArrayList<>();
        // Today and the 29 days before: steps every day, sleep on 20 days, blood pressure on 12.
        for (int i = 0; i < 30; i++) {
            DashboardData data = new DashboardData();
            data.mTotalSteps = 6000;
            // Rows 0 to 19 get 7:30 of sleep, which the analysis later reads as 450 minutes.
            if (i < 20) data.mTotalSleepTime = "7:30";
            if (i < 12) {
                // Rows 0 to 9 read 120/80 and rows 10 and 11 read 132/86, which gives the averages
                // checked below.
                data.mLatestSystolic = i < 10 ? "120" : "132";
                data.mLatestDiastolic = i < 10 ? "80" : "86";
            }
            // Each row spans from its start to 86 400 000 ms (24 h) later, typed "dashboard", with
            // the DashboardData as JSON.
            rows.add(new CacheDataEntity("SNA", "HC-A05", day.getTimeInMillis(), day.getTimeInMillis() + 86_400_000L, "dashboard", new Gson().toJson(data)));
            // Calendar.DATE arithmetic moves back one calendar day and keeps local midnight.
            day.add(Calendar.DATE, -1);
        }
        new DailyDataRepository(app).insertMultipleCacheData(rows);

        HealthAIActivity activity = Robolectric.buildActivity(HealthAIActivity.class).setup().get();
        CheckItem average = activity.findViewById(R.id.check_average);
        // Counting finishes in the background, so the average row is polled, and the other rows
        // are read only once it shows progress.
        assertTrue(idleUntil(() -> average.getProgress() > 0));
        // Each progress value is the number of days that hold that kind of data: 12, 20 and 30.
        assertEquals(12, ((CheckItem) activity.findViewById(R.id.check_blood_pressure)).getProgress());
        assertEquals(20, ((CheckItem) activity.findViewById(R.id.check_sleep)).getProgress());
        assertEquals(30, ((CheckItem) activity.findViewById(R.id.check_activity)).getProgress());
        assertTrue(activity.findViewById(R.id.analyse_button).isEnabled());
        // Each row shows its words and a progress bar, and the Analyse button has room below them.
        int[][] checks = {{R.id.check_blood_pressure, R.string.analysis_check_blood_pressure}, {R.id.check_sleep, R.string.analysis_check_sleep},
                {R.id.check_activity, R.string.analysis_check_activity}, {R.id.check_average, R.string.analysis_check_average}};
        // Each row must be laid out with a progress bar of nonzero width and must show its own
        // instruction string.
        for (int[] row : checks) {
            View item = activity.findViewById(row[0]);
            assertTrue(item.getHeight() > 0 && item.findViewById(R.id.progress_bar).getWidth() > 0);
            assertEquals(activity.getString(row[1]), ((TextView) item.findViewById(R.id.instruction_text)).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.analyse_button).getHeight() > 0);
        draw(activity, "target/health-ai-check.png");

        activity.findViewById(R.id.analyse_button).performClick();
        // The next screen starts once the analysis is ready, so the queue is peeked until an
        // intent shows up.
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthAIAnalysisActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        // (10 x 120 + 2 x 132) / 12 and (10 x 80 + 2 x 86) / 12
        assertEquals(122.0, extras.getDouble(HealthAIAnalysisActivity.AVERAGE_SYSTOLIC), 1e-9);
        assertEquals(81.0, extras.getDouble(HealthAIAnalysisActivity.AVERAGE_DIASTOLIC), 1e-9);
        // Steps are 6000 on every day, so their average is 6000.
        assertEquals(6000, extras.getInt(HealthAIAnalysisActivity.AVERAGE_STEP));
        assertEquals(450, extras.getInt(HealthAIAnalysisActivity.AVERAGE_SLEEP_TIME_IN_MINUTE));
        // The suggested steps must match HealthAIDataProvider.getStepsResults fed with the
        // averages 122 and 81, each passed twice.
        assertEquals(new HealthAIDataProvider().getStepsResults(122, 81, 122, 81), extras.getInt(HealthAIAnalysisActivity.SUGGEST_STEP));
        draw(Robolectric.buildActivity(HealthAIAnalysisActivity.class, next).setup().get(), "target/health-ai-result.png");
    }

    @Test
    public void daysBeforeADaylightSavingChangeAreFound() {
        // The original default zone is restored in finally, so later tests keep it.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Summer time began ten days ago at 02:00, so the days before it are 24 hours apart
            // in local time but not counted back from today's midnight in whole days.
            Calendar start = Calendar.getInstance();
            // start is taken in the original zone; the new zone's rule uses its month and day,
            // with day-of-week 0 meaning that exact date.
            start.add(Calendar.DATE, -10);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DATE, 180);
            // Raw offset 0 with changes at 7 200 000 ms (02:00); with no amount given,
            // SimpleTimeZone shifts by one hour. Summer time runs from that date until 180 days
            // later.
            TimeZone.setDefault(new SimpleTimeZone(0, "DST", start.get(Calendar.MONTH), start.get(Calendar.DATE), 0, 7_200_000,
                    end.get(Calendar.MONTH), end.get(Calendar.DATE), 0, 7_200_000));
            UserConfigs.getInstance().setPairedWatchSerialNumber("SNB");
            Calendar day = Calendar.getInstance();
            // Today's midnight comes from CalendarUtils under the new zone.
            day.setTimeInMillis(CalendarUtils.INSTANCE.todayMidnightMilliSecond());
            ArrayList<CacheDataEntity> rows = new ArrayList<>();
            DashboardData data = new DashboardData();
            data.mTotalSteps = 6000;
            // Row 10 falls on the change date itself, before 02:00, so it starts at standard-time
            // midnight, 10 × 86 400 000 − 3 600 000 ms before today's midnight; every later row is
            // an hour short of whole days in the same way.
            for (int i = 0; i < 30; i++, day.add(Calendar.DATE, -1)) {
                rows.add(new CacheDataEntity("SNB", "HC-A05", day.getTimeInMillis(), day.getTimeInMillis() + 86_400_000L, "dashboard", new Gson().toJson(data)));
            }
            new DailyDataRepository(RuntimeEnvironment.getApplication()).insertMultipleCacheData(rows);

            HealthAIActivity activity = Robolectric.buildActivity(HealthAIActivity.class).setup().get();
            CheckItem steps = activity.findViewById(R.id.check_activity);
            // Polling first and then asserting means a timeout reports the actual count instead of
            // false.
            idleUntil(() -> steps.getProgress() == 30);
            assertEquals(30, steps.getProgress());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
