/*
 * Shows one week of sleep records as a single list card holding a stacked bar chart, a weekly
 * average, three side values and per-day detail rows. A reload runs WeeklyData and a dashboard
 * cache query on a background NormalWork, keeps the results in fields, then rebuilds the card on
 * the main thread in updateData. Reloads start when a cache change lands on a day of this week,
 * when a cloud download finishes, or through the inherited loadDataAndUpdateView entry point.
 * updateData also collects past days with no dashboard cache row and hands them to the inherited
 * download logic. The cache observer lives only between onResume and onPause, while EventBus stays
 * registered from setListView until onDestroyView.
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
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.WeeklyData;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Observer so CacheDataObservable can push cache changes; the inherited position field
 * selects which week every ContentDate call refers to.
 */
public class WeeklySleepContentFragment extends ContentBaseV2 implements Observer {
    private final String TAG = Tag.Companion.getHEADER() + WeeklySleepContentFragment.class.getSimpleName();

    /**
     * Holds the most recent load task only, so onPause can cancel it; each reload overwrites it.
     */
    private TaskWork mainLoadDataTask = null;

    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;

    /**
     * Written by the background task and read on the main thread by updateData and by the chart
     * label formatter; updateData reads indexes 0 to 6, so it expects at least seven entries.
     */
    DbDataInfo_WeeklySleep[] sleepWeeklyArray;
    /**
     * Shown unchanged in the flips slot whenever the weekly average is non-zero.
     */
    private int tossAverageCount = 0;

    /**
     * Dashboard cache rows for the week; updateData matches their start times against each day's
     * timestamp to decide which days still need a download.
     */
    CacheDataEntity[] dashboardCacheDataList;

    /**
     * The list handed to the adapter; it only ever holds dataContainer.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One card object reused across reloads, with its fields changed in place rather than
     * replaced.
     */
    private ComponentItem dataContainer = new ComponentItem();

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        containerListView = view.findViewById(R.id.containerListView);

