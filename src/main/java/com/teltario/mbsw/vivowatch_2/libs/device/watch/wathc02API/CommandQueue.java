/*
 * Keeps a single serial queue of watch commands: add enqueues a CommandMessage and starts it at
 * once only if the queue was empty, and executeNextCommand turns the head into one Watch02BleAPI
 * request whose BleWaitListener callback later calls completeTask with the same action id.
 * completeTask removes the head only when the ids match, starts the next head, and posts a
 * CommandEvent on EventBus. Callbacks copy responses into UserConfigs and into device, user and
 * alarm rows through RawDataToDbController_watch02. When the queue drains,
 * Watch02SyncData.closeSync(true) is called. All queue access is synchronized on the one shared
 * instance.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncHandler;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonMedication;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureSwitchId;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId;
import com.teltario.mbsw.vivowatch_2.libs.face.FaceUpdateManager;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_PARAMETER;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_GET_USER_INFO;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_INIT_FINISH;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_SET_CALS_STEPS;
import static com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId.BT_COMMAND_SET_GPS_LOCATION;

/**
 * Only the eagerly built instance returned by getInstance is used. A command counts as running
 * while it sits at index 0, so at most one request is in flight through this class at a time,
 * apart from the extra calorie request in setNoitify.
 */
public class CommandQueue {
    private final String TAG = Tag.Companion.getHEADER() + CommandQueue.class.getSimpleName();
    /**
     * Index 0 is the command whose request has been sent. It stays in the list until a
     * completeTask with a matching id removes it, so add never starts a second command while one
     * is at the head.
     */
    private ArrayList<CommandMessage> mCommandList = new ArrayList<>();
    private UserConfigs mUserConfigs = UserConfigs.getInstance();
    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy-creation
     * locking.
     */
    private static CommandQueue singleton = new CommandQueue();

    public Activity activity;
    /**
     * setLanguage reads this value when BT_COMMAND_SET_LANGUAGE reaches the head, not when it is
     * added. The field must therefore hold the wanted language before that command runs.
     */
    public int mLanguageId;
    /**
     * One slot for each of the eight alarms sent by setMultiAlarm, filled from each stored alarm's
     * weekday value. Slots with no stored row keep whatever an earlier run left, or -2 on first
     * use, because the array is kept between calls.
     */
    public int[] mEnableStateArray = {-2, -2, -2, -2, -2, -2, -2, -2};
    /**
     * Alarm times as zero-padded "HH:mm" text built by setMultiAlarm from minutes since midnight.
     * Unfilled slots keep their earlier value, with the same persistence as the enable array.
     */
    public String[] mTimeArray = {"08:00", "08:00", "08:00", "08:00", "08:00", "08:00", "08:00", "08:00"};
    public ArrayList<String> filePathList;

    private CommandQueue() {

    }

    public static CommandQueue getInstance() {
        return singleton;
    }

    public synchronized void add(CommandMessage msg) {
        add(msg, false);
    }

    /**
     * Applies two rules before queuing. Notification sends and other commands are not allowed to
     * wait behind each other. Then a queued command with the same action id turns the new one into
     * a no-op. In every other case the message is appended, or placed second when urgent. Only a
     * message added to an empty list is started here; otherwise it waits for completeTask.
     */
    public synchronized void add(CommandMessage msg, boolean isUrgentTask) {
        Log.d(TAG, "add: " + msg.getActionId());

        boolean isExist = false;
        // On an empty list both rules are skipped, and the message goes straight to the start
        // branch below.
        if (mCommandList.size() > 0) {
            Log.d(TAG, "first item: " + getFirstItem().getActionId());
            // Case 1: a notification send arrives while a different command is at the head. The
            // new message is never queued; clearNotificationMsgs is called and add returns at
            // once.
            if (!getFirstItem().getActionId().equals(BT_COMMAND_SEND_NOTIFICATION_MSG) &&
                    msg.getActionId().equals(BT_COMMAND_SEND_NOTIFICATION_MSG)) {
                Watch02BleAPI.getInstance().clearNotificationMsgs();
                return;
            } else if (!msg.getActionId().equals(BT_COMMAND_SEND_NOTIFICATION_MSG) &&
                    getFirstItem().getActionId().equals(BT_COMMAND_SEND_NOTIFICATION_MSG)) {
                // Case 2: a non-notification command arrives while a notification send is at the
                // head. That head is dropped without completeTask, so no event is posted for it
                // and the next item is not started here. If the list is now empty, the size check
                // below queues the new message and runs it.
                removeFirstItem();
                Watch02BleAPI.getInstance().clearNotificationMsgs();
            }

            // The scan checks every entry, including the in-flight head. Before it reaches a
            // duplicate, it removes queued get commands that the new set command makes stale. If
            // such a get is the head, it is removed too, and its later completeTask finds a
            // different head and only logs.
            Iterator<CommandMessage> iterator = mCommandList.iterator();
            while (iterator.hasNext()) {
                CommandMessage iteratorMsg = iterator.next();
                Log.d(TAG, "list has actionId = " + iteratorMsg.getActionId());

                if (iteratorMsg.getActionId() == msg.getActionId()) {
                    isExist = true;
                    // The scan stops at the first entry with the same id, so entries after that
                    // duplicate are not checked for stale gets.
                    break;
                } else {
                    switch (msg.getActionId()) {
                        // A new language setting makes a queued version request stale, so that
                        // request is dropped.
                        case BT_COMMAND_SET_LANGUAGE:
                            if (iteratorMsg.getActionId().equals(BT_COMMAND_GET_VERSION_INFO)) {
                                iterator.remove();
                            }
                            break;
                        // Both user-info and calorie/step settings drop a queued user-info read.
                        case BT_COMMAND_SET_USER_INFO:
                        case BT_COMMAND_SET_CALS_STEPS:
                            if (iteratorMsg.getActionId().equals(BT_COMMAND_GET_USER_INFO)) {
                                iterator.remove();
                            }
                            break;
                        // A new background-measure setting drops a queued device-parameter read.
                        case BT_COMMAND_SET_BACKGROUND_MEASURE:
                            if (iteratorMsg.getActionId().equals(BT_COMMAND_GET_DEVICE_PARAMETER)) {
                                iterator.remove();
                            }
                            break;
                    }
                }
            }
        }

        // The only place in add that starts execution. Example: on an empty queue,
        // add(GET_DEVICE_BATTERY) sends at once. A later add(SET_DEVICE_TIME) is only appended,
        // and it is sent when completeTask(GET_DEVICE_BATTERY) arrives.
        if (mCommandList.size() == 0) {
            mCommandList.add(msg);
            executeNextCommand();
        } else if (!isExist) {
            // Urgent messages go to index 1, right behind the running head, so they run next.
            // Example: [A, B, C] plus urgent D gives [A, D, B, C]. A non-empty list always has
            // index 1 available for this insert.
            if(!isUrgentTask) {
                // add to last position
                mCommandList.add(msg);
            }
            else {
                // add to 2nd position
                mCommandList.add(1,msg);
            }
        }
    }

