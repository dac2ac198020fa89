/*
 * Shows one week of blood-pressure readings for a PTT page: a line chart of daily systolic and
 * diastolic values, a weekly average, and a per-day detail list, all kept in one ComponentItem
 * that a ComponentAdapter displays. initView fills that item with placeholders.
 * loadDataAndUpdateView then reads the week's readings and dashboard cache rows in a background
 * task, and on completion updateData rebuilds the chart, the average and the list. A reload is
 * triggered by a cache change for a day in the shown week, by a BLE sync-status notification, or
 * by a cloud download-finished event. Past days with no cache row are collected for a cloud
 * download, which starts after a load when the base-class flags allow it.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.WeeklyData;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Observer so that CacheDataObservable and BleStatus can call update, but only between
 * onResume and onPause.
 */
public class WeeklyPttContentFragment extends ContentBaseV2 implements Observer {

    private final String TAG = Tag.Companion.getHEADER() + WeeklyPttContentFragment.class.getSimpleName();
    /**
     * Holds the most recently submitted load task so onPause can cancel it; each load replaces it.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Source list for the adapter; updateData clears it and adds dataContainer back on every
     * rebuild.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The one item shared by the chart, summary and detail sections; the init methods, updateData
     * and setChart change its fields in place rather than building a new item.
     */
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * Observer callbacks are routed through this handler, so reloads run on the handler's looper.
     */
    private final Handler mRefreshHandler = new RefreshHandler(this);

    /**
     * Written by the background task and read in updateData after it completes; index i is plotted
     * at x = i + 1.
     */
    DbDataInfo_WeeklyBloodPressure[] weeklyBloodPressures;

    /**
     * Dashboard cache rows for the shown week, also written in the background; updateData compares
     * each row's start time with the day start times to find days that have no data.
     */
    CacheDataEntity[] dashboardCacheDataList;

