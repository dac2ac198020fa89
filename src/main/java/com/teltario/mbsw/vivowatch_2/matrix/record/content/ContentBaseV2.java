/*
 * Abstract pager fragment for one day of the record page, reading its page position and shown day
 * from arguments and listing that pair in ContentDate while the fragment lives. onCreateView
 * inflates the subclass layout, builds the date formats and resets the download flags, then hands
 * off to the subclass list and view hooks, while onResume asks the subclass to reload its data.
 * When the page becomes visible, it starts a cloud download for the days in downloadTimeList,
 * either as a general sync task or as handwriting records of one kind stored through
 * HandwritingRepository. isNeedDownload must be set and downloadTimeList filled, typically through
 * setDownloadCalendar, before that moment, and isAlreadyDownload stops a second download once one
 * has finished.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.CloudDataType;
import com.teltario.healthConnect.dataParser.HistoricData;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawHistoricResponse;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.BaseCloudTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudSelectDateSyncTaskWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;

/**
 * This is base fragment of record page.
 * 此 abstract class 為 Record page 用的 fragment。
 */
public abstract class ContentBaseV2 extends AbundantPagerFragment {
    /**
     * Log tag built from the shared header plus this class name, so every subclass logs under the
     * same base tag.
     */
    private static final String TAG = Tag.Companion.getHEADER() + ContentBaseV2.class.getSimpleName();

    /**
     * Argument keys read by setPosAndDay: an int pager position and a long epoch-millisecond time
     * for the shown day.
     */
    public static final String PARAMETER_POS = "position";
    public static final String PARAMETER_TIME = "timeInMillis";

    /**
     * Pager position and shown day, both taken from the arguments; without arguments they keep 0
     * and null.
     */
    protected int position = 0;
    protected Context mainContext;
    protected Calendar showDay = null;
    protected View rootView = null;
    private String masterKeyDate = "";

    /**
     * Download gates: isNeedDownload must be true and isAlreadyDownload false for either download
     * method to proceed; onCreateView resets both to false each time the view is built.
     */
    protected boolean isAlreadyDownload = false;
    protected boolean isNeedDownload = false;
    /**
     * Set from the visibility hint and only written to the log lines.
     */
    private boolean isVisibleFragment = false;

    /**
     * When isHandwriting is true, a visible page downloads records of handwritingType (BP, BG or
     * WEIGHT) instead of running the general sync; DEFAULT matches no download case, so nothing is
     * fetched.
     */
    protected boolean isHandwriting = false;
    protected int handwritingType = DEFAULT;
    protected static final int BP = 0;
    protected static final int BG = 1;
    protected static final int WEIGHT = 2;
    protected static final int DEFAULT = -1;

    /**
     * Date formats for detail titles, created in onCreateView with the device locale: "MM/dd"
     * turns month 3 day 5 into "03/05", and the other two give a full month name with a four-digit
     * year, or the year alone.
     */
    protected SimpleDateFormat detailTitleFormat;
    protected SimpleDateFormat detailTitleFormatMonthly;
    protected SimpleDateFormat detailTitleFormatYearly;

    protected UserConfigs userConfigs;

    /**
     * Epoch-millisecond times, one per day to fetch; downloadDataFromCloud(int) turns each into a
     * one-day request window.
     */
    protected ArrayList<Long> downloadTimeList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Position and day must be read before they are registered in ContentDate, or the default
        // 0 and null would be listed.
        setPosAndDay(getArguments());

        Log.d(TAG, "onCreate position = " + position + " showDay = " + showDay);

