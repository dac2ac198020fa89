/*
 * Collects a user's menstrual cycle settings on one screen. It keeps them as an eleven-slot string
 * list that mirrors the views, and on save it writes period-day records and the settings row
 * through WomanTrackViewModel, schedules repeating reminders and closes. Stored settings arrive
 * through LiveData observers started in onCreate; they overwrite the placeholder views, the list
 * and the hour, minute and date fields, and the latest track rows are cached for the save step.
 * Each picker or switch writes its slot in the list, refreshes its view and accessibility text,
 * and calls checkPersonalSetting, which turns the save button on once cycle length, period length
 * and last start date are all set. Saving asks for confirmation except on the first save, builds
 * yyyymmdd day numbers, hands database writes to background threads, sets or cancels AlarmManager
 * alarms from the same list, and finishes after a short delay.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WomanTrackViewModel;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.receiver.AlarmPhysiologicalTimeReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 女性健康追蹤設定
 */
public class WomanSettingsActivity extends BaseActivity {

    private static final String TAG = WomanSettingsActivity.class.getSimpleName();

    private TextView mPhysiologicalCycleTextView; //生理週期
    private TextView mPhysiologicalPeriodDayValueTextView; //經期天數
    private TextView mLastPhysiologicalStartTimeValueTextView; //最近生理開始時時間
    private Switch mPhysiologicalStartTimeSwitch; //生理期開始提醒的開關
    private TextView mPhysiologicalStartTimeValueTextView; //生理期提前天天數
    private Switch mPhysiologicalEndTimeSwitch; //生理期結束提醒的開關
    private TextView mPhysiologicalEndTimeValueTextView; //生理期提前天天數
    private Switch mOvulationDaySwitch;
    private TextView mOvulationDayValueTextView;
    private TextView mReminderTimeValue;
    private ConstraintLayout layoutPersonalConstraintLayout1;
    private ConstraintLayout layoutPersonalConstraintLayout2;
    private ConstraintLayout layoutPersonalConstraintLayout3;
    private ConstraintLayout layoutReminderConstraintLayout1;
    private ConstraintLayout layoutReminderConstraintLayout3;
    private ConstraintLayout layoutReminderConstraintLayout4;

    /**
     * These are PendingIntent request codes, but setAlarmManager passes the numbers 0 and 2 as
     * literals, so changing a constant here does not move the alarms.
     */
    private final int STARTTIME_REQUEST_CODE = 0;
    private final int ENDTIME_REQUEST_CODE = 1;
    private final int OVULATIONTIME_REQUEST_CODE = 2;
    /**
     * One day in milliseconds is 86,400,000, which fits in an int. setAlarmManager casts it to
     * long before multiplying by the cycle length, because a 28-day interval already exceeds the
     * int range.
     */
    private final int ONE_DAY_INMILLIS =  1000 * 60 * 60 * 24;
    /**
     * Date of the last period start, with a 1-based month. initView sets it to today, and the date
     * picker or the stored settings replace it. insertWomanTrackAndInsertWomanSettings builds its
     * day records from these three fields, not from the string in slot 3.
     */
    private int mYear;
    private int mMonth ;
    private int mDay;
    /**
     * Created once in initView, opening on today and with today as the latest selectable date. Its
     * callback writes the chosen date into the fields, the view and slot 3.
     */
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Reused buffer of yyyymmdd strings, one per period day. It is cleared and refilled on each
     * save before being handed to the track insert or the track delete.
     */
    private List<String> mPhysiolocalList; //生理期
    /**
     * Eleven string slots in a fixed order, from index 0 (user id) to 10 (reminder time), as
     * listed in initView. The listeners, the loader, setAlarmManager and the settings insert all
     * use these positions, so the order must match everywhere. "- -" style placeholders mark unset
     * values, and switch slots hold "1" or "0".
     */
    private List<String> mSettingsList; //設定
    /**
     * These two formats turn a stored H:mm time into a 12-hour string for accessibility text.
     * Parsing with HH also accepts a single-digit hour such as "9:00". Both use the default
     * locale, so the AM/PM marker follows it.
     */
    private SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

    private WomanTrackViewModel mWomanTrackViewModel;

    /**
     * Starting values of the four number pickers, in days. Only confirming a picker changes them,
     * so after stored settings load, the pickers still open at these values until the user picks
     * one.
     */
    private int mPhysiologicalCycleValue = 28; //生理週期 天
    private int mPhysiologicalPeriodValue = 5; //經期天數 天
    private int mPhysiologicalStartTimedValue = 2; //生理提前天天數
    private int mPhysiologicalEndTimedValue = 2; //生理提前天天數
    private int mOvulationDayValue = 2;

    /**
     * Time of day used by the reminder picker and by both alarms. The settings observer replaces
     * 9:00 with the stored time by splitting it on ":".
     */
    private int mHour = 9;
    private int mMinute = 0;

    /**
     * Written only in the date picker callback, as a zero-padded yyyy/MM/dd string that is also
     * copied into the view and slot 3.
     */
    private String mLastPhysiologicalStartTimeValue = ""; //最近生理時間

