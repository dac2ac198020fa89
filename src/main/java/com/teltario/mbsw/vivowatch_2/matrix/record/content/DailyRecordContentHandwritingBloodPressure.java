/*
 * Shows one day of handwritten blood-pressure readings as a pager of day pages. Each page's
 * ContentClass builds its status, chart and detail views once. Each time the page resumes it
 * fetches that day's data on a background task. When the task finishes, updateData fills the
 * status line and a minute-by-minute bar chart. It also lists every reading, counts those flagged
 * abnormal and shows the averages. Pausing the page marks the last started load task as cancelled.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureMergeChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calendar-based pager of day pages for handwritten blood pressure, with ContentClass supplying
 * the page content.
 */
public class DailyRecordContentHandwritingBloodPressure extends DailyCalendarViewPagerBase{
    private static final String LOG_TAG = DailyRecordContentHandwritingBloodPressure.class.getSimpleName();

    public DailyRecordContentHandwritingBloodPressure() {
        super();
    }

    /**
     * Each page is a new ContentClass; the day it shows comes from midnightCurrentDayCalendar.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        return new ContentClass();
    }

    /**
     * Page fragment that builds its views once and then refills them from mBloodPressure after
     * each load.
     */
    public static class ContentClass extends RecordContentBase
    {
        public ContentClass() {/*Empty*/}

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is not attached to the container here; attachToRoot is false, so the
            // caller adds the returned view.
            return inflater.inflate(R.layout.record_handwrting_blood_pressure_daily, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
        }

        @Override
        public void setStatusView(View rootView) {
            // These two views must be assigned before setDetailView runs, because SetDetailView
            // writes placeholder text into them.
            pressureValueView = (TextView)rootView.findViewById(R.id.TextView_PressureValue);
            heartRateView = (TextView)rootView.findViewById(R.id.TextView_heartRateValue);
        }

        @Override
        public void serChartView(View rootView) {
            SetChartView(rootView);
        }

