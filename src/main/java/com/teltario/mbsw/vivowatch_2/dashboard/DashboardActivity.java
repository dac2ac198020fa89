/*
 * Shows a swipeable dashboard with one page per day. The last page is today, and each earlier page
 * is one day further back. Header icons, a date picker and a quick-entry panel move between pages
 * or open other screens. A pull-to-refresh, the refresh icon, and each resume (only when a sync is
 * due) start a watch data sync. Watch02BleAPI.flag_newAPI picks the sync path. The new path uses
 * Watch02SyncData, retries until a deadline, then checks for a GPS ephemeris update. The old path
 * queues a SyncWork02_24hr_test on SerialTaskManager. Other code reads the static sCurrentInstance
 * and sCurrentPagerIndex.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.button.NormalDashboardButton;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleConnect;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.VpSwipeRefreshLayout;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BatchFwUpdate;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02DownloadFw;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02Service;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.event.MultipleEventHandler;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantFragmentPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.SyncWork02_24hr_test;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.ScanConnectTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.FwGpsEpoUpdateConfirmDialogSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.FwUpdateSample;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.DeviceActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MedicationActivity;
import com.teltario.mbsw.vivowatch_2.matrix.UserActivity;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeight;
import com.teltario.mbsw.vivowatch_2.service.NotificationMonitor;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.MainApplication;

public class DashboardActivity extends AppCompatActivity {

    private static final String TAG = "DashboardAct";
    /**
     * Equals 86,400,000 ms. Across a daylight-saving change a calendar day is 23 or 25 hours, so
     * dividing by this gives a near-integer that the picker handler rounds to whole days.
     */
    private final static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000; // Unit: ms
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no dashboard activity
     * exists.
     */
    private static DashboardActivity sCurrentInstance = null;
    /**
     * The pager page last selected, kept statically so onResume can restore it. It starts at the
     * last page (today) and is updated on every page selection.
     */
    public  static int sCurrentPagerIndex = 0;

    private ImageView mDeviceSyncView = null;
    private ImageView mDeviceUnsyncView = null;
    private ImageView mUserAccountView = null;
    private TextView mCalendarView = null;
    private ImageView mRefreshView = null;

    private ViewPager mViewPager = null;
    private AbundantFragmentPagerAdapter mPagerAdapter = null;

    private View mMask = null;
    private ConstraintLayout mMaskContainer = null;
    private NormalDashboardButton mCloseButton = null;
    private View mBloodPressureButton = null;
    private View mBloodGlucoseButton = null;
    private View mWeightButton = null;
    private View mMedicationButton = null;

    /**
     * Scratch calendar shared by the date picker, the page listener and resetDatePickerCalendar.
     * Each user first sets it from mTodayDate or from picked fields, so it holds no lasting state.
     */
    private Calendar mCalendar = null;
    private SimpleDateFormat mDateFormat = null;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Midnight at the start of the day on which resetDatePickerCalendar ran. It is computed only
     * from onCreate and is the base for every page-to-date calculation.
     */
    private Date mTodayDate = null;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private long mBackPressedTimeInMillis = 0;

    /**
     * Returns the live dashboard, or null before onCreate and after onDestroy, so callers must
     * check for null.
     */
    public static DashboardActivity getCurrentInstance() {
        return sCurrentInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any view setup so other code can reach this activity as soon as it
        // exists.
        sCurrentInstance = this;

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_dashboard);

        // setStatusBarColor only exists from Lollipop on, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.BLACK);
        }

        VpSwipeRefreshLayout laySwipe = findViewById(R.id.laySwipe);
        laySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A background thread sleeps 2.5 s and then hides the spinner on the UI thread.
                // The spinner therefore stops after that fixed delay, whether or not the sync
                // started below has finished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Thread.sleep(2500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                laySwipe.setRefreshing(false);
                            }
                        });
                    }
                }).start();
                // Passing true marks the sync as manual, which skips the ten-minute and
                // auto-sync-switch check.
                syncDataTask(true);
            }
        });
        laySwipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);


        // Returns false only when the visible page's fragment reports scrollY 0, meaning it is
        // scrolled to the top. Any other case returns true, including a failed cast or a null
        // fragment caught by the empty catch.
        laySwipe.setListener(new VpSwipeRefreshLayout.VpSwipeRefreshLayoutListener() {
            @Override
            public boolean onScrollMove() {
                try {


                    DashboardFragment frag = (DashboardFragment) mPagerAdapter.getFragment(mViewPager.getCurrentItem());
                    if (frag.getScrollY() == 0) return false;
                } catch (Exception e) {

                }
                return true;
            }
        });


        mDeviceSyncView = findViewById(R.id.device_sync);
        mDeviceUnsyncView = findViewById(R.id.device_sync_un);
        mUserAccountView = findViewById(R.id.user_account);
        mCalendarView = findViewById(R.id.calendar);
        mRefreshView = findViewById(R.id.refresh);

        mViewPager = findViewById(R.id.pager);
        // The adapter reports 30000 pages, so index 29999 is today and index i shows the day 29999
        // - i days earlier.
        mPagerAdapter = new DashboardPagerAdapter(this.getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the last page, which is today.
        sCurrentPagerIndex = mPagerAdapter.getCount() - 1;
        mViewPager.setCurrentItem(sCurrentPagerIndex);

        mMask = findViewById(R.id.mask);
        mMaskContainer = findViewById(R.id.mask_container);
        mCloseButton = findViewById(R.id.add_button);
        mBloodPressureButton = findViewById(R.id.blood_pressure_button);
        mBloodGlucoseButton = findViewById(R.id.blood_glucose_button);
        mWeightButton = findViewById(R.id.weight_button);
        mMedicationButton = findViewById(R.id.medication_button);

        // Must run after mViewPager and mPagerAdapter are set, because it reads the page count. It
        // must also run before any page selection, because the page listener relies on mTodayDate.
        resetDatePickerCalendar();

        try {
            // The connection state is compared with STATE_CONNECTED. With flag_newAPI set,
            // isConnectBt() is used instead.
            final boolean isConnected = (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState());
            setDeviceSyncView(Watch02BleAPI.getInstance().flag_newAPI ? BleService.isConnectBt() : isConnected);
        }
        catch (final Exception ex)
        {
            // If the state cannot be read, both device icons keep the visibility set in the
            // layout.
            LogHelper.w(TAG, "[onCreate] getConnState ex: " + ex.toString());
        }

        mDeviceSyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent();
                intent.setClass(view.getContext(), DeviceActivity.class);
                DashboardActivity.this.startActivity(intent);
            }
        });

        mDeviceUnsyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent();
                intent.setClass(view.getContext(), DeviceActivity.class);
                DashboardActivity.this.startActivity(intent);
            }
        });

        mUserAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The account screen needs a connected watch. Without one the user only gets a
                // wait notice.
                if (!BleService.isConnectBt()) {
                    Toast.makeText(DashboardActivity.this, R.string.notice_connecting_watch_wait,
                            Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), UserActivity.class);
                    DashboardActivity.this.startActivity(intent);
                }
            }
        });

        mCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built once in resetDatePickerCalendar with its min and max dates
                // already set, so it only needs to be shown here.
                mDatePickerDialog.show();
            }
        });

        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sync data
                syncDataTask(true);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last page handled, so the fragment's animation replays only when the
            // selection moves to a different page.
            private int mLastSelectedPosition = -1;

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                sCurrentPagerIndex = position;

                // Maps a page to its date, with today's page offset 0. For example, with 30000
                // pages, position 29997 adds 29997 + 1 - 30000 = -2 days, giving two days before
                // today.
                mCalendar.setTime(mTodayDate);
                mCalendar.add(Calendar.DAY_OF_MONTH, position + 1 - mPagerAdapter.getCount());
                // Only the last page counts as today and gets the "today" label instead of a
                // formatted date.
                boolean bIsToday = (((mPagerAdapter.getCount() - 1) == position) ? true : false);
                if (bIsToday) {
                    mCalendarView.setText(DashboardActivity.this.getString(R.string.date_today));
                    if (Watch02BleAPI.getInstance().flag_newAPI)
                    {
                        // On the new API, each time today's page is selected it refreshes its step
                        // count from the watch.
                        DashboardFragment frag = (DashboardFragment) mPagerAdapter.getFragment(position);
                        frag.setWatchSteps();
                    }
                } else {
                    mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
                }

                if (position != mLastSelectedPosition) {
                    // Update UI
                    mLastSelectedPosition = position;
                    AbundantPagerFragment frag = mPagerAdapter.getFragment(position);
                    // The adapter may not have created a fragment for this position yet, and then
                    // no animation is run.
                    if (frag != null) {
                        ((DashboardFragment) frag).invalidateWithAnimation();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tapping the backdrop and tapping the close button both hide the quick-entry panel.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMaskContainer(false);
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMaskContainer(false);
            }
        });

        // The blood pressure, glucose and weight entry screens open without checking the watch
        // connection, unlike the medication screen.
        mBloodPressureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(view.getContext(), HandwritingBloodPressure.class);
                DashboardActivity.this.startActivity(intent);
            }
        });

        mBloodGlucoseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(view.getContext(), HandwritingBloodGlucose.class);
                DashboardActivity.this.startActivity(intent);
            }
        });

        mWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(view.getContext(), HandwritingWeight.class);
                DashboardActivity.this.startActivity(intent);
            }
        });

        mMedicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The medication screen requires a connected watch and otherwise shows the same
                // wait notice as the account icon.
                if (!BleService.isConnectBt()) {
                    Toast.makeText(DashboardActivity.this, R.string.notice_connecting_watch_wait,
                            Toast.LENGTH_LONG).show();
                } else
                {

                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), MedicationActivity.class);
                    DashboardActivity.this.startActivity(intent);
                }
            }
        });
        UserConfigs uc = UserConfigs.getInstance(this);
        // Reaching the dashboard marks the app as no longer on first use.
        uc.setAppFirstUse(false);


        // Runs on every onCreate, sending the user to the notification listener settings for as
        // long as access is not granted.
        if (true != CommonFunction.isNotificationListenerEnabled(this)) {
            CommonFunction.openNotificationListenerSetting(this);
        }

        // On the new API the watch service is bound to this activity and started with the paired
        // watch's MAC address. Its connect callback then drives the device icons.
        if (Watch02BleAPI.getInstance().flag_newAPI) {
            CustomProgressDialog dialogWait = new CustomProgressDialog(this);
            dialogWait.setMessage(getString(R.string.progress_wait));
            String address = uc.getPairedWatchMacAddress();
            Watch02Service.getInstance().initWithActivity(this);
            Watch02Service.getInstance().start(address);
            Watch02Service.getInstance().setCheckIsConnectListener(new Watch02Service.Watch02ServiceListener() {
                @Override
                public void onConnect(final boolean success) {
                    try {
                        // onConnect may arrive off the main thread. setDeviceSyncView touches
                        // views, so it is posted to the UI thread and skipped unless the API
                        // reports it is running for this activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Watch02BleAPI.getInstance().isRunning(DashboardActivity.this)) {
                                    setDeviceSyncView(success);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }


            });

        }
    }

    /**
     * Sync entry point. If Bluetooth is off, it opens the Bluetooth settings and does nothing
     * else. Automatic calls stop unless checkIsNeedRefresh allows them. If the watch service is
     * not ready, the user gets a hint toast. Otherwise doOnlySyncWork runs, and any exception is
     * logged.
     */
    private void syncDataTask(final boolean isManual) {


        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // check bletooth is opened
        if (!manager.getAdapter().isEnabled()) {
            CommonFunction.openBluetoothSetting(this);
        } else {
            try {
                // A manual request always proceeds. An automatic one (from onResume) needs the
                // interval and switch test to pass.
                boolean bNeedRefresh = (isManual ? true : (checkIsNeedRefresh()));
                if (!bNeedRefresh) return;
                // check watch service is ready
                if (!Watch02Service.getInstance().IsReady) {
                    String strHint = getString(R.string.hint_note_try_connect);
                    Toast.makeText(this, strHint, Toast.LENGTH_LONG).show();

                } else {
                    doOnlySyncWork();


                }
            } catch (Exception error) {
                LogHelper.e(TAG, "[syncDataTask] error = " + error.toString());
            }
        }
    }

    /**
     * Starts one sync. On the new API it checks the connection, keeps the screen on, and shows a
     * cancellable progress dialog. It then works out a start date and a count of exercise periods
     * already stored today from the database, and passes them to executeSync. On the old API it
     * queues a SyncWork02_24hr_test instead.
     */
    private void doOnlySyncWork() {

        if (Watch02BleAPI.getInstance().flag_newAPI) {

            if (!BleService.isConnectBt()) {
                Toast.makeText(this, R.string.notice_connecting_watch_wait,
                        Toast.LENGTH_LONG).show();
            } else {
                // Keeps the screen awake both through the service and through the window flag
                // while the sync runs. The Cancel button releases the service's hold.
                Watch02Service.getInstance().setScreenKeepOn(this, true);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                final CustomProgressDialog dialogWait = new CustomProgressDialog(this);
                dialogWait.setButton(CustomProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the data sync, closes the dialog and releases the service's
                        // screen-on hold.
                        Watch02SyncData.getInstance().cancel();
                        dialog.dismiss();
                        Watch02Service.getInstance().setScreenKeepOn(DashboardActivity.this, false);
                    }
                });
                dialogWait.setMessage(getString(R.string.progress_set_time));
                // If the window is no longer valid, show() can throw. The error is swallowed so
                // the sync still proceeds without a visible dialog.
                try {
                    dialogWait.show();
                } catch (Exception ex) {

                }


                // The paired watch serial number keys the database lookups. If the application
                // context is null, it stays null and the last-data time stays 0.
                String strDeviceId = null;
                Context context = MainApplication.Companion.applicationContext();
                if (context != null) {
                    UserConfigs uc = UserConfigs.getInstance(context);
                    strDeviceId = uc.getPairedWatchSerialNumber();
                    Log.v("TTTTT", "SN:" + strDeviceId);


                }
                // Get database last data time
                long lastDataTimeFromDb = 0;
                Calendar lastDataCalendar = null;
                if (strDeviceId != null)
                    lastDataTimeFromDb = DataCenter.getInstance().getLastTimeFromDbData(MainApplication.Companion.applicationContext(), strDeviceId);
                // A result of 0 means no stored data. lastDataCalendar then stays null and the
                // sync uses the default start date further down.
                if (0 != lastDataTimeFromDb) {
                    lastDataCalendar = Calendar.getInstance();
                    lastDataCalendar.setTimeInMillis(lastDataTimeFromDb);
                }
                int todayExerciseSyncCount = 0;

                Calendar todayCalendar = Calendar.getInstance();

                // Only when the newest stored data is from today (same year, month and day) are
                // today's stored exercise periods counted. Otherwise the count stays 0.
                if (lastDataCalendar != null && lastDataCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                        && lastDataCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && lastDataCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {

                    // clear() zeroes every field, including milliseconds, so this is exactly
                    // today's midnight, the key for the day's exercise query.
                    Calendar midnightCurrentDayCalendar = Calendar.getInstance();
                    midnightCurrentDayCalendar.clear();
                    midnightCurrentDayCalendar.set(todayCalendar.get(Calendar.YEAR)
                            , todayCalendar.get(Calendar.MONTH)
                            , todayCalendar.get(Calendar.DAY_OF_MONTH)
                            , 0, 0, 0);
                    ArrayList<DbDataInfo_Exercise> mExerciseList = DataCenter.getInstance()
                            .getDayExercise(context, strDeviceId, midnightCurrentDayCalendar.getTimeInMillis())
                            .getDayExerciseList();
                    // Counts stored periods in list order and stops at the first null or
                    // implausible period. The count covers only the leading run of valid periods.
                    if (mExerciseList != null && mExerciseList.size() != 0) {
                        for (DbDataInfo_Exercise periodExercise : mExerciseList) {
                            if (periodExercise == null) {
                                LogHelper.w(TAG, String.format("[doInBg] Null periodExercise (%d).", todayExerciseSyncCount));
                                break;
                            }
                            int exerTimeArrayCount = (periodExercise.TimeArray == null) ? 0 : periodExercise.TimeArray.length;
                            int heartRateCount = (periodExercise.HeartRateArray == null) ? 0 : periodExercise.HeartRateArray.length;
                            LogHelper.d(TAG, String.format("[doInBg] %d: Time(%d, %d, %d) DataCount(%d, %d).", todayExerciseSyncCount, periodExercise.PeriodStartTimeMillion, periodExercise.PeriodMiddleTimeMillion, periodExercise.PeriodEndTimeMillion, exerTimeArrayCount, heartRateCount));
                            // A period is accepted when its duration is non-negative and at most
                            // (samples + 4) * 2000 ms. For example, 10 time samples allow up to
                            // 28,000 ms, so a 30,000 ms period stops the count.
                            long exerTimeInMillis = periodExercise.PeriodEndTimeMillion - periodExercise.PeriodStartTimeMillion;
                            if (!((exerTimeArrayCount + 4) * 2000 >= exerTimeInMillis) || !(exerTimeInMillis >= 0))
                                break;
                            todayExerciseSyncCount++;
                        }
                        LogHelper.d(TAG, String.format("[doInBg] TodayExerSyncCount = %d.", todayExerciseSyncCount));
                    }
                }

                // Start date used when no data is stored. The month here is 1-based, like the
                // converted value below.
                int year = 2018, month = 1, day = 1;
                if (lastDataCalendar != null) {
                    year = lastDataCalendar.get(Calendar.YEAR);
                    month = (lastDataCalendar.get(Calendar.MONTH) + 1); // calendar month is 0 base, but the sync month is 1 base.
                    day = lastDataCalendar.get(Calendar.DAY_OF_MONTH);
                }

                UserConfigs uc = UserConfigs.getInstance(this);
                // The sync time is stored before the sync starts. An automatic refresh within ten
                // minutes is therefore suppressed even if this attempt fails.
                uc.setLastSyncHealthDataTime(Calendar.getInstance().getTimeInMillis());
                // A ten-second retry deadline measured from now. Every retry in executeSync shares
                // it instead of getting a fresh one.
                long tickTimeout = System.currentTimeMillis() + 10000;
                executeSync(dialogWait, todayExerciseSyncCount, year, month, day, tickTimeout);
            }
        } else {
            SyncWork02_24hr_test syncWork24hr = new SyncWork02_24hr_test(this) {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // With 30000 pages, item 29970 is 29 days before today. The pager stays there
                    // during the sync and returns to today's page when the task finishes or is
                    // cancelled.
                    mViewPager.setCurrentItem(29970);
                }

                @Override
                public void onPostExecute(Object value) {
                    mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    super.onPostExecute(value);
                    try {

                        // The task result must be a Boolean. Any other value throws here and is
                        // caught below, so no toast and no ephemeris step follow.
                        boolean bResult = ((boolean) value);

                        if (bResult) {
                            Toast.makeText(DashboardActivity.this, getString(R.string.sync_data_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DashboardActivity.this, getString(R.string.sync_data_fail), Toast.LENGTH_LONG).show();
                        }

                        // To Reset of LastSyncHealthDataTime
                        UserConfigs uc = UserConfigs.getInstance(DashboardActivity.this);
                        // Stores the completion time so the next automatic refresh is measured
                        // from the end of this sync.
                        uc.setLastSyncHealthDataTime(Calendar.getInstance().getTimeInMillis());

                        DashboardFragment fragment = (DashboardFragment) mPagerAdapter.getFragment(sCurrentPagerIndex);



                        // 確定同步成功
                        if (bResult) {
                            // Only after a successful sync. With auto-update enabled, a
                            // GPS-EPO-only firmware task is queued directly. Otherwise a
                            // confirmation dialog task is queued for the user to decide.
                            if (uc.getGpsEphemerisAutoUpdate()) {
                                LogHelper.d(TAG, "[onPostExe] To auto-update the ephemeris.");
                                FwUpdateSample fwUpdateWork = new FwUpdateSample(getContext()) {
                                    @Override
                                    public void onPostExecute(Object value) {
                                        super.onPostExecute(value);
                                    }
                                };
                                // To set device version to compare version for update
                                List<String> ucDevVerList = uc.getPairedWatchDeviceVersion();
                                List<String> checkDevVerList = new ArrayList<String>();
                                // The stored version list must hold at least 6 entries, because
                                // indices 0, 2 and 5 are read. A shorter or null list leaves the
                                // task without a version list.
                                if (ucDevVerList != null && 6 <= ucDevVerList.size()) {
                                    checkDevVerList.add(ucDevVerList.get(0));
                                    checkDevVerList.add(ucDevVerList.get(2));
                                    checkDevVerList.add(ucDevVerList.get(5)); // GpsEpoVersion
                                    fwUpdateWork.setDeviceVersionList(checkDevVerList);
                                }
                                // To set update option, GpsEpo only.
                                fwUpdateWork.setOnlyUpdateGpsEpo(true);
                                SerialTaskManager.getInstance().execute(fwUpdateWork);
                            } else {
                                // To popup dialog to confirm of update GPS Ephemeris.
                                LogHelper.d(TAG, "[onPostExe] To popup GPS Ephemeris UpdateConfirmDialog.");
                                FwGpsEpoUpdateConfirmDialogSample gpsEpoConfirmWork =
                                        new FwGpsEpoUpdateConfirmDialogSample(DashboardActivity.this);
                                // To set device version to compare version for update
                                List<String> ucDevVerList = uc.getPairedWatchDeviceVersion();
                                List<String> checkDevVerList = new ArrayList<String>();
                                if (ucDevVerList != null && 6 <= ucDevVerList.size()) {
                                    checkDevVerList.add(ucDevVerList.get(0));
                                    checkDevVerList.add(ucDevVerList.get(2));
                                    checkDevVerList.add(ucDevVerList.get(5)); // GpsEpoVersion
                                    gpsEpoConfirmWork.setDeviceVersionList(checkDevVerList);
                                }
                                SerialTaskManager.getInstance().execute(gpsEpoConfirmWork);
                            }
                        }
                    } catch (Exception ex) {
                        LogHelper.e(TAG, "[SyncWork02_24hr] ex: " + ex.toString());
                    }
                }

                @Override
                public void onCancelled() {

                    // Cancelling also returns the pager to today's page before the base class
                    // handles the cancel.
                    mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    super.onCancelled();
                }
            };
            SerialTaskManager.getInstance().execute(syncWork24hr);
        }

    }

    /**
     * Runs one sync attempt from the given date. When it ends, it releases the screen-on hold,
     * records the sync time on the UI thread, and on success shows a toast, refreshes the pages,
     * and moves on to the ephemeris check with the same dialog. A failure before the deadline
     * retries with identical arguments. For example, with a deadline 10 s out, a failure at 3 s
     * retries and a failure at 11 s shows the failure toast.
     */
    private void executeSync(final CustomProgressDialog dialogWait, final int todayExerciseSyncCount,
                             final int year, final int month, final int day, final long timeout) {
        Watch02SyncData.getInstance().start(this, true, todayExerciseSyncCount, year, month, day, 0, new Watch02SyncData.Watch02SyncDataListener() {
            @Override
            public void onDone(final boolean success, int doneYear, int doneMonth, int doneDay) {

                Watch02Service.getInstance().setScreenKeepOn(DashboardActivity.this, false);
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // To Reset of LastSyncHealthDataTime
                            UserConfigs uc = UserConfigs.getInstance(DashboardActivity.this);
                            uc.setLastSyncHealthDataTime(Calendar.getInstance().getTimeInMillis());
                            if (success) {
                                Toast.makeText(DashboardActivity.this, getResources().getString(R.string.sync_data_success), Toast.LENGTH_LONG).show();
                                mPagerAdapter.Refresh();
                                executeUpdateEpo(dialogWait);
                            } else {
                                // The dialog is dismissed before any retry, so retries run with no
                                // progress dialog on screen.
                                dialogWait.dismiss();
                                if (System.currentTimeMillis() > timeout) {
                                    Toast.makeText(DashboardActivity.this, getResources().getString(R.string.sync_data_fail), Toast.LENGTH_LONG).show();
                                } else {

                                    Log.v("TTTTT", "retry executeSync " + (timeout - System.currentTimeMillis()) + " s");
                                    DocsLogCatMgr.getInstance().add("sync", "retry executeSync " + (timeout - System.currentTimeMillis()) + " s");
                                    // Each retry runs from this callback, so attempts happen one
                                    // after another, never in parallel.
                                    executeSync(dialogWait, todayExerciseSyncCount, year, month, day, timeout);
                                }
                            }

                        }
                    });
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Checks for and installs a GPS ephemeris update after a successful sync. Without a network it
     * dismisses the dialog and asks the user to go online. Otherwise it downloads the update info,
     * reads its "GPS" entry, compares that version with the watch's version, and runs a batch
     * update only when they differ.
     */
    private void executeUpdateEpo(final CustomProgressDialog dialogWait) {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as online here.
        boolean isConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        if (!isConnected) {
            dialogWait.dismiss();
            Toast.makeText(this, R.string.notice_open_internet, Toast.LENGTH_LONG).show();
        } else {

            Watch02Service.getInstance().setScreenKeepOn(this, true);
            dialogWait.setMessage(getString(R.string.progress_check_update));

            String fwInfoName = CommonFunction.getFwUpdateInfoName(this);
            Watch02DownloadFw.getInstance().start(this, fwInfoName, true, new Watch02DownloadFw.Watch02DownloadFwistener() {
                @Override
                public void onProgress(int index, int count, int percent) {

                }

                @Override
                public void onDone(boolean success, byte[] data) {

                    if (!success)
                        handleFail(dialogWait);
                    else {
                        // The downloaded bytes are decoded with the platform default charset
                        // before JSON parsing.
                        String jsonText = new String(data);

                        try {
                            // If the info has no "GPS" object, getJSONObject throws. The catch
                            // below then reports the failure through handleFail.
                            JSONObject jobj = new JSONObject(jsonText);
                            final List<Watch02BatchFwUpdate.FwInfo> fwInfoList = new ArrayList<Watch02BatchFwUpdate.FwInfo>();
                            fwInfoList.add(new Watch02BatchFwUpdate.FwInfo(
                                    // Device name
                                    "GPS",
                                    // JSONObject of device GPS Ephemeris
                                    jobj.getJSONObject("GPS")));

                            List<String> checkDevVerList = new ArrayList<String>();
                            checkDevVerList.add(Watch02BleAPI.getInstance().DeviceFw[5]);

                            final String gpsEpoName = fwInfoList.get(0).FileName;
                            // An entry with no file name leaves nothing to install, so it is
                            // treated as a failure.
                            if (gpsEpoName == null || gpsEpoName.length() <= 0) {
                                handleFail(dialogWait);
                            } else {

                                final ArrayList<String> mFilePathList = new ArrayList<String>();
                                String strDeviceGpsEpoVersion = Watch02BleAPI.getInstance().DeviceFw[5];
                                String strCloudGpsEpoVersion = fwInfoList.get(0).Version;
                                // The update is skipped only when both versions are non-null and
                                // equal. A null on either side leads to an update.
                                if (strDeviceGpsEpoVersion != null && strCloudGpsEpoVersion != null &&
                                        strDeviceGpsEpoVersion.equals(strCloudGpsEpoVersion)) {
                                    LogHelper.d(TAG, String.format("[doInBg] GpsEpo is already newest version.", strDeviceGpsEpoVersion));
                                } else {
                                    mFilePathList.add(gpsEpoName);
                                    LogHelper.d(TAG, "[doInBg] Download GpsEpo successfully.");
                                }

                                if (mFilePathList.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Watch notifications are switched off for the batch
                                            // update and switched back on in onDone, whether the
                                            // update succeeded or not.
                                            Watch02BleAPI.getInstance().flag_EnableNotify = false;
                                            Watch02BatchFwUpdate.getInstance().start(DashboardActivity.this, dialogWait, mFilePathList,
                                                    new Watch02BatchFwUpdate.Watch02BatchFwUpdateListener() {
                                                        @Override
                                                        public void onDone(boolean success) {

                                                            Watch02BleAPI.getInstance().flag_EnableNotify = true;
                                                            Watch02Service.getInstance().setScreenKeepOn(DashboardActivity.this, false);
                                                            try {
                                                                runOnUiThread(new Runnable() {
                                                                    public void run() {

                                                                        Toast.makeText(DashboardActivity.this, success ? R.string.gps_update_success : R.string.update_failed, Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            } catch (Exception ex) {

                                                            }
                                                        }
                                                    });

                                        }
                                    });
                                } else {
                                    // Nothing to install: the screen-on hold is released and the
                                    // dialog is closed on the UI thread.
                                    Watch02Service.getInstance().setScreenKeepOn(DashboardActivity.this, false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            dialogWait.dismiss();
                                        }
                                    });
                                }

                            }


                        } catch (Exception e) {
                            Log.e("TTTTT", "error:" + e.getMessage().toString());
                            handleFail(dialogWait);

                        }


                    }

                }
            });
        }
    }

    /**
     * Shared failure exit for the ephemeris step. It closes the dialog through Watch02DownloadFw
     * and releases the screen-on hold.
     */
    private void handleFail(final CustomProgressDialog dialog) {
        Watch02DownloadFw.getInstance().dissmissDialogMsg(dialog);
        Watch02Service.getInstance().setScreenKeepOn(this, false);
    }

    /**
     * Gates automatic syncs. It returns true only when more than ten minutes have passed since the
     * stored last-sync time and the auto-sync switch is on. For example, with the last sync at
     * 12:00, a check at 12:05 gives false, and one at 12:11 gives true if the switch is on.
     */
    private boolean checkIsNeedRefresh() {

        boolean bTimeResult = false;
        boolean bResult = true;
        UserConfigs uc = UserConfigs.getInstance(this);
        long updateTime = uc.getLastSyncHealthDataTime() + (10 * 60 * 1000);  //10 Min
        Calendar currentTime = Calendar.getInstance();
        Calendar needSyncTime = Calendar.getInstance();
        needSyncTime.setTimeInMillis(updateTime);
        // compareTo must be strictly greater, so exactly ten minutes still counts as not due.
        bTimeResult = (currentTime.compareTo(needSyncTime) > 0);
        boolean bSwitchResult = uc.getWatchParamAutoSyncSwitch();

        bResult = (bTimeResult && bSwitchResult) ? true : false;


        return bResult;
    }

    /**
     * Queues a scan-and-connect task and starts doOnlySyncWork only if it reports true. Otherwise
     * it shows a cannot-connect toast. The finally block hides the progress mask on every path,
     * including the early return and a failed Boolean cast.
     */
    private void scanConnectAndSyncWork() {
        final ScanConnectTaskWork scWork = new ScanConnectTaskWork() {
            @Override
            public void onPostExecute(Object value) {
                super.onPostExecute(value);
                try {
                    boolean bRes = (boolean) value;
                    if (bRes) {
                        LogHelper.d(TAG, "[onPostExecute]: scanConnect success and start sync data.....");
                        doOnlySyncWork();
                    } else {
                        Toast.makeText(DashboardActivity.this, getString(R.string.activity_watch_cant_connect_device_msg), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {
                    LogHelper.e(TAG, "[onPostExecute] ex: " + ex.toString());
                } finally {
                    hideProgressMask();
                }
            }
        };
        SerialTaskManager.getInstance().execute(scWork);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // To Set hidden Bond to true
        BleConnect.getInstance().setHiddenBond(true);
        try {
            // The running check uses the service's full class name as a string, so it must match
            // NotificationMonitor's actual package and name.
            if (true != CommonFunction.isServiceRunning(this, "com.teltario.mbsw.vivowatch_2.service.NotificationMonitor")) {
                LogHelper.d(TAG, "[onResume] Start NotifiMonitor.");
                Intent intent = new Intent(this, NotificationMonitor.class);
                startService(intent);
            }
            // An automatic sync attempt, gated by checkIsNeedRefresh.
            syncDataTask(false);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[onResume] ex: " + ex.toString());
        }

        // Sits outside the try block, so connection listeners are registered even if starting the
        // service or the sync threw.
        updateByResume(true);
    }


    @Override
    protected void onPause() {

        super.onPause();

        // Unregisters the listeners registered in onResume, so connection events are not delivered
        // while the activity is paused.
        updateByResume(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so getCurrentInstance no longer returns a destroyed activity.
        sCurrentInstance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // Two presses within 2000 ms close the activity. For example, presses at t and t + 1500 ms
        // exit, while a second press at t + 2500 ms only restarts the window and shows the toast
        // again.
        if (((currentTimeInMillis - mBackPressedTimeInMillis) < 2000)) {
            // App close
            super.onBackPressed();
        } else {
            mBackPressedTimeInMillis = currentTimeInMillis;
            String toastText = getString(R.string.action_back_again_to_exit);
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the date picker with its allowed range from today back to the date of the oldest
     * page. It also computes mTodayDate, which every page-to-date calculation depends on.
     */
    private void resetDatePickerCalendar() {
        mCalendar = Calendar.getInstance();
        // Produces year/month/day plus the short weekday name, in the default locale, for pages
        // other than today.
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd (EEE)");

        mDatePickerDialog = new DatePickerDialog(DashboardActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months are 0-based, like Calendar.MONTH. mCalendar's time of day is
                // already midnight, so the difference from mTodayDate is close to whole days.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                // The whole-day difference between the picked date and today's midnight is rounded
                // to the nearest day. A future pick clamps to today. A pick count or more days back
                // clamps to the oldest page, count - 1 days before today.
                int diffDays = (int) Math.round((double) (mCalendar.getTimeInMillis() - mTodayDate.getTime()) / ONE_DAY_MILLIS);
                if (diffDays > 0) {
                    diffDays = 0;
                    mCalendar.setTime(mTodayDate);
                } else if (diffDays <= -mPagerAdapter.getCount()) {
                    diffDays = (1 - mPagerAdapter.getCount());
                    mCalendar.setTime(mTodayDate);
                    mCalendar.add(Calendar.DAY_OF_MONTH, diffDays);
                }

                // Maps the clamped offset back to a page. For example, with 30000 pages, diffDays
                // -5 selects page 29994.
                mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1 + diffDays);
                if (diffDays == 0) {
                    mCalendarView.setText(DashboardActivity.this.getString(R.string.date_today));
                    if (Watch02BleAPI.getInstance().flag_newAPI)
                    {
                        // diffDays is 0 here, so this is today's page. On the new API its step
                        // count is refreshed from the watch.
                        DashboardFragment frag = (DashboardFragment) mPagerAdapter.getFragment(mPagerAdapter.getCount() - 1 + diffDays);
                        frag.setWatchSteps();
                    }
                } else {
                    mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
                }

            }
        }
                , mCalendar.get(Calendar.YEAR)
                , mCalendar.get(Calendar.MONTH)
                , mCalendar.get(Calendar.DAY_OF_MONTH));

        try {
            // Setting each time field to its maximum gives the last millisecond of today, so today
            // is the latest date the picker allows.
            mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
            mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
            mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
            mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));

            mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());

            // Setting each time field to its minimum gives today's midnight, which becomes
            // mTodayDate.
            mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
            mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
            mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
            mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));
            mTodayDate = mCalendar.getTime();

            // Steps back count - 1 days to the date of the first page. With 30000 pages that is
            // 29999 days before today, the earliest date the picker allows.
            mCalendar.add(Calendar.DAY_OF_MONTH, 1 - mPagerAdapter.getCount());

            mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());

            // Restores mCalendar to today's midnight for the next user.
            mCalendar.setTime(mTodayDate);
        } catch (Exception ex) {
            LogHelper.e(TAG, "[resetCalendar] ex: " + ex.toString());
        }
    }

    /**
     * Shows or hides the backdrop and the quick-entry panel together. It touches views, so it must
     * run on the main thread.
     */
    @MainThread
    public void showMaskContainer(boolean bShow) {
        if (bShow) {
            mMask.setVisibility(View.VISIBLE);
            mMaskContainer.setVisibility(View.VISIBLE);
        } else {
            mMask.setVisibility(View.GONE);
            mMaskContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When connected, the synced icon shows and the unsynced icon is removed. When disconnected,
     * the synced icon becomes INVISIBLE so it keeps its space, and the unsynced icon shows.
     */
    @MainThread
    private void setDeviceSyncView(boolean isConnected) {
        if (isConnected) {
            mDeviceSyncView.setVisibility(View.VISIBLE);
            mDeviceUnsyncView.setVisibility(View.GONE);
        } else {
            mDeviceSyncView.setVisibility(View.INVISIBLE);
            mDeviceUnsyncView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives both connect and disconnect events. It reads the current state itself instead of
     * using the event data, and only updates the icons on the old API. On the new API the
     * Watch02Service listener from onCreate drives them.
     */
    private MultipleEventHandler.OnEventTriggerListener mConnChangeListener = new MultipleEventHandler.OnEventTriggerListener() {
        @Override
        @MainThread
        public void onEventTrigger(Bundle data) {
            try {
                boolean bIsConnected = (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState());

                if (!Watch02BleAPI.getInstance().flag_newAPI) {
                    if (Watch02BleAPI.getInstance().flag_newAPI)
                        ;
                    else
                        setDeviceSyncView(bIsConnected);
                }
            } catch (Exception ex) {
                LogHelper.e(TAG, "[mConnChange] ex: " + ex.toString());
            }
        }
    };

    /**
     * Called with true from onResume and false from onPause. It keeps listener registration paired
     * with the activity's visible lifetime and, on resume, refreshes the icons and restores the
     * saved page.
     */
    @MainThread
    private void updateByResume(boolean isResume) {
        try {
            if (isResume) {
                EventManager.getMultipleEventHandler().register(GlobalData.getBleManager().getCommonStateConnectedEventKey(), mConnChangeListener);
                EventManager.getMultipleEventHandler().register(GlobalData.getBleManager().getCommonStateDisconnectedEventKey(), mConnChangeListener);

                boolean bIsDeviceConnected = (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState());
                if (!Watch02BleAPI.getInstance().flag_newAPI) {
                    setDeviceSyncView(bIsDeviceConnected);
                }

                // Moves, with animation, to the page stored in sCurrentPagerIndex only when it
                // differs from the one showing.
                if (mViewPager.getCurrentItem() != sCurrentPagerIndex) {
                    mViewPager.setCurrentItem(sCurrentPagerIndex, true);
                }
            } else {
                EventManager.getMultipleEventHandler().unregister(GlobalData.getBleManager().getCommonStateConnectedEventKey(), mConnChangeListener);
                EventManager.getMultipleEventHandler().unregister(GlobalData.getBleManager().getCommonStateDisconnectedEventKey(), mConnChangeListener);
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[updateByResume] isResume(" + isResume + ") ex: " + ex.toString());
        }
    }

    /**
     * Shows a short fixed toast and logs any exception it throws.
     */
    @MainThread
    private void tempFinishHandler() {
        try {
            Toast.makeText(this, "TempFinish()...", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            LogHelper.e(TAG, "[tempFinishHandler] ex: " + ex.toString());
        }
    }

    /**
     * Serves a fixed 30000 pages, each a new DashboardFragment. The last index is today, and index
     * i shows the day 29999 - i days earlier.
     */
    private static class DashboardPagerAdapter extends AbundantFragmentPagerAdapter {
        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected AbundantPagerFragment getNewPage() {
            return new DashboardFragment();
        }

        @Override
        public int getCount() {
            return 30000;
        }
    }
}
