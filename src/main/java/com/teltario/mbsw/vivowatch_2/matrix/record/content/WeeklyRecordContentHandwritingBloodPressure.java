/*
 * Shows one week of hand-entered blood pressure readings as a pager page, and the outer class only
 * supplies ContentClass as the page fragment. On each resume, ContentClass starts a background
 * NormalWork that asks DataCenter for the week starting at midnightCurrentFirstDayOfWeekCalendar.
 * On success, onPostExecute stores the result in mWeeklyBpData and calls updateData. updateData
 * fills the average texts, the two-series bar chart and the per-day detail list, all of which
 * setStatusView, serChartView and setDetailView must already have created. onPause cancels the
 * pending load, and mLoadDataTask decides which load may still update the views.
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

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.util.ArrayList;
import java.util.List;

public class WeeklyRecordContentHandwritingBloodPressure extends WeeklyCalendarViewPagerBase{

    private static final String LOG_TAG = WeeklyRecordContentHandwritingBloodPressure.class.getSimpleName();

    /**
     * Called by the pager base to get a page; each call builds a new ContentClass, so each page
     * has its own views, data and load task.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {

        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase{

        LinearLayout mDetailContainer;
        /**
         * Built in SetDetailView; it stays null when no activity was attached then, and
         * updateData's writes to it then fail inside its own catch.
         */
        RecordDetailBase mDetailBase;

        TextView pressureValueView;
        TextView heartRateView;
        NormalBarChart mBPChart;
        /**
         * Last successful weekly result, assigned only in onPostExecute of the current task;
         * updateData does nothing while it is null.
         */
        DbDataToUI_HandwritingWeekly_BloodPressure mWeeklyBpData;

        //async task
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_handwriting_blood_pressure_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            // SetDetailView writes placeholders into these two views, so this method must run
            // before setDetailView or that write throws.
            pressureValueView = (TextView) rootView.findViewById(R.id.TextView_PressureValue);
            heartRateView = (TextView) rootView.findViewById(R.id.TextView_heartRateValue);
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
                    // Posted so the scroll runs after pending layout. ScrollView clamps the
                    // offset, so the content height ends at the bottom.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0, mScrollView.getChildAt(0).getHeight());
                        }
                    });
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            // Reloads on every resume; a task that is still running from before is superseded
            // because mLoadDataTask now points to the new one.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            try {
                if (null != mLoadDataTask) {
                    // Only flags the task: doInBackground checks the flag just before its query,
                    // and onPostExecute uses it to skip the failure toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData(){
            try{
                // Before the first successful load nothing here runs, so the placeholders from
                // SetDetailView stay on screen.
                if ( null != mWeeklyBpData) {
                    double AvgSystolicValue = mWeeklyBpData.getSystolicAvg();
                    double AvgDiastolicValue = mWeeklyBpData.getDiastolicAvg();
                    double AvgPulseValue = mWeeklyBpData.getHeartRateAvg();
                    // The int casts truncate the averages, so 128.7 and 84.2 show as 128/84.
                    pressureValueView.setText(((int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    heartRateView.setText(String.valueOf((int) AvgPulseValue));

                    DbDataInfo_WeeklyBloodPressure[] arrWeeklyData = mWeeklyBpData.getArray();
                    //Systolic
                    float[] arrNewWeeklySystolic = new float[arrWeeklyData.length];
                    for(int i = 0;i<arrWeeklyData.length;i++){
                        if (arrWeeklyData[i].Systolic != 0) {
                            arrNewWeeklySystolic[i] = arrWeeklyData[i].Systolic;
                        } else {
                            arrNewWeeklySystolic[i] = 0;
                        }
                    }
                    //Diastolic
                    float[] arrNewWeeklyDiastolic = new float[arrWeeklyData.length];
                    for(int i = 0;i<arrWeeklyData.length;i++) {
                        if (arrWeeklyData[i].Diastolic != 0) {
                            arrNewWeeklyDiastolic[i] = arrWeeklyData[i].Diastolic;
                        } else {
                            arrNewWeeklyDiastolic[i] = 0;
                        }
                    }
                    String[] timeStrings = getWeekTimeStrings();

                    // Diastolic is passed first and systolic second; invalidate redraws the chart
                    // only after both the data and the day labels are set.
                    mBPChart.setData(arrNewWeeklyDiastolic, arrNewWeeklySystolic);
                    mBPChart.setTimeStrings(timeStrings);
                    mBPChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
                    int HyperCount = 0;
                    // Reads exactly seven days; a shorter array throws here after the chart was
                    // already updated, and the catch below only logs it.
                    for (int i = 0; i < 7; i++) {
                        // %2d pads each number to two characters with a leading space, so month 3
                        // and day 7 give " 3/ 7".
                        String Date = String.format("%2d/%2d", arrWeeklyData[i].Month, arrWeeklyData[i].Day);

                        // Both readings must be non-zero for a day to show a value; otherwise the
                        // row shows "0" in white and never adds to HyperCount.
                        if (arrNewWeeklyDiastolic[i] != 0 && arrNewWeeklySystolic[i] != 0) {
                            // A day is abnormal when either reading fails isAbnormal (TYPE_SYSTOLIC with
                            // systolic, TYPE_DIASTOLIC with diastolic). It is listed in red and counted in
                            // HyperCount.
                            if(isAbnormal(arrNewWeeklySystolic[i], RecordParameter.TYPE_SYSTOLIC) || isAbnormal(arrNewWeeklyDiastolic[i], RecordParameter.TYPE_DIASTOLIC))
                            {
                                mDetailData.add(new RecordData.DetailData(String.valueOf((int)arrNewWeeklySystolic[i]) + "/" + String.valueOf((int)arrNewWeeklyDiastolic[i]),
                                        Date, R.color.red));
                                HyperCount ++;
                            }
                            else {
                                mDetailData.add(new RecordData.DetailData(String.valueOf((int)arrNewWeeklySystolic[i]) + "/" + String.valueOf((int)arrNewWeeklyDiastolic[i]),
                                        Date, R.color.white));
                            }
                        } else {
                            mDetailData.add(new RecordData.DetailData("0",
                                    Date, R.color.white));
                        }
                    }

                    // The first count is the list size, seven here, minus HyperCount, so days
                    // without a reading count with the normal ones: two abnormal days give "5" and
                    // "2".
                    mDetailBase.mAvgAbnormalValue.setText(String.format(
                            getString(R.string.detail_abnormal),
                            mDetailData.size() - HyperCount + "",
                            HyperCount + ""));
                    // strCurrentWeek comes from the calendar base and labels both the panel title
                    // and the single detail group below.
                    mDetailBase.mTitleText.setText(strCurrentWeek);

                    mDetailBase.mAvgValue.setText(((int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    // The list is emptied and refilled with one group for this week before the
                    // adapter is notified, so repeated updates never stack groups.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, strCurrentWeek, mDetailData));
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
            // A fresh chart is created and appended to LinearLayout_defaultChart, so a second call
            // on the same root adds a second chart.
            mBPChart = new NormalBarChart(rootView.getContext());
            mBPChart.setLayoutParams(params);
            // Sets two colour pairs from CommonPaint, one for short bars and one for long bars.
            mBPChart.setBarShaderColor(CommonPaint.getWeeklyHandwriting_BloodPressureShortBarColor0(),
                    CommonPaint.getWeeklyHandwriting_BloodPressureShortBarColor1(),
                    CommonPaint.getWeeklyHandwriting_BloodPressureLongBarColor0(),
                    CommonPaint.getWeeklyHandwriting_BloodPressureLongBarColor1());
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mBPChart);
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
            // Starts with one empty group under the blood pressure title; updateData later swaps
            // it for a group labelled with the week.
            mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, getString(R.string.hand_bp_title), mDetailData));

            //need to check instance isn't empty
            Context context = getActivity();
            // Without an activity no panel is built and mDetailBase stays null.
            if(context == null)
            {
                LogHelper.e(LOG_TAG, " context is null");
            }
            else
            {
                mDetailBase = new RecordDetailBase(context, mItemList);
                // Placeholders shown until the first successful load reaches updateData.
                pressureValueView.setText("--/--");

                heartRateView.setText("--");

                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));

                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setText("--");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_bloodpressure_white);
                mDetailBase.mAvgValue.setText("--/--");

                mDetailBase.mAvgItemTitle.setText(R.string.hand_bp_title);
                mDetailBase.mAvgUnit.setText(R.string.hand_bp_unit_mmhg);
                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView(){
            try
            {
                // mContext comes from RecordContentBase; when it is null nothing is loaded and the
                // placeholders stay.
                if (mContext == null) {
                    LogHelper.e(LOG_TAG, " context is null");
                } else {
                    // The task keeps its result in its own field and only hands it to
                    // mWeeklyBpData on the callback, so a superseded task never overwrites the
                    // shared field.
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        private DbDataToUI_HandwritingWeekly_BloodPressure mResultData = null;

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try{

                                if (isCancelled())
                                    return false;

                                // Queries by the week's first day at midnight, in milliseconds; a
                                // null result falls through and reports failure.
                                mResultData = DataCenter.getInstance().getHandwritingWeeklyBloodPressure(ContentClass.this.mContext, midnightCurrentFirstDayOfWeekCalendar.getTimeInMillis());

                                if (null != mResultData)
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
                            if (result.equals(true)) {
                                // Only the most recent task's result is shown.
                                if (mLoadDataTask == this) {
                                    mWeeklyBpData = mResultData;
                                    updateData();
                                }
                            } else{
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
