/*
 * Shows one calendar day's HRV results in a pager page: a merged chart with background HRV as a
 * line and manual HRV as bars, plus a score, icon and suggestion for the latest reading. Both
 * charts are built once when setStatusView runs SetChartView, and serChartView caches the score,
 * suggestion and icon views. Each onResume starts a NormalWork task that fetches the day's data
 * into mHrvData. On success, onPostExecute calls updateData, which fills both charts, gives them a
 * common maximum, averages the positive scores and sets the header from the last reading. onPause
 * cancels the latest task.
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

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.ChartData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureMergeChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.component.DailyExerciseTopView;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyRecordContentHRV extends DailyCalendarViewPagerBase {
    private static final String LOG_TAG = DailyRecordContentHRV.class.getSimpleName();

    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        // Each call returns a new fragment with its own charts and load task.
        ContentClass mRecordHrvDailyBean = new ContentClass();
        return mRecordHrvDailyBean;
    }

    public static class ContentClass extends RecordContentBase {

        DailyExerciseTopView mNoDataTopView = null;
        /**
         * Filled by the load task's doInBackground and read in updateData; a fetch that returns
         * null sets it to null, while one that throws leaves the earlier value.
         */
        DbDataToUI_HRV mHrvData;
        /**
         * Bar chart for manual readings, with one slot per minute of the day; it and the line
         * chart below are created in SetChartView and reused for every load.
         */
        DailyBloodPressureBarChart mHrvManualBarChart;
        /**
         * Line chart for background readings; it is wrapped together with the bar chart in one
         * merge chart, and the time strings are set on this chart only.
         */
        NormalLineChart mHrvBackgroundLineChart;

        SimpleDateFormat mDetailTitleFormat;
        LinearLayout mDetailContainer;
        RecordDetailBase mDetailBase;

        TextView SuggestView;
        TextView ScoreValueView;
        ImageView mEmotionImage;


        final double IGNORE_VALUE = 0.0;

        /**
         * Holds only the latest load task; onPause cancels just this one.
         */
        private TaskWork mLoadDataTask = null;

        /**
         * 以下 API 是提供給 ViewPagerBase 在操作 View 的時候，會呼叫，
         * Derived class 在這裡才把 layout file inflate 然後回傳
         *
         * @param inflater and other parameters which pass right into onCreateView
         */
        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //return view
            return inflater.inflate(R.layout.record_hrv_daily, container, false);
        }

        /**
         * 設定頁面的顏色等 預設資料
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setDefaultView(View rootView) {

            //set backGround
            LinearLayout mMainLinearLayout = rootView.findViewById(R.id.LinearLayout_main);
            mMainLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.bg_daily));
        }

        /**
         * 設定頁面上上半部header 的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setStatusView(View rootView) {

            mNoDataTopView = rootView.findViewById(R.id.top_view);

            // The charts are created here, so this must run before any updateData, which writes
            // data into them.
            SetChartView(rootView);

        }

        /**
         * 設定頁面上圖表的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void serChartView(View rootView) {

            // setTopViewEmotion writes to these three views, so updateData needs this method to
            // have run first.
            ScoreValueView =  rootView.findViewById(R.id.TextView_ScoreValue);
            SuggestView = rootView.findViewById(R.id.suggest_text);
            mEmotionImage = rootView.findViewById(R.id.emotion_image);
        }

        /**
         * 設定頁面上下半部detail 的資訊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Override
        public void setDetailView(View rootView) {

            LinearLayout mLinearLayout_recordStep = rootView.findViewById(R.id.linearLayout_recordDetail);

            final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);

            // Tapping the detail block scrolls the page down; post defers the scroll until the
            // view's message queue runs it, after pending layout work.
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to a fixed vertical offset of 1000 pixels; ScrollView limits
                            // this to its content, so a shorter page stops at its bottom.
                            mScrollView.scrollTo(0, 1000);
                        }
                    });
                }
            });

        }

        @Override
        public void onResume() {
            super.onResume();
            // Nothing is cleared here, because the charts persist and each load passes new data to
            // them.
            loadDataAndUpdateView();
        }

        @Override
        public void onPause() {
            super.onPause();
            try {
                if (null != mLoadDataTask)
                    mLoadDataTask.setCancelled();
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
            }
        }

        /**
         * Requires mHrvData and the charts from SetChartView. The manual pass must come before the
         * background pass, because manualHrvCount takes a snapshot of the running count between
         * them. Any exception is logged and stops the rest of the update.
         */
        private void updateData() {
            try {

                if (mHrvData != null) {

                    mHrvData.getAvgHRV();
                    mHrvData.getAvgScore();

                    // Running sum and count of positive scores across both manual and background
                    // readings, used to compute avgHrv.
                    float arrSumData = 0f;
                    int iArrSumData = 0;

                    mHrvData.getHrvDataArrayNonZero();
                    DbDataInfo_HRV[] mBackgroundHrvArray = mHrvData.getBackgroundHrvDataArray();
                    DbDataInfo_HRV[] mManualHrvArray = mHrvData.getManualHrvDataArray();

                    if (mManualHrvArray != null) {
                        // One slot per minute of the day (24 × 60 = 1440). The loop walks the
                        // minutes in order, with count pointing at the next manual record. The
                        // records must therefore be sorted by time with at most one per minute: a
                        // record whose minute has already passed is never placed, and neither is
                        // any record after it. A record at 08:30 lands in slot 510.
                        float[] arrCharDataManualHrv = new float[1440];

                        int count = 0;
                        for (int i = 0; i < 1440; i++) {
                            // -1 once every manual record has been placed
                            int tempMin = count < mManualHrvArray.length ? LongTimeToMin(mManualHrvArray[count].TimeLong) : -1;

                            if (i == tempMin) {
                                arrCharDataManualHrv[i] = mManualHrvArray[count].Score;

                                count++;

                                if (0 < arrCharDataManualHrv[i]) {
                                    arrSumData += arrCharDataManualHrv[i];
                                    iArrSumData++;
                                }
                                continue;
                            }

                            // Minutes without a reading get Float.MIN_VALUE, the smallest positive
                            // float, not 0; they never enter the sum, which only the matching
                            // branch updates.
                            arrCharDataManualHrv[i] = Float.MIN_VALUE;
                        }
                        mHrvManualBarChart.setData(arrCharDataManualHrv);

                        float barMaxData = mHrvManualBarChart.getMaxData();
                        float lineMaxData = mHrvBackgroundLineChart.getMaxData();

                        // Both charts are scaled to the larger positive maximum so the bars and
                        // the line are comparable: a bar max of 80 and a line max of 95 set both
                        // to 95. Equal or non-positive maxima leave each chart unchanged.
                        if (0f < barMaxData && 0f < lineMaxData && barMaxData != lineMaxData) {
                            LogHelper.d(LOG_TAG, "[updateData] Reset MaxData.");
                            float newMaxData = Math.max(barMaxData, lineMaxData);
                            mHrvManualBarChart.setMaxData(newMaxData);
                            mHrvBackgroundLineChart.setMaxData(newMaxData);
                        }

                        mHrvManualBarChart.invalidate();
                    }

                    // count of non-zero manual values
                    int manualHrvCount = iArrSumData;

                    // manualHrvCount was taken before this pass, so it counts positive manual
                    // scores only; this pass adds positive background scores to the same sum and
                    // count.
                    if (mBackgroundHrvArray != null) {
                        ChartData arrCharDataBackgroundHrv[] = new ChartData[mBackgroundHrvArray.length];

                        int count = 0;
                        // Background readings keep their own timestamps instead of minute slots,
                        // so this array has exactly one entry per record.
                        for (DbDataInfo_HRV mHrv : mBackgroundHrvArray) {
                            ChartData HrvData = new ChartData(mHrv.Score, mHrv.TimeLong);
                            arrCharDataBackgroundHrv[count++] = HrvData;

                            if (0 < HrvData.getData()) {
                                arrSumData += HrvData.getData();
                                iArrSumData++;
                            }
                        }
                        mHrvBackgroundLineChart.setData(arrCharDataBackgroundHrv);

                        float barMaxData = mHrvManualBarChart.getMaxData();
                        float lineMaxData = mHrvBackgroundLineChart.getMaxData();

                        // Repeated after the line chart gets this load's data; the earlier check
                        // ran against whatever maximum the line chart held before, so this one
                        // sets the final shared scale.
                        if (0f < barMaxData && 0f < lineMaxData && barMaxData != lineMaxData) {
                            LogHelper.d(LOG_TAG, "[updateData] Reset MaxData.");
                            float newMaxData = Math.max(barMaxData, lineMaxData);
                            mHrvManualBarChart.setMaxData(newMaxData);
                            mHrvBackgroundLineChart.setMaxData(newMaxData);
                        }

                        mHrvBackgroundLineChart.invalidate();
                    }

                    // Mean of every positive manual and background score, or 0 when there are
                    // none: a manual 70 with background 80 and 90 gives 240 / 3 = 80.
                    float avgHrv = 0 == iArrSumData ? 0f : arrSumData / iArrSumData;
                    DbDataInfo_HRV data = mHrvData.getLastHRV();

                    // The header reflects the day's last reading from getLastHRV, not avgHrv.
                    // After it, value labels on the bars are turned on only when there are
                    // positive manual scores and no positive background scores, since
                    // manualHrvCount equals the total count only then.
                    setTopViewEmotion(data.Score);
                    // 判斷enableValueStrings
                    if (0 < avgHrv && 0 < manualHrvCount && manualHrvCount == iArrSumData)
                        mHrvManualBarChart.enableValueStrings(true);




                }

                mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));

            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }

        /**
         * Builds the bar and line charts and wraps them in one DailyBloodPressureMergeChart that
         * is added to the chart container. The bar chart is set to draw no background, time or
         * value strings, and the five time strings go to the line chart.
         */
        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // init bar chart
            mHrvManualBarChart = new DailyBloodPressureBarChart(rootView.getContext());
            mHrvManualBarChart.setLayoutParams(params);
            mHrvManualBarChart.setBarShaderColor(CommonPaint.getBloodPressureManualShortBarColor0(), CommonPaint.getBloodPressureManualShortBarColor1());
            mHrvManualBarChart.enableBackgroundView(false);
            mHrvManualBarChart.enableTimeStrings(false);
            mHrvManualBarChart.enableValueStrings(false);

            // init line chart
            mHrvBackgroundLineChart = new NormalLineChart(rootView.getContext());
            mHrvBackgroundLineChart.setLayoutParams(params);
            mHrvBackgroundLineChart.setAreaShaderColor(CommonPaint.getBloodPressureBackgroundLowAreaColor0(), CommonPaint.getBloodPressureBackgroundLowAreaColor1());
            mHrvBackgroundLineChart.setMaxValueStringIndex(5);

            // set chart merge view
            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);

            String[] timeStrings = {"", "6 am", "12 pm", "6 pm", ""};
            mHrvBackgroundLineChart.setTimeStrings(timeStrings);
            Context context = getActivity();
            // Without an attached activity the charts are still created but never added to the
            // layout, while updateData still writes data into them.
            if (context != null) {
                DailyBloodPressureMergeChart mBpContainer = new DailyBloodPressureMergeChart(context, mHrvBackgroundLineChart, mHrvManualBarChart);
                mChartContainer.addView(mBpContainer);
            }
        }

        /**
         * Picks the icon and suggestion text for a score and shows the score as a truncated
         * integer.
         */
        private void setTopViewEmotion(double score) {
            int drawableID = R.drawable.ico_hrv_level5;
            int suggestID = R.string.hrv_suggest_unknown;
            // Score bands: below 0 or in (0, 61) is level 1, [61, 71) is level 2, [71, 81) is
            // level 3, [81, 91) is level 4 and [91, 100] is level 5. A score of 0 keeps the
            // level-5 icon with the unknown suggestion.
            if (score < 0 || (0 < score && score < 61)) {
                drawableID = R.drawable.ico_hrv_level1;
                suggestID = R.string.hrv_suggest_20;
            } else if (61 <= score && score < 71) {
                drawableID = R.drawable.ico_hrv_level2;
                suggestID = R.string.hrv_suggest_40;
            } else if (71 <= score && score < 81) {
                drawableID = R.drawable.ico_hrv_level3;
                suggestID = R.string.hrv_suggest_60;
            } else if (81 <= score && score < 91) {
                drawableID = R.drawable.ico_hrv_level4;
                suggestID = R.string.hrv_suggest_80;
            } else if (91 <= score && score <= 100) {
                drawableID = R.drawable.ico_hrv_level5;
                suggestID = R.string.hrv_suggest_100;
            }
            mEmotionImage.setImageResource(drawableID);
            // The number shown is the truncated score, so 75.9 shows 75 with level 3. Any score
            // below 1, such as 0.5, shows "--" even though 0.5 falls in level 1.
            if ((int)score <= 0)
                ScoreValueView.setText("--");
            else
                ScoreValueView.setText(String.valueOf((int) score));
            SuggestView.setText(suggestID);
        }

        /**
         * 詳細資訊區塊
         *
         * @param rootView view 用於getView(findViewById) 的root view
         */
        @Deprecated
        private void SetDetailView(View rootView) {
            // Builds a placeholder detail block filled with "--" text; it also creates
            // mDetailTitleFormat and mDetailBase, which the title line in updateData reads.
            mDetailTitleFormat = new SimpleDateFormat("MM/dd");
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);

            if (mDetailContainer == null)
                LogHelper.e(LOG_TAG, "[reload] Container not found.");

            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<>();
            List<RecordData.DetailData> mDetailData = new ArrayList<>();

            Context context = getActivity();
            if (context != null) {
                mItemList.add(new RecordData(R.drawable.ico_24_heartrate, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));

                mDetailBase = new RecordDetailBase(context, mItemList);

                ScoreValueView.setText("--/--");
                SuggestView.setText("--");

                String noDataStr = "--";

                mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
                mDetailBase.mTitleText.setText(noDataStr);

                // Average
                mDetailBase.mAvgAbnormalValue.setText("Hyper 2 / Hypo 0");
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_heartrate_white);
                mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_heart_rate);
                mDetailBase.mAvgValue.setText(noDataStr);
                mDetailBase.mAvgUnit.setText(R.string.record_unit_bpm);

                mDetailContainer.addView(mDetailBase);
            }
        }

        /**
         * Follows the same load pattern as the exercise page: fetch in doInBackground, draw in
         * onPostExecute.
         */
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
                                // A task cancelled before fetching returns false, and the
                                // cancelled state then suppresses the failure toast.
                                if (isCancelled())
                                    return false;

                                // Keyed by the paired watch's serial number and the millis of the
                                // page day's midnight.
                                mHrvData = DataCenter.getInstance().getDayHRV(mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(), midnightCurrentDayCalendar.getTimeInMillis());

                                if (mHrvData != null) {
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
                            // Unlike the failure branch, a successful result is drawn even when
                            // the task was cancelled after fetching.
                            if (result.equals(true)) {
                                updateData();
                            } else {
                                if (!isCancelled())
                                    Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }
        }

        /**
         * Converts millis to the minute of the day in the default time zone, which serves as the
         * bar-chart slot index; 14:05 gives 60 × 14 + 5 = 845.
         */
        private int LongTimeToMin(long time) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.clear();
            mCalendar.setTimeInMillis(time);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int min = mCalendar.get(Calendar.MINUTE);

            return 60 * hour + min;
        }
    }
}
