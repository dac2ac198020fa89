/*
 * Shows a blood pressure summary for one day and lets the user keep an editable list of drug
 * entries. onCreateView inflates the layout, binds the views in initialView, and then calls
 * loadDbData. That method reads the day's time from the argument bundle and runs a background task
 * that queries today, yesterday, and 7, 14 and 30 day summaries, then calls updateUI to fill the
 * text views. The query results sit in fields shared by the task and updateUI, and onPause cancels
 * the stored task. Drug rows are added through the title's add button and removed through each
 * row's delete button; adding stops at ITEM_MAX_COUNT children and deleting stops at one.
 */
package com.teltario.mbsw.vivowatch_2.matrix.report;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Summary_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportFragment_BloodPressure extends Fragment {
    private static final String LOG_TAG = ReportFragment_BloodPressure.class.getSimpleName();
    /**
     * Upper bound on the drug container's child count, including any children already declared in
     * the layout.
     */
    private static final int ITEM_MAX_COUNT = 50;
    /**
     * Bundle key for the report day as epoch milliseconds, read in loadDbData.
     */
    public static String KEY_CURRENT_TIME = "Key_current_time";

    // ********************************************************************************************
    // Class members
    // ********************************************************************************************
    private LinearLayout mDrugsContainer = null;
    private ReportEditTitleItem mTitleDrugs = null;
    /**
     * Taken from the container's first layout child, and the same object is given to every added
     * row; it stays null when the container starts empty, and addDrugItem then refuses to add.
     */
    private LinearLayout.LayoutParams mTextItemParams = null;

    /**
     * Set only when arguments exist; otherwise updateUI leaves the date text as inflated.
     */
    private Calendar mCurrentTimeCalendar = null;
    private TextView mDateText;
    private TextView mDailyAvgText;
    private TextView mYesterDayAvgText;
    private TextView mDailyAbnornalText;
    private TextView mYesterdayAbnormalText;
    private TextView m7_DayAvgText;
    private TextView m7_DayAbnormalText;
    private TextView m14_DayAvgText;
    private TextView m14_DayAbnormalText;
    private TextView m30_DayAvgText;
    private TextView m30_DayAbnormalText;

    /**
     * Written by the background task and read by updateUI; any field still null is skipped, so its
     * text views keep their layout content.
     */
    private DbDataToUI_BloodPressure mTodayBPData;
    private DbDataToUI_BloodPressure mYesterdayBPData;
    private DbDataToUI_Summary_BloodPressure m7DayBPData;
    private DbDataToUI_Summary_BloodPressure m14DayBPData;
    private DbDataToUI_Summary_BloodPressure m30DayBPData;

    /**
     * Kept so onPause can cancel the load if the fragment pauses before it finishes.
     */
    private TaskWork mLoadDataTask = null;

    // ********************************************************************************************
    // Class methods
    // ********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.summary_report, container, false);

        initialView(rootView);
        // Must follow initialView, because updateUI writes to the views bound there.
        loadDbData();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (null != mLoadDataTask) {
                // doInBackground checks this flag only once, before its first query; if it sees
                // the flag, it returns false, which onPostExecute treats as nothing to show.
                mLoadDataTask.setCancelled();
            }
        } catch (Exception onPauseEx) {
            LogHelper.e(LOG_TAG, "[onPause] ex: " + onPauseEx.toString());
        }
    }


    private void initialView(View view) {
        // Init layout
        mDateText = (TextView) view.findViewById(R.id.DateTextView);
        mDailyAvgText = (TextView) view.findViewById(R.id.daily_average);
        mYesterDayAvgText = (TextView) view.findViewById(R.id.yesterdayAvgValue);
        mDailyAbnornalText = (TextView) view.findViewById(R.id.dailyAbnormalValue);
        mYesterdayAbnormalText = (TextView) view.findViewById(R.id.yesterdayAbnormalValue);

        m7_DayAvgText = (TextView) view.findViewById(R.id.weekAvgValue);
        m7_DayAbnormalText = (TextView) view.findViewById(R.id.weekAbnormalValue);

        m14_DayAvgText = (TextView) view.findViewById(R.id.two_weekAvgValue);
        m14_DayAbnormalText = (TextView) view.findViewById(R.id.two_weekAbnormalValue);

        m30_DayAvgText = (TextView) view.findViewById(R.id.monthAvgValue);
        m30_DayAbnormalText = (TextView) view.findViewById(R.id.monthAbnormalValue);

        mDrugsContainer = (LinearLayout) view.findViewById(R.id.drug_container);
        mTitleDrugs = (ReportEditTitleItem) view.findViewById(R.id.title_drugs);

        // The first child serves as the template for added rows; with no children, the params stay
        // null and the add button does nothing.
        if (0 < mDrugsContainer.getChildCount()) {
            mTextItemParams = (LinearLayout.LayoutParams) mDrugsContainer.getChildAt(0).getLayoutParams();
        } else {
            LogHelper.e(LOG_TAG, "[onCreate] DrugsContainer is empty.");
        }

        mTitleDrugs.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each new row starts with the medication_drugs string as editable text.
                addDrugItem(getString(R.string.medication_drugs));
            }
        });

        mTitleDrugs.setFocusableInTouchMode(true);
        mTitleDrugs.clearFocus();
    }

    private void loadDbData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // getLong yields 0, the epoch start, when the key is absent.
            long time = bundle.getLong(KEY_CURRENT_TIME);

            mCurrentTimeCalendar = Calendar.getInstance();
            mCurrentTimeCalendar.clear();
            mCurrentTimeCalendar.setTimeInMillis(time);


            // getActivity returns null when the fragment is not attached; nothing is loaded then.
            final Context context = getActivity();
            if (null == context) {
                LogHelper.e(LOG_TAG, " context is null");
                return;
            }

            try {
                NormalWork loadDataTask = new NormalWork(context) {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public Object doInBackground() {
                        try {
                            if (isCancelled()) {
                                return false;
                            }

                            mTodayBPData = DataCenter.getInstance().getDayBloodPressure(context, UserConfigs.getInstance().getPairedWatchSerialNumber(), mCurrentTimeCalendar.getTimeInMillis());
                            // Yesterday is the same instant minus 1000*60*60*24 = 86,400,000 ms,
                            // so 12:00 on day D becomes 12:00 on day D-1; the fixed length can
                            // shift the clock hour across a daylight saving change.
                            mYesterdayBPData = DataCenter.getInstance().getDayBloodPressure(context, UserConfigs.getInstance().getPairedWatchSerialNumber(), mCurrentTimeCalendar.getTimeInMillis()-1000*60*60*24);
                            // The 7, 14 and 30 day windows share the same reference time and
                            // differ only in the day count passed last.
                            m7DayBPData = DataCenter.getInstance().getSummaryBloodPressure(context, UserConfigs.getInstance().getPairedWatchSerialNumber(), mCurrentTimeCalendar.getTimeInMillis(),7);
                            m14DayBPData = DataCenter.getInstance().getSummaryBloodPressure(context, UserConfigs.getInstance().getPairedWatchSerialNumber(), mCurrentTimeCalendar.getTimeInMillis(),14);
                            m30DayBPData = DataCenter.getInstance().getSummaryBloodPressure(context, UserConfigs.getInstance().getPairedWatchSerialNumber(), mCurrentTimeCalendar.getTimeInMillis(),30);
                        } catch (Exception loadDbEx) {
                            LogHelper.e(LOG_TAG, "[doInBackground]" + loadDbEx.toString());
                        }
                        return true;
                    }

                    @Override
                    public void onPostExecute(Object obj) {
                        super.onPostExecute(obj);

                        // obj is the Boolean from doInBackground; equals(true) autoboxes the
                        // literal, so only the false from the cancellation check skips the update.
                        if (obj.equals(true)) {
                            if (null != context) {
                                updateUI();
                            } else {
                                if (!isCancelled()) {
                                    Toast.makeText(context, getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                };

                // Stored before execution so onPause can cancel it.
                mLoadDataTask = loadDataTask;
                MultipleTaskManager.getInstance().execute(loadDataTask);

            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[loadDataAndUpdateView] error =" + ex.toString());
            }
        }
    }


    private void updateUI() {
        try {
            Context context = getActivity();
            if (null == context) {
                LogHelper.e(LOG_TAG, "context == null");
                return;
            }

            if (null != mCurrentTimeCalendar) {
                // Formats as a four-digit year, then a two-digit month and day, separated by
                // slashes, using the default time zone.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                mDateText.setText(mDateFormat.format(mCurrentTimeCalendar.getTimeInMillis()));
            }

            if (null != mTodayBPData) {
                // Average text reads systolic/diastolic, and abnormal text reads hyper count/hypo
                // count.
                mDailyAvgText.setText(mTodayBPData.getAvgSystolic() + "/" + mTodayBPData.getAvgDiastolic());
                mDailyAbnornalText.setText(mTodayBPData.getHyperCount() + "/" + mTodayBPData.getHypoCount());

                // Turns red when there is at least one hyper reading; this method never sets any
                // other color, so the layout color remains otherwise.
                if (mTodayBPData.getHyperCount() >= 1) {
                    mDailyAbnornalText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }

            if (null != mYesterdayBPData) {
                mYesterDayAvgText.setText(mYesterdayBPData.getAvgSystolic() + "/" + mYesterdayBPData.getAvgDiastolic());
                mYesterdayAbnormalText.setText(mYesterdayBPData.getHyperCount() + "/" + mYesterdayBPData.getHypoCount());

                if (mYesterdayBPData.getHyperCount() >= 1) {
                    mYesterdayAbnormalText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }

            if (null != m7DayBPData) {
                // Summary objects expose their averages and counts through different getters than
                // the per-day data, but fill the same two text formats.
                m7_DayAvgText.setText(m7DayBPData.getSystolicAvg() + "/" + m7DayBPData.getDiastolicAvg());
                m7_DayAbnormalText.setText(m7DayBPData.getSummaryHyper() + "/" + m7DayBPData.getSummaryHypo());

                if (m7DayBPData.getSummaryHyper() >= 1) {
                    m7_DayAbnormalText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }

            if (null != m14DayBPData) {
                m14_DayAvgText.setText(m14DayBPData.getSystolicAvg() + "/" + m14DayBPData.getDiastolicAvg());
                m14_DayAbnormalText.setText(m14DayBPData.getSummaryHyper() + "/" + m14DayBPData.getSummaryHypo());

                if (m14DayBPData.getSummaryHyper() >= 1) {
                    m14_DayAbnormalText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }

            if (null != m30DayBPData) {
                m30_DayAvgText.setText(m30DayBPData.getSystolicAvg() + "/" + m30DayBPData.getDiastolicAvg());
                m30_DayAbnormalText.setText(m30DayBPData.getSummaryHyper() + "/" + m30DayBPData.getSummaryHypo());

                if (m30DayBPData.getSummaryHyper() >= 1) {
                    m30_DayAbnormalText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[updateUI] error=" + ex.toString());
        }
    }

    // Add new item (edit text item) to drug list
    private void addDrugItem(@NonNull String title) {
        // Item layout params are required
        if (null == mTextItemParams) {
            LogHelper.e(LOG_TAG, "[addDrugItem] DrugsAddItem has null params.");
            return;
        }

        // If container has reached the item limit, won't add any new item to it.
        if (ITEM_MAX_COUNT <= mDrugsContainer.getChildCount()) {
            LogHelper.d(LOG_TAG, "[addDrugItem] DrugsContainer is full.");
            return;
        }

        final Context context = getActivity();

        // Without an attached activity, no row is created.
        if (null != context) {
            // Set new drug item and it's layout params
            final ReportEditTextItem newItem = new ReportEditTextItem(context);
            newItem.setLayoutParams(mTextItemParams);
            newItem.setEditText(title);

            // The delete listener is set after construction and replaces the row's default
            // clear-text action, so deleting removes the row instead of emptying it.
            mDrugsContainer.addView(newItem);
            newItem.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At least one row is kept: with 2 children a delete leaves 1, and with 1
                    // child the tap is only logged.
                    if (1 < mDrugsContainer.getChildCount()) {
                        // Remove item from drugs container
                        mDrugsContainer.removeView(newItem);
                        // A removal always brings the count below ITEM_MAX_COUNT, so the add
                        // button is shown again.
                        mTitleDrugs.showAddBtn(true);   // show add btn
                    } else {
                        // Keep 1 editText in container at least
                        LogHelper.d(LOG_TAG, "[addDrugItem.onDelete] Count <= 1");
                    }
                }
            });

            // Hide add button when item count reaches the limit
            if (ITEM_MAX_COUNT <= mDrugsContainer.getChildCount()) {
                mTitleDrugs.showAddBtn(false);
            }
        }
    }
}
