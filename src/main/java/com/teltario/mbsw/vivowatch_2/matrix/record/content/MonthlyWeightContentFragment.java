/*
 * Shows one month of handwritten weight records as a single list card holding a daily line chart,
 * the monthly average and a list of weekly averages. initView fills that card with placeholder
 * chart ranges and a loading text. loadDataAndUpdateView then runs a background task that reads
 * the monthly record plus one weekly record per week touching the month. If that task succeeds and
 * the fragment is still attached, the results are copied into the fields, and updateData rebuilds
 * the weekly rows, hands the daily array to setChart and collects past days with no weight for a
 * cloud download. onPause cancels a pending task.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingMonthly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * It displays monthly weight status.
 */

public class MonthlyWeightContentFragment extends ContentBaseV2 {
    private final String TAG = Tag.Companion.getHEADER() + MonthlyWeightContentFragment.class.getSimpleName();

    // thread control
    private TaskWork loadDataTaskControl = null;

    // list view
    private UnscrollableListView                 containerListView = null;
    private ComponentAdapter                     componentAdapter  = null;

    // layout info
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The single card shown in the list; initView, updateData and setChart all mutate this same
     * object and re-add it to allDataContainer rather than building a new one.
     */
    private ComponentItem            dataContainer    = new ComponentItem();

    //chart
    DbDataToUI_HandwritingMonthly_Weight mMonthlyWeightData;
    /**
     * Weekly records, index-aligned with mWeekList; both are replaced together in onPostExecute
     * and read by updateData.
     */
    ArrayList<DbDataToUI_HandwritingWeekly_Weight> mWeeklyWeightData;
    ArrayList<Long> mWeekList;

    @Override
    public View setLayoutFile(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        // componentAdapter is created only here, and setItems writes through it, so this must have
        // run before initView or updateData fill the list.
        containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // bind data container
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.MonthlyWeight;

        // initialize layout
        initChartLayout();
        initInformationSummaryLayout();

        // initialize detail layout
        initDetailLayout();

        // add to list
        allDataContainer.add(dataContainer);

        // update list view
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHandwriting=true;
        handwritingType= 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getMonthTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancelled thread
        if (loadDataTaskControl != null) {
            // This only sets the cancel flag. doInBackground checks it once at its start, and
            // onPostExecute separately checks isAdded before touching the view.
            loadDataTaskControl.setCancelled();
        }
    }

    /**
     * Initialize dashboard layout.
     */
    private void initChartLayout() {
        //set chart x value max
        dataContainer.chartInfo.xMax = 30;
        // Placeholder range until setChart replaces xMax with the real number of days in the
        // month.
        dataContainer.chartInfo.xMin = 1;

        //set chart Y value max
        dataContainer.chartInfo.yMax = 55;
        // Both bounds start at 55 so that setChart can widen the range from that value in either
        // direction.
        dataContainer.chartInfo.yMin = 55;

        // set chart unit
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg)+ ")";

