/*
 * Shows one day's handwritten blood glucose records as a line chart across the day's minutes, a
 * truncated daily average and a tappable detail list. initView builds one ComponentItem with
 * placeholder chart, summary and title row and hands it to the adapter. loadDataAndUpdateView then
 * fetches the day chosen by the inherited position on a background task, keeping the result in
 * mBloodGlucose, and on success updateData refills that same item and the adapter. If the day has
 * no chart points and lies before today, a cloud download of that day is requested unless
 * isAlreadyDownload is set.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Intent;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodGlucoseEditorActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DailyBloodSugarContentFragment extends ContentBaseV2 {

    private static final String TAG = Tag.Companion.getHEADER() + DailyBloodSugarContentFragment.class.getSimpleName();

    /**
     * Kept so onPause can cancel a load that is still pending.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Holds only dataContainer, and is rebuilt around that same object on every update; the
     * adapter is always fed this list through setItems.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One mutable item reused across loads, so every update overwrites its chart, summary and
     * detail fields rather than building a new item.
     */
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * Written by the background step and read afterwards on the UI step in updateData.
     */
    DbDataToUI_Handwriting_BloodGlucose mBloodGlucose;
    /**
     * Intent extra keys for the editor that a tapped detail row opens.
     */
    public static final String BLOODGLUCOSE = "bloodglucose";
    public static final String TIME = "time";
    public static final String PERIOD = "period";
    public static final String NOTE = "note";

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        // The list view, not the fragment, owns the adapter; setItems later swaps its contents.
        containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.BG;
        dataContainer.handwritingContent.isHandwriting = true;
        dataContainer.dataType = ComponentItem.DataType.BG;

        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inherited flags read by the base class; they are set here before any view or load code
        // runs.
        isHandwriting = true;
        handwritingType = 1;
    }
    @Override
    public void onResume() {
        super.onResume();

        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadDataTaskControl != null) {
            // Marks the task cancelled; doInBackground checks this before querying, so a cancelled
            // load returns false and never updates the views.
            loadDataTaskControl.setCancelled();
        }
    }

    private void initChartLayout() {
        // x axis spans the minutes of one day
        dataContainer.chartInfo.xMax = 1440f;
        dataContainer.chartInfo.xMin = 0f;
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose) + ")";
        dataContainer.chartInfo.chartData = new CombinedData();
        // Labels only some hours: value 0 gives hour 0 and "12 am", 720 gives "12 pm", 480 gives
        // "8", and 300 gives "" so the tick is blank. For 24, the lenient Calendar rolls hour 24
        // over to midnight of the next day, so "h" prints "12".
        dataContainer.chartInfo.formatter = (value, axis) -> {
            // Integer division of minutes; 1439 gives hour 23, which falls to the empty label.
            int hour = (int) value / 60;
            SimpleDateFormat sdf = new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("h", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            switch (hour) {
                case 0:
                case 12:
                    return sdf.format(calendar.getTimeInMillis()).toLowerCase(Locale.US);
                case 4:
                case 8:
                case 16:
                case 20:
                case 24:
                    return sdf2.format(calendar.getTimeInMillis());
                default:
                    return "";
            }
        };
        // Shown until setChart replaces it with the no-record text or real points arrive.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg);
        dataContainer.information.valueColor = R.color.bloodGlucoseIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose);
        // Placeholder kept until a load succeeds; setChart puts it back when the day has no
        // points.
        dataContainer.information.value = "- -/- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> itemList = new ArrayList<>();
        itemList.add(new GeneralItem(GeneralItem.OperatorType.Title
                , 0
                , MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail)
                , ""
                , String.format(getString(R.string.detail_title_description), ""))
        );

        dataContainer.detailItems = itemList;
    }


    @Override
    protected void loadDataAndUpdateView() {
        // Without a context neither the background query nor the task manager can run, so nothing
        // is loaded.
        if (mainContext == null) {
            return;
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                Calendar nowDay = ContentDate.getMidnightCurrentDay(position);

                // Returning false makes onPostExecute skip all UI work, both for a cancelled task
                // and for a position with no matching day.
                if (isCancelled() || nowDay == null) {
                    return false;
                }

                // The day's midnight in milliseconds selects the records; a null result is
                // reported as false.
                mBloodGlucose = DataCenter.getInstance().getHandwritingDailyBloodGlucose(mainContext, (nowDay.getTimeInMillis()));


                if(mBloodGlucose != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // isAdded guards against touching a fragment that was detached while the query
                // ran.
                if (o.equals(true) && isAdded()) {
                    // Runs before the download check because setChart, inside updateData, is what
                    // sets isNeedDownload when the day has no chart points.
                    updateData();
                    Calendar nowDay = ContentDate.getMidnightCurrentDay(position);
                    if (nowDay == null) {
                        return;
                    }
                    Calendar nowTime = Calendar.getInstance();
                    int nowYear = nowTime.get(Calendar.YEAR);
                    int nowMonth = nowTime.get(Calendar.MONTH);
                    int nowDate = nowTime.get(Calendar.DAY_OF_MONTH);
                    // Clearing first zeroes the milliseconds, so nowTime is exactly today's
                    // midnight.
                    nowTime.clear();
                    nowTime.set(nowYear, nowMonth, nowDate, 0, 0, 0);
                    // Only past days are downloaded: yesterday's midnight is below today's and
                    // qualifies, while today's page never triggers a download here.
                    if (isNeedDownload && !isAlreadyDownload && nowDay.getTimeInMillis() < nowTime.getTimeInMillis()) {
                        ArrayList<Long> dataList = new ArrayList<>();
                        dataList.add(nowDay.getTimeInMillis());
                        setDownloadCalendar(dataList);
                        downloadDataFromCloud(1);
                    }
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {
        Log.d(TAG,"updateData: ");

        // Emptied first so the single item is added again below rather than duplicated.
        allDataContainer.clear();

        if(mBloodGlucose != null){
            //update information title
            double value = mBloodGlucose.getOneDayAvgBloodGlucose();
            // Truncates toward zero, so an average of 123.8 is shown as "123".
            dataContainer.information.value = String.valueOf((int)value);

            //update detail item
            ArrayList<GeneralItem> itemList = new ArrayList<>();
            LinkedHashMap<String, DbDataToUI_Handwriting_BloodGlucose.BgData> mBgData = mBloodGlucose.getOneDayDataMap();
            // The title row stays at adapter position 0, which the click listener below depends
            // on.
            itemList.add(new GeneralItem(
                    GeneralItem.OperatorType.Title,
                    0,
                    MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                    "",
                    String.format(getString(R.string.detail_title_description), ""))
            );

            if (mBgData != null) {
                // Records the map entries in the same order as the detail rows they create, so a
                // row index can find its record.
                Map.Entry<String, DbDataToUI_Handwriting_BloodGlucose.BgData>[] entries = new Map.Entry[mBgData.size()];
                int index = 0;

                for (Map.Entry<String, DbDataToUI_Handwriting_BloodGlucose.BgData> entry : mBgData.entrySet()) {
                    int item = index + 1;
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                    // Formats the record time as 12-hour clock and lowercases the marker, e.g.
                    // "07:05 pm".
                    String date = sdf.format(entry.getValue().recordTime).toLowerCase(Locale.US);
                    itemList.add(new GeneralItem(
                            GeneralItem.OperatorType.NoTitle
                            , item
                            , Integer.toString((int) entry.getValue().value)
                            , R.color.bloodGlucoseIcon
                            , MainApplication.Companion.applicationContext().getString(R.string.record_unit_glucose)
                            , date));
                    entries[index] = entry;
                    index = index + 1;
                }


                // row 0 is the title, so row i maps to entries[i - 1]
                dataContainer.handwritingContent.listener = (adapterView, view, i, l) -> {
                    Log.d(TAG,"onItemClick: position = " + i);
                    if (i > 0) {
                        Log.d(TAG,
                                "onItemClick: saveTime = " + entries[i - 1].getValue().saveTime +
                                        " value = " + entries[i - 1].getValue().value +
                                        " period = " + entries[i- 1].getValue().period +
                                        " recordDate = " + entries[i - 1].getValue().recordDate +
                                        " recordTime = " + entries[i - 1].getValue().recordTime +
                                        " note = " + entries[i - 1].getValue().note);
                        Intent it = new Intent();
                        // Passes the tapped record's value, date, period and note to the editor
                        // activity.
                        it.putExtra(BLOODGLUCOSE, entries[i - 1].getValue().value);
                        it.putExtra(TIME, entries[i - 1].getValue().recordDate);
                        it.putExtra(PERIOD, entries[i - 1].getValue().period);
                        it.putExtra(NOTE, entries[i - 1].getValue().note);
                        it.setClass(getActivity(), HandwritingBloodGlucoseEditorActivity.class);
                        getActivity().startActivity(it);
                    }
                };

                //update chart layout
                setChart(mBgData);
            }

            // Replaces the title-only list from initDetailLayout, then republishes the item so the
            // adapter redraws it.
            dataContainer.detailItems = itemList;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);

        }
    }

    /**
     * Replaces the adapter's whole contents with items and asks the list to redraw.
     */
    public void setItems(ArrayList<ComponentItem> items) {
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one line series whose x is the minute of the day of each record and whose y is its
     * value truncated to an int.
     */
    private void setChart(LinkedHashMap<String, DbDataToUI_Handwriting_BloodGlucose.BgData> mBgData) {
        Log.d(TAG, "setChart: ");
        ArrayList<Entry> values = new ArrayList<>();
        if (mBgData != null) {
            int valueMax = 0;
            for (Map.Entry<String, DbDataToUI_Handwriting_BloodGlucose.BgData> entry : mBgData.entrySet()) {
                int min = LongTimeToMin(entry.getValue().recordTime);
                values.add(new Entry(
                        min,
                        (int) entry.getValue().value
                ));
                if((int) entry.getValue().value > valueMax){
                    valueMax = (int) entry.getValue().value;
                }
            }
            // Reverses the order in which the map yielded the points; the series keeps list order.
            Collections.reverse(values);
        }

        // Initializes the chart library's utilities with the context before the data set is
        // styled.
        Utils.init(mainContext);
        LineDataSet valuesSet = new LineDataSet(values, "");
        valuesSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.bloodGlucoseIcon));
        valuesSet.setDrawValues(false);
        valuesSet.setLineWidth(1f);
        valuesSet.setCircleRadius(5f);
        // A single color entry, so every point circle gets the same color.
        valuesSet.setCircleColors(new int[]{MainApplication.Companion.applicationContext().getResources().getColor(R.color.bloodGlucoseIcon)});
        valuesSet.setDrawCircleHole(false);

        LineData mLineData = new LineData(valuesSet);

        CombinedData mCombinedData = new CombinedData();
        mCombinedData.setData(mLineData);

        //no data or empty data
        if (isNoData(mCombinedData)) {
            isNeedDownload = true;
            dataContainer.information.value = "- -/- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }

        dataContainer.chartInfo.chartData = mCombinedData;
    }

    /**
     * True when no data set in the combined data has any entry, including when it has no data sets
     * at all.
     */
    private boolean isNoData(CombinedData combinedData) {
        for (int i = 0; i < combinedData.getAllData().size(); i++) {
            if (combinedData.getAllData().get(i).getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts epoch milliseconds to minutes since local midnight in the default time zone, e.g.
     * 14:35 gives 14 * 60 + 35 = 875, matching the 0 to 1440 x range.
     */
    private int LongTimeToMin(long longTime) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(longTime);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
