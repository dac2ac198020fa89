/*
 * Shows one year of weight records as a monthly line chart, an average summary and a list of
 * monthly values, and collects past months with no record for download. initView fills the single
 * shared dataContainer with placeholders (summary "- -", loading text, an empty chart) and hands
 * it to the adapter. loadDataAndUpdateView then queries the year chosen by position on a
 * background NormalWork. When that query returns data and the fragment is still added, updateData
 * rewrites the same container's summary, detail rows and chart, and sets isNeedDownload when a
 * past month has no weight, so onPostExecute can start downloadDataFromCloud right away. onPause
 * cancels the pending load.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingYearly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class YearlyWeightContentFragment extends ContentBaseV2 {

    private final String TAG = Tag.Companion.getHEADER() +
            YearlyWeightContentFragment.class.getSimpleName();

    /**
     * Holds the most recent load task only; each call to loadDataAndUpdateView replaces it, so
     * onPause cancels just that task.
     */
    private TaskWork loadDataTaskControl = null;

    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;

    /**
     * Always holds the one dataContainer, which is mutated in place on every load rather than
     * replaced.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    private ComponentItem dataContainer = new ComponentItem();

    /**
     * Written by doInBackground on the worker and read by updateData after onPostExecute, so
     * updateData must not run before a successful load.
     */
    DbDataToUI_HandwritingYearly_Weight mYearlyWeightData;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        containerListView = view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        // initial the container
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.YearlyWeight;

        // Step 1: init chart layout
        initChartLayout();

        // Step 2: init information summary layout
        initInformationSummaryLayout();

        // Step 3: init detail layout
        initDetailLayout();

        // Step 4: update components
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same value 2 is passed to downloadDataFromCloud in onPostExecute.
        isHandwriting = true;
        handwritingType = 2;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast throws unless the host activity is a ContentFragmentActivity.
        ContentFragmentActivity activity = (ContentFragmentActivity) getActivity();
        activity.setFragmentTitle(ContentDate.getYearTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();

        // doInBackground checks isCancelled before querying, so a load cancelled before that point
        // returns false and skips updateData.
        if (loadDataTaskControl != null)
            loadDataTaskControl.setCancelled();
    }

    // c. init chart layout
    private void initChartLayout() {
        // yMax and yMin both start at 55 so that setChart can only widen the range from there;
        // setChart resets them to the same value before each pass.
        dataContainer.chartInfo.xMax = 12;
        dataContainer.chartInfo.xMin = 1;
        dataContainer.chartInfo.yMax = 55;
        dataContainer.chartInfo.yMin = 55;
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg) + ")";
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 12;
        // Empty labels until setChart installs a formatter that shows each point's month.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.yAxisFormatter = (value, axis) -> String.format(Locale.getDefault(), "%.1f", value);
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    // d. init information summary layout
    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.detail_average);
        dataContainer.information.valueColor = R.color.weightIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg);
        dataContainer.information.value = "- -";
    }

    // e. init detail layout
    private void initDetailLayout() {
        ArrayList<GeneralItem> detailContainer = new ArrayList<>();

        GeneralItem title = new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), ""));
        detailContainer.add(title);

        dataContainer.detailItems = detailContainer;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context there is nothing to query, so the view keeps its placeholders.
        if(mainContext==null)
            return;

        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {}

            @Override
            public Object doInBackground() {
                // Midnight on the first day of the year picked by position; a null result means no
                // year can be resolved.
                Calendar startCal = ContentDate.getMidnightFirstDayOfYear(position);

                if (isCancelled() || startCal == null) {
                    return false;
                }

                mYearlyWeightData = DataCenter.getInstance().getHandwritingYearlyWeight(mainContext, startCal.getTimeInMillis());

                if (mYearlyWeightData == null) {
                    return false;
                }

                return true;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // isAdded guards updateData, whose getString calls fail once the fragment has been
                // detached while the query was running.
                if (result.equals(true) && isAdded()) {
                    updateData();
                    // isNeedDownload is set by the updateData call just above whenever a past
                    // month has no weight.
                    if (isNeedDownload && !isAlreadyDownload) {
                        downloadDataFromCloud(2);
                    }
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {
        Log.d(TAG, "updateData: ");

        // reset the container list
        allDataContainer.clear();

        // months without a record, to be downloaded
        ArrayList<Long> noRecordDayArray = new ArrayList<>();

        if (mYearlyWeightData != null) {
            // set summary
            double weight = mYearlyWeightData.getWeightAvg();
            // One decimal in the default locale, e.g. an average of 63.456 becomes "63.5";
            // setChart may reset it to "- -" if no month has a weight.
            dataContainer.information.value = String.format(Locale.getDefault(), "%.1f", weight);

            // rebuild detail layout
            ArrayList<GeneralItem> detailContainer = new ArrayList<>();

            DbDataInfo_Weight[] weightArray = mYearlyWeightData.getArray();

            // 1. set detail
            // 1-1. add title
            GeneralItem title = new GeneralItem(GeneralItem.OperatorType.Title,
                                                0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                                                "", String.format(getString(R.string.detail_title_description), ""));
            detailContainer.add(title);

            // 1-2. add items
            if (weightArray != null) {
                // rank grows for every element, including skipped ones, so it gives the distance
                // from the end: with 12 elements, index 11 gets rank 1 and index 0 gets rank 12,
                // and months without weight leave gaps.
                int rank = 1;

                for (int i = weightArray.length - 1; i >= 0; i--) {
                    // Month 3 and day 7 give "03/07".
                    String date = String.format(Locale.getDefault(), "%02d/%02d", weightArray[i].Month, weightArray[i].Day);
                    // Zero or negative weight means no record, so no row is added for it.
                    if (weightArray[i].Weight > 0) {
                        GeneralItem item = new GeneralItem(GeneralItem.OperatorType.Description,
                                rank, MainApplication.Companion.applicationContext().getString(R.string.textview_monthly_avg),
                                R.color.dailyAvgTitle, String.format(Locale.getDefault(), "%.1f",
                                weightArray[i].Weight),
                                R.color.weightIcon, date);
                        detailContainer.add(item);
                    }
                    rank++;
                }

                // Only runs for a non-null array; otherwise the chart keeps its previous data.
                setChart(weightArray);
            }

            dataContainer.detailItems = detailContainer;
            // The container was cleared above, so the shared dataContainer appears once.
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // download calendar
        Calendar cal = ContentDate.getMidnightFirstDayOfYear(position);
        if (cal == null) return;

        // Each index is a month offset from the year's first day. The loop stops at the first
        // month whose start is not before today's midnight. If today falls in the fourth month,
        // indices 0 to 3 are checked unless today is the 1st, in which case index 3 already stops
        // it.
        for (int i = 0; i < mYearlyWeightData.getArray().length; i++) {
            // Cloned so that cal stays on the first day of the year for the next offset.
            Calendar month = (Calendar) cal.clone();
            month.add(Calendar.MONTH,i);
            Calendar today = Calendar.getInstance();
            int year = today.get(Calendar.YEAR);
            int monthOfYear = today.get(Calendar.MONTH);
            int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
            // clear() zeroes the milliseconds, which set() alone leaves untouched, so today
            // becomes exact midnight and the comparison ignores the time of day.
            today.clear();
            today.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            if (month.getTimeInMillis() >= today.getTimeInMillis()) {
                break;
            }
            if (mYearlyWeightData == null || mYearlyWeightData.getArray() == null || mYearlyWeightData.getArray()[i].Weight <= 0) {
                // The month's start time is what setDownloadCalendar receives for each month
                // lacking a weight.
                noRecordDayArray.add(month.getTimeInMillis());
                isNeedDownload = true;
            }
        }
        setDownloadCalendar(noRecordDayArray);
    }

    /**
     * Replaces the adapter's whole contents; componentAdapter must already exist from setListView.
     */
    public void setItems(ArrayList<ComponentItem> allDataContainer) {
        componentAdapter.clear();
        componentAdapter.addList(allDataContainer);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_Weight[] weightArray) {
        Log.d(TAG, "setChart: ");
        // Start each load from the initial range so earlier padding is not applied again.
        dataContainer.chartInfo.yMax = 55;
        dataContainer.chartInfo.yMin = 55;
        ArrayList<Entry> weightValues = new ArrayList<>();

        if (weightArray != null) {
            for (int i=0; i<weightArray.length; i++) {
                if (weightArray[i].Weight > 0) {
                    // x is i+1, so index 0 plots at 1, matching xMin 1 and xMax 12; months without
                    // weight are left out and the line skips them.
                    BarEntry entry = new BarEntry(i+1, (float)weightArray[i].Weight);
                    weightValues.add(entry);
                }

                // yMax rises to the heaviest weight. yMin only drops for non-zero weights below
                // 55, so it never exceeds 55.
                if (weightArray[i].Weight > dataContainer.chartInfo.yMax) {
                    dataContainer.chartInfo.yMax = (float) weightArray[i].Weight;
                }
                if (weightArray[i].Weight != 0 && weightArray[i].Weight < dataContainer.chartInfo.yMin) {
                    dataContainer.chartInfo.yMin = (float) weightArray[i].Weight;
                }
            }
        }
        // Pads the range: weights 60 and 62 give yMax 62×1.02=63.24 and yMin 55×0.98=53.9, while
        // weights 50 and 52 give 56.1 and 49.
        dataContainer.chartInfo.yMax *= 1.02f;
        dataContainer.chartInfo.yMin *= 0.98f;

        LineDataSet dataset = new LineDataSet(weightValues, "");
        dataset.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        dataset.setDrawValues(false);
        dataset.setLineWidth(1f);
        dataset.setCircleRadius(5f);
        dataset.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        dataset.setDrawCircleHole(false);

        LineData lineData = new LineData(dataset);
        CombinedData combinedChartData = new CombinedData();
        combinedChartData.setData(lineData);

        // True when every weight is zero or less; the earlier average is then replaced with "- -"
        // and the loading text with the no-record text.
        if (isNoData(combinedChartData)) {
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }

        dataContainer.chartInfo.chartData = combinedChartData;
        // Maps the x position back to an array index, so x 1 shows the Month of element 0.
        dataContainer.chartInfo.formatter = (value, axis) -> Integer.toString(weightArray[(int) value-1].Month);
    }

    /**
     * Returns false as soon as any dataset has an entry; here the data holds a single line
     * dataset.
     */
    private boolean isNoData(CombinedData combinedData) {

        for (int index = 0; index < combinedData.getAllData().size(); index++) {
            if (combinedData.getAllData().get(index).getEntryCount() > 0) return false;
        }

        return true;
    }
}
// end of com/teltario/mbsw/vivowatch_2/matrix/record/content/YearlyWeightContentFragment.java
