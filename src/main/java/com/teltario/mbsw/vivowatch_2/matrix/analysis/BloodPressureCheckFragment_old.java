/*
 * Shows how many recent days have blood-pressure, sleep and step data, and unlocks an analyse
 * button once enough days have all three. When the view is first created, loadCheckProgress clears
 * the four progress items and queues a CheckWork on SerialTaskManager. Its worker pass scans back
 * from today, writes averages into this fragment's volatile fields, and its main-thread pass sets
 * the progress items and the button state. Clicking the enabled button queues an AnalyseWork,
 * which reads those averages, asks HealthAI for a suggested step count and sleep time, and hands a
 * BloodPressureAnalysisFragment to the change listener. The button is disabled before the count
 * starts, so analysis cannot run until a CheckWork has posted a successful result.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.jni.HealthAI;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;

import java.util.Calendar;

public class BloodPressureCheckFragment_old extends BasicNestedFragment {
    private static final String TAG = "BpCheckFrag";

    private View                    mRootView               = null;
    private LinearLayout            mContainer              = null;
    private TextView                mAnalyseBtn             = null;
    private CheckItem               mCheckBloodPressure     = null;
    private CheckItem               mCheckSleep             = null;
    private CheckItem               mCheckActivity          = null;
    private CheckItem               mCheckAverage           = null;
    private OnFragmentChangeListener mOnFragChangeListener  = null;

    /**
     * These averages are filled by CheckWork's worker pass and read later by AnalyseWork's worker
     * pass, and volatile makes each write visible across those threads. A value is replaced only
     * when its day count is above zero, so otherwise it keeps its earlier value, which starts at
     * zero.
     */
    private volatile double mAverageWakeUpSystolic = 0.0;
    private volatile double mAverageWakeUpDiastolic = 0.0;
    private volatile double mAverageBeforeBedSystolic = 0.0;
    private volatile double mAverageBeforeBedDiastolic = 0.0;
    private volatile int mAverageSleepTimeInMinute = 0;
    private volatile int mAverageStep = 0;

    public BloodPressureCheckFragment_old() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The inflated root is kept and returned on later calls, so the views, the click listener
        // and the check run are set up once per fragment instance rather than each time the view
        // is recreated.
        if (null != mRootView) {
            view = mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.analysis_bp_check_fragment, container, false);

            mContainer = (LinearLayout)mRootView.findViewById(R.id.container);

            mAnalyseBtn = (TextView)mRootView.findViewById(R.id.analyse_button);

            mCheckBloodPressure = (CheckItem)mRootView.findViewById(R.id.check_blood_pressure);
            mCheckSleep = (CheckItem)mRootView.findViewById(R.id.check_sleep);
            mCheckActivity = (CheckItem)mRootView.findViewById(R.id.check_activity);
            mCheckAverage = (CheckItem)mRootView.findViewById(R.id.check_average);

            // Counting starts before the click listener is attached, and the button is disabled
            // inside that call, so no analysis can begin until the count has finished.
            loadCheckProgress();
            mAnalyseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analysis needs the listener to hand over its result fragment, so without one
                    // a click only logs.
                    if (null != mOnFragChangeListener) {
                        Context context = getActivity();
                        if (null == context) {
                            LogHelper.w(TAG, "[mAnalyBtn.onClick] Null context.");
                        } else {
                            // The work is queued on SerialTaskManager rather than run here, and it
                            // gets this fragment so the static class can reach the private views
                            // and averages.
                            AnalyseWork analyseWork = new AnalyseWork(context, BloodPressureCheckFragment_old.this);
                            SerialTaskManager.getInstance().execute(analyseWork);
                        }
                    } else {
                        LogHelper.w(TAG, "[mAnalyBtn.onClick] No listener.");
                    }
                }
            });

            view = mRootView;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The stored listener is checked on each click and is later called by AnalyseWork to replace
     * this fragment with the analysis result.
     */
    @Override
    public void setOnFragmentChangeListener(@NonNull OnFragmentChangeListener listener) {
        mOnFragChangeListener = listener;
    }

    /**
     * Resets all four items to zero and disables the button, so the view shows zero until
     * CheckWork posts its result. With no attached activity nothing is queued and the button stays
     * disabled.
     */
    private void loadCheckProgress() {
        mCheckBloodPressure.setProgress(0);
        mCheckSleep.setProgress(0);
        mCheckActivity.setProgress(0);
        mCheckAverage.setProgress(0);
        mAnalyseBtn.setEnabled(false);

        Context context = getActivity();
        if (null == context) {
            LogHelper.w(TAG, "[loadCheckProgress] Null context.");
        } else {
            CheckWork checkWork = new CheckWork(context, this);
            SerialTaskManager.getInstance().execute(checkWork);
        }
    }

    /**
     * Works out, over the last 2 × target days, which days have a morning and an evening
     * blood-pressure pair, sleep time and steps, and stores their averages in the fragment. The
     * target is the average item's max progress, at least 1. The count fields are written in
     * doInBackground and read in onPostExecute.
     */
    private static class CheckWork extends NormalWork {
        private final String TAG = "ChkWork";

        private volatile int mTotalCount = 0;
        private final int mTargetCount;
        private volatile int mBpCount = 0;
        private volatile int mSleepCount = 0;
        private volatile int mActivityCount = 0;

        private final BloodPressureCheckFragment_old mCheckFragment;

        public CheckWork(@NonNull Context context, @NonNull BloodPressureCheckFragment_old fragment) {
            super(context);

            mCheckFragment = fragment;

            // Taking max(1, …) keeps the day window and the later division nonzero, even if the
            // item's maximum is zero or negative.
            mTargetCount = Math.max(1, fragment.mCheckAverage.getMaxProgress());
        }

        /**
         * Parses the entry's blood-pressure data; a null entry or any parse or number error yields
         * 0, which the callers treat as no reading.
         */
        private float getSystolicValue(DiaryData diaryData) {
            float value = 0;
            if (null != diaryData) {
                try {
                    JsonBloodPressure jBp = new JsonBloodPressure(diaryData.getData());
                    if (null != jBp) {
                        value = Float.valueOf(jBp.getSystolic());
                    }
                }catch (Exception ex) {
                    LogHelper.e(TAG, "[getSys] ex: " + ex.toString());
                }
            }
            return value;
        }

        private float getDiastolicValue(DiaryData diaryData) {
            float value = 0;
            if (null != diaryData) {
                try {
                    JsonBloodPressure jBp = new JsonBloodPressure(diaryData.getData());
                    if (null != jBp) {
                        value = Float.valueOf(jBp.getDiastolic());
                    }
                }catch (Exception ex) {
                    LogHelper.e(TAG, "[getDia] ex: " + ex.toString());
                }
            }
            return value;
        }

        /**
         * Returns the adapter's total sleep value for the day, or 0 when the data is null or the
         * call throws; the caller sums it unchanged into the sleep average.
         */
        private int getDailySleepTimeInMillis(DbDataToUI_Sleep sleepData) {
            int timeInMill = 0;
            if (null != sleepData) {
                try {
                    timeInMill = sleepData.getTotalSleepTimeInt();
                }catch (Exception ex) {
                    LogHelper.e(TAG, "[getSleep] ex: " + ex.toString());
                }
            }
            return timeInMill;
        }

        /**
         * Returns the day's total steps, or 0 when the data is null or the call throws, so the day
         * then counts as having no activity.
         */
        private int getDailyStep(DbDataToUI_Today activityhData) {
            int step = 0;
            if (null != activityhData) {
                try {
                    step = activityhData.getTotalSteps();
                }catch (Exception ex) {
                    LogHelper.e(TAG, "[getStep] ex: " + ex.toString());
                }
            }
            return step;
        }

        @WorkerThread
        @Override
        public Object doInBackground() {
            boolean bResult = false;
            try {
                // Today's local midnight, with hours, minutes and seconds cleared, is the base
                // from which every day's reading windows are offset.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                DataCenter.getInstance().getDayBloodPressure(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), calendar.getTimeInMillis());
                DataCenter.getInstance().getHandwritingDailyBloodPressure(getContext(), calendar.getTimeInMillis());
                DiaryData[] diaryData = null;

                // Scans twice the target number of days, today included, so the target can be met
                // even with gaps. With a target of 7, that is days 0 to 13 back.
                final int TARGET = mTargetCount * 2;
                boolean[] hasB = new boolean[TARGET];
                boolean[] hasS = new boolean[TARGET];
                boolean[] hasA = new boolean[TARGET];
                int bCount = 0;
                int sCount = 0;
                int aCount = 0;

                int index = 0;
                double averageWakeUpSystolic = 0;
                double averageWakeUpDiastolic = 0;
                double averageBeforeBedSystolic = 0;
                double averageBeforeBedDiastolic = 0;
                int averageStep = 0;
                int averageSleepTimeInMinute = 0;

                float wakeUpSys = 0;
                float wakeUpDia = 0;
                float beforeBedSys = 0;
                float beforeBedDia = 0;
                // Each day's flags start false and record which kinds of data that day had, for
                // the recount below.
                for (int i = 0 ; i < TARGET ; i ++) {
                    hasB[i] = false;
                    hasS[i] = false;
                    hasA[i] = false;
                    // Local midnight, i calendar days ago.
                    Calendar dayCal = (Calendar) calendar.clone();
                    dayCal.add(Calendar.DAY_OF_MONTH, -i);
                    long dayInMill = dayCal.getTimeInMillis();
                    // First valid reading between 04:00 and 12:00
                    diaryData = DataCenter.getInstance().getHandwritingBloodPressure(getContext(), dayInMill + 4 * 60 * 60 * 1000, dayInMill + 12 * 60 * 60 * 1000);
                    // Scanning forward, the loop breaks on the first entry with both values
                    // positive. If the array has entries but none qualifies, the values left are
                    // the last entry's, at least one of which is not positive, so the day is not
                    // counted below.
                    if (null != diaryData) {
                        for (index = 0; index < diaryData.length; index ++) {
                            wakeUpSys = getSystolicValue(diaryData[index]);
                            wakeUpDia = getDiastolicValue(diaryData[index]);
                            if (0F < wakeUpSys && 0F < wakeUpDia) {
                                break;
                            }
                        }
                    } else {
                        wakeUpSys = wakeUpDia = 0;
                    }
                    // Last valid reading between 18:00 and 02:00 of the next day
                    diaryData = DataCenter.getInstance().getHandwritingBloodPressure(getContext(), dayInMill + 18 * 60 * 60 * 1000, dayInMill + 26 * 60 * 60 * 1000);
                    if (null != diaryData) {
                        // Scanning backwards takes the latest qualifying entry in the evening
                        // window.
                        for (index = diaryData.length - 1; index >= 0; index --) {
                            beforeBedSys = getSystolicValue(diaryData[index]);
                            beforeBedDia = getDiastolicValue(diaryData[index]);
                            if (0F < beforeBedSys && 0F < beforeBedDia) {
                                break;
                            }
                        }
                    } else {
                        beforeBedSys = beforeBedDia = 0;
                    }
                    DbDataToUI_Sleep sleepData = DataCenter.getInstance().getDaySleep(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), dayInMill);
                    int sleep = getDailySleepTimeInMillis(sleepData);
                    DbDataToUI_Today activityhData = DataCenter.getInstance().getDayToday(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), dayInMill);
                    int step = getDailyStep(activityhData);

                    // A blood-pressure day needs both a morning and an evening pair; one without
                    // the other adds nothing to the sums.
                    if (0F < wakeUpSys && 0F < wakeUpDia && 0F < beforeBedSys && 0F < beforeBedDia) {
                        hasB[i] = true;
                        ++ bCount;

                        averageWakeUpSystolic += wakeUpSys;
                        averageWakeUpDiastolic += wakeUpDia;
                        averageBeforeBedSystolic += beforeBedSys;
                        averageBeforeBedDiastolic += beforeBedDia;
                    }
                    if (0 < sleep) {
                        hasS[i] = true;
                        ++ sCount;

                        averageSleepTimeInMinute += sleep;
                    }
                    if (0 < step) {
                        hasA[i] = true;
                        ++ aCount;

                        averageStep += step;
                    }

                    // Only days with all three kinds of data raise mTotalCount, which later
                    // decides whether the button is enabled.
                    if (true == hasB[i] && true == hasS[i] && true == hasA[i]) {
                        ++ mTotalCount;
                    } else {
                        LogHelper.d(TAG, "[doInBg] Wrong value.");
                    }
                }
                // Each average is divided by its own day count, so the three averages can cover
                // different days. For example, sleep values of 420 and 480 over 2 days give 450.
                // The sleep and step averages use integer division.
                if (0 < bCount) {
                    mCheckFragment.mAverageWakeUpSystolic = averageWakeUpSystolic / bCount;
                    mCheckFragment.mAverageWakeUpDiastolic = averageWakeUpDiastolic / bCount;
                    mCheckFragment.mAverageBeforeBedSystolic = averageBeforeBedSystolic / bCount;
                    mCheckFragment.mAverageBeforeBedDiastolic = averageBeforeBedDiastolic / bCount;
                }
                if (0 < sCount) {
                    mCheckFragment.mAverageSleepTimeInMinute = averageSleepTimeInMinute / sCount;
                }
                if (0 < aCount) {
                    mCheckFragment.mAverageStep = averageStep / aCount;
                }

                // With at least target complete days, every item shows mTotalCount.
                if (mTargetCount * 1 <= mTotalCount) {
                    // bingo
                    mBpCount = mTotalCount;
                    mSleepCount = mTotalCount;
                    mActivityCount = mTotalCount;
                } else {
                    // Cumulate check
                    boolean[] cumulate = hasB;
                    // Picks the category present on the most days, with ties going to blood
                    // pressure, then sleep, then activity. For example, counts of 4, 10 and 9
                    // choose sleep, and counts of 5, 3 and 5 choose blood pressure.
                    if (bCount < sCount) {
                        cumulate = hasS;
                        if (aCount > sCount) {
                            cumulate = hasA;
                        }
                    } else if (bCount < aCount) {
                        cumulate = hasA;
                    }

                    // Recounts each category only over the days on which the chosen category has
                    // data. The chosen one keeps its full count, and the others drop to the days
                    // they share with it.
                    bCount = 0;
                    sCount = 0;
                    aCount = 0;
                    for (int i = 0 ; i < TARGET ; i ++) {
                        if (true == cumulate[i]) {
                            if (true == hasB[i]) {
                                ++ bCount;
                            }
                            if (true == hasS[i]) {
                                ++ sCount;
                            }
                            if (true == hasA[i]) {
                                ++ aCount;
                            }
                        }
                    }
                    // Because mTargetCount is at least 1, divide is always 1 and the counts pass
                    // through unchanged.
                    int divide = (mTargetCount * 1) / mTargetCount;
                    mBpCount = bCount / divide;
                    mSleepCount = sCount / divide;
                    mActivityCount = aCount / divide;
                }

                bResult = true;
            } catch (Exception ex) {
                LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            }
            return bResult;
        }

        @MainThread
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                boolean bResult = (boolean)result;
                if (true == bResult) {
                    // The average item shows the integer mean of the three counts; for example, 4,
                    // 10 and 8 give 7. A count can reach twice the target, since up to 2 × target
                    // days are scanned.
                    int averageCount = (mBpCount + mSleepCount + mActivityCount) / 3;
                    mCheckFragment.mCheckBloodPressure.setProgress(mBpCount);
                    mCheckFragment.mCheckSleep.setProgress(mSleepCount);
                    mCheckFragment.mCheckActivity.setProgress(mActivityCount);
                    mCheckFragment.mCheckAverage.setProgress(averageCount);
                    // The button is enabled only when at least target days had all three kinds of
                    // data.
                    mCheckFragment.mAnalyseBtn.setEnabled(mTargetCount > mTotalCount ? false : true);
                }
            } catch (Exception ex) {
                LogHelper.e(TAG, "[onPost] ex: " + ex.toString());
            }
        }
    }

    /**
     * Turns the fragment's stored averages into suggestions and opens the analysis fragment. It
     * copies the values written by the last CheckWork into its own fields, so onPostExecute passes
     * the same set that HealthAI was given.
     */
    private static class AnalyseWork extends NormalWork {
        private final String TAG = "AnalyWork";

        private volatile long mSuggestStep = 0;
        private volatile long mSuggestSleepTimeInMinute = 0;
        private volatile double mAverageSystolicBP = 0.0;
        private volatile double mAverageDiastolicBP = 0.0;
        private volatile int mAverageStep = 0;
        private volatile int mAverageSleepTimeInMinute = 0;

        private final BloodPressureCheckFragment_old mCheckFragment;

        public AnalyseWork(@NonNull Context context, @NonNull BloodPressureCheckFragment_old fragment) {
            super(context);

            mCheckFragment = fragment;
        }

        @WorkerThread
        @Override
        public Object doInBackground() {
            boolean bResult = false;
            try {
                // The overall systolic and diastolic values are the mean of the morning and
                // evening averages; for example, 120 and 130 give 125.
                mAverageSystolicBP = (mCheckFragment.mAverageWakeUpSystolic + mCheckFragment.mAverageBeforeBedSystolic) / 2;
                mAverageDiastolicBP = (mCheckFragment.mAverageWakeUpDiastolic + mCheckFragment.mAverageBeforeBedDiastolic) / 2;
                mAverageStep = mCheckFragment.mAverageStep;
                mAverageSleepTimeInMinute = mCheckFragment.mAverageSleepTimeInMinute;

                HealthAI ai = new HealthAI();
                // HealthAI receives the four separate averages, not the combined ones.
                mSuggestStep = ai.getSuggestStep(mCheckFragment.mAverageWakeUpSystolic, mCheckFragment.mAverageWakeUpDiastolic,
                        mCheckFragment.mAverageBeforeBedSystolic, mCheckFragment.mAverageBeforeBedDiastolic);
                mSuggestSleepTimeInMinute = ai.getSuggestSleepTimeInMinute(mCheckFragment.mAverageWakeUpSystolic, mCheckFragment.mAverageWakeUpDiastolic,
                        mCheckFragment.mAverageBeforeBedSystolic, mCheckFragment.mAverageBeforeBedDiastolic);

                try {
                    // Holds the worker thread for three seconds before the result is posted; an
                    // interrupt just ends the wait early.
                    Thread.sleep(3000);
                } catch (Exception ex) {
                    // DO NOTHING
                }

                bResult = true;
            } catch (Exception ex) {
                LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            }
            return bResult;
        }

        @MainThread
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                boolean bResult = (boolean)result;
                if (true == bResult) {
                    // The new fragment gets the suggestions and averages, and the listener then
                    // swaps it in for this fragment.
                    BloodPressureAnalysisFragment newFrag = new BloodPressureAnalysisFragment();
                    newFrag.setData(mSuggestStep, mSuggestSleepTimeInMinute, mAverageSystolicBP, mAverageDiastolicBP, mAverageStep, mAverageSleepTimeInMinute);
                    mCheckFragment.mOnFragChangeListener.onFragmentChange(mCheckFragment, newFrag);
                } else {
                    // A false result means doInBackground threw, so the user sees a failure toast
                    // instead of the analysis.
                    Toast.makeText(getContext(), getContext().getString(R.string.setting_fail_msg), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                LogHelper.e(TAG, "[onPost] ex: " + ex.toString());
            }
        }
    }

}
