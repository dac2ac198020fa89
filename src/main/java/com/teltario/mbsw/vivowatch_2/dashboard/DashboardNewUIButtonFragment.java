/*
 * Builds and fills the dashboard grid for one day page of a pager, where the last page is today
 * and each earlier page is one day back. reloadContainer creates the tile buttons in a fixed order
 * that depends on the paired watch model and on whether the ECG variant is active. updateData
 * later finds each tile by that same child index. On resume, loadDailyDataFromDb queues a task
 * whose doInBackground runs loadDbData to gather the day's readings into mDashboardData;
 * onPostExecute then writes them to the tiles if the page has not moved. When the page is visible
 * and a past day has no cached dashboard row, a cloud download for that date is queued.
 */
package com.teltario.mbsw.vivowatch_2.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.button.DashboardButton;
import com.teltario.mbsw.vivowatch_2.dashboard.button.DashboardNewUIButton;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureSwitchId;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudSelectDateSyncTaskWork;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.matrix.HealthAIActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MedicationActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.WomanTrackActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceState;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves one pager position; getPosition and getPageCount are inherited from the base
 * class and decide which calendar day this page shows.
 */
public class DashboardNewUIButtonFragment extends AbundantPagerFragment{
    private final static String TAG = Tag.Companion.getHEADER() + DashboardNewUIButtonFragment.class.getSimpleName();
    /**
     * The inflated view is kept after onDestroyView, so onCreateView can hand back the same tree
     * instead of inflating it and building the buttons again.
     */
    private ScrollView mRootView = null;
    private SquareGridLayout mContainer = null;
    /**
     * Set at the end of every updateData call; invalidateWithAnimation does nothing until
     * updateData has run once.
     */
    private boolean mIsUpdated = false;
    private TaskWork mLoadDataTask = null;
    /**
     * Holds the readings of this page's day. loadDbData replaces it inside the task's
     * doInBackground, and onPostExecute and setUserVisibleHint read it afterwards.
     */
    private DashboardData mDashboardData = new DashboardData();
    /**
     * Position whose load last finished. Integer.MIN_VALUE means no load has finished yet, so
     * checkIsNeedSyncFromCloud returns early until the first one does.
     */
    private int mLoadedPosition = Integer.MIN_VALUE;
    private boolean mIsAlreadyDownload = false;
    private UserConfigs uc = UserConfigs.getInstance();
    private DailyDataRepository dailyDataRepository;
    /**
     * Mirrors the last setUserVisibleHint value; a finished load checks for a cloud download only
     * while this is true.
     */
    private boolean isVisibleFragment = false;

    /**
     * The repository is built from the application context, so it can be created before the
     * fragment is attached to an activity.
     */
    public DashboardNewUIButtonFragment() {
        super();
        dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
    }
    /**
     * Daily goals read from user configs only when the view is first inflated; they are passed
     * with the step and calorie totals to the progress bars. A reused view keeps the values read
     * the first time.
     */
    private int mStepsTarget;
    private int mCaloriesTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is returned as is, scrolled back to the top.
        // EventBus registration is repeated here because onDestroyView unregisters it.
        if( mRootView != null ){
            mRootView.scrollTo(mRootView.getScrollX(), 0);
            if( !EventBus.getDefault().isRegistered(this) ) {
                EventBus.getDefault().register(this);
            }
            return mRootView;
        }

        mRootView = (ScrollView) inflater.inflate(R.layout.fragment_dashboard_button, container, false);
        mContainer = (SquareGridLayout) mRootView.findViewById(R.id.container);

        mIsAlreadyDownload = false;
        UserConfigs uc = UserConfigs.getInstance();
        mStepsTarget = uc.getWatchTargetStepsPerDay();
        mCaloriesTarget = uc.getWatchTargetCaloriesPerDay();

        if( !EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }

        // Buttons are built only on first inflation and show placeholders until onResume starts a
        // load and updateData fills them.
        reloadContainer();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh database load for this page's day.
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so CloudEvent delivery stops while no view
        // exists.
        if( EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if( mLoadDataTask != null ) {
            // Only marks the task. doInBackground checks the flag once before loading, so a load
            // already past that check still runs and posts its result.
            mLoadDataTask.setCancelled();
        }
    }

    public int getScrollY(){
        return mRootView.getScrollY();
    }

    /**
     * Tiles without a content-type tag open their own activity through the shared single-click
     * listener instead of btnListener.
     */
    private void setDashboardButtonLink( DashboardNewUIButton btn, final Class<?> activityClass ){
        btn.setOnSingleClickListener(activityClass, listener);
    }

    /**
     * Animates the children at grid indices 3 and 7, which are whichever tiles reloadContainer
     * placed there for the current layout.
     */
    public void invalidateWithAnimation(){
        if( true == mIsUpdated ) {
            ((DashboardNewUIButton) mContainer.getChildAt(3)).invalidateWithAnimation();
            ((DashboardNewUIButton) mContainer.getChildAt(7)).invalidateWithAnimation();
        }
    }

    /**
     * Loads the day for the position read at this moment; the task compares that position again
     * when it finishes.
     */
    public void reload() {
        // reload data
        loadDailyDataFromDb(getPosition());
    }

