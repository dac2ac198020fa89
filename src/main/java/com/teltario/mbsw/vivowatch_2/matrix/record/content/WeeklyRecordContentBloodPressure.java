/*
 * Shows one week of blood pressure for the paired watch as average text, a two-series bar chart
 * and a seven-row detail list. The outer pager class only hands out ContentClass pages. Each page
 * builds its views through the RecordContentBase hooks, then on every resume starts a background
 * NormalWork that asks DataCenter for the week given by getWeekDayTimes. When the task finishes,
 * it copies its result into mWeeklyBpData, but only if it is still the task in mLoadDataTask.
 * updateData then turns that data into the chart arrays and detail rows. onPause cancels the
 * pending task, so a paused page shows no failure toast.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_BloodPressure;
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

public class WeeklyRecordContentBloodPressure extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentBloodPressure.class.getSimpleName();

    public WeeklyRecordContentBloodPressure() {
    }

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call builds a new page fragment, and every field below is per instance, so pages
        // share no views, data or load task.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {
        /**
         * Found by setStatusView; SetDetailView writes placeholder text into them, so
         * setStatusView has to run before it.
         */
        TextView pressureValueView;
        TextView heartRateView;
        LinearLayout mDetailContainer;

        /**
         * Created in SetChartView and added to the layout's chart container; updateData feeds it
         * the diastolic and systolic arrays.
         */
        NormalBarChart mBPChart;
        /**
         * Stays null if no activity was attached when SetDetailView ran.
         */
        RecordDetailBase mDetailBase;

        /**
         * Holds the newest load task: onPostExecute compares itself against it to drop results of
         * older tasks, and onPause cancels it.
         */
        private TaskWork mLoadDataTask = null;
        /**
         * Assigned only in onPostExecute from the winning task's private result, then read by
         * updateData.
         */
        DbDataToUI_Weekly_BloodPressure mWeeklyBpData;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_blood_pressure_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            pressureValueView = (TextView)rootView.findViewById(R.id.TextView_PressureValue);
            heartRateView = (TextView)rootView.findViewById(R.id.TextView_heartRateValue);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
            SetDetailView(rootView);
            LinearLayout mLinearLayout_recordStep = (LinearLayout)rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);

            // Tapping the record detail row scrolls the whole page to its bottom.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Posting delays fullScroll until queued layout work has run, so it scrolls to
                    // the current end of the content.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so coming back to the page shows whatever DataCenter holds
            // now.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                if (mLoadDataTask != null) {
                    // Cancelling only sets a flag; doInBackground checks it once before querying,
                    // so a query already running still completes.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                // Before the first successful load this is null, nothing runs, and the placeholder
                // text stays.
                if (mWeeklyBpData != null) {

                    double AvgSystolicValue = mWeeklyBpData.getSystolicAvg();
                    double AvgDiastolicValue = mWeeklyBpData.getDiastolicAvg();
                    double AvgPulseValue = mWeeklyBpData.getHeartRateAvg();
                    // The casts truncate rather than round: averages of 128.7 and 82.4 display as
                    // 128/82.
                    pressureValueView.setText( ( (int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    heartRateView.setText(String.valueOf( (int)AvgPulseValue ) );

                    DbDataInfo_WeeklyBloodPressure[] arrWeeklyData = mWeeklyBpData.getArray();

                    //update chart view
                    float[] arrNewWeeklySystolic = new float[arrWeeklyData.length];
                    for(int i=0;i<arrWeeklyData.length;i++){
                        // A zero reading marks a day without a measurement; it stays zero, and the
                        // detail loop below relies on that.
                        if(arrWeeklyData[i].Systolic != 0) {
                            arrNewWeeklySystolic[i] = arrWeeklyData[i].Systolic;
                        } else {
                            arrNewWeeklySystolic[i] = 0;
                        }
                    }

                    float[] arrNewWeeklyDiastolic = new float[arrWeeklyData.length];
                    for(int i=0;i<arrWeeklyData.length;i++){
                        if(arrWeeklyData[i].Diastolic != 0) {
                            arrNewWeeklyDiastolic[i] = arrWeeklyData[i].Diastolic;
                        } else {
                            arrNewWeeklyDiastolic[i] = 0;
                        }
                    }

                    String[] timeStrings = getWeekTimeStrings();
                    // Diastolic is passed first and systolic second.
                    mBPChart.setData(arrNewWeeklyDiastolic, arrNewWeeklySystolic);
                    mBPChart.setTimeStrings(timeStrings);
                    mBPChart.invalidate();

                    List<RecordData.DetailData> mDetailData =  new ArrayList<RecordData.DetailData>();
                    // Counts days flagged abnormal. The summary shows the list size minus this
                    // count as normal, so with 2 flagged days out of 7 it shows 5 and 2, and days
                    // without data count as normal.
                    int HyperCount = 0;
                    // Reads exactly seven entries. A shorter array throws here, after the chart is
                    // already updated, and the catch below logs it.
                    for(int i=0;i<7;i++) {
                        // %2d pads with a space, so March 5 becomes " 3/ 5".
                        String Date = String.format("%2d/%2d",arrWeeklyData[i].Month,arrWeeklyData[i].Day);
                        int color  = R.color.white;
                        // A day missing either value gets a white "0" row and is not counted as
                        // abnormal.
                        if( arrNewWeeklyDiastolic[i] == 0 || arrNewWeeklySystolic[i] == 0 ) {
                            mDetailData.add(new RecordData.DetailData("0", Date, color));
                        }
                        else {
                            // If either value fails isAbnormal for its type, the row turns red and
                            // counts toward HyperCount.
                            if(isAbnormal(arrNewWeeklySystolic[i],RecordParameter.TYPE_SYSTOLIC) ||  isAbnormal(arrNewWeeklyDiastolic[i],RecordParameter.TYPE_DIASTOLIC)) {
                                mDetailData.add(new RecordData.DetailData(String.valueOf((int) arrNewWeeklySystolic[i]) + "/" + String.valueOf((int) arrNewWeeklyDiastolic[i]), Date, R.color.red));
                                HyperCount++;
                            }
                            else
                                mDetailData.add(new RecordData.DetailData(String.valueOf((int) arrNewWeeklySystolic[i]) + "/" + String.valueOf((int) arrNewWeeklyDiastolic[i]), Date, R.color.white));
                        }
                    }
                    //1. AvgAbnormal
                    mDetailBase.mAvgAbnormalValue.setText(String.format(getString(R.string.detail_abnormal), "" + (mDetailData.size() - HyperCount) , ""+HyperCount));
                    mDetailBase.mTitleText.setText(strCurrentWeek);
                    mDetailBase.mAvgValue.setText( ( (int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    // The adapter's list is cleared and refilled with one week item before the
                    // notify, so repeated loads replace the rows instead of adding more.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add( new RecordData(R.drawable.ico_24_bloodpressure, strCurrentWeek ,mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                // Any failure, such as a null view or a short array, is logged here, and the views
                // keep whatever was set before the failure.
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }


        private void SetChartView(View rootView){
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            mBPChart = new NormalBarChart(rootView.getContext());
            mBPChart.setLayoutParams(params);
            // Four shader colours for the two bar series, all taken from CommonPaint.
            mBPChart.setBarShaderColor(CommonPaint.getWeeklyBloodPressureShortBarColor0(),CommonPaint.getWeeklyBloodPressureShortBarColor1(),CommonPaint.getWeeklyBloodPressureLongBarColor0(),CommonPaint.getWeeklyBloodPressureLongBarColor1());

            // set chart view to container layout
            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mBPChart);
        }

        private void SetDetailView(View rootView){
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }

            // Clearing first keeps a rebuilt view from stacking a second detail panel.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<RecordData>();
            List<RecordData.DetailData> mDetailData =  new ArrayList<RecordData.DetailData>();
            // Placeholder item with an empty detail list, shown until updateData replaces it.
            mItemList.add( new RecordData(R.drawable.ico_24_bloodpressure, getString(R.string.toolbar_title_blood_pressure) ,mDetailData));

            Context context = getActivity();
            // Without an activity, mDetailBase is not created, and the detail updates in
            // updateData end in the logged exception.
            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                // Placeholders shown until the first load completes.
                pressureValueView.setText("--/--");
                heartRateView.setText("--");
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                //1. AvgAbnormal
                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setText("--");
                //2. AvgStatus
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_bloodpressure_white);
                mDetailBase.mAvgValue.setText("--/--");
                mDetailBase.mAvgItemTitle.setText("");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_mmhg);

                mDetailContainer.addView(mDetailBase);
            }

        }

        private void loadDataAndUpdateView() {

            try {
                // With no context, no task is scheduled and the page keeps its placeholders.
                if (mContext != null) {
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        // Each task keeps its own result, so a stale task never overwrites the
                        // page's data from the background.
                        private DbDataToUI_Weekly_BloodPressure mResultData = null;
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled()) {
                                    // A task cancelled before it starts returns false;
                                    // onPostExecute then sees it is cancelled and shows no toast.
                                    return false;
                                }
                                // The result is copied to mWeeklyBpData in onPostExecute on the UI
                                // thread.
                                mResultData =  DataCenter.getInstance().getWeeklyBloodPressure(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());

                                if (mResultData != null) {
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
                            // doInBackground returns a boxed Boolean, so this is true only for a
                            // non-null DataCenter result.
                            if (result.equals(true)) {
                                // Only the most recent task's result is shown.
                                if (mLoadDataTask == this) {
                                    // A task replaced by a newer loadDataAndUpdateView call falls
                                    // through here, and its result is discarded.
                                    mWeeklyBpData = mResultData;
                                    updateData();
                                }
                            } else {
                                if (!isCancelled()) {
                                    // The toast appears for a null result or an exception, but not
                                    // when the failure came from cancellation.
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    // Stored before execute, so both the identity check in onPostExecute and the
                    // cancel in onPause target this task.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