    /**
     * Captured when the activity object is created. initView takes the starting date and the date
     * picker's upper limit from it.
     */
    private Calendar mToday = Calendar.getInstance();

    /**
     * Latest track rows from the observer; it stays null until the first emission. Whether it is
     * null or not decides if a save inserts track data directly or goes through deleteWomanTrack.
     */
    private List<WomanTrackEntity> mWomanTrackEntity = null;

    /**
     * The order matters. initView creates the views, the dialog and the list that the handlers
     * from initListenner write to, and loadDataAndUpdateView comes last so observer callbacks find
     * all of them in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_womansettings);
        setTitle(getString(R.string.woman_health_track));
        initView();
        initListenner();
        loadDataAndUpdateView();
    }

    /**
     * Looks up every view, shows placeholders and "not set" accessibility texts, creates the date
     * picker and fills mSettingsList with defaults.
     */
    private void initView() {
        mPhysiologicalCycleTextView = (TextView)findViewById(R.id.physiological_cycle_value);
        mPhysiologicalPeriodDayValueTextView = (TextView)findViewById(R.id.physiological_period_day_value);
        mLastPhysiologicalStartTimeValueTextView = (TextView)findViewById(R.id.last_physiological_start_time_value);

        mPhysiologicalStartTimeSwitch = (Switch)findViewById(R.id.physiological_start_time_switch);
        mPhysiologicalStartTimeValueTextView = (TextView)findViewById(R.id.physiological_start_time_value);

        mPhysiologicalEndTimeSwitch = (Switch)findViewById(R.id.physiological_end_time_switch);
        mPhysiologicalEndTimeValueTextView = (TextView)findViewById(R.id.physiological_end_time_value);

        mOvulationDaySwitch = (Switch)findViewById(R.id.ovulation_day_switch);
        mOvulationDayValueTextView = (TextView)findViewById(R.id.ovulation_day_value);

        mReminderTimeValue = (TextView)findViewById(R.id.reminder_time_value);

        layoutPersonalConstraintLayout1 = (ConstraintLayout)findViewById(R.id.personal_constraintlayout1);
        layoutPersonalConstraintLayout2 = (ConstraintLayout)findViewById(R.id.personal_constraintlayout2);
        layoutPersonalConstraintLayout3 = (ConstraintLayout)findViewById(R.id.personal_constraintlayout3);
        layoutReminderConstraintLayout1 = (ConstraintLayout)findViewById(R.id.reminder_constraintlayout1);
        layoutReminderConstraintLayout3 = (ConstraintLayout)findViewById(R.id.reminder_constraintlayout3);
        layoutReminderConstraintLayout4 = (ConstraintLayout)findViewById(R.id.reminder_constraintlayout4);

        // These exact strings are what checkPersonalSetting compares against to decide whether
        // cycle and period length are still unset, so they must stay in step.
        mPhysiologicalCycleTextView.setText("- - " + getString(R.string.day_unit)); //生理週期
        mPhysiologicalPeriodDayValueTextView.setText("- - " + getString(R.string.day_unit)); //經期天數
        mPhysiologicalStartTimeValueTextView.setText("- - " + getString(R.string.day_before));
        mPhysiologicalEndTimeValueTextView.setText("- - " + getString(R.string.day_before));
        mOvulationDayValueTextView.setText("- - " + getString(R.string.day_before));

        // Each accessibility text fills a format string with a state word. They start as "off" or
        // "not set" and are replaced as values are picked or loaded.
        mPhysiologicalStartTimeSwitch.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_switch_description), getString(R.string.switch_off_description)));
        mOvulationDaySwitch.setContentDescription(String.format(getString(R.string.ovulation_date_switch_description), getString(R.string.switch_off_description)));

        layoutPersonalConstraintLayout1.setContentDescription(String.format(getString(R.string.menstrual_cycle_description), getString(R.string.no_setting_description)));
        layoutPersonalConstraintLayout2.setContentDescription(String.format(getString(R.string.menstrual_period_length_description), getString(R.string.no_setting_description)));
        layoutPersonalConstraintLayout3.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_description), getString(R.string.no_setting_description)));

        layoutReminderConstraintLayout1.setContentDescription(String.format(getString(R.string.start_day_of_menstrual_period_description), getString(R.string.no_setting_description)));
        layoutReminderConstraintLayout3.setContentDescription(String.format(getString(R.string.ovulation_date_description), getString(R.string.no_setting_description)));
        // Shows the default 9:00 as a 12-hour time, such as 09:00 AM in an English locale. A
        // ParseException only prints a trace and leaves the description unchanged.
        try {
            layoutReminderConstraintLayout4.setContentDescription(String.format(getString(R.string.notification_time_setting_description), _12HourSDF.format(_24HourSDF.parse("9:00"))));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar.MONTH is 0-based, so 1 is added to keep mMonth 1-based; the dialog constructor
        // below subtracts it again.
        mYear = mToday.get(Calendar.YEAR);
        mMonth = mToday.get(Calendar.MONTH) + 1;
        mDay = mToday.get(Calendar.DAY_OF_MONTH);
        // The listener receives a 0-based month. It is stored 1-based in mMonth, while the view
        // and slot 3 get a zero-padded string.
        mDatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                mYear = year;
                mMonth = month + 1;
                mDay = day;
                // Month 3 and day 5 become "03/05" after the year. setAlarmManager and the
                // settings loader split this form on "/".
                mLastPhysiologicalStartTimeValue = String.format(Locale.getDefault(), "%04d/%02d/%02d", year, month + 1, day);
                mLastPhysiologicalStartTimeValueTextView.setText(mLastPhysiologicalStartTimeValue);
                // mSettingsList is created further down in initView, after this dialog. The
                // callback only runs once the user confirms a date, so the list exists by then.
                mSettingsList.set(3, mLastPhysiologicalStartTimeValue);
                layoutPersonalConstraintLayout3.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_description), mLastPhysiologicalStartTimeValue));
                checkPersonalSetting();
            }
        }, mYear, mMonth - 1, mDay);// 指定显示的日期 月是从0开始算的

        // The latest selectable date is the moment mToday was captured, so a future start date
        // cannot be chosen.
        mDatePickerDialog.getDatePicker().setMaxDate(mToday.getTimeInMillis());

        // Defaults for a first visit. The placeholder strings let setAlarmManager tell unset slots
        // apart, slot 0 is fixed to "1" and slot 10 starts at 9:00.
        mSettingsList = new ArrayList<String>();
        mSettingsList.add(0, "1"); //user_id = 1
        mSettingsList.add(1, "- -"); //physiological_cycle
        mSettingsList.add(2, "- -"); //physiological_days
        mSettingsList.add(3, "- - - -/- -/- -"); //last_physiological_time
        mSettingsList.add(4, "0"); //physiological_start_switch
        mSettingsList.add(5, "- -"); //physiological_start_before
        mSettingsList.add(6, "0"); //physiological_end_switch
        mSettingsList.add(7, "- -"); //physiological_end_before
        mSettingsList.add(8, "0"); //ovulation_switch
        mSettingsList.add(9, "- -"); //ovulation_before
        mSettingsList.add(10, "9:00"); //reminder_time

        mPhysiolocalList = new ArrayList<String>();
    }

    /**
     * Wires each editable row. Every handler ends in checkPersonalSetting, so the save button
     * turns on as soon as the three required values are present.
     */
    private void initListenner() {

        // The save button starts disabled and is only enabled again through checkPersonalSetting.
        setSaveButtonStatus(false);

        mPhysiologicalCycleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhysiologicalCyclePicker();
            }
        });
        mPhysiologicalPeriodDayValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhysiologicalPeriodPicker();
            }
        });
        mLastPhysiologicalStartTimeValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog.show();
            }
        });
        // Writes "1" or "0" into slot 4. setChecked calls from the settings observer also land
        // here when the stored state differs from the current one, so loading runs these handlers
        // as well.
        mPhysiologicalStartTimeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSettingsList.set(4, "1");
                    mPhysiologicalStartTimeSwitch.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_switch_description), getString(R.string.switch_on_description)));
                }
                else {
                    mSettingsList.set(4, "0");
                    mPhysiologicalStartTimeSwitch.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_switch_description), getString(R.string.switch_off_description)));
                }
                checkPersonalSetting();
            }
        });
        mPhysiologicalStartTimeValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhysiologicalStartTimedPicker();
            }
        });
        // Same pattern as the start switch, but for slot 6.
        mPhysiologicalEndTimeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSettingsList.set(6, "1");
                }
                else {
                    mSettingsList.set(6, "0");
                }
                checkPersonalSetting();
            }
        });
        mPhysiologicalEndTimeValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhysiologicalEndTimedPicker();
            }
        });
        mOvulationDaySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSettingsList.set(8, "1");
                    mOvulationDaySwitch.setContentDescription(String.format(getString(R.string.ovulation_date_switch_description), getString(R.string.switch_on_description)));
                }
                else {
                    mSettingsList.set(8, "0");
                    mOvulationDaySwitch.setContentDescription(String.format(getString(R.string.ovulation_date_switch_description), getString(R.string.switch_off_description)));
                }
                checkPersonalSetting();
            }
        });
        mOvulationDayValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOvulationDayValuedPicker();
            }
        });
        mReminderTimeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderTimePicker();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Registers two LiveData observers tied to this activity's lifecycle. Each emission from the
     * ViewModel replaces the cached track rows or the shown settings.
     */
    private void loadDataAndUpdateView() {

        Log.d(TAG, "loadDataAndUpdateView: ");

        // ViewModelProvider keyed to this activity returns the same WomanTrackViewModel across
        // configuration changes. The worker threads started by the save path call the same
        // instance.
        mWomanTrackViewModel = new ViewModelProvider(this).get(WomanTrackViewModel.class);
        // LiveData delivers to observers on the main thread, so these callbacks can touch views
        // and fields that the click handlers also use.
        mWomanTrackViewModel.getWomanTrackData().observe(this, new Observer<List<WomanTrackEntity>>() {
            @Override
            public void onChanged(List<WomanTrackEntity> womanTrackEntity) {
                Log.d(TAG, "getWomanTrackData onChanged: : getWomanTrackData.size() = " + womanTrackEntity.size());
                for(int i=0; i<womanTrackEntity.size(); i++) {
                    Log.d(TAG, "getWomanTrackData onChanged: womanTrackEntity = " + womanTrackEntity.get(i).userId + " " + womanTrackEntity.get(i).date);
                }

                // Only cached here. insertWomanTrackAndInsertWomanSettings reads it to walk back
                // over already tracked days.
                mWomanTrackEntity = womanTrackEntity;
            }
        });
        // Only the first settings row is used. An empty list leaves the placeholders, the defaults
        // and a disabled save button in place.
        mWomanTrackViewModel.getWomanSettingsData().observe(this, new Observer<List<WomanSettingsEntity>>() {
            @Override
            public void onChanged(List<WomanSettingsEntity> womanSettingsEntity) {
                Log.d(TAG, "getWomanSettingsData onChanged: : womanSettingsEntity.size() = " + womanSettingsEntity.size());
                for(int i=0; i<womanSettingsEntity.size(); i++) {
                    Log.d(TAG, "getWomanSettingsData onChanged: womanSettingsEntity = " + womanSettingsEntity.get(i).id + " " +  womanSettingsEntity.get(i).userId + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalCycle + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalDays + " " +
                                                                                                                   womanSettingsEntity.get(i).lastPhysiologicalTime + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalStartSwitch + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalStartBefore + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalEndSwitch + " " +
                                                                                                                   womanSettingsEntity.get(i).physiologicalEndBefore + " " +
                                                                                                                   womanSettingsEntity.get(i).ovulationSwitch + " " +
                                                                                                                   womanSettingsEntity.get(i).ovulationBefore + " " +
                                                                                                                   womanSettingsEntity.get(i).reminderTime);
                }

                if(womanSettingsEntity.size() > 0) {
                    mPhysiologicalCycleTextView.setText(womanSettingsEntity.get(0).physiologicalCycle + " " + getString(R.string.day_unit));
                    mPhysiologicalPeriodDayValueTextView.setText(womanSettingsEntity.get(0).physiologicalDays + " " + getString(R.string.day_unit));
                    mLastPhysiologicalStartTimeValueTextView.setText(womanSettingsEntity.get(0).lastPhysiologicalTime);
                    // The three text views are filled just above, so the switch listeners fired by
                    // setChecked can already enable the save button through checkPersonalSetting.
                    // The copy into mSettingsList further down overwrites slots 4, 6 and 8 with
                    // the same stored values.
                    mPhysiologicalStartTimeSwitch.setChecked(womanSettingsEntity.get(0).physiologicalStartSwitch.equals("1") ? true : false);
                    mPhysiologicalStartTimeValueTextView.setText(womanSettingsEntity.get(0).physiologicalStartBefore + " " + getString(R.string.day_before));
                    mPhysiologicalEndTimeSwitch.setChecked(womanSettingsEntity.get(0).physiologicalEndSwitch.equals("1") ? true : false);
                    mPhysiologicalEndTimeValueTextView.setText(womanSettingsEntity.get(0).physiologicalEndBefore + " " + getString(R.string.day_before));
                    mOvulationDaySwitch.setChecked(womanSettingsEntity.get(0).ovulationSwitch.equals("1") ? true : false);
                    mOvulationDayValueTextView.setText(womanSettingsEntity.get(0).ovulationBefore + " " + getString(R.string.day_before));
                    mReminderTimeValue.setText(womanSettingsEntity.get(0).reminderTime);

                    mPhysiologicalStartTimeSwitch.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_switch_description), (womanSettingsEntity.get(0).physiologicalStartSwitch.equals("1") ? getString(R.string.switch_on_description) : getString(R.string.switch_off_description))));
                    mOvulationDaySwitch.setContentDescription(String.format(getString(R.string.ovulation_date_switch_description), (womanSettingsEntity.get(0).ovulationSwitch.equals("1") ? getString(R.string.switch_on_description) : getString(R.string.switch_off_description))));

                    layoutPersonalConstraintLayout1.setContentDescription(String.format(getString(R.string.menstrual_cycle_description), womanSettingsEntity.get(0).physiologicalCycle + getString(R.string.day_unit)));
                    layoutPersonalConstraintLayout2.setContentDescription(String.format(getString(R.string.menstrual_period_length_description), womanSettingsEntity.get(0).physiologicalDays + getString(R.string.day_unit)));
                    layoutPersonalConstraintLayout3.setContentDescription(String.format(getString(R.string.first_day_of_menstrual_period_description), womanSettingsEntity.get(0).lastPhysiologicalTime));

                    layoutReminderConstraintLayout1.setContentDescription(String.format(getString(R.string.start_day_of_menstrual_period_description), womanSettingsEntity.get(0).physiologicalStartBefore + getString(R.string.day_before)));
                    layoutReminderConstraintLayout3.setContentDescription(String.format(getString(R.string.ovulation_date_description), womanSettingsEntity.get(0).ovulationBefore + getString(R.string.day_before)));
                    // The stored reminder time is expected in H:mm form. A parse failure only
                    // prints a trace and keeps the earlier description.
                    try {
                        layoutReminderConstraintLayout4.setContentDescription(String.format(getString(R.string.notification_time_setting_description), _12HourSDF.format(_24HourSDF.parse(womanSettingsEntity.get(0).reminderTime))));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Copies the row into the slots in the same order as the defaults in initView,
                    // so a later save writes back unchanged values for anything not edited.
                    mSettingsList.set(0, womanSettingsEntity.get(0).userId);
                    mSettingsList.set(1, womanSettingsEntity.get(0).physiologicalCycle);
                    mSettingsList.set(2, womanSettingsEntity.get(0).physiologicalDays);
                    mSettingsList.set(3, womanSettingsEntity.get(0).lastPhysiologicalTime);
                    mSettingsList.set(4, womanSettingsEntity.get(0).physiologicalStartSwitch);
                    mSettingsList.set(5, womanSettingsEntity.get(0).physiologicalStartBefore);
                    mSettingsList.set(6, womanSettingsEntity.get(0).physiologicalEndSwitch);
                    mSettingsList.set(7, womanSettingsEntity.get(0).physiologicalEndBefore);
                    mSettingsList.set(8, womanSettingsEntity.get(0).ovulationSwitch);
                    mSettingsList.set(9, womanSettingsEntity.get(0).ovulationBefore);
                    mSettingsList.set(10, womanSettingsEntity.get(0).reminderTime);

                    // The stored reminder time and last start date also become the values used by
                    // the alarms and the track days.
                    String[] storedReminderTime = womanSettingsEntity.get(0).reminderTime.split(":");
                    // Assumes reminderTime is "H:mm" and lastPhysiologicalTime is "yyyy/MM/dd";
                    // any other form throws here. For example, "9:05" gives hour 9 and minute 5.
                    mHour = Integer.parseInt(storedReminderTime[0]);
                    mMinute = Integer.parseInt(storedReminderTime[1]);
                    String[] storedLastTime = womanSettingsEntity.get(0).lastPhysiologicalTime.split("/");
                    mYear = Integer.parseInt(storedLastTime[0]);
                    mMonth = Integer.parseInt(storedLastTime[1]);
                    mDay = Integer.parseInt(storedLastTime[2]);

                }//endif
            }//end onChanged
        });

    }//end loadDataAndUpdateView

    /**
     * Runs the ViewModel insert on a new thread. Each writer in this class starts its own thread,
     * so no order is kept between the track write and the settings write.
     */
    private void insertWomanSettingsData(List<String> womanSettingsList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.insertWomanSettingsData(womanSettingsList);
            }
        }).start();
    }

    /**
     * Passes the earliest consecutive tracked day and the new period days to the ViewModel on a
     * worker thread. What is removed or re-added is decided inside deleteWomanTrack.
     */
    private void deleteWomanTrackData(String daySearchString, List<String> womanTrackList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.deleteWomanTrack(daySearchString, womanTrackList);
            }
        }).start();
    }

    /**
     * Installs the save handler each time it is called. The flag from UserConfigs decides whether
     * a confirmation dialog comes first.
     */
    private void setSaveButtonStatus(boolean isEnable) {

        setFunctionButtonEnableAndColor(0, isEnable, R.string.save_text, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After the first save the flag is false, so later saves go through
                // showAlertDialog, and only its confirm button saves.
                if (UserConfigs.getInstance().getWomanIsFirstSave() == false) { // 第二次以後儲存前跳出提示框重新確認資料
                    showAlertDialog();
                } else {
                    if (UserConfigs.getInstance().getWomanIsFirstSave() == true) { // 若為第一次，直接儲存
                        UserConfigs.getInstance().setWomanIsFirstSave(false);
                    }

                    insertWomanTrackAndInsertWomanSettings();
                }

            } //end onClick
        }); //end setFunctionButtonEnableAndColor
    } //end setSaveButtonStatus()

    /**
     * Worker-thread insert, used only when no track rows have arrived from the observer yet.
     */
    private void insertWomanTrackData(List<String> womanTrackList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.insertWomanTrackData(womanTrackList);
            }
        }).start();
    }

    /**
     * Cycle length picker, 1 to 60 days, opening at mPhysiologicalCycleValue. Cancel changes
     * nothing. Confirm writes the field, slot 1, the text and the accessibility text, then
     * rechecks the save button.
     */
    private void showPhysiologicalCyclePicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.number_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(1);
        userPicker01.setMaxValue(60);
        userPicker01.setValue(mPhysiologicalCycleValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.physiological_cycle));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhysiologicalCycleValue = userPicker01.getValue();
                mPhysiologicalCycleTextView.setText(mPhysiologicalCycleValue + " " + getString(R.string.day_unit));
                mSettingsList.set(1, String.valueOf(mPhysiologicalCycleValue));
                layoutPersonalConstraintLayout1.setContentDescription(String.format(getString(R.string.menstrual_cycle_description), mPhysiologicalCycleValue + getString(R.string.day_unit)));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        // getButton returns null until the dialog is shown, so the button colors are set after
        // show().
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showPhysiologicalCyclePicker()

    /**
     * Same flow as the cycle picker, for period length from 1 to 15 days into slot 2. That number
     * later sets how many day records a save creates.
     */
    private void showPhysiologicalPeriodPicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.number_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(1);
        userPicker01.setMaxValue(15);
        userPicker01.setValue(mPhysiologicalPeriodValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.physiological_period));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhysiologicalPeriodValue = userPicker01.getValue();
                mPhysiologicalPeriodDayValueTextView.setText(mPhysiologicalPeriodValue + " " + getString(R.string.day_unit));
                mSettingsList.set(2, String.valueOf(mPhysiologicalPeriodValue));
                layoutPersonalConstraintLayout2.setContentDescription(String.format(getString(R.string.menstrual_period_length_description), mPhysiologicalPeriodValue + getString(R.string.day_unit)));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showPhysiologicalPeriodPicker

    /**
     * Days-before value for the period start reminder, 1 to 5, into slot 5. setAlarmManager
     * subtracts it from the start date.
     */
    private void showPhysiologicalStartTimedPicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.number_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(1);
        userPicker01.setMaxValue(5);
        userPicker01.setValue(mPhysiologicalStartTimedValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.physiological_start_time));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhysiologicalStartTimedValue = userPicker01.getValue();
                mPhysiologicalStartTimeValueTextView.setText(mPhysiologicalStartTimedValue + " " + getString(R.string.day_before));
                mSettingsList.set(5, String.valueOf(mPhysiologicalStartTimedValue));
                layoutReminderConstraintLayout1.setContentDescription(String.format(getString(R.string.start_day_of_menstrual_period_description), mPhysiologicalStartTimedValue + getString(R.string.day_before)));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showPhysiologicalStartTimedPicker

    /**
     * Days-before value for the period end reminder, 1 to 5, written into slot 7 and its text
     * view.
     */
    private void showPhysiologicalEndTimedPicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.number_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(1);
        userPicker01.setMaxValue(5);
        userPicker01.setValue(mPhysiologicalEndTimedValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.physiological_end_time));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhysiologicalEndTimedValue = userPicker01.getValue();
                mPhysiologicalEndTimeValueTextView.setText(mPhysiologicalEndTimedValue + " " + getString(R.string.day_before));
                mSettingsList.set(7, String.valueOf(mPhysiologicalEndTimedValue));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showPhysiologicalEndTimedPicker

    /**
     * Days-before value for the ovulation reminder, 1 to 5, into slot 9. setAlarmManager subtracts
     * it from the estimated ovulation day.
     */
    private void showOvulationDayValuedPicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.number_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(1);
        userPicker01.setMaxValue(5);
        userPicker01.setValue(mOvulationDayValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ovulation_day));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOvulationDayValue = userPicker01.getValue();
                mOvulationDayValueTextView.setText(mOvulationDayValue + " " + getString(R.string.day_before));
                mSettingsList.set(9, String.valueOf(mOvulationDayValue));
                layoutReminderConstraintLayout3.setContentDescription(String.format(getString(R.string.ovulation_date_description), mOvulationDayValue + getString(R.string.day_before)));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showOvulationDayValuedPicker

    /**
     * Hour (0 to 23) and minute (0 to 59) pickers, opening at mHour and mMinute. Confirming stores
     * both and writes slot 10, and that time of day is used by both alarms.
     */
    private void showReminderTimePicker() {
        View userPickerView = LayoutInflater.from(this).inflate(R.layout.user_picker_02, null);
        NumberPicker userPicker01 = (NumberPicker)userPickerView.findViewById(R.id.value_picker);
        NumberPicker userPicker02 = (NumberPicker)userPickerView.findViewById(R.id.unit_picker);

        //禁止數字鍵盤彈出
        userPicker01.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker01.setWrapSelectorWheel(false);
        userPicker01.setMinValue(0);
        userPicker01.setMaxValue(23);
        userPicker01.setValue(mHour);

        //禁止數字鍵盤彈出
        userPicker02.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //循環顯示數字，false不循環。
        userPicker02.setWrapSelectorWheel(false);
        userPicker02.setMinValue(0);
        userPicker02.setMaxValue(59);
        userPicker02.setValue(mMinute);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.reminder_time));
        builder.setView(userPickerView);
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHour = userPicker01.getValue();
                mMinute = userPicker02.getValue();
                // The hour is unpadded and the minute has two digits: 9 and 5 give "9:05", the
                // form the settings observer splits on ":".
                String reminderTime = String.format(Locale.getDefault(), "%d:%02d", mHour, mMinute);

                mReminderTimeValue.setText(reminderTime);
                mSettingsList.set(10,  reminderTime);
                // Here the accessibility text gets the 24-hour string as is, whereas initView and
                // the settings observer convert it to 12-hour form.
                layoutReminderConstraintLayout4.setContentDescription(String.format(getString(R.string.notification_time_setting_description), reminderTime));
                checkPersonalSetting();
            }
        }).setNegativeButton(R.string.button_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }//end showReminderTimePicker

    /**
     * Only ever enables the save button. It compares the shown texts with their placeholders, so
     * cycle, period length and start date must each be set, while the reminder switches are
     * optional.
     */
    private void checkPersonalSetting() {

        if (mPhysiologicalCycleTextView.getText().equals("- - " + getString(R.string.day_unit)) == false
                && mPhysiologicalPeriodDayValueTextView.getText().equals("- - " + getString(R.string.day_unit)) == false
                && mLastPhysiologicalStartTimeValueTextView.getText().equals("- - - -/- -/- -") == false) {
            setSaveButtonStatus(true);
        }

    }

    /**
     * Schedules or cancels the two repeating reminders from mSettingsList and the current mHour
     * and mMinute. Each alarm starts from the stored start date, moves forward whole cycles until
     * it is not before today's midnight, then repeats every cycle length.
     */
    private void setAlarmManager() {

        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        Calendar currentCalendar = Calendar.getInstance();
        // Construct the current time for comparison
        long currentTime;

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // clear() drops the time fields, so currentTime is today at 00:00. An alarm time earlier
        // today still passes the loops below, and AlarmManager delivers a past trigger time right
        // away.
        currentCalendar.clear();
        currentCalendar.set(currentYear, currentMonth, currentDay,
                                              0, 0, 0);
        currentTime = currentCalendar.getTimeInMillis();

        // Parsed before the switch checks below, so slot 3 must hold yyyy/MM/dd and slot 1 a
        // number; their placeholders would throw NumberFormatException here.
        String[] lastPhysiologicalTime = mSettingsList.get(3).split("/");

        int lastPhysiologicalTime_year = Integer.parseInt(lastPhysiologicalTime[0]);
        int lastPhysiologicalTime_month = Integer.parseInt(lastPhysiologicalTime[1]);
        int lastPhysiologicalTime_day = Integer.parseInt(lastPhysiologicalTime[2]);
        int physiologicalCycle = Integer.parseInt(mSettingsList.get(1));

        // Both alarms target the same receiver and differ only by their extra. PendingIntent
        // identity ignores extras, so request codes 0 and 2 keep the two PendingIntents apart.
        Intent startIntent = new Intent(this, AlarmPhysiologicalTimeReceiver.class);
        startIntent.putExtra("msg", "AlarmPhysiologicalStartTimeReceiver");
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code and intent
        // before creating a new one. FLAG_IMMUTABLE stops the sender from filling in or changing
        // the intent.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The start alarm needs its switch on, a days-before value and a start date; otherwise
        // this PendingIntent is cancelled.
        if(mSettingsList.get(4).equals("1") && !mSettingsList.get(5).equals("- -") && !mSettingsList.get(3).equals("- - - -/- -/- -")) {
            Calendar startCalendar = Calendar.getInstance();
            // Construct the notification time for comparison
            startCalendar.clear();
            // The month goes back to 0-based for Calendar. Seconds are set to 0, and clear()
            // already zeroed the milliseconds.
            startCalendar.set(lastPhysiologicalTime_year, lastPhysiologicalTime_month - 1, lastPhysiologicalTime_day,
                                                                                            mHour, mMinute, 0);
            // Example: start on day 10 with 2 days before gives day 8 at the reminder time.
            // Calendar rolls back into the previous month when the day goes below 1.
            startCalendar.add(Calendar.DAY_OF_MONTH, 0 - Integer.parseInt(mSettingsList.get(5)));

            // Example with a 28-day cycle: if day 8 was 40 days ago, one step gives 12 days ago
            // and a second gives 16 days from now, which becomes the first trigger.
            while(startCalendar.getTimeInMillis() < currentTime) {
                startCalendar.add(Calendar.DAY_OF_MONTH, physiologicalCycle);
            }

            Log.d(TAG, "setAlarmManager: startTime startCalendar = " + startCalendar.getTimeInMillis());
            // Repeat once per physiological cycle
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), physiologicalCycle * (long) ONE_DAY_INMILLIS, startPendingIntent);
        }
        else {
            alarmManager.cancel(startPendingIntent);
        }

        Intent ovulationIntent = new Intent(this, AlarmPhysiologicalTimeReceiver.class);
        ovulationIntent.putExtra("msg", "AlarmOvulationTimeReceiver");
        PendingIntent ovulationPendingIntent = PendingIntent.getBroadcast(this, 2, ovulationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(mSettingsList.get(8).equals("1") && !mSettingsList.get(9).equals("- -") && !mSettingsList.get(3).equals("- - - -/- -/- -")) {
            Calendar ovulationCalendar = Calendar.getInstance();
            // Construct the notification time for comparison
            ovulationCalendar.clear();
            ovulationCalendar.set(lastPhysiologicalTime_year, lastPhysiologicalTime_month - 1, lastPhysiologicalTime_day,
                    mHour, mMinute, 0);

            // Estimates ovulation as the cycle length minus 14 days after the start date, then
            // subtracts the days-before value. With a 28-day cycle and 2 days before, the first
            // candidate is 12 days after the start date.
            ovulationCalendar.add(Calendar.DAY_OF_MONTH, physiologicalCycle);
            ovulationCalendar.add(Calendar.DAY_OF_MONTH, -14);
            ovulationCalendar.add(Calendar.DAY_OF_MONTH, 0 - Integer.parseInt(mSettingsList.get(9)));

            // Moved forward by whole cycles as for the start alarm, so it lands on the first
            // estimate that is not before today's midnight.
            while(ovulationCalendar.getTimeInMillis() < currentTime) {
                ovulationCalendar.add(Calendar.DAY_OF_MONTH, physiologicalCycle);
            }
            Log.d(TAG, "setAlarmManager: ovulationTime startCalendar = " + ovulationCalendar.getTimeInMillis());

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ovulationCalendar.getTimeInMillis(), physiologicalCycle * (long) ONE_DAY_INMILLIS, ovulationPendingIntent);
        }
        else {
            alarmManager.cancel(ovulationPendingIntent);
        }

    }

    /**
     * Confirm-only dialog with no cancel button, so dismissing it is the only way to decline, and
     * that saves nothing.
     */
    private void showAlertDialog() {

        androidx.appcompat.app.AlertDialog alertdialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.woman_alert_dialog))
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        insertWomanTrackAndInsertWomanSettings();
                    }
                }).create();
        alertdialog.show();

        // The message view exists only after show(), so its color is set afterwards.
        // android.R.id.message is the id the dialog uses for its message text.
        TextView message = (TextView)alertdialog.getWindow().findViewById(android.R.id.message);
        message.setTextColor(getResources().getColor(R.color.dailyAvgTitle));
    }

    /**
     * Save path shared by the first save and the confirmation dialog. It builds the period day
     * numbers from mYear, mMonth and mDay, finds how far back the existing tracked days run
     * without a gap, and hands both to the track write. Then it writes the settings, updates the
     * alarms and closes the screen.
     */
    private void insertWomanTrackAndInsertWomanSettings() {

        // The list is reused between saves, so it is emptied before the new days are added.
        mPhysiolocalList.clear();

        // Slot 2 must be a number here. It is written together with the period length text that
        // checkPersonalSetting requires before save is enabled.
        int physiologicalDays = Integer.parseInt(mSettingsList.get(2));

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.clear();
        lastCalendar.set(mYear, mMonth - 1, mDay, 0, 0, 0);

        // 新增最近生理時間日期, 存資料
        for(int i=0; i<physiologicalDays; i++) { // 每個日期都存一筆日期資料
            // Encodes a day as one yyyymmdd int: month 3 and day 5 add 300 + 5 to year × 10000.
            // The same form is compared with the date strings of the track rows below.
            int woman_track_date = (lastCalendar.get(Calendar.YEAR) * 10000) + (lastCalendar.get(Calendar.MONTH) + 1) * 100 + lastCalendar.get(Calendar.DAY_OF_MONTH);
            mPhysiolocalList.add(String.valueOf(woman_track_date));

            // Calendar.add carries into the next month or year, so a period that crosses a month
            // end still gets the correct day numbers.
            lastCalendar.add(Calendar.DATE, 1);
        }

        // 從選定日期往前找，只要前一天有資料就繼續往前，newDate 為連續有資料的最早日期
        boolean isHealthTrackFound = false;
        // Starts at the chosen start day and changes only if the day right before it is already
        // tracked.
        int newDate = (mYear * 10000) + mMonth * 100 + mDay;
        lastCalendar.clear();
        lastCalendar.set(mYear, mMonth - 1, mDay, 0, 0, 0);
        // Example: rows exist for days 3 and 4 and the start is day 5. The loop moves newDate to
        // day 4, then day 3, and stops when day 2 has no row, leaving newDate at day 3. With no
        // cached rows the body runs once and newDate stays the start day.
        do {
            isHealthTrackFound = false;
            lastCalendar.add(Calendar.DAY_OF_MONTH, -1);
            int woman_track_date = (lastCalendar.get(Calendar.YEAR) * 10000) + (lastCalendar.get(Calendar.MONTH) + 1) * 100 + lastCalendar.get(Calendar.DAY_OF_MONTH);
            if (mWomanTrackEntity != null) {
                for (int i = 0; i < mWomanTrackEntity.size(); i++) {
                    if (String.valueOf(woman_track_date).equals(mWomanTrackEntity.get(i).date)) {
                        newDate = woman_track_date;
                        isHealthTrackFound = true;
                        break;
                    }
                }
            }
        }while (isHealthTrackFound != false);
        Log.d(TAG, "onClick: newDate = " + newDate);

        // A non-null list, even an empty one, sends the new days through deleteWomanTrack with
        // newDate. They are inserted directly only when no emission has arrived yet.
        if(mWomanTrackEntity != null) {
            deleteWomanTrackData(String.valueOf(newDate), mPhysiolocalList);
        }
        else {
            insertWomanTrackData(mPhysiolocalList);
        }
        // Settings are written from the same list that setAlarmManager reads next, so both use the
        // values shown on screen.
        insertWomanSettingsData(mSettingsList);

        // Runs on the UI thread while the database writes may still be running on their worker
        // threads.
        setAlarmManager();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // finish() runs 300 ms later through a Handler on the current thread's looper, and the
        // worker threads are not waited for.
        handler.postDelayed(runnable, 300);
    }

}//end WomanSettingsActivity
