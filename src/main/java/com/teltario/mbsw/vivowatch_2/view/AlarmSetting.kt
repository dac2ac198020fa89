/*
 * Shows a list of alarms and a slide-in editor for one alarm's time and weekdays. The view model's
 * alarm list feeds the adapter, and its waiting flag shows or hides a progress dialog. The
 * activity implements AlarmClockListener and is handed to the adapter, and onAlarmEditor loads an
 * alarm into the hour and minute pickers and the day check boxes. Every picker or box change
 * reruns turnOnConfirm, which enables saving only while the edited time or day mask differs from
 * the alarm. editorAlarm and editPosition are set by onAlarmEditor and must be set before
 * confirmEditor, isChange or getEditWeekday run.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityAlarmClockListV3Binding
import com.teltario.mbsw.vivowatch_2.libs.extensions.gone
import com.teltario.mbsw.vivowatch_2.libs.extensions.isVisible
import com.teltario.mbsw.vivowatch_2.libs.extensions.visible
import com.teltario.mbsw.vivowatch_2.libs.widget.NumberPickerView
import com.teltario.mbsw.vivowatch_2.libs.widget.OnValueChangeListener
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmItem
import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmViewModel
import com.teltario.mbsw.vivowatch_2.viewmodel.Week

class AlarmSetting : BaseActivity(), AlarmClockListener {
    private val TAG = Tag.HEADER + AlarmSetting::class.java.simpleName

    private lateinit var binding: ActivityAlarmClockListV3Binding
    private lateinit var viewModel: AlarmViewModel
    private lateinit var adapter: AlarmListAdapter
    private lateinit var progress: CustomProgressDialog
    private lateinit var checkWeekday: Array<CheckBox>
    /**
     * Holds the same AlarmItem object the editor was opened with, so confirmEditor changes it in
     * place before handing it to the view model. It stays null until the first onAlarmEditor call.
     */
    private var editorAlarm: AlarmItem? = null
    /**
     * Stays -1 until an alarm is opened, and is passed unchanged to setAlarm on save.
     */
    private var editPosition = -1

    /**
     * Both pickers share this listener, so scrolling either one rechecks whether the confirm
     * button should be enabled.
     */
    private val npListener = object : OnValueChangeListener {
        override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
            turnOnConfirm()
        }
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_alarm_clock_list_v3, contentView, true)

        viewModel = ViewModelProvider( this )[ AlarmViewModel::class.java ]
        // LiveData delivers values only once the activity is at least started, which comes after
        // initView below has assigned adapter and progress.
        viewModel.alarmList.observe( this, Observer { list -> adapter.updateList( list ) } )
        viewModel.waitingCommand.observe( this, Observer {
            if ( it ) progress.show()
            else progress.dismiss()
        } )
        // Registers the view model as a lifecycle observer so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver( viewModel )

        initView()
        setContentDescription()
    }

    private fun initView() {
        progress = CustomProgressDialog( this )

        binding.ivBack.setOnClickListener { finish() }

        adapter = AlarmListAdapter( this )
        binding.lvAlarm.adapter = adapter

        binding.npAlarmHour.minValue = 0
        binding.npAlarmHour.maxValue = 23
        binding.npAlarmHour.setOnValueChangedListener( npListener )

        binding.npAlarmMinute.minValue = 0
        binding.npAlarmMinute.maxValue = 59
        binding.npAlarmMinute.setOnValueChangedListener( npListener )

        binding.ivBackEditor.setOnClickListener {
            close( binding.clEditor )
            binding.lvAlarm.visible()
        }

        // The button starts disabled and gray, and only turnOnConfirm enables it again.
        binding.ivConfirm.isEnabled = false
        binding.ivConfirm.setTextColor(resources.getColor(R.color.gray ))
        binding.ivConfirm.setOnClickListener { confirmEditor() }

        initCheckBox()
    }

    @SuppressLint("SetTextI18n")
    private fun setContentDescription(){
        binding.ivBack.contentDescription = getString(R.string.return_description)
        binding.tvLabelAlarm.contentDescription = "${getString(R.string.toolbar_title_alarm)}${getString(R.string.title_description)}"
        binding.ivBackEditor.contentDescription = getString(R.string.return_description)
        binding.tvLabelAlarm.contentDescription = "${getString(R.string.toolbar_title_alarm)}${getString(R.string.title_description)}"
        binding.ivConfirm.contentDescription = "${getString(R.string.save_text)}${getString(R.string.button_description)}"
        binding.vBlack.contentDescription = "${getString(R.string.adjust_time_description)}${getString(R.string.scroll_wheel_description)}"
    }

    /**
     * Toggling an alarm from the list saves it straight away, without opening the editor.
     */
    override fun onAlarmEnable( position: Int, alarm: AlarmItem ) {
        viewModel.setAlarm( position, alarm )
        adapter.notifyDataSetChanged()
    }

    override fun onAlarmEditor( position: Int, alarm: AlarmItem ) {
        Log.d( TAG, "onAlarmEditor position:${position}" )
        editorAlarm = alarm
        editPosition = position

        close( binding.lvAlarm )
        open( binding.clEditor )

        // Expects "hour:minute". For example, "07:30" sets the pickers to 7 and 30, and any string
        // that does not split into two parts falls back to 8:00.
        val time = alarm.time.split( ":" )
        if ( time.size == 2 ) {
            Log.d( TAG, "Hour: ${time[0].toInt()}, Minute: ${time[1].toInt()}" )
            binding.npAlarmHour.value = time[0].toInt()
            binding.npAlarmMinute.value = time[1].toInt()
        }
        else {
            binding.npAlarmHour.value = 8
            binding.npAlarmMinute.value = 0
        }
        refreshCheckBox( alarm )
        // Recomputes the button state and the select-all box from the freshly loaded values.
        turnOnConfirm()
        setContentDescription()
    }

    private fun initCheckBox(){
        // The array holds select-all first, then Monday through Sunday. The order does not set any
        // bit values, because getEditWeekday reads each day binding directly.
        checkWeekday = arrayOf(
            binding.cbSelectAll,
            binding.cbMonday,
            binding.cbTuesday,
            binding.cbWednesday,
            binding.cbThursday,
            binding.cbFriday,
            binding.cbSaturday,
            binding.cbSunday
        )
        initCheckBoxState()
        for ( check in checkWeekday ){
            check.setOnClickListener{
                turnOnConfirm()
            }
        }
        // This replaces the click listener the loop above gave cbSelectAll. A click has already
        // toggled the box, so all seven days copy its new state. setSelectAll inside turnOnConfirm
        // then recomputes select-all from the days, which gives the same result.
        binding.cbSelectAll.setOnClickListener{
            Log.d( TAG, "binding.cbSelectAll.isChecked = " +
                    "${binding.cbSelectAll.isChecked}" )
            if( binding.cbSelectAll.isChecked ){
                for ( check in checkWeekday ){
                    check.isChecked = true
                }
            }
            else{
                for ( check in checkWeekday ){
                    check.isChecked = false
                }
            }
            turnOnConfirm()
        }
    }

    private fun initCheckBoxState(){
        for ( check in checkWeekday ){
            check.isChecked = false
            // Skips the check-mark animation so the boxes show as cleared at once.
            check.jumpDrawablesToCurrentState()
        }
    }

    private fun refreshCheckBox( alarm: AlarmItem ){
        // An EveryDay entry checks all eight boxes, including select-all. Otherwise each day box
        // mirrors its own entry, and select-all is checked only when all seven days are present.
        if ( alarm.days.contains( Week.EveryDay ) ){
            for ( check in checkWeekday ){
                check.isChecked = true
            }
        }
        else {
            var everyDay = false
            everyDay = alarm.days.contains( Week.Mon ) &&  alarm.days.contains( Week.Tue )
                    && alarm.days.contains( Week.Wed ) && alarm.days.contains( Week.Thu )
                    && alarm.days.contains( Week.Fri ) && alarm.days.contains( Week.Sat )
                    && alarm.days.contains( Week.Sun )

            binding.cbSelectAll.isChecked = everyDay
            binding.cbMonday.isChecked = alarm.days.contains( Week.Mon )
            binding.cbTuesday.isChecked = alarm.days.contains( Week.Tue )
            binding.cbWednesday.isChecked = alarm.days.contains( Week.Wed )
            binding.cbThursday.isChecked = alarm.days.contains( Week.Thu )
            binding.cbFriday.isChecked = alarm.days.contains( Week.Fri )
            binding.cbSaturday.isChecked = alarm.days.contains( Week.Sat )
            binding.cbSunday.isChecked = alarm.days.contains( Week.Sun )
        }
    }

    private fun confirmEditor() {
        // enable is set to true before the mask is built, so bit 0 of the saved mask is always 1.
        editorAlarm?.enable = true
        // Builds the time from the pickers' displayed content, the same string form that isChange
        // compares against.
        editorAlarm?.time = "${binding.npAlarmHour.getContentByCurrValue()}:${binding.npAlarmMinute.getContentByCurrValue()}"
        editorAlarm?.setDaysFromInt( getEditWeekday() )

        viewModel.setAlarm( editPosition, editorAlarm!! )
        adapter.notifyDataSetChanged()
        close(binding.clEditor)
        open(binding.lvAlarm)
    }

    private fun turnOnConfirm(){
        // Brings select-all in line with the seven day boxes before the change test and before the
        // button is updated.
        setSelectAll()
        if ( isChange() ) {
            binding.ivConfirm.isEnabled = true
            binding.ivConfirm.setTextColor(resources.getColor(R.color.white ))
        }
        else {
            binding.ivConfirm.isEnabled = false
            binding.ivConfirm.setTextColor(resources.getColor(R.color.gray ))
        }
        setContentDescription()
    }

    private fun setSelectAll(){
        Log.d( TAG, "setSelectAll" )
        if(   binding.cbMonday.isChecked
           && binding.cbTuesday.isChecked
           && binding.cbWednesday.isChecked
           && binding.cbThursday.isChecked
           && binding.cbFriday.isChecked
           && binding.cbSaturday.isChecked
           && binding.cbSunday.isChecked
        ){
            binding.cbSelectAll.isChecked = true
        }
        else{
            binding.cbSelectAll.isChecked = false
        }
    }

    private fun isChange(): Boolean {
        val weekday = getEditWeekday()
        val strTime = "${binding.npAlarmHour.getContentByCurrValue()}:${binding.npAlarmMinute.getContentByCurrValue()}"
        Log.d( TAG, "editorAlarm?.time :${editorAlarm?.time}, strTime:${strTime}" )
        // Returns true when either the time string or the day mask differs from the alarm being
        // edited.
        return ( editorAlarm?.time != strTime || editorAlarm?.transDays2Int() != weekday )
    }

    /**
     * Bit 0 holds the alarm's enable flag and bits 1 to 7 hold Monday through Sunday. For example,
     * an enabled alarm with only Monday and Friday checked gives 1 + 2 + 32 = 35.
     */
    private fun getEditWeekday(): Int {
        var weekdays = 0
        weekdays += if (editorAlarm?.enable!!) 1 else 0
        weekdays += if ( binding.cbMonday.isChecked ) 2 else 0
        weekdays += if ( binding.cbTuesday.isChecked ) 4 else 0
        weekdays += if ( binding.cbWednesday.isChecked ) 8 else 0
        weekdays += if ( binding.cbThursday.isChecked ) 16 else 0
        weekdays += if ( binding.cbFriday.isChecked ) 32 else 0
        weekdays += if ( binding.cbSaturday.isChecked ) 64 else 0
        weekdays += if ( binding.cbSunday.isChecked ) 128 else 0
        return weekdays
    }

    /**
     * Gives the picker time as minutes since midnight. For example, 7:30 gives 7 * 60 + 30 = 450.
     */
    private fun getEditorTime(): Int {
        return binding.npAlarmHour.value * 60 + binding.npAlarmMinute.value
    }

    /**
     * When the editor is showing, Back closes it and returns to the list instead of leaving the
     * activity.
     */
    override fun onBackPressed() {
        if ( binding.clEditor.isVisible() ) {
            close( binding.clEditor )
            binding.lvAlarm.visible()
        }
        else {
            super.onBackPressed()
        }
    }

    /**
     * The animation is attached before the view becomes visible, so the view slides in from the
     * right as it appears.
     */
    private fun open( view: View ) {
        view.animation = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_right)
        view.visible()
    }

    private fun close( view: View ) {
        view.animation = AnimationUtils.loadAnimation(this,R.anim.slide_out_to_right_fast)
        // The listener is attached to the animation just loaded for this view, so it fires only
        // for this close.
        view.animation.setAnimationListener( object : Animation.AnimationListener {
            override fun onAnimationStart( p0: Animation? ) { }
            override fun onAnimationRepeat( p0: Animation? ) { }
            // The boxes are cleared only when the editor's slide-out ends, not when close() returns.
            // onAlarmEditor fills them again through refreshCheckBox.
            override fun onAnimationEnd( p0: Animation? ) { if ( view === binding.clEditor ) initCheckBoxState() }
        } )
        // The view is hidden at once while the slide-out animation runs, so the day boxes are
        // cleared only later, in onAnimationEnd.
        view.gone()
    }
}
