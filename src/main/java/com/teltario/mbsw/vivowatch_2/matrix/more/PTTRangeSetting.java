/*
 * Android settings screen for a paired watch's background measurements: blood pressure (BP)
 * systolic and diastolic warning ranges, plus on/off switches and periods for BP, heart rate (HR)
 * and pulse O2. Each change follows the same path: look up the DeviceInfo02 record by the paired
 * watch serial number (or create one), change only the touched fields, and save it through
 * RawDataToDbController_watch02. Switch and period changes then push the HR and BP periods to the
 * watch, or, while BleStatus reports a sync, queue a BT_COMMAND_SET_BACKGROUND_MEASURE message on
 * CommandQueue instead. Fields cache the periods and ranges between lifecycle calls: onCreate
 * loads the periods and wires the listeners, and onResume reloads ranges and switch states from
 * the record and rebuilds the accessibility text.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.BackgroundMeasurementInfoActivity;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;

/**
 * Activity that caches the record's periods and warning ranges in fields; the database record is
 * read back on each resume and again before each save.
 */
public class PTTRangeSetting extends BaseActivity {

    private static final String TAG = "PTTRangeSetting";
    /**
     * BP background period in minutes. It starts at 60, is replaced in onCreate by the stored
     * period when a record exists, and is replaced by the picker on confirm. The switch and picker
     * handlers send it, or send 0 when the BP switch is off.
     */
    private int mBpParamOldValue = DEFAULT_BACKGROUND_MEASURE_VALUE;
    /**
     * HR background period in minutes, kept the same way as the BP period: default 10, loaded in
     * onCreate, changed only by the HR picker.
     */
    private int mHrMeasureValue = DEFAULT_HR_BACKGROUND_MEASURE_VALUE;
    /**
     * Type keys for showRangePicker. Only an exact match of the BP key selects the BP period; any
     * other string edits the HR period.
     */
    public static final String BP_BACKGROUND_SETTING = "bpbackgroundsetting";
    public static final String HR_BACKGROUND_SETTING = "hrbackgroundsetting";
    /**
     * Defaults used until a stored record is read. 60 is also the period the picker preselects
     * when the stored value is not one of its six choices.
     */
    public static final int DEFAULT_BACKGROUND_MEASURE_VALUE = 60;
    public static final int DEFAULT_HR_BACKGROUND_MEASURE_VALUE = 10;

    /**
     * Scroll bounds for the min and max wheels in the systolic dialog. Both wheels span 0 to 300,
     * and the wheel listeners narrow one side for a while to keep min no greater than max.
     */
    private final int BP_SYS_MIN_PICKER_MIN = 0;
    private final int BP_SYS_MIN_PICKER_MAX = 300;
    private final int BP_SYS_MAX_PICKER_MIN = 0;
    private final int BP_SYS_MAX_PICKER_MAX = 300;

    /**
     * The same 0 to 300 bounds for the diastolic dialog's wheels.
     */
    private final int BP_DIA_MIN_PICKER_MIN = 0;
    private final int BP_DIA_MIN_PICKER_MAX = 300;
    private final int BP_DIA_MAX_PICKER_MIN = 0;
    private final int BP_DIA_MAX_PICKER_MAX = 300;
    /**
     * Current warning ranges. refreshUI loads them from the record, dialog confirms overwrite
     * them, and the dialogs open at these values.
     */
    private int mBpSysMinValue = 0;
    private int mBpSysMaxValue = 0;
    private int mBpDiaMinValue = 0;
    private int mBpDiaMaxValue = 0;

    /**
     * View references assigned in onCreate. Each stays null until then, so nothing may use them
     * before setContentView and the lookups have run.
     */
    ImageView mPTTRangeHighArrow = null;
    ImageView mPTTRangeLowArrow = null;
    ImageView mPTTCheckArrow = null;
    ImageView mHrCheckArrow = null;
    ImageView mInfoView = null;

    Switch mSW_range = null;
    Switch mPttSwitch = null;
    Switch mHrSwitch = null;
    Switch mPulseO2Switch = null;
    View mPttSwitchLayout = null;

    TextView mWarningBpSysNameText = null;
    TextView mWarningBpSysRangeText = null;
    View mWarningBpSysLayout = null;

    TextView mWarningBpDiaNameText = null;
    TextView mWarningBpDiaRangeText = null;
    View mWarningBpDiaLayout = null;

    TextView mFrequencyPulseCheckText = null;
    TextView mFrequencyPulseNameText = null;
    View mFrequencyPulseLayout = null;

    View mPulseO2Layout = null;
    TextView mHrFrequencyTextView = null;
    TextView mHrNameTextView = null;

    TextView mPttIndexTitle = null;
    TextView mMemoText = null;

