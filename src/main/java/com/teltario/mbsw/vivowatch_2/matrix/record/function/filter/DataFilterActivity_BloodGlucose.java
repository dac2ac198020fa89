/*
 * Shows blood glucose readings for the date range and period passed in the launching intent.
 * loadDbDataTask copies the intent extras into the inherited range fields and runs a NormalWork
 * through MultipleTaskManager that queries DataCenter in the background. A non-null result is kept
 * in mFilterBG, and onPostExecute then calls updateContentView, which turns the per-day maps into
 * RecordData rows plus an average. onPause cancels the task, and onResume starts a new one only if
 * a cancel happened and no result had arrived.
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
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodGlucose;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData.DetailData;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodGlucose.BgData;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The class of Blood glucose data Filter
 * 
 */
public class DataFilterActivity_BloodGlucose extends DataFilterActivity_Base {
	private final static String LOG_TAG = DataFilterActivity_BloodGlucose.class.getSimpleName();	
	
	/**
	 * Last task started; kept so onPause can cancel it.
	 */
	private TaskWork mLoadDataTask = null;
	/**
	 * Set by onPause so onResume knows a reload may be needed.
	 */
	private boolean mLoadCancelled = false;
	DataFilterToUI_HandwritingBloodGlucose mFilterBG;

	public DataFilterActivity_BloodGlucose() {
		super();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause once a task exists, so the flag is set even when the task has
		// already finished.
		try {
			if (null != mLoadDataTask) {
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
			// A result that arrived before the pause is kept, so only a load that never delivered
			// data is repeated.
			if (mFilterBG == null) {
				loadDbDataTask();
			}
		}
	}

	@Override
	protected void setToolbarBtn(ImageView toolbarBtn, ImageView toolbarBtn2, TextView toolbarTittle) {
		toolbarTittle.setText(getString(R.string.toolbar_title_blood_glucose));
		toolbarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DataFilterActivity_BloodGlucose.this, HandwritingBloodGlucose.class);
				startActivity(intent);
				// Closing here means that going back from the entry screen does not return to this
				// list.
				finish();
			}
		});
		toolbarBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataFilterDialog mFilter = new DataFilterDialog(DataFilterActivity_BloodGlucose.this, DataFilterActivity_Base.FILTER_CATEGORY_BG);
				mFilter.showFilterDialog();

				finish();

			}
		});
	}

	@Override
	protected void loadDbDataTask() {
		try {
			Bundle bundle = getIntent().getExtras();
			// Bundle.getLong yields 0 for a missing key, so an absent date and an explicit 0 are
			// treated alike by the check below.
			DataCategory = bundle.getString("key_intent_category");
			long mselectDateFrom = bundle.getLong("key_intent_selectDateFrom");
			long mselectDateTo = bundle.getLong("key_intent_selectDateTo");
			String mdataperiod = bundle.getString("key_intent_period");
			// With an empty category or either date at 0, no task is started and the placeholders
			// from InitialDetailView stay on screen.
			if (DataCategory.equals("") || mselectDateFrom == 0 || mselectDateTo == 0) {

			} else {
				LongRangeDateFrom = mselectDateFrom;
				LongRangeDateTo = mselectDateTo;
				StringRangePeriod = mdataperiod;
				NormalWork DataFilterTask = new NormalWork(this) {

					@Override
					public Object doInBackground() {
						try {
							// A task cancelled before it begins returns false; onPostExecute then
							// skips the failure toast because isCancelled is still true.
							if (isCancelled()) {

								return false;
							}
							// Writes the shared field on the background thread; onResume and
							// updateContentView read it on the main thread.
							mFilterBG = DataCenter.getInstance().getFilter_HandwritingBloodGlucose(DataFilterActivity_BloodGlucose.this, LongRangeDateFrom, LongRangeDateTo,
									StringRangePeriod);
							if ((mFilterBG != null))
								return true;
							else
								return false;
						} catch (Exception e) {
							LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
							return false;
						}
					}

					@Override
					public void onPostExecute(Object result) {
						super.onPostExecute(result);
						// result is the boxed Boolean returned by doInBackground, so equals(true)
						// compares it with Boolean.TRUE.
						if (result.equals(true)) {
							updateContentView();
						} else {
							if (!isCancelled()) {
								Toast.makeText(DataFilterActivity_BloodGlucose.this, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
							}
						}
					}
				};
				mLoadDataTask = DataFilterTask;

				MultipleTaskManager.getInstance().execute(DataFilterTask);
			}
		} catch (Exception e) {
			LogHelper.e(LOG_TAG, "[loadDbData]" + e.toString());
		}
	}

	@Override
	protected void updateContentView() {
		// Removes the placeholder row first; the list is then refilled with one RecordData per day
		// key, in the map's iteration order.
		mDetailBase.mItemList.clear();
		double mAvgBloodGlucose = 0;
		try {
			if (mFilterBG != null) {
				mAvgBloodGlucose = mFilterBG.getAllAvgBloodGlucose();

				Iterator<Entry<String, LinkedHashMap<String, BgData>>> mIterator = mFilterBG.getAllDataMap().entrySet().iterator();
				while (mIterator.hasNext()) {
					Map.Entry<String, LinkedHashMap<String, BgData>> mOneDayDataMap = mIterator.next();

					List<DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
					Iterator<Entry<String, BgData>> mOneDayBgData = mOneDayDataMap.getValue().entrySet().iterator();
					while (mOneDayBgData.hasNext()) {
						Map.Entry<String, BgData> mBgdata = mOneDayBgData.next();
						// Each reading is cut to an int, so 98.6 shows as "98". The inner map key
						// becomes the detail's second field, and every glucose reading is white,
						// with no abnormal check.
						mDetailData.add(new RecordData.DetailData(String.valueOf((int) mBgdata.getValue().value), mBgdata.getKey(), R.color.white));

					}
					mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_glucose, mOneDayDataMap.getKey(), mDetailData));
				}
				mDetailBase.mAvgItemTitle.setText(getString(R.string.toolbar_title_blood_glucose));
				mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_24_glucose);
				mDetailBase.mAvgUnit.setText(R.string.record_unit_glucose);
				mDetailBase.mAvgAbnormalValue.setText("");

				// Truncated, not rounded: an average of 105.8 shows as 105.
				mDetailBase.mAvgValue.setText(String.valueOf((int) mAvgBloodGlucose));
				// Title follows the form "yyyy/MM/dd~yyyy/MM/dd - label", where the period string
				// is parsed as an int and mapped to its label by RecordParameter; a period that is
				// not a number throws and is only logged.
				mDetailBase.mTitleText.setText(mDateFormat.format(LongRangeDateFrom) + "~" + mDateFormat.format(LongRangeDateTo) + " - "
						+ RecordParameter.getChoiceItemString(this, Integer.valueOf(StringRangePeriod)));
				// The adapter is told about the new rows only after all header fields are set.
				mDetailBase.mRecordAdapter.notifyDataSetChanged();

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
		}
	}
}
