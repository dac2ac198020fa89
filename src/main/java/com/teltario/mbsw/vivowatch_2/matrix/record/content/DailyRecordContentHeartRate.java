/*
 * Shows one day's heart rate on a pager page: average heart rate and blood pressure as text, a
 * line chart of the day's heart-rate samples, and a detail list of timed readings. The outer class
 * only hands out ContentClass as the pager fragment. ContentClass builds its views in the
 * base-class setup hooks. On each resume it runs a NormalWork through MultipleTaskManager that
 * asks DataCenter for the paired watch's heart-rate and blood-pressure data for the day of
 * midnightCurrentDayCalendar. The background step stores both results in fields, then
 * onPostExecute either calls updateData to fill the views or shows a load-failure toast, and
 * onPause cancels the pending task.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyRecordContentHeartRate extends DailyCalendarViewPagerBase {
    private static final String LOG_TAG = DailyRecordContentHeartRate.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a new ContentClass; when the pager calls this is up to the base class.
        return new ContentClass();
    }

    public static class ContentClass extends RecordContentBase {

        /**
         * Written by the background task and read by updateData. Both this and mBloodPressure must
         * be non-null for the averages, chart and list to be updated.
         */
        DbDataToUI_HeartRate mHRData;
        DbDataToUI_BloodPressure mBloodPressure;
        /**
         * Marks a missing sample in the heart-rate array; gap filling treats exactly 0.0 as empty
         * and anything above it as a reading.
         */
        final double IGNORE_VALUE = 0.0;

        /**
         * Created by SetChartView from setStatusView, so updateData relies on setStatusView having
         * run. Despite its name it plots heart rate.
         */
        NormalLineChart mBPChart;

        SimpleDateFormat mDetailTitleFormat;
        LinearLayout mDetailContainer;
        TextView bloodPressureValueView;
        TextView heartRateView;
        RecordDetailBase mDetailBase;
        /**
         * Kept so onPause can cancel the latest load; every resume replaces it with a new task.
         */
        private TaskWork mLoadDataTask = null;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_heart_rate_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void serChartView(View rootView) {
            // These two views must be found before setDetailView runs, because SetDetailView
            // writes placeholder text into them.
            bloodPressureValueView = (TextView) rootView.findViewById(R.id.TextView_bloodPressureValue);
            heartRateView = (TextView) rootView.findViewById(R.id.TextView_HeartRateValue);
        }

        @Override
        public void setDetailView(View rootView) {
            SetDetailView(rootView);
            LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);
            // Tapping the detail section scrolls the whole page to its bottom.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollView.post(new Runnable() {
                        public void run() {
                            // The scroll is posted so it runs after the click returns and pending
                            // layout is done.
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });

        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so the page is refreshed each time it becomes active again.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cancelling sets a flag. doInBackground checks it only once, before its queries, and
            // onPostExecute uses it to suppress the failure toast.
            try {
                if (mLoadDataTask != null)
                    mLoadDataTask.setCancelled();
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Runs after a successful load and fills the averages, chart and detail list from the two
         * data fields. If either field is null, only the title is set. Any exception, for example
         * mDetailBase still null because SetDetailView had no context, is caught and logged, and
         * the views are left partly updated.
         */
        private void updateData() {
            try {
                if (mBloodPressure != null && mHRData != null) {
                    double AvgSystolicValue = mBloodPressure.getAvgSystolic();
                    double AvgDiastolicValue = mBloodPressure.getAvgDiastolic();
                    double AvgPulseValue = mHRData.getAvgHeartRate();
                    // The (int) casts truncate: a systolic of 118.7 and a diastolic of 76.2 show
                    // as "118/76".
                    bloodPressureValueView.setText(((int) AvgSystolicValue) + "/" + ((int) AvgDiastolicValue));
                    heartRateView.setText(String.valueOf((int) AvgPulseValue));
                    int[] arrHeartRate = mHRData.getArrayHeartRate();
                    if (arrHeartRate != null) {
                        // The int samples are copied into a float array, which is the type the
                        // chart takes.
                        float[] arrFloatHeartRate = new float[arrHeartRate.length];
                        for (int i = 0; i < arrFloatHeartRate.length; i++)
                            arrFloatHeartRate[i] = arrHeartRate[i];

                        // Fill single zero gaps with the average of their neighbours, up to the last non-zero value
                        try {
                            // Scanning back to the last non-zero sample keeps trailing zeros from
                            // being bridged. If every sample is zero the index stops at 0, and an
                            // empty array gives -1; in both cases the loop below does nothing.
                            int LastNonZeroValueIndex = arrFloatHeartRate.length - 1;
                            while (LastNonZeroValueIndex > 0 && IGNORE_VALUE == arrFloatHeartRate[LastNonZeroValueIndex])
                                LastNonZeroValueIndex--;

                            // Example: [70, 0, 80, 0, 0] gives a last index of 2. At i=1 the zero
                            // lies between 70 and 80 and becomes 75, giving [70, 75, 80, 0, 0]. A
                            // run like [70, 0, 0, 80] is left as it is, because each zero has a
                            // zero neighbour. Since i stays below the last index, i+1 never runs
                            // past the array.
                            for (int i = 1; i < LastNonZeroValueIndex; i++) {
                                if (IGNORE_VALUE == arrFloatHeartRate[i] && IGNORE_VALUE < arrFloatHeartRate[i - 1] && IGNORE_VALUE < arrFloatHeartRate[i + 1]) {
                                    arrFloatHeartRate[i] = (arrFloatHeartRate[i - 1] + arrFloatHeartRate[i + 1]) / 2.0f;
                                }
                            }
                        } catch (Exception ex) {
                            LogHelper.e(LOG_TAG, "[updateData] ex: " + ex.toString());
                        }
                        // The chart only gets new data when the array is non-null; otherwise it
                        // keeps what it had.
                        mBPChart.setData(arrFloatHeartRate);
                    }
                    // Five axis labels, with the two end ones blank.
                    mBPChart.setTimeStrings(new String[]{"", "6 am", "12 pm", "6 pm", ""});
                    mBPChart.invalidate();

//Item List
                    List<RecordData> mItemList = new ArrayList<>();
                    List<RecordData.DetailData> mDetailData = new ArrayList<>();

                    // A LinkedHashMap iterates in insertion order, so the detail rows keep the
                    // order the data adapter produced.
                    LinkedHashMap<String, Double> heartRateMap = mHRData.getMapTimeAndHeartRate();

                    if (heartRateMap != null) {
                        for (Map.Entry<String, Double> TimeAndSystolic : heartRateMap.entrySet()) {
                            // Each Double is unboxed and passed with scale 0. A null value would
                            // throw NullPointerException, which the outer catch logs, and the rest
                            // of the update would be skipped.
                            mDetailData.add(new RecordData.DetailData(TimeAndSystolic.getKey(), String.valueOf(CommonFunction.DoubleScaleRoundHalfUp((double) TimeAndSystolic.getValue(), 0))));
                        }
                    }
                    int avgHeartRate = ((int) mHRData.getAvgHeartRate());
                    // Clears the abnormal-count text that SetDetailView put there.
                    mDetailBase.mAvgAbnormalValue.setText("");
                    mDetailBase.mAvgValue.setText(avgHeartRate + "");
                    // The list is reset to a single entry for the day, so repeated loads do not
                    // pile up entries.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_heartrate, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }
                // The title is set after the data branch, so it shows the day even when the data
                // was null.
                mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));
            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        /**
         * The chart is built in code, full width and wrap-content height, given the heart-rate
         * area colours, and appended to LinearLayout_defaultChart.
         */
        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mBPChart = new NormalLineChart(rootView.getContext());
            mBPChart.setLayoutParams(params);
            mBPChart.setAreaShaderColor(CommonPaint.getHeartRateAreaColor0(), CommonPaint.getHeartRateAreaColor1());

            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mBPChart);
        }

        /**
         * Builds the detail panel with placeholder text. mDetailBase is created only when
         * getActivity() returns a context; otherwise it stays null and later uses of it in
         * updateData throw and are logged.
         */
        private void SetDetailView(View rootView) {
            // "MM/dd" formats a date such as March 5 as "03/05", using the default locale.
            mDetailTitleFormat = new SimpleDateFormat("MM/dd");
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Emptying the container first stops a recreated view from showing a second detail
            // panel.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            Context context = getActivity();

            if (context == null) {
                LogHelper.e(LOG_TAG, " context is null");
            } else {
                // Starts with one entry for the day whose detail list is empty until a load fills
                // it.
                mItemList.add(new RecordData(R.drawable.ico_24_heartrate, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));
                mDetailBase = new RecordDetailBase(context, mItemList);
                bloodPressureValueView.setText("--/--");
                heartRateView.setText("--");
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);
                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setText("Hyper 2 / Hypo 0");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_heartrate_white);
                mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_heart_rate);
                mDetailBase.mAvgValue.setText("--");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_bpm);
                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView() {
            try {
                if (mContext != null) {
                    // doInBackground returns Boolean true only when both queries come back
                    // non-null. An exception is logged and gives false.
                    mLoadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                if (isCancelled())
                                    return false;

                                // Both queries use the same watch serial number and the same
                                // midnight timestamp, so the heart rate and blood pressure shown
                                // belong to the same day.
                                mHRData = DataCenter.getInstance().getDayHeartRate(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
                                mBloodPressure = DataCenter.getInstance().getDayBloodPressure(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());
                                if (mBloodPressure != null && mHRData != null)
                                    return true;
                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // The result is the autoboxed Boolean from doInBackground, so
                            // equals(true) matches only a true result.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                // No failure toast after a cancel, so leaving the page does not
                                // report an error.
                                if (!isCancelled())
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    MultipleTaskManager.getInstance().execute(mLoadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }
    }
}
