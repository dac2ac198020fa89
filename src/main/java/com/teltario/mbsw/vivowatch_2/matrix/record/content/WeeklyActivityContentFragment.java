/*
 * Shows one week's exercise summary: a bar chart of daily exercise minutes split into below,
 * aerobic and anaerobic zones, a weekly average time, zone percentages, calories, pace and
 * distance, and one detail row per day. initView fills a single ComponentItem with placeholders
 * and hands it to the adapter. loadDataAndUpdateView then runs a background NormalWork that loads
 * WeeklyData and the week's "dashboard" cache rows into fields, and on completion updateData
 * rewrites that same item and lists past days with no cache row for cloud download. Reloads come
 * from CacheDataObservable notifications for a day in the shown week, observed only between
 * onResume and onPause, and from CLOUD_DOWNLOAD_FINISH events on EventBus, registered in
 * setListView and unregistered in onDestroyView.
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyExercise;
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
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
 * Implements Observer so CacheDataObservable can push cache changes; the week shown is chosen by
 * the inherited position, which every ContentDate call here is given.
 */
public class WeeklyActivityContentFragment extends ContentBaseV2 implements Observer {
    private final String TAG = Tag.Companion.getHEADER() + WeeklyActivityContentFragment.class.getSimpleName();
    /**
     * Kept so onPause can cancel the load that is still running.
     */
    private TaskWork mainLoadDataTask = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Per-day results written by the background task and read later by updateData and the chart
     * formatter; updateData indexes entries 0 to 6, so at least seven entries are expected.
     */
    DbDataInfo_WeeklyExercise[] exercisesWeeklyArray;
    /**
     * Weekly average exercise time in seconds, as updateData splits it into hours, minutes and
     * seconds.
     */
    int exerciseAverageTime = 0;
    int exerciseAerobicPercent = 0;
    int exerciseAnaerobicPercent = 0;
    int exerciseTotalCalories = 0;
    double exerciseTotalDistance = 0;
    double exerciseAvgSpeed = 0;

    /**
     * Cache rows of type "dashboard" in the shown week, used only to find past days that have no
     * row and need a cloud download.
     */
    CacheDataEntity[] dashboardCacheDataList;