    /**
     * Fills each tile with text and a spoken content description. Tile references come from fixed
     * child indices that must match the order reloadContainer used for the same layout; a tile
     * absent from a layout is left null and skipped. A missing value is the string "--", or
     * "--:--" for sleep and "--:--:--" for exercise, and is described with the no-data text.
     */
    public void updateData(DashboardData data){
        Context context = getActivity();
        if( context == null ){
            Log.e(TAG, "[updateData] getActivity is null");
            return;
        }

        // A null argument is treated as a fresh DashboardData, so every tile falls back to that
        // object's defaults.
        if (data == null) {
            data = new DashboardData();
        }

        DashboardNewUIButton pttBtn, heartRateBtn, spo2Btn, hrvBtn, totalStepsBtn, sleepBtn, exerciseBtn, healthAIBtn
                            , caloriesBtn, womenTrackBtn, bloodGlucoseBtn, weightBtn, medicationBtn, bloodPressureBtn;

        // Layout with 13 tiles. It has no SpO2 tile, so HRV sits at index 2 and every later tile
        // is one index lower than in the default layout.
        if( uc.getPairedWatchModelId().equals("HC-A04") ) {
            pttBtn          =             (DashboardNewUIButton)mContainer.getChildAt( 0 );
            heartRateBtn    =             (DashboardNewUIButton)mContainer.getChildAt( 1 );
            spo2Btn         =             null;
            hrvBtn          =             (DashboardNewUIButton)mContainer.getChildAt( 2 );
            totalStepsBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 3 );
            sleepBtn        =             (DashboardNewUIButton)mContainer.getChildAt( 4 );
            exerciseBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 5 );
            healthAIBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 6 );
            caloriesBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 7 );
            womenTrackBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 8 );
            bloodGlucoseBtn =             (DashboardNewUIButton)mContainer.getChildAt( 9 );
            weightBtn       =             (DashboardNewUIButton)mContainer.getChildAt( 10 );
            medicationBtn =               (DashboardNewUIButton)mContainer.getChildAt( 11 );
            bloodPressureBtn =            (DashboardNewUIButton)mContainer.getChildAt( 12 );

        } else if(CheckUtils.INSTANCE.isECGVersion()){
            // ECG layout with 10 tiles. Index 1 holds the ECG tile, which this method never
            // writes; the SpO2, HRV, health AI, women track and blood pressure tiles do not exist
            // here.
            pttBtn          =             (DashboardNewUIButton)mContainer.getChildAt( 0 );
            heartRateBtn    =             (DashboardNewUIButton)mContainer.getChildAt( 2 );
            spo2Btn         =             null;
            hrvBtn          =             null;
            totalStepsBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 3 );
            sleepBtn        =             (DashboardNewUIButton)mContainer.getChildAt( 4 );
            exerciseBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 5 );
            healthAIBtn     =             null;
            caloriesBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 6 );
            womenTrackBtn   =             null;
            bloodGlucoseBtn =             (DashboardNewUIButton)mContainer.getChildAt( 7 );
            weightBtn       =             (DashboardNewUIButton)mContainer.getChildAt( 8 );
            medicationBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 9 );
            bloodPressureBtn =             null;

        } else {
            // Default layout with 14 tiles. The SpO2 tile exists only here, so it is filled inside
            // this branch rather than in the shared block below.
            pttBtn          =             (DashboardNewUIButton)mContainer.getChildAt( 0 );
            heartRateBtn    =             (DashboardNewUIButton)mContainer.getChildAt( 1 );
            spo2Btn         =             (DashboardNewUIButton)mContainer.getChildAt( 2 );
            //Spo2
            if (data.mLatestSpo2.equals("--")) {
                spo2Btn.setText(data.mLatestSpo2 + "", "%");
                spo2Btn.setContentDescription(getString(R.string.toolbar_title_spo2)+context.getString(R.string.no_data_description)+getString(R.string.button_description));
            } else {
                // only the lower 7 bits of the stored value are shown
                int spo2Value = Integer.parseInt(data.mLatestSpo2) & 0x7f;
                // For example, a stored "226" masks to 98 and is shown as 98 %.
                spo2Btn.setText(spo2Value + "", "%");
                spo2Btn.setContentDescription(getString(R.string.toolbar_title_spo2)+spo2Value+"%"+getString(R.string.button_description));
            }
            hrvBtn          =             (DashboardNewUIButton)mContainer.getChildAt( 3 );
            totalStepsBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 4 );
            sleepBtn        =             (DashboardNewUIButton)mContainer.getChildAt( 5 );
            exerciseBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 6 );
            healthAIBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 7 );
            caloriesBtn     =             (DashboardNewUIButton)mContainer.getChildAt( 8 );
            womenTrackBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 9 );
            bloodGlucoseBtn =             (DashboardNewUIButton)mContainer.getChildAt( 10 );
            weightBtn       =             (DashboardNewUIButton)mContainer.getChildAt( 11 );
            medicationBtn   =             (DashboardNewUIButton)mContainer.getChildAt( 12 );
            bloodPressureBtn =             (DashboardNewUIButton)mContainer.getChildAt( 13 );
        }

        // caloriesBtn is assigned in all three layouts, so this guard passes whenever the grid
        // holds the expected children; the context test repeats the early return above.
        if( context != null && caloriesBtn != null) {
            //ptt
            pttBtn.setText(data.mLatestSystolic+"/"+data.mLatestDiastolic, "");
            // The tile text always joins the two values with a slash. The description separates
            // them with a space and speaks the no-data text when systolic is "--".
            String pttValue = (data.mLatestSystolic.equals("--")) ? context.getString(R.string.no_data_description) :  data.mLatestSystolic + " " + data.mLatestDiastolic;
            pttBtn.setContentDescription(getString(R.string.button_title_ptt_index) + pttValue + getString(R.string.button_description));
            //heartRate
            heartRateBtn.setText(data.mLatestHeartRate + "", context.getString(R.string.record_unit_bpm));
            String heartRateValue = (data.mLatestHeartRate.equals("--")) ? context.getString(R.string.no_data_description) : data.mLatestHeartRate + " " + context.getString(R.string.record_unit_bpm);
            heartRateBtn.setContentDescription(getString(R.string.toolbar_title_heart_rate)+heartRateValue+getString(R.string.button_description));

            if( hrvBtn != null ){
                //HRV
                hrvBtn.setText(data.mLatestHRV, "");
                String hrvValue = (data.mLatestHRV.equals("--")) ? context.getString(R.string.no_data_description) :  data.mLatestHRV;
                hrvBtn.setContentDescription(getString(R.string.toolbar_title_hrv)+hrvValue+getString(R.string.button_description));
                // The icon is one of five levels chosen by HRV in steps of ten: below 60 is level
                // 1, 60 to 69 level 2, 70 to 79 level 3, 80 to 89 level 4, 90 and up level 5. For
                // example 65 gives level 2 and 95 gives level 5. "--" keeps the plain HRV icon.
                if (data.mLatestHRV.equals("--")) {
                    hrvBtn.setIcon(R.drawable.hrv);
                } else {
                    if (Integer.parseInt(data.mLatestHRV) < 60)
                        hrvBtn.setIcon(R.drawable.ico_hrv_level1);
                    else if (Integer.parseInt(data.mLatestHRV) < 70)
                        hrvBtn.setIcon(R.drawable.ico_hrv_level2);
                    else if (Integer.parseInt(data.mLatestHRV) < 80)
                        hrvBtn.setIcon(R.drawable.ico_hrv_level3);
                    else if (Integer.parseInt(data.mLatestHRV) < 90)
                        hrvBtn.setIcon(R.drawable.ico_hrv_level4);
                    else
                        hrvBtn.setIcon(R.drawable.ico_hrv_level5);
                }
            }

            //TotalStep
            totalStepsBtn.setText((data.mTotalSteps == 0 )?"--":Integer.toString(data.mTotalSteps));
            // A step total of zero counts as no data, both for the text and for the spoken
            // description.
            String totalStepsValue = (data.mTotalSteps == 0 ) ? context.getString(R.string.no_data_description) : String.valueOf(data.mTotalSteps);
            totalStepsBtn.setContentDescription(getString(R.string.toolbar_title_Step)+totalStepsValue+getString(R.string.button_description));
            // Passes the step total together with the steps goal read at inflation to drive the
            // tile's progress bar.
            totalStepsBtn.invalidateWithAnimation(data.mTotalSteps, mStepsTarget);
            //Sleep
            sleepBtn.setText(data.mTotalSleepTime + "", "");
            // A sleep time such as "7:05" is split at the colon into 7 hours and 5 minutes for the
            // hour-minute description format.
            String sleepValue = (data.mTotalSleepTime.equals("--:--")) ? context.getString(R.string.no_data_description) : String.format(context.getString(R.string.hour_minute_time_format_description),
                    Integer.parseInt(data.mTotalSleepTime.split(":")[0]), Integer.parseInt(data.mTotalSleepTime.split(":")[1]));
            sleepBtn.setContentDescription(getString(R.string.toolbar_title_sleep)+sleepValue+getString(R.string.button_description));
            //Exercise
            exerciseBtn.setText((!data.mTotalExerciseTime.equals("00:00:00"))?data.mTotalExerciseTime + "": "--:--:--", "");
            // The text shows "--:--:--" for "00:00:00". The description speaks the no-data text
            // only when the value itself is "--:--:--"; otherwise it splits the value, so
            // "01:20:30" gives 1, 20 and 30.
            String exerciseValue = (data.mTotalExerciseTime.equals("--:--:--")) ? context.getString(R.string.no_data_description) : String.format(context.getString(R.string.hour_minute_second_time_format_description),
                    Integer.parseInt(data.mTotalExerciseTime.split(":")[0]), Integer.parseInt(data.mTotalExerciseTime.split(":")[1]),
                    Integer.parseInt(data.mTotalExerciseTime.split(":")[2]));
            exerciseBtn.setContentDescription(getString(R.string.toolbar_title_exercise)+exerciseValue+getString(R.string.button_description));

            if( healthAIBtn != null ){
                //HealthAI
                healthAIBtn.setText(Integer.toString(data.mHealthAIProgressDay), context.getString(R.string.health_ai_unit));
                healthAIBtn.setContentDescription(getString(R.string.toolbar_title_analysis) + "" + data.mHealthAIProgressDay + " " + context.getString(R.string.health_ai_unit) + getString(R.string.button_description));
                // Health AI progress is drawn against a fixed target of 7 days, the same cap that
                // loadDbData applies to the count.
                healthAIBtn.invalidateWithAnimation(data.mHealthAIProgressDay, 7);
            }

            //Calories
            caloriesBtn.setText(data.mTotalCalories + "", context.getString(R.string.record_unit_calorie));
            String caloriesValue = (data.mTotalCalories.equals("--")) ? context.getString(R.string.no_data_description) : data.mTotalCalories + " " + context.getString(R.string.record_unit_calorie);
            caloriesBtn.setContentDescription(getString(R.string.toolbar_title_Calories)+caloriesValue+getString(R.string.button_description));
            // For the progress bar, calories "--" maps to 0; any other value must parse as an
            // integer.
            caloriesBtn.invalidateWithAnimation((data.mTotalCalories.equals("--")) ? 0 : Integer.parseInt(data.mTotalCalories), mCaloriesTarget);

            if( womenTrackBtn != null ) {
                //WomenTrack
                womenTrackBtn.setText(WomanTrackActivity.mNextPhysiologicalTime, context.getString(R.string.day_unit));
                // Reads the static day count that calculateNextPhysiologicalTime stores on
                // WomanTrackActivity, not a field of the passed data.
                String womenTrackValue = (WomanTrackActivity.mNextPhysiologicalTime.equals("--")) ? context.getString(R.string.no_data_description) : WomanTrackActivity.mNextPhysiologicalTime + " " + context.getString(R.string.day_unit);
                womenTrackBtn.setContentDescription(getString(R.string.woman_health_track)+womenTrackValue+getString(R.string.button_description));
            }

            //BloodGlucose
            bloodGlucoseBtn.setText(data.mLatestBloodGlucose + "", context.getString(R.string.record_unit_glucose));
            String bloodGlucoseValue = (data.mLatestBloodGlucose.equals("--")) ? context.getString(R.string.no_data_description) : data.mLatestBloodGlucose + " " + context.getString(R.string.record_unit_glucose);
            bloodGlucoseBtn.setContentDescription(getString(R.string.toolbar_title_blood_glucose)+bloodGlucoseValue+getString(R.string.button_description));
            //Weight
            weightBtn.setText(data.mLatestWeight, context.getString(R.string.record_unit_kg));
            String weightValue = (data.mLatestWeight.equals("--")) ? context.getString(R.string.no_data_description) : data.mLatestWeight + " " + context.getString(R.string.record_unit_kg);
            weightBtn.setContentDescription(getString(R.string.toolbar_title_weight)+weightValue+getString(R.string.button_description));

            //Medication
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // A stored time that is not in HH:mm form raises ParseException; the tile then keeps
            // whatever it showed before.
            try {
                if(data.mMedicineTime.equals("--")){
                    medicationBtn.setText("--:--", context.getString(R.string.am));
                    medicationBtn.setContentDescription(getString(R.string.toolbar_title_medication)+context.getString(R.string.no_data_description)+getString(R.string.button_description));
                } else {
                    // The HH:mm string from loadDbData is parsed back into a time on the epoch
                    // day, then reformatted in 12-hour form. The AM or PM label comes from the
                    // 24-hour hour, so "14:30" shows as "02:30" with PM and "09:05" as "09:05"
                    // with AM.
                    long dateMilSec = sdf.parse(data.mMedicineTime).getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMilSec);
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
                    String amOrPm = (calendar.get(Calendar.HOUR_OF_DAY) >= 12) ?
                            context.getString(R.string.pm) : context.getString(R.string.am);
                    medicationBtn.setText(sdf12.format(dateMilSec), amOrPm);
                    medicationBtn.setContentDescription(getString(R.string.toolbar_title_medication)+sdf12.format(dateMilSec) + amOrPm+getString(R.string.button_description));
                }
            } catch (ParseException e) {
                Log.e(TAG, "[parser error] medicine time = "+data.mMedicineTime);
            }

            if( bloodPressureBtn != null ) {
                //HandwritingBloodPressure
                bloodPressureBtn.setText(data.mLatestHandwritingSystolic + "/" + data.mLatestHandwritingDiastolic, context.getString(R.string.hand_bp_unit_mmhg));
                String handwritingBloodPressureValue = (data.mLatestHandwritingSystolic.equals("--")) ? context.getString(R.string.no_data_description) : data.mLatestHandwritingSystolic + " " + data.mLatestHandwritingDiastolic + " " + context.getString(R.string.hand_bp_unit_mmhg);
                bloodPressureBtn.setContentDescription(getString(R.string.hand_bp_title) + handwritingBloodPressureValue + getString(R.string.button_description));
            }
        } else {
            Log.e(TAG, "context = getActivity()  ====> null ");
        }

        // Set even when caloriesBtn was missing and no tile was written.
        mIsUpdated = true;
    }

    /**
     * Removes every tile and adds them again in the order updateData relies on. Adding, removing
     * or moving a tile here needs the same index change in all three layouts of updateData and in
     * invalidateWithAnimation. Returns false only when the view has not been inflated yet.
     */
    public boolean reloadContainer() {
        if( mContainer == null ){
            Log.e(TAG, "[reload] Container not found.");
            return false;
        }

        Context context = mContainer.getContext();

        mContainer.removeAllViews();

        // Every tile is added with this one match-parent margin params object.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);

        // The ECG flag decides which tiles exist. updateData reads it again, so the two calls only
        // agree while its value stays the same.
        boolean isECGVersion = CheckUtils.INSTANCE.isECGVersion();
        //ptt
        DashboardNewUIButton btn = new DashboardNewUIButton(context);
        // The tag carries the content type that btnListener reads to choose the detail screen;
        // tiles that open their own activity get no tag.
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_PTT);
        // In the ECG variant the same PTT tile is titled as blood pressure.
        if(isECGVersion)
            btn.setName(getString(R.string.hand_bp_title));
        else
            btn.setName(getString(R.string.button_title_ptt_index));
        btn.setIcon(R.drawable.ptt_index);
        btn.setText("", context.getString(R.string.hand_bp_unit_mmhg));
        btn.setTextColor(getResources().getColor(R.color.pttIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //ECG
        if( isECGVersion ) {
            // The ECG tile gets no value text here, and updateData never writes index 1 in the ECG
            // layout.
            btn = new DashboardNewUIButton(context);
            btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_ECG);
             btn.setName(getString(R.string.ecg_card));
            btn.setIcon(R.drawable.asus_vivowatch_mainpage_btn_ecg);
            btn.setECGIcon();
            btn.setTextColor(getResources().getColor(R.color.pttIcon));
            btn.setOnClickListener(btnListener);
            mContainer.addView(btn, lp);
        }

        //heartRate
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_HEART);
         btn.setName(getString(R.string.toolbar_title_heart_rate));
        btn.setIcon(R.drawable.heartrate);
        btn.setText("--", context.getString(R.string.record_unit_bpm));
        btn.setTextColor(getResources().getColor(R.color.heartRateIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //Spo2
        if( !uc.getPairedWatchModelId().equals("HC-A04") && !isECGVersion ) {
            btn = new DashboardNewUIButton(context);
            btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_OXYGEN);
             btn.setName(getString(R.string.toolbar_title_spo2));
            btn.setIcon(R.drawable.asus_vivowatch_mainpage_card_pluseo2x);
            btn.setText("--", "%");
            btn.setTextColor(getResources().getColor(R.color.spo2Icon));
            btn.setOnClickListener(btnListener);
            mContainer.addView(btn, lp);
        }

        //RelaxIndex
        if(!isECGVersion) {
            btn = new DashboardNewUIButton(context);
            btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_RELAX_INDEX);
            btn.setName(getString(R.string.button_title_de_stress_index));
            btn.setIcon(R.drawable.hrv);
            btn.setText("--");
            btn.setTextColor(getResources().getColor(R.color.deStressIcon));
            btn.setOnClickListener(btnListener);
            mContainer.addView(btn, lp);
        }

        //totalSteps
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_STEP);
         btn.setName(getString(R.string.toolbar_title_Step));
        btn.setIcon(R.drawable.steps);
        btn.setText("--");
        btn.setTextColor(getResources().getColor(R.color.stepIcon));
        btn.setProgressBarVisible();
        btn.setProgressBarColor(getResources().getColor(R.color.sunFlower));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //sleep
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_SLEEP);
         btn.setName(getString(R.string.toolbar_title_sleep));
        btn.setIcon(R.drawable.sleep);
        btn.setText("--:--:--");
        btn.setTextColor(getResources().getColor(R.color.sleepIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //exercise
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_ACTIVITY);
         btn.setName(getString(R.string.toolbar_title_exercise));
        btn.setIcon(R.drawable.exercise);
        btn.setText("--:--:--");
        btn.setTextColor(getResources().getColor(R.color.exerciseIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        // The health AI, women track and medication tiles carry no tag and open their activity
        // through setDashboardButtonLink.
        if(!isECGVersion) {
            //healthAI
            btn = new DashboardNewUIButton(context);
             btn.setName(getString(R.string.toolbar_title_analysis));
            btn.setIcon(R.drawable.healthai);
            btn.setText("0", context.getString(R.string.health_ai_unit));
            btn.setTextColor(getResources().getColor(R.color.healthAIIcon));
            btn.setProgressBarVisible();
            btn.setProgressBarColor(getResources().getColor(R.color.turquoiseBlue));
            setDashboardButtonLink(btn, HealthAIActivity.class);
            mContainer.addView(btn, lp);
        }

        //calories
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_CALORIES);
         btn.setName(getString(R.string.toolbar_title_Calories));
        btn.setIcon(R.drawable.calories);
        btn.setText("--", context.getString(R.string.record_unit_calorie));
        btn.setTextColor(getResources().getColor(R.color.caloriesIcon));
        btn.setProgressBarVisible();
        btn.setProgressBarColor(getResources().getColor(R.color.pumpkinOrange));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        if( !isECGVersion ) {
            //womenTrack
            btn = new DashboardNewUIButton(context);
             btn.setName(getString(R.string.woman_health_track));
            btn.setIcon(R.drawable.asus_vivowatch_mainpage_card_female);
            btn.setHandwritingIcon(R.drawable.grid_edit);
            btn.setText("--", context.getString(R.string.day_unit));
            btn.setTextColor(getResources().getColor(R.color.active_level));
            setDashboardButtonLink(btn, WomanTrackActivity.class);
            mContainer.addView(btn, lp);
        }

        //bloodGlucose
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_SUGAR);
         btn.setName(getString(R.string.toolbar_title_blood_glucose));
        btn.setIcon(R.drawable.glucose);
        btn.setHandwritingIcon(R.drawable.grid_edit);
        btn.setText("--", context.getString(R.string.record_unit_glucose));
        btn.setTextColor(getResources().getColor(R.color.bloodGlucoseIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //weight
        btn = new DashboardNewUIButton(context);
        btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_WEIGHT);
         btn.setName(getString(R.string.toolbar_title_weight));
        btn.setIcon(R.drawable.weight);
        btn.setHandwritingIcon(R.drawable.grid_edit);
        btn.setText("--", context.getString(R.string.record_unit_kg));
        btn.setTextColor(getResources().getColor(R.color.weightIcon));
        btn.setOnClickListener(btnListener);
        mContainer.addView(btn, lp);

        //medication
        btn = new DashboardNewUIButton(context);
         btn.setName(getString(R.string.toolbar_title_medication));
        btn.setIcon(R.drawable.medication);
        btn.setHandwritingIcon(R.drawable.grid_edit);
        btn.setText("--:--", context.getString(R.string.am));
        btn.setTextColor(getResources().getColor(R.color.medicationIcon));
        // Medication opens MedicationActivity directly; updateData later sets its text from the
        // next medicine time.
        setDashboardButtonLink(btn, MedicationActivity.class);
        mContainer.addView(btn, lp);

        if(!isECGVersion) {
            //bloodPressure
            btn = new DashboardNewUIButton(context);
            btn.setTag(ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_PRESSURE);
            btn.setName(getString(R.string.hand_bp_title));
            btn.setIcon(R.drawable.pressure);
            btn.setHandwritingIcon(R.drawable.grid_edit);
            btn.setText("--/--", context.getString(R.string.hand_bp_unit_mmhg));
            btn.setTextColor(getResources().getColor(R.color.bloodPressureIcon));
            btn.setOnClickListener(btnListener);
            mContainer.addView(btn, lp);
        }

        return true;
    }

    /**
     * Builds a task that loads the day for currentPosition and applies it only if the page has not
     * moved. The calendar is computed now, before the task runs. Each call replaces mLoadDataTask,
     * so onPause can cancel only the latest one.
     */
    private void loadDailyDataFromDb(final int currentPosition){
        final Calendar cal = getCurrentDayCalendar();

        Context context = getActivity();
        if( context == null ){
            Log.e(TAG, "[loadDailyDataFromDb] getActivity is null");
            return;
        }

        mLoadDataTask = new TaskWork() {
            @Override
            public void onPreExecute() {
                Log.d(TAG, "loadDataTask mProgressMask");
            }

            @Override
            public Object doInBackground() {

                // Returns false without touching the database when onPause has already cancelled
                // the task.
                if( isCancelled() ){
                    return false;
                }

                loadDbData(cal);

                return true;
            }

            @Override
            public void onPostExecute(Object obj){
                super.onPostExecute(obj);

                // Recorded even when the page has moved, so checkIsNeedSyncFromCloud can tell
                // which position the loaded data belongs to.
                mLoadedPosition = currentPosition;

                // If the pager position changed while loading, the data is for another day and the
                // tiles are left alone.
                if ( getPosition() == currentPosition) {
                    updateData(mDashboardData);
                }

                // A visible page checks at once; a page loaded off screen checks later, when
                // setUserVisibleHint reports it visible.
                if(isVisibleFragment) {
                    checkIsNeedSyncFromCloud(mDashboardData);
                }
            }
        };

        // Queued on the same SerialTaskManager that downloadDataFromCloud uses.
        SerialTaskManager.getInstance().execute(mLoadDataTask);
    }

    /**
     * There are two gates. The app version name's second dotted part must be "1", so "3.1.0"
     * passes while "3.2.0" and "3" do not. The paired watch's stored firmware version must also be
     * at least 2.1. A missing package or device record, or firmware "--", gives false.
     */
    private boolean isCNArea(){
        boolean result = false;
        String version;
        int one;

        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
            String[] parts = version.split("\\.");
            if( parts.length > 1 ) {
                one = (parts[1].equals("1")) ? 1 : 0;
            } else {
                one = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "get package info fail.");
            one = 0;
        }

        if( one == 0 ){
            return result;
        }

        // Looks up the device record by the paired watch serial number from user configs.
        DeviceInfo02 deviceInfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(UserConfigs.getInstance().getPairedWatchSerialNumber());
        if(deviceInfo != null){
            String mcuVersion = deviceInfo.getMcuFwVersion();
            // "--" means the firmware version is unknown. Otherwise it compares part by part, and
            // 2.1 or higher counts, so "2.10" is above "2.9".
            if( !mcuVersion.equals("--") ){
                result = DeviceState.isVersionAtLeast(mcuVersion, 2.1F);
            }
        }
        return result;
    }

    /**
     * Counts whole days from this page's midnight to now, truncated. A page three days back viewed
     * at 15:00 gives (3 days + 15 h) / 24 h = 3, and today's page gives 0. btnListener passes the
     * result as the detail screen's position.
     */
    private int getCurrentPos(){
        Calendar calCurrent = getCurrentDayCalendar();
        Calendar calToday = Calendar.getInstance();

        long toDateTime = calToday.getTimeInMillis();
        long todayTime = calCurrent.getTimeInMillis();
        long days = (toDateTime - todayTime) / (24 * 60 * 60 * 1000);

        return (int)days;
    }

    /**
     * Maps the page to a date: position pageCount - 1 is today and each step back is one day
     * earlier. With 30 pages, position 27 gives today minus 2. A day number of zero or less relies
     * on the lenient Calendar rolling back a month; for example, on March 1 of a non-leap year an
     * offset of 2 sets day -1, which becomes February 27.
     */
    private Calendar getCurrentDayCalendar() {
        Calendar oldestDate = Calendar.getInstance();

        int pageCount = getPageCount();
        int pageIdx = getPosition();

        int year = oldestDate.get(Calendar.YEAR);
        int month = oldestDate.get(Calendar.MONTH);
        int day = oldestDate.get(Calendar.DATE) - ((pageCount - 1) - pageIdx);

        Calendar targetCal = Calendar.getInstance();
        targetCal.clear();
        targetCal.set(year, month, day, 0, 0, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String syncDate = sdf.format(targetCal.getTime());
        Log.d(TAG, "syncDate = "+syncDate);
        UserConfigs uc = UserConfigs.getInstance();
        // The sync record for that yyyyMMdd date and the paired watch serial may carry the time
        // zone the watch synced in. When it does, midnight is taken in that zone instead of the
        // device's default zone.
        SyncDate02 [] syncDateEntitys = dailyDataRepository.querySyncDateDataByTime(uc.getPairedWatchSerialNumber(), Long.parseLong(syncDate));
        // Only the first record is read. A null array, or a null or empty zone, falls back to
        // local midnight.
        if( syncDateEntitys != null && syncDateEntitys[0].getTimeZone() != null && !syncDateEntitys[0].getTimeZone().isEmpty() ) {
            TimeZone tz = TimeZone.getTimeZone(syncDateEntitys[0].getTimeZone());
            targetCal.clear();
            targetCal.setTimeZone(tz);
            targetCal.set(year, month, day, 0, 0, 0);
            Log.d(TAG, "time zone = "+syncDateEntitys[0].getTimeZone()+" time = "+targetCal.getTimeInMillis() );
        } else {
            targetCal.clear();
            targetCal.set(year, month, day, 0, 0, 0);
            Log.d(TAG, "time = "+targetCal.getTimeInMillis() );
        }

        return targetCal;
    }

    /**
     * Local midnight today with no time zone override; loadDbData compares it with the page's
     * midnight to tell whether the page is today.
     */
    private Calendar getTodayMidnightCalendar() {
        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar targetCal = Calendar.getInstance();
        targetCal.clear();
        targetCal.set(year, month, day, 0, 0, 0);

        return targetCal;
    }

    private Calendar getUserFocusCalendar() {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, DashboardNewUIFragment.sCurrentPagerIndex +1 - 30000);

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar targetCal = Calendar.getInstance();
        targetCal.clear();
        targetCal.set(year, month, day, 0, 0, 0);

        return targetCal;
    }

    /**
     * Runs inside doInBackground and fills mDashboardData for the day starting at cal. The base
     * readings come from DailyData. Handwritten blood glucose, weight and blood pressure are added
     * from the window [cal, cal + 24 h). The medication time, the health AI day count and the
     * women track countdown do not depend on the page date.
     */
    private void loadDbData(Calendar cal){
        // Reset first, so that a null activity still leaves initialized values behind; otherwise
        // the object is replaced a few lines below.
        mDashboardData.initialized();

        FragmentActivity activity = getActivity();
        if( activity == null ){
            return;
        }

        String serialNum = UserConfigs.getInstance().getPairedWatchSerialNumber();
        long dateMilSec = cal.getTimeInMillis();

        // The next day's start is cal plus exactly 86,400,000 ms.
        long nextDateMilSec = dateMilSec + (24 * 60 * 60 * 1000);
        Gson gson = new Gson();

        DailyData dailyData = new DailyData( activity );

        long todayTime = getCurrentDayCalendar().getTimeInMillis();
        long midnightTime = getTodayMidnightCalendar().getTimeInMillis();

        // True only when this page's midnight equals local midnight today: the last page in the
        // device's zone, or a stored sync zone whose midnight matches it.
        boolean isToday = (todayTime == midnightTime);
        // Replaces the object reset above; every later setter writes into the returned instance.
        mDashboardData = dailyData.loadDashboardData(cal, isToday);

        HandwritingRepository handwritingRepository = new HandwritingRepository(activity);

        //bloodGlucose
        HandwritingData[] arrDiaryData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_GLUCOSE.ordinal(),dateMilSec , nextDateMilSec);
        // Only the first blood glucose entry the query returns is shown for the day.
        if (arrDiaryData!= null && arrDiaryData.length>0) {
            JsonBloodGlucose jsonData = new JsonBloodGlucose(arrDiaryData[0].getData());
            mDashboardData.setLatestBloodGlucose(jsonData.getBloodGlucose());
        }else{
            Log.d(TAG,"arrDiaryData = null ");
        }

        //weight
        arrDiaryData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal(),dateMilSec , nextDateMilSec);
        // Weight shows the mean of all the day's entries, with "0" read as 0.0. For example, 70.0
        // and 71.5 average to 70.75, which prints as "70.8". Locale.US keeps a dot as the decimal
        // separator.
        if (arrDiaryData!= null && arrDiaryData.length>0) {
            JsonWeight jsonData[] = new JsonWeight[arrDiaryData.length];

            float weightSum = 0;
            for( int i = 0; i < jsonData.length; ++i ){
                jsonData[i] = new JsonWeight(arrDiaryData[i].getData());
                String weight = (jsonData[i].getWeight().equals("0"))?"0.0":jsonData[i].getWeight();
                weightSum += Float.parseFloat(weight);
            }
            mDashboardData.setLatestWeight(String.format(Locale.US, "%.1f", (weightSum / jsonData.length)));
        }

        //medication
        long nextTimeInMilSec = DataCenter.getInstance().getNextTakeMedicineTime(activity);
        // A zero time from DataCenter means there is no upcoming dose and becomes "--"; otherwise
        // the HH:mm text is what updateData parses back.
        if (nextTimeInMilSec != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            mDashboardData.setNextTakeMedicineTime(sdf.format(nextTimeInMilSec));
        }else{
            mDashboardData.setNextTakeMedicineTime("--");
        }

        // Handwritten blood pressure also uses the first entry returned; both values must parse as
        // doubles.
        arrDiaryData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_PRESSURE.ordinal(),dateMilSec , nextDateMilSec);
        if (arrDiaryData!= null && arrDiaryData.length>0) {
            JsonBloodPressure jsonData = new JsonBloodPressure(arrDiaryData[0].getData());
            mDashboardData.setLatestHandwritingSystolic(Double.parseDouble(jsonData.getSystolic()));
            mDashboardData.setLatestHandwritingDiastolic(Double.parseDouble(jsonData.getDiastolic()));
        }

        // Counts cached "history" rows from 30 days (2,592,000,000 ms) before today's midnight to
        // the end of today (midnight plus 86,400,000 ms), whatever page is shown.
        CacheDataEntity[] entitys = dailyDataRepository.queryCacheDataByTypeAndTimeRangeAndId( serialNum
                , "history", CalendarUtils.INSTANCE.todayMidnightMilliSecond() - 2592000000L, CalendarUtils.INSTANCE.todayMidnightMilliSecond() + 86400000L);
        int healthAIDayNum = 0;
        if (entitys != null) {
            for (CacheDataEntity entity: entitys
            ) {
                DailyHistoricData data = gson.fromJson(entity.getData(), DailyHistoricData.class);
                // A day counts only when both average systolic and average diastolic are above
                // zero. The count is then capped at 7, so 9 qualifying days show 7. With no cache
                // rows, the field keeps what loadDashboardData set.
                if( data.getBloodPressureData().getAverageDIA() > 0 &&  data.getBloodPressureData().getAverageSYS() > 0)
                    healthAIDayNum++;
            }
            healthAIDayNum = healthAIDayNum > 7 ? 7:healthAIDayNum;
            mDashboardData.mHealthAIProgressDay = healthAIDayNum;
        }

        HealthDataRepository healthDataRepository = new HealthDataRepository((activity));
        // Women track reads the track records for id "1" and the settings for id 1; both lists
        // must be non-empty before anything is computed.
        List<WomanTrackEntity> mWomanTrackEntityList = healthDataRepository.returnQueryAllWomanTrackEntity("1");
        List<WomanSettingsEntity> mWomanSettingsEntityList = healthDataRepository.returnQueryWomanSettingsEntity(1);
        if (mWomanTrackEntityList != null && mWomanTrackEntityList.size() > 0 && mWomanSettingsEntityList != null && mWomanSettingsEntityList.size() > 0){
            // A settings row holding this placeholder date has no usable last start, so the
            // countdown is not recalculated and the static value stays as it was.
            if (mWomanSettingsEntityList.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")){
                return;
            }
            calculateNextPhysiologicalTime(mWomanSettingsEntityList);
        }
    }

    /**
     * Writes a day count into the static WomanTrackActivity.mNextPhysiologicalTime, which
     * updateData reads. betweeDay is the number of days from the stored last date to today. While
     * betweeDay is between 0 and physiologicalDays - 1 it shows betweeDay + 1, so
     * physiologicalDays 5 with betweeDay 2 gives 3. Otherwise it shows physiologicalCycle minus
     * betweeDay mod physiologicalCycle: with cycle 28, betweeDay 10 gives 18 and betweeDay 30
     * gives 26.
     */
    private void calculateNextPhysiologicalTime(List<WomanSettingsEntity> mWomanSettingsList){
        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar targetCal = Calendar.getInstance();
        targetCal.clear();
        targetCal.set(year, month, day, 0, 0, 0);
        long startCalMilSecond = targetCal.getTimeInMillis();
        // The stored date is split on '/' and must be year/month/day with numeric parts; the
        // 1-based month is lowered by one for Calendar below.
        String[] lastTimeArray = mWomanSettingsList.get(0).lastPhysiologicalTime.split("/");

        int lastTimeYear = Integer.parseInt(lastTimeArray[0]);
        int lastTimeMonth = Integer.parseInt(lastTimeArray[1]);
        int lastTimeDay = Integer.parseInt(lastTimeArray[2]);

        targetCal.clear();
        targetCal.set(lastTimeYear, lastTimeMonth-1, lastTimeDay, 0, 0, 0);
        long endCalMilSecond = targetCal.getTimeInMillis();

        // Both are local midnights; rounding to whole days absorbs a daylight saving shift.
        long betweeDay = Math.round((startCalMilSecond-endCalMilSecond)/(1000*60*60*24.0));
        Log.d(TAG, "calculateNextPhysiologicalTime: betweeDay = " + betweeDay);
        // Both settings strings must parse as integers; physiologicalCycle is also the divisor
        // below, so it must not be zero.
        int physiologicalDays = Integer.parseInt(mWomanSettingsList.get(0).physiologicalDays);
        int physiologicalCycle = Integer.parseInt(mWomanSettingsList.get(0).physiologicalCycle);
        if (betweeDay>=0 && betweeDay <=(physiologicalDays-1)){
            long nextdays = (betweeDay+1);
            WomanTrackActivity.mNextPhysiologicalTime = String.valueOf(nextdays);
        }else{
            // A last date after today makes betweeDay negative, and Java's remainder keeps the
            // sign, so -3 with cycle 28 gives 31.
            WomanTrackActivity.mNextPhysiologicalTime = String.valueOf(physiologicalCycle-(betweeDay%physiologicalCycle));
        }
    }

    /**
     * Returns the last nonzero element after scanning the whole list, so [5, 0, 7, 0] gives 7. A
     * null list, an empty list or a list of only zeros gives Integer.MIN_VALUE.
     */
    public int getLastIntData(ArrayList<Integer> data){
        if( data == null ){
            return Integer.MIN_VALUE;
        }

        if( data.size() == 0 ){
            return Integer.MIN_VALUE;
        }

        int result = Integer.MIN_VALUE;

        for( int i=0; i<data.size(); ++i ){
            if( data.get(i) != 0 ){
                result = data.get(i);
            }
        }

        return result;
    }

    /**
     * Queues a cloud download for this page's day only when all of these hold: data is non-null,
     * it belongs to the current position, no watch sync is running, the day has no cached
     * dashboard row, the page is not the last one (today), and the user is logged in.
     */
    private void checkIsNeedSyncFromCloud(DashboardData data ){
        if( data == null ){
            return;
        }

        if( getPosition() != mLoadedPosition ){
            return;
        }

        if( BleStatus.getInstance().isBleSyncing() ){
            return;
        }

        long currentDayTime = getCurrentDayCalendar().getTimeInMillis();
        // Looks for a "dashboard" cache row in a one-millisecond window starting at this page's
        // midnight. No match marks the data as empty for the day; a flag that is already true
        // stays true.
        CacheDataEntity [] entitys = dailyDataRepository.queryCacheDataByTypeAndTimeRange("dashboard", currentDayTime, currentDayTime + 1);
        if(entitys == null || entitys.length == 0){
            // no cached dashboard data for this day
            data.mIsTodayNoData = true;
        }

        // The last page, today, never triggers a download from here.
        if( data.mIsTodayNoData && getPageCount() - 1 != getPosition() ){
            if(!UserConfigs.getInstance().getAppIsLogin()) {
                return;
            }
            downloadDataFromCloud();
        }
    }

    /**
     * Starts a cloud sync for just this page's date, passed as its midnight in milliseconds. An
     * empty cloud user id clears the login flag and does nothing else, so later checks stop at
     * getAppIsLogin.
     */
    private void downloadDataFromCloud(){
        FragmentActivity activity = getActivity();
        if( activity == null ){
            Log.e(TAG, "[downloadDataFromCloud] getActivity is null");
            return;
        }

        UserConfigs uc = UserConfigs.getInstance();
        String userId = uc.getUserCudId();
        if( userId.equals("") ) {
            uc.setAppIsLogin(false);
            return;
        }

        Calendar cal = getCurrentDayCalendar();

        // The override only records that the download task has finished.
        CloudSelectDateSyncTaskWork mCloudSyncTask = new CloudSelectDateSyncTaskWork(activity){
            @Override
            public void onPostExecute(Object obj){
                mIsAlreadyDownload = true;
            }
        };

        ArrayList<Long> calList = new ArrayList<>();
        calList.add( Long.valueOf(cal.getTimeInMillis()) );

        mCloudSyncTask.setParam(userId, calList);

        SerialTaskManager.getInstance().execute(mCloudSyncTask);
    }

    /**
     * Handles taps on the untagged tiles. When the test-version flag is off and isCNArea holds, a
     * dialog must be accepted first. Accepting turns the flag on, asks the watch to enable the
     * blood pressure feature switch, and opens the activity. Otherwise the activity opens at once.
     */
    DashboardButton.OnSingleClickListener listener = new DashboardButton.OnSingleClickListener() {
        @Override
        public void onSingleClick(View v, Class c) {
            if( !UserConfigs.getInstance().getCNAreaEnableTestVersion() && isCNArea() ) {
                new AlertDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.test_version_title))
                        .setMessage(getString(R.string.test_version_message))
                        .setPositiveButton(R.string.start_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserConfigs.getInstance().setCNAreaEnableTestVersion(true);
                                // With no BLE sync running, the feature switch is sent straight
                                // away; during a sync it is added to CommandQueue as a
                                // notification command instead.
                                if (!BleStatus.getInstance().isBleSyncing()) {
                                    Watch02BleAPI.getInstance().setFeatureEnabled(
                                            FeatureSwitchId.ENABLE_BP_MEASUREMENT_IN_CHS.getValue(),
                                            true,
                                            null);
                                } else {
                                    CommandMessage message = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_NOTIFICATION);
                                    message.setNotificationProp(FeatureSwitchId.ENABLE_BP_MEASUREMENT_IN_CHS.getValue(), true);
                                    CommandQueue.getInstance().add(message);
                                }

                                // The dialog path starts the activity from the tile's context,
                                // while the direct path below uses the fragment's startActivity.
                                Intent intent = new Intent();
                                intent.setClass(v.getContext(), c);
                                v.getContext().startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.m_btn_cancel), null).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), c);
                startActivity(intent);
            }
        }
    };

    /**
     * Called when this page gains or loses the user's view. Becoming visible checks, using the
     * data last loaded, whether this day needs a cloud download.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: isVisibleToUser " +isVisibleToUser );
        Log.d(TAG, "setUserVisibleHint: isVisible() " +isVisible() );
        this.isVisibleFragment = isVisibleToUser;
        if(isVisibleToUser)
            checkIsNeedSyncFromCloud(mDashboardData);
    }

    /**
     * Opens ContentFragmentActivity for the tile's tagged content type. Every type uses the
     * daily/weekly tabs and this page's day offset from getCurrentPos, except weight, which uses
     * the weekly/monthly/yearly tabs and position 0. An unlisted type falls back to steps.
     */
    private View.OnClickListener btnListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent( view.getContext(), ContentFragmentActivity.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            ContentFragmentActivity.ContentType contentType = (ContentFragmentActivity.ContentType) view.getTag();
            // Set before the switch so that the weight case can overwrite it.
            intent.putExtra("current_pos", getCurrentPos());
            switch( contentType ){
                case CONTENT_TYPE_STEP:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_STEP);
                    break;
                case CONTENT_TYPE_HEART:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_HEART);
                    break;
                case CONTENT_TYPE_BLOOD_OXYGEN:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_OXYGEN);
                    break;
                case CONTENT_TYPE_RELAX_INDEX:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_RELAX_INDEX);
                    break;
                case CONTENT_TYPE_SLEEP:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_SLEEP);
                    break;
                case CONTENT_TYPE_ACTIVITY:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_ACTIVITY);
                    break;
                case CONTENT_TYPE_CALORIES:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_CALORIES);
                    break;
                case CONTENT_TYPE_BLOOD_SUGAR:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_SUGAR);
                    break;
                case CONTENT_TYPE_WEIGHT:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_WEIGHT);
                    // Weight replaces the page's day offset with 0.
                    intent.putExtra("current_pos", 0);
                    break;
                case CONTENT_TYPE_PTT:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_PTT);
                    break;
                case CONTENT_TYPE_ECG:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_ECG);
                    break;
                case CONTENT_TYPE_BLOOD_PRESSURE:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_BLOOD_PRESSURE);
                    break;
                default:
                    intent.putExtra("tab_type", ContentFragmentActivity.TabType.TAB_TYPE_DAILY_WEEKLY);
                    intent.putExtra("content_type", ContentFragmentActivity.ContentType.CONTENT_TYPE_STEP);
                    break;
            }
            startActivity(intent);
        }
    };

    /**
     * EventBus delivers this on a background thread. Only a CLOUD_DOWNLOAD_FINISH result does
     * anything: it sets mIsAlreadyDownload.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CloudEvent event){
        if( event == null ){
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        // An event without a command result is ignored.
        if( event.getCommandResult()==null){
            return;
        }
        switch (event.getCommandResult().getEventMessage()){
            case CLOUD_DOWNLOAD_FINISH:
                Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                mIsAlreadyDownload = true;
                break;
            default:
                break;
        }
    }
}
