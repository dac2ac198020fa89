/*
 * Pulls health, exercise, sleep and PTT log data from a paired watch over BLE through one shared
 * instance, queuing commands on CommandQueue and storing each reply through the database adapters.
 * Model "HC-A04" walks a list of yyyymmdd dates built by createSyncListByDate; other models walk
 * stored SyncTimeCheckEntity ranges backwards an hour or a day at a time, shrinking each stored
 * range as steps succeed. Each step starts the next one from its BLE callback, so a pass is a
 * chain of callbacks sharing the instance fields for range, query time and progress. A pass ends
 * with completeTask on the queue's health-data or PTT command.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardNewUIFragment;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncHandler;
import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncProgressObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.Type;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.RawSleepEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.SyncTimeCheckEntity;
import com.teltario.mbsw.vivowatch_2.matrix.BodyHarmonyActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.UninitializedPropertyAccessException;

public class Watch02SyncData {
    /**
     * Created eagerly with the class, so getInstance never returns null and all callers share the
     * flags, lists and counters below, which persist from one pass to the next until a method
     * resets them.
     */
    private static Watch02SyncData singleton = new Watch02SyncData();
    private final String TAG = Tag.Companion.getHEADER() + Watch02SyncData.class.getSimpleName();
    /**
     * Watchdog delay for the day-based path: syncHistoryData and syncExerciseDataNext post
     * mRetryRunnable this long after a request, and the reply callback removes it if the watch
     * answers first.
     */
    private static final int DELAY_TIME_FOR_BT_RESPONSE = 10000; // ms
    /**
     * Holds "history", "exercise" or "sleep" on the range-based path; syncTimeIntervalData,
     * setSuccessCheckTime, runCacheDataIntentService and the swipe range builder branch on it, so
     * syncData sets it before any of them run.
     */
    private String currentSyncState;
    /**
     * Receives onDone after each date of the day-based path and once with -1 date parts from
     * closeSync; set through setListener or the deprecated start methods.
     */
    @Deprecated
    private Watch02SyncDataListener mListener = null;
    /**
     * Start date of the day-based path; these defaults only matter to the deprecated start
     * overloads, since syncHistoryData overwrites year, month and day with today before its first
     * request.
     */
    private int mStartYear = 2018;
    private int mStartMonth = 1;
    private int mStartDay = 1;

    private int mStartHour = 0;
    /**
     * Set by cancel and closeSync and cleared only in syncFullData; each request-sending step
     * checks it, directly or through syncEnd, so once set the callback chain stops at its next
     * step.
     */
    private boolean flag_SyncCancel = false;
    /**
     * When true the day-based path fetches the exercise summary and records for a date after its
     * health data; when false it marks the date synced and moves on at once.
     */
    private boolean flag_SyncExercise = true;
    /**
     * Collects the packets of one day, hour or exercise day; putReceiveDataIntoDb receives the
     * whole list, so it is cleared before each new unit to keep packets of different units from
     * being stored together.
     */
    private volatile List<byte[]> mSyncRawDataList = new ArrayList<>();
    /**
     * Handler bound to the calling thread's Looper that runs mRetryRunnable when no reply arrives
     * within DELAY_TIME_FOR_BT_RESPONSE; the reply callbacks remove the runnable and quit the
     * looper.
     */
    private Handler mRetryHandler;
    private Runnable mRetryRunnable = null;
    /**
     * Dates for the day-based path as yyyymmdd strings, filled newest first by
     * createSyncListByDate; nextDate treats its last element as the final date of the pass.
     */
    private ArrayList<String> unSyncDateList = new ArrayList<>();
    private ArrayList<String> unSyncDateListUseToSaveDb = new ArrayList<>();
    /**
     * Index of the next unSyncDateList entry that nextDate will request; createSyncListByDate
     * resets it to 0.
     */
    int count = 0;
    /**
     * Ranges of the current data type in the order syncData built them; in a swipe sync index 0 is
     * the in-memory range for the dashboard page, which setSuccessCheckTime never stores.
     */
    private SyncTimeCheckEntity[] timeCheckArray = null;
    /**
     * Range being synced now: its start is the oldest time still to fetch, its end (or -1 when
     * open) the newest.
     */
    private SyncTimeCheckEntity timeCheckEntity = null;
    /**
     * Copy of timeCheckEntity made at the first success of a range; its end moves back with each
     * successful step, so the stored record keeps covering only the part not yet fetched.
     */
    private SyncTimeCheckEntity unSyncTimeCheckEntity = null;
    /**
     * Index of the next range in timeCheckArray; syncTimeIntervalData increments it before
     * starting a range, so while a range runs the current index is syncCheckIndex - 1, which the
     * swipe checks rely on.
     */
    private int syncCheckIndex = 0;
    /**
     * Newest time of the current range, its stored end or currentSystemTime when open; the
     * backward walk starts here.
     */
    private long syncStartTime = 0;
    /**
     * Oldest time of the current range; syncEnd moves to the next range once syncQueryTime drops
     * below it, and runCacheDataIntentService caches any step that lands exactly on it.
     */
    private long syncEndTime = 0;
    /**
     * Hour or day being requested; stepped down by one hour for history and sleep or by one day
     * for exercise after each handled reply.
     */
    private long syncQueryTime = 0;
    private long syncUpdateEndTime = 0;
    /**
     * Current hour, or UTC midnight today for exercise, fixed when a range starts;
     * setSuccessCheckTime and syncEnd compare syncQueryTime with it to spot the first step of an
     * open range.
     */
    private long currentSystemTime = 0;
    /**
     * Expected step count of the current type and steps done; currentSyncCount / currentSyncLength
     * is published as progress, so the length is set before the first step.
     */
    private int currentSyncLength = 0;
    private int currentSyncCount = 0;
    /**
     * True for a sync forced from the dashboard: adds the swiped page's day or range, bypasses the
     * already-stored shortcuts, and is cleared again by closeSync.
     */
    private Boolean flagIsSwipe = false;
    private DailyDataRepository dailyDataRepository =
            new DailyDataRepository(MainApplication.Companion.applicationContext());


    /**
     * Set by isNeedSkipSync when the step count has not changed since the last completed health
     * sync.
     */
    public boolean isSkipSync = false;

    public static Watch02SyncData getInstance(){
        return singleton;
    }

    private Watch02SyncData() {

    }

    public void setListener(Watch02SyncDataListener listener){
        mListener = listener;
    }

    /**
     * Stores the start date, exercise flag and listener for the day-based path, then enters
     * through readySyncFullData without forcing.
     */
    @Deprecated
    public void start( Activity activity, boolean flagSyncExercise, int jumpExeriseIdx,
                      int startYear, int startMonth, int startDay, int startHour, Watch02SyncDataListener listener){
        flag_SyncExercise = flagSyncExercise;
        mStartYear = startYear;
        mStartMonth = startMonth;
        mStartDay = startDay;
        mStartHour = startHour;
        mListener = listener;

        Log.v(TAG, "Watch02SyncData JumpExeriseIdx : " + jumpExeriseIdx);

        readySyncFullData(false);
    }

    /**
     * Same as the full overload with the default start date and hour 0.
     */
    @Deprecated
    public void start( Activity activity, boolean flagSyncExercise,
                      Watch02SyncDataListener listener){
        start(activity, flagSyncExercise, 0, 2018, 1 ,1 ,0,listener);
    }


    /**
     * Acts only when a BLE link is up and no sync is running, and sets the syncing flag first so
     * later calls return until closeSync releases it.
     */
    public synchronized void readySyncFullData(boolean flagForceSync) {
        Log.d(TAG, "readySyncFullData: " + flagForceSync + "; syncing status = " + BleStatus.getInstance().isBleSyncing());
        if (BleService.isConnectBt() && !BleStatus.getInstance().isBleSyncing()) {
            BleStatus.getInstance().setBleSyncing(true);
            cleanQueueBeforeSync(flagForceSync);
        }
    }

    /**
     * Creates the sync handler if needed and posts the start message to it: a forced sync asks for
     * TASK_SYNC_SPEEDUP after 500 ms, a normal one for TASK_SYNC_HAS_NEW_DATA after 1000 ms, with
     * force_sync in the bundle.
     */
    public synchronized void readySyncFullDataV2(final boolean flagForceSync) {
        BleService.createBleSyncHandler();
        Message msg = BleService.getBleSyncHandler().obtainMessage();
        msg.obj = flagForceSync ? BleSyncHandler.TaskId.TASK_SYNC_SPEEDUP : BleSyncHandler.TaskId.TASK_SYNC_HAS_NEW_DATA;
        Bundle bundle = new Bundle();
        bundle.putBoolean("force_sync", flagForceSync);
        msg.setData(bundle);
        msg.arg1 = 0;
        if (flagForceSync) {
            BleService.getBleSyncHandler().sendMessageDelayed(msg, 500);
        }
        else {
            BleService.getBleSyncHandler().sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Queues the configuration reads and the four data commands, blocks until the health-data
     * command reaches the head of the queue, then starts the probe for the oldest data; the wait
     * sleeps the calling thread in 1 s steps.
     */
    public synchronized void syncFullData(final boolean forceSync) {
        Log.d(TAG, "syncFullData forceSync: " + forceSync);

        // Returns at once while another sync holds the flag; closeSync is what releases it.
        if (BleStatus.getInstance().isBleSyncing()) {
            return;
        }

        BleStatus.getInstance().setBleSyncing(true);

        // Queued first so the configuration commands sit ahead of the data commands added below.
        syncSimpleConfiguration();

        // Kept for the whole pass: swipe mode adds the visible day's range and bypasses the
        // already-stored shortcuts.
        flagIsSwipe = forceSync;

        // Order matters: health data first, then the PTT log, then GPS and the firmware update;
        // the health and PTT steps end their own commands through completeTask.
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA));
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_PTT));
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_GPS_LOCATION));
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_FW_UPDATE_AFTER_PTT));

        // Wait until the health data command is at the head of the queue
        while (CommandQueue.getInstance().getTaskSize() > 0 &&
                (CommandQueue.getInstance().getFirstTask().getActionId() != CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA)) {
            // Each second the queue size and head are logged; the loop also ends if the queue
            // empties, and the code below still runs in that case.
            try {
                Thread.sleep(1000);
                int commandSize = CommandQueue.getInstance().getTaskSize();
                Log.d(TAG, "CommandQueue size = " + commandSize);
                if (commandSize > 0 && CommandQueue.getInstance().getFirstItem() != null) {
                    Log.d(TAG, "CommandQueue actionId = " + CommandQueue.getInstance().getFirstItem().getActionId());
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Progress is reported under the data type label from here on.
        BleSyncProgressObservable.INSTANCE.setBleSyncType(Type.DATA.getLabel());

        Log.d(TAG, "prepare set syncing flag = true");

        // Cleared here and nowhere else, so a pass started after closeSync or cancel can run its
        // steps again.
        flag_SyncCancel = false;

        final String strSerialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
        Log.e(TAG, "[prepare] SN: " + strSerialNumber);
        // Without a paired serial number nothing can be queried, so the health command is
        // completed at once with nothing synced.
        if (strSerialNumber != null && strSerialNumber.length() > 0) {
            syncOldestHistoryData();
        }
        else {
            Log.e(TAG, "[prepare] No S/N exists.");
            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA);
        }
    }

    /**
     * Starts the day-based pass: arms the 10 s watchdog, marks every listed date unsynced (status
     * 0) in the sync-date table, then requests packet 0 of today. The delay argument counts
     * watchdog retries; from 3 on the runnable gives up on the date through nextDate.
     */
    private void syncHistoryData(final int delay) {
        mSyncRawDataList.clear();

        mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                // mStartYear, mStartMonth and mStartDay are read when the watchdog fires, so the
                // retry targets whatever date they hold then, which is today once the lines below
                // have run.
                if (delay >= 3) {
                    nextDate(mStartYear, mStartMonth, mStartDay);
                }
                else {
                    syncDailyHistoricHealthDataNext(mStartYear, mStartMonth, mStartDay, 0, delay + 1);
                }
                Looper.loop();
            }
        };

        // A Handler needs a Looper on this thread; one is prepared only if the thread has none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mRetryHandler = new Handler();
        mRetryHandler.postDelayed(mRetryRunnable, DELAY_TIME_FOR_BT_RESPONSE);

        // Mark the pending dates as not synced yet
        if (unSyncDateList.size() != 0) {
            // Each entry is yyyymmdd: year is total / 10000, and for total % 10000 = 1207 the
            // month is 1207 / 100 = 12 and the day 1207 % 100 = 7. Status 0 keeps the day marked
            // unsynced until its steps write 1.
            for (int i = 0; i < unSyncDateList.size(); i++) {
                int total = Integer.parseInt(unSyncDateList.get(i));
                int unSyncYear = total / 10000;
                int unSyncMonth = (total % 10000) / 100;
                int unSyncDay = (total % 10000) % 100;

                RawDataToDbController_watch02.instance().saveSyncDateToDb(MainApplication.Companion.applicationContext(),
                        unSyncYear, unSyncMonth, unSyncDay, 0, FormTransformation.getTimezone(Calendar.getInstance()));
            }
        }

        // The pass begins with today in the local calendar; listed earlier dates follow through
        // nextDate.
        Calendar mNowTime = Calendar.getInstance();
        mStartYear = mNowTime.get(Calendar.YEAR);
        mStartMonth = mNowTime.get(Calendar.MONTH) + 1;
        mStartDay = mNowTime.get(Calendar.DAY_OF_MONTH);

        syncDailyHistoricHealthDataNext(mStartYear, mStartMonth, mStartDay, 0, 0);
    }

    /**
     * Requests one packet of a day's health data and recurses on each reply until offsets 0 to 63,
     * 64 packets, are collected, then stores them as one batch and moves on to exercise or the
     * next date. Stops on cancel, re-enabling notifications, and closes the sync if the link has
     * dropped.
     */
    public void syncDailyHistoricHealthDataNext(final int iyear, final int imonth, final int iday, final int offset, final int delay){
        if (flag_SyncCancel){
            Watch02BleAPI.getInstance().flag_EnableNotify = true;
            Log.w(TAG, "syncDailyHistoricHealthDataNext: flag_SyncCancel ="+ flag_SyncCancel);
            return;
        }
        else if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        Watch02BleAPI.getInstance().getDailyHistoricHealthData(iyear, imonth, iday, offset, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // The reply arrived, so the watchdog is removed and its looper quit before the
                // packet is handled.
                mRetryHandler.removeCallbacks(mRetryRunnable);
                mRetryHandler.getLooper().quit();

                if (bundle != null){
                    byte[] rspPkt = bundle.getByteArray("historic_data");
                    // Byte 1 holds the status, masked to 0..255.
                    int iStatus = rspPkt[1]  &0xFF;

                    switch (iStatus){
                        case 0: //success
                            int dataIdxCheck = 0;
                            boolean isDataCorrect = false;
                            // A packet counts only if byte 2 echoes the requested offset;
                            // otherwise the loop waits 50 ms up to three times and the packet is
                            // not kept.
                            do {
                                if (rspPkt == null || rspPkt[2] != offset) {
                                    try {
                                        Thread.sleep(50);
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    mSyncRawDataList.add(rspPkt);
                                    isDataCorrect = true;
                                }
                                dataIdxCheck++;
                            } while ((!isDataCorrect) && (dataIdxCheck < 3));

                            Log.d(TAG, String.format("[0x48/0x4A GET RAW2] %s.", CommonFunction.toString(rspPkt)));

                            // Offsets below 63 chain straight to the next packet with a fresh
                            // retry count, so the day's 64 packets arrive one reply at a time.
                            if (isDataCorrect && (offset < 63)) {
                                Log.d(TAG, "syncDailyHistoricHealthDataNext: onContinue: offset = " + offset);
                                syncDailyHistoricHealthDataNext(iyear, imonth, iday, offset + 1, 0);
                                return;
                            }

                            // Only a complete day, offset 63 accepted, is written; a mismatched
                            // packet leaves isPutSuccess false and the collected packets are
                            // dropped below.
                            boolean isPutSuccess = false;
                            if (isDataCorrect && (offset == 63)) {
                                isPutSuccess = RawDataToDbController_watch02.instance().
                                        putReceiveDataIntoDb(MainApplication.Companion.applicationContext(), Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);
                            }

                            // Cache refresh keyed on local midnight of the synced day.
                            if (isPutSuccess) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.clear();
                                calendar.set(iyear, imonth - 1, iday, 0, 0, 0);
                                runCacheDataIntentService(calendar.getTimeInMillis(), "history", true);
                            }

                            mSyncRawDataList.clear();

                            // Without exercise sync the day is finished here: progress counts one
                            // date and its status becomes 1.
                            if(!flag_SyncExercise) {
                                currentSyncCount++;
                                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                                RawDataToDbController_watch02.instance()
                                .saveSyncDateToDb(MainApplication.Companion.applicationContext(), iyear, imonth, iday,
                                1, FormTransformation.getTimezone(Calendar.getInstance()));
                                nextDate(iyear, imonth, iday);
                            }
                            else {
                                syncExerciseDataNext(iyear, imonth, iday, 0);
                            }
                            break;

                        // No break: 0x84 falls through the -1 label into default, so out-of-range
                        // and unknown statuses all move on to the next date.
                        case 0x84: // out of range
                            Log.w("TTTTT", "syncDailyHistoricHealthDataNext out of range");
                        case -1: // error
                            Log.e("TTTTT", "syncDailyHistoricHealthDataNext wrong status retry:" + delay);
                        default: //error
                            Log.e("TTTTT", "GetHistoricHealthData:" + iStatus);

                            nextDate(iyear, imonth, iday);
                            break;
                        // 0x85 stores no health data for the date but still fetches its exercise
                        // data.
                        case 0x85: //sync stop
                            Log.v("TTTTT", "0x48/0x4A get 0x85 first " + bundle.getInt("sync_year") + "/" + bundle.getInt("sync_month") + "/" + bundle.getInt("sync_day") );
                            syncExerciseDataNext(iyear, imonth, iday, 0);
                            break;
                    }
                }
                else { //timeout
                    // A null bundle is treated as a timeout and the date is given up.
                    Log.e("TTTTT", "GetHistoricHealthData timeout");
                    nextDate(iyear, imonth, iday);
                }
            }
        });
    }

    /**
     * Fetches one day's exercise summary with its own 10 s watchdog, retrying up to three times
     * before moving to the next date. On success it stores the summary, skips the day if an
     * identical summary is already stored, and otherwise reads the exercise records entry by
     * entry.
     */
    private void syncExerciseDataNext(final int iyear, final int imonth, final int iday, final int delay){
        if (flag_SyncCancel){
            Watch02BleAPI.getInstance().flag_EnableNotify = true;
            return;
        }
        else if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        // Watchdog: fires after DELAY_TIME_FOR_BT_RESPONSE when no reply came, retries with delay
        // + 1 and gives up on the date at 3.
        mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                if (delay >= 3) {
                    nextDate(iyear, imonth, iday);
                }
                else {
                    syncExerciseDataNext(iyear, imonth, iday, delay + 1);
                }
                Looper.loop();
            }
        };

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mRetryHandler = new Handler();
        mRetryHandler.postDelayed(mRetryRunnable, DELAY_TIME_FOR_BT_RESPONSE);

        Watch02BleAPI.getInstance().getDailyExerciseSummary(iyear, imonth, iday, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                mRetryHandler.removeCallbacks(mRetryRunnable);
                mRetryHandler.getLooper().quit();

                if (bundle != null){
                    byte[] exerciseSummaryData = bundle.getByteArray("exercise_summary");

                    int iStatus = exerciseSummaryData[1] & 0xFF;

                    Log.v("TTTTT","execute " + iyear + "/" + imonth + "/" + iday + " DailyExerciseSummary status:" + iStatus);
                    switch (iStatus) {
                        case 0://Success:
                            mSyncRawDataList.add(exerciseSummaryData);

                            // The check below reads Watch02BleAPI.ResultRawExercise right after
                            // this store and looks for a stored row within 1 ms of its start time.
                            RawDataToDbController_watch02.instance().
                                    putReceiveDataIntoDb(MainApplication.Companion.applicationContext(), Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);

                            // Check exercise data if exists by time
                            // If data exists in local DB, just do next query.
                            RawExercise[] rawExercisesTmp = dailyDataRepository.queryRawExerciseEntityByTimeRange(
                                    UserConfigs.getInstance().getPairedWatchSerialNumber(),
                                    Watch02BleAPI.getInstance().ResultRawExercise.getStartTime(),
                                    Watch02BleAPI.getInstance().ResultRawExercise.getStartTime() + 1);

                            // Outside swipe mode, a stored row with the same summary means the
                            // day's records are already local, so the records fetch is skipped.
                            if (rawExercisesTmp != null && rawExercisesTmp.length > 0
                                    && !flagIsSwipe
                                    && rawExercisesTmp[0].getExerciseSummary().equals(Watch02BleAPI.getInstance().ResultRawExercise.getExerciseSummary())) {
                                nextDate(iyear, imonth, iday);
                                break;
                            }

                            // After the 2-byte header the summary is a run of 5-byte entries; one
                            // is parsed each time more than 5 bytes remain past the cursor.
                            int iSeqCursor = 2;///Skip header 2 bytes;
                            ArrayList<ExerciseSummary> summaryList = new ArrayList<ExerciseSummary>();
                            summaryList.clear();
                            while (exerciseSummaryData.length > (iSeqCursor + 5)){

                                byte[] summaryRaw = new byte[5];
                                System.arraycopy(exerciseSummaryData, iSeqCursor, summaryRaw, 0,5);
                                //Now parse the data
                                ExerciseSummary summary = new ExerciseSummary(summaryRaw);
                                summaryList.add(summary);
                                //less the 5 byte , move ahead + 5
                                iSeqCursor += 5;
                            }
                            Log.v("TTTTT","execute count:" + summaryList.size());

                            //Proceed first records
                            ExerciseSummary summary = summaryList.get(0);
                            // Records start with entry 0, offset 0 and that entry's record count.
                            syncExerciseRecordsNext(iyear, imonth, iday, summaryList, 0, 0, summary.Number, 0);
                            break;
                        // 0x85 closes the date: progress counts one, status becomes 1, and the
                        // next date follows.
                        case 0x85: // sync stop
                            Log.v("TTTTT","0x60 get 0x85 date " + bundle.getInt("sync_year") + "/" + bundle.getInt("sync_month") + "/" + bundle.getInt("sync_day") );
                            currentSyncCount++;
                            Log.d(TAG, "currentSyncLength = " + currentSyncLength);
                            BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                            RawDataToDbController_watch02.instance()
                                    .saveSyncDateToDb(MainApplication.Companion.applicationContext(), iyear, imonth, iday, 1, FormTransformation.getTimezone(Calendar.getInstance()));
                            nextDate(iyear, imonth, iday);
                            break;
                        // -1 falls through to default: the date is given up through nextDate.
                        case -1: // error
                            Log.e("TTTTT","retry ("+delay+") execute "+iyear+"/"+imonth+"/"+iday+" DailyExerciseSummary status:"+iStatus);
                        default: //error
                            Log.v("TTTTT","getDailyExerciseSummary Error:"+iStatus);
                            nextDate(iyear, imonth, iday);
                            break;
                    }
                }
                else{ // timeout == null
                    Log.v("TTTTT","getDailyExerciseSummary timeout");
                    nextDate(iyear, imonth, iday);
                }
            }
        });
    }

    /**
     * Walks a date's exercise entries: for each one it requests records at offsets 0, 4, 8 and so
     * on until the offset reaches the entry's Number, then moves to the next entry; after the last
     * it stores ResultRawExercise, marks the date synced and moves on. For Number = 10 the
     * requests use offsets 0, 4 and 8, and offset 12 ends the entry.
     */
    private void syncExerciseRecordsNext(final int iyear, final int imonth, final int iday,
                                         final ArrayList<ExerciseSummary> summaryList,  final int d_summaryIdx, final int iOffset, final int iNumber, final int delay){
        if (flag_SyncCancel){
            Watch02BleAPI.getInstance().flag_EnableNotify = true;
            return;
        }
        else if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        // Offset at or past the count: this entry is done.
        if (iOffset >= iNumber){  // process the next summary record
            if (summaryList.size() > d_summaryIdx+1){ //if there is more item, go process
                final int summaryIdx = d_summaryIdx + 1;

                ExerciseSummary summary = summaryList.get(summaryIdx);
                syncExerciseRecordsNext(iyear, imonth, iday, summaryList, summaryIdx, 0, summary.Number, 0);
            }
            else{
                Log.v("TTTTT","records "+iyear+"/"+imonth+"/"+iday+" end");
                // update exercise record
                if (Watch02BleAPI.getInstance().ResultRawExercise != null){
                    Log.d(TAG, "exercise summary = " + Watch02BleAPI.getInstance().ResultRawExercise.getExerciseSummary()
                            + " detail = " + Arrays.toString(Watch02BleAPI.getInstance().ResultRawExercise.getExerciseDetail()));
                    // Inserted once per date and then nulled, so the next date starts without this
                    // day's exercise object.
                    dailyDataRepository.insertRawExerciseEntity(Watch02BleAPI.getInstance().ResultRawExercise);
                    Watch02BleAPI.getInstance().ResultRawExercise = null;
                }

                currentSyncCount++;
                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                RawDataToDbController_watch02.instance()
                .saveSyncDateToDb(MainApplication.Companion.applicationContext(), iyear, imonth, iday, 1, FormTransformation.getTimezone(Calendar.getInstance()));

                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(iyear, imonth-1, iday, 0, 0, 0);
                // Cache refresh at the date's local midnight with type exercise.
                runCacheDataIntentService(calendar.getTimeInMillis(), "exercise", true);

                nextDate(iyear, imonth, iday);
            }
            return;
        }

        ExerciseSummary summary = summaryList.get(d_summaryIdx);

        final int iPage = d_summaryIdx;
        // The entry's start hour, minute and second select which session's records the watch
        // returns.
        Watch02BleAPI.getInstance().getExerciseRecords(iyear, imonth, iday, summary.Hour, summary.Minute, summary.Second, iOffset, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // Each successful page is stored at once, so a failure later in the date keeps the
                // pages already fetched.
                if (bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal()) {
                    mSyncRawDataList.add(bundle.getByteArray("exercise_records"));

                    RawDataToDbController_watch02.instance().
                            putReceiveDataIntoDb(MainApplication.Companion.applicationContext(), Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);

                    syncExerciseRecordsNext(iyear, imonth, iday, summaryList, iPage, iOffset + 4, iNumber, 0);
                }
                else {
                    // A failed page waits 1 s and retries the same offset; after three retries the
                    // whole date is given up.
                    if (delay >= 3) {
                        nextDate(iyear, imonth, iday);
                    }
                    else {
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e("TTTTT", "retry " + (delay + 1) + " records " + iyear + "/" + imonth + "/" + iday + " sumIdx:" + iPage + " detailIdx:" + iOffset + " max:" + iNumber);
                        syncExerciseRecordsNext(iyear, imonth, iday, summaryList, iPage, iOffset, iNumber, delay + 1);
                    }
                }
            }
        });
    }


    /**
     * Decides what follows a finished date of the day-based pass. If the list is empty or the date
     * just handled equals its last entry, the pass closes: sleep caches are refreshed for the
     * historic rows in the listed span and the health command is completed. Otherwise the entry at
     * count is requested and count advances.
     */
    private void nextDate(final int year, final int month, final int day) {
        Log.d(TAG, "0x48/0x4A nextDate: date = " + year + " " + month + " " + day);

        // The listener hears of each finished date, whether it succeeded or not.
        if(mListener != null)
            mListener.onDone(true, year, month, day);

        int unSyncYear, unSyncMonth, unSyncDay;
        unSyncYear = unSyncMonth = unSyncDay = 0;

        boolean isSelectNews = true;

        if (unSyncDateList.size() != 0) {
            // The last entry is the oldest date in the list; handling it ends the pass.
            int total = Integer.parseInt(unSyncDateList.get(unSyncDateList.size() - 1)); // need to use size-1
            unSyncYear = total / 10000;
            unSyncMonth = (total % 10000) / 100;
            unSyncDay = (total % 10000) % 100;

            if (!((day == unSyncDay) && (month == unSyncMonth) && (year == unSyncYear))) {
                isSelectNews = false;
            }
        }

        UserConfigs userConfigs = UserConfigs.getInstance();

        if (isSelectNews) {
            Log.d(TAG, "0x48/0x4A nextDate: CommandQueue.getInstance().executeNextCommand");

            // Closing path: both calendars start at now and are narrowed below to the query span.
            Calendar strCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            RawHistoric[] rawHistoric = null;

            Log.d(TAG, "nextDate: unSyncDateList.size() = " + unSyncDateList.size());
            // Span runs from local midnight of the last, oldest entry to one second past midnight
            // of the day after the first entry, covering every listed date.
            if (unSyncDateList.size() > 0){
                unSyncYear = Integer.parseInt(unSyncDateList.get(unSyncDateList.size() - 1)) / 10000;
                unSyncMonth = (Integer.parseInt(unSyncDateList.get(unSyncDateList.size() - 1)) % 10000) / 100;
                unSyncDay = (Integer.parseInt(unSyncDateList.get(unSyncDateList.size() - 1)) % 10000) % 100;

                strCalendar.clear();
                strCalendar.set(unSyncYear, unSyncMonth - 1, unSyncDay, 0, 0, 0);

                unSyncYear = Integer.parseInt(unSyncDateList.get(0)) / 10000;
                unSyncMonth = (Integer.parseInt(unSyncDateList.get(0)) % 10000) / 100;
                unSyncDay = (Integer.parseInt(unSyncDateList.get(0)) % 10000) % 100;

                endCalendar.clear();
                endCalendar.set(unSyncYear, unSyncMonth - 1, unSyncDay, 0, 0, 1);
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);

                Log.d(TAG, "nextDate: strSerialNumber = " + userConfigs.getPairedWatchSerialNumber()
                        + " startCalendar.getTimeInMillis() = " + strCalendar.getTimeInMillis()
                        + " endCalendar.getTimeInMillis() = " + endCalendar.getTimeInMillis());
                rawHistoric = dailyDataRepository.queryRawHistoricEntityByTimeAndId(userConfigs.getPairedWatchSerialNumber(),
                        strCalendar.getTimeInMillis(),
                        endCalendar.getTimeInMillis());
            }
            else{
                int sysYear = strCalendar.get(Calendar.YEAR);
                int sysMonth = strCalendar.get(Calendar.MONTH);
                int sysDay = strCalendar.get(Calendar.DAY_OF_MONTH);

                strCalendar.clear();
                strCalendar.set(sysYear, sysMonth, sysDay, 0, 0, 0);
                endCalendar.clear();
                endCalendar.set(sysYear, sysMonth, sysDay, 0, 0, 1);

                Log.d(TAG, "nextDate: strSerialNumber - " + userConfigs.getPairedWatchSerialNumber()
                        + " startCalendar.getTimeInMillis() = " + strCalendar.getTimeInMillis()
                        + " endCalendar.getTimeInMillis() = " + endCalendar.getTimeInMillis());
                rawHistoric = dailyDataRepository.queryRawHistoricEntityByTimeAndId(userConfigs.getPairedWatchSerialNumber(),
                        strCalendar.getTimeInMillis(),
                        endCalendar.getTimeInMillis());
            }

            Log.d(TAG, "nextDate: rawHistoric = " + rawHistoric);

            // Each stored historic row triggers a sleep cache refresh at its own start time.
            if (rawHistoric != null) {
                for (int j = 0; j < rawHistoric.length; j++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(rawHistoric[j].getStartTime());

                    runCacheDataIntentService(calendar.getTimeInMillis(), "sleep", true);
                }
            }

            // Saved so isNeedSkipSync can tell next time whether the step count has changed since
            // this completed sync.
            UserConfigs.getInstance().setPreviousLastDaySteps(UserConfigs.getInstance().getLastDaySteps());

            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA);
        }
        else {

            // Entries are taken in list order; count persists between calls, so each date is
            // requested once per pass.
            if (count < unSyncDateList.size()) {
                int total = Integer.parseInt(unSyncDateList.get(count));
                int newYear = total / 10000;
                int newMonth = (total % 10000) / 100;
                int newDay = (total % 10000) % 100;
                count++;
                syncDailyHistoricHealthDataNext(newYear, newMonth, newDay, 0, 0);
            }
        }
    }

    /**
     * Only raises the flag; the running chain notices it at its next step and re-enables
     * notifications there.
     */
    public void cancel() {
        Log.d(TAG, "cancel() set flag_SyncCancel as true");
        flag_SyncCancel = true;
    }


    /**
     * Starts one data type of the range-based pass. Cleans up stored ranges, loads them newest
     * first, and if none exist creates an open range from the oldest known data time or 59 days
     * before today's midnight. Then it adds the swipe range when needed, resets the progress
     * counters, counts the steps and starts the first range.
     */
    private void syncData(String type) {

        Log.d(TAG, "syncData = " + type);
        UserConfigs userConfigs = UserConfigs.getInstance();

        currentSyncState = type;

        // Cleanup runs before the query so the ranges read below no longer include rows the
        // repository's redundancy deletes remove.
        sortOutTimeCheckArray(type);

        SyncTimeCheckEntity[] timeCheckArray = dailyDataRepository.queryAllSyncTimeCheckEntityByTypeDescTime(userConfigs.getPairedWatchSerialNumber(), type);
        // First sync of this type: an open range with end -1 is created and stored, so later
        // passes resume from it.
        if (timeCheckArray == null || timeCheckArray.length == 0) {

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.clear();

            if (UserConfigs.getInstance().getOldestHealthDataTime() != 0) {
                Log.d(TAG, "syncData set oldest = " + UserConfigs.getInstance().getOldestHealthDataTime());

                long midSecond = UserConfigs.getInstance().getOldestHealthDataTime();

                // Exercise steps by UTC days, so its start moves to the UTC midnight of that time.
                if (type.equals("exercise")) {
                    midSecond = CalendarUtils.INSTANCE.getUTCMidnightTime(UserConfigs.getInstance().getOldestHealthDataTime());
                }

                startCalendar.setTimeInMillis(midSecond);
            }
            else {
                Log.d(TAG, "syncData set 60 days");

                long todayMidSecond = CalendarUtils.INSTANCE.todayMidnightMilliSecond();

                if (type.equals("exercise")) {
                    todayMidSecond = CalendarUtils.INSTANCE.getUTCMidnightTime(CalendarUtils.INSTANCE.todayMidnightMilliSecond());
                }

                startCalendar.setTimeInMillis(todayMidSecond);
                // -59 days from today's midnight gives a 60-day window that includes today.
                startCalendar.add(Calendar.DAY_OF_MONTH, -59);
            }

            SyncTimeCheckEntity timeCheckEntity = new SyncTimeCheckEntity(userConfigs.getPairedWatchSerialNumber(), userConfigs.getPairedWatchModelId(),
                    type, startCalendar.getTimeInMillis(), -1, Calendar.getInstance().getTimeInMillis());

            dailyDataRepository.insertSyncTimeCheck(timeCheckEntity);

            timeCheckArray = new SyncTimeCheckEntity[1];
            timeCheckArray[0] = timeCheckEntity;

            // Sleep is the last type to create its range, so the probed oldest time is cleared
            // after it.
            if (type.equals("sleep")) {
                UserConfigs.getInstance().setOldestHealthDataTime(0);
            }
        }

        // A swipe sync puts the page's range first and keeps the stored ranges after it.
        this.timeCheckArray = flagIsSwipe ? getSwipeTimeCheckArray(timeCheckArray) : timeCheckArray;

        Log.d(TAG, "sync type = " + currentSyncState + " timeCheckArray length = " + this.timeCheckArray.length);

        syncCheckIndex = 0;
        currentSyncLength = 0;
        currentSyncCount = 0;

        BleSyncProgressObservable.INSTANCE.setBleSyncType(this.currentSyncState);

        // Step size is one hour, or 24 hours for exercise.
        long interval = 1000 * 60 * 60;

        if (type.equals("exercise")) {
            interval = interval * 24;
        }

        // Steps per range are (end - start) / interval + 1, with open ranges ending at the current
        // hour; a range from 10:00 to 15:00 in hourly steps counts 5 + 1 = 6.
        for (SyncTimeCheckEntity checkEntity : this.timeCheckArray) {
            if (checkEntity.getEndTime() == -1) {
                currentSyncLength += ((CalendarUtils.INSTANCE.currentHourMilliSecond() - checkEntity.getStartTime()) / interval) + 1;
            }
            else {
                currentSyncLength += ((checkEntity.getEndTime() - checkEntity.getStartTime()) / interval) + 1;
            }
        }
        syncTimeIntervalData();
    }

    /**
     * Runs the repository's redundancy deletes over every stored range of the type: first by end
     * time, using now for open ranges, then by start time after a fresh query, since the first
     * pass can remove rows. Nothing happens when no range is stored.
     */
    private void sortOutTimeCheckArray(String type) {
        String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();

        SyncTimeCheckEntity[] timeCheckArray =
                dailyDataRepository.queryAllSyncTimeCheckEntityByTypeDescTime(serialNumber, type);

        if (timeCheckArray != null && timeCheckArray.length != 0) {
            for (int i = 0; i < timeCheckArray.length; i++) {
                Log.d(TAG, "sortOutTimeCheckArray first start: " + timeCheckArray[i].getStartTime() + " end: " + timeCheckArray[i].getEndTime());

                long checkEndTime = timeCheckArray[i].getEndTime();

                if (timeCheckArray[i].getEndTime() == -1) {
                    checkEndTime = Calendar.getInstance().getTimeInMillis();
                }

                dailyDataRepository.deleteSyncTimeCheckRedundantEndTime(timeCheckArray[i].getDeviceId(),
                        timeCheckArray[i].getType(), timeCheckArray[i].getStartTime(), checkEndTime);
            }

            timeCheckArray = dailyDataRepository.queryAllSyncTimeCheckEntityByTypeDescTime(serialNumber, type);

            for (int i = 0; i < timeCheckArray.length; i++) {
                Log.d(TAG, "sortOutTimeCheckArray second start: " + timeCheckArray[i].getStartTime() + " end: " + timeCheckArray[i].getEndTime());
                dailyDataRepository.deleteSyncTimeCheckRedundantStartTime(timeCheckArray[i].getDeviceId(),
                        timeCheckArray[i].getType(), timeCheckArray[i].getEndTime(), timeCheckArray[i].getStartTime());
            }
        }
    }

    /**
     * Builds an array one longer than the input with the dashboard page's range at index 0 and the
     * input ranges after it. The page index maps to days from today as index + 1 - 30000, so 29999
     * is today and 29997 two days ago.
     */
    private SyncTimeCheckEntity[] getSwipeTimeCheckArray(SyncTimeCheckEntity[] inputArray) {
        Log.d(TAG, "set swipe time array");

        int timeCheckArrayCount = inputArray != null ? inputArray.length : 0;

        Calendar swipeStartCalendar = Calendar.getInstance();
        swipeStartCalendar.setTimeInMillis(CalendarUtils.INSTANCE.getMidnightTime(swipeStartCalendar.getTimeInMillis()));
        // Start is local midnight of the page's day.
        swipeStartCalendar.add(Calendar.DAY_OF_MONTH, DashboardNewUIFragment.sCurrentPagerIndex + 1 - 30000);

        Calendar swipeEndCalendar = Calendar.getInstance();

        // Exercise covers that whole day; other types end at 23:00 of that day, or at the current
        // hour when the page is today or later.
        if (currentSyncState.equals("exercise")) {
            swipeEndCalendar.setTimeInMillis(swipeStartCalendar.getTimeInMillis());
            swipeEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        else {
            if (DashboardNewUIFragment.sCurrentPagerIndex >= 29999) {
                swipeEndCalendar.setTimeInMillis(CalendarUtils.INSTANCE.currentHourMilliSecond());
            }
            else {
                swipeEndCalendar.setTimeInMillis(swipeStartCalendar.getTimeInMillis());
                swipeEndCalendar.add(Calendar.DAY_OF_MONTH, 1);
                swipeEndCalendar.add(Calendar.HOUR_OF_DAY, -1);
            }
        }

        UserConfigs userConfigs = UserConfigs.getInstance();

        SyncTimeCheckEntity[] outputArray = new SyncTimeCheckEntity[timeCheckArrayCount + 1];
        // Never inserted into the repository; setSuccessCheckTime skips storage while
        // syncCheckIndex - 1 is 0.
        outputArray[0] = new SyncTimeCheckEntity(userConfigs.getPairedWatchSerialNumber(), userConfigs.getPairedWatchModelId(),
                currentSyncState, swipeStartCalendar.getTimeInMillis(), swipeEndCalendar.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());

        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Log.d(TAG, "Swipe local endTime = " + swipeEndCalendar.getTimeInMillis() + " " + sf.format(swipeEndCalendar.getTimeInMillis()) +
                " local startTime = " + swipeStartCalendar.getTimeInMillis() +
                " " + sf.format(swipeStartCalendar.getTimeInMillis()));

        if (inputArray != null) {
            int outCount = 1;

            for (SyncTimeCheckEntity syncTimeCheckEntity : inputArray) {
                outputArray[outCount] = syncTimeCheckEntity;
                outCount++;
            }
        }

        return outputArray;
    }

    /**
     * Moves the range-based pass to the next range of timeCheckArray, or, once all are done, to
     * the next type in the order history, exercise, sleep, after which the health command is
     * completed. For a range it sets the walk from its newest time down to its start and calls
     * that type's step method.
     */
    private void syncTimeIntervalData() {
        Log.d(TAG, "syncCheckIndex = " + syncCheckIndex + " timeCheckArray.length = " + timeCheckArray.length);

        if (syncCheckIndex >= timeCheckArray.length) {
            // Runs the repository's start-over-end cleanup once every range of the type is done.
            dailyDataRepository.deleteSyncTimeCheckStartOverEnd();
            syncCheckIndex = 0;
            Log.d(TAG, "finished return");

            if (currentSyncState.equals("history")) {
                syncData("exercise");
            }
            else if (currentSyncState.equals("exercise")) {
                syncData("sleep");
            }
            else {
                UserConfigs.getInstance().setPreviousLastDaySteps(UserConfigs.getInstance().getLastDaySteps());
                CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA);
            }
            return;
        }

        // unSyncTimeCheckEntity is reset so the first success of this range copies the new range.
        timeCheckEntity = timeCheckArray[syncCheckIndex];
        unSyncTimeCheckEntity = null;

        if (currentSyncState.equals("exercise")) {
            currentSystemTime = CalendarUtils.INSTANCE.getUTCMidnightTime(Calendar.getInstance().getTimeInMillis());
        }
        else {
            currentSystemTime = CalendarUtils.INSTANCE.currentHourMilliSecond();
        }

        // Open ranges start at currentSystemTime, closed ones at their stored end, and the walk
        // goes backward to their start.
        if (timeCheckEntity.getEndTime() == -1) {
            syncStartTime = currentSystemTime;
        }
        else {
            syncStartTime = timeCheckEntity.getEndTime();
        }

        syncEndTime = timeCheckEntity.getStartTime();
        syncQueryTime = syncStartTime;
        syncUpdateEndTime = syncEndTime;

        Log.d(TAG, "syncCheckIndex = " + syncCheckIndex
                + " syncStartTime = " + syncStartTime
                + " syncEndTime = " + syncEndTime
                + " syncUpdateEndTime = " + syncUpdateEndTime
                + " syncQueryTime = " + syncQueryTime);

        // Incremented before the step starts, so step code sees the current range at
        // syncCheckIndex - 1.
        syncCheckIndex++;

        mSyncRawDataList.clear();

        if (currentSyncState.equals("history")) {
            doSyncDailyHourlyData(0, 0);
        }
        else if (currentSyncState.equals("exercise")) {
            doSyncExerciseData(0);
        }
        else if (currentSyncState.equals("sleep")) {
            doSyncSleepData(0, 0);
        }
    }

    /**
     * Fetches one hour of health data as packets 0 to 7, eight in all, then stores them, marks the
     * hour done and steps syncQueryTime back one hour. Any failure abandons the rest of history
     * and switches to exercise.
     */
    private void doSyncDailyHourlyData(final int offset, final int delay) {
        if (syncEnd()) {
            return;
        }

        Log.d(TAG, "doSyncDailyHourlyData = " + syncQueryTime +
                " newSyncEndTime = " + syncEndTime + " offset = " + offset);

        // In swipe mode the stored ranges, after the swipe range, skip hours the swipe range
        // already covered and count them as done without a request.
        if (flagIsSwipe && syncCheckIndex > 1) {
            if (syncQueryTime <= timeCheckArray[0].getEndTime() &&
                    syncQueryTime >= timeCheckArray[0].getStartTime()) {
                Log.d(TAG, "Historic force sync time: " + timeCheckArray[0].getStartTime() + "~" + timeCheckArray[0].getEndTime() + " current idx: " + syncCheckIndex);
                setSuccessCheckTime();

                currentSyncCount++;

                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);

                syncQueryTime = syncQueryTime - 1000 * 60 * 60;
                mSyncRawDataList.clear();
                doSyncDailyHourlyData(0, 0);
                return;
            }
        }

        // The watch is addressed in UTC: the stored instant is split into UTC year, month, day and
        // hour.
        final Calendar currentSyncQueryTime = Calendar.getInstance();
        currentSyncQueryTime.clear();
        currentSyncQueryTime.setTimeInMillis(syncQueryTime);

        currentSyncQueryTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        final int year = currentSyncQueryTime.get(Calendar.YEAR);
        final int month = currentSyncQueryTime.get(Calendar.MONTH) + 1;
        final int day = currentSyncQueryTime.get(Calendar.DAY_OF_MONTH);
        final int hours = currentSyncQueryTime.get(Calendar.HOUR_OF_DAY);

        long currentTimeMillis = System.currentTimeMillis();

        Log.d(TAG, "0x94 year = " + year + " month = " + month + " day = " + day + " hour = " + hours + " offset = " + offset);

        Watch02BleAPI.getInstance().getHourlyHistoricHealthData(year, month, day, hours, offset, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                if (bundle != null){
                    byte[] rspPkt = bundle.getByteArray("historic_data");
                    int iStatus = rspPkt[1]  &0xFF;

                    switch (iStatus) {
                        case 0 :
                            boolean isDataCorrect = false;
                            int dataIdxCheck = 0;

                            do {
                                // Kept only when byte 2 equals the requested offset; otherwise the
                                // loop waits 50 ms up to three times and nothing is kept.
                                if (rspPkt[2] == offset) {
                                    mSyncRawDataList.add(rspPkt);
                                    isDataCorrect = true;
                                }
                                else {
                                    try {
                                        Thread.sleep(50);
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dataIdxCheck++;
                            } while ((!isDataCorrect) && (dataIdxCheck < 3));

                            // Offsets 0 to 6 chain to the next packet.
                            if (isDataCorrect && (offset < 7)) {
                                Log.d(TAG, "syncSPDailyHistoricHealthDataNext: onContinute: offset = " + offset);
                                doSyncDailyHourlyData(offset + 1, 0);
                                return;
                            }

                            boolean isPutSuccess = false;
                            if (isDataCorrect && (offset == 7)) {
                                isPutSuccess = RawDataToDbController_watch02.instance().putReceiveDataIntoDb(MainApplication.Companion.applicationContext(),
                                        Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);
                            }

                            mSyncRawDataList.clear();

                            // Successful store: the stored range shrinks past this hour, the cache
                            // is refreshed and the previous hour follows.
                            if (isPutSuccess) {
                                setSuccessCheckTime();

                                runCacheDataIntentService(syncQueryTime, "history", true);

                                currentSyncCount++;

                                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);

                                syncQueryTime = syncQueryTime - 1000 * 60 * 60;

                                mSyncRawDataList.clear();

                                doSyncDailyHourlyData(0, 0);
                            }
                            else {
                                // A failed store ends history for this pass and moves on to
                                // exercise.
                                syncData("exercise");
                            }

                            break;
                        // 0x85 counts the hour as done without data and steps back one hour.
                        case 0x85 :
                            Log.v("TTTTT","SP get 0x85 first " + bundle.getInt("sync_year") + "/" + bundle.getInt("sync_month") + "/" + bundle.getInt("sync_day"));

                            setSuccessCheckTime();

                            currentSyncCount++;
                            BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                            syncQueryTime = syncQueryTime - 1000 * 60 * 60;
                            mSyncRawDataList.clear();
                            doSyncDailyHourlyData(0, 0);
                            break;
                        // 0x84 and -1 fall through to default: history ends and exercise starts.
                        case 0x84: // out of range
                            Log.w("TTTTT", "doSyncDailyHourlyData out of range");
                        case -1: // error
                            Log.e("TTTTT","doSyncDailyHourlyData wrong status retry:" + delay);
                        default:
                            Log.e("TTTTT","doSyncDailyHourlyData GetHistoricHealthData:" + iStatus);

                            mSyncRawDataList.clear();
                            syncData("exercise");
                            break;
                    }
                }
                else { //timeout
                    Log.e("TTTTT", "doSyncDailyHourlyData timeout");
                    mSyncRawDataList.clear();
                    syncData("exercise");
                }
            }
        });
    }

    /**
     * Fetches one UTC day's exercise summary; it steps back one day when the summary is already
     * stored or the watch answers 0x85, and otherwise hands the entries to doSyncExerciseRecords.
     * Errors and timeouts move on to sleep.
     */
    private void doSyncExerciseData(final int delay) {
        if (syncEnd()) {
            return;
        }
        else if (flagIsSwipe && syncCheckIndex > 1) {
            if (syncQueryTime <= timeCheckArray[0].getEndTime() &&
                    syncQueryTime >= timeCheckArray[0].getStartTime()) {
                Log.d(TAG, "Exercise force sync time: " + timeCheckArray[0].getStartTime() + "~" + timeCheckArray[0].getEndTime() + " current idx: " + syncCheckIndex);
                setSuccessCheckTime();
                currentSyncCount++;
                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                syncQueryTime = syncQueryTime - 1000 * 60 * 60 * 24;
                mSyncRawDataList.clear();
                doSyncExerciseData(0);
                return;
            }
        }

        final Calendar currentSyncQueryTime = Calendar.getInstance();
        currentSyncQueryTime.clear();
        currentSyncQueryTime.setTimeInMillis(syncQueryTime);

        currentSyncQueryTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        final int year = currentSyncQueryTime.get(Calendar.YEAR);
        final int month = currentSyncQueryTime.get(Calendar.MONTH) + 1;
        final int day = currentSyncQueryTime.get(Calendar.DAY_OF_MONTH);

        long currentTimeMillis = System.currentTimeMillis();

        Log.d(TAG, "0x60 year = " + year + " month = " + month + " day = " + day + " syncQueryTime: " + syncQueryTime);

        Watch02BleAPI.getInstance().getDailyExerciseSummary(year, month, day, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                if (bundle != null){
                    byte[] exerciseSummaryData = bundle.getByteArray("exercise_summary");

                    int iStatus = exerciseSummaryData[1] & 0xFF;

                    Log.v(TAG,"TTTTTexecute " + year +"/"+month +"/"+day +" DailyExerciseSummary status:"+iStatus);
                    switch (iStatus){
                        case 0 : //Success :
                            mSyncRawDataList.add(exerciseSummaryData);

                            long currentTimeMillis = System.currentTimeMillis();

                            // The check below reads Watch02BleAPI.ResultRawExercise right after
                            // this store and looks for a stored row within 1 ms of its start time.
                            RawDataToDbController_watch02.instance().putReceiveDataIntoDb(MainApplication.Companion.applicationContext(),
                                    Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);

                            RawExercise[] rawExercisesTmp = dailyDataRepository.queryRawExerciseEntityByTimeRange(UserConfigs.getInstance().getPairedWatchSerialNumber(),
                                    Watch02BleAPI.getInstance().ResultRawExercise.getStartTime(), Watch02BleAPI.getInstance().ResultRawExercise.getStartTime() + 1);

                            // A stored row with the same summary, outside swipe mode, marks the
                            // day done without reading records.
                            if (rawExercisesTmp != null && rawExercisesTmp.length > 0 && !flagIsSwipe
                                    && rawExercisesTmp[0].getExerciseSummary().equals(Watch02BleAPI.getInstance().ResultRawExercise.getExerciseSummary())) {
                                setSuccessCheckTime();
                                currentSyncCount++;
                                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                                syncQueryTime = syncQueryTime - 1000 * 60 * 60 * 24;
                                mSyncRawDataList.clear();
                                doSyncExerciseData(0);
                                break;
                            }

                            // Same layout as the day-based path: 5-byte entries after a 2-byte
                            // header.
                            int iSeqCursor = 2;///Skip header 2 bytes;
                            ArrayList<ExerciseSummary> summaryList = new ArrayList<ExerciseSummary>();
                            summaryList.clear();
                            while (exerciseSummaryData.length > (iSeqCursor + 5)){

                                byte[] summaryRaw = new byte[5];
                                System.arraycopy(exerciseSummaryData, iSeqCursor, summaryRaw, 0,5);
                                //Now parse the data
                                ExerciseSummary summary = new ExerciseSummary(summaryRaw);
                                summaryList.add(summary);

                                //less the 5 byte , move ahead + 5
                                iSeqCursor += 5;
                            }
                            Log.v(TAG,"TTTTTexecute count:" + summaryList.size());

                            //proceed first records
                            ExerciseSummary summary = summaryList.get(0);
                            // The records fetch uses the UTC date the summary was requested for.
                            doSyncExerciseRecords(year, month, day, summaryList, 0, 0, summary.Number, 0);
                            break;
                        // 0x85 marks the day done and steps back one day.
                        case 0x85: // sync stop
                            Log.v(TAG, "TTTTT0x60 SP get 0x85 date " + bundle.getInt("sync_year") + "/" + bundle.getInt("sync_month") + "/" + bundle.getInt("sync_day"));
                            setSuccessCheckTime();
                            currentSyncCount++;
                            BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                            syncQueryTime = syncQueryTime - 1000 * 60 * 60 * 24;
                            mSyncRawDataList.clear();
                            doSyncExerciseData(0);
                            break;
                        // 0x84 and -1 fall through to default: exercise ends and sleep starts.
                        case 0x84: // out of range
                            Log.w(TAG, "TTTTTdoSyncExerciseData out of range");
                        case -1: //Error:
                            Log.e(TAG,"TTTTTdoSyncExerciseData case -1 " + year + "/" + month + "/" + day + " DailyExerciseSummary status:" + iStatus);
                        default: //
                            Log.v(TAG,"TTTTTdoSyncExerciseData Error:"+iStatus);
                            syncData("sleep");
                            break;
                    }
                }
                else{ // timeout == null
                    Log.v(TAG,"TTTTTdoSyncExerciseData timeout");
                    syncData("sleep");
                }
            }
        });
    }

    /**
     * Requests the sleep record for one UTC hour. On success it stores a RawSleepEntity with the
     * base64 payload and the session's start and end, marks success up to the session's end, and
     * continues from the hour before the session's end hour; 0x85 steps back one hour; errors end
     * the whole health sync.
     */
    private void doSyncSleepData(final int offset, final int delay) {
        if (syncEnd()) {
            return;
        }

        Log.d(TAG, "doSyncSleepData = " + syncQueryTime +
                " newSyncEndTime = " + syncEndTime + " offset = " + offset);

        // Swipe mode: hours already covered by the swipe range are counted as done without a
        // request.
        if (flagIsSwipe && syncCheckIndex > 1) {
            if (syncQueryTime <= timeCheckArray[0].getEndTime() &&
                    syncQueryTime >= timeCheckArray[0].getStartTime()) {
                Log.d(TAG, "Sleep force sync time: " + timeCheckArray[0].getStartTime() + "~" + timeCheckArray[0].getEndTime() + " current idx: " + syncCheckIndex);
                setSuccessCheckTime();
                currentSyncCount++;
                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                syncQueryTime = syncQueryTime - 1000 * 60 * 60;
                doSyncSleepData(0, 0);
                return;
            }
        }

        final Calendar currentSyncQueryTime = Calendar.getInstance();
        currentSyncQueryTime.clear();
        currentSyncQueryTime.setTimeInMillis(syncQueryTime);

        currentSyncQueryTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        final int year = currentSyncQueryTime.get(Calendar.YEAR);
        final int month = currentSyncQueryTime.get(Calendar.MONTH) + 1;
        final int day = currentSyncQueryTime.get(Calendar.DAY_OF_MONTH);
        final int hours = currentSyncQueryTime.get(Calendar.HOUR_OF_DAY);

        long currentTimeMillis = System.currentTimeMillis();

        Log.d(TAG, "doSyncSleepData year = " + year + " month = " + month + " day = " + day + " hour = " + hours + " offset = " + offset);

        Watch02BleAPI.getInstance().getHourlySleepData(year, month, day, hours, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                UserConfigs userConfigs = UserConfigs.getInstance();

                // Status comes from Watch02BleAPI.Status_GetSleepData; the bundle is not read
                // here.
                int iStatus = Watch02BleAPI.getInstance().Status_GetSleepData;
                switch (iStatus) {
                    // 0x84 and -1 fall through to default: progress jumps to 1 and the health
                    // command completes, so no further sleep hour is requested in this pass.
                    case 0x84: // out of range
                        Log.w("doSyncSleepData TTTTT", "doSyncSleepData out of range");

                    case -1: //error
                        Log.e("doSyncSleepData TTTTT", "doSyncSleepData case -1 wrong status retry:" + delay);

                    default: // error
                        BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);

                        Log.e("TTTTT","doSyncSleepData:" + iStatus);

                        CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA);
                        break;

                    case 0: //success
                        Log.d(TAG, String.format("[0x90 GET RAW] %s.", CommonFunction.toString(Watch02BleAPI.getInstance().Packet_GetSleepData)));

                        byte[] rspPkt = Watch02BleAPI.getInstance().Packet_GetSleepData;
                        // Payload is the packet without its first two bytes and its last byte: for
                        // a 20-byte packet bytes 2 to 18, 17 bytes, are copied.
                        int rspLen = rspPkt.length - 3;
                        byte[] retData = new byte[rspLen];
                        for (int i = 0; i < rspLen; i ++){
                            retData[i] = rspPkt[i + 2];
                        }

                        // Start time: bytes 2 and 3 are the year, low byte first, then month, day,
                        // hour and minute in bytes 4 to 7, all read as UTC.
                        int sleepStartYear = ((rspPkt[3] &0xFF) << 8) + (rspPkt[2] &0xFF);
                        int sleepStartMonth = rspPkt[4] & 0xFF;
                        int sleepStartDay = rspPkt[5] & 0xFF;
                        int sleepStartHour = rspPkt[6] & 0xFF;
                        int sleepStartMinute = rspPkt[7] & 0xFF;

                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar.set(sleepStartYear, sleepStartMonth - 1, sleepStartDay, sleepStartHour, sleepStartMinute, 0);
                        long sleepStartTime = calendar.getTimeInMillis();

                        // End time uses the same layout in bytes 8 to 13.
                        int sleepEndYear = ((rspPkt[9] &0xFF) << 8) + (rspPkt[8] &0xFF);
                        int sleepEndMonth = rspPkt[10] & 0xFF;
                        int sleepEndDay = rspPkt[11] & 0xFF;
                        int sleepEndHour = rspPkt[12] & 0xFF;
                        int sleepEndMinute = rspPkt[13] & 0xFF;

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.clear();
                        calendar2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar2.set(sleepEndYear, sleepEndMonth - 1, sleepEndDay, sleepEndHour, sleepEndMinute, 0);
                        long sleepEndTime = calendar2.getTimeInMillis();

                        Log.d(TAG, "doSyncSleepData 0x00 start time: " + sleepStartYear
                                + "/" + sleepStartMonth + "/" + sleepStartDay + " " + sleepStartHour + ":" + sleepStartMinute
                                + " end time: " + sleepEndYear + "/" + sleepEndMonth + "/" + sleepEndDay + " " + sleepEndHour + ":" + sleepEndMinute);

                        try {
                            String packageName = MainApplication.Companion.applicationContext().getPackageName();
                            String mAppVersion = MainApplication.Companion.applicationContext().getPackageManager().getPackageInfo
                                    (packageName, 0).versionName;

                            String watchMcuVersion = "";

                            DeviceInfo02 deviceInfo02 = dailyDataRepository.queryDeviceInfoEntityByDeviceId(
                                    userConfigs.getPairedWatchSerialNumber());

                            if (deviceInfo02 != null) {
                                watchMcuVersion = deviceInfo02.getMcuFwVersion();
                            }

                            // Stored as base64 text with the end calendar's timezone and the app
                            // and watch firmware versions; if the app version lookup throws, the
                            // insert is skipped.
                            String encodedData = Base64.encodeToString(retData, Base64.DEFAULT);

                            RawSleepEntity rawSleepEntity = new RawSleepEntity("HC-A05", "VivoWatch SP",
                                    userConfigs.getPairedWatchSerialNumber(), sleepStartTime, sleepEndTime,
                                    FormTransformation.getTimezone(calendar2), encodedData, "", "0x90", watchMcuVersion,
                                    mAppVersion, false);
                            dailyDataRepository.insertRawSleepEntity(rawSleepEntity);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // When the session ends exactly on the queried hour the normal success
                        // time, one hour before the query, applies; otherwise success is set to
                        // the hour before the session's end hour in UTC, so an end at 07:40 gives
                        // 06:00.
                        if (syncQueryTime == calendar2.getTimeInMillis()) {
                            setSuccessCheckTime();
                        }
                        else {
                            Calendar editCalendar = Calendar.getInstance();
                            editCalendar.clear();
                            editCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            editCalendar.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH),
                                    calendar2.get(Calendar.HOUR_OF_DAY) - 1, 0, 0);

                            setSuccessCheckTime(editCalendar.getTimeInMillis());
                        }

                        runCacheDataIntentService(calendar2.getTimeInMillis(), "sleep", true);

                        currentSyncCount++;
                        BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);

                        // Minutes are cut so the end compares with the query at hour precision.
                        calendar2.set(Calendar.MINUTE, 0);

                        // Next query: one hour back if the session ended in the queried hour, else
                        // the hour before the session's end hour; an end at 07:40 gives a next
                        // query of 06:00.
                        if (syncQueryTime == calendar2.getTimeInMillis()) {
                            syncQueryTime = syncQueryTime - 1000 * 60 * 60;
                        }
                        else {
                            syncQueryTime = calendar2.getTimeInMillis() - 1000 * 60 * 60;
                        }

                        Log.d(TAG, "doSyncSleepData change syncQueryTime: " + calendar2.get(Calendar.YEAR) + "/"
                            + (calendar2.get(Calendar.MONTH) + 1) + "/" + calendar2.get(Calendar.DAY_OF_MONTH)
                            + " " + calendar2.get(Calendar.HOUR) + ":" + calendar2.get(Calendar.MINUTE));

                        doSyncSleepData(0, 0);
                        break;

                    // 0x85 marks the hour done and steps back one hour.
                    case 0x85: //sync stop:

                        Log.v("doSyncSleepData TTTTT", "0x90 SP get 0x85");

                        setSuccessCheckTime();
                        currentSyncCount++;
                        BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                        syncQueryTime = syncQueryTime - 1000 * 60 * 60;

                        doSyncSleepData(0, 0);
                        break;
                    }

                }
            });
    }

    /**
     * Range-based counterpart of syncExerciseRecordsNext: pages through each entry's records four
     * at a time, stores every page, and after the last entry inserts ResultRawExercise, marks the
     * day done and steps back one day. A failed page gives up on exercise and moves on to sleep.
     */
    private void doSyncExerciseRecords(final int iyear, final int imonth, final int iday,
                                         final ArrayList<ExerciseSummary> summaryList,  final int d_summaryIdx,
                                         final int iOffset, final int iNumber, final int delay) {
        Log.d(TAG, "doSyncExerciseRecords detailIdx = " + iOffset + " detailMax = " + iNumber);

        if (flag_SyncCancel){
            Watch02BleAPI.getInstance().flag_EnableNotify = true;
            return;
        }
        else if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        if (iOffset >= iNumber){  // process the next summary record
            if (summaryList.size() > d_summaryIdx + 1){ //if there is more item, go process
                final int summaryIdx = d_summaryIdx + 1;

                ExerciseSummary summary = summaryList.get(summaryIdx);
                doSyncExerciseRecords(iyear, imonth, iday, summaryList, summaryIdx, 0, summary.Number, 0);
            }
            else{
                Log.v(TAG, "TTTTTrecords " + iyear + "/" + imonth + "/" + iday + " end");
                // update exercise record
                if (Watch02BleAPI.getInstance().ResultRawExercise != null){
                    Log.d(TAG, "exercise summary = " + Watch02BleAPI.getInstance().ResultRawExercise.getExerciseSummary()
                            + " detail = " + Arrays.toString(Watch02BleAPI.getInstance().ResultRawExercise.getExerciseDetail()));
                    // Inserted once per day and then nulled, so the next day starts without this
                    // day's exercise object.
                    dailyDataRepository.insertRawExerciseEntity(Watch02BleAPI.getInstance().ResultRawExercise);
                    Watch02BleAPI.getInstance().ResultRawExercise = null;
                }

                setSuccessCheckTime();
                // Cache refresh uses the day's query time before it is stepped back below.
                runCacheDataIntentService(syncQueryTime, "exercise", true);
                currentSyncCount++;
                BleSyncProgressObservable.INSTANCE.setBleSyncRatio((float) currentSyncCount / (float) currentSyncLength);
                syncQueryTime = syncQueryTime - 1000 * 60 * 60 * 24;
                mSyncRawDataList.clear();
                doSyncExerciseData(0);
            }
            return;
        }

        if (summaryList.size() > 0 && d_summaryIdx < summaryList.size()) {
            // Progress inside a day is currentSyncCount plus the share of entries done: with count
            // 3, two entries, entry 1 and offset 4 of 8 it is 3 + (1 + 0.5) / 2 = 3.75, published
            // as 3.75 / currentSyncLength.
            float exerciseSyncProgress = currentSyncCount + ((float) d_summaryIdx + ((float) iOffset / (float) iNumber)) / ((float) summaryList.size());

            Log.d(TAG, "syncExercise syncCount: " + exerciseSyncProgress + " detailIdx: " + iOffset + " detailMax: " + iNumber);
            BleSyncProgressObservable.INSTANCE.setBleSyncRatio(exerciseSyncProgress / (float) currentSyncLength);
        }

        ExerciseSummary summary = summaryList.get(d_summaryIdx);

        final int iPage = d_summaryIdx;
        Watch02BleAPI.getInstance().getExerciseRecords(iyear, imonth, iday, summary.Hour, summary.Minute, summary.Second, iOffset, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {

                if (bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal()) {
                    mSyncRawDataList.add(bundle.getByteArray("exercise_records"));

                    RawDataToDbController_watch02.instance().
                            putReceiveDataIntoDb(MainApplication.Companion.applicationContext(), Watch02BleAPI.getInstance().LastPacket, mSyncRawDataList);

                    // The next page is four records further on the same entry.
                    doSyncExerciseRecords(iyear, imonth, iday, summaryList, iPage, iOffset + 4, iNumber, 0);
                }
                else {
                    Log.e(TAG, "getExerciseRecords fail.");
                    syncData("sleep");
                }
            }
        });
    }

    /**
     * Returns true when the step method must not send a request. Past the range's start it starts
     * the next range; on cancel it re-enables notifications; without a link it closes the sync.
     * For sleep it also hands over to the next range when the query hour, other than the current
     * hour, lies in a stored history range, so sleep is not fetched for hours whose history range
     * is still stored.
     */
    private boolean syncEnd() {
        boolean result = false;

        if (syncQueryTime < syncEndTime) {
            syncTimeIntervalData();
            result = true;
        }
        else if (flag_SyncCancel) {
            Watch02BleAPI.getInstance().flag_EnableNotify = true;
            result = true;
            Log.w(TAG, "syncEnd: flag_SyncCancel = "+ flag_SyncCancel);
        }
        else if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            syncCheckIndex = 0;
            result = true;
        }
        else {
            // History ranges are read fresh on each sleep step because setSuccessCheckTime
            // rewrites them during the history walk.
            if (currentSyncState.equals("sleep")) {
                SyncTimeCheckEntity[] checkEntities = dailyDataRepository.queryAllSyncTimeCheckEntityByTypeDescTime(
                        UserConfigs.getInstance().getPairedWatchSerialNumber(), "history");

                boolean isNeedToSync = false;

                for (int i = 0; i < checkEntities.length; i++) {
                    Log.d(TAG, "checkCount = " + i
                            + " checkStartTime = " + checkEntities[i].getStartTime()
                            + " checkEndTime = " + checkEntities[i].getEndTime());

                    if (syncQueryTime != currentSystemTime && syncQueryTime >= checkEntities[i].getStartTime() &&
                            (syncQueryTime <= checkEntities[i].getEndTime() || checkEntities[i].getEndTime() == -1)) {
                        Log.d(TAG, "history not sync.");
                        isNeedToSync = true;
                        break;
                    }
                }

                if (isNeedToSync) {
                    syncTimeIntervalData();
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Marks the current step as synced: success time is one step older than the query, one hour,
     * or one day for exercise. For a query at 10:00 in hourly steps the range's stored end becomes
     * 09:00.
     */
    private void setSuccessCheckTime() {
        int interval = 1000 * 60 * 60;

        if (currentSyncState.equals("exercise")) {
            interval = interval * 24;
        }

        long successTime = syncQueryTime - interval;

        setSuccessCheckTime(successTime);
    }

    /**
     * Updates stored ranges so the part still to fetch ends at successTime. On the first step of
     * an open range, where the query equals currentSystemTime, it replaces the stored range with
     * one starting at the current hour and still open, and stores a copy ending at successTime for
     * the older part. Later steps delete that copy and reinsert it with the new end. The swipe
     * range at index 0 only changes in memory.
     */
    private void setSuccessCheckTime(long successTime) {
        Log.d(TAG, "setSuccessCheckTime swipe = " + flagIsSwipe + " syncCheckIndex = " + syncCheckIndex);

        // Copy made once per range, at its first success.
        if (unSyncTimeCheckEntity == null) {
            unSyncTimeCheckEntity = new SyncTimeCheckEntity(timeCheckEntity);
        }

        if (syncQueryTime == currentSystemTime) {
            // Swipe range on its first step: only the in-memory copy's end moves and nothing is
            // stored.
            if (flagIsSwipe && (syncCheckIndex - 1 == 0) && timeCheckEntity.getStartTime() != currentSystemTime) {
                unSyncTimeCheckEntity.setEndTime(successTime);
            }
            else if (!flagIsSwipe || (syncCheckIndex - 1 != 0)) {
                Log.d(TAG, "first delete: startTime = " + timeCheckEntity.getStartTime()
                        + " endTime = " + timeCheckEntity.getEndTime());
                Log.d(TAG, "first insert: startTime = " + syncQueryTime
                        + " endTime = " + timeCheckEntity.getEndTime());

                dailyDataRepository.deleteSyncTimeCheck(
                        timeCheckEntity.getDeviceId(), timeCheckEntity.getType(), timeCheckEntity.getStartTime(),
                        timeCheckEntity.getEndTime());

                dailyDataRepository.insertSyncTimeCheck(new SyncTimeCheckEntity(timeCheckEntity.getDeviceId(), timeCheckEntity.getModelId(),
                        timeCheckEntity.getType(), syncQueryTime, timeCheckEntity.getEndTime(), Calendar.getInstance().getTimeInMillis()));

                // When the range starts at the current hour there is no older part left to store.
                if (timeCheckEntity.getStartTime() != currentSystemTime) {
                    Log.d(TAG, "insert start = " + unSyncTimeCheckEntity.getStartTime()
                            + " end time = " + successTime );

                    unSyncTimeCheckEntity.setEndTime(successTime);
                    dailyDataRepository.insertSyncTimeCheck(unSyncTimeCheckEntity);
                }
            }

            syncUpdateEndTime = syncQueryTime;
        }
        else {
            // The delete finds the row by the copy's previous end, so the copy's end is updated
            // only after the reinsert, below.
            if (!flagIsSwipe || (syncCheckIndex - 1 != 0)) {
                Log.d(TAG, "second delete: startTime = " + unSyncTimeCheckEntity.getDeviceId()
                        + " " + unSyncTimeCheckEntity.getType()
                        + " " + unSyncTimeCheckEntity.getStartTime() + " endTime = "
                        + unSyncTimeCheckEntity.getEndTime());
                Log.d(TAG, "second insert: startTime = " + unSyncTimeCheckEntity.getStartTime()
                        + " endTime = " + successTime);

                dailyDataRepository.deleteSyncTimeCheck(unSyncTimeCheckEntity.getDeviceId(), unSyncTimeCheckEntity.getType(),
                        unSyncTimeCheckEntity.getStartTime(),unSyncTimeCheckEntity.getEndTime());

                dailyDataRepository.insertSyncTimeCheck(new SyncTimeCheckEntity(unSyncTimeCheckEntity.getDeviceId(),
                        unSyncTimeCheckEntity.getModelId(),
                        unSyncTimeCheckEntity.getType(), unSyncTimeCheckEntity.getStartTime(), successTime, Calendar.getInstance().getTimeInMillis()));
            }

            unSyncTimeCheckEntity.setEndTime(successTime);
        }
    }

    /**
     * Clears the command queue and posts the start message. If an INIT_FINISH command is still
     * queued, it first polls the queue size every 500 ms for up to 10 s and clears the queue once
     * it is empty or time runs out.
     */
    private void cleanQueueBeforeSync(final boolean forceSync) {
        if (CommandQueue.getInstance().hasActionId(CommandMessage.ActionId.BT_COMMAND_INIT_FINISH)) {
                // Wait for the pending initialization commands before starting the sync
                CountDownTimer timer = new CountDownTimer(10000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int commandSize = CommandQueue.getInstance().getTaskSize();

                        Log.d(TAG, "CommandQueue size = " + commandSize);

                        if (commandSize == 0) {
                            // Cancelling the timer before calling onFinish makes onFinish run
                            // once, from this tick, and not again when the timer would have
                            // expired.
                            cancel();
                            onFinish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (CommandQueue.getInstance().getTaskSize() > 0 &&
                                CommandQueue.getInstance().getFirstItem() != null) {
                            Log.d(TAG, "CommandQueue is executing actionId = " + CommandQueue.getInstance().getFirstItem().getActionId());
                        }

                        // The queue is cleared even when commands remain after the 10 s.
                        CommandQueue.getInstance().removeAll();

                        readySyncFullDataV2(forceSync);
                    }
                };

                timer.start();
        }
        else {
            CommandQueue.getInstance().removeAll();
            readySyncFullDataV2(forceSync);
        }
    }

    private void syncSimpleConfiguration() {
        syncSimpleConfiguration(false);
    }

    /**
     * Queues the watch configuration reads. A first-time sync empties the queue and starts with
     * serial number, model and version; otherwise it starts with the daily activity summary. Both
     * then read features, battery, parameters and watch faces and read or send the user profile; a
     * first-time sync ends with setting the time and INIT_FINISH, which cleanQueueBeforeSync waits
     * on.
     */
    public synchronized void syncSimpleConfiguration(boolean isFirstTimeSync) {
        if (!BleService.isConnectBt()) {
            return;
        }

        CommandMessage command = null;

        if (!isFirstTimeSync) {
            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY);
            CommandQueue.getInstance().add(command);
        } else {
            CommandQueue.getInstance().removeAll();

            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_SERIAL_NUMBER);
            CommandQueue.getInstance().add(command);

            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID);
            CommandQueue.getInstance().add(command);

            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO);
            CommandQueue.getInstance().add(command);
        }

        command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_FEATURES);
        CommandQueue.getInstance().add(command);

        command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_BATTERY);
        CommandQueue.getInstance().add(command);

        command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_PARAMETER);
        CommandQueue.getInstance().add(command);

        command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_ALL_WATCH_FACE);
        CommandQueue.getInstance().add(command);

        // The profile is sent to the watch once and read on later syncs.
        if (UserConfigs.getInstance().getUserProfileOOBESetDone()) {
            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_USER_INFO);
            CommandQueue.getInstance().add(command);
        }
        else {
            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_USER_INFO);
            CommandQueue.getInstance().add(command);

            UserConfigs.getInstance().setUserProfileOOBESetDone(true);
        }

        Calendar calendar = Calendar.getInstance();
        // Offset in ms including daylight saving; when it differs from the stored value all cached
        // data is deleted before the new offset is stored.
        int timeZone = calendar.get(Calendar.DST_OFFSET) + calendar.getTimeZone().getRawOffset();

        if (UserConfigs.getInstance().getPreviousTimezone() != timeZone) {
            dailyDataRepository.deleteAllCacheData();

            UserConfigs.getInstance().setPreviousTimezone(timeZone);
        }

        if (isFirstTimeSync) {
            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_TIME);
            CommandQueue.getInstance().add(command);

            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_TIME_AHEAD);
            CommandQueue.getInstance().add(command);

            command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_INIT_FINISH);
            CommandQueue.getInstance().add(command);
        }
    }

    /**
     * One 5-byte exercise entry: start hour, minute and second in bytes 0 to 2 and the record
     * count in bytes 3 and 4, low byte first; bytes 0x10 and 0x02 give Number 0x0210 = 528.
     */
    private class ExerciseSummary{
        private final String TAG = Tag.Companion.getHEADER() + ExerciseSummary.class.getSimpleName();
        public final int Hour;
        public final int Minute;
        public final int Second;
        public final int Number;
        public ExerciseSummary(byte[] datas){
            // Short input is only logged; the reads below still run.
            if (datas==null || datas.length < 5){
                Log.w(TAG, "[ExerSum] Wrong arg.");
            }

            Hour = datas[0] & 0xFF;
            Minute = datas[1] & 0xFF;
            Second = datas[2] & 0xFF;
            Number = (((datas[4] & 0xFF) << 8) + (datas[3] & 0xFF));
        }
    }

    /**
     * Starts the PTT log step: posts any pending watch notification, then asks for the log
     * summary. A status of 0 with a positive size starts reading at offset 0; any other outcome
     * sets progress to 1 and completes the PTT command.
     */
    public void syncPTTFileSize(final int other) {
        Log.d(TAG, "syncPTTFileSize: ");
        pushNotify();

        if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        BleSyncProgressObservable.INSTANCE.setBleSyncType(Type.PTT.getLabel());

        Watch02BleAPI.getInstance().getLogFileSummary(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                Log.e(TAG,"syncPTTFileSize onContinue: status = " + Watch02BleAPI.getInstance().statusLogFileSummary);

                // Arms the one-time header check that syncPTTData runs on the first record reply.
                Watch02BleAPI.getInstance().firstTime = true;

                if (Watch02BleAPI.getInstance().statusLogFileSummary == 0) {
                    if (Watch02BleAPI.getInstance().sizeLogFile > 0) {
                        syncPTTData(0);
                    }
                    else {
                        BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);
                        CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
                    }
                } else {
                    Log.d(TAG, "syncPTTFileSize onContinue: executeNextCommand");
                    BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);
                    CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
                }
            }
        });
    }

    /**
     * Reads the log in 128-byte steps, recursing from each reply while the offset does not exceed
     * sizeLogFile, then converts the collected log with putPTTDataToDb and completes the PTT
     * command. The first reply is checked: a header mismatch, or a log no newer than stored PTT
     * data, ends the step early.
     */
    private void syncPTTData(final int offset) {
        Log.d(TAG, "syncPTTData: ");

        if (!BleService.isConnectBt()) {
            if (BleStatus.getInstance().isBleSyncing()) {
                Watch02SyncData.getInstance().closeSync(false);
            }
            return;
        }

        Watch02BleAPI.getInstance().getLogFileRecord(offset, new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                if (Watch02BleAPI.getInstance().statusLogFileSummary != 0) {
                    Log.w(TAG, "syncPTTData onContinue: status = " + Watch02BleAPI.getInstance().statusLogFileSummary);
                }

                Log.d(TAG, "syncPTTData: offset = " + offset + " Watch02BleAPI.getInstance().sizeLogFile = " + Watch02BleAPI.getInstance().sizeLogFile);

                // The expected 8-character header differs by model and by ECG build.
                char[] debugKey = new char[]{'E', 'C', 'G', 'P', 'P', 'G', '0', '1'};

                if (UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05")) {
                    debugKey = new char[]{'E', 'C', 'G', 'P', 'P', 'G', '0', '2'};
                }

                if (CheckUtils.INSTANCE.isECGVersion()) {
                    debugKey = new char[]{'E', 'C', 'G', 'E', 'C', 'G', '0', '3'};
                }

                if (Watch02BleAPI.getInstance().firstTime && Watch02BleAPI.getInstance().allPacket.toString().length() > 1) {
                    // allPacket is text of comma-separated hex bytes; the first eight must equal
                    // the header characters.
                    String[] debugPktArr = Watch02BleAPI.getInstance().allPacket.toString().split(",");

                    Watch02BleAPI.getInstance().firstTime = false;

                    boolean stopSync = false;

                    for (int i = 0; i < debugKey.length; i++) {
                        if (debugKey[i] != Integer.valueOf(debugPktArr[i], 16)) {
                            stopSync = true;
                            break;
                        }
                    }

                    Log.d(TAG, "syncPTTData stop = " + stopSync);

                    if (stopSync) {
                        BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);
                        CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
                        return;
                    }
                    else {
                        Calendar calendar = Calendar.getInstance();

                        long endTime = calendar.getTimeInMillis();

                        // Lower bound is local midnight of the epoch date, so the query spans all
                        // stored PTT rows up to now.
                        calendar.set(Calendar.YEAR, 1970);
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();

                        Log.d(TAG, "syncPTTData calendar.getTimeInMillis() = " + calendar.getTimeInMillis() +
                                " endTime = " + endTime);

                        DiaryData02[] pttDataAry = dailyDataRepository.queryDailyDataByType(
                                serialNumber, HealthDataType_HistorySummary.PTT.ordinal(),
                                calendar.getTimeInMillis(), endTime);

                        // For HC-A05 the log time below is read as UTC; other models read it in
                        // local time.
                        if (UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05")) {
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        // Log time: the year is field 8 + field 9 × 256, so 0x10 and 0x02 give 16
                        // + 512 = 528; fields 10 to 13 give month, day, hour and minute.
                        calendar.set(Calendar.YEAR, Integer.parseInt(debugPktArr[8], 16) + Integer.parseInt(debugPktArr[9], 16) * 256);
                        calendar.set(Calendar.MONTH, Integer.parseInt(debugPktArr[10], 16) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(debugPktArr[11], 16));
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(debugPktArr[12], 16));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(debugPktArr[13], 16));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // If the first stored PTT row returned is at or after the log time, the
                        // log is treated as already stored and reading stops.
                        if (pttDataAry != null && pttDataAry.length > 0 && pttDataAry[0].getTime() >= calendar.getTimeInMillis()) {
                            Log.d(TAG, "syncPTTData: pttDataAry = " + pttDataAry[0].getTime());
                            Log.d(TAG, "syncPTTData: newCalendar = " + calendar.getTimeInMillis());

                            BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);
                            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
                            return;
                        }
                    }
                }
                // With sizeLogFile 300 requests go to offsets 0, 128, 256 and 384; the reply at
                // 384 ends the loop.
                if (offset <= Watch02BleAPI.getInstance().sizeLogFile) {
                    int syncOffset = offset + 128;
                    syncPTTData(syncOffset);

                }
                else { //data sync done
                    Log.d(TAG, "syncPTTData: putPTTDataToDb");
                    RawDataToDbController_watch02.instance().putPTTDataToDb(MainApplication.Companion.applicationContext());
                    BleSyncProgressObservable.INSTANCE.setBleSyncRatio(1f);
                    CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
                }
            }
        });
    }

    /**
     * Ends a pass from anywhere: finishes progress, releases the syncing flag, empties the queue,
     * resets swipe mode and counters and raises flag_SyncCancel so a running chain stops; the
     * listener gets onDone with -1 date parts.
     */
    public void closeSync(boolean isSuccess) {
        Log.d(TAG, "closeSync: " + isSuccess);

        BleSyncProgressObservable.INSTANCE.syncEnd();

        BleStatus.getInstance().setBleSyncing(false);

        CommandQueue.getInstance().removeAll();

        flagIsSwipe = false;
        currentSyncLength = 0;
        currentSyncCount = 0;
        // The cancel flag stays set until syncFullData clears it.
        cancel();
        Watch02BleAPI.getInstance().flag_EnableNotify = true;

        if (mListener != null) {
            mListener.onDone(isSuccess, -1, -1, -1);
        }
    }

    /**
     * Posts a TASK_DB_CACHE message to the GATT command handler asking for a cache refresh at
     * queryMillisTime. Hourly history of models other than HC-A04 triggers it only at local
     * midnight hours or on the range's last step, syncEndTime; other types trigger it on each
     * call. During the swipe range the type becomes all.
     */
    public void runCacheDataIntentService(long queryMillisTime, String dataType, boolean isFromSync) {
        Log.d(TAG, "runCacheDataIntentService dataType = " + dataType);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(queryMillisTime);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        UserConfigs userConfigs = UserConfigs.getInstance();

        if (queryMillisTime == syncEndTime || hour == 0 || !dataType.equals("history") ||
                userConfigs.getPairedWatchModelId().equals("HC-A04")) {
            Log.d(TAG, "runCacheDataIntentService time = " + queryMillisTime);

            // syncCheckIndex - 1 is 0 while the swipe range runs.
            if (flagIsSwipe && syncCheckIndex - 1 == 0) {
                dataType = "all";
            }

            try {
                // Create a message that will run our background task
                Message msg = BleService.getGattCommandHandler().obtainMessage();
                msg.obj = BleService.TaskId.TASK_DB_CACHE;

                // Create a bundle with the cache query parameters
                Bundle bundle = new Bundle();
                bundle.putString("dataType", dataType);
                bundle.putString("serialNumber", userConfigs.getPairedWatchSerialNumber());
                bundle.putString("modelId", userConfigs.getPairedWatchModelId());
                bundle.putLong("queryMillisTime", queryMillisTime);
                bundle.putBoolean("isNeedRefresh", true);
                bundle.putBoolean("isFromSync", isFromSync);
                msg.setData(bundle);

                msg.arg1 = 0;

                // Send the message to the handler
                BleService.getGattCommandHandler().sendMessage(msg);
            }
            catch (UninitializedPropertyAccessException e) {
                // The handler may not be initialized yet; the refresh is then dropped with a
                // warning.
                Log.w(TAG,"lateinit property mGattCommandHandler has not been initialized");
            }
        }
    }

    public interface Watch02SyncDataListener {
        //For update UI progress
        //year, month and day are -1 when the sync is closed
        void onDone(boolean isSuccess, int year, int month, int day);
    }

    /**
     * Skips the data sync when the day's step count equals the value saved at the last completed
     * sync and the sync is neither forced nor a swipe, completing both the health and PTT
     * commands.
     */
    private boolean isNeedSkipSync(boolean flagForceSync) {
        Log.d(TAG, "pre = " + UserConfigs.getInstance().getPreviousLastDaySteps()
                + " last = " + UserConfigs.getInstance().getLastDaySteps() + " isSkipSync = " + isSkipSync);

        if (UserConfigs.getInstance().getPreviousLastDaySteps() == UserConfigs.getInstance().getLastDaySteps() &&
                !flagIsSwipe && !flagForceSync) {
            isSkipSync = true;
            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_HEALTH_DATA);
            CommandQueue.getInstance().completeTask(CommandMessage.ActionId.BT_COMMAND_GET_PTT);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Marks the sync as running and queues a speed-change command carrying force_sync; progress is
     * labelled as configuration.
     */
    public synchronized void speedUpBeforeSync(boolean flagForceSync) {
        BleSyncProgressObservable.INSTANCE.setBleSyncType(Type.CONFIG.getLabel());
        BleStatus.getInstance().setBleSyncing(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("force_sync", flagForceSync);

        CommandMessage command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_SPEED, bundle);
        CommandQueue.getInstance().add(command);
    }

    /**
     * Chooses the path by model: HC-A04 walks dates, other models walk ranges starting with
     * history.
     */
    public synchronized void syncHistoryDataV2() {
        if (UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04")) {
            syncHistoryData(0);
        }
        else {
            syncData("history");
        }
    }

    /**
     * Finds how far back the watch holds data before the first sync and stores it as the oldest
     * health data time, no earlier than 59 days before today. HC-A04 asks, when no sync dates are
     * stored, for the daily record of that day and then builds the date list; other models ask,
     * when no exercise range exists, for that hour in UTC. Each route ends by posting
     * TASK_SYNC_HISTORY_DATA.
     */
    public synchronized void syncOldestHistoryData() {
        Log.d(TAG, "syncOldestHistoryData");
        final UserConfigs uc = UserConfigs.getInstance();
        final Calendar calendarBeforeSixtyDays = Calendar.getInstance();
        calendarBeforeSixtyDays.clear();
        calendarBeforeSixtyDays.setTimeInMillis(CalendarUtils.INSTANCE.todayMidnightMilliSecond());
        calendarBeforeSixtyDays.add(Calendar.DAY_OF_MONTH, -59);

        if (uc.getPairedWatchModelId().equals("HC-A04")) {
            SyncDate02[] lastDateFromSyncDateDB = dailyDataRepository.queryLastTimeToFirstTimeFromSyncDateDB(
                    uc.getPairedWatchSerialNumber());

            if (lastDateFromSyncDateDB == null || lastDateFromSyncDateDB.length == 0) {
                final int year = calendarBeforeSixtyDays.get(Calendar.YEAR);
                final int month = calendarBeforeSixtyDays.get(Calendar.MONTH) + 1;
                final int day = calendarBeforeSixtyDays.get(Calendar.DAY_OF_MONTH);
                Log.d(TAG, "syncOldestHistoryData 0x48/0x4A query date = " + year + "/" + month + "/" + day);

                Watch02BleAPI.getInstance().getDailyHistoricHealthData(year, month, day, 0, new BleWaitListener() {
                    @Override
                    public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                        if (bundle != null) {
                            byte[] rspPkt = bundle.getByteArray("historic_data");
                            int iStatus = rspPkt[1] & 0xFF;

                            switch (iStatus) {
                                // Data exists at the cutoff itself, so the cutoff becomes the
                                // oldest time.
                                case 0:
                                    uc.setOldestHealthDataTime(calendarBeforeSixtyDays.getTimeInMillis());

                                    Log.v(TAG, "syncOldestHistoryData 0x48/0x4A BP success first time = " + calendarBeforeSixtyDays.getTimeInMillis());
                                    createSyncListByDate();
                                    sendSyncFullDataMessage();
                                    return;
                                // 0x85 reports the watch's first date; the later of it and the
                                // cutoff is kept, so nothing older than the 60-day window is
                                // fetched.
                                case 0x85:
                                    int sync_year = bundle.getInt("sync_year");
                                    int sync_month = bundle.getInt("sync_month");
                                    int sync_day = bundle.getInt("sync_day");

                                    Log.v(TAG, "syncOldestHistoryData 0x48/0x4A get 0x85 first " + sync_year + "/" + sync_month + "/" + sync_day);

                                    Calendar calendar = Calendar.getInstance();
                                    calendar.clear();
                                    calendar.set(sync_year, sync_month - 1, sync_day, 0, 0, 0);

                                    uc.setOldestHealthDataTime(Math.max(calendar.getTimeInMillis(), calendarBeforeSixtyDays.getTimeInMillis()));

                                    createSyncListByDate();
                                    sendSyncFullDataMessage();
                                    return;

                                // Falls through to default, which uses the cutoff; its break leads
                                // to the shared calls below, which also run for a null bundle.
                                case 0x84 : // out of range
                                    Log.w(TAG, "syncOldestHistoryData 0x48/0x4A syncDailyHistoricHealthDataNext out of range");

                                case -1: // error
                                    Log.e(TAG, "syncOldestHistoryData 0x48/0x4A syncDailyHistoricHealthDataNext wrong status retry:");

                                default:
                                    Log.e(TAG, "syncOldestHistoryData 0x48/0x4A GetHistoricHealthData:" + iStatus);
                                    uc.setOldestHealthDataTime(calendarBeforeSixtyDays.getTimeInMillis());
                                    break;
                            }
                        }

                        createSyncListByDate();
                        sendSyncFullDataMessage();
                    }
                });
            }
            else {
                createSyncListByDate();
                sendSyncFullDataMessage();
            }
        }
        else {
            SyncTimeCheckEntity[] timeCheckArray = dailyDataRepository.queryAllSyncTimeCheckEntityByTypeDescTime(
                    uc.getPairedWatchSerialNumber(), "exercise");

            if (timeCheckArray == null || timeCheckArray.length == 0) {
                // The cutoff is local midnight; the watch is asked with the UTC fields of that
                // instant.
                calendarBeforeSixtyDays.setTimeZone(TimeZone.getTimeZone("UTC"));
                final int year = calendarBeforeSixtyDays.get(Calendar.YEAR);
                final int month = calendarBeforeSixtyDays.get(Calendar.MONTH) + 1;
                final int day = calendarBeforeSixtyDays.get(Calendar.DAY_OF_MONTH);
                final int hours = calendarBeforeSixtyDays.get(Calendar.HOUR_OF_DAY);
                Log.d(TAG, "syncOldestHistoryData 0x94 query date = " + year + "/" + month + "/" + day + ":" + hours);

                Watch02BleAPI.getInstance().getHourlyHistoricHealthData(year, month, day, hours, 0, new BleWaitListener() {
                    @Override
                    public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                        if (bundle != null) {
                            byte[] rspPkt = bundle.getByteArray("historic_data");
                            int iStatus = rspPkt[1] & 0xFF;

                            switch (iStatus) {
                                case 0:
                                    uc.setOldestHealthDataTime(calendarBeforeSixtyDays.getTimeInMillis());

                                    Log.v(TAG, "syncOldestHistoryData 0x94 SP success first time = " + calendarBeforeSixtyDays.getTimeInMillis());
                                    sendSyncFullDataMessage();
                                    return;
                                case 0x85:
                                    int sync_year = bundle.getInt("sync_year");
                                    int sync_month = bundle.getInt("sync_month");
                                    int sync_day = bundle.getInt("sync_day");
                                    int sync_hour = bundle.getInt("sync_hour");

                                    Calendar calendar = Calendar.getInstance();
                                    calendar.clear();
                                    // The watch names its oldest hour in UTC, as it was asked.
                                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    calendar.set(sync_year, sync_month - 1, sync_day, sync_hour, 0, 0);

                                    uc.setOldestHealthDataTime(Math.max(calendar.getTimeInMillis(), calendarBeforeSixtyDays.getTimeInMillis()));

                                    Log.v(TAG, "syncOldestHistoryData 0x94 SP get 0x85 first "
                                            + sync_year + "/" + sync_month + "/" + sync_day + ":" + sync_hour
                                            + " real: " + calendar.getTimeInMillis()
                                            + " default: " + calendarBeforeSixtyDays.getTimeInMillis());

                                    sendSyncFullDataMessage();
                                    return;
                                case 0x84 : // out of range
                                    Log.w(TAG, "syncOldestHistoryData 0x94 doSyncDailyHourlyData out of range");

                                case -1: // error
                                    Log.e(TAG, "syncOldestHistoryData 0x94 doSyncDailyHourlyData wrong status retry:");

                                default:
                                    Log.e(TAG, "syncOldestHistoryData 0x94 doSyncDailyHourlyData GetHistoricHealthData:" + iStatus);
                                    uc.setOldestHealthDataTime(calendarBeforeSixtyDays.getTimeInMillis());
                            }
                        }

                        sendSyncFullDataMessage();
                    }
                });
            } else {
                sendSyncFullDataMessage();
            }
        }
    }

    /**
     * Posts TASK_SYNC_HISTORY_DATA to the sync handler without delay.
     */
    private void sendSyncFullDataMessage() {
        Message msg = BleService.getBleSyncHandler().obtainMessage();
        msg.obj = BleSyncHandler.TaskId.TASK_SYNC_HISTORY_DATA;
        msg.arg1 = 0;

        BleService.getBleSyncHandler().sendMessage(msg);
    }

    /**
     * Builds unSyncDateList and currentSyncLength for the HC-A04 path from the stored sync dates.
     * With none stored it may first seed statuses from blood-pressure rows, then lists every day
     * from yesterday back to the cutoff. With two or more, it lists days newer than the newest
     * stored date, stored dates with status 0 except today, and days older than the oldest stored
     * date back to the cutoff. A swipe adds the page's day.
     */
    private void createSyncListByDate() {
        count = 0;
        unSyncDateList.clear();

        Calendar noNow = Calendar.getInstance();
        int NowYear = noNow.get(Calendar.YEAR);
        int NowMonth = noNow.get(Calendar.MONTH) + 1;
        int NowDay = noNow.get(Calendar.DAY_OF_MONTH);

        // Dates are compared as yyyymmdd integers, whose numeric order matches calendar order.
        int dateTotal = NowYear * 10000 + NowMonth * 100 + NowDay;
        Log.d(TAG, "prepare: dateTotal = " + dateTotal);

        int BeforeSixtyDate;

        String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();

        SyncDate02[] allSortDate = dailyDataRepository.queryLastTimeToFirstTimeFromSyncDateDB(serialNumber);

        Calendar now = Calendar.getInstance();

        // The cutoff is the probed oldest time when no dates are stored yet, otherwise local
        // midnight 59 days back.
        if (allSortDate == null && UserConfigs.getInstance().getOldestHealthDataTime() != 0) {
            now.setTimeInMillis(UserConfigs.getInstance().getOldestHealthDataTime());
        }
        else {
            now.add(Calendar.DAY_OF_MONTH,-59);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
        }

        int iBeforeSixtyYear = now.get(Calendar.YEAR);
        int iBeforeSixtyMonth = now.get(Calendar.MONTH) + 1;
        int iBeforeSixtyDay = now.get(Calendar.DAY_OF_MONTH);


        BeforeSixtyDate = iBeforeSixtyYear * 10000 + iBeforeSixtyMonth * 100 + iBeforeSixtyDay;
        Log.d(TAG, "prepare: beforeSixtyDate = " + BeforeSixtyDate);

        DiaryData02[] bloodPressureDataAry = dailyDataRepository.queryDailyDataByType(
                serialNumber, HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal(),
                now.getTimeInMillis(), noNow.getTimeInMillis());

        if (bloodPressureDataAry != null) {
            Log.d(TAG, "prepare: bloodPressureDataAry = " + bloodPressureDataAry.length);
        }

        SyncDate02[] unSyncDate = dailyDataRepository.querySyncDateEntityByStatus(serialNumber, 0);
        Log.d(TAG, "prepare: allSortDate = " + allSortDate);
        Log.d(TAG, "prepare: unSyncDate = " + unSyncDate);

        // Seeds the sync-date table: each day from yesterday back to the cutoff gets status 1 if a
        // blood-pressure row falls on it, else 0.
        if (allSortDate == null && bloodPressureDataAry != null) {
            int iNowYear = dateTotal / 10000;
            int iNowMonth = (dateTotal % 10000) / 100;
            int iNowDay = (dateTotal % 10000) % 100;

            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.set(Calendar.YEAR, iNowYear);
            nowCalendar.set(Calendar.MONTH, iNowMonth - 1);
            nowCalendar.set(Calendar.DAY_OF_MONTH, iNowDay);
            nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            nowCalendar.set(Calendar.MINUTE, 0);
            nowCalendar.set(Calendar.SECOND, 0);
            nowCalendar.set(Calendar.MILLISECOND, 0);

            // Mark each past day as synced if blood pressure data exists for it
            int prevTotal;
            do {
                nowCalendar.add(Calendar.DAY_OF_MONTH, -1);

                iNowYear = nowCalendar.get(Calendar.YEAR);
                iNowMonth = nowCalendar.get(Calendar.MONTH) + 1;
                iNowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                prevTotal = iNowYear * 10000 + iNowMonth * 100 + iNowDay;

                boolean haveSame = false;
                for (int i = 0; i < bloodPressureDataAry.length; i++) {
                    long nextDataMillis = bloodPressureDataAry[i].getTime();
                    Calendar nextDatecalendar = Calendar.getInstance();
                    nextDatecalendar.setTimeInMillis(nextDataMillis);
                    int unSyncYear = nextDatecalendar.get(Calendar.YEAR);
                    int unSyncMonth = nextDatecalendar.get(Calendar.MONTH) + 1;
                    int unSyncDay = nextDatecalendar.get(Calendar.DAY_OF_MONTH);

                    if ((iNowYear == unSyncYear) && (iNowMonth == unSyncMonth) && (iNowDay == unSyncDay)) {
                        haveSame = true;
                    }
                }

                if (haveSame) {
                    Log.d(TAG, "prepare: haveSame date = " + iNowYear + " " + iNowMonth + " " + iNowDay);
                    RawDataToDbController_watch02.instance().saveSyncDateToDb(MainApplication.Companion.applicationContext(),
                            iNowYear, iNowMonth, iNowDay, 1, FormTransformation.getTimezone(nowCalendar));
                }
                else {
                    Log.d(TAG, "prepare: do not haveSame date = " + iNowYear + " " + iNowMonth + " " + iNowDay);
                    RawDataToDbController_watch02.instance().saveSyncDateToDb(MainApplication.Companion.applicationContext(),
                            iNowYear, iNowMonth, iNowDay, 0, FormTransformation.getTimezone(nowCalendar));
                }
            }
            while (BeforeSixtyDate < prevTotal);
        }

        // Returns with an empty list when the stored dates span fewer yyyymmdd values than there
        // are unsynced dates.
        if (allSortDate != null && unSyncDate != null && allSortDate.length > 1) {
            if (allSortDate[0].getDateTime() - allSortDate[allSortDate.length - 1].getDateTime() + 1 < unSyncDate.length) {
                Log.d(TAG, "allSortDate array is short than unSyncDate array");
                return;
            }
        }

        // 1 counts today, which syncHistoryData requests first; each listed day adds 1.
        currentSyncLength = 1;

        if (allSortDate == null) {
            int iNowYear = dateTotal / 10000;
            int iNowMonth = (dateTotal % 10000) / 100;
            int iNowDay = (dateTotal % 10000) % 100;

            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.set(Calendar.YEAR, iNowYear);
            nowCalendar.set(Calendar.MONTH, iNowMonth - 1);
            nowCalendar.set(Calendar.DAY_OF_MONTH, iNowDay);

            do {
                nowCalendar.add(Calendar.DAY_OF_MONTH, -1);

                iNowYear = nowCalendar.get(Calendar.YEAR);
                iNowMonth = nowCalendar.get(Calendar.MONTH) + 1;
                iNowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                int nextTotal = iNowYear * 10000 + iNowMonth * 100 + iNowDay;
                Log.d(TAG, "prepare: nextDateTotal = " + nextTotal);
                if (BeforeSixtyDate <= nextTotal) {
                    unSyncDateList.add(String.valueOf(nextTotal));
                    currentSyncLength++;
                } else {
                    break;
                }
            }
            while (true);

            // The probed oldest time is cleared once the list is built from it.
            UserConfigs.getInstance().setOldestHealthDataTime(0);
        }

        if (allSortDate != null && allSortDate.length >= 2) {
            unSyncDateList.clear();

            // allSortDate is newest first, so index 0 is the newest stored date.
            int iFirstTotal = (int) allSortDate[0].getDateTime();
            int iNowYear = noNow.get(Calendar.YEAR);
            int iNowMonth = noNow.get(Calendar.MONTH) + 1;
            int iNowDay = noNow.get(Calendar.DAY_OF_MONTH);

            Calendar firstNowCalendar = Calendar.getInstance();
            firstNowCalendar.set(Calendar.YEAR, iNowYear);
            firstNowCalendar.set(Calendar.MONTH, iNowMonth - 1);
            firstNowCalendar.set(Calendar.DAY_OF_MONTH, iNowDay);

            do {
                firstNowCalendar.add(Calendar.DAY_OF_MONTH, -1);

                iNowYear = firstNowCalendar.get(Calendar.YEAR);
                iNowMonth = firstNowCalendar.get(Calendar.MONTH) + 1;
                iNowDay = firstNowCalendar.get(Calendar.DAY_OF_MONTH);
                int firstNextTotal = iNowYear * 10000 + iNowMonth * 100 + iNowDay;
                Log.d(TAG, "prepare: firstnextDateTotal = " + firstNextTotal);
                // Lists days from yesterday back to the newest stored date, inclusive.
                if (firstNextTotal >= iFirstTotal) {
                    unSyncDateList.add(String.valueOf(firstNextTotal));
                    currentSyncLength++;
                } else {
                    break;
                }
            }
            while (true);

            if (unSyncDate != null) {
                for (int i = 0; i < unSyncDate.length; i++) {
                    // Today is left out because the pass requests it first anyway.
                    if (dateTotal != (int) unSyncDate[i].getDateTime()) {
                        unSyncDateList.add(String.valueOf(unSyncDate[i].getDateTime()));
                        currentSyncLength++;
                    }
                }
            }

            // Continues from the day before the oldest stored date down to the cutoff.
            int iLastTotal = (int) allSortDate[allSortDate.length - 1].getDateTime();

            iNowYear = iLastTotal / 10000;
            iNowMonth = (iLastTotal % 10000) / 100;
            iNowDay = (iLastTotal % 10000) % 100;

            Calendar secondNowCalendar = Calendar.getInstance();
            secondNowCalendar.set(Calendar.YEAR, iNowYear);
            secondNowCalendar.set(Calendar.MONTH, iNowMonth - 1);
            secondNowCalendar.set(Calendar.DAY_OF_MONTH, iNowDay);

            do {
                secondNowCalendar.add(Calendar.DAY_OF_MONTH, -1);

                iNowYear = secondNowCalendar.get(Calendar.YEAR);
                iNowMonth = secondNowCalendar.get(Calendar.MONTH) + 1;
                iNowDay = secondNowCalendar.get(Calendar.DAY_OF_MONTH);
                int secondNextTotal = iNowYear * 10000 + iNowMonth * 100 + iNowDay;
                Log.d(TAG, "prepare: secondnextDateTotal = " + secondNextTotal);
                if (BeforeSixtyDate <= secondNextTotal) {
                    unSyncDateList.add(String.valueOf(secondNextTotal));
                    currentSyncLength++;
                } else {
                    break;
                }
            }
            while (true);
        }

        // A swipe on a past page adds that day; today's page is already covered.
        if (flagIsSwipe && DashboardNewUIFragment.sCurrentPagerIndex < 29999) {
            Calendar swipeProbableTime = Calendar.getInstance();
            swipeProbableTime.add(Calendar.DAY_OF_MONTH,
                    DashboardNewUIFragment.sCurrentPagerIndex + 1 - 30000);

            int swipeYear = swipeProbableTime.get(Calendar.YEAR);
            int swipeMonth = swipeProbableTime.get(Calendar.MONTH) + 1;
            int swipeDay = swipeProbableTime.get(Calendar.DAY_OF_MONTH);
            int swipeTotal = swipeYear * 10000 + swipeMonth * 100 + swipeDay;
            unSyncDateList.add(String.valueOf(swipeTotal));
            currentSyncLength++;
        }

        if (unSyncDateList != null) {
            Log.d(TAG, "prepare: unSyncDateList = " + unSyncDateList);
        }
    }

    /**
     * Queues a check for new data on the watch.
     */
    public synchronized void checkNewDataAvailable() {
        CommandMessage command = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_CHECK_NEW_DATA_AVAILABLE);
        CommandQueue.getInstance().add(command);
    }

    /**
     * Only relabels progress as fake; no data is requested, and closeFakeSync ends it through
     * closeSync(false).
     */
    public synchronized void fakeSync() {
        Log.d(TAG, "fakeSync");
        BleSyncProgressObservable.INSTANCE.setBleSyncType(Type.FAKE.getLabel());
    }

    public synchronized void closeFakeSync() {
        Watch02SyncData.getInstance().closeSync(false);
    }

    /**
     * Posts one notification for a pending watch event type: 6 opens the blood-oxygen view, 7 the
     * body-harmony screen at page 29999, 8 the activity view; other values post nothing. The type
     * is also the request code and notification id, so a repeat replaces the earlier notification,
     * and it is reset to 0 afterwards.
     */
    private void pushNotify() {
        Log.d(TAG, "pushNotify: Watch02BleAPI.getInstance().notificationType = " + Watch02BleAPI.getInstance().notificationType);

        Intent intent = new Intent();

        if (Watch02BleAPI.getInstance().notificationType == 6) {
            intent.setClass(MainApplication.Companion.applicationContext(), ContentFragmentActivity.class);
            intent.putExtra("current_pos", 0);
            intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
            intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_OXYGEN);
        }
        else if (Watch02BleAPI.getInstance().notificationType == 7) {
            intent.setClass(MainApplication.Companion.applicationContext(), BodyHarmonyActivity.class);
            intent.putExtra("position", 29999);
        }
        else if (Watch02BleAPI.getInstance().notificationType == 8) {
            intent.setClass(MainApplication.Companion.applicationContext(), ContentFragmentActivity.class);
            intent.putExtra("current_pos", 0);
            intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
            intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_ACTIVITY);
        }
        else {
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.Companion.applicationContext(),
                Watch02BleAPI.getInstance().notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifyMgr = (NotificationManager) MainApplication.Companion.applicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel, created here before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_notify", "notify",
                    NotificationManager.IMPORTANCE_LOW);
            mNotifyMgr.createNotificationChannel(notificationChannel);

            if (Watch02BleAPI.getInstance().notificationType == 6) {
                Notification notification = new Notification.Builder(MainApplication.Companion.applicationContext(), "channel_notify").
                        setCategory(Notification.CATEGORY_MESSAGE).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.spo2_notify)).
                        setContentIntent(pendingIntent).
                        setAutoCancel(true).
                        build();
                mNotifyMgr.notify(6, notification);
            }
            else if (Watch02BleAPI.getInstance().notificationType == 7) {
                Notification notification = new Notification.Builder(MainApplication.Companion.applicationContext(), "channel_notify").
                        setCategory(Notification.CATEGORY_MESSAGE).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.body_harmony_notify)).
                        setContentIntent(pendingIntent).
                        setAutoCancel(true).
                        build();
                mNotifyMgr.notify(7, notification);
            }
            else if (Watch02BleAPI.getInstance().notificationType == 8) {
                Notification notification = new Notification.Builder(MainApplication.Companion.applicationContext(), "channel_notify").
                        setCategory(Notification.CATEGORY_MESSAGE).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.end_exercise_notify)).
                        setContentIntent(pendingIntent).
                        setAutoCancel(true).
                        build();
                mNotifyMgr.notify(8, notification);
            }
        }
        else {
            if (Watch02BleAPI.getInstance().notificationType == 6) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.Companion.applicationContext()).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.spo2_notify)).
                        setContentIntent(pendingIntent);
                mNotifyMgr.notify(6, builder.build());
            }
            else if (Watch02BleAPI.getInstance().notificationType == 7) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.Companion.applicationContext()).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.body_harmony_notify)).
                        setContentIntent(pendingIntent);
                mNotifyMgr.notify(7, builder.build());
            }
            else if (Watch02BleAPI.getInstance().notificationType == 8) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.Companion.applicationContext()).
                        setSmallIcon(R.drawable.ic_notification).
                        setContentText(MainApplication.Companion.applicationContext().getString(R.string.end_exercise_notify)).
                        setContentIntent(pendingIntent);
                mNotifyMgr.notify(8, builder.build());
            }
        }

        // Reset so the same event is not posted again on the next PTT sync.
        Watch02BleAPI.getInstance().notificationType = 0;
    }
}
