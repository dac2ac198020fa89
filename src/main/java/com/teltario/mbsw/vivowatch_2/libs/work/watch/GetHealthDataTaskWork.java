/*
 * Downloads health records from the watch in a series of chunk requests and writes them to the
 * database as they arrive. doInBackground switches the device to fast mode (up to three tries),
 * counts today's stored exercise periods that look complete, and passes that count with the last
 * stored sync time to every chunk request. Each GetPartialHealthDataTaskWork is fed the previous
 * chunk's reply bundle, and after each chunk the whole accumulated raw list goes to the database.
 * Speed is set back down once the chunk loop ends, and mCurrentWork tracks the running sub-task so
 * onCancelled can pass a cancel down to it.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GetHealthDataTaskWork extends TaskWork
{
    // Internal const.

    private static final String TAG = Tag.Companion.getHEADER() + GetHealthDataTaskWork.class.getSimpleName();

    // Member variables.

    private volatile TaskWork mCurrentWork = null;
    /**
     * Every raw chunk received in the current run, in arrival order; cleared at the start of each
     * run and passed whole to the database writer after each chunk.
     */
    private volatile List<byte[]> mRawDataList = new ArrayList<byte[]>();

    private volatile BasicBluetoothLeManager mBleManager = null;

    /**
     * Reply bundle of the last successful chunk, handed to the next chunk request; null for the
     * first request of a run.
     */
    private volatile Bundle mBundleArg = null;
    /**
     * Set once per run to the last stored sync time (a Calendar, or null when there is none) and
     * the count of today's complete exercise periods; the same array goes to every chunk request.
     */
    private volatile Object[] mOtherArgs = null;

    /**
     * Failed chunk attempts across the whole run, not per chunk; reset only when a run reaches the
     * chunk loop.
     */
    private volatile int mTotalErrorCount = 0;


    // Constructor.
    public GetHealthDataTaskWork()
    {
        super();
    }

    /**
     * Must be called before doInBackground: the manager is handed to every sub-task and is also
     * queried directly in the chunk loop.
     */
    public void setAuth(BasicBluetoothLeManager bleManager)
    {
        mBleManager = bleManager;
    }

    public BasicBluetoothLeManager getBleManager()
    {
        return mBleManager;
    }

    public int getTotalErrorCount()
    {
        return mTotalErrorCount;
    }

    /**
     * Returns the field itself, so its contents change while a run is in progress and are cleared
     * by the next run.
     */
    @Deprecated
    public List<byte[]> getRawDataList()
    {
        return mRawDataList;
    }

    private void setOtherArgs(Object... args)
    {
        mOtherArgs = args;
    }


    @Override
    public Object doInBackground()
    {
        try {
            int nSpeedUpRetry = 0;
            boolean bSpeedUpResult = false;

            if (isCancelled()) {
                Log.d(TAG, "[doInBg] Cancelled.");
                return false;
            }

            // Up to three speed-up attempts. A command that fails to complete waits 5 s before the
            // retry; a command that completes but reports a false result is retried at once.
            while (nSpeedUpRetry < 3) {
                SetDeviceSpeedTaskWork speedUpWork = new SetDeviceSpeedTaskWork();
                speedUpWork.setAuth(mBleManager);
                speedUpWork.setSpeedMode(true);
                mCurrentWork = speedUpWork;

                if (isCancelled()) {
                    Log.d(TAG, "[doInBg] Cancelled.");
                    return false;
                }

                if (true != (boolean) speedUpWork.doInBackground()) {
                    Log.w(TAG, "[doInBg] speedUpWork.doInBg failed.");

                    try {
                        Log.e(TAG, "[doInBg] Sleep 5000 ms and retry SpeedUp.");

                        Thread.sleep(5000);
                    } catch (Exception ex) {
                        Log.e(TAG, "[doInBg] sleep() ex: " + ex.toString());
                    }

                    nSpeedUpRetry++;
                    continue;
                }

                if (true != speedUpWork.getResult()) {
                    Log.w(TAG, "[doInBg] speedUpWork failed.");

                    nSpeedUpRetry++;
                    continue;
                }

                bSpeedUpResult = true;
                break;
            }

            // Without fast mode nothing is downloaded, and the speed-down step is skipped too.
            if (1 != (bSpeedUpResult ? 1 : 0)) {
                Log.w(TAG, "[doInBg] bSpeedUpResult failed.");
                return false;
            }

            int nTodayExerSyncCount = 0;

            Context context = MainApplication.Companion.applicationContext();
            // With no application context or no paired serial number the last time stays 0, so no
            // today-count is computed.
            String SN = (context != null ? UserConfigs.getInstance().getPairedWatchSerialNumber() : null);
            long lLastTimeMillion = (SN != null ? new DailyDataRepository(MainApplication.Companion.applicationContext()).queryDailyDataLastTime(SN) : 0);
            Calendar lastTimeCalendar = null;
            if (0 != lLastTimeMillion) {
                lastTimeCalendar = Calendar.getInstance();
                lastTimeCalendar.setTimeInMillis(lLastTimeMillion);
            }
            Calendar currentTimeCalendar = Calendar.getInstance();
            if (null != lastTimeCalendar) {
                // Today's exercise periods are checked only when the last stored daily record
                // falls on today's calendar date in the default time zone.
                if (true
                        && lastTimeCalendar.get(Calendar.YEAR) == currentTimeCalendar.get(Calendar.YEAR)
                        && lastTimeCalendar.get(Calendar.MONTH) == currentTimeCalendar.get(Calendar.MONTH)
                        && lastTimeCalendar.get(Calendar.DAY_OF_MONTH) == currentTimeCalendar.get(Calendar.DAY_OF_MONTH)
                ) {
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.clear();
                    startCalendar.set(currentTimeCalendar.get(Calendar.YEAR), currentTimeCalendar.get(Calendar.MONTH), currentTimeCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    ArrayList<DbDataInfo_Exercise> todayExerciseList = DataCenter.getInstance().getDayExercise(context, SN, startCalendar.getTimeInMillis()).getDayExerciseList();
                    if (null != todayExerciseList && 0 != todayExerciseList.size()) {
                        // Counts only the leading run of periods that pass the check; the first
                        // null or failing period stops the count.
                        for (DbDataInfo_Exercise periodExercise : todayExerciseList) {
                            if (null == periodExercise) {
                                Log.w(TAG, String.format("[doInBg] Null periodExercise (%d).", nTodayExerSyncCount));
                                break;
                            }
                            long exerciseDuration = periodExercise.PeriodEndTimeMillion - periodExercise.PeriodStartTimeMillion;
                            int nTimeArrayLength = 0;
                            if (null != periodExercise.TimeArray) {
                                nTimeArrayLength = periodExercise.TimeArray.length;
                            }
                            int nDataCount = 4 + nTimeArrayLength;
                            int nHrArrayLength = 0;
                            if (null != periodExercise.HeartRateArray) {
                                nHrArrayLength = periodExercise.HeartRateArray.length;
                            }
                            Log.d(TAG, String.format("[doInBg] %d: Time(%d, %d, %d) DataCount(%d, %d).",
                                    nTodayExerSyncCount, periodExercise.PeriodStartTimeMillion, periodExercise.PeriodMiddleTimeMillion, periodExercise.PeriodEndTimeMillion, nTimeArrayLength, nHrArrayLength
                            ));
                            // A period counts as complete when its duration is non-negative and at
                            // most 2000 ms per expected sample (4 plus one per time-array entry).
                            // Example: a time array of 6 gives 10 samples and a 20000 ms limit, so
                            // a 15000 ms period counts but a 25000 ms one ends the count.
                            if (true
                                    && nDataCount * 1000 * 2 >= exerciseDuration
                                    && 0 <= exerciseDuration
                            ) {
                                nTodayExerSyncCount++;
                            }
                            else {
                                break;
                            }
                        }
                        Log.d(TAG, String.format("[doInBg] TodayExerSyncCount = %d.", nTodayExerSyncCount));
                    }
                }
            }

            // Starting from an empty list means the database writer and getRawDataList see only
            // this run's chunks.
            if (null == mRawDataList) {
                mRawDataList = new ArrayList<byte[]>();
            }
            mRawDataList.clear();

            mBundleArg = null;
            setOtherArgs(lastTimeCalendar, nTodayExerSyncCount);

            mTotalErrorCount = 0;
            boolean bResult = false;
            // No loop condition: it ends on cancel, on the device reporting finished, on three
            // failed attempts for one chunk, or on a database write failure.
            for (int nTransferedBytes = 0; ; ) {
                bResult = false;

                if (isCancelled()) {
                    Log.d(TAG, "[doInBg] Cancelled.");
                    break;
                }

                // The first progress message is a string resource; later ones give the running
                // byte total, e.g. "512 bytes" after one 512-byte chunk.
                if (0 == nTransferedBytes) {
                    publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_star_sync));
                }
                else {
                    publishProgress(nTransferedBytes + " bytes");
                }

                GetPartialHealthDataTaskWork partialWork = null;
                // Up to three attempts for the same chunk with the same inputs; each failed
                // attempt adds one to mTotalErrorCount.
                for (int nRetry = 0; nRetry < 3; nRetry++) {
                    partialWork = new GetPartialHealthDataTaskWork();
                    partialWork.setAuth(mBleManager);
                    partialWork.setParams(mBundleArg, mOtherArgs);
                    // Kept so onCancelled can forward the cancel to the chunk request in progress.
                    mCurrentWork = partialWork;
                    if (isCancelled()) {
                        Log.d(TAG, "[doInBg] Cancelled.");
                        break;
                    }
                    bResult = (boolean) partialWork.doInBackground();

                    if (bResult) {
                        break;
                    }

                    mTotalErrorCount++;
                }

                // Checked before the failure test, so a finished state ends the run successfully
                // even if this round's attempts failed or were cancelled.
                if (true == mBleManager.healthDataIsFinished()) {
                    Log.d(TAG, "[doInBg] isFinished() return true.");

                    bResult = true;
                    break;
                }

                if (true != bResult) {
                    Log.w(TAG, String.format("[doInBg] getPartialHealthData.doInBg() failed (%d).", mTotalErrorCount));

                    break;
                }

                mBundleArg = partialWork.getResult();

                // A false Result flag is only logged; any data in the bundle is still kept.
                if (true != mBundleArg.getBoolean("Result")) {
                    Log.w(TAG, "[doInBg] getPartialHealthData's data is false.");
                }

                byte[] rawData = mBundleArg.getByteArray("Data01");
                if (null != rawData) {
                    nTransferedBytes += rawData.length;
                    mRawDataList.add(rawData);
                }
                else {
                    Log.w(TAG, "[doInBg] getPartialHealthData: null data.");
                }

                // The whole accumulated list is passed each round, together with the last packet
                // written to the device, and the write outcome becomes the loop's result.
                bResult = RawDataToDbController_watch02.instance().putReceiveDataIntoDb(MainApplication.Companion.applicationContext(), mBleManager.getLastWritePacket(), mRawDataList);
                if (true != bResult) {
                    Log.w(TAG, "[doInBg] ToSaveIntoDb failed.");

                    break;
                }
            }

            {
                // Speed-down runs after every loop exit; its failures are only logged and do not
                // change the returned result.
                SetDeviceSpeedTaskWork speedDownWork = new SetDeviceSpeedTaskWork();
                speedDownWork.setAuth(mBleManager);
                speedDownWork.setSpeedMode(false);

                if (true != (boolean) speedDownWork.doInBackground()) {
                    Log.w(TAG, "[doInBg] speedDownWork.doInBg failed.");
                }

                if (true != speedDownWork.getResult()) {
                    Log.w(TAG, "[doInBg] speedDownWork failed.");
                }
            }

            Log.d(TAG, String.format("[doInBg] Loop end %s (E=%d).", bResult ? "successfully" : "failed", mTotalErrorCount));
            return bResult;
        } catch (Exception ex) {
            Log.e(TAG, "[doInBg] ex: " + ex.toString());
        }

        return false;
    }


    /**
     * Forwards the cancel to the sub-task last stored in mCurrentWork, a speed-up or chunk task,
     * before dropping this task's own event registration.
     */
    @Override
    public void onCancelled()
    {
        if (null != mCurrentWork) {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }
}
