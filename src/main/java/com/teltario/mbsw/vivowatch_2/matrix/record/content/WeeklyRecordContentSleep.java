/*
 * Shows one week of sleep records as a pager page: the outer class only supplies ContentClass,
 * whose hook methods inflate the sleep layout, bind three summary text views and build a bar
 * chart. Each onResume starts a background task that fetches the week's sleep data for the paired
 * watch into mSleepData. On success onPostExecute calls updateData, and on failure it shows a
 * toast. updateData attaches the chart on first use, fills the deep-sleep, flip and total-time
 * summaries and feeds two per-day series to the chart. onPause cancels the latest task.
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
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;

public class WeeklyRecordContentSleep extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentSleep.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call makes a new page fragment, and each instance keeps its own data, chart and
        // task fields.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {
        TextView deepValueView;
        TextView flipsValueView;
        TextView TimeValueView;
        LinearLayout mDetailContainer;
        /**
         * Created in SetChartView but attached to the layout only by updateData, so the chart
         * stays off screen until the first load succeeds.
         */
        NormalBarChart mSleepChart;

        /**
         * Written by the load task's doInBackground and read by updateData from onPostExecute;
         * while it is null, updateData draws nothing.
         */
        DbDataToUI_Weekly_Sleep mSleepData;

        /**
         * Latest load task, kept so onPause can cancel it; each onResume replaces it with a new
         * one.
         */
        private TaskWork mLoadDataTask = null;

        public ContentClass() {
        }

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_sleep_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));
        }

        @Override
        public void setStatusView(View rootView) {
            deepValueView = (TextView) rootView.findViewById(R.id.TextView_DeepValue);
            flipsValueView = (TextView) rootView.findViewById(R.id.TextView_FlipsValue);
            TimeValueView = (TextView) rootView.findViewById(R.id.TextView_TimeValue);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume, so the page refetches its data each time it comes back to the
            // foreground.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                if (mLoadDataTask != null) {
                    // A task cancelled before its background step starts returns false, and its
                    // onPostExecute then skips the failure toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                if (mSleepData != null) {
                    //[Element Operation] reload chart
                    LinearLayout mChartContainer = (LinearLayout) mRootView.findViewById(R.id.LinearLayout_defaultChart);
                    // addView throws IllegalStateException for a view that already has a parent,
                    // so this guard lets repeated reloads reuse the one chart instance.
                    if (mSleepChart.getParent() == null) {
                        mChartContainer.addView(mSleepChart);
                    }
                    //set data
                    deepValueView.setText(CommonFunction.DoubleScaleRoundHalfUp(mSleepData.getAvgDeepSleepPercent()) + "%");
                    flipsValueView.setText("" + mSleepData.getAvgFlip());
                    TimeValueView.setText(mSleepData.getTotalSleepTimeString());
                    //For BarChart
                    DbDataInfo_WeeklySleep[] arrWeeklyData = mSleepData.getArray();
                    // First series: each day's mDeepSleepTimeInt as a float, with zero days left
                    // at 0.
                    float[] arrNewWeeklyDeepSleepPercent = new float[arrWeeklyData.length];
                    for (int i = 0; i < arrWeeklyData.length; i++) {
                        if (arrWeeklyData[i].mDeepSleepTimeInt != 0) {
                            arrNewWeeklyDeepSleepPercent[i] = arrWeeklyData[i].mDeepSleepTimeInt;
                        } else {
                            arrNewWeeklyDeepSleepPercent[i] = 0;
                        }
                    }
                    // Second series: each day's mSleepTime. Both arrays have one slot per entry of
                    // getArray in the same order, so index i is the same day in both.
                    float[] arrNewWeeklyTotalTime = new float[arrWeeklyData.length];
                    for (int i = 0; i < arrWeeklyData.length; i++) {
                        if (arrWeeklyData[i].mSleepTime != 0) {
                            arrNewWeeklyTotalTime[i] = arrWeeklyData[i].mSleepTime;
                        } else {
                            arrNewWeeklyTotalTime[i] = 0;
                        }
                    }
                    String[] timeStrings = getWeekTimeStrings();
                    //Set Bar chart
                    mSleepChart.setData(arrNewWeeklyDeepSleepPercent, arrNewWeeklyTotalTime);
                    // if you need to show specific TAG date. Set timeStrings.
                    mSleepChart.setTimeStrings(timeStrings);
                    // invalidate schedules a redraw so the new data appears without waiting for
                    // another layout pass.
                    mSleepChart.invalidate();
                }
            } catch (Exception e) {
                // Any failure here is only logged, and views already set keep their values.
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }
        }


        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Built with the root view's context but not attached here; updateData adds it to
            // LinearLayout_defaultChart.
            mSleepChart = new NormalBarChart(rootView.getContext());
            mSleepChart.setLayoutParams(params);
            // Four colours from CommonPaint, given as short-bar and long-bar pairs.
            mSleepChart.setBarShaderColor(CommonPaint.getWeeklySleepShortBarColor0(), CommonPaint.getWeeklySleepShortBarColor1(), CommonPaint.getWeeklySleepLongBarColor0(), CommonPaint.getWeeklySleepLongBarColor1());
        }

        private void loadDataAndUpdateView() {
            try {
                // mContext comes from RecordContentBase; without it no task is created and the
                // page keeps its current contents.
                if (mContext == null) {
                    LogHelper.e(LOG_TAG, " context is null");
                } else {
                    NormalWork loadDataTask = new NormalWork(mContext) {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled()) {
                                    return false;
                                }
                                // Cleared first so that if getWeeklySleep throws, the field stays
                                // null instead of holding the previous week's data.
                                mSleepData = null;
                                // The query is keyed by the paired watch's serial number and the
                                // week's day times from the base class.
                                mSleepData = DataCenter.getInstance().getWeeklySleep(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
                                if (mSleepData != null) {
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
                            // doInBackground returns a boxed Boolean, so equals(true) holds only
                            // after a non-null fetch.
                            if (result.equals(true)) {
                                //update UI from data directly
                                updateData();
                            } else {
                                // Cancelled tasks stay silent. Otherwise a null result or an
                                // exception in the fetch shows the load_data_fail toast.
                                if (!isCancelled()) {
                                    Toast.makeText(ContentClass.this.mContext,
                                            ContentClass.this.getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };
                    // Stored so a later onPause can cancel this task.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }

    }
}
