/*
 * Shows one calendar day's exercise sessions as a vertical stack of views inside a pager page; the
 * outer class only supplies a fresh ContentClass fragment. Each onResume clears whatever the
 * previous load appended to the chart container and starts a NormalWork task through
 * MultipleTaskManager. The task's doInBackground fetches the day's exercise data for the paired
 * watch into mExerciseData. Its onPostExecute then either calls updateData, which turns every
 * period into header, optional route, heart-rate chart and graph-mark views, or shows a
 * load-failure toast. onPause cancels the latest task so a result arriving after the page is
 * paused is not drawn.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyExerciseChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailyExerciseGraphMark;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailyExerciseRouteView;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailyExerciseTopView;

import java.util.ArrayList;

public class DailyRecordContentExercise extends DailyCalendarViewPagerBase {

    private static final String LOG_TAG = DailyRecordContentExercise.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a new fragment, so every page gets its own fields and load task.
        ContentClass mRecordExerciseDailyBean = new ContentClass();
        return mRecordExerciseDailyBean;
    }

    public static class ContentClass extends RecordContentBase {

        /**
         * Found in setStatusView; updateData shows it only when the day has no exercise periods
         * and hides it otherwise.
         */
        DailyExerciseTopView mNoDataTopView = null;

        /**
         * Written by the load task's doInBackground and read by updateData from onPostExecute;
         * null means the current load found nothing.
         */
        DbDataToUI_Exercise mExerciseData;
        /**
         * Stays null until the first updateData with data, so the first onResume has nothing to
         * clear; after that it holds the container that every period's views are appended to.
         */
        LinearLayout mChartContainer = null;

        /**
         * Only the latest task is kept; starting a new load overwrites it, and onPause cancels
         * just that one.
         */
        private TaskWork mLoadDataTask = null;

        /**
         * 以下 API 是提供給 ViewPagerBase 在操作 View 的時候，會呼叫，
         * Derived class 在這裡才把 layout file inflate 然後回傳
         *
         * @param inflater and other parameters which pass right into onCreateView
         */
        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //return view
            return inflater.inflate(R.layout.record_exercise_daily, container, false);
        }

        /**
         * 設定頁面的顏色等 預設資料
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setDefaultView(View rootView) {

            //set backGround
            ScrollView mMainLinearLayout = rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.bg_exercise));
        }

        /**
         * 設定頁面上上半部header 的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setStatusView(View rootView) {
            mNoDataTopView = rootView.findViewById(R.id.top_view);
        }

        /**
         * 設定頁面上圖表的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        /**
         * 設定頁面上下半部detail 的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setDetailView(View rootView) {


        }

        @Override
        public void onResume() {
            super.onResume();
            // updateData only appends and never clears, so the views from a previous load are
            // removed here; without this, each resume would show every period again below the old
            // copies.
            if (null != mChartContainer) {
                mChartContainer.removeAllViews();
            }
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                // Cancelling lets onPostExecute skip both the drawing and the failure toast if the
                // fetch finishes after the page is paused.
                if (null != mLoadDataTask)
                    mLoadDataTask.setCancelled();
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Rebuilds the day's content from mExerciseData. It must run after a successful load and
         * after setStatusView has set mNoDataTopView, because both are dereferenced here. Any
         * exception is logged and leaves whatever views were already appended.
         */
        private void updateData() {
            try {

                if (mExerciseData != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Looked up on each call and kept in the field so the next onResume can clear
                    // it.
                    mChartContainer = (LinearLayout) mRootView.findViewById(R.id.LinearLayout_defaultChart);

                    ArrayList<DbDataInfo_Exercise> mExerciseList = mExerciseData.getDayExerciseList();

                    // A null or empty period list shows the no-data header and the empty-chart
                    // placeholder; otherwise both are hidden and the periods are drawn.
                    if ((mExerciseList == null || mExerciseList.size() == 0)) {
                        mNoDataTopView.setVisibility(View.VISIBLE);

                        View view = mRootView.findViewById(R.id.exercise_empty_chart);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        mNoDataTopView.setVisibility(View.GONE);
                        mRootView.findViewById(R.id.exercise_empty_chart).setVisibility(View.GONE);

                        // Each period appends, in order, a summary header, a route view when GPS
                        // points exist, a heart-rate chart and a graph mark, so the container
                        // gains three or four views per period. With two periods, one of them with
                        // GPS, it ends with seven views.
                        for (DbDataInfo_Exercise periodExercise : mExerciseList) {

                            String exerciseTime = periodExercise.strPeriodExerciseTime;
                            // The percentages are shown as given with a % suffix; for example, 62
                            // becomes "62%".
                            String aerobicRatio = periodExercise.PeriodAerobicPercent + "%";
                            String anaerobicRatio = periodExercise.PeriodAnaerobicPercent + "%";
                            int[] heartRates = periodExercise.HeartRateArray;
                            // The int heart rates are copied into floats for the chart. A null
                            // source stays null and is passed to the chart as null, and the gap
                            // filling below changes only this copy.
                            float arrHeartRate[] = heartRates == null ? null : new float[heartRates.length];
                            for (int h = 0; arrHeartRate != null && h < heartRates.length; h++) arrHeartRate[h] = heartRates[h];
                            String beginTime = periodExercise.strPeriodStartTime;
                            String endTime = periodExercise.strPeriodEndTime;
                            String middleTime = periodExercise.strPeriodMiddleTime;

                            DailyExerciseTopView topView = new DailyExerciseTopView(mRootView.getContext());
                            topView.setLayoutParams(layoutParams);
                            topView.setData(aerobicRatio, anaerobicRatio, exerciseTime);
                            topView.invalidate();

                            mChartContainer.addView(topView);

                            // The route icon is added only for a non-null, non-empty GPS array;
                            // the period's start and end millis and its points are handed to the
                            // route view for its click handling.
                            if (periodExercise.parcelableGpsArray != null && (periodExercise.parcelableGpsArray.length != 0)) {
                                DailyExerciseRouteView routeView = new DailyExerciseRouteView(mContext);

                                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                routeView.setOnClickRouteIcon(periodExercise.PeriodStartTimeMillion, periodExercise.PeriodEndTimeMillion, periodExercise.parcelableGpsArray);
                                param.gravity = Gravity.RIGHT;
                                ImageView routspeImage = routeView.getRouteIcon();
                                routspeImage.setLayoutParams(param);
                                routspeImage.setBackgroundColor(this.getResources().getColor(R.color.white));
                                routspeImage.setBackground(this.getResources().getDrawable(R.drawable.component_ico_map));

                                mChartContainer.addView(routeView);
                            }
                            // 將Heart Array 裡面 Data = 0f 的資料，其前與後都必須非0，才以前後平均值計算補到值 中間
                            if (arrHeartRate != null) {
                                try {
                                    // Only interior points are checked, so an array shorter than 3
                                    // is left unchanged. A zero is filled only when both
                                    // neighbours are positive: [70, 0, 80] becomes [70, 75, 80],
                                    // while [70, 0, 0, 80] stays as it is. The filling is done on a
                                    // float copy of periodExercise.HeartRateArray.
                                    int lastIndex = arrHeartRate.length - 2;
                                    for (int i = 1; i <= lastIndex; i++) {
                                        if (0f == arrHeartRate[i]) {
                                            if (i > 0 && i < arrHeartRate.length - 1) {
                                                if (0f < arrHeartRate[i - 1] && 0f < arrHeartRate[i + 1]) {
                                                    arrHeartRate[i] = (arrHeartRate[i - 1] + arrHeartRate[i + 1]) / 2;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    LogHelper.e(LOG_TAG, "[updateData] ex: " + ex.toString());
                                }
                            }

                            // Built after the gap filling, so the chart receives the filled
                            // values; the begin, middle and end strings label its time axis.
                            DailyExerciseChart chart = new DailyExerciseChart((mRootView.getContext()));
                            chart.setLayoutParams(layoutParams);
                            chart.setData(arrHeartRate);
                            chart.setTimeString(beginTime, middleTime, endTime);
                            chart.invalidate();


                            mChartContainer.addView(chart);
                            DailyExerciseGraphMark graphMarkView = new DailyExerciseGraphMark(mRootView.getContext());
                            graphMarkView.setLayoutParams(layoutParams);
                            mChartContainer.addView(graphMarkView);
                        }
                    }
                }
            } catch (Exception e) {

                Log.e(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        private void SetChartView(View rootView) {

        }

        private void loadDataAndUpdateView() {
            try {
                // Without a context no task is started, so nothing loads and no toast appears.
                if (mContext != null) {
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                // A task cancelled before it starts fetching returns false;
                                // onPostExecute then sees the cancellation and stays silent.
                                if (isCancelled())
                                    return false;

                                // Cleared first, so a fetch that throws leaves null rather than an
                                // earlier result.
                                mExerciseData = null;
                                // The query is keyed by the paired watch's serial number and the
                                // millis of the page day's midnight, so each page loads only its
                                // own day.
                                mExerciseData = DataCenter.getInstance().getDayExercise(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());

                                if (mExerciseData != null) {
                                    return true;
                                }

                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // Cancellation is checked again because onPause may cancel the task
                            // while the fetch is running; a true result on a cancelled task draws
                            // nothing.
                            if (result.equals(true) && !isCancelled()) {
                                updateData();
                            } else {
                                if (!isCancelled())
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
