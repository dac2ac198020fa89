/*
 * Builds and refreshes a one-day page in a single ComponentItem that is handed to a
 * ComponentAdapter. The page charts blood-pressure readings as candles over heart-rate and O2X
 * lines, and it also shows a daily average, a detail list and PTT graph records. initView fills
 * the item with placeholders. loadDataAndUpdateView reads the day on a background task, copies the
 * results into fields on the main thread and calls updateData, which rebuilds the detail rows,
 * runs setChart and setPTTChart, and then pushes the item to the adapter. Reloads come from cloud
 * download events, from the cache and model-change observers registered between onResume and
 * onPause, and from configuration changes routed through RefreshHandler. When setChart finds no
 * readings and no dashboard cache, it raises the base-class flag isNeedDownload, and the load that
 * just completed then asks the cloud for that day if it lies before today.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.matrix.PTTGraphActivity;
import com.teltario.mbsw.vivowatch_2.matrix.PTTInfoActivity;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.model.ModelModification;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Observer so that update receives notices from both CacheDataObservable and
 * ModelModification. The same instance is also an EventBus subscriber through onEvent.
 */
public class DailyPttContentFragment extends ContentBaseV2 implements Observer {
    private final String TAG = Tag.Companion.getHEADER() + DailyPttContentFragment.class.getSimpleName();
    /**
     * List passed to the adapter. It only ever holds dataContainer, and updateData clears it
     * before adding that item again, so setItems gets a one-element list.
     */
    private ArrayList<ComponentItem> allDataContainer;
    /**
     * The single item that every init and update method mutates in place: its chartInfo,
     * information, PTTGraphContent and detailItems.
     */
    private ComponentItem dataContainer;
    /**
     * Heart-rate samples for the day. Index i is plotted at x = i + 1 on the minute axis, and
     * values of zero or less are skipped. The field stays null until the first load finishes.
     */
    private int[] heartRateDataArray = null;
    /**
     * Blood-pressure readings from the last load, or null before any load. updateData walks it
     * from the end, while setChart walks it from the start.
     */
    private ArrayList<DbDataInfo_BloodPressure> bloodPressureDataArray = null;
    /**
     * Averages copied from the loaded data. updateData truncates them to int for the summary text.
     */
    private double systolicAverage;
    private double diastolicAverage;
    /**
     * O2X samples, indexed like heartRateDataArray. Only the low seven bits of each value are
     * plotted.
     */
    private int[] O2XDataArray = null;
    /**
     * Starts as the paired watch model id and is replaced by the model id of each loaded day. It
     * selects the mode value and whether the legend gets the O2X entry.
     */
    private String dataModelId = UserConfigs.getInstance().getPairedWatchModelId();
    /**
     * Most recent load task. Each call to loadDataAndUpdateView replaces this reference, and
     * onPause cancels only the task held here.
     */
    private TaskWork loadDataTaskControl = null;
    /**
     * Created in setListView. setItems dereferences it, so setListView must run before any call to
     * setItems.
     */
    private ComponentAdapter componentAdapter = null;

    /**
     * HRV rows from the last load. setPTTChart passes them to DataCenter together with the
     * blood-pressure readings.
     */
    private ArrayList<DbDataInfo_HRV> hrvDataArray;
    /**
     * Cache rows of type "dashboard" for the page's day. They are only checked for null or empty,
     * to decide whether a cloud download is needed.
     */
    private CacheDataEntity[] dashboardCacheDataList;

