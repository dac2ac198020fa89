/*
 * Shows one day's calorie record as a single list item: a bar chart across the minutes of the day,
 * a calorie total, step and distance figures, and a list of the intervals that have calories.
 * initView fills that item with "- -" placeholders. loadDataAndUpdateView then loads the day's
 * data in a background NormalWork, storing it in the shared array and total fields. Afterwards, on
 * the main thread, updateData and setChart rebuild the item from those fields. A reload is
 * triggered by a finished cloud download, or by a CacheDataObservable change whose date matches
 * this page's day.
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
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyCaloriesContentFragment extends ContentBaseV2 implements Observer {

    private final String TAG = Tag.Companion.getHEADER() + DailyCaloriesContentFragment.class.getSimpleName();
    /**
     * These fields are written by the background task and read afterwards by updateData. They stay
     * null until a load completes, and a null caloriesDataArray makes updateData leave the totals
     * untouched.
     */
    int[] caloriesDataArray = null;
    int[] stepDataArray = null;
    double[] distanceArray = null;
    /**
     * For today's page these totals come from UserConfigs rather than from the detail data.
     */
    int stepTotal;
    int caloriesTotal;
    /**
     * Replaced on every load; kept so onPause can cancel the latest task.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Holds only dataContainer; updateData clears it and adds it back, so the adapter never gets a
     * duplicate.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * One ComponentItem that is mutated in place for chart, summary, extra figures and detail
     * rows.
     */
    private ComponentItem dataContainer = new ComponentItem();
    /**
     * Dashboard cache rows for this day. If they are null or empty and the chart has no positive
     * value, setChart sets isNeedDownload.
     */
    CacheDataEntity[] dashboardCacheDataList;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View contentView) {
        // The adapter starts empty and is filled through setItems. The isRegistered check keeps a
        // repeated call from registering with EventBus twice.
        containerListView = contentView.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {

        Log.d(TAG, "initView");
        // The container is configured in full before it is handed to setItems, which relies on
        // componentAdapter already existing.
        dataContainer.type = ComponentItem.OperatorType.ContainOtherInformation;
        dataContainer.dataType = ComponentItem.DataType.Calories;
        initChartLayout();
        initInformationSummaryLayout();
        initOtherInformationLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent cloudEvent) {
        if (cloudEvent == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }
        if (cloudEvent.getCommandResult() == null) {
            return;
        }

        // Only CLOUD_DOWNLOAD_FINISH causes a reload; every other cloud message is ignored here.
        switch (cloudEvent.getCommandResult().getEventMessage()) {
            case CLOUD_DOWNLOAD_FINISH:
                Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                loadDataAndUpdateView();
                break;
            default:

                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CacheDataObservable) {
            // Cache time is encoded as yyyyMMdd
            int cacheDataTime = CacheDataObservable.INSTANCE.getCacheDataTime();
            // The cache time is split by integer arithmetic: dividing by 10000 keeps the year
            // digits, the remainder divided by 100 gives the month, and the last remainder gives
            // the day.
            int cacheYyyy = cacheDataTime / 10000;
            int cacheMm = (cacheDataTime % 10000) / 100;
            int cacheDd = (cacheDataTime % 10000) % 100;
            Calendar calendar = ContentDate.getMidnightCurrentDay(position);
            if (calendar == null) {
                return;
            }
            int currentYyyy = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to compare with the encoded month.
            int currentMm = calendar.get(Calendar.MONTH) + 1;
            int currentDd = calendar.get(Calendar.DAY_OF_MONTH);
            if (currentYyyy == cacheYyyy && currentMm == cacheMm && currentDd == cacheDd) {
                loadDataAndUpdateView();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The observer is added here and removed in onPause, so cache changes only reload this
        // page while it is resumed.
        CacheDataObservable.INSTANCE.addObserver(this);
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        if (loadDataTaskControl != null) {
            // doInBackground checks isCancelled only before it starts loading, so cancelling stops
            // a task that has not reached that check.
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

    private void initChartLayout() {
        // The x axis is measured in minutes of the day, 0 to 1440 (24 × 60), matching the x
        // positions built in setChart.
        dataContainer.chartInfo.xMax = 1440.0F;
        dataContainer.chartInfo.xMin = 0;
        dataContainer.chartInfo.yMin = 0;
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie) + ")";
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
        dataContainer.chartInfo.chartData = new CombinedData();
        dataContainer.chartInfo.formatter = (entry, axisBase) -> {
            String xVal = "";
            // The float entry is cast to int before dividing, so 750 gives hour 12. Hours 0 and 12
            // get an "h a" label in lower case, for example "12 am" and "12 pm". Hours 4, 8, 16,
            // 20 and 24 get only the hour number; 24 rolls the lenient Calendar over to the next
            // day's hour 0 and prints "12". Every other hour gets an empty label.
            int hour = (int) entry / 60;
            SimpleDateFormat sdfHourMarker = new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat sdfHourBottom = new SimpleDateFormat("h", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            switch (hour) {
                case 0:
                case 12:
                    xVal = sdfHourMarker.format(calendar.getTimeInMillis()).toLowerCase(Locale.US);
                    break;
                case 4:
                case 8:
                case 16:
                case 20:
                case 24:
                    xVal = sdfHourBottom.format(calendar.getTimeInMillis());
                    break;
                default:
                    break;
            }
            return xVal;
        };
    }

    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_total);
        dataContainer.information.valueColor = R.color.caloriesIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);
        // This placeholder stays until updateData sets real values, and setChart puts it back when
        // the day has no positive calorie interval.
        dataContainer.information.value = "- -";
    }

    private void initOtherInformationLayout() {
        dataContainer.otherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_steps);
        dataContainer.otherInformation.otherInformation1.valueColor = R.color.stepIcon;
        dataContainer.otherInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_step);

        dataContainer.otherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        // Steps and distance start with the same placeholder as the total.
        dataContainer.otherInformation.otherInformation1.value = "- -";
        dataContainer.otherInformation.otherInformation2.value = "- -";
    }

    private void initDetailLayout() {
        ArrayList<GeneralItem> detailContainers = new ArrayList<>();
        // Header row at index 0. updateData builds the same header again, because it replaces
        // detailItems.
        GeneralItem generalDetailContain = new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Calories)));
        detailContainers.add(0, generalDetailContain);
        dataContainer.detailItems = detailContainers;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context nothing is loaded and the placeholders remain.
        if (mainContext == null) {
            return;
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() {
                // A false result, caused by cancellation or by no day for this position, makes
                // onPostExecute skip every update.
                Calendar calendar = ContentDate.getMidnightCurrentDay(position);
                if (isCancelled() || calendar == null) {
                    return false;
                }
                DailyData dailyData = new DailyData(mainContext);
                dailyData.loadDetailData(PageHealthDataType.CALORIES, calendar);
                stepTotal = dailyData.getStepTotal();
                caloriesTotal = dailyData.getCaloriesTotal();
                // The totals are replaced only when this page's midnight equals today's midnight
                // exactly.
                if (calendar.getTimeInMillis() == CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                    stepTotal = UserConfigs.getInstance().getLastDaySteps();
                    caloriesTotal = UserConfigs.getInstance().getLastDayTotalCalories();
                }
                caloriesDataArray = dailyData.getCaloriesArray();
                stepDataArray = dailyData.getStepArray();
                distanceArray = dailyData.getDistanceArray();
                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // The query covers this day's midnight plus 86400000 ms, which is 24 hours, for
                // the "dashboard" cache type.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard",
                        calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000L);
                return true;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // doInBackground returns a boxed Boolean, so the result is compared with
                // equals(true).
                if (result.equals(true)) {
                    // The task may finish after the fragment is detached, and updateData calls
                    // getString, which needs an attached fragment.
                    if (isAdded()) {
                        updateData();
                        Calendar calendar = ContentDate.getMidnightCurrentDay(position);
                        if (calendar == null) {
                            return;
                        }

                        // todayCalendar is rebuilt as today's midnight. clear() also zeroes the
                        // milliseconds, so the comparison with the page's midnight is exact.
                        Calendar todayCalendar = Calendar.getInstance();
                        int yyyy = todayCalendar.get(Calendar.YEAR);
                        int mm = todayCalendar.get(Calendar.MONTH);
                        int dd = todayCalendar.get(Calendar.DAY_OF_MONTH);
                        todayCalendar.clear();
                        todayCalendar.set(yyyy, mm, dd, 0, 0, 0);
                        // Only past days are downloaded, and only when setChart flagged
                        // isNeedDownload and no download has happened yet. updateData runs first
                        // because setChart sets that flag.
                        if (isNeedDownload && !isAlreadyDownload && (calendar.getTimeInMillis() < todayCalendar.getTimeInMillis())) {
                            ArrayList<Long> downloadDates = new ArrayList<>();
                            downloadDates.add(calendar.getTimeInMillis());
                            setDownloadCalendar(downloadDates);
                            downloadDataFromCloud();
                        }
                    }
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }


    private void updateData() {
        Log.d(TAG, "updateData: ");
        // The list is cleared first so the single container is not added twice.
        allDataContainer.clear();
        ArrayList<GeneralItem> detailContainers = new ArrayList<>();
        LinkedHashMap<String, Double> chartDataMap = null;
        if (caloriesDataArray != null) {
            dataContainer.information.value = String.valueOf(caloriesTotal);

            dataContainer.otherInformation.otherInformation1.value = String.valueOf(stepTotal);
            dataContainer.otherInformation.otherInformation2.value = String.valueOf(CommonFunction.calculateProgressive(distanceArray, 0.0));

            // The calorie counts are converted to doubles and grouped by FormTransformation with
            // interval 60. Each resulting key is an hour and minute joined by ":", and is parsed
            // the same way below and in setChart.
            chartDataMap = FormTransformation.getCombineDataIntervalMap(FormTransformation.intArrayToDoubleArray(caloriesDataArray), 60, "math_progressive");
            if (chartDataMap != null) {
                // Counting starts at 1 because index 0 is taken by the header row.
                int index = 1;
                for (Map.Entry<String, Double> entry : chartDataMap.entrySet()) {
                    String[] key = entry.getKey().split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(key[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(key[1]));
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                    // The label is formatted in Locale.US and lower-cased, for example 13:00 gives
                    // "01:00 pm".
                    String presentation = sdf.format(calendar.getTimeInMillis()).toLowerCase(Locale.US);

                    // Intervals whose value is not positive get no row, but index still advances,
                    // so each row's index keeps its interval's position.
                    if (entry.getValue() > 0) {
                        GeneralItem generalDetailContain;
                        generalDetailContain = new GeneralItem(GeneralItem.OperatorType.NoTitle, index,
                                String.valueOf((int) entry.getValue().doubleValue()),
                                R.color.caloriesIcon,
                                MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie),
                                presentation);
                        detailContainers.add(generalDetailContain);
                    }
                    index++;
                }
                // The rows are reversed so the latest interval comes first; the header is inserted
                // after this, so it stays on top.
                Collections.reverse(detailContainers);
            }
        }
        GeneralItem generalDetailContain = new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Calories)));
        detailContainers.add(0, generalDetailContain);
        // setChart runs after the summary values are set and can overwrite them with "- -" when no
        // interval is positive.
        setChart(chartDataMap);
        dataContainer.detailItems = detailContainers;
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }


    public void setItems(ArrayList<ComponentItem> items) {
        // The adapter's contents are replaced in full on every call instead of being merged.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(LinkedHashMap<String, Double> chartData) {
        Log.d(TAG, "setChart: ");
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        boolean hasData = false;
        int maxY = 0;

        if (chartData != null) {
            for (Map.Entry<String, Double> entry : chartData.entrySet()) {
                // Only positive intervals become bars. The x position is in minutes, for example
                // key "13:30" gives 13 × 60 + 30 = 810.
                if (entry.getValue() > 0) {
                    hasData = true;
                    String[] key = entry.getKey().split(":");
                    int hour = Integer.parseInt(key[0]);
                    int minute = Integer.parseInt(key[1]);
                    int xPos = hour * 60 + minute;
                    yVals1.add(new BarEntry(xPos, (int) entry.getValue().doubleValue()));
                }
                if (entry.getValue() > maxY) {
                    maxY = (int) entry.getValue().doubleValue();
                }
            }
        }
        // The data set is built even when yVals1 is empty, so the chart always receives a
        // CombinedData.
        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setBarBorderColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.caloriesUnComplete));
        set1.setDrawValues(false);
        set1.setBarBorderWidth(3f);

        BarData barData = new BarData(set1);
        CombinedData data = new CombinedData();
        data.setData(barData);

        // A day with no positive interval shows placeholders and the no-record text instead of the
        // loading text.
        if (!hasData) {
            dataContainer.information.value = "- -";
            dataContainer.otherInformation.otherInformation1.value = "- -";
            dataContainer.otherInformation.otherInformation2.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            // This method only ever sets isNeedDownload to true; loadDataAndUpdateView reads it
            // right after updateData returns.
            if (dashboardCacheDataList == null || dashboardCacheDataList.length == 0) {
                isNeedDownload = true;
            }
        }
        // The chart data is swapped on the shared container; the change appears when updateData
        // passes the container to setItems.
        dataContainer.chartInfo.chartData = data;
    }

}
