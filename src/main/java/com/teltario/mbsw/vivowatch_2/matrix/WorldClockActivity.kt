/*
 * Shows the phone's current local time and, under it, the world clocks stored for the paired
 * watch, and refreshes both once a minute. onCreate builds the views, creates the view model and
 * adapter, starts observing the stored clock rows, fills in the system time and then sets
 * accessibility descriptions. While the activity is resumed, a minute-tick receiver redraws the
 * system time and re-observes the clock rows. The settings button opens a bottom dialog that
 * either launches the add-clock screen or puts the adapter into delete mode. In delete mode a save
 * button returns the adapter to select mode.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.DataSetObserver
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.CityDAO
import com.teltario.mbsw.vivowatch_2.libs.adapter.ClockItem
import com.teltario.mbsw.vivowatch_2.libs.adapter.ClockRadioAdapter
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockEntity
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WorldClockViewModel
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class WorldClockActivity: BaseActivity() {

    /**
     * Log tag built from a shared prefix plus the class name.
     */
    private val TAG = Tag.HEADER + WorldClockActivity::class.java.simpleName
    private lateinit var worldClockViewModel: WorldClockViewModel
    private var secondaryClockAdapter: ClockRadioAdapter? = null
    private var secondaryClockList: ListView? = null
    private var secondaryHintText: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the activity is resumed, so this call must stay
        // paired with the unregister in onPause; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerTimeTick()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(timeTickBroadcastReceiver)
    }

    private fun init(){
        // initView must run first because it creates the view model and adapter that the next call
        // uses. setContentDescription runs last because it reads the time text that
        // updateSystemTimeView has just written.
        initView()
        updateSecondaryTimeListView()
        updateSystemTimeView()
        setContentDescription()
    }

    private fun setContentDescription(){
        val titleView = titleView
        titleView.contentDescription =
            MainApplication.applicationContext().getString(R.string.device_details_world_clock_title) +
                    MainApplication.applicationContext().getString(R.string.title_description)

        val backBtn = backBtn
        backBtn.contentDescription =
            MainApplication.applicationContext().getString(R.string.return_description)

        val settingBtn = settingBtn
        settingBtn.contentDescription =
            MainApplication.applicationContext().getString(R.string.word_clock_setting_description)

        val systemClockHint = findViewById<TextView>(R.id.system_clock_hint_text_view)
        systemClockHint.contentDescription =
            MainApplication.applicationContext().getString(R.string.system_time) +
                    MainApplication.applicationContext().getString(R.string.title_description)

        val secondClockHint = findViewById<TextView>(R.id.second_clock_hint_text_view)
        secondClockHint.contentDescription =
            MainApplication.applicationContext().getString(R.string.watch_secondary_display_time) +
                    MainApplication.applicationContext().getString(R.string.title_description)

        // The time and zone are read once here, so this layout description keeps the values from
        // creation; the minute tick only calls updateSystemTimeView and does not rebuild it.
        val time = findViewById<TextView>(R.id.time_text_view).text.toString()
        val timezone = findViewById<TextView>(R.id.timezone_text_view).text.toString()
        val systemClockLayout = findViewById<ConstraintLayout>(R.id.system_clock_layout)
        systemClockLayout.contentDescription =
            MainApplication.applicationContext().getString(R.string.local_time_description) +
                    time +
                    timezone +
                    MainApplication.applicationContext().getString(R.string.content_description)
    }

    private fun initView(){
        setContentView(R.layout.activity_world_clock)
        title = getString(R.string.device_details_world_clock_title)
        setFunctionButtonEnable(View.VISIBLE, R.drawable.settings, true, this.settingBtnClickListener)
        // The view model is constructed directly with the application.
        worldClockViewModel = WorldClockViewModel(application)

        secondaryClockList = findViewById(R.id.second_clock_list)
        secondaryHintText = findViewById(R.id.secondary_hint_text)
        // The list starts with a zero layout height before any rows arrive.
        val params: ViewGroup.LayoutParams = secondaryClockList!!.layoutParams
        params.height = 0
        secondaryClockList!!.layoutParams = params
        secondaryClockList!!.requestLayout()

        secondaryClockAdapter = ClockRadioAdapter(this, this, ArrayList<ClockItem>())
        secondaryClockList!!.adapter = secondaryClockAdapter
        // Runs on every adapter data-change notification, including the notifyDataSetChanged calls
        // in the mode switches. It shows the hint only when the adapter holds no rows.
        secondaryClockAdapter!!.registerDataSetObserver(object : DataSetObserver(){
            override fun onChanged() {
                super.onChanged()
                if(secondaryClockAdapter!!.count == 0){
                    secondaryHintText!!.visibility = View.VISIBLE
                }
                else{
                    secondaryHintText!!.visibility = View.GONE
                }
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateSecondaryTimeListView() {
        // Called again on every minute tick. Removing the earlier observer first keeps observers
        // from stacking. The new observer receives the latest stored rows again, so the row times
        // are recomputed.
        worldClockViewModel.allWorldClock.removeObservers(this)
        worldClockViewModel.allWorldClock.observe(this, object :
            Observer<Array<WorldClockEntity>> {
            override fun onChanged(entitys: Array<WorldClockEntity>) {
                val result: ArrayList<ClockItem> = ArrayList()
                if(entitys != null) {
                    for (i in entitys.indices) {
                        // Keeps only rows whose serial number equals the paired watch's; other
                        // rows are skipped entirely.
                        if(entitys[i].getSerialNumber() == UserConfigs.getInstance().pairedWatchSerialNumber) {
                            // The stored whole city name is used as the time zone ID; Java falls
                            // back to GMT for an ID it does not recognise.
                            val timezone = TimeZone.getTimeZone(entitys[i].getWholeCityName())
                            val selectTime = Calendar.getInstance(timezone)
                            val now = Calendar.getInstance()
                            // Copies the current instant into a calendar in the row's zone, so the
                            // hour and minute fields are that zone's wall-clock time.
                            selectTime.timeInMillis = now.timeInMillis
                            val time = String.format(
                                "%02d:%02d",
                                selectTime[Calendar.HOUR_OF_DAY],
                                selectTime[Calendar.MINUTE]
                            )
                            // The offset is in minutes. A raw offset of 28800000 ms gives 480; if
                            // a DST offset of 3600000 ms is in force, it adds 60 for 540.
                            var offset = timezone.rawOffset / 60 / 1000
                            if (timezone.useDaylightTime()) {
                                if (selectTime[Calendar.DST_OFFSET] != 0) {
                                    offset += selectTime[Calendar.DST_OFFSET] / 60 / 1000
                                }
                            }
                            // A null or any value other than 1 counts as not selected.
                            val isSelected =
                                entitys[i].getIsSelect() != null && entitys[i].getIsSelect() == 1
                            var city: String = entitys[i].getCity()!!
                            Log.d(TAG, "cityName = $city")
                            var select = ""
                            // If CityDAO knows the stored city, its name is displayed and the raw
                            // stored city goes into select. Otherwise the raw stored city is
                            // displayed and select stays empty.
                            if (CityDAO.getCity(
                                    this@WorldClockActivity,
                                    entitys[i].getCity()!!
                                ) != null
                            ) {
                                city = CityDAO.getCity(
                                    this@WorldClockActivity,
                                    entitys[i].getCity()!!
                                )!!.name
                                select = entitys[i].getCity()!!
                            }

                            result.add(
                                ClockItem(
                                    i,
                                    time,
                                    city,
                                    FormTransformation.getTimezone(selectTime),
                                    offset,
                                    isSelected,
                                    select
                                )
                            )
                        }
                    }
                    // Replaces the adapter's list with the filtered rows; if the array is null,
                    // the adapter is left untouched.
                    secondaryClockAdapter!!.setList(result)
                }
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateSystemTimeView(){
        //device time
        val now = Calendar.getInstance()
        // HH:mm is the 24-hour form, so 9:05 PM shows as 21:05.
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        findViewById<TextView>(R.id.time_text_view).text = simpleDateFormat.format(now.time)
        val timezone = now.timeZone
        val regionName = timezone.id
        regionName.subSequence(regionName.lastIndexOf("/") + 1, regionName.length)
        // The zone label comes from FormTransformation for the device's default-zone calendar.
        findViewById<TextView>(R.id.timezone_text_view).text = FormTransformation.getTimezone(now)
    }

    private val timeTickBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver
            // registered at runtime, which is why registerTimeTick exists.
            if (Intent.ACTION_TIME_TICK == intent.action) {
                Log.d(TAG, "intent.action = " + intent.action)
                updateSystemTimeView()
                updateSecondaryTimeListView()
            }
        }
    }

    private fun registerTimeTick(){
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(timeTickBroadcastReceiver, intentFilter)
    }

    private val settingBtnClickListener = View.OnClickListener {
        // A new dialog and view are inflated on every click. Each option dismisses the dialog
        // before acting.
        val bottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView: View =
            LayoutInflater.from(this).inflate(R.layout.world_clock_setting_dialog, null)
        bottomDialog.setContentView(contentView)

        val addTextView: TextView = contentView.findViewById(R.id.add_clock_text)
        addTextView.setOnClickListener {
            bottomDialog.dismiss()
            openAddPage()
        }
        contentView.findViewById<TextView>(R.id.delete_clock_text).setOnClickListener {
            bottomDialog.dismiss()
            changeDeleteMode()
        }

        // Anchors the dialog to the bottom of the screen with the BottomDialog animation.
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)

        bottomDialog.show()
    }

    internal fun openAddPage(){
        val intent  = Intent()
        // Uses the application context as the class-name source, while startActivity itself is
        // called on this activity.
        intent.setClass(MainApplication.applicationContext().applicationContext, AddWorldClockActivity::class.java)
        startActivity(intent)
    }

    /**
     * Enters delete mode: hides the settings icon, shows a save text button wired to
     * doneBtnClickListener, and tells the adapter to leave select mode. The notify call also
     * retriggers the hint observer.
     */
    internal fun changeDeleteMode(){
        setFunctionButtonEnable(View.GONE, R.drawable.settings, true, null)
        setFunctionButtonEnable(View.VISIBLE, R.string.save_text, false, doneBtnClickListener)
        secondaryClockAdapter!!.setIsSelectFunction(false)
        secondaryClockAdapter!!.notifyDataSetChanged()
    }

    private val doneBtnClickListener = View.OnClickListener {
        changeSelectMode()
    }

    /**
     * Reverses changeDeleteMode: hides the save button, restores the settings icon with its dialog
     * listener, and puts the adapter back in select mode.
     */
    private fun changeSelectMode(){
        setFunctionButtonEnable(View.GONE, R.string.save_text, false, null)
        setFunctionButtonEnable(View.VISIBLE, R.drawable.settings, true, settingBtnClickListener)
        secondaryClockAdapter!!.setIsSelectFunction(true)
        secondaryClockAdapter!!.notifyDataSetChanged()
    }




}
