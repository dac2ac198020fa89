/*
 * Shows a two-page analysis screen that compares 30-day averages of blood pressure, steps and
 * sleep with suggested targets taken from the launching Intent's extras. onCreate binds the views,
 * reads the extras through setData, registers a page listener and then calls setAnalysisResult.
 * setAnalysisResult derives three pass/fail flags and the display strings, and setResult turns
 * them into two ResultPage views served by ResultPagerAdapter. Page 0 is steps and page 1 is
 * sleep, matching SUGGEST_TYPE_STEP, SUGGEST_TYPE_SLEEP and the two indicator dots, and the
 * disclaimer text under the pager is rewritten to follow whichever page is current.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.widget.Dot
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.utils.Tag

class HealthAIAnalysisActivity : BaseActivity() {
    private val TAG: String = Tag.HEADER + HealthAIAnalysisActivity::class.simpleName

    /**
     * Extra keys a caller must use when starting this activity; any key that is absent is read as
     * 0 or 0.0 in setData.
     */
    companion object {
        const val SUGGEST_STEP: String = "suggestStep"
        const val SUGGEST_SLEEP_TIME_IN_MINUTE: String = "suggestSleepTimeInMinute"
        const val AVERAGE_SYSTOLIC: String = "averageSystolic"
        const val AVERAGE_DIASTOLIC: String = "averageDiastolic"
        const val AVERAGE_STEP: String = "averageStep"
        const val AVERAGE_SLEEP_TIME_IN_MINUTE: String = "averageSleepTimeInMinute"
    }

    private var viewPager: ViewPager? = null
    private var pagerAdapter:  androidx.viewpager.widget.PagerAdapter? = null
    private var pagerIndicators: LinearLayout? = null
    private var indicator01: Dot? = null
    private var indicator02: Dot? = null

    private var suggestBeggingText: TextView? = null
    private var suggestContentText: TextView? = null
    private var suggestEndText: TextView? = null

    /**
     * Pager index of the step page; setDisclaimer compares currentItem against it.
     */
    private var SUGGEST_TYPE_STEP = 0
    private val SUGGEST_TYPE_SLEEP = 1


    /**
     * Filled by setData from the Intent extras and otherwise left at zero; onCreate passes them
     * unchanged to setAnalysisResult.
     */
    private var suggestStep: Int = 0
    private var suggestSleepTimeInMinute: Int = 0
    private var averageSystolicBP: Double = 0.0
    private var averageDiastolicBP: Double = 0.0
    private var averageStep: Int = 0
    private var averageSleepTimeInMinute: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        setContentView(R.layout.analysis_result)

        setTitle(getString(R.string.toolbar_title_analysis))

        viewPager = findViewById(R.id.result_pager)
        pagerIndicators = findViewById(R.id.pager_indicators)
        indicator01 = findViewById(R.id.indicator_01)
        indicator02 = findViewById(R.id.indicator_02)

        suggestBeggingText = findViewById(R.id.suggestion_begin)
        suggestContentText = findViewById(R.id.suggestion_content)
        suggestEndText = findViewById(R.id.suggestion_end)

        // Must run before setAnalysisResult below, because that call reads the fields setData
        // fills.
        setData()

        // No adapter is installed yet at this point, so this call changes nothing; the visible
        // disclaimer is written at the end of setAnalysisResult.
        setDisclaimer()

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }

            override fun  onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            // The disclaimer is refreshed first so its text matches the newly selected page, then
            // the dot of that page turns white and the other gray.
            override fun onPageSelected(position: Int) {
               setDisclaimer()
                if (0 == position) {
                    // The !! throws if the layout has no indicator views.
                    indicator01!!.changeColor(Color.WHITE)
                    indicator02!!.changeColor(Color.GRAY)
                } else if (1 == position) {
                    indicator01!!.changeColor(Color.GRAY)
                    indicator02!!.changeColor(Color.WHITE)
                } else {
                    Log.w(TAG, "[Pager.Selected] Wrong position.")
                }
            }
        })

        setAnalysisResult(suggestStep, suggestSleepTimeInMinute, averageSystolicBP, averageDiastolicBP, averageStep , averageSleepTimeInMinute)
    }

    /**
     * If the Intent carries no extras, all six fields stay zero, which gives validateBP true,
     * validateStep true (0 >= 0) and validateSleep false against the raised 7-hour target.
     */
    fun setData() {
        val intent = getIntent()

        val extras = intent.getExtras()
        if (extras != null) {
            suggestStep = extras.getInt(SUGGEST_STEP, 0)
            suggestSleepTimeInMinute = extras.getInt(SUGGEST_SLEEP_TIME_IN_MINUTE, 0)
            averageSystolicBP = extras.getDouble(AVERAGE_SYSTOLIC, 0.0)
            averageDiastolicBP = extras.getDouble(AVERAGE_DIASTOLIC, 0.0)
            averageStep = extras.getInt(AVERAGE_STEP, 0)
            averageSleepTimeInMinute = extras.getInt(AVERAGE_SLEEP_TIME_IN_MINUTE, 0)
        }
    }

    /**
     * Always builds exactly two pages. validateBP picks the good or bad icon family, while
     * validateStep and validateSleep pick the icon and headline of the step and sleep page
     * respectively; the suggestion block of each page is the same in every branch.
     */
    private fun setResult(validateBP: Boolean, validateStep: Boolean, validateSleep: Boolean, strSuggestStep: String, strAverageStep: String,
                          strSuggestSleep: String, strAverageSleep: String) {
        Log.d(TAG, "validateBP = " + validateBP + " validateSleep = " + validateSleep + " validateStep = " + validateStep)
        val count = 2
        val resultPages = Array(count) { ResultPage(this) }

        if (validateBP) {
            if (validateStep) {
                resultPages[0].setData(R.drawable.ico_good_1, getString(R.string.analysis_result_all_good))
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step), strSuggestStep, strAverageStep)
            } else {
                resultPages[0].setData(R.drawable.ico_good_activity, getString(R.string.analysis_result_good_step))
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step), strSuggestStep, strAverageStep)
            }

            if (validateSleep) {
                resultPages[1].setData(R.drawable.ico_good_2, getString(R.string.analysis_result_all_good))
                resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep), strSuggestSleep, strAverageSleep)
            } else {
                resultPages[1].setData(R.drawable.ico_good_sleep, getString(R.string.analysis_result_good_sleep))
                resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep), strSuggestSleep, strAverageSleep)
            }

        } else {
            // When blood pressure fails but the step target is met, the page shows the doctor icon
            // with the error headline rather than a step-related one; the sleep page below follows
            // the same rule.
            if (validateStep) {
                resultPages[0].setData(R.drawable.ico_bad_doctor, getString(R.string.analysis_result_bad_error))
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step), strSuggestStep, strAverageStep)
            } else {
                resultPages[0].setData(R.drawable.ico_bad_activity, getString(R.string.analysis_result_bad_bp_step))
                resultPages[0].setSuggestData(getString(R.string.analysis_suggestion_total_step), strSuggestStep, strAverageStep)
            }


            if (validateSleep) {
                resultPages[1].setData(R.drawable.ico_bad_doctor, getString(R.string.analysis_result_bad_error))
                resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep), strSuggestSleep, strAverageSleep)
            } else {
                resultPages[1].setData(R.drawable.ico_bad_sleep, getString(R.string.analysis_result_bad_bp_sleep))
                resultPages[1].setSuggestData(getString(R.string.analysis_suggestion_total_sleep), strSuggestSleep, strAverageSleep)
            }
        }

        // A new adapter replaces any earlier one, so a repeat call discards the previous pages.
        pagerAdapter = ResultPagerAdapter(resultPages)
        viewPager?.adapter = pagerAdapter

        // The new adapter starts on item 0, so the indicators are shown and reset to the
        // first-page colors.
        pagerIndicators?.visibility = View.VISIBLE
        indicator01?.changeColor(Color.WHITE)
        indicator02?.changeColor(Color.GRAY)
    }

    private fun setDisclaimer() {
        // Returns without touching the text until an adapter exists.
        if (viewPager != null && viewPager!!.adapter != null) {
            val count = viewPager!!.adapter?.count
            val current: Int = viewPager!!.currentItem

            //set new disclaimer text
            if( current == SUGGEST_TYPE_STEP ) {
                suggestBeggingText?.text = getString(R.string.health_a_i_step_suggest_begging)
                suggestContentText?.text = getString(R.string.health_a_i_step_suggest_content)
                suggestEndText?.text = getString(R.string.health_a_i_step_suggest_source)
            } else if ( current == SUGGEST_TYPE_SLEEP ) {
                suggestBeggingText?.text = getString(R.string.health_a_i_sleep_suggest_begging)
                suggestContentText?.text = getString(R.string.health_a_i_sleep_suggest_content)
                suggestEndText?.text = getString(R.string.health_a_i_sleep_suggest_source)
            } else {
                suggestBeggingText?.text = getString(R.string.health_a_i_step_suggest_begging)
                suggestContentText?.text = getString(R.string.health_a_i_step_suggest_content)
                suggestEndText?.text = getString(R.string.health_a_i_step_suggest_source)
            }
        }
    }

    //averageSystolicBP, average in the last 30 days
    //averageDiastolicBP, average in the last 30 days
    //averageStep , average in the last 30 days
    //averageSleepTimeInMinute , average in the last 30 days
    private fun setAnalysisResult(suggestStep: Int, suggestSleepTimeInMinute: Int,
                                  averageSystolicBP: Double, averageDiastolicBP: Double,
                                  averageStep: Int, averageSleepTimeInMinute: Int) {

        var dbgStrBPSleep = String.format("SUG(%d, %d) BP[%f - %f] AVG(%d, %d)",
                suggestStep, suggestSleepTimeInMinute,
                averageSystolicBP, averageDiastolicBP,
                averageStep, averageSleepTimeInMinute)
        Log.w(TAG, "[setAnalyResult] ${dbgStrBPSleep}")

        // Minutes are split into whole hours and the remainder, for example 450 becomes 7 hours
        // and 30 minutes.
        var suggestSleepHour = suggestSleepTimeInMinute / 60
        var suggestSleepMin = suggestSleepTimeInMinute % 60
        val averageSleepHour = averageSleepTimeInMinute / 60
        var averageSleepMin = averageSleepTimeInMinute % 60

        // Suggested sleep is at least 7 hours
        if (suggestSleepHour< 7) {
            suggestSleepHour = 7
            suggestSleepMin = 0
        }

        // Both limits are inclusive: 120/80 passes and 121/79 fails. Averages of 0.0 also pass.
        val validateBP: Boolean = if(( 120 >= averageSystolicBP ) && ( 80 >= averageDiastolicBP ) ) {
            true
        } else {
            false
        }

        val validateStep: Boolean = averageStep >= suggestStep
        // Compares against the possibly raised target. With a suggestion of 360 and an average of
        // 400, the target becomes 420 and the result is false.
        val validateSleep: Boolean = averageSleepTimeInMinute >= suggestSleepHour* 60+    suggestSleepMin

        var suggestStrStep = String.format("%d", suggestStep)
        // The resource text is concatenated into the format pattern itself, so any % in that
        // resource would be read as a format specifier.
        var averageStrStep = String.format(getString(R.string.health_a_i_step_suggest_average_30_day) + "   %d", averageStep)

        // Hours and minutes are passed as Strings, so the resource's placeholders must accept
        // string arguments; a %d there would throw at runtime.
        var suggestStrSleep = String.format(getString(R.string.health_a_i_sleep_suggest_format), suggestSleepHour.toString(), suggestSleepMin.toString())
        var averageStrSleep = getString(R.string.health_a_i_sleep_suggest_average_30_day) + "   " + String.format(getString(R.string.health_a_i_sleep_suggest_format), averageSleepHour.toString(), averageSleepMin.toString())

        setResult(validateBP, validateStep, validateSleep, suggestStrStep, averageStrStep, suggestStrSleep, averageStrSleep)
        // The adapter now exists and currentItem is 0, so this writes the step disclaimer.
        setDisclaimer()
    }

    /**
     * Serves the pre-built page views from the array rather than inflating new ones, and each page
     * view acts as its own key object.
     */
    private class ResultPagerAdapter constructor(var resultPages: Array<ResultPage>): PagerAdapter() {
        private val TAG = ResultPagerAdapter::class.simpleName

        /**
         * Only detaches the view; the page stays in the array, so instantiateItem can attach it
         * again later.
         */
        override fun destroyItem(container: ViewGroup, position: Int, target: Any) {
            container.removeView(target as View)
        }

        override fun  instantiateItem(container: ViewGroup, position: Int): Any {

            // An out-of-range position is only logged, and the array access below then throws.
            if (position < 0 || resultPages.size <= position) {
                Log.e(TAG, "[insItem] Wrong position.")
            }
            container.addView(resultPages.get(position))
            return resultPages.get(position)
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as the
         * key.
         */
        override fun isViewFromObject(view: View, obj: Any) : Boolean {
            return view == obj
        }

        override fun getCount() : Int {
            return resultPages.size
        }
    }
}
