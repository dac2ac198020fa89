/*
 * Opens the older record, report, analysis and filter screens under Robolectric over three stored
 * manual entries, and checks that each reaches RESUMED and shows its pages, rows or values. Before
 * each test, storeEntries writes one blood pressure, one glucose and one weight row through
 * HandwritingRepository, all at mNoon. mNoon is the shared timestamp that the filter screens' date
 * and time ranges are also built from. Pages load in the background, so tests idle the main looper
 * through settle or StandInWatchLink.idleUntil before reading views. Static state the tests
 * change, the dashboard index and the default Locale, is restored in finally blocks.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.BloodGlucoseAnalysisFragment;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.BloodPressureAnalysisFragment;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.BloodPressureCheckFragment_old;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.TabContentFragment;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterActivity_Base;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterActivity_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterActivity_BloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterActivity_HeartRate;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterActivity_Weight;
import com.teltario.stubs.watch.StandInWatchLink;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The old record, report, analysis and filter screens open (reach RESUMED and show their main
 * view) over a few stored manual entries, so that their pages run the queries that read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldRecordScreensTest.RealTabHost.class, OldRecordScreensTest.RealTabSpec.class})
public class OldRecordScreensTest {
    /** The screens' tab host runs TabHost's own code; Robolectric's stock shadow keeps no tab views. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An @Implements class with no methods, registered in this class's @Config and in
    // OldMatrixPagesTest's. It takes the place of Robolectric's stock TabSpec shadow, so TabSpec's
    // own code runs alongside RealTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Epoch milliseconds of noon three days back, set anew by storeEntries before each test. The
    // stored rows' time and every filter intent's range are derived from it.
    private long mNoon;

    @Before
    public void storeEntries() {
        // Three days back: a day that other tests' entries (stored at the time they run) miss.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -3);
        // Only hour and minute are set. Seconds and milliseconds keep the current clock's values,
        // so mNoon can lie up to a minute past noon; the hour-wide filter ranges absorb that.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        mNoon = noon.getTimeInMillis();
        // The same millisecond string goes into each createJson call twice, as both of its time
        // arguments.
        String at = String.valueOf(mNoon);
        // Stored as the entry editors store them, in the repository the record pages read.
        store(HandwritingType.BLOOD_PRESSURE, JsonBloodPressure.createJson("128", "84", "72", at, at, ""));
        // The values 128/84, 72, 105 and 70.5 stored here are the averages the filter screens are
        // later expected to show; heart rate is shown as 72.0.
        store(HandwritingType.BLOOD_GLUCOSE, JsonBloodGlucose.createJson("105", at, at, "0", ""));
        store(HandwritingType.WEIGHT, JsonWeight.createJson("70.5", "20", "22", at, at, ""));
    }

    // Builds one HandwritingData row with mNoon as its time, the enum ordinal as its type and the
    // JSON as its data. A new repository over the application context then inserts it. Because the
    // type is the ordinal, the stored number follows HandwritingType's declaration order.
    private void store(HandwritingType type, String json) {
        HandwritingData row = new HandwritingData();
        row.setTime(mNoon);
        row.setType(type.ordinal());
        row.setData(json);
        new HandwritingRepository(RuntimeEnvironment.getApplication()).insertHandwritingData(row);
    }

    /** Runs the pages' background loads to their end. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling the main looper, with a 10 ms sleep between them, give about 300
        // ms of real time. Background threads can post their results in that time, and the looper
        // gets repeated chances to run them.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup drives the activity through create, start and resume. settle then lets its loads
        // finish before the lifecycle state is read.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        settle();
        T activity = controller.get();
        // The cast to FragmentActivity is a precondition on every screen passed in; a plain
        // Activity would throw ClassCastException here.
        assertEquals(screen.getSimpleName(), Lifecycle.State.RESUMED,
                ((FragmentActivity) activity).getLifecycle().getCurrentState());
        return activity;
    }

    // Collects the text of the view with the given id from each page the ViewPager currently holds
    // as a child. Pages without that id are skipped, and any match is read as a TextView.
    private static java.util.List<String> pageTexts(ViewPager pager, int id) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null) texts.add(((android.widget.TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void recordScreensShowTheirDailyPages() throws InterruptedException {
        // Nine record screens are checked the same way: the daily pager's position, that daily
        // pages exist, and then the weekly pages after switching to the second tab.
        Class<?>[] screens = {BloodPressureActivity.class, HeartRateActivity.class, HRVActivity.class, HandwritingBloodPressureActivity.class,
                BloodGlucoseActivity.class, WeightActivity.class, DistanceActivity.class, ExerciseActivity.class,
                SleepActivity.class};
        // The dashboard shows the day of the entries; the daily pages open on the dashboard's day.
        // (It is put back after the test.)
        int dashboardDay = DashboardActivity.sCurrentPagerIndex;
        // Three less than 29999, matching the three days storeEntries steps back.
        DashboardActivity.sCurrentPagerIndex = 29999 - 3;
        // The finally block puts the static index back even when an assertion fails, so later
        // tests see the dashboard's own day.
        try {
            for (Class<?> screen : screens) {
                @SuppressWarnings("unchecked")
                Activity activity = open((Class<Activity>) screen, new Intent(RuntimeEnvironment.getApplication(), screen));
                ViewPager pager = activity.findViewById(R.id.recordChart_pager);
                assertNotNull(screen.getSimpleName(), pager);
                // Today is the last page; the daily pages open three pages before it, on the dashboard's
                // day (the weight screen opens on its weekly pages, at this week).
                int back = screen == WeightActivity.class ? 0 : 3;
                // Worked case: for an adapter of N pages, a daily screen must sit on N - 4. For
                // WeightActivity, back is 0, so it must sit on N - 1.
                assertEquals(screen.getSimpleName(), pager.getAdapter().getCount() - 1 - back, pager.getCurrentItem());
                assertTrue(screen.getSimpleName(), pager.getChildCount() > 0);
                if (screen == HandwritingBloodPressureActivity.class) {
                    // That day's page averages the stored entry.
                    assertTrue(StandInWatchLink.idleUntil(() -> pageTexts(pager, R.id.TextView_PressureValue).contains("128/84"), 20_000));
                }
                // The second tab holds the weekly pages.
                ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
                // Switching tabs brings in a different ViewPager. The pager is looked up again
                // after settle, and must be a new instance with pages of its own.
                settle();
                ViewPager weekly = activity.findViewById(R.id.recordChart_pager);
                assertTrue(screen.getSimpleName(), weekly != pager && weekly.getChildCount() > 0);
            }
        } finally {
            DashboardActivity.sCurrentPagerIndex = dashboardDay;
        }
    }

    // Depth-first walk that appends, in tree order, the text of every view whose id is
    // record_row_left. Each such view is cast to TextView.
    private static void rowValues(View v, java.util.List<String> out) {
        if (v.getId() == R.id.record_row_left) out.add(((android.widget.TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) rowValues(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void monthlyWeightRowsShowZeroForDaysWithoutAWeighing() throws InterruptedException {
        // For WeightActivity the first tab holds weekly pages, so tab 1 holds the monthly rows.
        Activity activity = open(WeightActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeightActivity.class));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        ViewPager monthly = activity.findViewById(R.id.recordChart_pager);
        java.util.List<String> values = new java.util.ArrayList<>();
        // Each round clears values before walking the pager again, so only the rows currently
        // shown are counted. The wait ends once any row exists, or after 20 s.
        assertTrue(StandInWatchLink.idleUntil(() -> {
            values.clear();
            rowValues(monthly, values);
            return !values.isEmpty();
        }, 20_000));
        // Days with no weighing must read as a plain 0, never as 0.00. The collected list is
        // printed if the check fails.
        assertTrue(values.toString(), values.contains("0") && !values.contains("0.00"));
    }

    @Test
    public void aRecreatedRecordScreenShowsOneTabHostWithItsPages() throws InterruptedException {
        ActivityController<DistanceActivity> controller = Robolectric.buildActivity(DistanceActivity.class).setup().visible();
        settle();
        // recreate builds a fresh activity instance. Its tab_container must hold exactly one
        // child, so the tab host is not added a second time.
        controller.recreate();
        settle();
        ViewGroup container = controller.get().findViewById(R.id.tab_container);
        assertEquals(1, container.getChildCount());
        assertNotNull(container.findViewById(R.id.recordChart_pager));
    }

    @Test
    public void aDayPickedOnTheWeeklyPagesOpensItsWeek() throws InterruptedException {
        // Weeks start on Monday here.
        Locale locale = Locale.getDefault();
        // Locale.UK makes Calendar weeks start on Monday; the old default is restored in finally
        // so other tests keep it.
        Locale.setDefault(Locale.UK);
        try {
            Activity activity = open(WeightActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeightActivity.class));
            activity.findViewById(R.id.textView_calendarDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            // Fourteen days back lands on the same weekday two weeks earlier, whatever today is.
            day.add(Calendar.DATE, -14);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // onClick is called on the dialog directly with BUTTON_POSITIVE, as its confirm button
            // would do.
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
            // Two weeks before this week's page.
            ViewPager pager = activity.findViewById(R.id.recordChart_pager);
            // Worked case: with N weekly pages, this week is N - 1, and two weeks back is N - 3.
            assertEquals(pager.getAdapter().getCount() - 3, pager.getCurrentItem());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theDatePickerClosesWithItsScreen() throws InterruptedException {
        ActivityController<WeightActivity> controller = Robolectric.buildActivity(WeightActivity.class).setup().visible();
        settle();
        // The yearly pages.
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        // The picker is opened while the yearly tab is current, and it must close when the
        // activity is destroyed with the dialog still showing.
        controller.get().findViewById(R.id.textView_calendarDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // pause, stop and destroy run in lifecycle order; isShowing is then read on the same
        // dialog object.
        controller.pause().stop().destroy();
        assertFalse(picker.isShowing());
    }

    @Test
    public void reportAndAnalysisShowTheirFragments() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Activity report = open(ReportActivity.class, new Intent(app, ReportActivity.class));
        assertTrue(report.findViewById(R.id.drug_container).isShown());

        Activity analysis = open(AnalysisActivity.class, new Intent(app, AnalysisActivity.class));
        assertTrue(analysis.findViewById(R.id.analyse_button).isShown());

        // A bare FragmentActivity hosts the fragment in android.R.id.content. commitNow attaches
        // it synchronously, so its view exists before settle runs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment check = new BloodPressureCheckFragment_old();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, check).commitNow();
        settle();
        assertEquals(Lifecycle.State.RESUMED, check.getLifecycle().getCurrentState());
        assertTrue(check.getView().findViewById(R.id.check_blood_pressure).isShown());
    }

    @Test
    public void theGlucoseCheckPageOpensItsAnalysis() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabContentFragment tab = new TabContentFragment();
        Bundle args = new Bundle();
        // The type argument selects the glucose variant. The analyse click then puts the analysis
        // into the tab's own container, which is why it is found through getChildFragmentManager.
        args.putInt(TabContentFragment.KEY_TYPE, TabContentFragment.TYPE_BLOOD_GLUCOSE);
        tab.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        settle();
        tab.getView().findViewById(R.id.analyse_button).performClick();
        settle();
        Fragment analysis = tab.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(analysis instanceof BloodGlucoseAnalysisFragment);
        assertEquals(Lifecycle.State.RESUMED, analysis.getLifecycle().getCurrentState());
    }

    @Test
    public void normalPressureWithFewStepsShowsTheStepAdvice() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BloodPressureAnalysisFragment analysis = new BloodPressureAnalysisFragment();
        // 110/70 with 5000 steps a day against 8000, and 8 h of sleep against 7.
        analysis.setData(8000, 420, 110, 70, 5000, 480);
        // setData is called before commitNow adds the fragment, so the values are in place when
        // its view is built.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, analysis).commitNow();
        settle();
        TextView result = analysis.getView().findViewById(R.id.suggest_text);
        // The expected text comes from resources through the host, so the check follows the string
        // resource and not fixed text.
        assertEquals(host.getString(R.string.analysis_result_good_step), result.getText().toString());
    }

    @Test
    public void filterScreensListTheStoredEntries() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Each row pairs a filter activity with the category string it receives under
        // key_intent_category.
        Object[][] screens = {
                {DataFilterActivity_BloodPressure.class, DataFilterActivity_Base.FILTER_CATEGORY_BP},
                {DataFilterActivity_HeartRate.class, DataFilterActivity_Base.FILTER_CATEGORY_HR},
                {DataFilterActivity_BloodGlucose.class, DataFilterActivity_Base.FILTER_CATEGORY_BG},
                {DataFilterActivity_Weight.class, DataFilterActivity_Base.FILTER_CATEGORY_We}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) screen[0];
            // Worked numbers: the date range is mNoon ± 86_400_000 ms (one day) and the time range
            // mNoon ± 3_600_000 ms (one hour), so the stored entries fall inside both.
            Intent intent = new Intent(app, type)
                    .putExtra("key_intent_category", (String) screen[1])
                    .putExtra("key_intent_selectDateFrom", mNoon - 86_400_000L)
                    .putExtra("key_intent_selectDateTo", mNoon + 86_400_000L)
                    .putExtra("key_intent_selectTimeFrom", mNoon - 3_600_000L)
                    .putExtra("key_intent_selectTimeTo", mNoon + 3_600_000L)
                    .putExtra("key_intent_period", "0");
            Activity activity = open(type, intent);
            ViewGroup detail = activity.findViewById(R.id.filter_detail_container);
            // Exactly one detail child is expected for the stored entry of that category.
            assertEquals(type.getSimpleName(), 1, detail.getChildCount());
            assertTrue(type.getSimpleName(), detail.getChildAt(0).isShown());
        }
    }

    @Test
    public void aFilterScreenLeftBeforeItsLoadRanLoadsWhenShownAgain() {
        Context app = RuntimeEnvironment.getApplication();
        Object[][] screens = {
                {DataFilterActivity_BloodPressure.class, DataFilterActivity_Base.FILTER_CATEGORY_BP, "128/84"},
                {DataFilterActivity_HeartRate.class, DataFilterActivity_Base.FILTER_CATEGORY_HR, "72.0"},
                {DataFilterActivity_BloodGlucose.class, DataFilterActivity_Base.FILTER_CATEGORY_BG, "105"},
                {DataFilterActivity_Weight.class, DataFilterActivity_Base.FILTER_CATEGORY_We, "70.5"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) screen[0];
            Intent intent = new Intent(app, type)
                    .putExtra("key_intent_category", (String) screen[1])
                    .putExtra("key_intent_selectDateFrom", mNoon - 86_400_000L)
                    .putExtra("key_intent_selectDateTo", mNoon + 86_400_000L)
                    .putExtra("key_intent_selectTimeFrom", mNoon - 3_600_000L)
                    .putExtra("key_intent_selectTimeTo", mNoon + 3_600_000L)
                    .putExtra("key_intent_period", "0");
            // The screen's load waits until the screen has been left, so leaving cancels it.
            List<Runnable> held = new ArrayList<>();
            // overrideExecutor makes each AsyncTask hand its Runnable to held instead of running
            // it, so the load that setup starts stays parked.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // The activity is paused while its load is still parked.
            controller.pause();
            // reset restores the normal executor before the parked loads run. Those loads run
            // after the pause and before resume.
            ShadowPausedAsyncTask.reset();
            held.forEach(Runnable::run);
            controller.resume();
            TextView average = controller.get().findViewById(R.id.record_detail_avg_value);
            // screen[2] is the average the screen must show after resume, polled for up to 20 s.
            assertTrue(type.getSimpleName(), StandInWatchLink.idleUntil(() -> screen[2].equals(average.getText().toString()), 20_000));
        }
    }

    @Test
    public void aLineChartScalesToItsNewDataAlone() {
        NormalLineChart chart = new NormalLineChart(RuntimeEnvironment.getApplication());
        chart.setData(new float[]{700f, 650f});
        // The second call replaces the first data. The maximum must come from it alone, 70, and
        // not 700 from the earlier array.
        chart.setData(new float[]{70f, 60f});
        assertEquals(70f, chart.getMaxData(), 0f);
    }
}
