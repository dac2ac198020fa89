/*
 * Shows one stored ECG measurement as a scrollable line chart with its time label. onCreate only
 * reads two timestamps from the launching intent. Each onResume rebinds the orientation-specific
 * views, builds the chart and then writes the time text. The chart's samples come from
 * getECGRecord, which finds the daily-data entry stored at mMillisTime and decodes its
 * comma-separated hex bytes into a date header and little-endian float samples. The chart's x axis
 * is a sample index, labelled in seconds on the basis of 4 ms per sample.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomLineChartBase
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomXAxisRenderLineChartForECG
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomYAxisRenderLineChartForECG
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class ECGGraphActivity : BaseActivity() {

    private val TAG: String = Tag.HEADER + ECGGraphActivity::class.java.simpleName
    /**
     * Timestamp used to look up the record; it stays 0 when the intent carries no extras.
     */
    private var mMillisTime: Long = 0
    /**
     * Timestamp shown as the date/time text; it is separate from the lookup time.
     */
    private var mBPTime: Long = 0

    // PTT index
    private lateinit var mPttIndexLayout: ConstraintLayout

    // Heart rate
    private lateinit var mHeartRateLayout: ConstraintLayout

    // De-Stress
    private lateinit var mDeStressLevelLayout: ConstraintLayout

    /**
     * Despite its name this is a TextView; initView points it at timeValue2 in landscape.
     */
    private lateinit var mTimeLayout: TextView

    private lateinit var mPTTChart: CustomLineChartBase
    /**
     * True only until the first chart build in this instance; later builds keep the current zoom
     * instead of resetting it.
     */
    private var isFirstSetZoomRatio: Boolean = true

    companion object {
        const val MILLIS_TIME = "millis_time"
        const val BP_TIME = "bp_time"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ptt_graphy)
        setTitle(getString(R.string.title_bar_ECG))

        // Only the extras are read here; views and chart are built in onResume so each resume uses
        // the current orientation's layout.
        initData()
    }

    /**
     * Hides the three summary layouts and picks the time view per orientation; it must run before
     * setInformationList, which writes into mTimeLayout.
     */
    private fun initView()
    {
        mTimeLayout = findViewById(R.id.timeValue)

        mPttIndexLayout = findViewById(R.id.PttIndexLayout)
        mPttIndexLayout.visibility = View.INVISIBLE

        mHeartRateLayout = findViewById(R.id.HeartRateLayout)
        mHeartRateLayout.visibility = View.INVISIBLE

        mDeStressLevelLayout = findViewById(R.id.deStressLevelLayout)
        mDeStressLevelLayout.visibility = View.INVISIBLE

        val mConfiguration: Configuration = resources.configuration //獲取設置的配置信息

        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // "竖屏"
            findViewById<View>(R.id.dash2).visibility = View.INVISIBLE
            findViewById<View>(R.id.dash3).visibility = View.INVISIBLE
            findViewById<View>(R.id.dash4).visibility = View.INVISIBLE
        }
        else
        {
            // "横屏"
            findViewById<LinearLayout>(R.id.ecgTimeLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.ecgDash).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.topLinearLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottomLinearLayout).visibility = View.GONE
            // In landscape the time goes into the second time view, since the top and bottom rows
            // are hidden.
            mTimeLayout = findViewById(R.id.timeValue2)
        }
    }

    private fun initData() {
        val bundle: Bundle? = intent.extras

        if (bundle != null) {
            Log.d(TAG, "bundle != null")
            // getLong yields 0 for a missing key.
            mMillisTime = bundle.getLong(MILLIS_TIME)
            mBPTime = bundle.getLong(BP_TIME)
        }
    }

    /**
     * Sizes and styles the chart, plots the decoded samples and installs the custom axis
     * renderers.
     */
    private fun initECGChart(isLand: Boolean){
        mPTTChart = findViewById(R.id.ptt_detail_chart)

        val params: ViewGroup.LayoutParams = mPTTChart.layoutParams
        // Changes the height and width to the specified *pixels*
        // Screen width
        params.width = resources.displayMetrics.widthPixels
        if (isLand) {
            // For example, a 1080 px wide screen gives a 324 px tall chart in landscape and 540 px
            // in portrait.
            params.height = (params.width * 0.30).toInt()
        }
        else {
            params.height = (params.width * 0.50).toInt()
        }

        mPTTChart.layoutParams = params
        mPTTChart.description.isEnabled = false
        mPTTChart.setDoubleTapToZoomEnabled(false)
        mPTTChart.setDrawBorders(false)
        mPTTChart.setScaleEnabled(false)
        mPTTChart.setBorderColor(resources.getColor(R.color.ltgray))
        // The 60 px bottom offset leaves room for the x-axis labels below the plot.
        mPTTChart.setViewPortOffsets(0f, 0f, 0f, 60f)

        val l = mPTTChart.legend
        l.isEnabled = false

        val xAxis = mPTTChart.xAxis
        xAxis.position = com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = resources.getColor(R.color.white)
        xAxis.textSize = 14f

        xAxis.valueFormatter = object: IAxisValueFormatter {
            private val oneDataIntervalValue = 4
            private val milliSecond = 1000

            // x is a sample index, so index*4/1000 gives seconds; a label appears only within
            // 0.0195 s of a whole second. Index 250 is 1.0 s and gives "1". Index 249 is 0.996 s:
            // intSecond is 0, and 1-0.996 passes the second branch, so it also gives "1". Index
            // 300 is 1.2 s and gives "". Index 0 gives "" because intSecond must exceed 0 in the
            // first branch.
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                val second = (value * oneDataIntervalValue) / milliSecond
                val intSecond = ((value * oneDataIntervalValue) / milliSecond).toInt()
                val errorTolerance = 0.0195f
                var timeString: String

                if (intSecond > 0
                    && (second - intSecond).run {  this >= 0 && this < errorTolerance}) {
                    timeString = intSecond.toString()
                }
                else if (((intSecond + 1) - second).run {this >= 0 && this < errorTolerance}) {
                    timeString = (intSecond + 1).toString()
                }
                else {
                    timeString = ""
                }

                return timeString
            }
        }

        // The !! throws if no record exists at mMillisTime.
        val ecgRecord: PTTRecord = getECGRecord()!!

        val ecgEntries: ArrayList<Entry> = ArrayList()

        if (ecgRecord.mECGTestValue != null) {
            // At most points 450 to 7999 are plotted, which is 7550 points. A shorter record is
            // plotted to its last value; one of 450 points or fewer plots nothing.
            var endIndex = 8000
            // minOf keeps start no greater than end for subList; a 300-sample record gives start
            // 300 and end 300, an empty plot.
            val startIndex = minOf(450, ecgRecord.mECGTestValue.size)    // 1.8s -> 450 points
            if (ecgRecord.mECGTestValue.size < 8000) {
                endIndex = ecgRecord.mECGTestValue.size
            }
            Log.d(TAG, "startIndex = $startIndex endIndex = $endIndex")
            val ecgSubList = ecgRecord.mECGTestValue.subList(startIndex, endIndex)
            Log.d(TAG, "ecgSubList size = ${ecgSubList.size}")

            for ((index, value) in ecgSubList.withIndex())
            {
                // x restarts at 0 from sample 450, so the axis labels count seconds from the first
                // plotted sample.
                ecgEntries.add(Entry(index.toFloat(), value))
            }

            // 建立 LineDataSet 並將其轉為 List<ILineDataSet>
            val dataSet0 = LineDataSet(ecgEntries, "")
            /* (x,y) may be (time,value) */
            dataSet0.axisDependency = YAxis.AxisDependency.LEFT
            dataSet0.setDrawValues(true)
            dataSet0.isHighlightEnabled = false;
            dataSet0.setDrawCircles(false)
            dataSet0.color = resources.getColor(R.color.chartECGLineColor)

            val data = listOf<ILineDataSet>(dataSet0).toTypedArray()
            val lineData = LineData(*data)
            mPTTChart.data = lineData

            // For example, 7550 entries are 30.2 s; divided by 7.2 in landscape, that gives a zoom
            // of about 4.19, so about 7.2 s fill the width.
            var visibleRange: Float = (ecgEntries.size * 4f) / 1000f  // Time of seconds
            val second: Float
            val gridNumInSecond = 5
            if (isLand) {
                second = 7.2f
            } else {
                second = 4.2f
            }

            if (isFirstSetZoomRatio) {
                visibleRange /= second
                mPTTChart.zoom(visibleRange, 1f, 0.0f, 0.0f) // Set zoom level for the first time.
                isFirstSetZoomRatio = false
            }
            else { // Maintine the last zoombale level for rotating screen.
                // A zoom factor of 1 multiplies the current scale by one, leaving the previous
                // zoom in place.
                mPTTChart.zoom(1f, 1f, 0.0f, 0.0f)
            }

            // Landscape gives 7.2/0.2 + 1 = 37 and the renderer count 5*37+1 = 186; portrait gives
            // 22 and 111.
            val gridNumInHorizontal = (second / 0.2f).roundToInt() + 1
            mPTTChart.axisLeft.setLabelCount(10, true)

            val rightAxis = mPTTChart.axisRight
            rightAxis.setEnabled(false)
            // Forces 110 evenly spaced x labels; the formatter blanks those not near a whole
            // second.
            xAxis.setLabelCount(110, true)

            mPTTChart.setXAxisRenderer(
                CustomXAxisRenderLineChartForECG(
                    mPTTChart.viewPortHandler,
                    xAxis,
                    mPTTChart.getTransformer(YAxis.AxisDependency.LEFT),
                    gridNumInSecond * gridNumInHorizontal + 1
                )
            )
            val leftAxis = mPTTChart.getAxis(YAxis.AxisDependency.LEFT)
            // The left axis uses the custom renderer with a fixed count of 51.
            mPTTChart.setRendererLeftYAxis(
                CustomYAxisRenderLineChartForECG(
                    mPTTChart.viewPortHandler,
                    leftAxis,
                    mPTTChart.getTransformer(YAxis.AxisDependency.LEFT),
                    51
                )
            )

            // Needed after replacing data and renderers so that the chart recomputes axis ranges
            // before it redraws.
            mPTTChart.notifyDataSetChanged()
            mPTTChart.invalidate()
        }
    }


    override fun onResume() {
        super.onResume()

        initView()

        val mConfiguration: Configuration = this.resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向

        // An orientation that is neither landscape nor portrait builds no chart.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            initECGChart(isLand = true)
        }

        //竖屏
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            initECGChart(isLand = false)
        }

        setInformationList()
    }

    private fun setInformationList() {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.timeInMillis = mMillisTime

        // hh is the 12-hour clock, paired with the a marker; the text shows mBPTime, not the
        // lookup time.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd, hh:mm a", Locale.getDefault())
        val date: String = dateFormat.format(mBPTime)

        mTimeLayout.text = date
    }

    /**
     * Returns null when no PTT-type entry is stored for the paired watch at mMillisTime.
     */
    private fun getECGRecord(): PTTRecord? {
        Log.d(TAG, "getECGRecord: ")
        val cal = Calendar.getInstance()
        cal.timeInMillis = mMillisTime

        val userConfigs = UserConfigs.getInstance()
        val watchSerialNumber = userConfigs.pairedWatchSerialNumber

        val dailyDataRepo = DailyDataRepository(MainApplication.applicationContext())
        // The query range runs from mMillisTime to one millisecond later, and only the first match
        // is used.
        val dailyData: Array<DiaryData02>? = dailyDataRepo.queryDailyDataByType(
                watchSerialNumber,
                HealthDataType_HistorySummary.PTT.ordinal,
                cal.timeInMillis,
                cal.timeInMillis + 1
            )
        if (dailyData != null && dailyData.isNotEmpty()) {
            val pttRecordCal = Calendar.getInstance()
            val pttRecord = PTTRecord()
            val data = dailyData[0]
            // The stored payload is a comma-separated list of hex byte strings.
            val ecgHexList = data.data.split(",")

            // The year is two bytes with byte 9 as the high byte: "E8" at 8 and "07" at 9 give
            // 0x07E8 = 2024.
            val year: Int = (ecgHexList[9] + ecgHexList[8]).toInt(radix = 16)
            val month: Int = ecgHexList[10].toInt(radix = 16)
            val day: Int = ecgHexList[11].toInt(radix = 16)
            val hour: Int = ecgHexList[12].toInt(radix = 16)
            val min: Int = ecgHexList[13].toInt(radix = 16)

            pttRecordCal.clear() // Clear all fields
            pttRecordCal.timeZone = cal.timeZone
            // Set time
            pttRecordCal.set(year, month - 1, day, hour, min, 0)

            // Reading timeInMillis fixes the instant before the zone changes, so the fields read
            // below express that instant in the current default zone.
            val pttRecordCalTimeInt = pttRecordCal.timeInMillis
            val currentTimeAsNowCal = Calendar.getInstance()
            // Update timezone
            pttRecordCal.timeZone = currentTimeAsNowCal.timeZone
            pttRecord.mYearTime = pttRecordCal.get(Calendar.YEAR)
            pttRecord.mMonthTime = pttRecordCal.get(Calendar.MONTH) + 1
            pttRecord.mDayTime = pttRecordCal.get(Calendar.DATE)
            pttRecord.mHourTime = pttRecordCal.get(Calendar.HOUR_OF_DAY)
            pttRecord.mMinTime = pttRecordCal.get(Calendar.MINUTE)
            pttRecord.mTime = data.time

            // Measurement data from byte 16 on: 4-byte floats, least significant byte first
            for (index in 16..(ecgHexList.size - 4) step 4)
            {
                // The loop bound size-4 keeps index+3 in range; a 24-byte payload reads at 16 and
                // 20.
                val floatBytes = byteArrayOf(
                    ecgHexList[index].toUInt(16).toByte(),
                    ecgHexList[index + 1].toUInt(16).toByte(),
                    ecgHexList[index + 2].toUInt(16).toByte(),
                    ecgHexList[index + 3].toUInt(16).toByte()
                )

                val floatValue = convertByteArrayToFloat(floatBytes)

                pttRecord.mECGTestValue.add(floatValue)
            }

            return pttRecord
        }
        return null
    }

    /**
     * Byte i is shifted left by 8*i, so the first byte is least significant; masking with 0xFF
     * stops sign extension. For example, bytes 00 00 80 3F form 0x3F800000, which is 1.0f.
     */
    private fun convertByteArrayToFloat(byteArray: ByteArray): Float {
        var intBits = 0
        for (i in byteArray.indices) {
            intBits = intBits or ((byteArray[i].toInt() and 0xFF) shl (i * 8))
        }
        return Float.fromBits(intBits)
    }
}
