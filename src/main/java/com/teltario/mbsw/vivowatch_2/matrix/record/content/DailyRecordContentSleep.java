/*
 * Shows one day's sleep on a pager page. Each sleep period of that day gets a summary view
 * (deep-sleep percent, toss count, sleep time), a bar chart of heart rate and sleep mode, and a
 * graph mark, all stacked in one container. On each resume a NormalWork asks DataCenter in the
 * background for the paired watch's sleep data for the day of midnightCurrentDayCalendar and
 * stores it in mSleepData. onPostExecute then either calls updateData or, unless the task was
 * cancelled, shows a load-failure toast. When the day has no periods, the no-data top view and the
 * empty-chart placeholder are shown instead, and onPause cancels the pending task.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailySleepMutiBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailySleepGraphMark;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailySleepTopView;

import java.util.ArrayList;

public class DailyRecordContentSleep extends DailyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentSleep.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a new ContentClass.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {

        DbDataToUI_Sleep mSleepData;
        /**
         * Holds the periods from the most recent successful load; updateData replaces it on every
         * call.
         */
        ArrayList<DbDataInfo_SleepPeriod> mTodaySleepList;
        /**
         * Found in setStatusView and toggled by updateData, so setStatusView must run before a
         * load finishes.
         */
        DailySleepTopView mNoDataTopView = null;
        LinearLayout mChartContainer = null;
        /**
         * Kept so onPause can cancel the latest load.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_sleep_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            // In this layout the view with id LinearLayout_main is a ScrollView, so it is cast as
            // one.
            ScrollView mMainLinearLayout = (ScrollView) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));
        }

        @Override
        public void setStatusView(View rootView) {
            mNoDataTopView = (DailySleepTopView) rootView.findViewById(R.id.top_view);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        /**
         * Nothing to set up; the whole page is built in updateData.
         */
        @Override
        public void setDetailView(View rootView) {
        }


        @Override
        public void onResume() {
            super.onResume();
            // Reloads each time the page becomes active again.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Sets the cancel flag, which doInBackground checks before querying and onPostExecute
            // uses to skip the toast.
            try {
                if (mLoadDataTask != null)
                    mLoadDataTask.setCancelled();
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Rebuilds the chart area from scratch after a successful load. A null mSleepData leaves
         * the page unchanged, and exceptions are logged.
         */
        private void updateData() {
            try {
                if (mSleepData != null) {

                    LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mChartContainer = (LinearLayout) mRootView.findViewById(R.id.LinearLayout_defaultChart);
                    // Clearing first keeps a reload from stacking a second copy of every period.
                    mChartContainer.removeAllViews();

                    mTodaySleepList = mSleepData.getTodaySleepList();
                    // A null list and an empty list are treated the same way, as a day without
                    // sleep.
                    if (mTodaySleepList == null || mTodaySleepList.size() == 0) {
                        mNoDataTopView.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.sleep_empty_chart).setVisibility(View.VISIBLE);
                    } else {
                        mNoDataTopView.setVisibility(View.GONE);
                        mRootView.findViewById(R.id.sleep_empty_chart).setVisibility(View.GONE);
                        // Each period appends three views in order: summary, chart, mark. Two
                        // periods give six children.
                        for (DbDataInfo_SleepPeriod sleepPeriod : mTodaySleepList) {
                            String sleepTime = sleepPeriod.strSleepTime;
                            // DeepPercent is joined with "%", so 35 shows as "35%".
                            String DeepSleepRatio = sleepPeriod.DeepPercent + "%";
                            String TossAndTurn = sleepPeriod.TossCount + "";
                            String beginTime = sleepPeriod.strStartTime;
                            String endTime = sleepPeriod.strEndTime;
                            String middleTime = sleepPeriod.strMiddleTime;

//init
                            DailySleepTopView topView = new DailySleepTopView(mRootView.getContext());
                            // One LayoutParams object is shared by every added view, each full
                            // width with wrap-content height.
                            topView.setLayoutParams(LayoutParams);
                            topView.setData(DeepSleepRatio, TossAndTurn, sleepTime);
                            topView.invalidate();
                            mChartContainer.addView(topView);

                            DailySleepMutiBarChart chart = new DailySleepMutiBarChart(mRootView.getContext());
                            int[] arrSleepDataType = sleepPeriod.ZeroFilterSleepModeArray;
                            int[] arrHeartRate = sleepPeriod.ZeroFilterHRArray;
                            chart.setLayoutParams(LayoutParams);
                            // Heart rate comes first and sleep mode second in this call.
                            chart.setData(arrHeartRate, arrSleepDataType);
                            // Start, middle and end times become the chart's three time labels.
                            chart.setTimeString(beginTime, middleTime, endTime);
                            chart.invalidate();
                            mChartContainer.addView(chart);


                            DailySleepGraphMark sleepGraphMark = new DailySleepGraphMark(mRootView.getContext());
                            sleepGraphMark.setLayoutParams(LayoutParams);
                            mChartContainer.addView(sleepGraphMark);
                        }

                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        /**
         * Empty; the chart views are created per period in updateData.
         */
        private void SetChartView(View rootView) {

        }

        private void loadDataAndUpdateView() {
            try {
                if (mContext != null) {
                    mLoadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled())
                                    return false;
                                // Cleared before the query so that a thrown exception leaves null
                                // rather than an earlier day's data.
                                mSleepData = null;
                                mSleepData = DataCenter.getInstance().getDaySleep(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());

                                // Success means only that the query returned an object; an empty
                                // period list is still shown, as the no-data state.
                                if (mSleepData != null)
                                    return true;
                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // Only a true Boolean result triggers the rebuild.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                if (!isCancelled())
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // The task is handed to the shared MultipleTaskManager, which runs it.
                    MultipleTaskManager.getInstance().execute(mLoadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }


}
