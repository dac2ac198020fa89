/*
 * Shows one paired watch, chosen by the serial number in the launching intent, and lets the user
 * change its settings. onCreate gets a DeviceSyncher for that serial and ties it to this
 * activity's lifecycle. It then registers on EventBus and binds BleService. onResume asks the
 * syncher to sync, and the DeviceConfigureEvent results arrive on the main thread to redraw
 * status, battery, language, version and which setting rows appear. The setting rows work only
 * when the device is primary and Bluetooth is connected; otherwise a mask swallows touches.
 * mBleService is filled in later by the service connection, so it is null until binding completes.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureLanguage;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.UnpairDeviceActivity;
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity;
import com.teltario.mbsw.vivowatch_2.matrix.WorldClockActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceConfigureEvent;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceState;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceSyncher;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.CalibrationV2;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.view.AlarmSetting;
import com.teltario.mbsw.vivowatch_2.view.SetFaceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailActivity
        extends AppCompatActivity
        implements View.OnClickListener, ServiceConnection {

    /**
     * Intent extra key for the serial number of the device to show. If it is missing or empty,
     * onCreate finishes the activity at once.
     */
    public static final String SELECT_DEVICE_SERIAL_NUMBER = "com.teltario.mbsw.vivowatch_2.extra.serialnumber";

    /**
     * Request code for the unpair screen. onActivityResult matches it to decide whether to close
     * this activity.
     */
    private static final int REQUEST_CODE_UNPAIR = 1;
    private static final String TAG = "DeviceDetailActivity";


    /**
     * Per-device syncher. It is assigned only after the serial check passes, so it stays null when
     * onCreate finishes early. onDestroy relies on that to tell whether the service was bound.
     */
    private DeviceSyncher mDeviceSyncher;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It is handed as is to
     * gattConnect and cancelConnect, so those calls can get null before binding completes or after
     * the service drops.
     */
    private BleService mBleService;
    /**
     * Language names from the most recent language dialog. handleLanguageItem indexes it with the
     * dialog's chosen position, so it must be the same array the dialog showed.
     */
    private String[] m_Languages;
    /**
     * mProgress blocks the screen while a language change is pending. mWaitConnectProgress shows
     * while a GATT connect is under way and closes on the serial-number event or on Back.
     */
    private CustomProgressDialog mProgress, mWaitConnectProgress;

    //***************************
    //Application LifeCycle Start
    //***************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");

        // 1. Set serial number from extra data attach on intent.
        String serialNumber = getSerialNumber(getIntent());
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(serialNumber)) {
            Log.e(TAG, "Cannot recognize which device to display.");
            // The return skips all setup below. mDeviceSyncher stays null, and the service is
            // never bound.
            finish();
            return;
        } else {
            Log.d(TAG, "Serial number: " + serialNumber);
        }

        // 2. Initialize
        mDeviceSyncher = DeviceSyncher.getInstance(serialNumber, getLifecycle(), this);
        // Registers the syncher as an observer of this activity's lifecycle, so its lifecycle
        // callbacks follow the activity's.
        getLifecycle().addObserver(mDeviceSyncher);
        // initView sets the layout first. setContentDescription looks up views in that layout, so
        // it must run after.
        initView();
        setContentDescription();

        // 3. Register Event
        EventBus.getDefault().register(this);

        // 4. Bind service
        Intent intent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binding is asynchronous, so
        // mBleService is only set later in onServiceConnected.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs each time the screen comes to the foreground, so changes made while it was away
        // are reloaded. The results come back as DeviceConfigureEvent and are handled in onEvent.
        Log.d(TAG, "onResume");

        // Refresh connection state.
        mDeviceSyncher.syncData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Unregisters before super.onDestroy so no further events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Unbinds whenever onCreate got past the serial check and bound the service.
        if(mDeviceSyncher != null)
            unbindService(this);
        super.onDestroy();
    }

    //***************************
    //Application LifeCycle End
    //***************************

    private String getSerialNumber(Intent intent){
        // Starts as empty, so a null intent or one without extras returns "". getString returns
        // null for an absent key, and the caller's isEmpty check catches that too.
        String serialNumber = "";
        if(null != intent && null != intent.getExtras()){
            serialNumber = intent.getExtras().getString(SELECT_DEVICE_SERIAL_NUMBER);
        }
        return serialNumber;
    }

    private void initView(){
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_device_detail);

        // Hide ActionBar
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, hence the guard.
        if(actionBar != null)
            actionBar.hide();

        // Set StatusBar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(0xFF000000);

        // Set view
        findViewById(R.id.btn_primary_connect).setOnClickListener(this);
        // Every listed view sends clicks to this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.btn_primary_change).setOnClickListener(this);
        findViewById(R.id.iv_back_step1).setOnClickListener(this);
        findViewById(R.id.iv_reminder).setOnClickListener(this);
        findViewById(R.id.iv_arrow_language).setOnClickListener(this);
        findViewById(R.id.iv_arrow_version).setOnClickListener(this);
        findViewById(R.id.iv_arrow_timeset).setOnClickListener(this);
        findViewById(R.id.iv_arrow_notification).setOnClickListener(this);
        findViewById(R.id.iv_arrow_alarm).setOnClickListener(this);
        findViewById(R.id.iv_arrow_ptt).setOnClickListener(this);
        findViewById(R.id.iv_arrow_calibration).setOnClickListener(this);
        findViewById(R.id.iv_arrow_barcode).setOnClickListener(this);
        findViewById(R.id.iv_arrow_world_clock).setOnClickListener(this);
        findViewById(R.id.iv_arrow_customize_surface).setOnClickListener(this);
        findViewById(R.id.iv_arrow_unpair).setOnClickListener(this);

        // Initialize progress dialogs.
        mProgress = new CustomProgressDialog(this);
        mWaitConnectProgress = new CustomProgressDialog(this);
        // Back while the wait-connect dialog shows closes it and cancels the pending connect.
        // Returning false leaves the key to the dialog's default handling.
        mWaitConnectProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    mWaitConnectProgress.dismiss();
                    // Cancels through the same syncher and service used to start the connect.
                    // mBleService may be null here if the service isn't bound.
                    mDeviceSyncher.cancelConnect(mBleService);
                }
                return false;
            }
        });

        // Not cancelable, so Back and outside touches don't close it. Only refreshAllUI or the
        // COMMAND_SET_LANGUAGE event dismisses it.
        mProgress.setCancelable(false);
    }

    /**
     * Builds TalkBack descriptions partly from the text the value views currently show. It must
     * therefore run again after those values change, which refreshAllUI does as its last step.
     */
    private void setContentDescription(){

        findViewById(R.id.iv_back_step1).setContentDescription(getString(R.string.return_description));
        findViewById(R.id.tv_title).setContentDescription(getString(R.string.device_details_title) + getString(R.string.title_description));

        //main layout
        findViewById(R.id.layout_watch_surface).setContentDescription(getString(R.string.main_device_description) + getString(R.string.image_description));
        findViewById(R.id.btn_primary_connect).setContentDescription(getString(R.string.device_details_connection_status));
        findViewById(R.id.btn_primary_change).setContentDescription(getString(R.string.device_page_set_primary));

        // Reads the battery text as displayed. On the first call from onCreate this is the
        // layout's initial text; later calls see whatever setStateUI last wrote.
        String batt =((TextView) findViewById(R.id.tv_value_battery)).getText().toString();
        findViewById(R.id.battery_layout).setContentDescription(getString(R.string.device_battery) + batt + getString(R.string.text_description));

        String status =((TextView) findViewById(R.id.tv_value_status)).getText().toString();
        findViewById(R.id.status_layout).setContentDescription(getString(R.string.device_status) + status + getString(R.string.text_description));

        String sn =((TextView) findViewById(R.id.tv_value_serialnumber)).getText().toString();
        findViewById(R.id.sn_layout).setContentDescription(getString(R.string.device_serial_number) + sn + getString(R.string.text_description));

        //clock content
        String lan = ((TextView) findViewById(R.id.tv_value_language)).getText().toString();
        findViewById(R.id.iv_arrow_language).setContentDescription(getString(R.string.device_language) + lan);

        String fwVer = ((TextView) findViewById(R.id.tv_value_version)).getText().toString();
        findViewById(R.id.iv_arrow_version).setContentDescription(getString(R.string.device_fw_version) + fwVer);

        findViewById(R.id.iv_arrow_timeset).setContentDescription(getString(R.string.device_details_time_setting_title));  //Time setting

        findViewById(R.id.iv_arrow_notification).setContentDescription(getString(R.string.device_details_notification_title));  //Notification

        findViewById(R.id.iv_arrow_alarm).setContentDescription(getString(R.string.device_details_alarm_clock_title));  //Alarm clock

        findViewById(R.id.iv_arrow_ptt).setContentDescription(getString(R.string.background_measure_textview));  //Activity&Sleep Setting

        findViewById(R.id.iv_arrow_calibration).setContentDescription(getString(R.string.device_details_calibration_title));  //Calibration

        findViewById(R.id.iv_arrow_barcode).setContentDescription(getString(R.string.barcode_title));

        findViewById(R.id.iv_arrow_world_clock).setContentDescription(getString(R.string.device_details_world_clock_title));  //World clock

        findViewById(R.id.iv_arrow_customize_surface).setContentDescription(getString(R.string.face_title));  //Customize surface

        findViewById(R.id.iv_arrow_unpair).setContentDescription(getString(R.string.device_details_remove_device));  //Unpair Device
    }

    // *********************************
    // UI state
    // *********************************

    private void refreshAllUI(){
        // Order matters: base info, state and configuration are written first. Descriptions are
        // rebuilt last so they read the updated text.
        setBaseInfoUI();
        setStateUI();
        setConfigureUI();

        // Any full refresh closes the progress dialog, including one opened for a language change.
        if(mProgress.isShowing()) {
            mProgress.dismiss();
        }

        // Unpair UI
        if(mDeviceSyncher.getDevice().isPrimary()){
            // Hidden unpair's UI.
            findViewById(R.id.cl_unpair).setVisibility(View.GONE);
        }else{
            // Show unpair's UI.
            findViewById(R.id.cl_unpair).setVisibility(View.VISIBLE);
            // Re-attaches this activity as the listener, so a click on the shown unpair row still
            // reaches onClick's unpair case.
            findViewById(R.id.iv_arrow_unpair).setOnClickListener(this);
        }

        // Re-set contentDescription
        setContentDescription();
    }

    private void setBaseInfoUI(){
        boolean isPrimary = mDeviceSyncher.getDevice().isPrimary();
        Log.i(TAG, "Set base UI, is it primary ? " + isPrimary);

        ((TextView) findViewById(R.id.tv_value_serialnumber)).setText(mDeviceSyncher.getSerialNumber());

        TextView textPrimary = findViewById(R.id.tv_primary);
        Button btnSetPrimary = findViewById(R.id.btn_primary_change);
        Button btnConnect = findViewById(R.id.btn_primary_connect);

        // Example: primary and connected shows the primary label and hides both buttons. Primary
        // but not connected shows the connect button instead. A non-primary device shows only the
        // set-primary button.
        if(isPrimary){
            textPrimary.setVisibility(View.VISIBLE);

            // If can't sync data by primary and connect state,
            // Display button to gatt connect momentarily.
            boolean isConnectAble = DeviceSyncher.isConnectBt();
            if(isConnectAble){
                btnConnect.setVisibility(View.GONE);
            }else{
                btnConnect.setEnabled(true);
                btnConnect.setVisibility(View.VISIBLE);
            }

            // Hide set primary button.
            btnSetPrimary.setVisibility(View.GONE);
        }else{
            textPrimary.setVisibility(View.GONE);
            btnConnect.setVisibility(View.GONE);
            btnSetPrimary.setEnabled(true);
            btnSetPrimary.setVisibility(View.VISIBLE);
        }
    }

    private void setStateUI(){
        boolean isPrimary = mDeviceSyncher.getDevice().isPrimary();
        boolean isConnectBt = DeviceSyncher.isConnectBt();
        // Connected requires both conditions. A non-primary device always shows disconnected and
        // no battery value, whatever isConnectBt returns.
        boolean isConnected = isPrimary && isConnectBt;

        TextView textStatus = findViewById(R.id.tv_value_status);
        TextView textBattery = findViewById(R.id.tv_value_battery);
        if(isConnected){
            // Set connected
            textStatus.setText((getString(R.string.conn_state_connected)));
            textStatus.setTextColor(0xFF78FF9D);

            // Set battery.
            textBattery.setText(mDeviceSyncher.getDevice().getBattery() + " %");
            textBattery.setTextColor(getResources().getColor(R.color.white));

        }else{
            // Set disconnected
            textStatus.setText((getString(R.string.conn_state_disconnected)));
            textStatus.setTextColor(0xFFFF6D6D);

            // Set battery.
            textBattery.setText(R.string.device_details_main_no_text_with_percent);
            textBattery.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private void setConfigureUI(){
        // Set UI except that device information.
        boolean isEnable = mDeviceSyncher.getDevice().isPrimary() && DeviceSyncher.isConnectBt();
        Log.i(TAG, "Set configure UI by primary and BLE connect state, is enable ? " + isEnable);
        // With false, the mask covers the configuration rows and consumes their touches.
        enableConfigureUI(isEnable);

        // Set UI under device information.
        String modelID = DeviceModel.VIVOWATCH_BP.getModel();
        // When disabled, version stays empty and modelID keeps the VIVOWATCH_BP default. That
        // hides the new-version tag and the customize surface, world clock and barcode rows.
        String version = "";
        if(isEnable){

            // If info is null, language and version are written as empty strings and the model ID
            // comes from the stored paired-watch config. An empty version still hides the world
            // clock and barcode rows.
            DeviceInfo02 info = mDeviceSyncher.getDevice().getInfo02();
            String languageString = "";
            if(info != null){
                languageString = FeatureLanguage.getLanguageName(info.getDisplayLanguage());
                version = info.getMcuFwVersion();
                modelID = info.getModelId();
            }else{
                modelID = UserConfigs.getInstance().getPairedWatchModelId();
                Log.d(TAG, "Device infor is null.");
            }

            // Set language.
            ((TextView)findViewById(R.id.tv_value_language)).setText(languageString);

            // Set firmware version.
            ((TextView) findViewById(R.id.tv_value_version)).setText(version);
        }

        // Set new version tag.
        ImageView new_version = (ImageView)findViewById(R.id.iv_version_new);
        // The tag needs all three conditions: configuration is enabled, FWSyncher reports a newer
        // firmware, and the device reported a non-empty version.
        if(isEnable && FWSyncher.Companion.hasNewVersion() && !TextUtils.isEmpty(version)){
            new_version.setVisibility(View.VISIBLE);
        }
        else{
            new_version.setVisibility(View.GONE);
        }

        //Customize Surface setting
        if(modelID.equals(DeviceModel.VIVOWATCH_BP.getModel())) {
            // VIVOWATCH_BP models never show customize surface, world clock or barcode, whatever
            // the firmware version.
            findViewById(R.id.cl_customize_surface).setVisibility(View.GONE);
            findViewById(R.id.cl_world_clock).setVisibility(View.GONE);
            findViewById(R.id.cl_barcode).setVisibility(View.GONE);
        }else{
            findViewById(R.id.cl_customize_surface).setVisibility(View.VISIBLE);

            //World Clock setting
            if(TextUtils.isEmpty(version) || !DeviceState.isVersionAtLeast(version, 1.21f)) {
                // This branch runs when version is empty, in which case isVersionAtLeast isn't
                // called. It also runs when that check rejects version against 1.21.
                findViewById(R.id.cl_world_clock).setVisibility(View.GONE);
                findViewById(R.id.cl_barcode).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.cl_world_clock).setVisibility(View.VISIBLE);
                findViewById(R.id.cl_barcode).setVisibility(View.VISIBLE);
            }
        }

        //Activity&Sleep item
        if(CheckUtils.INSTANCE.isECGVersion())
            findViewById(R.id.cl_ptt).setVisibility(View.GONE);
        else
            findViewById(R.id.cl_ptt).setVisibility(View.VISIBLE);
    }

    /**
     * The mask view overlays the configuration rows. When disabled it is visible and its touch
     * listener returns true, consuming every touch so the rows beneath get none. When enabled it
     * is GONE and its listener returns false.
     */
    private void enableConfigureUI(boolean isEnable){
        View mask = findViewById(R.id.v_configure_mask);
        if(isEnable){
            mask.setVisibility(View.GONE);
            mask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }else{
            mask.setVisibility(View.VISIBLE);
            mask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    // *********************************
    // Dialog
    // *********************************

    private void connectDevice(){
        // gattConnect reports whether a connect was started. If not, the user is sent to
        // PairDevice in a new task to pair again, and no wait dialog is shown.
        boolean isGattConnecting = mDeviceSyncher.gattConnect(mBleService);
        if(isGattConnecting){
            // The COMMAND_GET_DEVICE_SERIAL_NUMBER event dismisses this dialog, and so does Back
            // through its key listener.
            showWaitConnectProgress();
        }else{
            Log.e(TAG, "Can't connect GATT directly.");
            CommonFunction.launchActvityNewTask(this, PairDevice.class);
        }
    }

    private void showWaitConnectProgress(){
        mWaitConnectProgress.show();
    }

    /**
     * A null or empty text keeps the dialog's previous message.
     */
    public void showProgress(String text){
        if(!TextUtils.isEmpty(text))
            mProgress.setMessage(text);
        mProgress.show();
    }

    private void showReminderDialog(){
        // The font tags tint the title and message text. The OK button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<font color='#de000000'>" + getString(R.string.device_list_reminder_title) + "</font>"))
                .setMessage(Html.fromHtml("<font color='#8a000000'>" + getString(R.string.device_list_reminder_message) + "</font>"))
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    private void showChangePrimaryConfirm(){
        // The serial number is formatted into the message. Confirming runs connectDevice, the same
        // path as the connect button.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_page_set_primary_reminder_title))
                .setMessage(String.format(getString(R.string.device_page_set_primary_reminder_msg), mDeviceSyncher.getSerialNumber()))
                .setNegativeButton(getString(R.string.m_btn_cancel), null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        connectDevice();
                    }
                })
                .show();
    }

    // *************
    // Language
    // *************
    private void showLanguageDialog(){
        // Whether the device supports the index-9 version decides which language list is offered.
        boolean isSupportIndex9Language = mDeviceSyncher.getDevice().isSupportIndex9Version();
        m_Languages = FeatureLanguage.getLanguageArray(isSupportIndex9Language);
        // Pre-selects the language index currently reported by the device, if any.
        DeviceInfo02 info = mDeviceSyncher.getDevice().getInfo02();
        // -1 leaves no item checked when the device has reported no info.
        int checkedItem = info != null ? info.getDisplayLanguage() : -1;

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_language))
                .setSingleChoiceItems(m_Languages, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen list position is used both to read the name from m_Languages
                        // and as the language index sent to the device.
                        handleLanguageItem(which);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();

        //for TalkBack
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        // getIdentifier returns 0 when the platform title id isn't found, so the description is
        // set only when the view exists.
        if (titleId > 0) {
            TextView dialogTitle = dialog.findViewById(titleId);
            if (dialogTitle != null) {
                dialogTitle.setContentDescription(getString(R.string.device_language)+getString(R.string.title_description));
            }
        }
    }

    /**
     * Display and handle the selected language.
     * @param index language index.
     */
    private void handleLanguageItem(int index){
        Log.d(TAG, "Select language item index:" + index);

        // The label changes at once, before the device confirms. The progress dialog then waits
        // for the COMMAND_SET_LANGUAGE event or a full refresh to close it.
        String languageStr = m_Languages[index];
        TextView tv_language = findViewById(R.id.tv_value_language);
        tv_language.setText(languageStr);

        showProgress(getString(R.string.progress_wait));
        mDeviceSyncher.setLanguage(index);
    }

    // **********
    // Watch face
    // **********
    private void setWatchFace(){
        // Opened with a plain startActivity, unlike most settings rows, which use
        // launchActvityNewTask.
        Intent intent = new Intent(this, SetFaceActivity.class);
        startActivity(intent);
    }

    // **********
    // Click
    // **********
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Rows under the configure mask only get clicks while
        // configuration is enabled.
        switch (v.getId()){
            case R.id.iv_back_step1:
                finish();
                break;
            case R.id.iv_reminder:
                showReminderDialog();
                break;
            case R.id.btn_primary_connect:
                connectDevice();
                break;
            case R.id.btn_primary_change:
                showChangePrimaryConfirm();
                break;
            case R.id.iv_arrow_language:
                showLanguageDialog();
                break;
            case R.id.iv_arrow_version:
                CommonFunction.launchActvityNewTask(this, VersionActivity.class);
                break;
            case R.id.iv_arrow_timeset:
                CommonFunction.launchActvityNewTask(this, TimeSettingActivity.class);
                break;
            case R.id.iv_arrow_notification:
                CommonFunction.launchActvityNewTask(this, NotificationPage.class);
                break;
            case R.id.iv_arrow_alarm:
                CommonFunction.launchActvityNewTask(this, AlarmSetting.class);
                break;
            case R.id.iv_arrow_ptt:
                CommonFunction.launchActvityNewTask(this, PTTRangeSetting.class);
                break;
            case R.id.iv_arrow_calibration:
                CommonFunction.launchActvityNewTask(this, CalibrationV2.class);
                break;
            case R.id.iv_arrow_barcode:
                CommonFunction.launchActvityNewTask(this, BarCodeActivity.class);
                break;
            case R.id.iv_arrow_world_clock:
                CommonFunction.launchActvityNewTask(this, WorldClockActivity.class);
                break;
            case R.id.iv_arrow_customize_surface:
                setWatchFace();
                break;
            case R.id.iv_arrow_unpair:
                // Uses startActivityForResult with the serial number so the unpair screen's result
                // can close this screen.
                Intent i = new Intent();
                i.setClass(this, UnpairDeviceActivity.class);
                i.putExtra(UnpairDeviceActivity.getEXTRA_SERIAL_NUMBER(), mDeviceSyncher.getSerialNumber());
                startActivityForResult(i, REQUEST_CODE_UNPAIR);
                break;
            default:
                Log.e(TAG, "Can not recognize which view is clicked.");
                break;
        }
    }

    // *********************************
    // Event Bus
    // *********************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceConfigureEvent event){
        // Events with a null payload are logged and ignored.
        if(event == null) {
            Log.e(TAG, "DeviceConfigureEvent is null.");
            return;
        }

        Log.d(TAG, "onEvent:" + event.getState().name());

        switch (event.getState()){
            // The serial number arriving after a connect triggers a full refresh and closes the
            // wait-connect dialog.
            case COMMAND_GET_DEVICE_SERIAL_NUMBER:
                refreshAllUI();

                // Dismiss wait connect state dialog.
                if(mWaitConnectProgress.isShowing())
                    mWaitConnectProgress.dismiss();
                break;
            case COMMAND_SET_LANGUAGE:
                if(mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                break;
            // A battery reply updates only the status and battery fields.
            case COMMAND_GET_DEVICE_BATTERY:
                setStateUI();
                break;
            // After a disconnect, a full refresh shows disconnected and masks the configuration
            // rows again.
            case GATT_DISCONNECT:
                refreshAllUI();
                break;
            case REPOSITORY_GET_DEVICE_INFORMATION:
                refreshAllUI();
                break;
            case COMMAND_GET_DEVICE_CONFIGURE:
                // Configuration replies redraw only the configuration part, not the base info or
                // status.
                setConfigureUI();
                break;
            case NOTIFY_BY_BATTERY:
                // Update battery
                if(mDeviceSyncher != null)
                    mDeviceSyncher.syncLocalData();
                break;
            default:
                // All other states are ignored.
                break;
        }
    }

    // *********************************
    // Service
    // *********************************

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected");
        // The binder is cast to BleService.LocalBinder to get the service object used by the
        // connect calls.
        mBleService = ((BleService.LocalBinder)service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected.");
        // After this, connect and cancel calls receive null until the service is bound again.
        mBleService = null;
    }

    // *********************************
    // Activity result event
    // *********************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Only RESULT_OK from the unpair screen finishes this activity. Any other result or
        // request code leaves it open.
        if(requestCode == REQUEST_CODE_UNPAIR){
            if(resultCode == Activity.RESULT_OK){
                finish();
            }
        }
    }
}