    /**
     * Linear search that includes the running head, so it also reports a command that is already
     * in progress.
     */
    public synchronized boolean hasActionId(CommandMessage.ActionId actionId) {
        if (mCommandList.size() == 0) {
            return false;
        }

        boolean isFound = false;

        for(CommandMessage message : mCommandList){
            if (message.getActionId() == actionId) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Same result as getFirstItem, null when empty, but it also logs the empty case.
     */
    public synchronized CommandMessage getFirstTask() {
        if (mCommandList.isEmpty()) {
            Log.d(TAG, "Command queue is empty.");
            return null;
        } else {
            return mCommandList.get(0);
        }
    }

    public synchronized boolean isEmpty() {
        return mCommandList.isEmpty();
    }

    public synchronized int getTaskSize() {
        return mCommandList.size();
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods that already hold the
     * lock. It must not be called on an empty list.
     */
    private void removeFirstItem() {
        Log.d(TAG, "removeFirstItem: ");
        mCommandList.remove(0);
    }

    public synchronized void completeTask(CommandMessage.ActionId actionId) {
        completeTask(actionId,null);
    }

    /**
     * Callbacks call this with the id they finished. A mismatch or an empty queue only logs and
     * leaves the queue untouched, but the event is still posted. Because executeNextCommand runs
     * inside this call, BT_COMMAND_INIT_FINISH completes recursively. Example: [X, INIT_FINISH]
     * with completeTask(X) posts the INIT_FINISH event before X's event. The locks are reentrant,
     * so the nested call does not block.
     */
    public synchronized void completeTask(CommandMessage.ActionId actionId, Object obj) {
        if (mCommandList.size() > 0) {
            CommandMessage commandMessage = getFirstItem();
            // Only the head can be completed. Completing an id that is queued further back does
            // not remove it.
            if (commandMessage.getActionId() == actionId) {
                removeFirstItem();
                executeNextCommand();
            } else {
                Log.w(TAG, String.format("completeTask: Not match tasks. (%s, %s)", actionId, commandMessage.getActionId()));
            }
        } else {
            Log.d(TAG, "completeTask: Queue is empty.");
        }

        // notify subscribers when the command is finished
        CommandEvent event = new CommandEvent();
        // obj is null when the one-argument overload was used. Otherwise it carries values such as
        // a face id, a Boolean result or a face list.
        event.setCommandResult(new CommandResult(actionId, obj));
        EventBus.getDefault().post(event);
    }

    /**
     * Returns null on an empty list, so callers outside the non-empty branches must check for it.
     */
    public synchronized CommandMessage getFirstItem() {
        if (mCommandList.size() > 0) {
            return mCommandList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Drops every entry, including the running head, without starting anything or calling
     * closeSync. The running command's callback will later find an empty or mismatched queue and
     * only log, but its event is still posted.
     */
    public synchronized void removeAll() {
        if (mCommandList.size() == 0) {
            return;
        }

        Iterator<CommandMessage> iterator = mCommandList.iterator();
        while (iterator.hasNext()) {
            CommandMessage msg = iterator.next();
            iterator.remove();
        }
    }

    /**
     * Sends the head's request without removing it; removal waits for the matching completeTask.
     * For an empty queue it closes the sync session instead, which is how a fully drained queue
     * ends a session.
     */
    private synchronized void executeNextCommand() {
        Log.d(TAG, "executeNextCommand: size = " + mCommandList.size());
        if (mCommandList.size() == 0) {
            // Reached when completeTask removes the last item. add cannot reach this, because it
            // inserts before calling.
            Watch02SyncData.getInstance().closeSync(true);
            return;
        }
        CommandMessage commandMessage = getFirstItem();
        Log.d(TAG, "executeNextCommand: action = " + commandMessage.getActionId());
        if (commandMessage == null) return;
        Log.d(TAG, "executeNextCommand: " + commandMessage.getActionId());
        switch (commandMessage.getActionId()) {
            case BT_COMMAND_GET_VERSION_INFO:
                getDevicesVersionInfo();
                break;
            case BT_COMMAND_SET_LANGUAGE:
                setLanguage();
                break;
            case BT_COMMAND_SET_USER_INFO:
                setUserInfo();
                break;
            case BT_COMMAND_SET_CALS_STEPS:
                setCalsStepsPerDay();
                break;
            case BT_COMMAND_SET_BACKGROUND_MEASURE:
                setBackgroundMeasure();
                break;
            case BT_COMMAND_GET_USER_INFO:
                getUserInfo();
                break;
            case BT_COMMAND_CHECK_NEW_DATA_AVAILABLE:
                checkNewDataAvailable();
                break;
            // This path does not call completeTask here, so the PTT command stays at the head
            // until some other code completes it. The same holds for the two FWSyncher cases
            // above.
            case BT_COMMAND_GET_PTT:
                getPTT();
                break;
            case BT_COMMAND_GET_ALARM:
                getAlarm();
                break;
            case BT_COMMAND_GET_MULTI_ALARM:
                getMultiAlarm();
                break;
            case BT_COMMAND_GET_DEVICE_SERIAL_NUMBER:
                getDeviceSerialNumber();
                break;
            case BT_COMMAND_GET_DEVICE_MODEL_ID:
                getDeviceModelId();
                break;
            case BT_COMMAND_GET_DEVICE_PARAMETER:
                getDeviceParameter();
                break;
            case BT_COMMAND_GET_DEVICE_FEATURES:
                getDeviceFeatures();
                break;
            case BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY:
                getDailyActivitySummary();
                break;
            case BT_COMMAND_GET_HISTORIC_DATE:
                getHistoricDate();
                break;
            case BT_COMMAND_SET_MULTIPLE_ALARM:
                setMultiAlarm();
                break;
            case BT_COMMAND_SET_NOTIFICATION:
                // The feature number and the on/off state come from the message's own properties,
                // not from a Bundle.
                setNoitify(commandMessage.getNotificationTypeProp(), commandMessage.getNotificationEnableProp());
                break;
            case BT_COMMAND_GET_DEVICE_BATTERY:
                getDeviceBattery();
                break;
            case BT_COMMAND_FW_UPDATE_AFTER_PTT:
                FWSyncher.Companion.getInstance().checkEPOafterPTT();
                break;
            case BT_COMMAND_EPO_UPDATE_BY_WORKER:
                FWSyncher.Companion.getInstance().checkEPObyWorker();
                break;
            case BT_COMMAND_SET_WATCH_FACE_ID:
                // The face slot comes from the message's Bundle under "face_id". getInt gives 0 if
                // the key is absent.
                int faceId = commandMessage.getData().getInt("face_id");
                setWatchFaceId(faceId);
                break;
            case BT_COMMAND_GET_WATCH_FACE_ID:
                getWatchFaceId();
                break;
            case BT_COMMAND_DELETE_WATCH_FACE_ID:
                int ResId = commandMessage.getData().getInt("face_id");
                deleteWatchFaceId(ResId);
                break;
            case BT_COMMAND_GET_ALL_WATCH_FACE:
                getAllWatchFace();
                break;

            case BT_COMMAND_GET_WORLD_CLOCK:
                getWorldClock();
                break;
            case BT_COMMAND_SET_WORLD_CLOCK:
                // The offset in minutes and the city text come from the Bundle keys
                // "timezone_minutes" and "city_name".
                int timezoneMinutes = commandMessage.getData().getInt("timezone_minutes");
                String cityAbbreviation = commandMessage.getData().getString("city_name");
                setWorldClock(timezoneMinutes, cityAbbreviation);
                break;
            case BT_COMMAND_DELETE_WORLD_CLOCK:
                deleteWorldClock();
                break;

            case BT_COMMAND_SET_PILL_REMINDER:
                setPillReminder();
                break;
            case BT_COMMAND_SET_DEVICE_TIME:
                setDeviceTime();
                break;
            case BT_COMMAND_SET_DEVICE_TIME_AHEAD:
                setDeviceTimeAhead();
                break;
            case BT_COMMAND_SET_DEVICE_SPEED:
                // force_sync is not passed to the watch. It only travels on to the full-data sync
                // message that setDeviceSpeed sends after success.
                boolean force_sync = commandMessage.getData().getBoolean("force_sync");
                setDeviceSpeed(force_sync);
                break;
            case BT_COMMAND_SEND_NOTIFICATION_MSG:
                sendNotificationMsg();
                break;
            case BT_COMMAND_SET_GPS_LOCATION:
                setGpsLocation();
                break;
            // Sends nothing to the watch. It completes itself at once, so it only marks a point in
            // the queue and produces an event.
            case BT_COMMAND_INIT_FINISH:
                completeTask(BT_COMMAND_INIT_FINISH);
                break;
        }
    }

    /**
     * Asks the watch whether it has new health data and chooses the next sync step from the
     * answer.
     */
    private void checkNewDataAvailable() {
        Watch02BleAPI.getInstance().getNewHealthData(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                // The check completes first, so the next queued command is already started before
                // the sync handler gets its message.
                completeTask(ActionId.BT_COMMAND_CHECK_NEW_DATA_AVAILABLE);
                if (bundle != null) {
                    int resultNewDataAvailable = bundle.getInt("new_data_available");
                    Log.d(TAG, "onContinue: resultNewDataAvailable = " + resultNewDataAvailable);
                    Message msg = BleService.getBleSyncHandler().obtainMessage();
                    // A flag of 1 asks the sync handler for a speed-up sync. Any other value,
                    // including a missing key read as 0, asks for TASK_FAKE_SYNC. Both carry
                    // force_sync false and arg1 0.
                    if (resultNewDataAvailable == 1) {
                        msg.obj = BleSyncHandler.TaskId.TASK_SYNC_SPEEDUP;
                    } else {
                        msg.obj = BleSyncHandler.TaskId.TASK_FAKE_SYNC;
                    }
                    Bundle data = new Bundle();
                    data.putBoolean("force_sync", false);
                    msg.setData(data);
                    msg.arg1 = 0;
                    BleService.getBleSyncHandler().sendMessage(msg);
                } else {
                    // With no bundle no sync task is sent, and the syncing state is cleared so the
                    // app does not keep waiting.
                    BleStatus.getInstance().setBleSyncing(false);
                }
            }
        });
    }

    /**
     * Reads all firmware versions, keeps the list in UserConfigs for later checks such as
     * getAllWatchFace, and upserts the device row keyed by the paired serial number.
     */
    private void getDevicesVersionInfo() {
        Log.d(TAG, "getAllDevicesVersion: ");
        Watch02BleAPI.getInstance().getDevicesVersionAll(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                // A failed or missing response leaves the stored versions and row unchanged, but
                // the command still completes below.
                if (bleResponseResultSuccess(bundle)) {
                    // The version array is read from the API singleton, not from the bundle. It
                    // must have at least nine entries, because indexes 0 to 8 are read below.
                    List<String> versionList = Arrays.asList(Watch02BleAPI.getInstance().DeviceFw);
                    UserConfigs.getInstance().setPairedWatchDeviceVersion(versionList);

                    DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                    DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

                    // Upsert pattern shared by the device-info writers: load by serial, create a
                    // row keyed by that serial if none exists, then refresh the MAC, model id and
                    // priority 0 before setting fields.
                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo02();
                        deviceInfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    }
                    deviceInfo.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                    deviceInfo.setModelId(mUserConfigs.getPairedWatchModelId());
                    deviceInfo.setPriority(0);
                    // Fixed positions: 0 is the MCU firmware, which getAllWatchFace later parses
                    // as a number, and 8 is the font package.
                    deviceInfo.setMcuFwVersion(versionList.get(0));
                    deviceInfo.setMcuBootLoaderVersion(versionList.get(1));
                    deviceInfo.setBleFwVersion(versionList.get(2));
                    deviceInfo.setBleBootLoaderVersion(versionList.get(3));
                    deviceInfo.setGpsFwVersion(versionList.get(4));
                    deviceInfo.setGpsEpoVersion(versionList.get(5));
                    deviceInfo.setTouchFwVersion(versionList.get(6));
                    deviceInfo.setTouchCfgVersion(versionList.get(7));
                    deviceInfo.setFontPackageVersion(versionList.get(8));
                    saveToDeviceInfoDB(deviceInfo);
                }

                completeTask(ActionId.BT_COMMAND_GET_VERSION_INFO);
            }
        });
    }

