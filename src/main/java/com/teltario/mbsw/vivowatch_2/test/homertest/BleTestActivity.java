/*
 * Debug screen whose buttons each build one sample work object from fixed or random test values
 * and hand it to the shared SerialTaskManager instance. onCreate looks up every button, installs a
 * default progress mask tied to this activity and that manager, and then attaches the click
 * listeners, so the mask is set before any click can create a work. Several listeners keep their
 * own boolean that flips after each click, so repeated taps alternate between two test payloads. A
 * few buttons only show a toast, and two of those are disabled. A static nested receiver only logs
 * what it receives.
 */
package com.teltario.mbsw.vivowatch_2.test.homertest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.FeatureParamId;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.FeatureSwitchId;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetNotifyMsgTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.ConnectDeviceSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.DisconnectDeviceSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.FwUpdateSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetAlarmClockSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetBatterySample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetFwVersionSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetHealthDataSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetSerialNumberSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.PairDeviceSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.ScanConnectSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetCalsStepsPerDaySample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetFeatureEnabledSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetFeatureParamSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetMultiAlarmClockSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetNotifyMsgSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetPhoneCallSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetSingleAlarmClockSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetTimeSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetUserInfoSample;

import java.io.File;
import java.util.Calendar;

public class BleTestActivity extends AppCompatActivity {

    /**
     * Log tag; in the shown code only the nested receiver logs with it.
     */
    private static final String TAG = "BleTestActivity";