    /**
     * Builds the screen once. It inflates the layout, adds the info button for one model, caches
     * the views, reads the stored periods and wires the listeners. The periods are read only here;
     * refreshUI reloads ranges and switch states but not periods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below, or the lookups return null.
        setContentView(R.layout.activity_pttrange_setting);
        setTitle(getString(R.string.background_measure_textview));

        // The info button in function slot 0 opens BackgroundMeasurementInfoActivity, and only
        // when the paired watch is the VIVOWATCH_SP model.
        if (UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_SP.getModel())) {
            final PTTRangeSetting activity = this;
            setFunctionButtonEnable(0, R.drawable.ico_24_about, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BackgroundMeasurementInfoActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
        mPttIndexTitle = findViewById(R.id.textView4);
        mSW_range = findViewById(R.id.switch_range);
        mPTTRangeHighArrow = findViewById(R.id.imageView4);
        mPTTRangeLowArrow = findViewById(R.id.imageView5);
        mPttSwitch = findViewById(R.id.switch_check);
        mPTTCheckArrow = findViewById(R.id.imageView6);

        mWarningBpSysNameText = findViewById(R.id.bp_sys_name);
        mWarningBpSysRangeText = findViewById(R.id.bp_sys_value);
        mWarningBpSysLayout = findViewById(R.id.cl_sys);

        mWarningBpDiaNameText = findViewById(R.id.bp_dia_name);
        mWarningBpDiaRangeText = findViewById(R.id.bp_dia_value);
        mWarningBpDiaLayout = findViewById(R.id.cl_dia);

        mFrequencyPulseCheckText = findViewById(R.id.freq_check_value);
        mFrequencyPulseNameText = findViewById(R.id.freq_check_name);
        mFrequencyPulseLayout = findViewById(R.id.cl_freq_check);
        mHrSwitch = findViewById(R.id.heartrate_switch_check);
        mHrFrequencyTextView = findViewById(R.id.heartrate_freq_check_value);
        mHrNameTextView = findViewById(R.id.heartrate_freq_check_name);
        mHrCheckArrow = findViewById(R.id.heartrate_down_imageview);
        mPulseO2Switch = findViewById(R.id.o2_switch_check);
        mPttSwitchLayout = findViewById(R.id.cl_switch_check);
        mPulseO2Layout = findViewById(R.id.cl_o2_switch_check);
        mPulseO2Switch.setFocusable(false);
        mMemoText = findViewById(R.id.tv_memo);
        mInfoView = findViewById(R.id.setting_button);

        // Reads the record for the paired watch's serial number. Without a record, the 60 and 10
        // minute defaults stay in place.
        UserConfigs mUserConfigs = UserConfigs.getInstance();
        DailyDataRepository em = new DailyDataRepository(this);
        DeviceInfo02 deviceInfo = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        if(deviceInfo!=null){
            mBpParamOldValue = deviceInfo.getBpMeasurementPeriod();
            mHrMeasureValue = deviceInfo.getHrMeasurementPeriod();

        }
        // The range switch only styles the two range rows: enabled with white text and arrows when
        // on, disabled and gray when off. Nothing in this listener saves its state.
        mSW_range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWarningBpSysRangeText.setEnabled(true);
                    mWarningBpDiaRangeText.setEnabled(true);
                    mWarningBpSysLayout.setEnabled(true);
                    mWarningBpDiaLayout.setEnabled(true);
                    mWarningBpSysNameText.setTextColor(getResources().getColor(R.color.white));
                    mWarningBpSysRangeText.setTextColor(getResources().getColor(R.color.white));
                    mWarningBpDiaNameText.setTextColor(getResources().getColor(R.color.white));
                    mWarningBpDiaRangeText.setTextColor(getResources().getColor(R.color.white));
                    mPTTRangeHighArrow.setColorFilter(getResources().getColor(R.color.white));
                    mPTTRangeLowArrow.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    mWarningBpSysRangeText.setEnabled(false);
                    mWarningBpDiaRangeText.setEnabled(false);
                    mWarningBpSysLayout.setEnabled(false);
                    mWarningBpDiaLayout.setEnabled(false);
                    mWarningBpSysNameText.setTextColor(getResources().getColor(R.color.gray));
                    mWarningBpSysRangeText.setTextColor(getResources().getColor(R.color.gray));
                    mWarningBpDiaNameText.setTextColor(getResources().getColor(R.color.gray));
                    mWarningBpDiaRangeText.setTextColor(getResources().getColor(R.color.gray));
                    mPTTRangeHighArrow.setColorFilter(getResources().getColor(R.color.gray));
                    mPTTRangeLowArrow.setColorFilter(getResources().getColor(R.color.gray));
                }
            }
        });
        // The O2 switch is hidden for the watch model id "HC-A04" and shown for all other models.
        // updatePulseO2View separately hides the whole O2 row for VIVOWATCH_BP.
        if (mUserConfigs.getPairedWatchModelId().equals("HC-A04")){
            mPulseO2Switch.setVisibility(View.GONE);
        }else
            mPulseO2Switch.setVisibility(View.VISIBLE);
        // Listeners are attached last, after all views are found. By the time refreshUI runs in
        // onResume, the switch listeners are already in place.
        initListener();
    }

    /**
     * Runs on each resume. The memo text and the O2 row are hidden together for the VIVOWATCH_BP
     * model and shown for every other model.
     */
    private void updatePulseO2View(){
        UserConfigs userConfigs = UserConfigs.getInstance();
        if(userConfigs.getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel())){
            mMemoText.setVisibility(View.GONE);
            mPulseO2Layout.setVisibility(View.GONE);
        }else {
            mMemoText.setVisibility(View.VISIBLE);
            mPulseO2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls clsCommand on the shared BleTransfer each time the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BleTransfer.getInstance().clsCommand();
    }

