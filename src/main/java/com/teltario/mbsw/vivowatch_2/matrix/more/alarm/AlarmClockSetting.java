/*
 * Edits one watch alarm slot. The caller passes the slot index, hour, minute and a weekday bitmask
 * as extras, and these fill the time label and the seven day checkboxes. Tapping the time opens a
 * picker that replaces the stored calendar. Confirm rebuilds every slot's hour, minute and status
 * from UserConfigs plus this slot's new values. Depending on the API flag, the arrays go to the
 * watch directly through the BLE API with a wait listener, or through a task on the serial task
 * manager. Only after the watch reports success are the new values written to UserConfigs and the
 * activity finished with RESULT_OK.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.alarm;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetMultiAlarmClockSample;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;

import java.util.Calendar;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;

public class AlarmClockSetting extends AppCompatActivity  {

    private static final String LOG_TAG = AlarmClockSetting.class.getSimpleName();

    Button mConfirmButton, mCancelButton;
    CheckBox checkBox_S , checkBox_M , checkBox_Tu , checkBox_W , checkBox_Th , checkBox_F , checkBox_Sa;
    UserConfigs mUserConfig;
    TextView mTimeText;
    int mAlarmIndex;
    /**
     * Extras keys the caller fills in: the alarm slot index, the hour, the minute and the weekday
     * bitmask.
     */
    public static final String KEY_ALARM_INDEX      = "key_alarm_index";
    public static final String KEY_ALARM_TIME_HOUR  = "key_alarm_Time_hour";
    public static final String KEY_ALARM_TIME_MIN   = "key_alarm_Time_min";
    public static final String KEY_ALARM_WEEK_STATUS= "key_alarm_week_status";
    /**
     * Holds today's date with the alarm hour and minute, later replaced by the picker's choice.
     * When the intent has no extras it stays null, and the time label gets no click listener.
     */
    Calendar mAlarmTimeForSave;
    /**
     * Weekday bitmask received from the caller; the value actually sent is rebuilt from the
     * checkboxes by getStatusFromUI.
     */
    int mStatus;

    /**
     * Finishes with RESULT_OK. The back arrow and the cancel button finish without setting a
     * result, so the caller receives the default RESULT_CANCELED from them.
     */
    public void cancelClick(View v){
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialToolBar();
        initialView();
    }
    private void initialToolBar(){
        ActionBar aBar = getSupportActionBar();
        if(aBar != null) {
            aBar.hide();
        }
        // setStatusBarColor exists only from API 21 on, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int c = 0xFF_000000;
            getWindow().setStatusBarColor(c);
        }
        setContentView(R.layout.activity_alarm_setting);
        final ImageView BackButton = (ImageView)findViewById(R.id.back_button);
        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initialView(){
        mUserConfig = UserConfigs.getInstance(this);
        //TimePicker
        mTimeText		= ( TextView)findViewById(R.id.tvTime);
        mCancelButton	= ( Button)findViewById(R.id.cancelBtn);
        mConfirmButton	= ( Button)findViewById(R.id.confirmBtn);

        checkBox_S= (CheckBox) findViewById(R.id.checkboxSUN);
        checkBox_M= (CheckBox) findViewById(R.id.checkboxMON);
        checkBox_Tu= (CheckBox) findViewById(R.id.checkboxTUE);
        checkBox_W= (CheckBox) findViewById(R.id.checkboxWED);
        checkBox_Th= (CheckBox) findViewById(R.id.checkboxTHU);
        checkBox_F= (CheckBox) findViewById(R.id.checkboxFRI);
        checkBox_Sa= (CheckBox) findViewById(R.id.checkboxSAT);

        try{
            Bundle b = getIntent().getExtras();
            if(b != null){
                int index = b.getInt(KEY_ALARM_INDEX);
                int hour = b.getInt(KEY_ALARM_TIME_HOUR);
                int min = b.getInt(KEY_ALARM_TIME_MIN);
                int status = b.getInt(KEY_ALARM_WEEK_STATUS);
                mAlarmIndex = index;
                mStatus = status;
                mAlarmTimeForSave = Calendar.getInstance();
                int year = mAlarmTimeForSave.get(Calendar.YEAR);
                int month = mAlarmTimeForSave.get(Calendar.MONTH);
                int day = mAlarmTimeForSave.get(Calendar.DAY_OF_MONTH);
                // Clearing drops the current seconds and milliseconds, so the stored millis
                // reflect just the date, hour and minute.
                mAlarmTimeForSave.clear();
                mAlarmTimeForSave.set(year, month, day, hour, min, 0);
                mTimeText.setText(AlarmClockList.changeTimeToString(hour, min));
                mTimeText.setOnClickListener(_TimeOnClickListener);
                // Bit layout: bit 1 is Monday through bit 6 Saturday, and bit 7 is Sunday. Bit 0
                // is not read here. For example, 35 (binary 00100011) checks Monday and Friday.
                if ( ((status>>1) & 0x01) == 1) {
                    checkBox_M.setChecked(true);
                }
                if ( ((status>>2) & 0x01) == 1) {
                    checkBox_Tu.setChecked(true);
                }
                if ( ((status>>3) & 0x01) == 1) {
                    checkBox_W.setChecked(true);
                }
                if ( ((status>>4) & 0x01) == 1) {
                    checkBox_Th.setChecked(true);
                }
                if ( ((status>>5) & 0x01) == 1) {
                    checkBox_F.setChecked(true);
                }
                if ( ((status>>6) & 0x01) == 1) {
                    checkBox_Sa.setChecked(true);
                }
                if ( ((status>>7) & 0x01) == 1) {
                    checkBox_S.setChecked(true);
                }
            }
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmClockSetting.this.finish();
                }
            });

            mConfirmButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToWatchAndUpdateUI();
                }

            });
        } catch (Exception e){
            LogHelper.e(LOG_TAG, "[initialView] error =" + e.toString());
        }
    }

    // send to watch amd update UI
    private void sendToWatchAndUpdateUI(){
        //overwrite new alarm time

        final Calendar NewForSaveAlarmCalendar = mAlarmTimeForSave;
        final int NewWeekStatus = getStatusFromUI();

        // The arrays hold mAlarmIndex+1 entries, and at least MAX_ALARM_COUNT on the new-API path,
        // whose command takes that many. The other slots keep the time and status stored in
        // UserConfigs; only this slot gets the new ones.
        int[] hourOfDayArray = new int[Watch02BleAPI.getInstance().flag_newAPI ? Math.max(Watch02BleAPI.getInstance().MAX_ALARM_COUNT, mAlarmIndex+1) : mAlarmIndex+1];
        int[] minuteArray = new int[hourOfDayArray.length];
        int[] enableStateArray = new int[hourOfDayArray.length];
        for( int i = 0 ; i < hourOfDayArray.length ; i ++ ) {
            // Other slots are read from UserConfigs, and only their hour and minute are kept
            // below. Slot indexes past those stored come from whatever UserConfigs returns for
            // them.
            long timeInMillis = i == mAlarmIndex ? NewForSaveAlarmCalendar.getTimeInMillis() : mUserConfig.getAlarmTime(i);
            int status = i == mAlarmIndex ? NewWeekStatus : mUserConfig.getAlarmWeekState(i);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);

            hourOfDayArray[i] = cal.get(Calendar.HOUR_OF_DAY);
            minuteArray[i] = cal.get(Calendar.MINUTE);
            enableStateArray[i] = status;
        }

        // send to watch
        SetMultiAlarmClockSample saveAlarmTask = new SetMultiAlarmClockSample(this, hourOfDayArray,minuteArray,enableStateArray) {

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                if((boolean)result){
                    mUserConfig.setAlarmTime(NewForSaveAlarmCalendar.getTimeInMillis(), mAlarmIndex);
                    mUserConfig.setAlarmWeekState(NewWeekStatus, mAlarmIndex);
                    setResult(RESULT_OK);
                    AlarmClockSetting.this.finish();
                }else{
                    Toast.makeText(AlarmClockSetting.this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // On this path the time strings go straight to the watch. The callback dismisses the
        // dialog and, once the watch has taken the alarm, writes UserConfigs and closes the
        // activity.
        if( Watch02BleAPI.getInstance().flag_newAPI ){
            if ( hourOfDayArray == null || minuteArray == null ||
                            enableStateArray == null ){
                return ;
            }
            if ( hourOfDayArray.length != minuteArray.length ||
                            hourOfDayArray.length != enableStateArray.length ){
                return ;
            }
            String[] timeArray = new String[hourOfDayArray.length];
            for( int i = 0 ; i < hourOfDayArray.length; i ++ ){
                // The API formats each slot's hour and minute into the string form its multi-alarm
                // command expects, in the same slot order as enableStateArray.
                timeArray[i] = Watch02BleAPI.getInstance().getSetMultiAlarmClockTimeString(
                        hourOfDayArray[i], minuteArray[i]);
            }


            try {
                final CustomProgressDialog dialog = new CustomProgressDialog(this);
                dialog.show();
                dialog.setMessage(getString(R.string.progress_wait));
                Watch02BleAPI.getInstance().setMultiAlarmClock( timeArray, enableStateArray,
                        new BleWaitListener() {
                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                dialog.dismiss();
                                // Success requires three things: the API still reports running for
                                // this activity, a response bundle exists, and its result code
                                // equals the SUCCESS ordinal. Otherwise only the dialog closes and
                                // nothing is saved.
                                if( Watch02BleAPI.getInstance().isRunning(AlarmClockSetting.this) && bundle != null
                                        && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal()){
                                    mUserConfig.setAlarmTime(NewForSaveAlarmCalendar.getTimeInMillis(), mAlarmIndex);
                                    mUserConfig.setAlarmWeekState(NewWeekStatus, mAlarmIndex);
                                    setResult(RESULT_OK);
                                    AlarmClockSetting.this.finish();
                                }else{
                                }
                            }
                        } );
            }catch (Exception ex ){
            }



        }

        else {
            // The serial task manager runs the task in turn with other queued work, and
            // onPostExecute above handles the outcome.
            SerialTaskManager.getInstance().execute(saveAlarmTask);
        }
    }
    /**
     * Opens a 12-hour time picker seeded from mAlarmTimeForSave, so that field must already be set
     * when the label is tapped.
     */
    private View.OnClickListener _TimeOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            TimePickerDialog timepicker = new TimePickerDialog(AlarmClockSetting.this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view,
                                              int hourOfDay, int minute) {

                            Calendar currentCal = Calendar.getInstance();
                            Calendar selectCal = Calendar.getInstance();
                            int year = selectCal.get(Calendar.YEAR);
                            int month = selectCal.get(Calendar.MONTH);
                            int day = selectCal.get(Calendar.DAY_OF_MONTH);
                            selectCal.clear();
                            selectCal.set(year, month, day, hourOfDay, minute, 0);
                            // A time earlier than now moves to the same time tomorrow. For
                            // example, at 22:00 picking 07:30 stores tomorrow 07:30. Calendar is
                            // lenient by default, so day+1 past the month's end rolls into the
                            // next month.
                            if (currentCal.getTimeInMillis() > selectCal.getTimeInMillis()) {
                                selectCal.clear();
                                selectCal.set(year, month, day+1, hourOfDay, minute, 0);
                            }
                            mAlarmTimeForSave = selectCal;
                            mTimeText.setText(AlarmClockList.changeTimeToString(hourOfDay, minute));
                        }
                    }, mAlarmTimeForSave.get(Calendar.HOUR_OF_DAY), mAlarmTimeForSave.get(Calendar.MINUTE),false);

            timepicker.show();
        }

    };
    /**
     * Rebuilds the weekday mask with the same bit layout used when reading the extras, Monday = 2
     * up to Sunday = 128.
     */
    private int getStatusFromUI(){
        int alarmWeekState;
        alarmWeekState = 0;
        if (checkBox_M.isChecked()) {
            alarmWeekState +=2;
        }
        if (checkBox_Tu.isChecked()) {
            alarmWeekState +=4;
        }
        if (checkBox_W.isChecked()) {
            alarmWeekState +=8;
        }
        if (checkBox_Th.isChecked()) {
            alarmWeekState +=16;
        }
        if (checkBox_F.isChecked()) {
            alarmWeekState +=32;
        }
        if (checkBox_Sa.isChecked()) {
            alarmWeekState +=64;
        }
        if (checkBox_S.isChecked()) {
            alarmWeekState +=128;
        }
        // Bit 0 is always set, so the result ranges from 1 to 255. For example, Monday and Friday
        // give 2 + 32 = 34, then 35.
        alarmWeekState = alarmWeekState | 1;
        alarmWeekState = alarmWeekState & 0xff;
        return alarmWeekState;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
