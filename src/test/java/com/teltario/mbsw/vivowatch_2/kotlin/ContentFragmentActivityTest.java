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
import com.teltario.stubs.watch.StandInWatchLink;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The daily blood pressure page shows today's stored reading; the arrows move one day. */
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
}
