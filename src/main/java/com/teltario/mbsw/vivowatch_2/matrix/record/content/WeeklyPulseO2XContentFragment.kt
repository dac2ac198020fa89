/*
 * Shows one week of blood-oxygen (SpO2) readings as a single list item holding a line chart, an
 * average/high/low summary and a per-day detail table. initView first fills that item with
 * placeholders: "- -" values, a loading message and blank axis labels. loadDataAndUpdateView then
 * loads the week's rows and its cached dashboard entries on a background task. On success,
 * updateData rebuilds the detail rows and high/low values and calls setChart. The inherited
 * position picks the week for every ContentDate call, and past days with no matching cache entry
 * are passed to setDownloadCalendar, which can trigger a cloud download after rendering.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyPulseO2X
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork
import com.teltario.mbsw.vivowatch_2.matrix.WeeklyData
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class WeeklyPulseO2XContentFragment: ContentBaseV2(){
    private val TAG = Tag.HEADER + this::class.java.simpleName
    private var containerListView: UnscrollableListView? = null
    /**
     * Holds only dataContainer once filled; initView and updateData both add that same item, and
     * setItems pushes this list to the adapter.
     */
    private var allDataContainer = ArrayList<ComponentItem>()
    private var dataContainer = ComponentItem()
    private var componentAdapter: ComponentAdapter? = null
    /**
     * Filled by the background task with one entry per day; updateData and setChart treat an
     * mPulseO2X at or below zero as no reading.
     */
    private var pulseO2XDataWeeklyArray: Array<DbDataInfo_WeeklyPulseO2X>? = null
    private var mainLoadDataTask: TaskWork? = null
    internal var syncDate: Array<SyncDate02?>? = null
    /**
     * Cached entries of type "dashboard" for the shown week's time range; updateData matches their
     * start times against each day's timestamp to decide which days need downloading.
     */
    internal var dashboardCacheDataList: Array<CacheDataEntity>? = null
    /**
     * Weekly average from WeeklyData, shown as text in updateData; setChart replaces it with "- -"
     * when the chart has no points.
     */
    private var pulseAvg: Int? = null

    override fun setLayoutFile(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feature_base, container, false)
    }

    override fun setListView(view: View) {
        containerListView = view.findViewById(R.id.containerListView)
        // The adapter starts empty; setItems fills it.
        componentAdapter = ComponentAdapter(activity, ArrayList())
        containerListView!!.adapter = componentAdapter
    }

    override fun initView() {
        Log.d(TAG, "initView")
        dataContainer!!.type = ComponentItem.OperatorType.WeeklySpo2
        dataContainer!!.dataType = ComponentItem.DataType.O2

        // These calls only set fields of dataContainer, so the item is complete before it is added
        // to the list below.
        initChartLayout()
        initInformationSummaryLayout()
        initDetailLayout()

        allDataContainer!!.add(dataContainer!!)

        this.setItems(allDataContainer)
    }

    /**
     * Sets the toolbar title from the week that position selects each time the page becomes
     * visible.
     */
    override fun onResume() {
        super.onResume()
        (activity as ContentFragmentActivity).setFragmentTitle(ContentDate.getWeekTitle(this.position))
    }

    override fun onPause() {
        super.onPause()
        // The background step checks this flag only once, right after the week start is found, so
        // a cancel after that point does not stop the loading calls.
        mainLoadDataTask?.setCancelled()
    }

    private fun initChartLayout() {
        // The x range of 1 to 7 matches setChart, which places day index i at x = i + 1; the y
        // range covers 70 to 100 percent.
        dataContainer!!.chartInfo.xMax = 7f
        dataContainer!!.chartInfo.xMin = 1f
        dataContainer!!.chartInfo.yMax = 100f
        dataContainer!!.chartInfo.yMin = 70f
        dataContainer!!.chartInfo.chartData = CombinedData()
        dataContainer!!.chartInfo.chartUnit = "(%)"

        val legendEntries = ArrayList<LegendEntry>()
        legendEntries.add(getChartLegendEntry(R.string.spo2_normal, R.color.spo2Icon))
        legendEntries.add(getChartLegendEntry(R.string.spo2_deviant, R.color.spo2_deviant))
        dataContainer!!.chartInfo.labelCount = 7
        dataContainer!!.chartInfo.legendEntries = legendEntries
        // Labels stay blank until setChart installs the date formatter.
        dataContainer!!.chartInfo.formatter = IAxisValueFormatter { value, axis -> "" }
        // setChart replaces this with the no-record text when no day has a positive reading.
        dataContainer!!.chartInfo.noDataText = MainApplication.applicationContext()
            .getString(R.string.loading_data)
    }

    private fun getChartLegendEntry(legendStringId: Int, legendColorId: Int): LegendEntry {
        // Builds a circle marker of size 6 and line width 6, with no dash effect, from the given
        // string and color resources.
        return LegendEntry(MainApplication.applicationContext().resources.getString(legendStringId), Legend.LegendForm.CIRCLE,
            6f, 6f, null, MainApplication.applicationContext().resources.getColor(legendColorId))
    }

    private fun initInformationSummaryLayout() {
        dataContainer!!.information!!.title =
            MainApplication.applicationContext().getString(R.string.textview_weekly_avg)
        dataContainer!!.information!!.unit = ""
        dataContainer!!.information!!.valueColor = R.color.spo2Icon

        dataContainer!!.otherInformation!!.otherInformation1.title =
            MainApplication.applicationContext().getString(R.string.high_value)
        dataContainer!!.otherInformation!!.otherInformation1.valueColor = R.color.spo2Icon
        dataContainer!!.otherInformation!!.otherInformation1.unit = ""

        dataContainer!!.otherInformation!!.otherInformation2.title =
            MainApplication.applicationContext().getString(R.string.low_value)
        dataContainer!!.otherInformation!!.otherInformation2.valueColor = R.color.spo2Icon
        dataContainer!!.otherInformation!!.otherInformation2.unit = ""

        dataContainer!!.information!!.value = "- -"
        dataContainer!!.otherInformation!!.otherInformation1.value = "- -"
        dataContainer!!.otherInformation!!.otherInformation2.value = "- -"
    }

    /**
     * These are the same two header rows that updateData rebuilds first, so the table shows its
     * titles before data arrives.
     */
    private fun initDetailLayout() {
        val detailItemList = ArrayList<GeneralItem>()
        detailItemList.add(GeneralItem(
            GeneralItem.OperatorType.TitleNoDivider,
            0,
            MainApplication.applicationContext().getString(R.string.textview_title_detail),
            "",
            String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_spo2))
        ))
        detailItemList.add(GeneralItem(
            GeneralItem.OperatorType.FourTitle,
            1,
            MainApplication.applicationContext().getString(R.string.toolbar_title_spo2),
            "",
            "",
            MainApplication.applicationContext().getString(R.string.handwriting_time)
        ))
        dataContainer!!.detailItems = detailItemList
    }

    override fun loadDataAndUpdateView() {
        // Without a context, no task starts and the placeholders remain.
        if (this.mainContext == null) {
            return
        }

        mainLoadDataTask = object : NormalWork(this.mainContext) {
            override fun doInBackground(): Any? {
                // A null week start ends the task with false, so onPostExecute does nothing.
                val weeklyDatas = ContentDate.getMidnightFirstDayOfWeek(position) ?: return false
                if (isCancelled) {
                    return false
                }
                val darkData = WeeklyData(mainContext, PageHealthDataType.O2)
                darkData.load(ContentDate.getWeekDays(position))
                pulseO2XDataWeeklyArray = darkData.pulseO2XDataWeeklyArray
                pulseAvg = darkData.pulseAvg

                val repository = DailyDataRepository(mainContext)
                // The upper bound passed is the end-of-week time plus one millisecond.
                dashboardCacheDataList = repository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard",
                    weeklyDatas.timeInMillis, ContentDate.getMidnightEndDayOfWeek(position)!!.timeInMillis + 1)

                // Success depends only on the weekly array; a null cache list just means
                // updateData queues every past day for download.
                return pulseO2XDataWeeklyArray != null
            }

            override fun onPostExecute(result: Any) {
                super.onPostExecute(result)
                // result is typed Any, so only a Boolean true passes; isAdded keeps a detached
                // fragment from being updated.
                if (result == true && isAdded) {
                    updateData()
                    // isNeedDownload must be read after updateData, because updateData is what
                    // sets it when a past day lacks cached data.
                    if (isNeedDownload && isAlreadyDownload == false) {
                        downloadDataFromCloud()
                    }
                }
            }

            override fun onPreExecute() {

            }
        }
        // The task is kept in mainLoadDataTask so onPause can cancel it.
        MultipleTaskManager.getInstance().execute(mainLoadDataTask!!)
    }

    private fun updateData() {
        Log.d(TAG, "updateData: ")
        // Clearing and then re-adding dataContainer keeps the list at exactly one item.
        allDataContainer!!.clear()
        val downloadCalendarArray = ArrayList<Long>()

        // setChart may overwrite this with "- -" when no day has a reading.
        dataContainer!!.information!!.value = pulseAvg.toString()

        val chartDatas = ArrayList<Any>()
        val detailItemList = ArrayList<GeneralItem>()
        detailItemList!!.add(
            GeneralItem(
                GeneralItem.OperatorType.TitleNoDivider,
                0,
                MainApplication.applicationContext().getString(R.string.textview_title_detail),
                "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_spo2)))
        )
        detailItemList!!.add(GeneralItem(
            GeneralItem.OperatorType.FourTitle, 1,
            MainApplication.applicationContext().getString(R.string.toolbar_title_spo2),
            "", "",
            MainApplication.applicationContext().getString(R.string.handwriting_time)
        ))

        // These sentinels stay unchanged when no day has a positive value, and the high and low
        // then show "- -".
        var max = Int.MIN_VALUE
        var min = Int.MAX_VALUE

        if (pulseO2XDataWeeklyArray != null) {
            var x = 1
            // Walks the array from last to first while x counts up from 1, so with 7 days index 6
            // gets 1 and index 0 gets 7; x advances even for skipped days, so the numbers on the
            // rows have gaps.
            for (i in pulseO2XDataWeeklyArray!!.indices.reversed()) {
                val td = String.format("%02d/%02d", pulseO2XDataWeeklyArray!![i].mMonth, pulseO2XDataWeeklyArray!![i].mDay)

                // Zero or negative readings count as missing: they add no detail row and do not
                // affect the high or low.
                if (pulseO2XDataWeeklyArray!![i].mPulseO2X > 0) {

                    detailItemList!!.add(GeneralItem(
                        GeneralItem.OperatorType.NoTitle, x,
                        pulseO2XDataWeeklyArray!![i].mPulseO2X.toString(), R.color.spo2Icon,
                        "", td
                    ))
                    if (pulseO2XDataWeeklyArray!![i].mPulseO2X > max) {
                        max = pulseO2XDataWeeklyArray!![i].mPulseO2X
                    }
                    if (pulseO2XDataWeeklyArray!![i].mPulseO2X < min) {
                        min = pulseO2XDataWeeklyArray!![i].mPulseO2X
                    }
                }
                x++
            }

            if (max == Int.MIN_VALUE) {
                dataContainer!!.otherInformation!!.otherInformation1.value = "- -"
            } else {
                dataContainer!!.otherInformation!!.otherInformation1.value =
                    max.toString()
            }
            if (min == Int.MAX_VALUE) {
                dataContainer!!.otherInformation!!.otherInformation2.value = "- -"
            } else {
                dataContainer!!.otherInformation!!.otherInformation2.value =
                    min.toString()
            }

            // Runs only when the array is non-null; otherwise the chart keeps its earlier data and
            // noDataText.
            this.setChart(pulseO2XDataWeeklyArray)
        }

        dataContainer!!.detailItems = detailItemList
        allDataContainer!!.add(dataContainer!!)
        this.setItems(allDataContainer)

        // A null week start skips the whole download check, so setDownloadCalendar is not called.
        if (ContentDate.getMidnightFirstDayOfWeek(position) != null) {
            // Past days of the week without a cached dashboard entry are queued for download
            for (i in 0..6) {
                // Only days before today's midnight are checked, so today and future days are
                // never queued.
                if (ContentDate.getWeekDays(position)!![i] < CalendarUtils.todayMidnightMilliSecond()) {
                    // This local flag shadows the fragment's isNeedDownload, which is set
                    // separately below.
                    var isNeedDownload = true
                    if (dashboardCacheDataList != null) {
                        for (cache in dashboardCacheDataList!!) {
                            // A match needs the cache start time to equal the day's timestamp
                            // exactly.
                            if (cache.getStartTime() == ContentDate.getWeekDays(position)!![i]) {
                                isNeedDownload = false
                                break
                            }
                        }
                    }

                    if (isNeedDownload) {
                        downloadCalendarArray.add(ContentDate.getWeekDays(position)!![i])
                        this.isNeedDownload = true
                    }
                }
            }

            // Called even when the list is empty.
            this.setDownloadCalendar(downloadCalendarArray)
        }
    }

    fun setItems(items: ArrayList<ComponentItem>) {
        // Replaces the adapter's whole contents and then redraws.
        componentAdapter!!.clear()
        componentAdapter!!.addList(items)
        componentAdapter!!.notifyDataSetChanged()
    }

    private fun setChart(PulseO2XDataWeeklyArray: Array<DbDataInfo_WeeklyPulseO2X>?) {
        val entries = ArrayList<Entry>()
        if (PulseO2XDataWeeklyArray != null) {
            for (i in PulseO2XDataWeeklyArray.indices) {
                if (PulseO2XDataWeeklyArray[i].mPulseO2X > 0) {
                    // Example: a reading of 97 at index 2 becomes the point (3, 97); days without
                    // a reading leave gaps along x.
                    entries.add(Entry((i + 1).toFloat(), PulseO2XDataWeeklyArray[i].mPulseO2X.toFloat()))
                }
            }
        }

        val set = LineDataSet(entries, "")
        set.color = ContextCompat.getColor(mainContext, R.color.spo2Icon)
        set.setDrawCircleHole(false)
        set.setCircleColors(ContextCompat.getColor(mainContext, R.color.spo2Icon))
        set.circleRadius = 5f
        set.setDrawValues(false)
        set.lineWidth = 2f

        val lineData = LineData()
        lineData.addDataSet(set)

        val combinedData = CombinedData()
        combinedData.setData(lineData)

        // True when every data set has zero entries, which means no day had a positive reading.
        if (isNoData(combinedData)) {
            dataContainer!!.information!!.value = "- -"
            dataContainer!!.chartInfo.noDataText = MainApplication.applicationContext()
                .getString(R.string.no_data_record)
        }
        dataContainer!!.chartInfo.chartData = combinedData
        // Maps an axis value back to array index value - 1, so x = 3 reads index 2, and shows
        // month/day without zero padding, unlike the %02d/%02d form used in the detail rows.
        dataContainer!!.chartInfo.formatter = IAxisValueFormatter { value, axis -> PulseO2XDataWeeklyArray!![value.toInt() - 1].mMonth.toString() + "/" + PulseO2XDataWeeklyArray[value.toInt() - 1].mDay }
    }

    private fun isNoData(combinedData: CombinedData?): Boolean {
        // Returns false at the first data set that has any entry.
        for (j in 0 until combinedData!!.getAllData().size) {
            if (combinedData.getAllData().get(j).getEntryCount() > 0) return false
        }
        return true
    }
}
