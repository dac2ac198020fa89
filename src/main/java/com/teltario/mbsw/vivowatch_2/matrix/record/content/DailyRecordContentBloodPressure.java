/*
 * Shows one day of blood pressure readings as a pager page: a background load fetches the day's
 * data, then the page fills in averages, two overlaid charts and a list of readings. The outer
 * class only hands out ContentClass pages, and ContentClass does the work. onResume starts the
 * load through loadDataAndUpdateView and keeps the task so that onPause can cancel it. On success,
 * updateData reads the shared mBloodPressure field and writes into the charts, text views and
 * mDetailBase, so the view set-up methods must have created all of these first.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.BloodPressureActivity;
import com.teltario.mbsw.vivowatch_2.matrix.ReportActivity;
import com.teltario.mbsw.vivowatch_2.matrix.UserActivity;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.ChartData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.CommonPaint;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureBarChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.DailyBloodPressureMergeChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.chart.NormalLineChart;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.matrix.report.ReportFragment_BloodPressure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyRecordContentBloodPressure extends DailyCalendarViewPagerBase
{
	private final static String LOG_TAG = DailyRecordContentBloodPressure.class.getSimpleName();

	/**
	 * Each call builds a fresh ContentClass, so every page has its own charts and its own load
	 * task.
	 */
	public AbundantPagerFragment setViewPagerFragment()
	{
		return new ContentClass();
	}

	/**
	 * Keeps per-page view references, and the last loaded day in mBloodPressure, which the
	 * background task writes and updateData reads on the UI thread.
	 */
	public static class ContentClass extends RecordContentBase
	{
		DailyBloodPressureBarChart mBpManualBarChart;
		NormalLineChart mBpBackgroundLineChart;
		DbDataToUI_BloodPressure mBloodPressure;
		LinearLayout mDetailContainer;
		RecordDetailBase mDetailBase;
		TextView pressureValueView;
		TextView heartRateView;
		ImageView mReportImageView = null;

		final double IGNORE_VALUE = 0.0;
		/**
		 * Holds the most recent load so that onPause can mark it cancelled; a new task replaces it
		 * on each resume.
		 */
		private TaskWork mLoadDataTask = null;

		@Override
		public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.record_blood_pressure_daily, container, false);
		}

		@Override
		public void setDefaultView(View rootView)
		{
			LinearLayout mMainLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_main);
			mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));

			try
			{
				// set report image
				final Context context = getActivity();
				if ( context == null )
				{
					LogHelper.e(LOG_TAG, " context is null");
				}
				else
				{
					// The cast assumes the host is a BloodPressureActivity; any other host throws,
					// and the catch below only logs it.
					mReportImageView = ((BloodPressureActivity) context).getReportImageView();
					mReportImageView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Intent intent = new Intent();
							// Adds one day to midnightCurrentDayCalendar, so the report gets the
							// instant at the end of the shown day rather than its start.
							intent.putExtra(ReportFragment_BloodPressure.KEY_CURRENT_TIME,
									midnightCurrentDayCalendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
							intent.setClass(context, ReportActivity.class);
							startActivity(intent);
						}
					});
				}
			}
			catch ( Exception e )
			{
				Log.e(LOG_TAG, "[getActivityImage] error =" + e.toString());
			}
		}

		@Override
		public void setStatusView(View rootView)
		{
			pressureValueView = (TextView) rootView.findViewById(R.id.TextView_PressureValue);
			heartRateView = (TextView) rootView.findViewById(R.id.TextView_heartRateValue);

		}

		@Override
		public void serChartView(View rootView)
		{
			SetChartView(rootView);
		}

		@Override
		public void setDetailView(View rootView)
		{
			// SetDetailView writes placeholder text into pressureValueView and heartRateView, so
			// setStatusView must already have run.
			SetDetailView(rootView);
			LinearLayout mLinearLayout_recordStep = (LinearLayout) rootView.findViewById(R.id.linearLayout_recordDetail);
			final ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.MainScrollView);
			mLinearLayout_recordStep.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Posted so the scroll runs after the next layout pass, when the content
					// height is known.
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
		public void onResume()
		{
			super.onResume();
			// The data reloads on every resume, so returning to the page shows current readings.
			loadDataAndUpdateView();
		}

		@Override
		public void onPause()
		{
			super.onPause();
			try
			{
				// cancel task
				if ( mLoadDataTask != null )
				{
					// Only flags the task. doInBackground checks the flag once before fetching,
					// and onPostExecute uses it to skip the failure toast.
					mLoadDataTask.setCancelled();
				}
			}
			catch ( Exception ex )
			{
				LogHelper.e(LOG_TAG, "[onPause] ex: " + ex.toString());
			}
		}

		private void updateData()
		{
			try
			{
				if ( mBloodPressure != null )
				{
					double systolicAvg = mBloodPressure.getAvgSystolic();
					double diastolicAvg = mBloodPressure.getAvgDiastolic();
					double heartRateAvg = mBloodPressure.getAvgHeartRate();
					//Blood pressure
					pressureValueView.setText((int) systolicAvg + "/" + (int) diastolicAvg);
					heartRateView.setText(String.valueOf((int) heartRateAvg));
					// Three views of the day are used: non-zero readings feed the detail list,
					// background readings feed the line chart, and manual readings feed the bar
					// chart.
					DbDataInfo_BloodPressure[] mBpArray = mBloodPressure.getBloodPressureDataArrayNonZero();
					DbDataInfo_BloodPressure[] mBackgroundBpArray = mBloodPressure.getBackgroundBpDataArray();
					DbDataInfo_BloodPressure[] mManualBpArray = mBloodPressure.getManualBpDataArray();

					int HyperCount = 0;
					if ( mManualBpArray != null )
					{
						// one slot per minute of the day
						float[] arrCharDataManualSystolic = new float[1440];
						float[] arrCharDataManualDiastolic = new float[1440];

						// Walks the 1440 minute slots with a cursor into mManualBpArray. This
						// relies on the readings being sorted by time with at most one per minute:
						// once a reading's minute is passed without a match, the cursor stops and
						// no later reading is placed. For example, readings at 08:30 and 20:15
						// fill slots 510 and 1215.
						for ( int i = 0,count = 0; i < 1440; i++ )
						{
							int tempMin = count < mManualBpArray.length ? LongTimeToMin(mManualBpArray[count].TimeLong) : -1;
							if ( i == tempMin )
							{
								arrCharDataManualSystolic[i] = mManualBpArray[count].Systolic;
								arrCharDataManualDiastolic[i] = mManualBpArray[count].Diastolic;
								count++;
							}
							else
							{
								// Empty minutes hold Float.MIN_VALUE, the smallest positive float,
								// rather than 0.
								arrCharDataManualSystolic[i] = Float.MIN_VALUE;
								arrCharDataManualDiastolic[i] = Float.MIN_VALUE;
							}
						}

						mBpManualBarChart.setData(arrCharDataManualDiastolic, arrCharDataManualSystolic);

						// set max value
						float barMaxData = mBpManualBarChart.getMaxData();
						float lineMaxData = mBpBackgroundLineChart.getMaxData();
						// Gives both charts a shared vertical scale when both have data and their
						// maxima differ. For example, a bar maximum of 160 and a line maximum of
						// 180 set both charts to 180.
						if ( barMaxData > 0.0F && lineMaxData > 0.0F && barMaxData != lineMaxData )
						{
							LogHelper.d(LOG_TAG, "[updateData] Reset MaxData.");
							float newMaxData = Math.max(barMaxData, lineMaxData);
							mBpManualBarChart.setMaxData(newMaxData);
							mBpBackgroundLineChart.setMaxData(newMaxData);
						}
						mBpManualBarChart.invalidate();
					}

					if ( mBackgroundBpArray != null )
					{
						// Background readings keep their own timestamps in ChartData instead of
						// being binned into minute slots like the manual ones.
						ChartData[] arrCharDataBackgroundSystolic = new ChartData[mBackgroundBpArray.length];
						ChartData[] arrCharDataBackgroundDiastolic = new ChartData[mBackgroundBpArray.length];

						int count = 0;
						for (DbDataInfo_BloodPressure mBp : mBackgroundBpArray)
						{
							ChartData systolicData = new ChartData(mBp.Systolic, mBp.TimeLong);
							ChartData diastolicData = new ChartData(mBp.Diastolic, mBp.TimeLong);
							arrCharDataBackgroundSystolic[count] = systolicData;
							arrCharDataBackgroundDiastolic[count] = diastolicData;
							count++;
						}
						mBpBackgroundLineChart.setData(arrCharDataBackgroundDiastolic, arrCharDataBackgroundSystolic);

						// set max value
						float barMaxData = mBpManualBarChart.getMaxData();
						float lineMaxData = mBpBackgroundLineChart.getMaxData();
						if ( barMaxData > 0.0F && lineMaxData > 0.0F && barMaxData != lineMaxData)
						{
							LogHelper.d(LOG_TAG, "[updateData] Reset MaxData.");
							float newMaxData = Math.max(barMaxData, lineMaxData);
							mBpManualBarChart.setMaxData(newMaxData);
							mBpBackgroundLineChart.setMaxData(newMaxData);
						}
						mBpBackgroundLineChart.invalidate();
					}

					//update detail
					List<RecordData.DetailData> mDetailData = new ArrayList<>();

					if ( mBpArray != null )
					{
						for (DbDataInfo_BloodPressure mBp : mBpArray)
						{
							// Readings with any zero field are left out of both the list and the
							// counts.
							if ( mBp.Systolic != 0 && mBp.Diastolic != 0 && mBp.HeartRate != 0 )
							{
								// A reading is abnormal if either its systolic or its diastolic
								// value fails isAbnormal. Abnormal rows are shown in red and
								// counted in HyperCount.
								if ( isAbnormal(mBp.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(mBp.Diastolic, RecordParameter.TYPE_DIASTOLIC) )
								{
									mDetailData.add(new RecordData.DetailData(String.valueOf(mBp.Systolic) + "/" + String.valueOf(mBp.Diastolic), getStringKeyTime(mBp.TimeLong), R.color.red));
									HyperCount++;
								}
								else
								{
									mDetailData.add(new RecordData.DetailData(String.valueOf(mBp.Systolic) + "/" + String.valueOf(mBp.Diastolic), getStringKeyTime(mBp.TimeLong), R.color.white));
								}
							}
						}
					}

					// The first number is the count of normal readings and the second the count of
					// abnormal ones. With 5 listed readings of which 2 are abnormal, this passes
					// "3" and "2".
					mDetailBase.mAvgAbnormalValue.setText(String.format(getString(R.string.detail_abnormal), "" + (mDetailData.size() - HyperCount), HyperCount + ""));
					mDetailBase.mAvgValue.setText((int) systolicAvg + "/" + (int) diastolicAvg);

					// Replaces the single day entry instead of appending, so repeated loads don't
					// stack duplicate days in the list.
					mDetailBase.mItemList.clear();
					mDetailBase.mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));
					mDetailBase.mRecordAdapter.notifyDataSetChanged();
				}

				// The title is set even when no data was loaded, so the date shows alongside the
				// placeholders.
				mDetailBase.mTitleText.setText(mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()));

			}
			catch ( Exception e )
			{
				Log.d(LOG_TAG, "[UpdateCalendar] error = " + e.toString());
			}
		}

		private void SetChartView(View rootView)
		{
			// set chart
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

			// Both charts share one params object (full width, wrapped height). The bar chart has
			// its own background, time labels and value labels switched off, leaving these to the
			// line chart it is merged with.
			mBpManualBarChart = new DailyBloodPressureBarChart(rootView.getContext());
			mBpManualBarChart.setLayoutParams(params);
			mBpManualBarChart.setBarShaderColor(CommonPaint.getBloodPressureManualShortBarColor0(),
					CommonPaint.getBloodPressureManualShortBarColor1(), CommonPaint.getBloodPressureManualLongBarColor0(),
					CommonPaint.getBloodPressureManualLongBarColor1());
			mBpManualBarChart.enableBackgroundView(false);
			mBpManualBarChart.enableTimeStrings(false);
			mBpManualBarChart.enableValueStrings(false);

			mBpBackgroundLineChart = new NormalLineChart(rootView.getContext());
			mBpBackgroundLineChart.setLayoutParams(params);
			mBpBackgroundLineChart.setAreaShaderColor(CommonPaint.getBloodPressureBackgroundLowAreaColor0(),
					CommonPaint.getBloodPressureBackgroundLowAreaColor1(), CommonPaint.getBloodPressureBackgroundHighAreaColor0(),
					CommonPaint.getBloodPressureBackgroundHighAreaColor1());

			LinearLayout mChartContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_defaultChart);

			// Five axis labels with both ends blank.
			final String[] timeStrings =
					{ "", "6 am", "12 pm", "6 pm", "" };
			mBpBackgroundLineChart.setTimeStrings(timeStrings);
			final Context context = getActivity();
			if ( context == null )
			{
				LogHelper.e(LOG_TAG, " context is null");
			}
			else
			{
				// The merge chart combines the line chart and the bar chart into one view, and is
				// added only when the fragment is attached to an activity.
				DailyBloodPressureMergeChart mBpContainer = new DailyBloodPressureMergeChart(context, mBpBackgroundLineChart, mBpManualBarChart);
				mChartContainer.addView(mBpContainer);
			}

		}

		private void SetDetailView(View rootView)
		{
			mDetailContainer = (LinearLayout) rootView.findViewById(R.id.diary_detail_container);
			if ( mDetailContainer == null )
			{
				LogHelper.e(LOG_TAG, "[reload] Container not found.");
			}
			mDetailContainer.removeAllViews();
			//update detail
			List<RecordData> mItemList = new ArrayList<>();
			List<RecordData.DetailData> mDetailData = new ArrayList<>();

			// Starts with one empty day entry; updateData later replaces it with the loaded
			// readings.
			mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, mDetailTitleFormat.format(midnightCurrentDayCalendar.getTime()), mDetailData));
			final Context context = getActivity();
			if ( context == null )
			{
				LogHelper.e(LOG_TAG, " context is null");
			}
			else
			{
				mDetailBase = new RecordDetailBase(context, mItemList);
				// Placeholders stay until updateData fills in real values.
				pressureValueView.setText("--/--");
				heartRateView.setText("--");

				mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));
				mDetailBase.mTitleText.setText("--");
				mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_bloodpressure_white);
				mDetailBase.mAvgValue.setText("--/--");
				mDetailBase.mAvgItemTitle.setText("");
				mDetailBase.mAvgUnit.setText(R.string.record_unit_mmhg);
				mDetailBase.mReportIcon.setVisibility(View.VISIBLE);
				// This icon opens UserActivity, not a report.
				mDetailBase.mReportIcon.setImageResource(R.drawable.ico_range_setting);
				mDetailBase.mReportIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent();
						intent.setClass(context, UserActivity.class);
						startActivity(intent);
					}
				});
				mDetailContainer.addView(mDetailBase);
			}
		}

		private void loadDataAndUpdateView()
		{
			try
			{
				// load data
				if ( mContext == null )
				{
					LogHelper.e(LOG_TAG, " context is null");
				}
				else
				{
					// The NormalWork runs doInBackground off the UI thread and then onPostExecute
					// with its result; MultipleTaskManager schedules it.
					NormalWork loadDataTask = new NormalWork(mContext)
					{
						public void onPreExecute()
						{
						}

						public Object doInBackground()
						{
							try
							{
								// Checked only once, before the fetch; a cancel during the fetch
								// is seen only in onPostExecute.
								if ( isCancelled() )
								{
									return false;
								}

								// Clearing the field first means that if the fetch throws, the
								// previous day's data is not left behind.
								mBloodPressure = null;
								mBloodPressure = DataCenter.getInstance().getDayBloodPressure(ContentClass.this.mContext, UserConfigs.getInstance().getPairedWatchSerialNumber(),
										midnightCurrentDayCalendar.getTimeInMillis());
								SimpleDateFormat testFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
								testFormat.format(midnightCurrentDayCalendar.getTimeInMillis());
								if ( mBloodPressure != null )
								{
									// Only a non-null result counts as success. Any exception is
									// logged and turned into false.
									return true;
								}
							}
							catch ( Exception e )
							{
								LogHelper.e(LOG_TAG, "[doInBackground]" + e.toString());
							}
							return false;
						}

						@Override
						public void onPostExecute(Object result)
						{
							super.onPostExecute(result);

							// The result is always a Boolean here, because doInBackground returns
							// only true or false.
							if ( result.equals(true) )
								updateData();

							else if ( !isCancelled() )
							{
								// A failed load shows a toast only if the task was not cancelled,
								// so leaving the page does not trigger a failure message.
								Toast.makeText(ContentClass.this.mContext, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
							}
						}
					};

					// save to cancel task
					mLoadDataTask = loadDataTask;
					MultipleTaskManager.getInstance().execute(loadDataTask);
				}
			}
			catch ( Exception e )
			{
				LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + e.toString());
			}
		}

		/**
		 * Converts a timestamp to the minute of the day in the default time zone, in the range 0
		 * to 1439. For example, 14:05 gives 14 × 60 + 5 = 845.
		 */
		private int LongTimeToMin(long time)
		{
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.clear();
			mCalendar.setTimeInMillis(time);
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int min = mCalendar.get(Calendar.MINUTE);
			int minuteOfDay = hour * 60 + min;
			return minuteOfDay;
		}

		/**
		 * Formats the 24-hour clock time, such as "14:05", for the detail rows. It returns an
		 * empty string if formatting fails.
		 */
		private String getStringKeyTime(long time)
		{
			Calendar mCalendar;
			SimpleDateFormat mTimeFormat;
			String timeString = "";
			try
			{
				mCalendar = Calendar.getInstance();
				mCalendar.clear();
				mCalendar.setTimeInMillis(time);
				mTimeFormat = new SimpleDateFormat("HH:mm");
				timeString = mTimeFormat.format(mCalendar.getTimeInMillis());
			}
			catch ( Exception e )
			{
				LogHelper.e(LOG_TAG, "[getStringKeyTime] error= " + e.toString());
			}
			return timeString;
		}

		/**
		 * Round-trips the time through "HH:mm", which drops the date, seconds and milliseconds.
		 * The result is the millis of that clock time on the epoch day in the default time zone,
		 * or 0 if parsing fails.
		 */
		private long getLongByString(long time)
		{
			Calendar mCalendar;
			SimpleDateFormat mTimeFormat;
			String timeString = "";
			long mHourMinTime = 0;
			try
			{
				mCalendar = Calendar.getInstance();
				mCalendar.clear();
				mCalendar.setTimeInMillis(time);
				mTimeFormat = new SimpleDateFormat("HH:mm");
				timeString = mTimeFormat.format(mCalendar.getTimeInMillis());
				mHourMinTime = mTimeFormat.parse(timeString).getTime();
			}
			catch ( Exception e )
			{
				LogHelper.e(LOG_TAG, "[getStringKeyTime] error= " + e.toString());
			}
			return mHourMinTime;
		}

	}
}
