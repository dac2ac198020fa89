/*
 * Runs CustomXAxisRendererHorizontalLineChart.computeAxis on a bare XAxis with a label count of 7,
 * then reads the entries it writes into the axis. Forced labels must run from the minimum in even
 * steps. Unforced labels must fall on multiples of the step, with no decimals.
 */
package com.teltario.mbsw.vivowatch_2.utils.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The x labels of the PTT trace: the renderer spreads its fixed label count over the axis range.
 */
@RunWith(RobolectricTestRunner.class)
// MainApplication is not in the build yet; the renderer needs nothing from it.
@Config(application = Application.class)
public class CustomXAxisRendererHorizontalLineChartTest {

    private static XAxis labelsFor(float min, float max, boolean force) {
        ViewPortHandler viewPort = new ViewPortHandler();
        XAxis axis = new XAxis();
        axis.setLabelCount(7, force);
        // The renderer is handed 7 as well; computeAxis fills mEntries, mEntryCount and mDecimals
        // on the axis given to the constructor.
        new CustomXAxisRendererHorizontalLineChart(viewPort, axis, new Transformer(viewPort), 7).computeAxis(min, max, false);
        return axis;
    }

    @Test
    public void forcedLabelsStartAtTheMinimum() {
        XAxis axis = labelsFor(0f, 60f, true);
        assertEquals(7, axis.mEntryCount);
        // Forced: (60 − 0) / (7 − 1) = 10, so the seven labels run 0, 10, … 60.
        assertArrayEquals(new float[]{0f, 10f, 20f, 30f, 40f, 50f, 60f}, axis.mEntries, 0.001f);
    }

    @Test
    public void freeLabelsFallOnMultiplesOfTheInterval() {
        XAxis axis = labelsFor(3f, 60f, false);
        assertEquals(6, axis.mEntryCount);
        // Unforced: (60 − 3) / 6 = 9.5, and the multiples of 9.5 within 3..60 run from 9.5 up to
        // 57, six in all; only the first six slots are compared.
        assertArrayEquals(new float[]{9.5f, 19f, 28.5f, 38f, 47.5f, 57f}, java.util.Arrays.copyOf(axis.mEntries, 6), 0.001f);
        assertEquals(0, axis.mDecimals);
    }
}
