/*
 * Runs the app's main screen: a three-tab bar (health dashboard, device, settings) whose selection
 * swaps the fragment in the content container, and a "new" badge on the device tab. The activity
 * binds to BleService on create. Between onResume and onPause it observes FWStatus and BleStatus,
 * registers two broadcast receivers and runs location updates. Those callbacks feed refreshUI for
 * the badge and forward refresh or sync calls to the dashboard fragment, found by its class-name
 * tag. Health-data command results arriving over EventBus may show a weekly cloud-backup reminder
 * dialog, and each pause reschedules a periodic EPO update worker.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardNewUIFragment;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher;
import com.teltario.mbsw.vivowatch_2.kotlin.MyLocationManager;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.EPOUpdateWorker;
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.model.FWStatus;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Observer so FWStatus and BleStatus can push changes through update; registration is
 * limited to the resumed period.
 */
public class MainPageActivity extends AppCompatActivity implements Observer {
    private static final String TAG = Tag.Companion.getHEADER() + MainPageActivity.class.getSimpleName();
    private TabLayout mTabs;
    /**
     * Set only when a REQUEST_ENABLE_BLUETOOTH result comes back cancelled; it is held in memory
     * only, so a new activity instance asks again.
     */
    private boolean rejectEnableBt = false;
    /**
     * Custom tab views in the order setTabView created them, so an index equals a tab position;
     * index 1 is the device tab whose new_icon the badge code toggles.
     */
    private ArrayList<View> mTabViewList = new ArrayList<>();
    private BleService mBleService = null;

    /**
     * Built when the activity is constructed on the main thread, so its messages run there even
     * when observer callbacks arrive on other threads.
     */
    private final MainHandler mainHandler = new MainHandler(this);

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity reachable.
     */
    private static class MainHandler extends Handler {
        private final static int GPS_SYNC_COMPLETE = 0;
        private final static int BLE_CONNECT_STATUS_CHANGED = 1;
        private final WeakReference<MainPageActivity> mainPageActivityWeakReference;

        public MainHandler(MainPageActivity activity) {
            mainPageActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPageActivity activity = mainPageActivityWeakReference.get();
            switch (msg.what) {
                case GPS_SYNC_COMPLETE:
                    Log.d(TAG, "Receive GPS_SYNC_COMPLETE");
                    // Ends the location updates that onResume started, once the watch reports its
                    // GPS sync is complete.
                    MyLocationManager.getInstance(activity).stopLocationUpdates();
                    break;
                case BLE_CONNECT_STATUS_CHANGED:
                    activity.refreshUI();
                    break;
            }
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only because BleService returns its LocalBinder to this in-process
            // bind.
            mBleService = ((BleService.LocalBinder) iBinder).getService();
            // A failed initialize closes the screen; onDestroy still unbinds the connection.
            if (!mBleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            Log.d(TAG, "Call from onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    /**
     * Handles the custom GATT actions listed in makeGattUpdateIntentFilter. Connect, disconnect,
     * discovery and subscription each refresh the badge and the dashboard, and DATA_AVAILABLE is
     * only logged.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A null action returns here, before any equals call on it.
            if (action == null) return;

            if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
                Log.d(TAG, "GattReceiver: Connected");
                refreshUI();
                refreshFragment();
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
                Log.d(TAG, "GattReceiver: Disconnected");
                refreshUI();
                refreshFragment();
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.d(TAG, "GattReceiver: Services Discovered");
                refreshUI();
                refreshFragment();
            } else if (action.equals("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")) {
                Log.d(TAG, "GattReceiver: Data available");
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED")) {
                Log.d(TAG, "GattReceiver: Service subscribed");
                refreshUI();
                refreshFragment();
                // Sync is started only after subscription, and after both refreshes, so the
                // dashboard is redrawn before its sync task runs.
                trySyncDataTask();
            }
        }
    };

