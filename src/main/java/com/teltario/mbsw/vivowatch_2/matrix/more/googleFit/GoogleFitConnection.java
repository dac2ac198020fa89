/*
 * Uploads a watch's stored day and hour records to Google Fit as step segments and 30-minute
 * heart-rate points, and also handles granting and revoking the Fit permission. The constructor
 * fixes the FitnessOptions that connect, hasPermission, disconnect and every write use.
 * syncRawDataToGoogleFit hands an array of records to a worker thread running insertAllData.
 * insertAllData turns each record into a DailyHistoricData and a time window, then calls
 * updateStepData and updateHeartRateData. Those two queue History API writes into the shared
 * mUploads list, which insertAllData clears before each record and waits on before writing the
 * record back as uploaded.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.googleFit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.teltario.healthConnect.dataParser.HistoricDataParser;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricDataBuilder;
import com.teltario.healthConnect.dataParser.dataFormatter.HeartRateData;
import com.teltario.healthConnect.dataParser.dataFormatter.StepData;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitConnection {
    static final String TAG = Tag.Companion.getHEADER() + GoogleFitConnection.class.getSimpleName();

    private static final String RELEASE_OAUTH = "YOUR_RELEASE_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    private static final String DEBUG_OAUTH = "YOUR_DEBUG_OAUTH_CLIENT_ID.apps.googleusercontent.com";

    Context mContext;
    private FitnessOptions mFitnessOptions;
    private Activity mActivity;
    private final long ONE_DAY_MILLION_SECOND = 24*60*60*1000L;
    private final long ONE_HOUR_MILLION_SECOND = 60*60*1000L;
    private Thread mSyncRawDataTask = null;
    // The Fit writes sent for the record being uploaded; insertAllData waits for them to succeed.
    private final List<Task<Void>> mUploads = new ArrayList<>();

    /**
     * Parses whole-day HC-A04 records; the one instance is reused for every such record.
     */
    private HistoricDataParser parser = new HistoricDataParser();
    /**
     * Receives every hourly record of other models through addHourlyData; the one instance is
     * shared across records and across sync calls.
     */
    private DailyHistoricDataBuilder builder = new DailyHistoricDataBuilder();;

    /**
     * The activity is used for the permission dialog and as the data sources' package; the context
     * is used for account lookups and Fit clients.
     */
    public GoogleFitConnection(Activity activity, Context context){
        mActivity = activity;
        mContext = context;
        setFitnessOptions();
    }

    /**
     * Asks for write access to step, heart-rate and calorie types with their aggregates. The same
     * options object is the scope set checked by hasPermission and used to get the account for
     * every write, so adding a type here makes hasPermission false until connect gets it granted.
     */
    private void setFitnessOptions(){
        mFitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    /**
     * True only when the last signed-in account holds every scope in mFitnessOptions.
     */
    public boolean hasPermission() {
        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(mContext), mFitnessOptions);
    }

    public void connect(){
        boolean isPermissionOn = hasPermission();
        boolean isGoogleFitOn = UserConfigs.getInstance().getGoogleFitConnectEnable();
        // Both the granted scopes and the user's own toggle in UserConfigs must be on; if either
        // is off, the permission request is shown again.
        if(isPermissionOn && isGoogleFitOn){
            Log.d(TAG, "google fit has Permissions");
        }else{
            Log.d(TAG, "google fit Permissions = " + isPermissionOn + " getGoogleFitConnectEnable = " + isGoogleFitOn);
            // REQUEST_ENABLE_GOOGLE_FIT is the request code that the activity's onActivityResult receives with the
            // user's answer.
            GoogleSignIn.requestPermissions(
                    mActivity, // your activity
                    CommonConstants.REQUEST_ENABLE_GOOGLE_FIT,
                    GoogleSignIn.getAccountForExtension(mActivity, mFitnessOptions),
                    mFitnessOptions);
        }
    }

    /**
     * Disables Fit for the last signed-in account, then revokes this app's access.
     */
    public void disconnect(){
        Log.d(TAG, "google fit disconnect");
        // Neither call's Task is awaited, so disconnect returns before Fit is disabled or access
        // is revoked.
        Fitness.getConfigClient(
                mActivity,
                GoogleSignIn.getLastSignedInAccount(mContext))
                .disableFit();

        // Revoke foreground scopes.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder()
                        .addExtension(mFitnessOptions)
                        .build();

        // The client is built with the same fitness extension that connect requests, so
        // revokeAccess applies to that sign-in configuration.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(mContext, signInOptions);
        signInClient.revokeAccess();
    }

    /**
     * Runs insertAllData off the calling thread. A new Thread is created for each call whose
     * previous Thread was already started, and kept in mSyncRawDataTask.
     */
    public void syncRawDataToGoogleFit(RawHistoric[] rawHistoric ){
        if(mSyncRawDataTask == null || mSyncRawDataTask.getState() != Thread.State.NEW){
            mSyncRawDataTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    insertAllData(rawHistoric);
                }
            });
        }
        mSyncRawDataTask.start();

    }

    /**
     * A null array does nothing. Each record's window is derived from its start time and model
     * before steps and heart rate are uploaded; a record is marked uploaded only once Fit has
     * taken them.
     */
    private void insertAllData(RawHistoric[] rawHistoric){
        Log.d(TAG, "insertAllData: ");
        if(rawHistoric == null){
            return;
        }
        // Records are written back through this repository after upload; it is built once per call
        // from the application context.
        DailyDataRepository repository = new DailyDataRepository(MainApplication.Companion.applicationContext());

        // recordStart is the record's own start, dataStart is the moment that index 0 of the
        // parsed arrays stands for, and dataEnd closes the window to upload.
        long recordStartMillionSecond;
        long dataStartTimeMilliSecond;
        long dataEndTimeMilliSecond;
        Gson gson = new Gson();
        for(RawHistoric raw : rawHistoric){
            DailyHistoricData historicData = null;
            boolean closed;
            // HC-A04 records hold a whole day, so the window is the 24 hours from the record's
            // start. Since dataStart equals recordStart, step indices run from 0 to 1440 and
            // heart-rate slots from 0 to 48.
            if(raw.getModelId().equals("HC-A04")){
                recordStartMillionSecond = raw.getStartTime();
                dataStartTimeMilliSecond = recordStartMillionSecond;
                dataEndTimeMilliSecond = dataStartTimeMilliSecond + (ONE_HOUR_MILLION_SECOND * 24);
                parser.setHistoricRawData(raw.getValue());
                // The JSON round trip rebuilds the parser's result as a DailyHistoricData,
                // matching fields by name.
                historicData = gson.fromJson(gson.toJson(parser.getDailyHistoricDataObject()), DailyHistoricData.class);
                // Only today's day record, the one still being filled, is left unmarked and not
                // written back. Any other day is flagged as uploaded and stored again below.
                closed = recordStartMillionSecond != CalendarUtils.INSTANCE.todayMidnightMilliSecond();
            }else{
                recordStartMillionSecond = raw.getStartTime();
                dataStartTimeMilliSecond =  recordStartMillionSecond;
                // Other models send one hour per record, so the window is that single hour.
                dataEndTimeMilliSecond   =  dataStartTimeMilliSecond + ONE_HOUR_MILLION_SECOND;
                builder.addHourlyData(raw.getValue());
                // The argument is the device's current UTC offset in whole hours, DST included.
                // UTC+8 gives 28,800,000 / 3,600,000 = 8, while UTC+5:30 truncates 19,800,000 /
                // 3,600,000 to 5.
                historicData = gson.fromJson(gson.toJson(builder.buildDailyHistoricData((Calendar.getInstance().getTimeZone().
                        getRawOffset() + Calendar.getInstance().get(Calendar.DST_OFFSET))/(int) ONE_HOUR_MILLION_SECOND)), DailyHistoricData.class);

                // Only dataStart moves, becoming the origin the built day arrays are indexed from,
                // while recordStart and dataEnd stay on the hour. With a midnight origin, a 14:00
                // record covers step minutes 840 to 899 and heart-rate slots 28 and 29.
                dataStartTimeMilliSecond =  CalendarUtils.INSTANCE.getMidnightTime(dataStartTimeMilliSecond);
                // The current hour's record is still being filled, so, like today's day record, it
                // stays unmarked.
                closed = recordStartMillionSecond != CalendarUtils.INSTANCE.currentHourMilliSecond();
            }
            // Gson yields null when the serialized result is JSON null; such a record is skipped
            // and stays unmarked.
            if(historicData == null){
                continue;
            }
            StepData stepData = historicData.getStepData();
            HeartRateData  heartRateData = historicData.getHeartRateData();
            // Cleared for each record so that the wait below covers only this record's writes.
            mUploads.clear();
            updateStepData(stepData,dataStartTimeMilliSecond,recordStartMillionSecond,dataEndTimeMilliSecond);
            updateHeartRateData(heartRateData,dataStartTimeMilliSecond,recordStartMillionSecond,dataEndTimeMilliSecond);
            // A closed record is marked only after Fit has taken every write; a failed write leaves
            // it unmarked, so the next sync sends it again.
            try {
                // whenAll fails when any write fails, and await then throws. An empty list
                // completes at once, so a record with no queued write goes straight to the check
                // below. await blocks and throws on the main thread, which is why this runs on the
                // worker thread.
                Tasks.await(Tasks.whenAll(mUploads));
            } catch (Exception e) {
                continue;
            }
            if(closed){
                raw.setUploadGoogleFit(true);
                repository.insertRawHistoricEntity(raw);
            }
        }
    }




    /**
     * Turns the per-minute step list into one Fit segment for each run of consecutive non-zero
     * minutes inside the window.
     */
    private void updateStepData(StepData stepData,long dataStartTimeMilliSecond,long recordStartMillionSecond,long dataEndTimeMilliSecond){
        if(stepData == null){
            return;
        }
        // minute indices of the record, counted from the start of the day data
        int dataStartTimeIndex = (int)((recordStartMillionSecond - dataStartTimeMilliSecond) /
                1000L / 60L);
        int dataEndTimeIndex = (int)((dataEndTimeMilliSecond - dataStartTimeMilliSecond) /
                1000L / 60L);

        Log.i(TAG, "Creating a step update request. " + "dataStartIndex = " + dataStartTimeIndex + " dataEndIndex = " + dataEndTimeIndex);
        List<Integer> stepList = stepData.getSteps();
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        int totalSteps = 0;

        // Example: steps [0, 5, 7, 0, 3] over indices 0 to 5 give two segments, minutes 1 to 3
        // with 12 steps and minutes 4 to 5 with 3 steps. A zero minute is never sent on its own.
        for (int i = dataStartTimeIndex; i < dataEndTimeIndex; i++) {
            // Minutes past the list's end count as zero, so a short list ends the scan instead of
            // throwing.
            if(i < stepList.size() && stepList.get(i) > 0){
                startTime.clear();
                startTime.setTimeInMillis(dataStartTimeMilliSecond);
                startTime.add(Calendar.MINUTE ,i);
                long startMilliSeconds = startTime.getTimeInMillis();
                int startMinuteIndex = i;
                totalSteps = 0;
                // accumulate consecutive non-zero minutes into one segment
                for (;i <= dataEndTimeIndex ; i++) {
                    if (i < dataEndTimeIndex && i < stepList.size() && stepList.get(i) != 0) {
                        totalSteps += stepList.get(i);
                        // startMinuteIndex stays one past the last non-zero minute. When a zero
                        // or the range's end ends the run, it equals that minute's index.
                        startMinuteIndex = i + 1;
                        continue;
                    }else{
                        // A zero minute or the range's end closes the run. The segment ends at
                        // that minute's start and carries the sum of the minutes before it.
                        endTime.clear();
                        endTime.setTimeInMillis(dataStartTimeMilliSecond);
                        endTime.add(Calendar.MINUTE ,i);
                        long endMilliSeconds = endTime.getTimeInMillis();

                        Log.d(TAG, "startTime = " + (startTime.get(Calendar.MONTH) + 1) + "/" + startTime.get(Calendar.DAY_OF_MONTH) + " " +
                                startTime.get(Calendar.HOUR_OF_DAY)+":"+startTime.get(Calendar.MINUTE) + ":" + startTime.get(Calendar.SECOND) +
                                " endTime = " + (endTime.get(Calendar.MONTH) + 1) + "/" + endTime.get(Calendar.DAY_OF_MONTH) + " " +
                                endTime.get(Calendar.HOUR_OF_DAY)+":"+ endTime.get(Calendar.MINUTE) + ":"+ endTime.get(Calendar.SECOND) +
                                " step = " + totalSteps);

                        updateStepDataByHistoryClient(startMilliSeconds, endMilliSeconds, totalSteps);
                        // Resumes at the closing minute, and the outer i++ then steps past it.
                        i = startMinuteIndex;
                        break;
                    }
                }

            }
        }
    }


    /**
     * Writes one step-count delta from startTime to endTime. Once that write succeeds, it also
     * writes a walking activity segment over the same interval.
     */
    public void updateStepDataByHistoryClient(long startTime, long endTime,int step) {
        // Create a data source
        DataSource stepSource = new DataSource.Builder()
                .setAppPackageName(mActivity)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet stepDataSet = DataSet.create(stepSource);
        DataPoint dataFeedStepPoint = stepDataSet.createDataPoint()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        dataFeedStepPoint.getValue(Field.FIELD_STEPS).setInt(step);
        stepDataSet.add(dataFeedStepPoint);

        DataSource activitySource = new DataSource.Builder()
                .setAppPackageName(mActivity.getPackageName())
                .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet activityDataSet = DataSet.create(activitySource);
        DataPoint dataFeedActPoint = activityDataSet.createDataPoint()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        dataFeedActPoint.getValue(Field.FIELD_ACTIVITY).setActivity("walking");
        activityDataSet.add(dataFeedActPoint);

        // Each request's interval equals its data point's interval, so the point lies inside the
        // range that the update covers.
        DataUpdateRequest dataStepUpdateRequest = new DataUpdateRequest.Builder()
                .setDataSet(stepDataSet)
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        DataUpdateRequest dataActUpdateRequest = new DataUpdateRequest.Builder()
                .setDataSet(activityDataSet)
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        // With no account, nothing is queued for this segment.
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(mContext, mFitnessOptions);
        if(account == null){
            Log.d(TAG, "updateDayStepData GoogleSignIn.getAccountForExtension == null");
            return;
        }
        // Only the step write's Task goes into mUploads. The activity write starts from its
        // listener on a new thread and its result is only logged, so insertAllData does not wait
        // for it.
        mUploads.add(Fitness.getHistoryClient(mContext, account )
                .updateData(dataStepUpdateRequest)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        // Add activity type data to dataset.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Fitness.getHistoryClient(mContext, account)
                                        .updateData(dataActUpdateRequest)
                                        .addOnCompleteListener(t -> {
                                            if (!t.isSuccessful()) {
                                                Log.e( TAG, "There was a problem update the dataset.", t.getException());
                                            }
                                        });
                            }
                        }).start();
                    }
                    else {
                        Log.e(TAG, "There was a problem update the dataset.", task.getException());
                    } }));
    }


    /**
     * Returns null for null input. Each element is cast to Integer and unboxed, so a null element
     * or any other element type throws.
     */
    private <T> int[] ListToIntArray(List<T> rawData){
        if (rawData == null){
            return null;
        }
        int[] data = new int[rawData.size()];
        for(int index = 0; index < rawData.size(); index ++){
            data[index] = (Integer)rawData.get(index);
        }

        return data;
    }

    /**
     * Averages a whole-day sample array into buckets of targetInterval minutes, 1440 /
     * targetInterval of them.
     */
    private int[] getCombineDataIntervalArray(int[] base ,int targetInterval){
        if(base == null || base.length == 0 ){
            Log.e(TAG, "[getCombineDataIntervalMap] baseData is null or invalid target");
            return null;
        }

        if(targetInterval <= 0 || targetInterval > 1440) {
            Log.e(TAG, "[getCombineDataIntervalMap] baseData is null or invalid target");
            return null;
        }

        // inter is the number of minutes each input sample spans: 1440 samples give 1, and 288
        // give 5.
        int inter = 1440 /base.length;

        // A target finer than the input, or one that doesn't divide the day evenly, returns base
        // itself with its own length.
        if(inter > targetInterval || 1440 % targetInterval != 0){
            Log.e(TAG, "[getCombineDataIntervalMap] baseInterval > targetInterval");
            return base;
        }
        int[] result = new int[1440/targetInterval];

        List<Integer> temp = new ArrayList<>();
        try {
            int resultIndex = 0;
            for (int i = 0; i < base.length; i ++) {
                temp.add(base[i]);
                // A bucket closes once its samples span targetInterval minutes. With inter 5 and
                // target 30, every 6 samples are averaged into one result slot. Leftover samples
                // that don't fill a bucket are dropped, and unfilled slots stay 0.
                if(temp.size() * inter == targetInterval){
                    result[resultIndex] = CommonFunction.calculateAvg(ListToIntArray(temp),0);
                    resultIndex++;
                    temp.clear();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "");
        }
        return result;
    }

    /**
     * Start of slot index on a grid of baseInterval minutes counted from date; index 28 with 30
     * gives date plus 840 minutes.
     */
    private Calendar getIntervalStartTime(long date, int index, int baseInterval){
        Calendar startTime = Calendar.getInstance();
        startTime.clear();
        startTime.setTimeInMillis(date);
        startTime.add(Calendar.MINUTE ,index*baseInterval);
        return startTime;
    }

    private Calendar getIntervalEndTime(long date, int index, int baseInterval){
        Calendar endTime = Calendar.getInstance();
        endTime.clear();
        endTime.setTimeInMillis(date);
        int endTimeIndex = index + 1;
        // The end is pulled back 10 seconds from the next slot's start, so slot 28 ends at date
        // plus 14:29:50 and neighbouring slots never share an instant.
        int adjustSeconds = -10;

        endTime.add(Calendar.MINUTE,endTimeIndex * baseInterval);
        endTime.add(Calendar.SECOND,adjustSeconds);
        return endTime;
    }


    /**
     * Writes the day's heart rate as 30-minute averages, one Fit point for each slot that falls
     * inside the window.
     */
    private void updateHeartRateData(HeartRateData heartRateData,long dataStartTimeMilliSecond,long recordStartMillionSecond,long dataEndTimeMilliSecond){
        if(heartRateData == null){
            return;
        }
        Log.i(TAG, "Creating a heartRate update request.");
        int[] heartRates = ListToIntArray(heartRateData.getHeartRate());

        int newInterval = 30;
        heartRates = getCombineDataIntervalArray(heartRates,newInterval);
        // Slot bounds come from the window in 30-minute units: a whole day gives 0 to 48, and the
        // 14:00 hour gives 28 to 30.
        int updateDataStartIndex = (int)((recordStartMillionSecond - dataStartTimeMilliSecond) /
                                         1000L  / 60L / newInterval);
        int updateDataEndIndex = (int)((dataEndTimeMilliSecond - dataStartTimeMilliSecond) /
                                       1000L / 60L / newInterval);

        // Each index up to updateDataEndIndex - 1 is read from heartRates, so the array must hold
        // that many slots; the 48-slot averaged array covers a whole day.
        for (int i = updateDataStartIndex; i < updateDataEndIndex; i++) {
            updateDayHeartRateData(heartRates[i],i,dataStartTimeMilliSecond);
        }
    }

    /**
     * Writes one bpm point over slot i of the 30-minute grid starting at date; the int average is
     * widened to float.
     */
    public void updateDayHeartRateData(float dataPoint ,int i,long date) {

        Calendar startTime = getIntervalStartTime(date, i, 30);
        Calendar endTime = getIntervalEndTime(date, i, 30);

        // Only the log depends on a positive value; a zero slot is still written.
        if(dataPoint > 0){
            Log.d(TAG, "updateDayHeartRateData time range startTime = " + startTime.get(Calendar.YEAR) + "/" + (startTime.get(Calendar.MONTH) + 1) + "/" + startTime.get(Calendar.DAY_OF_MONTH) + " " +
                    startTime.get(Calendar.HOUR_OF_DAY)+":"+startTime.get(Calendar.MINUTE) + ":"+ startTime.get(Calendar.SECOND) +
                    " endTime = " + endTime.get(Calendar.YEAR) + "/" +(endTime.get(Calendar.MONTH) + 1) + "/" + endTime.get(Calendar.DAY_OF_MONTH) + " " +
                    endTime.get(Calendar.HOUR_OF_DAY)+":"+endTime.get(Calendar.MINUTE) + ":"+ endTime.get(Calendar.SECOND) +
                    " heartRate = " + dataPoint);
        }
        // Create a data source
        DataSource heartRateBpmSource = new DataSource.Builder()
                .setAppPackageName(mActivity)
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet heartBpmDataSet = DataSet.create(heartRateBpmSource);
        DataPoint dataFeedBpmPoint = heartBpmDataSet.createDataPoint()
                .setTimeInterval(startTime.getTimeInMillis(), endTime.getTimeInMillis(), TimeUnit.MILLISECONDS);
        dataFeedBpmPoint.getValue(Field.FIELD_BPM).setFloat(dataPoint);
        heartBpmDataSet.add(dataFeedBpmPoint);

        DataUpdateRequest dataHeartBpmUpdateRequest = new DataUpdateRequest.Builder()
                .setDataSet(heartBpmDataSet)
                .setTimeInterval(startTime.getTimeInMillis(), endTime.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .build();

        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(mContext, mFitnessOptions);
        if(account == null){
            Log.d(TAG, "updateDayHeartRateData GoogleSignIn.getAccountForExtension == null");
            return;
        }
        // Queued in mUploads so that insertAllData's wait covers this write; a failure is also
        // logged here.
        mUploads.add(Fitness.getHistoryClient(mContext, account )
                .updateData(dataHeartBpmUpdateRequest)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e( TAG, "There was a problem update the dataset.", task.getException());
                    }
                }));


    }
}
