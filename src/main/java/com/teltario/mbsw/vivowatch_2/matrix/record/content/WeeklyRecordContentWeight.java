/*
 * Shows one week of weight readings: ContentClass builds a line chart and a detail list for its
 * page, and on every resume loads the week's handwritten weight data off the UI thread. The
 * background task queries DataCenter for the week that starts at
 * midnightCurrentFirstDayOfWeekCalendar, and onPostExecute stores the result in mWeeklyWeightData
 * and calls updateData. updateData then fills the average text, the chart points and one detail
 * row per day. mLoadDataTask holds the newest task, so onPause can cancel it and results from
 * older tasks are dropped. SetDetailView writes to weightValueView, so setStatusView has to run
 * before setDetailView.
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
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekly pager for weight records, whose pages are all ContentClass fragments.
 */
public class WeeklyRecordContentWeight extends WeeklyCalendarViewPagerBase
{
    private static final String LOG_TAG = WeeklyRecordContentWeight.class.getSimpleName();


    /**
     * Returns a new ContentClass on every call, so each page keeps its own chart, detail view and
     * load task.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment()
    {
        return new ContentClass();
    }


    /**
     * One week's page: the views are built once from the layout, and the data is reloaded each
     * time the page resumes.
     */
    public static class ContentClass extends RecordContentBase
    {
        RecordDetailBase mDetailBase;
        LinearLayout mDetailContainer;
        /**
         * Null until a load succeeds, and updateData does nothing while it is null.
         */
        DbDataToUI_HandwritingWeekly_Weight mWeeklyWeightData;
        NormalLineChart mWeightChart;
        TextView weightValueView;
        /**
         * The last task started by loadDataAndUpdateView; onPostExecute compares against it to
         * drop results from older tasks.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.record_weight_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView)
        {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);

            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));

        }
        @Override
        public void setStatusView(View rootView)
        {
            weightValueView = (TextView)rootView.findViewById(R.id.TextView_WeightValue);
        }

        @Override
        public void serChartView(View rootView)
        {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView)
        {
            SetDetailView(rootView);


            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);

            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the scroll runs on the UI thread after the click is
                            // handled. Scrolling to the end moves the detail list into view.
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @Override
        public void onResume()
        {
            super.onResume();

            // Reloading on every resume means the page shows fresh data when the user returns to
            // it.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause()
        {
            super.onPause();

            try
            {
                if(mLoadDataTask != null)
                {
                    // doInBackground checks the cancel flag before querying, and onPostExecute
                    // skips the failure toast when the task was cancelled.
                    mLoadDataTask.setCancelled();
                }
            }
            catch (Exception ex)
            {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }

        }

        private void updateData()
        {
            try
            {
                if(mWeeklyWeightData != null)
                {
                    double AvgWeightValue = mWeeklyWeightData.getWeightAvg();
                    mWeeklyWeightData.getBodyFatAvg();
                    mWeeklyWeightData.getBmiAvg();

                    weightValueView.setText(String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue)));

                    DbDataInfo_Weight[] arrWeeklyData = mWeeklyWeightData.getArray();
                    // One chart point per entry of the week's array; days without a reading stay
                    // at 0.
                    float[] arrNewWeeklyWeight = new float[arrWeeklyData.length];
                    for(int i = 0 ; i< arrWeeklyData.length ; i++)
                    {
                        if(arrWeeklyData[i].Weight != 0)
                        {
                            arrNewWeeklyWeight[i] = (float)arrWeeklyData[i].Weight;
                        }
                        else
                        {
                            arrNewWeeklyWeight[i] = 0;
                        }
                    }

                    String[] timeStrings = getWeekTimeStrings();
                    mWeightChart.setData(arrNewWeeklyWeight);
                    mWeightChart.setTimeStrings(timeStrings);
                    mWeightChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<>();
                    // Reads exactly seven entries, so a shorter array throws here, and the catch
                    // below logs it with the views only partly updated.
                    for(int i = 0; i< 7 ; i++)
                    {
                        // "%2d" pads single digits with a space, so month 3, day 7 gives " 3/ 7".
                        String Date = String.format("%2d/%2d", arrWeeklyData[i].Month,arrWeeklyData[i].Day);
                        // A day with no reading shows "0" rather than "0.00".
                        if(arrNewWeeklyWeight[i]!= 0)
                        {
                            // Two decimals, so 65.5 shows as "65.50".
                            mDetailData.add(new RecordData.DetailData(String.format("%.02f", arrNewWeeklyWeight[i]), Date));
                        }
                        else {
                            mDetailData.add(new RecordData.DetailData("0", Date));
                        }
                    }
                    mDetailBase.mTitleText.setText(strCurrentWeek);

                    mDetailBase.mAvgValue.setText(String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue)));


                    // Clearing first leaves the list holding only this week's record, however
                    // often updateData runs.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_weight
                            , strCurrentWeek
                            , mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }


            }
            catch (Exception e)
            {
                // If SetDetailView built no mDetailBase because there was no activity, the detail
                // lines throw, and this logs it after the average text and chart are already set.
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }

        }

        private void SetChartView(View rootView)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The chart is made in code, spans the container's width and is added to
            // LinearLayout_defaultChart.
            mWeightChart = new NormalLineChart(rootView.getContext());
            mWeightChart.setLayoutParams(params);
            mWeightChart.setAreaShaderColor(CommonPaint.getWeightBarColor0(),CommonPaint.getWeightBarColor1());
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mWeightChart);
        }

        private void SetDetailView(View rootView)
        {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null)
            {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            mDetailContainer.removeAllViews();

            // A placeholder record with an empty day list; updateData replaces it with the loaded
            // week.
            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();

            mItemList.add(new RecordData(R.drawable.ico_24_weight
                    , getString(R.string.toolbar_title_weight)
                    , mDetailData));


            // Without an attached activity no detail view is built and mDetailBase stays null.
            Context context = getActivity();
            if(context == null)
            {
                LogHelper.e(LOG_TAG, " context is null");
            }
            else {
                mDetailBase = new RecordDetailBase(context
                        , mItemList);
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                // Every average reads "--" until the first load succeeds.
                weightValueView.setText("--");
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));

                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setVisibility(View.GONE);
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_weight);
                mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_weight);
                mDetailBase.mAvgValue.setText("--");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_kg);

                mDetailContainer.addView(mDetailBase);
            }
        }
        private void loadDataAndUpdateView()
        {
            try
            {
                // With no context no task starts, and the page keeps its placeholders.
                if(mContext != null)
                {
                    // NormalWork runs doInBackground on a worker thread through
                    // MultipleTaskManager and delivers its Boolean result to onPostExecute.
                    NormalWork loadDataTask = new NormalWork(mContext)
                    {
                        private DbDataToUI_HandwritingWeekly_Weight mResultData = null;

                        @Override
                        public void onPreExecute()
                        {
                        }

                        @Override
                        public Object doInBackground()
                        {
                            try {
                                if(isCancelled())
                                {
                                    // A task cancelled before it starts skips the query; false
                                    // with the cancel flag set ends without a toast.
                                    return false;
                                }
                                // A failed query leaves it null and updateData draws nothing. The
                                // result is kept in this task and copied to mWeeklyWeightData in
                                // onPostExecute on the UI thread.
                                mResultData = DataCenter.getInstance()
                                        .getHandwritingWeeklyWeight(
                                                mContext,
                                                midnightCurrentFirstDayOfWeekCalendar.getTimeInMillis());

                                if (mResultData != null) {
                                    return true;
                                }
                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result)
                        {
                            super.onPostExecute(result);
                            // The result is the Boolean from doInBackground, so only a non-null
                            // query result counts as success.
                            if(result.equals(true))
                            {
                                // Only the most recent task's result is shown.
                                if(mLoadDataTask == this)
                                {
                                    mWeeklyWeightData = mResultData;
                                    updateData();
                                }
                            }
                            else if(!isCancelled())
                            {
                                // Shown when the query threw or returned null and the task wasn't
                                // cancelled.
                                Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // Stored before execute, so the mLoadDataTask == this check in onPostExecute
                    // sees this task as current.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            }
            catch (Exception e)
            {
                LogHelper.e(LOG_TAG,"[loadDataAndUpdateView] error ="+e.toString());
            }
        }

    }
}