    /**
     * Handles system Bluetooth ACL and scan-mode broadcasts by refreshing the dashboard 500 ms
     * after receipt; isConnect is only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            Log.d(TAG, "ble action = " + action);

            // A Handler built without a looper uses the current thread's; onReceive of a receiver
            // registered without a handler runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    boolean isConnect = BleService.isConnectBt();
                    Log.d(TAG, "isConnect = " + isConnect);

                    switch (action) {
                        case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                        case BluetoothDevice.ACTION_ACL_CONNECTED:
                        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            refreshFragment();
                            break;
                    }
                }
            }, 500);
        }
    };

    /**
     * MAIN thread mode lets checkCloudReminder build its dialog on the UI thread. Registration
     * lasts from onCreate to onDestroy, so events also arrive while the screen is paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        if (event == null) {
            Log.e(TAG, "CommandEvent is null.");
            return;
        }

        // Only results of BT_COMMAND_GET_HEALTH_DATA reach the reminder check; events without a
        // result are ignored.
        if (event.getCommandResult() != null && event.getCommandResult().getId().equals(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA)) {
            checkCloudReminder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // BIND_AUTO_CREATE starts the service if needed; mBleService is filled later,
        // asynchronously, in onServiceConnected.
        bindService(new Intent(this, BleService.class), mServiceConnection, BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        //To implement back to home screen of phone at MainPageActivity
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        // Neither super nor finish is called, so the activity stays in its task and the home
        // screen comes to the front.
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(setIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both observers are removed again in onPause, keeping registrations balanced across
        // resume cycles.
        FWStatus.getInstance().addObserver(this);
        BleStatus.getInstance().addObserver(this);

        MyLocationManager.getInstance(this).startLocationUpdates();
        // Cancels the EPO worker that updateEpo queued on the last pause, so that worker is
        // scheduled only while this screen is in the background.
        WorkManager.getInstance().cancelAllWorkByTag("updateEpo");

        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        // Paired with unregisterReceiver in onPause; unregistering a receiver that is not
        // registered throws, so the two must stay matched.
        registerReceiver(mReceiver, filter);

        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // The badge may be stale after a pause, so it is recomputed on every resume.
        refreshUI();

        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        //if isDefault adapter not enable, ask user to enable it
        if (!rejectEnableBt && !btManager.getAdapter().isEnabled()) {
            // Once the user has cancelled a bluetooth enable request, rejectEnableBt stops this
            // prompt from reopening on every later resume.
            CommonFunction.openBluetoothSetting(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FWStatus.getInstance().deleteObserver(this);
        BleStatus.getInstance().deleteObserver(this);

        MyLocationManager.getInstance(this).stopLocationUpdates();
        // Schedules the background EPO work on pause; onResume cancels it again.
        updateEpo();

        unregisterReceiver(mReceiver);
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(mServiceConnection);
        mBleService = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof FWStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast unboxes the payload, so FWStatus must notify with a non-null
                    // Boolean.
                    if ((Boolean) o) {
                        mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
                    } else {
                        mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.GONE);
                    }
                }
            });
        } else if (observable instanceof BleStatus) {
            // Types other than these two notify values are ignored.
            if (o.equals(BleStatus.NOTIFY_TYPE.GPS_SYNC_COMPLETE)) {
                mainHandler.sendEmptyMessage(MainHandler.GPS_SYNC_COMPLETE);
            } else if (o.equals(BleStatus.NOTIFY_TYPE.BLE_CONNECT_STATUS_CHANGED)) {
                mainHandler.sendEmptyMessage(MainHandler.BLE_CONNECT_STATUS_CHANGED);
            }
        }
    }

    /**
     * Replaces any queued EPO worker with a periodic one that runs every 6 hours and only on an
     * unmetered network. "updateEpo" serves as both the unique work name and the tag that onResume
     * cancels by.
     */
    private void updateEpo() {
        Log.d(TAG,"updateEpo");

        // Cancelling by tag also removes workers that carry the tag but were enqueued under
        // another unique name.
        WorkManager.getInstance().cancelAllWorkByTag("updateEpo");

        Constraints c = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build();

        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(EPOUpdateWorker.class,6, TimeUnit.HOURS)
                .addTag("updateEpo")
                .setConstraints(c)
                .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("updateEpo", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**
     * An action missing from this filter is never delivered, so these strings must stay in step
     * with the checks in mGattUpdateReceiver.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Tabs are added in a fixed order, 0 dashboard, 1 device and 2 settings, matching both
     * replaceFragment's ids and the mTabViewList indices.
     */
    private void initView() {
        setContentView(R.layout.activity_main_page);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21.
            getWindow().setStatusBarColor(Color.BLACK);
        }
        mTabs = findViewById(R.id.tabs);
        mTabs.addTab(mTabs.newTab().setCustomView(setTabView(getString(R.string.tab_health_data), R.drawable.dashboard, true, false)));
        if (!BleService.isConnectBt()) {
            mTabs.addTab(mTabs.newTab().setCustomView(setTabView(getString(R.string.tab_device), R.drawable.sync, false, true)));
            // When disconnected the device badge is hidden here. When connected it keeps the
            // layout's default until refreshUI runs in onResume.
            mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.GONE);
        } else {
            mTabs.addTab(mTabs.newTab().setCustomView(setTabView(getString(R.string.tab_device), R.drawable.sync, false, false)));
        }
        mTabs.addTab(mTabs.newTab().setCustomView(setTabView(getString(R.string.tab_setting), R.drawable.settings, false, false)));

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position doubles as the index into mTabViewList and as the fragment id for
                // replaceFragment.
                TextView text = mTabViewList.get(tab.getPosition()).findViewById(R.id.tab_text);
                ImageView icon = mTabViewList.get(tab.getPosition()).findViewById(R.id.tab_icon);
                text.setTextColor(getResources().getColor(R.color.turquoiseBlue));
                icon.setColorFilter(getResources().getColor(R.color.turquoiseBlue));
                replaceFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView text = mTabViewList.get(tab.getPosition()).findViewById(R.id.tab_text);
                ImageView icon = mTabViewList.get(tab.getPosition()).findViewById(R.id.tab_icon);
                text.setTextColor(getResources().getColor(R.color.white));
                icon.setColorFilter(getResources().getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // TabLayout selects the first tab added before this listener is attached, so onTabSelected
        // never fires for it; the dashboard is loaded explicitly here.
        replaceFragment(0);
    }

    /**
     * Badge is visible only when the watch is connected and FWSyncher reports a newer firmware.
     * Either of the other two cases hides it.
     */
    private void refreshUI() {
        if (BleService.isConnectBt()) {
            if (FWSyncher.Companion.hasNewVersion()) {
                mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
            } else {
                mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "Set as View.GONE");
            mTabViewList.get(1).findViewById(R.id.new_icon).setVisibility(View.GONE);
        }
    }

    private void refreshFragment() {
        // The lookup uses the class-name tag set in replaceFragment; it returns null while another
        // tab is shown, and the refresh is skipped.
        DashboardNewUIFragment dashboardFragment = (DashboardNewUIFragment) getSupportFragmentManager().findFragmentByTag(DashboardNewUIFragment.class.getName());
        if (dashboardFragment != null) dashboardFragment.refreshUI();
    }

    private void trySyncDataTask() {
        DashboardNewUIFragment dashboardFragment = (DashboardNewUIFragment) getSupportFragmentManager().findFragmentByTag(DashboardNewUIFragment.class.getName());
        if (dashboardFragment != null) dashboardFragment.trySyncDataTask();
    }

    /**
     * Each selection builds a new fragment instance tagged with its class name, which the lookups
     * elsewhere rely on. An unknown id only logs and commits nothing.
     */
    private void replaceFragment(int id) {
        Log.d(TAG, "replaceFragment");
        Fragment fragment;
        switch (id) {
            case 0:
                fragment = new DashboardNewUIFragment();
                break;

            case 1:
                fragment = new DeviceConfigureFragment();
                break;

            case 2:
                fragment = new SettingFragment();
                break;

            default:
                Log.d(TAG, "Invalid fragment id = " + id);
                return;
        }
        // commit runs asynchronously, so a findFragmentByTag made immediately afterwards may not
        // yet see the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName()).commit();
    }

    /**
     * Inflates one tab view with the given label and drawable resource, coloured turquoise when
     * selected and white otherwise. It is appended to mTabViewList, so call order fixes its index.
     */
    private View setTabView(String tabName, int tabId, boolean isSelected, boolean hideNewIcon) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_vertical, null);
        TextView text = view.findViewById(R.id.tab_text);
        text.setText(tabName);
        ImageView icon = view.findViewById(R.id.tab_icon);
        icon.setImageResource(tabId);
        if (isSelected) {
            text.setTextColor(getResources().getColor(R.color.turquoiseBlue));
            icon.setColorFilter(getResources().getColor(R.color.turquoiseBlue));
        } else {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(getResources().getColor(R.color.white));
        }
        mTabViewList.add(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CommonConstants.REQUEST_ENABLE_BLUETOOTH: {
                // Only a cancel sets the flag; any other result leaves it as it was.
                if (resultCode == Activity.RESULT_CANCELED) {
                    rejectEnableBt = true;
                }
            }
            break;

            // GPS and Google Fit results go to SettingFragment only while it is attached.
            // Otherwise they are dropped.
            case CommonConstants.REQUEST_ENABLE_GPS:
            case CommonConstants.REQUEST_ENABLE_GOOGLE_FIT: {
                // Forwarded only while SettingFragment is the shown fragment, found by the
                // class-name tag that replaceFragment gives it.
                if(getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName()) != null)
                    getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName()).onActivityResult(requestCode, resultCode, data);
            }
            break;

