/*
 * Shows one week of calorie records as three parts: a bar chart of daily calories against the
 * user's target, a weekly total with summed steps and distance, and a newest-first list of per-day
 * values. initView builds one reusable ComponentItem filled with placeholders.
 * loadDataAndUpdateView then reads the weekly rows and the dashboard cache entries on a background
 * task. Its post-execute step calls updateData, which fills in the totals, the detail rows and the
 * chart through setChart, and lists the past days that have no cache entry so they can be
 * downloaded. Reloads run when CacheDataObservable reports a date inside the shown week while the
 * fragment is resumed, and on each EventBus CLOUD_DOWNLOAD_FINISH event.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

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

public class WeeklyCaloriesContentFragment extends ContentBaseV2  implements Observer {

    private final String TAG =  Tag.Companion.getHEADER() + WeeklyCaloriesContentFragment.class.getSimpleName();
    /**
     * Per-day rows from the last successful load. updateData edits today's entry in place,
     * replacing its steps and calories with the watch's latest totals.
     */
    DbDataInfo_WeeklyToday[] weeklyData;
    /**
     * Dashboard cache entries inside the week. A past day counts as downloaded when some entry's
     * start time equals that day's midnight value.
     */
    CacheDataEntity[] dashboardCacheDataList;
    /**
     * Weekly calorie sum from the last updateData. setChart reads it to choose placeholders, and
     * onResume resets it to zero.
     */
    int sumCaloriesDisplay =0;

    /**
     * Handle on the most recent load task. It is cancelled before a new load starts and on pause,
     * so a stale result cannot overwrite newer data.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;

    private ComponentAdapter componentAdapter = null;
    /**
     * Holds only dataContainer. That single item is mutated in place across loads and re-added
     * after each clear.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<ComponentItem>();
    private ComponentItem dataContainer = new ComponentItem();

    /**
     * Fallback calorie target used when no stored user info exists for the paired watch.
     */
    private int caloriesTarget = 400;
    @Override
    public View  setLayoutFile(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_feature_base, container,false);
    }

    @Override
    public void setListView(View rootView){

        // The adapter starts empty, and setItems fills it later. EventBus rejects a second
        // registration of the same subscriber, so the guard lets this run again when the view is
        // rebuilt.
        containerListView = (UnscrollableListView) rootView.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);


        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView(){

        Log.d(TAG, "initView");
        // Every layout field of the item is set before it is added to the list and handed to the
        // adapter.
        dataContainer.type = ComponentItem.OperatorType.ContainOtherInformation;
        dataContainer.dataType = ComponentItem.DataType.Calories;

        initChartLayout();
        initInformationSummaryLayout();
        initOtherInformationLayout();
        initDetailLayout();

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    private void initChartLayout(){
        // The x range 0..8 puts the seven days at 1..7. Slots 0 and 8 stay as empty edges, which
        // setChart pads with zero bars, and labelCount 9 matches positions 0 through 8.
        dataContainer.chartInfo.xMax = 8f;
        dataContainer.chartInfo.xMin = 0f;
        dataContainer.chartInfo.chartUnit = "("+ MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie) +")";

        UserConfigs userConfigs= UserConfigs.getInstance();
        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
        // The target comes from the stored user info for the paired watch serial number. When no
        // info is found, the default of 400 stays.
        UserInfo02 userInfo02 = dailyDataRepository.queryUserInfoEntityByDeviceId(userConfigs.getPairedWatchSerialNumber());
        if(userInfo02 != null ){
            caloriesTarget = userInfo02.getTargetCalories();
        }

        // The initial y range leaves 20% headroom above the target: for example, a target of 500
        // gives yMax 600. setChart recomputes this value once data arrives.
        dataContainer.chartInfo.yMax = caloriesTarget * 1.2f;
        dataContainer.chartInfo.yMin = 0f;

        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.labelCount = 9;

        // Axis labels stay blank until setChart installs a formatter that maps positions to dates.
        dataContainer.chartInfo.formatter = (float value, AxisBase axis) -> "";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private void initInformationSummaryLayout(){

        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_total);
        dataContainer.information.valueColor = R.color.caloriesIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        // The placeholder shown until a load with a non-zero total replaces it.
        dataContainer.information.value = "- -";
    }

    private void initOtherInformationLayout(){
        dataContainer.otherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_steps);
        dataContainer.otherInformation.otherInformation1.valueColor = R.color.stepIcon;
        dataContainer.otherInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_step);

        dataContainer.otherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherInformation.otherInformation1.value = "- -";
        dataContainer.otherInformation.otherInformation2.value = "- -";
    }

    private void initDetailLayout(){
        ArrayList<GeneralItem> details = new ArrayList<GeneralItem>();

        // Row 0 is the title row. updateData rebuilds this same row before it appends the day
        // rows.
        details.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_Calories))));

        dataContainer.detailItems = details;
    }

    @Override
    protected void loadDataAndUpdateView(){

        // No context means nothing can be loaded, so the view keeps its current content.
        if(mainContext == null){
            return;
        }

        // Cancel the previous load so that only the newest task can publish its results.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
        NormalWork loadDataWork = new NormalWork(mainContext) {
            private DbDataInfo_WeeklyToday[] loadedWeeklyData;
            private CacheDataEntity[] loadedCacheDataList;

            @Override
            public Object doInBackground() {
                // Returns false when cancelled or when the week start is unknown. Otherwise it
                // loads the week's rows through WeeklyData and the dashboard cache entries from
                // the first day's midnight to one millisecond past the last day's midnight.
                Calendar firstDayOfWeek = ContentDate.getMidnightFirstDayOfWeek(position);

                if (isCancelled() || firstDayOfWeek == null){
                    return false;
                }

                WeeklyData weeklyDataHelper = new WeeklyData(mainContext, PageHealthDataType.CALORIES);
                weeklyDataHelper.load(ContentDate.getWeekDays(position));
                loadedWeeklyData = weeklyDataHelper.getStepAndCaloriesWeeklyArray();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                loadedCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard",
                                    firstDayOfWeek.getTimeInMillis(),
                                    ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                 // Success depends only on the weekly rows. A null cache list still counts as
                 // success, and updateData then treats every past day as not downloaded.
                 if ( loadedWeeklyData != null) {
                      return true;
                 }

                return false;
            }

            @Override
            public void onPreExecute() {


            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Results are copied into the fields only when this task succeeded, was not
                // cancelled, and the fragment is still attached. updateData sets isNeedDownload,
                // so the check after it sees the outcome of this load.
                if (result.equals(true) && isAdded() && !isCancelled()) {
                    weeklyData = loadedWeeklyData;
                    dashboardCacheDataList = loadedCacheDataList;

                    updateData();
                    if (isNeedDownload && !isAlreadyDownload) {
                        downloadDataFromCloud();
                    }
                }

            }
        };
        loadDataTaskControl = loadDataWork;
        MultipleTaskManager.getInstance().execute(loadDataWork);
    }

    private void updateData(){

        Log.d(TAG, "updateData: ");
        // Cleared so that re-adding the single shared item does not duplicate it in the adapter.
        allDataContainer.clear();
        ArrayList downloadCalendars = new ArrayList<>();
        if (weeklyData != null) {

            ArrayList details = new ArrayList<GeneralItem>();

            int sumCalories = 0;
            int sumSteps = 0;
            double sumDistance = 0;

            details.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_Calories))));

            int pluginIndex  = 1;
            Calendar currentDay = Calendar.getInstance();
            // Today's month, converted from Calendar's 0-based value to 1-based, and today's day
            // of month. They decide which rows are not in the future.
            int currentDayofMonth = currentDay.get(Calendar.MONTH) + 1;
            int currentDayofDay = currentDay.get(Calendar.DAY_OF_MONTH);
            Log.d(TAG, "updateData: month = " + currentDayofMonth +" day = " + currentDayofDay);

            if(weeklyData != null){
                String timeString;

                // Start from last to first for Weekly Content
                for (int loopIndex = weeklyData.length -1; loopIndex >= 0 ; loopIndex--) {
                    timeString = String.format(Locale.getDefault(),"%02d/%02d", weeklyData[loopIndex].mMonth, weeklyData[loopIndex].mDay);

                    // Recomputed on each pass. A null value returns at once, which skips setItems
                    // and the download-day scan.
                    Calendar midnightFirstDayOfWeek = ContentDate.getMidnightFirstDayOfWeek(position);
                    if (midnightFirstDayOfWeek == null) {
                        return;
                    }
                    // For the current week, today's values come from the latest watch data
                    if (midnightFirstDayOfWeek.getTimeInMillis() <= CalendarUtils.INSTANCE.todayMidnightMilliSecond() &&
                            ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() >= CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {

                        Calendar calendar = Calendar.getInstance();
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DATE);
                        if (weeklyData[loopIndex].mMonth == month
                                && weeklyData[loopIndex].mDay == day) {

                            weeklyData[loopIndex].mStep = UserConfigs.getInstance().getLastDaySteps();
                            weeklyData[loopIndex].mCalorie = UserConfigs.getInstance().getLastDayTotalCalories();
                        }

                    }

                    sumSteps = sumSteps + weeklyData[loopIndex].mStep;
                    sumCalories = sumCalories + weeklyData[loopIndex].mCalorie;
                    sumDistance = sumDistance + weeklyData[loopIndex].mDistance;

                    // Rows carry only a month and a day, so the year is inferred. It is the week
                    // start's year, plus one when the row's month is below the start month: a week
                    // starting in December of year Y gives a month-1 row the year Y+1.
                    int dayYear = midnightFirstDayOfWeek.get(Calendar.YEAR) + (weeklyData[loopIndex].mMonth < midnightFirstDayOfWeek.get(Calendar.MONTH) + 1 ? 1 : 0);
                    // Only rows on or before today get a detail line, and future days are skipped.
                    // pluginIndex numbers just the added rows, starting at 1 after the title row
                    // at 0.
                    if (dayYear < currentDay.get(Calendar.YEAR) || (dayYear == currentDay.get(Calendar.YEAR) && (weeklyData[loopIndex].mMonth < currentDayofMonth || ((weeklyData[loopIndex].mMonth == currentDayofMonth) && (weeklyData[loopIndex].mDay <= currentDayofDay))))) {
                        // Zero or negative calories show "- -" instead of a number.
                        if(weeklyData[loopIndex].mCalorie > 0){
                            details.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, pluginIndex,String.valueOf(weeklyData[loopIndex].mCalorie), R.color.caloriesIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie), timeString ));
                        }else{
                            details.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, pluginIndex,"- -", R.color.caloriesIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie), timeString ));
                        }
                        pluginIndex = pluginIndex + 1;
                    }
                }

                // These sums must be set before setChart runs, because setChart replaces all three
                // values with placeholders when the calorie sum is zero.
                sumCaloriesDisplay = sumCalories;
                dataContainer.information.value = String.valueOf(sumCaloriesDisplay);
                dataContainer.otherInformation.otherInformation1.value = String.valueOf(sumSteps);
                dataContainer.otherInformation.otherInformation2.value = String.valueOf( CommonFunction.DoubleScaleRoundHalfUp(sumDistance));

                setChart(weeklyData);
            }

            dataContainer.detailItems = details;
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);

        }
        // The loop reads seven entries from getWeekDays. Days before today's midnight that have no
        // matching cache entry are queued for download and set isNeedDownload. Today and future
        // days are never queued, and this scan runs even when weeklyData is null.
        for (int loopIndex = 0; loopIndex < 7; loopIndex++) {
            boolean haveDownload = false;

            if(ContentDate.getWeekDays(position).get(loopIndex) <  CalendarUtils.INSTANCE.todayMidnightMilliSecond()){
                if(dashboardCacheDataList != null) {
                    for (CacheDataEntity cacheDataEntity : dashboardCacheDataList) {
                        if (cacheDataEntity.getStartTime() == ContentDate.getWeekDays(position).get(loopIndex)) {
                            haveDownload = true;
                            break;
                        }
                    }
                }

                if (!haveDownload) {
                    downloadCalendars.add(ContentDate.getWeekDays(position).get(loopIndex));
                    isNeedDownload = true;
                }
            }
        }
        // Passes the missing days, possibly an empty list, on to the base class.
        setDownloadCalendar(downloadCalendars);
    }

    public void setItems(ArrayList<ComponentItem> componentItemList){

        // Replaces the adapter's whole content and then redraws the list.
        componentAdapter.clear();
        componentAdapter.addList(componentItemList);
        componentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops reacting to cache changes while paused and cancels any pending load, so its
        // post-execute step skips the update.
        CacheDataObservable.INSTANCE.deleteObserver( this);

        if(loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    @Override
    public void onResume() {


        // Zeroed before super.onResume runs.
        sumCaloriesDisplay =0;
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle( ContentDate.getWeekTitle(position));


        // Added here and removed in onPause, so cache notifications trigger reloads only while the
        // fragment is resumed.
        CacheDataObservable.INSTANCE.addObserver( this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The cache time is an int in year-month-day digit form. The last two digits give the day,
        // the two before them the month, and the rest the year, so a value ending in 0315 gives
        // month 3 and day 15.
        if(observable instanceof CacheDataObservable){
            int date = CacheDataObservable.INSTANCE.getCacheDataTime();
            int year = date/10000;
            int month = (date%10000)/100;
            int day = date%100;

            final List<Long> milliseconds = ContentDate.getWeekDays(position);
            for (long millis : Objects.requireNonNull(milliseconds)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(millis);

                // A reload starts for each week day that matches the reported date, so a date
                // outside the shown week causes no reload.
                if(year == c.get(Calendar.YEAR) && (month == c.get(Calendar.MONTH) + 1) && day == c.get(Calendar.DAY_OF_MONTH)){
                    loadDataAndUpdateView();
                }
            }
        }
    }



    /**
     * Delivered on the main thread. Only a finished cloud download leads to a reload, which picks
     * up the newly downloaded days.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent cloudEvent) {

        if (cloudEvent == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        if (cloudEvent.getCommandResult() != null) {
            switch (cloudEvent.getCommandResult().getEventMessage()) {
                case CLOUD_DOWNLOAD_FINISH: {

                    Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                    loadDataAndUpdateView();
                    break;
                }
            }
        }

    }

    /**
     * Builds three bar sets: the target bar for every day, the days above target, and the days at
     * or below target. A scatter set marks each day above target, and the y range and axis labels
     * are set from the same rows.
     */
    private void setChart(DbDataInfo_WeeklyToday[] weeklyData){

        Log.d(TAG, "setChart: ");

        ArrayList<BarEntry> barEntryStep = new ArrayList<>();
        ArrayList<BarEntry> barEntryComplete = new ArrayList<>();
        ArrayList<BarEntry> barEntryUnComplete = new ArrayList<>();
        ArrayList<Entry> barEntryGood = new ArrayList<>();
        // Starts at the target, so the y range always covers the target bars even when every day
        // falls short.
        int maxStep = caloriesTarget;
        // Zero-height bars at x = 0 and x = 8 pad the edges of each bar set around the days at
        // 1..7.
        barEntryStep.add(new BarEntry(0f, 0f));
        barEntryComplete.add(new BarEntry(0f, 0f));
        barEntryUnComplete.add(new BarEntry(0f, 0f));
        if(weeklyData != null) {

            for (int index = 0; index < weeklyData.length; index++) {

                barEntryStep.add(new BarEntry(index + 1f, caloriesTarget));
                // A day exactly equal to the target counts as not complete. Days above the target
                // also get a scatter point at their height, where the crown is drawn.
                if (weeklyData[index].mCalorie > caloriesTarget) {
                    barEntryComplete.add(new BarEntry(index + 1f, weeklyData[index].mCalorie));

                    barEntryGood.add(new BarEntry(index + 1f, weeklyData[index].mCalorie));
                } else {
                    barEntryUnComplete.add(new BarEntry(index + 1f, weeklyData[index].mCalorie));
                }
                if (weeklyData[index].mCalorie > maxStep) {
                    maxStep = weeklyData[index].mCalorie;

                }
            }
        }

        // Example: a target of 400 with a best day of 650 gives yMax 780. If no day exceeds the
        // target, this gives 480.
        dataContainer.chartInfo.yMax = (maxStep ) * 1.2f;

        barEntryStep.add(new BarEntry(8f, 0f));
        barEntryComplete.add(new BarEntry(8f, 0f));
        barEntryUnComplete.add(new BarEntry(8f, 0f));

        BarDataSet setStep = new BarDataSet(barEntryStep, "");
        setStep.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.stepTarget));
        setStep.setDrawValues(false);

        BarDataSet setUnComplete = new BarDataSet(barEntryUnComplete, "");
        setUnComplete.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.caloriesUnComplete));
        setUnComplete.setDrawValues(false);

        BarDataSet setComplete = new BarDataSet(barEntryComplete, "");
        setComplete.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.caloriesComplete));
        setComplete.setDrawValues(false);

        // Draw order is target, then below-target, then above-target, so each day's own bar is
        // drawn over its target bar at the same x. The bars are half a slot wide.
        BarData  barData = new BarData(setStep, setUnComplete,setComplete);
        barData.setBarWidth(0.5f);

        ScatterDataSet lineGood = new ScatterDataSet(barEntryGood, "");
        lineGood.setDrawValues(false);
        // Draws the crown bitmap centered horizontally on the point and 5 pixels above it. The
        // resource is decoded again on every call.
        lineGood.setShapeRenderer(new IShapeRenderer() {
            @Override
            public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint) {
                Log.d(TAG, "renderShape: posX = " + posX + " posY = " + posY);
                Bitmap img = BitmapFactory.decodeResource(MainApplication.Companion.applicationContext().getResources(),R.drawable.crown);

                c.drawBitmap(img,(posX - (img.getWidth()/2)),posY - img.getHeight() - 5,renderPaint);
            }
        });

        ScatterData scatterData = new ScatterData(lineGood);

        CombinedData data = new CombinedData();
        data.setData(barData);
        data.setData(scatterData);


        // A zero weekly calorie sum shows placeholders for calories, steps and distance alike,
        // even if steps or distance are non-zero.
        if(sumCaloriesDisplay == 0){
            dataContainer.information.value = "- -";
            dataContainer.otherInformation.otherInformation1.value = "- -";
            dataContainer.otherInformation.otherInformation2.value = "- -";

        }

        dataContainer.chartInfo.chartData = data;
        // Positions 0 and 8 are the padding slots and stay blank. Any other value v labels
        // weeklyData[v - 1] as month/day without zero padding, so 3 shows the third row's date.
        dataContainer.chartInfo.formatter = (float value, AxisBase axis) -> {
            if(value == 0 ||  value == 8){
                return "";
            }else {
                int index = (int) value - 1;
                return weeklyData[index].mMonth + "/" + weeklyData[index].mDay;
            }
        };
    }
}
