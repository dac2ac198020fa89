/*
 * Shows one week of exercise data for the paired watch: aerobic and anaerobic percentages, total
 * exercise time, and a bar chart that pairs each day's aerobic time with its total exercise time.
 * ContentClass follows the same cycle as the distance page. onResume starts a NormalWork that
 * loads mExerciseData through DataCenter, onPostExecute calls updateData on success, and onPause
 * cancels the latest task. This page has no detail list, so setDetailView does nothing.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;

public class WeeklyRecordContentExercise extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentExercise.class.getSimpleName();
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // A new ContentClass is returned for each call, so each pager page owns its own views and
        // exercise data.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase{
        /**
         * Set from the background task and read by updateData after onPostExecute; null until a
         * load succeeds.
         */
        DbDataToUI_Weekly_Exercise mExerciseData;

        NormalBarChart mExerciseChart;

        TextView aerobicValueView;
        TextView anaerobicValueView;
        TextView TimeValueView;

        /**
         * Only the latest load task, so onPause can cancel it; null before the first resume.
         */
        private TaskWork mLoadDataTask = null;


        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState){
            return inflater.inflate(R.layout.record_exercise_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_exercise));
        }

        @Override
        public void setStatusView(View rootView) {
            // Init view
            aerobicValueView = (TextView) rootView.findViewById(R.id.TextView_AerobicValue);
            anaerobicValueView = (TextView) rootView.findViewById(R.id.TextView_AnaerobicValue);
            TimeValueView = (TextView)rootView.findViewById(R.id.TextView_TimeValue);
        }

        @Override
        public void serChartView(View rootView) {
            // SetChartView builds the chart in code, so mExerciseChart exists before any data is
            // loaded.
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
        }

        @Override
        public void onResume() {
            super.onResume();

            // Every resume starts a fresh load and replaces mLoadDataTask.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            try{
                // doInBackground checks the cancel flag before fetching, and onPostExecute uses it
                // to skip the failure toast.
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
                // Nothing is updated until a load has produced data.
                if(mExerciseData != null)
                {
                    // The percentages are shown with a "%" suffix, and the total time uses the
                    // string the data object already formats.
                    aerobicValueView.setText(mExerciseData.getAerobicPercent() + "%");
                    anaerobicValueView.setText(mExerciseData.getAnaerobicPercent() + "%");
                    TimeValueView.setText(mExerciseData.getTotalTimeString());

                    // set Chart
                    DbDataInfo_WeeklyExercise[] arrWeeklyData = mExerciseData.getTimeArray();
                    // The first chart series holds each day's aerobic time, converted to float for
                    // the chart.
                    float[] arrNewWeeklyAerobicTimeInt = new float[arrWeeklyData.length];
                        for(int i = 0; i<arrWeeklyData.length; i++)
                        {
                            if(arrWeeklyData[i].mAerobaticTimeInt != 0) {
                                arrNewWeeklyAerobicTimeInt[i] = arrWeeklyData[i].mAerobaticTimeInt;
                            }
                            else
                            {
                                arrNewWeeklyAerobicTimeInt[i] = 0;
                            }
                        }
                    // The second series holds each day's total exercise time and has the same
                    // length as the first, so bars line up by day.
                    float[] arrNewWeeklyTotalTime = new float[arrWeeklyData.length];

                    for(int i = 0; i<arrWeeklyData.length; i++)
                    {
                        if(arrWeeklyData[i].mExerciseTime != 0) {
                            arrNewWeeklyTotalTime[i] = arrWeeklyData[i].mExerciseTime;
                        }
                          else
                        {
                            arrNewWeeklyTotalTime[i] = 0;
                        }
                    }

                    String[] timeStrings = getWeekTimeStrings();
                    // Both series are passed in one call, matching the two colour pairs set in
                    // SetChartView; invalidate then redraws with the new labels.
                    mExerciseChart.setData(arrNewWeeklyAerobicTimeInt,arrNewWeeklyTotalTime);
                    mExerciseChart.setTimeStrings(timeStrings);
                    mExerciseChart.invalidate();
                }
            }
            catch(Exception e)
            {
                // Failures are only logged, and the chart keeps its previous content.
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }

        }

        private void SetChartView(View rootView)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            mExerciseChart = new NormalBarChart(rootView.getContext());
            mExerciseChart.setLayoutParams(params);
            // Four colours, given as two pairs, one for the short bars and one for the long bars.
            mExerciseChart.setBarShaderColor(CommonPaint.getWeeklyExerciseShortBarColor0(),
                    CommonPaint.getWeeklyExerciseShortBarColor1(),
                    CommonPaint.getWeeklyExerciseLongBarColor0(),
                    CommonPaint.getWeeklyExerciseLongBarColor1());

            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mExerciseChart);
        }

        private void loadDataAndUpdateView()
        {
            try{
                // With no context, no task is created and nothing is logged.
                if(mContext != null) {
                    NormalWork loadDataTask = new NormalWork(mContext) {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            boolean bResult = false;
                            try{
                                if(isCancelled() == true)
                                    return bResult;
                                // The field is cleared before fetching, so a fetch that throws
                                // leaves it null rather than holding the previous week.
                                mExerciseData = null;
                                mExerciseData = DataCenter.getInstance().getWeeklyExercise(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(),
                                        getWeekDayTimes());

                                if(mExerciseData != null) {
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
                            // The boxed Boolean result is compared with an autoboxed true; only
                            // success triggers updateData.
                            if(result.equals(true)){
                                updateData();
                            }
                            else if(!isCancelled()) {
                                // The toast is shown only when the load failed and the task was
                                // not cancelled.
                                Toast.makeText(mContext, getString(R.string.load_data_fail),
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    };

                    // The task is stored before execution so onPause can cancel it while it is
                    // pending.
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
