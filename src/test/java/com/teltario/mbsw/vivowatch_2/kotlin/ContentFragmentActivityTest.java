package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.stubs.watch.StandInWatchLink;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The daily blood pressure page shows today's stored reading; the arrows move one day; the SpO2 day page shows its day again after the week page. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentActivityTest {
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void dailyPageShowsStoredReadingAndSwitchesDays() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        String t = String.valueOf(noon.getTimeInMillis());
        HandwritingData row = new HandwritingData();
        row.setTime(noon.getTimeInMillis());
        row.setDeviceID(UserConfigs.getInstance().getPairedWatchSerialNumber());
        row.setType(HandwritingType.BLOOD_PRESSURE.ordinal());
        row.setData(JsonBloodPressure.createJson("128", "83", "70", t, t, ""));
        new HandwritingRepository(app).insertHandwritingData(row);

        Intent intent = new Intent(app, ContentFragmentActivity.class)
                .putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY)
                .putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_PRESSURE)
                .putExtra("current_pos", 0);
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.textview_datetime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault());
        assertEquals(f.format(noon.getTime()), title.getText().toString());
        assertTrue(StandInWatchLink.idleUntil(() -> shows(activity.getWindow().getDecorView(), "128"), 20_000));

        activity.findViewById(R.id.imageView_calendarIcon_Left).performClick();
        ShadowLooper.idleMainLooper();
        noon.add(Calendar.DATE, -1);
        assertEquals(f.format(noon.getTime()), title.getText().toString());
    }

    @Test
    public void dayPageSwitchesToTheWeekHoldingThatDay() {
        Application app = RuntimeEnvironment.getApplication();
        // The last day of last week, as many days back as today is into this week plus one.
        Calendar day = Calendar.getInstance();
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
        first.add(Calendar.DATE, -6);
        assertEquals(f.format(first.getTime()) + " ~ " + f.format(day.getTime()),
                ((TextView) activity.findViewById(R.id.textview_datetime)).getText().toString());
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
        String serial = UserConfigs.getInstance().getPairedWatchSerialNumber();
        DailyHistoricData day = new DailyHistoricData();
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
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, " ~ ") && shows(page, "96"), 10_000));
        tabs.getTabAt(0).select();
        assertTrue(StandInWatchLink.idleUntil(() -> shows(page, "96"), 10_000));
    }
}
