/*
 * Shows one week of distance data for the paired watch in three parts: text fields with weekly
 * averages for steps, calories and distance, a bar chart with one bar per day, and a detail list
 * with one dated row per day. The outer class only hands the pager a ContentClass. Each onResume
 * starts a background NormalWork that loads the week into mTodayData through DataCenter. On
 * success its onPostExecute calls updateData, which fills the text views, chart and detail base
 * created earlier by the set…View callbacks. onPause cancels the latest task.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.util.ArrayList;
import java.util.List;

public class WeeklyRecordContentDistance extends WeeklyCalendarViewPagerBase {

    private static final String LOG_TAG = WeeklyRecordContentDistance.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a new ContentClass, so every pager page holds its own views and its
        // own loaded data.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase{

        /**
         * Created in SetDetailView and refilled by updateData; it stays null if no Activity was
         * attached when the detail view was built.
         */
        RecordDetailBase mDetailBase;
        /**
         * Written by the background task's doInBackground and read by updateData from
         * onPostExecute; null until a load succeeds.
         */
        DbDataToUI_Weekly_Today mTodayData;

        LinearLayout mDetailContainer;
        NormalBarChart mDistanceChart;

        TextView stepValueView;
        TextView calorieValueView;
        TextView distanceValueView;

        /**
         * Only the most recently started load task is kept here, so onPause can cancel it; null
         * before the first resume.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_distance_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {

            // These three fields show the weekly averages that updateData writes as text.
            stepValueView = (TextView) rootView.findViewById(R.id.TextView_stepValue);
            calorieValueView = (TextView) rootView.findViewById(R.id.TextView_CalorieValue);
            distanceValueView = (TextView)rootView.findViewById(R.id.TextView_distanceValue);

        }

        @Override
        public void serChartView(View rootView) {
            // The chart is built in code by SetChartView rather than inflated, so mDistanceChart
            // exists before any data arrives.
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
            SetDetailView(rootView);

            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            // Declared final because the click listener below captures it.
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView); ;

            // Tapping the detail row scrolls the main ScrollView to its bottom.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting runs the scroll on the UI queue after the click has been handled.
                    mScrollView.post(new Runnable() {

                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            // A load runs on every resume, so the page refreshes after the user returns to it;
            // each call replaces mLoadDataTask with the new task.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            try{
                // Cancelling only matters through the task's own checks: doInBackground tests
                // isCancelled before fetching, and onPostExecute uses it to skip the failure
                // toast.
                if(mLoadDataTask != null)
                    mLoadDataTask.setCancelled();
            }
            catch(Exception ex){
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /* Start private method */
        private void updateData()
        {
            try{
                // Null means no load has succeeded yet, and then no view is touched.
                if(mTodayData != null)
                {
                    // Concatenating with "" turns each numeric average into display text.
                    stepValueView.setText("" + mTodayData.getWeeklyAvgStep());
                    calorieValueView.setText("" + mTodayData.getWeeklyAvgCalorie());
                    distanceValueView.setText("" + CommonFunction.DoubleScaleRoundHalfUp(mTodayData.getWeeklyAvgDistance()));

                    // set Chart
                    DbDataInfo_WeeklyToday[] arrWeeklyData = mTodayData.getTimeArray();
                    // One float per entry of the time array, because the bar chart takes float
                    // values; each day's double distance is narrowed below.
                    float[] arrNewWeeklyDistance = new float[arrWeeklyData.length];

                    for(int i = 0; i<arrWeeklyData.length; i++)
                    {
                        if(arrWeeklyData[i].mDistance != 0d) {
                            arrNewWeeklyDistance[i] = (float) arrWeeklyData[i].mDistance;
                        }
                        else
                        {
                            arrNewWeeklyDistance[i] = 0;
                        }
                    }

                    // The day labels from the base class are set along with the data, and
                    // invalidate makes the chart redraw with both.
                    String[] timeStrings = getWeekTimeStrings();
                    mDistanceChart.setData(arrNewWeeklyDistance);
                    mDistanceChart.setTimeStrings(timeStrings);
                    mDistanceChart.invalidate();

                    // set Detail
                    List<RecordData.DetailData> mDetailData = new ArrayList<>();

                    // The detail list always has seven rows and reads the first seven entries of
                    // both arrays. A shorter array throws an index exception, which the catch
                    // below logs after the chart has already been updated.
                    for(int i=0; i<7; i++)
                    {
                        // Each field is padded to width 2 with spaces, so month 3 and day 7 give "
                        // 3/ 7".
                        String Date = String.format("%2d/%2d",arrWeeklyData[i].mMonth,arrWeeklyData[i].mDay);

                        float f = arrNewWeeklyDistance[i];
                        // Non-zero distances are rounded by DoubleScaleRoundHalfUp before display,
                        // and a zero day shows as "0".
                        if(f != 0)
                        {
                            mDetailData.add(new RecordData.DetailData(
                                    String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(arrNewWeeklyDistance[i])),
                                    Date));
                        }
                        else
                        {
                            mDetailData.add(new RecordData.DetailData(String.valueOf(0),Date));
                        }
                    }

                    mDetailBase.mTitleText.setText(strCurrentWeek);
                    // The item list is cleared and then given one new record, so repeated loads
                    // replace the week's entry instead of stacking new ones; notifyDataSetChanged
                    // then redraws the list.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_distance, strCurrentWeek, mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();


                }
            }
            catch(Exception e)
            {
                // Any failure, such as a missing view, is only logged, and the page keeps whatever
                // it showed before.
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }

        }

        /**
         * Adds a full-width, content-height bar chart with the normal bar colours to the default
         * chart container.
         */
        private void SetChartView(View rootView)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            mDistanceChart = new NormalBarChart(rootView.getContext());
            mDistanceChart.setLayoutParams(params);
            mDistanceChart.setBarShaderColor(CommonPaint.getNormaBarColor0(),CommonPaint.getNormalBarColor1());

            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mDistanceChart);


        }

        /**
         * Clears the detail container so rebuilding the view never stacks a second detail panel.
         * It then seeds the panel with one Distance item whose detail list is empty until
         * updateData fills it.
         */
        private void SetDetailView(View rootView)
        {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            // verify container
            if(mDetailContainer == null)
                LogHelper.e(LOG_TAG, "[reload] Container not found.");

            mDetailContainer.removeAllViews();


            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            mItemList.add(new RecordData(R.drawable.ico_24_distance, getString(R.string.toolbar_title_Distance), mDetailData));

            Context context = getActivity();
            if(context == null)
                LogHelper.e(LOG_TAG, " context is null");
            else {
                mDetailBase = new RecordDetailBase(context, mItemList);

                // The abnormal and average sections are hidden, and "- -" remains the title until
                // updateData sets the current week label.
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                mDetailBase.mAvgLinearLayout.setVisibility(View.GONE);
                mDetailBase.mTitleText.setText("- -");

                mDetailContainer.addView(mDetailBase);
            }
        }

        /**
         * Builds a NormalWork that fetches in the background and updates the views afterwards,
         * stores it, and hands it to MultipleTaskManager. It starts nothing when mContext is null.
         */
        private void loadDataAndUpdateView()
        {
            try{
                if(mContext == null)
                    LogHelper.e(LOG_TAG," context is null");
                else {
                    NormalWork loadDataTask = new NormalWork(mContext) {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            boolean bResult = false;
                            try{

                                // A task cancelled before it starts returns false without
                                // fetching; because it is cancelled, onPostExecute then shows no
                                // toast.
                                if(isCancelled() == true)
                                    return bResult;

                                // The week is chosen by the base class's getWeekDayTimes and the
                                // watch by the paired serial number. The result goes straight into
                                // the shared field.
                                mTodayData = DataCenter.getInstance().getWeeklyToday(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                                        getWeekDayTimes());

                                if(mTodayData != null) {
                                    bResult = true;
                                }
                            }
                            catch(Exception e){
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return bResult;
                        }

                        @Override
                        public void onPostExecute(Object result) {

                            super.onPostExecute(result);
                            // The result is the boxed Boolean from doInBackground, so equals(true)
                            // compares it with an autoboxed true.
                            if(result.equals(true)){
                                updateData();
                            }
                            else if(!isCancelled()) {
                                // The failure toast appears only when the load failed and the task
                                // was not cancelled, so leaving the page mid-load stays silent.
                                Toast.makeText(mContext , getString(R.string.load_data_fail),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    };

                    // The task is stored before it is executed, so onPause can cancel it while it
                    // is still queued or running.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            }
            catch(Exception e){
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }

    }
}
