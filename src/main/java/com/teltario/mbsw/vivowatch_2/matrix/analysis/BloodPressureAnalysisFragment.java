/*
 * Shows a blood-pressure analysis as one or two swipeable result pages, with a block of suggestion
 * text below them. A caller stores averages and targets with setData. onCreateView then runs
 * setAnalysisResult, which checks the numbers, turns them into a bit-flag result, formats the step
 * and sleep strings, and passes them to setResult to build the pages and pager adapter.
 * setDisclaimer picks step or sleep suggestion text, from the result when there is one page and
 * from the page on screen when there are two. On each swipe the page-change listener runs it again
 * and recolors the two indicator dots.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.widget.Dot;

public class BloodPressureAnalysisFragment extends BasicNestedFragment {
    private static final String TAG = "BpAnalyFrag";

    /**
     * Result codes are bit flags in separate nibbles, so step and sleep outcomes can be OR-ed
     * together; for example, BAD_STEP | BAD_SLEEP is 0x1100. RESULT_ERROR is -1, with every bit
     * set, so it must be matched by equality before any mask test, which is why setResult checks
     * it first.
     */
    private static final int RESULT_ALL_GOOD = 0;
    private static final int RESULT_BAD_BP_SLEEP = 1;
    private static final int RESULT_BAD_BP_STEP  = 1 << 4;
    private static final int RESULT_BAD_SLEEP    = 1 << 8;
    private static final int RESULT_BAD_STEP     = 1 << 12;
    private static final int RESULT_ERROR        = -1;
    /**
     * The mask is 0x11. Any nonzero overlap with it means the result came from the elevated-BP
     * branch of setAnalysisResult.
     */
    private static final int RESULT_MASK_BAD_BP  = RESULT_BAD_BP_SLEEP | RESULT_BAD_BP_STEP;

    /**
     * These equal pager positions: when both pages exist, page 0 carries the step suggestion and
     * page 1 the sleep suggestion.
     */
    private static final int SUGGEST_TYPE_STEP = 0;
    private static final int SUGGEST_TYPE_SLEEP = 1;

    /**
     * Cached root view. Once it is set, onCreateView returns it without rebuilding the pages or
     * refreshing the result.
     */
    private View mRootView = null;

    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;

    private LinearLayout mPagerIndicators = null;
    private Dot mIndicator01 = null;
    private Dot mIndicator02 = null;
    private TextView mSuggestBeggingText = null;
    private TextView mSuggestContentText = null;
    private TextView mSuggestEndText = null;

    /**
     * These inputs are copied in by setData and read only when onCreateView first builds the view.
     * They all start at zero, which setAnalysisResult treats as an error result.
     */
    private long mSuggestStep = 0l;
    private long mSuggestSleepTimeInMinute = 0l;

    private double mAverageSystolicBP = 0.0d;
    private double mAverageDiastolicBP = 0.0d;
    private int mAverageStep = 0;
    private int mAverageSleepTimeInMinute = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A view that was already inflated is returned as is, so values given to setData after the
        // first creation are not shown through this path.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.analysis_result, container, false);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.result_pager);
        mPagerIndicators = (LinearLayout) mRootView.findViewById(R.id.pager_indicators);

        // Indicator.
        mIndicator01 = (Dot) mRootView.findViewById(R.id.indicator_01);
        mIndicator02 = (Dot) mRootView.findViewById(R.id.indicator_02);

        // Suggestion.
        mSuggestBeggingText = (TextView) mRootView.findViewById(R.id.suggestion_begin);
        mSuggestContentText = (TextView) mRootView.findViewById(R.id.suggestion_content);
        mSuggestEndText = (TextView) mRootView.findViewById(R.id.suggestion_end);

        // This runs before any adapter is attached, so setDisclaimer returns at its null-adapter
        // check. The real text is set by the setAnalysisResult call at the end of this method.
        setDisclaimer(RESULT_ERROR);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // RESULT_ERROR here only affects the single-page branch of setDisclaimer. With two
                // pages, the text follows the pager's current item instead.
                setDisclaimer(RESULT_ERROR);
                // Only positions 0 and 1 exist. The dot for the shown page turns white and the
                // other turns gray.
                if (0 == position) {
                    mIndicator01.changeColor(Color.WHITE);
                    mIndicator02.changeColor(Color.GRAY);
                } else if (1 == position) {
                    mIndicator01.changeColor(Color.GRAY);
                    mIndicator02.changeColor(Color.WHITE);
                } else {
                    LogHelper.w(TAG, "[Pager.Selected] Wrong position.");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Refresh result.
        setAnalysisResult(mSuggestStep, mSuggestSleepTimeInMinute,
                mAverageSystolicBP, mAverageDiastolicBP,
                mAverageStep, mAverageSleepTimeInMinute);

        return mRootView;
    }

