/*
 * Shows one week of step records as a pager page: the outer class supplies ContentClass, whose
 * hooks inflate the step layout, bind step, calorie and distance summaries, attach a single-series
 * bar chart and build a RecordDetailBase list below it. Each onResume starts a background task
 * that fetches the week's data for the paired watch into mTodayData. On success onPostExecute
 * calls updateData; otherwise a toast reports the failure unless the task was cancelled.
 * updateData fills the averages, gives the chart one step count per day and rebuilds the detail
 * list with one month/day row per day. onPause cancels the latest task.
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

public class WeeklyRecordContentStep extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentStep.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {
        TextView stepValueView;
        TextView calorieValueView;
        TextView distanceValueView;
        LinearLayout mDetailContainer;
        /**
         * Created in SetDetailView with a placeholder item; updateData replaces its item list and
         * notifies its adapter.
         */
        RecordDetailBase mDetailBase;
        /**
         * Attached to its container in SetChartView, so the chart is on screen before any data
         * arrives.
         */
        NormalBarChart mStepChart;

        /**
         * Latest load task, kept so onPause can cancel it; each onResume replaces it.
         */
        private TaskWork mLoadDataTask = null;
        /**
         * Set by the load task's doInBackground and read by updateData in onPostExecute. If
         * getWeeklyToday throws, the previous value is kept, but onPostExecute gets false and does
         * not redraw.
         */
        DbDataToUI_Weekly_Today mTodayData;

        public ContentClass() {
        }

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_step_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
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
            // Builds the detail list first, then makes the detail row container scroll the page
            // down when tapped.
            SetDetailView(rootView);
            //Jump to chart
            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // post queues the scroll on the UI thread so it runs after the click handling
                    // returns; fullScroll(FOCUS_DOWN) moves to the bottom of the ScrollView.
                    mScrollView.post(new Runnable() {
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
                    // onPostExecute then shows no toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                if (mTodayData != null) {
                    stepValueView.setText("" + mTodayData.getWeeklyAvgStep());
                    calorieValueView.setText("" + mTodayData.getWeeklyAvgCalorie());
                    // The distance average is rounded half-up by CommonFunction, while the step
                    // and calorie averages are shown as returned.
                    distanceValueView.setText("" + CommonFunction.DoubleScaleRoundHalfUp(mTodayData.getWeeklyAvgDistance()));
                    //For BarChart
                    DbDataInfo_WeeklyToday[] arrWeeklyData = mTodayData.getTimeArray();
                    // One float per entry of getTimeArray, with zero-step days left at 0.
                    float[] arrNewWeeklyStep = new float[arrWeeklyData.length];
                    for (int i = 0; i < arrWeeklyData.length; i++) {
                        if (arrWeeklyData[i].mStep != 0) {
                            arrNewWeeklyStep[i] = arrWeeklyData[i].mStep;
                        } else {
                            arrNewWeeklyStep[i] = 0;
                        }
                    }
                    String[] timeStrings = getWeekTimeStrings();
                    //Set Bar chart
                    mStepChart.setData(arrNewWeeklyStep);
                    // if you need to show specific TAG date. Set timeStrings.
                    mStepChart.setTimeStrings(timeStrings);
                    // invalidate schedules a redraw so the chart picks up the new series.
                    mStepChart.invalidate();

                    //set detail view
                    String Date;
                    List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
                    // Exactly seven rows are built, so getTimeArray must return at least seven
                    // entries. With fewer, ArrayIndexOutOfBoundsException is thrown after the
                    // chart is already updated, and the catch below logs it.
                    for (int i = 0; i < 7; i++) {
                        // %2d pads to two characters with spaces, so month 3 day 7 gives " 3/ 7"
                        // and month 12 day 25 gives "12/25".
                        Date = String.format("%2d/%2d", arrWeeklyData[i].mMonth, arrWeeklyData[i].mDay);
                        //Workaround -> check data = error. It will show 0(No data).
                        if (arrNewWeeklyStep[i] != Float.MIN_VALUE) {
                            // Rounded to an int first, so 5230 steps shows as "5230" rather than
                            // "5230.0".
                            mDetailData.add(new RecordData.DetailData(String.valueOf(Math.round(arrNewWeeklyStep[i])), Date));
                        } else {
                            mDetailData.add(new RecordData.DetailData("0", Date));
                        }
                    }
                    // strCurrentWeek comes from the base class and titles both the panel and its
                    // single list item.
                    mDetailBase.mTitleText.setText(strCurrentWeek);
                    // The list is cleared and refilled with one RecordData, so repeated reloads
                    // never stack items.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_steps, strCurrentWeek, mDetailData));

                    // The adapter is notified last so it redraws from the complete new list.
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any failure here is only logged, leaving whatever was already set on screen.
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }
        }

        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mStepChart = new NormalBarChart(rootView.getContext());
            mStepChart.setLayoutParams(params);
            mStepChart.setBarShaderColor(CommonPaint.getNormaBarColor0(), CommonPaint.getNormalBarColor1());

            // The chart goes into LinearLayout_defaultChart right away, before any data is set.
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mStepChart);
        }

        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Clearing first means a repeated call of this hook leaves one detail panel, not
            // several.
            mDetailContainer.removeAllViews();
            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            // Placeholder item with an empty detail list, titled from toolbar_title_Step, shown
            // until updateData replaces it.
            mItemList.add(new RecordData(R.drawable.ico_24_steps, getString(R.string.toolbar_title_Step), mDetailData));
            // getActivity returns null once the fragment is detached; then no panel is built here.
            Context context = getActivity();
            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                // The abnormal and average sections are hidden, so the panel shows only the
                // per-day rows.
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                mDetailBase.mAvgLinearLayout.setVisibility(View.GONE);
                // "- -" stays as the title until a load succeeds and updateData sets
                // strCurrentWeek.
                mDetailBase.mTitleText.setText("- -");
                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView() {
            try {
                // mContext comes from RecordContentBase; without it no task runs and the page
                // keeps its current contents.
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
                                // The query is keyed by the paired watch's serial number and the
                                // week's day times from the base class.
                                mTodayData = DataCenter.getInstance().getWeeklyToday(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), getWeekDayTimes());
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
                            // doInBackground returns a boxed Boolean, so equals(true) holds only
                            // after a non-null fetch.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                // Cancelled tasks stay silent. Otherwise a null result or an
                                // exception in the fetch shows the load_data_fail toast.
                                if (!isCancelled()) {
                                    Toast.makeText(ContentClass.this.mContext, ContentClass.this.getString(R.string.load_data_fail),
                                            Toast.LENGTH_LONG).show();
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