        @Override
        public void setDetailView(View rootView) {
            // The detail widget is added first so that the record-detail layout looked up below
            // already exists in the page.
            SetDetailView(rootView);

            LinearLayout mLinearLayout_recordStep = (LinearLayout)rootView.findViewById(R.id.linearLayout_recordDetail);
            final ScrollView mScrollView = (ScrollView)rootView.findViewById(R.id.MainScrollView);
            // Tapping the record detail area scrolls the main scroll view to its bottom.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Posted so the scroll runs after the pending layout pass. It scrolls to the
                    // end of the content.
                    mScrollView.post(new Runnable()

                    {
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
            // Reloading on every resume refreshes the page whenever it becomes visible again.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Only the most recently started task is kept in mLoadDataTask, so only that task is
            // marked cancelled.
            try {
                if (mLoadDataTask != null) {
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Runs from onPostExecute after a successful load. If mBloodPressure is null, only the
         * title is refreshed. Any exception is logged and the rest of the update is skipped.
         */
        private void updateData() {
            try {
                if (mBloodPressure != null) {

                    //status bar
                    double systolicAvg = mBloodPressure.getOneDaySystolicValueAvg();
                    double diastolicAvg = mBloodPressure.getOneDayDiastolicValueAvg();
                    double heartRateAvg = mBloodPressure.getOneDayPulseValueAvg();

                    // The averages are truncated, not rounded, by the int casts: 121.7/79.9 shows
                    // as 121/79.
                    pressureValueView.setText(((int)systolicAvg)+"/"+((int)diastolicAvg));
                    heartRateView.setText(String.valueOf((int)heartRateAvg));

                    //Chart
                    DbDataInfo_BloodPressure[] mManualBpArray = mBloodPressure.getOneDayBpInfoArray();
                    if (mManualBpArray != null) {

                        // There is one slot per minute of the day, since 24 × 60 = 1440.
                        float[] arrCharDataManualSystolic = new float[1440];
                        float[] arrCharDataManualDiastolic = new float[1440];
                        // A single pass walks the minutes while count walks the readings. A
                        // reading is placed only when its minute of day equals i, and then count
                        // advances. For example, readings at 08:30 and 20:15 land in slots 510 and
                        // 1215. This pairing relies on the array being in ascending time order.
                        for (int i = 0, count = 0, maxCount = mManualBpArray.length; i < arrCharDataManualSystolic.length; ++i) {

                            int tempMin = -1;
                            // Once every reading is used, tempMin stays -1, so no later minute can
                            // match.
                            if (count < maxCount) {
                                tempMin = LongTimeToMin(mManualBpArray[count].TimeLong);
                            }

                            if (i == tempMin) {
                                arrCharDataManualSystolic[i] = mManualBpArray[count].Systolic;
                                arrCharDataManualDiastolic[i] = mManualBpArray[count].Diastolic;
                                ++count;
                            } else {
                                // Minutes without a reading hold Float.MIN_VALUE, the smallest
                                // positive float, rather than zero.
                                arrCharDataManualSystolic[i] = Float.MIN_VALUE;
                                arrCharDataManualDiastolic[i] = Float.MIN_VALUE;
                            }

                        }

                        mBpManualBarChart.setData(arrCharDataManualDiastolic, arrCharDataManualSystolic);
                        final float barMaxData = mBpManualBarChart.getMaxData();
                        final float lineMaxData = mBpBackgroundLineChart.getMaxData();

                        // update MaxData
                        if (0.0 < barMaxData &&
                                0.0 < lineMaxData &&
                                barMaxData != lineMaxData) {

                            LogHelper.d(LOG_TAG, "[updateData] Reset MaxData.");
                            final float newMaxData = Math.max(barMaxData, lineMaxData);
                            mBpManualBarChart.setMaxData(newMaxData);
                            mBpBackgroundLineChart.setMaxData(newMaxData);
                        }

                        // Only the bar chart is redrawn here; the background line chart gets its
                        // new maximum but no invalidate call.
                        mBpManualBarChart.invalidate();
                    }

                    List<RecordData.DetailData> mDetailData = new ArrayList<>();
                    // HyperCount counts the listed readings that are abnormal. The normal count is
                    // the list size minus it; with 5 listed and 2 abnormal, the string gets "3"
                    // and "2" in that order.
                    int HyperCount = 0;
                    //ListView
                    if (mManualBpArray != null) {
                        for (DbDataInfo_BloodPressure mBp : mManualBpArray) {
                            // A reading with a zero systolic, diastolic or heart-rate value is
                            // left out of the list and out of both counts.
                            if (mBp.Systolic != 0 && mBp.Diastolic != 0 && mBp.HeartRate != 0 ) {
                                // A reading is abnormal when either pressure is, as judged by
                                // isAbnormal; abnormal rows are drawn red and the others white.
                                if(isAbnormal(mBp.Systolic,RecordParameter.TYPE_SYSTOLIC) || isAbnormal(mBp.Diastolic,RecordParameter.TYPE_DIASTOLIC)){
                                    mDetailData.add(new RecordData.DetailData((String.valueOf(mBp.Systolic)+ "/" + String.valueOf(mBp.Diastolic)),getStringKeyTime(mBp.TimeLong),R.color.red));
                                    HyperCount++;
                                }else {
                                    mDetailData.add(new RecordData.DetailData((String.valueOf(mBp.Systolic)+ "/" + String.valueOf(mBp.Diastolic)),getStringKeyTime(mBp.TimeLong),R.color.white));
                                }
                            }
                        }
                    }

                    //normal and abnormal counts
                    mDetailBase.mAvgAbnormalValue.setText(String.format(getString(R.string.detail_abnormal),""+(mDetailData.size()-HyperCount),HyperCount+"")) ;

                    //AVG Value and list
                    mDetailBase.mAvgValue.setText(((int)systolicAvg)+"/"+((int)diastolicAvg));
                    // The list is cleared and rebuilt as a single day group before the adapter is
                    // notified, so repeated loads do not pile up entries.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure,mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()),mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();

                }
                // The title is set even when no data was loaded.
                mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));

            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        /**
         * Builds the two overlaid charts. The bar chart draws the readings with value labels, and
         * the line chart draws the shaded background areas and the time labels.
         */
        private void SetChartView(View rootView){

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //bloodPressure
            mBpManualBarChart = new DailyBloodPressureBarChart(rootView.getContext());
            mBpManualBarChart.setLayoutParams(params);
            mBpManualBarChart.setBarShaderColor(
                    CommonPaint.getHandwriting_BloodPressureManualShortBarColor0(),
                    CommonPaint.getHandwriting_BloodPressureManualShortBarColor1(),
                    CommonPaint.getHandwriting_BloodPressureManualLongBarColor0(),
                    CommonPaint.getHandwriting_BloodPressureManualLongBarColor1());
            // The bar chart draws neither a background nor time labels, because the line chart
            // beneath it supplies both.
            mBpManualBarChart.enableBackgroundView(false);
            mBpManualBarChart.enableTimeStrings(false);
            mBpManualBarChart.enableValueStrings(true);

            mBpBackgroundLineChart = new NormalLineChart(rootView.getContext());
            mBpBackgroundLineChart.setLayoutParams(params);
            mBpBackgroundLineChart.setAreaShaderColor(
                    CommonPaint.getHandwriting_BloodPressureBackgroundLowAreaColor0(),
                    CommonPaint.getHandwriting_BloodPressureBackgroundLowAreaColor1(),
                    CommonPaint.getHandwriting_BloodPressureBackgroundHighAreaColor0(),
                    CommonPaint.getHandwriting_BloodPressureBackgroundHighAreaColor1());


            // -- time char
            LinearLayout mChartContainer = (LinearLayout)rootView.findViewById(R.id.LinearLayout_defaultChart);
            // Create Time strings for X axis
            final String timeStrings[] = {"", "6 am", "12 pm", "6 pm", ""};
            // Five labels mark the x axis, with blank strings at both ends.
            mBpBackgroundLineChart.setTimeStrings(timeStrings);

            // Without an activity the merge chart is not built, though both charts still exist for
            // updateData to fill.
            final Context context = getActivity();
            if (context == null) {
                LogHelper.e(LOG_TAG," context is null");
            } else {
                final DailyBloodPressureMergeChart mBpContainer = new DailyBloodPressureMergeChart(
                        context,
                        mBpBackgroundLineChart,
                        mBpManualBarChart);

                mChartContainer.addView(mBpContainer);
            }

        }

        /**
         * Replaces the contents of the detail container with one RecordDetailBase, seeded with an
         * empty day group and "--" placeholders until data loads.
         */
        private void SetDetailView(View rootView){
            mDetailContainer = (LinearLayout)rootView.findViewById(R.id.diary_detail_container);
            if (mDetailContainer == null) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();
            // The starting list has one group with the current day's title and no rows. updateData
            // later clears and rebuilds this list.
            mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure,mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()),mDetailData));

            final Context context = getActivity();
            if (context == null) {
                LogHelper.e(LOG_TAG," context is null");
            } else {
                mDetailBase = new RecordDetailBase(context, mItemList);

                pressureValueView.setText("--/--");
                heartRateView.setText("--");

                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_bloodpressure_white);
                mDetailBase.mAvgValue.setText("--/--");
                mDetailBase.mAvgItemTitle.setText(R.string.hand_bp_title);
                mDetailBase.mAvgUnit.setText(R.string.hand_bp_unit_mmhg);
                mDetailContainer.addView(mDetailBase);
            }

        }

        /**
         * Starts a background fetch for the day at midnightCurrentDayCalendar through
         * MultipleTaskManager. On success updateData runs; otherwise a toast is shown unless the
         * task was cancelled.
         */
        private void loadDataAndUpdateView()
        {
            try {
                if (mContext == null) {
                    LogHelper.e(LOG_TAG," context is null");
                } else {
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                // A task cancelled before it starts returns false without touching
                                // mBloodPressure.
                                if (isCancelled()) {
                                    return false;
                                }

                                // Clearing first means a failed fetch leaves no data from an
                                // earlier day behind.
                                mBloodPressure = null;
                                mBloodPressure = DataCenter.getInstance().
                                        getHandwritingDailyBloodPressure(
                                                ContentClass.this.mContext,
                                                midnightCurrentDayCalendar.getTimeInMillis());

                                if (mBloodPressure != null) {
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
                            // The result is a boxed Boolean, so equals(true) compares it with
                            // Boolean.TRUE.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                if (!isCancelled()) {
                                    Toast.makeText(ContentClass.this.mContext, getString(R.string.load_data_fail),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    // Kept so that onPause can cancel this load.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }

            }catch (Exception e){
                LogHelper.e(LOG_TAG,"[loadDataAndUpdateView] error ="+e.toString());
            }

        }

        /**
         * Converts a timestamp to minutes since local midnight in the default time zone. For
         * example, 14:05 gives 14 × 60 + 5 = 845, an index into the 1440-slot chart arrays.
         */
        private int LongTimeToMin(long time){
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.clear();
            mCalendar.setTimeInMillis(time);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int min = mCalendar.get(Calendar.MINUTE);
            int minuteOfDay=hour*60+min;

            return minuteOfDay;
        }

        /**
         * Formats a timestamp as a 24-hour "HH:mm" string in the default time zone, such as
         * "08:30". It returns an empty string if formatting throws.
         */
        private String getStringKeyTime(long time){
            String timeString = "";
            try {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.clear();
                mCalendar.setTimeInMillis(time);
                // A Long passed to format is read as epoch milliseconds.
                SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                timeString = mTimeFormat.format(mCalendar.getTimeInMillis());
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[getStringKeyTime] error= " + e.toString());
            }
            return timeString;
        }

        /**
         * Reduces a timestamp to its hour and minute by formatting it as "HH:mm" and parsing it
         * back. The parsed date falls on 1 January 1970 in the default time zone, so in UTC 14:05
         * gives 845 × 60000 = 50,700,000 ms. It returns 0 on failure.
         */
        private long getLongByString(long time){
            long mHourMinTime = 0;
            try {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.clear();
                mCalendar.setTimeInMillis(time);
                SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                String timeString = mTimeFormat.format(mCalendar.getTimeInMillis());
                Date mHourMinDate = mTimeFormat.parse(timeString);
                mHourMinTime = mHourMinDate.getTime();
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[getStringKeyTime] error= " + e.toString());
            }
            return mHourMinTime;
        }

        ImageView mReportImageView = null;
        /**
         * Written by the background task and read by updateData after the task finishes.
         */
        DbDataToUI_Handwriting_BloodPressure mBloodPressure;

        TextView pressureValueView;
        TextView heartRateView;

        NormalLineChart mBpBackgroundLineChart;
        DailyBloodPressureBarChart mBpManualBarChart;

        LinearLayout mDetailContainer;

        RecordDetailBase mDetailBase;

        final double IGNORE_VALUE =0.0;

        /**
         * The latest load task, set just before it is handed to MultipleTaskManager.
         */
        private TaskWork mLoadDataTask=null;
    }
}