        // set chart
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 30;
        // Blank x labels while loading; setChart installs a formatter that labels only the first,
        // middle and last day.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.yAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Y axis values get one decimal in the device locale, e.g. 61 becomes "61.0" or
                // "61,0".
                return String.format(Locale.getDefault(),"%.1f", value);
            }
        };
        //set no data text
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    /**
     * Initialize information summary layout.
     */
    private void initInformationSummaryLayout() {

        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.detail_average);
        dataContainer.information.valueColor = R.color.weightIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg);
        // Dash placeholder until updateData writes the monthly average; setChart puts the dash
        // back when there are no daily entries.
        dataContainer.information.value = "- -";
    }

    /**
     * Initialize detail layout.
     */
    private void initDetailLayout() {

        ArrayList<GeneralItem> detailItems = new ArrayList<>();

        // The empty string fills the placeholder in the description format; updateData rebuilds
        // this same title row before adding weekly rows.
        detailItems.add(new GeneralItem(
                GeneralItem.OperatorType.Title,
                0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                "",
                String.format(getString(R.string.detail_title_description), "")));
        dataContainer.detailItems = detailItems;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context the task cannot be created or query DataCenter, so nothing is loaded.
        if (mainContext == null) {
            return;
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            // Results are kept in the task's own fields and copied to the fragment only in
            // onPostExecute, so a cancelled or failed load leaves the previously shown data in
            // place.
            private DbDataToUI_HandwritingMonthly_Weight loadedMonthlyData = null;
            private final ArrayList<DbDataToUI_HandwritingWeekly_Weight> loadedWeeklyData = new ArrayList<>();
            private final ArrayList<Long> loadedWeekList = new ArrayList<>();

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {

                // Midnight on the first day of the month selected by position.
                Calendar cal = ContentDate.getMidnightFirstDayOfMonth(position);

                // return if be cancelled or no data is required
                if (isCancelled() || cal == null ) {
                    return false;
                }

                // monthly data
                loadedMonthlyData = DataCenter.getInstance().getHandwritingMonthlyWeight(mainContext, cal.getTimeInMillis());

                //weekly data
                Calendar sWeeklyCal = Calendar.getInstance();
                sWeeklyCal.clear();
                sWeeklyCal.setTimeInMillis(cal.getTimeInMillis());
                // Steps back to the start of the week; e.g. if the 1st is a Wednesday, DAY_OF_WEEK
                // is 4, so 3 days are subtracted.
                sWeeklyCal.add(Calendar.DAY_OF_MONTH, -(sWeeklyCal.get(Calendar.DAY_OF_WEEK) - 1));

                Calendar eWeeklyCal = Calendar.getInstance();
                eWeeklyCal.clear();
                eWeeklyCal.setTimeInMillis(cal.getTimeInMillis());
                // Moves to the first of the next month and then subtracts that day-of-month (1),
                // landing on the last day of this month, e.g. March 1 to April 1 to March 31.
                eWeeklyCal.add(Calendar.MONTH, 1);
                eWeeklyCal.add(Calendar.DAY_OF_MONTH, -eWeeklyCal.get(Calendar.DAY_OF_MONTH));

                // Takes every Sunday up to the last day of the month, so a 31-day month starting
                // on Saturday yields six weeks. loadedWeekList and loadedWeeklyData grow together and
                // stay index-aligned.
                while (sWeeklyCal.getTimeInMillis() <= eWeeklyCal.getTimeInMillis()) {
                    loadedWeekList.add(sWeeklyCal.getTimeInMillis());
                    loadedWeeklyData.add(DataCenter.getInstance().getHandwritingWeeklyWeight(mainContext, sWeeklyCal.getTimeInMillis()));
                    sWeeklyCal.add(Calendar.DAY_OF_MONTH, 7);
                }

                // Success depends only on the monthly record being found; the weekly list is not
                // checked here.
                return loadedMonthlyData != null;
            }

            @Override
            public void onPostExecute(Object result1) {
                super.onPostExecute(result1);
                // The isAdded check keeps getString and the adapter calls in updateData from
                // running after the fragment is detached.
                if (result1.equals(true) && isAdded()) {
                    mMonthlyWeightData = loadedMonthlyData;
                    mWeeklyWeightData = loadedWeeklyData;
                    mWeekList = loadedWeekList;
                    // update data
                    updateData();
                    // check download request
                    if (isNeedDownload && !isAlreadyDownload) {
                        // This runs after updateData because updateData is what sets
                        // isNeedDownload when past days lack a weight.
                        downloadDataFromCloud(2);
                    }
                }
            }
        };
        // The handle is kept in loadDataTaskControl so onPause can cancel this run.
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    /**
     * update title and chart data.
     */
    private void updateData() {
        Log.d(TAG, "updateData: ");
        // This aliases the field, so clearing it empties the shown list until the card is re-added
        // below.
        ArrayList<ComponentItem> allDataContainer = this.allDataContainer;
        allDataContainer.clear();

        double monthlyAvgValue;

        // download data list
        ArrayList<Long> downloadList = new ArrayList<>();

        //set monthly weight average value
        if (mMonthlyWeightData != null) {
            // get avg
            monthlyAvgValue = mMonthlyWeightData.getWeightAvg();
            // The average is shown with one decimal in the device locale.
            dataContainer.information.value = String.format(Locale.getDefault(), "%.1f", monthlyAvgValue);

            // set detail data
            ArrayList<GeneralItem> detailItems;
            detailItems = new ArrayList<>();
            DbDataInfo_Weight[] dataInfoWeeks = mMonthlyWeightData.getArray();

            detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title,
                    0,
                    MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                    "",
                    String.format(getString(R.string.detail_title_description), "")));
            // The chart is rebuilt only when weekly data exists, even though it is drawn from the
            // monthly daily array.
            if (mWeeklyWeightData != null) {
                Calendar sCal = Calendar.getInstance();
                Calendar eCal = Calendar.getInstance();
                // i numbers the rows from 1 while j walks the weeks backwards, so the latest week
                // is listed first; with 5 weeks, j=4 gets i=1 and j=0 gets i=5.
                for (int i = 1, j = mWeeklyWeightData.size() - 1; j >= 0; i++, j--) {
                    sCal.clear();
                    sCal.setTimeInMillis(mWeekList.get(j));

                    eCal.clear();
                    eCal.setTimeInMillis(mWeekList.get(j));
                    // The end date is six days after the week's start; e.g. a week starting Sunday
                    // 03/29 gives "03/29 - 04/04".
                    eCal.add(Calendar.DAY_OF_MONTH, 6);

                    String dateRange = String.format(Locale.getDefault(), "%02d/%02d - %02d/%02d",
                            sCal.get(Calendar.MONTH) + 1,
                            sCal.get(Calendar.DAY_OF_MONTH),
                            eCal.get(Calendar.MONTH) + 1,
                            eCal.get(Calendar.DAY_OF_MONTH));

                    // Weeks without a positive average get no row, but i still advances, so row
                    // indices can have gaps.
                    if (mWeeklyWeightData.get(j).getWeightAvg() > 0) {
                        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Description,
                                i,
                                MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg),
                                R.color.dailyAvgTitle,
                                String.format(Locale.getDefault(), "%.1f", mWeeklyWeightData.get(j).getWeightAvg()),
                                R.color.weightIcon,
                                dateRange));
                    }

                }
                // set chart data
                setChart(dataInfoWeeks);
            }
            dataContainer.detailItems = detailItems;
            // add to list
            allDataContainer.add(dataContainer);
            // update list view
            setItems(allDataContainer);
        }

        // judge need to download or not
        for (int j = 0; j < mMonthlyWeightData.getArray().length; j++) {
            // Day j of the month, counting from j=0 for the 1st.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ContentDate.getMidnightFirstDayOfMonth(position).getTimeInMillis());
            cal.add(Calendar.DAY_OF_MONTH, j);

            // If time over today =>no need to download
            Calendar today = Calendar.getInstance();
            int tYear = today.get(Calendar.YEAR);
            int tMonth = today.get(Calendar.MONTH);
            int tDay = today.get(Calendar.DAY_OF_MONTH);
            today.clear();
            today.set(tYear, tMonth, tDay, 0, 0, 0);

            // The loop stops at today's midnight, so only earlier days are checked; e.g. on the
            // 10th, days 1 through 9 are checked.
            if (cal.getTimeInMillis() >= today.getTimeInMillis()) {
                break;
            }
            // no data
            if (mMonthlyWeightData == null || mMonthlyWeightData.getArray() == null || mMonthlyWeightData.getArray()[j].Weight <= 0) {
                // Past days with no positive weight are queued for download; isNeedDownload is set
                // here but never cleared.
                downloadList.add(cal.getTimeInMillis());
                isNeedDownload = true;
            }
        }

        // This is called even when the list is empty.
        setDownloadCalendar(downloadList);
    }


    /**
     * Set list view.
     */
    public void setItems(ArrayList<ComponentItem> items) {
        // Replaces the adapter's contents wholesale instead of merging them.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }
    private void setChart(final DbDataInfo_Weight []dataInfoWeeks) {
        Log.d(TAG, "setChart: ");
        // Start each load from the initial range so earlier padding is not applied again.
        dataContainer.chartInfo.yMax = 55;
        dataContainer.chartInfo.yMin = 55;
        // The x range gets one slot per day of the month.
        dataContainer.chartInfo.xMax = mMonthlyWeightData.getArray().length;

        ArrayList<Entry> weightEntries = new ArrayList<>();
        if (dataInfoWeeks != null) {
            for (int i = 0; i < dataInfoWeeks.length; i++) {
                if (dataInfoWeeks[i].Weight > 0) {
                    // Days without a positive weight get no entry, and the x position i+1 keeps
                    // each point on its calendar day.
                    weightEntries.add(new BarEntry(i+1, (float) dataInfoWeeks[i].Weight ));
                }
                    // find Y value max
                    if (dataInfoWeeks[i].Weight > dataContainer.chartInfo.yMax) {
                        // The bounds only widen away from 55. For example, weights from 60 to 70
                        // leave yMin at 55 and set yMax to 70, so 55 stays inside the range.
                        dataContainer.chartInfo.yMax = (float) dataInfoWeeks[i].Weight ;
                    }
                    if (dataInfoWeeks[i].Weight !=0 && dataInfoWeeks[i].Weight < dataContainer.chartInfo.yMin) {
                        dataContainer.chartInfo.yMin = (float) dataInfoWeeks[i].Weight;
                    }

            }
        }
        //set chart Y value range
        dataContainer.chartInfo.yMax = dataContainer.chartInfo.yMax * 1.02f;
        // Pads the range by 2% on each side; continuing the example, 55 becomes 53.9 and 70
        // becomes 71.4.
        dataContainer.chartInfo.yMin = dataContainer.chartInfo.yMin * 0.98f;

        LineDataSet weightChartDataSets = new LineDataSet(weightEntries, "");
        weightChartDataSets.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        weightChartDataSets.setDrawValues(false);

        weightChartDataSets.setLineWidth(1);
        weightChartDataSets.setCircleRadius(5);
        weightChartDataSets.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        weightChartDataSets.setDrawCircleHole(false);

        LineData weightLineData = new LineData(weightChartDataSets);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(weightLineData);

        // With no entries, the average text reverts to the dash and the chart shows the no-record
        // message instead of the loading text.
        if(isNoData(combinedData)){
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }
        // set chart data
        dataContainer.chartInfo.chartData = combinedData;

        // One label slot per day, though the formatter below blanks most of them.
        dataContainer.chartInfo.labelCount = mMonthlyWeightData.getArray().length;
        dataContainer.chartInfo.formatter = (value, axis) -> {
            // Maps x back to the array index, so it relies on the axis asking only for values from
            // 1 to the array length.
            int i  =(int)value - 1 ;
            // Labels only the first, middle and last day: 1, 15 and 30 for a 30-day month; 1, 16
            // and 31 for 31 days; 1, 16 and 29 for 29 days; 1, 15 and 28 for 28 days.
            if((dataInfoWeeks[i].Day == 1)
                    ||((dataInfoWeeks[i].Day == 15)&&(dataInfoWeeks.length == 30))
                    ||((dataInfoWeeks[i].Day == 30)&&(dataInfoWeeks.length == 30))
                    ||((dataInfoWeeks[i].Day == 16)&&(dataInfoWeeks.length == 31))
                    ||((dataInfoWeeks[i].Day == 31)&&(dataInfoWeeks.length == 31))
                    ||((dataInfoWeeks[i].Day == 16)&&(dataInfoWeeks.length == 29))
                    ||((dataInfoWeeks[i].Day == 29)&&(dataInfoWeeks.length == 29))
                    ||((dataInfoWeeks[i].Day == 15)&&(dataInfoWeeks.length == 28))
                    ||((dataInfoWeeks[i].Day == 28)&&(dataInfoWeeks.length == 28))
                    )

                return Integer.toString(dataInfoWeeks[i].Day);//day only
            else
                return "";
        };
    }

    private boolean isNoData(CombinedData combinedData) {
        // Returns true only when every data set in the combined data has zero entries; here the
        // only set is the single weight line.
        for (int i = 0; i < combinedData.getAllData().size(); i++) {
            if (combinedData.getAllData().get(i).getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

}