    /**
     * Reads the profile stored on the watch and saves it as the user row for the paired serial.
     * BleStatus is told only on success, while the command completes either way.
     */
    private void getUserInfo() {
        Watch02BleAPI.getInstance().getUserInfo(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "getUserInfo onContinue");
                if (bleResponseResultSuccess(bundle)) {
                    // The birthday is packed as a yyyymmdd integer. Example: year 1985, month 7,
                    // day 4 gives 1985*10000 + 700 + 4 = 19850704. setUserInfo unpacks the same
                    // layout.
                    int birthday = bundle.getInt("my_birth_year")*10000
                            + bundle.getInt("my_birth_month")*100
                            + bundle.getInt("my_birth_day") ;
                    RawDataToDbController_watch02.instance().saveUserDataToDb(MainApplication.Companion.applicationContext(),
                            mUserConfigs.getPairedWatchSerialNumber(),
                            bundle.getInt("my_gender"),
                            birthday,
                            bundle.getInt("my_height"),
                            bundle.getInt("my_weight"),
                            bundle.getInt("my_wear_hand"),
                            bundle.getInt("my_max_heart_rate"),
                            bundle.getInt("my_target_steps"),
                            bundle.getInt("my_target_calories"));
                    BleStatus.getInstance().notifySyncGetUserInfoDone();
                }
                completeTask(ActionId.BT_COMMAND_GET_USER_INFO);
            }
        });
    }

    /**
     * The bundle is ignored and nothing is stored here; the callback only advances the queue.
     */
    private void getDailyActivitySummary() {
        Watch02BleAPI.getInstance().getDailyActivitySummary(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                completeTask(ActionId.BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY);
            }
        });
    }

    /**
     * The parameters are read from fields on the API singleton after the callback, not from the
     * bundle. Result_GetDeviceParams decides whether the device row is updated.
     */
    private void getDeviceParameter() {
        Log.d(TAG, "getDeviceParameter: ");
        Watch02BleAPI.getInstance().getDeviceParameters(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "getDeviceParameter onContinue: Result_GetDeviceParams = " + Watch02BleAPI.getInstance().Result_GetDeviceParams);
                // Each value overwrites the row only when it is in range, so out-of-range readings
                // leave older stored values in place.
                if (Watch02BleAPI.getInstance().Result_GetDeviceParams == true) {
                    DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                    DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo02();
                        deviceInfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    }
                    deviceInfo.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                    deviceInfo.setModelId(mUserConfigs.getPairedWatchModelId());
                    deviceInfo.setPriority(0);
                    // A negative language id leaves the stored display language as it was; 0 is
                    // accepted.
                    if(Watch02BleAPI.getInstance().LanguageId >= 0) {
                        deviceInfo.setDisplayLanguage(Watch02BleAPI.getInstance().LanguageId);
                    }
                    // A period of 0 or less sets the measurement switch off but leaves the stored
                    // period unchanged. The O2 and BP blocks follow the same rule.
                    if(Watch02BleAPI.getInstance().BgHrMeasurePeriod > 0) {
                        deviceInfo.setHrMeasurementPeriod(Watch02BleAPI.getInstance().BgHrMeasurePeriod);
                    }else{
                        deviceInfo.setHrMeasurementSwitch(0);
                    }
                    if(Watch02BleAPI.getInstance().BgO2MeasurePeriod > 0) {
                        deviceInfo.setO2MeasurementPeriod(Watch02BleAPI.getInstance().BgO2MeasurePeriod);
                    }else{
                        deviceInfo.setO2MeasurementSwitch(0);
                    }
                    // The BP period is also copied to UserConfigs as switch on plus its value.
                    // When the period is 0 or less, only the row's switch is cleared and
                    // UserConfigs is left as it was.
                    if(Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0) {
                        deviceInfo.setBpMeasurementPeriod(Watch02BleAPI.getInstance().BgBpMeasurePeriod);
                        UserConfigs.getInstance().setBackgroundMeasureSwitch_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0 ? true : false);
                        UserConfigs.getInstance().setBackgroundMeasureValue_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod);
                    }else{
                        deviceInfo.setBpMeasurementSwitch(0);
                    }
                    // Only positive offsets are stored, so a zero or negative offset keeps the
                    // previous value.
                    if(Watch02BleAPI.getInstance().timeOffset > 0) {
                        deviceInfo.setDisplayTimeOffset(Watch02BleAPI.getInstance().timeOffset);
                    }
                    saveToDeviceInfoDB(deviceInfo);
                }

                completeTask(ActionId.BT_COMMAND_GET_DEVICE_PARAMETER);
            }
        });
    }

    /**
     * Copies the six notification and reminder toggles reported by the watch into the device row.
     * It also updates one UserConfigs flag from the feature response.
     */
    private void getDeviceFeatures() {
        Log.d(TAG, "getDeviceFeatures: ");
        Watch02BleAPI.getInstance().getFeatureEnabled(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "Result_GetDeviceOptions = " + Watch02BleAPI.getInstance().Result_GetDeviceOptions);
                if (Watch02BleAPI.getInstance().Result_GetDeviceOptions == true) {
                    Log.d(TAG, "GlobalVibration = " + Watch02BleAPI.getInstance().GlobalVibration + " TimeToMoveReminder = " + Watch02BleAPI.getInstance().TimeToMoveReminder +
                            " IncomingCallNotify = " + Watch02BleAPI.getInstance().IncomingCallNotify + " IncomingMessageNotify = " + Watch02BleAPI.getInstance().IncomingMessageNotify +
                            " StepReachedNotify = " + Watch02BleAPI.getInstance().StepReachedNotify + " CaloriesReachedNotify = " + Watch02BleAPI.getInstance().CaloriesReachedNotify +
                            " PairedWatchAddress = " + mUserConfigs.getPairedWatchMacAddress());

                    DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                    DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo02();
                        deviceInfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                    }
                    deviceInfo.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
                    deviceInfo.setModelId(mUserConfigs.getPairedWatchModelId());
                    deviceInfo.setPriority(0);
                    deviceInfo.setNotifyVibration(Watch02BleAPI.getInstance().GlobalVibration);
                    deviceInfo.setTimeToMoveReminder(Watch02BleAPI.getInstance().TimeToMoveReminder);
                    deviceInfo.setCallNotify(Watch02BleAPI.getInstance().IncomingCallNotify);
                    deviceInfo.setMessageNotify(Watch02BleAPI.getInstance().IncomingMessageNotify);
                    deviceInfo.setStepReachedNotify(Watch02BleAPI.getInstance().StepReachedNotify);
                    deviceInfo.setCaloriesReachedNotify(Watch02BleAPI.getInstance().CaloriesReachedNotify);

                    saveToDeviceInfoDB(deviceInfo);
                    // The flag becomes true only when EnableBPMeasurementInCHS is exactly 1, and
                    // false for any other value.
                    mUserConfigs.setCNAreaEnableTestVersion(Watch02BleAPI.getInstance().EnableBPMeasurementInCHS == 1);
                }

                completeTask(ActionId.BT_COMMAND_GET_DEVICE_FEATURES);
            }
        });
    }

    /**
     * Stores the watch serial number. The device, user and alarm rows written by the other
     * commands are all looked up and keyed by this stored value.
     */
    private void getDeviceSerialNumber() {
        Log.d(TAG, "getDeviceSerialNumber: ");
        Watch02BleAPI.getInstance().getSerialNumber(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "SN = " + Watch02BleAPI.getInstance().SerialNumber);
                // A null or empty serial keeps the previously stored one, so a bad read does not
                // clear the key used by later rows.
                if (Watch02BleAPI.getInstance().SerialNumber != null && Watch02BleAPI.getInstance().SerialNumber.length() > 0) {
                    UserConfigs.getInstance().setPairedWatchSerialNumber(Watch02BleAPI.getInstance().SerialNumber);
                }

                completeTask(ActionId.BT_COMMAND_GET_DEVICE_SERIAL_NUMBER);
            }
        });
    }

    private void getDeviceModelId() {
        Log.d(TAG, "getDeviceModelId: ");
        Watch02BleAPI.getInstance().getModelId(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "ModelId = " + Watch02BleAPI.getInstance().ModelId);
                if (Watch02BleAPI.getInstance().ModelId != null && Watch02BleAPI.getInstance().ModelId.length() > 0) {
                    UserConfigs.getInstance().setPairedWatchModelId(Watch02BleAPI.getInstance().ModelId);
                }

                completeTask(ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID);
            }
        });
    }

    /**
     * Only advances the queue. The battery value is not read or stored here.
     */
    private void getDeviceBattery() {
        Watch02BleAPI.getInstance().getBattery(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                Log.d(TAG, "getDeviceBattery done: " + actionId);

                completeTask(ActionId.BT_COMMAND_GET_DEVICE_BATTERY);
            }
        });
    }

    /**
     * Saves the single alarm as slot 0 of the alarm table, using minutes since midnight.
     */
    private void getAlarm() {
        Log.d(TAG, "getAlarm: ");
        Watch02BleAPI.getInstance().getAlarmClock(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "GetAlarm onContinue: ");
                // Example: Hour 7 and Minute 30 give 7*60 + 30 = 450. setMultiAlarm turns 450 back
                // into "07:30".
                int time = Watch02BleAPI.getInstance().Hour*60 + Watch02BleAPI.getInstance().Minute ;
                RawDataToDbController_watch02.instance().saveAlarmSettingsToDb(MainApplication.Companion.applicationContext(),
                        mUserConfigs.getPairedWatchSerialNumber(),
                        0,
                        time ,
                        Watch02BleAPI.getInstance().Option);

                completeTask(ActionId.BT_COMMAND_GET_ALARM);
            }
        });
    }

    /**
     * Saves all eight alarm slots from the API's parallel arrays, then completes. After that it
     * posts a second event for subscribers.
     */
    private void getMultiAlarm() {
        Log.d(TAG, "getMultiAlarm: ");
        Watch02BleAPI.getInstance().getMultiAlarmClock(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "GetAlarm onContinue: ");
                // Exactly eight slots are read, so MHour, MMinute and MOption must each hold at
                // least eight entries.
                for( int i = 0 ; i < 8 ; i++ ) {
                    int time = Watch02BleAPI.getInstance().MHour[i]*60 + Watch02BleAPI.getInstance().MMinute[i] ;
                    RawDataToDbController_watch02.instance().saveAlarmSettingsToDb(MainApplication.Companion.applicationContext(),
                            mUserConfigs.getPairedWatchSerialNumber(),
                            i,
                            time ,
                            Watch02BleAPI.getInstance().MOption[i]);
                }

                completeTask(ActionId.BT_COMMAND_GET_MULTI_ALARM);

                // This extra event comes after completeTask's own event and carries the listener's
                // actionId with a fixed string instead of data.
                CommandEvent commandEvent1 = new CommandEvent();
                commandEvent1.setCommandResult(new CommandResult(actionId, "To be continued..."));
                EventBus.getDefault().post(commandEvent1);
            }
        });
    }

    private void getHistoricDate() {

    }
    /**
     * Starts the PTT transfer at file size 0. The queue head stays until that sync path completes
     * it.
     */
    private void getPTT() {
        Log.d(TAG, "getPTT: ");
        Watch02SyncData.getInstance().syncPTTFileSize(0);
    }

    /**
     * The language sent is the mLanguageId value at the moment this command runs.
     */
    private void setLanguage() {
        Log.d(TAG, "setLanguage: ");

        Watch02BleAPI.getInstance().setLanguage(mLanguageId, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "SetLanguage onContinue: languageId = " + mLanguageId);

                completeTask(ActionId.BT_COMMAND_SET_LANGUAGE);
            }
        });
    }

    /**
     * Builds the eight-slot alarm arrays from the stored alarm rows and sends them in one request.
     * It then completes and posts an extra event, as getMultiAlarm does.
     */
    private void setMultiAlarm() {
        Log.d(TAG, "setMultiAlarm: ");

        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        AlarmSettings[] alarmSettings = dailyDataRepository.queryAlarmEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        int i;
        // Caps the copy at eight rows, the size of both arrays, so extra stored rows are ignored.
        int length = alarmSettings.length < 8 ?
                alarmSettings.length : 8;

        for( i = 0 ; i < length ; i++ ) {
            // Minutes since midnight become zero-padded text. Example: 450 gives 450/60 = 7 and
            // 450%60 = 30, so "07:30".
            mTimeArray[i] = String.format(Locale.getDefault(), "%02d:%02d", alarmSettings[i].getTime() / 60, alarmSettings[i].getTime() % 60);
            mEnableStateArray[i] = alarmSettings[i].getWeekday();
            Log.d(TAG, "mTimeArray[" + i + "]:" + mTimeArray[i]);
            Log.d(TAG, "mEnableStateArray[" + i + "]:" + mEnableStateArray[i]);
        }

        // The arrays passed are the shared fields, so any slot not filled above is sent with its
        // earlier value.
        Watch02BleAPI.getInstance().setMultiAlarmClock(mTimeArray, mEnableStateArray,new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "setMultiAlarm: mTimeArray = " + mTimeArray + " mEnableStateArray = " + mEnableStateArray);

                completeTask(ActionId.BT_COMMAND_SET_MULTIPLE_ALARM);

                CommandEvent commandEvent1 = new CommandEvent();
                commandEvent1.setCommandResult(new CommandResult(actionId, "To be continued..."));
                EventBus.getDefault().post(commandEvent1);
            }
        });
    }

    /**
     * Turns one feature switch on or off on the watch. For the step-goal notice, it also sets the
     * calorie-goal notice to the same state.
     */
    private void setNoitify(int numberNotify, boolean isChecked) {
        Log.d(TAG, "setNoitify: ");
        Watch02BleAPI.getInstance().setFeatureEnabled(numberNotify, isChecked, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "SetNoitify onContinue: numberNotify = " + numberNotify + " isChecked = " + isChecked);

                // The calorie switch is sent only when the step request succeeded. Its callback
                // only logs.
                if (numberNotify == FeatureSwitchId.TARGET_STEP_REACHED_NOTIFICATION.getValue() && bleResponseResultSuccess(bundle)) {
                    Watch02BleAPI.getInstance().setFeatureEnabled(FeatureSwitchId.TARGET_CALORIE_REACHED_NOTIFICATION.getValue(), isChecked, new BleWaitListener() {
                        @Override
                        public void onContinue(ActionId actionId, Bundle bundle) {
                            Log.d(TAG, "SetNoitify onContinue: numberNotify = " + (numberNotify + 1) + " isChecked = " + isChecked);
                        }
                    });
                }

                // Completion does not wait for the follow-up calorie request, so the next queued
                // command may be sent while that request is outstanding.
                completeTask(ActionId.BT_COMMAND_SET_NOTIFICATION);
            }
        });
    }

    /**
     * Finds the profile to send: first the row for the paired serial, then a row keyed "--", then
     * a new default object. It then writes the result back under the paired serial, so a fallback
     * row is copied to the device key.
     */
    private UserInfo02 getUserInfoInstance() {
        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        UserInfo02 userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        // Lookup is by the stored serial number, so an unset or changed serial falls through to
        // the fallback rows.
        if (userInfo == null) {
            userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId("--");

        }
        if (userInfo == null) {
            userInfo = new UserInfo02();
        }
        RawDataToDbController_watch02.instance().saveUserDataToDb(MainApplication.Companion.applicationContext(),
                mUserConfigs.getPairedWatchSerialNumber(),
                userInfo.getGender(),
                userInfo.getBirthday(),
                userInfo.getHeight(),
                userInfo.getWeight(),
                userInfo.getHand(),
                userInfo.getMaxHeartRate(),
                userInfo.getTargetSteps(),
                userInfo.getTargetCalories());
        return userInfo;
    }

    private void setUserInfo() {
        Log.d(TAG, "setUserInfo: ");

        UserInfo02 userInfo = getUserInfoInstance();

        int birthYear = userInfo.getBirthday() / 10000 ;
        int birthMonth = ( userInfo.getBirthday() % 10000 ) / 100 ;
        int birthDay = userInfo.getBirthday() % 100 ;
        // Sends the unpacked birthday. Example: 19850704 gives 19850704/10000 = 1985, (19850704 %
        // 10000)/100 = 704/100 = 7, and 19850704 % 100 = 4. Height and weight are cast to int and
        // truncated, so 172.9 becomes 172.
        Watch02BleAPI.getInstance().setUserInfo(birthYear,
                birthMonth,
                birthDay,
                userInfo.getGender(),
                (int) userInfo.getHeight(),
                (int) userInfo.getWeight(),
                userInfo.getHand(),
                new BleWaitListener() {
                    @Override
                    public void onContinue(ActionId actionId, Bundle bundle) {
                        // The calorie/step command is added while SET_USER_INFO is still the head.
                        // The queue is therefore non-empty and it is appended, or skipped if one
                        // is already queued. completeTask on the next line then starts the next
                        // head.
                        CommandMessage commandMessage = new CommandMessage(BT_COMMAND_SET_CALS_STEPS);
                        CommandQueue.getInstance().add(commandMessage);

                        completeTask(ActionId.BT_COMMAND_SET_USER_INFO);
                    }
                });
    }

    /**
     * Sends the daily calorie and step targets from the same profile lookup. That lookup also
     * writes the profile back under the paired serial again.
     */
    private void setCalsStepsPerDay() {
        Log.d(TAG, "setCalsStepsPerDay: ");
        UserInfo02 userInfo = getUserInfoInstance();
        Watch02BleAPI.getInstance().setCalsStepsPerDay(userInfo.getTargetCalories(),
                userInfo.getTargetSteps(),
                new BleWaitListener() {
                    @Override
                    public void onContinue(ActionId actionId, Bundle bundle) {
                        completeTask(ActionId.BT_COMMAND_SET_CALS_STEPS);
                    }
                });
    }

    /**
     * Sends the stored heart-rate and BP background periods from the device row. The O2 period is
     * only logged, not sent.
     */
    private void setBackgroundMeasure() {
        Log.d(TAG, "setBackgroundMeasure: ");
        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        Watch02BleAPI.getInstance().setBgMeasurePeriod(deviceInfo.getHrMeasurementPeriod(),
                deviceInfo.getBpMeasurementPeriod(),
                new BleWaitListener() {
                    @Override
                    public void onContinue(ActionId actionId, Bundle bundle) {
                        Log.d(TAG, "setBackgroundMeasure: HrMeasurementPeriod = " + deviceInfo.getHrMeasurementPeriod() +
                                " BpMeasurementPeriod = " + deviceInfo.getBpMeasurementPeriod() +
                                " O2MeasurementPeriod = " + deviceInfo.getO2MeasurementPeriod());

                        completeTask(ActionId.BT_COMMAND_SET_BACKGROUND_MEASURE);
                    }
                });
    }

    /**
     * Collects medication reminders from handwriting records between a fixed start date and now
     * and sends them in one request. The array is counted first and then filled, and with no
     * records an empty array is sent.
     */
    private void setPillReminder() {
        Log.d(TAG, "setPillReminder: ");

        BasicBluetoothLeManager.PillReminder[] pillReminders = new BasicBluetoothLeManager.PillReminder[0] ;
        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();
        long startFrom;
        long startTo;

        // The start bound keeps the current time of day, because only the year, month and day are
        // changed on the Calendar.
        int year=2018;
        int month=Calendar.JANUARY;
        int day=1;
        calFrom.set(Calendar.YEAR,year) ;
        calFrom.set(Calendar.MONTH,month) ;
        calFrom.set(Calendar.DAY_OF_MONTH,day) ;

        startFrom = calFrom.getTimeInMillis();
        startTo = calTo.getTimeInMillis();

        HandwritingRepository handwritingRepository = new HandwritingRepository(MainApplication.Companion.applicationContext());
        HandwritingData[] medicationHandwriting = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(
                HandwritingType.MEDICATION.ordinal(), startFrom, startTo);
        if( null != medicationHandwriting )
        {
            // First pass: counts every schedule entry of every record to size the array.
            int pillReminderCount = 0 ;
            for( int index = 0 ; index < medicationHandwriting.length ; index++ )
            {
                JsonMedication medication = new JsonMedication(medicationHandwriting[index].getData());
                ArrayList schedules = medication.getSchedules();
                pillReminderCount += schedules.size() ;

            }
            if( pillReminderCount > 0 )
            {
                pillReminders = new BasicBluetoothLeManager.PillReminder[pillReminderCount] ;

                int pillReminderIndex = 0 ;

                // Second pass: fills the array. Each record reuses calFrom and calTo, so they must
                // be refreshed from the record's period.
                for( int index = 0 ; index < medicationHandwriting.length ; index++ )
                {
                    JsonMedication medication = new JsonMedication(medicationHandwriting[index].getData());
                    String sFrom = medication.getPeriodForm();
                    String sTo = medication.getPeriodTo();
                    // When either bound is empty, calFrom and calTo keep their previous values.
                    // Those are the prior record's dates, or the query bounds for the first
                    // record.
                    if( sFrom.equals("") || sTo.equals("") ) {

                    }
                    else
                    {
                        // The period bounds are millisecond timestamps stored as text. A
                        // non-numeric value throws NumberFormatException and ends the command
                        // before the request is sent.
                        long from = Long.parseLong(sFrom);
                        long to = Long.parseLong(sTo);
                        // calFrom is moved to 00:00:00 and calTo to 23:59:59. Only their year,
                        // month and day are used below, so only the day each falls on matters.
                        calFrom.setTimeInMillis(from);
                        calFrom.set(Calendar.HOUR_OF_DAY,0);
                        calFrom.set(Calendar.MINUTE,0);
                        calFrom.set(Calendar.SECOND,0);
                        calTo.setTimeInMillis(to);
                        calTo.set(Calendar.HOUR_OF_DAY,23);
                        calTo.set(Calendar.MINUTE,59);
                        calTo.set(Calendar.SECOND,59);
                    }
                    int fromYear = calFrom.get(Calendar.YEAR) ;
                    int fromMonth = calFrom.get(Calendar.MONTH) ;
                    int fromDay = calFrom.get(Calendar.DAY_OF_MONTH) ;
                    int toYear = calTo.get(Calendar.YEAR) ;
                    int toMonth = calTo.get(Calendar.MONTH) ;
                    int toDay = calTo.get(Calendar.DAY_OF_MONTH) ;

                    ArrayList schedules = medication.getSchedules();
                    for( String schedule : (List<String>)schedules )
                    {
                        if( (null == schedule) || schedule.equals("") )
                        {

                        }
                        else {
                            // Each schedule is a millisecond timestamp of which only the hour,
                            // minute and second are kept.
                            long time = Long.parseLong(schedule) ;

                            Calendar traceOfFrom = Calendar.getInstance();
                            Calendar traceOfTo = Calendar.getInstance();
                            traceOfFrom.clear() ;
                            traceOfTo.clear() ;
                            traceOfFrom.setTimeInMillis(time);
                            int pillHour = traceOfFrom.get(Calendar.HOUR_OF_DAY);
                            int pillMinute = traceOfFrom.get(Calendar.MINUTE);
                            int pillSecond = traceOfFrom.get(Calendar.SECOND);
                            traceOfFrom.clear() ;
                            traceOfTo.clear() ;

                            // The dose time is put onto both period days. Example: a period from
                            // day D1 to day D2 with a schedule at 08:30:00 gives a reminder from
                            // D1 08:30:00 to D2 08:30:00. Months are copied from Calendar fields,
                            // so their 0-based values match.
                            traceOfFrom.set(fromYear,fromMonth,fromDay,pillHour,pillMinute,pillSecond);
                            traceOfTo.set(toYear,toMonth,toDay,pillHour,pillMinute,pillSecond);

                            pillReminders[pillReminderIndex] = new BasicBluetoothLeManager.PillReminder(traceOfFrom,traceOfTo);
                            pillReminderIndex++ ;
                        }
                    }
                }
            }
            else
            {
                pillReminders = new BasicBluetoothLeManager.PillReminder[0] ;
            }
        }
        // A final copy is needed so the callback can log the count.
        final BasicBluetoothLeManager.PillReminder[] pillReminderUi = pillReminders ;
        Watch02BleAPI.getInstance().setPillReminder(pillReminders,new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "setPillReminder: Total Pill Reminder = " + pillReminderUi.length );

                completeTask(ActionId.BT_COMMAND_SET_PILL_REMINDER);
            }
        });
    }

    /**
     * Sends the time request with null instead of a time value and completes whatever the response
     * is.
     */
    private void setDeviceTime() {
        Watch02BleAPI.getInstance().setTime(null,new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                completeTask(ActionId.BT_COMMAND_SET_DEVICE_TIME);
            }
        });
    }

    /**
     * The offset comes from UserConfigs at the moment this runs.
     */
    private void setDeviceTimeAhead() {
        int timeAhead = UserConfigs.getInstance().getTimeAhead();
        Watch02BleAPI.getInstance().setTimeAhead(timeAhead, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                completeTask(ActionId.BT_COMMAND_SET_DEVICE_TIME_AHEAD);
            }
        });
    }

    private void setGpsLocation() {
        // Degrees are scaled to millionths and truncated toward zero. Example: 25.5 gives 25500000
        // and -121.25 gives -121250000. The product must fit in an int; large values saturate at
        // Integer.MAX_VALUE or MIN_VALUE.
        int latitude = (int)(UserConfigs.getInstance().getGpsLatitude() * Math.pow(10, 6));
        int longitude = (int)(UserConfigs.getInstance().getGpsLongitude() * Math.pow(10, 6));

        Log.d(TAG, "latitude: " + latitude + " longitude: " + longitude);

        Watch02BleAPI.getInstance().setGpsLocation(latitude, longitude, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                completeTask(BT_COMMAND_SET_GPS_LOCATION);
                BleStatus.getInstance().notifyGpsComplete();
            }
        });
    }

    /**
     * The watch is always asked for speed-up with true. The argument only sets the force_sync flag
     * on the full-data sync message sent after success.
     */
    private void setDeviceSpeed(final boolean isForceSync) {
        Watch02BleAPI.getInstance().setDeviceSpeed(true, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                completeTask(ActionId.BT_COMMAND_SET_DEVICE_SPEED);

                // Success asks BleSyncHandler for a full data sync. Failure clears the syncing
                // state instead, because no sync will follow.
                if (bleResponseResultSuccess(bundle)) {
                    Message msg = BleService.getBleSyncHandler().obtainMessage();
                    msg.obj = BleSyncHandler.TaskId.TASK_SYNC_FULL_DATA;
                    msg.arg1 = 0;

                    Bundle data = new Bundle();
                    data.putBoolean("force_sync", isForceSync);
                    msg.setData(data);

                    BleService.getBleSyncHandler().sendMessage(msg);
                } else {
                    Log.w(TAG, "Speed up failed.");
                    BleStatus.getInstance().setBleSyncing(false);
                }
            }
        });
    }

    private void saveToDeviceInfoDB(DeviceInfo02 deviceInfo){
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(MainApplication.Companion.applicationContext(),
                deviceInfo);

    }

    /**
     * Sends the first pending batch from the API's notification store, starting at index 0. With
     * nothing pending, it completes at once.
     */
    private void sendNotificationMsg() {
        if (Watch02BleAPI.getInstance().getNotificationSize() > 0) {
            sendNotificationMsg(Watch02BleAPI.getInstance().getNotification(), 0);
        } else {
            completeTask(ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG);
        }
    }

    /**
     * Sends the batch's byte arrays one per round trip. Each callback sends the next index, so a
     * batch of three takes three requests and callbacks before completion.
     */
    private void sendNotificationMsg(final List<byte[]> list, final int index) {
        Watch02BleAPI.getInstance().sendNotificationCommand(list.get(index), new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Log.d(TAG, "sendNotificationNext callback");

                if (list.size() > 0) {
                    // Not the last element yet: recurse with the next index and leave the command
                    // at the head.
                    if (index + 1 < list.size()) {
                        sendNotificationMsg(list, index + 1);
                    } else {
                        // After the last element, the finished batch is removed from the store
                        // before completing, so the size check below only sees later batches.
                        if (Watch02BleAPI.getInstance().getNotificationSize() > 0) {
                            Watch02BleAPI.getInstance().removeNotification();
                        }
                        completeTask(ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG);

                        // check queue
                        if (Watch02BleAPI.getInstance().getNotificationSize() > 0) {
                            // completeTask has already started the next head before this add. If
                            // that head is another command, add's first rule drops this message
                            // and clears the pending notifications. If the queue was empty, this
                            // send starts at once.
                            CommandMessage commandMessage = new CommandMessage(BT_COMMAND_SEND_NOTIFICATION_MSG);
                            CommandQueue.getInstance().add(commandMessage);
                        }
                    }
                } else {
                    if (Watch02BleAPI.getInstance().getNotificationSize() > 0) {
                        Watch02BleAPI.getInstance().removeNotification();
                    }
                    completeTask(ActionId.BT_COMMAND_SEND_NOTIFICATION_MSG);
                }
            }
        });
    }

    /*
       Watch face related APIs.
    */
    private void getWatchFaceId() {
        // Reads the active face slot. On failure -1 is stored in UserConfigs and returned as the
        // event payload.
        Watch02BleAPI.getInstance().getWatchFace(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                int resultId = -1;
                if (bleResponseResultSuccess(bundle)){
                    resultId = bundle.getInt("face_id");
                }
                Log.d(TAG," Get watch face id result:"+ resultId);

                UserConfigs.getInstance().setWatchFaceSlotId(resultId);

                completeTask(ActionId.BT_COMMAND_GET_WATCH_FACE_ID,resultId);

            }
        });
    }

    /**
     * Stores the requested slot in UserConfigs even when the watch rejects it. The event payload
     * is the slot on success and -1 on failure.
     */
    private void setWatchFaceId(int faceId) {
        Watch02BleAPI.getInstance().setWatchFace(faceId, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                int resultId = -1;
                if (bleResponseResultSuccess(bundle)){
                    resultId = faceId;
                }
                Log.d(TAG,"Set watch face id result:"+ faceId);

                UserConfigs.getInstance().setWatchFaceSlotId(faceId);

                completeTask(ActionId.BT_COMMAND_SET_WATCH_FACE_ID,resultId);
            }
        });
    }

    /**
     * The event payload is the Boolean success result.
     */
    private void deleteWatchFaceId(int resId){
        Watch02BleAPI.getInstance().deleteWatchFace(resId, new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Boolean resultAll = bleResponseResultSuccess(bundle);
                Log.d(TAG,"Delete watch face id result:"+ resultAll);

                completeTask(ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID,resultAll);
            }
        });
    }

    /**
     * Requests the face list only when the MCU firmware version, entry 0 of the stored version
     * list, parses to at least 1.23 and the model id matches the one checked below. In every other
     * case, including parse errors and a missing list, it completes at once with no payload.
     */
    private void getAllWatchFace(){
        Log.d(TAG,"getAllWatchFace()");
        try {
            String devVersionStr = UserConfigs.getInstance().getPairedWatchDeviceVersion().get(0);
            float devVersion = Float.valueOf(devVersionStr);
            // The version text is compared as a float. Example: "1.22" is skipped and "1.25"
            // proceeds.
            if (devVersion < 1.23) {
                Log.d(TAG,"Get watch face api doesn't match this version:" + devVersionStr);
                completeTask(ActionId.BT_COMMAND_GET_ALL_WATCH_FACE);
                return;
            }else if(!UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A05")) {
                Log.i(TAG,"Current ID:" + UserConfigs.getInstance().getPairedWatchModelId() + " is not HC-A05.");
                completeTask(ActionId.BT_COMMAND_GET_ALL_WATCH_FACE);
                return;
            }
        } catch(Exception e){
            e.printStackTrace();
            completeTask(ActionId.BT_COMMAND_GET_ALL_WATCH_FACE);
            return;
        }

        // On a response, the face ids are joined and saved on the device row. The command then
        // completes with the raw list as the payload.
        Watch02BleAPI.getInstance().getAllWatchFace(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {

                // With no bundle nothing is stored, and completion carries no list.
                if(null == bundle){
                    Log.d(TAG, "Callback bundle is null.");
                    completeTask(ActionId.BT_COMMAND_GET_ALL_WATCH_FACE);
                    return;
                }
                ArrayList<String> faceList = bundle.getStringArrayList("face_list");

                // Joins the ids with ";" and no trailing separator. Example: ["3", "7", "9"] gives
                // "3;7;9", and an empty list gives "".
                String wfList = "";
                for(int i = 0 ; i < faceList.size() ; i++){
                    wfList = wfList + faceList.get(i);
                    if( i == faceList.size() - 1)break;
                    wfList = wfList + ";";
                }

                // Same upsert as the other device-row writers, except that only the face list is
                // updated. It is written whether or not the result code signals success.
                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo02();
                    deviceInfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                }
                deviceInfo.setFaceIDs(wfList);

                saveToDeviceInfoDB(deviceInfo);

                // The success flag is only logged; it does not stop the save above or the
                // completion.
                Boolean resultAll = bleResponseResultSuccess(bundle);
                Log.d(TAG,"Get all watch face result:"+ resultAll);

                completeTask(ActionId.BT_COMMAND_GET_ALL_WATCH_FACE, bundle.getStringArrayList("face_list"));
                // 既然取得Watch face表，就同步default face
                FaceUpdateManager faceUpdateManager = FaceUpdateManager.Companion.getInstance();
                if(null != faceUpdateManager) {
                    faceUpdateManager.syncDefaultFace();
                }
            }
        });
    }
    /**
     * The event payload is the watch's world-clock value, or -1 on failure.
     */
    private void getWorldClock(){
        Watch02BleAPI.getInstance().getWorldClock(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                int resultId = -1;
                if (bleResponseResultSuccess(bundle)){
                    resultId = bundle.getInt("world_clock");
                }
                Log.d(TAG," Get world clock result:"+ resultId);
                completeTask(ActionId.BT_COMMAND_GET_WORLD_CLOCK,resultId);

            }
        });
    }

    /**
     * The success flag is only logged. The event carries no payload, so subscribers cannot tell
     * success from failure.
     */
    private void setWorldClock(int timezoneMinutes, String cityAbbreviation){
        Watch02BleAPI.getInstance().setWorldClock(timezoneMinutes,cityAbbreviation,new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Boolean resultAll = bleResponseResultSuccess(bundle);
                Log.d(TAG,"Set world clock result:"+ resultAll);

                completeTask(ActionId.BT_COMMAND_SET_WORLD_CLOCK);
            }
        });
    }

    /**
     * As with setting, the result is only logged and the completion event has a null payload.
     */
    private void deleteWorldClock(){
        Watch02BleAPI.getInstance().deleteWorldClock(new BleWaitListener() {
            @Override
            public void onContinue(ActionId actionId, Bundle bundle) {
                Boolean resultAll = bleResponseResultSuccess(bundle);
                resultAll = bleResponseResultSuccess(bundle);
                Log.d(TAG,"Delete world clock result:"+ resultAll);

                completeTask(ActionId.BT_COMMAND_DELETE_WORLD_CLOCK);
            }
        });
    }
    /**
     * True only for a non-null bundle whose "ble_response_result" equals the ordinal of SUCCESS.
     * Bundle.getInt returns 0 for a missing key, so a bundle without the key passes exactly when
     * SUCCESS is the enum's first constant.
     */
    private Boolean bleResponseResultSuccess(Bundle bundle){
        if(bundle != null && bundle.getInt("ble_response_result") ==
                CommonConstants.BleResponseResult.SUCCESS.ordinal())
            return true;
        return false;
    }

}