    /**
     * The containers are created here so that initView can fill them before any data exists.
     */
    public DailyPttContentFragment() {
        allDataContainer = new ArrayList<>();
        dataContainer = new ComponentItem();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Posting
     * an empty message therefore defers the reload instead of running it inside the caller.
     */
    private final Handler mRefreshHandler = new RefreshHandler(this);

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_feature_base, container, false);
        return view;
    }

    @Override
    public void setListView(View inflatedView) {
        UnscrollableListView listView = inflatedView.findViewById(R.id.containerListView);
        // The adapter starts empty; setItems fills it later.
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        listView.setAdapter(componentAdapter);
        // Guarded because registering the same subscriber twice makes EventBus throw.
        // onDestroyView unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // Orientation is read from the application resources, not the activity's. Orientations
        // other than landscape and portrait leave the previous value in place.
        Resources resources = MainApplication.Companion.applicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //翻成橫屏
            dataContainer.orientation = ComponentItem.ScreenOrientation.Landscape;
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //翻回豎屏
            dataContainer.orientation = ComponentItem.ScreenOrientation.Portrait;
        }
        // type and dataType tell the adapter how to render this item.
        dataContainer.type = ComponentItem.OperatorType.DailyPTT;
        dataContainer.dataType = ComponentItem.DataType.PTT;
        initChartLayout();
        initInformationSummaryLayout();
        // The PTT graph listeners are set only when isECGVersion returns false. Otherwise
        // PTTGraphContent keeps its unset listeners.
        if (!CheckUtils.INSTANCE.isECGVersion()) {
            initPTTChartLayout();
        }
        initDetailLayout();

        // initView adds the item without clearing the list first. updateData clears it on every
        // later refresh.
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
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

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof CacheDataObservable) {
            // The cache time is a decimal value packed as YYYYMMDD: value / 10000 gives the year,
            // (value % 10000) / 100 the month, and value % 100 the day.
            int cacheDataTime = CacheDataObservable.INSTANCE.getCacheDataTime();
            int cacheYear = cacheDataTime / 10000;
            int cacheMonth = (cacheDataTime % 10000) / 100;
            int cacheDay = cacheDataTime % 100;
            // If the page position maps to no day, the notice is ignored.
            Calendar currentDayMidnight = ContentDate.getMidnightCurrentDay(position);
            if (currentDayMidnight == null) {
                return;
            }
            int currentYear = currentDayMidnight.get(Calendar.YEAR);
            int currentMonth = currentDayMidnight.get(Calendar.MONTH) + 1; // Calendar.MONTH is zero-based
            int currentDay = currentDayMidnight.get(Calendar.DAY_OF_MONTH);
            // The page reloads only when the changed cache belongs to the day it shows.
            if (currentYear == cacheYear && currentMonth == cacheMonth && currentDay == cacheDay) {
                loadDataAndUpdateView();
            }
        } else if (observable instanceof ModelModification) {
            // arg is compared by reference to the TABLE_PTT constant. The reload is posted through
            // the handler instead of running inside the observable's notify call.
            if (arg == ModelModification.TableId.TABLE_PTT) {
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
        ((ContentFragmentActivity) this.getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
        // Observers are added on resume and removed on pause, so notices arrive only while the
        // page is in the foreground. java.util.Observable ignores an observer that is already
        // registered.
        ModelModification.getInstance().addObserver(this);
        CacheDataObservable.INSTANCE.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ModelModification.getInstance().deleteObserver(this);
        CacheDataObservable.INSTANCE.deleteObserver(this);
        // Cancels the pending load. doInBackground checks isCancelled only before it starts
        // reading.
        if (loadDataTaskControl != null) {
            loadDataTaskControl.setCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in setListView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads so that updateData reads the new orientation and rebuilds the item.
        mRefreshHandler.sendEmptyMessage(0);
    }

    /**
     * The x axis spans the minutes of one day, 0 to 1440. The y range of 72 to 150 holds only
     * until setChart recomputes it.
     */
    private void initChartLayout() {
        dataContainer.chartInfo.rotationIconEnable = true;
        dataContainer.chartInfo.xMax = 24.0f * 60.0f;
        dataContainer.chartInfo.xMin = 0;
        dataContainer.chartInfo.yMax = 150.0f;
        dataContainer.chartInfo.yMin = 72.0f;
        // Candles are drawn first so the heart-rate and O2X lines appear on top of them.
        CombinedChart.DrawOrder order[] = new CombinedChart.DrawOrder[2];
        order[0] = CombinedChart.DrawOrder.CANDLE;
        order[1] = CombinedChart.DrawOrder.LINE;
        dataContainer.chartInfo.chartOrder = order;
        // Shows the loading text until setChart switches it to the no-record text for an empty
        // day.
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
        dataContainer.chartInfo.chartData = new CombinedData();

        // Converts an x value in minutes to an hour label. Only hours 0, 4, 8, 12, 16, 20 and 24
        // get text. For example, 480 gives hour 8 and the label "8", 720 gives "12 pm", and 0
        // gives "12 am". The (int) cast applies before the division, so 719.9 becomes 11 and gets
        // an empty label. Hour 24 rolls to midnight of the next day and prints "12".
        dataContainer.chartInfo.formatter = (value, axis) -> {
            int hour = (int) value / 60;
            SimpleDateFormat amPmFormatter = new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat HourFormatter = new SimpleDateFormat("h", Locale.US);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            if (hour == 0 || hour == 12) {
                return amPmFormatter.format(c.getTimeInMillis()).toLowerCase(Locale.US);
            } else if (hour == 4 || hour == 8 || hour == 16 || hour == 20 || hour == 24) {
                return HourFormatter.format(c.getTimeInMillis());
            } else {
                return "";
            }
        };
    }

    /**
     * Heart-rate and O2X titles get circle markers to match their line sets. Every other title
     * gets a square marker to match the candle sets. All markers are 6 by 6.
     */
    private LegendEntry getChartLegendEntry(int chartTitle, int chartDataSetColor) {
        if (chartTitle == R.string.toolbar_title_heart_rate || chartTitle == R.string.toolbar_title_spo2) {
            return new LegendEntry(
                    MainApplication.Companion.applicationContext().getResources().getString(chartTitle),
                    Legend.LegendForm.CIRCLE, 6f, 6f, null,
                    MainApplication.Companion.applicationContext().getResources().getColor(chartDataSetColor));
        } else {
            return new LegendEntry(
                    MainApplication.Companion.applicationContext().getResources().getString(chartTitle),
                    Legend.LegendForm.SQUARE, 6f, 6f, null,
                    MainApplication.Companion.applicationContext().getResources().getColor(chartDataSetColor));
        }
    }

    /**
     * Placeholder summary until a load provides averages.
     */
    private void initInformationSummaryLayout() {
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg);
        dataContainer.information.valueColor = R.color.pttIcon;
        dataContainer.information.value = "- -/- -";
    }

    private void initPTTChartLayout() {
        // The info button opens PTTInfoActivity. The class is resolved against the application
        // context, but startActivity is the fragment's own.
        dataContainer.PTTGraphContent.pttInfoListener = v -> {
            Intent pttInfoIntent = new Intent();
            pttInfoIntent.setClass(MainApplication.Companion.applicationContext(), PTTInfoActivity.class);
            startActivity(pttInfoIntent);
        };
        // Each tapped record is passed field by field under these extra keys. Renaming a key
        // changes what the started activity receives.
        dataContainer.PTTGraphContent.listener = (record) -> {
            Intent startIntent = new Intent();
            startIntent.setClass(MainApplication.Companion.applicationContext(), PTTGraphActivity.class);
            startIntent.putExtra("millis_time", record.mTime);
            startIntent.putExtra("bp_time", record.mBPTime);
            startIntent.putExtra("heart_rate", record.mHeartRate);
            startIntent.putExtra("systolic", record.mSystolic);
            startIntent.putExtra("diastolic", record.mDiastolic);
            startIntent.putExtra("hrv_score", record.mHrvScore);
            startActivity(startIntent);
        };
    }

    /**
     * Builds the two header rows. Row 0 is the title, whose description is formatted with the PTT
     * index label. Row 1 holds the three column titles. updateData rebuilds these same rows at
     * indices 0 and 1.
     */
    private void initDetailLayout() {
        ArrayList<GeneralItem> detailItems = new ArrayList<>();
        detailItems.add(new GeneralItem(GeneralItem.OperatorType.TitleNoDivider, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                "",
                String.format(getString(R.string.detail_title_description),
                        getString(R.string.button_title_ptt_index))));
        detailItems.add(new GeneralItem(getString(R.string.ptt_column_title), GeneralItem.OperatorType.ThreeTitle, 1,
                MainApplication.Companion.applicationContext().getString(R.string.button_title_ptt_index),
                MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_heart_rate),
                MainApplication.Companion.applicationContext().getString(R.string.handwriting_time)));
        dataContainer.detailItems = detailItems;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // mainContext comes from the base class. Without it, no load is started.
        if (mainContext == null) {
            return;
        }
        // A new task is created on every call. The earlier task is not cancelled here, only
        // replaced in the field.
        loadDataTaskControl = new NormalWork(mainContext) {
            // Results stay inside the task until onPostExecute copies them, so doInBackground
            // never writes fragment fields.
            private DailyData loadedDailyData = null;
            private CacheDataEntity[] loadedCacheDataList = null;

            @Override
            public Object doInBackground() {
                // A false result makes onPostExecute skip every UI update.
                Calendar currentDayMidnight = ContentDate.getMidnightCurrentDay(position);
                if (isCancelled() || currentDayMidnight == null) {
                    return false;
                }
                DailyData dailyData = new DailyData(mainContext);
                dailyData.loadDetailData(PageHealthDataType.PTT, currentDayMidnight);
                loadedDailyData = dailyData;

                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // Queries dashboard cache rows from the page's midnight to midnight plus
                // 86,400,000 ms, which is 24 hours.
                loadedCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", currentDayMidnight.getTimeInMillis(), currentDayMidnight.getTimeInMillis() + 86400000L);
                return true;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // result is a Boolean, so equals(true) matches only the success path. isAdded
                // guards the getString calls in updateData, which throw once the fragment is
                // detached.
                if (result.equals(true) && isAdded()) {
                    // The results are copied to the fields here on the main thread, so each load
                    // replaces the whole set together.
                    heartRateDataArray = loadedDailyData.getHeartRateArray();
                    bloodPressureDataArray = loadedDailyData.getBloodPressureArray();
                    systolicAverage = loadedDailyData.getSystolicAverage();
                    diastolicAverage = loadedDailyData.getDiastolicAverage();
                    O2XDataArray = loadedDailyData.getSpo2Array();
                    dataModelId = loadedDailyData.getModelId();
                    hrvDataArray = loadedDailyData.getHrvArray();
                    dashboardCacheDataList = loadedCacheDataList;
                    // updateData runs before the download check because setChart may set
                    // isNeedDownload during this refresh, and the check below reads that flag.
                    updateData();
                    Calendar currentDayMidnight = ContentDate.getMidnightCurrentDay(position);
                    if (currentDayMidnight == null) {
                        return;
                    }
                    Calendar todayMidnight = Calendar.getInstance();
                    int year = todayMidnight.get(Calendar.YEAR);
                    int month = todayMidnight.get(Calendar.MONTH);
                    int day = todayMidnight.get(Calendar.DAY_OF_MONTH);
                    // clear() also zeroes the milliseconds, so todayMidnight is exactly local
                    // midnight of the current day.
                    todayMidnight.clear();
                    todayMidnight.set(year, month, day, 0, 0, 0);
                    // Downloads only for days strictly before today, when the flag is set and the
                    // base-class flag isAlreadyDownload is false. The request list holds just this
                    // day's midnight.
                    if (isNeedDownload && !isAlreadyDownload && (currentDayMidnight.getTimeInMillis() < todayMidnight.getTimeInMillis())) {
                        ArrayList<Long> arrayList = new ArrayList<>();
                        arrayList.add(currentDayMidnight.getTimeInMillis());
                        setDownloadCalendar(arrayList);
                        downloadDataFromCloud();
                    }
                }
            }

            @Override
            public void onPreExecute() { /* Not implement. */ }
        };
        // The task is queued with MultipleTaskManager rather than run on the calling thread.
        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    /**
     * Rebuilds the summary, detail rows, chart and PTT records from the fields filled by the last
     * load, then republishes the item.
     */
    private void updateData() {
        Log.d(TAG, "updateData: ");
        // Cleared so the list holds exactly one item after dataContainer is added again below.
        allDataContainer.clear();
        // Readings whose Mode differs from this value get the real-value colour; readings equal to
        // it get the background colour. The value is 129 when the model id matches the literal,
        // and 1 otherwise.
        int mode = dataModelId.equals("HC-A05") ? 129 : 1;
        Resources resources = MainApplication.Companion.applicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //翻成橫屏
            dataContainer.orientation = ComponentItem.ScreenOrientation.Landscape;
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //翻回豎屏
            dataContainer.orientation = ComponentItem.ScreenOrientation.Portrait;
        }
        // The header rows are rebuilt from scratch so that data rows from an earlier refresh do
        // not accumulate.
        ArrayList<GeneralItem> detailItems = new ArrayList<>();
        detailItems.add(new GeneralItem(
                GeneralItem.OperatorType.TitleNoDivider,
                0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),
                "",
                String.format(getString(R.string.detail_title_description),
                        getString(R.string.button_title_ptt_index))));
        detailItems.add(new GeneralItem(
                getString(R.string.ptt_column_title),
                GeneralItem.OperatorType.ThreeTitle,
                1,
                MainApplication.Companion.applicationContext().getString(R.string.button_title_ptt_index),
                MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_heart_rate),
                MainApplication.Companion.applicationContext().getString(R.string.handwriting_time)));

        // Both arrays must have loaded. Otherwise only the headers are listed, and setChart resets
        // the summary because nothing is plotted.
        if ((bloodPressureDataArray != null) && (heartRateDataArray != null)) {
            // The casts truncate the averages, so 119.6 and 79.9 show as "119/79".
            int systolicAverageToInt = (int) systolicAverage;
            int diastolicAverageToInt = (int) diastolicAverage;
            dataContainer.information.value = systolicAverageToInt + "/" + diastolicAverageToInt;

            // Starts at 2 because the two header rows use indices 0 and 1.
            int index = 2;
            // Walks the readings in reverse array order.
            for (int i = bloodPressureDataArray.size() - 1; i >= 0; i--) {
                DbDataInfo_BloodPressure rawData = bloodPressureDataArray.get(i);
                int time = LongTimeToMin(rawData.TimeLong);
                // Readings stamped later than the current time are skipped.
                if (!(Calendar.getInstance().getTimeInMillis() >= rawData.TimeLong)) {
                    continue;
                }
                int hour = time / 60;
                int min = time % 60;
                // Today's date with the reading's hour and minute, used only to format the time.
                // For example, 870 minutes becomes 14:30 and shows as "02:30 pm".
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, min);
                SimpleDateFormat date = new SimpleDateFormat("hh:mm a", Locale.US);
                String timeString = date.format(c.getTimeInMillis()).toLowerCase(Locale.US);

                // There are six row variants. The line colour follows the Mode test. Within each
                // branch, a systolic value below the diastolic shows dashes and zeros, an abnormal
                // value uses red, and any other value uses blue.
                if (rawData.Mode != mode) {
                    // A pair where systolic is below diastolic is shown as dashes, and its
                    // description is formatted with zeros.
                    if (rawData.Systolic < rawData.Diastolic) {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.realValueLine,
                                "----",
                                R.color.valueBlue,
                                "----",
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), 0, 0, 0, timeString)));
                    } else if (isAbnormal(rawData.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(rawData.Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.realValueLine,
                                rawData.Systolic + "/" + rawData.Diastolic,
                                R.color.valueRed,
                                String.valueOf(rawData.HeartRate),
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), rawData.Systolic, rawData.Diastolic, rawData.HeartRate, timeString)));
                    } else {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.realValueLine,
                                rawData.Systolic + "/" + rawData.Diastolic,
                                R.color.valueBlue,
                                String.valueOf(rawData.HeartRate),
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), rawData.Systolic, rawData.Diastolic, rawData.HeartRate, timeString)));
                    }
                } else {
                    if (rawData.Systolic < rawData.Diastolic) {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.backgroundValueLine,
                                "----",
                                R.color.valueBlue,
                                "----",
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), 0, 0, 0, timeString)));
                    } else if (isAbnormal(rawData.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(rawData.Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.backgroundValueLine,
                                rawData.Systolic + "/" + rawData.Diastolic,
                                R.color.valueRed,
                                String.valueOf(rawData.HeartRate),
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), rawData.Systolic, rawData.Diastolic, rawData.HeartRate, timeString)));
                    } else {
                        detailItems.add(new GeneralItem(
                                GeneralItem.OperatorType.TwoInformation,
                                index,
                                R.color.backgroundValueLine,
                                rawData.Systolic + "/" + rawData.Diastolic,
                                R.color.valueBlue,
                                String.valueOf(rawData.HeartRate),
                                R.color.heartRateIcon,
                                timeString,
                                String.format(getString(R.string.ptt_detail_description), rawData.Systolic, rawData.Diastolic, rawData.HeartRate, timeString)));
                    }
                }
                // Advances only for rows that were added, because skipped future readings continue
                // before reaching this line.
                index++;
            }
        }

        // Runs after the rows are built. setChart may still overwrite information.value with the
        // placeholder when nothing is plotted.
        setChart(bloodPressureDataArray);
        setPTTChart();
        dataContainer.detailItems = detailItems;

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    /**
     * Replaces everything in the adapter with items and redraws it.
     */
    public void setItems(ArrayList<ComponentItem> items) {
        Log.d(TAG, "setItems: ");
        this.componentAdapter.clear();
        this.componentAdapter.addList(items);
        this.componentAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts readings into four candle sets by Mode and by abnormality, adds the heart-rate and O2X
     * lines, and widens the y range to fit all values. It also sets the empty-day text and may set
     * isNeedDownload.
     */
    private void setChart(ArrayList<DbDataInfo_BloodPressure> resultData) {
        Log.d(TAG, "setChart: ");
        int mode = dataModelId.equals("HC-A05") ? 129 : 1;
        // The y range starts at 90 to 150 and only widens. A reading of 165/95 with heart rate 70
        // raises max to 165. It also lowers min to 70, the smaller of 95 and 70.
        int max = 150;
        int min = 90;
        boolean isSet = false;
        setChartLegend();
        // Four candle buckets: real, real out of range, background out of range, and background.
        ArrayList<CandleEntry> xValueBackground = new ArrayList<>();
        ArrayList<CandleEntry> xValueReal = new ArrayList<>();
        ArrayList<CandleEntry> xValueBGOutOfRange = new ArrayList<>();
        ArrayList<CandleEntry> xValueOutOfRange = new ArrayList<>();
        CandleDataSet bloodPressureBackgroundDataSet;
        CandleDataSet bloodPressureRealDataSet;
        CandleDataSet bloodPressureOutOfRangeDataSet;
        CandleDataSet bloodPressureBGOutOfRangeDataSet;

        // --------------heart rate --------------------- //
        ArrayList<Entry> xValueHeartRate = new ArrayList<>();
        ArrayList<Entry> xValueO2X = new ArrayList<>();
        LineDataSet heartRateDataSet;
        LineDataSet O2XDataSet;
        ArrayList<Integer> xColorHeartRate = new ArrayList<>();
        ArrayList<Integer> xColorO2X = new ArrayList<>();
        if (resultData != null) {
            for (DbDataInfo_BloodPressure rawData : resultData) {
                // Minute of the local day, used as the x position.
                int time = LongTimeToMin(rawData.TimeLong);
                if (!(Calendar.getInstance().getTimeInMillis() >= rawData.TimeLong)) {
                    continue;
                }
                if (rawData.Mode != mode) {
                    // Invalid pairs are left off the chart, though the detail list shows them as
                    // dashes.
                    if (rawData.Systolic < rawData.Diastolic) {
                        continue;
                    }
                    if (isAbnormal(rawData.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(rawData.Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        // CandleEntry takes x, high, low, open and close, so both the shadow and
                        // the body run from systolic to diastolic.
                        CandleEntry chartItemContent = new CandleEntry(time, rawData.Systolic, rawData.Diastolic, rawData.Systolic, rawData.Diastolic);
                        xValueOutOfRange.add(chartItemContent);
                    } else {
                        CandleEntry chartItemContent = new CandleEntry(time, rawData.Systolic, rawData.Diastolic, rawData.Systolic, rawData.Diastolic);
                        xValueReal.add(chartItemContent);
                    }
                } else {
                    if (rawData.Systolic < rawData.Diastolic) {
                        continue;
                    }
                    if (isAbnormal(rawData.Systolic, RecordParameter.TYPE_SYSTOLIC) || isAbnormal(rawData.Diastolic, RecordParameter.TYPE_DIASTOLIC)) {
                        CandleEntry chartItemContent = new CandleEntry(time, rawData.Systolic, rawData.Diastolic, rawData.Systolic, rawData.Diastolic);
                        xValueBGOutOfRange.add(chartItemContent);
                    } else {
                        CandleEntry chartItemContent = new CandleEntry(time, rawData.Systolic, rawData.Diastolic, rawData.Systolic, rawData.Diastolic);
                        xValueBackground.add(chartItemContent);
                    }
                }
                if (rawData.Systolic > max || rawData.HeartRate > max) {
                    max = rawData.Systolic > rawData.HeartRate ? rawData.Systolic : rawData.HeartRate;
                }
                if (rawData.Diastolic < min || rawData.HeartRate < min) {
                    min = rawData.Diastolic < rawData.HeartRate ? rawData.Diastolic : rawData.HeartRate;
                }
                // Set only when a candle was added, because each continue above skips this line.
                isSet = true;
            }
            // Gathers one colour for each gap between consecutive heart-rate points. A gap of 30
            // x-units or less gets white; a wider gap gets 0, which is a fully transparent ARGB
            // value. For example, points at x = 10 and x = 45 are 35 apart, so that gap gets 0.
            for (int i = 0; heartRateDataArray != null && i < heartRateDataArray.length; i++) {
                Entry chartItemContent;
                if (heartRateDataArray[i] > 0) {
                    if (xValueHeartRate.size() > 0) {
                        int distance = (int)(i + 1 - xValueHeartRate.get(xValueHeartRate.size() - 1).getX());
                        if (distance <= 30) {
                            xColorHeartRate.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));
                        } else {
                            xColorHeartRate.add(0);
                        }
                    }
                    chartItemContent = new Entry(i + 1, heartRateDataArray[i]);
                    xValueHeartRate.add(chartItemContent);
                    // Heart-rate samples also widen the y range.
                    if (heartRateDataArray[i] > max) {
                        max = heartRateDataArray[i];
                    }
                    if (heartRateDataArray[i] < min) {
                        min = heartRateDataArray[i];
                    }
                }
            }

            if (O2XDataArray != null) {
                for (int i = 0; i < O2XDataArray.length; i++) {
                    Entry chartItemContent;
                    // Same gap rule as heart rate, but the threshold is 12 x-units and the visible
                    // colour is the O2X icon colour.
                    if (O2XDataArray[i] > 0) {
                        if (xValueO2X.size() > 0) {
                            int distance = (int)(i + 1 - xValueO2X.get(xValueO2X.size() - 1).getX());
                            if (distance <= 12) {
                                xColorO2X.add(MainApplication.Companion.applicationContext().getResources().getColor(R.color.spo2Icon));
                            } else {
                                xColorO2X.add(0);
                            }
                        }
                        // Masking with 0x7f keeps the low seven bits, so a stored 225 plots as 97.
                        chartItemContent = new Entry(i + 1, O2XDataArray[i] & 0x7f);
                        xValueO2X.add(chartItemContent);
                        if (Math.round(O2XDataArray[i] & 0x7f) > max) {
                            max = Math.round(O2XDataArray[i] & 0x7f);
                        }
                        if (Math.round(O2XDataArray[i] & 0x7f) < min) {
                            min = Math.round(O2XDataArray[i] & 0x7f);
                        }
                    }
                }
            }
        }
        // Above 150 the top gets 10 percent headroom, so 170 becomes 187. The bottom is always min
        // × 0.8, so 70 becomes 56.
        if (max > 150) {
            dataContainer.chartInfo.yMax = max * 1.1f;
        } else {
            dataContainer.chartInfo.yMax = max;
        }
        dataContainer.chartInfo.yMin = min * 0.8f;

        // Initialises MPAndroidChart's Utils with a context so the data-set setters below have
        // display metrics for their dp conversions.
        Utils.init(MainApplication.Companion.applicationContext());
        // --------------Blood Pressure --------------------- //
        bloodPressureBackgroundDataSet = new CandleDataSet(xValueBackground, "");
        bloodPressureBackgroundDataSet.setShadowWidth(3.0f);
        bloodPressureBackgroundDataSet.setDrawValues(false);
        bloodPressureBackgroundDataSet.setHighlightEnabled(false);
        bloodPressureBackgroundDataSet.setShadowColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.backgroundValueLine));

        bloodPressureRealDataSet = new CandleDataSet(xValueReal, "");
        bloodPressureRealDataSet.setShadowWidth(3.0f);
        bloodPressureRealDataSet.setDrawValues(false);
        bloodPressureRealDataSet.setHighlightEnabled(false);
        bloodPressureRealDataSet.setShadowColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.realValueLine));

        bloodPressureBGOutOfRangeDataSet = new CandleDataSet(xValueBGOutOfRange, "");
        bloodPressureBGOutOfRangeDataSet.setShadowWidth(3.0f);
        bloodPressureBGOutOfRangeDataSet.setDrawValues(false);
        bloodPressureBGOutOfRangeDataSet.setHighlightEnabled(false);
        bloodPressureBGOutOfRangeDataSet.setShadowColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.bgOutOfRangeLine));

        bloodPressureOutOfRangeDataSet = new CandleDataSet(xValueOutOfRange, "");
        bloodPressureOutOfRangeDataSet.setShadowWidth(3.0f);
        bloodPressureOutOfRangeDataSet.setDrawValues(false);
        bloodPressureOutOfRangeDataSet.setHighlightEnabled(false);
        bloodPressureOutOfRangeDataSet.setShadowColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.outOfRangeLine));

        CandleData candleData = new CandleData();
        // Only non-empty candle sets are added.
        if (xValueBackground.size() > 0) {
            candleData.addDataSet(bloodPressureBackgroundDataSet);
        }
        if (xValueReal.size() > 0) {
            candleData.addDataSet(bloodPressureRealDataSet);
        }
        if (xValueBGOutOfRange.size() > 0) {
            candleData.addDataSet(bloodPressureBGOutOfRangeDataSet);
        }
        if (xValueOutOfRange.size() > 0) {
            candleData.addDataSet(bloodPressureOutOfRangeDataSet);
        }

        // --------------HeartRate --------------------- //
        heartRateDataSet = new LineDataSet(xValueHeartRate, "");
        heartRateDataSet.setLineWidth(1f);
        heartRateDataSet.setDrawValues(false);
        heartRateDataSet.setHighlightEnabled(false);
        heartRateDataSet.setDrawCircles(true);
        heartRateDataSet.setCircleRadius(1f);
        heartRateDataSet.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.white));
        heartRateDataSet.setDrawCircleHole(false);
        // Ensures each line set gets at least one colour, even when it has no gaps.
        if (xColorHeartRate.size() == 0) {
            xColorHeartRate.add(0);
        }
        heartRateDataSet.setColors(xColorHeartRate);

        // -------------- O2X --------------------- //
        O2XDataSet = new LineDataSet(xValueO2X, "");
        O2XDataSet.setLineWidth(1f);
        O2XDataSet.setDrawValues(false);
        O2XDataSet.setHighlightEnabled(false);
        O2XDataSet.setDrawCircles(true);
        O2XDataSet.setCircleRadius(1f);
        O2XDataSet.setCircleColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.spo2Icon));
        O2XDataSet.setDrawCircleHole(false);
        if (xColorO2X.size() == 0) {
            xColorO2X.add(0);
        }
        O2XDataSet.setColors(xColorO2X);

        // Both line sets are included even when they are empty.
        LineData lineData = new LineData(heartRateDataSet, O2XDataSet);

        CombinedData combinedData = new CombinedData();
        Log.d(TAG, "setChart: candleData.getEntryCount() = " + candleData.getEntryCount());
        // Lines are attached only when at least one candle exists, so a day with heart rate but no
        // blood pressure shows an empty chart.
        if (candleData.getEntryCount() > 0) {
            combinedData.setData(candleData);
            combinedData.setData(lineData);
        }
        // With no candles, the summary goes back to the placeholder and the chart shows the
        // no-record text. A download is flagged only when the dashboard cache for the day is also
        // null or empty.
        if (!isSet) {
            dataContainer.information.value = "- -/- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            if (dashboardCacheDataList == null || dashboardCacheDataList.length == 0) {
                isNeedDownload = true;
            }
        }

        // Assigned last, so the adapter sees the finished data when setItems runs.
        dataContainer.chartInfo.chartData = combinedData;
    }

    /**
     * Legend order: real, out of range, background, background out of range, heart rate. An O2X
     * entry is added last only for the model id checked in updateData.
     */
    private void setChartLegend() {
        ArrayList<LegendEntry> chartLegendEntry = new ArrayList<LegendEntry>();
        chartLegendEntry.add(getChartLegendEntry(R.string.textview_title_real_time_detail, R.color.realValueLine));
        chartLegendEntry.add(getChartLegendEntry(R.string.textview_title_outofrange, R.color.outOfRangeLine));
        chartLegendEntry.add(getChartLegendEntry(R.string.textview_title_background_datail, R.color.backgroundValueLine));
        chartLegendEntry.add(getChartLegendEntry(R.string.textview_title_outofrange, R.color.bgOutOfRangeLine));
        chartLegendEntry.add(getChartLegendEntry(R.string.toolbar_title_heart_rate, R.color.white));
        if (dataModelId.equals("HC-A05")) {
            chartLegendEntry.add(getChartLegendEntry(R.string.toolbar_title_spo2, R.color.spo2Icon));
        }
        dataContainer.chartInfo.legendEntries = chartLegendEntry;
    }

    /**
     * Derives the PTT graph records from the last loaded blood-pressure and HRV arrays for the
     * page's day. If the day is null, the previous records stay.
     */
    private void setPTTChart() {
        Log.d(TAG, "setPTTChart: ");

        Calendar currentDayMidnight = ContentDate.getMidnightCurrentDay(position);
        if (currentDayMidnight == null) {
            return;
        }
        ArrayList<PTTRecord> pttRecords = DataCenter.getInstance().getAllPTTRawDataToGraphData(bloodPressureDataArray, hrvDataArray, currentDayMidnight);
        dataContainer.PTTGraphContent.PTTRecordData = pttRecords;
    }

    /**
     * Returns the local minute of the day, from 0 to 1439. For example, 14:30 gives 14 × 60 + 30 =
     * 870.
     */
    private int LongTimeToMin(long timeLong) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(timeLong);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        return hour * 60 + min;
    }

    /**
     * Holds the fragment weakly so that pending messages do not keep it alive. If the fragment has
     * been collected, the message does nothing.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<DailyPttContentFragment> mFragment;

        public RefreshHandler(DailyPttContentFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DailyPttContentFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.loadDataAndUpdateView();
            }
        }
    }
}
