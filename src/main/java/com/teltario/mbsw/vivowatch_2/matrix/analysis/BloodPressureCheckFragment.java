/*
 * Counts how many of the last 30 days have blood pressure, sleep and step records, and once enough
 * blood pressure days exist, lets the user run a health suggestion calculation whose result is
 * handed to a new analysis fragment. On first view creation the layout is inflated, the four
 * CheckItem bars are reset and a CheckWork is queued on SerialTaskManager. Its background pass
 * reads each day's records from DataCenter and writes averages into this fragment's volatile
 * fields, and its main-thread pass fills the bars and decides whether the analyse button is
 * enabled. A click on that button queues an AnalyseWork, which reads those shared averages, asks
 * HealthAI for suggested steps and sleep, and passes a BloodPressureAnalysisFragment to the
 * registered OnFragmentChangeListener.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;

import java.util.Calendar;

/**
 * The two work classes are static nested classes holding a reference to this fragment, so they
 * read and write its private fields and views directly from their background and main-thread
 * callbacks.
 */
public class BloodPressureCheckFragment extends BasicNestedFragment {

    //==============================================================================================
    private static final String TAG = "BpCheckFrag";

    /**
     * Cached after the first inflate so a repeated onCreateView returns the same view instead of
     * building a new one and starting another check.
     */
    private View mRootView = null;
    private LinearLayout mContainer = null;
    private TextView mAnalyseBtn = null;

    private CheckItem mCheckBloodPressure = null;
    private CheckItem mCheckSleep = null;
    private CheckItem mCheckActivity = null;
    private CheckItem mCheckAverage = null;

    private OnFragmentChangeListener mOnFragChangeListener = null;

    /**
     * Written by CheckWork on a worker thread and read by AnalyseWork on another; volatile so the
     * reading thread sees the latest write. They start at 0 and keep their previous value when a
     * pass finds no valid day for that measure.
     */
    private volatile double mAverageSystolic = 0;
    private volatile double mAverageDiastolic = 0;
    private volatile double mAverageBeforeBedSystolic = 0;
    private volatile double mAverageBeforeBedDiastolic = 0;
    private volatile int mAverageSleepTimeInMinute = 0;
    private volatile int mAverageStep = 0;

