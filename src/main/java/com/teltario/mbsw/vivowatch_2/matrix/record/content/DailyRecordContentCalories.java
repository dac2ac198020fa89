/*
 * Shows one day's calorie record inside a pager. The outer class hands the pager a new
 * ContentClass fragment. That fragment inflates the daily calories layout and fills three summary
 * text views, a bar chart and a detail card. On each resume it queues a NormalWork on
 * MultipleTaskManager, which fetches the day's DbDataToUI_Today for the paired watch at
 * midnightCurrentDayCalendar and stores it in mTodayData; on success it calls updateData to push
 * that data into the views. On pause the pending task is marked cancelled. updateData relies on
 * views built by setStatusView, serChartView and setDetailView, so those must have run before a
 * load completes.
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

public class DailyRecordContentCalories extends DailyCalendarViewPagerBase {

    private final static String LOG_TAG = DailyRecordContentCalories.class.getSimpleName();

    /**
     * Each call builds a new ContentClass, so pages never share fields such as mTodayData or the
     * chart.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    ;

    /**
     * One day's page. The day is midnightCurrentDayCalendar from RecordContentBase, and the loaded
     * data stays in mTodayData until the next resume reloads it.
     */
    public static class ContentClass extends RecordContentBase {
        /**
         * These summary views stay null until setStatusView looks them up in the inflated root.
         */
        TextView stepValueView;
        TextView calorieValueView;
        TextView distanceValueView;
        /**
         * Created in SetDetailView; it stays unset when getActivity() returned null at that
         * moment.
         */
        RecordDetailBase mDetailBase;

        NormalBarChart mCalorieChart;
        LinearLayout mDetailContainer;
        /**
         * Holds the most recently queued load so onPause can mark it cancelled; each resume
         * replaces it.
         */
        private TaskWork mLoadDataTask = null;
        /**
         * Written by the loader's doInBackground and read by updateData. A load that returns null
         * overwrites any earlier value with null.
         */
        DbDataToUI_Today mTodayData;

        /**
         * Passing false leaves attaching the view to container to the fragment framework.
         */
        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_calories_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            // The same bg_daily drawable is also set on the detail card in SetDetailView, so the
            // page and the card match.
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
            // SetChartView adds a new NormalBarChart to the default chart container each time it
            // runs.
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
            // SetDetailView comes first because it rebuilds the container and card that the
            // listener below sits beside.
            SetDetailView(rootView);

            // Tapping the record-detail row scrolls MainScrollView all the way down.
            LinearLayout mLinearLayout_recordStep = (LinearLayout)rootView.findViewById(R.id.linearLayout_recordDetail);;
            final ScrollView mScrollView = (ScrollView)rootView.findViewById(R.id.MainScrollView);

            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting delays the scroll until after the current layout pass, so the scroll
                    // view already knows its content height.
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

            // Each resume queues a fresh load, so the values shown are re-read from DataCenter
            // instead of kept from an earlier visit.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // doInBackground checks isCancelled() only before it queries. A query already running
            // still finishes, and onPostExecute then skips the failure toast.
            try {
                if(mLoadDataTask != null) {
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Copies mTodayData into the views: the totals into the three text views, the per-slot
         * calorie array into the chart, and the time-to-calorie map into the detail card. Any
         * exception is logged and ends the update at the step where it was thrown.
         */
        private void updateData() {
            try {
                RecordDetailBase childAt = (RecordDetailBase) mDetailContainer.getChildAt(0);

                int i = getPageCount() - 1 - getPosition();
                if (mTodayData != null) {
                    stepValueView.setText(mTodayData.getTotalSteps()+"");
                    calorieValueView.setText(mTodayData.getTotalCalories()+"");
                    // Distance passes through CommonFunction.DoubleScaleRoundHalfUp before
                    // display, while steps and calories are shown exactly as returned.
                    distanceValueView.setText(CommonFunction.DoubleScaleRoundHalfUp(mTodayData.getTotalDistance())+"");
                    //calorie chart
                    double[] arrDbCalorie = mTodayData.getArrayCalorie();
                    if(arrDbCalorie != null) {
                        // The float copy has the same length and order as the stored array, so the
                        // chart gets one value per slot.
                        float[] arrNewCalorie = new float[arrDbCalorie.length];

                        for (int j = 0; j < arrDbCalorie.length; j++) {
                            // Zero slots become Float.MIN_VALUE, the smallest positive float,
                            // instead of 0. For example, {0, 12.5} is sent as {1.4E-45, 12.5}.
                            if (arrDbCalorie[j] != 0) {
                                arrNewCalorie[j] = (float)arrDbCalorie[j];
                            } else {
                                arrNewCalorie[j] = Float.MIN_VALUE;
                            }
                        }
                        mCalorieChart.setData(arrNewCalorie);
                    }

                    // Five axis labels: blank at both ends, with 6 am, 12 pm and 6 pm between.
                    // NormalBarChart decides where along the axis they are drawn.
                    String timeStrings[] = {"", "6 am", "12 pm", "6 pm", ""};
                    mCalorieChart.setTimeStrings(timeStrings);
                    // invalidate requests a redraw so the new bars and labels appear.
                    mCalorieChart.invalidate();
                    List<RecordData.DetailData> mDetailData = new ArrayList<>();
                    // LinkedHashMap iterates in insertion order, so detail rows keep the order
                    // getMapTimeAndCalorie built them in. Each value goes through the same
                    // DoubleScaleRoundHalfUp helper as the total distance.
                    LinkedHashMap<String, Double> timeAndCalorieMap = mTodayData.getMapTimeAndCalorie();
                    if(timeAndCalorieMap != null) {
                        for (Map.Entry<String, Double> TimeAndCalorie : timeAndCalorieMap.entrySet()) {
                            mDetailData.add(new RecordData.DetailData(TimeAndCalorie.getKey(), String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(TimeAndCalorie.getValue()))));
                        }
                    }

                    // The card title is the page's day, formatted by mDetailTitleFormat from the
                    // base class.
                    mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));
                    // The list is cleared and refilled with one calorie item, so repeated resumes
                    // do not stack items. notifyDataSetChanged then makes the adapter redraw.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_kcal, getString(R.string.toolbar_title_Calories), mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "[updateData] error = " + e.toString());
            }

        }

        /**
         * Builds the chart in code: full width, height from its content, bars shaded between
         * CommonPaint's two normal colours, then appended to LinearLayout_defaultChart.
         */
        private void SetChartView(View rootView) {
            // create chart
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mCalorieChart = new NormalBarChart(rootView.getContext());
            mCalorieChart.setLayoutParams(params);
            mCalorieChart.setBarShaderColor(CommonPaint.getNormaBarColor0(),
                    CommonPaint.getNormalBarColor1());

            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mCalorieChart);
        }

        /**
         * Empties diary_detail_container and adds a new RecordDetailBase holding one empty calorie
         * item. The abnormal and average sections are hidden, and the title reads "- -" until
         * updateData fills it.
         */
        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Removing existing children first leaves the container holding only the card added
            // below.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            mItemList.add(new RecordData(R.drawable.ico_24_kcal, getString(R.string.toolbar_title_Calories), mDetailData));

            // Without an activity no card is built, and mDetailBase keeps whatever value it had
            // before.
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

        /**
         * Builds and queues one NormalWork; when mContext is null nothing is queued and only an
         * error is logged.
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
                                // A task cancelled before it runs skips the query and reports
                                // failure.
                                if (isCancelled()) {
                                    return false;
                                }
                                // Queries the paired watch's serial number at this page's
                                // midnight, in milliseconds. The result replaces mTodayData even
                                // when it is null.
                                mTodayData = DataCenter.getInstance().getDayToday(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
                                if (null == mTodayData) {
                                    return false;
                                } else {
                                    return true;
                                }
                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                                return false;
                            }
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // A true result leads to updateData. A false one shows the
                            // load-failure toast unless onPause already cancelled the task.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                if (!isCancelled()) {
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };
                    // Stored before execute so onPause can cancel it even before it starts.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }

    }
}
