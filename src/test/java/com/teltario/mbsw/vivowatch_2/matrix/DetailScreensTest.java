/*
 * Opens the history detail screens through ContentFragmentActivity under Robolectric and follows
 * the activities they start. It checks titles, chart lines, route figures and text contrast. The
 * page helper builds a content page for a type and records its controller. The follow helper takes
 * the next intent an activity started, builds that activity and records it too. The shown and idle
 * helpers turn the main looper while background loads finish. Every recorded controller is torn
 * down after each test along with ContentDate's day info. Measurement rows are written straight
 * into DailyDataRepository as comma-separated hex before the pages that read them are opened.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;


import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.StartApp;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.ContentType;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.TabType;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodGlucoseEditorActivity;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressureEditorActivity;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeightEditorActivity;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleMapRoute;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The info, editor, graph and route screens, opened the way the history pages open them. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by page or follow, in opening order, so clear can shut them all down
     * after a test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void clear() {
        // Closing the screens lets their pages leave the data observers and the event bus.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // ContentDate's day info is reached through a static call and outlives the activities, so
        // it is emptied here too.
        ContentDate.removeAllDaysInfo();
    }

    /** Turns the main looper until the view with that id is shown (pages load in the background). */
    private static View shown(Activity activity, int id) {
        // Ten seconds of wall time; after that the method returns null and the caller's click
        // throws.
        long end = System.currentTimeMillis() + 10_000;
        // find skips views that are not shown, so a view that exists but is still hidden keeps the
        // loop going.
        View v = find(activity.getWindow().getDecorView(), id);
        while (v == null && System.currentTimeMillis() < end) {
            idle();
            v = find(activity.getWindow().getDecorView(), id);
        }
        return v;
    }

    private static void idle() {
        // Five rounds of running queued main-thread work with short sleeps give background threads
        // time to post their results; the final idle runs whatever the last sleep let through.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    private ContentFragmentActivity page(ContentType type) {
        // The weight page uses the weekly, monthly and yearly tabs, and every other type uses the
        // daily and weekly tabs.
        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", type == ContentType.CONTENT_TYPE_WEIGHT ? TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY : TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", type).putExtra("current_pos", 0);
        // setup drives the activity through create, start and resume; the idle that follows lets
        // its fragments finish their first load before anything is clicked.
        ActivityController<ContentFragmentActivity> c = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity that the given one asked for, and checks it came up. */
    private Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // followed only once and the expected class must match it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, next).setup();
        this.opened.add(c);
        Activity opened = c.get();
        idle();
        // The screen must not have finished itself during start-up, and its decor view must be
        // showing.
        assertTrue(!opened.isFinishing() && opened.getWindow().getDecorView().isShown());
        return opened;
    }

    @Test
    public void titleBarButtonsOpenInfoAndEditors() {
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNG");
        UserConfigs.getInstance().setAppFirstUse(false);
        UserInfo02 user = new UserInfo02();
        user.setDeviceId("SNG");
        user.setTargetSteps(9000);
        new DailyDataRepository(app).insertUserInfoEntity(user);
        // Each row holds the page type, the activity its setting button must start, and a title
        // string id, or 0 where the title is not checked.
        Object[][] cases = {
                {ContentType.CONTENT_TYPE_BLOOD_OXYGEN, PulseO2InfoActivity.class, R.string.toolbar_title_spo2},
                {ContentType.CONTENT_TYPE_SLEEP, PulseO2InfoActivity.class, R.string.toolbar_title_sleep},
                {ContentType.CONTENT_TYPE_BLOOD_PRESSURE, HandwritingBloodPressureEditorActivity.class, 0},
                {ContentType.CONTENT_TYPE_BLOOD_SUGAR, HandwritingBloodGlucoseEditorActivity.class, 0},
                {ContentType.CONTENT_TYPE_WEIGHT, HandwritingWeightEditorActivity.class, 0},
                {ContentType.CONTENT_TYPE_CALORIES, TargetActivity.class, 0},
        };
        for (Object[] c : cases) {
            ContentFragmentActivity activity = page((ContentType) c[0]);
            activity.findViewById(R.id.setting_button).performClick();
            @SuppressWarnings("unchecked")
            Activity opened = follow(activity, (Class<? extends Activity>) c[1]);
            if ((int) c[2] != 0) assertEquals(opened.getString((int) c[2]), opened.getTitle().toString());
        }
    }

    /**
     * Depth-first search returning the first view with the id that is also shown. isShown needs
     * every ancestor visible, so copies in hidden tabs are passed over.
     */
    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void relaxPageOpensBodyHarmonyAndItsInfo() {
        ContentFragmentActivity activity = page(ContentType.CONTENT_TYPE_RELAX_INDEX);
        // The block fills in after a background load, so the test waits for it before clicking.
        shown(activity, R.id.secondInformationLayout).performClick();
        Activity harmony = follow(activity, BodyHarmonyActivity.class);
        assertEquals(harmony.getString(R.string.lf_hf), ((TextView) harmony.findViewById(R.id.title)).getText().toString());
        harmony.findViewById(R.id.setting_button).performClick();
        Activity info = follow(harmony, BodyHarmonyInfoActivity.class);
        // Only checks that the info screen filled this text, not its wording.
        assertTrue(((TextView) info.findViewById(R.id.optimal_balance_name)).getText().length() > 0);
    }

    @Test
    public void pttPageOpensItsInfo() {
        ContentFragmentActivity activity = page(ContentType.CONTENT_TYPE_PTT);
        shown(activity, R.id.ptt_info).performClick();
        follow(activity, PTTInfoActivity.class);
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which the picture drawn at the
     * end of the test needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routeShowsTheExerciseTotals() throws Exception {
        // The points are set on a static field before the activity is built, since the intent
        // below carries only the totals.
        GoogleMapRoute.sParcelableGpsArray = new ParcelableGps[] {
                new ParcelableGps(0, 121.50, 25.03, 10, 5, 0),
                new ParcelableGps(60, 121.51, 25.04, 12, 6, 1.5),
        };
        // Speed and pace are not passed in; the asserts expect both worked out from the time and
        // distance extras.
        Intent intent = new Intent(app, GoogleMapRoute.class)
                .putExtra(GoogleMapRoute.KEY_ROUTE_TOTAL_TIME, 0.5)
                .putExtra(GoogleMapRoute.KEY_DISTANCE, 3.0)
                .putExtra(GoogleMapRoute.KEY_CALORIES, 210);
        GoogleMapRoute route = Robolectric.buildActivity(GoogleMapRoute.class, intent).setup().get();
        TextView calories = route.findViewById(R.id.TextView_caloriesValue);
        long end = System.currentTimeMillis() + 10_000;
        while (calories.getText().length() == 0 && System.currentTimeMillis() < end) idle();
        // 3 km in half an hour: 6 km/h, 10 minutes a kilometre; each figure between its name and unit.
        assertEquals("Distance|3| km|", column(route, R.id.TextView_distanceValue));
        assertEquals("Speed|6| km/h|", column(route, R.id.TextView_speedValue));
        assertEquals("Average pace|10:00|min/km|", column(route, R.id.TextView_paceValue));
        assertEquals("Calories|210|kcal|", column(route, R.id.TextView_caloriesValue));
        // Draws the whole route screen to target/route.png for viewing; nothing is asserted on the
        // picture.
        StartApp.draw(route.getWindow().getDecorView(), new File("target/route.png"));
    }

    /** The texts of the column holding a figure, checking each reads (4.5:1) on the page behind it. */
    private static String column(Activity activity, int valueId) {
        // The figure's parent is the column, whose children are all cast to TextView and read in
        // order: name, figure, unit.
        ViewGroup column = (ViewGroup) activity.findViewById(valueId).getParent();
        View behind = column;
        while (!(behind.getBackground() instanceof ColorDrawable)) behind = (View) behind.getParent();
        int background = ((ColorDrawable) behind.getBackground()).getColor();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView t = (TextView) column.getChildAt(i);
            // Every child is checked, labels and units included, and the failure message names the
            // offending text.
            assertTrue(t.getText() + " reads", ColorUtils.calculateContrast(t.getCurrentTextColor(), background) >= 4.5);
            s.append(t.getText()).append('|');
        }
        return s.toString();
    }

    private static String fmt(float f) {
        // Whole values print without a decimal point, so 150.0 prints as 150 while 225.5 stays as
        // it is.
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static String hex(int v) {
        // Keeps the low byte and prints lowercase hex without padding, so -10 becomes f6 and 300
        // becomes 2c.
        return Integer.toHexString(v & 0xff);
    }

    /** Lines of the graph's chart as [x:y ...]. */
    private static String lines(Activity activity, int upTo) {
        // The PTT and ECG graph screens are both read through this same chart id.
        LineChart chart = activity.findViewById(R.id.ptt_detail_chart);
        StringBuilder s = new StringBuilder();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            s.append('[');
            // At most upTo entries are printed, then, when more exist, an ellipsis and the last
            // entry. With 50 entries and upTo 2 that gives the first two, "..", and entry 49.
            for (int i = 0; i < Math.min(upTo, set.getEntryCount()); i++) {
                s.append(i == 0 ? "" : " ").append(fmt(set.getEntryForIndex(i).getX())).append(':').append(fmt(set.getEntryForIndex(i).getY()));
            }
            if (set.getEntryCount() > upTo) {
                Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
                s.append(" .. ").append(fmt(last.getX())).append(':').append(fmt(last.getY()));
            }
            s.append(']');
        }
        return s.toString();
    }

    /** A PTT-type row as the watch stores it: a 16-byte header with the date, then the samples. */
    private void storeMeasurement(Calendar at, StringBuilder samples) {
        // Bytes 8 and 9 hold the year low byte first, byte 10 the month counted from 1, and bytes
        // 11 to 13 the day, hour and minute; the rest stay 0.
        int[] header = new int[16];
        header[8] = at.get(Calendar.YEAR) & 0xff;
        header[9] = at.get(Calendar.YEAR) >> 8;
        header[10] = at.get(Calendar.MONTH) + 1;
        header[11] = at.get(Calendar.DAY_OF_MONTH);
        header[12] = at.get(Calendar.HOUR_OF_DAY);
        header[13] = at.get(Calendar.MINUTE);
        StringBuilder data = new StringBuilder();
        for (int h : header) data.append(hex(h)).append(',');
        // The data string is the header hex, each value followed by a comma, then the samples. The
        // row's time is the measurement time itself.
        DiaryData02 row = new DiaryData02(at.getTimeInMillis(), data.append(samples).toString(), false, false, false);
        row.setDeviceID("SNG");
        // Every row written here, ECG ones included, is stored under the PTT type's ordinal.
        row.setType(HealthDataType_HistorySummary.PTT.ordinal());
        new DailyDataRepository(app).insertDiaryData(row);
    }

    @Test
    public void graphScreensDrawTheStoredMeasurement() {
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNG");
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPTTGraphSetting(0);
        // A PTT measurement yesterday noon, an ECG measurement at midnight today.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, -1);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // PTT: ECG and PPG as 16-bit pairs, one pair each 16 bytes.
        StringBuilder ptt = new StringBuilder();
        // Three samples of ECG and PPG values; the PPG values peak at 300.
        int[][] pairs = {{10, 100}, {20, 200}, {-10, 300}};
        for (int[] p : pairs) {
            // Each value is written low byte first, so -10 gives f6,ff and 300 gives 2c,1.
            ptt.append(ptt.length() == 0 ? "" : ",").append(hex(p[0])).append(',').append(hex(p[0] >> 8)).append(',').append(hex(p[1])).append(',').append(hex(p[1] >> 8));
            // Twelve zero bytes pad each sample to 16 bytes.
            for (int i = 4; i < 16; i++) ptt.append(",0");
        }
        storeMeasurement(at, ptt);
        // ECG: 4-byte floats.
        Calendar ecgAt = (Calendar) at.clone();
        ecgAt.add(Calendar.DATE, 1);
        ecgAt.set(Calendar.HOUR_OF_DAY, 0);
        StringBuilder ecg = new StringBuilder();
        // 500 samples of 0, 0.5, 1.0 and so on up to 249.5, each written as the four bytes of its
        // float bits, low byte first.
        for (int i = 0; i < 500; i++) {
            int bits = Float.floatToIntBits(i * 0.5f);
            for (int b = 0; b < 4; b++) ecg.append(ecg.length() == 0 ? "" : ",").append(hex(bits >> (8 * b)));
        }
        storeMeasurement(ecgAt, ecg);

        // The PTT page's record opens the graph with the record's time and values.
        long t = at.getTimeInMillis();
        // The extras carry the record's time, heart rate, blood pressure 120/80 and score; the
        // asserts read back the pressure text.
        Intent ptti = new Intent(app, PTTGraphActivity.class).putExtra("millis_time", t).putExtra("bp_time", t)
                .putExtra("heart_rate", 70).putExtra("systolic", 120).putExtra("diastolic", 80).putExtra("hrv_score", 60);
        PTTGraphActivity pttGraph = Robolectric.buildActivity(PTTGraphActivity.class, ptti).setup().get();
        ContentFragmentActivity ecgPage = page(ContentType.CONTENT_TYPE_ECG);
        LineChart strip = (LineChart) shown(ecgPage, R.id.ecg_chart);
        // The day page's strip ends at the record's last sample.
        ILineDataSet stripSet = strip.getData().getDataSetByIndex(0);
        // 249.5 is the last of the 500 stored samples, 499 times 0.5.
        assertEquals(249.5f, stripSet.getEntryForIndex(stripSet.getEntryCount() - 1).getY(), 0f);
        strip.performClick();
        Activity ecgGraph = follow(ecgPage, ECGGraphActivity.class);
        idle();
        // The ECG is scaled to the PPG's peak (300 / 20 = 15).
        assertEquals("[0:150 1:300 2:-150][0:100 1:200 2:300]", lines(pttGraph, 3));
        assertEquals("120/80", ((TextView) pttGraph.findViewById(R.id.PttIndexValue)).getText().toString());
        // The first 1.8 s (450 samples) are left out.
        assertEquals("[0:225 1:225.5 .. 49:249.5]", lines(ecgGraph, 2));
    }

    @Test
    public void aShortEcgRecordIsListedAndOpens() {
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNG");
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        // An ECG measurement at midnight today, shorter than the 1.8 s that the charts leave out.
        Calendar at = Calendar.getInstance();
        // Midnight of the current day, the day the ECG page shows when opened.
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        StringBuilder ecg = new StringBuilder();
        // Only 100 samples, fewer than the 450 that the charts skip.
        for (int i = 0; i < 100; i++) {
            int bits = Float.floatToIntBits(i * 0.5f);
            for (int b = 0; b < 4; b++) ecg.append(ecg.length() == 0 ? "" : ",").append(hex(bits >> (8 * b)));
        }
        storeMeasurement(at, ecg);

        ContentFragmentActivity ecgPage = page(ContentType.CONTENT_TYPE_ECG);
        shown(ecgPage, R.id.ecg_chart).performClick();
        Activity ecgGraph = follow(ecgPage, ECGGraphActivity.class);
        // Nothing is left after the skip, so the chart holds one data set with no entries, printed
        // as [].
        assertEquals("[]", lines(ecgGraph, 2));
    }
}
