/*
 * Shows one week of handwritten blood glucose records as a line chart, a weekly average and a list
 * of daily averages, and collects past days that lack a local value for a cloud download. initView
 * fills a single reusable ComponentItem with placeholder chart, summary and detail content and
 * hands it to the adapter through setItems. loadDataAndUpdateView reads the week in a background
 * NormalWork, starting at the midnight first day derived from position. On success, onPostExecute
 * calls updateData, which rebuilds the summary, the detail rows and, through setChart, the chart,
 * then may request a cloud download. onPause cancels a pending load.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem;
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeeklyBloodSugarContentFragment extends ContentBaseV2 {

    private final String TAG  = Tag.Companion.getHEADER() + WeeklyBloodSugarContentFragment.class.getSimpleName();

    /**
     * Holds the latest background load so onPause can cancel it; each loadDataAndUpdateView call
     * replaces it.
     */
    private TaskWork loadDataTaskControl = null;

    /**
     * Written by the background task and read on the UI thread in updateData; it stays null until
     * a query returns data.
     */
    DbDataToUI_HandwritingWeekly_BloodGlucose mWeeklyBgData;

    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * allDataContainer is cleared and refilled with the same dataContainer on each update, so the
     * adapter list is rebuilt rather than appended to.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    private ComponentItem dataContainer = new ComponentItem();

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view){
        containerListView = view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.WeeklyBG;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the page as a handwriting record view with handwritingType 1, set right after the
        // base onCreate.
        isHandwriting = true;
        handwritingType = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentFragmentActivity mainActivity = (ContentFragmentActivity)getActivity();
        // The week title follows position, the week offset this page shows.
        mainActivity.setFragmentTitle(ContentDate.getWeekTitle(position));
    }


    @Override
    public void onPause() {
        super.onPause();
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    private void initChartLayout(){
        // The x range 1 to 7 matches setChart, which plots day index i at x = i + 1.
        dataContainer.chartInfo.xMax = 7;
        dataContainer.chartInfo.xMin = 1;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose) + ")";
        dataContainer.chartInfo.labelCount = 7;
        // Labels stay blank until setChart installs a formatter that maps x back to a date.
        dataContainer.chartInfo.formatter = (v, a) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout(){
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.bloodGlucoseIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose);
        // Placeholder shown until data loads; setChart restores it when the week has no positive
        // reading.
        dataContainer.information.value = "- -/- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> newDetailItems = new ArrayList<>();
        newDetailItems.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));
        dataContainer.detailItems = newDetailItems;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context there is nothing to query, so no task is started.
        if (mainContext == null) return;

        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public Object doInBackground() {
                final Calendar firstDayOfWeek = ContentDate.getMidnightFirstDayOfWeek(position);

                // Returning false here makes onPostExecute skip the update, both on cancellation
                // and when no week start can be computed.
                if (isCancelled() || firstDayOfWeek == null) return false;

                mWeeklyBgData = DataCenter.getInstance().getHandwritingWeeklyBloodGlucose(mainContext, firstDayOfWeek.getTimeInMillis());

                if (mWeeklyBgData != null) {
                    return true;
                }

                return false;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // isAdded guards against touching views after the fragment was detached while the
                // query ran.
                if (result.equals(true) && isAdded()) {
                    updateData();
                    if (isNeedDownload && !isAlreadyDownload) {
                        downloadDataFromCloud(1);
                    }
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }


    private void updateData() {
        Log.d(TAG, "updateData: ");
        allDataContainer.clear();
        ArrayList<Long> downloadCalendar = new ArrayList<>();
        if (mWeeklyBgData != null) {
            double averageValue = mWeeklyBgData.getBloodGlucoseAvg();
            // The average is truncated, not rounded: 123.8 becomes "123".
            dataContainer.information.value = Integer.toString((int) averageValue);

            ArrayList<GeneralItem> newDetailItems = new ArrayList<>();
            DbDataInfo_WeeklyBloodGlucose[] BloodGlucoseArray = mWeeklyBgData.getArray();
            newDetailItems.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));
            if (BloodGlucoseArray != null) {
                // Walking the array backwards lists later days first; days with a value of zero or
                // less get no row.
                for (int i = BloodGlucoseArray.length - 1; i >= 0; i--) {
                    // Month 3 and Day 7 give "03/07".
                    String localeTime = String.format(Locale.getDefault(), "%02d/%02d", BloodGlucoseArray[i].Month, BloodGlucoseArray[i].Day);
                    if(BloodGlucoseArray[i].BloodGlucose > 0){
                        newDetailItems.add(new GeneralItem(GeneralItem.OperatorType.All, 0,  MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg), String.valueOf(BloodGlucoseArray[i].BloodGlucose), R.color.bloodGlucoseIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose), localeTime));
                    }
                }
                setChart(BloodGlucoseArray);
            }
            dataContainer.detailItems = newDetailItems;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // The week start is computed again here because the download check below also runs when no
        // data was loaded.
        final Calendar firstDayOfWeek = ContentDate.getMidnightFirstDayOfWeek(position);

        if (firstDayOfWeek == null) return;

        // Collect the past days of this week that have no local value, so they can be fetched from the cloud
        for (int i = 0; i < 7; i++) {
            Calendar date = (Calendar) firstDayOfWeek.clone();
            date.add(Calendar.DATE, i);

            // Builds midnight of the current day; a date at or after it ends the loop, so today
            // and any future days are never queued.
            Calendar midnightNow = Calendar.getInstance();
            int year = midnightNow.get(Calendar.YEAR);
            int month = midnightNow.get(Calendar.MONTH);
            int day = midnightNow.get(Calendar.DAY_OF_MONTH);
            midnightNow.clear();
            midnightNow.set(year, month, day, 0, 0, 0);

            if (date.getTimeInMillis() >= midnightNow.getTimeInMillis())
                break;

            // A day is queued when nothing was loaded or its value is not positive. Array index i
            // is taken as day offset i from the week start, and setting isNeedDownload here lets
            // onPostExecute start the download in the same pass.
            if (mWeeklyBgData == null ||
                    mWeeklyBgData.getArray() == null ||
                    !(mWeeklyBgData.getArray()[i].BloodGlucose > 0)) {
                downloadCalendar.add(date.getTimeInMillis());
                isNeedDownload = true;
            }
        }
        // Passed even when empty.
        setDownloadCalendar(downloadCalendar);
    }

    /**
     * Replaces the adapter contents wholesale, then redraws.
     */
    public void setItems(ArrayList<ComponentItem> items){
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyBloodGlucose[] weeklyBloodGlucose) {
        Log.d(TAG, "setChart: ");
        ArrayList<Entry> weeklyBloodGlucoseEntries = new ArrayList<>();
        if (weeklyBloodGlucose != null) {
            int max = 0;
            for (int i = 0; i < weeklyBloodGlucose.length; i++) {
                if (weeklyBloodGlucose[i].BloodGlucose > 0) {
                    // Only positive readings become points, so gaps in the week produce no point
                    // at that x.
                    weeklyBloodGlucoseEntries.add(new Entry(i + 1, weeklyBloodGlucose[i].BloodGlucose));
                    if (weeklyBloodGlucose[i].BloodGlucose > max) max = weeklyBloodGlucose[i].BloodGlucose;
                }
            }

            LineDataSet chartData = new LineDataSet(weeklyBloodGlucoseEntries, "");
            chartData.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.bloodGlucoseIcon));
            chartData.setDrawValues(false);
            chartData.setLineWidth(1);
            chartData.setCircleRadius(5);
            chartData.setCircleColors(MainApplication.Companion.applicationContext().getResources().getColor(R.color.bloodGlucoseIcon));
            chartData.setDrawCircleHole(false);
            LineData lineData = new LineData(chartData);
            CombinedData combinedData = new CombinedData();
            combinedData.setData(lineData);
            // When no dataset holds a point, the summary goes back to the placeholder and the
            // loading text gives way to the no-record text.
            if (isNoData(combinedData)) {
                dataContainer.information.value = "- -/- -";
                dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            }
            dataContainer.chartInfo.chartData = combinedData;
            dataContainer.chartInfo.formatter = (value, axis) -> {
                Log.d(TAG, "getFormattedValue: value = " + value);
                // Maps an axis value back to the array: x = 3.0 gives index 2 and a label such as
                // "3/9", without the zero padding used in the detail rows.
                int index = (int) value - 1;
                return weeklyBloodGlucose[index].Month + "/" + weeklyBloodGlucose[index].Day;
            };
        }
    }

    /**
     * Returns true when every dataset has zero entries, and also when there are no datasets at
     * all.
     */
    private boolean isNoData(CombinedData data) {
        boolean isNoData = true;
        for (int i = 0; i < data.getAllData().size(); i++) {
            if (data.getAllData().get(i).getEntryCount() > 0) {
                isNoData = false;
                break;
            }
        }
        return isNoData;
    }

}
