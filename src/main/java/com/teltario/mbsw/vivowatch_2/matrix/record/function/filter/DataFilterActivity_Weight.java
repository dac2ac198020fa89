/*
 * Shows handwritten weight records for a date range that arrives in the launching intent, one row
 * per day with every reading in white. loadDbDataTask reads the range from the intent extras and
 * runs a DataCenter query on a background NormalWork, storing the result in mFilterWeight. On
 * success, updateContentView rebuilds the list and the rounded average from that result. onPause
 * cancels a pending load, and onResume reloads only after such a cancel and only when no result
 * was stored.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeight;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataFilterActivity_Weight extends DataFilterActivity_Base {
    private static final String LOG_TAG = DataFilterActivity_Weight.class.getSimpleName();

    /**
     * Set from the worker thread; it stays null until a query returns a non-null result, and
     * onResume uses that to decide whether to reload.
     */
    DataFilterToUI_HandwritingWeight mFilterWeight;
    /**
     * Held so onPause can cancel the running load; it is assigned just before execution starts.
     */
    private TaskWork mLoadDataTask = null;
    /**
     * Set in onPause when a task existed and cleared on the next onResume.
     */
    private boolean mLoadCancelled = false;

    public DataFilterActivity_Weight() {
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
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
            // A cancelled task may already have stored its result, so the query is repeated only
            // when the field is still null.
            if (mFilterWeight == null) {
                loadDbDataTask();
            }
        }
    }

    @Override
    protected void setToolbarBtn(ImageView toolbarBtn, ImageView toolbarBtn2, TextView toolbarTittle) {
        toolbarTittle.setText(getString(R.string.toolbar_title_weight));
        toolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens the handwritten weight screen and finishes this activity instead of
                // leaving it underneath.
                intent.setClass(DataFilterActivity_Weight.this , HandwritingWeight.class);
                startActivity(intent);
                DataFilterActivity_Weight.this.finish();
            }
        });
        toolbarBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the filter dialog for the weight category and finishes this screen while
                // the dialog is shown.
                DataFilterDialog mFilter = new DataFilterDialog(DataFilterActivity_Weight.this , "filter_category_weight");
                mFilter.showFilterDialog();
                DataFilterActivity_Weight.this.finish();
            }
        });
    }

    @Override
    protected void loadDbDataTask() {
        try {
            // Only the date range is read; there are no time bounds here, so the title shows dates
            // only. With no extras bundle or no category the reads throw, the catch logs it and no
            // task starts.
            Bundle bundle = getIntent().getExtras();
            DataCategory = bundle.getString("key_intent_category");
            final long selectDateFrom = bundle.getLong("key_intent_selectDateFrom");
            final long selectDateTo = bundle.getLong("key_intent_selectDateTo");
            // Both dates must be non-zero and the category non-empty, otherwise no task is
            // started.
            if (!DataCategory.equals("") && (selectDateFrom != 0) && (selectDateTo != 0)) {
                //set time to UI component
                LongRangeDateFrom = selectDateFrom;
                LongRangeDateTo = selectDateTo;

                NormalWork dataFilterTask = new NormalWork(this) {
                    @Override
                    public Object doInBackground() {
                        try {
                            // Checked once before the query, so a cancel that arrives during the
                            // DataCenter call is not seen here.
                            if (isCancelled() == true) {
                                return false;
                            }

                            // A null return leaves the field null, so the method falls through to
                            // return false.
                            mFilterWeight = DataCenter.getInstance().getFilter_HandwritingWeight(DataFilterActivity_Weight.this, LongRangeDateFrom, LongRangeDateTo);
                            if (mFilterWeight != null) {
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
                        // equals(true) compares the Boolean returned by doInBackground; the
                        // failure toast is skipped for a load cancelled by onPause, which onResume
                        // reloads.
                        if (result.equals(true)) {
                            updateContentView();
                        } else {
                            if (!isCancelled()) {
                                Toast.makeText(DataFilterActivity_Weight.this, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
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
        // Cleared before the null check, so a null result leaves an empty list while the summary
        // views keep their previous text.
        mDetailBase.mItemList.clear();
        try {
            if (mFilterWeight != null) {
                // This average is the only one displayed; it is rounded with
                // CommonFunction.DoubleScaleRoundHalfUp before it is shown.
                double AvgWeightValue = mFilterWeight.getAllWeightValueAvg();
                mFilterWeight.getAllBodyFatValueAvg();
                mFilterWeight.getAllBmiValueAvg();
                LinkedHashMap<String, LinkedHashMap<String, DataFilterToUI_HandwritingWeight.WeightData>> AllDataListMap = mFilterWeight.getAllDataMap();
                // Each outer entry becomes one row titled by its key, in LinkedHashMap insertion
                // order.
                for (Map.Entry<String, LinkedHashMap<String, DataFilterToUI_HandwritingWeight.WeightData>> mOneDayDataMap : AllDataListMap.entrySet()) {
                    List<RecordData.DetailData> mDetailData = new ArrayList<>();

                    for (Map.Entry<String, DataFilterToUI_HandwritingWeight.WeightData> mWughtData : mOneDayDataMap.getValue().entrySet()) {
                        // Each reading is truncated to an int, so 68.7 is shown as "68", and is
                        // labelled by its inner key; weight has no abnormal check, so every line
                        // is white.
                        mDetailData.add(new RecordData.DetailData((String.valueOf((int) mWughtData.getValue().weightValue)), mWughtData.getKey(), R.color.white));
                    }
                    mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_weight, mOneDayDataMap.getKey(), mDetailData));
                }
                mDetailBase.mAvgItemTitle.setText(getString(R.string.toolbar_title_weight));
                mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_weight);
                mDetailBase.mAvgUnit.setText(R.string.record_unit_kg);
                // Cleared because no abnormal readings are counted for weight.
                mDetailBase.mAvgAbnormalValue.setText("");
                mDetailBase.mAvgValue.setText(String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(AvgWeightValue)));

                mDetailBase.mTitleText.setText(mDateFormat.format(LongRangeDateFrom) + "~" + mDateFormat.format(LongRangeDateTo));
                mDetailBase.mRecordAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // An exception here skips notifyDataSetChanged, so the adapter is not told about rows
            // added before it.
            Log.e(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
        }
    }
}
