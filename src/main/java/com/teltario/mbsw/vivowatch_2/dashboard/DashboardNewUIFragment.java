/*
 * Runs the dashboard screen as a pager of 30000 day pages, with the last page as today, plus a
 * header holding a date picker, sync controls and account and share buttons. While resumed, it
 * observes BleStatus, CloudBackupStatus and CacheDataObservable, and posts their notices to a
 * handler that refreshes pages or reloads the account image. A finished watch sync reaches
 * syncDone through the Watch02SyncData listener; on success it can start a Google Fit upload task
 * and enqueue a cloud backup work request. Firmware and EPO progress arrives as EventBus events
 * that drive a progress dialog and a reconnect timeout runnable. onCreateView binds the views,
 * then onActivityCreated builds the adapter before the calendar setup, which reads its page count.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncProgressObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher;
import com.teltario.mbsw.vivowatch_2.kotlin.FWUpdateUIEvent;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferResult;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.VpSwipeRefreshLayout;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.event.MultipleEventHandler;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantFragmentPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.widget.ProgressHandlerListener;
import com.teltario.mbsw.vivowatch_2.libs.widget.ProgressNumberHandler;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupStatus;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupWorker;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.FamilyShareActivity;
import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.googleFit.GoogleFitConnection;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.view.HealthEduInfoDialogFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer callbacks come from the three status objects added in onResume. Pager position p stands
 * for the day at today plus (p + 1 - 30000) days throughout the class.
 */
public class DashboardNewUIFragment extends Fragment implements Observer {

    /**
     * Shared header prefix plus the simple class name, used by every log call here.
     */
    private static final String TAG = Tag.Companion.getHEADER() + DashboardNewUIFragment.class.getSimpleName();
    /**
     * Set to this instance in onCreate; handed to GetDataForGoogleFitSyncTask, which keeps it only
     * weakly.
     */
    private DashboardNewUIFragment mFragment;

    /**
     * File name of the account picture, joined to the folder from getImageFolderPath when handler
     * message 2 reloads it.
     */
    private final String USER_IMAGE_FILE_NAME = "HealthConnectUserImage.jpg";

    /**
     * Captured in onCreate and used as the context for pickers, toasts, runOnUiThread in syncDone
     * and the storage paths.
     */
    private FragmentActivity mActivity = null;

    private ImageView mUserAccountView = null;
    private ImageView mShareView = null;
    private TextView mCalendarView = null;
    private ImageView mRefreshView = null;
    private ProgressBar mProgress = null;
    /**
     * Counts the numeric sync progress. While it counts, setNotSyncingView does nothing, and its
     * onFinish callback calls setNotSyncingView again.
     */
    private ProgressNumberHandler mProgressHandler = null;

    /**
     * Health-education update label and its "more" link; updateHEIUView decides whether both show.
     */
    private TextView mHEIUView = null;
    private TextView mHEIUMoreView = null;

    private ViewPager mViewPager = null;
    private AbundantFragmentPagerAdapter mPagerAdapter = null;

    /**
     * Date shown in the header. resetDatePickerCalendar, every page change, the picker and
     * onResume all move it.
     */
    private Calendar mCalendar = null;
    /**
     * Earliest date the picker may select. resetDatePickerCalendar moves it to midnight of the
     * oldest page's day, and every later picker reuses it as the minimum.
     */
    private Calendar minimumCalendar = Calendar.getInstance();
    private SimpleDateFormat mDateFormat = null;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Reference point for page offsets. It is midnight of today after resetDatePickerCalendar, but
     * updateByResume replaces it with the current time.
     */
    private Date mTodayDate = null;
    /**
     * Fixed day length. A day with a clock shift is an hour shorter or longer, so onDateSet rounds
     * the quotient: a 71-hour gap gives 2.958, which rounds to 3 days.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Static, so it survives view recreation; updateByResume uses it to move the pager back to the
     * last selected day.
     */
    public static int sCurrentPagerIndex = 0;

    private VpSwipeRefreshLayout mLaySwipe = null;

    /**
     * Progress dialog for firmware and EPO work. startFwUpdate replaces it, and events or the
     * timeout runnable dismiss it.
     */
    private CustomProgressDialog mFWProgressDialog = null;
    private UserConfigs mUserConfig = UserConfigs.getInstance();
    private NetworkInfo mNetworkInfo = null;

