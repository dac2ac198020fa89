/*
 * Shows one week of step records as a single list item holding a bar chart, weekly totals and a
 * per-day detail list, for the week picked by the inherited position. initView fills one shared
 * ComponentItem with placeholders and hands it to the adapter. loadDataAndUpdateView runs a
 * background NormalWork that loads the week's step rows and "dashboard" cache entries. Its
 * onPostExecute stores them in fields and calls updateData, which sums the days, builds the detail
 * rows, picks the layout by watch model, calls setChart and lists past days that need a cloud
 * download. Reloads come from CacheDataObservable while resumed and from EventBus cloud-download
 * events between setListView and onDestroyView.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Observer so CacheDataObservable can notify it, through update, when a day's cached
 * data changes.
 */
public class WeeklyStepContentFragment extends ContentBaseV2 implements Observer {

    private static final String TAG =  Tag.Companion.getHEADER() + WeeklyStepContentFragment.class.getSimpleName();
    /**
     * Weekly step total from the last updateData run. onResume resets it, and setChart blanks
     * every summary value when it is zero.
     */
    int sumStepDisplay = 0;
    /**
     * Per-day rows from the last successful load, assigned only in onPostExecute on the main
     * thread. updateData pairs index i with ContentDate.getWeekDays(position).get(i).
     */
    DbDataInfo_WeeklyToday[] weeklyData;
    /**
     * Dashboard cache entries for the week. They are used only to decide which past days still
     * need a download, and may be null.
     */
    CacheDataEntity[] dashboardCacheDataList;

