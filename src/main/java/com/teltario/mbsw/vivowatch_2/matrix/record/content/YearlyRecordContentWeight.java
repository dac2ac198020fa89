/*
 * Shows one calendar year of handwritten weight records as a line chart and a per-month detail
 * list. The outer class only supplies the page fragment. The inner fragment builds its views, then
 * starts a background load on each resume for the year that begins at the inherited
 * midnightCurrentFirstDayOfYearCalendar. On success, updateData pushes the averages and the
 * monthly arrays into the chart and the detail list. The fetched data lives in mYearlyWeightData,
 * which the load task writes and updateData reads, and onPause cancels the running load through
 * mLoadDataTask.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingYearly_Weight;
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

public class YearlyRecordContentWeight extends YearlyCalendarViewPagerBase {

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {

        private static final String LOG_TAG = YearlyRecordContentWeight.class.getSimpleName();
        /**
         * The last load started by loadDataAndUpdateView, kept so onPause can cancel it; null
         * until the first resume.
         */
        private TaskWork mLoadDataTask = null;
        /**
         * Result of the latest fetch; it is cleared at the start of each load and read only by
         * updateData.
         */
        DbDataToUI_HandwritingYearly_Weight mYearlyWeightData;

        TextView weightValueView;

        NormalLineChart mWeightChart;
        LinearLayout mDetailContainer;

        /**
         * Detail panel built in SetDetailView; updateData writes into its views and item list, so
         * it has to exist before any data arrives.
         */
        RecordDetailBase mDetailBase;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_weight_yearly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {

            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep));
        }

        @Override
        public void setStatusView(View rootView) {
            weightValueView = (TextView) rootView.findViewById(R.id.TextView_WeightValue);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {

            SetDetailView(rootView);

            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);

            // Tapping the record detail row scrolls the outer ScrollView to its bottom; the scroll
            // is posted to the view's queue rather than run inside the click handler.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // Reloads on every resume, so coming back to the page refreshes the chart and the
            // list.
            super.onResume();

            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();

            // This only flags the task; a load that is already past its first isCancelled check
            // still runs its query, and if that succeeds onPostExecute still calls updateData.
            try {
                if (mLoadDataTask != null) {
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Runs from onPostExecute after a successful fetch and does nothing when the data is null.
         * Any exception is logged, and steps that ran before the failing one stay applied.
         */
        private void updateData() {
            try {
                if (mYearlyWeightData != null) {

                    float[] arrNewYearlyWeight;

                    double AvgWeightValue = mYearlyWeightData.getWeightAvg();
                    mYearlyWeightData.getBodyFatAvg();
                    mYearlyWeightData.getBmiAvg();

                    weightValueView.setText(String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue)));

                    DbDataInfo_Weight[] arrYearlyData = mYearlyWeightData.getArray();

                    // One chart slot per entry of the fetched array, in the same order, so index i
                    // in both arrays refers to the same month.
                    arrNewYearlyWeight = new float[arrYearlyData.length];

                    for (int i = 0; i < arrYearlyData.length; i++) {

                        // A month with no weight is marked with Float.MIN_VALUE in the chart data.
                        if (arrYearlyData[i].Weight != 0) {
                            arrNewYearlyWeight[i] = (float) arrYearlyData[i].Weight;
                        } else {
                            // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not a
                            // negative number; the detail loop below finds empty months by exact
                            // equality with it.
                            arrNewYearlyWeight[i] = Float.MIN_VALUE;
                        }
                    }

                    // Twelve month labels with a blank label at each end, fourteen entries in all,
                    // whatever the number of data slots.
                    String[] timeStrings = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", ""};

                    mWeightChart.setData(arrNewYearlyWeight);
                    mWeightChart.setTimeStrings(timeStrings);

                    mWeightChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<>();
                    for (int i = 0; i < arrYearlyData.length; i++) {

                        // Pads the month to two characters, e.g. 3 becomes " 3" and 11 stays "11".
                        String Date = String.format("%2d", arrYearlyData[i].Month);
                        float weight = arrNewYearlyWeight[i];
                        if (weight != Float.MIN_VALUE) {
                            // Two decimals in the default locale, e.g. 68.456 shows as 68.46;
                            // empty months show a plain "0" instead.
                            mDetailData.add(new RecordData.DetailData(String.format("%.02f", arrNewYearlyWeight[i]), Date));
                        } else {
                            mDetailData.add(new RecordData.DetailData("0", Date));
                        }
                    }

                    mDetailBase.mTitleText.setText(strCurrentYear);
                    mDetailBase.mAvgValue.setText(String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue)));

                    // Clearing first keeps exactly one RecordData for the year in the list, so
                    // repeated resumes do not stack copies.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_weight, strCurrentYear, mDetailData));
                    // The list was changed in place, so the adapter redraws only after this
                    // notification.
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        /**
         * Creates the chart in code and appends it to LinearLayout_defaultChart at full width with
         * wrapped height; the weight bar color pair sets its area shading.
         */
        private void SetChartView(View rootView) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            mWeightChart = new NormalLineChart(rootView.getContext());
            mWeightChart.setLayoutParams(params);
            mWeightChart.setAreaShaderColor(CommonPaint.getWeightBarColor0(), CommonPaint.getWeightBarColor1());

            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mWeightChart);
        }

        /**
         * Replaces the contents of diary_detail_container with a new RecordDetailBase that holds
         * one empty entry for the current year, and shows "--" for each value until data loads. It
         * writes weightValueView, so setStatusView must already have run. If the fragment has no
         * activity, it returns before mDetailBase is created.
         */
        private void SetDetailView(View rootView) {

            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }

            // Removing old children first keeps a single detail panel even when the views are
            // built again.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            mItemList.add(new RecordData(R.drawable.ico_24_weight, strCurrentYear, mDetailData));

            Context context = getActivity();

            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
                return;
            }

            mDetailBase = new RecordDetailBase(context, mItemList);
            // The abnormal row and abnormal average are hidden, leaving one average in kilograms.
            mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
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

        /**
         * Builds a one-shot task that fetches the year and hands the outcome to onPostExecute,
         * stores it in mLoadDataTask, and submits it to the shared task manager. When the
         * inherited mContext is null, it returns without loading.
         */
        private void loadDataAndUpdateView() {
            try {
                if (mContext == null) {
                    LogHelper.e(LOG_TAG, " context is null");
                    return;
                }

                NormalWork loadDataTask = new NormalWork(mContext) {
                    @Override
                    public Object doInBackground() {
                        try {
                            if (isCancelled()) {
                                return false;
                            }

                            // Clearing first means a fetch that throws leaves null instead of the
                            // previous year's data.
                            mYearlyWeightData = null;
                            // The year is keyed by the millisecond time of midnight on its first
                            // day.
                            mYearlyWeightData = DataCenter.getInstance().getHandwritingYearlyWeight(ContentClass.this.mContext, midnightCurrentFirstDayOfYearCalendar.getTimeInMillis());
                            if (mYearlyWeightData != null) {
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

                        // The result is true only when data was fetched. False covers
                        // cancellation, a null result and an exception, and a cancelled task shows
                        // no failure toast.
                        if (result.equals(true)) {
                            updateData();
                        } else {
                            if (!isCancelled()) {
                                Toast.makeText(ContentClass.this.mContext, ContentClass.this.getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };

                mLoadDataTask = loadDataTask;
                MultipleTaskManager.getInstance().execute(loadDataTask);
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
