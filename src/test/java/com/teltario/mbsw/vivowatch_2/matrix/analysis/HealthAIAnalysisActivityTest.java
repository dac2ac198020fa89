package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.teltario.healthConnect.dataParser.dataFormatter.HealthAIDataProvider;
import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Health AI result screen as HealthAIActivity opens it: the model's suggestions for the
 * 30-day blood-pressure averages, with the step and sleep averages beside them.
 */
@RunWith(RobolectricTestRunner.class)
// MainApplication is not in the build yet; the screen needs nothing from it.
@Config(application = Application.class)
public class HealthAIAnalysisActivityTest {

    private HealthAIAnalysisActivity open(double systolic, double diastolic, int averageStep, int averageSleepMinutes) {
        HealthAIDataProvider model = new HealthAIDataProvider();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthAIAnalysisActivity.class)
                .putExtra(HealthAIAnalysisActivity.SUGGEST_STEP, model.getStepsResults(systolic, diastolic, systolic, diastolic))
                .putExtra(HealthAIAnalysisActivity.SUGGEST_SLEEP_TIME_IN_MINUTE, model.getSleepResults(systolic, diastolic, systolic, diastolic))
                .putExtra(HealthAIAnalysisActivity.AVERAGE_SYSTOLIC, systolic)
                .putExtra(HealthAIAnalysisActivity.AVERAGE_DIASTOLIC, diastolic)
                .putExtra(HealthAIAnalysisActivity.AVERAGE_STEP, averageStep)
                .putExtra(HealthAIAnalysisActivity.AVERAGE_SLEEP_TIME_IN_MINUTE, averageSleepMinutes);
        return Robolectric.buildActivity(HealthAIAnalysisActivity.class, intent).setup().visible().get();
    }

    private static String pageText(HealthAIAnalysisActivity activity, int page, int id) {
        ViewPager pager = activity.findViewById(R.id.result_pager);
        return ((TextView) pager.getChildAt(page).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSuggestionsForThirtyDaysOfAverages() {
        // 118/78 is within 120/80; the model suggests 8284 steps and 365 minutes of sleep.
        HealthAIAnalysisActivity activity = open(118, 78, 9000, 400);

        assertEquals(activity.getString(R.string.analysis_result_all_good), pageText(activity, 0, R.id.suggest_text));
        assertEquals("8284", pageText(activity, 0, R.id.suggestion_total_value));
        // The sleep suggestion is raised to 7 h, which the 6 h 40 min average does not reach.
        assertEquals(activity.getString(R.string.analysis_result_good_sleep), pageText(activity, 1, R.id.suggest_text));
        assertEquals("7 h 0 min", pageText(activity, 1, R.id.suggestion_total_value));
        assertEquals("30-day average   6 h 40 min", pageText(activity, 1, R.id.average_value));
    }

    @Test
    public void highBloodPressureAsksForMoreStepsAndSleep() {
        HealthAIAnalysisActivity activity = open(135, 85, 3000, 360);

        assertEquals(activity.getString(R.string.analysis_result_bad_bp_step), pageText(activity, 0, R.id.suggest_text));
        assertEquals(activity.getString(R.string.analysis_result_bad_bp_sleep), pageText(activity, 1, R.id.suggest_text));
    }
}
