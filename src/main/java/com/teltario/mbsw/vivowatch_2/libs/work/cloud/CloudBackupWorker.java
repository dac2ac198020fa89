/*
 * Runs as a WorkManager job: doWork checks its inputs, flags the backup as running, and uploads in
 * a fixed order: historic, exercise, sleep, key-in, then women's health. For each kind it collects
 * the start times of the records the cloud accepted and marks only those as uploaded, so records
 * that failed stay pending for the next run. send blocks the worker thread on a latch until the
 * connector's callback arrives or the timeout passes, so the records go one at a time. Any failed
 * record makes the job ask for a retry. The running flag is cleared in a finally block even when
 * an upload throws.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.CloudDataType;
import com.teltario.healthConnect.dataParser.ExerciseData;
import com.teltario.healthConnect.dataParser.HistoricData;
import com.teltario.healthConnect.dataParser.SleepSummaryRawData;
import com.teltario.healthConnect.dataParser.WomanHealthData;
import com.teltario.mbsw.vivowatch_2.BuildConfig;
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
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Backs up the paired watch's raw records that are not yet in the cloud: historic, exercise and
 * sleep, and the hand-entered blood pressure, glucose and weight readings, one request per record,
 * and the women's health record, the counterpart of
 * CloudSelectDateSyncTaskWork's download. A record is marked uploaded once the cloud answered
 * "200 OK". Inputs CUS_ID, TICKET and IS_AUTO_BACKUP (true after a sync); CloudBackupStatus tells
 * the screens that it runs.
 */
public class CloudBackupWorker extends Worker {
    private static final String TAG = Tag.Companion.getHEADER() + CloudBackupWorker.class.getSimpleName();
    /**
     * Per-request wait in send; on timeout the record counts as not uploaded.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = 120;

    /**
     * One connector serves every request of a run.
     */
    private final CloudApiConnector mConnector = new CloudApiConnector();
    private final DailyDataRepository mRepository;

    public CloudBackupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mRepository = new DailyDataRepository(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        String cusId = getInputData().getString("CUS_ID");
        String ticket = getInputData().getString("TICKET");
        boolean isAutoBackup = getInputData().getBoolean("IS_AUTO_BACKUP", false);
        // Missing credentials give failure rather than retry, so WorkManager does not rerun the
        // job; the backup status is never touched.
        if (cusId == null || cusId.isEmpty() || ticket == null || ticket.isEmpty()) {
            return Result.failure();
        }
        UserConfigs uc = UserConfigs.getInstance(getApplicationContext());
        String deviceId = uc.getPairedWatchSerialNumber();
        // Set before any request so the screens see the backup running; the finally block below
        // always resets it.
        CloudBackupStatus.getInstance().setBackingUp(true, "", isAutoBackup);
        boolean allUploaded = true;
        try {
            // Start times of accepted records; the update calls use them as the key for marking
            // records as uploaded.
            ArrayList<Long> done = new ArrayList<>();
            RawHistoric[] historics = mRepository.queryRawHistoricEntityByUploadCondition(deviceId, false);
            // A null query result is treated as no pending records.
            for (RawHistoric raw : historics == null ? new RawHistoric[0] : historics) {
                HistoricData data = new HistoricData(cusId, raw.getModelId(), raw.getDisplayName(), raw.getDeviceId(),
                        cloudTime(raw.getStartTime(), raw.getTimezone()), raw.getTimezone(), raw.getValue(), raw.getNote(),
                        raw.getCommand(), raw.getFwVersion(), raw.getAppVersion());
                // Blocks until the cloud answers or the timeout passes.
                if (send(complete -> mConnector.uploadHistoricData(ticket, data, complete))) {
                    done.add(raw.getStartTime());
                } else {
                    allUploaded = false;
                }
            }
            // Marks only the accepted records, even when others in this kind failed.
            mRepository.updateUploadByTimeArrayRawHistoricDbData(deviceId, done, true);

            done = new ArrayList<>();
            RawExercise[] exercises = mRepository.queryRawExerciseEntityByUploadCondition(deviceId, false);
            for (RawExercise raw : exercises == null ? new RawExercise[0] : exercises) {
                ExerciseData data = new ExerciseData(cusId, raw.getModelId(), raw.getDisplayName(), raw.getDeviceId(),
                        cloudTime(raw.getStartTime(), raw.getTimezone()), raw.getTimezone(), raw.getExerciseSummary(),
                        raw.getExerciseDetailToString(), raw.getNote(), raw.getCommand(), raw.getFwVersion(),
                        raw.getAppVersion());
                if (send(complete -> mConnector.uploadExerciseData(ticket, data, complete))) {
                    done.add(raw.getStartTime());
                } else {
                    allUploaded = false;
                }
            }
            mRepository.updateUploadByTimeArrayRawExerciseDbData(deviceId, done, true);

            // Sleep records are keyed by start time, although both start and end are sent.
            done = new ArrayList<>();
            RawSleepEntity[] sleeps = mRepository.queryRawSleepEntityByUploadCondition(deviceId, false);
            for (RawSleepEntity raw : sleeps == null ? new RawSleepEntity[0] : sleeps) {
                SleepSummaryRawData data = new SleepSummaryRawData(cusId, raw.getModelId(), raw.getDisplayName(),
                        raw.getDeviceId(), cloudTime(raw.getStartTime(), raw.getTimezone()),
                        cloudTime(raw.getEndTime(), raw.getTimezone()), raw.getTimezone(), raw.getValue(), raw.getNote(),
                        raw.getCommand(), raw.getFwVersion(), raw.getAppVersion());
                if (send(complete -> mConnector.uploadSleepSummaryData(ticket, data, complete))) {
                    done.add(raw.getStartTime());
                } else {
                    allUploaded = false;
                }
            }
            mRepository.updateUploadByTimeArrayRawSleepDbData(deviceId, done, true);
            // Compound &= always calls the right side, so later kinds still upload after an
            // earlier failure.
            allUploaded &= uploadKeyIn(cusId, ticket, deviceId);
            allUploaded &= uploadWomanHealth(cusId, ticket);
        } finally {
            CloudBackupStatus.getInstance().setBackingUp(false,
                    CommonFunction.getStringTimeFromCalendar(Calendar.getInstance()), isAutoBackup);
        }
        // Retry makes WorkManager run the job again later; records already accepted are marked, so
        // only the rest are sent again.
        return allUploaded ? Result.success() : Result.retry();
    }

