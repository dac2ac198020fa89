/*
 * Shows handwritten pulse readings for a date and time window that arrives in the launching
 * intent, grouped by day, with abnormal readings in red. loadDbDataTask reads the window from the
 * intent extras and runs a DataCenter query on a background NormalWork. The result is stored in
 * mFilterBP, and updateContentView turns it into one RecordData row per outer entry plus an
 * average and abnormal-count summary. onPause cancels an unfinished load, and onResume restarts it
 * only when nothing was stored, so a null mFilterBP also means "not loaded yet".
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataFilterActivity_HeartRate extends DataFilterActivity_Base {
    private static final String LOG_TAG = DataFilterActivity_HeartRate.class.getSimpleName();

    /**
     * Written from the worker thread and read by onResume and updateContentView; it stays null
     * until a query returns a non-null result.
     */
    DataFilterToUI_HandwritingBloodPressure mFilterBP;
    /**
     * Kept so onPause can cancel the load still in flight; it is assigned just before the task is
     * handed to MultipleTaskManager.
     */
    private TaskWork mLoadDataTask = null;
    /**
     * True only between an onPause that cancelled a task and the next onResume, which clears it.
     */
    private boolean mLoadCancelled = false;

    public DataFilterActivity_HeartRate() {
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The flag is set even when the task had already finished; onResume then sees a
            // non-null mFilterBP and skips the reload.
            if (mLoadDataTask != null) {
                mLoadDataTask.setCancelled();
                mLoadCancelled = true;
            }
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoadCancelled) {
            mLoadCancelled = false;
            // A cancelled task may already have stored its result, so a reload happens only when
            // nothing was stored.
            if (mFilterBP == null) {
                loadDbDataTask();
            }
        }
    }

    @Override
    protected void setToolbarBtn(ImageView toolbarBtn, ImageView toolbarBtn2, TextView toolbarTittle) {
        toolbarTittle.setText(getString(R.string.toolbar_title_heart_rate));
        // Pulse values here come from blood-pressure records, so the add button opens the
        // handwritten blood-pressure screen and this activity finishes instead of staying
        // underneath.
        toolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DataFilterActivity_HeartRate.this , HandwritingBloodPressure.class);
                startActivity(intent);
                DataFilterActivity_HeartRate.this.finish();
            }
        });
        toolbarBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the filter dialog for the heart-rate category, with this activity as its
                // context, and then finishes this screen.
                DataFilterDialog mFilter = new DataFilterDialog(DataFilterActivity_HeartRate.this , "filter_category_heart_rate");
                mFilter.showFilterDialog();
                DataFilterActivity_HeartRate.this.finish();
            }
        });
    }

    @Override
    protected void loadDbDataTask() {
        try {
            // With no extras bundle or no category these reads throw; the outer catch logs it and
            // no task starts. A missing long extra reads as 0.
            Bundle bundle = getIntent().getExtras();
            DataCategory = bundle.getString("key_intent_category");
            final long selectDateFrom = bundle.getLong("key_intent_selectDateFrom");
            final long selectDateTo = bundle.getLong("key_intent_selectDateTo");
            final long selectTimeFrom = bundle.getLong("key_intent_selectTimeFrom");
            final long selectTimeTo = bundle.getLong("key_intent_selectTimeTo");
            // Both dates must be non-zero and the category non-empty; the time bounds are passed
            // on even when they are 0.
            if (!DataCategory.equals("") && (selectDateFrom != 0) && (selectDateTo != 0)) {
                //set time to UI component
                LongRangeDateFrom = selectDateFrom;
                LongRangeDateTo = selectDateTo;
                LongRangeTimeFrom = selectTimeFrom;
                LongRangeTimeTo = selectTimeTo;

                NormalWork dataFilterTask = new NormalWork(this) {
                    @Override
                    public Object doInBackground() {
                        try {
                            // Checked once before the query, so a cancel that arrives during the
                            // DataCenter call is not seen here.
                            if (isCancelled() == true) {
                                return false;
                            }

                            // A null return leaves the field null and falls through to return
                            // false.
                            mFilterBP = DataCenter.getInstance().getFilter_HandwritingBloodPressure(DataFilterActivity_HeartRate.this, LongRangeDateFrom, LongRangeDateTo , LongRangeTimeFrom , LongRangeTimeTo);
                            if (mFilterBP != null) {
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
                        // result is the Boolean returned by doInBackground, so equals(true)
                        // compares it with the autoboxed value.
                        if (result.equals(true)) {
                            updateContentView();
                        } else {
                            // No toast for a load cancelled by onPause; onResume reloads in that
                            // case.
                            if (!isCancelled()) {
                                Toast.makeText(DataFilterActivity_HeartRate.this, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                mLoadDataTask = dataFilterTask;
                MultipleTaskManager.getInstance().execute(dataFilterTask);
            }
        } catch (Exception e) {
            LogHelper.e(LOG_TAG, "[loadDbData]" + e.toString());
        }
    }

    @Override
    protected void updateContentView() {
        // Cleared first so a repeat call rebuilds the list instead of appending duplicates; if
        // mFilterBP is null the list stays empty and the summary views keep their old text.
        mDetailBase.mItemList.clear();
        double AvgPulseValue = 0;
        int HypoCount = 0;
        int HyperCount = 0;
        if (mFilterBP != null) {
            LinkedHashMap<String, LinkedHashMap<String, DataFilterToUI_HandwritingBloodPressure.BpData>> AllDataListMap = mFilterBP.getAllDataMap();
            mFilterBP.getAllSystolicValueAvg();
            mFilterBP.getAllDiastolicValueAvg();
            AvgPulseValue = mFilterBP.getAllPulseValueAvg();

            // Each outer entry becomes one row titled by its key; each inner entry becomes one
            // detail line labelled by the inner key, in LinkedHashMap insertion order.
            for (Map.Entry<String, LinkedHashMap<String, DataFilterToUI_HandwritingBloodPressure.BpData>> mOneDayDataMap : AllDataListMap.entrySet()) {
                List<RecordData.DetailData> mDetailData = new ArrayList<>();

                for (Map.Entry<String, DataFilterToUI_HandwritingBloodPressure.BpData> mBpdata : mOneDayDataMap.getValue().entrySet()) {
                    // Flagged readings are red and counted in HyperCount, all others are white and
                    // counted in HypoCount, so the two counts add up to the number of readings.
                    // The value is truncated, so 72.9 is shown as "72".
                    if (RecordParameter.isAbnormal(mBpdata.getValue().pulseValue, RecordParameter.TYPE_HEART_RATE)) {
                        mDetailData.add(new RecordData.DetailData((String.valueOf((int) mBpdata.getValue().pulseValue)), mBpdata.getKey(), R.color.red));
                        HyperCount++;
                    } else {
                        mDetailData.add(new RecordData.DetailData((String.valueOf((int) mBpdata.getValue().pulseValue)), mBpdata.getKey(), R.color.white));
                        HypoCount++;
                    }
                }
                mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_heartrate, mOneDayDataMap.getKey(), mDetailData));
            }

            mDetailBase.mAvgItemTitle.setText(getString(R.string.toolbar_title_heart_rate));
            mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_heartrate);
            mDetailBase.mAvgUnit.setText(R.string.record_unit_bpm);
            // The title is the date range followed by the time range, formatted with mDateFormat
            // and mTimeFormat.
            mDetailBase.mTitleText.setText(mDateFormat.format(LongRangeDateFrom)
                    + "~" + mDateFormat.format(LongRangeDateTo) + "  " + mTimeFormat.format(LongRangeTimeFrom) + "~" + mTimeFormat.format(LongRangeTimeTo));
            // The counts are passed as strings to the detail_abnormal format, HypoCount first and
            // HyperCount second.
            mDetailBase.mAvgAbnormalValue.setText(String.format(getString(R.string.detail_abnormal), HypoCount + "", HyperCount + ""));
            // The average is shown unrounded through String.valueOf, while each reading is
            // truncated to an int.
            mDetailBase.mAvgValue.setText(String.valueOf(AvgPulseValue));
            mDetailBase.mRecordAdapter.notifyDataSetChanged();
        }
    }
}
