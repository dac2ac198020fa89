/*
 * Shows one week of HRV scores as a single list item holding a line chart, a weekly average and a
 * per-day detail list. `initView` first shows a placeholder. `loadDataAndUpdateView` then reads
 * the week's HRV values and cached dashboard records on a background task, and `updateData`
 * rebuilds the item on the main thread. It also queues past days with no dashboard cache for a
 * cloud download. A reload is triggered by a cache change on one of the week's days, by a BLE
 * sync-status notification (routed through `RefreshHandler`) and by a cloud download-finish event.
 * `setListView` must run before anything calls `setItems`, because it creates the adapter.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHRV;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.WeeklyData;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeeklyHrvContentFragment extends ContentBaseV2 implements Observer {
    /**
     * Static so the nested `RefreshHandler` can log with it too.
     */
    private static final String TAG = Tag.Companion.getHEADER() + WeeklyHrvContentFragment.class.getSimpleName();
    /**
     * Only the most recently started load is kept, so `onPause` cancels that one; earlier tasks
     * are no longer referenced here.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Cleared and refilled with the same single `dataContainer` on every update, so the adapter
     * shows exactly one item.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    private ComponentItem dataContainer = new ComponentItem();
    private final Handler mRefreshHandler = new RefreshHandler(this);

    /**
     * Holds the fragment weakly so queued messages do not keep a discarded fragment reachable; a
     * collected fragment makes the message a no-op.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<WeeklyHrvContentFragment> mFragment;

        public RefreshHandler(WeeklyHrvContentFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeeklyHrvContentFragment fragment = mFragment.get();
            // While a BLE sync is running the reload is skipped; a sync-status message that
            // arrives when no sync is running does reload.
            if (fragment != null && !BleStatus.getInstance().isBleSyncing()) {
                Log.d(TAG, "Update view");
                fragment.loadDataAndUpdateView();
            }
        }
    }

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        containerListView = view.findViewById(R.id.containerListView);
        // `setItems` dereferences this adapter, so `initView` and `updateData` depend on this
        // method having run first.
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);

        // The check avoids a second registration when the view is recreated; `onDestroyView`
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Builds the placeholder state: an empty chart with loading text, a "- -" average and a
        // detail list holding only its title row.
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.Hrv;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof CacheDataObservable) {
            // cache time is encoded as yyyyMMdd
            int cacheTime = CacheDataObservable.INSTANCE.getCacheDataTime();
            // Integer division peels off the fields: dividing by 10000 leaves the year, the middle
            // two digits give the month and the last two give the day.
            int cacheYear = cacheTime / 10000;
            int cacheMonth = (cacheTime % 10000) / 100;
            int cacheDay = (cacheTime % 10000) % 100;

            // A reload happens only when the changed cache day falls inside the week this page
            // shows.
            for (long time : ContentDate.getWeekDays(position)) {
                Calendar myCal = Calendar.getInstance();
                myCal.setTimeInMillis(time);
                int currentYear = myCal.get(Calendar.YEAR);
                // `Calendar.MONTH` is zero-based, so one is added to match the month field of the
                // cache time.
                int currentMonth = myCal.get(Calendar.MONTH) + 1;
                int currentDay = myCal.get(Calendar.DAY_OF_MONTH);
                if (currentYear == cacheYear && currentMonth == cacheMonth && currentDay == cacheDay) {
                    loadDataAndUpdateView();
                }
            }
        } else if (observable instanceof BleStatus) {
            // Only sync-status notifications matter; they are posted to the handler, which can
            // skip the reload during a sync.
            if (data == BleStatus.NOTIFY_TYPE.BLE_SYNC_STATUS) {
                mRefreshHandler.sendEmptyMessage(0);
            }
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
        // Both observers are removed in `onPause`, so a page that is not resumed ignores cache and
        // BLE changes.
        CacheDataObservable.INSTANCE.addObserver(this);
        BleStatus.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        if (loadDataTaskControl != null) {
            // Cancelling sets a flag that `doInBackground` checks only before it starts loading.
            loadDataTaskControl.setCancelled();
        }
        BleStatus.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }
        // Only `CLOUD_DOWNLOAD_FINISH` causes a reload; all other cloud results are ignored.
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
        // The x axis has one slot per weekday, 1 to 7, matching the `i + 1` x values built in
        // `setChart`.
        dataContainer.chartInfo.xMax = 7f;
        dataContainer.chartInfo.xMin = 1f;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 7;
        // Labels stay blank until `setChart` installs a date formatter.
        dataContainer.chartInfo.formatter = (float value, AxisBase axis) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.deStressIcon;
        dataContainer.information.value = "- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> detailList = new ArrayList<>();
        detailList.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_hrv))));
        dataContainer.detailItems = detailList;
    }

    /**
     * Written by the background task and read by `updateData` after it completes; a newer task
     * overwrites them.
     */
    CacheDataEntity[] dashboardCacheDataList;
    DbDataInfo_WeeklyHRV[] weeklyHRVData;
    int hrvAvg;

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context, nothing loads and the placeholder stays.
        if (mainContext == null) {
            return;
        }
        NormalWork task = new NormalWork(mainContext) {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                Calendar firstDay = ContentDate.getMidnightFirstDayOfWeek(position);
                if (isCancelled() || firstDay == null) {
                    // A false result makes `onPostExecute` do nothing.
                    return false;
                } else {
                    WeeklyData weeklyData = new WeeklyData(mainContext, PageHealthDataType.HRV);
                    weeklyData.load(ContentDate.getWeekDays(position));
                    weeklyHRVData = weeklyData.getHrvWeeklyArray();
                    hrvAvg = weeklyData.getHrvAvg();
                    DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                    // Dashboard records are looked up from the week's first midnight to one
                    // millisecond past its last day's midnight.
                    dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", firstDay.getTimeInMillis(), ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);
                    // Success depends only on the HRV array; the dashboard list may still be null,
                    // which `updateData` tolerates.
                    if (weeklyHRVData != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result.equals(true)) {
                    // `updateData` calls `getString`, which needs an attached fragment. It also
                    // sets `isNeedDownload`, so it must run before the download check below.
                    if (isAdded()) {
                        updateData();
                        if (isNeedDownload && !isAlreadyDownload) {
                            downloadDataFromCloud();
                        }
                    }
                }
            }
        };
        loadDataTaskControl = task;
        MultipleTaskManager.getInstance().execute(task);
    }

    private void updateData() {
        Log.d(TAG, "updateData: ");
        // Emptied so that re-adding `dataContainer` leaves one item instead of accumulating
        // copies.
        allDataContainer.clear();

        ArrayList<Long> downloadArrayList = new ArrayList<>();

        // May be replaced by "- -" later in `setChart` when no day has a positive score.
        dataContainer.information.value = String.valueOf(hrvAvg);

        ArrayList<GeneralItem> detailList = new ArrayList<>();
        detailList.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_hrv))));

        // The loop walks the array from its last element to its first. `index` advances even for
        // skipped days: with seven days and scores only at i=6 and i=4, the rows get indices 1 and
        // 3.
        int index = 1;
        if (weeklyHRVData != null) {
            for (int i = weeklyHRVData.length - 1; i >= 0; i--) {
                String tempTitle = String.format(Locale.getDefault(), "%02d/%02d", weeklyHRVData[i].Month, weeklyHRVData[i].Day);
                // Days with a zero or negative score get no detail row.
                if (weeklyHRVData[i].Score > 0) {
                    detailList.add(new GeneralItem(GeneralItem.OperatorType.Description, index, MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg), R.color.dailyAvgTitle, String.valueOf(weeklyHRVData[i].Score), R.color.deStressIcon, tempTitle));
                }
                index++;
            }
            setChart(weeklyHRVData);
        }
        dataContainer.detailItems = detailList;
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);

        // For each of the first seven week days before today's midnight, the day is queued for
        // download when no dashboard record starts at exactly that millisecond. Today and later
        // days are never queued.
        for (int i = 0; i < 7; i++) {
            if (ContentDate.getWeekDays(position).get(i) < CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                boolean isContains = false;
                if (dashboardCacheDataList != null) {
                    for (CacheDataEntity temp : dashboardCacheDataList) {
                        if (temp.getStartTime() == ContentDate.getWeekDays(position).get(i).longValue()) {
                            isContains = true;
                            break;
                        }
                    }
                }
                if (!isContains) {
                    downloadArrayList.add(ContentDate.getWeekDays(position).get(i));
                    Log.d(TAG, "add " + ContentDate.getWeekDays(position).get(i));
                    // This method only ever sets the flag to true.
                    isNeedDownload = true;
                }
            }
        }
        // Called even when the list is empty.
        setDownloadCalendar(downloadArrayList);
    }

    /**
     * Replaces the adapter's whole content with the list and redraws it.
     */
    public void setItems(ArrayList<ComponentItem> list) {
        componentAdapter.clear();
        componentAdapter.addList(list);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyHRV[] data) {
        Log.d(TAG, "setChart: ");
        ArrayList<Entry> chartData = new ArrayList<>();
        // Zero doubles as "no value yet" for `dataMin`, so the first positive score replaces it.
        // Scores 40, 55, 0 and 30 give max 55 and min 30.
        float dataMax = 0, dataMin = 0;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].Score > 0) {
                    chartData.add(new Entry(i + 1, data[i].Score));
                    if (data[i].Score > dataMax) {
                        dataMax = data[i].Score;
                    }
                    if (data[i].Score < dataMin || dataMin == 0) {
                        dataMin = data[i].Score;
                    }
                }
            }
        }
        // The range is padded by 10%: 55 gives 60.5 and 30 gives 27. With no positive scores, both
        // bounds stay 0.
        dataContainer.chartInfo.yMax = dataMax * 1.1f;
        dataContainer.chartInfo.yMin = dataMin * 0.9f;
        LineDataSet set1 = new LineDataSet(chartData, "");
        set1.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.deStressIcon));
        set1.setDrawValues(false);
        set1.setLineWidth(1f);
        set1.setCircleRadius(5f);
        set1.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.deStressIcon));
        set1.setDrawCircleHole(false);

        LineData dataSets = new LineData(set1);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(dataSets);

        // With no plotted points, the average set in `updateData` is reset to "- -" and the
        // no-record text replaces the loading text.
        if (isNoData(combinedData)) {
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }
        dataContainer.chartInfo.chartData = combinedData;
        // Maps an x value back to its array slot, so x = 1 is labelled with `data[0]`'s month and
        // day.
        dataContainer.chartInfo.formatter = (float value, AxisBase axis) -> data[(int) value - 1].Month + "/" + data[(int) value - 1].Day;
    }

    private boolean isNoData(CombinedData data) {
        // Returns true only when every dataset in the combined data has zero entries; here there
        // is a single line dataset.
        for (int i = 0; i < data.getAllData().size(); i++) {
            if (data.getAllData().get(i).getEntryCount() > 0)
                return false;
        }
        return true;
    }
}
