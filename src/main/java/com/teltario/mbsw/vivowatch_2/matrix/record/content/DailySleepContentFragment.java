/*
 * Shows one day's sleep periods as a list of items, each with a bar chart of sleep stages,
 * heart-rate and SpO2 lines, total, deep and light sleep time, and a toss count. After the view is
 * set up, a placeholder item is shown. A background task then loads that day's sleep periods and
 * dashboard cache rows, and updateData turns them into items on the main thread. If the day has no
 * sleep data and no cache, and it is before today, a cloud download is started. A finished cloud
 * download, or a cache change for the same day, runs the load again.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailySleepContentFragment extends ContentBaseV2 implements  Observer {

    private final String TAG = Tag.Companion.getHEADER() + DailySleepContentFragment.class.getSimpleName();

    /**
     * Both fields are written by the background task in loadDataAndUpdateView and read later by
     * updateData in onPostExecute, so they hold the result of the latest load to finish.
     */
    ArrayList<DbDataInfo_SleepPeriod> todaySleepList;
    CacheDataEntity[] dashboardCacheDataList;
    private TaskWork mainLoadDataTask = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The item that the init helpers and setChart write into. updateData replaces it once per
     * sleep period, so it must be swapped before those helpers run.
     */
    private ComponentItem dataContainer = new ComponentItem();
    private UserConfigs mUserConfig = UserConfigs.getInstance();

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View vw = inflater.inflate(R.layout.fragment_feature_base, container, false);
        return vw;
    }

    @Override
    public void setListView(View vw) {
        // The adapter starts empty; setItems later fills it, so this method must run before
        // initView or any load calls setItems.
        containerListView = vw.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // calls harmless; onDestroyView undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Builds the placeholder item with dashes for values and a loading message as no-data
        // text, shown until the first load finishes.
        dataContainer.type = ComponentItem.OperatorType.DailySleep;
        dataContainer.dataType = ComponentItem.DataType.Sleep;
        dataContainer.componentTitle = "";

        initChartLayout();
        initInformationSummaryLayout();
        initVerticalOtherInformationLayout();

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    /**
     * Delivered on the main thread, so the reload below starts its task from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                // Any finished download reloads the day at this fragment's position; the event is
                // not checked for which date it covered.
                case CLOUD_DOWNLOAD_FINISH:
                    Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                    loadDataAndUpdateView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CacheDataObservable) {
            // The cache time is packed as a yyyyMMdd integer: dividing by 10000 gives the year,
            // and the last four digits split into month and day, so 0315 gives month 3 and day 15.
            int cacheDataTime = CacheDataObservable.INSTANCE.getCacheDataTime();
            int cacheDataY = cacheDataTime / 10000;
            int cacheDataM = (cacheDataTime % 10000) / 100;
            int cacheDataD = (cacheDataTime % 10000) % 100;

            Calendar cal = ContentDate.getMidnightCurrentDay(position);
            if (cal == null) return;

            int currentY = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, so one is added to match the packed month.
            int currentM = cal.get(Calendar.MONTH) + 1;
            int currentD = cal.get(Calendar.DATE);

            // Only a cache change for the day this fragment shows triggers a reload; changes for
            // other days are ignored.
            if (currentY == cacheDataY && currentM == cacheDataM && currentD == cacheDataD) {
                loadDataAndUpdateView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observing only while resumed pairs with deleteObserver in onPause. The cast assumes the
        // host activity is a ContentFragmentActivity.
        CacheDataObservable.INSTANCE.addObserver(this);
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        if (mainLoadDataTask != null) {
            // Cancelling stops a pending load from updating views after the fragment is paused;
            // doInBackground and onPostExecute both check isCancelled.
            mainLoadDataTask.setCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initChartLayout() {
        // x starts at 1 because setChart places the first bar, heart-rate and SpO2 points at index
        // + 1.
        dataContainer.chartInfo.yMin = 0;
        dataContainer.chartInfo.xMin = 1;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit = "";
        ArrayList<LegendEntry> legendEntries = new ArrayList<>();
        legendEntries.add(getChartCircleLegendEntry(R.string.sleep_light, R.color.lightSleepBar));
        legendEntries.add(getChartCircleLegendEntry(R.string.record_unit_deep, R.color.deepSleepBar));
        legendEntries.add(getChartCircleLegendEntry(R.string.sleep_awake, R.color.awakeBar));
        legendEntries.add(getChartLineLegendEntry(R.string.toolbar_title_heart_rate, R.color.white));

        // The SpO2 legend entry is left out for one paired watch model id; every other model gets
        // it.
        if (!mUserConfig.getPairedWatchModelId().equals("HC-A04")) {
            legendEntries.add(getChartLineLegendEntry(R.string.toolbar_title_spo2, R.color.spo2_chart_legend));
        }

        dataContainer.chartInfo.legendEntries = legendEntries;
        // Until setChart runs, no x-axis labels are drawn.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    /**
     * A six-unit circle swatch in the given color, used for the sleep-stage bar colors in the
     * legend.
     */
    private LegendEntry getChartCircleLegendEntry(int title_resId, int color_resId) {
        return new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(title_resId),
                Legend.LegendForm.CIRCLE,
                6f, 6f, null,
                MainApplication.Companion.applicationContext().getResources().getColor(color_resId));
    }

    /**
     * An eight-unit-wide, one-unit-thick line swatch, matching the line sets for heart rate and
     * SpO2.
     */
    private LegendEntry getChartLineLegendEntry(int title_resId, int color_resId) {
        return new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(title_resId),
                Legend.LegendForm.LINE,
                8f, 1f, null,
                MainApplication.Companion.applicationContext().getResources().getColor(color_resId));
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.total_time);
        dataContainer.information.valueColor = R.color.sleepIcon;
        // Dashes are placeholders until updateData writes real times.
        dataContainer.information.value = "- -:- -";
    }

    private void initVerticalOtherInformationLayout() {
        dataContainer.verticalOtherInformation.imageId1 = R.drawable.flips;
        dataContainer.verticalOtherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_flips);
        dataContainer.verticalOtherInformation.imageId2 = R.drawable.comfort;
        dataContainer.verticalOtherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_deep);
        dataContainer.verticalOtherInformation.imageId3 = R.drawable.sleep_moon;
        dataContainer.verticalOtherInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.sleep_light);
        dataContainer.verticalOtherInformation.otherInformation1.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation2.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation3.value = "- -";
    }


    @Override
    protected void loadDataAndUpdateView() {
        // Without a context no task is started and the view keeps its current items.
        if (mainContext == null) return;

        NormalWork loadTask = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                Calendar cal = ContentDate.getMidnightCurrentDay(position);
                // Returning false here ends the work early; onPostExecute checks only isCancelled,
                // not this result.
                if (isCancelled() || cal == null) return false;
                DailyData mDailyData = new DailyData(mainContext);
                mDailyData.loadDetailData(PageHealthDataType.SLEEP, cal);
                todaySleepList = mDailyData.getSleepList();

                DailyDataRepository repository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // The query covers the day from its midnight through the next 86400000 ms, which
                // is one day.
                dashboardCacheDataList = repository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", cal.getTimeInMillis(), (cal.getTimeInMillis() + 86400000L));

                return true;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (!isCancelled()) {
                    // updateData runs first because it may set isNeedDownload, which the download
                    // check below reads.
                    updateData();
                    Calendar cal = ContentDate.getMidnightCurrentDay(position);
                    if (cal == null) return;
                    Calendar reference = Calendar.getInstance();
                    int refY = reference.get(Calendar.YEAR);
                    int refM = reference.get(Calendar.MONTH);
                    int refD = reference.get(Calendar.DATE);
                    reference.clear();
                    // Clearing and then setting the fields gives today's local midnight with zero
                    // milliseconds, for comparing against the shown day's midnight.
                    reference.set(refY, refM, refD, 0, 0, 0);

                    // A download starts only for days strictly before today, only when updateData
                    // found nothing to show, and only if one has not already been done.
                    if (isNeedDownload && !isAlreadyDownload && cal.getTimeInMillis() < reference.getTimeInMillis()) {
                        ArrayList<Long> downloadDateList = new ArrayList();
                        downloadDateList.add(cal.getTimeInMillis());
                        setDownloadCalendar(downloadDateList);
                        downloadDataFromCloud();
                    }
                }
            }
        };
        // Kept so onPause can cancel this task; a later load replaces it.
        mainLoadDataTask = loadTask;
        MultipleTaskManager.getInstance().execute(loadTask);
    }

    private void updateData() {
        allDataContainer.clear();
        // With no periods, the current item stays in place with only its no-data text changed. A
        // download is marked as needed only when the dashboard cache for the day is empty too.
        if (todaySleepList == null || todaySleepList == null || todaySleepList.size() == 0) {
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            if (dashboardCacheDataList == null || dashboardCacheDataList.length == 0) {
                isNeedDownload = true;
            }
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
            return;
        }

        for (int i = 0; i < todaySleepList.size(); i++) {
            // Each period gets a fresh item, because the init helpers and setChart write into
            // dataContainer and reusing one item would make every list entry show the same data.
            dataContainer = new ComponentItem();
            dataContainer.type = ComponentItem.OperatorType.DailySleep;
            dataContainer.dataType = ComponentItem.DataType.Sleep;
            initChartLayout();
            initInformationSummaryLayout();
            initVerticalOtherInformationLayout();

            // Total time counts deep (ComfortTime) plus light minutes only; awake time is not
            // included. For example, 95 minutes formats as "01:35".
            int TotalSleepTime = todaySleepList.get(i).ComfortTime + todaySleepList.get(i).LightTime;
            String strTotalSleepTime = String.format(Locale.getDefault(), "%02d:%02d", TotalSleepTime / 60, TotalSleepTime % 60);

            int deepsleep_min = todaySleepList.get(i).ComfortTime;
            String strDeepSleepTime = String.format(Locale.getDefault(), "%02d:%02d", deepsleep_min / 60, deepsleep_min % 60);

            int lightsleep_min = todaySleepList.get(i).LightTime;
            String strLightSleepTime = String.format(Locale.getDefault(), "%02d:%02d", lightsleep_min / 60, lightsleep_min % 60);

            String strTossCount = String.valueOf(todaySleepList.get(i).TossCount);
            String strStartTime = todaySleepList.get(i).strStartTime;
            String strEndTime = todaySleepList.get(i).strEndTime;
            // The title shows the period's start and end time strings.
            dataContainer.componentTitle = strStartTime + " - " + strEndTime;
            dataContainer.information.value = strTotalSleepTime;
            dataContainer.verticalOtherInformation.otherInformation1.value = strTossCount;
            dataContainer.verticalOtherInformation.otherInformation2.value = strDeepSleepTime;
            dataContainer.verticalOtherInformation.otherInformation3.value = strLightSleepTime;
            // setChart must run after the new item is created and initialized, since it overwrites
            // that item's chart fields.
            setChart(todaySleepList.get(i));
            allDataContainer.add(dataContainer);
        }
        setItems(allDataContainer);
    }

    public void setItems(ArrayList<ComponentItem> data) {
        // Clears and then adds the whole list, so each call replaces every row rather than
        // appending.
        componentAdapter.clear();
        componentAdapter.addList(data);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_SleepPeriod dbDataInfo_sleepPeriod) {
        Log.d(TAG, "setChart: ");
        int[] sleepMode = dbDataInfo_sleepPeriod.SleepModeArray;
        int[] heartRate = dbDataInfo_sleepPeriod.HRArray;
        int[] spo2 = dbDataInfo_sleepPeriod.Spo2;

        // findMaxValue never returns less than 100, so the bar heights scale from at least 100. A
        // max heart rate of 80 gives light bars at 100, deep at 150 and awake at 50. A max of 130
        // gives 130, 195 and 65.
        int hrMax = findMaxValue(heartRate);
        double barMaxHeight = hrMax * 1.5;
        int barMinHeight = hrMax;

        dataContainer.chartInfo.yMax = (int) barMaxHeight;
        // One bar per sleep-mode sample, so the x range runs from 1 to the sample count.
        dataContainer.chartInfo.xMax = sleepMode.length;
        final String strStartTime = dbDataInfo_sleepPeriod.strStartTime;
        final String strEndTime = dbDataInfo_sleepPeriod.strEndTime;

        ArrayList<BarEntry> sleepEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        for (int i = 0; i < sleepMode.length; i++) {
            if (sleepMode[i] == 9) { //light sleep
                sleepEntries.add(new BarEntry(i + 1, barMinHeight));
                colors.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.lightSleepBar));
            } else if (sleepMode[i] == 10) { //深睡sleeping
                sleepEntries.add(new BarEntry(i + 1, (int) barMaxHeight));
                colors.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.deepSleepBar));
            } else { //清醒
                sleepEntries.add(new BarEntry(i + 1, (int) (barMinHeight * 0.5)));
                colors.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.awakeBar));
            }
        }
        ArrayList<Entry> hrEntries = new ArrayList<>();
        ArrayList<Entry> spo2Entries = new ArrayList<>();

        for (int i = 0; i < heartRate.length; i++) {
            // Zero readings get no point, so the line joins the readings on either side of a gap
            // instead of dropping to zero.
            if (heartRate[i] > 0) {
                hrEntries.add(new Entry(i + 1, heartRate[i]));
            }
        }

        // values above 128 carry a valid SpO2 reading in the low 7 bits
        for (int i = 0; i < spo2.length; i++) {
            if (spo2[i] > 128) {
                // For example, 225 & 0x7F gives 97.
                spo2Entries.add(new Entry(i + 1, spo2[i] & 0x7F));
            }
        }

        BarDataSet sleepBarSet = new BarDataSet(sleepEntries, "");
        sleepBarSet.setDrawValues(false);
        sleepBarSet.setColors(colors);
        BarData barData = new BarData();
        barData.addDataSet(sleepBarSet);
        // Bars sit one unit apart, so a width just over 1 makes neighbouring bars touch with no
        // gaps, forming a continuous band.
        barData.setBarWidth(1.01f);

        LineDataSet hrSet = new LineDataSet(hrEntries, "");
        hrSet.setDrawCircleHole(false);
        hrSet.setDrawCircles(false);
        hrSet.setDrawValues(false);
        hrSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));

        LineData lineData = new LineData();
        // Each line set is added only when it has points, so an empty heart-rate or SpO2 series
        // draws nothing.
        if (hrEntries.size() > 0) {
            lineData.addDataSet(hrSet);
        }

        LineDataSet spo2Set = new LineDataSet(spo2Entries, "");
        spo2Set.setDrawCircleHole(false);
        spo2Set.setDrawCircles(false);
        spo2Set.setDrawValues(false);
        spo2Set.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.spo2_chart_legend));

        if (spo2Entries.size() > 0) {
            lineData.addDataSet(spo2Set);
        }

        CombinedData combinedData = new CombinedData();
        // Bar or line data is set only when it has entries, leaving that layer out of the combined
        // chart when it is empty.
        if (barData.getEntryCount() > 0) {
            combinedData.setData(barData);
        }

        if (lineData.getEntryCount() > 0) {
            combinedData.setData(lineData);
        }

        dataContainer.chartInfo.chartData = combinedData;
        // For example, 61 samples give (61 - 1) / 5 = 12 labels.
        dataContainer.chartInfo.labelCount = (sleepMode.length - 1) / 5;
        // Only the first and last axis label positions get text, the period's start and end times;
        // every other label is blank. The times are captured as final locals so the lambda keeps
        // this period's values.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            if (value == axis.mEntries[0]) {
                return strStartTime;
            } else if (value == axis.mEntries[axis.mEntries.length - 1]) {
                return strEndTime;
            }
            return "";
        };
    }

    /**
     * Starts at 100, so any array whose values are all 100 or below, including an empty one,
     * returns 100.
     */
    private int findMaxValue(int[] data) {
        int max = 100;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > max) {
                max = data[i];
            }
        }
        return max;
    }
}
