/*
 * Shows one week of heart rate from the paired watch as a pager page, with the week's blood
 * pressure average beside it, and the outer class only supplies ContentClass as the page fragment.
 * On each resume, ContentClass runs a background NormalWork that queries DataCenter twice, once
 * for heart rate and once for blood pressure, using the paired watch serial number and
 * getWeekDayTimes(). A load succeeds when the heart-rate result is not null. onPostExecute then
 * stores both results and calls updateData, which fills the status texts, the single-series bar
 * chart and the seven-row detail list. onPause cancels the pending task, and mLoadDataTask decides
 * which task may still update the views.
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
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_HeartRate;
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

public class WeeklyRecordContentHeartRate extends WeeklyCalendarViewPagerBase{

    private static final String LOG_TAG = WeeklyRecordContentHeartRate.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call builds a new ContentClass, so each page has its own views, data and load task.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase{

        LinearLayout mDetailContainer;
        RecordDetailBase mDetailBase;

        TextView bloodPressureValueView;
        TextView heartRateView;
        NormalBarChart mHRChart;
        /**
         * Must be non-null for updateData to change anything.
         */
        DbDataToUI_Weekly_HeartRate mWeeklyHRData;
        /**
         * Can be null after a successful load; only the blood pressure average text depends on it.
         */
        DbDataToUI_Weekly_BloodPressure mWeeklyBpData;

        //async task
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_heart_rate_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            // SetDetailView writes placeholders into both views, so this must run before
            // setDetailView or that write throws.
            bloodPressureValueView = (TextView) rootView.findViewById(R.id.TextView_bloodPressureValue);
            heartRateView = (TextView) rootView.findViewById(R.id.TextView_HeartRateValue);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView){
            SetDetailView(rootView);

            //show bottom
            LinearLayout mLinearLayout_recordStep = (LinearLayout)rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView)rootView.findViewById(R.id.MainScrollView);
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted so the scroll runs after pending layout, then scrolls to the end of
                    // the content.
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

            // Reloads on every resume; an older running task is superseded because mLoadDataTask
            // now points to the new one.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            try {
                if (null != mLoadDataTask) {
                    // Only flags the task: doInBackground checks it just before its queries, and
                    // onPostExecute uses it to skip the failure toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Needs the heart-rate result. If the blood pressure query returned null, only the blood
         * pressure average keeps its placeholder. Exceptions are caught and only logged,
         * including one from a week array shorter than seven days.
         */
        private void updateData(){
            try{
                if ( null != mWeeklyHRData) {

                    // The int cast below truncates the average, so 72.9 shows as 72.
                    double AvgPulseValue = mWeeklyHRData.getHeartRateAvg();

                    if (null != mWeeklyBpData) {
                        double AvgSystolicValue = mWeeklyBpData.getSystolicAvg();
                        double AvgDiastolicValue = mWeeklyBpData.getDiastolicAvg();
                        bloodPressureValueView.setText(((int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    } else {
                        // Resetting the text here keeps a value from an earlier load from staying
                        // when this load found no blood pressure.
                        bloodPressureValueView.setText("--/--");
                    }
                    heartRateView.setText(((int) AvgPulseValue) + "");

                    DbDataInfo_WeeklyHeartRate[] arrWeeklyData = mWeeklyHRData.getArray();
                    //HR
                    float[] arrNewWeeklyHeartRate = new float[arrWeeklyData.length];
                    // Copies each day's heart rate into the float array the chart takes; a zero
                    // stays zero.
                    for(int i = 0;i<arrWeeklyData.length;i++){
                        if (arrWeeklyData[i].HeartRate != 0) {
                            arrNewWeeklyHeartRate[i] = arrWeeklyData[i].HeartRate;
                        } else {
                            arrNewWeeklyHeartRate[i] = 0;
                        }
                    }
                    String[] timeStrings = getWeekTimeStrings();

                    // Passes a single series; the day labels come from getWeekTimeStrings in the
                    // calendar base.
                    mHRChart.setData(arrNewWeeklyHeartRate);
                    mHRChart.setTimeStrings(timeStrings);
                    mHRChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
                    // Reads exactly seven days; a shorter array throws after the chart was already
                    // updated, and the catch only logs it.
                    for (int i = 0; i < 7; i++) {
                        // %2d pads to two characters with a leading space, so month 3 and day 7
                        // give " 3/ 7".
                        String Date = String.format("%2d/%2d", arrWeeklyData[i].Month, arrWeeklyData[i].Day);

                        // Float.MIN_VALUE is the smallest positive float, not a negative one, so a
                        // zero day also takes this branch and still shows "0"; both branches give
                        // a white row.
                        if (arrNewWeeklyHeartRate[i] != Float.MIN_VALUE) {
                            mDetailData.add(new RecordData.DetailData(String.valueOf((int)arrNewWeeklyHeartRate[i]),
                                    Date, R.color.white));
                        } else {
                            mDetailData.add(new RecordData.DetailData("0",
                                    Date, R.color.white));
                        }
                    }

                    // No abnormal count is computed for heart rate, so the text set in
                    // SetDetailView is cleared; its row is hidden there anyway.
                    mDetailBase.mAvgAbnormalValue.setText("");
                    mDetailBase.mTitleText.setText(strCurrentWeek);

                    mDetailBase.mAvgValue.setText(String.valueOf((int) AvgPulseValue));
                    mDetailBase.mItemList.clear();
                    // The list is emptied and refilled with one group for this week before the
                    // adapter is notified, so repeated updates never stack groups.
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_heartrate, strCurrentWeek, mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();

                }
            }
            catch(Exception e){
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        private void SetChartView(View rootView){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A fresh chart is created and appended, so a second call on the same root adds a
            // second chart.
            mHRChart = new NormalBarChart(rootView.getContext());
            mHRChart.setLayoutParams(params);
            // One colour pair is used for every bar.
            mHRChart.setBarShaderColor(CommonPaint.getHeartRateBarColor0(), CommonPaint.getHeartRateBarColor1());
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mHRChart);
        }

        private void SetDetailView(View rootView){
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if(null == mDetailContainer)
            {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Empties the container so that only the panel built here is attached to it.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<RecordData>();
            List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
            mItemList.add(new RecordData(R.drawable.ico_24_heartrate, getString(R.string.toolbar_title_heart_rate), mDetailData));

            Context context = getActivity();

            if(context == null)
            {
                LogHelper.e(LOG_TAG, " context is null");
            }
            else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                // Hides the abnormal summary row, since this page computes no abnormal count.
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                bloodPressureValueView.setText("--/--");
                heartRateView.setText("--");

                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));

                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_heart_rate);
                // Fixed text on the hidden row; updateData replaces it with an empty string.
                mDetailBase.mAvgAbnormalValue.setText("Hyper 2 / Hypo 0");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_heartrate_white);
                // Shown until updateData writes the whole-number heart-rate average.
                mDetailBase.mAvgValue.setText("--/--");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_bpm);

                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView(){
            try
            {
                // mContext comes from RecordContentBase; when it is null nothing is loaded and the
                // placeholders stay.
                if (mContext == null)
                {
                    LogHelper.e(LOG_TAG, " context is null");
                }
                else
                {
                    // The task keeps both results in its own fields and hands them over only on
                    // the callback, so a superseded task never overwrites the shared fields.
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        private DbDataToUI_Weekly_HeartRate mResultHRData = null;
                        private DbDataToUI_Weekly_BloodPressure mResultBpData = null;

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try{

                                if (isCancelled())
                                    return false;

                                // Both queries use the same serial number and the current week's
                                // day times; the second still runs when the first returns null.
                                mResultHRData = DataCenter.getInstance().getWeeklyHeartRate(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
                                mResultBpData = DataCenter.getInstance().getWeeklyBloodPressure(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());

                                // Success depends only on the heart-rate result, so a null blood
                                // pressure result still counts as a load.
                                if (null != mResultHRData)
                                    return true;
                            }
                            catch(Exception e){
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }

                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // doInBackground only returns boxed Boolean values, so this compares
                            // against boxed true.
                            if (result.equals(true))
                            {
                                // Only the most recent task's result is shown.
                                if (mLoadDataTask == this)
                                {
                                    mWeeklyHRData = mResultHRData;
                                    mWeeklyBpData = mResultBpData;
                                    updateData();
                                }
                            }
                            else
                            {
                                // A cancelled task skips the toast, so leaving the page does not
                                // report a load failure.
                                if(!isCancelled())  Toast.makeText(ContentClass.this.mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // Assigned before execute so that the identity check in onPostExecute matches
                    // this task.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            }
            catch(Exception e)
            {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
