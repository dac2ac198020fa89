/*
 * Shows one day's blood-oxygen (SpO2) record as a list holding one component item: a lower SpO2
 * bar chart, an upper chart of altitude bars and a pressure line, average/high/low values and a
 * per-minute detail table. initView fills that item with placeholder layout and axis settings.
 * loadDataAndUpdateView then loads the day on a background task, copies the results into the
 * fields on the main thread and calls updateData, which rebuilds the detail rows, calls setChart
 * and hands the item to the adapter through setItems. When the day has no SpO2 samples and no
 * dashboard cache rows, setChart raises isNeedDownload, and the post-execute step may then ask for
 * a cloud download of that past day.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork
import com.teltario.mbsw.vivowatch_2.matrix.DailyData
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The list always shows the single dataContainer item, which is mutated in place on every load
 * rather than replaced.
 */
class DailyPulseO2XContentFragment : ContentBaseV2() {
    private lateinit var containerListView: UnscrollableListView
    private lateinit var componentAdapter: ComponentAdapter

    private val TAG = Tag.HEADER + DailyPulseO2XContentFragment::class.java.simpleName
    private val allDataContainer = ArrayList<ComponentItem>()
    /**
     * The one item shared by initView, updateData and setChart; every chart, summary and detail
     * setting lives on it.
     */
    private val dataContainer = ComponentItem(
    )
    /**
     * Created with the fragment, so its Handler binds to the looper of the thread that constructs
     * the fragment.
     */
    private val mRefreshHandler = RefreshHandler(this)

    /**
     * Kept so onPause can cancel the running load; replaced on every call to
     * loadDataAndUpdateView.
     */
    private var loadDataTaskControl: TaskWork? = null
    /**
     * Written only in onPostExecute on the main thread. Readers use just the low 7 bits of each
     * SpO2 sample (and 0x7F), so a raw value of 0x80 + 95 shows as 95.
     */
    internal var spo2DataArray: IntArray? = null
    internal var spo2Average: Int = 0
    internal var spo2Max: Int = 0
    internal var spo2Min: Int = 0
    /**
     * Index-aligned with spo2DataArray: element i of each array belongs to the same minute.
     */
    internal var altitudeDataArray: IntArray? = null
    internal var atmosphericDataArray: IntArray? = null
    internal var syncDate: Array<SyncDate02>? = null
    /**
     * Only consulted in setChart when there are no SpO2 samples; null is treated the same as an
     * empty array.
     */
    private var dashboardCacheDataList: Array<CacheDataEntity>? = null