    /**
     * The cycle settings and marked days, in the form downloadWomanHealth reads back: its
     * menstrual_period fills the cycle length and menstrual_cycle the period days; dates are local
     * midnights in seconds. Nothing is sent before a period start is set.
     */
    private boolean uploadWomanHealth(String cusId, String ticket) {
        HealthDataRepository repository = new HealthDataRepository(getApplicationContext());
        List<WomanSettingsEntity> settings = repository.returnQueryWomanSettingsEntity(1);
        // No settings, or the placeholder shown before a period start is entered, count as success
        // with nothing sent.
        if (settings == null || settings.isEmpty() || settings.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
            return true;
        }
        WomanSettingsEntity setting = settings.get(0);
        // The stored start is year/month/day; the month gets minus one below because Calendar
        // months start at 0.
        String[] last = setting.lastPhysiologicalTime.split("/");
        Calendar day = Calendar.getInstance();
        // Clearing zeroes the time fields, and the later set calls change only year, month and
        // day, so every result is a local midnight.
        day.clear();
        day.set(Integer.parseInt(last[0]), Integer.parseInt(last[1]) - 1, Integer.parseInt(last[2]));
        int lastSeconds = (int) (day.getTimeInMillis() / 1000);
        ArrayList<Integer> dates = new ArrayList<>();
        for (WomanTrackEntity track : repository.returnQueryAllWomanTrackEntity("1")) {
            int date = Integer.parseInt(track.date);
            // Track dates are eight-digit year-month-day numbers: /10000 takes the year, /100 %
            // 100 the month and % 100 the day.
            day.set(date / 10000, date / 100 % 100 - 1, date % 100);
            dates.add((int) (day.getTimeInMillis() / 1000));
        }
        WomanHealthData data = new WomanHealthData(cusId, ticket, Integer.parseInt(setting.physiologicalCycle),
                Integer.parseInt(setting.physiologicalDays), lastSeconds, dates);
        // Unlike the other uploads, the ticket travels inside the data object here.
        return send(complete -> mConnector.hcUploadWomanHealth(data, complete));
    }