    /**
     * Built from the application context when the field is initialised; isNeedUpload queries it.
     */
    private DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());


    /**
     * Fair lock, so overlapping syncDataTask calls reach readySyncFullData one at a time in
     * arrival order.
     */
    private final Lock mMutex = new ReentrantLock(true);

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment,
     * so the work that update posts runs on that thread.
     */
    private final Handler myHandler = new MainLocalHandler(this);

    /**
     * Registered in onCreate and cleared in onDestroy; it only forwards the result and the synced
     * date to syncDone.
     */
    Watch02SyncData.Watch02SyncDataListener syncDataListener = new Watch02SyncData.Watch02SyncDataListener() {
        @Override
        public void onDone(boolean success, int year, int month, int day) {
            syncDone(success, year, month, day);
        }
    };

    /**
     * Turns the picked date into a pager index. difDays is the whole-day offset from today,
     * rounded to the nearest day. For example, 3 days back gives -3, which is page 29996 of 30000.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Only the date fields change. The time of day stays whatever mCalendar held, which is
            // one reason the day gap below is rounded.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The gap is measured from mTodayDate, so a picked date's offset is its page distance
            // from the last page.
            long difMilliseconds = mCalendar.getTimeInMillis() - mTodayDate.getTime();
            int difDays = (int) Math.round((double) difMilliseconds / ONE_DAY_MILLIS);

            // A future date clamps to today. A date at or beyond the pager's range clamps to 1 -
            // 30000 = -29999 days, which is page 0.
            if (difDays > 0) {
                difDays = 0;
                mCalendar.setTime(mTodayDate);
            } else if (difDays <= -mPagerAdapter.getCount()) {
                difDays = 1 - mPagerAdapter.getCount();
                mCalendar.setTime(mTodayDate);
                mCalendar.add(Calendar.DATE, difDays);
            }
            // Moving the pager fires onPageSelected, which recomputes mCalendar and builds a fresh
            // picker for that page.
            mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1 + difDays);
            if (0 == difDays) {
                mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
                DashboardNewUIButtonFragment animatedPage = (DashboardNewUIButtonFragment) mPagerAdapter.getFragment(mPagerAdapter.getCount() - 1 + difDays);
            } else {
                mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
            }
        }
    };

    /**
     * Shows the label and link only for the VIVOWATCH_SP model and only while the stored view
     * count is below 5. The first time the stored version is below 1, it sets the version to 1 and
     * the count to 0, so the count restarts once. showDialog raises the count: at 4 both still
     * show, one more open makes it 5, and the next call hides them.
     */
    private void updateHEIUView() {
        if (UserConfigs.getInstance().getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_SP.getModel())) {
            if (UserConfigs.getInstance().getHealthEduInfoUpdateVersion() < 1) {
                UserConfigs.getInstance().setHealthEduInfoUpdateVersion(1);
                UserConfigs.getInstance().setHealthEduInfoUpdateViewTimes(0);
            }
            int times = UserConfigs.getInstance().getHealthEduInfoUpdateViewTimes();
            if (times < 5) {
                mHEIUView.setVisibility(View.VISIBLE);
                mHEIUMoreView.setVisibility(View.VISIBLE);
            } else {
                mHEIUView.setVisibility(View.GONE);
                mHEIUMoreView.setVisibility(View.GONE);
            }
        } else {
            mHEIUView.setVisibility(View.GONE);
            mHEIUMoreView.setVisibility(View.GONE);
        }
    }

    private void updateHEIUContentDescription() {
        // Spoken labels join the visible text with a role suffix for screen readers.
        mHEIUView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.label_health_edu_info_update) + MainApplication.Companion.applicationContext().getString(R.string.title_description));
        mHEIUMoreView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.label_health_edu_info_update_more) + MainApplication.Companion.applicationContext().getString(R.string.button_description));
    }

    // listener for getting ble connection state
    private MultipleEventHandler.OnEventTriggerListener mConnChangeListener = new MultipleEventHandler.OnEventTriggerListener() {
        @Override
        public void onEventTrigger(Bundle data) {
            // Only asks BleService for the current connection state; nothing is read back here.
            BleService.getConnectionState();
        }
    };

    /**
     * Keeps the fragment through a WeakReference, so queued messages do not hold a destroyed
     * fragment and are dropped once it is collected. Message 0 comes from backup, 1 from cached
     * data and 2 from the image reload.
     */
    private static class MainLocalHandler extends Handler {
        private final WeakReference<DashboardNewUIFragment> mNewUiFragment;

        public MainLocalHandler(DashboardNewUIFragment newUIFragment) {
            mNewUiFragment = new WeakReference<DashboardNewUIFragment>(newUIFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DashboardNewUIFragment newUIFragment = mNewUiFragment.get();
            if (newUIFragment == null) return;

            switch (msg.what) {
                case 0: // backup
                    // Refreshes pages only once no backup is running and the last backup was
                    // automatic.
                    if (!CloudBackupStatus.getInstance().isBackingUp()) {
                        if (CloudBackupStatus.getInstance().isAutoBackup()) {
                            newUIFragment.mPagerAdapter.Refresh();
                        }
                    }
                    break;
                case 1: // sync
                    // The cache time is packed as a YYYYMMDD integer: dividing by 10000 gives the
                    // year, and the remainder's hundreds and units give the month (1 to 12) and
                    // the day.
                    int date = CacheDataObservable.INSTANCE.getCacheDataTime();
                    int year = date / 10000;
                    int monthDay = date % 10000;
                    int month = monthDay / 100;
                    int day = monthDay % 100;

                    // Each stored item id is taken as a pager position. Position p becomes the
                    // current time plus (p + 1 - count) days, so the last position is today.
                    for (int index = 0; index < newUIFragment.mPagerAdapter.mItemIds.length; index++)
                    {
                        Calendar tempCalendar = Calendar.getInstance();
                        int page = (int) newUIFragment.mPagerAdapter.mItemIds[index];
                        tempCalendar.add(Calendar.DATE, page + 1 - newUIFragment.mPagerAdapter.getCount());

                        // Calendar months are zero-based, hence the +1. A year of -1 matches every
                        // entry, so Refresh runs once per stored id.
                        if( (year == tempCalendar.get(Calendar.YEAR) && month == tempCalendar.get(Calendar.MONTH)+1 && day == tempCalendar.get(Calendar.DATE)) || year == -1 ){
                            Log.d(TAG, "sync and page day = " + index + " " + (tempCalendar.get(Calendar.MONTH)+1) + "/" + tempCalendar.get(Calendar.DATE));
                            newUIFragment.mPagerAdapter.Refresh();
                        }
                    }
                    break;

                case 2:
                    // Uses the default icon when the file is missing or cannot be decoded and the
                    // fragment still has a context; otherwise it shows the decoded picture.
                    Bitmap bitmap = newUIFragment.loadImage(newUIFragment.USER_IMAGE_FILE_NAME);
                    if (bitmap == null && newUIFragment.getContext() != null) {
                        newUIFragment.mUserAccountView.setImageDrawable(newUIFragment.getResources().getDrawable(R.drawable.ic_account));
                        Log.d(TAG, "[onCreate] UserImage not found.");
                    }else
                    {
                        newUIFragment.mUserAccountView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Observer entry point. Only BLE_SYNC_STATUS notices from BleStatus matter, and they refresh
     * the header on the UI thread; backup and cache notices go through myHandler as codes 0 and 1.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof BleStatus) {
            if (data == BleStatus.NOTIFY_TYPE.BLE_SYNC_STATUS) {
                getActivity().runOnUiThread(this::refreshUI);
            }
        } else if (observable instanceof CloudBackupStatus) {
            // notify home ui refresh
            myHandler.sendEmptyMessage(0);
        }
        else if (observable instanceof CacheDataObservable) {
            // notify cache data to ui
            myHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mFragment = DashboardNewUIFragment.this;
        mActivity = getActivity();
        // The sync listener is tied to the fragment's life, not its view, so a sync that ends
        // while the view is gone still reaches syncDone.
        Watch02SyncData.getInstance().setListener(syncDataListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a reconnect timeout that PROGRESS_DIALOG_UPDATE_INTERMISSION may have posted.
        mHandle.removeCallbacks(mCheckTimeoutRun);
        // Clears the listener so Watch02SyncData stops calling into this fragment.
        Watch02SyncData.getInstance().setListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mLaySwipe = view.findViewById(R.id.laySwipe);
        mUserAccountView = view.findViewById(R.id.user_account);
        mShareView = view.findViewById(R.id.share);
        mShareView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.family_share_title) + MainApplication.Companion.applicationContext().getString(R.string.no_new_invitation));
        // ECG builds hide the share button entirely.
        if (CheckUtils.INSTANCE.isECGVersion()) {
            mShareView.setVisibility(View.GONE);
        }
        mCalendarView = view.findViewById(R.id.calendar);
        mRefreshView = view.findViewById(R.id.refresh);
        mProgress = view.findViewById(R.id.progress_bar);
        // When the numeric count finishes, the refresh controls return to the idle state.
        mProgressHandler = new ProgressNumberHandler(getActivity());
        mProgressHandler.init(view.findViewById(R.id.pn_progress), new ProgressHandlerListener() {
            @Override
            public void onFinish() {
                setNotSyncingView();
            }
        });
        mFWProgressDialog = new CustomProgressDialog(getActivity());
        mViewPager = view.findViewById(R.id.pager);

        mHEIUView = (TextView) view.findViewById(R.id.tv_heiu);
        mHEIUMoreView = (TextView) view.findViewById(R.id.tv_heiu_more);
        mHEIUMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog raises the view count first, so the updateHEIUView call that
                // follows may already hide the link.
                showDialog(getChildFragmentManager());
                updateHEIUView();
            }
        });
        // Paired with the unregister in onDestroyView, so onEvent fires only while the view
        // exists.
        EventBus.getDefault().register(this);

        updateHEIUView();
        updateHEIUContentDescription();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because it needs the views bound in onCreateView and the activity captured in
        // onCreate.
        initView();
    }

    private void initView() {
        mLaySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a sync is running the gesture does nothing and the spinner stops at once.
                if(!BleStatus.getInstance().isBleSyncing()) {
                    // The spinner is cleared after a fixed 1.5 s whatever the sync does; actual
                    // progress shows through setSyncingView.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            DashboardNewUIFragment.this.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLaySwipe.setRefreshing(false);
                                }
                            });
                        }
                    }).start();

                    // While a data transfer is active, the swipe shows that transfer's progress
                    // dialog instead of starting a new sync.
                    if (DataTransferApi.Companion.getInstance().isActivity()) {
                        Log.d(TAG, "Refresh by swipe.");
                        showEPOupdate();
                    } else {
                        syncDataTask(true);
                    }
                }else
                {
                    mLaySwipe.setRefreshing(false);
                }
            }
        });

        mLaySwipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        mLaySwipe.setListener(new VpSwipeRefreshLayout.VpSwipeRefreshLayoutListener() {
            @Override
            public boolean onScrollMove() {
                // Reports true when the current day page is scrolled away from its top; it returns
                // false at the top or before that page exists.
                DashboardNewUIButtonFragment animatedPage = (DashboardNewUIButtonFragment) mPagerAdapter.getFragment(mViewPager.getCurrentItem());
                if (null != animatedPage && 0 != animatedPage.getScrollY()) {
                    return true;
                }
                return false;
            }
        });

        // Created before resetDatePickerCalendar because that method reads getCount for the oldest
        // selectable day.
        mPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Write down current page index
        sCurrentPagerIndex = mPagerAdapter.getCount() - 1;
        // Move to current date / page
        mViewPager.setCurrentItem(sCurrentPagerIndex);

        resetDatePickerCalendar(); // init calendar

        mUserAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startSetProfileIntent = new Intent();
                startSetProfileIntent.setClass(v.getContext(), SetProfileActivity.class);
                startActivity(startSetProfileIntent);
            }
        });

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startShareIntent = new Intent();
                startShareIntent.setClass(v.getContext(), FamilyShareActivity.class);
                startActivity(startShareIntent);
            }
        });

        mCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog.show();
            }
        });

        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataTransferApi.Companion.getInstance().isActivity()) {
                    Log.d(TAG, "Refresh by manual.");
                    showEPOupdate();
                } else {
                    if(!BleStatus.getInstance().isBleSyncing()) {
                        Log.d(TAG, "initView:mRefreshView startAnimation");
                        syncDataTask(true);
                    }
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int mLastSelectedPosition = -1;

            @Override
            public void onPageSelected(int position) {
                // Example: position 29998 of 30000 gives 29998 + 1 - 30000 = -1, so the header
                // shows yesterday.
                sCurrentPagerIndex = position;
                mCalendar.setTime(mTodayDate);
                mCalendar.add(Calendar.DATE, position + 1 - mPagerAdapter.getCount());
                // Each selection builds a new picker preset to the page's date, bounded by
                // mTodayDate above and minimumCalendar below.
                mDatePickerDialog = new DatePickerDialog(mActivity, datePickerListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
                mDatePickerDialog.getDatePicker().setMaxDate(mTodayDate.getTime());
                mDatePickerDialog.getDatePicker().setMinDate(minimumCalendar.getTimeInMillis());
                boolean isToday = (mPagerAdapter.getCount() - 1) == position;

                if (isToday) {
                    mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
                    mCalendarView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.date_selection) + mDateFormat.format(mCalendar.getTime()) + MainApplication.Companion.applicationContext().getString(R.string.button_description));
                    DashboardNewUIButtonFragment animatedPage = (DashboardNewUIButtonFragment) mPagerAdapter.getFragment(position);

                } else {
                    mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
                    mCalendarView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.date_selection) + mDateFormat.format(mCalendar.getTime()) + MainApplication.Companion.applicationContext().getString(R.string.button_description));
                }

                // Replays the page animation only when the selection really changes, and only if
                // the page fragment already exists.
                if (position != mLastSelectedPosition) {
                    mLastSelectedPosition = position;
                    AbundantPagerFragment lastSelected = mPagerAdapter.getFragment(position);
                    if (null != lastSelected) {
                        ((DashboardNewUIButtonFragment) lastSelected).invalidateWithAnimation();
                    }
                }
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Clears the first-use flag. The notification listener settings open every time initView
        // runs without that access.
        UserConfigs.getInstance().setAppFirstUse(false);
        // The check runs on each call, so a user who never grants access sees the settings again
        // on each view creation.
        if (!CommonFunction.isNotificationListenerEnabled(mActivity)) {
            CommonFunction.openNotificationListenerSetting(mActivity);
        }
    }

    /**
     * Picks one of three header states: disconnected disables refresh and swipe, connected and
     * syncing shows progress, connected and idle enables refresh. It then posts message 2 so the
     * account picture reloads through the handler.
     */
    public void refreshUI() {
        boolean isConnected = BleService.isConnectBt();
        boolean isSyncing = BleStatus.getInstance().isBleSyncing();
        int syncProgress = BleSyncProgressObservable.INSTANCE.getBleSyncProgress();
        Log.d(TAG, "refreshUI: is connected = " + isConnected + " is syncing = " + isSyncing + ", progress="+syncProgress);
        if (isConnected) {
            if (isSyncing) {
                setSyncingView();
            } else {
                setNotSyncingView();
            }
        } else {
            setDisconnectView();
        }

        // reload user account image
        myHandler.sendEmptyMessage(2);
    }

    public void trySyncDataTask()
    {
        // Starts a background sync (foreground false) only when neither a BLE sync nor a data
        // transfer is running; onResume calls it.
        if(!BleStatus.getInstance().isBleSyncing() && !DataTransferApi.Companion.getInstance().isActivity())
            syncDataTask(false);
    }

    private void syncDataTask(boolean foreground) {
        // Serialises the call into Watch02SyncData across the swipe, button and resume paths.
        mMutex.lock();
        Watch02SyncData.getInstance().readySyncFullData(foreground);
        mMutex.unlock();
    }

    /**
     * Posts all its work to the UI thread through mActivity. If posting throws, the catch ends the
     * sync progress and clears the syncing flag, so the header does not stay in the syncing state.
     */
    private void syncDone(boolean success, int year, int month, int day) {
        Log.d(TAG, "syncDone");
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    UserConfigs instance = UserConfigs.getInstance();
                    String cudID = instance.getUserCudId();
                    String ticket = instance.getUserTicket();

                    // The last sync time is recorded whether or not the sync succeeded.
                    instance.setLastSyncHealthDataTime(Calendar.getInstance().getTimeInMillis());
                    if (success) {
                        // When the skip flag is set, the success path does no Google Fit upload
                        // and no backup; the flag is reset at the end of run.
                        boolean isSkipSync = Watch02SyncData.getInstance().isSkipSync;
                        Log.d(TAG, "run: success flagSyncing = " + BleStatus.getInstance().isBleSyncing() + " isSkipSync = "+isSkipSync);
                        // Follow-up uploads run only when no further sync has started since this
                        // one finished.
                        if (!BleStatus.getInstance().isBleSyncing()) {
                            if (instance.getGoogleFitConnectEnable() && !isSkipSync) {
                                // Google Fit needs a signed-in account. Without one the setting is
                                // turned off rather than retried.
                                if (GoogleSignIn.getLastSignedInAccount(mActivity) != null) {
                                    new GetDataForGoogleFitSyncTask(mFragment).execute(year, month, day);
                                } else {
                                    instance.setGoogleFitConnectEnable(false);
                                }
                            }

                            // Auto backup needs backup way 0, a logged-in user, raw data still to
                            // upload according to isNeedUpload, and no backup already running.
                            if (0 == instance.getCloudBackupWay()
                                    && instance.getAppIsLogin()
                                    && isNeedUpload() && !CloudBackupStatus.getInstance().isBackingUp()) {
                                if (!isSkipSync){
                                    // The work carries the id and ticket read at the start of run,
                                    // plus an auto-backup flag set to true.
                                    Data data = new Data.Builder()
                                            .putString("CUS_ID", cudID)
                                            .putString("TICKET", ticket)
                                            .putBoolean("IS_AUTO_BACKUP", true)
                                            .build();

                                    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest
                                            .Builder(CloudBackupWorker.class)
                                            .setInputData(data)
                                            .build();
                                    WorkManager.getInstance().enqueue(oneTimeWorkRequest);
                                }
                            }
                        }
                    }
                    // Reset on every completion, success or not, so the skip applies to one sync
                    // only.
                    Watch02SyncData.getInstance().isSkipSync = false;
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "executeSync onDone: exception");
            e.printStackTrace();
            // Fallback so the progress and syncing state do not stay stuck after a failed post.
            BleSyncProgressObservable.INSTANCE.syncEnd();
            BleStatus.getInstance().setBleSyncing(false);
        }
    }

    /**
     * Gathers raw watch records not yet synced to Google Fit in the background, then uploads them
     * on the main thread. The records travel through the rawHistorics field, and both steps stop
     * if the fragment has been collected.
     */
    private static class GetDataForGoogleFitSyncTask extends AsyncTask<Integer, DiaryData[], DiaryData[]> {
        private final WeakReference<DashboardNewUIFragment> mWeakConnection;
        private RawHistoric[] rawHistorics;

        GetDataForGoogleFitSyncTask(DashboardNewUIFragment context) {
            mWeakConnection = new WeakReference<>(context);
        }

        @Override
        protected DiaryData[] doInBackground(Integer... params) {
            if (mWeakConnection.get() == null) return null;

            Calendar syncStartCalendar = Calendar.getInstance();
            syncStartCalendar.clear();
            // Midnight of the synced date; the month parameter is 1-based, hence the -1.
            syncStartCalendar.set(params[0], params[1] - 1, params[2], 0, 0);
            long syncStartTime = syncStartCalendar.getTimeInMillis();
            UserConfigs instance = UserConfigs.getInstance();
            // Never starts before the moment Google Fit was connected: if it was connected at
            // 15:00 on the synced day, the window starts at 15:00.
            syncStartTime = Math.max(syncStartTime, instance.getGoogleFitConnectTime());
            Calendar syncEndCalendar = Calendar.getInstance();

            int currentYear = syncEndCalendar.get(Calendar.YEAR);
            int currentMonth = syncEndCalendar.get(Calendar.MONTH);
            int currentDay = syncEndCalendar.get(Calendar.DAY_OF_MONTH);
            syncEndCalendar.clear();
            syncEndCalendar.set(currentYear, currentMonth, currentDay, 0, 0, 0);
            // The window ends at the next midnight, so the whole of today is included.
            long syncEndTime = syncEndCalendar.getTimeInMillis() + ONE_DAY_MILLIS;
            String serialNumber = instance.getPairedWatchSerialNumber();
            // The query covers the paired watch's serial number and only records whose Google Fit
            // flag is false.
            rawHistorics = new
                    DailyDataRepository(mWeakConnection.get().mActivity)
                    .queryRawHistoricEntityByTimeAndGoogleFitSyncFlag(serialNumber, syncStartTime, syncEndTime, false);

            return null;
        }

        @Override
        protected void onPostExecute(DiaryData[] result) {
            super.onPostExecute(result);
            if (mWeakConnection.get() == null) return;
            // The activity is passed as both constructor arguments.
            GoogleFitConnection googleFitConnection = new GoogleFitConnection(mWeakConnection.get().mActivity, mWeakConnection.get().mActivity);
            googleFitConnection.syncRawDataToGoogleFit(rawHistorics);
        }
    }

    /**
     * Static, so it works with any FragmentManager. The view count rises even when the dialog is
     * already showing.
     */
    public static void showDialog(FragmentManager fm) {
        int times = UserConfigs.getInstance().getHealthEduInfoUpdateViewTimes();
        UserConfigs.getInstance().setHealthEduInfoUpdateViewTimes(times + 1);

        try {
            HealthEduInfoDialogFragment healthEduInfoDialogFragment = (HealthEduInfoDialogFragment) fm.findFragmentByTag("HealthEduInfoDialogFragment");
            if (healthEduInfoDialogFragment == null) {
                healthEduInfoDialogFragment = HealthEduInfoDialogFragment.newInstance();
            }

            // A dialog already added under the tag is not added twice.
            if (healthEduInfoDialogFragment.isAdded()) {
                return;
            }

            if (healthEduInfoDialogFragment != null) {
                // commitAllowingStateLoss lets the add go through even after the host has saved
                // its state. The dialog is then made non-cancelable, so it must be closed from
                // inside.
                fm.beginTransaction()
                        .add(healthEduInfoDialogFragment, "HealthEduInfoDialogFragment")
                        .commitAllowingStateLoss();
                healthEduInfoDialogFragment.setCancelable(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog:" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String loginStatus;
        // The account button's spoken label includes the login state.
        if (mUserConfig.getAppIsLogin()) {
            loginStatus = MainApplication.Companion.applicationContext().getString(R.string.already_login);
        } else {
            loginStatus = MainApplication.Companion.applicationContext().getString(R.string.not_login);
        }
        mUserAccountView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.user_tab_profile) + ", " + loginStatus);

        if (mUserConfig.getAppIsLogin()) {
            // Invitations are fetched only when logged in and online; a toast reports a missing
            // network.
            if (CommonFunction.checkNetwork(mActivity.getApplicationContext())) {
                getInvitationContacts();
            } else {
                Toast.makeText(mActivity, MainApplication.Companion.applicationContext().getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
            }
        }

        // Observers are added here and removed in onPause, so update fires only while the fragment
        // is resumed.
        BleStatus.getInstance().addObserver(this);
        CloudBackupStatus.getInstance().addObserver(this);
        CacheDataObservable.INSTANCE.addObserver(this);

        // The header is brought up to date before any sync starts.
        refreshUI();

        trySyncDataTask();
        // Rebuilds the picker for the current page and registers the connection listeners.
        updateByResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateByResume(false);
        BleStatus.getInstance().deleteObserver(this);
        CloudBackupStatus.getInstance().deleteObserver(this);
        CacheDataObservable.INSTANCE.deleteObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Sets the picker's maximum to the end of today (23:59:59.999), then moves mCalendar and
     * minimumCalendar to midnight and stores mTodayDate. Both then step back count - 1 days, which
     * is 29999 days before today for 30000 pages, to give the minimum. minimumCalendar's date is
     * the day the fragment was constructed, because it starts as Calendar.getInstance() at field
     * initialisation.
     */
    private void resetDatePickerCalendar() {
        mCalendar = Calendar.getInstance();
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd (EEE)", Locale.getDefault());
        mDatePickerDialog = new DatePickerDialog(mActivity, datePickerListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));

        // For a Gregorian calendar these maxima are 23, 59, 59 and 999.
        mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
        mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));
        mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());

        mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        minimumCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
        minimumCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
        minimumCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
        mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));
        minimumCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));

        // Midnight of today, used as the page-offset reference until updateByResume replaces it.
        mTodayDate = mCalendar.getTime();

        mCalendar.add(Calendar.DATE, 1 - mPagerAdapter.getCount());
        minimumCalendar.add(Calendar.DATE, 1 - mPagerAdapter.getCount());
        // The minimum comes from mCalendar, which is the oldest page's day at midnight.
        mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());
        // mCalendar returns to today for the header text.
        mCalendar.setTime(mTodayDate);
        mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));
        mCalendarView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.date_selection) + mDateFormat.format(mCalendar.getTime()) + MainApplication.Companion.applicationContext().getString(R.string.button_description));
    }

    /**
     * Midnight of the day the current page shows: today minus (the page's reported page count - 1
     * - its position) days. If that fragment does not exist yet, it falls back to midnight today.
     */
    private Calendar getCurrentDayCalendar() {
        Calendar newCalendar = Calendar.getInstance();

        if (mPagerAdapter.getFragment(mViewPager.getCurrentItem()) != null) {
            int currentPageMax = mPagerAdapter.getFragment(mViewPager.getCurrentItem()).getPageCount();
            int currentPage = mPagerAdapter.getFragment(mViewPager.getCurrentItem()).getPosition();

            int newCalendarYear = newCalendar.get(Calendar.YEAR);
            int newCalendarMonth = newCalendar.get(Calendar.MONTH);
            int newCalendarDay = newCalendar.get(Calendar.DAY_OF_MONTH);

            newCalendar.clear();

            // A negative or zero day of month is normalised by the lenient Calendar. With page
            // count 30000 and position 29997, the result is today minus 2 days at 00:00.
            newCalendar.set(newCalendarYear,
                    newCalendarMonth,
                    newCalendarDay - (currentPageMax - 1 - currentPage),
                    0, 0, 0);
        } else {
            newCalendar.set(Calendar.HOUR_OF_DAY, 0);
            newCalendar.set(Calendar.MINUTE, 0);
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
        }

        return newCalendar;
    }

    private void updateByResume(boolean isOnResume){
        if (isOnResume) {
            // On resume the header follows the current page, not today.
            mCalendar = getCurrentDayCalendar();

            // Now the current time instead of midnight, and it becomes the picker's maximum.
            mTodayDate = Calendar.getInstance().getTime();
            mDatePickerDialog = new DatePickerDialog(
                    mActivity,
                    datePickerListener,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DATE));
            mDatePickerDialog.getDatePicker().setMaxDate(mTodayDate.getTime());
            mDatePickerDialog.getDatePicker().setMinDate(minimumCalendar.getTimeInMillis());
            mCalendarView.setText(mDateFormat.format(mCalendar.getTime()));

            // register ble connection listener
            EventManager.getMultipleEventHandler().register(
                    GlobalData.getBleManager().getCommonStateConnectedEventKey(),
                    mConnChangeListener
            );
            EventManager.getMultipleEventHandler().register(
                    GlobalData.getBleManager().getCommonStateDisconnectedEventKey(),
                    mConnChangeListener
            );
            // Queries the connection state once right after registering, without waiting for an
            // event.
            BleService.getConnectionState();

            // After view recreation the pager can sit on a different item than the static index;
            // the move is animated.
            if(mViewPager.getCurrentItem() != sCurrentPagerIndex)
                mViewPager.setCurrentItem(sCurrentPagerIndex, true);
        } else {
            // un-register ble connection listener
            EventManager.getMultipleEventHandler().unregister(
                    GlobalData.getBleManager().getCommonStateConnectedEventKey(),
                    mConnChangeListener
            );
            EventManager.getMultipleEventHandler().unregister(
                    GlobalData.getBleManager().getCommonStateDisconnectedEventKey(),
                    mConnChangeListener
            );
        }
    }

    /**
     * Shows the spinner and numeric progress, hides the refresh button and blocks
     * swipe-to-refresh.
     */
    private void setSyncingView() {
        Log.d(TAG, "setSyncingView()");
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.refresh) + MainApplication.Companion.applicationContext().getString(R.string.syncing));
        mProgressHandler.setVisibility(View.VISIBLE);
        mRefreshView.setVisibility(View.INVISIBLE);
        mLaySwipe.setEnabled(false);
    }

    private void setNotSyncingView() {
        // While the numeric progress still counts, the syncing view stays; its onFinish callback
        // calls this method again once counting ends.
        if(mProgressHandler.isCounting()) {
            Log.d(TAG, "mProgressHandler.isCounting");
            return;
        }
        mRefreshView.setVisibility(View.VISIBLE);
        mRefreshView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.refresh) + MainApplication.Companion.applicationContext().getString(R.string.can_sync));
        mProgressHandler.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mRefreshView.setEnabled(true);
        mLaySwipe.setEnabled(true);
    }

    /**
     * The refresh button stays visible but disabled, and swipe-to-refresh is blocked.
     */
    private void setDisconnectView() {
        mRefreshView.setVisibility(View.VISIBLE);
        mRefreshView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.refresh) + MainApplication.Companion.applicationContext().getString(R.string.not_sync));
        mProgressHandler.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mRefreshView.setEnabled(false);
        mLaySwipe.setEnabled(false);
    }

    /**
     * A fixed 30000 pages, each a new DashboardNewUIButtonFragment; the last page is today.
     */
    private static class DashboardPagerAdapter extends AbundantFragmentPagerAdapter {
        public DashboardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 30000;
        }

        @Override
        protected AbundantPagerFragment getNewPage() {
            return new DashboardNewUIButtonFragment();
        }
    }

    private boolean isNeedUpload() {
        long startTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(UserConfigs.getInstance().getPairedWatchSerialNumber(), 1, false);

        // A result of Long.MIN_VALUE or 0 from the repository means there is nothing to upload.
        if (startTime == Long.MIN_VALUE || startTime == 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when the file is missing; BitmapFactory.decodeFile also returns null when the
     * file cannot be decoded.
     */
    private Bitmap loadImage(String fileName) {
        String filePath = getImageFolderPath() + fileName;
        Log.v(TAG, String.format("[loadImage] FilePath = %s.", filePath));
        Bitmap result = null;
        File file = new File(filePath);
        if (file.exists()) {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            Log.d(TAG, "[loadImage] Image doesn't exist.");
        }

        return result;
    }

    private String getImageFolderPath() {
        String path = "";

        // A mounted external storage uses the app's external files directory, requested with the
        // MEDIA_MOUNTED constant as its type. Otherwise it uses the external cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = mActivity.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath() + "/images/";
        } else {
            path = mActivity.getExternalCacheDir().getAbsolutePath() + "/images/";
        }
        File file = new File(path);
        // Creates the folder on demand. The path ends in "/", so a file name can be appended
        // directly.
        if (!file.exists()) {
            Log.d(TAG, "[getImageFolderPath] Folder doesn't exist.");
            file.mkdirs();
        }

        return path;
    }

    /**
     * Releases the progress handler and unregisters EventBus, mirroring onCreateView.
     */
    public void onDestroyView() {
        super.onDestroyView();
        mProgressHandler.destroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * ThreadMode.MAIN delivers events on the main thread, where the dialog and toast calls run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FWUpdateUIEvent event) {
        // Ignores empty events.
        if (event == null || event.get() == null) {
            return;
        }

        // Frequent progress updates are left out of the log.
        if (event.get().getId() != VersionActivity.StateID.PROGRESS_DIALOG_UPDATE_PROGRESS)
            Log.d(TAG, " Event ID: " + event.get().getId());
        switch (event.get().getId()) {
            case PROGRESS_DIALOG_UPDATE_MSG:
                mFWProgressDialog.setMessage(event.get().getMsg());
                break;
            case PROGRESS_DIALOG_UPDATE_PROGRESS:
                mFWProgressDialog.setProgress(event.get().getMsg(), event.get().getProgress());
                break;
            case PROGRESS_DIALOG_UPDATE_FINISH:
                Log.d(TAG, "PROGRESS_DIALOG_DISMISS");
                refreshUI();

                mFWProgressDialog.dismiss();
                break;
            case RELEASE_DIALOG:
                // If more than seven days have passed since the dialog was last shown, the release
                // notes appear. Otherwise a silent EPO update runs, unless the watch battery is at
                // or below 10%.
                if (System.currentTimeMillis() > UserConfigs.getInstance().getShowFWUGDialogDateTime() + FWSyncher.Companion.getSEVEN_DAYS()) {
                    showReleaseNoteDialog(event.get().getMsg());
                    break;
                }
                if (UserConfigs.getInstance().getPairedWatchBattery() <= 10) {
                    Log.w(TAG, "The battery of watch is lower than 10%");
                    return;
                }

                FWSyncher.Companion.getInstance().updateEPOSilent();
                break;
            case PROGRESS_DIALOG_UPDATE_INTERMISSION:
                mFWProgressDialog.setMessage(MainApplication.Companion.applicationContext().getString(R.string.update_fw_intermission));
                // Waits RECONNECT_WAIT_TIMEOUT for the watch to reconnect; onDestroy removes the
                // runnable if it is still pending.
                mHandle.postDelayed(mCheckTimeoutRun, VersionActivity.RECONNECT_WAIT_TIMEOUT);
                break;

            case BLE_IS_SYNCING:
                // A BLE sync in progress closes the update dialog and shows a notice.
                mFWProgressDialog.dismiss();
                Toast.makeText(mActivity, mActivity.getString(R.string.data_sync_notification), Toast.LENGTH_LONG).show();
                break;
            case ERROR_BLE:
                mFWProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error);
                break;
            case ERROR_INTERNET:
                mFWProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_internet);
                break;
            case ERROR_DATA:
                mFWProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_data);
                break;
        }
    }

    /**
     * Simple dialog whose confirm button only closes it.
     */
    private void showMsgDialog(int titleRes, int contentRes) {
        Context context = getActivity();
        new AlertDialog.Builder(context)
                .setTitle(context.getString(titleRes))
                .setMessage(context.getString(contentRes))
                .setPositiveButton(context.getString(R.string.button_confirm), null)
                .show();
    }

    /**
     * Non-cancelable, so the user must pick a button. The show time is stored when the dialog
     * opens and again on cancel, which drives the seven-day rule in onEvent.
     */
    private void showReleaseNoteDialog(String title) {
        Log.d(TAG, "Release msg: " + title);
        final String msg = String.format(MainApplication.Companion.applicationContext().getString(R.string.device_update_content) + "\n" + "\n" + MainApplication.Companion.applicationContext().getString(R.string.device_update_notice));
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fw_update, null);
        ((TextView) layout.findViewById(R.id.tv_content)).setText(msg);

        // An empty title falls back to the generic device update string.
        title = TextUtils.isEmpty(title) ? MainApplication.Companion.applicationContext().getString(R.string.device_update) : title;
        UserConfigs.getInstance().setShowFWUGDialogTime(System.currentTimeMillis());
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.button_confirm, (dialog, which) -> startFwUpdate())
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Cancel records the time and runs the silent EPO update instead of the
                    // foreground one.
                    UserConfigs.getInstance().setShowFWUGDialogTime(System.currentTimeMillis());
                    FWSyncher.Companion.getInstance().updateEPOSilent();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Refuses at 10% battery or below and while a BLE sync is running. Otherwise it opens a new
     * non-cancelable progress dialog and starts the foreground update, whose progress then arrives
     * through onEvent.
     */
    private void startFwUpdate() {
        Log.d(TAG, "startFwUpdate()");

        if (UserConfigs.getInstance().getPairedWatchBattery() <= 10) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.update_fw_low_battery_alter)
                    .setPositiveButton(R.string.button_confirm, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        if (BleStatus.getInstance().isBleSyncing()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.data_sync_notification), Toast.LENGTH_LONG).show();
            return;
        }

        // A fresh dialog instance replaces the earlier one, so later events update this one.
        mFWProgressDialog = new CustomProgressDialog(getActivity());
        mFWProgressDialog.setCancelable(false);
        mFWProgressDialog.setMessage(mActivity.getString(R.string.progress_device_update));
        mFWProgressDialog.show();

        FWSyncher.Companion.getInstance().handleUpdateForeground();
    }

    /**
     * Asks the cloud service for pending family-share invitations and swaps the share icon and its
     * spoken label between the new-invitation and plain forms. isAdded guards the updates in case
     * the reply arrives after detachment.
     */
    private void getInvitationContacts() {
        Log.d(TAG, "getInvitationContacts: ");
        CloudApiConnector cloudApiConnector = new CloudApiConnector();
        cloudApiConnector.hcGetInvitationContacts(mUserConfig.getUserCudId(), mUserConfig.getUserTicket(), (httpStatus, onResponse) -> {
            try {
                Log.d(TAG, "getInvitationContacts httpStatus = " + httpStatus + " onResponse = " + onResponse);
                if (onResponse != null) {
                    JSONObject jasonResponse = new JSONObject(onResponse);
                    String statusCode = jasonResponse.getString("status_code");

                    // The body is read only when status_code is OK, compared ignoring case.
                    if ("OK".equalsIgnoreCase(statusCode)) {
                        JSONArray invitationContactsJasonArray = jasonResponse.getJSONArray("invitation_contacts");
                        // Any entry in the array counts as a new invitation.
                        if (invitationContactsJasonArray.length() > 0) {
                            if (isAdded()) {
                                mShareView.setImageDrawable(getResources().getDrawable(R.drawable.asus_vivowatch_hleath_group_btn__inform));
                                mShareView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.family_share_title) + MainApplication.Companion.applicationContext().getString(R.string.new_invitation));
                            }
                        } else {
                            if (isAdded()) {
                                mShareView.setImageDrawable(getResources().getDrawable(R.drawable.asus_vivowatch_btn_share));
                                mShareView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.family_share_title) + MainApplication.Companion.applicationContext().getString(R.string.no_new_invitation));
                            }
                        }
                    } else {
                        Log.d(TAG, "getInvitationContacts: status is not OK");
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                Log.d(TAG, "getInvitationContacts onResponse: e = " + e);
            }
            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * No-argument Handler bound to the constructing thread's looper; it carries only the reconnect
     * timeout runnable.
     */
    private Handler mHandle = new Handler();
    /**
     * Runs after the reconnect wait. If BLE is still connected it resumes the foreground update;
     * otherwise it clears the update queue, closes the dialog and reports an unknown error.
     */
    private Runnable mCheckTimeoutRun = new Runnable() {
        @Override
        public void run() {
            if (BleService.isConnectBt()) {
                Log.d(TAG, "Although wait reconnect time out, ble is still connect.");
                FWSyncher.Companion.getInstance().handleUpdateForeground();
            } else {
                FWSyncher.Companion.getInstance().clearQueue();
                mFWProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_unknown);
            }
        }
    };

    /**
     * Shows the active transfer's current message in the progress dialog, then calls disableSilent
     * on the FWSyncher instance.
     */
    private void showEPOupdate() {
        Log.d(TAG, "showEPOupdate");
        DataTransferResult state = DataTransferApi.Companion.getInstance().getCurrentState();
        mFWProgressDialog.setMessage(state.getMsg());
        mFWProgressDialog.show();
        FWSyncher.Companion.getInstance().disableSilent();
    }
}