    /**
     * Holds the fragment only through a weak reference, so a queued message does not keep a
     * released fragment alive.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<WeeklyPttContentFragment> mFragment;

        public RefreshHandler(WeeklyPttContentFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeeklyPttContentFragment weeklyPttContentFragment = mFragment.get();
            if (weeklyPttContentFragment != null) {
                // While a BLE sync is running the message is dropped; the next sync-status
                // notification posts another one and retries.
                if (!BleStatus.getInstance().isBleSyncing()) {
                    weeklyPttContentFragment.loadDataAndUpdateView();
                }
            }
        }
    }

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);

        // The isRegistered guard prevents a second registration if the view is recreated;
        // onDestroyView removes it again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.PTT;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();

        // Until the first load finishes, the adapter shows the placeholders: the loading text and
        // "- -/- -".
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CacheDataObservable) {
            // cache data time is encoded as yyyyMMdd
            int cacheDataTime = CacheDataObservable.INSTANCE.getCacheDataTime();
            // Integer division splits the digits: dividing by 10000 leaves the year, the
            // remainder's hundreds give the month, and its last two digits give the day.
            int cacheDataYear = cacheDataTime / 10000;
            cacheDataTime = cacheDataTime % 10000;
            int cacheDataMonth = cacheDataTime / 100;
            int cacheDataDay = cacheDataTime % 100;
            List<Long> list = ContentDate.getWeekDays(position);
            Objects.requireNonNull(list);
            for (long timeInMillis : list) {
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(timeInMillis);
                int time1 = instance.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added before it is compared with the
                // decoded month.
                int time2 = instance.get(Calendar.MONTH) + 1;
                int time3 = instance.get(Calendar.DATE);

                // A reload happens only when the changed cache day falls inside the week at
                // position.
                if (time1 == cacheDataYear && time2 == cacheDataMonth && time3 == cacheDataDay) {
                    loadDataAndUpdateView();
                }
            }
        }  else if (o instanceof BleStatus && arg == BleStatus.NOTIFY_TYPE.BLE_SYNC_STATUS) {
            // This callback can arrive off the UI thread, so the reload is posted to the handler,
            // where the sync check is made.
            mRefreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getWeekTitle(position));
        // These registrations pair with the deleteObserver calls in onPause, so no updates arrive
        // while the fragment is paused.
        CacheDataObservable.INSTANCE.addObserver(this);
        BleStatus.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);

        if (loadDataTaskControl != null) {
            // Stops a pending load so its result is not applied after the fragment pauses.
            loadDataTaskControl.setCancelled();
        }

        BleStatus.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        // Only CLOUD_DOWNLOAD_FINISH causes a reload; ThreadMode.MAIN delivers the event on the
        // main thread.
        if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                case CLOUD_DOWNLOAD_FINISH:
                    Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                    loadDataAndUpdateView();
                    break;
                default:
                    break;
            }
        }
    }

    private void initChartLayout() {
        dataContainer.chartInfo.rotationIconEnable = true;
        // The x range 1 to 7 matches setChart, which places index i at x = i + 1. The empty-label
        // formatter stays in place until setChart installs one that prints dates.
        dataContainer.chartInfo.xMax = 7.0f;
        dataContainer.chartInfo.xMin = 1.0f;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 7;
        dataContainer.chartInfo.formatter = (value, axis) -> "";

        ArrayList<LegendEntry> legendEntries = new ArrayList<>();
        // Legend order is out-of-range, systolic, then diastolic.
        legendEntries.add(getChartLegendEntry(R.string.textview_title_outofrange, R.color.outOfRangeLine));
        legendEntries.add(getChartLegendEntry(R.string.bp_sys, R.color.systolicLineChart));
        legendEntries.add(getChartLegendEntry(R.string.bp_dia, R.color.diastolicLineChart));
        dataContainer.chartInfo.legendEntries = legendEntries;
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private LegendEntry getChartLegendEntry(int labelId, int colorId) {
        // Legend markers are 6 by 6 circles with no dash effect; the label and color are read from
        // resources on each call.
        return new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(labelId), Legend.LegendForm.CIRCLE, 6, 6, null, MainApplication.Companion.applicationContext().getResources().getColor(colorId));
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.pttIcon;
        // This placeholder remains if no day has both values positive.
        dataContainer.information.value = "- -/- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> detailItems = new ArrayList<>();
        // updateData rebuilds this title row as well, because it replaces the whole detailItems
        // list.
        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.button_title_ptt_index))));

        dataContainer.detailItems = detailItems;
    }

    @Override
    protected void loadDataAndUpdateView() {

        // With no context the call returns and nothing is queued for later.
        if (this.mainContext == null) {
            return;
        }

        loadDataTaskControl = new NormalWork(mainContext) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                Calendar firstDay = ContentDate.getMidnightFirstDayOfWeek(position);
                // Cancellation is checked only here, before the queries; returning false makes
                // onPostExecute skip updateData.
                if (isCancelled() || firstDay == null) return false;

                WeeklyData weeklyData = new WeeklyData(mainContext, PageHealthDataType.PTT);
                weeklyData.load(ContentDate.getWeekDays(position));
                weeklyBloodPressures = weeklyData.getBloodPressuresWeeklyArray();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                // The upper bound is the end-of-week midnight timestamp plus one millisecond.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", firstDay.getTimeInMillis(), ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                // Success depends only on the readings; a null cache result still allows the view
                // to update.
                return weeklyBloodPressures != null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // isAdded prevents updating a detached fragment. updateData runs first because it
                // sets isNeedDownload, which the next check reads in the same pass.
                if (result.equals(true) && isAdded()) {
                    updateData();
                    if (isNeedDownload && !isAlreadyDownload) {
                        downloadDataFromCloud();
                    }

                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {

        Log.d(TAG, "updateData: ");
        // The adapter list is rebuilt from scratch, so the single container is not added twice.
        allDataContainer.clear();

        double totalSys = 0, totalDia = 0;
        int validDays = 0;
        ArrayList<Long> nullDate = new ArrayList<>();

        if (weeklyBloodPressures != null) {

            ArrayList<GeneralItem> detailItems = new ArrayList<>();
            DbDataInfo_WeeklyBloodPressure[] bloodPressuresWeeklyArray = weeklyBloodPressures;

            DbDataInfo_WeeklyBloodPressure bloodPressure = null;
            String dayString = "";

            detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.button_title_ptt_index))));

            if (bloodPressuresWeeklyArray != null) {
                // The loop walks from the last index down, and each item's index is length - i;
                // with 7 entries, i = 6 gets 1 and i = 0 gets 7.
                for (int i = bloodPressuresWeeklyArray.length - 1; i >= 0; i--){
                    dayString = String.format(Locale.getDefault(), "%02d/%02d", bloodPressuresWeeklyArray[i].Month, bloodPressuresWeeklyArray[i].Day);
                    bloodPressure = bloodPressuresWeeklyArray[i];
                    // isAbnormal is called with TYPE_SYSTOLIC for systolic and TYPE_DIASTOLIC for diastolic. A flagged day
                    // is still skipped when either value is zero or negative, so it never reaches
                    // the average.
                    if (isAbnormal(bloodPressure.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(bloodPressure.Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        if (bloodPressure.Systolic <= 0 || bloodPressure.Diastolic <= 0) {
                            continue;
                        }
                        // Same as the normal branch below except that the value is colored
                        // outOfRangeLine.
                        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Description, bloodPressuresWeeklyArray.length - i, MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg), R.color.dailyAvgTitle, bloodPressure.Systolic + "/" + bloodPressure.Diastolic, R.color.outOfRangeLine, dayString));
                        validDays++;
                        totalSys += bloodPressure.Systolic;
                        totalDia += bloodPressure.Diastolic;
                        continue;
                    }

                    if (bloodPressure.Systolic <= 0 || bloodPressure.Diastolic <= 0) {
                        continue;
                    }
                    detailItems.add(new GeneralItem(GeneralItem.OperatorType.Description, bloodPressuresWeeklyArray.length - i, MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg), R.color.dailyAvgTitle, bloodPressure.Systolic + "/" + bloodPressure.Diastolic, R.color.pttIcon, dayString));
                    validDays++;
                    totalSys += bloodPressure.Systolic;
                    totalDia += bloodPressure.Diastolic;
                }
                // The chart gets the full array; setChart itself leaves out non-positive values.
                setChart(bloodPressuresWeeklyArray);
            }

            if (validDays > 0) {
                // The average covers only days where both values are positive, and it is
                // truncated. For example, days 120/80 and 131/85 give 251/2 = 125.5, truncated to
                // 125, and 165/2 = 82.5, truncated to 82, shown as 125/82.
                dataContainer.information.value = (int) (totalSys / validDays) + "/" + (int) (totalDia / validDays);
            }
            dataContainer.detailItems = detailItems;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // past days of the week without dashboard cache data need a cloud download
        for (int i = 0; i < 7; i++) {
            // A day counts as past when its start is earlier than today's midnight, so today and
            // later days are never queued for download.
            if (ContentDate.getWeekDays(position).get(i) < CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                boolean needDownload = true;

                if (dashboardCacheDataList != null) {
                    for (CacheDataEntity cacheData : dashboardCacheDataList) {
                        // A day counts as cached only if a row's start time exactly equals that
                        // day's start in milliseconds.
                        if (cacheData.getStartTime() == ContentDate.getWeekDays(position).get(i).longValue()) {
                            needDownload = false;
                            break;
                        }
                    }
                }

                if (needDownload) {
                    nullDate.add(ContentDate.getWeekDays(position).get(i));
                    // Sets the base-class flag that onPostExecute checks before starting a cloud
                    // download.
                    isNeedDownload = true;
                }
            }
        }
        // Called even when the list is empty, which happens when every past day has a cache row.
        setDownloadCalendar(nullDate);
    }

    public void setItems(ArrayList<ComponentItem> items) {
        // Replaces the adapter's whole contents rather than merging with them.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyBloodPressure[] bloodPressures) {
        Log.d(TAG, "setChart: ");
        CombinedData combinedData;
        ArrayList<Entry> sysR = new ArrayList<>();
        ArrayList<Entry> diaR = new ArrayList<>();
        ArrayList<Integer> color_sysR = new ArrayList<>();
        ArrayList<Integer> color_diaR = new ArrayList<>();
        int maxSys = 0;
        LineDataSet diastolic;

        if (bloodPressures != null) {
            for (int i = 0; i < bloodPressures.length; i++) {

                // Each series skips non-positive values on its own, so a day with only a systolic
                // value still gets a systolic point. Each color list grows together with its
                // entries, so circle colors match the points.
                if (bloodPressures[i].Systolic > 0) {
                    sysR.add(new Entry(1 + i, bloodPressures[i].Systolic));
                    if (isAbnormal(bloodPressures[i].Systolic, RecordParameter.TYPE_SYSTOLIC)) {
                        color_sysR.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.outOfRangeLine));
                    } else {
                        color_sysR.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.systolicLineChart));
                    }
                }

                if (bloodPressures[i].Diastolic > 0) {
                    diaR.add(new Entry(1 + i, bloodPressures[i].Diastolic));
                    if (isAbnormal(bloodPressures[i].Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        color_diaR.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.outOfRangeLine));
                    } else {
                        color_diaR.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.diastolicLineChart));
                    }
                }

                if (bloodPressures[i].Systolic > maxSys) {
                    maxSys = bloodPressures[i].Systolic;
                }
            }
        }

        LineDataSet systolic = new LineDataSet(sysR, "");
        systolic.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.systolicLineChart));
        systolic.setDrawValues(false);
        systolic.setLineWidth(1f);
        systolic.setCircleRadius(5f);
        systolic.setCircleColors(color_sysR);
        systolic.setDrawCircleHole(false);

        diastolic = new LineDataSet(diaR, "");
        diastolic.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.diastolicLineChart));
        diastolic.setDrawValues(false);
        diastolic.setLineWidth(1f);
        diastolic.setCircleRadius(5f);
        diastolic.setCircleColors(color_diaR);
        diastolic.setDrawCircleHole(false);

        // Systolic is the first dataset and diastolic the second in the combined chart data.
        LineData lineData = new LineData(systolic, diastolic);
        combinedData = new CombinedData();
        combinedData.setData(lineData);

        // When neither set has entries, the summary goes back to the placeholder and the loading
        // text becomes the no-data text. updateData keeps this value because validDays is then 0.
        if (isNoData(combinedData)) {
            dataContainer.information.value = "- -/- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }

        dataContainer.chartInfo.chartData = combinedData;
        dataContainer.chartInfo.formatter = (value, axis) -> {
            // The label reverses the entry placement, mapping x back to index x - 1; for example,
            // x = 3 reads index 2. This local position hides the field of the same name.
            int position = (int) value - 1;
            return bloodPressures[position].Month + "/" + bloodPressures[position].Day;
        };
    }

    /**
     * Returns true only when every dataset in the chart data has zero entries.
     */
    private boolean isNoData(CombinedData data) {
        for (int i = 0; i < data.getAllData().size(); i++) {
            if (data.getAllData().get(i).getEntryCount() > 0) return false;
        }
        return true;
    }

}
