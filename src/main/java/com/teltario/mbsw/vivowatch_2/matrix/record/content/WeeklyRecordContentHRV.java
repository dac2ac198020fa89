/*
 * Shows one week of heart-rate-variability records for the paired watch, with daily steps and
 * sleep drawn as bar charts under the HRV line chart. The outer class only supplies the page
 * fragment; ContentClass builds the three charts when its view is set up and merges them into one
 * container. Each onResume starts a task that queries weekly HRV, activity and sleep data through
 * DataCenter. Only when all three results are non-null does onPostExecute call updateData to fill
 * the charts and the average text. The three data fields are written in doInBackground and read
 * later in updateData, and onPause flags the running task as cancelled.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Today;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureMergeChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.util.ArrayList;
import java.util.List;

public class WeeklyRecordContentHRV extends WeeklyCalendarViewPagerBase {

    /**
     * Tag used by every log call in this file, including the nested fragment's calls.
     */
    private static final String LOG_TAG = WeeklyRecordContentHRV.class.getSimpleName();

    /**
     * Each call returns a fresh ContentClass, so every page of the weekly pager gets its own
     * charts, data fields and load task.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    /**
     * Page fragment for one week; its chart fields are set in SetChartView before any data
     * arrives, and updateData only redraws them.
     */
    public static class ContentClass extends RecordContentBase {
        //-----------Chart-------------//
        NormalLineChart mHrvChart;
        NormalBarChart mSleepChart;
        NormalBarChart mActivityChart;
        /**
         * Set after the first successful updateData, so the bar charts' max values are doubled
         * once per fragment instance even though onResume reloads data each time.
         */
        private boolean mHasDoubleMaxData = false;
        /**
         * Last task started by loadDataAndUpdateView, kept so onPause can flag it; it is replaced,
         * not cleared, on each resume.
         */
        private TaskWork mLoadDataTask = null;

        //-----------Status---------//
        TextView HrvValueView;
        TextView SuggestView;
        RecordDetailBase mDetailBase;
        LinearLayout mDetailContainer;

        // Get Weekly data
        DbDataToUI_Weekly_HRV mWeeklyHRVData;
        /**
         * Filled by the background task together with mWeeklyHRVData; updateData reads these
         * without its own null check, relying on onPostExecute having checked all three.
         */
        DbDataToUI_Weekly_Sleep mWeeklySleepData;
        DbDataToUI_Weekly_Today mWeeklyActivityData;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_hrv_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            // Replaces the layout's background with the daily record drawable.
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            HrvValueView = (TextView) rootView.findViewById(R.id.TextView_HrvValueText);
            SuggestView = (TextView) rootView.findViewById(R.id.weekly_suggest_text);
        }

        @Override
        public void serChartView(View rootView) {
            // Chart construction happens here, in the view setup phase, so mHrvChart, mSleepChart
            // and mActivityChart exist before onResume triggers the first load.
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
        }

        @Override
        public void onResume() {
            // Loads on every resume, not just once, so the page refreshes after returning from
            // another screen.
            super.onResume();
            // load weekly data
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // doInBackground checks the cancel flag only before its queries, and onPostExecute
            // uses it to hold back the failure toast once the page is paused.
            try {
                if (mLoadDataTask != null)
                    mLoadDataTask.setCancelled();
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                // the bar charts' max values are doubled only on the first update
                if (mWeeklyHRVData != null) {
                    double AvgHrvValue = mWeeklyHRVData.getWeeklyAvgHRV();  //HRV
                    double avgScore = mWeeklyHRVData.getWeeklyAvgScore();
                    // The cast truncates, so an average of 45.8 is shown as "45".
                    HrvValueView.setText(String.valueOf((int) AvgHrvValue));
                    // The suggestion text is set to a placeholder on every update; no value from
                    // the data is shown there.
                    SuggestView.setText("- -");
                    // update HRV chart
                    DbDataInfo_WeeklyHRV[] arrWeeklyData = mWeeklyHRVData.getArray();
                    // HRV value per day of the week
                    float[] arrNewWeeklyHRV = new float[arrWeeklyData.length];

                    // Both branches store the day's HRV, so index i of the chart array always
                    // matches entry i of the weekly array and days without data plot as 0.
                    for (int i = 0; i < arrWeeklyData.length; i++) {
                        if(arrWeeklyData[i].HRV != 0)
                        arrNewWeeklyHRV[i] = arrWeeklyData[i].HRV;
                        else
                            arrNewWeeklyHRV[i] = 0;
                    }
                    // The data is set before invalidate so the redraw uses the new week's values.
                    mHrvChart.setData(arrNewWeeklyHRV);
                    mHrvChart.invalidate();

                    // update activity chart
                    DbDataInfo_WeeklyToday[] arrWeeklyActivityData = mWeeklyActivityData.getTimeArray();
                    // step count per day of the week
                    float[] arrNewWeeklyExer = new float[arrWeeklyActivityData.length];

                    for (int i = 0; i < arrWeeklyActivityData.length; i++) {
                        if(arrWeeklyActivityData[i].mStep!= 0)
                        arrNewWeeklyExer[i] = arrWeeklyActivityData[i].mStep;
                        else
                            arrNewWeeklyExer[i] = 0;
                    }
                    // setData runs before the max is read, so the doubling below starts from the
                    // max of the new data: a chart max of 500 on the first load becomes 1000.
                    mActivityChart.setData(arrNewWeeklyExer);
                    if (true != mHasDoubleMaxData)
                        mActivityChart.setMaxData(mActivityChart.getMaxData() * 2);
                    mActivityChart.invalidate();

                    // update mSleep Chart
                    DbDataInfo_WeeklySleep[] arrWeeklySleepData = mWeeklySleepData.getArray();
                    // sleep time per day of the week
                    float[] arrNewWeeklySleep = new float[arrWeeklySleepData.length];

                    for (int i = 0; i < arrWeeklySleepData.length; i++) {
                        if(arrWeeklySleepData[i].mSleepTime != 0)
                        arrNewWeeklySleep[i] = arrWeeklySleepData[i].mSleepTime;
                        else
                            arrNewWeeklySleep[i] = 0;
                    }
                    // Same order as the activity chart: set data, double the max once, then
                    // redraw.
                    mSleepChart.setData(arrNewWeeklySleep);
                    if (true != mHasDoubleMaxData)
                        mSleepChart.setMaxData(mSleepChart.getMaxData() * 2);
                    mSleepChart.invalidate();

                    // Set only after both bar charts are updated; an exception earlier in the
                    // block leaves it false, so the next update doubles again.
                    mHasDoubleMaxData = true;
                }

            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }


        /**
         * Builds three standalone charts that share one LayoutParams instance, then hands all
         * three to a single merged container view.
         */
        private void SetChartView(View rootView) {
            // set chart view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

            //hrv chart
            mHrvChart = new NormalLineChart(rootView.getContext());
            // The -1 and -2 passed above are Android's MATCH_PARENT width and WRAP_CONTENT height.
            mHrvChart.setLayoutParams(params);
            mHrvChart.setAreaShaderColor(CommonPaint.getWeeklyHrvLineAreaColor0(), CommonPaint.getWeeklyHrvLineAreaColor1());
            mHrvChart.enableBackgroundView(false); // turn off the background view
            mHrvChart.setDataLinePaintWidth(5f);
            mHrvChart.setChartDotEnable(true);
            // The HRV chart is the only one given day labels and value strings; the two bar charts
            // turn theirs off below.
            mHrvChart.setMaxValueStringIndex(5);
            String[] timeStrings = getWeekTimeStrings();
            mHrvChart.setTimeStrings(timeStrings);

            //sleep chart
            mSleepChart = new NormalBarChart(rootView.getContext());
            mSleepChart.setLayoutParams(params);
            mSleepChart.setBarShaderColor(CommonPaint.getWeeklyHrvSleepBarColor0(), CommonPaint.getWeeklyHrvSleepBarColor1());
            mSleepChart.enableTimeStrings(false);
            mSleepChart.enableValueStrings(false);
            // Both bar charts use the same 0.75 width ratio with opposite shifts of 0.5; change
            // them as a pair so the merged chart keeps its sleep and activity bars placed relative
            // to each other.
            mSleepChart.setBarWidthRatio(0.75f);
            mSleepChart.setBarShiftX(-0.5f);

            //activity chart
            mActivityChart = new NormalBarChart(rootView.getContext());
            mActivityChart.setLayoutParams(params);
            mActivityChart.setBarShaderColor(CommonPaint.getWeeklyHrvActivityBarColor0(), CommonPaint.getWeeklyHrvActivityBarColor1());
            // The activity chart turns off its background view, as the HRV chart does, while the
            // sleep chart keeps its own.
            mActivityChart.enableBackgroundView(false);
            mActivityChart.enableTimeStrings(false);
            mActivityChart.enableValueStrings(false);
            mActivityChart.setBarWidthRatio(0.75f);
            mActivityChart.setBarShiftX(0.5f);

            Context context = getActivity();
            // Without an attached activity the charts are still created but never added to the
            // layout, so later updates draw into views that are not shown.
            if (context == null) {
                Log.e(LOG_TAG, "[DatePickerDialog] context is null");
            } else {
                LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
                // The container takes the charts in sleep, activity, HRV order.
                DailyBloodPressureMergeChart chartViewContainer = new DailyBloodPressureMergeChart(context, mSleepChart, mActivityChart, mHrvChart);
                mChartContainer.addView(chartViewContainer);
            }
        }
        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            mItemList.add(new RecordData( R.drawable.ico_24_heartrate,
                    getString(R.string.toolbar_title_heart_rate),
                    mDetailData));

            Context context = getActivity();
            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                HrvValueView.setText("- -");

                SuggestView.setText("- -");

                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setText("--");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_heartrate_white);
                mDetailBase.mAvgValue.setText("--/--");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_bpm);
                mDetailContainer.addView(mDetailBase);
            }
        }
        /**
         * Does nothing beyond logging when mContext is null; otherwise it creates one task per
         * call and hands it to the shared task manager.
         */
        private void loadDataAndUpdateView() {
            try {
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
                                // Returning false here reaches onPostExecute, where the cancel
                                // check stops the failure toast.
                                if (this.isCancelled()) return false;
                                // Get weekly data
                                mWeeklyHRVData = null;
                                // All three queries use the same paired watch serial number and
                                // the same week day times from the base class.
                                mWeeklyHRVData = DataCenter.getInstance().getWeeklyHRV(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
                                mWeeklyActivityData = DataCenter.getInstance().getWeeklyToday(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
                                mWeeklySleepData = DataCenter.getInstance().getWeeklySleep(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
                                // Success needs all three results; if any one is null the page
                                // shows the load-failure toast instead of a partial update.
                                if (mWeeklyHRVData != null && mWeeklyActivityData != null && mWeeklySleepData != null) {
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
                            try {
                                // doInBackground returns only boxed booleans here, so equals(true)
                                // matches the success case and any other value takes the failure
                                // branch.
                                if (result.equals(true)) {
                                    updateData();
                                } else {
                                    // A failure while the page is paused or leaving is dropped
                                    // quietly rather than shown as a toast.
                                    if (!this.isCancelled())
                                        Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] ex: " + ex.toString());
                            }
                        }
                    };

                    // Stored before execution so an onPause that happens during loading can find
                    // and flag this task.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }

        }
    }
}