            default: {
                Log.d(TAG, "[onActivityResult] do not fit any type");
            }
        }
    }

    /**
     * Shows the backup reminder when today is at least 7 days after the stored last-reminder date,
     * the first-reminder flag is set, and the user is either not logged in or has a nonzero backup
     * way. An earlier check inside the 7-day window sets the flag. So after the dialog is
     * answered, a health-data event within the week arms it, and the first event 7 or more days
     * later shows it again.
     */
    private void checkCloudReminder() {
        Log.d(TAG, "checkCloudReminder");
        final UserConfigs userConfigs = UserConfigs.getInstance();
        final boolean isFirstReminderPassed = userConfigs.getAppFirstCloudReminder();
        final boolean isNotSetBackupWay = userConfigs.getCloudBackupWay() == 0;
        final int lastRemindTime = userConfigs.getAppLastCloudReminderTime();
        final Calendar todayCal = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so both calendars hold exact
        // midnights and compare by day.
        todayCal.clear();
        todayCal.set(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // lastRemindTime is stored as yyyyMMdd with a 1-based month
        final Calendar lastReminderCal = Calendar.getInstance();
        lastReminderCal.clear();
        // Stored last four digits 1231 give month 1231 / 100 - 1 = 11, the zero-based December,
        // and day 1231 % 100 = 31.
        lastReminderCal.set(lastRemindTime / 10000,
                lastRemindTime % 10000 / 100 - 1,
                lastRemindTime % 10000 % 100,
                0, 0, 0);
        // Calendar rolls the date over month and year ends; day 31 of month 11 plus 7 becomes day
        // 7 of month 0 of the next year.
        lastReminderCal.add(Calendar.DATE, 7);

        // Because of the <= test, exactly 7 days already counts.
        boolean isAbove7Days = lastReminderCal.getTimeInMillis() <= todayCal.getTimeInMillis();
        // Arms the reminder during the 7-day window so that the first check after it can show the
        // dialog.
        if (!isAbove7Days && !isFirstReminderPassed) {
            userConfigs.setAppFirstCloudReminder(true);
        }

        final boolean isLogin = userConfigs.getAppIsLogin();
        if (isAbove7Days && isFirstReminderPassed && (!isLogin || !isNotSetBackupWay)) {
            // The flag is cleared before showing the dialog. The last-reminder date only changes
            // when the dialog is answered or cancelled, so a further health-data event in the meantime finds the
            // flag false and shows no second dialog.
            userConfigs.setAppFirstCloudReminder(false);
            // Inside the anonymous listeners "this" is the listener, so the activity is captured
            // for Intent.setClass.
            final MainPageActivity activity = this;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.backup_dialog_title))
                    .setMessage(getString(R.string.backup_dialog_message))
                    .setPositiveButton(R.string.backup_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Saves today as yyyyMMdd, adding 1 to the zero-based MONTH to match
                            // the parse above; MONTH 11 and day 31 contribute 1200 + 31, giving
                            // 1231 in the last four digits.
                            userConfigs.setAppLastCloudReminderTime(todayCal.get(Calendar.YEAR) * 10000 + (todayCal.get(Calendar.MONTH) + 1) * 100 + todayCal.get(Calendar.DAY_OF_MONTH));
                            // A logged-in user goes straight to BackupActivity. Otherwise
                            // PrivacyPolicyActivity opens with ENTER_PAGE_LOGIN_TAG set to
                            // ENTER_PAGE_LOGIN_BACKUP.
                            if (isLogin) {
                                Intent intent = new Intent();
                                intent.setClass(activity, BackupActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG, PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP);
                                intent.setClass(activity, PrivacyPolicyActivity.class);
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.m_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining also stores today, so the next dialog is again at least 7
                            // days away.
                            userConfigs.setAppLastCloudReminderTime(todayCal.get(Calendar.YEAR) * 10000 + (todayCal.get(Calendar.MONTH) + 1) * 100 + todayCal.get(Calendar.DAY_OF_MONTH));
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Dismissing without a button stores today as well, so all three
                            // outcomes restart the 7-day window the same way.
                            userConfigs.setAppLastCloudReminderTime(todayCal.get(Calendar.YEAR) * 10000 + (todayCal.get(Calendar.MONTH) + 1) * 100 + todayCal.get(Calendar.DAY_OF_MONTH));
                        }
                    })
                    .show();
        }
    }
}
