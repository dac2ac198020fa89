/*
 * Opens several screens under Robolectric and checks that each shows readable content. It covers a
 * running logo animation, body text of at least 40 characters, title bar strings, the barcode
 * intro layout, and a history chart without the body-harmony labels. showsText and open are the
 * shared helpers. The history screen's controller is kept in a field so that close can shut it
 * down after the test and clear ContentDate's stored days.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.ContentType;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.InfoType;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity.TabType;
import com.teltario.mbsw.vivowatch_2.matrix.more.BarCodeActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.NotificationPage;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationActivity;
import com.teltario.mbsw.vivowatch_2.test.homertest.ChartTestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Screens whose layouts once drew nothing readable: each shows its content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensShowTheirContentTest {
    /**
     * Set only when the history screen is built. close checks it for null because a failure before
     * that point leaves it unset.
     */
    private ActivityController<ContentFragmentActivity> history;

    @After
    public void close() {
        // The history screen is paused, stopped and destroyed in lifecycle order before
        // ContentDate's days are cleared.
        if (history != null) history.pause().stop().destroy();
        ContentDate.removeAllDaysInfo();
    }

    /**
     * Depth-first search that returns at the first visible TextView whose text has at least
     * minLength characters. A view that is not shown ends its whole branch.
     */
    private static boolean showsText(View v, int minLength) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().length() >= minLength) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), minLength)) return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent is allowed here; ChartTestActivity and several other screens are opened
        // without one.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    @Test
    public void infoChartBarcodeAndHistoryScreensShowTheirContent() throws Exception {
        ChartTestActivity charts = open(ChartTestActivity.class, null);
        // The logo's background is cast to AnimationDrawable, and isRunning shows the animation
        // was started.
        assertTrue(((AnimationDrawable) charts.findViewById(R.id.logo).getBackground()).isRunning());

        Intent info = new Intent(RuntimeEnvironment.getApplication(), PulseO2InfoActivity.class)
                .putExtra("info_type", InfoType.TITLE_PULSE_O2);
        PulseO2InfoActivity spo2 = open(PulseO2InfoActivity.class, info);
        // A minimum of 40 characters passes body text and rules out short labels such as the
        // title.
        assertTrue(showsText(spo2.getContentView(), 40));
        // Kotlin's "title = ..." reaches the title bar.
        assertEquals(spo2.getString(R.string.toolbar_title_spo2), ((TextView) spo2.findViewById(R.id.title)).getText().toString());
        assertEquals(spo2.getString(R.string.toolbar_title_notification),
                ((TextView) open(NotificationPage.class, null).findViewById(R.id.title)).getText().toString());
        // The location screen sets its own toolbar as the action bar.
        assertEquals(spo2.getString(R.string.more_location),
                ((TextView) open(GoogleLocationActivity.class, null).findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(showsText(open(BackgroundMeasurementInfoActivity.class, null).getContentView(), 40));

        // The barcode page's two intro lines stand one under the other.
        View intro = open(BarCodeActivity.class, null).findViewById(R.id.barcode_introduce_textview);
        ViewGroup introLayout = (ViewGroup) intro.getParent();
        // The second child's top must be at or below the intro's bottom, so the two lines stack
        // vertically and do not overlap.
        assertTrue(introLayout.getChildAt(1).getTop() >= intro.getBottom());

        // The body-harmony zone labels belong to no history chart.
        history = Robolectric.buildActivity(ContentFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
                        .putExtra("tab_type", TabType.TAB_TYPE_DAILY_WEEKLY)
                        .putExtra("content_type", ContentType.CONTENT_TYPE_STEP).putExtra("current_pos", 0)).setup().visible();
        // Polls for up to 10 s of real time in 50 ms steps, idling the looper each round, because
        // the chart is found and shown only after the history content is loaded.
        long end = System.currentTimeMillis() + 10_000;
        View chart = null;
        while ((chart == null || !chart.isShown()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            chart = history.get().findViewById(R.id.combineChart);
        }
        assertTrue(chart != null && chart.isShown());
        // The relax response label must stay hidden on the step chart.
        assertFalse(history.get().findViewById(R.id.relaxResponseTextView).isShown());
    }
}
