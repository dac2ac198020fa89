/*
 * Shows one day's HRV scores as a minute-of-day bar chart, a daily average and a reverse-ordered
 * list of readings, and can fetch that day from the cloud when nothing local exists.
 * loadDataAndUpdateView runs a background NormalWork that fills hrvDataArray, hrvAverage and
 * dashboardCacheDataList, and its onPostExecute passes those shared fields to updateData and
 * setChart, which rewrite the single dataContainer and push it to the adapter. Reloads are
 * triggered by a finished cloud download on EventBus, a cache notification for the shown day, or a
 * BLE sync notification routed through RefreshHandler. Observers are added in onResume and removed
 * in onPause; the EventBus subscription lives from setListView to onDestroyView.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Intent;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEventMessage;
import com.teltario.mbsw.vivowatch_2.matrix.BodyHarmonyActivity;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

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

public class DailyHrvContentFragment extends ContentBaseV2 implements Observer {

    private final String TAG = Tag.Companion.getHEADER() + DailyHrvContentFragment.class.getSimpleName();
    /**
     * Intent extra key under which the day position is handed to BodyHarmonyActivity.
     */
    public static final String POSITION = "position";

    /**
     * The most recent load task, kept so onPause can cancel it; each reload replaces it.
     */
    private TaskWork loadDataTaskControl = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter = null;
    /**
     * Handler() binds to the looper of the thread that creates the fragment, so BLE notifications
     * arriving on another thread trigger the reload there instead.
     */
    private final Handler mRefreshHandler = new RefreshHandler(this);
    /**
     * Dashboard cache rows for the shown day, written on the background thread; setChart treats
     * null or empty as a reason to download from the cloud.
     */
    CacheDataEntity[] dashboardCacheDataList;

    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The one item the list shows; updateData mutates and re-adds this same object rather than
     * building a new one.
     */
    private ComponentItem dataContainer = new ComponentItem();

    /**
     * Written by the background task and read by updateData and setChart after onPostExecute.
     */
    ArrayList<DbDataInfo_HRV> hrvDataArray;
    double hrvAverage;

    @Override
    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_base, container, false);
    }

    @Override
    public void setListView(View rootView) {
        containerListView = rootView.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<>());
        containerListView.setAdapter(componentAdapter);
        // The guard keeps a repeated setListView call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        // The init helpers below write into dataContainer, so its type must be set first and it is
        // added to the list only after all three have run.
        dataContainer.type = ComponentItem.OperatorType.DailyHrv;
        dataContainer.dataType = ComponentItem.DataType.Hrv;
        initChartLayout();
        initInformationSummaryLayout();
        initDetailLayout();
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudEvent event) {
        if (event == null) {
            Log.e(TAG, "CloudEvent is null");
            return;
        }

        // Events without a command result carry no message to switch on and are ignored.
        if (event.getCommandResult() == null)
            return;

        CloudEventMessage msg = event.getCommandResult().getEventMessage();
        switch (msg) {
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

        // Both observables deliver to this one method, so the source type decides which path runs.
        if (o instanceof CacheDataObservable) {
            // cache time is encoded as yyyyMMdd
            int notifyDate = CacheDataObservable.INSTANCE.getCacheDataTime();

            // Splits the yyyyMMdd integer by division: dividing by 10000 gives the year, and the
            // remaining MMdd, say 1207, splits by 100 into month 12 and day 7.
            int notifyYear = notifyDate / 10000;
            int notifyMonthDay = notifyDate % 10000;
            int notifyMonth = notifyMonthDay / 100;
            int notifyDay = notifyMonthDay % 100;

            // The position-based midnight may be null, in which case there is no day to compare
            // against.
            Calendar currentCalendar = ContentDate.getMidnightCurrentDay(position);
            if (currentCalendar == null)
                return;
            int currentYear = currentCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to match the month taken from the
            // encoded date.
            int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
            int currentDay = currentCalendar.get(Calendar.DATE);

            // Only a cache update for the day this page shows causes a reload; updates for other
            // days are dropped.
            if (currentYear == notifyYear && currentMonth == notifyMonth && currentDay == notifyDay) {
                loadDataAndUpdateView();
            }
        } else if (o instanceof BleStatus && arg == BleStatus.NOTIFY_TYPE.BLE_SYNC_STATUS) {
            // The reload is deferred to RefreshHandler, which skips it while a sync is still
            // running.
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

        // Registered here and removed in onPause, so cache and BLE notifications only arrive while
        // the page is resumed.
        CacheDataObservable.INSTANCE.addObserver(this);
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
        BleStatus.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        CacheDataObservable.INSTANCE.deleteObserver(this);
        if (loadDataTaskControl != null) {
            // Marks the in-flight load as cancelled; doInBackground checks isCancelled only once,
            // before it starts reading data.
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

    private void initChartLayout() {
        //Initial chart data
        dataContainer.chartInfo.xMax = 1440f;
        dataContainer.chartInfo.xMin = 0f;
        dataContainer.chartInfo.yMin = 0f;
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
        dataContainer.chartInfo.chartData = new CombinedData();
        ArrayList<LegendEntry> entries = new ArrayList<>();
        // The first legend entry uses the full color and the second the light color, the same two
        // colors setChart gives the matching and non-matching modes.
        entries.add(new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(R.string.textview_title_real_time_detail), Legend.LegendForm.CIRCLE, 6f, 6f, null, MainApplication.Companion.applicationContext().getResources().getColor(R.color.deStressIcon)));
        entries.add(new LegendEntry(MainApplication.Companion.applicationContext().getResources().getString(R.string.textview_title_background_datail), Legend.LegendForm.CIRCLE, 6f, 6f, null, MainApplication.Companion.applicationContext().getResources().getColor(R.color.light_deStressIcon)));
        dataContainer.chartInfo.legendEntries = entries;
        // The axis value is truncated to whole minutes and then to an hour, so every value inside
        // hour 4 (minutes 240 to 299) labels as "4"; hours other than 0, 4, 8, 12, 16, 20 and 24
        // get an empty label.
        dataContainer.chartInfo.formatter = ((value, axis) -> {
            int min = (int) value;
            int h = min / 60;
            SimpleDateFormat if_1d = new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat if1d = new SimpleDateFormat("h", Locale.US);
            Calendar HM_calendar = Calendar.getInstance();
            HM_calendar.set(Calendar.HOUR_OF_DAY, h);
            String daily_time = "";
            if (h == 0 || h == 12) {
                // Midday and midnight include the lower-cased marker, so 720 minutes becomes "12
                // pm".
                daily_time = if_1d.format(HM_calendar.getTimeInMillis()).toLowerCase(Locale.US);
            } else if (h == 4 || h == 8 || h == 16 || h == 20 || h == 24) {
                // Hour 24 rolls the lenient Calendar over to midnight of the next day, so the end
                // of the axis reads "12".
                daily_time = if1d.format(HM_calendar.getTimeInMillis());
            }
            return daily_time;
        });
    }

    private void initInformationSummaryLayout() {
        //Initial information data
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg);
        dataContainer.information.contentDescription = MainApplication.Companion.applicationContext().getString(R.string.hrv_avg_description);
        dataContainer.information.valueColor = R.color.deStressIcon;
        // Placeholder average until updateData replaces it, and the value setChart restores when a
        // day has no scores.
        dataContainer.information.value = "- -";

        dataContainer.secondInformation.title = MainApplication.Companion.applicationContext().getString(R.string.lf_hf);
        dataContainer.secondInformation.contentDescription = MainApplication.Companion.applicationContext().getString(R.string.body_harmony_button_description);
        // Opens BodyHarmonyActivity for the same day by passing the current position under
        // POSITION.
        dataContainer.secondInformation.lfHfInfoListener = (v -> {
            Intent it = new Intent();
            it.putExtra(POSITION, position);
            it.setClass(MainApplication.Companion.applicationContext(), BodyHarmonyActivity.class);
            startActivity(it);
        });
    }

    private void initDetailLayout() {
        //Initial detail data
        ArrayList<GeneralItem> items = new ArrayList<>();
        // The detail list starts with a single title row at index 0; updateData rebuilds this row
        // before appending readings.
        items.add(new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_hrv))));
        dataContainer.detailItems = items;
    }

    @Override
    protected void loadDataAndUpdateView() {
        // Without a context the DailyData load cannot run, so the call does nothing.
        if (null == mainContext) {
            return;
        }
        loadDataTaskControl = new NormalWork(mainContext) {
            @Override
            public Object doInBackground() {
                Calendar calendar = ContentDate.getMidnightCurrentDay(position);
                // Returning false makes onPostExecute skip every UI update for this run.
                if (isCancelled() || null == calendar) {
                    return false;
                }
                DailyData dailyData = new DailyData(mainContext);
                dailyData.loadDetailData(PageHealthDataType.HRV, calendar);

                hrvDataArray = dailyData.getHrvArray();
                hrvAverage = dailyData.getHrvAverageScore();

                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                // Queries the half-open range from midnight to midnight plus 86400000 ms, one day;
                // any rows found suppress the cloud download in setChart.
                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById(
                        "dashboard",
                        calendar.getTimeInMillis(),
                        calendar.getTimeInMillis() + 86400000L
                );
                return true;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // isAdded guards against touching the view after the fragment has been detached
                // while the task ran.
                if (result.equals(true) && isAdded()) {
                    updateData();
                    Calendar calendar = ContentDate.getMidnightCurrentDay(position);
                    if (calendar == null)
                        return;

                    Calendar today = Calendar.getInstance();
                    int year = today.get(Calendar.YEAR);
                    int month = today.get(Calendar.MONTH);
                    int day = today.get(Calendar.DATE);
                    // Rebuilds today's local midnight so only days strictly before today are
                    // downloaded; today itself is never fetched here.
                    today.clear();
                    today.set(year, month, day, 0, 0, 0);
                    // isNeedDownload is set by setChart inside updateData just above, so the
                    // download decision depends on that call having run first.
                    if (isNeedDownload && !isAlreadyDownload && (calendar.getTimeInMillis() < today.getTimeInMillis())) {
                        ArrayList<Long> downloadCalendar = new ArrayList<>();
                        downloadCalendar.add(calendar.getTimeInMillis());
                        setDownloadCalendar(downloadCalendar);
                        downloadDataFromCloud();
                    }
                }
            }
        };

        MultipleTaskManager.getInstance().execute(loadDataTaskControl);
    }

    private void updateData() {
        Log.d(TAG, "updateData: ");

        allDataContainer.clear();

        // Picks which Mode value gets the full color: 1 when the paired model id equals "HC-A05",
        // otherwise 0; setChart applies the same rule.
        boolean isPairingModel = userConfigs.getPairedWatchModelId().equals("HC-A05");

        // Update summary information
        // The average is truncated, not rounded. For example, 42.9 shows as "42".
        dataContainer.information.value = String.valueOf((int) hrvAverage);

        // Update daily detail
        ArrayList<GeneralItem> items = new ArrayList<>();
        items.add(new GeneralItem(GeneralItem.OperatorType.Title, 0,
                MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail), "", String.format(getString(R.string.detail_title_description), getString(R.string.toolbar_title_hrv))));

        // Walks the array from the end, so the list appears in reverse array order, numbered from
        // 1 and counting only readings with a positive score.
        if (hrvDataArray != null) {
            int count2 = 1;
            for (int i = hrvDataArray.size() - 1; i >= 0; i--) {
                if (hrvDataArray.get(i).Score > 0) {
                    // A reading at 13:30 local time gives 810 minutes, h 13 and m 30, which
                    // formats as "01:30 pm".
                    int Min = LongTimeToMin(hrvDataArray.get(i).TimeLong);
                    int h = Min / 60;
                    int m = Min % 60;

                    Calendar HM_calendar = Calendar.getInstance();
                    HM_calendar.set(Calendar.HOUR_OF_DAY, h);
                    HM_calendar.set(Calendar.MINUTE, m);
                    SimpleDateFormat If1d = new SimpleDateFormat("hh:mm a", Locale.US);
                    String daily_time = If1d.format(HM_calendar.getTimeInMillis()).toLowerCase(Locale.US);
                    // Readings whose Mode matches the rule above get the full second color; all
                    // others get the light one, as in the chart.
                    if (hrvDataArray.get(i).Mode == (isPairingModel ? 1 : 0))
                        items.add(new GeneralItem(GeneralItem.OperatorType.NormalCircle, count2, String.valueOf(hrvDataArray.get(i).Score), daily_time, R.color.deStressIcon, R.color.deStressIcon));
                    else
                        items.add(new GeneralItem(GeneralItem.OperatorType.NormalCircle, count2, String.valueOf(hrvDataArray.get(i).Score), daily_time, R.color.deStressIcon, R.color.light_deStressIcon));
                    count2++;
                }
            }
        }

        // Must follow the average assignment, because setChart overwrites the value with "- -"
        // when no positive score exists.
        setChart(hrvDataArray);
        dataContainer.detailItems = items;
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    public void setItems(ArrayList<ComponentItem> items) {
        // Replaces the adapter's contents rather than appending, so repeated reloads never
        // duplicate the item.
        componentAdapter.clear();
        componentAdapter.addList(items);
        componentAdapter.notifyDataSetChanged();
    }

    private void setChart(ArrayList<DbDataInfo_HRV> hrvData) {
        Log.d(TAG, "setChart: ");
        boolean isHcaModel = userConfigs.getPairedWatchModelId().equals("HC-A05");
        ArrayList<BarEntry> hrMinutePieEntryLabels = new ArrayList<>();
        ArrayList<BarEntry> hrMinutePieEntryLabels2 = new ArrayList<>();
        int maxHr = 0;
        boolean isEmpty = true;
        // A null array or one with no positive scores leaves isEmpty true and both data sets
        // empty.
        if (hrvData != null) {
            for (DbDataInfo_HRV data : hrvData) {
                if (data.Score > 0) {
                    // Bars are split by mode into two sets so they can be drawn in different
                    // colors; zero and negative scores are skipped entirely.
                    if (data.Mode == (isHcaModel ? 1 : 0)) {
                        int numHrvMin = LongTimeToMin(data.TimeLong);
                        hrMinutePieEntryLabels.add(new BarEntry(numHrvMin, data.Score));
                    } else {
                        int numHrvMin = LongTimeToMin(data.TimeLong);
                        hrMinutePieEntryLabels2.add(new BarEntry(numHrvMin, data.Score));
                    }
                    if (data.Score > maxHr) {
                        maxHr = data.Score;
                    }
                    isEmpty = false;
                }
            }
        }
        // The light set for non-matching modes is added before the full-color set when the BarData
        // is built.
        BarDataSet dataSet = new BarDataSet(hrMinutePieEntryLabels2, "");
        dataSet.setBarBorderColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.light_deStressIcon));
        dataSet.setDrawValues(false);
        dataSet.setBarBorderWidth(3f);

        BarDataSet dataSet2 = new BarDataSet(hrMinutePieEntryLabels, "");
        dataSet2.setBarBorderColor(MainApplication.Companion.applicationContext().getResources().getColor(R.color.deStressIcon));
        dataSet2.setDrawValues(false);
        dataSet2.setBarBorderWidth(3f);

        BarData barData = new BarData(dataSet, dataSet2);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        // An empty day shows the no-data texts instead of the loading text set in initChartLayout.
        if (isEmpty) {
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            dataContainer.chartInfo.noDataDescription = MainApplication.Companion.applicationContext().getString(R.string.hrv_no_data_record);
            // A cloud download is requested only when both the HRV data and the day's dashboard
            // cache are empty.
            if ((null == dashboardCacheDataList) || (dashboardCacheDataList.length == 0)) {
                isNeedDownload = true;
            }
        }
        dataContainer.chartInfo.chartData = combinedData;
    }


    /**
     * Converts an epoch timestamp to minutes since local midnight, ignoring the date; 07:05 gives
     * 425.
     */
    private int LongTimeToMin(long time_long) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.clear();
        timeCal.setTimeInMillis(time_long);
        int hour = timeCal.get(Calendar.HOUR_OF_DAY);
        int minute = timeCal.get(Calendar.MINUTE);
        return (hour * 60 + minute);
    }

    private static class RefreshHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected while messages are still queued; a
         * cleared reference makes the message a no-op.
         */
        private final WeakReference<DailyHrvContentFragment> mFragment;

        public RefreshHandler(DailyHrvContentFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DailyHrvContentFragment fragment = mFragment.get();

            if (fragment != null) {
                // Reloading is skipped while BLE is still syncing, so a later notification has to
                // trigger the refresh.
                boolean isBleSync = BleStatus.getInstance().isBleSyncing();
                if (!isBleSync) {
                    fragment.loadDataAndUpdateView();
                }
            }
        }
    }
}