    // Background thread task
    private TaskWork loadDataTaskControl = null;

    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Holds the single dataContainer passed to setItems. updateData clears it and adds the
     * container back only when weeklyData is non-null.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One item reused for the whole page: the init methods, updateData and setChart all change its
     * fields in place.
     */
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * 8000 is kept when no user info is found. The value sets the target bars, the
     * complete/uncomplete split and the lowest chart y maximum.
     */
    private int stepTarget = 8000;
    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_feature_base, container, false);
    }
    @Override
    public void setListView(View view) {
        containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter =  new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);

        // EventBus rejects a second registration of the same subscriber, so the check guards
        // repeat calls. onDestroyView undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Starts with the three-field layout; updateData may switch to the two-field one once the
        // watch model is known.
        dataContainer.type = ComponentItem.OperatorType.ContainOtherTwoInformation;
        dataContainer.dataType = ComponentItem.DataType.Step;

        // Every init step writes into the same dataContainer before it is added and shown, so the
        // first render shows placeholders.
        initChartLayout();
        initInformationSummaryLayout();
        initSPOtherInformationLayout();
        initBPOtherInformationLayout();
        initDetailLayout();

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void update(Observable observable, Object cacheInfoObj) {
        if(observable instanceof  CacheDataObservable) {
            // cache data time is encoded as yyyyMMdd
            int weekValue = CacheDataObservable.INSTANCE.getCacheDataTime();
            int refreshYear = weekValue / 10000;
            int refreshMonth = (weekValue % 10000) / 100;
            int refreshDay = weekValue % 100;
            // Calendar.MONTH is zero-based, hence the +1. A reload happens only when the refreshed
            // day falls inside this page's week.
            for(long timeStamp : ContentDate.getWeekDays(position)){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timeStamp);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH)+1;
                int date = cal.get(Calendar.DATE);
                if(refreshYear == year && month == refreshMonth && date == refreshDay)
                {
                    loadDataAndUpdateView();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Cleared on each resume; updateData sets it again before setChart reads it.
        sumStepDisplay = 0;
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getWeekTitle(position));

        // Added here and removed in onPause, so cache changes trigger reloads only while the page
        // is resumed.
        CacheDataObservable.INSTANCE.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        // Cancelling here makes a pending load skip its onPostExecute update.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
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

        if (event.getCommandResult() != null) {
            switch (event.getCommandResult().getEventMessage()) {
                case CLOUD_DOWNLOAD_FINISH:
                    Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");

                    loadDataAndUpdateView();
                    break;
            }
        }
    }

    private void initChartLayout() {
        // Bars sit at x = 1..7, so the range 0..8 leaves one empty slot on each side, and 9 labels
        // give one per integer step.
        dataContainer.chartInfo.xMax = 8f;
        dataContainer.chartInfo.xMin = 0f;

        UserConfigs userConfigs = UserConfigs.getInstance();
        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // Reads the target step count stored for the paired watch's serial number; the query runs
        // on the calling thread during initView.
        UserInfo02 userInfo02 = dailyDataRepository.queryUserInfoEntityByDeviceId(userConfigs.getPairedWatchSerialNumber());
        if(userInfo02 != null)
            stepTarget = userInfo02.getTargetSteps();
        // For example, a target of 8000 gives an initial y maximum of 9600; setChart later
        // recomputes it from the data.
        dataContainer.chartInfo.yMax = 1.2f * stepTarget;
        dataContainer.chartInfo.yMin = 0f;
        dataContainer.chartInfo.chartUnit =    "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_step) + ")";
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 9;
        // Blank labels until setChart installs a formatter that can index the loaded days.
        dataContainer.chartInfo.formatter = (value, axis) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }
    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_total);
        dataContainer.information.valueColor = R.color.stepIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_step);
        // "- -" is the placeholder until updateData writes a real total.
        dataContainer.information.value = "- -";
    }

    /**
     * Three-field layout, used for every model except the one checked in updateData. Its third
     * field is titled with the altitude unit string and shows the summed mUpStair.
     */
    private void initSPOtherInformationLayout() {
        dataContainer.otherTwoInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_calorie);
        dataContainer.otherTwoInformation.otherInformation1.valueColor = R.color.caloriesIcon;
        dataContainer.otherTwoInformation.otherInformation1.unit =  MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        dataContainer.otherTwoInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherTwoInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherTwoInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherTwoInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_altitude);
        dataContainer.otherTwoInformation.otherInformation3.valueColor = R.color.white;
        dataContainer.otherTwoInformation.otherInformation3.unit = "";

        dataContainer.otherTwoInformation.otherInformation1.value = "- -";
        dataContainer.otherTwoInformation.otherInformation2.value = "- -";
        dataContainer.otherTwoInformation.otherInformation3.value = "- -";
    }

    /**
     * Two-field layout (calories and distance), used only when the paired model id matches the one
     * checked in updateData.
     */
    private void initBPOtherInformationLayout() {
        dataContainer.otherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_calorie);
        dataContainer.otherInformation.otherInformation1.valueColor = R.color.caloriesIcon;
        dataContainer.otherInformation.otherInformation1.unit =  MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        dataContainer.otherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherInformation.otherInformation1.value = "- -";
        dataContainer.otherInformation.otherInformation2.value = "- -";
    }
    /**
     * Only the title row at first; updateData rebuilds the list with the same title plus one row
     * per day up to today.
     */
    private void initDetailLayout() {
        ArrayList<GeneralItem> detailItemArray = new ArrayList<>();
        detailItemArray.add(new GeneralItem(GeneralItem.OperatorType.Title,0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Step))));

        dataContainer.detailItems = detailItemArray;
    }
    @Override
    protected void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView");

        // Without a context no task is started and the view keeps its current contents.
        if(mainContext == null){
            return;
        }
        // Cancels the previous load so only the newest result is applied.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            private DbDataInfo_WeeklyToday[] loadedWeeklyData;
            private CacheDataEntity[] loadedCacheDataList;

            @Override
            public void onPreExecute() {}
            @Override
            public Object doInBackground() {
                // A null week start, or a cancel before work begins, returns false and leaves the
                // fields unchanged.
                Calendar newMidnightBegin = ContentDate.getMidnightFirstDayOfWeek(position);
                if (isCancelled() || newMidnightBegin == null) {
                    return false;
                }
                WeeklyData wiv2WeeklyData = new WeeklyData(mainContext, PageHealthDataType.STEP);
                wiv2WeeklyData.load(ContentDate.getWeekDays(position));
                loadedWeeklyData = wiv2WeeklyData.getStepAndCaloriesWeeklyArray();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                // Fetches entries of type "dashboard" from the week's first midnight up to one
                // millisecond past the last day's midnight.
                loadedCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard",
                        newMidnightBegin.getTimeInMillis(),
                        ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                // Success depends only on the weekly rows; a null cache list is allowed because
                // updateData checks it.
                return ((loadedWeeklyData != null) ) ?  true :  false;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Applies results only while the fragment is still added and this task was not
                // cancelled.
                if (result.equals(true) && isAdded() && !isCancelled()) {
                    weeklyData = loadedWeeklyData;
                    dashboardCacheDataList = loadedCacheDataList;
                    updateData();

                    // isNeedDownload may have just been set by updateData above, so the download
                    // starts after this same load's check; isAlreadyDownload stops repeat
                    // downloads.
                    if(isNeedDownload && !isAlreadyDownload)
                        downloadDataFromCloud();
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {
        Log.d(TAG, "updateData: ");
        // If weeklyData is null the list stays empty and setItems is not called, so the adapter
        // keeps its previous items.
        allDataContainer.clear();

        // The paired model id selects which summary layout the item uses.
        if (userConfigs.getPairedWatchModelId().equals("HC-A04") ) {
            dataContainer.type = ComponentItem.OperatorType.ContainOtherInformation;
            dataContainer.dataType = ComponentItem.DataType.Step;

        } else {
            dataContainer.type = ComponentItem.OperatorType.ContainOtherTwoInformation;
            dataContainer.dataType = ComponentItem.DataType.Step;
        }

        ArrayList<Long> needDownloadList = new ArrayList<>();

        if(weeklyData != null) {
            ArrayList<GeneralItem> detailItemArray = new ArrayList<>();
            DbDataInfo_WeeklyToday[] wiv2WeeklyDataArray = weeklyData;
            int sumCalories = 0;
            double sumDistance = 0.0;
            int sumUpStair = 0;
            detailItemArray.add(new GeneralItem(GeneralItem.OperatorType.Title,0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Step))));
            int sumStep = 0;
            // This local counter shadows the position field, so the week lookups below must use
            // this.position. It numbers the detail rows from 1.
            int position = 1;

            // get calendar info
            Calendar calendar = Calendar.getInstance();
            int refreshMonth = calendar.get(Calendar.MONTH) + 1;
            int refreshDay = calendar.get(Calendar.DAY_OF_MONTH);
            Log.d(TAG, "updateData: month = " + refreshMonth + " day = " + refreshDay );
            if (wiv2WeeklyDataArray != null) {
                // Walks the days in reverse index order, so the detail rows run opposite to the
                // chart's left-to-right bars.
                for (int i = wiv2WeeklyDataArray.length -1; i >= 0; i--) {
                    String date = String.format(Locale.getDefault(),"%02d/%02d",wiv2WeeklyDataArray[i].mMonth, wiv2WeeklyDataArray[i].mDay);
                    Calendar calendarTemp =  ContentDate.getMidnightFirstDayOfWeek(this.position);
                    // Returning here leaves the list cleared and skips both the display update and
                    // the download check.
                    if(calendarTemp == null){
                        return;
                    }
                    // today's values come from the latest synced totals
                    if (calendarTemp.getTimeInMillis() <= CalendarUtils.INSTANCE.todayMidnightMilliSecond() &&
                            ContentDate.getMidnightEndDayOfWeek(this.position).getTimeInMillis() >= CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                        Calendar calendarNow = Calendar.getInstance();
                        int todayMonth = calendarNow.get(Calendar.MONTH) + 1;
                        int todayDay = calendarNow.get(Calendar.DAY_OF_MONTH);
                        if (wiv2WeeklyDataArray[i].mMonth == todayMonth && wiv2WeeklyDataArray[i].mDay == todayDay) {
                            wiv2WeeklyDataArray[i].mStep = UserConfigs.getInstance().getLastDaySteps();
                            wiv2WeeklyDataArray[i].mCalorie = UserConfigs.getInstance().getLastDayTotalCalories();
                        }
                    }

                    sumStep += wiv2WeeklyDataArray[i].mStep;
                    sumCalories += wiv2WeeklyDataArray[i].mCalorie;
                    sumDistance += wiv2WeeklyDataArray[i].mDistance;
                    sumUpStair += wiv2WeeklyDataArray[i].mUpStair;

                    // Days after today get no detail row, but they still count in
                    // the sums above. A day with zero steps gets a row showing "- -" instead of 0.
                    if(ContentDate.getWeekDays(this.position).get(i) <= CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                        if (wiv2WeeklyDataArray[i].mStep > 0)
                            detailItemArray.add(new GeneralItem( GeneralItem.OperatorType.NoTitle, position++, String.valueOf(wiv2WeeklyDataArray[i].mStep), R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), date));
                        else
                            detailItemArray.add(new GeneralItem( GeneralItem.OperatorType.NoTitle, position++, "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), date));
                    }
                }
                // Kept in the field so setChart can blank the summary when the week totals zero.
                sumStepDisplay = sumStep;
                dataContainer.information.value = String.valueOf(sumStepDisplay);
                if (userConfigs.getPairedWatchModelId().equals("HC-A04")) {
                // update bp other information
                    dataContainer.otherInformation.otherInformation1.value = String.valueOf(sumCalories);
                    // Distance is rounded through DoubleScaleRoundHalfUp before display; calories
                    // are shown as the raw integer sum.
                    dataContainer.otherInformation.otherInformation2.value = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(sumDistance));
                } else {
                    // update sp other information layout
                    dataContainer.otherTwoInformation.otherInformation1.value = String.valueOf(sumCalories);
                    dataContainer.otherTwoInformation.otherInformation2.value = String.valueOf(CommonFunction.DoubleScaleRoundHalfUp(sumDistance));
                    dataContainer.otherTwoInformation.otherInformation3.value = String.valueOf(sumUpStair);
                }

                // update chart data
                setChart(wiv2WeeklyDataArray);
            }
            // Replaces the placeholder detail list, then re-adds the container and refreshes the
            // adapter.
            dataContainer.detailItems = detailItemArray;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }

        // Checks the seven days before today's midnight; today and later days are skipped. A day
        // needs a download unless some cache entry's start time equals its timestamp exactly.
        for (int days = 0; days < 7; days++) {
            if (ContentDate.getWeekDays(this.position).get(days) < CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                Boolean needDownload = true;

                if(dashboardCacheDataList!= null) {
                    for (CacheDataEntity cacheDataEntity : dashboardCacheDataList) {
                        if (cacheDataEntity.getStartTime() == ContentDate.getWeekDays(this.position).get(days)) {
                            needDownload = false;
                            break;
                        }
                    }
                }

                if (needDownload) {
                    needDownloadList.add(ContentDate.getWeekDays(this.position).get(days));
                    // Only set to true in this class, never reset here, and read by onPostExecute
                    // after updateData returns.
                    isNeedDownload = true; // for loadDataAndUpdateView()
                }
            }
        }
        // Passed even when empty, so the download range always matches this run's check.
        setDownloadCalendar(needDownloadList);
    }

    public void setItems(ArrayList<ComponentItem> allDataContainer) {
        // Replaces the adapter's contents in full rather than merging them.
        componentAdapter.clear();
        componentAdapter.addList(allDataContainer);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyToday[] wiv2WeeklyDataArray) {
        Log.d(TAG, "setChart: ");
        ArrayList<BarEntry> targetEntries = new ArrayList<>();
        ArrayList<BarEntry> uncompleteEntries = new ArrayList<>();
        ArrayList<BarEntry> completeEntries = new ArrayList<>();
        ArrayList<Entry> iconEntries = new ArrayList<>();

        CombinedData combinedData = new CombinedData();

        // Initial max value
        int max = stepTarget;

        if(wiv2WeeklyDataArray != null) {
            for (int i = 0; i < wiv2WeeklyDataArray.length; i++) {
                // Each day gets a target bar at x = i + 1. Steps strictly above target go to the
                // complete set and get a crown point at the same x and y; steps equal to the
                // target count as uncomplete.
                targetEntries.add(new BarEntry(i + 1, stepTarget));
                if (wiv2WeeklyDataArray[i].mStep > stepTarget) {
                    completeEntries.add(new BarEntry(i + 1, wiv2WeeklyDataArray[i].mStep));
                    iconEntries.add(new BarEntry(i + 1, wiv2WeeklyDataArray[i].mStep));
                } else {
                    uncompleteEntries.add(new BarEntry(i + 1, wiv2WeeklyDataArray[i].mStep));
                }
                max = (wiv2WeeklyDataArray[i].mStep > max) ? wiv2WeeklyDataArray[i].mStep : max;
            }
        }
        // For example, with a target of 8000 and a best day of 12000, max is 12000 and yMax
        // becomes 14400.
        dataContainer.chartInfo.yMax = max * 1.2f;

        BarDataSet targetDataSet = new BarDataSet(targetEntries, "");
        targetDataSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.stepTarget));
        targetDataSet.setDrawValues(false);

        BarDataSet uncompleteDataSet = new BarDataSet(uncompleteEntries, "");
        uncompleteDataSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.stepUnComplete));
        uncompleteDataSet.setDrawValues(false);

        BarDataSet completeDataSet= new BarDataSet(completeEntries, "");
        completeDataSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.stepIcon));
        completeDataSet.setDrawValues(false);


        // The three sets share x positions and the 0.5 width without grouping, so they overlap.
        // Later sets are drawn over earlier ones, placing each day's bar on top of its target bar.
        BarData carBarData = new BarData(targetDataSet, uncompleteDataSet, completeDataSet);
        carBarData.setBarWidth(0.5f);

        ScatterDataSet iconDataSet = new ScatterDataSet(iconEntries, "");
        iconDataSet.setDrawValues(false);
        // Decodes the crown bitmap on every point drawn. It is centred on posX and sits 5 pixels
        // above the bar top at posY.
        iconDataSet.setShapeRenderer((c, renderer, viewPortHandler, posX, posY, paintRender) -> {
                    Log.d(TAG, "renderShape: posX = " + posX + " posY = " + posY);
                    Bitmap crownIcon = BitmapFactory.decodeResource(MainApplication.Companion.applicationContext().getResources(), R.drawable.crown);//預先定義所要繪製的bitmap
                    c.drawBitmap(crownIcon, posX - (crownIcon.getWidth() / 2), posY - (crownIcon.getHeight()) - 5f, paintRender);//繪製bitmap
                }
        );

        ScatterData scatterData = new ScatterData(iconDataSet);

        combinedData.setData(carBarData);
        combinedData.setData(scatterData);

        // A zero week total blanks the values of both summary layouts, whichever one is shown.
        if(sumStepDisplay == 0) {
            dataContainer.information.value = "- -";
            dataContainer.otherInformation.otherInformation1.value = "- -";
            dataContainer.otherInformation.otherInformation2.value = "- -";
            dataContainer.otherTwoInformation.otherInformation1.value = "- -";
            dataContainer.otherTwoInformation.otherInformation2.value = "- -";
            dataContainer.otherTwoInformation.otherInformation3.value = "- -";
        }
        dataContainer.chartInfo.chartData = combinedData;
        // Edge values 0 and 8 stay blank. Any other x maps to index x − 1, so x = 1 shows array[0]
        // as month/day without the zero padding used in the detail rows.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            if(value == 0f || value == 8f)
                return "";
            else
            {
                int index = (int) value - 1;
                return wiv2WeeklyDataArray[index].mMonth + "/" +  wiv2WeeklyDataArray[index].mDay;
            }
        };
    }
}
