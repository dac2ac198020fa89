/*
 * Loads one day's step record off the main thread and shows it as a single list item. That item
 * holds a minute-based bar chart, a step total, side values and a detail list.
 * loadDataAndUpdateView runs a background task that fills this fragment's fields from DailyData,
 * the user config (for today) and the dashboard cache. onPostExecute then calls updateData, which
 * builds the detail rows and calls setChart; both write into the shared dataContainer before
 * setItems pushes it to the adapter. Reloads come from a cloud download-finished event and from
 * the cache observable when its date matches the shown day. When the day has no positive step
 * values and no dashboard cache rows, setChart sets isNeedDownload so a past day can be fetched
 * from the cloud.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.annotation.SuppressLint;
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

/**
 * Shows one day's step record: chart, totals and detail list.
 */
public class DailyStepContentFragment extends ContentBaseV2  implements Observer {

    private final String TAG = Tag.Companion.getHEADER() + DailyStepContentFragment.class.getSimpleName();

    /**
     * Written by the background task and compared in updateData to choose between the two-value
     * and three-value side layouts.
     */
    String modelId;

    /**
     * Stays null until a load fills it; while null, updateData leaves the placeholder values and
     * builds no detail rows or bars.
     */
    int[] stepDataArray = null;
    int stepTotal;

    int caloriesTotal;

    /**
     * Summed by CommonFunction.calculateProgressive in updateData to give the distance value shown
     * beside the step total.
     */
    double[] distanceArray = null;

    int upStairTotal;

    /**
     * Kept so onPause can cancel the running load; replaced by a new task on every
     * loadDataAndUpdateView call.
     */
    private TaskWork loadDataTaskControl = null;  // thread handle

    private UnscrollableListView containerListView = null;

    private ComponentAdapter componentAdapter = null;

    /**
     * Holds only dataContainer; it is cleared and refilled on each update so the adapter always
     * receives one item.
     */
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();

    /**
     * The one item reused across reloads: the init methods fill placeholders, then updateData and
     * setChart overwrite its fields in place.
     */
    private ComponentItem dataContainer = new ComponentItem();

