/*
 * Shows one day's exercise sessions as list cards, each with a heart-rate chart coloured by zone,
 * the total time, the zone percentages, and calories, speed, pace, steps per minute and distance,
 * plus a map button when GPS points exist. initView first shows a single placeholder card.
 * loadDataAndUpdateView then reads that day's exercise list and dashboard cache rows on a
 * background task and hands them back on the main thread to updateData. updateData rebuilds
 * allDataContainer and pushes it to the adapter through setItems. Reloads come from a
 * CLOUD_DOWNLOAD_FINISH CloudEvent or from a CacheDataObservable change for the shown day, and a
 * past day with no data at all asks for a cloud download.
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
import com.teltario.mbsw.vivowatch_2.kotlin.CacheDataObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentDate;
import com.teltario.mbsw.vivowatch_2.kotlin.ContentFragmentActivity;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentAdapter;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ComponentItem;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType_Aerobic;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleMapRoute;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyActivityContentFragment extends ContentBaseV2 implements Observer {
    /**
     * Written only on the main thread in onPostExecute; null until the first load finishes, and
     * updateData treats null the same as an empty list.
     */
    ArrayList<DbDataInfo_Exercise> exerciseList = null;
    /**
     * Holds the most recently started load so that onPause can cancel it.
     */
    private TaskWork mainLoadDataTask = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * The cards given to the adapter; updateData clears and refills it on every load.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The card being filled: the init helpers and setChart all write through this field, so
     * updateData must point it at a fresh item before calling them for each session.
     */
    private ComponentItem dataContainer = new ComponentItem();
    private static final String TAG = Tag.Companion.getHEADER() + DailyActivityContentFragment.class.getSimpleName();

    /**
     * Dashboard cache rows for the shown day; they are only checked for emptiness, to decide
     * whether an empty day should be downloaded.
     */
    CacheDataEntity[] dashboardCacheDataList;

    @Override
    public View setLayoutFile(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View v) {
        // The adapter starts empty; initView and updateData fill it through setItems.
        containerListView = v.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice; onDestroyView undoes this registration.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // This placeholder card is shown before any data arrives, with dash values and the loading
        // text in the chart.
        dataContainer.type = ComponentItem.OperatorType.DailyExercise;
        dataContainer.dataType = ComponentItem.DataType.Exercise;
        dataContainer.componentTitle = "";

        initChartLayout();
        initInformationSummaryLayout();
        initVerticalOtherInformationLayout();
        initOtherThreeInfoLayout();

        allDataContainer.add(dataContainer);

        // Shows exactly one card, the placeholder, until loadDataAndUpdateView finishes.
        setItems(allDataContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event){
        if(event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        // ThreadMode.MAIN runs this on the main thread, so loadDataAndUpdateView is started from
        // there; every message other than CLOUD_DOWNLOAD_FINISH is ignored.
        if(event.getCommandResult() == null) return;

        switch(event.getCommandResult().getEventMessage()) {
            case CLOUD_DOWNLOAD_FINISH:
                Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                loadDataAndUpdateView();
                break;
            default:
                break;
        }
    }

    /* Observer for CacheDataObservable */
    @Override
    public void update(Observable o, Object arg) {
        if(!(o instanceof CacheDataObservable)) return;

        // The cache time packs the date as one decimal number Y*10000 + M*100 + D, so integer
        // division and remainders split it back into year, month and day.
        int cacheDataTime = CacheDataObservable.INSTANCE.getCacheDataTime();
        int cacheDataYear = cacheDataTime / 10000;
        int cacheDataMonth = (cacheDataTime % 10000) / 100;
        // Taking % 10000 before % 100 gives the same result as % 100 alone: the last two digits
        // are the day.
        int cacheDataDay = (cacheDataTime % 10000) % 100;

        // The day this page shows; Calendar.MONTH counts from 0, hence the + 1 below to match the
        // 1-12 month in the cache time.
        Calendar calendar = ContentDate.getMidnightCurrentDay(position);
        if(calendar == null) return;

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Cache changes for any other day are ignored, so only the page showing that day reloads.
        if(year != cacheDataYear || month != cacheDataMonth ||
                day != cacheDataDay) return;

        loadDataAndUpdateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observing only between onResume and onPause keeps paused pages from reloading. The cast
        // requires the host activity to be a ContentFragmentActivity.
        CacheDataObservable.INSTANCE.addObserver(this);
        ((ContentFragmentActivity)getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        // doInBackground checks isCancelled once, before it starts loading.
        if(mainLoadDataTask != null) {
            mainLoadDataTask.setCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration done in setListView.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initChartLayout(){
        // xMin is 1 because setChart places sample i at x = i + 1.
        dataContainer.chartInfo.xMin = 1;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit ="(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm) + ")";
        ArrayList<LegendEntry> legendEntries = new ArrayList<>();
        // The legend order and colours (below in white, aerobic, anaerobic) match the segment
        // colours that setChart picks for each zone.
        legendEntries.add(getChartLegendEntry(R.string.below, R.color.white));
        legendEntries.add(getChartLegendEntry(R.string.record_unit_aerobic, R.color.exerciseIcon));
        legendEntries.add(getChartLegendEntry(R.string.record_unit_anaerobic, R.color.anaerobic));
        dataContainer.chartInfo.legendEntries = legendEntries;
        // The x-axis labels stay blank until setChart installs a formatter for real data.
        dataContainer.chartInfo.formatter = ((value, axis) -> "");
        // updateData swaps this for the no-data text once a load has finished.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private LegendEntry getChartLegendEntry(int stringResId, int colorResId){
        // Each legend entry is a 6 by 6 circle with no dash effect, labelled and coloured from
        // resources.
        return new LegendEntry(
                MainApplication.Companion.applicationContext().getResources().getString(stringResId),
                Legend.LegendForm.CIRCLE,
                6f,
                6f,
                null,
                MainApplication.Companion.applicationContext().getResources().getColor(colorResId));
    }

    private void initInformationSummaryLayout(){
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.total_time);
        dataContainer.information.valueColor = R.color.exerciseIcon;
        // When the session time string has this same form, its first colon-split part is "- -",
        // and updateData then skips parsing it.
        dataContainer.information.value = "- -:- -:- -";
    }

    private void initVerticalOtherInformationLayout(){
        // Slot 1 is anaerobic, slot 2 aerobic and slot 3 below; updateData fills the values in the
        // same order.
        dataContainer.verticalOtherInformation.imageId1 = R.drawable.anaerobic;
        dataContainer.verticalOtherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_anaerobic);

        dataContainer.verticalOtherInformation.imageId2 = R.drawable.exercise_clear;
        dataContainer.verticalOtherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_aerobic);

        dataContainer.verticalOtherInformation.imageId3 = R.drawable.walk;
        dataContainer.verticalOtherInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.below);

        dataContainer.verticalOtherInformation.otherInformation1.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation2.value = "- -";
        dataContainer.verticalOtherInformation.otherInformation3.value = "- -";
    }

    private void initOtherThreeInfoLayout(){
        // Slot 1 gets calories, slot 2 distance per hour, slot 3 average pace, slot 4 steps per
        // minute and slot 5 distance, all computed in updateData.
        dataContainer.otherThreeInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Calories);
        dataContainer.otherThreeInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        dataContainer.otherThreeInformation.otherInformation1.valueColor = R.color.caloriesIcon;

        dataContainer.otherThreeInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.record_item_pace);
        dataContainer.otherThreeInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_pace);

        dataContainer.otherThreeInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.avg_pace);
        dataContainer.otherThreeInformation.otherInformation3.unit = MainApplication.Companion.applicationContext().getString(R.string.pace_unit);

        dataContainer.otherThreeInformation.otherInformation4.title = MainApplication.Companion.applicationContext().getString(R.string.avg_step);
        dataContainer.otherThreeInformation.otherInformation4.unit = MainApplication.Companion.applicationContext().getString(R.string.avg_step_unit);


        dataContainer.otherThreeInformation.otherInformation5.title = MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Distance);
        dataContainer.otherThreeInformation.otherInformation5.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherThreeInformation.otherInformation1.value = "- -";
        dataContainer.otherThreeInformation.otherInformation2.value = "- -";
        // "--:--" matches the mm:ss form of the pace value, and updateData falls back to it when
        // the pace is out of range.
        dataContainer.otherThreeInformation.otherInformation3.value = "--:--";
        dataContainer.otherThreeInformation.otherInformation4.value = "- -";
        dataContainer.otherThreeInformation.otherInformation5.value = "- -";
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Nothing is loaded while mainContext is null, and the view keeps whatever it last showed.
        if(mainContext == null) return;
        // Results stay in the task's own fields while on the background thread and reach the
        // fragment only in onPostExecute.
        mainLoadDataTask = new NormalWork(mainContext) {
            private ArrayList<DbDataInfo_Exercise> loadedExerciseList = null;
            private CacheDataEntity[] loadedCacheDataList = null;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                Calendar calendar = ContentDate.getMidnightCurrentDay(DailyActivityContentFragment.this.position);
                // Returning false makes onPostExecute skip both the view update and any download.
                if(isCancelled() || calendar == null) return false;

                DailyData exerciseMatrixDailyData = new DailyData(DailyActivityContentFragment.this.mainContext);
                exerciseMatrixDailyData.loadDetailData(PageHealthDataType.EXERCISE, calendar);
                // These results are kept in the task and copied to the fragment's fields on the
                // main thread after the task finishes.
                loadedExerciseList = exerciseMatrixDailyData.getExerciseList();

                DailyDataRepository repository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // The query window runs from the page day's midnight to 86400000 ms (24 hours)
                // later.
                loadedCacheDataList = repository.queryCacheDataByTypeAndTimeRangeOrderById(
                        "dashboard", calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000L);

                return true;
            }

            @Override
            public void onPostExecute(Object status) {
                super.onPostExecute(status);
                // status is the boxed Boolean from doInBackground. The isAdded check keeps a task
                // that finishes after the fragment detached from touching views or resources.
                if(status.equals(true) && DailyActivityContentFragment.this.isAdded()) {
                    exerciseList = loadedExerciseList;
                    dashboardCacheDataList = loadedCacheDataList;
                    updateData();

                    // The shown day is worked out again here to compare it with today.
                    Calendar calendar = ContentDate.getMidnightCurrentDay(DailyActivityContentFragment.this.position);
                    if(calendar == null) return;

                    Calendar todayCalendar = Calendar.getInstance();
                    int year = todayCalendar.get(Calendar.YEAR);
                    int month = todayCalendar.get(Calendar.MONTH);
                    int day = todayCalendar.get(Calendar.DATE);

                    // clear() also resets milliseconds, which set() alone would leave at the
                    // current value; the result is exactly today's midnight.
                    todayCalendar.clear();
                    todayCalendar.set(year, month, day, 0, 0, 0);

                    // download data from cloud
                    if (isNeedDownload && !isAlreadyDownload &&
                            calendar.getTimeInMillis() < todayCalendar.getTimeInMillis()) {
                        // Only the shown day's midnight is requested; a download is asked for only
                        // for days before today, and only after updateData found the day empty.
                        ArrayList<Long> timestamps = new ArrayList<>();
                        timestamps.add(calendar.getTimeInMillis());
                        setDownloadCalendar(timestamps);
                        downloadDataFromCloud();
                    }
                }
            }
        };
        // MultipleTaskManager runs the task; its callbacks give control back here through
        // onPostExecute.
        MultipleTaskManager.getInstance().execute(mainLoadDataTask);
    }

    private void updateData() {
        allDataContainer.clear();
        // After a finished load, an empty chart shows the no-data text instead of the loading
        // text.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
        // A download is flagged only when both the exercise list and the dashboard cache are empty
        // for the day.
        if(exerciseList == null || exerciseList.size() == 0){
            if(dashboardCacheDataList == null || dashboardCacheDataList.length == 0){
                isNeedDownload = true;
            }
            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
            return;
        }

        for(int i = 0; i < exerciseList.size(); i++){
            // Sessions with an empty AerobicArray get no card.
            if(exerciseList.get(i).AerobicArray.length > 0) {
                // A fresh item per session, so each card keeps its own values; the init helpers
                // below reset it to the placeholder values first.
                dataContainer = new ComponentItem();
                dataContainer.type = ComponentItem.OperatorType.DailyExercise;
                dataContainer.dataType = ComponentItem.DataType.Exercise;

                initChartLayout();
                initInformationSummaryLayout();
                initVerticalOtherInformationLayout();
                initOtherThreeInfoLayout();

                // Set again because initChartLayout just put back the loading text.
                dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);

                String totalTime = exerciseList.get(i).strPeriodExerciseTime;
                String aerobicStr = exerciseList.get(i).PeriodAerobicPercent + "%";
                String anaerobicStr = exerciseList.get(i).PeriodAnaerobicPercent + "%";

                // The remaining share is clamped at zero, e.g. aerobic 60 and anaerobic 30 give
                // 10%, while 70 and 40 would give -10 and so 0%.
                int belowVal = 100 - exerciseList.get(i).PeriodAerobicPercent - exerciseList.get(i).PeriodAnaerobicPercent;
                if(belowVal < 0){
                    belowVal = 0;
                }
                String belowStr = belowVal + "%";

                String startTime = exerciseList.get(i).strPeriodStartTime;
                String endTime = exerciseList.get(i).strPeriodEndTime;

                dataContainer.componentTitle = startTime;
                dataContainer.information.value = totalTime;
                dataContainer.verticalOtherInformation.otherInformation1.value = anaerobicStr;
                dataContainer.verticalOtherInformation.otherInformation2.value = aerobicStr;
                dataContainer.verticalOtherInformation.otherInformation3.value = belowStr;

                setChart(exerciseList.get(i));

                double totalTime_hour = 0, totalTime_min = 0, totalTime_sec = 0;

                // For example "01:30:00" gives 1, 30 and 0, so totalTime_hr is 1.5. A value that
                // is not the dash placeholder must have three colon-separated integer fields for
                // parseInt.
                String[] totalTimeTmp = totalTime.split(":");
                if(!totalTimeTmp[0].equals("- -")) {
                    totalTime_hour = Integer.parseInt(totalTimeTmp[0]);
                    totalTime_min = Integer.parseInt(totalTimeTmp[1]);
                    totalTime_sec = Integer.parseInt(totalTimeTmp[2]);
                }

                double totalTime_hr = totalTime_hour + totalTime_min/60.0 + totalTime_sec/60.0/60.0;

                // The last element of each array is used as the session value, so these arrays
                // must not be empty. Distance is divided by 1000.
                double distance = exerciseList.get(i).DistanceArray[exerciseList.get(i).DistanceArray.length-1]/ 1000.0;
                int steps = exerciseList.get(i).StepArray[exerciseList.get(i).StepArray.length-1];
                int calorie = exerciseList.get(i).CalorieArray[exerciseList.get(i).CalorieArray.length-1];

                // A map button is added only when the session has GPS points.
                if(exerciseList.get(i).parcelableGpsArray == null || exerciseList.get(i).parcelableGpsArray.length == 0){
                } else {
                    dataContainer.mapInformation.hasMap = true;
                    DbDataInfo_Exercise dbDataInfo_exercise = exerciseList.get(i);
                    // The listener captures this session's values. The GPS points go to the map
                    // activity through its static field, set just before the start rather than as
                    // an intent extra.
                    dataContainer.mapInformation.listener = view -> {
                        Intent intent = new Intent();
                        intent.setClass(mainContext,GoogleMapRoute.class);
                        intent.putExtra("key_route_totalTime", totalTime_hr);
                        intent.putExtra("key_distance", distance);
                        intent.putExtra("key_calories", calorie);
                        GoogleMapRoute.sParcelableGpsArray = dbDataInfo_exercise.parcelableGpsArray;
                        mainContext.startActivity(intent);
                    };
                }

                // Up to two decimals, rounded half up, e.g. 3.14159 gives "3.14" and 12.0 gives
                // "12".
                DecimalFormat df1 = new DecimalFormat("##.##");
                df1.setRoundingMode(RoundingMode.HALF_UP);
                String strDistance = df1.format(distance);

                dataContainer.otherThreeInformation.isNeedImage = false;
                dataContainer.otherThreeInformation.otherInformation1.value = Integer.toString(calorie);
                // Speed is distance over hours, e.g. 5 over 0.5 h gives "10"; it shows dashes when
                // either is zero, to avoid dividing by zero.
                dataContainer.otherThreeInformation.otherInformation2.value = (totalTime_hr == 0 || distance == 0) ? "- -" : df1.format(distance/totalTime_hr);

                // totalTime_min2 holds the duration in seconds, and totalTime_sec2 that duration
                // in minutes.
                double totalTime_min2 = totalTime_hour*60*60 + totalTime_min*60 + totalTime_sec;
                double totalTime_sec2 = totalTime_min2/60;
                // Pace is whole seconds per unit of distance, truncated by the cast, e.g. 1800 s
                // over 5 gives 360, shown as 06:00.
                int pace = (int)((totalTime_min2) == 0 || (distance) == 0 ? 0 : (totalTime_min2)/(distance));
                int pace_min = pace/60;
                int pace_sec = pace%60;

                DecimalFormat df3 = new DecimalFormat("##");
                df3.setRoundingMode(RoundingMode.HALF_UP);
                // Steps per minute, e.g. 4500 steps over 30 minutes gives "150".
                String avgStep = totalTime_sec2 == 0 ? "- -" : df3.format(steps/(totalTime_sec2));
                String strPace = String.format(Locale.US, "%02d:%02d", pace_min, pace_sec);

                // Only paces from 1 s to 3600 s are shown; e.g. 0.2 of distance in one hour gives
                // 18000 and falls back to "--:--".
                dataContainer.otherThreeInformation.otherInformation3.value = (pace > 0 && pace <= 60*60) ?
                        strPace : "--:--";
                dataContainer.otherThreeInformation.otherInformation4.value = avgStep;

                dataContainer.otherThreeInformation.otherInformation5.value = strDistance;
                allDataContainer.add(dataContainer);
            }
        }

        // With no qualifying session, the current dataContainer is shown alone, and the same
        // empty-day download rule applies.
        if(allDataContainer.size() <= 0){
            if(dashboardCacheDataList == null || dashboardCacheDataList.length == 0){
                isNeedDownload = true;
            }

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        } else {
            setItems(allDataContainer);
        }
    }

    /**
     * Replaces the adapter's whole content with data and redraws the list.
     */
    public void setItems(ArrayList<ComponentItem> data){
        componentAdapter.clear();
        componentAdapter.addList(data);
        componentAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter is one session, not a list. HeartRateArray must be at least as long as
     * AerobicArray because both are read with the same index.
     */
    private void setChart(DbDataInfo_Exercise exerciseList) {
        int[] int_exerciseTypeArray = exerciseList.AerobicArray;
        int[] int_heartRateArray = exerciseList.HeartRateArray;
        String strPeriodExerciseTime = exerciseList.strPeriodExerciseTime;
        // Samples sit at x = 1 to length, so xMax equals the sample count.
        dataContainer.chartInfo.xMax = int_exerciseTypeArray.length;

        ArrayList<Entry> entry = new ArrayList<Entry>();
        ArrayList<Integer> color = new ArrayList<Integer>();
        // Samples with no heart rate (0 or below) get no point. Each colour added inside the loop
        // uses the zone at array index i - 1, and i is at least 1 there because an earlier point
        // already exists.
        for (int i = 0; i < int_exerciseTypeArray.length; i++)
            if (int_heartRateArray[i] > 0) {
                if(entry.size() > 0) {
                    if (int_exerciseTypeArray[i - 1] == ExerciseType_Aerobic.AEROBIC.ordinal())color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.exerciseIcon));
                    else if (int_exerciseTypeArray[i - 1] == ExerciseType_Aerobic.ANAEROBIC.ordinal())color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.anaerobic));
                    else color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));
                }
                // turn your data into Entry objects
                entry.add(new Entry(i + 1, int_heartRateArray[i]));
            }

        // One last colour from the final sample's zone makes the colour count equal the point
        // count. With no gaps, each point's colour is its own sample's zone.
        if (entry.size() > 0) {
            if (int_exerciseTypeArray[int_exerciseTypeArray.length - 1] == ExerciseType_Aerobic.AEROBIC.ordinal())color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.exerciseIcon));
            else if (int_exerciseTypeArray[int_exerciseTypeArray.length - 1] == ExerciseType_Aerobic.ANAEROBIC.ordinal())color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.anaerobic));
            else color.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));
        }


        LineDataSet lineDataSet = new LineDataSet(entry, "");
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColors(color);

        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);

        dataContainer.chartInfo.chartData = combinedData;

        // About one label per five samples, e.g. 61 samples give 12.
        dataContainer.chartInfo.labelCount = (int_exerciseTypeArray.length - 1) / 5;
        // Only the first and last axis entries get labels, the start as 00:00:00 and the end as
        // the session's total time; comparing against axis.mEntries depends on the axis entries
        // the chart computes.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            if(value == axis.mEntries[0]) return "00:00:00";
            if(value == axis.mEntries[axis.mEntries.length - 1])
                return strPeriodExerciseTime;
            return "";
        };
    }

    /**
     * Turns minutes since midnight into 12-hour text after wrapping by 24 hours, e.g. 810 gives
     * "01:30 pm", 720 gives "12:00 pm" and 0 gives "00:00 am", since hour 0 is not mapped to 12.
     */
    public String formatMinToAmPm(int min) {
        int hrOfDay = (min / 60) % 24 > 12 ? ((min / 60) % 24) - 12 : (min / 60) % 24;
        return String.format(Locale.getDefault(), "%02d", hrOfDay) + ":" + String.format(Locale.getDefault(), "%02d", (min % 60)) + ((min / 60) % 24 < 12 ? " am" : " pm");
    }
}
