/*
 * Downloads a user's cloud health records for a list of selected days, one day at a time, and
 * writes them to the local databases. doInBackground only checks the parameters and posts the
 * first CloudEvent. After that, onEvent drives a chain in which each step's network callback posts
 * the event for the next step: sleep, historic, exercise, ECG/PPG, weight, blood pressure,
 * glucose, woman health, then back to startDownload for the next day. The day cursor, the current
 * day's start time, the previous-day flag and list, and the device-to-model map are shared across
 * these callbacks. When the list is used up, FINISH hides the progress mask and unregisters the
 * instance.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.CloudDataType;
import com.teltario.healthConnect.dataParser.ExerciseData;
import com.teltario.healthConnect.dataParser.HistoricData;
import com.teltario.healthConnect.dataParser.SleepSummaryRawData;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonECGPPGResponse;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawData;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawExerciseResponse;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawHistoricResponse;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawSleepResponse;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.GsonToRawData.GsonToRawDataECGPPG;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.RawSleepEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.more.WomanTrackActivity;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited showProgressMask, hideProgressMask, publishProgress and isCancelled. Each
 * instance registers itself on the default EventBus when it is built, so a run should end through
 * FINISH or cancellation to release that registration.
 */
public class CloudSelectDateSyncTaskWork extends NormalWork {
    private static final String TAG = Tag.Companion.getHEADER() + CloudSelectDateSyncTaskWork.class.getSimpleName();
    private final Context mContext;
    /**
     * Only read in onCancelled, where a non-null value is cancelled along with this work.
     */
    private volatile TaskWork mCurrentWork = null;
    /**
     * Set to true once doInBackground has started the event chain; it says nothing about whether
     * any later download succeeded.
     */
    private volatile boolean mResult = false;
    /**
     * The three progress fields stay null until setProgress runs; their getters return
     * placeholders in that case.
     */
    private volatile String mProgressDeviceId = null;
    private volatile String mProgressDate = null;
    private volatile String mProgressText = null;
    /**
     * Only checked for null and logged. The cloud requests use cusId, read from UserConfigs in the
     * constructor.
     */
    private volatile String mCloudCusId = null;
    /**
     * Start times in millis, one per day, handled in list order. startDownload passes each one to
     * runCacheDataIntentService, which only acts on entries whose local hour is 0.
     */
    private volatile ArrayList<Long> mSelectDateTimeList = null;
    private DailyDataRepository dailyDataRepository;
    private HandwritingRepository handwritingRepository;
    private HealthDataRepository healthDataRepository;
    private CloudApiConnector cloudConnector = new CloudApiConnector();
    /**
     * Index of the next day to fetch. It is incremented as soon as a day starts, so while that
     * day's chain runs, dayIndex - 1 is the day in progress.
     */
    private int dayIndex = 0;
    /**
     * Reset to false at the start of each day and set to true only by the sleep step. It tells the
     * historic step to also fetch the previous day.
     */
    private boolean isNeedDownloadYesterday = false;
    /**
     * Previous-day historic rows, held in memory rather than inserted. They are handed to the
     * cache message for the day they were fetched with.
     */
    private ArrayList<RawHistoric> yesterdayRawHistoricList = null;
    /**
     * Start of the day being fetched. Every download window is computed from it.
     */
    private long currentDownloadTime;
    /**
     * These three values are read once, in the constructor. Later changes to UserConfigs do not
     * reach the sleep-to-glucose steps, although downloadWomanHealth reads the user id and ticket
     * again.
     */
    private String cusId;
    private String ticket;
    private String serialNumber;
    private Gson gson = new Gson();
    /**
     * Maps device id to model id for every record seen in the sleep, historic and exercise
     * responses. It is never cleared, so devices from earlier days are still passed to the cache
     * step on later days.
     */
    private Map<String, String> downloadSerialNumberMap = new HashMap<>();