    /**
     * Rows of type "dashboard" for the shown day; an empty or null result, together with no step
     * values, marks the day for a cloud download.
     */
    CacheDataEntity[] dashboardCacheDataList;


    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, parent, false);

    }

    @Override
    public void setListView(View rootView) {
        // The adapter created here is the one setItems clears and refills, so this must run before
        // any setItems call.
        containerListView = rootView.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);

        Log.d(TAG, "register this = " + this);
        // The check avoids a second registration, which EventBus rejects, if the view is built
        // again before onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.d(TAG, "register");
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        // Starts with the three-value layout; updateData may switch to the two-value layout once
        // modelId is known.
        dataContainer.type = ComponentItem.OperatorType.ContainOtherTwoInformation;
        dataContainer.dataType = ComponentItem.DataType.Step;

        // ChartLayout
        initChartLayout();

        // InformationSummaryLayout
        initInformationSummaryLayout();

        // SPOtherInformationLayout
        initSPOtherInformationLayout();

        // BPOtherInformationLayout
        initBPOtherInformationLayout();

        // DetailLayout
        initDetailLayout();

        // Every init step above must run first, because the item is handed to the adapter with
        // whatever placeholders it holds at this point.
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    /**
     * Delivered on the main thread, so the reload task is created and started from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        //  CommandResult may be null.
        if (event.getCommandResult() != null) {
            // Only a finished cloud download triggers a reload; every other message is ignored.
            switch (event.getCommandResult().getEventMessage()) {
                case CLOUD_DOWNLOAD_FINISH: {
                    Log.d(TAG, "CLOUD_DOWNLOAD_FINISH");
                    loadDataAndUpdateView();
                    break;
                }
                default:
                    break;
            }
        }
    }


    @Override
    public void update(Observable observable, Object arg) {
        // The observable carries only a date, so this fragment reloads only when that date is the
        // day it shows.
        if (observable instanceof CacheDataObservable) {
            int cacheDate = CacheDataObservable.INSTANCE.getCacheDataTime();  //yyyyMMdd

            // Integer division and remainder slice the yyyyMMdd number: dividing by 10000 keeps
            // the first four digits, the middle pair comes from the remainder by 10000 divided by
            // 100, and the remainder by 100 gives the last two.
            int cacheYear = cacheDate / 10000;             //yyyy
            int cacheMonth = (cacheDate % 10000) / 100;   //MM
            int cacheDay = cacheDate % 100;                     //dd

            Calendar currentDayCalendar = ContentDate.getMidnightCurrentDay(position);
            if (currentDayCalendar == null) {
                return;
            }
            int currentYear = currentDayCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the one-based month taken from
            // the cache date.
            int currentMonth = currentDayCalendar.get(Calendar.MONTH) + 1;
            int currentDay = currentDayCalendar.get(Calendar.DATE);

            // All three parts must match; a cache change for any other day leaves this page as it
            // is.
            if ((currentYear == cacheYear) && (currentMonth == cacheMonth) && (currentDay == cacheDay)) {
                loadDataAndUpdateView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // update the content title
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));

        // Paired with deleteObserver in onPause, so cache notifications reach only a resumed
        // fragment.
        CacheDataObservable.INSTANCE.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);

        // Cancelling only stops work that has not yet passed the isCancelled check at the top of
        // doInBackground; a load already past it still runs to completion.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration made in setListView so events stop reaching a fragment whose
        // view is gone.
        if (EventBus.getDefault().isRegistered(DailyStepContentFragment.this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void initChartLayout() {
        // xMax , xMin
        dataContainer.chartInfo.xMax = 24 * 60;
        // The x axis runs in minutes from midnight, 0 to 24 * 60 = 1440, matching the x values
        // setChart gives its bars.
        dataContainer.chartInfo.xMin = 0f;

        dataContainer.chartInfo.yMin = 0f;

        //setChartUnit
        dataContainer.chartInfo.chartUnit = "(" + MainApplication.Companion.applicationContext().getString(R.string.record_unit_step) + ")";

        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);  // drawText
        dataContainer.chartInfo.chartData = new CombinedData();  //setData

        // formatter
        dataContainer.chartInfo.formatter = (value, axis) -> {
            // The axis value is in minutes, so dividing by 60 gives the hour; for example 480
            // gives hour 8 and 750 gives hour 12.
            int hour = ((int) value) / 60;

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h a", Locale.US);
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat simpleHourFormat = new SimpleDateFormat("h", Locale.US);
            String string = "";
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            // Only hours 0, 4, 8, 12, 16, 20 and 24 get a label; every other hour returns an empty
            // string, which leaves that tick unlabeled.
            switch (hour) {
                case 0:
                // Midnight and noon use the "h a" pattern and are lowercased, giving "12 am" and
                // "12 pm".
                case 12:
                    string = simpleDateFormat.format(cal.getTimeInMillis()).toLowerCase(Locale.US);
                    break;
                case 4:
                case 8:
                case 16:
                case 20:
                // The other labeled hours show the 12-hour number alone: 16 shows "4", and 24
                // rolls the lenient calendar over to midnight, showing "12".
                case 24:
                    string = simpleHourFormat.format(cal.getTimeInMillis());
                    break;
                default:
                    break;
            }
            return string;
        };
    }


    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_total);
        // Spoken text states that there is no data until a load replaces it with the plain
        // description.
        dataContainer.information.contentDescription = getString(R.string.total_step_description) + ", " + getString(R.string.no_data_description);
        dataContainer.information.valueColor = R.color.stepIcon;
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_step);
        dataContainer.information.value = "- -";
    }

    /**
     * Placeholders for the three-value layout (calories, distance, altitude) that updateData fills
     * in.
     */
    private void initSPOtherInformationLayout() {
        dataContainer.otherTwoInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_calorie);
        dataContainer.otherTwoInformation.otherInformation1.valueColor = R.color.caloriesIcon;
        dataContainer.otherTwoInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);

        dataContainer.otherTwoInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherTwoInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherTwoInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherTwoInformation.otherInformation3.title = MainApplication.Companion.applicationContext().getString(R.string.record_unit_altitude);
        dataContainer.otherTwoInformation.otherInformation3.valueColor = R.color.white;
        dataContainer.otherTwoInformation.otherInformation3.unit = "";

        dataContainer.otherTwoInformation.otherInformation1.value = "- -";
        dataContainer.otherTwoInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description) + ", " + getString(R.string.no_data_description);
        dataContainer.otherTwoInformation.otherInformation2.value = "- -";
        dataContainer.otherTwoInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance) + ", " + getString(R.string.no_data_description);
        dataContainer.otherTwoInformation.otherInformation3.value = "- -";
        dataContainer.otherTwoInformation.otherInformation3.contentDescription = getString(R.string.record_unit_altitude) + ", " + getString(R.string.no_data_description);
    }


    /**
     * Placeholders for the two-value layout (calories and distance) that updateData uses for the
     * model id it checks.
     */
    private void initBPOtherInformationLayout() {
        dataContainer.otherInformation.otherInformation1.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_calorie);
        dataContainer.otherInformation.otherInformation1.valueColor = R.color.caloriesIcon;
        dataContainer.otherInformation.otherInformation1.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_calorie);

        dataContainer.otherInformation.otherInformation2.title = MainApplication.Companion.applicationContext().getString(R.string.detail_item_distance);
        dataContainer.otherInformation.otherInformation2.valueColor = R.color.white;
        dataContainer.otherInformation.otherInformation2.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_distance);

        dataContainer.otherInformation.otherInformation1.value = "- -";
        dataContainer.otherInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description) + ", " + getString(R.string.no_data_description);
        dataContainer.otherInformation.otherInformation2.value = "- -";
        dataContainer.otherInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance) + ", " + getString(R.string.no_data_description);
    }


    /**
     * Shows only the title row until updateData builds the full list.
     */
    private void initDetailLayout() {
        ArrayList<GeneralItem> dataList = new ArrayList<>();

        // title item
        GeneralItem titleItem = new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Step)));

        // put title item in the first place
        dataList.add(0, titleItem);

        //setDetail items
        dataContainer.detailItems = dataList;
    }

    @Override
    protected void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView");
        if (mainContext == null) {
            return;
        }

        // doInBackground fills the shared fields off the main thread, and onPostExecute reads them
        // on the main thread, so updateData only ever sees the results of a finished load.
        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public Object doInBackground() {
                Calendar currentDayCalendar = ContentDate.getMidnightCurrentDay(position);
                // Returning false makes onPostExecute skip the update, so a cancelled task or an
                // unknown day leaves the current view unchanged.
                if (isCancelled() || (currentDayCalendar == null)) {
                    return false;
                }

                DailyData dailyData;
                dailyData = new DailyData(mainContext);
                dailyData.loadDetailData(PageHealthDataType.STEP, currentDayCalendar);

                modelId = dailyData.getModelId();
                stepDataArray = dailyData.getStepArray();
                stepTotal = dailyData.getStepTotal();
                caloriesTotal = dailyData.getCaloriesTotal();

                // For today the totals come from the user config instead of the daily detail data,
                // replacing the values read just above.
                if (currentDayCalendar.getTimeInMillis() == CalendarUtils.INSTANCE.todayMidnightMilliSecond()) {
                    stepTotal = UserConfigs.getInstance().getLastDaySteps();
                    caloriesTotal = UserConfigs.getInstance().getLastDayTotalCalories();
                }

                distanceArray = dailyData.getDistanceArray();
                upStairTotal = dailyData.getUpStairTotal();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // The range spans one day from midnight: 86400000 ms is 24 * 60 * 60 * 1000.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById(
                        "dashboard",
                        currentDayCalendar.getTimeInMillis(),
                        currentDayCalendar.getTimeInMillis() + 86400000L);
                return true;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Comparing with equals(true) handles the boxed Boolean that doInBackground
                // returns.
                if (result.equals(true)) {
                    // The update calls getString, which needs the fragment to be attached, so a
                    // result that arrives after detaching is dropped.
                    if (isAdded()) {
                        updateData();

                        Calendar currentDayCalendar = ContentDate.getMidnightCurrentDay(position);
                        if (currentDayCalendar == null) {
                            return;
                        }
                        Calendar todayCalendar = Calendar.getInstance();
                        int todayYear = todayCalendar.get(Calendar.YEAR);
                        int todayMonth = todayCalendar.get(Calendar.MONTH);
                        int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                        // clear() wipes the time fields so the rebuilt calendar is exactly today's
                        // midnight, which the comparison below needs.
                        todayCalendar.clear();
                        todayCalendar.set(todayYear, todayMonth, todayDay, 0, 0, 0);

                        // isNeedDownload can be set by setChart inside updateData above, so this
                        // check has to come after that call.
                        if (isNeedDownload && !isAlreadyDownload) {
                            // to check current date is before today.
                            if (currentDayCalendar.getTimeInMillis() < todayCalendar.getTimeInMillis()) {
                                ArrayList<Long> downloadCalendarList = new ArrayList<>();
                                downloadCalendarList.add(currentDayCalendar.getTimeInMillis());
                                setDownloadCalendar(downloadCalendarList);
                                downloadDataFromCloud();
                            }
                        }
                    }
                }
            }
        };
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);   // start the task, invoke doInBackground
    }


    private void updateData() {
        Log.d(TAG, "updateData");
        // The list is cleared first so adding dataContainer at the end leaves exactly one item.
        allDataContainer.clear();

        // This model id gets the two-value layout (calories and distance); every other id gets the
        // three-value layout, which adds altitude.
        if (modelId.equals("HC-A04")) {
            dataContainer.type = ComponentItem.OperatorType.ContainOtherInformation;
            dataContainer.dataType = ComponentItem.DataType.Step;
        } else {
            dataContainer.type = ComponentItem.OperatorType.ContainOtherTwoInformation;
            dataContainer.dataType = ComponentItem.DataType.Step;
        }

        ArrayList<GeneralItem> dataList = new ArrayList<>();
        LinkedHashMap<String, Double> detailResultMap = null;
        // With no step array, all values keep what they had, detailResultMap stays null and
        // setChart gets no bars.
        if (stepDataArray != null) {
            dataContainer.information.value = String.valueOf(stepTotal);
            dataContainer.information.contentDescription = getString(R.string.total_step_description);

            if (modelId.equals("HC-A04")) {
                // setOtherInformation1
                dataContainer.otherInformation.otherInformation1.value = String.valueOf(caloriesTotal);
                dataContainer.otherInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description);

                // setOtherInformation2
                dataContainer.otherInformation.otherInformation2.value = String.valueOf(CommonFunction.calculateProgressive(distanceArray, 0.0));
                dataContainer.otherInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance);
            } else {
                // setOtherInformation1
                dataContainer.otherTwoInformation.otherInformation1.value = String.valueOf(caloriesTotal);
                dataContainer.otherTwoInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description);

                // setOtherInformation2
                dataContainer.otherTwoInformation.otherInformation2.value = String.valueOf(CommonFunction.calculateProgressive(distanceArray, 0.0));
                dataContainer.otherTwoInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance);

                //setOtherInformation3
                dataContainer.otherTwoInformation.otherInformation3.value = String.valueOf(upStairTotal);
                dataContainer.otherTwoInformation.otherInformation3.contentDescription = getString(R.string.record_unit_altitude);
            }

            //setDetailList
            double[] dStepDataArray = FormTransformation.intArrayToDoubleArray(stepDataArray);
            // Each map key is read below as "hour:minute" and each value as a step count for that
            // interval.
            detailResultMap = FormTransformation.getCombineDataIntervalMap(dStepDataArray, 20, "math_progressive");
            if (detailResultMap != null) {
                // add map to list
                int index = 1;
                for (Map.Entry<String, Double> message : detailResultMap.entrySet()) {
                    // A key such as "7:40" splits into hour 7 and minute 40, which are set on
                    // today's calendar only to format "07:40 am".
                    String[] stringArray = message.getKey().split(":");
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stringArray[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(stringArray[1]));

                    SimpleDateFormat stamp = new SimpleDateFormat("hh:mm a", Locale.US);
                    String subTitle = stamp.format(cal.getTimeInMillis()).toLowerCase(Locale.US);

                    // skip intervals without steps
                    if (message.getValue() > 0) {
                        // Only intervals with more than zero steps get a row, and the step count
                        // is shown truncated to an int.
                        dataList.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, index,
                                String.valueOf((int) message.getValue().doubleValue()), R.color.stepIcon,
                                MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), subTitle));
                    }
                    // The index advances for skipped intervals as well, so each row's index
                    // reflects its position in the map, not in the list.
                    index++;
                }
                // Reverses the map order before the title is added, so the title stays at the top
                // after the reversal.
                Collections.reverse(dataList);  //sort time
            }
        }

        // title item
        GeneralItem titleItem = new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "",
                String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_Step)));

        // put title item in the first place
        dataList.add(0, titleItem);
        // setChart may reset the values just set to "- -" when no interval has steps, so it runs
        // after them.
        setChart(detailResultMap);

        //setDetail items
        dataContainer.detailItems = dataList;
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    /**
     * Replaces the adapter's whole contents and redraws; needs setListView to have created
     * componentAdapter.
     */
    public void setItems(ArrayList<ComponentItem> list) {
        componentAdapter.clear();
        componentAdapter.addList(list);
        componentAdapter.notifyDataSetChanged();
    }

    /**
     * Turns each interval with steps into a bar and, when there are none, resets the display to
     * its no-data state.
     */
    private void setChart(LinkedHashMap<String, Double> dataMap) {
        Log.d(TAG, "setChart: ");
        ArrayList<BarEntry> dataValues = new ArrayList<>();
        boolean isExistsData = false;
        int maxDataVal = 0;

        if (dataMap != null) {
            //add map data
            for (Map.Entry<String, Double> message : dataMap.entrySet()) {
                if (message.getValue().doubleValue() > 0) {
                    //add to barEntry
                    String[] stings = message.getKey().split(":");
                    int hour = Integer.parseInt(stings[0]);
                    int minute = Integer.parseInt(stings[1]);

                    // The bar's x is minutes since midnight to match the axis: "13:20" gives 13 *
                    // 60 + 20 = 800.
                    int totalTime = hour * 60 + minute; //update xLabel value
                    dataValues.add(new BarEntry(totalTime, (int) message.getValue().doubleValue()));

                    isExistsData = true;
                }
                if (message.getValue() > maxDataVal) {  // update yLabel value
                    maxDataVal = (int) message.getValue().doubleValue();
                }
            }
        }
        BarDataSet set = new BarDataSet(dataValues, "");

        set.setBarBorderColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.stepUnComplete));
        set.setDrawValues(false);  //don't show number
        set.setBarBorderWidth(3f);

        BarData barData = new BarData(set);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);

        // No positive interval means no data, so the placeholders are restored for both side
        // layouts, whichever one is shown.
        if (!isExistsData) {
            // set no data information text
            dataContainer.information.value = "- -";
            dataContainer.information.contentDescription = getString(R.string.total_step_description) + ", " + getString(R.string.no_data_description);
            dataContainer.otherInformation.otherInformation1.value = "- -";
            dataContainer.otherInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description) + ", " + getString(R.string.no_data_description);
            dataContainer.otherInformation.otherInformation2.value = "- -";
            dataContainer.otherInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance) + ", " + getString(R.string.no_data_description);

            dataContainer.otherTwoInformation.otherInformation1.value = "- -";
            dataContainer.otherTwoInformation.otherInformation1.contentDescription = getString(R.string.calories_value_description) + ", " + getString(R.string.no_data_description);
            dataContainer.otherTwoInformation.otherInformation2.value = "- -";
            dataContainer.otherTwoInformation.otherInformation2.contentDescription = getString(R.string.toolbar_title_Distance) + ", " + getString(R.string.no_data_description);
            dataContainer.otherTwoInformation.otherInformation3.value = "- -";
            dataContainer.otherTwoInformation.otherInformation3.contentDescription = getString(R.string.record_unit_altitude) + ", " + getString(R.string.no_data_description);

            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);  // ChartNoDataText

            // A download is only asked for when the dashboard cache for the day is also empty.
            if (dashboardCacheDataList == null || dashboardCacheDataList.length == 0) {
                isNeedDownload = true;
            }
        }

        // A new CombinedData is set on every call, so an empty data set replaces the old bars when
        // there is no data.
        dataContainer.chartInfo.chartData = combinedData;
    }
}
