/*
 * Shows one day's handwritten blood glucose records as a page of the daily pager; the outer class
 * only hands the pager a new ContentClass for each page. Each ContentClass inflates its layout and
 * adds a line chart and a detail panel with "--" placeholders. On every resume it starts a task
 * that queries DataCenter for the day in midnightCurrentDayCalendar. When the query returns data,
 * updateData fills the average value, the chart and the detail list from that single result held
 * in mBloodGlucose. When the page pauses, the pending task is cancelled.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.ChartData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyRecordContentBloodGlucose extends DailyCalendarViewPagerBase {

    private static final String LOG_TAG = DailyRecordContentBloodGlucose.class.getSimpleName();

    public DailyRecordContentBloodGlucose() {
    }


    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a fresh page built with no arguments; the page reads its day from
        // midnightCurrentDayCalendar.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {
        TextView glucoseValueView;
        NormalLineChart mBgChart;
        double[] arrBgValue;
        final double IGNORE_VALUE = 0;
        LinearLayout mDetailContainer;
        RecordDetailBase mDetailBase;

        /**
         * The latest load task, kept so onPause can cancel it; each onResume replaces it.
         */
        private TaskWork mLoadDataTask = null;
        /**
         * Result of the most recent query, cleared and refilled by the load task and read by
         * updateData.
         */
        DbDataToUI_Handwriting_BloodGlucose mBloodGlucose;


        public ContentClass() {
        }

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_blood_glucose_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {

            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_exercise));
        }

        @Override
        public void setStatusView(View rootView) {
            // glucoseValueView must be found here before setDetailView runs, because SetDetailView
            // writes "--" into it.
            glucoseValueView = (TextView) rootView.findViewById(R.id.TextView_GlucoseValue);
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

            // Tapping the detail block scrolls the page down to y = 1000. post runs the scroll
            // after pending layout work, and ScrollView limits the offset to its content height.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0, 1000);
                        }
                    });
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so the page shows records entered while it was away.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                if (mLoadDataTask != null) {
                    // Cancels the pending load. A task cancelled before it reaches the query skips
                    // it, and a cancelled task never shows the failure toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        private void updateData() {
            try {
                if (mBloodGlucose != null) {
                    // The average is shown truncated, not rounded: 123.8 becomes "123".
                    double mAvgBloodGlucose = mBloodGlucose.getOneDayAvgBloodGlucose();
                    ArrayList<Double> mOneDayValueList = mBloodGlucose.getOneDayValueList();
                    LinkedHashMap<String, DbDataToUI_Handwriting_BloodGlucose.BgData> mOneDayDataMap = mBloodGlucose.getOneDayDataMap();

                    glucoseValueView.setText(String.valueOf((int) mAvgBloodGlucose));

                    // The array is sized from the value list but filled from the data map, so both
                    // must hold the same number of entries; points follow the map's insertion
                    // order.
                    ChartData[] arrCharData = new ChartData[mOneDayValueList.size()];
                    int count = 0;
                    for (Map.Entry<String, DbDataToUI_Handwriting_BloodGlucose.BgData> mBgdata : mOneDayDataMap.entrySet()) {
                        float value = (float) mBgdata.getValue().value;
                        ChartData data = new ChartData(value, mBgdata.getValue().recordTime);
                        arrCharData[count++] = data;
                    }

                    // Five axis labels, with blanks at both ends of the day.
                    String[] timeStrings = {"", "6 am", "12 pm", "6 pm", ""};
                    mBgChart.setData(arrCharData);
                    mBgChart.setTimeStrings(timeStrings);
                    mBgChart.invalidate();

                    List<RecordData.DetailData> mDetailData = new ArrayList<>();
                    // One detail row per record: the value truncated to an int, the map key as the
                    // second text, and white colour.
                    for (Map.Entry<String, DbDataToUI_Handwriting_BloodGlucose.BgData> mBgdata : mOneDayDataMap.entrySet()) {
                        mDetailData.add(new RecordData.DetailData(String.valueOf((int) mBgdata.getValue().value), mBgdata.getKey(), R.color.white));
                    }

                    mDetailBase.mAvgAbnormalValue.setText("");
                    mDetailBase.mAvgValue.setText(String.valueOf((int) mAvgBloodGlucose));
                    // The list is cleared first, so a reload replaces the single day group instead
                    // of adding another.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_glucose, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }

                // Runs even when no data was loaded, so the title still shows the current day.
                mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));
            } catch (Exception e) {
                // Any failure while filling the views is logged and leaves the earlier content on
                // screen.
                Log.e(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            // The chart is created in code and added to the container at full width, wrapping its
            // height.
            mBgChart = new NormalLineChart(rootView.getContext());
            mBgChart.setLayoutParams(params);
            mBgChart.setAreaShaderColor(CommonPaint.getBloodGlucoseAreaColor0(), CommonPaint.getBloodGlucoseAreaColor1());
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mBgChart);
        }

        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if(mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Clearing the container keeps a repeated call from stacking a second detail panel.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            // Starts with one empty group titled with the current day; updateData replaces it.
            mItemList.add(new RecordData(R.drawable.ico_24_glucose, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));

            // Without an activity the panel is not built and mDetailBase keeps its earlier value.
            Context context = getActivity();
            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
                return;
            }

            mDetailBase = new RecordDetailBase(context,mItemList);
            // The abnormal-value section is hidden on this page.
            mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
            // Placeholders stay until data loads.
            glucoseValueView.setText("--");
            
            mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_exercise));
            mDetailBase.mTitleText.setText("--");
            mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_glucose);
            mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_blood_glucose);
            mDetailBase.mAvgValue.setText("--");
            mDetailBase.mAvgUnit.setText(R.string.record_unit_glucose);

            mDetailContainer.addView(mDetailBase);
        }

        private void loadDataAndUpdateView() {
            try {
                if (mContext != null) {
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                // A task cancelled before it starts skips the query and returns
                                // false, which onPostExecute handles without a toast.
                                if (isCancelled()) {
                                    return false;
                                }
                                // Cleared first, so a failed query leaves null rather than the
                                // data of an earlier day.
                                mBloodGlucose = null;
                                mBloodGlucose = DataCenter.getInstance().getHandwritingDailyBloodGlucose(ContentClass.this.mContext, midnightCurrentDayCalendar.getTimeInMillis());
                                if (mBloodGlucose != null) {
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
                            // The result is a boxed Boolean, so equals(true) picks the success
                            // path; false on a task that was not cancelled means no data or an
                            // error, and a toast is shown.
                            if (result.equals(true)) {
                                updateData();
                            } else if (!isCancelled()) {
                                Toast.makeText(ContentClass.this.mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // Stored before execution so that onPause can cancel it.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
