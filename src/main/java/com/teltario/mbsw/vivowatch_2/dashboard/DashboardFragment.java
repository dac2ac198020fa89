/*
 * A page of a day-by-day pager that shows one day's health summary as a scrollable grid of
 * buttons, each opening a detail activity. onCreateView inflates the layout once, wires the step,
 * report, add and more buttons, and fills the grid with 11 buttons in a fixed order. Each onResume
 * calls reload, which reads that day's records on a SerialTaskManager task and, if the page
 * position is unchanged, writes the values into the buttons in updateData. The day shown comes
 * from the page position: the last page is today and each earlier page is one day before it.
 * onPause cancels the pending load task.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.button.DashboardButton;
import com.teltario.mbsw.vivowatch_2.dashboard.button.NormalDashboardButton;
import com.teltario.mbsw.vivowatch_2.dashboard.button.StepDashboardButton;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr.DbData02ToUI_24hr_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr.DbData02ToUI_24hr_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.AnalysisActivity;
import com.teltario.mbsw.vivowatch_2.matrix.BloodGlucoseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.BloodPressureActivity;
import com.teltario.mbsw.vivowatch_2.matrix.CaloriesActivity;
import com.teltario.mbsw.vivowatch_2.matrix.ExerciseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.HRVActivity;
import com.teltario.mbsw.vivowatch_2.matrix.HandwritingBloodPressureActivity;
import com.teltario.mbsw.vivowatch_2.matrix.HeartRateActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MedicationActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MoreActivity;
import com.teltario.mbsw.vivowatch_2.matrix.ReportActivity;
import com.teltario.mbsw.vivowatch_2.matrix.SleepActivity;
import com.teltario.mbsw.vivowatch_2.matrix.StepActivity;
import com.teltario.mbsw.vivowatch_2.matrix.WeightActivity;
import com.teltario.mbsw.vivowatch_2.matrix.report.ReportFragment_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment for one day's page; getPosition and getPageCount come from AbundantPagerFragment and
 * decide which day is loaded and shown.
 */
public class DashboardFragment extends AbundantPagerFragment {
    private final static String TAG = "DashboardFragment";

    /**
     * Cached root view, inflated on the first onCreateView and returned again on later calls, so
     * the buttons and their listeners are built only once per fragment instance.
     */
    private ScrollView mRootView = null;
    private StepDashboardButton mStepButton = null;
    private NormalDashboardButton mReportButton = null;
    private NormalDashboardButton mAddButton = null;
    private NormalDashboardButton mMoreButton = null;
    private SquareGridLayout mContainer = null;
    /**
     * Becomes true once updateData has got through without an exception; until then
     * invalidateWithAnimation does nothing, so the step button is not animated before it has
     * values.
     */
    private boolean mIsUpdated = false;
    /**
     * Only the most recently started load task is kept here, so that onPause can cancel it; each
     * new load replaces the reference.
     */
    private TaskWork mLoadDataTask = null;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // The view already exists, so nothing is rebuilt: it scrolls back to the top and keeps the
        // current horizontal offset.
        if (mRootView != null) {
            mRootView.scrollTo(mRootView.getScrollX(), 0);
        } else {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            mRootView = (ScrollView) inflater.inflate(R.layout.dashboard, container, false);

            // View Binding
            mStepButton = (StepDashboardButton) mRootView.findViewById(R.id.step_button);
            // The report button is bound to the location_button id and gets its listener from
            // setLocationButtonLink.
            mReportButton = (NormalDashboardButton) mRootView.findViewById(R.id.location_button);
            mAddButton = (NormalDashboardButton) mRootView.findViewById(R.id.add_button);
            mMoreButton = (NormalDashboardButton) mRootView.findViewById(R.id.setting_button);
            mContainer = (SquareGridLayout) mRootView.findViewById(R.id.container);

            // Listeners are set first and the grid is built after the views are bound; updateData
            // later reads grid children by index, so it depends on reloadContainer having added
            // them.
            setDefaultEventHandler();
            reloadContainer();
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so reload also does the first load of the page, not
        // only the load after returning from another activity.
        super.onResume();

        // Reload when activity been pressed backward key back to Dashboard
        reload();
    }

