/*
 * Computes per-day health summaries for a watch, stores them as cached rows, and serves cached
 * "history" and "sleep" rows back through the repository's LiveData. insertSummaryData first
 * resolves the day's midnight, using the time zone recorded for that day's sync when there is one.
 * It then reads raw historic records and parses them either as hourly blocks or as one day record,
 * and passes the parsed day to insertToCacheTable. insertToCacheTable appends to the shared
 * mCacheDataList and asks mSummaryRepository to insert that list and re-query a seven-day window.
 * The static flagPrimaryDeviceIsNull switches the cache queries between all devices and the paired
 * watch's serial number. Several methods change the Calendar they are given, so a caller that
 * reuses one should pass a copy.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.healthConnect.dataParser.HistoricDataParser;
import com.teltario.healthConnect.dataParser.dataFormatter.BloodPressureData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricDataBuilder;
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData;
import com.teltario.healthConnect.dataParser.dataFormatter.HeartRateData;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Extends AndroidViewModel so the Application is available for building the repository in the
 * constructor; the repository and the pending cache list live as long as the view model.
 */
public class SummaryNewViewModel extends AndroidViewModel {
    private static final String TAG = Tag.Companion.getHEADER() + SummaryNewViewModel.class.getSimpleName();

    /**
     * Used for every cache write and for the cache queries whose rows reach getSummaryData's
     * LiveData; the raw-table reads create their own DailyDataRepository objects instead.
     */
    private DailyDataRepository mSummaryRepository;
    private Calendar mMidnightCurrentDayCalendar;

    /**
     * Static, so one value is shared by every instance. When true, the cache queries are not
     * filtered by device, and insertSummaryData takes the device id from the first raw record
     * found for the day. When false, the paired watch's serial number and model id from
     * UserConfigs are used.
     */
    public static Boolean flagPrimaryDeviceIsNull = false;
    /**
     * Entries waiting to be written: insertToCacheTable appends to this list and hands the whole
     * list to insertMultipleCacheDataAndQuery each time.
     */
    ArrayList<CacheDataEntity> mCacheDataList = new ArrayList<>();

    /**
     * Every query and insert made through this instance goes through this one repository object.
     */
    public SummaryNewViewModel(Application application) {
        super(application);
        mSummaryRepository = new DailyDataRepository(application);
    }

