/*
 * Shows one day's handwritten blood pressure readings as one list component: a candle chart across
 * the minutes of the day, a daily average summary and a detail list whose rows open an editor.
 * initView builds a placeholder item with loading text, and loadDataAndUpdateView then fetches the
 * day's record on a background task. Its onPostExecute calls updateData, which rebuilds the detail
 * rows, click listener and chart on the shared dataContainer and hands it to the adapter through
 * setItems. setListView must have run first, because setItems uses componentAdapter. An empty
 * chart sets isNeedDownload, and for a day before today this can start a one-day cloud download.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting.DbDataToUI_Handwriting_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressureEditorActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DailyBloodPressureContentFragment extends ContentBaseV2 {
    private final String TAG = Tag.Companion.getHEADER() + DailyBloodPressureContentFragment.class.getSimpleName();
    /**
     * Holds the latest load task so that onPause can cancel it.
     */
    private TaskWork loadDataTaskControl = null;
    /**
     * Written by doInBackground on the task's worker and read later by updateData after
     * onPostExecute.
     */
    DbDataToUI_Handwriting_BloodPressure mBloodPressure;

    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * The list given to setItems. updateData clears it before adding dataContainer again, so the
     * rebuilt list holds only that one shared item.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One item that the init and update methods change in place, and the only entry the adapter
     * shows.
     */
    private ComponentItem dataContainer = new ComponentItem();

    /**
     * Keys for the extras that the row click listener puts on the intent for the editor activity.
     */
    public static final String SYSTOLIC = "systolic";
    public static final String DIASTOLIC = "diastolic";
    public static final String HEARTRATE = "heartrate";
    public static final String TIME = "time";
    public static final String NOTE = "note";



    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_feature_base, container, false);

        return view;
    }

    @Override
    public void setListView(View view)
    {
        containerListView = view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);
    }

    @Override
    protected void initView()
    {
        Log.d(TAG, "initView");
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.BP;
        dataContainer.handwritingContent.isHandwriting = true;

        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();

        // Added only after the three init methods, so the adapter first shows a fully filled
        // placeholder.
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isHandwriting = true;
        this.handwritingType = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ContentFragmentActivity)this.getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != loadDataTaskControl) {
            // doInBackground checks isCancelled before querying, so a task cancelled before it
            // starts skips the database read.
            loadDataTaskControl.setCancelled();
        }
    }

    private void initChartLayout()
    {
        // The X range 0 to 1440 is the minutes of a day and matches the values made by
        // LongTimeToMin. The Y range here is only the placeholder; setChart replaces it.
        dataContainer.chartInfo.xMax = 1440.0F;
        dataContainer.chartInfo.xMin = 0.0F;
        dataContainer.chartInfo.yMax = 150;
        dataContainer.chartInfo.yMin = 72;

        dataContainer.chartInfo.chartUnit = "("+ MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg)+")";
        dataContainer.chartInfo.chartData = new CombinedData();
        // X axis is in minutes of the day; label midnight/noon with am/pm and every fourth hour with the hour only
        dataContainer.chartInfo.formatter = (value, axis) -> {
            // Example: value 720 gives hour 12 and the label "12 pm", and value 250 gives hour 4
            // and the label "4". Value 1440 gives hour 24, which the lenient Calendar rolls over
            // to the next midnight, so it prints "12".
            int hour = (int) value / 60;
            SimpleDateFormat hourAmPmFormat = new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat hourFormat = new SimpleDateFormat("h", Locale.US);
            Calendar calendar = Calendar.getInstance();
            // Only the hour is set. The minutes left over from the current time do not matter,
            // because both patterns print just the hour.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            if (hour == 0 || hour == 12) {
                return hourAmPmFormat.format(calendar.getTimeInMillis()).toLowerCase(Locale.US);
            }
            if (hour == 4 || hour == 8 || hour == 16 || hour == 20 || hour == 24) {
                return hourFormat.format(calendar.getTimeInMillis());
            }
            // Every other hour gets an empty label, so at most a few hour marks appear on the
            // axis.
            return "";
        };
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout()
    {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg);
        dataContainer.information.valueColor = R.color.bloodPressureIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg);
        // Placeholder shown until updateData writes a real average, and shown again by setChart
        // when there are no entries.
        dataContainer.information.value = "- -/- -";
    }

    private void initDetailLayout()
    {
        ArrayList<GeneralItem> list = new ArrayList<GeneralItem>();
        // The title row sits at adapter position 0. Because of that, the click listener in
        // updateData subtracts one to reach the reading.
        list.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));
        dataContainer.detailItems = list;
    }

    @Override
    protected void loadDataAndUpdateView()
    {
        // Without a context no task is created, and the placeholder stays on screen.
        if (mainContext == null) return;
       loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {

                boolean result = false;
                // position picks which day is shown. The query uses that day's midnight in
                // milliseconds.
                Calendar currentDate = ContentDate.getMidnightCurrentDay(position);
                if (!this.isCancelled() && (currentDate != null)) {

                    mBloodPressure = DataCenter.getInstance().getHandwritingDailyBloodPressure(mainContext, currentDate.getTimeInMillis());

                    // result is true only when a record exists. When it is false, onPostExecute
                    // does nothing and the loading placeholder stays.
                    if (mBloodPressure != null) result = true;
                }
                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // result is the boxed Boolean returned by doInBackground.
                if (result.equals(true) ) {
                    updateData();

                    Calendar currentDate = ContentDate.getMidnightCurrentDay(position);
                    if (currentDate == null) {
                        return;
                    }
                    // Builds today's midnight by clearing the calendar and setting only the date,
                    // so the comparison below ignores the time of day.
                    Calendar currentSystemDate = Calendar.getInstance();
                    int year = currentSystemDate.get(Calendar.YEAR);
                    int month = currentSystemDate.get(Calendar.MONTH);
                    int day = currentSystemDate.get(Calendar.DAY_OF_MONTH);
                    currentSystemDate.clear();
                    currentSystemDate.set(year, month, day, 0, 0, 0);

                    // Only a past day qualifies. If the shown day is yesterday, its midnight is
                    // earlier than today's and the download starts; today's own midnight is not.
                    // isAlreadyDownload stops a repeat download.
                    if (isNeedDownload && !isAlreadyDownload && (currentDate.getTimeInMillis() < currentSystemDate.getTimeInMillis())) {
                        ArrayList<Long> list = new ArrayList<Long>();
                        list.add(currentDate.getTimeInMillis());
                        setDownloadCalendar(list);
                        downloadDataFromCloud(0);
                    }
                }
            }
        };

        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData()
    {
        Log.d(TAG, "updateData: ");
        // Emptied first. If mBloodPressure is null, nothing is added and setItems is not called,
        // so the adapter keeps what it last showed.
        allDataContainer.clear();

        if (mBloodPressure != null) {

            double systolic = mBloodPressure.getOneDaySystolicValueAvg();
            double diastolic = mBloodPressure.getOneDayDiastolicValueAvg();

            // The int casts cut off the fractions. For example, averages 118.7 and 79.4 show as
            // "118/79".
            dataContainer.information.value = (int) systolic + "/" + (int) diastolic;

            ArrayList<GeneralItem> list = new ArrayList<GeneralItem>();

            DbDataInfo_BloodPressure[] chartSource = mBloodPressure.getOneDayBpInfoArray();



            // This title row must stay first, because the listener's position minus one depends on
            // it.
            list.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), "")));

            if (chartSource != null) {
                int count = 0;
                for (int i = 0; i < chartSource.length; i++) {
                    String time;
                    // Formats each reading's time as twelve-hour time in lower case, for example
                    // "08:05 am".
                    SimpleDateFormat detailTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    time = detailTimeFormat.format(chartSource[i].TimeLong).toLowerCase(Locale.US);
                    // count rises with i, so the readings are numbered from 1 in array order.
                    list.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, count + 1,
                            chartSource[i].Systolic + "/" + chartSource[i].Diastolic, R.color.bloodPressureIcon,
                            MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg), time, chartSource[i].HeartRate,
                            chartSource[i].TimeLong, chartSource[i].Note));
                    count++;
                }

                // The listener captures this day's chartSource. Adapter position 3 maps to
                // chartSource[2], and position 0, the title, is ignored.
                dataContainer.handwritingContent.listener = (adapterView, view, position, n)->{
                    Log.d(TAG, "onItemClick: position = " + position);
                    if (position > 0) {
                        Log.d(TAG, "onItemClick: " + chartSource[position - 1].Systolic + " " + chartSource[position - 1].Diastolic + " " + chartSource[position - 1].HeartRate + " " + chartSource[position - 1].TimeLong + " " + chartSource[position - 1].Note);
                        {
                            Intent mIntent = new Intent();
                            mIntent.putExtra(SYSTOLIC, chartSource[position - 1].Systolic);
                            mIntent.putExtra(DIASTOLIC, chartSource[position - 1].Diastolic);
                            mIntent.putExtra(HEARTRATE, chartSource[position - 1].HeartRate);
                            mIntent.putExtra(TIME, chartSource[position - 1].TimeLong);
                            mIntent.putExtra(NOTE, chartSource[position - 1].Note);

                            mIntent.setClass(getActivity(), HandwritingBloodPressureEditorActivity.class);
                            getActivity().startActivity(mIntent);
                        }
                    }
                };
                // Runs only when the array is present. A null array therefore skips the
                // empty-chart handling, and isNeedDownload is not set here.
                setChart(chartSource);
            }

            dataContainer.detailItems = list;

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }
    }

    /**
     * Replaces everything in the adapter with the given list and redraws it.
     */
    public void setItems(ArrayList<ComponentItem> list) {
        componentAdapter.clear();
        componentAdapter.addList(list);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_BloodPressure[] pdata) {
        Log.d(TAG, "setChart: ");
        ArrayList<CandleEntry> yVals = new ArrayList<>();
        int xIndex = 0;
        // The starting bounds make the Y axis cover at least 90 to 150 before any scaling.
        int maxBp = 150;
        int minBp = 90;

        if (pdata != null) {
            // Walks the array from its last element to its first. Each entry's X value is the
            // reading's minute of the day.
            for (int i = pdata.length-1; i >= 0; i--) {
                xIndex = LongTimeToMin(pdata[i].TimeLong);
                // High and open are both systolic, and low and close are both diastolic. Each
                // candle is therefore a bar from diastolic up to systolic.
                yVals.add(new CandleEntry(xIndex, pdata[i].Systolic, pdata[i].Diastolic, pdata[i].Systolic, pdata[i].Diastolic));
                if (pdata[i].Systolic > maxBp) maxBp = pdata[i].Systolic;
                if (pdata[i].Diastolic < minBp) minBp = pdata[i].Diastolic;
            }
        }

        // Example: a top systolic of 170 gives yMax 187. With nothing above 150, yMax stays 150
        // and a lowest diastolic of 90 or more gives yMin 72. A lowest diastolic of 60 gives yMin
        // 48.
        if (maxBp > 150) {
            dataContainer.chartInfo.yMax = maxBp * 1.1f;
        } else {
            dataContainer.chartInfo.yMax = maxBp;
        }
        dataContainer.chartInfo.yMin = minBp * 0.8f;

        // Sets up the chart library's display metrics, which its dp-to-pixel conversions, such as
        // the shadow width, depend on.
        Utils.init(MainApplication.Companion.applicationContext());

        CandleDataSet slowADLCandleDataSet = new CandleDataSet(yVals, "");
        slowADLCandleDataSet.setShadowWidth(3);
        slowADLCandleDataSet.setDrawValues(false);

        slowADLCandleDataSet.setHighlightEnabled(false);
        slowADLCandleDataSet.setShadowColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.bloodPressureIcon));

        CandleData candleData = new CandleData();
        // An empty data set is left out, so isNoData sees no data sets and reports that there is
        // no data.
        if (yVals.size() > 0) {
            candleData.addDataSet(slowADLCandleDataSet);
        }

        CombinedData dataEntry = new CombinedData();
        dataEntry.setData(candleData);

        // An empty chart marks the day for download, resets the summary and switches the chart
        // text from loading to no record.
        if (isNoData(dataEntry)) {
            isNeedDownload = true;
            dataContainer.information.value = "- -/- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }

        dataContainer.chartInfo.chartData = dataEntry;
    }

    private boolean isNoData(CombinedData data)
    {
        // Stays true when there are no data sets at all, or when every data set has zero entries.
        boolean result = true;

        for (int i = 0; i < data.getAllData().size(); i++)
        {
            int count = data.getAllData().get(i).getEntryCount();

            if (count > 0)
            {
                result = false;
                break;
            }
        }

        return result;
    }

    private int LongTimeToMin(long msimesMillis) {
        Calendar c = Calendar.getInstance();
        // The millis set next replace the cleared fields. The result is in the default time zone,
        // so a reading at 14:35 gives 875.
        c.clear();
        c.setTimeInMillis(msimesMillis);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        return hours*60 + minutes;
    }
}
