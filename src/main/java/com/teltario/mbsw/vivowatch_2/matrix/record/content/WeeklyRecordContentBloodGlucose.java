/*
 * Supplies the weekly blood-glucose page for the calendar pager: each page is a ContentClass
 * fragment that fills RecordContentBase's layout hooks with a bar chart, an average readout and a
 * detail list. On resume it starts a background task that asks DataCenter for the week's
 * handwritten glucose records, keyed by the inherited midnightCurrentFirstDayOfWeekCalendar; on
 * pause the task is cancelled. A finished task is applied only if it is still the one in
 * mLoadDataTask. updateData then pushes the values into the chart, the average text and the detail
 * adapter.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodGlucose;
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

public class WeeklyRecordContentBloodGlucose extends WeeklyCalendarViewPagerBase {
    private static final String LOG_TAG = WeeklyRecordContentBloodGlucose.class.getSimpleName();

    /**
     * Each call returns a new ContentClass, so pages keep separate data and tasks.
     */
    @Override
    public AbundantPagerFragment setViewPagerFragment() {
        ContentClass frag = new ContentClass();
        return frag;
    }

    public static class ContentClass extends RecordContentBase {

        /**
         * Most recently started load; used to cancel it in onPause and to ignore results from
         * older tasks.
         */
        private TaskWork mLoadDataTask = null;

        RecordDetailBase mDetailBase;
        NormalBarChart mBGChart;
        LinearLayout mDetailContainer;
        TextView glucoseValueView;

        /**
         * Last loaded week; while it is null, updateData changes nothing.
         */
        DbDataToUI_HandwritingWeekly_BloodGlucose mWeeklyBgData;

        @Override
        public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.record_blood_glucose_weekly, container, false);
        }

        @Override
        public void setDefaultView(View rootView) {
            LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);

            // Same background as the detail panel built in SetDetailView.
            mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_exercise));
        }

        @Override
        public void setStatusView(View rootView) {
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
            //scroll to bottom
            mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted so the scroll runs after pending layout, then scrolls to the end of
                    // the content.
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

            // Reloads on every resume, so coming back to the page refreshes the week's data.
            loadDataAndUpdateView();

        }

        @Override
        public void onPause() {
            super.onPause();

            try {
                if (mLoadDataTask != null) {
                    // A cancelled task returns false if it has not yet queried, and onPostExecute
                    // then shows no failure toast.
                    mLoadDataTask.setCancelled();
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[onPause] ex: " + e.toString());
            }
        }

        private void updateData() {
            try {
                if(mWeeklyBgData!=null) {
                    // The average is truncated, not rounded: 123.8 is shown as "123".
                    double AvgBgValue = mWeeklyBgData.getBloodGlucoseAvg();
                    glucoseValueView.setText(String.valueOf((int)AvgBgValue));

                    DbDataInfo_WeeklyBloodGlucose[] arrWeeklyData = mWeeklyBgData.getArray();
                    float[] arrNewWeeklyBloodGlucose = new float[arrWeeklyData.length];

                    // Copies each day's reading into the chart's float array; zero readings stay
                    // 0.
                    for( int i = 0; i < arrWeeklyData.length; i++ ) {
                        if( arrWeeklyData[i].BloodGlucose != 0 ) {
                            arrNewWeeklyBloodGlucose[i] = arrWeeklyData[i].BloodGlucose;
                        }
                        else {
                            arrNewWeeklyBloodGlucose[i] = 0;
                        }
                    }

                    // getWeekTimeStrings comes from RecordContentBase; invalidate makes the chart
                    // redraw with the new data.
                    String[] timeStrings = getWeekTimeStrings();
                    mBGChart.setData(arrNewWeeklyBloodGlucose);
                    mBGChart.setTimeStrings(timeStrings);
                    mBGChart.invalidate();

                    //Update detail UI
                    List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
                    // Always builds seven rows; an array shorter than that throws, and the catch
                    // below logs it, leaving the detail list as it was.
                    for (int i = 0; i < 7; i++) {
                        // %2d pads with spaces, so month 3 and day 5 give " 3/ 5".
                        String Date = String.format("%2d/%2d", arrWeeklyData[i].Month, arrWeeklyData[i].Day);
                        // A non-zero reading is printed with String.valueOf(float), e.g. 105.0 as
                        // "105.0"; a zero reading as "0".
                        if (arrNewWeeklyBloodGlucose[i] != 0)
                            mDetailData.add(new RecordData.DetailData(String.valueOf(arrNewWeeklyBloodGlucose[i]), Date, R.color.white));
                        else
                            mDetailData.add(new RecordData.DetailData("0", Date, R.color.white));
                    }

                    // Clears the "Hyper 2 / Hypo 0" placeholder set in SetDetailView.
                    mDetailBase.mAvgAbnormalValue.setText("");
                    mDetailBase.mTitleText.setText(strCurrentWeek);
                    mDetailBase.mAvgValue.setText(String.valueOf((int) AvgBgValue));

                    // The list is replaced by a single entry for the current week, and the adapter
                    // is told to redraw.
                    mDetailBase.mItemList.clear();
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_glucose, strCurrentWeek, mDetailData));
                    mDetailBase.mRecordAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
            }
        }


        private void SetChartView(View rootView) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Built in code, full width with wrapped height, using the blood-glucose gradient from
            // CommonPaint, and appended to the layout's chart container.
            mBGChart = new NormalBarChart(rootView.getContext());
            mBGChart.setLayoutParams(params);
            mBGChart.setBarShaderColor(CommonPaint.getBloodGlucoseBarColor0(), CommonPaint.getBloodGlucoseBarColor1());

            LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);
            mChartContainer.addView(mBGChart);

        }

        private void SetDetailView(View rootView) {
            mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
            if (null == mDetailContainer) {
                LogHelper.e(LOG_TAG, "[reload] Container not found.");
            }
            // Removes any earlier detail view, so repeated calls leave only one.
            mDetailContainer.removeAllViews();

            List<RecordData> mItemList = new ArrayList<RecordData>();
            List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();

            // Starts with a single blood-glucose entry and no day rows; updateData fills in the
            // rows later.
            mItemList.add(new RecordData(R.drawable.ico_24_glucose, getString(R.string.toolbar_title_blood_glucose), mDetailData));

            Context context = getContext();
            // The detail panel is only built when there is a context; otherwise mDetailBase stays
            // null.
            if (context != null) {
                mDetailBase = new RecordDetailBase(context, mItemList);
                mDetailBase.mAbnormalLinearLayout.setVisibility(View.GONE);

                mDetailBase.mMainLinearLayout.setBackground(getResources()
                        .getDrawable(R.drawable.bg_exercise));

                // Placeholder texts, shown until the first load completes.
                mDetailBase.mTitleText.setText("--");
                mDetailBase.mAvgAbnormalValue.setText("Hyper 2 / Hypo 0");

                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_glucose);
                mDetailBase.mAvgItemTitle.setText(R.string.toolbar_title_blood_glucose);
                mDetailBase.mAvgValue.setText("--/--");
                mDetailBase.mAvgUnit.setText(R.string.record_unit_glucose);

                mDetailContainer.addView(mDetailBase);
            }
        }

        private void loadDataAndUpdateView() {
            try {
                if (mContext != null) {
                    // The result is held in the task's own field and copied to mWeeklyBgData only
                    // in onPostExecute, after the current-task check.
                    NormalWork loadDataTask = new NormalWork(mContext) {
                        private DbDataToUI_HandwritingWeekly_BloodGlucose mResultData = null;

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public Object doInBackground() {
                            try {
                                // A task cancelled before this point skips the database query.
                                if (isCancelled()) {
                                    return false;
                                }
                                // Loads the week that starts at the inherited
                                // midnightCurrentFirstDayOfWeekCalendar; a null result counts as
                                // failure.
                                mResultData = DataCenter.getInstance().getHandwritingWeeklyBloodGlucose(mContext,
                                        midnightCurrentFirstDayOfWeekCalendar.getTimeInMillis());
                                if (mResultData!=null)
                                    return true;
                            } catch (Exception e) {
                                LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);

                            // false covers cancellation, a null result and an exception alike;
                            // only an uncancelled failure shows the load-failed toast.
                            if (result.equals(true)) {
                                // Only the most recent task's result is shown.
                                if (mLoadDataTask == this) {
                                    mWeeklyBgData = mResultData;
                                    updateData();
                                }
                            } else if (!isCancelled()) {
                                Toast.makeText(mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    // Stored before execution, so both the check in onPostExecute and the cancel
                    // in onPause see this task.
                    mLoadDataTask = loadDataTask;
                    MultipleTaskManager.getInstance().execute(loadDataTask);
                }
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
            }

        }


    }
}