        // Set position's day into static after creating fragment.
        ContentDate.addContentDayInfo(position, showDay);
    }

    /**
     * The layout is inflated first so the list and view hooks receive the root; the formats and
     * config are set before initView so subclass setup can already use them.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = setLayoutFile(inflater, container, savedInstanceState);
        mainContext = getActivity();

        detailTitleFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        detailTitleFormatMonthly = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        detailTitleFormatYearly = new SimpleDateFormat("yyyy", Locale.getDefault());

        userConfigs = UserConfigs.getInstance();

        isAlreadyDownload = false;
        isNeedDownload = false;

        initialListView(rootView);

        initView();

        return rootView;
    }

    /**
     * Reloads on every resume, so data stored while the page was away appears when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDataAndUpdateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy fragment position: " + position);
        // Removes the entry by the same position onCreate registered, keeping ContentDate in step
        // with the live fragments.
        ContentDate.removeContentDayInfo(position);
    }

    /**
     * A missing bundle only logs an error: position stays 0 and showDay stays null.
     */
    private void setPosAndDay(Bundle arguments) {
        Log.d(TAG, "setPosAndDay");
        if (arguments != null) {
            position = arguments.getInt(PARAMETER_POS);
            showDay = Calendar.getInstance();
            showDay.setTimeInMillis(arguments.getLong(PARAMETER_TIME));
        } else
            Log.e(TAG, "Initial parameter error: arguments is null");
    }

    private void initialListView(View rootView) {
        setListView(rootView);
    }

    /**
     * Get master date for each hour, for timestamp check using
     *
     * @param i the hour of the day
     */
    public String getKeyByHour(int i) {
        // Joins masterKeyDate, a space and the zero-padded hour, so hour 7 yields masterKeyDate
        // followed by " 07:00"; the two-argument form pads the minute too, so 7 and 5 give "
        // 07:05".
        return String.format(Locale.getDefault(), "%s %02d:00", masterKeyDate, i);
    }

    /**
     * Get master date for each hour, for timestamp check using
     *
     * @param i  the hour of the day
     * @param j the minute of the hour
     */
    public String getKeyByHour(int i, int j) {
        return String.format(Locale.getDefault(), "%s %02d:%02d", masterKeyDate, i, j);
    }

    /**
     * Delegates unchanged to RecordParameter.isAbnormal.
     */
    protected boolean isAbnormal(double value, int key, String... type) {
        return RecordParameter.isAbnormal(value, key, type);
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * to it are seen by the next download.
     */
    protected void setDownloadCalendar(ArrayList<Long> list) {
        Log.d(TAG, "setDownloadCalendar calendars size = " + list.size());
        downloadTimeList = list;
    }

    //取得每日的日期標籤，如果日期與前一個標籤位於同一個月份，則只顯示日期
    protected String[] getTimeStrings(long from_millis_time, int numberX, int box_interval) {
        // Only negative intervals are replaced by 1; callers must not pass zero, since the modulo
        // below would then throw ArithmeticException.
        if (box_interval < 0)
            box_interval = 1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from_millis_time);
        String labels[] = new String[numberX + 2];

        labels[0] = "";
        labels[numberX + 1] = "";

        // Starts at -1 so the first labelled day always shows its month; it is updated only on
        // labelled days, so month changes on unlabelled days are caught at the next label.
        int last_month = -1;
        for (int i = 1; i <= numberX; i++) {
            if (i % box_interval == 0 || 1 == i || numberX == i) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);

                if (month != last_month) {
                    last_month = month;
                    labels[i] = String.format(Locale.getDefault(), "%d/%d", month, day);
                } else {
                    labels[i] = String.format(Locale.getDefault(), "%d", day);
                }
            } else {
                labels[i] = "";
            }

            // Advances one day on every pass, labelled or not, so index i always maps to start
            // plus i - 1 days.
            calendar.add(Calendar.DATE, 1);
        }

        return labels;
    }

    /**
     * General sync for all listed days, which returns early while a BLE sync runs, without
     * network, activity or login, or when the list is empty. A blank user id also clears the login
     * flag. The work is queued on SerialTaskManager, and its onPostExecute sets isAlreadyDownload
     * so the page does not download again.
     */
    protected void downloadDataFromCloud() {
        Log.d(TAG, "downloadDataFromCloud isVisibleFragment = " + isVisibleFragment +
                " isNeedDownload = " + isNeedDownload + " isAlreadyDownload = " + isAlreadyDownload + " position = " + position);

        if (BleStatus.getInstance().isBleSyncing())
            return;

        if (!isNeedDownload || isAlreadyDownload) {
            return;
        }

        if (!CommonFunction.checkNetwork(mainContext))
            return;

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "[downloadDataFromCloud] getActivity is null");
            return;
        }

        if (!userConfigs.getAppIsLogin()) {
            return;
        }

        String userCudId = userConfigs.getUserCudId();
        if (userCudId.equals("")) {
            userConfigs.setAppIsLogin(false);
            return;
        }

        if (downloadTimeList.size() < 1) {
            Log.e(TAG, "[downloadDataFromCloud] downloadTimeList size < 1");
            return;
        }

        final CloudSelectDateSyncTaskWork cloudSyncTaskWork = new CloudSelectDateSyncTaskWork(activity) {
            @Override
            public void onPostExecute(Object aVoid) {
                ContentBaseV2.this.isAlreadyDownload = true;
            }
        };
        cloudSyncTaskWork.setParam(userCudId, downloadTimeList);
        SerialTaskManager.getInstance().execute(cloudSyncTaskWork);
    }

    /**
     * Downloads key-in records of one type, one cloud request per listed day, with the same gates
     * as the general sync except that a running BLE sync does not block it. Each day's reply is
     * parsed and its records inserted through a new HandwritingRepository.
     */
    protected void downloadDataFromCloud(int type) {
        Log.d(TAG, "downloadDataFromCloud isNeedDownload = " + isNeedDownload + " isAlreadyDownload = " + isAlreadyDownload +
                " isVisibleFragment = " + isVisibleFragment + " type = " + type + " position = " + position);
        if (!isNeedDownload || isAlreadyDownload) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "[downloadDataFromCloud] getActivity is null");
            return;
        }

        if (!CommonFunction.checkNetwork(mainContext))
            return;

        final UserConfigs configs = UserConfigs.getInstance();

        if (!configs.getAppIsLogin())
            return;

        String userCudId = configs.getUserCudId();
        if (userCudId.equals("")) {
            configs.setAppIsLogin(false);
            return;
        }

        if (downloadTimeList.size() < 1) {
            Log.e(TAG, "[downloadDataFromCloud] calendars size < 1");
            return;
        }

        Log.d(TAG, "calendars.size() = " + downloadTimeList.size());

        Calendar calendar = Calendar.getInstance();
        // One Gson instance, declared final so every day's callback can capture and reuse it.
        final Gson gson = new Gson();
        String datetimeStart;
        String datetimeEnd;

        for (final long timeMillis : downloadTimeList) {
            // Builds the end of the window: plus one day minus one second, so a time at 00:00:00
            // gives 23:59:59 of the same day, and the request covers that day.
            calendar.clear();
            calendar.setTimeInMillis(timeMillis);
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.SECOND, -1);

            final HandwritingRepository repository = new HandwritingRepository(activity);

            final CloudApiConnector cloudApiConnector = new CloudApiConnector();

            switch (type) {
                case BP:
                    datetimeStart = BaseCloudTaskWork.SDF_TIME.format(timeMillis);
                    datetimeEnd = BaseCloudTaskWork.SDF_TIME.format(calendar.getTime());

                    // The callback is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE. The final false argument is passed as is to
                    // downloadKeyInData.
                    cloudApiConnector.downloadKeyInData(userConfigs.getUserCudId(), userConfigs.getUserTicket(), CloudDataType.BLOOD_PRESSURE,
                            datetimeStart, datetimeEnd, false, (httpStatus, response) -> {
                                Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                                GsonRawHistoricResponse gsonRawHistoricResponse = gson.fromJson(response, GsonRawHistoricResponse.class);

                                // Records are stored only for a parsed reply whose status code is
                                // "OK"; otherwise this day adds nothing but still runs the
                                // last-day check below.
                                if (gsonRawHistoricResponse != null && "OK".equals(gsonRawHistoricResponse.getStatusCode())) {
                                    for (HistoricData historicData : gsonRawHistoricResponse.getData()) {
                                        HandwritingData data = new HandwritingData();
                                        long time = FormTransformation.getMillisTime(historicData.getStart_time(), historicData.getTimezone());
                                        data.setTime(time);
                                        data.setDeviceID(historicData.getDevice_id());
                                        data.setDeviceType(0);
                                        data.setType(HandwritingType.BLOOD_PRESSURE.ordinal());

                                        // Blood pressure values must split into exactly three
                                        // comma-separated parts, for example "120,80,70"; any
                                        // other count skips the record. The record time is passed
                                        // as both time arguments of createJson.
                                        String[] values = historicData.getValue().split(",");

                                        if (values.length != 3)
                                            continue;

                                        data.setData(JsonBloodPressure.createJson(values[0], values[1], values[2],
                                                String.valueOf(time), String.valueOf(time), historicData.getNote()));

                                        data.setUploadAsus(true);
                                        repository.insertHandwritingData(data);
                                    }
                                }

                                // Only the callback for the last listed time sets
                                // isAlreadyDownload and reloads the view; earlier days just insert
                                // their records.
                                if (timeMillis == downloadTimeList.get(downloadTimeList.size() - 1)) {
                                    isAlreadyDownload = true;
                                    loadDataAndUpdateView();
                                }

                                return Unit.INSTANCE;
                            });
                    break;
                case BG:
                    datetimeStart = BaseCloudTaskWork.SDF_TIME.format(timeMillis);
                    datetimeEnd = BaseCloudTaskWork.SDF_TIME.format(calendar.getTime());

                    cloudApiConnector.downloadKeyInData(userConfigs.getUserCudId(), userConfigs.getUserTicket(), CloudDataType.GLUCOSE,
                            datetimeStart, datetimeEnd, false, (httpStatus, response) -> {
                                Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                                GsonRawHistoricResponse gsonRawHistoricResponse = gson.fromJson(response, GsonRawHistoricResponse.class);

                                if (gsonRawHistoricResponse != null && "OK".equals(gsonRawHistoricResponse.getStatusCode())) {
                                    for (HistoricData historicData : gsonRawHistoricResponse.getData()) {
                                        HandwritingData data = new HandwritingData();
                                        long time = FormTransformation.getMillisTime(historicData.getStart_time(), historicData.getTimezone());
                                        data.setTime(time);
                                        data.setDeviceID(historicData.getDevice_id());
                                        data.setDeviceType(0);
                                        data.setType(HandwritingType.BLOOD_GLUCOSE.ordinal());

                                        // Glucose values need exactly two parts: the first is the
                                        // first argument of createJson, and the second follows the
                                        // two time strings.
                                        String[] values = historicData.getValue().split(",");

                                        if (values.length != 2)
                                            continue;

                                        data.setData(JsonBloodGlucose.createJson(values[0], String.valueOf(time),
                                                String.valueOf(time), values[1], historicData.getNote()));

                                        data.setUploadAsus(true);
                                        repository.insertHandwritingData(data);
                                    }
                                }

                                if (timeMillis == downloadTimeList.get(downloadTimeList.size() - 1)) {
                                    isAlreadyDownload = true;
                                    loadDataAndUpdateView();
                                }

                                return Unit.INSTANCE;
                            });
                    break;
                case WEIGHT:
                    datetimeStart = BaseCloudTaskWork.SDF_TIME.format(timeMillis);
                    datetimeEnd = BaseCloudTaskWork.SDF_TIME.format(calendar.getTime());
                    cloudApiConnector.downloadKeyInData(userConfigs.getUserCudId(), userConfigs.getUserTicket(), CloudDataType.WEIGHT,
                            datetimeStart, datetimeEnd, false, (httpStatus, response) -> {
                                Log.d(TAG, "httpStatus = " + httpStatus + " response = " + response);
                                GsonRawHistoricResponse gsonRawHistoricResponse = gson.fromJson(response, GsonRawHistoricResponse.class);

                                if (gsonRawHistoricResponse != null && "OK".equals(gsonRawHistoricResponse.getStatusCode())) {
                                    for (HistoricData historicData : gsonRawHistoricResponse.getData()) {
                                        HandwritingData data = new HandwritingData();
                                        long time = FormTransformation.getMillisTime(historicData.getStart_time(), historicData.getTimezone());
                                        data.setTime(time);
                                        data.setDeviceID(historicData.getDevice_id());
                                        data.setDeviceType(0);
                                        data.setType(HandwritingType.WEIGHT.ordinal());

                                        // Weight values need exactly three parts, passed in order
                                        // like the blood pressure case.
                                        String[] values = historicData.getValue().split(",");

                                        if (values.length != 3)
                                            continue;

                                        data.setData(JsonWeight.createJson(values[0], values[1], values[2],
                                                String.valueOf(time), String.valueOf(time), historicData.getNote()));

                                        data.setUploadAsus(true);
                                        repository.insertHandwritingData(data);
                                    }
                                }

                                if (timeMillis == downloadTimeList.get(downloadTimeList.size() - 1)) {
                                    isAlreadyDownload = true;
                                    loadDataAndUpdateView();
                                }

                                return Unit.INSTANCE;
                            });
                    break;
            }
        }
    }

    /**
     * Each time the page becomes visible it tries a download, typed when isHandwriting is true and
     * general otherwise; the gates inside make repeat calls return early once a download has
     * finished.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (getUserVisibleHint()) {
            isVisibleFragment = true;
            if (isHandwriting) {
                downloadDataFromCloud(handwritingType);
            } else {
                downloadDataFromCloud();
            }
        } else {
            isVisibleFragment = false;
        }
    }

    /**
     * Called from onCreateView with the inflated root, before initView.
     */
    public abstract void setListView(View rootView);

    protected abstract void initView();

    /**
     * Must return the root view; its result is passed to setListView and returned from
     * onCreateView.
     */
    public abstract View setLayoutFile(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called on every resume and after the last day of a typed download finishes.
     */
    protected abstract void loadDataAndUpdateView();
}
