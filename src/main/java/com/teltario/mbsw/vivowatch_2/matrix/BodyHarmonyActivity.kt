/*
 * Shows one day's LF and HF readings as a scatter chart and a table, both held in a single list
 * row built by ComponentAdapter. onCreate reads the day offset from the intent and sets up the
 * list and the info button. Every onResume cancels a notification and starts a NormalWork task
 * through MultipleTaskManager. Its doInBackground step loads the LF/HF records into lfHfArray, and
 * its onPostExecute step calls updateData, which builds the table rows and then calls setChart for
 * the chart points. Both steps derive the same two values per record: the mean of LF and HF, and
 * how far the larger value exceeds the smaller.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_LFHF
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BodyHarmonyActivity : BaseActivity() {

    private val TAG = BodyHarmonyActivity::class.java.simpleName
    private var containerListView: UnscrollableListView? = null
    private var componentAdapter: ComponentAdapter? = null
    /**
     * Handle of the latest load task; it is reassigned on each resume, so only the newest task is
     * referenced here.
     */
    private var loadDataTaskControl: TaskWork? = null
    /**
     * Written by doInBackground and read by updateData; while it is null, the table and the chart
     * get no data rows.
     */
    private var lfHfArray: ArrayList<DbDataInfo_LFHF>? = null

    var mUserConfig = UserConfigs.getInstance()
    /**
     * Sync records with status 1 for the paired watch's serial number, replaced on every load.
     */
    var syncDate: Array<SyncDate02>? = null
    /**
     * Day offset passed to ContentDate.getMidnightCurrentDay; 29999 is used when the intent has no
     * "position" extra.
     */
    private var position = 29999

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_feature_base)
        this.setTitle(getString(R.string.lf_hf))
        // Read before the first onResume, so the first load already uses the requested day.
        position = intent.getIntExtra("position", 29999)
        initView()
        initListener()
    }

    private fun initView() {
        containerListView = findViewById(R.id.containerListView)

        componentAdapter = ComponentAdapter(this, ArrayList<ComponentItem>())
        // The adapter starts empty; setItems later puts in the one item that is built.
        containerListView!!.adapter = componentAdapter

    }

    private fun initListener() {
        // The info button only opens BodyHarmonyInfoActivity and does not touch the loaded data.
        setFunctionButtonEnable(View.VISIBLE, R.drawable.info, true) {
            val menuIntent = Intent()
            menuIntent.setClass(it.context, BodyHarmonyInfoActivity::class.java)
            startActivity(menuIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Notification id 7 is cancelled each time the screen returns to the front, before the
        // data is reloaded.
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(7)
        loadDataAndUpdateView()
    }

    private fun loadDataAndUpdateView() {
        // A new task object is created on every call; updateData runs only from onPostExecute, so
        // it reads lfHfArray after the load has finished.
        loadDataTaskControl = object : NormalWork(this) {
            override fun onPreExecute() {}

            override fun doInBackground(): Any {

                // If ContentDate returns null, the code falls back to today, with the time set to
                // 00:00:00.
                var dateCal = ContentDate.getMidnightCurrentDay(position)

                if (dateCal == null) {
                    dateCal = Calendar.getInstance()
                    val year = dateCal.get(Calendar.YEAR)

                    // The most calendar using Gregorian calendar model defines the Calendar.JANUARY as 0.
                    val month = dateCal.get(Calendar.MONTH)
                    val day = dateCal.get(Calendar.DATE)
                    // clear() also resets milliseconds, which set() does not touch, so the result
                    // is an exact midnight.
                    dateCal.clear()
                    dateCal.set(year, month, day, 0, 0, 0)
                }

                // Returning false after a cancel skips the database reads; onPostExecute then
                // shows no toast, because isCancelled is still true.
                if (isCancelled) {
                    return false
                }
                val dailyData = DailyData(applicationContext)
                // getLfHfArray is read only after loadDetailData for LF_HF has run on the same
                // instance.
                dailyData.loadDetailData(PageHealthDataType.LF_HF, dateCal)

                lfHfArray = dailyData.getLfHfArray()

                val dailyDataRepository = DailyDataRepository(MainApplication.applicationContext())

                syncDate = dailyDataRepository.querySyncDateEntityByStatus(mUserConfig.pairedWatchSerialNumber, 1)

                return true
            }

            override fun onPostExecute(isSuccess: Any) {
                super.onPostExecute(isSuccess)

                // isSuccess arrives as Any, so it is compared with true; any other value counts as
                // a failure.
                if (isSuccess == true) {
                    updateData()
                } else if (!isCancelled) {
                    Toast.makeText(applicationContext, MainApplication.applicationContext().getString(R.string.load_data_fail), Toast.LENGTH_LONG).show()
                }
            }
        }
        MultipleTaskManager.getInstance().execute(loadDataTaskControl)
    }

    private fun updateData() {

        Log.d(TAG, "updateData: ")

        //init items
        val baseAdapterItems = ArrayList<ComponentItem>()

        // All rows go into the detailItems of this one ComponentItem, so the adapter shows a
        // single entry that holds both the chart and the table.
        val item = ComponentItem()

        item.type = ComponentItem.OperatorType.LF_HF
        item.dataType = ComponentItem.DataType.LF_HF

        // Table Title
        val detailItems = ArrayList<GeneralItem>()
        detailItems.add(GeneralItem(GeneralItem.OperatorType.TitleNoDivider, 0, MainApplication.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.lf_hf))))

        // Row indices 0 and 1 are taken by the title row and the column header, so data rows are
        // numbered from 2.
        var itemCount = 2

        detailItems.add(GeneralItem(MainApplication.applicationContext().getString(R.string.body_harmony_column_title), GeneralItem.OperatorType.ThreeTitle, 1, MainApplication.applicationContext().getString(R.string.vitality_index), MainApplication.applicationContext().getString(R.string.relax_index), MainApplication.applicationContext().getString(R.string.handwriting_time)))

        if (lfHfArray != null) {

            // Walks the records from last to first, so the table lists them in the reverse of the
            // array order.
            var i = lfHfArray!!.size - 1
            while (i >= 0) {
                val time = lfHfArray!![i].TimeLong
                // Locale.US keeps the AM/PM marker in English; after lowercase(), 15:05 reads
                // "03:05 pm".
                val sdf = SimpleDateFormat("hh:mm a", Locale.US)
                val resultdate = Date(time)
                val timeString = sdf.format(resultdate).lowercase(Locale.US)

                // The y value is the mean of LF and HF; for example, LF 9 and HF 6 give 7.5.
                val yAxisValue = (lfHfArray!![i].LF + lfHfArray!![i].HF) / 2
                val xOriginalValue: Double
                // x is how far the larger value exceeds the smaller, as a fraction: LF 9 with HF 6
                // gives 9/6 - 1 = 0.5, and LF 6 with HF 9 also gives 0.5.
                if (lfHfArray!![i].LF > lfHfArray!![i].HF) {
                    xOriginalValue = lfHfArray!![i].LF / lfHfArray!![i].HF - 1

                    Log.d(TAG, "updateData: lfHfArray!![i].LF = " + lfHfArray!![i].LF + " lfHfArray!![i].HF = " + lfHfArray!![i].HF +
                            " xOriginalValue = " + xOriginalValue + " yAxisValue = " + yAxisValue)
                } else {
                    xOriginalValue = lfHfArray!![i].HF / lfHfArray!![i].LF - 1
                    Log.d(TAG, "updateData: lfHfArray!![i].LF = " + lfHfArray!![i].LF + " lfHfArray!![i].HF = " + lfHfArray!![i].HF +
                            " xOriginalValue = " + xOriginalValue + " yAxisValue = " + yAxisValue)
                }

                // Both branches use the 0.33 limit on x and the 8 and 10 limits on y; only the
                // colors for a clear imbalance depend on which side is larger. LF 9 with HF 6
                // gives x 0.5 > 0.33 and y 7.5 < 8, so the row gets stress_response_name.
                if (lfHfArray!![i].LF > lfHfArray!![i].HF) {

                    // Above 0.33, the larger value exceeds the smaller by more than a third; then
                    // only y < 8 versus y >= 8 picks the color.
                    if (xOriginalValue > 0.33) {
                        if (yAxisValue < 8) {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.stress_response_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        } else {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.low_parasympathetic_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        }
                    } else {
                        // Near-balanced records split on y: above 10 gives
                        // high_energy_balance_name, below 8 gives low_autonomic_name, and 8 to 10
                        // inclusive gives optimal_balance_name. LF 8 with HF 7 gives x of about
                        // 0.14 and y 7.5, so the row gets low_autonomic_name.
                        if (yAxisValue > 10) {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.high_energy_balance_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        } else {
                            if (yAxisValue < 8) {
                                detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.low_autonomic_name,
                                        lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                            } else {
                                detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.optimal_balance_name,
                                        lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                            }
                        }
                    }
                } else {
                    // This branch is also reached when LF equals HF; x is then 0, so only the y
                    // limits matter. LF 6 with HF 9 gives x 0.5 and y 7.5, so the row gets
                    // low_sympathetic_name, while LF 8 with HF 12 gives y 10 and
                    // relax_response_name.
                    if (xOriginalValue > 0.33) {
                        if (yAxisValue < 8) {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.low_sympathetic_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        } else {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.relax_response_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        }
                    } else {
                        if (yAxisValue > 10) {
                            detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.high_energy_balance_name,
                                    lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                        } else {
                            if (yAxisValue < 8) {
                                detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.low_autonomic_name,
                                        lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                            } else {
                                detailItems.add(GeneralItem(GeneralItem.OperatorType.TwoInformation, itemCount, R.color.optimal_balance_name,
                                        lfHfArray!![i].LF.toString(), R.color.white, lfHfArray!![i].HF.toString(), R.color.white, "", R.color.white, timeString))
                            }
                        }
                    }
                }
                // itemCount grows once per record, whichever color branch ran.
                itemCount += 1
                --i
            }

        }


        // setChart uses the same lfHfArray, so the table rows and the chart points come from one
        // load.
        setChart(lfHfArray, item)

        item.detailItems = detailItems
        baseAdapterItems.add(item)
        setItems(baseAdapterItems)
    }

    fun setItems(items: ArrayList<ComponentItem>) {
        // The list is cleared first, so each reload replaces the earlier rows instead of adding to
        // them.
        componentAdapter!!.clear()
        componentAdapter!!.addList(items)
        componentAdapter!!.notifyDataSetChanged()
    }

    private fun setChart(lfHfArray: ArrayList<DbDataInfo_LFHF>?, item: ComponentItem) {

        Log.d(TAG, "setChart: ")
        // x runs from 0 to 2, with 1 marking LF equal to HF, which matches the x values built
        // below.
        item.chartInfo.xMax = 2f
        item.chartInfo.xMin = 0f
        item.chartInfo.labelCount = 18


        //set data
        val yVals1 = ArrayList<Entry>()

        //set yAxis
        item.chartInfo.yMax = 12f
        // y is shown from 6 to 12, a range that covers the 8 and 10 limits used to color the table
        // rows.
        item.chartInfo.yMin = 6f
        item.chartInfo.yAxislabelCount = 20
        item.chartInfo.chartUnit = getString(R.string.unit_autonomic_tone)

        //set watch model
        if (mUserConfig.pairedWatchModelId == DeviceModel.VIVOWATCH_BP.model) {
            item.chartInfo.watchModel = "Vivowatch BP"
        } else {
            item.chartInfo.watchModel = "Vivowatch SP"
        }

        //set yVals
        //set xVals
        if (lfHfArray != null) {

            val count = lfHfArray.size

            for (i in 0 until count) {
                val yAxisValue = (lfHfArray[i].LF + lfHfArray[i].HF) / 2
                // x lies above 1 when LF dominates and below 1 when HF dominates
                val xOriginalValue = if (lfHfArray[i].LF > lfHfArray[i].HF) {
                    // The -1 and +1 cancel, so x is LF/HF; LF 9 with HF 6 is plotted at 1.5.
                    lfHfArray[i].LF / lfHfArray[i].HF - 1 + 1
                } else {
                    // Mirrors the HF-dominant case below 1: LF 6 with HF 9 gives 1 - 0.5 = 0.5, so
                    // the same imbalance on either side sits the same distance from 1. The table's
                    // 0.33 limit matches x above 1.33 or below 0.67 here.
                    1 - (lfHfArray[i].HF / lfHfArray[i].LF - 1)
                }
                yVals1.add(Entry(xOriginalValue.toFloat(), yAxisValue.toFloat()))
            }
        }

        // create a dataset and give it a type
        val set1 = ScatterDataSet(yVals1, "")
        // Points are drawn as white circles with no value labels.
        set1.setDrawValues(false)
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
        set1.color = ContextCompat.getColor(this, R.color.white)
        val data = ScatterData(set1)
        val chartData = CombinedData()
        chartData.setData(data)
        item.chartInfo.chartData = chartData
        // The blank formatters leave both axes with no tick text, so only the positions of the
        // points are shown.
        item.chartInfo.formatter = BlankXAxisFormatter
        item.chartInfo.yAxisFormatter = BlankYAxisFormatter
    }
}