    /**
     * After the activity is destroyed, detaches the listeners set by initListener and the row
     * click listeners set by setContentDescription.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeListener();
    }

    /**
     * Order matters here. refreshUI first puts the stored ranges and switch states into the views,
     * then setContentDescription reads those texts and states into the spoken descriptions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // initListener has already run, so each setChecked in refreshUI whose stored value differs
        // from the switch's current state fires that switch's listener. That listener saves the
        // record and sends the periods again.
        refreshUI();
        setContentDescription();
        updatePulseO2View();
    }

    /**
     * Builds accessibility descriptions by joining string resources with current values. For
     * example, the systolic row reads its title, then the "90 - 140" range text, then the input
     * field suffix. It is called from onResume and from each switch listener, so the on/off
     * wording follows the switch.
     */
    private void setContentDescription(){
        mPttIndexTitle.setContentDescription(getString(R.string.warnging_range_textview)+getString(R.string.title_description));
        mWarningBpSysLayout.setContentDescription(getString(R.string.handwriting_item_systolic)+mWarningBpSysRangeText.getText()+getString(R.string.input_field_description));
        mWarningBpDiaLayout.setContentDescription(getString(R.string.handwriting_item_diastolic)+mWarningBpDiaRangeText.getText()+getString(R.string.input_field_description));
        String pttStat = getString(R.string.switch_off_description);
        if (mPttSwitch.isChecked()){
            pttStat = getString(R.string.switch_on_description);
        }
        mPttSwitchLayout.setContentDescription(getString(R.string.device_details_ptt_check_desc)+pttStat+getString(R.string.switch_description));
        // Tapping the whole PTT row toggles the switch, which runs its check listener as if the
        // switch itself had been tapped. Each call of this method replaces the previous row
        // listener.
        mPttSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPttSwitch.toggle();
            }
        });
        // The frequency description reads mBpParamOldValue, so it matches the last BP period
        // loaded or confirmed.
        mFrequencyPulseLayout.setContentDescription(getString(R.string.device_details_ptt_check_name)+mBpParamOldValue+getString(R.string.more_background_measure_picker_unit_minute)+getString(R.string.button_description));
        String bgMeasureSwitch = getString(R.string.switch_off_description);
        if (mPulseO2Switch.isChecked()){
            bgMeasureSwitch = getString(R.string.switch_on_description);
        }
        mPulseO2Layout.setContentDescription(getString(R.string.background_pulseo2_title)+bgMeasureSwitch+getString(R.string.switch_description));
        // The same row-to-switch toggle, for the pulse O2 row.
        mPulseO2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPulseO2Switch.toggle();
            }
        });
        mMemoText.setContentDescription(getString(R.string.more_background_measure_note)+getString(R.string.content_description));
        mInfoView.setContentDescription(getString(R.string.background_measurement_description));
    }

    /**
     * Wires the row clicks to the three dialogs, and the three measurement switches to
     * save-and-send handlers. All the handlers share the read-or-create record step and the sync
     * check before talking to the watch.
     */
    private void initListener() {
        mWarningBpSysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningBloodPressureSysPickerDialog();
            }
        });

        mWarningBpDiaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningBloodPressureDiaPickerDialog();
            }
        });

        // Both period rows open the same picker; the key passed decides whether the BP or the HR
        // period is edited.
        mFrequencyPulseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangePicker(BP_BACKGROUND_SETTING);
            }
        });

        // For HR the click listener sits on the value text itself rather than on a row layout.
        mHrFrequencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangePicker(HR_BACKGROUND_SETTING);
            }
        });

        // BP switch handler. It styles the frequency row, records the switch as 1 or 0, saves the
        // record and sends both periods. Example: BP on with period 60, and a stored HR switch of
        // 1 with period 10, sends setBgMeasurePeriod(10, 60); turning BP off then sends (10, 0).
        mPttSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFrequencyPulseCheckText.setEnabled(isChecked);
                mFrequencyPulseCheckText.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.gray));
                mFrequencyPulseNameText.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.gray));
                mPTTCheckArrow.setColorFilter(getResources().getColor(!isChecked ? R.color.gray : R.color.white));

                UserConfigs mUserConfigs = UserConfigs.getInstance();
                DailyDataRepository em = new DailyDataRepository(PTTRangeSetting.this);
                DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                // A new record starts from the period currently held in Watch02BleAPI's
                // BgBpMeasurePeriod; an existing record takes the screen's cached period.
                if (deviceInfo02 == null) {
                    deviceInfo02 = new DeviceInfo02();
                    deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    deviceInfo02.setBpMeasurementSwitch(isChecked ? 1 : 0);
                    deviceInfo02.setBpMeasurementPeriod(Watch02BleAPI.getInstance().BgBpMeasurePeriod);
                } else {
                    deviceInfo02.setBpMeasurementSwitch(isChecked ? 1 : 0);
                    deviceInfo02.setBpMeasurementPeriod(mBpParamOldValue);
                }
                // MAC address, model id and priority 0 are written whichever branch built the
                // record.
                deviceInfo02.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                deviceInfo02.setModelId(mUserConfigs.getPairedWatchModelId());
                deviceInfo02.setPriority(0);
                // The record is saved before the watch is contacted, so the stored switch is kept
                // whether the send runs now or is queued.
                RawDataToDbController_watch02.instance().saveDeviceDataToDb(PTTRangeSetting.this, deviceInfo02);

                // The first argument of setBgMeasurePeriod is the HR period and the second the BP
                // period. 0 is sent as the BP period when this switch is off.
                int measureValue = isChecked ? mBpParamOldValue : 0;
                // The HR switch is read from the record just saved. A record created above
                // therefore carries whatever HR switch value a new DeviceInfo02 starts with.
                int bgHrValue = deviceInfo02.getHrMeasurementSwitch()>0? mHrMeasureValue:0;
                // While a BLE sync runs, the direct call is skipped and a
                // BT_COMMAND_SET_BACKGROUND_MEASURE message is queued on CommandQueue instead.
                if (!BleStatus.getInstance().isBleSyncing()) {
                    Watch02BleAPI.getInstance().setBgMeasurePeriod(bgHrValue, measureValue, new BleWaitListener() {
                        @Override
                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                            // The callback returns early when isRunning reports that this activity
                            // is no longer running. Otherwise the UserConfigs BP flag is updated
                            // only when Result_SetDeviceParams reports success.
                            if (!Watch02BleAPI.getInstance().isRunning(PTTRangeSetting.this)) {
                                return;
                            }

                            if (Watch02BleAPI.getInstance().Result_SetDeviceParams) {
                                Log.v(TAG, "mPttSwitch success set");
                                mUserConfigs.setBackgroundMeasureSwitch_BP(isChecked);
                            }
                        }
                    });
                } else {
                    // In the sync path the UserConfigs flag is set right away, before the queued
                    // command runs, rather than after a result.
                    mUserConfigs.setBackgroundMeasureSwitch_BP(isChecked);
                    CommandMessage msg = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE);
                    CommandQueue.getInstance().add(msg);
                }
                // Rebuilds the descriptions so the PTT row announces the new on/off state.
                setContentDescription();
            }
        });

        // HR switch handler, the mirror of the BP one: the HR period is sent when checked, and the
        // BP period only when the stored BP switch is above 0. Example: HR on with period 10, and
        // BP stored off, sends setBgMeasurePeriod(10, 0).
        mHrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHrFrequencyTextView.setEnabled(isChecked);
                mHrFrequencyTextView.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.gray));
                mHrNameTextView.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.gray));
                mHrCheckArrow.setColorFilter(getResources().getColor(!isChecked ? R.color.gray : R.color.white));

                UserConfigs mUserConfigs = UserConfigs.getInstance();
                DailyDataRepository em = new DailyDataRepository(PTTRangeSetting.this);
                DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                if (deviceInfo02 == null) {
                    deviceInfo02 = new DeviceInfo02();
                    deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    deviceInfo02.setHrMeasurementSwitch(isChecked ? 1 : 0);
                    // A new record takes BgHrMeasurePeriod from Watch02BleAPI; an existing one
                    // takes the cached HR period.
                    deviceInfo02.setHrMeasurementPeriod(Watch02BleAPI.getInstance().BgHrMeasurePeriod);
                } else {
                    deviceInfo02.setHrMeasurementSwitch(isChecked ? 1 : 0);
                    deviceInfo02.setHrMeasurementPeriod(mHrMeasureValue);
                }
                deviceInfo02.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                deviceInfo02.setModelId(mUserConfigs.getPairedWatchModelId());
                deviceInfo02.setPriority(0);
                // Saved before sending, as in the BP handler.
                RawDataToDbController_watch02.instance().saveDeviceDataToDb(PTTRangeSetting.this, deviceInfo02);

                int bgHrValue = isChecked ? mHrMeasureValue : 0;
                int bgBpValue = deviceInfo02.getBpMeasurementSwitch()>0? mBpParamOldValue:0;
                if (!BleStatus.getInstance().isBleSyncing()) {
                    Watch02BleAPI.getInstance().setBgMeasurePeriod(bgHrValue, bgBpValue, new BleWaitListener() {
                        @Override
                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                            if (!Watch02BleAPI.getInstance().isRunning(PTTRangeSetting.this)) {
                                return;
                            }

                            // On success only a log line is written.
                            if (Watch02BleAPI.getInstance().Result_SetDeviceParams) {
                                Log.v(TAG, "mHrSwitch success set");
                            }
                        }
                    });
                } else {
                    // Queued while syncing, as in the BP handler. This branch changes no
                    // UserConfigs flag.
                    CommandMessage msg = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE);
                    CommandQueue.getInstance().add(msg);
                }
                setContentDescription();
            }
        });

        // Pulse O2 switch handler. It saves the O2 switch and period on the record, then resends
        // the HR and BP periods, each gated by its stored switch. Example: O2 on, with BP stored 1
        // at period 60 and HR stored 0, sends setBgMeasurePeriod(0, 60).
        mPulseO2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pulse O2 uses a fixed 5-minute period when enabled
                int measureValue = isChecked ? 5 : 0;
                UserConfigs mUserConfigs = UserConfigs.getInstance();
                DailyDataRepository em = new DailyDataRepository(PTTRangeSetting.this);
                DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                if (deviceInfo02 == null) {
                    deviceInfo02 = new DeviceInfo02();
                    deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    deviceInfo02.setO2MeasurementSwitch(isChecked ? 1 : 0);
                    // In the new-record branch the period is 5 whatever the switch state. In the
                    // existing-record branch it follows measureValue: 5 when on, 0 when off.
                    deviceInfo02.setO2MeasurementPeriod(5);
                } else {
                    deviceInfo02.setO2MeasurementSwitch(isChecked ? 1 : 0);
                    deviceInfo02.setO2MeasurementPeriod(measureValue);
                }
                deviceInfo02.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                deviceInfo02.setModelId(mUserConfigs.getPairedWatchModelId());
                deviceInfo02.setPriority(0);
                RawDataToDbController_watch02.instance().saveDeviceDataToDb(PTTRangeSetting.this, deviceInfo02);

                // These values come from the record just saved, so they reflect the BP and HR
                // switches as stored rather than as shown on screen.
                int bpValue = deviceInfo02.getBpMeasurementSwitch()>0? mBpParamOldValue:0;
                int hrValue = deviceInfo02.getHrMeasurementSwitch()>0? mHrMeasureValue:0;

                if (!BleStatus.getInstance().isBleSyncing()) {
                    Watch02BleAPI.getInstance().setBgMeasurePeriod(hrValue, bpValue, new BleWaitListener() {
                        @Override
                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                            if (!Watch02BleAPI.getInstance().isRunning(PTTRangeSetting.this)) {
                                return;
                            }

                            if (Watch02BleAPI.getInstance().Result_SetDeviceParams) {
                                Log.v(TAG, "mPulseO2Switch success set");
                            }
                        }
                    });
                } else {
                    CommandMessage msg = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE);
                    CommandQueue.getInstance().add(msg);
                }
                setContentDescription();
            }
        });

    }


    /**
     * Clears the click listeners on the rows and the period text, and the check listeners on the
     * three measurement switches.
     */
    private void removeListener() {
        mWarningBpSysLayout.setOnClickListener(null);
        mWarningBpDiaLayout.setOnClickListener(null);
        mFrequencyPulseLayout.setOnClickListener(null);
        mPttSwitchLayout.setOnClickListener(null);
        mPulseO2Layout.setOnClickListener(null);
        mHrFrequencyTextView.setOnClickListener(null);
        mPttSwitch.setOnCheckedChangeListener(null);
        mHrSwitch.setOnCheckedChangeListener(null);
        mPulseO2Switch.setOnCheckedChangeListener(null);
    }

    /**
     * Reloads the device record and pushes its ranges and switch states into the views. When no
     * record exists, a blank DeviceInfo02 is used only for display and is not saved here.
     */
    private void refreshUI() {
        UserConfigs mUserConfigs = UserConfigs.getInstance();
        DailyDataRepository em = new DailyDataRepository(this);
        DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        if (deviceInfo02 == null) deviceInfo02 = new DeviceInfo02();

        mBpSysMaxValue = deviceInfo02.getBpSysRangeMax();
        mBpSysMinValue = deviceInfo02.getBpSysRangeMin();
        mBpDiaMaxValue = deviceInfo02.getBpDiaRangeMax();
        mBpDiaMinValue = deviceInfo02.getBpDiaRangeMin();

        // Ranges are shown as "min - max"; for example, min 90 and max 140 give "90 - 140".
        mWarningBpSysRangeText.setText(mBpSysMinValue + " - " + mBpSysMaxValue);
        mWarningBpDiaRangeText.setText(mBpDiaMinValue + " - " + mBpDiaMaxValue);

        // A switch is checked only when its stored value is exactly 1; any other value shows it
        // off.
        mPttSwitch.setChecked(deviceInfo02.getBpMeasurementSwitch() == 1);
        mHrSwitch.setChecked(deviceInfo02.getHrMeasurementSwitch() == 1);
        mPulseO2Switch.setChecked(deviceInfo02.getO2MeasurementSwitch() == 1);

        // The period texts come from the cached fields, not from the record just read. They show
        // what onCreate loaded or what the picker last confirmed.
        mFrequencyPulseCheckText.setText(mBpParamOldValue + " " + getString(R.string.more_background_measure_picker_unit_minute));
        // The enabled state and colors repeat the switch listeners' styling. Without this, the
        // rows would keep stale styling whenever setChecked leaves the state unchanged and no
        // listener fires.
        mFrequencyPulseCheckText.setEnabled(mPttSwitch.isChecked());
        mFrequencyPulseCheckText.setTextColor(getResources().getColor(mPttSwitch.isChecked() ? R.color.white : R.color.gray));
        mFrequencyPulseNameText.setTextColor(getResources().getColor(mPttSwitch.isChecked() ? R.color.white : R.color.gray));
        mPTTCheckArrow.setColorFilter(getResources().getColor(!mPttSwitch.isChecked() ? R.color.gray : R.color.white));

        mHrFrequencyTextView.setText(mHrMeasureValue + " " + getString(R.string.more_background_measure_picker_unit_minute));
        mHrFrequencyTextView.setEnabled(mHrSwitch.isChecked());
        mHrFrequencyTextView.setTextColor(getResources().getColor(mHrSwitch.isChecked() ? R.color.white : R.color.gray));
        mHrNameTextView.setTextColor(getResources().getColor(mHrSwitch.isChecked() ? R.color.white : R.color.gray));
        mHrCheckArrow.setColorFilter(getResources().getColor(!mHrSwitch.isChecked() ? R.color.gray : R.color.white));
    }

    /**
     * Shows a two-wheel dialog for the systolic warning range. Confirm saves the pair to the
     * device record and updates the range text; Cancel changes nothing. Nothing is sent to the
     * watch from this dialog.
     */
    private void showWarningBloodPressureSysPickerDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.user_picker_03, null);
            final NumberPicker minValuePicker = (NumberPicker) view.findViewById(R.id.min_value_picker);
            final NumberPicker maxValuePicker = (NumberPicker) view.findViewById(R.id.max_value_picker);

            // Blocking descendant focus keeps each picker's inner text field from taking focus, so
            // values change by scrolling. Turning off wrapping makes scrolling stop at 0 and 300.
            minValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            maxValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            minValuePicker.setWrapSelectorWheel(false);
            maxValuePicker.setWrapSelectorWheel(false);

            minValuePicker.setMinValue(BP_SYS_MIN_PICKER_MIN);
            minValuePicker.setMaxValue(BP_SYS_MIN_PICKER_MAX);
            maxValuePicker.setMinValue(BP_SYS_MAX_PICKER_MIN);
            maxValuePicker.setMaxValue(BP_SYS_MAX_PICKER_MAX);

            int currentMinValue = mBpSysMinValue;
            int currentMaxValue = mBpSysMaxValue;

            // Out-of-range stored values fall back to the middle of the picker
            if (currentMaxValue < 0 || BP_SYS_MAX_PICKER_MAX < currentMaxValue) currentMaxValue = 150;
            if (currentMinValue < 0 || BP_SYS_MAX_PICKER_MAX < currentMinValue) currentMinValue = 150;

            minValuePicker.setValue(currentMinValue);
            maxValuePicker.setValue(currentMaxValue);

            // Keeps min no greater than max while scrolling. Example: with max at 120, scrolling
            // min to 130 raises the max wheel's lower bound to 130 and moves its value there;
            // scrolling min back to 100 restores the 0 to 300 bounds.
            minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal > maxValuePicker.getValue()) {
                        maxValuePicker.setMinValue(newVal);
                        maxValuePicker.setValue(newVal);
                    } else {
                        maxValuePicker.setMinValue(BP_SYS_MAX_PICKER_MIN);
                        maxValuePicker.setMaxValue(BP_SYS_MAX_PICKER_MAX);
                    }
                }
            });

            // The mirror case for the max wheel. Example: with min at 130, scrolling max to 120
            // lowers the min wheel's upper bound to 120 and moves min to 120; otherwise both
            // bounds reset to 0 to 300.
            maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal < minValuePicker.getValue()) {
                        minValuePicker.setMaxValue(newVal);
                        minValuePicker.setValue(newVal);
                    } else {
                        minValuePicker.setMinValue(BP_SYS_MIN_PICKER_MIN);
                        minValuePicker.setMaxValue(BP_SYS_MIN_PICKER_MAX);
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            // On confirm the values are read from the wheels, so the min-to-max order kept by the
            // listeners is what gets saved.
            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UserConfigs mUserConfigs = UserConfigs.getInstance();
                    mBpSysMinValue = minValuePicker.getValue();
                    mBpSysMaxValue = maxValuePicker.getValue();

                    // The record is looked up fresh, so the other fields it already holds are kept
                    // and only the two systolic bounds change.
                    DailyDataRepository em = new DailyDataRepository(getApplicationContext());
                    DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    if(deviceInfo02 == null) {
                        deviceInfo02 = new DeviceInfo02();
                        deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    }
                    deviceInfo02.setBpSysRangeMax(mBpSysMaxValue);
                    deviceInfo02.setBpSysRangeMin(mBpSysMinValue);
                    RawDataToDbController_watch02.instance().saveDeviceDataToDb(getApplicationContext(), deviceInfo02);

                    String BpSysValueRangeText = mBpSysMinValue + " - " + mBpSysMaxValue;
                    mWarningBpSysRangeText.setText(BpSysValueRangeText);
                }
            }).setNegativeButton(R.string.button_cancel, null);

            // The built dialog is not kept, so each tap builds a fresh one from the cached values.
            builder.show();

        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged, and no dialog appears.
            Log.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + e.toString());
        }
    }

    /**
     * Same dialog and flow as the systolic one, but using the diastolic bounds and fields and
     * writing the diastolic range to the record.
     */
    private void showWarningBloodPressureDiaPickerDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.user_picker_03, null);
            final NumberPicker minValuePicker = view.findViewById(R.id.min_value_picker);
            final NumberPicker maxValuePicker = view.findViewById(R.id.max_value_picker);

            minValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            maxValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            minValuePicker.setWrapSelectorWheel(false);
            maxValuePicker.setWrapSelectorWheel(false);

            minValuePicker.setMinValue(BP_DIA_MIN_PICKER_MIN);
            minValuePicker.setMaxValue(BP_DIA_MIN_PICKER_MAX);
            maxValuePicker.setMinValue(BP_DIA_MAX_PICKER_MIN);
            maxValuePicker.setMaxValue(BP_DIA_MAX_PICKER_MAX);

            int currentMinValue = mBpDiaMinValue;
            int currentMaxValue = mBpDiaMaxValue;

            // Example: a stored max of -1 or 400 opens the max wheel at 150.
            if (currentMaxValue < 0 || BP_DIA_MAX_PICKER_MAX < currentMaxValue) currentMaxValue = 150;
            if (currentMinValue < 0 || BP_DIA_MAX_PICKER_MAX < currentMinValue) currentMinValue = 150;

            minValuePicker.setValue(currentMinValue);
            maxValuePicker.setValue(currentMaxValue);

            // Same min-to-max coupling as the systolic dialog, using the diastolic bounds.
            minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal > maxValuePicker.getValue()) {
                        maxValuePicker.setMinValue(newVal);
                        maxValuePicker.setValue(newVal);
                    } else {
                        maxValuePicker.setMinValue(BP_DIA_MAX_PICKER_MIN);
                        maxValuePicker.setMaxValue(BP_DIA_MAX_PICKER_MAX);
                    }
                }
            });

            maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal < minValuePicker.getValue()) {
                        minValuePicker.setMaxValue(newVal);
                        minValuePicker.setValue(newVal);
                    } else {
                        minValuePicker.setMinValue(BP_DIA_MIN_PICKER_MIN);
                        minValuePicker.setMaxValue(BP_DIA_MIN_PICKER_MAX);
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            // Saves the confirmed diastolic pair; for example, min 60 and max 90 are shown as "60
            // - 90".
            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UserConfigs mUserConfigs = UserConfigs.getInstance();
                    mBpDiaMinValue = minValuePicker.getValue();
                    mBpDiaMaxValue = maxValuePicker.getValue();

                    DailyDataRepository em = new DailyDataRepository(getApplicationContext());
                    DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    if(deviceInfo02 == null) {
                        deviceInfo02 = new DeviceInfo02();
                        deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    }
                    deviceInfo02.setBpDiaRangeMax(mBpDiaMaxValue);
                    deviceInfo02.setBpDiaRangeMin(mBpDiaMinValue);
                    RawDataToDbController_watch02.instance().saveDeviceDataToDb(getApplicationContext(), deviceInfo02);

                    String BpDiaValueRangeText = mBpDiaMinValue + " - " + mBpDiaMaxValue;
                    mWarningBpDiaRangeText.setText(BpDiaValueRangeText);
                }
            }).setNegativeButton(R.string.button_cancel, null);

            builder.show();
        } catch (Exception e) {
            // Failures are logged, and the stored range is left unchanged.
            Log.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + e.toString());
        }
    }

    /**
     * Single-wheel period picker shared by BP and HR. It maps the six allowed minute values to
     * wheel indexes and preselects the current period. On confirm it updates the cached period and
     * its label, saves it on the record and sends both periods.
     */
    private void showRangePicker(final String type) {
        try {
            final PTTRangeSetting mActivity = this;
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.user_picker_01, null);
            final NumberPicker valuePicker = (NumberPicker) view.findViewById(R.id.number_picker);
            TextView unitText = (TextView) view.findViewById(R.id.unit_text);

            valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            valuePicker.setWrapSelectorWheel(false);

            // The wheel holds indexes 0 to 5 and shows these strings, so index 3 means 30 minutes.
            // The same array turns the index back into minutes on confirm.
            final String[] pickerValueArray = {"5", "10", "15", "30", "60", "120"};
            valuePicker.setDisplayedValues(pickerValueArray);
            valuePicker.setMinValue(0);
            valuePicker.setMaxValue(pickerValueArray.length-1);
            unitText.setText(" " + getString(R.string.more_background_measure_picker_unit_minute));

            // Any type other than the BP key reads the HR period.
            int mParamValue = type.equals(BP_BACKGROUND_SETTING)?mBpParamOldValue:mHrMeasureValue;

            // Translates minutes to a wheel index. Any other stored value, such as 0 or 45, opens
            // at index 4, which shows 60.
            switch (mParamValue) {
                case 5:
                    valuePicker.setValue(0);
                    break;
                case 10:
                    valuePicker.setValue(1);
                    break;
                case 15:
                    valuePicker.setValue(2);
                    break;
                case 30:
                    valuePicker.setValue(3);
                    break;
                case 60:
                    valuePicker.setValue(4);
                    break;
                case 120:
                    valuePicker.setValue(5);
                    break;
                default:
                    valuePicker.setValue(4);
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The index is looked up in the same array used for display; for example,
                    // index 5 gives "120".
                    final String valueText = (pickerValueArray.length > valuePicker.getValue()) ? pickerValueArray[valuePicker.getValue()] : "--";
                    int bpValue;
                    int hrValue;
                    UserConfigs mUserConfigs = UserConfigs.getInstance();
                    // Only the chosen period's cache field and label change. The other period
                    // keeps its cached value, so both can be sent together.
                    if(type.equals(BP_BACKGROUND_SETTING)){
                        mBpParamOldValue = Integer.valueOf(valueText);
                        bpValue = Integer.valueOf(valueText);
                        hrValue = mHrMeasureValue;
                        mFrequencyPulseCheckText.setText(valueText + " " +mActivity.getString(R.string.more_background_measure_picker_unit_minute));
                    }else{
                        bpValue = mBpParamOldValue;
                        mHrMeasureValue = Integer.valueOf(valueText);
                        hrValue = Integer.valueOf(valueText);
                        mHrFrequencyTextView.setText(valueText + " " +mActivity.getString(R.string.more_background_measure_picker_unit_minute));
                    }

                    // Looks the record up again or creates it, then writes only the chosen period;
                    // both branches set the same field.
                    DailyDataRepository em = new DailyDataRepository(mActivity);
                    DeviceInfo02 deviceInfo02 = em.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    if (deviceInfo02 == null) {
                        deviceInfo02 = new DeviceInfo02();
                        deviceInfo02.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                        if(type.equals(BP_BACKGROUND_SETTING))
                            deviceInfo02.setBpMeasurementPeriod(bpValue);
                        else
                            deviceInfo02.setHrMeasurementPeriod(hrValue);
                    } else {
                        if(type.equals(BP_BACKGROUND_SETTING))
                            deviceInfo02.setBpMeasurementPeriod(bpValue);
                        else
                            deviceInfo02.setHrMeasurementPeriod(hrValue);
                    }
                    // Stamped on every save from this picker, as in the switch handlers.
                    deviceInfo02.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                    deviceInfo02.setModelId(mUserConfigs.getPairedWatchModelId());
                    deviceInfo02.setPriority(0);
                    RawDataToDbController_watch02.instance().saveDeviceDataToDb(mActivity, deviceInfo02);

                    // Both periods are sent from the fields, each 0 when its stored switch is off.
                    // A period picked while its switch is off is therefore only saved.
                    if (!BleStatus.getInstance().isBleSyncing()) {
                        // Example: BP picked at 30, with BP switch stored 1, HR switch stored 1
                        // and HR period 10, sends setBgMeasurePeriod(10, 30).
                        Watch02BleAPI.getInstance().setBgMeasurePeriod(deviceInfo02.getHrMeasurementSwitch()>0? hrValue:0, deviceInfo02.getBpMeasurementSwitch()>0? bpValue:0, new BleWaitListener() {
                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                // Returns early once isRunning reports that the screen is gone; a
                                // successful result is only logged.
                                if (!Watch02BleAPI.getInstance().isRunning(mActivity)) {
                                    return;
                                }

                                if (Watch02BleAPI.getInstance().Result_SetDeviceParams) {
                                    Log.v(TAG, "showRangePicker success set");
                                }
                            }
                        });
                    } else {
                        // During a sync, this uses the same queued command as the switch handlers.
                        CommandMessage msg = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE);
                        CommandQueue.getInstance().add(msg);
                    }
                }
            }).setNegativeButton(R.string.button_cancel, null);

            builder.show();
        } catch (Exception e) {
            Log.e(TAG, "[showRangePicker] ex: " + e.toString());
        }
    }

}
