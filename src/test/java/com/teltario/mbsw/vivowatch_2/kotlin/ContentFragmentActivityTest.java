/*
 * Each test seeds stored rows, opens ContentFragmentActivity with the tab_type, content_type and
 * current_pos extras, and then runs the main looper until the page's text or chart shows the
 * expected values. Hand-entered readings go in through HandwritingRepository. Daily data goes in
 * through DailyDataRepository as cache rows keyed by serial, model, start and end time and a kind
 * such as history, dashboard or exercise. The shows and find helpers walk the view tree to read
 * what the page displays. Tests that change the default time zone restore it in a finally block,
 * since it is JVM-wide.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.StartApp;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.utils.InnerListView;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The daily blood pressure page shows today's stored reading; the arrows move one day; the SpO2 day page shows its day again after the week page; the calorie day page shows each hour at its hour. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentActivityTest {
    /**
     * Depth-first search for a TextView whose text contains the string, so a value inside a longer
     * label also matches. Hidden views are searched too, unlike in find.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The first shown view of that class. */
    private static <T extends View> T find(View v, Class<T> cls) {
        // isShown needs the view and all its ancestors to be visible. Views on pages that are off
        // screen are therefore skipped, and the first visible match wins.
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        // The instanceof test in the loop condition stops the walk at leaf views before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void dailyPageShowsStoredReadingAndSwitchesDays() {
        Application app = RuntimeEnvironment.getApplication();
        // Noon keeps the reading well inside today whatever the current time is. The same instant
        // goes into the row and into both time fields of its JSON.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        String t = String.valueOf(noon.getTimeInMillis());
        HandwritingData row = new HandwritingData();
        row.setTime(noon.getTimeInMillis());
        // The row is filed under the serial that UserConfigs currently reports for the paired
        // watch.
        row.setDeviceID(UserConfigs.getInstance().getPairedWatchSerialNumber());
        row.setType(HandwritingType.BLOOD_PRESSURE.ordinal());
        row.setData(JsonBloodPressure.createJson("128", "83", "70", t, t, ""));
        new HandwritingRepository(app).insertHandwritingData(row);

        // current_pos counts days back from today: 0 opens today, as the title check below
        // expects.
        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_PRESSURE)
                .putExtra("current_pos", 0);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.textview_datetime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault());
        assertEquals(f.format(noon.getTime()), title.getText().toString());
        // The title is set once the looper idles, but the reading's value can appear later.
        // idleUntil keeps running the looper for up to 20 seconds until it shows.
        assertTrue(StandInWatchLink.idleUntil(() -> shows(activity.getWindow().getDecorView(), "128"), 20_000));
        // The reading's bar runs from its systolic down to its diastolic value.
        CandleEntry bar = find(activity.getSupportFragmentManager().findFragmentByTag("f0").getView(), CombinedChart.class)
                .getData().getCandleData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals("128.0/83.0", bar.getHigh() + "/" + bar.getLow());

        // The left calendar arrow moves one day back, so the title must then match yesterday's
        // date.
        activity.findViewById(R.id.imageView_calendarIcon_Left).performClick();
        ShadowLooper.idleMainLooper();
        noon.add(Calendar.DATE, -1);
        assertEquals(f.format(noon.getTime()), title.getText().toString());
    }

    @Test
    public void anExerciseWithoutTimeShowsNoStepsPerMinute() {
        Application app = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNKEX");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Two samples with 40 steps, but no recorded exercise time.
        ExerciseDetailData exercise = new ExerciseDetailData();
        exercise.setAerobicArrayList(new ArrayList<>(Arrays.asList(0, 1)));
        exercise.setHeartRateArrayList(new ArrayList<>(Arrays.asList(90, 100)));
        exercise.setStepArrayList(new ArrayList<>(Arrays.asList(0, 40)));
        exercise.setDistanceArrayList(new ArrayList<>(Arrays.asList(0, 30)));
        exercise.setCaloriesArrayList(new ArrayList<>(Arrays.asList(0, 2)));
        // start is today's midnight, and 86,400,000 ms is 24 hours, so the history and dashboard
        // rows span exactly today.
        long start = midnight.getTimeInMillis();
        DailyDataRepository repository = new DailyDataRepository(app);
        repository.insertCacheData(new CacheDataEntity("SNKEX", "HC-A05", start, start + 86_400_000L, "history", new Gson().toJson(new DailyHistoricData())));
        DashboardData dashboard = new DashboardData();
        dashboard.mTotalSteps = 40;
        repository.insertCacheData(new CacheDataEntity("SNKEX", "HC-A05", start, start + 86_400_000L, "dashboard", new Gson().toJson(dashboard)));
        // This row ends where it starts, so the exercise lasts zero minutes. In floating point, 40
        // steps over zero minutes is infinity and 0 over 0 is NaN; those are the two texts the
        // last check rules out.
        repository.insertCacheData(new CacheDataEntity("SNKEX", "HC-A05", start, start, "exercise", new Gson().toJson(exercise)));

        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_ACTIVITY)
                .putExtra("current_pos", 0);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        // The exercise's midnight start showing as 12:00 am marks that the page has loaded.
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, "12:00 am"), 20_000));
        assertTrue(!shows(page, "\u221e") && !shows(page, "NaN"));
    }

    @Test
    public void dayPageSwitchesToTheWeekHoldingThatDay() {
        Application app = RuntimeEnvironment.getApplication();
        // The last day of last week, as many days back as today is into this week plus one.
        Calendar day = Calendar.getInstance();
        // With weeks starting Sunday (1) and today a Wednesday (4): (4 - 1 + 7) % 7 + 1 = 4, and
        // four days back is last Saturday. The + 7 keeps the remainder non-negative for a
        // Monday-first week (2) on a Sunday (1): (1 - 2 + 7) % 7 + 1 = 7, back to last Sunday.
        int back = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7 + 1;
        day.add(Calendar.DATE, -back);
        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_STEP)
                .putExtra("current_pos", back);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Calendar first = (Calendar) day.clone();
        // Six days before the week's last day is its first, which gives the expected range title.
        first.add(Calendar.DATE, -6);
        assertEquals(f.format(first.getTime()) + " ~ " + f.format(day.getTime()),
                ((TextView) activity.findViewById(R.id.textview_datetime)).getText().toString());
    }

    @Test
    public void aDatePickedBeforeTheLastClockChangeOpensThatDay() {
        // A zone whose last clock change put the clocks forward, and the day before that change.
        String id = ZoneId.of("America/New_York").getRules().previousTransition(Instant.now()).isGap()
                ? "America/New_York" : "Australia/Sydney";
        // getDateTimeBefore is the local time just before the change, so its date is the day of
        // the change. One day earlier lies wholly before the change.
        LocalDate picked = ZoneId.of(id).getRules().previousTransition(Instant.now()).getDateTimeBefore().toLocalDate().minusDays(1);
        TimeZone zone = TimeZone.getDefault();
        // Both the activity and the Calendar below read the default zone, so it is set before the
        // page opens and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
                    .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                    .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_STEP)
                    .putExtra("current_pos", 0);
            ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            TextView title = activity.findViewById(R.id.textview_datetime);
            // A click on the date title opens the date picker dialog.
            title.performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0 and LocalDate months from 1, hence the - 1.
            dialog.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            Calendar day = Calendar.getInstance();
            // The expected title is built in the same zone. set keeps the current time of day,
            // which does not change the formatted date.
            day.set(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
            assertEquals(new SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault()).format(day.getTime()), title.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void spo2DayPageShowsTodaysStoredDayAgainAfterTheWeek() {
        Application app = RuntimeEnvironment.getApplication();
        // A week that goes on after today: the week page rebuilds the later days, which have no rows.
        Locale.setDefault(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? Locale.UK : Locale.US);
        // A paired watch: once joined, the app rebuilds a day's missing rows on the watch service's thread.
        ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // The serial is read after the connect, so the rows use whatever serial is in place once
        // the watch is configured.
        String serial = UserConfigs.getInstance().getPairedWatchSerialNumber();
        DailyHistoricData day = new DailyHistoricData();
        // Two samples, 0 and 96, with an average of 96, so "96" is the text the checks look for.
        day.getSpo2Data().setSpo2(new ArrayList<>(Arrays.asList(0, 96)));
        day.getSpo2Data().setAverageSpo2(96);
        day.getAltitudeData().setAltitude(new ArrayList<>(Arrays.asList(0, 0)));
        DailyDataRepository repository = new DailyDataRepository(app);
        repository.insertCacheData(new CacheDataEntity(serial, "HC-A05", start, start + 86_400_000L, "history", new Gson().toJson(day)));
        repository.insertCacheData(new CacheDataEntity(serial, "HC-A05", start, start + 86_400_000L, "dashboard", new Gson().toJson(new DashboardData())));

        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_OXYGEN)
                .putExtra("current_pos", 0);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, "96"), 10_000));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // " ~ " appears only in a week range title, and the week page must still show 96.
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, " ~ ") && shows(page, "96"), 10_000));
        tabs.getTabAt(0).select();
        // Back on the day tab, the stored day must show again.
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, "96"), 10_000));
    }

    @Test
    public void spo2DayWithoutPressureReadingsKeepsTheDefaultPressureAxis() {
        Application app = RuntimeEnvironment.getApplication();
        // A serial of this test's own, under which the rows below are filed.
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNKO2");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // SpO2 and altitude, but no air pressure.
        DailyHistoricData day = new DailyHistoricData();
        day.getSpo2Data().setSpo2(new ArrayList<>(Arrays.asList(0, 96)));
        day.getAltitudeData().setAltitude(new ArrayList<>(Arrays.asList(0, 30)));
        DailyDataRepository repository = new DailyDataRepository(app);
        repository.insertCacheData(new CacheDataEntity("SNKO2", "HC-A05", start, start + 86_400_000L, "history", new Gson().toJson(day)));
        DashboardData dashboard = new DashboardData();
        dashboard.mTotalSteps = 40;
        repository.insertCacheData(new CacheDataEntity("SNKO2", "HC-A05", start, start + 86_400_000L, "dashboard", new Gson().toJson(dashboard)));

        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_OXYGEN)
                .putExtra("current_pos", 0);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        assertTrue(StandInWatchLink.idleUntil(() -> shows(activity.getWindow().getDecorView(), "96"), 10_000));
        // f0 is the page at position 0. Its upper chart's left axis must keep the 1005 to 1013
        // range when the day has no pressure values; the float bounds print as 1005.0 and 1013.0.
        CombinedChart upper = activity.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.combineChartUpper);
        assertEquals("1005.0..1013.0", upper.getAxisLeft().getAxisMinimum() + ".." + upper.getAxisLeft().getAxisMaximum());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void caloriesDayPageShowsEachHourOfTheWatchAtItsHour() throws Exception {
        // A zone where it is now about noon, so that the watch's eleven hours all fall today.
        TimeZone zone = TimeZone.getDefault();
        // The current UTC hour: epoch milliseconds divided by 3,600,000 per hour, modulo 24.
        int utcHour = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        // The offset 12 - utcHour makes local time noon: UTC hour 3 gives GMT+09:00 and UTC hour
        // 20 gives GMT-08:00. At UTC hour 12 the offset would be zero, so +1 is used instead,
        // which makes local time 13. Offsets stay within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", utcHour == 12 ? 1 : 12 - utcHour)));
        try {
            UserConfigs.getInstance().setPairedWatchSerialNumber("SNKCAL");
            // The watch is built with 10 hours of data; the chart below then holds 11 hourly bars.
            StandInWatchLink link = ConnectedWatch.connectAndConfigure(
                    new StandInWatch("HC-A05", "SNKCAL", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 10));
            // Starts a full data sync. The wait runs in real time, for up to two minutes, until
            // link.wrote(0xA0) holds.
            Watch02SyncData.getInstance().readySyncFullData(false);
            assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0xA0), 120_000));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
                    .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                    .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_CALORIES)
                    .putExtra("current_pos", 0);
            // visible() attaches the window, which find's isShown check needs; without it no chart
            // would be found.
            View page = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().visible().get().getWindow().getDecorView();
            assertTrue(StandInWatchLink.idleUntil(() -> find(page, CombinedChart.class) != null
                    && find(page, CombinedChart.class).getData() != null, 30_000));

            // One bar and one row (latest first, under the title) for each held hour, at its hour:
            // 720 steps, 29 kcal.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            List<BarEntry> bars = ((BarDataSet) find(page, CombinedChart.class).getData().getBarData().getDataSetByIndex(0)).getValues();
            ListView rows = find(page, InnerListView.class);
            assertEquals(11, bars.size());
            // The list holds the eleven hour rows plus one at index 0 above them. Bar i therefore
            // matches row 11 - i, which puts the latest hour (i = 10) at row 1.
            assertEquals(12, rows.getAdapter().getCount());
            for (int i = 0; i < 11; i++) {
                assertEquals((hour - 10 + i) * 60f, bars.get(i).getX(), 0f);
                assertEquals(29f, bars.get(i).getY(), 0f);
                GeneralItem row = (GeneralItem) rows.getAdapter().getItem(11 - i);
                assertEquals("29", row.mDescription);
                // (h + 11) % 12 + 1 turns a 24-hour value into a 12-hour one: 0 gives 12 am, 12
                // gives 12 pm and 13 gives 1 pm.
                assertEquals(String.format(Locale.US, "%02d:00 %s", (hour - 10 + i + 11) % 12 + 1, hour - 10 + i < 12 ? "am" : "pm"), row.mMessage);
            }
            // NATIVE graphics mode lets the drawn page be written out as an image file under
            // target.
            StartApp.draw(page, new File("target/calories-day.png"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
