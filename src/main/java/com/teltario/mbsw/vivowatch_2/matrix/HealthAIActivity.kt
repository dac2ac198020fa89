/*
 * Shows a 30-day readiness check for the health analysis and, once enough data exists, runs the
 * analysis and opens the results screen. onCreate binds the four check items and the button, then
 * loadCheckProgress resets them and queues CheckWork. CheckWork reads one cached dashboard row per
 * day, counts the days with blood pressure, sleep and steps, and stores averages on the activity.
 * Its onPostExecute fills the progress views and enables the button when the blood pressure day
 * count reaches the average item's maximum. A click queues AnalyseWork, which feeds the stored
 * averages to HealthAIDataProvider and passes the suggestions plus the averages to
 * HealthAIAnalysisActivity.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.teltario.healthConnect.dataParser.dataFormatter.HealthAIDataProvider
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork
import com.teltario.mbsw.vivowatch_2.matrix.analysis.CheckItem
import com.teltario.mbsw.vivowatch_2.matrix.analysis.HealthAIAnalysisActivity
import com.google.gson.Gson

import java.lang.ref.WeakReference
import java.util.Calendar

class HealthAIActivity : BaseActivity() {

    private val TAG = HealthAIActivity::class.simpleName
    private var analysisBtn: TextView?= null

    private var checkBloodPressure: CheckItem? = null
    private var checkSleep: CheckItem? = null
    private var checkActivity: CheckItem? = null
    private var checkAverage: CheckItem? = null
    /**
     * These four averages are written by CheckWork and read by AnalyseWork. Each keeps its last
     * value, initially 0, when no day in the window has that kind of data.
     */
    private var averageSystolic = 0.0
    private var averageDiastolic = 0.0
    private var averageSleepTimeInMinute = 0
    private var averageStep = 0

    /**
     * Scans the last 30 days in the background, keeps the counts in its own fields, and pushes
     * them to the views in onPostExecute.
     */
    private class CheckWork(context: Context, healthAIActivity: HealthAIActivity): NormalWork(context){

        private val TAG = CheckWork::class.simpleName
        private val userConfigs = UserConfigs.getInstance()
        /**
         * Held weakly so a pending task does not keep a closed activity alive. Both phases return
         * early once it has been collected.
         */
        private var weakReferenceActivity: WeakReference<HealthAIActivity>? = null
        private var bpCount = 0
        private var sleepCount = 0
        private var activityCount = 0
        private var totalCount = 0
        /**
         * Number of blood pressure days needed to enable the analysis button, never below 1.
         */
        private var targetCount = 1

        init {
            weakReferenceActivity = WeakReference(healthAIActivity)
            // Reads checkAverage with !!, so the task must be built after onCreate has bound that
            // view, as loadCheckProgress does.
            targetCount = maxOf(1, healthAIActivity.checkAverage!!.maxProgress)
        }

        override fun doInBackground(): Any {
            val healthAIActivity : HealthAIActivity
            // Returning false makes onPostExecute skip every view update.
            weakReferenceActivity?.get()?.let {
                healthAIActivity = it
            } ?: return false

            // 86,400,000 ms. A day's dashboard row ends this long after its local midnight.
            val oneDay = 24 * 3600000L
            // Today's local midnight. Loop index i subtracts i days from it, so i = 0 is today and
            // i = 29 is 29 days back.
            val currentCalendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY,0)
                set(Calendar.MINUTE,0)
                set(Calendar.SECOND,0)
                set(Calendar.MILLISECOND,0)
            }

            // Per-day flags indexed like the loop. These locals shadow the sleepCount and
            // activityCount fields, which is why those fields are written through this further
            // down.
            val bloodPressureCount = Array(30) { false }
            val sleepCount = Array(30) { false }
            val activityCount = Array(30) { false }

            var latestStep: Int
            var sleepTimeInt = 0

            val dailyDataRepository = DailyDataRepository(context)
            val gson = Gson()

            var totalSystolic = 0.0
            var totalDiastolic = 0.0

            var daysBloodPressure = 0
            var daysSleep = 0
            var daysActivity = 0
            var totalSleepTimeInMinute = 0
            var totalSteps = 0

            for (i in 0..29) {
                // Stepped back in calendar days, so each start is that day's local midnight even
                // across a daylight saving change.
                val startTime = (currentCalendar.clone() as Calendar).apply { add(Calendar.DATE, -i) }.timeInMillis
                // The query window is 1 ms wide: for a day starting at midnight T it asks for rows
                // between T + 86,400,000 and T + 86,400,001.
                val endTime = startTime + 1

                // Rows are matched by end time, and a day's row ends at the next midnight.
                val cacheDataArray =
                    dailyDataRepository.queryCacheDataByTypeAndTimeRangeAndId(userConfigs.pairedWatchSerialNumber,"dashboard",startTime + oneDay,endTime + oneDay)

                Log.d(TAG,"cacheDataArray = $cacheDataArray $startTime")
                var systolic = 0
                var diastolic = 0
                var sleepTimeMinutes = 0
                if (!cacheDataArray.isNullOrEmpty()) {
                    Log.d(TAG,"cacheDataArray size = ${cacheDataArray.size}")
                    // When several rows match, only the first is used.
                    val item = cacheDataArray[0]
                    val dashboardData = gson.fromJson(item.data, DashboardData::class.java)

                    // The "--" placeholder becomes 0, which the checks below treat as a missing
                    // reading. Any other text is parsed as an integer.
                    systolic = if ("--" == dashboardData.mLatestSystolic) {
                        0
                    } else {
                        Integer.valueOf(dashboardData.mLatestSystolic)
                    }
                    diastolic = if ("--" == dashboardData.mLatestDiastolic) {
                        0x0
                    } else {
                        Integer.valueOf(dashboardData.mLatestDiastolic)
                    }

                    // Sleep text is hours:minutes, so "07:30" gives 7 * 60 + 30 = 450 minutes, and
                    // "--:--" gives 0.
                    if (dashboardData.mTotalSleepTime != "--:--") {
                        val sleepTimeArray = dashboardData.mTotalSleepTime.split(":")
                        sleepTimeInt = sleepTimeArray[0].toInt() * 60 + sleepTimeArray[1].toInt()
                    } else {
                        sleepTimeInt = 0
                    }
                    latestStep = dashboardData.mTotalSteps
                    sleepTimeMinutes = sleepTimeInt
                } else {
                    // With no cached row the day counts as empty, and a cache build is requested
                    // for that day's start time with the "all" type.
                    Watch02SyncData.getInstance().runCacheDataIntentService(startTime,"all",false)
                    latestStep = 0
                    diastolic = 0
                    systolic = 0
                    sleepTimeMinutes = 0
                }


                // A day counts for blood pressure only when both values are positive, so a row
                // missing either value adds to neither total.
                if (systolic > 0 && diastolic > 0) {
                    bloodPressureCount[i] = true
                    daysBloodPressure++
                    totalSystolic+=systolic
                    totalDiastolic+=diastolic
                }

                if (sleepTimeMinutes > 0) {
                    sleepCount[i] = true
                    daysSleep++
                    totalSleepTimeInMinute += sleepTimeMinutes
                }

                if (latestStep > 0) {
                    activityCount[i] = true
                    daysActivity++
                    totalSteps += latestStep
                }
            }

            // Averages are taken over the days that have data, not over 30. For example, systolic
            // values 120, 130 and 125 give 125.0. Sleep and steps use integer division, so 1,000
            // minutes over 3 days gives 333.
            if (daysBloodPressure > 0) {
                healthAIActivity.averageSystolic = totalSystolic / daysBloodPressure.toDouble()
                healthAIActivity.averageDiastolic = totalDiastolic / daysBloodPressure.toDouble()
            }

            if (daysSleep > 0) {
                healthAIActivity.averageSleepTimeInMinute = totalSleepTimeInMinute / daysSleep
            }

            if (daysActivity > 0) {
                healthAIActivity.averageStep = totalSteps / daysActivity
            }

            bpCount = daysBloodPressure
            this.sleepCount = daysSleep
            this.activityCount = daysActivity

            var countAverage = 0

            // bloodPressureCount is true on exactly the days counted in daysBloodPressure, so
            // totalCount ends up equal to bpCount.
            if(bpCount == 0){
                totalCount = 0
            } else {

                for (i in 0..29) {
                    if (bloodPressureCount[i]) {
                        countAverage++
                    }
                }

                totalCount = countAverage
            }

            return true
        }

        override fun onPostExecute(result: Any) {
            super.onPostExecute(result)

            val healthAIActivity : HealthAIActivity
            weakReferenceActivity?.get()?.let {
                healthAIActivity = it
            } ?: return

            // A collected activity or a false result leaves the views at the zeros set by
            // loadCheckProgress.
            if (result != true) {
                return
            }

            healthAIActivity.checkBloodPressure?.setProgress(bpCount)
            healthAIActivity.checkSleep?.setProgress(sleepCount)
            healthAIActivity.checkActivity?.setProgress(activityCount)
            healthAIActivity.checkAverage?.setProgress(totalCount)
            // If the average item's maxProgress is 7, the button turns on once 7 of the 30 days
            // have both blood pressure values.
            healthAIActivity.analysisBtn?.isEnabled = (targetCount <= totalCount)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.analysis_bp_check_fragment)
        title = getString(R.string.toolbar_title_analysis)

        analysisBtn = findViewById(R.id.analyse_button)
        checkBloodPressure = findViewById(R.id.check_blood_pressure)
        checkSleep = findViewById(R.id.check_sleep)
        checkActivity = findViewById(R.id.check_activity)
        checkAverage = findViewById(R.id.check_average)

        // Must follow the findViewById calls because CheckWork reads checkAverage while it is
        // being constructed.
        loadCheckProgress()
        analysisBtn?.setOnClickListener {
            val context : Context = it.context

            // Each click queues a new AnalyseWork. The clicked view's context is the one later
            // used to start the results screen.
            val work = AnalyseWork(context, this)
            SerialTaskManager.getInstance().execute(work)
        }
    }

    /**
     * Zeroes the progress views and disables the button before the scan, so analysis cannot start
     * until CheckWork has counted enough days.
     */
    private fun loadCheckProgress() {

        checkBloodPressure?.setProgress(0)
        checkSleep?.setProgress(0)
        checkActivity?.setProgress(0)
        checkAverage?.setProgress(0)

        analysisBtn?.isEnabled = false

        val checkBPEHealthAIWork = CheckWork(this, this)
        SerialTaskManager.getInstance().execute(checkBPEHealthAIWork)
    }

    /**
     * Turns the stored averages into step and sleep suggestions in the background, then opens
     * HealthAIAnalysisActivity with them.
     */
    class AnalyseWork(context: Context, healthAIActivity: HealthAIActivity): NormalWork(context) {

        private val TAG = HealthAIActivity::class.simpleName
        private var weakReferenceActivity: WeakReference<HealthAIActivity>? = null
        private var suggestStep = 0
        private var suggestSleepTimeMinute = 0
        init {
            weakReferenceActivity = WeakReference(healthAIActivity)
        }

        override fun doInBackground(): Boolean {
            val healthAIActivity : HealthAIActivity
            weakReferenceActivity?.get()?.let {
                healthAIActivity = it
            } ?: return false

            val healthAIDataProvider = HealthAIDataProvider()
            // The averaged systolic and diastolic values are supplied for both pairs of
            // parameters. They are 0.0 when no day had blood pressure data.
            suggestStep = healthAIDataProvider.getStepsResults(
                healthAIActivity.averageSystolic,
                healthAIActivity.averageDiastolic,
                healthAIActivity.averageSystolic,
                healthAIActivity.averageDiastolic)

            suggestSleepTimeMinute = healthAIDataProvider.getSleepResults(
                healthAIActivity.averageSystolic,
                healthAIActivity.averageDiastolic,
                healthAIActivity.averageSystolic,
                healthAIActivity.averageDiastolic)


            // Delays completion by three seconds, so the results screen opens no sooner than that
            // after the click.
            Thread.sleep(3000)

            return true

        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)

            val healthAIActivity : HealthAIActivity
            weakReferenceActivity?.get()?.let {
                healthAIActivity = it
            } ?: return

            Log.d(TAG,"onPostExecute")

            // Suggestions come from this task's fields, and averages are read from the activity at
            // this point. The receiving activity has to read these same extra keys.
            val goAnalysisIntent = Intent(context, HealthAIAnalysisActivity::class.java).apply {
                putExtra("suggestStep", suggestStep)
                putExtra("suggestSleepTimeInMinute", suggestSleepTimeMinute)
                putExtra("averageSystolic", healthAIActivity.averageSystolic)
                putExtra("averageDiastolic", healthAIActivity.averageDiastolic)
                putExtra("averageStep",healthAIActivity.averageStep)
                putExtra("averageSleepTimeInMinute",healthAIActivity.averageSleepTimeInMinute)
            }
            context.startActivity(goAnalysisIntent)
        }
    }
}