    /**
     * Button references are null until onCreate fills them from the layout, so nothing may touch
     * them before setContentView has run.
     */
    Button mPairDeviceBtn = null;
    Button mBondDeviceBtn = null;
    Button mConnectBtn = null;
    Button mScanReconnectBtn = null;
    Button mDisconnectBtn = null;
    Button mGetDeviceIdBtn = null;
    Button mGetBatteryBtn = null;
    Button mGetFwVersionBtn = null;
    Button mGetAlarmClockBtn = null;
    Button mSetSingleAlarmClockBtn = null;
    Button mSetMultiAlarmClockBtn = null;
    Button mSetSurfaceBtn = null;
    Button mSetLanguageBtn = null;
    Button mSetTimeBtn = null;
    Button mSetCurrentTimeBtn = null;
    Button mSetUserInfoBtn = null;
    Button mSetFeatureParamsBtn = null;
    Button mSetCalsStepsBtn = null;
    Button mSetFeatureSwitchBtn = null;
    Button mGetHealthDataBtn = null;
    Button mSetFwUpdateBtn = null;
    Button mSetPhoneCallBtn = null;
    Button mSetNotificationBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ble);

        mPairDeviceBtn = (Button)findViewById(R.id.pair_device_button);
        mBondDeviceBtn = (Button)findViewById(R.id.bond_device_button);
        mConnectBtn = (Button)findViewById(R.id.connect_button);
        mScanReconnectBtn = (Button)findViewById(R.id.scan_reconnect_button);
        mDisconnectBtn = (Button)findViewById(R.id.disconnect_button);
        mGetDeviceIdBtn = (Button)findViewById(R.id.get_device_id_button);
        mGetBatteryBtn = (Button)findViewById(R.id.get_battery_button);
        mGetFwVersionBtn = (Button)findViewById(R.id.get_fw_version_button);
        mGetAlarmClockBtn = (Button)findViewById(R.id.get_alarm_clock_button);
        mSetSingleAlarmClockBtn = (Button)findViewById(R.id.set_single_alarm_clock_button);
        mSetMultiAlarmClockBtn = (Button)findViewById(R.id.set_multi_alarm_clock_button);
        mSetSurfaceBtn = (Button)findViewById(R.id.set_surface_button);
        mSetLanguageBtn = (Button)findViewById(R.id.set_language_button);
        mSetTimeBtn = (Button)findViewById(R.id.set_time_button);
        mSetCurrentTimeBtn = (Button)findViewById(R.id.set_current_time_button);
        mSetUserInfoBtn = (Button)findViewById(R.id.set_user_info_button);
        mSetFeatureParamsBtn = (Button) findViewById(R.id.set_feature_params_button);
        mSetCalsStepsBtn = (Button) findViewById(R.id.set_cals_steps_button);
        mSetFeatureSwitchBtn = (Button)findViewById(R.id.set_feature_switch_button);
        mGetHealthDataBtn = (Button)findViewById(R.id.get_health_data_button);
        mSetFwUpdateBtn = (Button)findViewById(R.id.set_fw_update_button);
        mSetPhoneCallBtn = (Button)findViewById(R.id.set_phone_call_button);
        mSetNotificationBtn = (Button)findViewById(R.id.set_notification_button);

        // Surface and language have only placeholder toast handlers, and disabling the buttons
        // keeps taps from reaching them.
        mSetSurfaceBtn.setEnabled(false);
        mSetLanguageBtn.setEnabled(false);

        // Built before any listener is attached, so the default mask is already in place when the
        // first click creates a work; it is tied to this activity and to the shared manager
        // instance.
        BasicTaskManager.ProgressMask progMask = new BasicTaskManager.DefaultProgressMask(this, SerialTaskManager.getInstance());
        TaskWork.setDefaultProgressMask(progMask);

        // Pair device
        mPairDeviceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handler below follows this pattern: build one work with a context, then
                // pass it to the SerialTaskManager instance, which is fetched again on every
                // click.
                TaskWork work = new PairDeviceSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Bond Device
        mBondDeviceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No work is queued for bonding; the tap only shows a toast.
                Toast.makeText(v.getContext(), "No need...", Toast.LENGTH_SHORT).show();
            }
        });

        // Connect
        mConnectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskWork work = new ConnectDeviceSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Scan Reconnect
        mScanReconnectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskWork work = new ScanConnectSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Disconnect
        mDisconnectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskWork work = new DisconnectDeviceSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Get Device Id
        mGetDeviceIdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These read handlers pass the view's context instead of the activity; the rest of
                // the call is the same.
                GetSerialNumberSample work = new GetSerialNumberSample(v.getContext());
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Get Battery
        mGetBatteryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetBatterySample work = new GetBatterySample(v.getContext());
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Get FW Version
        mGetFwVersionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetFwVersionSample work = new GetFwVersionSample(v.getContext());
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Get Alarm Clock
        mGetAlarmClockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetAlarmClockSample work = new GetAlarmClockSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Set Single Alarm Clock
        mSetSingleAlarmClockBtn.setOnClickListener(new View.OnClickListener() {

            // State is kept per listener instance and resets whenever the activity is recreated;
            // true selects the first payload.
            private boolean mTestState = true;

            @Override
            public void onClick(View v) {
                if (mTestState) {
                    // Payloads alternate: the first tap sends 21:00 with the flag true, the second
                    // 22:10 with it false, and then the cycle repeats.
                    SetSingleAlarmClockSample work = new SetSingleAlarmClockSample(BleTestActivity.this, 21, 0, true);
                    SerialTaskManager.getInstance().execute(work);
                }
                else {
                    SetSingleAlarmClockSample work = new SetSingleAlarmClockSample(BleTestActivity.this, 22, 10, false);
                    SerialTaskManager.getInstance().execute(work);
                }
                mTestState = !mTestState;
            }
        });

        // Set Multi Alarm Clock
        mSetMultiAlarmClockBtn.setOnClickListener(new View.OnClickListener() {

            private boolean mTestState = true;

            @Override
            public void onClick(View v) {
                // Five alarm slots are held in three parallel arrays, which must keep the same
                // length.
                int[] hourOfDayArray = new int[5];
                int[] minuteArray = new int[5];
                int[] enableStateArray = new int[5];
                for (int i = 0; i < 5; i++) {
                    // For i = 0..4 the hours are 8, 10, 12, 14, 16 and the minutes are 0, 30, 0,
                    // 30, 0.
                    hourOfDayArray[i] = i * 2 + 8;
                    minuteArray[i] = i % 2 *30;
                    // Each slot's enable value is its own bit. With mTestState true the array is
                    // 1, 2, 4, 8, 16; with false every entry is 0, so taps alternate between all
                    // on and all off.
                    enableStateArray[i] = (mTestState ? 1 : 0) << i;

                }
                SetMultiAlarmClockSample work;

                work = new SetMultiAlarmClockSample(BleTestActivity.this, hourOfDayArray, minuteArray, enableStateArray);
                SerialTaskManager.getInstance().execute(work);

                mTestState = !mTestState;
            }
        });

        // Set Surface
        mSetSurfaceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "Not implemented...", Toast.LENGTH_SHORT).show();
            }
        });

        // Set Language
        mSetLanguageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "Not implemented...", Toast.LENGTH_SHORT).show();
            }
        });

        // Set Time
        mSetTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                // Calendar.add carries overflow into the larger fields. For example, Jan 31 23:55
                // in a non-leap year becomes Feb 28 (clamped), then Mar 2, then Mar 3 00:55, and
                // finally Mar 3 01:05.
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.DATE, 2);
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.add(Calendar.MINUTE, 10);

                TaskWork setTimeWork = new SetTimeSample(BleTestActivity.this, cal);
                SerialTaskManager.getInstance().execute(setTimeWork);
            }
        });

        // Set Current Time
        mSetCurrentTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same work class as Set Time, but null is passed in place of a calendar.
                TaskWork setTimeWork = new SetTimeSample(BleTestActivity.this, null);
                SerialTaskManager.getInstance().execute(setTimeWork);
            }
        });

        mSetUserInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The birthday is in April 2000 with a day from 1 to 10: Math.random() * 10 lies
                // in [0, 10), the cast truncates it to 0..9, and +1 shifts it up.
                int birthdayYear = 2000;
                int birthdayMonth = 4;
                int birthdayDate = (int) (Math.random() * 10) + 1;
                // Two equal literals are compared, so gender is always 1.
                int birthdayGender = "male".equals("male") ? 1 : 0;
                // The same truncate-and-offset pattern gives a height of 160..189 and a weight of
                // 50..79; side is fixed at 0.
                int height = (int) (Math.random() * 30) + 160;
                int weight = (int) (Math.random() * 30) + 50;
                int side = 0;
                TaskWork setUserInfoTask = new SetUserInfoSample(BleTestActivity.this, birthdayYear, birthdayMonth, birthdayDate, birthdayGender, height, weight, side);
                SerialTaskManager.getInstance().execute(setUserInfoTask);
            }
        });

        // Set Feature Params
        mSetFeatureParamsBtn.setOnClickListener(new View.OnClickListener() {

            private boolean mTestState = true;

            @Override
            public void onClick(View v) {
                // param stays 90 on every tap. Only the id alternates: heart-rate warning first,
                // then walking stride length when mTestState is false.
                int id = FeatureParamId.WARNING_HEART_RATE.getValue();
                int param = 90;
                // true != mTestState is just !mTestState, so the second id is used on every other
                // tap.
                if (true != mTestState) {
                    id = FeatureParamId.WALKING_STRIDE_LENGTH.getValue();
                }

                SetFeatureParamSample work = new SetFeatureParamSample(BleTestActivity.this, id, param);
                SerialTaskManager.getInstance().execute(work);

                mTestState = !mTestState;
            }
        });

        // Set Cals & Steps Target
        mSetCalsStepsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The daily targets are fixed at 2200 calories and 8000 steps and are the same on
                // every tap.
                int cals = 2200;
                int steps = 8000;
                SetCalsStepsPerDaySample setTargetWork = new SetCalsStepsPerDaySample(BleTestActivity.this, cals, steps);
                SerialTaskManager.getInstance().execute(setTargetWork);
            }
        });

        // Set Feature Switch
        mSetFeatureSwitchBtn.setOnClickListener(new View.OnClickListener() {

            private boolean mTestState = true;

            @Override
            public void onClick(View v) {
                // enabled is always true, so both switches are only ever turned on; taps alternate
                // between the global vibration id and the walk reminder id.
                int id = FeatureSwitchId.GLOBAL_VIBRATION.getValue();
                boolean enabled = true;
                if (true != mTestState) {
                    id = FeatureSwitchId.WALK_REMINDER.getValue();
                }

                SetFeatureEnabledSample work = new SetFeatureEnabledSample(BleTestActivity.this, id, enabled);
                SerialTaskManager.getInstance().execute(work);

                mTestState = !mTestState;
            }
        });

        // Get Health Data
        mGetHealthDataBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskWork work = new GetHealthDataSample(BleTestActivity.this);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Set FW Update
        mSetFwUpdateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This toast appears on every tap, before the file check, whether or not the
                // update then goes ahead.
                Toast.makeText(v.getContext(), "Not implemented...", Toast.LENGTH_SHORT).show();

                // Look for the firmware file
                Context context = v.getContext();
                boolean boolExistSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
                // With external storage mounted the app's external files dir is used; otherwise
                // the external cache dir, or the internal cache dir when that is unavailable.
                File cacheDir = (null != context.getExternalCacheDir()) ? context.getExternalCacheDir() : context.getCacheDir();
                String strFolderPath = boolExistSDCard
                        ? context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath()
                        : cacheDir.getAbsolutePath();
                // The resulting path is the chosen folder plus /TestFirmware/TestVioletBleFW.bin,
                // and the file has to be placed there before tapping.
                strFolderPath += "/TestFirmware/";
                final String strFilePath = strFolderPath + "TestVioletBleFW.bin";
                File logFile = null;
                try {
                    logFile = new File(strFilePath);
                    // A missing file ends the click here with a toast, so no update work is
                    // queued.
                    if (!logFile.exists()) {
                        Toast.makeText(context, "File doesn't exist.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // Ignored; the update is attempted anyway.
                }

                // Do FW Update
                FwUpdateSample work = new FwUpdateSample(v.getContext());
                // Only the path string is handed over; the file itself is not opened in this
                // handler.
                work.setFilePath(strFilePath);
                SerialTaskManager.getInstance().execute(work);
            }
        });

        // Set Phone Call
        mSetPhoneCallBtn.setOnClickListener(new View.OnClickListener() {

            // Taps alternate between the pair (0, "TestNumber") and the pair (255, ""), starting
            // with the first.
            private boolean mState = true;

            @Override
            public void onClick(View v) {

                if (mState) {
                    TaskWork task = new SetPhoneCallSample(v.getContext(), 0, "TestNumber");
                    SerialTaskManager.getInstance().execute(task);
                }
                else {
                    TaskWork task = new SetPhoneCallSample(v.getContext(), 255, "");
                    SerialTaskManager.getInstance().execute(task);
                }

                mState = !mState;
            }
        });

        // Set Notification
        mSetNotificationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All five text fields are fixed placeholder strings sent with category OTHER;
                // setParams runs before execute, so the work already carries them when it is
                // queued.
                SetNotifyMsgSample work = new SetNotifyMsgSample(v.getContext());
                String packageName = "TestName";
                String title = "TestTitle";
                String subTitle = "TestSubTitle";
                String time = "TestTime";
                String body = "TestBody";
                work.setParams(SetNotifyMsgTaskWork.CategoryId.OTHER, packageName, title, subTitle, time, body);
                SerialTaskManager.getInstance().execute(work);
            }
        });
    }

    /**
     * Static nested receiver that only writes a debug log line and makes no use of the context or
     * intent it is given.
     */
    public static class TestPairingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.d(TAG, "[BleTestAct] Receiver.");
        }
    }
}
