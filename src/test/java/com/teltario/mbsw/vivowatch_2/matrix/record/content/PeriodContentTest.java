/*
 * Fills the app's stores with known rows and reads back what ContentFragmentActivity charts for
 * past weeks, months and years. setUp pins the default time zone to UTC and sets the paired
 * serial, the model and the signed-out state in UserConfigs. tearDown destroys every page that
 * open() recorded, clears ContentDate's day info and restores the zone. Rows go in through store()
 * for manual entries and through watchHour() for watch history, which also runs CacheDataHandler
 * on the hour. backOnePeriod() selects a tab, clicks the left arrow, polls until the chart has
 * points, and returns the title with chart() rendering the chart as text to compare with the
 * expected strings.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.gson.Gson;
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData;
import com.teltario.healthConnect.dataParser.dataFormatter.SleepDetailData;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataHandler;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.ContentType;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.TabType;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.stubs.watch.StandInWatchLink;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The weekly, monthly and yearly pages: the left arrow goes one period back, and the chart gets
 * the values computed from the rows stored for that period.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodContentTest {
    /**
     * Every stored row carries this serial, which matches the paired watch serial set in setUp.
     */
    private static final String SERIAL = "SNW";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the zone in force before the test, put back in tearDown because TimeZone.setDefault
     * changes it for the whole JVM.
     */
    private TimeZone savedZone;
    /**
     * Each page's controller, kept so tearDown can take it through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // UTC keeps the hours set on the calendars below, the +00:00 offset stored with watch rows
        // and the pages' day boundaries in step, whatever zone the test machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        UserConfigs.getInstance().setPairedWatchSerialNumber(SERIAL);
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setAppIsLogin(false);
    }

    @After
    public void tearDown() {
        // Closing the pages lets their fragments leave the data observers and the event bus.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Clears the day info ContentDate keeps across pages, so one test's days do not show up in
        // the next.
        ContentDate.removeAllDaysInfo();
        TimeZone.setDefault(savedZone);
    }

    /** Midnight of the first day of last week, as the pages count weeks. */
    private static Calendar lastWeek() {
        Calendar c = Calendar.getInstance();
        // The time of day is zeroed first, so the day shifts below keep it at 00:00:00.000.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -7);
        // Sets the day of the week within the week reached. For example, on a Thursday with Sunday
        // as the first day, 7 days back is last Thursday, and this moves to last Sunday.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c;
    }

    /**
     * Works on a clone, so one base calendar can seed several rows. The hour is set after the
     * shift, so plus(week, DATE, 1, 9) is the week's second day at 09:00, with minutes kept from
     * the base.
     */
    private static Calendar plus(Calendar c, int field, int amount, int hour) {
        Calendar d = (Calendar) c.clone();
        d.add(field, amount);
        d.set(Calendar.HOUR_OF_DAY, hour);
        return d;
    }

    /**
     * Writes one manual entry with the shared serial, the type's ordinal as its type and the JSON
     * as its data. A new HandwritingRepository is used for each insert.
     */
    private void store(HandwritingType type, Calendar at, String json) {
        HandwritingData row = new HandwritingData();
        row.setTime(at.getTimeInMillis());
        row.setDeviceID(SERIAL);
        row.setType(type.ordinal());
        row.setData(json);
        new HandwritingRepository(app).insertHandwritingData(row);
    }

    private void bloodPressure(Calendar at, int sys, int dia) {
        String t = String.valueOf(at.getTimeInMillis());
        // Both time arguments get the same millisecond value as the row's own time.
        store(HandwritingType.BLOOD_PRESSURE, at, JsonBloodPressure.createJson("" + sys, "" + dia, "70", t, t, ""));
    }

    private void weight(Calendar at, String kg) {
        String t = String.valueOf(at.getTimeInMillis());
        store(HandwritingType.WEIGHT, at, JsonWeight.createJson(kg, "20", "22", t, t, ""));
    }

    /** One hour of watch data (steps and heart rate in its first two minutes, the hour's calories), made into the day's cache. */
    private void watchHour(Calendar at, int steps0, int steps1, int heartRate, int calories, int sys, int dia, int rmssd) {
        // The block starts as 1024 zero bytes with an eight-byte ASCII header. Bytes 8 to 11 take
        // the hour, the day, the month counted from 1 (Calendar counts from 0) and the year less
        // 2000, each as one byte.
        byte[] block = new byte[1024];
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) at.get(Calendar.HOUR_OF_DAY);
        block[9] = (byte) at.get(Calendar.DAY_OF_MONTH);
        block[10] = (byte) (at.get(Calendar.MONTH) + 1);
        block[11] = (byte) (at.get(Calendar.YEAR) - 2000);
        // Each cast keeps the low 8 bits only. Every value the tests pass, from 20 to 150, fits in
        // an unsigned byte.
        block[0x10] = (byte) steps0;
        block[0x11] = (byte) steps1;
        block[0x6c] = (byte) heartRate;
        block[0x6d] = (byte) heartRate;
        block[0x6a] = (byte) calories;
        // A blood pressure reading (type 1: time, SYS, DIA, pulse, RMSSD), then an HRV one (type 2: time, SDNN, RMSSD).
        byte[] readings = {1, 0, 0, (byte) sys, (byte) dia, (byte) heartRate, (byte) rmssd, 0, 2, 0, 0, 50, (byte) rmssd, 0, 0, 0};
        System.arraycopy(readings, 0, block, 0x15c, readings.length);
        // The raw hour is stored under the shared serial with its time, a +00:00 offset matching
        // the UTC default, and the block Base64-encoded.
        new DailyDataRepository(app).insertRawHistoricEntity(new RawHistoric("HC-A05", "watch", SERIAL, at.getTimeInMillis(),
                "+00:00", Base64.encodeToString(block, Base64.DEFAULT), "", "0x94", "1.0", "2.0", false, false));
        Bundle bundle = new Bundle();
        bundle.putString("dataType", "history");
        bundle.putString("serialNumber", SERIAL);
        bundle.putString("modelId", "HC-A05");
        bundle.putLong("queryMillisTime", at.getTimeInMillis());
        // CacheDataHandler is run directly on a history bundle for this serial and hour, so the
        // cache is built from the raw block just stored before any page opens.
        new CacheDataHandler().execute(bundle);
    }

    private ContentFragmentActivity open(ContentType type, TabType tabs) {
        return open(type, tabs, 0);
    }

    /**
     * daysBack goes in as current_pos; 364 opens the page 52 weeks back on the weekly tab.
     */
    private ContentFragmentActivity open(ContentType type, TabType tabs, int daysBack) {
        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", tabs).putExtra("content_type", type).putExtra("current_pos", daysBack);
        ActivityController<ContentFragmentActivity> c = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup();
        opened.add(c);
        // open() returns only after the idle rounds, so the page's first load has had time to run.
        idle();
        return c.get();
    }

    private static void idle() {
        // Five rounds of running the main looper, with 100 ms real sleeps between them, give
        // background work about half a second to post results. A last round then runs what was
        // posted.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Selects the tab, goes one period back, and returns the page title and its chart values. */
    private static String backOnePeriod(ContentFragmentActivity activity, int tab) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        // The tab picks the period. On the daily/weekly pages tab 1 is the week; on the weight
        // page tab 0 is the week, tab 1 the month and tab 2 the year.
        tabLayout.getTabAt(tab).select();
        idle();
        activity.findViewById(R.id.imageView_calendarIcon_Left).performClick();
        idle();
        // The fragment tag carries the page position, counted in periods back from the current
        // one: "f0" is the current period, one left-arrow click shows "f1", and 364 days back on
        // the weekly tab is "f52".
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f1");
        // The page loads its rows in the background.
        long end = System.currentTimeMillis() + 10_000;
        while (chart(page.getView()).isEmpty() && System.currentTimeMillis() < end) idle();
        // The title and chart text are joined by a space, giving strings such as "<week title>
        // [2:70 4:90]".
        return ((TextView) activity.findViewById(R.id.textview_datetime)).getText() + " " + chart(page.getView());
    }

    /** Each data set's points as [x:y ...], for the chart that holds data. */
    private static String chart(View v) {
        // Renders the first CombinedChart found depth-first that has data. A chart with no data
        // yet gives "", so the caller keeps polling.
        if (v instanceof CombinedChart && ((CombinedChart) v).getData() != null) {
            StringBuilder s = new StringBuilder();
            // getAllData lists the combined chart's parts in its own order, and each part's data
            // sets follow, one bracket per set.
            for (Object part : ((CombinedData) ((CombinedChart) v).getData()).getAllData()) {
                for (Object set : ((BarLineScatterCandleBubbleData<?>) part).getDataSets()) {
                    s.append('[');
                    for (int i = 0; i < ((IDataSet<?>) set).getEntryCount(); i++) {
                        Entry e = ((IDataSet<?>) set).getEntryForIndex(i);
                        // Points are joined by single spaces; an entry at x 2, y 70.5 prints as
                        // 2:70.5.
                        s.append(i == 0 ? "" : " ").append(fmt(e.getX())).append(':').append(fmt(e.getY()));
                    }
                    s.append(']');
                }
            }
            return s.toString();
        }
        // Otherwise the children are searched in order, and the first non-empty result wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = chart(((ViewGroup) v).getChildAt(i));
                if (!s.isEmpty()) return s;
            }
        }
        return "";
    }

    private static String fmt(float f) {
        // Whole numbers print without a decimal, so 70.0 gives "70" and 70.5 stays "70.5". Other
        // values print as Float.toString gives them, as in 0.46666667.
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static String weekTitle(Calendar start) {
        // The title runs from the week's first day to six days later, both in yyyy/MM/dd for the
        // default locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return f.format(start.getTime()) + " ~ " + f.format(plus(start, Calendar.DATE, 6, 0).getTime());
    }

    @Test
    public void watchMetricsLastWeek() {
        // User info with height 170 and step and calorie targets of 100 gives the target bars of
        // 100 in the step and calorie charts.
        UserInfo02 user = new UserInfo02();
        user.setDeviceId(SERIAL);
        user.setHeight(170);
        user.setTargetSteps(100);
        user.setTargetCalories(100);
        new DailyDataRepository(app).insertUserInfoEntity(user);
        Calendar week = lastWeek();
        // Second day of the week at 09:00: 100 + 20 = 120 steps, over the target, so x 2 appears
        // in both over-target sets and not in the under-target one. Also heart rate 70, 150
        // calories, 125/82 and RMSSD 40.
        watchHour(plus(week, Calendar.DATE, 1, 9), 100, 20, 70, 150, 125, 82, 40);
        // Fourth day at 09:00: 60 + 30 = 90 steps, under the target, so it shows as 4:90. Also
        // heart rate 90, 90 calories, 118/76 and RMSSD 20, which the relax chart shows as 74.
        watchHour(plus(week, Calendar.DATE, 3, 9), 60, 30, 90, 90, 118, 76, 20);
        // Monday's night: 23:00 to 06:59, 2 h deep, 5 h light, 1 h awake.
        SleepDetailData night = new SleepDetailData();
        night.setComfortCount(120);
        night.setLightCount(300);
        night.setAwakeCount(60);
        Calendar sleepEnd = plus(week, Calendar.DATE, 1, 6);
        sleepEnd.set(Calendar.MINUTE, 59);
        // The row ends at 06:59 on the second day and starts (8 × 60 − 1) = 479 minutes earlier,
        // at 23:00 the night before; its bars sit at x 2, the day it ends.
        new DailyDataRepository(app).insertCacheData(new CacheDataEntity(SERIAL, "HC-A05", sleepEnd.getTimeInMillis() - (8 * 60 - 1) * 60_000L,
                sleepEnd.getTimeInMillis(), "sleep", new Gson().toJson(night)));
        // Wednesday's exercise: 30 min, heart-rate zones of its three samples.
        ExerciseDetailData exercise = new ExerciseDetailData();
        exercise.setAerobicArrayList(new ArrayList<>(Arrays.asList(0, 1, 2)));
        exercise.setDistanceArrayList(new ArrayList<>(Arrays.asList(0, 1500, 3000)));
        exercise.setCaloriesArrayList(new ArrayList<>(Arrays.asList(0, 100, 210)));
        exercise.setTotalTime(30);
        // Starts at 18:00 on the fourth day and lasts 1 800 000 ms, which is 30 minutes, matching
        // setTotalTime. The chart's 0.5 is 30/60 hours, and 0.46666667 and 0.43333334 are 28/60
        // and 26/60.
        long exerciseStart = plus(week, Calendar.DATE, 3, 18).getTimeInMillis();
        new DailyDataRepository(app).insertCacheData(new CacheDataEntity(SERIAL, "HC-A05", exerciseStart, exerciseStart + 1_800_000L,
                "exercise", new Gson().toJson(exercise)));
        // Every expected string below starts with this title, because backOnePeriod puts the page
        // title first.
        String title = weekTitle(week);
        // Bars: the target each day, the days under it, the days over it (crowned).
        assertEquals(title + " [1:100 2:100 3:100 4:100 5:100 6:100 7:100][1:0 3:0 4:90 5:0 6:0 7:0][2:120][2:120]",
                backOnePeriod(open(ContentType.CONTENT_TYPE_STEP, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        // The day's average heart rate, on the days that have one.
        assertEquals(title + " [2:70 4:90]", backOnePeriod(open(ContentType.CONTENT_TYPE_HEART, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        // The hour's calories, against the calorie target, with empty ends at 0 and 8.
        assertEquals(title + " [0:0 1:100 2:100 3:100 4:100 5:100 6:100 7:100 8:0][0:0 1:0 3:0 4:90 5:0 6:0 7:0 8:0][0:0 2:150 8:0][2:150]",
                backOnePeriod(open(ContentType.CONTENT_TYPE_CALORIES, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        // Sleep as overlapping bars: to the top of deep (all 8 h), of light (6 h) and of awake (1 h).
        ContentFragmentActivity sleep = open(ContentType.CONTENT_TYPE_SLEEP, TabType.TAB_TYPE_DAILY_WEEKLY);
        // The three tops are 8 = 2 + 5 + 1 hours and 6 = 5 + 1, from the counts above taken as
        // minutes, then 1 for awake alone.
        assertEquals(title + " [2:8][2:6][2:1]", backOnePeriod(sleep, 1));
        // The week chart is spoken as plain words, with no format placeholder left in them.
        assertEquals("Sleep chart", sleep.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.chartLayout).getContentDescription());
        // Exercise hours as overlapping bars: all 30 min, less 2 min anaerobic, less 2 min aerobic.
        assertEquals(title + " [4:0.5][4:0.46666667][4:0.43333334]", backOnePeriod(open(ContentType.CONTENT_TYPE_ACTIVITY, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        // The watch's blood pressure: systolic and diastolic means.
        assertEquals(title + " [2:125 4:118][2:82 4:76]", backOnePeriod(open(ContentType.CONTENT_TYPE_PTT, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        // Relax index: 25 ln(RMSSD), so 40 gives 92 and 20 gives 74.
        assertEquals(title + " [2:92 4:74]", backOnePeriod(open(ContentType.CONTENT_TYPE_RELAX_INDEX, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
    }

    @Test
    public void manualEntriesLastWeek() {
        Calendar week = lastWeek();
        bloodPressure(plus(week, Calendar.DATE, 1, 8), 120, 80);
        // Two readings on the second day, 120/80 at 08:00 and 130/90 at 20:00, give the means
        // 125/85 at x 2. The fourth day's single 110/70 is plotted as it is.
        bloodPressure(plus(week, Calendar.DATE, 1, 20), 130, 90);
        bloodPressure(plus(week, Calendar.DATE, 3, 8), 110, 70);
        String t = String.valueOf(plus(week, Calendar.DATE, 2, 8).getTimeInMillis());
        // Glucose is entered only on the third day, so the chart has the single point 3:95.
        store(HandwritingType.BLOOD_GLUCOSE, plus(week, Calendar.DATE, 2, 8), JsonBloodGlucose.createJson("95", t, t, "0", ""));
        weight(plus(week, Calendar.DATE, 1, 8), "70.0");
        // 70.0 and 71.0 on the second day give the mean 70.5 at x 2; the fourth day's 72.0 gives
        // 4:72.
        weight(plus(week, Calendar.DATE, 1, 20), "71.0");
        weight(plus(week, Calendar.DATE, 3, 8), "72.0");
        String title = weekTitle(week);
        // Each day's mean: systolic and diastolic lines.
        assertEquals(title + " [2:125 4:110][2:85 4:70]", backOnePeriod(open(ContentType.CONTENT_TYPE_BLOOD_PRESSURE, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        assertEquals(title + " [3:95]", backOnePeriod(open(ContentType.CONTENT_TYPE_BLOOD_SUGAR, TabType.TAB_TYPE_DAILY_WEEKLY), 1));
        ContentFragmentActivity weightPage = open(ContentType.CONTENT_TYPE_WEIGHT, TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY);
        // On the weight page, tab 0 is the week.
        assertEquals(title + " [2:70.5 4:72]", backOnePeriod(weightPage, 0));
        // A screen reader hears each weighing's value and time on its row.
        List<String> rows = new ArrayList<>();
        rowDescriptions(weightPage.getSupportFragmentManager().findFragmentByTag("f1").getView(), rows);
        // The expected row text is built with this pattern from the fourth day's 08:00 weighing.
        String at = new SimpleDateFormat("MM/dd, HH:mm a", Locale.getDefault()).format(plus(week, Calendar.DATE, 3, 8).getTime());
        // rows.toString() is the failure message, so a mismatch shows every description that was
        // found.
        assertTrue(rows.toString(), rows.contains("Weight 72kg, " + at + ", double-tap to edit"));
    }

    @Test
    public void aWeekOfLastYearListsEachOfItsDays() {
        // 364 days back: the week a year ago that holds the day after today's date.
        for (ContentType type : new ContentType[]{ContentType.CONTENT_TYPE_STEP, ContentType.CONTENT_TYPE_CALORIES}) {
            ContentFragmentActivity activity = open(type, TabType.TAB_TYPE_DAILY_WEEKLY, 364);
            ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
            idle();
            // 364 days is exactly 52 weeks, so the page one year back is tagged "f52".
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f52");
            // The page loads its rows in the background: the title, then a row for each day.
            assertTrue(StandInWatchLink.idleUntil(() -> rows(page.getView()) > 1, 10_000));
            // 8 rows: the title row plus one for each of the seven days.
            assertEquals(type.toString(), 8, rows(page.getView()));
        }
    }

    /** The rows of the page's detail list (it lays out only those that fit on the screen). */
    private static int rows(View page) {
        ListView list = page.findViewById(R.id.detailListView);
        // A list with no adapter yet counts as 0 rows, which keeps the polling in the test going.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void rowDescriptions(View v, List<String> out) {
        // Collects the descriptions depth-first, in child order, from every general-item row that
        // has one.
        if (v.getId() == R.id.linear_layout_general_item && v.getContentDescription() != null) out.add(v.getContentDescription().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rowDescriptions(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void weightLastMonthAndLastYear() {
        Calendar month = Calendar.getInstance();
        // The day is set to 1 before stepping back a month, so the result is the first of last
        // month whatever today's date is.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        weight(plus(month, Calendar.DATE, 4, 8), "70.0");
        // The 1st plus 4 days is the 5th and plus 19 is the 20th, the x values 5 and 20 in the
        // monthly chart.
        weight(plus(month, Calendar.DATE, 19, 8), "74.0");
        Calendar year = Calendar.getInstance();
        // January 1st of last year, built the same way.
        year.set(Calendar.DAY_OF_YEAR, 1);
        year.add(Calendar.YEAR, -1);
        weight(plus(year, Calendar.MONTH, 2, 8), "80.0");
        weight(plus(year, Calendar.MONTH, 9, 8), "76.0");
        // The first of March (two months on, x 3) holds 80. October (nine months on, x 10) holds
        // 76 on the 1st and 78 nine days later, and their mean 77 is the yearly point.
        weight(plus(plus(year, Calendar.MONTH, 9, 8), Calendar.DATE, 9, 8), "78.0");
        // A bar on each weighed day of the month; the mean of each weighed month of the year.
        assertEquals(new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(month.getTime()) + " [5:70 20:74]",
                backOnePeriod(open(ContentType.CONTENT_TYPE_WEIGHT, TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY), 1));
        // Tab 2 is the year, whose title is the year number alone.
        assertEquals(year.get(Calendar.YEAR) + " [3:80 10:77]", backOnePeriod(open(ContentType.CONTENT_TYPE_WEIGHT, TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY), 2));
    }

    @Test
    public void monthWeightAxisKeepsItsRangeWhenThePageComesBack() {
        // One weighing today gives the current month's page a chart to load.
        weight(plus(Calendar.getInstance(), Calendar.DATE, 0, 0), "70.0");
        Intent intent = new Intent(app, ContentFragmentActivity.class).putExtra("tab_type", TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY)
                .putExtra("content_type", ContentType.CONTENT_TYPE_WEIGHT).putExtra("current_pos", 0);
        ActivityController<ContentFragmentActivity> c = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup();
        opened.add(c);
        idle();
        ((TabLayout) c.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // "f0" is the current month's page, since current_pos is 0 and no arrow is clicked.
        View page = c.get().getSupportFragmentManager().findFragmentByTag("f0").getView();
        long end = System.currentTimeMillis() + 10_000;
        while (chart(page).isEmpty() && System.currentTimeMillis() < end) idle();
        // The data object and axis maximum from the first load are kept to compare after the
        // reload.
        Object loaded = ((CombinedChart) page.findViewById(R.id.combineChart)).getData();
        float max = ((CombinedChart) page.findViewById(R.id.combineChart)).getAxisLeft().getAxisMaximum();
        // Coming back to the page loads it again.
        c.pause().resume();
        end = System.currentTimeMillis() + 10_000;
        while (((CombinedChart) page.findViewById(R.id.combineChart)).getData() == loaded && System.currentTimeMillis() < end) idle();
        assertTrue(((CombinedChart) page.findViewById(R.id.combineChart)).getData() != loaded);
        // The left axis maximum after the reload must equal the first load's exactly, with a delta
        // of 0.
        assertEquals(max, ((CombinedChart) page.findViewById(R.id.combineChart)).getAxisLeft().getAxisMaximum(), 0f);
    }
}
