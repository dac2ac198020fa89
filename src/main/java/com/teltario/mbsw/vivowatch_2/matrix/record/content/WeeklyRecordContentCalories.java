/*
 * Shows one week of activity for the paired watch: average steps, calories and distance as text, a
 * single-series calorie bar chart, and a seven-row list of daily calories. The outer pager class
 * hands out ContentClass pages. Their RecordContentBase hooks build the views, hide the abnormal
 * and average sections of the detail panel, and show a placeholder title. Each resume starts a
 * background NormalWork that fetches the week from DataCenter.getWeeklyToday directly into
 * mTodayData. A successful onPostExecute then calls updateData to fill the text, chart and list.
 * onPause cancels the newest task, which stops its failure toast.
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

public class WeeklyRecordContentCalories extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentCalories.class.getSimpleName();

    public WeeklyRecordContentCalories() {
    }

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {

        /**
         * Found by setStatusView; updateData writes the weekly averages into them.
         */
        TextView calorieValueView;
        TextView stepValueView;
        TextView distanceValueView;
        LinearLayout mDetailContainer;

        /**
         * Created in SetChartView and added to the chart container; updateData gives it one
         * calorie value per day.
         */
        NormalBarChart mCalorieChart;
        /**
         * Stays null if no activity was attached when SetDetailView ran.
         */
        RecordDetailBase mDetailBase;

        /**
         * Assigned inside doInBackground and read by updateData once onPostExecute reports
         * success.
         */
        DbDataToUI_Weekly_Today mTodayData;
        /**
         * Newest load task, kept so onPause can cancel it.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_calories_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            stepValueView = (TextView) rootView.findViewById(R.id.TextView_stepValue);
            calorieValueView = (TextView) rootView.findViewById(R.id.TextView_CalorieValue);
            distanceValueView = (TextView) rootView.findViewById(R.id.TextView_distanceValue);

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

            // Tapping the record detail row scrolls the page to its bottom.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Posting delays fullScroll until queued layout work has run, so it reaches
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
            // Reloads on every resume, so the page reflects DataCenter's current data.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                if (mLoadDataTask != null) {
                    // Only sets a flag that doInBackground checks once before its query, so a
                    // query already running still finishes.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                // Null until a load succeeds; until then the views keep their initial content.
                if (mTodayData != null) {
                    // Step and calorie averages are shown exactly as returned; only the distance
                    // goes through DoubleScaleRoundHalfUp.
                    stepValueView.setText( "" +mTodayData.getWeeklyAvgStep());
                    calorieValueView.setText("" + mTodayData.getWeeklyAvgCalorie());
                    distanceValueView.setText("" +  CommonFunction.DoubleScaleRoundHalfUp(mTodayData.getWeeklyAvgDistance()));

                    DbDataInfo_WeeklyToday[] arrWeeklyData = mTodayData.getTimeArray();

                    //update chart view
                    float[] arrNewWeeklyCalorie = new float[arrWeeklyData.length];
                    for(int i=0;i<arrWeeklyData.length;i++){
                        // Zero marks a day with no calories and stays zero for the list below.
                        if(arrWeeklyData[i].mCalorie != 0) {
                            arrNewWeeklyCalorie[i] = arrWeeklyData[i].mCalorie;
                        } else {
                            arrNewWeeklyCalorie[i] = 0;
                        }
                    }

                    String[] timeStrings = getWeekTimeStrings();
                    // A single series, drawn with the two colours set in SetChartView.
                    mCalorieChart.setData(arrNewWeeklyCalorie);
                    mCalorieChart.setTimeStrings(timeStrings);
                    mCalorieChart.invalidate();

                    List<RecordData.DetailData> mDetailData =  new ArrayList<RecordData.DetailData>();
                    // Always builds seven rows. An array shorter than seven throws after the chart
                    // is updated, and the catch logs it.
                    for(int i=0;i<7;i++) {
                        // %2d pads with a space, so March 5 becomes " 3/ 5".
                        String Date = String.format("%2d/%2d",arrWeeklyData[i].mMonth,arrWeeklyData[i].mDay);
                        // Math.round rounds half up, so 245.5 shows "246" and 0.3 shows "0"; an
                        // exact zero takes the else branch and also shows "0".
                        if( arrNewWeeklyCalorie[i] != 0 )
                            mDetailData.add(new RecordData.DetailData(String.valueOf(Math.round(arrNewWeeklyCalorie[i])), Date));
                        else
                            mDetailData.add(new RecordData.DetailData(String.valueOf("0"), Date));
                    }

                    // strCurrentWeek replaces the "- -" placeholder from SetDetailView.
                    mDetailBase.mTitleText.setText(strCurrentWeek);
                    // Clearing and re-adding one item before the notify replaces the previous
                    // week's rows instead of appending to them.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add( new RecordData(R.drawable.ico_24_kcal, strCurrentWeek ,mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                // Any failure is logged, and views updated before it keep their new values.
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }
        }

        private void SetChartView(View rootView){
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            mCalorieChart = new NormalBarChart(rootView.getContext());
            mCalorieChart.setLayoutParams(params);
            // Two bar shader colours, for the one series.
            mCalorieChart.setBarShaderColor(CommonPaint.getNormaBarColor0(),CommonPaint.getNormalBarColor1());

            // set chart view to container layout
            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mCalorieChart);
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
            mItemList.add( new RecordData(R.drawable.ico_24_kcal, getString(R.string.toolbar_title_Calories) ,mDetailData));




            Context context = getActivity();
            // Without an activity, mDetailBase is not created, and updateData's detail updates end
            // in the logged exception.
            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                //1. AvgAbnormal
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                //2. AvgStatus
                mDetailBase.mAvgLinearLayout.setVisibility(View.GONE);

                mDetailBase.mTitleText.setText("- -");

                mDetailContainer.addView(mDetailBase);
            }

        }

        private void loadDataAndUpdateView() {

            try {
                // With no context, nothing is scheduled and the page keeps its initial content.
                if (mContext != null) {
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled()) {
                                    // A task cancelled before it starts returns false;
                                    // onPostExecute sees the cancel and shows no toast.
                                    return false;
                                }

                                // The result goes straight into the page's field. A non-null
                                // result reports success, and null falls through to false.
                                mTodayData = DataCenter.getInstance().getWeeklyToday(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());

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
                            // doInBackground returns a boxed Boolean, so only a non-null
                            // DataCenter result reaches updateData.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                // The toast appears for a null result or an exception, but not
                                // when the task was cancelled.
                                if (!isCancelled()) {
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    // Stored before execute so onPause cancels the task that is actually running.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
