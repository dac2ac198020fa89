/*
 * Shows one day's ECG records as a list of cards, each of which opens a graph screen when tapped.
 * initView first shows a single untitled item. loadDataAndUpdateView then runs a background task
 * that queries the stored PTT daily data for the 24 hours from the day's midnight and parses each
 * comma-separated hex row into a PTTRecord with its timestamp and float samples. When the task
 * reports success, updateData rebuilds the adapter items from those records. While resumed, the
 * fragment observes CacheDataObservable and refreshes when cached data arrives for the day chosen
 * by the inherited position.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataObservable
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork
import com.teltario.mbsw.vivowatch_2.matrix.ECGGraphActivity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Observable

class DailyEcgContentFragment : ContentBaseV2(), java.util.Observer {
    private val TAG = Tag.HEADER + DailyEcgContentFragment::class.java.simpleName

    private var mainLoadDataTask: TaskWork? = null

    private var containerListView: UnscrollableListView? = null
    private var componentAdapter: ComponentAdapter? = null
    /**
     * The backing list given to setItems; updateData clears and refills it, so the initial
     * untitled item is dropped once records load.
     */
    private val allDataContainer = ArrayList<ComponentItem>()
    /**
     * Reassigned for every record in updateData, so after a load it refers to the last item built.
     */
    private var dataContainer = ComponentItem()
    /**
     * Set only in onPostExecute; it is null when the day's midnight could not be resolved.
     */
    private var ecgList: ArrayList<PTTRecord>? = null

    override fun setLayoutFile(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feature_base, container, false)
    }

    override fun setListView(view: View) {
        containerListView = view.findViewById(R.id.containerListView)
        componentAdapter = ComponentAdapter(activity, ArrayList())
        containerListView!!.adapter = componentAdapter
    }

    override fun initView() {
        Log.d(TAG, "initView")
        // An untitled item, shown until loaded records replace it.
        dataContainer.type = ComponentItem.OperatorType.DailyEcg
        dataContainer.dataType = ComponentItem.DataType.PTT
        dataContainer.componentTitle = ""
        // The tap opens ECGGraphActivity with the record's mTime and mBPTime, the same extras that
        // updateData's items send.
        dataContainer.ecgComponentClickListener = object : ComponentAdapter.OnECGComponentClickListener {
            override fun onECGComponentClick(record: PTTRecord) {
                val mBundle = Intent()
                mBundle.setClass(MainApplication.applicationContext(), ECGGraphActivity::class.java)
                mBundle.putExtra("millis_time", record.mTime)
                mBundle.putExtra("bp_time", record.mBPTime)
                startActivity(mBundle)
            }
        }
        allDataContainer.add(dataContainer)
        setItems(allDataContainer)
    }

    override fun update(observable: Observable, o: Any) {
        if (observable is CacheDataObservable) {
            // The cache time packs a date as year*10000 + month*100 + day, e.g. 10203 splits into
            // year 1, month 2, day 3.
            val result_date = CacheDataObservable.getCacheDataTime()
            val result_year = result_date / 10000
            val result_month = result_date % 10000 / 100
            val result_day = result_date % 10000 % 100

            // When no calendar can be resolved for this page's day, the notification is ignored.
            val calendar = ContentDate.getMidnightCurrentDay(position)

            if (calendar != null) {
                val year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, hence the +1 before comparing with the cached
                // month.
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                if (year == result_year && month == result_month && day == result_day) {
                    // The refresh goes through onResume, which registers this observer again and
                    // resets the title.
                    onResume()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment observes only between onResume and onPause, so notifications for a paused
        // page are not received.
        CacheDataObservable.addObserver(this)
        (activity as ContentFragmentActivity).setFragmentTitle(ContentDate.getDayTitle(position))
    }

    override fun onPause() {
        super.onPause()
        CacheDataObservable.deleteObserver(this)
    }

    override fun loadDataAndUpdateView() {
        // Without a context no task is built and the list keeps its current items.
        if(mainContext == null) return
        mainLoadDataTask = object : NormalWork(mainContext!!) {
            private var loadedEcgList: ArrayList<PTTRecord>? = null

            // When the task is cancelled before it starts, it returns false, so onPostExecute
            // leaves ecgList and the list as they are.
            override fun doInBackground(): Any {
                if (isCancelled) {
                    return false
                }
                loadedEcgList = getECGChart()
                return true
            }

            override fun onPreExecute() {}

            override fun onPostExecute(result: Any) {
                super.onPostExecute(result)
                // The isAdded check keeps results away from a fragment that is no longer attached.
                if (result == true && isAdded) {
                    ecgList = loadedEcgList
                    updateData()
                }
            }
        }
        MultipleTaskManager.getInstance().execute(mainLoadDataTask)
    }

    private fun getECGChart(): ArrayList<PTTRecord>? {
        Log.d(TAG, "getECGChart: ")
        // Uses the same day resolution as update; a null calendar makes this return null.
        val calendar = ContentDate.getMidnightCurrentDay(position)
        if (calendar != null) {
            val plist = arrayListOf<PTTRecord>()
            val userConfigs = UserConfigs.getInstance()
            val rep = DailyDataRepository(MainApplication.applicationContext())
            val snData = userConfigs.pairedWatchSerialNumber
            // Queries by the paired watch's serial number and the PTT ordinal, from midnight to
            // 86,400,000 ms (24*60*60*1000) later.
            val datas = rep.queryDailyDataByType(snData, HealthDataType_HistorySummary.PTT.ordinal, calendar.timeInMillis, calendar.timeInMillis + 24 * 60 * 60 * 1000)
            datas?.let {
                val myCalendar = Calendar.getInstance()
                for (i in datas.indices) {
                    val testRecord = PTTRecord()
                    val data = datas[i].data
                    val row = data.split(",")
                    // The year is a two-byte hex value with field 9 as the high byte and field 8
                    // as the low byte, e.g. "07" and "D0" join as "07D0" = 2000. Fields 10 to 13
                    // are single hex bytes for month, day, hour and minute.
                    val year = (row[9] + row[8]).toInt(16)
                    val month = row[10].toInt(16)
                    val day = row[11].toInt(16)
                    val hour = row[12].toInt(16)
                    val minute = row[13].toInt(16)
                    // The sixth argument of Calendar.set is the seconds field, so every record's
                    // seconds are zero.
                    val millisecond = 0
                    // clear() resets every field, milliseconds included, so no value carries over
                    // from the previous row.
                    myCalendar.clear()
                    // The row's fields are read as wall-clock time in the zone of the day calendar
                    // from ContentDate.
                    myCalendar.timeZone = calendar.timeZone
                    myCalendar.set(year, month - 1, day, hour, minute, millisecond)
                    // Resolve the fields in the source time zone before switching to the local one
                    myCalendar.timeInMillis

                    // Switching the zone after the instant is fixed re-expresses that same instant
                    // in the device's default zone for the fields read below.
                    myCalendar.timeZone = Calendar.getInstance().timeZone
                    testRecord.mYearTime = myCalendar.get(Calendar.YEAR)
                    testRecord.mMonthTime = myCalendar.get(Calendar.MONTH) + 1
                    testRecord.mDayTime = myCalendar.get(Calendar.DAY_OF_MONTH)
                    testRecord.mHourTime = myCalendar.get(Calendar.HOUR_OF_DAY)
                    testRecord.mMinTime = myCalendar.get(Calendar.MINUTE)
                    // Both times come from the stored row's time, not from the parsed fields; the
                    // item title and the graph extras use this value.
                    testRecord.mTime = datas[i].time
                    testRecord.mBPTime = datas[i].time

                    // Samples start at field 16 with 4 fields per float. Because the loop stops
                    // while fewer than 4 fields remain, a 24-field row yields two values from
                    // fields 16..23.
                    var j = 16
                    while (j <= row.size - 4) {
                        testRecord.mECGTestValue.add(
                                convertByteArrayToFloat(
                                        byteArrayOf(
                                                row[j].toInt(16).toByte(),
                                                row[j + 1].toInt(16).toByte(),
                                                row[j + 2].toInt(16).toByte(),
                                                row[j + 3].toInt(16).toByte()
                                        )
                                )
                        )
                        j += 4
                    }
                    plist.add(testRecord)
                }
            }
            return plist
        } else {
            return null
        }
    }

    // Little-endian bytes to an IEEE 754 float
    private fun convertByteArrayToFloat(byteArray: ByteArray): Float {
        var intBits = 0
        for (i in byteArray.indices) {
            // Masking with 0xFF stops negative bytes from sign-extending, and byte i lands in bits
            // 8i to 8i+7. For example, bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
            intBits = intBits or (byteArray[i].toInt() and 0xFF shl i * 8)
        }
        return java.lang.Float.intBitsToFloat(intBits)
    }


    private fun updateData() {
        // The backing list is emptied first; when ecgList is null or empty, setItems is not called
        // and the adapter keeps its earlier items.
        allDataContainer.clear()
        if (ecgList != null) {
            Log.d(TAG, "ecgList size = " + ecgList!!.size)
            if (ecgList!!.size != 0) {
                for (i in 0 until ecgList!!.size) {
                    dataContainer = ComponentItem()
                    dataContainer.ecgComponentClickListener = object : ComponentAdapter.OnECGComponentClickListener {
                        override fun onECGComponentClick(record: PTTRecord) {
                            val mBundle = Intent()
                            mBundle.setClass(MainApplication.applicationContext(), ECGGraphActivity::class.java)
                            mBundle.putExtra("millis_time", record.mTime)
                            mBundle.putExtra("bp_time", record.mBPTime)
                            startActivity(mBundle)
                        }
                    }
                    dataContainer.type = ComponentItem.OperatorType.DailyEcg
                    dataContainer.dataType = ComponentItem.DataType.PTT
                    val calendarBP = ecgList!![i].mBPTime
                    // The time is shown in the default locale as a 12-hour clock with an AM/PM
                    // marker.
                    val sdf = SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault())
                    dataContainer.componentTitle = sdf.format(calendarBP)
                    // Each card carries its record, which the adapter passes back to the click
                    // listener.
                    dataContainer.ecgGraphContent.PTTRecordData = ecgList!![i]
                    allDataContainer.add(dataContainer)
                }
                setItems(allDataContainer)
            }
        }
    }

    /**
     * Replaces the adapter's contents with items and redraws them; componentAdapter must already
     * have been created by setListView.
     */
    fun setItems(items: ArrayList<ComponentItem>) {
        componentAdapter!!.clear()
        componentAdapter!!.addList(items)
        componentAdapter!!.notifyDataSetChanged()
    }


}
