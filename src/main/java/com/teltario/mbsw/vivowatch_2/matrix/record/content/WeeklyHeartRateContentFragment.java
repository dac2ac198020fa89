/*
 * Loads and shows one week of heart-rate records for the week at `position`. A reload runs when
 * `CacheDataObservable` reports a day inside this week, when a cloud download finishes, or when
 * `loadDataAndUpdateView` is called. A background task reads the week's daily heart rates and the
 * week's "dashboard" cache rows into shared fields. After the task, `updateData` turns those
 * fields into an average, a chart, detail rows, and a list of past days that have no cache row.
 * The single reused `dataContainer` is then pushed to the list adapter through `setItems`.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;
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
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeeklyHeartRateContentFragment extends ContentBaseV2 implements Observer {

    private final String TAG = Tag.Companion.getHEADER() + WeeklyHeartRateContentFragment.class.getSimpleName();
    /**
     * Set in `setListView`; `setItems` uses `componentAdapter`, so `setListView` must run before
     * `initView` or any load.
     */
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Holds only the most recent load task, so `onPause` can cancel it.
     */
    private TaskWork mainLoadDataTask = null;
    /**
     * Never holds more than `dataContainer`; it is cleared and refilled on each update.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<ComponentItem>();
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * Written by the background task and read by `updateData`, which indexes 0 to 6 and so expects
     * at least seven days.
     */
    private DbDataInfo_WeeklyHeartRate[] weeklyHeartRates;
    /**
     * The week's dashboard cache rows, used only to decide which past days still need a cloud
     * download.
     */
    CacheDataEntity[] dashboardCacheDataList;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View view) {
        // EventBus registration is paired with the unregister in `onDestroyView`; the
        // `isRegistered` check stops a second register when the view is recreated.
        this.containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(),new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG,"initView");
        // Builds the placeholder card (empty chart, "- -" value, title-only details) shown before
        // any data arrives.
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.HeartRate;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void update(Observable observable, Object o) {
        if(observable instanceof CacheDataObservable){
            // The value packs the date as YYYYMMDD digits: division by 10000 gives the year, the
            // middle two digits give the month and the last two digits give the day.
            int hhmmByCalendar = CacheDataObservable.INSTANCE.getCacheDataTime();
            int year = hhmmByCalendar / 10000;
            int month = (hhmmByCalendar % 10000) / 100;
            int day = (hhmmByCalendar % 10000) % 100;
            // Each millisecond day of this week is compared with the cached date; `Calendar.MONTH`
            // is zero-based, hence the +1.
            for (long day1 : Objects.requireNonNull(ContentDate.getWeekDays(position))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(day1);
                int today_year = calendar.get(Calendar.YEAR);
                int today_month = calendar.get(Calendar.MONTH) + 1;
                int today_day = calendar.get(Calendar.DAY_OF_MONTH);
                if(today_year == year && today_month == month && today_day == day){
                    loadDataAndUpdateView();
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        ((ContentFragmentActivity)getActivity()).setFragmentTitle(ContentDate.getWeekTitle(position));

        // Observing only between resume and pause means cache changes reload the page only while
        // it is visible.
        CacheDataObservable.INSTANCE.addObserver(this);

    }

    @Override
    public void onPause(){
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        // Cancelling only matters before the task starts its work, because `doInBackground` checks
        // `isCancelled` once at the top.
        if(mainLoadDataTask != null) mainLoadDataTask.setCancelled();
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
        // Only `CLOUD_DOWNLOAD_FINISH` triggers a reload; other messages and null results are
        // ignored.
        if (event == null) return;

        if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                case CLOUD_DOWNLOAD_FINISH:
                    loadDataAndUpdateView();
                    break;
            }
        }
    }

    private void initChartLayout(){
        // The range 1 to 7 matches the x values that `setChart` gives each day (array index + 1).
        dataContainer.chartInfo.xMax = 7.0f;
        dataContainer.chartInfo.xMin = 1.0f;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit = "("+ MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm)+")";
        dataContainer.chartInfo.labelCount = 7;
        // Blank labels until `setChart` installs a formatter that reads the loaded days.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout(){
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm);
        dataContainer.information.contentDescription = getString(R.string.heart_rate_avg_description);
        dataContainer.information.valueColor = R.color.heartRateIcon;
        dataContainer.information.value = "- -";
    }

    private void initDetailLayout(){
        ArrayList<GeneralItem> detailItems = new ArrayList<GeneralItem>();
        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title,0,MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),"",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_heart_rate))));
        dataContainer.detailItems = detailItems;
    }

    @Override
    protected void loadDataAndUpdateView(){
        // Without a context neither the database nor the repository can be opened, so nothing
        // loads.
        if(mainContext == null) return;
        // Each call replaces `mainLoadDataTask` without cancelling the previous task, so two loads
        // can overlap.
        mainLoadDataTask = new NormalWork(mainContext) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                Calendar firstDayOfWeek = ContentDate.getMidnightFirstDayOfWeek(position);
                // Returning `false` makes `onPostExecute` skip the update.
                if(isCancelled() || firstDayOfWeek == null) return false;
                //先從 storage DB 讀取每日資料
                WeeklyData weeklyData = new WeeklyData(mainContext, PageHealthDataType.HEART_RATE);
                weeklyData.load(ContentDate.getWeekDays(position));
                weeklyHeartRates = weeklyData.getHeartRatesWeeklyArray();
                DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                // The end bound is the end-of-week midnight plus one millisecond, which widens the
                // query range by 1 ms past that instant.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard",
                        firstDayOfWeek.getTimeInMillis(), ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                // Success depends only on the heart-rate array; a null cache list is tolerated
                // later in `updateData`.
                return weeklyHeartRates != null;
            }

            @Override
            public void onPostExecute(Object value) {
                super.onPostExecute(value);
                // `value` is the Boolean from `doInBackground`. `isAdded` guards against touching
                // a detached fragment.
                if(value.equals(true)) {
                    if (isAdded()) {
                        updateData();
                        // `isNeedDownload` is set by the `updateData` call just above, so the
                        // download decision reflects the data just loaded.
                        if(isNeedDownload && !isAlreadyDownload){
                            downloadDataFromCloud();
                        }
                    }
                }

            }
        };

        MultipleTaskManager.getInstance().execute(mainLoadDataTask);
    }

    private void updateData(){
        // Cleared first so that `setItems` never shows `dataContainer` twice.
        allDataContainer.clear();
        ArrayList<Long> downloadCalendar = new ArrayList<>();
        if(weeklyHeartRates != null){
            double avgRate = 0;
            int denominator = 0;

            for(DbDataInfo_WeeklyHeartRate rate : weeklyHeartRates){
                // Zero or negative rates count as no measurement. For example, 70, 0 and 80 give
                // sum 150 and denominator 2, so the average is 75.
                if(rate.HeartRate > 0){
                    avgRate += rate.HeartRate;
                    denominator++;
                }
            }

            if(denominator > 0){
                avgRate /= denominator;
            }
            // The cast truncates: 72.5 shows as "72". With no valid day it shows "0" until
            // `setChart` replaces it with "- -".
            dataContainer.information.value = String.valueOf((int)avgRate);
            DbDataInfo_WeeklyHeartRate[] tempRate = weeklyHeartRates;
            setChart(tempRate);
            ArrayList<GeneralItem> detailItems = new ArrayList<GeneralItem>();
            detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title,0,MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),"",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_heart_rate))));
            // Walks backwards so the newest day is listed first; days without a positive rate get
            // no row.
            for(int i = 6; i >= 0; i--){
                // Titles are zero-padded MM/DD, unlike the unpadded chart axis labels.
                String title = String.format(Locale.getDefault(), "%02d/%02d", tempRate[i].Month, tempRate[i].Day);
                if(tempRate[i].HeartRate > 0 )
                detailItems.add(new GeneralItem(GeneralItem.OperatorType.All,0, MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg), Integer.toString(tempRate[i].HeartRate),R.color.heartRateIcon,MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm),title));
            }
            dataContainer.detailItems = detailItems;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // Only days strictly before today's midnight are checked, so today and future days are
        // never queued. A day is found only when a cache row's start time equals that day's
        // millisecond value exactly.
        for(int i = 0; i < 7; i++) {
            //found database
            boolean isFound = false;
            if(ContentDate.getWeekDays(position).get(i) < CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                if (dashboardCacheDataList != null) {
                    for (CacheDataEntity cacheDataEntity : dashboardCacheDataList) {
                        if (cacheDataEntity.getStartTime() == ContentDate.getWeekDays(position).get(i)) {
                            isFound = true;
                            break;
                        }
                    }
                }

                if (!isFound) {
                    downloadCalendar.add(ContentDate.getWeekDays(position).get(i));
                    // Nothing here resets `isNeedDownload` to false, so once set it stays set.
                    isNeedDownload = true;
                }
            }
        }
        // Passed even when empty, so the download list always matches this load.
        setDownloadCalendar(downloadCalendar);

    }

    public void setItems(ArrayList<ComponentItem> items){
        // Replaces the adapter contents wholesale and then redraws.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyHeartRate[] weeklyHeartRate){
        ArrayList<Entry> rateList = new ArrayList<>();

        if(weeklyHeartRate != null){
            for(int i = 0; i < weeklyHeartRate.length; i++){
                if(weeklyHeartRate[i].HeartRate > 0){
                    // Days without a positive rate get no point, so the line joins only measured
                    // days. Index 0 is plotted at x = 1.
                    rateList.add(new Entry(i + 1, weeklyHeartRate[i].HeartRate));
                }
            }
        }

        LineDataSet set1 = new LineDataSet(rateList,"" );
        set1.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.heartRateIcon));
        set1.setDrawCircleHole(false);
        set1.setCircleColors(MainApplication.Companion.applicationContext().getResources().getColor(R.color.heartRateIcon));
        set1.setCircleRadius(5);
        set1.setDrawValues(false);
        set1.setLineWidth(2);
        LineData lineData = new LineData();
        lineData.addDataSet(set1);
        CombinedData data = new CombinedData();
        data.setData(lineData);

        // With no points at all, the summary falls back to "- -" and the chart shows the no-record
        // text instead of the loading text.
        if(isNoData(data)){
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        }


        dataContainer.chartInfo.chartData = data;
        // Converts an axis value back to an array index; for example, 3.0 maps to index 2, the
        // third day, shown as Month/Day.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            int i = (int)value - 1;
            String dataString = weeklyHeartRate[i].Month + "/" + weeklyHeartRate[i].Day;
            return dataString;
        };
    }

    /**
     * Returns true when the data holds no datasets or every dataset has zero entries.
     */
    private boolean isNoData(CombinedData data){
        boolean isNoData = true;
        for(int i = 0; i < data.getAllData().size(); i++){
            if(data.getAllData().get(i).getEntryCount() > 0){
                isNoData = false;
                break;
            }
        }
        return isNoData;
    }

}