    public CloudSelectDateSyncTaskWork(Context context) {
        super(context);
        Log.d(TAG, "CloudSelectDateSyncTaskWork constructor mProgressMask" + this.getProgressMask());
        mContext = context;
        dailyDataRepository = new DailyDataRepository(mContext);
        handwritingRepository = new HandwritingRepository(mContext);
        healthDataRepository = new HealthDataRepository(mContext);
        serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
        cusId = UserConfigs.getInstance().getUserCudId();
        ticket = UserConfigs.getInstance().getUserTicket();
        // Registration here is needed because every step after doInBackground is driven by events.
        // FINISH, onCancelled and the early returns in doInBackground are the places where it is
        // undone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Must be called before execution. doInBackground returns false if the customer id is null or
     * the list is null or empty. The list is kept as given, not copied.
     */
    public void setParam(final String cloudCusId, final ArrayList<Long> selectDateTimeList) {
        mCloudCusId = cloudCusId;
        mSelectDateTimeList = selectDateTimeList;
    }

    /**
     * A null deviceId keeps the previously stored id. The date is stored unpadded, so a month of 3
     * and a day of 7 appear as 3 and 7.
     */
    protected void setProgress(String deviceId, int year, int month, int day) {
        if (deviceId != null) {
            mProgressDeviceId = deviceId;
        }
        Log.d(TAG, "setProgress = " + String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day) +
                " " + isShowed());
        mProgressDate = String.format(Locale.getDefault(), "%d/%d/%d", year, month, day);
        // The three parts are passed as strings into the localized format resource, which must
        // take three string arguments in this order.
        mProgressText = String.format(mContext.getString(R.string.mask_cloud_sync_progress_no_id),
                String.valueOf(year), String.valueOf(month), String.valueOf(day));
    }

    public String getProgressDeviceId() {
        // Each getter reads its volatile field once into a local, so the null check and the
        // returned value see the same value even if setProgress runs on another thread.
        final String deviceId = mProgressDeviceId;
        return deviceId == null ? "{DeviceId}" : deviceId;
    }

    public String getProgressDate() {
        final String progressDate = mProgressDate;
        return progressDate == null ? "??/??/??" : progressDate;
    }

    public String getProgressText() {
        final String strProgressText = mProgressText;
        Log.d(TAG, "mProgressMask strProgressText = " + strProgressText);
        return strProgressText == null ? "" : strProgressText;
    }