        // The adapter starts empty; initView fills it with the placeholder card.
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);

        // The guard matters because EventBus throws if the same subscriber registers twice, and
        // this method can run again for a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        // initialize data type
        dataContainer.type = ComponentItem.OperatorType.ContainVerticalOtherInformation;

        dataContainer.dataType = ComponentItem.DataType.Sleep;

        // These calls fill placeholder dashes, a blank chart and loading text, which stay visible
        // until the first load finishes.
        initChartLayout();
        initInformationSummaryLayout();
        initVerticalOtherInformationLayout();
        initDetailLayout();

        allDataContainer.add(dataContainer);

        setItems(allDataContainer);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the cache observable is handled; other observables are ignored.
        if (o instanceof CacheDataObservable) {
            // cache data time is encoded as yyyyMMdd
            int dateCode = CacheDataObservable.INSTANCE.getCacheDataTime();
            // Integer division and remainder split the yyyyMMdd code: dividing by 10000 keeps
            // yyyy, the remainder divided by 100 keeps MM, and the last remainder keeps dd.
            int year = dateCode / 10000;
            int month = dateCode % 10000 / 100;
            int day = dateCode % 10000 % 100;

            for (Long dateTimestamp : ContentDate.getWeekDays(position)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateTimestamp);

                int calendarYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added to compare with the MM part of the
                // code.
                int calendarMonth = calendar.get(Calendar.MONTH) + 1;
                int calendarDay = calendar.get(Calendar.DATE);

                // A reload starts only when the changed cache day is one of this week's days.
                if (calendarYear == year &&
                        calendarMonth == month &&
                        calendarDay == day) {

                    // do the update
                    loadDataAndUpdateView();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getWeekTitle(position));

        // Paired with deleteObserver in onPause, so cache updates reach this fragment only while
        // it is resumed.
        CacheDataObservable.INSTANCE.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CacheDataObservable.INSTANCE.deleteObserver(this);

        // doInBackground checks isCancelled once, before any loading, so a task already past that
        // point still runs its queries.
        if (mainLoadDataTask != null) {
            mainLoadDataTask.setCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the registration in setListView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode means the reload below starts on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                // After a cloud download, the week is re-read from local storage so the new
                // records appear.
                case CLOUD_DOWNLOAD_FINISH:
                    loadDataAndUpdateView();
                    break;
                default:
                    break;
            }
        }
    }

    private void initChartLayout() {
        // initialize chart data type
        dataContainer.chartInfo.xMin = 0;
        // With xMin 0, xMax 8 and bars at x = 1 to 7, one empty slot is left at each edge;
        // labelCount 9 gives one label per integer from 0 to 8.
        dataContainer.chartInfo.xMax = 8;
        dataContainer.chartInfo.yMin = 0;

        dataContainer.chartInfo.chartData = new CombinedData();

        String unit = "(" + MainApplication.Companion.applicationContext().getResources().getString(R.string.hour_unit) + ")";
        dataContainer.chartInfo.chartUnit = unit;

        dataContainer.chartInfo.labelCount = 9;

        ArrayList<LegendEntry> legendEntries = new ArrayList<>();

        // Legend order is light, deep, awake, and each entry uses the same color as its bar set in
        // setChart.
        LegendEntry lightLegendEntry = getChartLegendEntry(R.string.sleep_light, R.color.lightSleepBar);
        legendEntries.add(lightLegendEntry);

        LegendEntry deepLegendEntry = getChartLegendEntry(R.string.record_unit_deep, R.color.deepSleepBar);
        legendEntries.add(deepLegendEntry);

        LegendEntry awakeLegendEntry = getChartLegendEntry(R.string.sleep_awake, R.color.awakeBar);
        legendEntries.add(awakeLegendEntry);

        dataContainer.chartInfo.legendEntries = legendEntries;

        // Labels stay blank until setChart installs the date formatter.
        dataContainer.chartInfo.formatter = (value, axis) -> "";

        // Replaced by the no-record text in updateData when the weekly average is zero.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private LegendEntry getChartLegendEntry(int titleResourceId, int colorResourceId) {
        String title = MainApplication.Companion.applicationContext().getResources().getString(titleResourceId);
        // Each entry is a 6 by 6 circle with no dash effect, and its color is resolved from the
        // resource id.
        return new LegendEntry(title,
                Legend.LegendForm.CIRCLE,
                6,
                6,
                null,
                MainApplication.Companion.applicationContext().getResources().getColor(colorResourceId));
    }

    private void initInformationSummaryLayout() {
        // initialize information type
        dataContainer.information.title = MainApplication.Companion.applicationContext().getResources().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.sleepIcon;

        // Placeholder shown until updateData writes a real average.
        dataContainer.information.value = "- -:- -";
    }

    private void initVerticalOtherInformationLayout() {
        // initialize other information types
        dataContainer.verticalOtherInformation.imageId1 = R.drawable.flips;
        dataContainer.verticalOtherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getResources().getString(R.string.record_unit_flips);

        dataContainer.verticalOtherInformation.imageId2 = R.drawable.comfort;
        dataContainer.verticalOtherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getResources().getString(R.string.record_unit_deep);

        dataContainer.verticalOtherInformation.imageId3 = R.drawable.sleep_moon;
        dataContainer.verticalOtherInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getResources().getString(R.string.sleep_light);

        dataContainer.verticalOtherInformation.otherInformation1.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation2.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation3.value = "- -";
    }

    private void initDetailLayout() {
        // initialize detail type
        ArrayList<GeneralItem> detailContainer = new ArrayList<>();

        // Only the title row exists at first; updateData rebuilds this list with one row per day
        // that has sleep.
        GeneralItem detailTitle
                = new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_sleep)));
        detailContainer.add(detailTitle);

        dataContainer.detailItems = detailContainer;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context, no load runs and the current card stays as it is.
        if (mainContext == null) {
            return;
        }

        mainLoadDataTask = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                // get sleep interval from first day of the week
                Calendar calendar = ContentDate.getMidnightFirstDayOfWeek(position);
                if (isCancelled() || calendar == null) {
                    return false;
                }

                WeeklyData weeklyData = new WeeklyData(mainContext, PageHealthDataType.SLEEP);
                // Loads this week's seven day timestamps into the per-day sleep array and the toss
                // average.
                weeklyData.load(ContentDate.getWeekDays(position));

                sleepWeeklyArray = weeklyData.getSleepWeeklyArray();
                tossAverageCount = weeklyData.getTossAverageCount();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                // The query runs from the first day's midnight to one millisecond past the
                // midnight returned for the week's end day.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", calendar.getTimeInMillis(), ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                // Success depends only on the sleep array; the cache list may still be null, and
                // updateData handles that case.
                if (sleepWeeklyArray != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);


                // The result is a Boolean from doInBackground; isAdded is checked so views and
                // resources are not touched after the fragment detaches.
                if (result.equals(true)) {
                    if (!isAdded()) {
                        return;
                    }

                    updateData();

                    // isNeedDownload is set inside updateData, so this check must run after it.
                    if (isNeedDownload && !isAlreadyDownload) {
                        downloadDataFromCloud();
                    }
                }
            }
        };

        MultipleTaskManager.getInstance().execute(mainLoadDataTask);
    }

    private void updateData() {
        // The same dataContainer is added back below, so clearing here avoids listing it twice.
        allDataContainer.clear();

        ArrayList<Long> needDownloadCalendarList = new ArrayList<>();

        Log.d(TAG, "updateData: sleepWeeklyArray = " + sleepWeeklyArray);
        if (sleepWeeklyArray != null) {
            int toDayCount = 0;
            int averageHour = 0;
            int averageMin = 0;

            // sumTotal holds only the current day's deep plus light minutes; the other two sums
            // cover the whole week.
            int sumDeep = 0, sumLight = 0, sumTotal;

            ArrayList<GeneralItem> detailContainer = new ArrayList<>();
            GeneralItem detailTitle = new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getResources().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_sleep)));
            detailContainer.add(detailTitle);

            // calculate weekly average
            // from last one to first one
            for (int i = 6; i >= 0; i--) {
                String detailDate = String.format(Locale.getDefault(), "%02d/%02d", sleepWeeklyArray[i].mMonth, sleepWeeklyArray[i].mDay);
                sumDeep = sumDeep + sleepWeeklyArray[i].mDeepSleepTimeInt;
                sumLight = sumLight + sleepWeeklyArray[i].mLightSleepTimeInt;
                sumTotal = sleepWeeklyArray[i].mDeepSleepTimeInt + sleepWeeklyArray[i].mLightSleepTimeInt;

                if (sleepWeeklyArray[i].mDeepSleepTimeInt != 0 || sleepWeeklyArray[i].mLightSleepTimeInt != 0) {
                    // For example, 90 deep plus 300 light minutes gives sumTotal 390, shown as
                    // "06:30".
                    GeneralItem detailItem = new GeneralItem(GeneralItem.OperatorType.All, 0, MainApplication.Companion.applicationContext().getResources().getString(R.string.total_time), String.format(Locale.getDefault(), "%02d:%02d", (sumTotal / 60), (sumTotal % 60)), R.color.sleepIcon, "", detailDate);
                    detailContainer.add(detailItem);

                    toDayCount++;
                }
            }

            int averageTotal = 0;
            int averageDeep = 0;
            int averageLight = 0;
            if (toDayCount > 0) {
                // The average covers only days that had sleep, and integer division truncates: 420
                // deep plus 1200 light over 3 days gives 540, shown as 09:00.
                averageTotal = (sumDeep + sumLight) / toDayCount;
                averageHour = averageTotal / 60;
                averageMin = averageTotal % 60;

                averageDeep = sumDeep / toDayCount;

                averageLight = sumLight / toDayCount;
            }

            // With no counted day, averageTotal stays 0, so the placeholders return and the
            // chart's empty text changes from loading to no record.
            if (averageTotal == 0) {
                dataContainer.information.value = "- -:- -";

                dataContainer.verticalOtherInformation.otherInformation1.value = "- -";
                dataContainer.verticalOtherInformation.otherInformation2.value = "- -";
                dataContainer.verticalOtherInformation.otherInformation3.value = "- -";

                dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);

            } else {
                dataContainer.information.value = String.format(Locale.getDefault(), "%02d:%02d", averageHour, averageMin);
                // Unlike the other values, the toss count comes straight from WeeklyData and is
                // not recomputed from the per-day entries.
                dataContainer.verticalOtherInformation.otherInformation1.value = String.valueOf(tossAverageCount);
                dataContainer.verticalOtherInformation.otherInformation2.value = String.format(Locale.getDefault(), "%02d:%02d", (averageDeep / 60), (averageDeep % 60));
                dataContainer.verticalOtherInformation.otherInformation3.value = String.format(Locale.getDefault(), "%02d:%02d", (averageLight / 60), (averageLight % 60));
            }

            // The chart filters days by mSleepTime, not by the deep and light check used for the
            // averages.
            setChart(sleepWeeklyArray);

            dataContainer.detailItems = detailContainer;

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // Only days before today's midnight are checked; today and later days never request a
        // download.
        for (int i = 0; i < 7; i++) {
            if (ContentDate.getWeekDays(position).get(i) < CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                boolean isDataExist = false;
                if (dashboardCacheDataList != null) {
                    for (CacheDataEntity cacheDataEntity : dashboardCacheDataList) {
                        // A cache row counts only if its start time exactly equals the day's
                        // timestamp.
                        if (cacheDataEntity.getStartTime() == ContentDate.getWeekDays(position).get(i).longValue()) {
                            isDataExist = true;
                            break;
                        }
                    }
                }

                if (!isDataExist) {
                    needDownloadCalendarList.add(ContentDate.getWeekDays(position).get(i));

                    // This flag is only ever set to true here, never cleared.
                    isNeedDownload = true;
                }
            }
        }

        // The list is passed even when empty, which means every past day already has cache data.
        setDownloadCalendar(needDownloadCalendarList);
    }

    /**
     * Replaces the adapter's whole content and redraws the list.
     */
    public void setItems(ArrayList<ComponentItem> items) {
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklySleep[] sleepWeeklyArray) {
        ArrayList<BarEntry> entriesLight = new ArrayList<>();
        ArrayList<BarEntry> entriesDeep = new ArrayList<>();
        ArrayList<BarEntry> entriesAwake = new ArrayList<>();

        float hours;

        if (sleepWeeklyArray != null) {
            for (int index = 0; index < sleepWeeklyArray.length; index++) {
                // Days with no mSleepTime get no bar at their x position.
                if (sleepWeeklyArray[index].mSleepTime > 0) {
                    // The three sets share each x and are drawn over each other, not summed. Deep
                    // is drawn to the full total, light to total minus deep, and awake to the
                    // remainder. For example, a total of 480 with light 300 and deep 120 gives
                    // bars of 1h, 6h and 8h, so awake shows 0 to 1h, light 1 to 6h and deep 6 to
                    // 8h.
                    int total = sleepWeeklyArray[index].mTotalSleepTime - sleepWeeklyArray[index].mLightSleepTimeInt - sleepWeeklyArray[index].mDeepSleepTimeInt;
                    hours = total / 60f;
                    entriesAwake.add(new BarEntry(index + 1, hours));

                    total = sleepWeeklyArray[index].mTotalSleepTime - sleepWeeklyArray[index].mDeepSleepTimeInt;
                    hours = total / 60f;
                    entriesLight.add(new BarEntry(index + 1, hours));

                    hours = sleepWeeklyArray[index].mTotalSleepTime / 60f;
                    entriesDeep.add(new BarEntry(index + 1, hours));
                }
            }
        }

        BarDataSet setLight = new BarDataSet(entriesLight, "");
        setLight.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.lightSleepBar));
        setLight.setDrawValues(false);

        BarDataSet setDeep = new BarDataSet(entriesDeep, "");
        setDeep.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.deepSleepBar));
        setDeep.setDrawValues(false);

        BarDataSet setAwake = new BarDataSet(entriesAwake, "");
        setAwake.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.awakeBar));
        setAwake.setDrawValues(false);

        BarData sevenDayData = new BarData();

        // the order of the last one represent its top position
        sevenDayData.addDataSet(setDeep);
        sevenDayData.addDataSet(setLight);
        sevenDayData.addDataSet(setAwake);

        // Bar width is in x-axis units, so each bar covers half the one-unit gap between days.
        sevenDayData.setBarWidth(0.5f);

        CombinedData chartData = new CombinedData();

        chartData.setData(sevenDayData);

        dataContainer.chartInfo.chartData = chartData;

        // The lambda captures the array passed to setChart, so labels stay tied to the data drawn
        // even if the field is later replaced.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            int dataIndex = (int) value;

            // the first and last axis labels have no bars, so hide them
            if ((value == axis.mEntries[0]) || (value == axis.mEntries[axis.mEntries.length - 1])) {
                return "";
            }

            // bars start at x = 1, so shift back one to match the data index
            dataIndex = dataIndex - 1;
            return sleepWeeklyArray[dataIndex].mMonth + "/" + sleepWeeklyArray[dataIndex].mDay;
        };
    }
}