    override fun setLayoutFile(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_feature_base, container, false)
        return rootView
    }

    override fun setListView(view: View) {
        containerListView = view.findViewById<View>(R.id.containerListView) as UnscrollableListView
        // The adapter starts empty. componentAdapter is lateinit, so this must run before any call
        // to setItems.
        componentAdapter = ComponentAdapter(activity, ArrayList())
        containerListView.adapter = componentAdapter
    }

    /**
     * Builds the placeholder view shown before any data arrives: "- -" values, loading text and
     * default axis ranges.
     */
    override fun initView() {
        Log.d(TAG, "initView")
        dataContainer.type = ComponentItem.OperatorType.DailySpo2
        dataContainer.dataType = ComponentItem.DataType.O2

        // chart
        initChartLayout()

        // information
        initInformationSummaryLayout()

        // detail
        initDetailLayout()

        // allDataContainer ends up holding just dataContainer, the only entry passed to the
        // adapter.
        allDataContainer.add(dataContainer)

        // update list
        setItems(allDataContainer)
    }

    override fun onResume() {
        super.onResume()
        // The title comes from the page position, so each day page sets its own title when it
        // becomes visible.
        val activity = activity as ContentFragmentActivity?
        activity!!.setFragmentTitle(ContentDate.getDayTitle(position))
    }

    override fun onPause() {
        super.onPause()

        // The background step checks the cancel flag only once, before loading, so a cancel that
        // comes after that point does not stop the queries.
        if (loadDataTaskControl != null) {
            loadDataTaskControl!!.setCancelled()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Posting defers the reload to a later turn of the handler's looper. The handler ignores
        // the message code and calls loadDataAndUpdateView, whose updateData reads the new
        // orientation.
        super.onConfigurationChanged(newConfig)
        // update chart width
        mRefreshHandler.sendEmptyMessage(0)
    }

    private fun initChartLayout() {
        // The lower chart's x axis counts minutes of the day (0 to 1440) and its y axis runs from
        // 70 to 100 percent.
        dataContainer.chartInfo.xMax = 1440f
        dataContainer.chartInfo.xMin = 0f
        dataContainer.chartInfo.chartUnit = "(%)"
        dataContainer.chartInfo.yMax = 100f
        dataContainer.chartInfo.yMin = 70f
        dataContainer.chartInfo.yAxislabelCount = 4

        val userConfigs = userConfigs
        // The label is chosen by comparing the paired model id; any model other than the BP one
        // gets the SP label.
        if (userConfigs.pairedWatchModelId.equals(DeviceModel.VIVOWATCH_BP.model))
            dataContainer.chartInfoUpper.watchModel = "Vivowatch BP"
        else
            dataContainer.chartInfoUpper.watchModel = "Vivowatch SP"

        dataContainer.chartInfoUpper.xMax = 1440f
        dataContainer.chartInfoUpper.xMin = 0f

        dataContainer.chartInfoUpper.chartUnit = "(mbar)"
        // These are defaults only: setChart recomputes both ranges from the data on every load and
        // puts these values back when there are no samples. The left axis holds pressure and is
        // drawn inverted.
        dataContainer.chartInfoUpper.yMaxRight = 72f
        dataContainer.chartInfoUpper.yMinRight = 0f
        dataContainer.chartInfoUpper.chartUnitRight = "(m)"
        dataContainer.chartInfoUpper.yAxisRightEnable = true
        dataContainer.chartInfoUpper.yAxisLeftIsInvert = true
        dataContainer.chartInfoUpper.yMax = 1013f
        dataContainer.chartInfoUpper.yMin = 1005f

        // This stays until setChart finds no samples and switches to the no-record text.
        dataContainer.chartInfo.noDataText = MainApplication.applicationContext().getString(R.string.loading_data)
        dataContainer.chartInfo.chartData = CombinedData()

        // Converts an x value in minutes to an hour label. For example, 0 gives "12 am", 720 gives
        // "12 pm" and 480 gives "8"; hours not listed below give an empty label.
        dataContainer.chartInfo.formatter = IAxisValueFormatter { value, axis ->
            val index = value.toInt()

            val hour = index / 60
            val hour24Style = SimpleDateFormat("h a", Locale.US)
            val h = SimpleDateFormat("h", Locale.US)
            var time: String = ""
            val c = Calendar.getInstance()
            c[Calendar.HOUR_OF_DAY] = hour
            // Hour 24 is formatted through a lenient Calendar that rolls over to midnight, so it
            // prints "12".
            when (hour) {
                0, 12    -> time = hour24Style.format(c.timeInMillis).lowercase(Locale.US)
                4, 8, 16, 20, 24 -> time = h.format(c.timeInMillis)
            }
            time
        }

        // Truncates to a whole number, so 97.6 is labelled "97".
        dataContainer.chartInfo.yAxisFormatter = IAxisValueFormatter { value, axis ->
            val index = value.toInt()
            index.toString()
        }

        dataContainer.chartInfoUpper.chartData = CombinedData()
        // The upper chart gets blank x labels; only the lower chart shows times.
        dataContainer.chartInfoUpper.formatter = IAxisValueFormatter { value, axis -> "" }

        // The four entries sit on the lower chart's legend and use the same colors as the data
        // sets built in setChart: white pressure line, altitude bars, normal SpO2 and deviant
        // SpO2.
        val legendEntryList = ArrayList<LegendEntry>()
        legendEntryList.add(LegendEntry(MainApplication.applicationContext().resources.getString(R.string.atmospheric_pressure), Legend.LegendForm.LINE, 8f, 1f, null, MainApplication.applicationContext().resources.getColor(R.color.white)))
        legendEntryList.add(LegendEntry(MainApplication.applicationContext().resources.getString(R.string.altitude), Legend.LegendForm.CIRCLE, 6f, 6f, null, MainApplication.applicationContext().resources.getColor(R.color.altitudeIcon)))
        legendEntryList.add(LegendEntry(MainApplication.applicationContext().resources.getString(R.string.spo2_normal), Legend.LegendForm.CIRCLE, 6f, 6f, null, MainApplication.applicationContext().resources.getColor(R.color.spo2Icon)))
        legendEntryList.add(LegendEntry(MainApplication.applicationContext().resources.getString(R.string.spo2_deviant), Legend.LegendForm.CIRCLE, 6f, 6f, null, MainApplication.applicationContext().resources.getColor(R.color.spo2_deviant)))
        dataContainer.chartInfo.legendEntries = legendEntryList
    }

    /**
     * Sets the titles and colors of the average, high and low fields; only their values change
     * later.
     */
    private fun initInformationSummaryLayout() {
        // information
        dataContainer.information.title = MainApplication.applicationContext().getString(R.string.detail_average)
        dataContainer.information.valueColor = R.color.spo2Icon
        dataContainer.information.unit = ""

        dataContainer.otherInformation.otherInformation1.title = MainApplication.applicationContext().getString(R.string.high_value)
        dataContainer.otherInformation.otherInformation1.valueColor = R.color.spo2Icon
        dataContainer.otherInformation.otherInformation1.unit = ""

        dataContainer.otherInformation.otherInformation2.title = MainApplication.applicationContext().getString(R.string.low_value)
        dataContainer.otherInformation.otherInformation2.valueColor = R.color.spo2Icon
        dataContainer.otherInformation.otherInformation2.unit = ""

        // Placeholders until updateData writes numbers, and again whenever setChart finds no
        // samples.
        dataContainer.information.value = "- -"
        dataContainer.otherInformation.otherInformation1.value = "- -"
        dataContainer.otherInformation.otherInformation2.value = "- -"
    }

    /**
     * Adds the two header rows with ids 0 and 1. updateData rebuilds the same two rows and numbers
     * data rows from 2.
     */
    private fun initDetailLayout() {
        val generalItemArray = ArrayList<GeneralItem>()

        // Detail_SP
        generalItemArray.add(GeneralItem(GeneralItem.OperatorType.TitleNoDivider, 0, MainApplication.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_spo2))))
        generalItemArray.add(GeneralItem(GeneralItem.OperatorType.FourTitle, 1, MainApplication.applicationContext().getString(R.string.toolbar_title_spo2), MainApplication.applicationContext().getString(R.string.title_mbar), MainApplication.applicationContext().getString(R.string.title_altitude), MainApplication.applicationContext().getString(R.string.handwriting_time)))
        dataContainer.detailItems = generalItemArray
    }

    override fun loadDataAndUpdateView() {
        // Without a context nothing is loaded and the view keeps its current content.
        if (mainContext == null) return
        loadDataTaskControl = object : NormalWork(mainContext) {
            // Results are held in the task's own fields during the background step, and reach the
            // fragment only in onPostExecute.
            private var loadedData: DailyData? = null
            private var loadedSyncDate: Array<SyncDate02>? = null
            private var loadedCacheDataList: Array<CacheDataEntity>? = null

            override fun doInBackground(): Any {
                // Returning false makes onPostExecute stop before touching any field.
                val date = ContentDate.getMidnightCurrentDay(position) ?: return false

                if (isCancelled) return false


                val data = DailyData(mainContext)
                data.loadDetailData(PageHealthDataType.O2, date)
                loadedData = data

                val repository = DailyDataRepository(MainApplication.applicationContext())
                loadedSyncDate = repository.querySyncDateEntityByStatus(userConfigs.pairedWatchSerialNumber, 1)
                // The window covers 86,400,000 ms from the selected day's midnight, the full 24
                // hours of that day.
                loadedCacheDataList = repository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", date.timeInMillis, date.timeInMillis + (60 * 60 * 24 * 1000))

                return true
            }

            override fun onPreExecute() {}

            override fun onPostExecute(result: Any) {
                super.onPostExecute(result)
                // Any result other than true (missing date or cancel) leaves the previous data on
                // screen.
                if (result != true) return
                // The fragment may have been detached while the task ran; without this check, the
                // getString calls in updateData would fail.
                if (!isAdded) return

                // The results are copied to the fields here, on the main thread that reads them.
                val data = loadedData!!
                spo2DataArray = data.getSpo2Array()
                spo2Average = data.getSpo2Average()
                spo2Max = data.getSpo2Max()
                spo2Min = data.getSpo2Min()
                altitudeDataArray = data.getAltitudeResultArray()
                atmosphericDataArray = data.getAtmosphericResultArray()
                syncDate = loadedSyncDate
                dashboardCacheDataList = loadedCacheDataList

                // updateData must run first, because setChart inside it decides isNeedDownload,
                // which the download check below reads.
                updateData()

                // The day is looked up again because the background result only reported success,
                // not the date.
                val date = ContentDate.getMidnightCurrentDay(position)
                if (date == null) return
                var time: Long
                val currentDate = Calendar.getInstance()
                // Reset day time(00:00:00) for download calendar time
                val year = currentDate.get(Calendar.YEAR)
                val month = currentDate.get(Calendar.MONTH)
                val day = currentDate.get(Calendar.DAY_OF_MONTH)
                // Clearing first zeroes the milliseconds too, so currentDate is exactly today's
                // midnight.
                currentDate.clear()
                currentDate.set(year, month, day, 0, 0, 0)

                // Only a day before today is downloaded. Viewing yesterday gives a time below
                // today's midnight and starts a download; viewing today gives an equal time and
                // skips it.
                if (isNeedDownload && !isAlreadyDownload) {
                    time = date.timeInMillis
                    // download data need less current date
                    if (time < currentDate.timeInMillis) {
                        val calendarList = ArrayList<Long>()
                        calendarList.add(date.timeInMillis)
                        // The download is asked for this single day only.
                        setDownloadCalendar(calendarList)
                        downloadDataFromCloud()
                    }
                }
            }
        }
        MultipleTaskManager.getInstance().execute(loadDataTaskControl)
    }

    /**
     * Rebuilds dataContainer from the fields that onPostExecute set. Clearing allDataContainer and
     * adding the item back keeps the list at exactly one item.
     */
    private fun updateData() {
        Log.d(TAG, "updateData: ")
        allDataContainer.clear()

        // Orientation values other than landscape and portrait leave the previous setting in
        // place.
        if (MainApplication.applicationContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dataContainer.orientation = ComponentItem.ScreenOrientation.Landscape
        }
        if (MainApplication.applicationContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dataContainer.orientation = ComponentItem.ScreenOrientation.Portrait
        }
        // High and low are always written. When there are no samples, setChart later overwrites
        // them with "- -".
        dataContainer.otherInformation.otherInformation1.value = spo2Max.toString()
        dataContainer.otherInformation.otherInformation2.value = spo2Min.toString()

        // detail
        val detailItems = ArrayList<GeneralItem>()
        detailItems.add(GeneralItem(GeneralItem.OperatorType.TitleNoDivider, 0, MainApplication.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_spo2))))
        detailItems.add(GeneralItem(GeneralItem.OperatorType.FourTitle, 1, MainApplication.applicationContext().getString(R.string.toolbar_title_spo2), MainApplication.applicationContext().getString(R.string.title_mbar), MainApplication.applicationContext().getString(R.string.title_altitude), MainApplication.applicationContext().getString(R.string.handwriting_time)))
        // Data rows are numbered from 2 because the two header rows use 0 and 1.
        var id: Int? = 2

        if (spo2DataArray != null) {
            // The average is set only when an array was loaded; otherwise the value shown before
            // stays.
            dataContainer.information.value = spo2Average.toString()

            // minute of day, counted back from the end of the day along with the array
            var index = 1440
            // Walks from the last sample back, so rows are listed latest first. With a
            // 1440-element array, element i maps to minute i. With 1000 elements, the last maps to
            // minute 1439 and the first to minute 440.
            for (i in spo2DataArray!!.size - 1 downTo 0) {
                index--
                if (spo2DataArray!![i] == 0) continue

                // For example, index 605 gives hour 10 and minute 5, formatted below as "10:05
                // am".
                val hour = index / 60
                val min = index % 60

                // Only the hour and minute matter for the label; the date part is today's date and
                // is not displayed.
                val c = Calendar.getInstance()
                c[Calendar.HOUR_OF_DAY] = hour
                c[Calendar.MINUTE] = min

                val hour24Style = SimpleDateFormat("hh:mm a", Locale.US)
                val displayTime = hour24Style.format(c.timeInMillis).lowercase(Locale.US)
                // Pressure is shown only where the pressure array reaches index i, otherwise as
                // "0". altitudeDataArray is read with !! at index i, so it must be loaded and no
                // shorter than the SpO2 array.
                if (atmosphericDataArray != null && atmosphericDataArray!!.size > i) {
                    if (altitudeDataArray!![i] > 0)
                        detailItems.add(GeneralItem(GeneralItem.OperatorType.ThreeInformation, id!!, (spo2DataArray!![i] and 0x7F).toString(), atmosphericDataArray!![i].toString(), altitudeDataArray!![i].toString(), displayTime))
                    else
                        detailItems.add(GeneralItem(GeneralItem.OperatorType.ThreeInformation, id!!, (spo2DataArray!![i] and 0x7F).toString(), atmosphericDataArray!![i].toString(), "- -", displayTime))
                } else if (altitudeDataArray!![i] > 0)
                    detailItems.add(GeneralItem(GeneralItem.OperatorType.ThreeInformation, id!!, (spo2DataArray!![i] and 0x7F).toString(), "0", altitudeDataArray!![i].toString(), displayTime))
                else
                    detailItems.add(GeneralItem(GeneralItem.OperatorType.ThreeInformation, id!!, (spo2DataArray!![i] and 0x7F).toString(), "0", "- -", displayTime))
                // Each shown sample takes the next id, so skipped zero samples leave no gaps.
                id = id?.plus(1)
            }
        }

        // chart
        setChart(spo2DataArray, altitudeDataArray, atmosphericDataArray)

        // set details
        dataContainer.detailItems = detailItems
        allDataContainer.add(dataContainer)

        // update list
        setItems(allDataContainer)
    }

    /**
     * Replaces the adapter's whole content and redraws the list.
     */
    fun setItems(items: ArrayList<ComponentItem>) {
        componentAdapter.clear()
        componentAdapter.addList(items)
        componentAdapter.notifyDataSetChanged()
    }

    /**
     * Builds both charts' data from the three index-aligned arrays and recomputes the upper
     * chart's axis ranges. When no sample has a nonzero SpO2 reading, it switches the summary to
     * placeholders and may set isNeedDownload.
     */
    private fun setChart(pulseOxigenDataArray: IntArray?, altitudeData: IntArray?, pressureDataArray: IntArray?) {
        Log.d(TAG, "setChart: ")
        val pulseOxigenEntryOrange = ArrayList<BarEntry>()
        val pulseOxigenEntryGreen = ArrayList<BarEntry>()

        // Sentinels: the first sample that is counted overwrites both the maximum and the minimum
        // of each pair.
        dataContainer.chartInfoUpper.yMaxRight = Integer.MIN_VALUE.toFloat()
        dataContainer.chartInfoUpper.yMinRight = Integer.MAX_VALUE.toFloat()
        dataContainer.chartInfoUpper.yMax = Integer.MIN_VALUE.toFloat()
        dataContainer.chartInfoUpper.yMin = Integer.MAX_VALUE.toFloat()
        val altitudeEntry = ArrayList<BarEntry>()
        val pressureDataEntry = ArrayList<Entry>()
        if (pulseOxigenDataArray != null) {
            for (i in pulseOxigenDataArray.indices) {

                // Sample i is plotted at x = i + 1, so sample 0 lands at x = 1.
                val index = (i + 1).toFloat()

                // Samples whose low 7 bits are 0 add nothing to either chart and do not affect the
                // ranges.
                if ((pulseOxigenDataArray[i] and 0x7F) > 0) {

                    // Readings above 89 go to the normal set and 89 or below to the deviant set;
                    // for example, 95 is normal and 88 is deviant.
                    if ((pulseOxigenDataArray[i] and 0x7F) > 89) {
                        pulseOxigenEntryOrange.add(BarEntry(index, (pulseOxigenDataArray[i] and 0x7F).toFloat()))
                    } else {
                        pulseOxigenEntryGreen.add(BarEntry(index, (pulseOxigenDataArray[i] and 0x7F).toFloat()))
                    }

                    // Altitude bars are drawn only for positive values, but the range below also
                    // counts zero or negative altitudes of counted samples.
                    if (altitudeData!![i] > 0) {
                        altitudeEntry.add(BarEntry(index, altitudeData[i].toFloat()))
                    }

                    // A missing pressure value is plotted as 0 so the line keeps one point per
                    // counted sample.
                    if (pressureDataArray != null && pressureDataArray.size > i) {
                        pressureDataEntry.add(BarEntry(index, pressureDataArray[i].toFloat()))
                    } else {
                        pressureDataEntry.add(BarEntry(index, 0f))
                    }

                    if (altitudeData[i] > dataContainer.chartInfoUpper.yMaxRight) {
                        dataContainer.chartInfoUpper.yMaxRight = altitudeData[i].toFloat()
                    }
                    if (altitudeData[i] < dataContainer.chartInfoUpper.yMinRight) {
                        dataContainer.chartInfoUpper.yMinRight = altitudeData[i].toFloat()
                    }
                    // Pressure bounds count only samples that have a pressure value, so the
                    // plotted 0 points do not pull the minimum down.
                    if (pressureDataArray != null && pressureDataArray.size > i && pressureDataArray[i] > dataContainer.chartInfoUpper.yMax) {
                        dataContainer.chartInfoUpper.yMax = pressureDataArray[i].toFloat()
                    }
                    if (pressureDataArray != null && pressureDataArray.size > i && pressureDataArray[i] < dataContainer.chartInfoUpper.yMin) {
                        dataContainer.chartInfoUpper.yMin = pressureDataArray[i].toFloat()
                    }
                }
            }
        }

        // When no sample updated a pair of bounds, reset that pair to 0. The scaling below then
        // leaves them at 0, and the defaults further down apply.
        if (dataContainer.chartInfoUpper.yMaxRight == Integer.MIN_VALUE.toFloat() && dataContainer.chartInfoUpper.yMinRight == Integer.MAX_VALUE.toFloat()) {
            dataContainer.chartInfoUpper.yMaxRight = 0f
            dataContainer.chartInfoUpper.yMinRight = 0f
        }
        if (dataContainer.chartInfoUpper.yMax == Integer.MIN_VALUE.toFloat() && dataContainer.chartInfoUpper.yMin == Integer.MAX_VALUE.toFloat()) {
            dataContainer.chartInfoUpper.yMax = 0f
            dataContainer.chartInfoUpper.yMin = 0f
        }
        // Adds margin around the data. Altitudes 20 to 50 become 18 to 55, and pressures 1000 to
        // 1010 become 990 to 1020.1.
        dataContainer.chartInfoUpper.yMaxRight = dataContainer.chartInfoUpper.yMaxRight * 1.1f
        dataContainer.chartInfoUpper.yMinRight = dataContainer.chartInfoUpper.yMinRight * 0.9f
        dataContainer.chartInfoUpper.yMax = dataContainer.chartInfoUpper.yMax * 1.01f
        dataContainer.chartInfoUpper.yMin = dataContainer.chartInfoUpper.yMin * 0.99f
        // A zero range comes from having no samples, or from every value being 0; both fall back
        // to the defaults from initChartLayout.
        if (dataContainer.chartInfoUpper.yMaxRight == 0f && dataContainer.chartInfoUpper.yMinRight == 0f) {
            dataContainer.chartInfoUpper.yMaxRight = 72f
            dataContainer.chartInfoUpper.yMinRight = 0f
        }
        if (dataContainer.chartInfoUpper.yMax == 0f && dataContainer.chartInfoUpper.yMin == 0f) {
            dataContainer.chartInfoUpper.yMax = 1013f
            dataContainer.chartInfoUpper.yMin = 1005f
        }

        // Normal readings use the spo2Icon border color and deviant readings use spo2_deviant,
        // matching the legend.
        val orangeDataSet = BarDataSet(pulseOxigenEntryOrange, "")
        orangeDataSet.barBorderColor = ContextCompat.getColor(MainApplication.applicationContext(), R.color.spo2Icon)
        orangeDataSet.setDrawValues(false)
        orangeDataSet.barBorderWidth = 3f

        val greenDataSet = BarDataSet(pulseOxigenEntryGreen, "")
        greenDataSet.barBorderColor = ContextCompat.getColor(MainApplication.applicationContext(), R.color.spo2_deviant)
        greenDataSet.setDrawValues(false)
        greenDataSet.barBorderWidth = 3f

        val barDataPulseOxigenList = ArrayList<IBarDataSet>()
        barDataPulseOxigenList.add(orangeDataSet)
        barDataPulseOxigenList.add(greenDataSet)
        val pulseOxigenBarData = BarData(barDataPulseOxigenList)

        val combinedData = CombinedData()
        combinedData.setData(pulseOxigenBarData)

        // Both SpO2 sets are empty here, meaning no sample had a nonzero reading.
        if (isNoData(combinedData)) {
            dataContainer.information.value = "- -"
            dataContainer.otherInformation.otherInformation1.value = "- -"
            dataContainer.otherInformation.otherInformation2.value = "- -"
            dataContainer.chartInfo.noDataText = MainApplication.applicationContext().getString(R.string.no_data_record)
            // The flag is only ever raised here, never cleared; it is set when the dashboard cache
            // for the day is missing or empty.
            if (dashboardCacheDataList != null) {
                if (dashboardCacheDataList!!.isEmpty())
                    isNeedDownload = true
            } else {
                isNeedDownload = true
            }
        }

        // Replacing chartData drops the empty CombinedData set in initChartLayout.
        dataContainer.chartInfo.chartData = combinedData

        val dataSet2Altitude = BarDataSet(altitudeEntry, "")
        dataSet2Altitude.barBorderColor = ContextCompat.getColor(MainApplication.applicationContext(), R.color.altitudeIcon)
        dataSet2Altitude.setDrawValues(false)
        dataSet2Altitude.barBorderWidth = 3f
        // Altitude bars use the right axis, whose range is the altitude pair computed above.
        dataSet2Altitude.axisDependency = YAxis.AxisDependency.RIGHT

        // The pressure line keeps the chart library's default left axis, which carries the
        // pressure range.
        val dataSet2Pressure = LineDataSet(pressureDataEntry, "")
        dataSet2Pressure.circleRadius = 1f
        dataSet2Pressure.color = ContextCompat.getColor(MainApplication.applicationContext(), R.color.white)
        dataSet2Pressure.setCircleColor(ContextCompat.getColor(MainApplication.applicationContext(), R.color.white))
        dataSet2Pressure.setDrawValues(false)
        dataSet2Pressure.lineWidth = 1f
        dataSet2Pressure.isHighlightEnabled = false

        val pressureLineData = LineData(dataSet2Pressure)
        val altitudeBarData = BarData(dataSet2Altitude)
        val cd = CombinedData()
        cd.setData(altitudeBarData)
        cd.setData(pressureLineData)

        dataContainer.chartInfoUpper.chartData = cd
    }

    /**
     * Returns true when no data set of the chart has any entry.
     */
    private fun isNoData(data: CombinedData): Boolean {
        var result = true
        // In this class the chart passed in holds only the SpO2 bar data, so a single entry count
        // decides the result.
        val dataSetCount = data.allData.size
        for (i in 0 until dataSetCount) {
            if (data.allData[i].entryCount > 0) {
                result = false
                break
            }
        }
        return result
    }

    /**
     * The weak reference keeps queued messages from holding a detached fragment; if the fragment
     * is gone, the message does nothing.
     */
    private class RefreshHandler(fragment: DailyPulseO2XContentFragment) : Handler() {
        private val mFragment: WeakReference<DailyPulseO2XContentFragment>

        init {
            mFragment = WeakReference(fragment)
        }

        /**
         * Every message, whatever its code, triggers a full reload.
         */
        override fun handleMessage(msg: Message) {
            val currentFragment = mFragment.get()
            currentFragment?.loadDataAndUpdateView()
        }
    }
}