    public boolean getResult() {
        return mResult;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public void onPreExecute() {
        // The mask stays visible until the FINISH event hides it.
        showProgressMask();
    }

    @Override
    public Object doInBackground() {
        final Context context = getContext();
        // Early failure paths unregister here themselves, because no FINISH event will ever be
        // posted for them.
        if (context == null || mCloudCusId == null) {
            Log.w(TAG, "[doInBg] Wrong params.");
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            return false;
        }
        if (mSelectDateTimeList == null || mSelectDateTimeList.size() == 0) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            return false;
        }
        // A cancelled run returns without unregistering here. onCancelled does that.
        if (isCancelled()) {
            Log.w(TAG, "[doInBg] Cancelled.");
            return false;
        }
        // Reading index 0 and the last index is only safe because the empty-list case has already
        // returned.
        Log.d(TAG, "beginTime = " + BaseCloudTaskWork.SDF_TIME.format(mSelectDateTimeList.get(0)) + " " + mSelectDateTimeList.get(0) +
                ", endTime = " + BaseCloudTaskWork.SDF_TIME.format(mSelectDateTimeList.get(mSelectDateTimeList.size() - 1)));
        CloudEvent cloudEvent = new CloudEvent();
        // Posting this hands control to onEvent on an EventBus background thread, so
        // doInBackground returns true right away, while the downloads are still to come.
        cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_START_DOWNLOAD));
        EventBus.getDefault().post(cloudEvent);
        mResult = true;
        return mResult;
    }

    private void startDownload() {
        // The cache step for the day that just finished runs before the per-day state is reset
        // below, so it still sees that day's yesterdayRawHistoricList. With three days, the calls
        // see dayIndex 0 (nothing cached, fetch day 0), then 1 (cache day 0, fetch day 1), then 2
        // (cache day 1, fetch day 2), then 3 (cache day 2, then FINISH).
        if (dayIndex > 0 && dayIndex - 1 < mSelectDateTimeList.size()) {
            for (String key : downloadSerialNumberMap.keySet()) {
                Log.d(TAG, "serialNumberIn = " + key + " modelId = " + downloadSerialNumberMap.get(key));
                runCacheDataIntentService(key, downloadSerialNumberMap.get(key), mSelectDateTimeList.get(dayIndex - 1));
            }
        }
        // The last pass through here falls to the else branch and posts FINISH, which ends the
        // chain.
        if (dayIndex < mSelectDateTimeList.size()) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mSelectDateTimeList.get(dayIndex));
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added for the display text.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            Log.d(TAG, String.format("[doInBg] SyncQuery (%s, %s) on %d/%d/%d:%d.", mCloudCusId, serialNumber, year, month, day, hour));
            currentDownloadTime = mSelectDateTimeList.get(dayIndex);
            // Both previous-day values are cleared so that nothing from the day before is carried
            // into this day.
            isNeedDownloadYesterday = false;
            yesterdayRawHistoricList = null;
            dayIndex++;
            setProgress(serialNumber, year, month, day);
            // The progress shown is for the day whose chain is about to start.
            publishProgress(getProgressText());
            CloudEvent cloudEvent = new CloudEvent();
            cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_SLEEP));
            // Sleep is fetched first because its results decide whether the historic step also
            // needs the previous day.
            EventBus.getDefault().post(cloudEvent);
        } else {
            CloudEvent cloudEvent = new CloudEvent();
            cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_FINISH));
            EventBus.getDefault().post(cloudEvent);
        }
    }

    private void downloadRawHistory() {
        Log.d(TAG, "downloadRawHistory");
        // When the paired model id equals "HC-A04", the window bounds are formatted with SDF_TIME.
        // For any other model they are formatted as cloud dates in UTC. Every download method
        // below makes the same choice.
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        // Adding DAY_TIME_IN_MILLIS - 1 keeps the end inside the same day, so the next day's window
        // does not overlap it.
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadHistoricData(cusId, ticket,
                startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawHistoricResponse eventResponse = gson.fromJson(response, GsonRawHistoricResponse.class);
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<HistoricData> dataList = eventResponse.getData();
                        for (HistoricData data : dataList) {
                            Log.d(TAG, "start = " + data.getStart_time() + " device id = " + data.getDevice_id() + " time zone = " + data.getTimezone());
                            RawHistoric raw = new RawHistoric();
                            raw.setModelId(data.getModel_id());
                            raw.setDisplayName(data.getDisplay_name());
                            raw.setDeviceId(data.getDevice_id());
                            // to database
                            raw.setStartTime(FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone()));
                            raw.setTimezone(data.getTimezone());
                            raw.setValue(data.getValue());
                            raw.setNote(data.getNote());
                            raw.setCommand(data.getCommand());
                            raw.setFwVersion(data.getFw_version());
                            raw.setAppVersion(data.getApp_version());
                            raw.setUploadAsus(true);
                            dailyDataRepository.insertRawHistoricEntity(raw);
                            // A device id seen again only overwrites its model id, so the map
                            // holds one entry per device.
                            downloadSerialNumberMap.put(data.getDevice_id(), data.getModel_id());
                        }
                        if (isNeedDownloadYesterday) {
                            // The previous-day window runs from one DAY_TIME_IN_MILLIS before
                            // currentDownloadTime to one milli before it, so it ends right where
                            // today's window begins.
                            String yesterdayStartTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime - BaseCloudTaskWork.DAY_TIME_IN_MILLIS) : FormTransformation.getCloudDateFormat(currentDownloadTime - BaseCloudTaskWork.DAY_TIME_IN_MILLIS, "UTC");
                            String yesterdayEndTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime - 1, "UTC");
                            cloudConnector.downloadHistoricData(cusId, ticket,
                                    yesterdayStartTime, yesterdayEndTime,
                                    false, (httpStatusYesterday, responseYesterday) -> {
                                        Log.d(TAG, "httpStatus = " + httpStatusYesterday + " response = " + responseYesterday);
                                        GsonRawHistoricResponse eventResponseYesterday = gson.fromJson(responseYesterday, GsonRawHistoricResponse.class);
                                        // A failed previous-day fetch leaves
                                        // yesterdayRawHistoricList null and still moves on to
                                        // exercise.
                                        if (CommonFunction.isNormalNetworkStatus(httpStatusYesterday) && eventResponseYesterday != null && eventResponseYesterday.getStatusCode().equals("OK")) {
                                            List<HistoricData> dataListYesterday = eventResponseYesterday.getData();
                                            // The list is only replaced when a previous-day fetch
                                            // succeeds. Otherwise it stays null, as cleared at the
                                            // start of this day.
                                            yesterdayRawHistoricList = new ArrayList<>();
                                            // Unlike today's rows, these are only collected into
                                            // the list. None of them is inserted into the database
                                            // here.
                                            for (HistoricData dataYesterday : dataListYesterday) {
                                                Log.d(TAG, "start = " + dataYesterday.getStart_time() + " device id = " + dataYesterday.getDevice_id() + " time zone = " + dataYesterday.getTimezone());
                                                RawHistoric rawYesterday = new RawHistoric();
                                                rawYesterday.setModelId(dataYesterday.getModel_id());
                                                rawYesterday.setDisplayName(dataYesterday.getDisplay_name());
                                                rawYesterday.setDeviceId(dataYesterday.getDevice_id());
                                                rawYesterday.setStartTime(FormTransformation.getMillisTime(dataYesterday.getStart_time(), dataYesterday.getTimezone()));
                                                rawYesterday.setTimezone(dataYesterday.getTimezone());
                                                rawYesterday.setValue(dataYesterday.getValue());
                                                rawYesterday.setNote(dataYesterday.getNote());
                                                rawYesterday.setCommand(dataYesterday.getCommand());
                                                rawYesterday.setFwVersion(dataYesterday.getFw_version());
                                                rawYesterday.setAppVersion(dataYesterday.getApp_version());
                                                rawYesterday.setUploadAsus(true);
                                                yesterdayRawHistoricList.add(rawYesterday);
                                            }
                                        }
                                        CloudEvent cloudEvent = new CloudEvent();
                                        cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_EXERCISE));
                                        EventBus.getDefault().post(cloudEvent);
                                        return Unit.INSTANCE;
                                    });
                        } else {
                            CloudEvent cloudEvent = new CloudEvent();
                            cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_EXERCISE));
                            EventBus.getDefault().post(cloudEvent);
                        }
                    } else {
                        CloudEvent cloudEvent = new CloudEvent();
                        cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_EXERCISE));
                        EventBus.getDefault().post(cloudEvent);
                    }
                    return Unit.INSTANCE;
                });
    }

    private void downloadRawExercise() {
        Log.d(TAG, "downloadRawExercise");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadExerciseData(cusId, ticket,
                startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawExerciseResponse eventResponse = gson.fromJson(response, GsonRawExerciseResponse.class);
                    // Exercise is fetched over the same one-day window. The ECG/PPG event is
                    // posted whether or not this response was OK, so a failed category does not
                    // stop the chain.
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<ExerciseData> dataList = eventResponse.getData();
                        for (ExerciseData data : dataList) {
                            Log.d(TAG, "start = " + data.getStart_time() + " device id = " + data.getDevice_id() + " time zone = " + data.getTimezone());
                            RawExercise raw = new RawExercise();
                            raw.setModelId(data.getModel_id());
                            raw.setDisplayName(data.getDisplay_name());
                            raw.setDeviceId(data.getDevice_id());
                            // to database
                            raw.setStartTime(FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone()));
                            raw.setTimezone(data.getTimezone());
                            raw.setExerciseSummary(data.getExercisesummary());
                            // The detail is stored twice: as an array split on commas, and as the
                            // original string.
                            raw.setExerciseDetail(FormTransformation.splitStringToArray(data.getExercisedetail(), ","));
                            raw.setExerciseDetailToString(data.getExercisedetail());
                            raw.setNote(data.getNote());
                            raw.setCommand(data.getCommand());
                            raw.setFwVersion(data.getFw_version());
                            raw.setAppVersion(data.getApp_version());
                            raw.setUploadAsus(true);
                            dailyDataRepository.insertRawExerciseEntity(raw);
                            downloadSerialNumberMap.put(data.getDevice_id(), data.getModel_id());
                        }
                    }
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_ECG_PPG));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadRawSleep() {
        Log.d(TAG, "downloadRawSleep");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadSleepSummaryData(cusId, ticket,
                startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawSleepResponse eventResponse = gson.fromJson(response, GsonRawSleepResponse.class);
                    // A failed or non-OK response inserts nothing and skips the previous-day
                    // check, but the chain still moves on to historic.
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<SleepSummaryRawData> dataList = eventResponse.getData();
                        for (SleepSummaryRawData data : dataList) {
                            Log.d(TAG, "start = " + data.getStart_time() + " device id = " + data.getDevice_id() + " time zone = " + data.getTimezone());
                            RawSleepEntity raw = new RawSleepEntity();
                            raw.setModelId(data.getModel_id());
                            raw.setDisplayName(data.getDisplay_name());
                            raw.setDeviceId(data.getDevice_id());
                            // to database
                            raw.setStartTime(FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone()));
                            raw.setEndTime(FormTransformation.getMillisTime(data.getEnd_time(), data.getTimezone()));
                            raw.setTimezone(data.getTimezone());
                            raw.setValue(data.getValue());
                            raw.setNote(data.getNote());
                            raw.setCommand(data.getCommand());
                            raw.setFwVersion(data.getFw_version());
                            raw.setAppVersion(data.getApp_version());
                            raw.setUploadAsus(true);
                            dailyDataRepository.insertRawSleepEntity(raw);
                            downloadSerialNumberMap.put(data.getDevice_id(), data.getModel_id());
                            // A sleep record whose start and end fall on different local midnights
                            // crosses a day boundary. In that case the historic step also fetches
                            // the day before.
                            if (CalendarUtils.INSTANCE.getMidnightTime(raw.getStartTime()) != CalendarUtils.INSTANCE.getMidnightTime(raw.getEndTime())) {
                                isNeedDownloadYesterday = true;
                            }
                        }
                    }
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_HISTORY));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadECGPPG() {
        Log.d(TAG, "downloadECGPPG");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadEcgPpgData(cusId, ticket,
                startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    ArrayList<GsonRawData> gsonRawDataList = new ArrayList<>();
                    GsonECGPPGResponse eventResponse = gson.fromJson(response, GsonECGPPGResponse.class);
                    // This response type reads its status through getStatus_code, unlike the other
                    // categories.
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatus_code().equals("OK")) {
                        gsonRawDataList.addAll(eventResponse.getData());
                    }
                    GsonToRawDataECGPPG gsonToRawDataECGPPG = new GsonToRawDataECGPPG();
                    // executeSaveToDb is called even when the response failed. In that case it
                    // gets an empty list.
                    gsonToRawDataECGPPG.executeSaveToDb(mContext, gsonRawDataList);
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_KEY_IN_WEIGHT));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadWeight() {
        Log.d(TAG, "downloadWeight");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadKeyInData(cusId, ticket,
                CloudDataType.WEIGHT, startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawHistoricResponse eventResponse = gson.fromJson(response, GsonRawHistoricResponse.class);
                    // Key-in weight records come through the historic response shape, with the
                    // values packed into one comma-separated string.
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<HistoricData> dataList = eventResponse.getData();
                        for (HistoricData data : dataList) {
                            HandwritingData handwritingData = new HandwritingData();
                            long utcTime = FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone());
                            handwritingData.setTime(utcTime);
                            handwritingData.setDeviceID(data.getDevice_id());
                            handwritingData.setDeviceType(0);
                            handwritingData.setType(HandwritingType.WEIGHT.ordinal());
                            // Only values with exactly three comma-separated parts are stored; any
                            // other count skips the record without an error. The same record time
                            // is passed twice as a string.
                            String[] value = data.getValue().split(",");
                            if (value.length == 3) {
                                handwritingData.setData(JsonWeight.createJson(value[0], value[1], value[2], String.valueOf(utcTime), String.valueOf(utcTime), data.getNote()));
                                handwritingData.setUploadAsus(true);
                                handwritingRepository.insertHandwritingData(handwritingData);
                            }
                        }
                    }
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_KEY_IN_BP));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadBP() {
        Log.d(TAG, "downloadBP");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadKeyInData(cusId, ticket,
                CloudDataType.BLOOD_PRESSURE, startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawHistoricResponse eventResponse = gson.fromJson(response, GsonRawHistoricResponse.class);
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<HistoricData> dataList = eventResponse.getData();
                        for (HistoricData data : dataList) {
                            HandwritingData handwritingData = new HandwritingData();
                            long utcTime = FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone());
                            handwritingData.setTime(utcTime);
                            handwritingData.setDeviceID(data.getDevice_id());
                            handwritingData.setDeviceType(0);
                            handwritingData.setType(HandwritingType.BLOOD_PRESSURE.ordinal());
                            String[] value = data.getValue().split(",");
                            // Blood pressure uses the same three-part rule as weight, with its own
                            // JSON builder and handwriting type.
                            if (value.length == 3) {
                                handwritingData.setData(JsonBloodPressure.createJson(value[0], value[1], value[2], String.valueOf(utcTime), String.valueOf(utcTime), data.getNote()));
                                handwritingData.setUploadAsus(true);
                                handwritingRepository.insertHandwritingData(handwritingData);
                            }
                        }
                    }
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_KEY_IN_BG));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadBG() {
        Log.d(TAG, "downloadBG");
        String startTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime) : FormTransformation.getCloudDateFormat(currentDownloadTime, "UTC");
        String endTime = UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") ? BaseCloudTaskWork.SDF_TIME.format(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1) : FormTransformation.getCloudDateFormat(currentDownloadTime + BaseCloudTaskWork.DAY_TIME_IN_MILLIS - 1, "UTC");
        cloudConnector.downloadKeyInData(cusId, ticket,
                CloudDataType.GLUCOSE, startTime, endTime,
                false, (httpStatus, response) -> {
                    Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                    GsonRawHistoricResponse eventResponse = gson.fromJson(response, GsonRawHistoricResponse.class);
                    if (CommonFunction.isNormalNetworkStatus(httpStatus) && eventResponse != null && eventResponse.getStatusCode().equals("OK")) {
                        List<HistoricData> dataList = eventResponse.getData();
                        for (HistoricData data : dataList) {
                            HandwritingData handwritingData = new HandwritingData();
                            long utcTime = FormTransformation.getMillisTime(data.getStart_time(), data.getTimezone());
                            handwritingData.setTime(utcTime);
                            handwritingData.setDeviceID(data.getDevice_id());
                            handwritingData.setDeviceType(0);
                            handwritingData.setType(HandwritingType.BLOOD_GLUCOSE.ordinal());
                            String[] value = data.getValue().split(",");
                            // Glucose needs exactly two parts. The second part is passed after the
                            // two time strings, not next to the first value.
                            if (value.length == 2) {
                                handwritingData.setData(JsonBloodGlucose.createJson(value[0], String.valueOf(utcTime), String.valueOf(utcTime), value[1], data.getNote()));
                                handwritingData.setUploadAsus(true);
                                handwritingRepository.insertHandwritingData(handwritingData);
                            }
                        }
                    }
                    CloudEvent cloudEvent = new CloudEvent();
                    cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_DOWNLOAD_WOMANHEALTH));
                    EventBus.getDefault().post(cloudEvent);
                    return Unit.INSTANCE;
                });
    }

    private void downloadWomanHealth() {
        Log.d(TAG, "downloadWomanHealth: ");
        // A separate connector is used here, and the user id and ticket are read from UserConfigs
        // again rather than taken from the cached fields.
        CloudApiConnector cloudApiConnector = new CloudApiConnector();
        cloudApiConnector.hcDownloadWomanHealth(
                UserConfigs.getInstance().getUserCudId(),
                UserConfigs.getInstance().getUserTicket(),
                (httpStatus, response) -> {
                    try {
                        Log.d(TAG, "downloadWomanHealth httpStatus = " + httpStatus + " onResponse = " + response);
                        if (CommonFunction.isNormalNetworkStatus(httpStatus) && response != null) {
                            JSONObject obj = new JSONObject(response);
                            // The status comparison ignores case here, unlike the other
                            // categories' equals("OK").
                            if ("OK".equalsIgnoreCase(obj.getString("status_code"))) {
                                int menstrualPeriod = obj.getInt("menstrual_period"); // day
                                int menstrualCycle = obj.getInt("menstrual_cycle"); // day
                                // The server value is in seconds. Multiplying by 1000L makes the
                                // product a long, so the conversion to millis cannot overflow int.
                                long lastMenstrualPeriodLong = obj.getInt("last_menstrual_period") * 1000L;
                                Calendar lastMenstrualPeriodDate = Calendar.getInstance();
                                lastMenstrualPeriodDate.setTimeInMillis(lastMenstrualPeriodLong);
                                int year = lastMenstrualPeriodDate.get(Calendar.YEAR);
                                int month = lastMenstrualPeriodDate.get(Calendar.MONTH);
                                int day = lastMenstrualPeriodDate.get(Calendar.DAY_OF_MONTH);
                                // Stored as zero-padded year/month/day with a one-based month.
                                // calculateNextPhysiologicalTime parses this exact layout and
                                // subtracts 1 from the month again.
                                String lastMenstrualPeriod = String.format(Locale.getDefault(), "%04d/%02d/%02d", year, month + 1, day);
                                List<WomanSettingsEntity> womanSettingsEntityList = new ArrayList<>();
                                // Only the period length, the cycle length and the last-period
                                // date come from the response. The other constructor arguments are
                                // fixed strings.
                                womanSettingsEntityList.add(new WomanSettingsEntity(1, "- -", String.valueOf(menstrualPeriod),
                                        String.valueOf(menstrualCycle), lastMenstrualPeriod, "0", "- -",
                                        "0", "- -", "0", "- -", "9:00"));
                                // Settings are inserted, and the next-period value computed,
                                // before the date list is read. So if reading the list throws, the
                                // settings stay stored but no track rows are written.
                                healthDataRepository.insertWomanSettingsEntity(womanSettingsEntityList, 1);
                                calculateNextPhysiologicalTime(womanSettingsEntityList);
                                JSONArray dateListArray = obj.getJSONArray("menstrual_date_list");
                                Calendar menstrualCalendar = Calendar.getInstance();
                                List<WomanTrackEntity> womanTrackEntityList = new ArrayList<>();
                                if (dateListArray != null) {
                                    int arrayLength = dateListArray.length();
                                    for (int dateIndex = 0; dateIndex < arrayLength; dateIndex++) {
                                        long dateTimeMillis = dateListArray.getLong(dateIndex) * 1000L;
                                        menstrualCalendar.setTimeInMillis(dateTimeMillis);
                                        // Packs the local date into a yyyymmdd integer: year ×
                                        // 10000 + month × 100 + day, so month 3 and day 7 add 307.
                                        int accurateDate = menstrualCalendar.get(Calendar.YEAR) * 10000 + (menstrualCalendar.get(Calendar.MONTH) + 1) * 100 + menstrualCalendar.get(Calendar.DAY_OF_MONTH);
                                        womanTrackEntityList.add(new WomanTrackEntity("1", String.valueOf(accurateDate)));
                                    }
                                }
                                healthDataRepository.insertWomanTrackEntity(womanTrackEntityList, "1");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "downloadWomanHealth onResponse: e = " + e);
                    }
                    return Unit.INSTANCE;
                }
        );
        // This is posted as soon as the request is issued, not from its callback, so the next
        // day's download can start before the woman-health response is handled.
        CloudEvent cloudEvent = new CloudEvent();
        cloudEvent.setCommandResult(new CloudEventResult(CloudEventMessage.CLOUD_START_DOWNLOAD));
        EventBus.getDefault().post(cloudEvent);
    }

    /**
     * Sets the static WomanTrackActivity.mNextPhysiologicalTime. Inside the period it holds the
     * current day of the period; otherwise it holds the days left until the next cycle start.
     */
    private void calculateNextPhysiologicalTime(List<WomanSettingsEntity> womanSettingsEntityList) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() also zeroes the milliseconds, which set(...) alone would leave at the current
        // value. That keeps both midnights exact, so their difference counts whole days.
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        long currentTime = calendar.getTimeInMillis();

        // Expects the "yyyy/MM/dd" string built in downloadWomanHealth. Any other layout fails in
        // split or parseInt.
        String yearMonthDay[] = womanSettingsEntityList.get(0).lastPhysiologicalTime.split("/");
        int lastInputYear = Integer.parseInt(yearMonthDay[0]);
        int lastInputMonth = Integer.parseInt(yearMonthDay[1]);
        int lastInputDay = Integer.parseInt(yearMonthDay[2]);
        calendar.clear();
        calendar.set(lastInputYear, lastInputMonth - 1, lastInputDay, 0, 0, 0);
        long lastPhysiologicalTime = calendar.getTimeInMillis();
        // Rounding to the nearest whole day absorbs a daylight saving shift of an hour.
        long betweeDay = Math.round((currentTime - lastPhysiologicalTime) / 86400000.0);
        Log.d(TAG, "calculateNextPhysiologicalTime: betweeDay = " + betweeDay);

        //計算目前經期天數
        int physiologicalDays = Integer.parseInt(womanSettingsEntityList.get(0).physiologicalDays);
        // With a cycle of zero, the remainder below throws ArithmeticException.
        int physiologicalCycle = Integer.parseInt(womanSettingsEntityList.get(0).physiologicalCycle);
        // With a period of 5 days, a last start 3 days ago gives betweeDay 3, which is within
        // 0..4, so the value is 4 (the fourth day). A last start 10 days ago with a 28-day cycle
        // gives 28 - (10 % 28) = 18.
        if (betweeDay >= 0 && betweeDay <= physiologicalDays - 1) {
            WomanTrackActivity.mNextPhysiologicalTime = String.valueOf(betweeDay + 1);
        } else {
            WomanTrackActivity.mNextPhysiologicalTime = String.valueOf(physiologicalCycle - (betweeDay % physiologicalCycle));
        }
    }

    @Override
    public void onCancelled() {
        // The inner work is marked cancelled before its own onCancelled runs.
        if (mCurrentWork != null) {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }
        unregisterEvent();
        // After cancellation no further events reach this instance, so any callbacks still in
        // flight post events that no longer trigger the next step.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
        } else if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                case CLOUD_START_DOWNLOAD: {
                    startDownload();
                    break;
                }
                case CLOUD_DOWNLOAD_SLEEP: {
                    downloadRawSleep();
                    break;
                }
                case CLOUD_DOWNLOAD_HISTORY: {
                    downloadRawHistory();
                    break;
                }
                case CLOUD_DOWNLOAD_EXERCISE: {
                    downloadRawExercise();
                    break;
                }
                case CLOUD_DOWNLOAD_ECG_PPG: {
                    downloadECGPPG();
                    break;
                }
                case CLOUD_DOWNLOAD_KEY_IN_WEIGHT: {
                    downloadWeight();
                    break;
                }
                case CLOUD_DOWNLOAD_KEY_IN_BP: {
                    downloadBP();
                    break;
                }
                case CLOUD_DOWNLOAD_KEY_IN_BG: {
                    downloadBG();
                    break;
                }
                case CLOUD_DOWNLOAD_WOMANHEALTH: {
                    downloadWomanHealth();
                    break;
                }
                case CLOUD_DOWNLOAD_FINISH: {
                    // The only normal end of a run: the mask is hidden and the instance is
                    // unregistered, so later CloudEvents from other sources are not handled here.
                    hideProgressMask();
                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sends a DB-cache task for one device and one day to BleService's GATT command handler, with
     * the previous-day historic rows attached.
     */
    public void runCacheDataIntentService(String serialNumberIn, String modelIdIn, long millisTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millisTime);
        // Only start times whose local hour is 0 are sent. A time with hour 13, for example,
        // returns here and queues nothing.
        if (cal.get(Calendar.HOUR_OF_DAY) != 0) {
            return;
        }
        try {
            // getGattCommandHandler throws UninitializedPropertyAccessException while the handler
            // is not yet set up. The catch below turns that into a warning, and nothing is sent.
            Message msg = BleService.getGattCommandHandler().obtainMessage();
            msg.obj = BleService.TaskId.TASK_DB_CACHE;
            Bundle bundle = new Bundle();
            bundle.putString("dataType", "all");
            bundle.putString("serialNumber", serialNumberIn);
            bundle.putString("modelId", modelIdIn);
            bundle.putLong("queryMillisTime", millisTime);
            // Both flags are sent as true on every call from this class.
            bundle.putBoolean("isNeedRefresh", true);
            bundle.putBoolean("isFromCloud", true);
            // This can be null if no previous-day fetch has succeeded for this day.
            bundle.putParcelableArrayList("yesterdayHistoric", yesterdayRawHistoricList);
            msg.setData(bundle);
            msg.arg1 = 0;
            BleService.getGattCommandHandler().sendMessage(msg);
        } catch (UninitializedPropertyAccessException e) {
            Log.w(TAG, "lateinit property mGattCommandHandler has not been initialized");
        }
    }
}
