/*
 * Shows one day's step record as a pager page. Each page fragment loads that day's totals in a
 * background task and then fills the step, calorie and distance labels, a bar chart and a per-time
 * detail list. The outer class only hands the pager a new ContentClass for every page. Inside
 * ContentClass, updateData needs the views and the detail widget that setStatusView, serChartView
 * and setDetailView build before it runs. onResume starts loadDataAndUpdateView, whose task stores
 * its result in mTodayData and, on success, calls updateData; onPause cancels that task, and a
 * cancelled task shows no failure toast.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyRecordContentStep extends DailyCalendarViewPagerBase {
    private static final String LOG_TAG = DailyRecordContentStep.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call yields a fresh ContentClass, so every pager page gets its own fragment and its
        // own loaded data.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {

        /**
         * Filled on the background thread by loadDataAndUpdateView and read by updateData once the
         * task posts its result; null until the first successful load.
         */
        DbDataToUI_Today mTodayData;
        /**
         * Detail list widget built in SetDetailView; it stays null if the activity was missing at
         * that point.
         */
        RecordDetailBase mDetailBase;
        NormalBarChart mStepChart;

        TextView stepValueView;
        TextView calorieValueView;
        TextView distanceValueView;

        LinearLayout mDetailContainer;

        /**
         * Most recent load task, kept so onPause can cancel it; each onResume replaces it with a
         * new one.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_step_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            stepValueView =(TextView) rootView.findViewById(R.id.TextView_stepValue);
            calorieValueView =(TextView) rootView.findViewById(R.id.TextView_CalorieValue);
            distanceValueView =(TextView) rootView.findViewById(R.id.TextView_distanceValue);

        }

        @Override
        public void serChartView(View rootView){
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(final View rootView) {
            // Builds mDetailBase here; updateData later fills its title and rows.
            SetDetailView(rootView);

            LinearLayout mLinearLayout_recordStep =(LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);

            // Tapping the detail block scrolls the main scroll view all the way down.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted so the scroll runs after any pending layout pass.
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

            // Runs on every resume, so returning to a page fetches its day's data again.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            // Marks the task cancelled: a task that has not reached its query returns false early,
            // and onPostExecute then skips the failure toast; errors here are only logged.
            try {
                if (mLoadDataTask != null) {
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Renders mTodayData into the labels, the chart and the detail list. It does nothing when
         * no data was loaded, and any exception, such as a missing detail widget, is logged rather
         * than thrown.
         */
        private void updateData() {
            try {
                RecordDetailBase childAt = (RecordDetailBase) mDetailContainer.getChildAt(0);
                int pageIndex = getPageCount() - 1 - getPosition();

                if (mTodayData != null) {

                    // Totals are shown as plain strings; distance is first rounded half-up through
                    // CommonFunction.
                    stepValueView.setText(""+mTodayData.getTotalSteps());
                    calorieValueView.setText(""+mTodayData.getTotalCalories());
                    distanceValueView.setText(""+CommonFunction.DoubleScaleRoundHalfUp(mTodayData.getTotalDistance()));

                    // data
                    double[] arrDbStep = mTodayData.getArraySteps();
                    if (arrDbStep != null) {
                        // Zero step entries become Float.MIN_VALUE, the smallest positive float,
                        // so every bar value handed to the chart is above zero; for example {0,
                        // 250} becomes {1.4E-45f, 250f}. A null step array leaves the chart's
                        // earlier data in place.
                        float[] arrNewStep = new float[arrDbStep.length];
                        for(int i=0; i<arrDbStep.length; i++){
                            if(arrDbStep[i] != 0 ){
                                arrNewStep[i]  = (float)arrDbStep[i];
                            }else{
                                arrNewStep[i] = Float.MIN_VALUE;
                            }

                        }
                        mStepChart.setData(arrNewStep);
                    }

                    //time
                    String timeStrings[] = {"","6 am","12 pm","6 pm",""};
                    // Five axis labels with empty ends and 6 am, 12 pm and 6 pm between them;
                    // invalidate then redraws the chart with the new data and labels.
                    mStepChart.setTimeStrings(timeStrings);
                    mStepChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<>();

                    // Each map entry becomes one detail row holding the time key and the rounded
                    // step value, in the map's insertion order; a null map gives an empty list.
                    LinkedHashMap<String,Double>  TimeAndStep = mTodayData.getMapTimeAndStep();
                    if(TimeAndStep!=null){
                        for(Map.Entry<String, Double> TimeAndStep1 : TimeAndStep.entrySet()){
                            mDetailData.add(new RecordData.DetailData(TimeAndStep1.getKey(), String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(TimeAndStep1.getValue()))));
                        }
                    }


                    // detail title
                    mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));
                    // The single step item is replaced rather than appended, so repeated loads
                    // never stack duplicate rows; notifyDataSetChanged then refreshes the list.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_steps,getString(R.string.toolbar_title_Step) , mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();



                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }

        }

        /**
         * Creates the bar chart in code at full width and wrap-content height, with the shared
         * two-colour bar shader, and adds it to the default chart container.
         */
        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mStepChart = new NormalBarChart(rootView.getContext());
            mStepChart.setLayoutParams(params);
            mStepChart.setBarShaderColor(CommonPaint.getNormaBarColor0(),CommonPaint.getNormalBarColor1());
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mStepChart);
        }

        /**
         * Builds the detail widget with one empty step item and a "- -" placeholder title, hiding
         * the abnormal and average sections; updateData later swaps in the real rows and title.
         */
        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);

            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }

            // Clearing first keeps a single detail widget at index 0 when the view is rebuilt.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            mItemList.add(new RecordData(R.drawable.ico_24_steps,getString(R.string.toolbar_title_Step), mDetailData));

            Context context = getActivity();

            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                mDetailBase.mAvgLinearLayout.setVisibility(View.GONE);
                mDetailBase.mTitleText.setText("- -");
                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView() {
            try {
                if (mContext != null) {

                    // The value doInBackground returns is handed to onPostExecute; here it is a
                    // Boolean that is true only when data for the page's day was loaded.
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                // A task cancelled before it starts skips the query and reports
                                // false, which onPostExecute handles without a toast.
                                if (isCancelled()) {
                                    return false;
                                }

                                // Queries by the paired watch's serial number and the page's
                                // midnight timestamp, and stores the result straight into the
                                // shared field.
                                mTodayData = DataCenter.getInstance().getDayToday(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
                                if (mTodayData != null) {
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
                            // A failed load shows a long toast unless onPause has cancelled the
                            // task.
                            if (result.equals(true)) {
                                updateData();
                            } else if (!isCancelled()) {
                                Toast.makeText(ContentClass.this.mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // Stored before execution so that onPause can cancel it even while it is still
                    // queued.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }

    }

}
