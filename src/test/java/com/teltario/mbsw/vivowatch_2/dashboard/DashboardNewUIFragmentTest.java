package com.teltario.mbsw.vivowatch_2.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.TimeZone;

import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.Host;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.button.DashboardNewUIButton;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.matrix.FamilyShareActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import com.google.gson.Gson;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dashboard pages through the days with a tile per measure from the stored day rows, refresh
 * syncs the watch, whose hours and sleep then fill today's tiles and pages, and its buttons open
 * the profile, family sharing and the health-education notes.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardNewUIFragmentTest {
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static String tile(View view, String title) {
        if (view instanceof DashboardNewUIButton && view.isShown() && view.getContentDescription() != null
                && view.getContentDescription().toString().startsWith(title)) {
            return ((DashboardNewUIButton) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = tile(((ViewGroup) view).getChildAt(i), title);
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void todaysTileShowsTheStoredRowRefreshSyncsAndButtonsOpenTheirScreens() throws Exception {
        // A zone (never UTC) where it is now about noon, so that the watch's hours all fall today.
        int utcHour = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", utcHour == 12 ? 1 : 12 - utcHour)));
        // The database object of an earlier test in this process points at that test's files.
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // Earlier work in this process may have left a sync flagged or commands queued.
        BleStatus.getInstance().setBleSyncing(false);
        CommandQueue.getInstance().removeAll();
        StandInWatch watch = ConnectedWatch.newWatch(2);
        // Worn since two hours before this one, and slept for an hour and a half in them.
        long hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        watch.sleepStart = hour - 2 * 3_600_000L + 10 * 60_000L;
        watch.sleepEnd = watch.sleepStart + 90 * 60_000L;
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        Host.start(RuntimeEnvironment.getApplication());
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setHealthEduInfoUpdateViewTimes(0);

        // Today's stored dashboard row of the paired watch.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        DashboardData stored = new DashboardData();
        stored.mLatestHeartRate = "72";
        stored.mTotalSteps = 1000;
        DailyDataRepository repository = new DailyDataRepository(RuntimeEnvironment.getApplication());
        repository.deleteCacheDataByIdTypeAndTime(UserConfigs.getInstance().getPairedWatchSerialNumber(), "dashboard", midnight.getTimeInMillis() + 86_400_000L);
        repository.insertCacheData(new CacheDataEntity(
                UserConfigs.getInstance().getPairedWatchSerialNumber(), "HC-A05", midnight.getTimeInMillis(),
                midnight.getTimeInMillis() + 86_400_000L, "dashboard", new Gson().toJson(stored)));

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() > 1);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        String heartRate = activity.getString(R.string.toolbar_title_heart_rate);
        assertTrue(StandInWatchLink.idleUntil(() -> "72".equals(tile(pager, heartRate)), 60_000));
        // Opening the page starts a sync by itself; refresh asks for another one once it is done.
        assertTrue(StandInWatchLink.idleUntil(() -> link.wrote(0x94) && !BleStatus.getInstance().isBleSyncing(), 60_000));
        // That one sync fills today's tiles and pages with what the watch held: its last heart
        // rate, the sleep, and the steps of all of today's hours (720 an hour).
        String sleep = activity.getString(R.string.toolbar_title_sleep);
        assertTrue(StandInWatchLink.idleUntil(() -> "71".equals(tile(pager, heartRate)) && "01:30".equals(tile(pager, sleep)), 60_000));
        DailyData daily = new DailyData(activity);
        daily.loadDetailData(PageHealthDataType.STEP, midnight);
        int hours = repository.queryRawHistoricHourEntityByDayTime(UserConfigs.getInstance().getPairedWatchSerialNumber(), midnight.getTimeInMillis()).length;
        assertTrue(hours >= 3);
        assertEquals(720 * hours, daily.getStepTotal());
        // The Steps tile shows the watch's own count for today: the same hours.
        String steps = activity.getString(R.string.toolbar_title_Step);
        assertTrue(StandInWatchLink.idleUntil(() -> String.valueOf(720 * hours).equals(tile(pager, steps)), 60_000));
        daily.loadDetailData(PageHealthDataType.SLEEP, midnight);
        DbDataInfo_SleepPeriod night = daily.getSleepList().get(0);
        assertEquals(watch.sleepStart, night.startTime);
        assertEquals(60, night.LightTime);
        assertEquals(30, night.ComfortTime);

        int historyReads = link.count(0x94);
        watch.hasNewData = true;
        activity.findViewById(R.id.refresh).performClick();
        assertTrue(StandInWatchLink.idleUntil(() -> link.count(0x94) > historyReads && !BleStatus.getInstance().isBleSyncing(), 60_000));

        activity.findViewById(R.id.user_account).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), profile.getComponent().getClassName());
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyShareActivity.class.getName(), share.getComponent().getClassName());

        View more = activity.findViewById(R.id.tv_heiu_more);
        assertTrue(more.isShown());
        more.performClick();
        ShadowLooper.idleMainLooper();
        DashboardNewUIFragment dashboard = (DashboardNewUIFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DashboardNewUIFragment.class.getName());
        assertNotNull(dashboard.getChildFragmentManager().findFragmentByTag("HealthEduInfoDialogFragment"));
        assertEquals(1, UserConfigs.getInstance().getHealthEduInfoUpdateViewTimes());
    }

    @Test
    public void aDayPickedWhileThePagerStillMovesToAnotherIsShown() {
        Host.start(RuntimeEnvironment.getApplication());
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        int today = pager.getAdapter().getCount() - 1;

        pager.setCurrentItem(today - 10);
        pager.setCurrentItem(today - 20);
        ShadowLooper.idleMainLooper();
        assertEquals(today - 20, pager.getCurrentItem());
    }
}
