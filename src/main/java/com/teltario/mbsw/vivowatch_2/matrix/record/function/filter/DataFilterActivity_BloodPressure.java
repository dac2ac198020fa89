/*
 * Shows blood pressure readings for the date range and time-of-day range passed in the launching
 * intent. loadDbDataTask copies the intent extras into the inherited range fields and runs a
 * NormalWork through MultipleTaskManager that queries DataCenter in the background. A non-null
 * result is kept in mFilterBP, and onPostExecute then calls updateContentView. That method builds
 * one row per day, marks each reading red or white by the RecordParameter checks, and counts them
 * for the header. onPause cancels the task, and onResume starts a new one only if a cancel
 * happened and no result had arrived.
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
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData.DetailData;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterToUI_HandwritingBloodPressure.BpData;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The class of Blood Pressure data Filter
 * 
 */
public class DataFilterActivity_BloodPressure extends DataFilterActivity_Base {
	private final static String LOG_TAG = DataFilterActivity_BloodPressure.class.getSimpleName();	

	/**
	 * Last task started; kept so onPause can cancel it.
	 */
	private TaskWork mLoadDataTask = null;
	/**
	 * Set by onPause so onResume knows a reload may be needed.
	 */
	private boolean mLoadCancelled = false;
	DataFilterToUI_HandwritingBloodPressure mFilterBP;

	public DataFilterActivity_BloodPressure() {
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
			if (mFilterBP == null) {
				loadDbDataTask();
			}
		}
	}

	@Override
	protected void setToolbarBtn(ImageView toolbarBtn, ImageView toolbarBtn2, TextView toolbarTittle) {
		toolbarTittle.setText(getString(R.string.toolbar_title_blood_pressure));
		toolbarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DataFilterActivity_BloodPressure.this, HandwritingBloodPressure.class);
				startActivity(intent);
				// Closing here means that going back from the entry screen does not return to this
				// list.
				finish();
			}
		});
		toolbarBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataFilterDialog mFilter = new DataFilterDialog(DataFilterActivity_BloodPressure.this, DataFilterActivity_Base.FILTER_CATEGORY_BP);
				mFilter.showFilterDialog();

				finish();

			}
		});
	}

	@Override
	protected void loadDbDataTask() {
		try {
			Bundle bundle = getIntent().getExtras();
			DataCategory = bundle.getString("key_intent_category");
			long mselectDateFrom = bundle.getLong("key_intent_selectDateFrom");
			long mselectDateTo = bundle.getLong("key_intent_selectDateTo");
			// The time-of-day bounds read as 0 when absent, and unlike the dates they are not part
			// of the check below.
			long mselectTimeFrom = bundle.getLong("key_intent_selectTimeFrom");
			long mselectTimeTo = bundle.getLong("key_intent_selectTimeTo");
			// With an empty category or either date at 0, no task is started and the placeholders
			// from InitialDetailView stay on screen.
			if (DataCategory.equals("") || mselectDateFrom == 0 || mselectDateTo == 0) {

			} else {
				LongRangeDateFrom = mselectDateFrom;
				LongRangeDateTo = mselectDateTo;
				LongRangeTimeFrom = mselectTimeFrom;
				LongRangeTimeTo = mselectTimeTo;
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
							mFilterBP = DataCenter.getInstance().getFilter_HandwritingBloodPressure(DataFilterActivity_BloodPressure.this, LongRangeDateFrom, LongRangeDateTo,
									LongRangeTimeFrom, LongRangeTimeTo);
							if ((mFilterBP != null))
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
								Toast.makeText(DataFilterActivity_BloodPressure.this, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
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
		if (mFilterBP != null) {
			LinkedHashMap<String, LinkedHashMap<String, BpData>> AllDataListMap = mFilterBP.getAllDataMap();
			double AvgSystolicValue = mFilterBP.getAllSystolicValueAvg();
			double AvgDiastolicValue = mFilterBP.getAllDiastolicValueAvg();

			mFilterBP.getAllPulseValueAvg();
			// HyperCount counts readings that fail either check and HypoCount counts the rest, so
			// the two always add up to the number of readings shown.
			int HyperCount = 0;
			int HypoCount = 0;

			Iterator<Entry<String, LinkedHashMap<String, BpData>>> MapListData = AllDataListMap.entrySet().iterator();
			while (MapListData.hasNext()) {
				Map.Entry<String, LinkedHashMap<String, BpData>> mOneDayDataMap = MapListData.next();

				List<DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
				Iterator<Entry<String, BpData>> mOneDayBpData = mOneDayDataMap.getValue().entrySet().iterator();
				while (mOneDayBpData.hasNext()) {
					Map.Entry<String, BpData> mBpdata = mOneDayBpData.next();
					// Systolic is checked with TYPE_SYSTOLIC and diastolic with TYPE_DIASTOLIC. Either one being
					// abnormal marks the whole reading.
					if (RecordParameter.isAbnormal(mBpdata.getValue().systolicValue, RecordParameter.TYPE_SYSTOLIC)
							|| RecordParameter.isAbnormal(mBpdata.getValue().diastolicValue, RecordParameter.TYPE_DIASTOLIC)) {
						// Flagged readings are red and the others white, both written as
						// systolic/diastolic with each part cut to an int; for example, 141.6 and
						// 92.2 give "141/92".
						mDetailData.add(new RecordData.DetailData(String.valueOf((int) mBpdata.getValue().systolicValue) + "/"
								+ String.valueOf((int) mBpdata.getValue().diastolicValue), mBpdata.getKey(), R.color.red));
						HyperCount++;
					} else {
						mDetailData.add(new RecordData.DetailData(String.valueOf((int) mBpdata.getValue().systolicValue) + "/"
								+ String.valueOf((int) mBpdata.getValue().diastolicValue), mBpdata.getKey(), R.color.white));
						HypoCount++;
					}
				}
				mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, mOneDayDataMap.getKey(), mDetailData));
			}
			// Title follows the form "yyyy/MM/dd~yyyy/MM/dd  HH:mm~HH:mm", with the time bounds
			// formatted from the same millisecond values.
			mDetailBase.mTitleText.setText(mDateFormat.format(LongRangeDateFrom) + "~" + mDateFormat.format(LongRangeDateTo) + "  "
					+ mTimeFormat.format(LongRangeTimeFrom) + "~" + mTimeFormat.format(LongRangeTimeTo));

			// detail_abnormal receives the normal count first and the flagged count second, both
			// as strings; 5 readings with 2 flagged give "3" then "2".
			mDetailBase.mAvgAbnormalValue.setText(String.format(getString(R.string.detail_abnormal), HypoCount + "", HyperCount + ""));

			// Averages are truncated, not rounded: 121.7 and 79.4 show as 121/79.
			mDetailBase.mAvgValue.setText((int) AvgSystolicValue + "/" + (int) AvgDiastolicValue);

			// The adapter is told about the new rows only after the header fields are set.
			mDetailBase.mRecordAdapter.notifyDataSetChanged();
		}
	}
}
