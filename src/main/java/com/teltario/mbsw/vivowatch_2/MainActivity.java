/*
 * Serves as a test hub: onCreate wires buttons that each start another screen, run a native test
 * call, reset the first-use flag, or begin a Bluetooth watch pairing. The pairing runs as a chain
 * of ServiceResponse callbacks: scan results go to a selection dialog, the chosen device is
 * connected, then setKeyToWatch runs, then pairUpAndSetCurrentTime, then a battery voltage query.
 * Each step starts the next one from inside its own callback. The callbacks share m_userConfigs,
 * which holds the chosen device's address and name and the login email, and the static _this,
 * which serves as the Context for the scan callback's toasts and dialog. Most failure paths in the
 * chain call disconnectWithDevice.
 */
package com.teltario.mbsw.vivowatch_2;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.dashboard.DashboardActivity;
import com.teltario.mbsw.vivowatch_2.device.PairUpDailog;
import com.teltario.mbsw.vivowatch_2.jni.HealthAI;
import com.teltario.mbsw.vivowatch_2.matrix.BloodGlucoseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.BloodPressureActivity;
import com.teltario.mbsw.vivowatch_2.matrix.CaloriesActivity;
import com.teltario.mbsw.vivowatch_2.matrix.DistanceActivity;
import com.teltario.mbsw.vivowatch_2.matrix.ExerciseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.HeartRateActivity;
import com.teltario.mbsw.vivowatch_2.matrix.SleepActivity;
import com.teltario.mbsw.vivowatch_2.matrix.StepActivity;
import com.teltario.mbsw.vivowatch_2.matrix.WeightActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.Introduction;
import com.teltario.mbsw.vivowatch_2.service.ServiceController;
import com.teltario.mbsw.vivowatch_2.service.ServiceResponse;
import com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs.UserConfigs;
import com.teltario.mbsw.vivowatch_2.test.homertest.BleTestActivity;
import com.teltario.mbsw.vivowatch_2.test.homertest.ChartTestActivity;
import com.teltario.mbsw.vivowatch_2.test.homertest.CloudTestActivity;
import com.teltario.mbsw.vivowatch_2.test.pangitest.CloudUserProfileTest;

import java.util.Iterator;
import java.util.List;

