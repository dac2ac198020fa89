/*
 * Shows one week of handwritten blood pressure records as a single list item made of a two-line
 * chart, a weekly average summary and a per-day detail list. initView fills the shared
 * dataContainer with placeholder content and pushes it to the adapter. loadDataAndUpdateView
 * queries the week in a NormalWork task run by MultipleTaskManager. On success, updateData
 * rebuilds the summary, detail rows and chart in that same ComponentItem, then collects past days
 * lacking diastolic values for a cloud download. onPause cancels the pending task.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeeklyBloodPressureContentFragment extends ContentBaseV2 {
    private final String TAG = Tag.Companion.getHEADER() + WeeklyBloodPressureContentFragment.class.getSimpleName();

    /**
     * Holds the latest load task so onPause can cancel it; it is replaced on every load and stays
     * null before the first one.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The one ComponentItem this fragment shows; initView, updateData and setChart overwrite its
     * fields in place, and it is re-added to allDataContainer each time.
     */
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * Written by the background step of the load task and read by updateData; null when the query
     * returned nothing.
     */
    DbDataToUI_HandwritingWeekly_BloodPressure weeklyBpData;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feature_base, container, /*attachToRoot*/false);
        return rootView;
    }

    @Override
    public void setListView(View rootView) {
        containerListView = rootView.findViewById(R.id.containerListView);
        // The adapter starts empty and is filled only through setItems.
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.WeeklyBP;

        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();

        // Added after the three init steps so the first render already has the placeholder chart,
        // summary and detail header.
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.isHandwriting = true;
        super.handwritingType = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getWeekTitle(this.position));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until loadDataAndUpdateView has run once.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    private void initChartLayout() {
        // The x axis runs from 1 to 7, one slot per weekday, matching the 1-based entry index used
        // in setChart.
        dataContainer.chartInfo.xMax = 7;
        dataContainer.chartInfo.xMin = 1f;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg) + ")";
        dataContainer.chartInfo.labelCount = 7;

        ArrayList<LegendEntry> customizedLegendEntries = new ArrayList<>();
        customizedLegendEntries.add(getChartLegendEntry(R.string.bp_sys, R.color.handwritingBpSys));
        customizedLegendEntries.add(getChartLegendEntry(R.string.bp_dia, R.color.handwritingBpDia));
        dataContainer.chartInfo.legendEntries = customizedLegendEntries;

        // Blank labels until data arrives; setChart replaces this formatter with date labels.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            return "";
        };

        // Shown while the chart has no entries; setChart switches it to the no-record text when
        // the loaded week is empty.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private LegendEntry getChartLegendEntry(int labelStringId, int colorId) {
        // A 6 by 6 circle legend marker with no dash effect, colored from the given resource.
        LegendEntry legendEntry = new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(labelStringId),
                Legend.LegendForm.CIRCLE, 6f, 6f, null,
                MainApplication.Companion.applicationContext().getResources().getColor(colorId));
        return legendEntry;
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.bloodPressureIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg);
        // Placeholder summary; setChart restores it when no day has any value.
        dataContainer.information.value = "- -/- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> list = new ArrayList<>();
        // Detail header whose description is formatted with an empty argument.
        list.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));
        dataContainer.detailItems = list;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context nothing is queried and the placeholders stay.
        if (mainContext == null) {
            return;
        }

        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                // Midnight of the first day of the week at position; a null calendar or an early
                // cancel leaves isSuccess false.
                Calendar calendar = ContentDate.getMidnightFirstDayOfWeek(position);
                Boolean isSuccess = false;

                if (!isCancelled() && calendar != null) {
                    weeklyBpData = DataCenter.getInstance().getHandwritingWeeklyBloodPressure(mainContext, calendar.getTimeInMillis());
                    if (weeklyBpData != null) {
                        isSuccess = true;
                    }
                }
                return isSuccess;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                Boolean isSuccess = (Boolean) result;
                // isAdded guards updateData, which calls getString and would throw if the fragment
                // were detached. A failed load leaves the placeholders untouched.
                if (isSuccess && isAdded()) {
                    updateData();

                    // isNeedDownload is set inside updateData, so this check must stay after that
                    // call.
                    if (isNeedDownload && !isAlreadyDownload)
                        downloadDataFromCloud(0);
                }
            }

        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {
        Log.d(TAG, "updateData: ");
        // Cleared so the list never holds more than the one dataContainer.
        allDataContainer.clear();
        ArrayList<Long> calendarList = new ArrayList<>();
        if (weeklyBpData != null) {
            double systolicAvg = weeklyBpData.getSystolicAvg();
            double diastolicAvg = weeklyBpData.getDiastolicAvg();
            // Averages are truncated, not rounded: 121.7 and 79.4 give "121/79".
            dataContainer.information.value = (int) systolicAvg + "/" + (int) diastolicAvg;

            ArrayList<GeneralItem> items = new ArrayList<>();
            DbDataInfo_WeeklyBloodPressure[] array = weeklyBpData.getArray();
            items.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));

            if (array != null) {
                // Walks the array backwards, so the last slot is listed first in the details.
                for (int i = array.length - 1; i >= 0; i--) {
                    // Zero-padded, e.g. Month 3 and Day 5 give "03/05".
                    String detailTime = String.format(Locale.getDefault(), "%02d/%02d", array[i].Month, array[i].Day);

                    // A day with either value zero or below gets no detail row.
                    if (array[i].Systolic > 0 && array[i].Diastolic > 0) {
                        items.add(new GeneralItem(GeneralItem.OperatorType.All, 0,
                                MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg),
                                array[i].Systolic + "/" + array[i].Diastolic,
                                R.color.bloodPressureIcon,
                                MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg),
                                detailTime));
                    }
                }
                // setChart may overwrite the summary value set above with the placeholder.
                setChart(array);
            }
            dataContainer.detailItems = items;

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // This second pass runs even when weeklyBpData is null, so a week with no local data marks
        // every past day for download.
        Calendar calendar = ContentDate.getMidnightFirstDayOfWeek(position);
        if (calendar == null) {
            return;
        }
        // Checks day offsets 0 to 6 and stops at the first one that is not in the past.
        for (int i = 0; i < 7; i++) {
            Calendar check = (Calendar) calendar.clone();

            check.add(Calendar.DAY_OF_MONTH, i);

            Calendar todayCal = Calendar.getInstance();
            int year = todayCal.get(Calendar.YEAR);
            int month = todayCal.get(Calendar.MONTH);
            int day = todayCal.get(Calendar.DAY_OF_MONTH);

            // clear() also zeroes milliseconds, which set() alone would keep, so todayCal is
            // exactly today's midnight.
            todayCal.clear();
            todayCal.set(year, month, day, 0, 0, 0);
            // Today and later days are never requested; for a week starting Monday viewed on
            // Wednesday, only Monday and Tuesday are checked.
            if (check.getTimeInMillis() >= todayCal.getTimeInMillis()) {
                break;
            }

            // Array slot i is read as day offset i. A day counts as missing when there is no data
            // at all or its diastolic value is zero or below.
            if (weeklyBpData == null || weeklyBpData.getArray() == null || weeklyBpData.getArray()[i].Diastolic <= 0) {
                calendarList.add(check.getTimeInMillis());
                isNeedDownload = true;
            }
        }
        // Called even with an empty list, which hands the download step nothing to fetch.
        setDownloadCalendar(calendarList);
    }

    public void setItems(ArrayList<ComponentItem> items) {
        // Replaces the adapter contents wholesale instead of merging.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyBloodPressure[] weekDataArray) {
        Log.d(TAG, "setChart: ");
        ArrayList<Entry> valueListSys = new ArrayList<>();
        ArrayList<Entry> valueListDia = new ArrayList<>();

        int largestSys = 0;

        if (weekDataArray != null) {
            for (int i = 0; i < weekDataArray.length; i++) {
                // 1-based x position so day slot 0 lands on xMin 1.
                float index = i + 1;
                // Non-positive readings add no point; the line then joins the remaining points
                // across the gap.
                if (weekDataArray[i].Systolic > 0) {
                    valueListSys.add(new Entry(index, weekDataArray[i].Systolic));
                }
                if (weekDataArray[i].Diastolic > 0) {
                    valueListDia.add(new Entry(index, weekDataArray[i].Diastolic));
                }
                if (weekDataArray[i].Systolic > largestSys) {
                    largestSys = weekDataArray[i].Systolic;
                }

            }
        }

        LineDataSet setSys;
        setSys = new LineDataSet(valueListSys, "");
        setSys.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.handwritingBpSys));
        setSys.setDrawValues(false);
        setSys.setLineWidth(1f);
        setSys.setCircleRadius(5f);
        setSys.setCircleColors(new int[]{MainApplication.Companion.applicationContext().getResources().getColor(R.color.handwritingBpSys)});
        setSys.setDrawCircleHole(false);

        LineDataSet setDia;
        setDia = new LineDataSet(valueListDia, "");
        setDia.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.handwritingBpDia));
        setDia.setDrawValues(false);
        setDia.setLineWidth(1f);
        setDia.setCircleRadius(5f);
        setDia.setCircleColors(new int[]{MainApplication.Companion.applicationContext().getResources().getColor(R.color.handwritingBpDia)});
        setDia.setDrawCircleHole(false);

        // Systolic set first, diastolic second, the same order as the legend entries.
        LineData dataSets = new LineData(setSys, setDia);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(dataSets);

        // Only when neither line has a single point, e.g. a week where every day has both values
        // at zero.
        if (isNoData(combinedData)) {
            dataContainer.information.value = "- -/- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }
        dataContainer.chartInfo.chartData = combinedData;
        // Maps an axis value back to its array slot: value 3 reads slot 2 and shows Month/Day
        // without padding, such as "3/5". The lambda keeps a reference to weekDataArray.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            Log.d(TAG, "getFormattedValue: value = " + value);
            int index = (int) value - 1;
            return weekDataArray[index].Month + "/" + weekDataArray[index].Day;
        };
    }

    /**
     * Returns true when every data object inside has zero entries, and also when the combined data
     * holds none at all.
     */
    private boolean isNoData(CombinedData mCombinedData) {
        boolean result = true;
        for (int i = 0; i < mCombinedData.getAllData().size(); i++) {
            BarLineScatterCandleBubbleData barLineScatterCandleBubbleData = mCombinedData.getAllData().get(i);
            if (barLineScatterCandleBubbleData.getEntryCount() > 0) {
                result = false;
                break;
            }
        }
        return result;
    }
}