    /**
     * Builds and caches the summary for the day of inputCalendar. The calendar is changed in
     * place: getCurrentDayCalendar returns the same object reset to that day's midnight, so
     * afterwards inputCalendar and midnightCurrentDayTimeZoneCalendar are one object. Nothing is
     * written when no raw records match, and the load methods skip the current day.
     */
    public void insertSummaryData(Context context, Calendar inputCalendar) {
        Log.d(TAG, "insertSummaryData: ");
        Log.d(TAG, "insertSummaryData: year = " + inputCalendar.get(Calendar.YEAR)
                + " month = " + (inputCalendar.get(Calendar.MONTH) + 1) + " day = "
                + inputCalendar.get(Calendar.DAY_OF_MONTH));
        //        get time zone time
        Calendar midnightCurrentDayTimeZoneCalendar = getCurrentDayCalendar(inputCalendar);

        Log.d(TAG, "insertSummaryData: midnightCurrentDayTimeZoneCalendar = " + midnightCurrentDayTimeZoneCalendar.getTime());

        // A fresh repository for the raw-table reads below; the resulting writes still go through
        // mSummaryRepository inside insertToCacheTable.
        DailyDataRepository summaryData = new DailyDataRepository(context);

        long selectStartTime = midnightCurrentDayTimeZoneCalendar.getTimeInMillis();
        // One day in milliseconds is 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before
        // it is added to the long start. For midnight M the window runs from M to M + 86,400,000.
        long selectEndTime = selectStartTime + 24 * 60 * 60 * 1000;

        UserConfigs uc = UserConfigs.getInstance();
        String pairedWatchSerialNumber = uc.getPairedWatchSerialNumber();

        Log.d(TAG, "insertSummaryData: flagPrimaryDeviceIsNull = " + flagPrimaryDeviceIsNull + " uc.getPairedWatchSerialNumber() = " + uc.getPairedWatchSerialNumber());
        // With no primary device, the device is found from the data itself: any raw record in the
        // day window is taken, and the first one's model id and device id decide the path.
        if (flagPrimaryDeviceIsNull) {
            RawHistoric[] rawHistoricArray = summaryData.queryRawHistoricEntityByTime(selectStartTime, selectEndTime);

            if (rawHistoricArray != null && rawHistoricArray.length > 0) {
                // Records of model "HC-A05" are read as hourly blocks. Any other model id goes
                // down the day-record path and is tagged "HC-A04" in the cache.
                if (rawHistoricArray[0].getModelId().equals("HC-A05")) {
                    // inputCalendar is the same object as midnightCurrentDayTimeZoneCalendar here,
                    // so this passes the day's midnight millis, not the time the caller first
                    // passed.
                    RawHistoric[] rawHistoricHrArray = summaryData.queryRawHistoricHourEntityByDayTime(rawHistoricArray[0].getDeviceId(), inputCalendar.getTimeInMillis());
                    loadHourlyRawData(context, rawHistoricHrArray, rawHistoricArray[0].getDeviceId(), "HC-A05", inputCalendar);
                } else {
                    // Re-reads the day window restricted to the found device, because the first
                    // query was not filtered by device id.
                    RawHistoric[] rawHistoricByIdArray = summaryData.queryRawHistoricEntityByTimeAndId(rawHistoricArray[0].getDeviceId(), selectStartTime, selectEndTime);

                    if (rawHistoricByIdArray != null && rawHistoricByIdArray.length != 0) {
                        // The exercise range passed is one millisecond wide and starts at the
                        // day's midnight.
                        RawExercise[] rawExerciseArray = summaryData.queryRawExerciseEntityByTimeRange(rawHistoricArray[0].getDeviceId(), selectStartTime, selectStartTime + 1);
                        // Reached only with a non-empty array, which
                        // loadRawTableDataAndSaveToCacheTable needs because it reads the last
                        // element.
                        loadRawTableDataAndSaveToCacheTable(context, rawHistoricByIdArray, rawExerciseArray, rawHistoricArray[0].getDeviceId(), "HC-A04", inputCalendar);
                    }
                }
            }
        } else {
            // Paired-device path: the model id stored in UserConfigs chooses between hourly
            // parsing and day-record parsing.
            if (uc.getPairedWatchModelId().equals("HC-A05")) {
                RawHistoric[] rawHistoricHrArray = summaryData.queryRawHistoricHourEntityByDayTime(pairedWatchSerialNumber, midnightCurrentDayTimeZoneCalendar.getTimeInMillis());
                loadHourlyRawData(context, rawHistoricHrArray, pairedWatchSerialNumber, "HC-A05", midnightCurrentDayTimeZoneCalendar);
            } else {
                // First tries records stamped at exactly the day's midnight, using a
                // one-millisecond range; only when that finds nothing is the whole 24-hour window
                // queried.
                RawHistoric[] rawHistoricArray = summaryData.queryRawHistoricEntityByTimeAndId(pairedWatchSerialNumber,
                        selectStartTime, selectStartTime + 1);

                // A null result and an empty result both trigger the full-day fallback.
                if (rawHistoricArray == null || rawHistoricArray.length == 0) {
                    rawHistoricArray = summaryData.queryRawHistoricEntityByTimeAndId(pairedWatchSerialNumber,
                            midnightCurrentDayTimeZoneCalendar.getTimeInMillis(), midnightCurrentDayTimeZoneCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
                }

                if (rawHistoricArray != null && rawHistoricArray.length != 0) {
                    RawExercise[] rawExerciseArray = summaryData.queryRawExerciseEntityByTimeRange(pairedWatchSerialNumber, midnightCurrentDayTimeZoneCalendar.getTimeInMillis(), midnightCurrentDayTimeZoneCalendar.getTimeInMillis() + 1);
                    // Both the raw reads and the cache row use the midnight calendar, so the row's
                    // start is the day's midnight in the resolved zone.
                    loadRawTableDataAndSaveToCacheTable(context, rawHistoricArray, rawExerciseArray, pairedWatchSerialNumber, "HC-A04", midnightCurrentDayTimeZoneCalendar);
                }
            }
        }
    }

    /**
     * Starts a cache query for "history" and "sleep" rows over the seven days ending with
     * inputCalendar's day; the rows arrive through the repository, not a return value. As a side
     * effect, inputCalendar is moved back six days.
     */
    public void querySummaryData(Calendar inputCalendar) {
        Log.d(TAG, "querySummaryData: ");
        Log.d(TAG, "querySummaryData: year = " + inputCalendar.get(Calendar.YEAR)
                + " month = " + (inputCalendar.get(Calendar.MONTH) + 1) + " day = "
                + inputCalendar.get(Calendar.DAY_OF_MONTH));
        UserConfigs uc = UserConfigs.getInstance();
        String pairedWatchSerialNumber = uc.getPairedWatchSerialNumber();

        long sevenDayStartTime = 0;
        // The end is one day after the input time, and the calendar is then stepped back 7 - 1 = 6
        // days for the start. For input at midnight of day D, the window runs from D−6 00:00 to
        // D+1 00:00, which is seven whole days.
        long sevenDayEndTime = inputCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
        inputCalendar.add(Calendar.DAY_OF_MONTH, -(7 - 1));
        sevenDayStartTime = inputCalendar.getTimeInMillis();

        Log.d(TAG, "querySummaryData: flagPrimaryDeviceIsNull = " + flagPrimaryDeviceIsNull);
        // Without a primary device, rows of all devices are queried; otherwise only rows whose id
        // is the paired watch's serial number are queried.
        if (flagPrimaryDeviceIsNull) {
            mSummaryRepository.queryCacheDataByMoreTypeAndTimeRange("history", "sleep", sevenDayStartTime, sevenDayEndTime);
        } else {
            mSummaryRepository.queryCacheDataByMoreTypeAndTimeRangeAndId(pairedWatchSerialNumber, "history", "sleep", sevenDayStartTime, sevenDayEndTime);
        }
    }

    /**
     * Single-day counterpart of querySummaryData. The window starts at inputCalendar's time and
     * ends 86,400,000 ms later, and inputCalendar is left unchanged. The rows are delivered
     * through the returned LiveData rather than returned directly.
     */
    public MutableLiveData<CacheDataEntity[]> getSummaryData(Calendar inputCalendar) {
        Log.d(TAG, "getSummaryData: ");
        Log.d(TAG, "getSummaryData: year = " + inputCalendar.get(Calendar.YEAR)
                + " month = " + (inputCalendar.get(Calendar.MONTH) + 1) + " day = "
                + inputCalendar.get(Calendar.DAY_OF_MONTH));
        UserConfigs uc = UserConfigs.getInstance();
        String pairedWatchSerialNumber = uc.getPairedWatchSerialNumber();

        long cacheDataStartTime = 0;
        // If inputCalendar is not at midnight, the window is the 24 hours from that instant rather
        // than the calendar day.
        long cacheDataEndTime = inputCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
        cacheDataStartTime = inputCalendar.getTimeInMillis();

        Log.d(TAG, "getSummaryData: flagPrimaryDeviceIsNull = " + flagPrimaryDeviceIsNull);
        if (flagPrimaryDeviceIsNull) {
            mSummaryRepository.queryCacheDataByMoreTypeAndTimeRange("history", "sleep", cacheDataStartTime, cacheDataEndTime);
        } else {
            mSummaryRepository.queryCacheDataByMoreTypeAndTimeRangeAndId(pairedWatchSerialNumber, "history", "sleep", cacheDataStartTime, cacheDataEndTime);
        }
        return mSummaryRepository.getCacheDataEntity();
    }

    /**
     * Returns inputCalendar itself, reset to midnight of its own year, month and day. The date is
     * looked up in the sync-date table for the paired watch. If that record has a non-empty
     * time-zone id, the calendar is switched to that zone before midnight is set, so the same date
     * maps to a different instant. For example, a record with zone "UTC" gives midnight UTC.
     */
    private Calendar getCurrentDayCalendar(Calendar inputCalendar) {
        int year = inputCalendar.get(Calendar.YEAR);
        int month = inputCalendar.get(Calendar.MONTH);
        int day = inputCalendar.get(Calendar.DAY_OF_MONTH);
        int hh = 0;
        int mm = 0;
        int ss = 0;

        // Built in the device's default zone only to produce the date key; the year, month and day
        // fields were read in inputCalendar's own zone.
        Calendar midnightCurrentDayCalendar = Calendar.getInstance();
        midnightCurrentDayCalendar.clear();
        midnightCurrentDayCalendar.set(year, month, day, hh, mm, ss);

        // The "yyyyMMdd" pattern produces only digits, which Long.parseLong below turns into the
        // numeric key for the sync-date table.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String syncDate = dateFormat.format(midnightCurrentDayCalendar.getTime());

        Log.d(TAG, "syncDate = " + syncDate);

        UserConfigs uc = UserConfigs.getInstance();
        String pairedWatchSerialNumber = uc.getPairedWatchSerialNumber();

        DailyDataRepository summaryData = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // The lookup uses the paired watch's serial number even when flagPrimaryDeviceIsNull is
        // true.
        SyncDate02[] syncDate02 = summaryData.querySyncDateDataByTime(pairedWatchSerialNumber, Long.parseLong(syncDate));

        // Only the first matching record is used; a null or empty zone id falls through to the
        // else branch.
        if (syncDate02 != null && syncDate02.length > 0 && syncDate02[0].getTimeZone() != null && !syncDate02[0].getTimeZone().isEmpty()) {
            // clear() unsets every field, so after set the time of day is exactly 00:00:00.000.
            inputCalendar.clear();
            // TimeZone.getTimeZone returns GMT for an id it does not recognise.
            inputCalendar.setTimeZone(TimeZone.getTimeZone(syncDate02[0].getTimeZone()));
            inputCalendar.set(year, month, day, hh, mm, ss);

            Log.d(TAG, "time zone = " + syncDate02[0].getTimeZone() + " time = " + inputCalendar.getTimeInMillis());
        } else {
            // clear() leaves the calendar's time zone as it was, so in this branch midnight is
            // taken in whatever zone inputCalendar already had.
            inputCalendar.clear();
            inputCalendar.set(year, month, day, hh, mm, ss);
            Log.d(TAG, "time = " + inputCalendar.getTimeInMillis());
        }
        return inputCalendar;
    }

    /**
     * Gives midnight today in the device's default zone. It is used to decide whether a day is
     * today by comparing epoch millis.
     */
    private Calendar getTodayMidnightCalendar() {
        Calendar inputCalendar = Calendar.getInstance();

        int year = inputCalendar.get(Calendar.YEAR);
        int month = inputCalendar.get(Calendar.MONTH);
        int day = inputCalendar.get(Calendar.DAY_OF_MONTH);
        int hh = 0;
        int mm = 0;
        int ss = 0;

        // Clearing before set also zeroes the milliseconds, which the exact millisecond
        // comparisons against this value depend on.
        inputCalendar.clear();
        inputCalendar.set(year, month, day, hh, mm, ss);

        return inputCalendar;
    }

    /**
     * Parses hourly raw records into a day summary and caches it unless the day is today. Records
     * are fed to the builder in array order. A null array ends the method with nothing cached; an
     * empty array reaches the builder with no hourly data added.
     */
    private void loadHourlyRawData(Context context, RawHistoric[] rawHistoricHrArray, String deviceId, String modelId, Calendar dayCalendar) {
        Log.d(TAG, "loadHourlyRawData");
        DashboardData dashboardData = new DashboardData();

        Log.d(TAG, "loadHourlyRawData: rawHistoricArray = " + rawHistoricHrArray);
        if (rawHistoricHrArray == null) {
            return;
        }

        DailyHistoricDataBuilder dailyHistoricDataBuilder = new DailyHistoricDataBuilder();
        for (int i = 0; i < rawHistoricHrArray.length; i++) {
            dailyHistoricDataBuilder.addHourlyData(rawHistoricHrArray[i].getValue());
        }

        // The builder gets the zone offset in whole hours: the raw offset plus the calendar's
        // current DST offset, divided by 3,600,000 with integer division. UTC+8 gives 28,800,000 /
        // 3,600,000 = 8, and an offset of +5:30 gives 19,800,000 / 3,600,000 = 5.
        DailyHistoricData dailyHistoricData = dailyHistoricDataBuilder.buildDailyHistoricData((dayCalendar.getTimeZone().getRawOffset() + dayCalendar.get(Calendar.DST_OFFSET)) / (60 * 60 * 1000));

        int latestSteps = dailyHistoricData.getStepData().getTotalSteps();
        dashboardData.setTotalSteps(latestSteps);

        ArrayList<Integer> heartRateArrayList = dailyHistoricData.getHeartRateData().getHeartRate();
        // getLastIntData skips zero readings and returns Integer.MIN_VALUE when every reading is
        // zero, so that value is checked before it is set.
        if (heartRateArrayList.size() > 0) {
            int latestHeartRate = getLastIntData(heartRateArrayList);
            if (latestHeartRate != Integer.MIN_VALUE) {
                dashboardData.setLatestHeartRate(getLastIntData(heartRateArrayList));
            }
        }

        int latestCalories = dailyHistoricData.getCaloriesData().getTotalCalories();
        dashboardData.setTotalCalorie(latestCalories);

        // The last entry of the blood pressure list is read as a map with "SYS" and "DIA" keys,
        // and the casts expect Integer values.
        if (dailyHistoricData.getBloodPressureData().getBloodPressure().size() > 0) {
            Integer latestSY = (Integer) ((Map) dailyHistoricData.getBloodPressureData().getBloodPressure()
                    .get(dailyHistoricData.getBloodPressureData().getBloodPressure().size() - 1)).get("SYS");
            Integer latestDIA = (Integer) ((Map) dailyHistoricData.getBloodPressureData().getBloodPressure()
                    .get(dailyHistoricData.getBloodPressureData().getBloodPressure().size() - 1)).get("DIA");

            dashboardData.setLatestSystolic(latestSY);
            dashboardData.setLatestDiastolic(latestDIA);
        }

        // Today's data is not cached; only days whose midnight millis differ from today's local
        // midnight are written. The time zone passed is the literal "UTC".
        if (dayCalendar.getTimeInMillis() != getTodayMidnightCalendar().getTimeInMillis()) {
            insertToCacheTable(context, dailyHistoricData, null, "UTC", deviceId, modelId, dayCalendar);
        }
        // The builder's hourly list is cleared only after insertToCacheTable has already
        // serialised the day with Gson.
        dailyHistoricDataBuilder.clearHourlyData();
    }

    /**
     * Returns the last non-zero value in the list, or Integer.MIN_VALUE for a null list, an empty
     * list, or a list holding only zeros. For example, [72, 0, 80, 0] gives 80, and [0, 0] gives
     * Integer.MIN_VALUE.
     */
    public int getLastIntData(ArrayList<Integer> dataArrayList) {
        int lastData = Integer.MIN_VALUE;
        if (dataArrayList == null || dataArrayList.size() == 0) {
            return lastData;
        } else {
            for (int i = 0; i < dataArrayList.size(); i++) {
                if (dataArrayList.get(i) != 0) {
                    lastData = dataArrayList.get(i);
                }
            }
            return lastData;
        }
    }

    /**
     * Queues one "history" entity for the day plus one "exercise" entity per exercise detail. It
     * then asks the repository to insert the queued list and re-query "history" rows for deviceId
     * over the seven days ending with this day. A null context returns before anything is queued.
     * The calendar passed in is moved back six days as a side effect.
     */
    public void insertToCacheTable(Context context, DailyHistoricData dailyHistoricData, ArrayList<ExerciseDetailData> exerciseDetailDataArrayList, String timeZone, String deviceId, String modelId, Calendar calendar) {
        Log.d(TAG, "insertToCacheTable: context = " + context);
        if (context == null) {
            return;
        }
        // Each entity spans the day from calendar's millis to 86,400,000 ms later; its type and
        // data start as empty strings and are set below.
        CacheDataEntity cacheData = new CacheDataEntity(deviceId, modelId, calendar.getTimeInMillis(),
                calendar.getTimeInMillis() + (24 * 60 * 60 * 1000), "", "");
        Gson gson = new Gson();
        cacheData.setType("history");
        cacheData.setData(gson.toJson(dailyHistoricData));
        // A new entity built from cacheData goes into the list, and cacheData itself is then
        // reused for the exercise entries with its type, start time and data changed.
        mCacheDataList.add(new CacheDataEntity(cacheData));

        cacheData.setType("exercise");
        if (exerciseDetailDataArrayList != null) {
            for (int i = 0; i < exerciseDetailDataArrayList.size(); i++) {
                // Each exercise entry's start comes from the detail's start time, converted
                // against calendar and the given zone by FormTransformation.getMillisTime; its end
                // stays at the day's end.
                cacheData.setStartTime(FormTransformation.getMillisTime(calendar, exerciseDetailDataArrayList.get(i).getStartTime(), timeZone));
                cacheData.setData(gson.toJson(exerciseDetailDataArrayList.get(i)));
                mCacheDataList.add(new CacheDataEntity(cacheData));
            }
        }

        // The window is computed before the calendar is moved: the end is day start plus one day,
        // and the start is day start minus 6 days. For day D this runs from D−6 00:00 to D+1
        // 00:00.
        long startTime = 0, endTime = calendar.getTimeInMillis() + (24 * 60 * 60 * 1000);
        calendar.add(Calendar.DAY_OF_MONTH, -(7 - 1));
        startTime = calendar.getTimeInMillis();

        Log.d(TAG, "insertToCacheTable: startTime = " + startTime + " endTime = " + endTime);
        // The re-query is limited to deviceId's "history" rows whatever flagPrimaryDeviceIsNull
        // holds.
        mSummaryRepository.insertMultipleCacheDataAndQuery(mCacheDataList, deviceId, "history", startTime, endTime);
    }

    /**
     * Parses the last raw historic record as the whole day and caches the result unless the day is
     * today. rawHistoricArray must be non-empty. The exercise list passed on is null, so only the
     * "history" entity is queued.
     */
    private void loadRawTableDataAndSaveToCacheTable(Context context, RawHistoric[] rawHistoricArray, RawExercise[] rawExerciseArray, String deviceId, String modelId, Calendar calendar) {
        Log.d(TAG, "loadRawTableDataAndSaveToCacheTable rawExerciseArray = " + rawExerciseArray);
        DashboardData dashboardData = new DashboardData();
        HistoricDataParser hisParser = new HistoricDataParser();
        // Only the last element is parsed; earlier records in the array do not reach the parser.
        hisParser.setHistoricRawData(rawHistoricArray[rawHistoricArray.length - 1].getValue());

        int detailStepsCount = hisParser.getStepsDataObject().getTotalSteps();
        dashboardData.setTotalSteps(detailStepsCount);

        HeartRateData heartRateData = hisParser.getHeartRateDataObject();

        // Heart rate is set only when the list holds a non-zero reading; the empty branch leaves
        // dashboardData without one.
        if (heartRateData.getHeartRate().size() <= 0
                || getLastIntData(heartRateData.getHeartRate()) == Integer.MIN_VALUE) {
        } else {
            dashboardData.setLatestHeartRate(getLastIntData(heartRateData.getHeartRate()));
        }

        int detailCaloriesCount = hisParser.getCaloriesDataObject().getTotalCalories();
        dashboardData.setTotalCalorie(detailCaloriesCount);

        BloodPressureData bloodPressureData = hisParser.getBloodPressureDataObject();

        // Uses the same "SYS"/"DIA" map read as the hourly path, taken from the last entry of the
        // parsed list.
        if (bloodPressureData.getBloodPressure().size() <= 0) {
        } else {
            Integer latestSY = (Integer) ((Map) bloodPressureData.getBloodPressure().get(bloodPressureData.getBloodPressure().size() - 1)).get("SYS");
            Integer latestDIA = (Integer) ((Map) bloodPressureData.getBloodPressure().get(bloodPressureData.getBloodPressure().size() - 1)).get("DIA");

            dashboardData.setLatestSystolic(latestSY);
            dashboardData.setLatestDiastolic(latestDIA);
        }

        // Applies the same today check as loadHourlyRawData, comparing calendar's millis with
        // today's local midnight.
        if (calendar.getTimeInMillis() != getTodayMidnightCalendar().getTimeInMillis()) {
            insertToCacheTable(context, hisParser.getDailyHistoricDataObject(), null, "UTC", deviceId, modelId, calendar);
        }
    }

    /**
     * Builds a day summary from the per-type DataCenter tables instead of raw records, computing
     * today's and seven-day figures for each type. It caches only the blood pressure maximum and
     * average, heart rate, HRV and total steps, and only for days other than today. deviceId and
     * modelId label the cache row, while every DataCenter read uses the paired watch serial from
     * UserConfigs.
     */
    private void loadDailyTableData(Context context, String deviceId, String modelId, Calendar dayCalendar) {
        Log.d(TAG, "loadDailyTableData");
        UserConfigs uc = UserConfigs.getInstance();

        // The date fields are saved first because dayCalendar is cleared, set to midnight and
        // stepped back repeatedly below, and each section resets it from these values.
        int year = dayCalendar.get(Calendar.YEAR);
        int month = dayCalendar.get(Calendar.MONTH);
        int day = dayCalendar.get(Calendar.DAY_OF_MONTH);

        Log.d(TAG, "loadDailyTableData: year = " + year
                + " month = " + (month + 1) + " day = " + day);

        //                blood pressure data
        DbDataToUI_BloodPressure todayBloodPressure = DataCenter.getInstance().getDayBloodPressure(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        //                today
        String strAvgSY = String.valueOf((int) todayBloodPressure.getAvgSystolic());
        // Averages are truncated to int before they become strings.
        String strAvgDIA = String.valueOf((int) todayBloodPressure.getAvgDiastolic());

        //            00:00~23:59 SY,DIA(max min)
        int[] bpMaxMinResult = getBpMaxAndMin(todayBloodPressure);
        // Layout of getBpMaxAndMin's result: index 0 max systolic, 1 min systolic, 2 max
        // diastolic, 3 min diastolic, 4 the diastolic of the max-systolic reading.
        String strMaxSY = String.valueOf(bpMaxMinResult[0]);
        String strMinSY = String.valueOf(bpMaxMinResult[1]);
        String strMaxDIA = String.valueOf(bpMaxMinResult[2]);
        String strMinDIA = String.valueOf(bpMaxMinResult[3]);
        String strMaxDIBySY = String.valueOf(bpMaxMinResult[4]);

        //            Seven day
        dayCalendar.clear();
        // clear() drops any earlier time of day, so set yields exact midnight in dayCalendar's
        // zone.
        dayCalendar.set(year, month, day, 0, 0, 0);

        int sevenDaySumSY = 0;
        int sevenDaySumDIA = 0;
        int sevenDayCount = 0;
        // Seven passes cover the day and the six days before it, stepping back one day each time.
        // A day whose average systolic or diastolic truncates to 0 is skipped and not counted.
        for (int i = 0; i < 7; i++) {
            DbDataToUI_BloodPressure recentSevenDayBloodPressure = DataCenter.getInstance().getDayBloodPressure(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            if ((int) recentSevenDayBloodPressure.getAvgSystolic() != 0 && (int) recentSevenDayBloodPressure.getAvgDiastolic() != 0) {
                sevenDaySumSY += (int) recentSevenDayBloodPressure.getAvgSystolic();
                sevenDaySumDIA += (int) recentSevenDayBloodPressure.getAvgDiastolic();
                sevenDayCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Integer mean over the counted days; when none are counted, the sum, which is then 0, is
        // used. For example, averages of 120 and 131 on two days give 251 / 2 = 125.
        String sevenDayAvgSY = String.valueOf((sevenDayCount != 0) ? (sevenDaySumSY / sevenDayCount) : (sevenDaySumSY));
        String sevenDayAvgDIA = String.valueOf((sevenDayCount != 0) ? (sevenDaySumDIA / sevenDayCount) : (sevenDaySumDIA));

        //                heart rate data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        DbDataToUI_HeartRate todayHeartRate = DataCenter.getInstance().getDayHeartRate(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        //            today
        String strAvgHR = String.valueOf((int) todayHeartRate.getAvgHeartRate());

        //            00:00~23:59 HR(max min)
        int[] hrMaxMinResult = getHrMaxAndMin(todayHeartRate);
        String strMaxHR = String.valueOf(hrMaxMinResult[0]);
        String strMinHR = String.valueOf(hrMaxMinResult[1]);

        //            Seven day
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        int sevenDaySumHR = 0;
        int sevenDayHRCount = 0;
        for (int i = 0; i < 7; i++) {
            DbDataToUI_HeartRate recentSevenDayHeartRate = DataCenter.getInstance().getDayHeartRate(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            // A day counts only if its truncated average heart rate is non-zero.
            if ((int) recentSevenDayHeartRate.getAvgHeartRate() != 0) {
                sevenDaySumHR += (int) recentSevenDayHeartRate.getAvgHeartRate();
                sevenDayHRCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        String sevenDayAvgHR = String.valueOf((sevenDayHRCount != 0) ? (sevenDaySumHR / sevenDayHRCount) : (sevenDaySumHR));

        //                HRV data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        DbDataToUI_HRV todayHrv = DataCenter.getInstance().getDayHRV(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        //            today
        String strAvgHRV = String.valueOf((int) todayHrv.getAvgScore());

        //            00:00~23:59 HRV(max min)
        int[] hrvMaxMinResult = getHrvMaxAndMin(todayHrv);
        String strMaxHRV = String.valueOf(hrvMaxMinResult[0]);
        String strMinHRV = String.valueOf(hrvMaxMinResult[1]);

        //            Seven day
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        int sevenDaySumHRV = 0;
        int sevenDayHRVCount = 0;
        for (int i = 0; i < 7; i++) {
            DbDataToUI_HRV recentSevenDayHrv = DataCenter.getInstance().getDayHRV(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            // The same rule applies to HRV: a truncated average score of 0 leaves the day out.
            if ((int) recentSevenDayHrv.getAvgScore() != 0) {
                sevenDaySumHRV += (int) recentSevenDayHrv.getAvgScore();
                sevenDayHRVCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        String sevenDayAvgHRV = String.valueOf((sevenDayHRVCount != 0) ? (sevenDaySumHRV / sevenDayHRVCount) : (sevenDaySumHRV));

        //                today data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        DbDataToUI_Today todayToday = DataCenter.getInstance().getDayToday(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        //            today
        String strTotalSteps = String.valueOf(todayToday.getTotalSteps());
        String strTotalCalories = String.valueOf(todayToday.getTotalCalories());
        // Distance is rounded half up by CommonFunction before conversion; steps and calories are
        // used as they are.
        String strTotalDistance = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(todayToday.getTotalDistance()));

        //            Seven day
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        int sevenDaySumTotalSteps = 0;
        int sevenDaySumTotalCalories = 0;
        double sevenDaySumTotalDistance = 0;
        int sevenDayTotalStepsCount = 0;

        for (int i = 0; i < 7; i++) {
            DbDataToUI_Today recentSevenDayToday = DataCenter.getInstance().getDayToday(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            // A day counts only when steps, calories and rounded distance are all non-zero, so one
            // zero among them drops all three figures for that day.
            if (recentSevenDayToday.getTotalSteps() != 0 && recentSevenDayToday.getTotalCalories() != 0 && CommonFunction.DoubleScaleRoundHalfUp(recentSevenDayToday.getTotalDistance()) != 0) {
                sevenDaySumTotalSteps += recentSevenDayToday.getTotalSteps();
                sevenDaySumTotalCalories += recentSevenDayToday.getTotalCalories();
                // Each day's rounded distance is summed with its fraction, so a day's 2.6 adds 2.6.
                sevenDaySumTotalDistance += CommonFunction.DoubleScaleRoundHalfUp(recentSevenDayToday.getTotalDistance());
                sevenDayTotalStepsCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Steps and calories use integer division over the counted days, while distance is divided
        // as a double and rounded at the end.
        String sevenDayAvgSteps = String.valueOf((sevenDayTotalStepsCount != 0) ? (sevenDaySumTotalSteps / sevenDayTotalStepsCount) : (sevenDaySumTotalSteps));
        String sevenDayAvgCalories = String.valueOf((sevenDayTotalStepsCount != 0) ? (sevenDaySumTotalCalories / sevenDayTotalStepsCount) : (sevenDaySumTotalCalories));

        // Distance starts as the sum and is divided only when days were counted; with none counted
        // it stays 0.0 before rounding.
        double sevenDayAvgDistanceForDouble = sevenDaySumTotalDistance;
        if (sevenDayTotalStepsCount != 0) {
            sevenDayAvgDistanceForDouble = sevenDayAvgDistanceForDouble / sevenDayTotalStepsCount;
        }
        String sevenDayAvgDistance = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(sevenDayAvgDistanceForDouble));

        //                sleep data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        DbDataToUI_Sleep todaySleep = DataCenter.getInstance().getDaySleep(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        //            today 00:00~23:59
        int[] totalSleepResult = getTotalSleepAndRatio(todaySleep);
        // Minutes are split into hours and minutes for "%02d:%02d": 450 minutes gives 7 and 30,
        // formatted as "07:30".
        int totalSleepHour = totalSleepResult[0] / 60;
        int totalSleepMinus = totalSleepResult[0] % 60;
        String strTodayTotalSleepTime = String.format(Locale.getDefault(), "%02d:%02d", totalSleepHour, totalSleepMinus);
        String strSleepRatio = String.valueOf(totalSleepResult[1]);
        String strDeepRatio = String.valueOf(totalSleepResult[2]);
        String strTossCount = String.valueOf(totalSleepResult[3]);

        int totalLightSleepHour = totalSleepResult[4] / 60;
        int totalLightSleepMinus = totalSleepResult[4] % 60;
        String strTodayTotalLightSleepTime = String.format(Locale.getDefault(), "%02d:%02d", totalLightSleepHour, totalLightSleepMinus);

        int totalDeepSleepHour = totalSleepResult[5] / 60;
        int totalDeepSleepMinus = totalSleepResult[5] % 60;
        String strTodayTotalDeepSleepTime = String.format(Locale.getDefault(), "%02d:%02d", totalDeepSleepHour, totalDeepSleepMinus);
        //            Seven day
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        int sevenDaySumTotalSleepMinute = 0;
        int sevenDaySumSleepRatio = 0;
        int sevenDaySumDeepRatio = 0;
        int sevenDaySumTossCount = 0;
        int sevenDaySumSleepLightMin = 0;
        int sevenDaySumSleepDeepMin = 0;
        int sevenDayTotalSleepMinuteCount = 0;
        for (int i = 0; i < 7; i++) {
            DbDataToUI_Sleep recentSevenDaySleep = DataCenter.getInstance().getDaySleep(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            int[] recentSevenDaySleepResult = getTotalSleepAndRatio(recentSevenDaySleep);
            // A day counts if any of the six sleep figures is non-zero, unlike the step rule,
            // which needs all of its figures to be non-zero.
            if (recentSevenDaySleepResult[0] != 0 || recentSevenDaySleepResult[1] != 0
                    || recentSevenDaySleepResult[2] != 0 || recentSevenDaySleepResult[3] != 0
                    || recentSevenDaySleepResult[4] != 0 || recentSevenDaySleepResult[5] != 0) {
                sevenDaySumTotalSleepMinute += recentSevenDaySleepResult[0];
                sevenDaySumSleepRatio += recentSevenDaySleepResult[1];
                sevenDaySumDeepRatio += recentSevenDaySleepResult[2];
                sevenDaySumTossCount += recentSevenDaySleepResult[3];
                sevenDaySumSleepLightMin += recentSevenDaySleepResult[4];
                sevenDaySumSleepDeepMin += recentSevenDaySleepResult[5];
                sevenDayTotalSleepMinuteCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Total, light and deep minutes and the ratios are averaged with integer division; with no
        // counted days they stay 0 and format as "00:00".
        if (sevenDayTotalSleepMinuteCount != 0) {
            sevenDaySumTotalSleepMinute = sevenDaySumTotalSleepMinute / sevenDayTotalSleepMinuteCount;
        }
        int sevenDayTotalSleepHour = sevenDaySumTotalSleepMinute / 60;
        int sevenDayTotalSleepMinus = sevenDaySumTotalSleepMinute % 60;
        String strSevenDayTotalSleepTime = String.format(Locale.getDefault(), "%02d:%02d", sevenDayTotalSleepHour, sevenDayTotalSleepMinus);

        String strSevenDayAvgSleepRatio = String.valueOf((sevenDayTotalSleepMinuteCount != 0) ? (sevenDaySumSleepRatio / sevenDayTotalSleepMinuteCount) : (sevenDaySumSleepRatio));
        String strSevenDayAvgDeepRatio = String.valueOf((sevenDayTotalSleepMinuteCount != 0) ? (sevenDaySumDeepRatio / sevenDayTotalSleepMinuteCount) : (sevenDaySumDeepRatio));
        String strSevenDayTossCount = String.valueOf((sevenDayTotalSleepMinuteCount != 0) ? (sevenDaySumTossCount / sevenDayTotalSleepMinuteCount) : (sevenDaySumTossCount));
        String strSevenDayTotalLightSleepTime = "";
        String strSevenDayTotalDeepSleepTime = "";
        if (sevenDayTotalSleepMinuteCount != 0) {
            sevenDaySumSleepLightMin = sevenDaySumSleepLightMin / sevenDayTotalSleepMinuteCount;
        }
        if (sevenDayTotalSleepMinuteCount != 0) {
            sevenDaySumSleepDeepMin = sevenDaySumSleepDeepMin / sevenDayTotalSleepMinuteCount;
        }
        int sevenDayTotalLightSleepHour = sevenDaySumSleepLightMin / 60;
        int sevenDayTotalLightSleepMinus = sevenDaySumSleepLightMin % 60;
        strSevenDayTotalLightSleepTime = String.format(Locale.getDefault(), "%02d:%02d", sevenDayTotalLightSleepHour, sevenDayTotalLightSleepMinus);
        int sevenDayTotalDeepSleepHour = sevenDaySumSleepDeepMin / 60;
        int sevenDayTotalDeepSleepMinus = sevenDaySumSleepDeepMin % 60;
        strSevenDayTotalDeepSleepTime = String.format(Locale.getDefault(), "%02d:%02d", sevenDayTotalDeepSleepHour, sevenDayTotalDeepSleepMinus);
        //                exercise data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);
        DbDataToUI_Exercise todayExercise = DataCenter.getInstance().getDayExercise(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());

        // Layout of getTotalExerciseAndRatio's result: index 0 total minutes, 1 idle %, 2 aerobic
        // %, 3 anaerobic %, 4 summed distance, 5 average speed.
        double[] totalExerciseResult = getTotalExerciseAndRatio(todayExercise);
        double totalExerciseTime = totalExerciseResult[0];
        double totalExerciseTimeHour = totalExerciseResult[0] / 60.0;
        String strTodayTotalExerciseTime = String.valueOf(totalExerciseResult[0]);
        String strTodayIdleRatio = String.valueOf(totalExerciseResult[1]);
        String strTodayAerobicRatio = String.valueOf(totalExerciseResult[2]);
        String strTodayAnaerobicRatio = String.valueOf(totalExerciseResult[3]);
        String strTodayTotalDistance = String.valueOf(totalExerciseResult[4]);
        String strTodayAvgSpeedKPH = String.valueOf(totalExerciseResult[5]);

        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);
        int sevenDaySumExerciseMinute = 0;
        int sevenDaySumIdleRatio = 0;
        int sevenDaySumAerobicRatio = 0;
        int sevenDaySumAnaerobicRatio = 0;
        double sevenDaySumExerciseTotalDistance = 0;
        double sevenDaySumExerciseAvgSpeedKPH = 0;
        int sevenDayTotalExerciseMinuteCount = 0;
        for (int i = 0; i < 7; i++) {
            DbDataToUI_Exercise recentSevenDayExercise = DataCenter.getInstance().getDayExercise(context, uc.getPairedWatchSerialNumber(), dayCalendar.getTimeInMillis());
            double[] recentSevenDayExerciseResult = getTotalExerciseAndRatio(recentSevenDayExercise);
            // As with sleep, a day counts when any one of the six exercise figures is non-zero.
            if (recentSevenDayExerciseResult[0] != 0 || recentSevenDayExerciseResult[1] != 0
                    || recentSevenDayExerciseResult[2] != 0 || recentSevenDayExerciseResult[3] != 0
                    || recentSevenDayExerciseResult[4] != 0 || recentSevenDayExerciseResult[5] != 0) {
                // The compound += on an int sum casts each double down, so each day's fractional
                // minutes and percentages are dropped before summing; the distance and speed sums
                // stay double.
                sevenDaySumExerciseMinute += recentSevenDayExerciseResult[0];
                sevenDaySumIdleRatio += recentSevenDayExerciseResult[1];
                sevenDaySumAerobicRatio += recentSevenDayExerciseResult[2];
                sevenDaySumAnaerobicRatio += recentSevenDayExerciseResult[3];
                sevenDaySumExerciseTotalDistance += recentSevenDayExerciseResult[4];
                sevenDaySumExerciseAvgSpeedKPH += recentSevenDayExerciseResult[5];
                sevenDayTotalExerciseMinuteCount++;
            }
            dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        if (sevenDayTotalExerciseMinuteCount != 0) {
            sevenDaySumExerciseMinute = sevenDaySumExerciseMinute / sevenDayTotalExerciseMinuteCount;
        }
        // For example, an average of 95 minutes splits into 1 and 35 and formats as "01:35".
        int sevenDayTotalExerciseHour = sevenDaySumExerciseMinute / 60;
        int sevenDayTotalExerciseMinus = sevenDaySumExerciseMinute % 60;
        String strSevenDayTotalExerciseTime = String.format(Locale.getDefault(), "%02d:%02d", sevenDayTotalExerciseHour, sevenDayTotalExerciseMinus);
        String strSevenDayAvgIdleRatio = String.valueOf((sevenDayTotalExerciseMinuteCount != 0) ? (sevenDaySumIdleRatio / sevenDayTotalExerciseMinuteCount) : (sevenDaySumIdleRatio));
        String strSevenDayAvgAerobicRatio = String.valueOf((sevenDayTotalExerciseMinuteCount != 0) ? (sevenDaySumAerobicRatio / sevenDayTotalExerciseMinuteCount) : (sevenDaySumAerobicRatio));
        String strSevenDayAvgAnaerobicRatio = String.valueOf((sevenDayTotalExerciseMinuteCount != 0) ? (sevenDaySumAnaerobicRatio / sevenDayTotalExerciseMinuteCount) : (sevenDaySumAnaerobicRatio));

        // Distance and speed means are not rounded, so String.valueOf prints the full double.
        double sevenDayAvgSevenDaySumExerciseTotalDistance = sevenDaySumExerciseTotalDistance;
        if (sevenDayTotalExerciseMinuteCount != 0) {
            sevenDayAvgSevenDaySumExerciseTotalDistance = sevenDayAvgSevenDaySumExerciseTotalDistance / sevenDayTotalExerciseMinuteCount;
        }
        String strSevenDaySumExerciseTotalDistance = String.valueOf((sevenDayAvgSevenDaySumExerciseTotalDistance));

        double sevenDayAvgSevenDaySumExerciseAvgSpeedKPH = sevenDaySumExerciseAvgSpeedKPH;
        if (sevenDayTotalExerciseMinuteCount != 0) {
            sevenDayAvgSevenDaySumExerciseAvgSpeedKPH = sevenDayAvgSevenDaySumExerciseAvgSpeedKPH / sevenDayTotalExerciseMinuteCount;
        }
        String strSevenDaySumExerciseAvgSpeedKPH = String.valueOf(sevenDayAvgSevenDaySumExerciseAvgSpeedKPH);

        //                summary data
        dayCalendar.clear();
        dayCalendar.set(year, month, day, 0, 0, 0);

        Calendar todayCalendar = Calendar.getInstance();
        int todayYear = todayCalendar.get(Calendar.YEAR);
        int todayMonth = todayCalendar.get(Calendar.MONTH);
        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        todayCalendar.clear();
        todayCalendar.set(todayYear, todayMonth, todayDay, 0, 0, 0);

        // A fresh parser serves only as a holder: the computed strings are parsed back to ints and
        // set on its blood pressure, heart rate, HRV and step objects, and its daily object is
        // then cached. Every string parsed here was made from an int above, which Integer.parseInt
        // needs.
        HistoricDataParser hisParser = new HistoricDataParser();
        hisParser.getBloodPressureDataObject().setMaxSYS(Integer.parseInt(strMaxSY));
        hisParser.getBloodPressureDataObject().setMaxDIA(Integer.parseInt(strMaxDIA));
        hisParser.getBloodPressureDataObject().setAverageSYS(Integer.parseInt(strAvgSY));
        hisParser.getBloodPressureDataObject().setAverageDIA(Integer.parseInt(strAvgDIA));

        hisParser.getHeartRateDataObject().setMaxHeartRate(Integer.parseInt(strMaxHR));
        hisParser.getHeartRateDataObject().setMinHeartRate(Integer.parseInt(strMinHR));
        hisParser.getHeartRateDataObject().setAverageHeartRate(Integer.parseInt(strAvgHR));

        hisParser.getHRVDataObject().setMaxScore(Integer.parseInt(strMaxHRV));
        hisParser.getHRVDataObject().setMinScore(Integer.parseInt(strMinHRV));
        hisParser.getHRVDataObject().setAverageScore(Integer.parseInt(strAvgHRV));

        hisParser.getStepsDataObject().setTotalSteps(Integer.parseInt(strTotalSteps));
        // dayCalendar was reset to midnight just above, so both the comparison and the cache row
        // use the day's midnight; insertToCacheTable then moves dayCalendar back six days.
        if (dayCalendar.getTimeInMillis() != getTodayMidnightCalendar().getTimeInMillis()) {
            insertToCacheTable(context, hisParser.getDailyHistoricDataObject(), null, "UTC", deviceId, modelId, dayCalendar);
        }
    }

    /**
     * Scans the non-zero readings once; a null input or a null or empty array returns five zeros.
     * Minimums start at 200, and a reading of 200 or more never lowers them, so if every systolic
     * is at least 200, index 1 stays 200. For example, (120, 80), (135, 85), (110, 70) give [135,
     * 110, 85, 70, 85].
     */
    private int[] getBpMaxAndMin(DbDataToUI_BloodPressure dbDataToUIBloodPressure) {
        Log.d(TAG, "getBpMaxAndMin: ");
        int[] resultArray = new int[5];
        if (dbDataToUIBloodPressure == null) {
            resultArray[0] = 0;
            resultArray[1] = 0;
            resultArray[2] = 0;
            resultArray[3] = 0;
            resultArray[4] = 0;
        } else {
            DbDataInfo_BloodPressure[] bloodPressureArray = dbDataToUIBloodPressure.getBloodPressureDataArrayNonZero();
            if (bloodPressureArray == null || bloodPressureArray.length == 0) {
                return resultArray;
            } else {
                int maxSY = 0;
                int maxDIBySY = 0;
                int maxDI = 0;
                int minSY = 200;
                int minDI = 200;

                for (int i = 0; i < bloodPressureArray.length; i++) {
                    // A new systolic maximum takes its own diastolic. Among readings that tie the
                    // maximum, the highest diastolic is kept. For (120, 90) then (130, 80) it ends
                    // at 80.
                    if (bloodPressureArray[i].Systolic > maxSY) {
                        maxSY = bloodPressureArray[i].Systolic;
                        maxDIBySY = bloodPressureArray[i].Diastolic;
                    } else if (bloodPressureArray[i].Systolic == maxSY && maxDIBySY < bloodPressureArray[i].Diastolic) {
                        maxDIBySY = bloodPressureArray[i].Diastolic;
                    }

                    if (bloodPressureArray[i].Systolic < minSY) {
                        minSY = bloodPressureArray[i].Systolic;
                    }

                    if (bloodPressureArray[i].Diastolic > maxDI) {
                        maxDI = bloodPressureArray[i].Diastolic;
                    }

                    if (bloodPressureArray[i].Diastolic < minDI) {
                        minDI = bloodPressureArray[i].Diastolic;
                    }
                }
                resultArray[0] = maxSY;
                resultArray[1] = minSY;
                resultArray[2] = maxDI;
                resultArray[3] = minDI;
                resultArray[4] = maxDIBySY;
                return resultArray;
            }
        }
        return resultArray;
    }

    /**
     * Returns [max, min] over the non-zero heart rates. A null input, a null or empty array, or an
     * array of only zeros gives [0, 0]. For example, [0, 65, 80, 0] gives [80, 65].
     */
    private int[] getHrMaxAndMin(DbDataToUI_HeartRate dbDataToUIHeartRate) {
        Log.d(TAG, "getHrMaxAndMin: ");
        int[] resultArray = new int[2];
        if (dbDataToUIHeartRate == null) {
            resultArray[0] = 0;
            resultArray[1] = 0;
        } else {
            int[] totalHeartRateArray = dbDataToUIHeartRate.getArrayTotalHeartRate();
            if (totalHeartRateArray == null || totalHeartRateArray.length == 0) {
                return resultArray;
            } else {
                // A first pass checks for any non-zero value, so an all-zero day returns 0 as its
                // minimum instead of the starting value 200.
                boolean isHeartRateArrayListZero = true;
                for (int i = 0; i < totalHeartRateArray.length; i++) {
                    if (totalHeartRateArray[i] != 0) {
                        isHeartRateArrayListZero = false;
                        break;
                    }
                }

                if (isHeartRateArrayListZero == true) {
                    resultArray[0] = 0;
                    resultArray[1] = 0;
                } else {
                    int maxHR = 0;
                    int minHR = 200;

                    for (int i = 0; i < totalHeartRateArray.length; i++) {
                        // Zeros are skipped so that gaps in the data do not pull the minimum down
                        // to 0.
                        if (totalHeartRateArray[i] == 0) continue;

                        if (totalHeartRateArray[i] > maxHR) {
                            maxHR = totalHeartRateArray[i];
                        }

                        if (totalHeartRateArray[i] < minHR) {
                            minHR = totalHeartRateArray[i];
                        }
                    }

                    resultArray[0] = maxHR;
                    resultArray[1] = minHR;
                    return resultArray;
                }
            }
        }
        return resultArray;
    }

    /**
     * Returns [max, min] over the non-zero HRV records, with the same starting minimum of 200, so
     * scores all at or above 200 leave the minimum at 200. A null input or no records gives [0,
     * 0].
     */
    private int[] getHrvMaxAndMin(DbDataToUI_HRV dbDataToUIHrv) {
        Log.d(TAG, "getHrvMaxAndMin: ");
        int[] resultArray = new int[2];
        if (dbDataToUIHrv == null) {
            resultArray[0] = 0;
            resultArray[1] = 0;
        } else {
            DbDataInfo_HRV[] hrvArray = dbDataToUIHrv.getHrvDataArrayNonZero();
            if (hrvArray == null || hrvArray.length == 0) {
                return resultArray;
            } else {
                int maxHRV = 0;
                int minHRV = 200;
                for (int i = 0; i < hrvArray.length; i++) {
                    if (hrvArray[i].Score > maxHRV) {
                        maxHRV = hrvArray[i].Score;
                    }

                    if (hrvArray[i].Score < minHRV) {
                        minHRV = hrvArray[i].Score;
                    }
                }
                resultArray[0] = maxHRV;
                resultArray[1] = minHRV;
                return resultArray;
            }
        }
        return resultArray;
    }

    /**
     * Sums each sleep period's minutes and toss counts and averages its percentages. Index 0 is
     * light plus comfort time, indexes 1 and 2 are the mean light and deep percent by integer
     * division over the periods, 3 is the toss total, 4 the light minutes and 5 the comfort
     * minutes. For example, periods (200, 100, 60%, 30%) and (100, 50, 50%, 25%) give [450, 55,
     * 27, tosses, 300, 150].
     */
    private int[] getTotalSleepAndRatio(DbDataToUI_Sleep dbDataToUISleep) {
        Log.d(TAG, "getTotalSleepAndRatio: ");
        int[] resultArray = new int[6];
        if (dbDataToUISleep == null) {
            resultArray[0] = 0;
            resultArray[1] = 0;
            resultArray[2] = 0;
            resultArray[3] = 0;
            resultArray[4] = 0;
            resultArray[5] = 0;
        } else {
            ArrayList<DbDataInfo_SleepPeriod> todaySleepList = dbDataToUISleep.getTodaySleepList();
            if (todaySleepList == null || todaySleepList.size() == 0) {
                return resultArray;
            } else {
                int periodLightPercent = 0;
                int periodDeepPercent = 0;
                int totalSleepTime = 0;
                int periodTossCount = 0;
                int periodLightSleepTime = 0;
                int periodDeepSleepTime = 0;
                for (int i = 0; i < todaySleepList.size(); i++) {
                    periodLightPercent += todaySleepList.get(i).LightPercent;
                    periodDeepPercent += todaySleepList.get(i).DeepPercent;
                    periodTossCount += todaySleepList.get(i).TossCount;
                    periodLightSleepTime += todaySleepList.get(i).LightTime;
                    // ComfortTime fills the deep-sleep total at index 5 and also feeds the total
                    // at index 0.
                    periodDeepSleepTime += todaySleepList.get(i).ComfortTime;
                    totalSleepTime += todaySleepList.get(i).LightTime + todaySleepList.get(i).ComfortTime;
                }

                periodLightPercent = periodLightPercent / todaySleepList.size();
                periodDeepPercent = periodDeepPercent / todaySleepList.size();

                resultArray[0] = totalSleepTime;//-minute
                resultArray[1] = periodLightPercent;//%
                resultArray[2] = periodDeepPercent;//%
                resultArray[3] = periodTossCount;//count
                resultArray[4] = periodLightSleepTime;
                resultArray[5] = periodDeepSleepTime;
                return resultArray;
            }
        }
        return resultArray;
    }

    /**
     * Aggregates the day's exercise periods. Each period's time string is split on ":", the first
     * two parts give minutes as part0 * 60 + part1, and all three parts give hours. Every string
     * needs at least three numeric parts, or parsing throws. For example, "01:30:00" adds 90
     * minutes and 1.5 hours.
     */
    private double[] getTotalExerciseAndRatio(DbDataToUI_Exercise dbDataToUIExercise) {
        Log.d(TAG, "getTotalExerciseAndRatio: ");
        double[] resultArray = new double[6];
        if (dbDataToUIExercise == null) {
            resultArray[0] = 0;
            resultArray[1] = 0;
            resultArray[2] = 0;
            resultArray[3] = 0;
            resultArray[4] = 0;
            resultArray[5] = 0;
        } else {
            ArrayList<DbDataInfo_Exercise> todayExerciseList = dbDataToUIExercise.getDayExerciseList();
            if (todayExerciseList == null || todayExerciseList.size() == 0) {
                return resultArray;
            } else {
                double totalExerciseTime = 0;
                double avgIdleRatio = 0;
                double avgAerobicRatio = 0;
                double avgAnaerobicRatio = 0;
                double totalExerciseHours = 0;
                double totalDistance = 0;
                for (int i = 0; i < todayExerciseList.size(); i++) {
                    String[] strExerciseTimeArray = todayExerciseList.get(i).strPeriodExerciseTime.split(":");
                    totalExerciseTime += Integer.parseInt(strExerciseTimeArray[0]) * 60 + Integer.parseInt(strExerciseTimeArray[1]);
                    // Idle percent is what remains of 100 after aerobic and anaerobic, so 40 and
                    // 25 leave 35; all three percentages are averaged over the periods below.
                    avgIdleRatio += 100 - todayExerciseList.get(i).PeriodAerobicPercent - todayExerciseList.get(i).PeriodAnaerobicPercent;
                    avgAerobicRatio += todayExerciseList.get(i).PeriodAerobicPercent;
                    avgAnaerobicRatio += todayExerciseList.get(i).PeriodAnaerobicPercent;
                    // A period's distance is the distance of its last GPS point; periods without
                    // GPS points add nothing.
                    if (todayExerciseList.get(i).parcelableGpsArray != null && todayExerciseList.get(i).parcelableGpsArray.length != 0) {
                        Log.d(TAG, "getTotalExerciseAndRatio: ="
                                + todayExerciseList.get(i).parcelableGpsArray[todayExerciseList.get(i).parcelableGpsArray.length - 1].getDistance());
                        totalDistance += todayExerciseList.get(i).parcelableGpsArray[todayExerciseList.get(i).parcelableGpsArray.length - 1].getDistance();
                    }

                    totalExerciseHours = totalExerciseHours +
                            Integer.parseInt(strExerciseTimeArray[0]) +
                            Integer.parseInt(strExerciseTimeArray[1]) / 60.0 +
                            Integer.parseInt(strExerciseTimeArray[2]) / 60.0 / 60.0;
                }
                avgIdleRatio /= todayExerciseList.size();
                avgAerobicRatio /= todayExerciseList.size();
                avgAnaerobicRatio /= todayExerciseList.size();

                double totalAvgSpeed = 0;
                // Average speed is total distance over total hours and stays 0 when the hours sum
                // to 0, so no division by zero happens. For example, a distance of 6 over 1.5
                // hours gives 4.
                if (totalExerciseHours > 0) {
                    totalAvgSpeed = totalDistance / totalExerciseHours;
                }
                resultArray[0] = totalExerciseTime;//minute
                resultArray[1] = avgIdleRatio;//%
                resultArray[2] = avgAerobicRatio;//%
                resultArray[3] = avgAnaerobicRatio;//%
                resultArray[4] = totalDistance;
                resultArray[5] = totalAvgSpeed;
                return resultArray;
            }
        }
        return resultArray;
    }
}
