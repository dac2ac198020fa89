/*
 * Shows one week of handwritten weight records as a single list component with a line chart of
 * daily weights, a weekly average and one detail row per record. initView publishes a placeholder
 * component. loadDataAndUpdateView runs a background task that fetches the weekly summary and the
 * raw weight records for the week selected by `position`. After the task finishes, updateData
 * rebuilds the component, links row clicks to the weight editor and collects past days without a
 * weight for cloud download. The task writes mWeeklyWeightData and mDailyWeightData, and
 * updateData and the click listener read them.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem;
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_HandwritingWeekly_Weight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeightEditorActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeeklyWeightContentFragment extends ContentBaseV2 {
    public static final String BMI = "bmi";
    public static final String BODY_FAT = "body_fat";
    public static final String NOTE = "note";
    public static final String TIME = "time";
    public static final String WEIGHT_TAG = "weight";
    private final String TAG = Tag.Companion.getHEADER() + WeeklyWeightContentFragment.class.getSimpleName();
    /**
     * Kept so onPause can cancel a load that is still running.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * The list handed to the adapter, which holds only dataContainer once it is filled.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One component object that is reused. Each load overwrites its chart, summary and detail
     * fields instead of building a new one.
     */
    private ComponentItem dataContainer = new ComponentItem();
    DbDataToUI_HandwritingWeekly_Weight mWeeklyWeightData;
    HandwritingData [] mDailyWeightData ;
    /**
     * Holds one entry per detail row after the title row, in the same order, so a row at list
     * position n matches entry n-1.
     */
    ArrayList<JsonWeight> mJsonWeightList;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain containerListView, which setListView looks up.
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        // componentAdapter is created here, and setItems depends on it, so this must run before
        // any call to initView or updateData.
        containerListView = view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Fills chart, summary and detail with placeholders and shows them before any data is
        // loaded.
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.WeeklyWeight;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags the content as handwritten. updateData passes the same type value 2 to
        // downloadDataFromCloud.
        isHandwriting = true;
        handwritingType = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentFragmentActivity activity = (ContentFragmentActivity) getActivity();
        // The title comes from the week offset `position`, the same value the load uses to pick
        // the week.
        activity.setFragmentTitle(ContentDate.getWeekTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling stops doInBackground from querying if it has not reached its isCancelled
        // check yet.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    private void initChartLayout() {
        // The x range 1 to 7 matches setChart, which places day i at x = i + 1.
        dataContainer.chartInfo.xMax = 7f;
        dataContainer.chartInfo.xMin = 1f;
        // yMax and yMin both start at 55. setChart widens the range from there to fit the actual
        // weights.
        dataContainer.chartInfo.yMax = 55f;
        dataContainer.chartInfo.yMin = 55f;
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg) + ")";
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 7;
        // Axis labels stay blank until setChart installs a formatter that has the week's dates.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.yAxisFormatter = (value, axis) -> {
            return String.format(Locale.getDefault(),"%.1f", value);
        };
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.detail_average);
        dataContainer.information.valueColor = R.color.weightIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg);
        dataContainer.information.value = "- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> detailContainer = new ArrayList<>();

        // The title row's description is formatted with an empty argument. updateData rebuilds
        // this same row on each load.
        detailContainer.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));

        dataContainer.detailItems = detailContainer;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context no task is started, and the placeholders stay on screen.
        if (mainContext == null) {
            return;
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {

            }
            @Override
            public Object doInBackground() {
                boolean result = false;

                // Gives the midnight at the start of the week at offset `position`. A null result
                // skips both queries.
                Calendar calendar = ContentDate.getMidnightFirstDayOfWeek(position);

                if (!isCancelled() && calendar != null) {
                    // The weekly summary supplies the average and the per-day values for the
                    // chart.
                    mWeeklyWeightData = DataCenter.getInstance().getHandwritingWeeklyWeight(mainContext, calendar.getTimeInMillis());


                    HandwritingRepository mRepository = new HandwritingRepository(mainContext);
                    // range end is one day after the week's last midnight so the whole last day is included
                    mDailyWeightData = mRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal(),
                            calendar.getTimeInMillis(), ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis()+86400000L);
                    // Success depends only on the summary, so mDailyWeightData may still be null
                    // when updateData runs.
                    if (mWeeklyWeightData != null) {
                        result = true;
                    }
                }

                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The result is a boxed Boolean. isAdded prevents a UI update after the fragment
                // has been detached.
                if (result.equals(true) && isAdded()) {
                    updateData();

                    // updateData has just set isNeedDownload, so this check must follow it.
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
        // Clearing first stops repeated loads from stacking duplicate components in the adapter.
        allDataContainer.clear();
        dataContainer.handwritingContent.isHandwriting = true;
        ArrayList<Long> timeList = new ArrayList<Long>();
        if (mWeeklyWeightData != null) {
            double average = mWeeklyWeightData.getWeightAvg();
            // The average is shown to one decimal place in the default locale, for example 63.45
            // as "63.5".
            dataContainer.information.value = String.format(Locale.getDefault(),"%.1f", average);

            ArrayList<GeneralItem> detailContainer = new ArrayList<>();
            DbDataInfo_Weight dbDataInfo [] = mWeeklyWeightData.getArray();
            detailContainer.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));


            if (mDailyWeightData != null) {
                // section goes up for every record, including skipped ones, so a row's section is
                // its record index plus one.
                int section = 1;
                mJsonWeightList = new ArrayList<JsonWeight>();
                Calendar dailyCal = Calendar.getInstance();
                // HALF_UP with pattern "##.#" turns 72.36 into "72.4" and 70.0 into "70".
                DecimalFormat weightFormat = new DecimalFormat("##.#");
                weightFormat.setRoundingMode(RoundingMode.HALF_UP);
                for(int i =0 ; i < mDailyWeightData.length ;i++) {
                    dailyCal.clear();
                    dailyCal.setTimeInMillis(mDailyWeightData[i].getTime());
                    // Shows month and day with a 12-hour time and AM/PM marker, for example
                    // "03/07, 08:15 PM".
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd, hh:mm a", Locale.getDefault());
                    String date = df.format(dailyCal.getTime());
                    Log.d(TAG, date);
                    JsonWeight jsonWeight = new JsonWeight(mDailyWeightData[i].getData());
                    // Only records with a positive weight get a row and a list entry, which keeps
                    // mJsonWeightList aligned with the detail rows.
                    if ( Float.parseFloat(jsonWeight.getWeight()) > 0) {
                        detailContainer.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, section,
                                weightFormat.format(Double.parseDouble(jsonWeight.getWeight())), R.color.weightIcon,MainApplication.Companion.applicationContext().getString(R.string.record_unit_kg) , date));
                        mJsonWeightList.add(jsonWeight);
                    }
                    section++;
                }
                // The listener is replaced on every load that has record data, so it reads the
                // latest list.
                dataContainer.handwritingContent.listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "onItemClick: position = "+ position);
                        // Position 0 is the title row. Position n opens the editor for
                        // mJsonWeightList entry n-1.
                        if (position > 0) {
                            Log.d(TAG, "onItemClick: "+ mJsonWeightList.get(position-1).getWeight()+ " "+mJsonWeightList.get(position-1).getBodyFat()+ " "
                                    + mJsonWeightList.get(position-1).getBmi() +" "+ mJsonWeightList.get(position-1).getTime() + " " + mJsonWeightList.get(position-1).getNote());
                            Intent intent = new Intent();

                            // The public key constants name the extras, so the editor can read
                            // these fields back.
                            intent.putExtra(WeeklyWeightContentFragment.WEIGHT_TAG, mJsonWeightList.get(position-1).getWeight());
                            intent.putExtra(WeeklyWeightContentFragment.BODY_FAT, mJsonWeightList.get(position-1).getBodyFat());
                            intent.putExtra(WeeklyWeightContentFragment.BMI, mJsonWeightList.get(position-1).getBmi());
                            intent.putExtra(WeeklyWeightContentFragment.TIME, mJsonWeightList.get(position-1).getTime());
                            intent.putExtra(WeeklyWeightContentFragment.NOTE, mJsonWeightList.get(position-1).getNote());
                            intent.setClass(WeeklyWeightContentFragment.this.getActivity(), HandwritingWeightEditorActivity.class);
                            WeeklyWeightContentFragment.this.getActivity().startActivity(intent);
                        }
                    }
                };

            }

            // The chart uses the summary's per-day array, not the raw records listed in the
            // details.
            setChart(dbDataInfo);

            dataContainer.detailItems = detailContainer;

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        } else {
            // An empty array gives no entries, so setChart switches the chart to the no-data text.
            setChart(new DbDataInfo_Weight[0]);
        }

        // The following loop finds past days of this week that have no weight, so they can be
        // requested from the cloud.
        Calendar calendarObj = ContentDate.getMidnightFirstDayOfWeek(position);
        if (calendarObj == null) {
            return;
        }

        // Walks the seven days from the week's start and stops at the first one that is today or
        // later. Only earlier days are ever queued.
        for (int i = 0; i < 7; i++) {
            Calendar dateCal = (Calendar) calendarObj.clone();
            dateCal.add(Calendar.DAY_OF_MONTH, i);

            // Today's midnight is rebuilt on each pass by clearing the calendar and setting the
            // date with a time of 00:00:00.
            Calendar currentDate = Calendar.getInstance();
            int currentYear = currentDate.get(Calendar.YEAR);
            int currentMonth = currentDate.get(Calendar.MONTH);
            int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
            currentDate.clear();
            currentDate.set(currentYear, currentMonth, currentDay ,0,0,0);
            if (dateCal.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                break;
            } else {
                // A day is queued when there is no summary, no per-day array, or a weight for that
                // day that is not positive. Each queued day also sets isNeedDownload.
                if (mWeeklyWeightData == null ||
                        mWeeklyWeightData.getArray() == null ||
                        mWeeklyWeightData.getArray()[i].Weight <= 0) {
                    timeList.add(dateCal.getTimeInMillis());
                    isNeedDownload = true;
                }
            }
        }
        // The list is passed on even when it is empty.
        setDownloadCalendar(timeList);
    }

    public void setItems(ArrayList<ComponentItem> items) {
        // Replaces all adapter contents and redraws them.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_Weight[] data) {
        Log.d(TAG, "setChart: ");
        // Start each load from the initial range so earlier padding is not applied again.
        dataContainer.chartInfo.yMax = 55f;
        dataContainer.chartInfo.yMin = 55f;
        ArrayList<Entry> entries = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // A day with zero or negative weight gets no point, so the line skips that day.
                if (data[i].Weight > 0) {
                    entries.add(new BarEntry(i + 1, ((float) data[i].Weight)));
                }

                // yMax grows to the largest weight. yMin shrinks only to the smallest non-zero
                // weight that is below 55.
                if (data[i].Weight > dataContainer.chartInfo.yMax) {
                    dataContainer.chartInfo.yMax = (float) data[i].Weight;
                }

                if (data[i].Weight != 0 && data[i].Weight < dataContainer.chartInfo.yMin) {
                    dataContainer.chartInfo.yMin = (float) data[i].Weight;
                }
            }
        }

        // Adds 2% padding. For weights 60, 0 and 58, yMax goes 60 to 61.2 and yMin stays 55, then
        // becomes 53.9. For 50 and 52 the range becomes 49 to 56.1.
        dataContainer.chartInfo.yMax = dataContainer.chartInfo.yMax * 1.02f;
        dataContainer.chartInfo.yMin = dataContainer.chartInfo.yMin * 0.98f;

        // A single unlabeled line in the weight colour is drawn without value text, with solid
        // circles of radius 5 at each point.
        LineDataSet weightSet = new LineDataSet(entries, "");
        weightSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        weightSet.setDrawValues(false);
        weightSet.setLineWidth(1.0f);

        weightSet.setCircleRadius(5f);
        weightSet.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.weightIcon));
        weightSet.setDrawCircleHole(false);

        LineData lineData = new LineData(weightSet);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);

        // With no points, the average is reset to "- -" and the chart shows the no-record text
        // instead of the loading text.
        if (isNoData(combinedData)) {
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }

        dataContainer.chartInfo.chartData = combinedData;
        // Maps x back to the array index, so x = 1 is labelled with data[0]'s month and day, for
        // example "3/4".
        dataContainer.chartInfo.formatter = (value, axis) -> {
            int index = ((int) value - 1);
            return data[index].Month + "/" + data[index].Day;
        };
    }

    private boolean isNoData(CombinedData data) {
        // Returns false at the first data set that has any entry. It returns true for an empty set
        // list or when every set is empty.
        for (int i = 0; i < data.getAllData().size(); i++) {
            if (data.getAllData().get(i).getEntryCount() > 0) {
                return false;
            }
        }

        return true;
    }
}
