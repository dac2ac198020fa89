/*
 * Shows one month of weight records as a pager page. The outer class hands out a ContentClass
 * fragment for each page, and the base class builds its views in a fixed order: layout,
 * background, status text, chart, then detail list. On every resume a background task fetches the
 * month's weight data from DataCenter, keyed by the midnight of the page's first day. On success,
 * updateData fills the average label, the line chart and the detail list from the same per-day
 * array. Pausing cancels the latest task, and a cancelled task shows no failure toast.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingMonthly_Weight;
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

public class MonthlyRecordContentWeight extends  MonthlyCalendarViewPagerBase {
    private static final String LOG_TAG = MonthlyRecordContentWeight.class.getSimpleName();
    /**
     * Returns a new ContentClass each time the pager asks for a page; which month it shows comes
     * from that fragment's pager position, worked out in RecordContentBase.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    /**
     * Fields are filled in onCreateView order: weightValueView by setStatusView, mWeightChart by
     * serChartView and mDetailBase by setDetailView. updateData uses all three.
     */
    public static class ContentClass extends RecordContentBase
    {
        LinearLayout mDetailContainer;
        RecordDetailBase mDetailBase;

        /**
         * Written by the background task and read by updateData. It is null until a load succeeds,
         * and each load resets it to null first.
         */
        DbDataToUI_HandwritingMonthly_Weight mMonthlyWeightData;

        TextView weightValueView;
        NormalLineChart mWeightChart;

        /**
         * The most recent load task, kept so onPause can cancel it; each onResume replaces it.
         */
        private TaskWork mLoadDataTask = null;
        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(
                    R.layout.record_weight_monthly, container, false);
            return rootView;
        }

        @Override
        public void setDefaultView(View rootView) {

            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            // The same background drawable is set again on the detail panel in SetDetailView.
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));

        }

        @Override
        public void setStatusView(View rootView) {
            // Must be looked up before setDetailView runs, because SetDetailView writes the "--"
            // placeholder into this view.
            weightValueView = (TextView) rootView.findViewById(R.id.TextView_WeightValue);


        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(final View rootView) {
            SetDetailView(rootView);

            // Tapping the detail row scrolls the main ScrollView to y = 1000 px.
            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView)rootView.findViewById(R.id.MainScrollView);
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    // Posted to the view's queue rather than called directly, so the scroll runs
                    // after the click has been handled.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0,1000);
                        }
                    });
                }
            });

        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, not only on creation, so returning to the page refetches
            // the month.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            try {
                // stop load data process
                if (mLoadDataTask != null) {
                    // This only flags the task. doInBackground checks isCancelled once before
                    // fetching, and onPostExecute checks it to skip the failure toast.
                    mLoadDataTask.setCancelled();
                }
            }
            catch(Exception ex)
            {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {

            try {
                if (mMonthlyWeightData != null) {

                    double AvgWeightValue = mMonthlyWeightData.getWeightAvg();
                    double AvgBodyFatValue = mMonthlyWeightData.getBodyFatAvg();
                    double AvgBmiValue = mMonthlyWeightData.getBmiAvg();
                    // The rounded average shown here matches the one written into the detail panel
                    // below.
                    weightValueView.setText("" +CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue));


                    //********Weight Chart******
                    DbDataInfo_Weight[] arrMontlyData = mMonthlyWeightData.getArray();
                    // One slot per day of the array DataCenter returned, in the same order, so
                    // chart index i and detail row i are the same day.
                    float[] arrNewMonthlyWeight = new float[arrMontlyData.length];

                    for (int i = 0; i < arrMontlyData.length; i++) {
                        // Days with a zero weight are marked with Float.MIN_VALUE, not left out, so
                        // indexes stay aligned with the dates.
                        if(arrMontlyData[i].Weight != 0) {
                            arrNewMonthlyWeight[i] = (float) arrMontlyData[i].Weight;
                        }
                        else {
                            arrNewMonthlyWeight[i] = Float.MIN_VALUE;
                        }
                    }
                    // Axis labels come from the page's first-day calendar, not from the data; the
                    // returned array has two blank entries more than the month has days.
                    String []timeStrings = getMonthTimeStrings();

                    mWeightChart.setData(arrNewMonthlyWeight);
                    mWeightChart.setTimeStrings(timeStrings);
                    mWeightChart.invalidate();


                    List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
                    for(int i =0; i < arrMontlyData.length; i++) {
                        // %2d pads with spaces, not zeros: month 3, day 5 gives " 3/ 5".
                        final String Date = String.format("%2d/%2d", arrMontlyData[i].Month, arrMontlyData[i].Day);
                        // The code tests the marker rather than the raw weight, so a zero day
                        // lists as "0" and a weight of 65.5 lists as "65.50".
                        if ( arrNewMonthlyWeight[i] != Float.MIN_VALUE ) {
                            mDetailData.add(new RecordData.DetailData(String.format("%.02f", arrNewMonthlyWeight[i]), Date));
                        }
                        else {
                            mDetailData.add(new RecordData.DetailData("0", Date));
                        }
                    }

                    mDetailBase.mTitleText.setText(strCurrentMonth);
                    mDetailBase.mAvgValue.setText(""+CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue));
                    // The list is replaced, not appended to, so it holds one RecordData for this
                    // month; notifyDataSetChanged makes the adapter redraw it.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_weight, strCurrentMonth,mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();


                }
            } catch (Exception e) {
                // Any exception, such as one from a view field that was never set, is logged at
                // debug level, and the views keep their previous contents.
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }

        }

        private void SetChartView(View rootView) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The chart is built in code and added to the layout's placeholder container. It stays
            // empty until updateData supplies data.
            mWeightChart = new NormalLineChart(rootView.getContext());
            mWeightChart.setLayoutParams(params);
            mWeightChart.setAreaShaderColor(CommonPaint.getWeightBarColor0(), CommonPaint.getWeightBarColor1());

            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mWeightChart);


        }

        private void SetDetailView(View rootView) {

            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Clears the container first, so setting the view up again does not stack a second
            // detail panel.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<RecordData>();
            List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
            // Starts with one empty entry titled with strCurrentMonth; updateData later replaces
            // it with the filled one.
            mItemList.add(new RecordData(R.drawable.ico_24_weight,strCurrentMonth,mDetailData));

            // Without an attached activity no panel is created and mDetailBase keeps its default
            // null.
            Context context = getActivity();
            if(context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            }
            else {
                mDetailBase = new RecordDetailBase(context, mItemList);
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                // Every value label starts as "--" until a load succeeds.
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

        private void loadDataAndUpdateView() {
            try {
                // mContext is the activity captured in onCreateView; if it is null nothing loads
                // and mLoadDataTask keeps its previous value.
                if(mContext == null) {
                    LogHelper.e(LOG_TAG, " context is null");
                }
                else {


                    // doInBackground returns only true or false, never null, so the equals call in
                    // onPostExecute is safe; true means data was fetched.
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled()) {
                                    return false;
                                }

                                // Cleared first, so an exception during the fetch leaves null
                                // rather than an earlier month's result.
                                mMonthlyWeightData = null;
                                // The query key is the midnight of the first day of this page's
                                // month, set in RecordContentBase.onCreateView.
                                mMonthlyWeightData = DataCenter.getInstance().getHandwritingMonthlyWeight(mContext, midnightCurrentFirstDayOfMonthCalendar.getTimeInMillis());
                                if (mMonthlyWeightData != null) {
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
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                // A cancelled task also returns false, so this check keeps a pause
                                // from raising the load-failure toast.
                                if (!isCancelled()) {
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };


                    // Stored before execute, so onPause can reach the task even if it has not
                    // started yet.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }

                }
                catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
                }


        }
    }
}