    @Override
    public void onPause() {
        // The load task checks its cancel flag before the query and again in onPostExecute, so
        // cancelling here stops it from writing into views while the page is paused.
        super.onPause();

        try {
            if (mLoadDataTask != null) {
                mLoadDataTask.setCancelled();
            }
        } catch (Exception ex) {
            // A failure here is only logged, so it does not interrupt the pause.
            LogHelper.e(TAG, "[onPause] ex: " + ex.toString());
        }
    }

    public void setWatchSteps() {

        if (Watch02BleAPI.getInstance().flag_newAPI) {
        }
    }

    /**
     * Returns the vertical scroll of the root view; mRootView is set in onCreateView, so calling
     * this earlier throws a NullPointerException.
     */
    public int getScrollY() {
        return mRootView.getScrollY();
    }

    /**
     * Registers a single-click listener that starts the activity cls. The same class is passed as
     * the listener's class argument, and the clicked view's context is used to build the intent.
     */
    private void setDashboardButtonLink(@NonNull final DashboardButton button,
            @NonNull final Class<?> cls) {

        // The anonymous listener captures cls, so each button opens the activity it was linked to,
        // not the one named in clickButtonClass.
        button.setOnSingleClickListener(cls, new DashboardButton.OnSingleClickListener() {

            @Override
            public void onSingleClick(View v, Class clickButtonClass) {

                Intent intent = new Intent();
                intent.setClass(v.getContext(), cls);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Wires the report button to open ReportActivity for the day this page shows.
     */
    private void setLocationButtonLink(@NonNull final DashboardButton button) {

        button.setOnSingleClickListener(ReportActivity.class, new DashboardButton.OnSingleClickListener() {

            @Override
            public void onSingleClick(View v, Class clickButtonClass) {

                Intent intent = new Intent();
                // The extra holds the midnight of this page's day in milliseconds. It is computed
                // on each click, so it follows the position at click time rather than at setup.
                intent.putExtra(ReportFragment_BloodPressure.KEY_CURRENT_TIME,getCurrentDayCalendar().getTimeInMillis());
                SimpleDateFormat testFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                testFormat.format(getCurrentDayCalendar().getTimeInMillis());
                intent.setClass(v.getContext(), ReportActivity.class);
                startActivity(intent);
            }
        });
    }

    // ---------------------->> Listener methods
    private void setDefaultEventHandler() {
        // Location button
    	setLocationButtonLink(mReportButton);
        // Step and more buttons open their activities directly through the shared link helper.
        setDashboardButtonLink(mStepButton, StepActivity.class);
        setDashboardButtonLink(mMoreButton, MoreActivity.class);

        // The add button passes null as its class and starts no activity; a click asks the current
        // DashboardActivity to show its mask container.
        mAddButton.setOnSingleClickListener(null, new DashboardButton.OnSingleClickListener() {

            @Override
            public void onSingleClick(View v, Class clickButtonClass) {
                DashboardActivity da = DashboardActivity.getCurrentInstance();
                // If no DashboardActivity instance is current, the click does nothing.
                if (da != null) {
                    da.showMaskContainer(true);
                }
            }
        });
    }
    // <<---------------------- Listener methods

    public void invalidateWithAnimation() {
        // Animates only after data has been applied at least once (see mIsUpdated).
        if (true == mIsUpdated) {
            mStepButton.invalidateWithAnimation();
        }
    }

    public void reload() {
        // Save current position first, and while task be finished
        // compare saved id to see if updates is needed
        int currentPositionId = getPosition();
        // The position captured here is the one onPostExecute compares with getPosition before it
        // applies the result.
        loadDailyDataFromDb(currentPositionId);
    }

    /**
     * Writes a DashboardData into the grid buttons. It looks up each button by its child index, so
     * it depends on the order in which reloadContainer adds them. A null argument, which happens
     * when the background load failed or the activity was gone, is replaced by a fresh
     * DashboardData, so the buttons show its default values. Any exception, such as a child
     * missing from the grid, is logged and leaves mIsUpdated unchanged.
     */
    public void updateData(DashboardData mDashboardData) {
        try {
            Context context = getActivity();
            // Checked first because context.getString is needed below for the unit labels.
            if (context == null) {
                LogHelper.e(TAG, "[updateData] getActivity is null");
                return;
            }

            if (mDashboardData == null) {
                mDashboardData = new DashboardData();
            }
        
            // These indices must match the case numbers in reloadContainer's switch: 0 is blood
            // pressure, 3 is calories, 10 is handwritten blood pressure, and so on. Reordering one
            // without the other puts the values on the wrong buttons.
            int _FLAG_BLOOD_PRESSURE = 0;
            int _FLAG_HRV = 1;
            int _FLAG_HEART_RATE = 2;
            int _FLAG_CALORIE = 3;
            int _FLAG_SLEEP = 4;
            int _FLAG_EXERCISES = 5;
            int _FLAG_BLOOD_GULUCOSE = 6;
            int _FLAG_WEIGHT = 7;
            int _FLAG_HANDWRITING_MEDICATION = 8;
            int _FLAG_HEALTHAI = 9;
            int _FLAG_BLOOD_PRESSURE_HANDWRITING = 10;
            
            int gridChildCount = mContainer.getChildCount();

            // Each cast assumes the child at that index is a NormalDashboardButton; a different
            // view type throws ClassCastException, which the catch below logs.
            NormalDashboardButton buttonBloodPressure = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_BLOOD_PRESSURE);
            NormalDashboardButton buttonHrv = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_HRV);
            NormalDashboardButton buttonHeartRate = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_HEART_RATE);
            NormalDashboardButton buttonCalories = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_CALORIE);
            NormalDashboardButton buttonSleep= (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_SLEEP);
            NormalDashboardButton buttonExercise = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_EXERCISES);
            NormalDashboardButton buttonBloodGlucose = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_BLOOD_GULUCOSE);
            NormalDashboardButton buttonWeight = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_WEIGHT);
            NormalDashboardButton buttonMedication = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_HANDWRITING_MEDICATION);
            NormalDashboardButton buttonHealthAI = (NormalDashboardButton) mContainer.
                    getChildAt(_FLAG_HEALTHAI);
            // Index 9, the HealthAI button, is read above but never given a value here, so it
            // keeps the label set in reloadContainer.
            NormalDashboardButton buttonHandwritingBP = (NormalDashboardButton)mContainer.getChildAt(_FLAG_BLOOD_PRESSURE_HANDWRITING);
            

            // context was already checked above, so this branch is taken in practice when the grid
            // has no child at index 3, for example when reloadContainer failed.
            if (context == null || buttonCalories == null) {
                LogHelper.e(TAG, "context = getActivity()  ====> null ");
            } else {
                int pageCount = getPageCount();
                int position = getPosition();
                int days = pageCount - 1 - position;
                if (Watch02BleAPI.getInstance().flag_newAPI) {
                }
                // The step button gets both the day's total steps and the steps counted during
                // exercise.
                mStepButton.invalidateWithAnimation(
                            mDashboardData.mTotalSteps, mDashboardData.mTotalExerciseSteps);
            
                // Systolic and diastolic are joined with a slash, for example 120 and 80 give
                // "120/80". The second argument is empty here, whereas reloadContainer passed
                // "mmHg".
                buttonBloodPressure.setText(
                		mDashboardData.mLatestSystolic + "/" + mDashboardData.mLatestDiastolic, "");

                buttonHrv.setText(
                		mDashboardData.mLatestHRV , "");

                // Concatenating with "" turns each value into its string form before it is passed
                // to setText.
                buttonSleep.setText("" + mDashboardData.mTotalSleepTime, "");

                // Units come from string resources here, not from the literal "kcal", "bpm" and
                // "mg/dL" that reloadContainer uses for the defaults.
                buttonCalories.setText(""+mDashboardData.mTotalCalories,
                        context.getString(R.string.record_unit_calorie));

                buttonExercise.setText(""+mDashboardData.mTotalExerciseTime, "");

                buttonHeartRate.setText(""+mDashboardData.mLatestHeartRate,
                        context.getString(R.string.record_unit_bpm));

                buttonBloodGlucose.setText(""+mDashboardData.mLatestBloodGlucose,
                        context.getString(R.string.record_unit_glucose));

                buttonWeight.setText(mDashboardData.mLatestWeight, context.getString(R.string.record_unit_kg));

                // Medication shows the next dose time already formatted as HH:mm by loadDbData,
                // with an empty unit.
                buttonMedication.setText(mDashboardData.mMedicineTime, "");

                buttonHandwritingBP.setText(mDashboardData.mLatestHandwritingSystolic + "/" + mDashboardData.mLatestHandwritingDiastolic, context.getString(R.string.hand_bp_unit_mmhg));
               
            }
            // Also set when the branch above was skipped, as long as no exception was thrown.
            mIsUpdated = true;
        } catch (Exception e) {
                LogHelper.e(TAG, "[updateData] error = " + e.toString());
        }
    }

    /**
     * Rebuilds the grid with 11 buttons in a fixed order and links each one to its activity.
     * Returns true when the grid was rebuilt, and false when mContainer is not bound yet or any
     * step throws.
     */
    public boolean reloadContainer() {

        boolean result = false;

        try {
            if (mContainer == null) {
                LogHelper.e(TAG, "[reload] Container not found.");
            } else {
                Context context = mContainer.getContext();

                // Recycle button position in grid view
                mContainer.removeAllViews();

                // Add new view count
                int count = 11 ;

                for (int i = 0; i < count; i++) {

                    // Each button is asked to fill its grid cell in both directions.
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    NormalDashboardButton button = new NormalDashboardButton(context);
                    switch (i) {
                        case 0:
                            // Case numbers double as child indices for updateData, so the _FLAG_
                            // constants there must follow this order.
                            button.setIcon(R.drawable.ico_dashboard_bloodpressure);
                            button.setText("0/0", "mmHg");
                            setDashboardButtonLink(button, BloodPressureActivity.class);
                            button.setBackgroundResource(R.drawable.dashboard_button_3);
                            break;
                        case 1:
                            button.setIcon(R.drawable.ico_dashboard_hrv);
                            // The HRV button gets no initial text and shows nothing until
                            // updateData sets it.
                            setDashboardButtonLink(button, HRVActivity.class);
                            button.setBackgroundResource(R.drawable.dashboard_button_2);
                            break;
                        case 2:
                            button.setIcon(R.drawable.ico_dashboard_heartrate);
                            button.setText("0", "bpm");
                            setDashboardButtonLink(button, HeartRateActivity.class);
                            break;
                        case 3:
                            button.setIcon(R.drawable.ico_dashboard_kcal);
                            button.setText("0", "kcal");
                            setDashboardButtonLink(button, CaloriesActivity.class);
                            break;
                        case 4:
                            button.setIcon(R.drawable.ico_dashboard_comfort);
                            // Sleep and exercise use the single-argument setText with an
                            // hours:minutes:seconds placeholder, and no unit.
                            button.setText("00:00:00");
                            setDashboardButtonLink(button, SleepActivity.class);
                            break;
                        case 5:
                            button.setIcon(R.drawable.ico_dashboard_aerobic);
                            button.setText("00:00:00");
                            setDashboardButtonLink(button, ExerciseActivity.class);
                            break;
                        case 6:
                            button.setIcon(R.drawable.ico_dashboard_glucose);
                            // Cases 6, 7, 8 and 10, the manually entered records, also get the
                            // edit icon.
                            button.setHandwritingIcon(R.drawable.ico_grid_edit);
                            button.setText("0", "mg/dL");
                            setDashboardButtonLink(button, BloodGlucoseActivity.class);
                            break;
                        case 7:
                            button.setIcon(R.drawable.ico_dashboard_weight);
                            button.setHandwritingIcon(R.drawable.ico_grid_edit);
                            button.setText("0", "kg");
                            setDashboardButtonLink(button, WeightActivity.class);
                            break;
                        case 8:
                            button.setIcon(R.drawable.ico_dashboard_medicine);
                            button.setHandwritingIcon(R.drawable.ico_grid_edit);
                            button.setText("00:00", "pm");
                            setDashboardButtonLink(button, MedicationActivity.class);
                            // getResources needs the fragment to be attached. If reloadContainer
                            // is called while it is detached, the exception is caught and the
                            // method returns false, leaving the grid partly built.
                            button.setBackground(getResources().getDrawable(R.drawable.dashboard_button_4));
                            break;
                        case 9:
                            button.setIcon(R.drawable.ico_dashboard_healthai);
                            button.setText("HealthAI", null);
                            setDashboardButtonLink(button, AnalysisActivity.class);
                            break;
                        case 10:
                            button.setIcon(R.drawable.ico_dashboard_bloodpressure_2);
                            button.setHandwritingIcon(R.drawable.ico_grid_edit);
                            button.setText("0/0", "mmHg");
                            setDashboardButtonLink(button, HandwritingBloodPressureActivity.class);
                            break;
                        default:
                            button.setIcon(R.drawable.ico_dashboard_anaerobic);
                            button.setText("test_" + i, null);
                            setDashboardButtonLink(button, AnalysisActivity.class);
                            break;
                    }
                    // The add order sets the child index: the i-th button added becomes child i.
                    mContainer.addView(button, marginLayoutParams);
                }

                result = true;
            }
        } catch (Exception ex) {
            result = false;
            LogHelper.e(TAG, "[reload] ex: " + ex.toString());
        }
        return result;
    }

    /**
     * Loads one day's data off the main thread and applies it to the views if the page has not
     * moved. The day is worked out here on the calling thread, and the query itself runs inside a
     * NormalWork queued on SerialTaskManager.
     */
    private void loadDailyDataFromDb(final int currentPosition) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            // Final so the background code uses the day as it was at call time, even if the
            // position changes while the task waits.
            final Calendar midnightCurrentDayCalendar = getCurrentDayCalendar();

            final Context context = getActivity();
            // A detached fragment starts no task, and mLoadDataTask keeps its previous value.
            if (context == null) {
                LogHelper.e(TAG, "[loadDailyDataFromDb] getActivity is null");
                return;
            }

            NormalWork loadDataTask = new NormalWork(context) {
                // Written by doInBackground and read by onPostExecute; volatile makes the write
                // visible to the thread that reads it.
                private volatile DashboardData mDashboardData = null;

                @Override
                public void onPreExecute() {
                }

                @Override
                public Object doInBackground() {
                    try {
                        // A task cancelled before it started skips the database work;
                        // mDashboardData stays null.
                        if (isCancelled()) {
                            return false;
                        }
                        // If loadDbData throws, the catch below leaves mDashboardData null, and
                        // updateData then shows default values for every button.
                        mDashboardData = loadDbData(midnightCurrentDayCalendar);
                    } catch (Exception e) {
                        LogHelper.e(TAG, "[doInBackground]" + e.toString());
                    }
                    return false;
                }

                @Override
                public void onPostExecute(Object result) {
                    super.onPostExecute(result);

                    // Check if current position not changed will update the views
                    if (!isCancelled() && getPosition() == currentPosition) {
                        updateData(mDashboardData);
                    } else if (isCancelled()) {
                        // Do nothing
                    }
                }
            };
            // Kept for onPause. An earlier task that is still queued is no longer referenced, but
            // it still checks its own cancel flag and the position before applying.
            mLoadDataTask = loadDataTask;
            SerialTaskManager.getInstance().execute(loadDataTask);
        } catch (Exception e) {
            LogHelper.e(TAG, "[loadDailyDataFromDb]" + e.toString());
        }
    }


    /**
     * Returns 00:00:00 of the day this page shows. The offset from today is pageCount - 1 -
     * position; for example 7 pages at position 4 give 7-1-4 = 2, which is two days ago.
     */
    private Calendar getCurrentDayCalendar(){

		// Calculate day calendar (If position is last the day is current day, otherwise earlier by the pages after it)
        Calendar midnightCurrentDayCalendar = Calendar.getInstance();
        
		SimpleDateFormat testFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		testFormat.format(midnightCurrentDayCalendar.getTimeInMillis());
		
		int currentCount = getPageCount();
		// Read at call time, so calling this again after the pager moved gives a different day.
		int currentPosition = getPosition();
		int year = midnightCurrentDayCalendar.get(Calendar.YEAR);
		int month = midnightCurrentDayCalendar.get(Calendar.MONTH);
		int day = midnightCurrentDayCalendar.get(Calendar.DAY_OF_MONTH);

		// clear() also resets milliseconds, which the six-argument set below does not touch;
		// without it, the current millisecond would remain in the result.
		midnightCurrentDayCalendar.clear();   // clear all , remove hour min sec 
		// Calendar is lenient by default, so a day of zero or less rolls back into the previous
		// month. For example, on March 1 with offset 2 the day becomes -1, which resolves to
		// February 27 in a 28-day February.
		midnightCurrentDayCalendar.set(year, month, day -(currentCount -1 -currentPosition), 0, 0, 0);
		
		testFormat.format(midnightCurrentDayCalendar.getTimeInMillis());
		
		return midnightCurrentDayCalendar;
    }

    /**
     * Runs on the background task. It queries each kind of record for the paired watch serial
     * number and the given midnight, and copies whatever is found into a new DashboardData. A
     * source that returns null leaves that field at its DashboardData default. It returns null
     * when the fragment has no activity. An exception in any step propagates to doInBackground, so
     * the whole day falls back to defaults.
     */
    private DashboardData loadDbData(final Calendar midnightCurrentDayCalendar) {
        DashboardData dashboardData = new DashboardData();

        Context context = getActivity();
        if (context == null) {
            dashboardData = null;
        } else {

            //Steps,calory,distance,
            DbDataToUI_Today mToday = DataCenter.getInstance().getDayToday(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mToday != null) {
                dashboardData.setTotalSteps(mToday.getTotalSteps());
                dashboardData.setTotalCalorie(mToday.getTotalCalories());
                dashboardData.setTotalDistance(mToday.getTotalDistance());
            }
            //HeartRate
            DbDataToUI_HeartRate mHeartRate = DataCenter.getInstance().getDayHeartRate(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mHeartRate != null) {
                dashboardData.setLatestHeartRate(mHeartRate.getLastHeartRate());
            }
            //blood pressure
            DbDataToUI_BloodPressure mBloodPressure = DataCenter.getInstance().getDayBloodPressure(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mBloodPressure != null) {
                // Both values come from the same latest reading returned by getLastBloodPressure.
                dashboardData.setLatestSystolic(mBloodPressure.getLastBloodPressure().Systolic);
                dashboardData.setLatestDiastolic(mBloodPressure.getLastBloodPressure().Diastolic);
            }
            
            //Sleep
            DbDataToUI_Sleep mSleep = DataCenter.getInstance().getDaySleep(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mSleep != null) {
                // Sleep and exercise times are stored as the preformatted strings the adapters
                // return, and updateData shows them unchanged.
                dashboardData.setTotalSleepTime(mSleep.getStrTodayTotalSleepTime());
            }
            
            //Exercise    
            DbDataToUI_Exercise mExer =DataCenter.getInstance().getDayExercise(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mExer != null) {
                dashboardData.setTotalExerciseTime(mExer.getStrDayTotalExerciseTime());
                dashboardData.setTotalExerciseSteps(mExer.getDayTotalExerciseStep());
            }else{
                LogHelper.d(TAG,"mExer = null ");
            }

            // HRV
            DbDataToUI_HRV mHrvData = DataCenter.getInstance().getDayHRV(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mHrvData != null) {
                DbDataInfo_HRV mHrvInfo = mHrvData.getLastHRV();
                // The score is only set when the day has at least one HRV entry.
                if (mHrvInfo != null) {
                    dashboardData.setLatestHRV(mHrvInfo.Score);
                }
            }

            // BloodGlucose
            long startTime = midnightCurrentDayCalendar.getTimeInMillis();
            // The manually entered records are queried by a time window: 86,400,000 ms is 24 × 60
            // × 60 × 1000, so the window runs from this midnight up to the next.
            long endTime = startTime + 86400000;
            DiaryData[] arrDiaryDataBG = DataCenter.getInstance().getHandwritingBloodGlucose(context, startTime, endTime);
            if (arrDiaryDataBG!=null){
                // The last array element is taken as the value shown; an empty but non-null array
                // throws ArrayIndexOutOfBoundsException, which fails the whole load.
                JsonBloodGlucose mJsonBloodGlucose =new JsonBloodGlucose(arrDiaryDataBG[arrDiaryDataBG.length-1].getData());
                dashboardData.setLatestBloodGlucose(mJsonBloodGlucose.getBloodGlucose());
            }else{
                LogHelper.d(TAG,"arrDiaryData = null ");
            }

            // Weight
            DiaryData[] arrDiaryDataWeight = DataCenter.getInstance().getHandwritingWeight(context, startTime, endTime);
            if (arrDiaryDataWeight!=null){
                JsonWeight mJsonWeight =new JsonWeight(arrDiaryDataWeight[arrDiaryDataWeight.length-1].getData());
                dashboardData.setLatestWeight(mJsonWeight.getWeight());
            }

            // Medicine time
            long mNextTakeMedicineTime = DataCenter.getInstance().getNextTakeMedicineTime(context);
            // Zero means there is no upcoming dose, and the field keeps its default.
            if (mNextTakeMedicineTime != 0l)
            {
                SimpleDateFormat SCHEDULE_SDF = new SimpleDateFormat("HH:mm");
                // Formats in 24-hour time in the default time zone; for example a time at 2:05 in
                // the afternoon becomes "14:05".
                dashboardData.setNextTakeMedicineTime(SCHEDULE_SDF.format(mNextTakeMedicineTime));
            }

            // Handwriting blood pressure
            DiaryData[] arrDiaryDataBP = DataCenter.getInstance().getHandwritingBloodPressure(context, startTime, endTime);
            if (arrDiaryDataBP!=null){
                JsonBloodPressure mJsonBloodPressure =new JsonBloodPressure(arrDiaryDataBP[arrDiaryDataBP.length-1].getData());
                // Handwritten values are held as strings and parsed here; a value that is not
                // numeric throws NumberFormatException, which ends the load in doInBackground's
                // catch.
                dashboardData.setLatestHandwritingSystolic( Double.parseDouble(mJsonBloodPressure.getSystolic()));
                dashboardData.setLatestHandwritingDiastolic( Double.parseDouble(mJsonBloodPressure.getDiastolic()));
            }

        }
        return dashboardData;
    }

    /**
     * Fills a local DashboardData from the day's records through a different set of adapter
     * getters, and takes both blood pressure and heart rate from the latest handwritten blood
     * pressure entry.
     */
    private void tempForWatch01(Calendar midnightCurrentDayCalendar) {
        DashboardData dashboardData = new DashboardData();

        Context context = getActivity();
        if (context == null) {

            LogHelper.e(TAG, " context is null");

        } else {

            //Steps,Calory,Distance
            DbDataToUI_Today mToday = DataCenter.getInstance().getDayToday(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mToday != null) {
                dashboardData.setTotalSteps(mToday.getTotalSteps());
                dashboardData.setTotalCalorie(mToday.getTotalCalories());
                dashboardData.setTotalDistance(mToday.getTotalDistance());
            }

            //Exercise Steps
            DbDataToUI_Exercise mExer =DataCenter.getInstance().getDayExercise(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mExer != null) {
                dashboardData.setTotalExerciseTime(mExer.getTodayTotalExerciseTime());
                mExer.getStepsInt();
                dashboardData.setTotalExerciseSteps(mExer.getStepsInt());
            }else{
                LogHelper.d(TAG,"mExer = null ");
            }

            //Sleep
            DbDataToUI_Sleep mSleep = DataCenter.getInstance().getDaySleep(context, UserConfigs.getInstance(context).getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
            if (mSleep != null) {
                dashboardData.setTotalSleepTime(mSleep.getTodayTotalSleepTime());
            }

            // Handwriting blood pressure
            long startTime = midnightCurrentDayCalendar.getTimeInMillis();
            long endTime = startTime + 86400000;
            DiaryData[] arrDiaryDataBP = DataCenter.getInstance().getHandwritingBloodPressure(context, startTime, endTime);
            if (arrDiaryDataBP!=null){
                JsonBloodPressure mJsonBloodPressure =new JsonBloodPressure(arrDiaryDataBP[arrDiaryDataBP.length-1].getData());
                // The parsed values are cast to int, which truncates toward zero; for example
                // "120.7" becomes 120.
                dashboardData.setLatestSystolic( (int) Double.parseDouble(mJsonBloodPressure.getSystolic()));
                dashboardData.setLatestDiastolic( (int) Double.parseDouble(mJsonBloodPressure.getDiastolic()));
                // Heart rate here comes from the pulse field of the same handwritten entry.
                dashboardData.setLatestHeartRate( (int) Double.parseDouble(mJsonBloodPressure.getPulse()));
            }

            //BloodGlucose
            DiaryData[] arrDiaryDataBG = DataCenter.getInstance().getHandwritingBloodGlucose(context, startTime, endTime);
            if (arrDiaryDataBG!=null){
                JsonBloodGlucose mJsonBloodGlucose =new JsonBloodGlucose(arrDiaryDataBG[arrDiaryDataBG.length-1].getData());
                dashboardData.setLatestBloodGlucose(mJsonBloodGlucose.getBloodGlucose());
            }else{
                LogHelper.d(TAG,"arrDiaryData = null ");
            }

            // Weight
            DiaryData[] arrDiaryDataWeight = DataCenter.getInstance().getHandwritingWeight(context, startTime, endTime);
            if (arrDiaryDataWeight!=null){
                JsonWeight mJsonWeight =new JsonWeight(arrDiaryDataWeight[arrDiaryDataWeight.length-1].getData());
                dashboardData.setLatestWeight(mJsonWeight.getWeight());
            }

            // Medicine time
            long mNextTakeMedicineTime = DataCenter.getInstance().getNextTakeMedicineTime(context);
            // Same rule as in loadDbData: zero means no scheduled dose.
            if (mNextTakeMedicineTime != 0l)
            {
                SimpleDateFormat SCHEDULE_SDF = new SimpleDateFormat("HH:mm");
                dashboardData.setNextTakeMedicineTime(SCHEDULE_SDF.format(mNextTakeMedicineTime));
            }
        }
    }

    // For 24 hours version test
    private void tempFor24hr(Calendar midnightCurrentDayCalendar){
        // Builds the same kind of summary from the 24-hour adapters, constructed directly with the
        // day's midnight and false as the third argument, instead of going through DataCenter.
        DashboardData dashboardData = new DashboardData();

        Context context = getActivity();

        if (context == null) {

            LogHelper.e(TAG, " context is null");

        } else {

            // Steps&Calory&Distance
            DbData02ToUI_24hr_ActivitySummary m24hrSummary=new DbData02ToUI_24hr_ActivitySummary(context,midnightCurrentDayCalendar.getTimeInMillis(),false);
            if(m24hrSummary!=null){
                dashboardData.setTotalSteps(m24hrSummary.getSummaryStep());
                dashboardData.setTotalCalorie(m24hrSummary.getSummaryCalories());
                dashboardData.setTotalDistance(m24hrSummary.getSummaryDistance());
                // Sleep is the sum of REM, light and comfortable sleep minutes.
                int totalSleepTime =m24hrSummary.getSummaryRemSleepTime()+m24hrSummary.getSummaryLightSleepTime()+m24hrSummary.getSummaryComfortableSleepTime();
                int hour =totalSleepTime /60 ;
                int min  =totalSleepTime % 60;
                // Minutes are split into hours and remaining minutes, zero-padded; for example 135
                // minutes gives 2 and 15, shown as "02:15".
                String strTotalTime =String.format("%02d:%02d",hour,min);

                dashboardData.setTotalSleepTime(strTotalTime);
            }
            //HeartRate
            DbData02ToUI_24hr_HeartRate mHeartData=new DbData02ToUI_24hr_HeartRate(context,midnightCurrentDayCalendar.getTimeInMillis(),false);
            if (mHeartData !=null){
                // Heart rate here is the 24-hour average, not the latest reading that loadDbData
                // uses.
                dashboardData.setLatestHeartRate(mHeartData.get24HeartRateAvg());
            }
            long startTime = midnightCurrentDayCalendar.getTimeInMillis();
            // Same 24-hour window after midnight as in loadDbData, used by the handwritten records
            // below.
            long endTime = startTime + 86400000;
            //BloodGlucose
            DiaryData[] arrDiaryDataBG = DataCenter.getInstance().getHandwritingBloodGlucose(context, startTime, endTime);
            if (arrDiaryDataBG!=null){
                JsonBloodGlucose mJsonBloodGlucose =new JsonBloodGlucose(arrDiaryDataBG[arrDiaryDataBG.length-1].getData());
                dashboardData.setLatestBloodGlucose(mJsonBloodGlucose.getBloodGlucose());
            }else{
                LogHelper.d(TAG,"arrDiaryData = null ");
            }
            // Weight
            DiaryData[] arrDiaryDataWeight = DataCenter.getInstance().getHandwritingWeight(context, startTime, endTime);
            if (arrDiaryDataWeight!=null){
                JsonWeight mJsonWeight =new JsonWeight(arrDiaryDataWeight[arrDiaryDataWeight.length-1].getData());
                dashboardData.setLatestWeight(mJsonWeight.getWeight());
            }

            // Medicine time
            long mNextTakeMedicineTime = DataCenter.getInstance().getNextTakeMedicineTime(context);
            if (mNextTakeMedicineTime != 0l)
            {
                SimpleDateFormat SCHEDULE_SDF = new SimpleDateFormat("HH:mm");
                dashboardData.setNextTakeMedicineTime(SCHEDULE_SDF.format(mNextTakeMedicineTime));
            }
        }

    }

}