/**
 * An Activity holding the buttons, the pairing callbacks and the shared instance reference; each
 * callback field is built when the instance is created, so each one can reach m_userConfigs and
 * the Activity's resources.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tag for the Log.i calls in the battery and set-key steps; the scan button logs under its own
     * "Dev" tag instead.
     */
    final String LOG_TAG = "MainActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance; the
     * scan callback uses it as the Context for its toast, dialog and resources.
     */
    public static MainActivity _this = null;

    /**
     * Returns true if any running service has a class name equal to serviceName; the loop does not
     * stop at the first match, so the whole list is always walked.
     */
    public boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE is the largest count that can be asked for, so the returned list is
        // not cut short before the match is checked.
        List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

            // serviceName must not be null because equals is called on it, and it must match
            // getClassName exactly; a short name such as "MyService" will not match a fully
            // qualified one.
            if(serviceName.equals(runningServiceInfo.service.getClassName())){
                serviceRunning = true;
            }
        }
        return serviceRunning;
    }

    /**
     * Created in onCreate; the pairing callbacks store the chosen device here and read the
     * address, login email and battery value back from it, so it must exist before any of them
     * run.
     */
    private UserConfigs m_userConfigs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigned before any button can be clicked, so the scan callback always finds a Context
        // in _this.
        _this = this;

        // Built here rather than at declaration because it needs this Activity as its Context.
        m_userConfigs = new UserConfigs(this);

        Button BleBtn = (Button) findViewById(R.id.BleBtn);
        BleBtn.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The scan starts only when Bluetooth is enabled; otherwise the click does
                // nothing. Results arrive in onPairClickCallbackFunc.
                if (ServiceController.Instance().isBluetoothEnable()) {
                    Log.d("Dev", "[DevicePairUpActivity] onClick - m_ibtnPair");
                    ServiceController.Instance().scanNearlyWatches(onPairClickCallbackFunc, 7000);
                }
            }
        });

        Button testCloudBtn = (Button) findViewById(R.id.test_cloud_button);
        testCloudBtn.setOnClickListener(new Button.OnClickListener(){
              public void onClick(View v) {
                     Intent intent = new Intent();
                     intent.setClass(v.getContext(), CloudTestActivity.class);
                     startActivity(intent);
        }});

        Button launchBtn = (Button) findViewById(R.id.launch_button);
        launchBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), com.teltario.mbsw.vivowatch_2.dashboard.DashboardActivity.class);
                startActivity(intent);
            }});

        Button bletestBtn = (Button) findViewById(R.id.bletest_button);
        bletestBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), BleTestActivity.class);
                startActivity(intent);
            }});

        Button charttestBtn = (Button) findViewById(R.id.charttest_button);
        charttestBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), ChartTestActivity.class);
                startActivity(intent);
            }});

        Button testNativeBtn = (Button) findViewById(R.id.test_native_button);
        testNativeBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Native library test call
                HealthAI testObj = new HealthAI();

                // The number is joined to "" so that makeText gets a CharSequence; passing a bare
                // int would pick the overload that treats it as a string resource id.
                int number = testObj.getTestFunc();

                Toast.makeText(v.getContext(), "" + number, Toast.LENGTH_SHORT).show();
            }});

        Button oobeBtn = (Button) findViewById(R.id.oobe_button);
        oobeBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "reset FirstUse flag and goto OOBE pages.", Toast.LENGTH_SHORT).show();

                // reset FirstUse flag
                com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs userConfigs = com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs.getInstance(v.getContext());
                // This UserConfigs comes from the database config package and is a different class
                // from the one held in m_userConfigs. The flag is set before Introduction is
                // started, so that screen already sees the first use as pending.
                userConfigs.setAppFirstUse(true);

                Intent intent = new Intent();
                intent.setClass(v.getContext(), Introduction.class);
                startActivity(intent);
            }});

        // Each record button below follows the same pattern: it starts one metric screen and
        // passes no extras.
        Button recordStepBtn = (Button) findViewById(R.id.recordStepBtn);
        recordStepBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), StepActivity.class);
                startActivity(intent);
            }});

        Button recordCaloriesBtn = (Button) findViewById(R.id.recordCaloriesBtn);
        recordCaloriesBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), CaloriesActivity.class);
                startActivity(intent);
            }});

        Button recordDistanceBtn = (Button) findViewById(R.id.recordDistanceBtn);
        recordDistanceBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), DistanceActivity.class);
                startActivity(intent);
            }});

        Button recordExerciseBtn = (Button) findViewById(R.id.RecordExerciseBtn);
        recordExerciseBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), ExerciseActivity.class);
                startActivity(intent);
            }});

        Button recordSleepBtn = (Button) findViewById(R.id.RecordSleepBtn);
        recordSleepBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), SleepActivity.class);
                startActivity(intent);
            }});

        Button recordBloodPressureBtn = (Button) findViewById(R.id.RecordBloodPressureBtn);
        recordBloodPressureBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), BloodPressureActivity.class);
                startActivity(intent);
            }});

        Button recordHeartRateBtn = (Button) findViewById(R.id.RecordHeartRateBtn);
        recordHeartRateBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), HeartRateActivity.class);
                startActivity(intent);
            }});

        Button recordBloodGlucoseBtn = (Button) findViewById(R.id.RecordBloodGlucoseBtn);
        recordBloodGlucoseBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), BloodGlucoseActivity.class);
                startActivity(intent);
            }});

        Button recordWeightBtn = (Button) findViewById(R.id.RecordWeightBtn);
        recordWeightBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), WeightActivity.class);
                startActivity(intent);
            }});

        // Despite its id, this button opens the cloud user profile test screen.
        Button DataBaseBtn = (Button) findViewById(R.id.DataBaseBtn);
        DataBaseBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), CloudUserProfileTest.class);
                startActivity(intent);
            }});

        // 0xFF is 255, or binary 11111111; shifting right by 6 leaves binary 11, so the label
        // reads "result = 3".
        int test_A = 0xFF;
        test_A = test_A >> 6;

        TextView TextView_test_A =(TextView) findViewById(R.id.TextView_testBit);
        TextView_test_A.setText("0xff >>6 , result = " + test_A);
    }

    /**
     * Starts the connection step of the pairing chain; its outcome arrives in
     * onConnectionCallbackFunc. If connectWatch throws, the connection is torn down at once,
     * because no callback will run.
     */
    private void pairToIndicatedDevice(String address, String userID){

        try{
            ServiceController.Instance().connectWatch(onConnectionCallbackFunc, address, userID, 0);
        }
        catch(Exception ex){
            ex.printStackTrace();

            ServiceController.Instance().disconnectWithDevice();
        }
    }

    /**
     * First step of the pairing chain. An OK result carries the scanned devices, and a non-OK
     * result disconnects. Any exception is only printed, so a failure here leaves no dialog on
     * screen.
     */
    private ServiceResponse onPairClickCallbackFunc = new ServiceResponse(-1, new ServiceResponse.OnResponseListener() {
        @Override
        public void onResponse(ServiceResponse.Result result, Object serviceResponse) {
            try{

                final List<BluetoothDevice> devices;

                if(result.equals(ServiceResponse.Result.OK)){
                    // Unchecked cast: the OK payload of a scan is taken to be a List of
                    // BluetoothDevice.
                    devices = (List<BluetoothDevice>)serviceResponse;

                    if( devices.size() == 0 ){
                        // no device found.

                        Toast.makeText(_this, getResources().getString(R.string.activity_watch_cant_connect_device_msg), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // show device name / mac address to device selection dialog.

                        Iterator<BluetoothDevice> deviceIterator = devices.iterator();
                        while(deviceIterator.hasNext()){
                            BluetoothDevice device = deviceIterator.next();
                            // Keeps only devices that report both a name and an address, removing
                            // the others through the iterator so that the list is not changed
                            // under the loop. Example: devices holding A with both values and B
                            // with a null name are reduced to just A.
                            if( device.getName() != null && device.getAddress() != null )
                                continue;
                            deviceIterator.remove();
                        }

                        // The dialog is built from the filtered list, so its selected index points
                        // straight back into devices in the confirm handler.
                        final PairUpDailog m_dialog = new PairUpDailog(_this, devices);
                        /*get selection item data and connect to indicated device.*/
                        m_dialog.setPositiveButton(_this.getResources().getString(R.string.m_btn_confirm),  new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which){
                                try{
                                    // An index of -1 means the user made no selection, and confirm
                                    // then does nothing.
                                    if(m_userConfigs != null && m_dialog.getSelectedItemID() != -1){
                                        BluetoothDevice indicatedDevice = devices.get(m_dialog.getSelectedItemID());
                                        // The address and name are saved before connecting,
                                        // because the connection and set-key callbacks read the
                                        // address back from m_userConfigs rather than taking it as
                                        // a parameter.
                                        m_userConfigs.setPairedDeviceMacAddress(indicatedDevice.getAddress());
                                        m_userConfigs.setPairedDeviceName(indicatedDevice.getName());

                                        // The login email is passed as the user id for every later
                                        // call in the chain.
                                        pairToIndicatedDevice(indicatedDevice.getAddress(), m_userConfigs.getLoginUserEmail());
                                    }
                                }
                                catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });

                        // Cancel only closes the dialog; no connection has been made yet, so there
                        // is nothing to undo.
                        m_dialog.setNegativeButton(_this.getResources().getString(R.string.m_btn_cancel), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which){
                                // cancel pair up.
                            }
                        });
                        m_dialog.show();
                    }
                }
                else{

                    // A failed scan still calls disconnectWithDevice, so no partial link is left
                    // behind.
                    ServiceController.Instance().disconnectWithDevice();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    });

    /**
     * Second step of the chain. On OK it reads the address saved by the confirm handler and moves
     * on to setKeyToWatch; a non-OK result or an exception disconnects.
     */
    private ServiceResponse onConnectionCallbackFunc = new ServiceResponse(-1, new ServiceResponse.OnResponseListener() {
        @Override
        public void onResponse(ServiceResponse.Result result, Object serviceResponse) {
            try{
                if(result == ServiceResponse.Result.OK){
                    String address = m_userConfigs.getPairedDeviceMacAddress();
                    String userId = m_userConfigs.getLoginUserEmail();

                    // MainActivity.this is used here rather than _this; both refer to this
                    // instance while it is alive.
                    Toast.makeText(MainActivity.this, R.string.conn_state_connected, Toast.LENGTH_SHORT).show();

                    // The set-key outcome goes to onSetKeyCallbackFunc.
                    ServiceController.Instance().setKeyToWatch(onSetKeyCallbackFunc, address, userId, 500);
                }
                else{

                    ServiceController.Instance().disconnectWithDevice();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();

                ServiceController.Instance().disconnectWithDevice();
            }
        }
    });

    /**
     * Third step of the chain. The set-key result is not checked here: pairUpAndSetCurrentTime
     * always follows, and success or failure is judged from its reply.
     */
    private ServiceResponse onSetKeyCallbackFunc = new ServiceResponse(-1, new ServiceResponse.OnResponseListener() {
        @Override
        public void onResponse(ServiceResponse.Result result, Object serviceResponse){
            try {

                // Declared final so that the inner listener can capture them for the battery call.
                final String address = m_userConfigs.getPairedDeviceMacAddress();
                final String userId = m_userConfigs.getLoginUserEmail();

                ServiceController.Instance().pairUpAndSetCurrentTime(address, userId,
                        new ServiceResponse(
                                -1,
                                new ServiceResponse.OnResponseListener() {
                                    @Override
                                    public void onResponse(ServiceResponse.Result result, Object serviceResponse) {
                                        // On success the chain ends with a battery query. On
                                        // failure the saved address and name are blanked, so that
                                        // the device is no longer recorded as paired, and the link
                                        // is dropped.
                                        if (result.equals(ServiceResponse.Result.OK)) {

                                            Toast.makeText(MainActivity.this, "SetKey successful !", Toast.LENGTH_SHORT).show();

                                            Log.i(LOG_TAG, "getBatteryVoltage start");

                                            ServiceController.Instance().getBatteryVoltage(address, userId, mGetBatteryVoltageCallback, 4000);
                                        } else {
                                            Toast.makeText(MainActivity.this, getString(R.string.activity_device_fail_pair_watch), Toast.LENGTH_SHORT).show();

                                            // Empty strings, not null, mark "no paired device" in
                                            // the stored config.
                                            m_userConfigs.setPairedDeviceMacAddress("");
                                            m_userConfigs.setPairedDeviceName("");

                                            ServiceController.Instance().disconnectWithDevice();
                                        }
                                    }
                                }
                        )
                        , 1000
                );
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });

    /**
     * Last step of the chain. On OK the value shown comes from getPairedDeviceBattery in
     * m_userConfigs, not from serviceResponse, which is only written to the log.
     */
    private ServiceResponse mGetBatteryVoltageCallback = new ServiceResponse(-1, new ServiceResponse.OnResponseListener() {
        @Override
        public void onResponse(ServiceResponse.Result result, Object serviceResponse) {
            try {
                Log.i(LOG_TAG, "GetBatteryVoltage , ServiceResponse.Result " + result + ", param=" + serviceResponse);

                if(result.equals(ServiceResponse.Result.OK)) {
                    int voltage = m_userConfigs.getPairedDeviceBattery();
                    Toast.makeText(MainActivity.this, "GetBatteryVoltage successful !" + String.valueOf(voltage), Toast.LENGTH_SHORT).show();
                    Log.i(LOG_TAG, "GetBatteryVoltage successful !" + String.valueOf(voltage));

                }
                else
                {
                    Toast.makeText(MainActivity.this, getString(R.string.activity_watch_cant_get_power_info_msg), Toast.LENGTH_SHORT).show();
                    Log.i(LOG_TAG, "GetBatteryVoltage failed");

                    // A failed battery query drops the connection even though the pairing itself
                    // succeeded.
                    ServiceController.Instance().disconnectWithDevice();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });

    /**
     * The service is unbound first, and any error is only printed, so the rest of the teardown
     * still runs.
     */
    @Override
    public void onDestroy()
    {
        try{

            ServiceController.Instance().onUnBindService(getApplicationContext());

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Clears the shared reference only while it still points at this instance, so that a newer
        // MainActivity that has already replaced it is not wiped.
        if (_this == this) {
            _this = null;
        }

        // super.onDestroy runs last, after this class has released its own references.
        super.onDestroy();

    }
}