    /**
     * List handed to the adapter; initView and updateData each leave it holding only
     * dataContainer.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<ComponentItem>();
    /**
     * The one item the page shows, changed in place by the init methods and by updateData rather
     * than rebuilt.
     */
    private ComponentItem dataContainer =new ComponentItem();

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_base, container, false);
        return view;
    }

    @Override
    public void setListView(View view) {
        containerListView = view.findViewById(R.id.containerListView);
        // The adapter starts empty and is filled by setItems.
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);

        // The guard prevents a second registration when the view is created again, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Both type fields select the weekly exercise layout for this item in ComponentAdapter.
        dataContainer.type = ComponentItem.OperatorType.WeeklyExercise;
        dataContainer.dataType = ComponentItem.DataType.WeeklyExercise;

        initChartLayout();
        initInformationSummaryLayout();
        initVerticalOtherInformationLayout();
        initOtherTwoInformation();
        initDetailLayout();

        // Placeholders are shown at once so the page has content before the background load
        // finishes.
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof CacheDataObservable) {
            // The cache time is an integer with the year in the digits above the last four, the
            // month in the hundreds and the day in the last two; the next lines split it that way.
            int time = CacheDataObservable.INSTANCE.getCacheDataTime();
            int updateYear = time / 10000;
            int updateMonth = (time % 10000) / 100;
            int updateDay = (time % 10000) % 100;

            List<Long> weekdays;
            weekdays = ContentDate.getWeekDays(position);
            for(long date: Objects.requireNonNull(weekdays)) {
                Calendar calendarInstance = Calendar.getInstance();
                calendarInstance.setTimeInMillis(date);

                int myEventYear = calendarInstance.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so one is added to compare with the month taken
                // from the cache time.
                int myEventMonth = calendarInstance.get(Calendar.MONTH) + 1;
                int myEventDay = calendarInstance.get(Calendar.DAY_OF_MONTH);

                // A change on any day of the shown week reloads the whole week; changes on other
                // days are ignored.
                if (myEventYear == updateYear && myEventMonth == updateMonth && myEventDay == updateDay) {
                    loadDataAndUpdateView();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getWeekTitle(position));

        // Observing only while resumed keeps cache changes from starting loads for a page that is
        // not visible.
        CacheDataObservable.INSTANCE.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CacheDataObservable.INSTANCE.deleteObserver(this);
        // Cancelling only helps before loading starts, since doInBackground checks isCancelled
        // once, before reading any data.
        if (mainLoadDataTask != null) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        // Events without a command result are ignored.
        if (event == null) {
            return;
        }

        if (event.getCommandResult() == null) {
            return;
        }

        switch (event.getCommandResult().getEventMessage()) {
            // Newly downloaded data may fill days that were empty, so the week is read again;
            // other messages are ignored.
            case CLOUD_DOWNLOAD_FINISH:
                loadDataAndUpdateView();
                break;
        }
    }

    private void initChartLayout() {
        // The x range 0 to 8 with nine labels puts the seven days at x 1 to 7, matching setChart's
        // i + 1, with an empty slot at each end.
        dataContainer.chartInfo.xMax = 8f;
        dataContainer.chartInfo.xMin = 0f;
        dataContainer.chartInfo.yMin = 0f;
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.minute_unit) + ")";
        dataContainer.chartInfo.labelCount = 9;

        ArrayList<LegendEntry> legendEntries = new ArrayList<LegendEntry>();
        // Legend order and colours match the three data sets built in setChart: white below,
        // exerciseIcon aerobic, anaerobic colour anaerobic.
        legendEntries.add(getChartLegendEntry(R.string.below, R.color.white));
        legendEntries.add(getChartLegendEntry(R.string.record_unit_aerobic, R.color.exerciseIcon));
        legendEntries.add(getChartLegendEntry(R.string.record_unit_anaerobic, R.color.anaerobic));
        dataContainer.chartInfo.legendEntries = legendEntries;

        // Labels stay blank until setChart installs a formatter that knows the dates.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            return "";
        };

        // Shown while loading; updateData changes it to the no-record text when the weekly average
        // is zero.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
    }

    private LegendEntry getChartLegendEntry(int labelStringResourceId, int labelColorResourceId) {
        // Builds a 6 by 6 circle legend entry with no dash effect, reading the label and colour
        // from resources.
        return new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(labelStringResourceId),
                Legend.LegendForm.CIRCLE,
                6.0f, 6.0f, null, MainApplication.Companion.applicationContext().getResources().getColor(labelColorResourceId));
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_weekly_avg);
        dataContainer.information.valueColor = R.color.exerciseIcon;
        // Placeholder kept until updateData finds a non-zero average.
        dataContainer.information.value = "- -:- -:- -";
    }

    private void initVerticalOtherInformationLayout() {
        // Slot order is anaerobic, aerobic, below, and updateData writes the percentages in that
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

    private void initOtherTwoInformation() {
        // Slot 1 holds total calories, slot 2 the pace unit filled from exerciseAvgSpeed, slot 3
        // total distance.
        dataContainer.otherTwoInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Calories);
        dataContainer.otherTwoInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        dataContainer.otherTwoInformation.otherInformation1.valueColor = R.color.caloriesIcon;

        dataContainer.otherTwoInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.record_item_pace);
        dataContainer.otherTwoInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_pace);

        dataContainer.otherTwoInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Distance);
        dataContainer.otherTwoInformation.otherInformation3.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherTwoInformation.otherInformation1.value = "- -";
        dataContainer.otherTwoInformation.otherInformation2.value = "- -";
        dataContainer.otherTwoInformation.otherInformation3.value = "- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> details = new ArrayList<GeneralItem>();
        // Until data arrives the detail list holds only this title row; updateData rebuilds it
        // with the same title followed by per-day rows.
        details.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_exercise))));

        dataContainer.detailItems = details;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // With no context nothing is loaded and the placeholders stay.
        if (mainContext != null) {
            mainLoadDataTask = new NormalWork(mainContext) {
                @Override
                public Object doInBackground() {
                    Calendar calendar = ContentDate.getMidnightFirstDayOfWeek(position);
                    // Returning false makes onPostExecute skip updateData.
                    if (isCancelled() || calendar == null) {
                        return false;
                    }

                    WeeklyData data = new WeeklyData(mainContext, PageHealthDataType.EXERCISE);
                    data.load(ContentDate.getWeekDays(position));

                    // These fields are written on the background thread and read on the main
                    // thread by updateData once onPostExecute runs.
                    exercisesWeeklyArray = data.getExercisesWeeklyArray();
                    exerciseAverageTime = data.getExerciseAverageTime();
                    exerciseAerobicPercent = data.getExerciseAerobicPercent();
                    exerciseAnaerobicPercent = data.getExerciseAnaerobicPercent();
                    exerciseTotalCalories = data.getExerciseTotalCalories();
                    exerciseTotalDistance = data.getExerciseTotalDistance();
                    exerciseAvgSpeed = data.getExerciseAvgSpeed();

                    final DailyDataRepository dailyDataRepository = new DailyDataRepository(mainContext);
                    // The range starts at midnight of the week's first day and ends one
                    // millisecond after the week's end-day midnight value.
                    dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById(
                            "dashboard",
                            calendar.getTimeInMillis(),
                            ContentDate.getMidnightEndDayOfWeek(position).getTimeInMillis() + 1);

                    // The view is refreshed only when the weekly array was produced.
                    return exercisesWeeklyArray != null;
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    // isAdded is checked because updateData reads string resources through the
                    // fragment, which needs it to be attached.
                    if (result.equals(true) && isAdded()) {
                        updateData();
                        // updateData sets isNeedDownload when a past day lacks a cache row; the
                        // download then starts only if the isAlreadyDownload flag is not set.
                        if (isNeedDownload && !isAlreadyDownload) {
                            downloadDataFromCloud();
                        }
                    }
                }
            };

            // Runs the task through the shared MultipleTaskManager instead of starting it here.
            MultipleTaskManager.getInstance().execute(mainLoadDataTask);
        }
    }

    private void updateData() {
        // When the weekly array is null the item is not re-added and setItems is not called, but
        // the download check below still runs.
        allDataContainer.clear();
        int second, minute, hour , spendSecond;
        ArrayList<Long> downloadDateList = new ArrayList<>();;
        if (exercisesWeeklyArray != null) {
            // Example: an average of 3725 seconds gives minute 62, hour 1, minute 2 and second 5,
            // shown as 01:02:05; the double % 60 equals a single one.
            spendSecond = exerciseAverageTime;
            minute = spendSecond / 60;
            hour = minute / 60;
            minute = minute % 60;
            second = spendSecond % 60 % 60;
            // Below-zone share is what is left after aerobic and anaerobic; for 70 and 40 it would
            // be -10, which is clamped to 0.
            int normalPercent =100- exerciseAerobicPercent - exerciseAnaerobicPercent;
            if(normalPercent<0) normalPercent=0;
            // A zero average is treated as a week with no exercise: placeholders return and the
            // chart shows the no-record text.
            if(spendSecond==0){
                dataContainer.information.value = "- -:- -:- -";
                dataContainer.verticalOtherInformation.otherInformation1.value = "- -";
                dataContainer.verticalOtherInformation.otherInformation2.value = "- -";
                dataContainer.verticalOtherInformation.otherInformation3.value = "- -";
                dataContainer.chartInfo.noDataText =MainApplication.Companion.applicationContext().getString(R.string.no_data_record);

                dataContainer.otherTwoInformation.otherInformation1.value = "- -";
                dataContainer.otherTwoInformation.otherInformation2.value = "- -";
                dataContainer.otherTwoInformation.otherInformation3.value = "- -";
            }else {
                dataContainer.information.value = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
                dataContainer.verticalOtherInformation.otherInformation1.value = Integer.toString(exerciseAnaerobicPercent ) + "%";
                dataContainer.verticalOtherInformation.otherInformation2.value = Integer.toString(exerciseAerobicPercent ) + "%";
                dataContainer.verticalOtherInformation.otherInformation3.value = Integer.toString(normalPercent ) + "%";
                // get calorie, pace, distance
                dataContainer.otherTwoInformation.otherInformation1.value = Integer.toString(exerciseTotalCalories);

                 // At most two decimals, half up, in the default locale: 3.456 becomes "3.46" and
                 // 2.0 becomes "2".
                 DecimalFormat df=new DecimalFormat("##.##");
                    df.setRoundingMode(RoundingMode.HALF_UP);
                dataContainer.otherTwoInformation.otherInformation2.value =df.format(exerciseAvgSpeed);
                dataContainer.otherTwoInformation.otherInformation3.value =  df.format(exerciseTotalDistance);

            }

            DbDataInfo_WeeklyExercise[] data = exercisesWeeklyArray;
            // The chart is rebuilt even for an empty week; days with zero time add no bars.
            setChart(data);

            ArrayList<GeneralItem> details = new ArrayList<GeneralItem>();
            details.add(new GeneralItem(GeneralItem.OperatorType.Title, 0, MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                    String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_exercise))));
            // Walks from the week's last day to its first, so the newest day is listed first; days
            // with zero exercise time get no row.
            for (int i = 6; i >= 0; i--) {
                String date = String.format(Locale.getDefault(), "%02d/%02d", data[i].mMonth, data[i].mDay);
                if(data[i].mExerciseTime>0) {
                    // Same split as the average: 3725 seconds shows as 01:02:05, with the date as
                    // month/day.
                    details.add(new GeneralItem(GeneralItem.OperatorType.All, 0, MainApplication.Companion.applicationContext().getString(R.string.total_time),
                            String.format(Locale.getDefault(), "%02d:%02d:%02d", data[i].mExerciseTime /60 /60,(data[i].mExerciseTime /60)%60,data[i].mExerciseTime % 60%60), R.color.exerciseIcon, "", date));
                }

            }
            dataContainer.detailItems = details;

            allDataContainer.add(dataContainer);
            setItems(allDataContainer);
        }


        // Only days before today's midnight are checked, so today and later days are never
        // requested.
        for(int i=0;i<7;i++){
            if(ContentDate.getWeekDays(position).get(i)< CalendarUtils.INSTANCE.todayMidnightMilliSecond()){
                boolean isExist = false;
                if(dashboardCacheDataList != null){
                    for(CacheDataEntity data: dashboardCacheDataList){
                        // A day counts as cached only if a row's start time equals that day's
                        // midnight value exactly.
                        if(data.getStartTime() == ContentDate.getWeekDays(position).get(i).longValue()){
                            isExist = true;
                            break;
                        }
                    }
                }
                if(!isExist){
                    // isNeedDownload is set here but never cleared in this class.
                    downloadDateList.add(ContentDate.getWeekDays(position).get(i));
                    isNeedDownload = true;
                }
            }
        }
        // Passes the list to the base class even when it is empty.
        setDownloadCalendar(downloadDateList);
    }

    public void setItems(ArrayList<ComponentItem> list) {
        // Replaces the adapter's content as a whole rather than updating single rows.
        componentAdapter.clear();
        componentAdapter.addList(list);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(DbDataInfo_WeeklyExercise[] exercisesWeeklyArray) {
        // The three series are cumulative in minutes: below alone, below plus aerobic, and all
        // three; for 600, 300 and 120 seconds the bars are 10, 15 and 17.
        ArrayList<BarEntry> values1 = new ArrayList<>();
        ArrayList<BarEntry> values2 = new ArrayList<>();
        ArrayList<BarEntry> values3 = new ArrayList<>();

        if (exercisesWeeklyArray != null) {
            for (int i = 0; i < exercisesWeeklyArray.length; i++) {
                // Days with no exercise time get no entry, so their x position stays empty.
                if (exercisesWeeklyArray[i].mExerciseTime > 0) {
                    values1.add(new BarEntry(i + 1, exercisesWeeklyArray[i].mNormalTimeInt / 60f));
                    values2.add(new BarEntry(i + 1, (exercisesWeeklyArray[i].mNormalTimeInt
                            + exercisesWeeklyArray[i].mAerobaticTimeInt) / 60f));
                    values3.add(new BarEntry(i + 1, (exercisesWeeklyArray[i].mNormalTimeInt
                            + exercisesWeeklyArray[i].mAerobaticTimeInt + exercisesWeeklyArray[i].mAnaerobicTimeInt) / 60f));
                }
            }
        }

        BarDataSet normalSet = new BarDataSet(values1, "");
        normalSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));
        normalSet.setDrawValues(false);

        BarDataSet aerobicSet = new BarDataSet(values2, "");
        aerobicSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.exerciseIcon));
        aerobicSet.setDrawValues(false);

        BarDataSet anaerobicSet = new BarDataSet(values3, "");
        anaerobicSet.setColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.anaerobic));
        anaerobicSet.setDrawValues(false);

        BarData barData = new BarData();
        // The tallest series is added first, so later sets drawn over it cover its lower part and
        // the overlap reads as a stacked bar.
        barData.addDataSet(anaerobicSet);
        barData.addDataSet(aerobicSet);
        barData.addDataSet(normalSet);
        // Half an x unit wide, so bars one unit apart leave gaps between days.
        barData.setBarWidth(0.5f);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        dataContainer.chartInfo.chartData = combinedData;

        // The lambda keeps the array it was given; x value v maps to index v - 1, so x 3 shows the
        // third day as month/day, while the first and last axis entries stay blank.
        dataContainer.chartInfo.formatter = (value, axis) -> {
            int xValueIndex = (int) value;
            if (value == axis.mEntries[0] || value == axis.mEntries[axis.mEntries.length - 1]) {
                return "";
            } else {
                return exercisesWeeklyArray[xValueIndex - 1].mMonth + "/" + exercisesWeeklyArray[xValueIndex - 1].mDay;
            }
        };
    }
}