    //==============================================================================================
    public BloodPressureCheckFragment() {
        super();
    }

    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtn;
        // A cached view is returned as is, so loadCheckProgress does not run again and the bars
        // keep the values from the earlier pass.
        if( null != mRootView )
        {
            rtn = mRootView;
        }
        else
        {
            // Inflate.
            mRootView = inflater.inflate(R.layout.analysis_bp_check_fragment, container, false);
            // These lookups must finish before loadCheckProgress runs, because it and the
            // CheckWork constructor dereference the CheckItem fields and the button.
            mContainer = (LinearLayout) mRootView.findViewById(R.id.container);
            mAnalyseBtn = (TextView) mRootView.findViewById(R.id.analyse_button);
            mCheckBloodPressure = (CheckItem) mRootView.findViewById(R.id.check_blood_pressure);
            mCheckSleep = (CheckItem) mRootView.findViewById(R.id.check_sleep);
            mCheckActivity = (CheckItem) mRootView.findViewById(R.id.check_activity);
            mCheckAverage = (CheckItem) mRootView.findViewById(R.id.check_average);

            // 讀取確認進度
            loadCheckProgress();

            // 設定點選按鈕監聽器.
            mAnalyseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the analysis result would have nowhere to go, so the
                    // click only logs and no work is queued.
                    if( null != mOnFragChangeListener )
                    {
                        Context context = BloodPressureCheckFragment.this.getActivity();
                        if(null == context)
                        {
                            LogHelper.w( TAG, "[mAnalyBtn.onClick] Null context." );
                        }
                        else
                        {
                            // The activity is passed as the work's context; the fragment itself is
                            // passed so the work can read the averages CheckWork stored.
                            AnalyseWork work = new AnalyseWork( context, BloodPressureCheckFragment.this );
                            SerialTaskManager.getInstance().execute( work );
                        }
                    }
                    else
                    {
                        LogHelper.w( TAG, "[mAnalyBtn.onClick] No listener." );
                    }
                }
            });

            rtn = mRootView;
        }

        return rtn;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void setOnFragmentChangeListener( OnFragmentChangeListener listener) {
        // Must be set before the analyse button is clicked; it is read at click time and again
        // when AnalyseWork finishes.
        mOnFragChangeListener = listener;
    }

    //==============================================================================================
    private void loadCheckProgress()
    {
        // Bars are zeroed and the button disabled first, so no analysis can start on stale
        // averages before CheckWork reports.
        mCheckBloodPressure.setProgress( 0 );
        mCheckSleep.setProgress( 0 );
        mCheckActivity.setProgress( 0 );

        mCheckAverage.setProgress( 0 );
        mAnalyseBtn.setEnabled( false );

        // getActivity() returns null while the fragment is detached; in that case no check runs
        // and the button stays disabled.
        Context context = BloodPressureCheckFragment.this.getActivity();
        if( null == context )
        {
            LogHelper.w( TAG, "[loadCheckProgress] Null context." );
        }
        else
        {
            CheckWork work = new CheckWork( context, BloodPressureCheckFragment.this );
            SerialTaskManager.getInstance().execute( work );
        }
    }

    //==============================================================================================
    private static class AnalyseWork extends NormalWork
    {
        private final String TAG = "AnalyWork";

        private final BloodPressureCheckFragment mCheckFragment;

        /**
         * Filled by doInBackground and read by onPostExecute on the main thread, hence volatile.
         */
        private volatile long mSuggestStep = 0;
        private volatile long mSuggestSleepTimeInMinute = 0;

        private volatile double mAverageSystolicBP = 0.0;
        private volatile double mAverageDiastolicBP = 0.0;

        private volatile int mAverageStep = 0;
        private volatile int mAverageSleepTimeInMinute = 0;

        public AnalyseWork( @NonNull Context context, @NonNull BloodPressureCheckFragment fragment )
        {
            super( context );

            mCheckFragment = fragment;
        }

        @Override
        @WorkerThread
        public Object doInBackground()
        {
            Boolean rtn;

            try
            {
                // Snapshots of the fragment's averages; these copies, not the fields themselves,
                // are what setData receives.
                mAverageSystolicBP = mCheckFragment.mAverageSystolic;
                mAverageDiastolicBP = mCheckFragment.mAverageDiastolic;

                mAverageStep = mCheckFragment.mAverageStep;
                mAverageSleepTimeInMinute = mCheckFragment.mAverageSleepTimeInMinute;

                HealthAI ai = new HealthAI();
                // The same systolic and diastolic averages are passed as both value pairs, read
                // directly from the fragment fields rather than from the snapshots above.
                mSuggestStep = ai.getSuggestStep(mCheckFragment.mAverageSystolic,
                        mCheckFragment.mAverageDiastolic,
                        mCheckFragment.mAverageSystolic,
                        mCheckFragment.mAverageDiastolic );
                mSuggestSleepTimeInMinute = ai.getSuggestSleepTimeInMinute(mCheckFragment.mAverageSystolic,
                        mCheckFragment.mAverageDiastolic,
                        mCheckFragment.mAverageSystolic,
                        mCheckFragment.mAverageDiastolic );

                try
                {
                    // Holds the worker for three seconds before reporting; an interruption is
                    // swallowed and the work still counts as successful.
                    Thread.sleep( 3000 );
                }
                catch(Exception ex)
                {

                }

                // Any exception thrown by HealthAI skips this line and yields false, which makes
                // onPostExecute show the failure toast instead of switching fragments.
                rtn = true;
            }
            catch(Exception ex)
            {
                LogHelper.e( TAG, "[doInBg] ex: " + ex.toString() );
                rtn = false;
            }

            return rtn;
        }

        @Override
        @MainThread
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            try
            {
                // doInBackground always returns a Boolean, so this cast holds for both outcomes.
                boolean bResult = (Boolean) result;
                if (true != bResult)
                {
                    Toast.makeText( getContext(), getContext().getString( R.string.setting_fail_msg ), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    BloodPressureAnalysisFragment fragment = new BloodPressureAnalysisFragment();
                    fragment.setData( mSuggestStep, mSuggestSleepTimeInMinute, mAverageSystolicBP, mAverageDiastolicBP, mAverageStep, mAverageSleepTimeInMinute );
                    // The listener was only checked at click time; if it became null meanwhile,
                    // the resulting exception is caught and logged below.
                    mCheckFragment.mOnFragChangeListener.onFragmentChange( mCheckFragment, fragment);
                }
            }
            catch(Exception ex)
            {
                LogHelper.e( TAG, "[onPost] ex: " + ex.toString() );
            }
        }
    }

    //==============================================================================================
    private static class CheckWork extends NormalWork
    {
        private final String TAG = "ChkWork";

        private final BloodPressureCheckFragment mCheckFragment;
        /**
         * Number of blood pressure days needed before the analyse button is enabled.
         */
        private final int mTargetCount;

        /**
         * Computed on the worker thread and read on the main thread in onPostExecute.
         */
        private volatile int mTotalCount = 0;
        private volatile int mBpCount = 0;
        private volatile int mSleepCount = 0;
        private volatile int mActivityCount = 0;

        public CheckWork(@NonNull Context context, @NonNull BloodPressureCheckFragment fragment)
        {
            super( context );

            mCheckFragment = fragment;
            // Taken from the average bar's maximum and clamped to at least 1: a maximum of 7 gives
            // 7, a maximum of 0 gives 1, so a pass with no blood pressure days never enables the
            // button.
            mTargetCount = Math.max( 1, fragment.mCheckAverage.getMaxProgress() );
        }

        //------------------------------------------------------------------------------------------
	    private float getSystolicValue(DbDataToUI_BloodPressure data)
	    {
	    	// Yields 0 for missing data or a failed read; a 0 makes the caller treat the day as
	    	// having no blood pressure reading.
	    	float rtn = 0;
	    	
	    	if (null != data)
	    	{
	    		try
	    		{
	    			rtn = (float)data.getAvgSystolic();
	    		}
	    		catch(Exception ex)
	    		{
	    			LogHelper.e (TAG, "[getSys] ex: " + ex.toString() );
	    		}
	    	}
	    	
	    	return rtn;
	    }

        //----------------------------------------------------------------------------------------------
	    private float getDiastolicValue(DbDataToUI_BloodPressure data)
	    {
	    	float rtn = 0;
	    	
	    	if (null != data)
	    	{
	    		try
	    		{
	    			rtn = (float)data.getAvgDiastolic();
	    		}
	    		catch(Exception ex)
	    		{
	    			LogHelper.e (TAG, "[getDia] ex: " + ex.toString() );
	    		}
	    	}
	    	
	    	return rtn;
	    }

        /**
         * Returns 0 on null data or an exception; the caller stores the result as the day's sleep
         * minutes and counts only positive values.
         */
        private int getDailySleepTimeInMillis(DbDataToUI_Sleep data)
        {
            int rtn = 0;

            if( null != data )
            {
                try
                {
                    rtn = data.getIntTodayTotalSleepTime();
                }
                catch( Exception ex )
                {
                    LogHelper.e (TAG, "[getSleep] ex: " + ex.toString() );
                }
            }

            return rtn;
        }

        //----------------------------------------------------------------------------------------------
	    private int getDailyStep(DbDataToUI_Today todayData, DbDataToUI_Exercise exerciseData)
	    {
	    	// Both records are required: with 4000 daily steps and 1500 exercise steps the result
	    	// is 5500, while a null for either gives 0 and the day counts as having no steps.
	    	int rtn = 0;
	    	
	    	if (null != todayData && null != exerciseData)
	    	{
	    		try
	    		{
	    			int nTodayStep = todayData.getTotalSteps();
	    			int nExerciseStep = exerciseData.getDayTotalExerciseStep();

	    			rtn = (nTodayStep + nExerciseStep);
	    		}
	    		catch(Exception ex)
	    		{
	    			LogHelper.e (TAG, "[getStep] ex: " + ex.toString() );
	    		}
	    	}
	    	
	    	return rtn;
	    }

        @Override
        @WorkerThread
        public Object doInBackground()
        {
            Boolean rtn;

            try
            {
                // Today's date with hour, minute and second set to 0; each day in the loop is
                // derived from a clone of this base.
                Calendar cal = Calendar.getInstance();
                cal.set( Calendar.HOUR_OF_DAY, 0);
                cal.set( Calendar.MINUTE, 0);
                cal.set( Calendar.SECOND, 0);

                // Init.
	            final int MAX_DAY_COUNTS = 30;
                // One flag per day, index 0 being today; only the blood pressure flags are read
                // again after the loop.
                boolean[] bloodPressureFlag = new boolean[MAX_DAY_COUNTS];
                boolean[] sleepTimeFlag = new boolean[MAX_DAY_COUNTS];
                boolean[] stepFlag = new boolean[MAX_DAY_COUNTS];

                int nValidBloodPressureCount = 0;
                int nValidSleepCount = 0;
                int nValidStepCount = 0;

                double totalSystolic = 0;
                double totalDiastolic = 0;

                int nTotalStep = 0;
                int nTotalSleep = 0;

                // For each day.
	            for( int i = 0; i < MAX_DAY_COUNTS; i++ )
                {
                    bloodPressureFlag[i] = false;
                    sleepTimeFlag[i] = false;
                    stepFlag[i] = false;

                    // Get time by day (local midnight, i calendar days ago).
                    Calendar dayCal = (Calendar) cal.clone();
                    // Cloning keeps the base at today, so i = 0 is today and i = 29 is 29 days
                    // earlier; adding to DAY_OF_MONTH rolls across month and year boundaries.
                    dayCal.add( Calendar.DAY_OF_MONTH, -i );
                    long timeInMillis = dayCal.getTimeInMillis();

                    // Read blood pressure of day.
                    float fSystolic = 0;
                    float fDiastolic = 0;
                    // Every lookup is keyed by the paired watch's serial number and the day's
                    // start time.
                    DbDataToUI_BloodPressure bloodPressureData = DataCenter.getInstance().getDayBloodPressure(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), timeInMillis);
                    if( null == bloodPressureData )
                    {
                        fSystolic = 0;
                        fDiastolic = 0;
                    }
                    else
                    {
                        fSystolic = getSystolicValue( bloodPressureData );
                        fDiastolic = getDiastolicValue( bloodPressureData );
                    }

                    // Read sleep of day.
                    DbDataToUI_Sleep sleepData = DataCenter.getInstance().getDaySleep(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), timeInMillis);
                    int nSleepTimeInMinute = getDailySleepTimeInMillis( sleepData );

                    // Read activity of day.
                    DbDataToUI_Today todayData = DataCenter.getInstance().getDayToday(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), timeInMillis);
                    DbDataToUI_Exercise exerciseData = DataCenter.getInstance().getDayExercise(getContext(), UserConfigs.getInstance().getPairedWatchSerialNumber(), timeInMillis);
                    int nStep = getDailyStep( todayData, exerciseData );

                    // Check blood pressure exist or not?
                    if( 0 < fSystolic && 0 < fDiastolic )
                    {
                        // Both systolic and diastolic must be positive; a day with only one of
                        // them is ignored entirely.
                        bloodPressureFlag[i] = true;
                        nValidBloodPressureCount++;

                        totalSystolic += fSystolic;
                        totalDiastolic += fDiastolic;
                    }

                    // Check sleep exist or not.
                    if( 0 < nSleepTimeInMinute )
                    {
                        // Days without sleep data are left out of the average rather than counted
                        // as zero.
                        sleepTimeFlag[i] = true;
                        nValidSleepCount++;

                        nTotalSleep += nSleepTimeInMinute;
                    }

                    // Check step exist or not.
                    if( 0 < nStep )
                    {
                        // Days with zero steps are left out, so idle days do not lower the
                        // average.
                        stepFlag[i] = true;
                        nValidStepCount++;

                        nTotalStep += nStep;
                    }
                }

                // Calculate average value of blood pressure.
                if( 0 < nValidBloodPressureCount )
                {
                    // Mean over valid days only: readings of 120, 130 and 125 on three days give
                    // 125, whatever the other 27 days hold.
                    mCheckFragment.mAverageSystolic = totalSystolic / nValidBloodPressureCount;
                    mCheckFragment.mAverageDiastolic = totalDiastolic / nValidBloodPressureCount;
                }

                // Calculate average value of sleep time.
                if( 0 < nValidSleepCount )
                {
                    // Integer division truncates: 1000 minutes over 3 days gives 333.
                    mCheckFragment.mAverageSleepTimeInMinute = nTotalSleep / nValidSleepCount;
                }

                // Calculate average value of step.
                if( 0 < nValidStepCount )
                {
                    mCheckFragment.mAverageStep = nTotalStep / nValidStepCount;
                }

                // Each bar shows its number of valid days, a value from 0 to 30.
                mBpCount = nValidBloodPressureCount;
                mSleepCount = nValidSleepCount;
                mActivityCount = nValidStepCount;

                // mTotalCount becomes the number of days flagged for blood pressure, which equals
                // nValidBloodPressureCount, or 0 when there were none.
                if (true != (null == bloodPressureFlag || 0 == nValidBloodPressureCount))
                {
                    int nValidCount = 0;
                    for(boolean e : bloodPressureFlag)
                    {
                        if( e )
                        {
                            nValidCount++;
                        }
                    }
                    mTotalCount = nValidCount;
                }
                else
                {
                    mTotalCount = 0;
                }

                // Only a completed pass returns true; an exception returns false and onPostExecute
                // then leaves bars at 0 and the button disabled.
                rtn = true;
            }
            catch(Exception ex)
            {
                LogHelper.e( TAG, "[doInBg] ex: " + ex.toString() );
                rtn = false;
            }

            return rtn;
        }

        @Override
        @MainThread
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            try
            {
                boolean bResult = (Boolean) result;
                if (true == bResult)
                {
                    // Bars are only updated after a successful pass; CheckItem receives raw day
                    // counts, not percentages.
                    mCheckFragment.mCheckBloodPressure.setProgress(mBpCount);
                    mCheckFragment.mCheckSleep.setProgress(mSleepCount);
                    mCheckFragment.mCheckActivity.setProgress(mActivityCount);
                    mCheckFragment.mCheckAverage.setProgress(mTotalCount);

                    // Enabled only when enough blood pressure days were found: with a target of 7,
                    // five days keep the button disabled and seven or more enable it.
                    mCheckFragment.mAnalyseBtn.setEnabled( mTargetCount > mTotalCount ? false : true );
                }
            }
            catch( Exception ex )
            {
                LogHelper.e( TAG, "[onPost] ex: " + ex.toString() );
            }
        }
    }
}