    /**
     * The hand-entered readings not yet uploaded, each in the form the key-in download reads back:
     * the value as "systolic,diastolic,pulse", "glucose,period" or "weight,body fat,BMI", the
     * start time as local time with its zone.
     */
    private boolean uploadKeyIn(String cusId, String ticket, String deviceId) {
        HandwritingRepository repository = new HandwritingRepository(getApplicationContext());
        UserConfigs uc = UserConfigs.getInstance();
        // types and cloudTypes are parallel arrays; entries at the same index must describe the
        // same reading.
        HandwritingType[] types = {HandwritingType.BLOOD_PRESSURE, HandwritingType.BLOOD_GLUCOSE, HandwritingType.WEIGHT};
        CloudDataType[] cloudTypes = {CloudDataType.BLOOD_PRESSURE, CloudDataType.GLUCOSE, CloudDataType.WEIGHT};
        boolean allUploaded = true;
        for (int i = 0; i < types.length; i++) {
            CloudDataType cloudType = cloudTypes[i];
            ArrayList<Long> done = new ArrayList<>();
            // Records are stored under the enum's ordinal, so the stored numbers depend on
            // HandwritingType's order.
            HandwritingData[] records = repository.queryHandwritingDataByTypeAndUploadCondition(deviceId, types[i].ordinal(), false);
            for (HandwritingData record : records == null ? new HandwritingData[0] : records) {
                // Calendar.getInstance uses the device's default zone, so the zone sent is the
                // current one at the record's instant.
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(record.getTime());
                String timezone = FormTransformation.getTimezone(time);
                String[] valueAndNote = keyInValue(types[i], record.getData());
                HistoricData data = new HistoricData(cusId, uc.getPairedWatchModelId(), uc.getPairedWatchName(),
                        record.getDeviceID(), FormTransformation.getCloudDateFormat(record.getTime(), timezone), timezone,
                        valueAndNote[0], valueAndNote[1], "", uc.getPairedWatchFwVersion(), BuildConfig.VERSION_NAME);
                if (send(complete -> mConnector.uploadKeyInData(ticket, cloudType, data, complete))) {
                    done.add(record.getTime());
                } else {
                    allUploaded = false;
                }
            }
            // Marked per type, using the record time as the key.
            repository.updateUploadByTimeArrayHandwritingData(deviceId, types[i].ordinal(), done, true);
        }
        return allUploaded;
    }

    /**
     * Any type other than blood pressure or glucose is parsed as weight. Blood pressure 120/80
     * with pulse 70 becomes "120,80,70", and the note goes second.
     */
    private static String[] keyInValue(HandwritingType type, String json) {
        if (type == HandwritingType.BLOOD_PRESSURE) {
            JsonBloodPressure bp = new JsonBloodPressure(json);
            return new String[]{bp.getSystolic() + "," + bp.getDiastolic() + "," + bp.getPulse(), bp.getNote()};
        }
        if (type == HandwritingType.BLOOD_GLUCOSE) {
            JsonBloodGlucose bg = new JsonBloodGlucose(json);
            return new String[]{bg.getBloodGlucose() + "," + bg.getPeriod(), bg.getNote()};
        }
        JsonWeight weight = new JsonWeight(json);
        return new String[]{weight.getWeight() + "," + weight.getBodyFat() + "," + weight.getBmi(), weight.getNote()};
    }

    /**
     * Wraps a connector call that reports back through a (status, body) callback, so send can
     * start it and wait.
     */
    private interface Request {
        void send(kotlin.jvm.functions.Function2<String, String, Unit> complete);
    }

    /** Sends one record and waits for the cloud's answer; true on "200 OK". */
    private boolean send(Request request) {
        CountDownLatch latch = new CountDownLatch(1);
        // An array so the lambda can write the result. It starts false, so a timeout or interrupt
        // before the callback means failure.
        boolean[] ok = {false};
        request.send((status, body) -> {
            Log.d(TAG, "upload status = " + status);
            // Only the status is judged; the body is just logged through the status line.
            ok[0] = CommonFunction.isNormalNetworkStatus(status);
            latch.countDown();
            return Unit.INSTANCE;
        });
        try {
            // The await result is ignored; on timeout ok[0] is still false.
            latch.await(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns whatever the callback has set
            // so far.
            Thread.currentThread().interrupt();
        }
        return ok[0];
    }

    /** The download side's time format: HC-A04 watches use local time, others UTC. */
    private static String cloudTime(long millis, String timezone) {
        // HC-A04 records are formatted with BaseCloudTaskWork.SDF_TIME. Every other model gets the
        // cloud format in UTC.
        return UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04")
                ? BaseCloudTaskWork.SDF_TIME.format(millis) : FormTransformation.getCloudDateFormat(millis, "UTC");
    }
}