////////////////////////////////////////
// Control info
////////////////////////////////////////

    /**
     * Set result data. The data is shown when the view is created.
     */
    public void setData(long suggestStep, long suggestSleepTimeInMinute,
                        double averageSystolicBP, double averageDiastolicBP,
                        int averageStep, int averageSleepTimeInMinute) {
        // Nothing is redrawn here. onCreateView reads these fields only on its first inflation.
        mSuggestStep = suggestStep;
        mSuggestSleepTimeInMinute = suggestSleepTimeInMinute;
        mAverageSystolicBP = averageSystolicBP;
        mAverageDiastolicBP = averageDiastolicBP;
        mAverageStep = averageStep;
        mAverageSleepTimeInMinute = averageSleepTimeInMinute;
    }

////////////////////////////////////////
// UI Control
////////////////////////////////////////

    private void setResult(final int result,
                           final String strSuggestStep, final String strAverageStep,
                           final String strSuggestSleep, final String strAverageSleep) {
        // getActivity returns null when the fragment is not attached. In that case no adapter is
        // set, so the later setDisclaimer call also returns early.
        final Context context = getActivity();
        if (null == context) {
            LogHelper.w(TAG, "[setResult] Null context.");
            return;
        }

        ResultPage[] resultPages;

        // All-good and error results both get two pages, step first and sleep second. They differ
        // only in icon and headline.
        if (RESULT_ALL_GOOD == result) {
            resultPages = new ResultPage[2];
            resultPages[0] = new ResultPage(context);
            resultPages[0].setData(R.drawable.ico_good_1, getString(R.string.analysis_result_all_good));
            resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step),
                    strSuggestStep, strAverageStep);

            resultPages[1] = new ResultPage(context);
            resultPages[1].setData(R.drawable.ico_good_2, getString(R.string.analysis_result_all_good));
            resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep),
                    strSuggestSleep, strAverageSleep);
        } else if (RESULT_ERROR == result) {
            resultPages = new ResultPage[2];
            resultPages[0] = new ResultPage(context);
            resultPages[0].setData(R.drawable.ico_bad_doctor, getString(R.string.analysis_result_bad_error));
            resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step),
                    strSuggestStep, strAverageStep);

            resultPages[1] = new ResultPage(context);
            resultPages[1].setData(R.drawable.ico_bad_doctor, getString(R.string.analysis_result_bad_error));
            resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep),
                    strSuggestSleep, strAverageSleep);
        } else {
            int imageRes01 = 0;
            int imageRes02 = 0;
            String strResultText01 = "";
            String strResultText02 = "";

            resultPages = new ResultPage[]{new ResultPage(context), new ResultPage(context)};

            // Elevated-BP results use the bad_* icons and texts; otherwise a missed target gets
            // the good_* resources. Slot 01 is the step page and slot 02 the sleep page, and a
            // drawable id left at 0 marks a slot with nothing to show.
            if (0 != (result & RESULT_MASK_BAD_BP)) {
                if (0 != (result & RESULT_BAD_BP_STEP)) {
                    imageRes01 = R.drawable.ico_bad_activity;
                    strResultText01 = getString(R.string.analysis_result_bad_bp_step);
                }
                if (0 != (result & RESULT_BAD_BP_SLEEP)) {
                    imageRes02 = R.drawable.ico_bad_sleep;
                    strResultText02 = getString(R.string.analysis_result_bad_bp_sleep);
                }
            } else {
                if (0 != (result & RESULT_BAD_STEP)) {
                    imageRes01 = R.drawable.ico_good_activity;
                    strResultText01 = getString(R.string.analysis_result_good_step);
                }
                if (0 != (result & RESULT_BAD_SLEEP)) {
                    imageRes02 = R.drawable.ico_good_sleep;
                    strResultText02 = getString(R.string.analysis_result_good_sleep);
                }
            }

            // The page count follows the flags. For example, result 16 (BAD_BP_STEP only) leaves
            // imageRes02 at 0, so one step page is built. Flags in both slots give two pages, step
            // then sleep.
            if (0 == imageRes01) {
                // one page
                resultPages = new ResultPage[]{new ResultPage(context)};
                resultPages[0].setData(imageRes02, strResultText02);
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_sleep),
                        strSuggestSleep, strAverageSleep);
            } else if (0 == imageRes02) {
                // one page
                resultPages = new ResultPage[]{new ResultPage(context)};
                resultPages[0].setData(imageRes01, strResultText01);
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step),
                        strSuggestStep, strAverageStep);
            } else {
                resultPages = new ResultPage[2];
                resultPages[0] = new ResultPage(context);
                resultPages[0].setData(imageRes01, strResultText01);
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step),
                        strSuggestStep, strAverageStep);

                resultPages[1] = new ResultPage(context);
                resultPages[1].setData(imageRes02, strResultText02);
                resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep),
                        strSuggestSleep, strAverageSleep);
            }
        }

        // A new adapter replaces any pages from an earlier call.
        mPagerAdapter = new ResultPagerAdapter(resultPages);
        mViewPager.setAdapter(mPagerAdapter);
        // Only a two-page result shows the indicators and resets them to page 0. Nothing here
        // hides them when there is one page.
        if (2 == resultPages.length) {
            mPagerIndicators.setVisibility(View.VISIBLE);
            mIndicator01.changeColor(Color.WHITE);
            mIndicator02.changeColor(Color.GRAY);
        }
    }

    /**
     * Private sub-class
     */
    private static class ResultPagerAdapter extends PagerAdapter {
        /**
         * The page views themselves serve as the pager's item keys.
         */
        private final ResultPage[] mResultPages;

        public ResultPagerAdapter(@NonNull final ResultPage[] resultPages) {
            mResultPages = resultPages;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The page instance stays in the array, so instantiateItem can add the same view to
            // the container again later.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // An out-of-range position is only logged; the array access below runs regardless.
            if ((position < 0) || (mResultPages.length <= position)) {
                LogHelper.e(TAG, "[insItem] Wrong position.");
            }
            final View view = mResultPages[position];
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // An identity test is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return mResultPages.length;
        }
    }

    private void setDisclaimer(final int result) {
        try {
            // With no pager or no adapter yet, there is no page count to decide by, so the texts
            // are left unchanged.
            if (null == mViewPager || null == mViewPager.getAdapter()) {
                return;
            }
            // With one page the result code decides. Codes 1 (BAD_BP_SLEEP), 256 (BAD_SLEEP), 17
            // and 4352 select sleep text. Every other code, RESULT_ERROR included, selects step
            // text.
            if (mViewPager.getAdapter().getCount() <= 1) {
                if (RESULT_BAD_BP_SLEEP == result || RESULT_BAD_SLEEP == result ||
                        (RESULT_BAD_BP_STEP | RESULT_BAD_BP_SLEEP) == result ||
                        (RESULT_BAD_STEP | RESULT_BAD_SLEEP) == result) {
                    mSuggestBeggingText.setText(getString(R.string.health_a_i_sleep_suggest_begging));
                    mSuggestContentText.setText(getString(R.string.health_a_i_sleep_suggest_content));
                    mSuggestEndText.setText(getString(R.string.health_a_i_sleep_suggest_source));
                } else {
                    mSuggestBeggingText.setText(getString(R.string.health_a_i_step_suggest_begging));
                    mSuggestContentText.setText(getString(R.string.health_a_i_step_suggest_content));
                    mSuggestEndText.setText(getString(R.string.health_a_i_step_suggest_source));
                }
            } else {
                // With two pages the visible page decides, since SUGGEST_TYPE_* match pager
                // positions. Any other position falls back to step text.
                switch (mViewPager.getCurrentItem()) {
                    case SUGGEST_TYPE_STEP: {
                        mSuggestBeggingText.setText(getString(R.string.health_a_i_step_suggest_begging));
                        mSuggestContentText.setText(getString(R.string.health_a_i_step_suggest_content));
                        mSuggestEndText.setText(getString(R.string.health_a_i_step_suggest_source));
                    } break;
                    case SUGGEST_TYPE_SLEEP: {
                        mSuggestBeggingText.setText(getString(R.string.health_a_i_sleep_suggest_begging));
                        mSuggestContentText.setText(getString(R.string.health_a_i_sleep_suggest_content));
                        mSuggestEndText.setText(getString(R.string.health_a_i_sleep_suggest_source));
                    } break;
                    default: {
                        mSuggestBeggingText.setText(getString(R.string.health_a_i_step_suggest_begging));
                        mSuggestContentText.setText(getString(R.string.health_a_i_step_suggest_content));
                        mSuggestEndText.setText(getString(R.string.health_a_i_step_suggest_source));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while updating the texts is logged and not rethrown, so callers
            // continue normally.
            LogHelper.e(TAG, "[setDisclaimer] error =" + e.toString());
        }
    }

    private void setAnalysisResult(final long suggestStep, final long suggestSleepTimeInMinute,
                                   final double averageSystolicBP, final double averageDiastolicBP,
                                   final int averageStep, final int averageSleepTimeInMinute) {
        // The summary is formatted with the default locale and logged at warning level each time a
        // result is computed.
        final String strLog = String.format("SUG(%d, %d) BP[%f - %f] AVG(%d, %d)",
                suggestStep, suggestSleepTimeInMinute,
                averageSystolicBP, averageDiastolicBP,
                averageStep, averageSleepTimeInMinute);
        LogHelper.w(TAG, "[setAnalyResult] " + strLog);
        // Worked example: 450 minutes gives 7 h 30 min, and 415 minutes gives 6 h 55 min.
        final long suggestHour = suggestSleepTimeInMinute / 60;
        final long suggestMinute = suggestSleepTimeInMinute % 60;
        final int averageHour = averageSleepTimeInMinute / 60;
        final int averageMinute = averageSleepTimeInMinute % 60;

        final long suggestHourNew;
        final long suggestMinuteNew;
        // A suggested sleep under 7 hours is shown as 7 h 0 min; for example, 390 minutes becomes
        // 7 and 0. This only changes the displayed string, because the comparison below still uses
        // the raw minute count.
        if (suggestHour < 7) {
            suggestHourNew = 7;
            suggestMinuteNew = 0;
        } else {
            suggestHourNew = suggestHour;
            suggestMinuteNew = suggestMinute;
        }

        // Check data correctness.
        int result = RESULT_ALL_GOOD;
        // Any implausible input gives RESULT_ERROR: systolic not above diastolic, diastolic not
        // positive, systolic over 299, or any target or average that is zero or negative.
        // Otherwise, systolic of at least 120 or diastolic of at least 80 counts as elevated BP.
        if ((averageSystolicBP <= averageDiastolicBP) ||
                (averageDiastolicBP <= 0) || (299 < averageSystolicBP) ||
                (0 >= suggestStep) || (0 >= suggestSleepTimeInMinute) ||
                (0 >= averageStep) || (0 >= averageSleepTimeInMinute)) {
            result = RESULT_ERROR;
        } else if ((120d <= averageSystolicBP) || (80d <= averageDiastolicBP)) {
            // Check step.
            if (averageStep < suggestStep) {
                // For example, 125/78 with an average of 5000 steps against 8000 suggested sets
                // this flag, giving 16.
                result |= RESULT_BAD_BP_STEP;
            }
            // Check sleep.
            if (averageSleepTimeInMinute < suggestSleepTimeInMinute) {
                result |= RESULT_BAD_BP_SLEEP;
            }
            // Elevated BP with both targets met has no page to explain it, so it is shown as the
            // error result.
            if (RESULT_ALL_GOOD == result) {
                LogHelper.w(TAG, "[setAnalyResult] Bad BP, but good step & sleep.");
                result = RESULT_ERROR;
            }
        } else {
            // Check step.
            if (averageStep < suggestStep) {
                // With normal BP, the flags mark which target was missed. Meeting both leaves
                // RESULT_ALL_GOOD, which setResult shows as two good pages.
                result |= RESULT_BAD_STEP;
            }
            // Check sleep.
            if (averageSleepTimeInMinute < suggestSleepTimeInMinute) {
                result |= RESULT_BAD_SLEEP;
            }
        }

        // Step values are printed as plain numbers. Sleep values fill hours and minutes into a
        // format resource, and the 7-hour floor applies only to the suggestion.
        String strSuggestStep = String.format("%d", suggestStep);
        String strAverageStep = String.format(getString(R.string.health_a_i_step_suggest_average_7_day) + "   %d", averageStep);
        String strSuggestSleep = String.format(getString(R.string.health_a_i_sleep_suggest_format),
                suggestHourNew + "", suggestMinuteNew + "");
        String strAverageSleep = getString(R.string.health_a_i_sleep_suggest_average_7_day) + "   " + String.format(getString(R.string.health_a_i_sleep_suggest_format),
                averageHour + "", averageMinute + "");

        // Set result view.
        setResult(result, strSuggestStep, strAverageStep, strSuggestSleep, strAverageSleep);
        // This runs after setResult so that setDisclaimer sees the new adapter's page count.
        setDisclaimer(result);
    }
}
