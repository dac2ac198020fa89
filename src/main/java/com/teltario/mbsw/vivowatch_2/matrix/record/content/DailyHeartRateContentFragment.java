/*
 * Shows one day's heart rate as a chart, a daily average and a per-minute list, for the day picked
 * by the inherited position. A reload runs in four cases: the cloud download-finished event, a
 * cache-change notice for the same day, the base class, or the end of a reload that starts a cloud
 * download. A reload reads samples on a background task into shared fields, then rebuilds the
 * single list item on the main thread through updateData and setChart. When setChart finds no data
 * and no dashboard cache rows, the task's post-execute step may start a cloud download for a past
 * day. When that download finishes, the event triggers another reload.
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
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudEvent;
import com.teltario.mbsw.vivowatch_2.matrix.DailyData;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.UnscrollableListView;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyHeartRateContentFragment extends ContentBaseV2 implements Observer{
    private final String TAG = Tag.Companion.getHEADER()+DailyHeartRateContentFragment.class.getSimpleName();
    /**
     * Per-minute samples, where zero or less means no reading; filled by the background task and
     * read on the main thread in updateData.
     */
    int[] heartRateDataArray = null;
    double heartRateAverage;
    /**
     * Dashboard cache rows for the shown day; setChart only asks for a cloud download when this is
     * null or empty.
     */
    CacheDataEntity[] dashboardCacheDataList;
    /**
     * Kept so onPause can cancel a reload that is still running.
     */
    private TaskWork mainLoadDataTask = null;
    private UnscrollableListView containerListView = null;
    private ComponentAdapter componentAdapter =null;
    private ArrayList<ComponentItem> allDataContainer = new ArrayList<>();
    /**
     * The single list item the fragment shows. Its chart, summary and detail parts are filled by
     * the init methods and later replaced by updateData and setChart.
     */
    private ComponentItem dataContainer = new ComponentItem();

    public View setLayoutFile(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_feature_base,container,false);
    }

    public void setListView(View view) {
        // Starts with an empty adapter; initView and updateData supply the single item through
        // setItems.
        containerListView = (UnscrollableListView) view.findViewById(R.id.containerListView);
        componentAdapter = new ComponentAdapter(getActivity(), new ArrayList<ComponentItem>());
        containerListView.setAdapter(componentAdapter);

        // The check avoids registering twice if this runs again; onDestroyView removes the
        // registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void initView(){
        Log.d(TAG,"initView");
        // Builds the placeholder item: empty chart with a loading message, "- -" average, and a
        // detail list holding only its title row.
        dataContainer.type = ComponentItem.OperatorType.Normal;
        dataContainer.dataType = ComponentItem.DataType.HeartRate;

        // initChartLayout
        initChartLayout();

        // initInformationSummaryLayout
        initInformationSummaryLayout();

        // initDetailLayout
        initDetailLayout();

        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    /**
     * Runs on the main thread, so reloading the view from here is allowed; any message other than
     * download-finished is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloudEvent event) {
        if (event != null) {
            if (event.getCommandResult() != null) {

                switch (event.getCommandResult().getEventMessage()) {
                    case CLOUD_DOWNLOAD_FINISH:
                        Log.d(TAG,"CLOUD_DOWNLOAD_FINISH");
                        loadDataAndUpdateView();
                        break;
                    default:
                        break;
                }
            }
        }else{
            Log.e(TAG, "CloudEvent is null");
        }

    }

    @Override
    public void update(Observable observable, Object o) {

        if(observable instanceof CacheDataObservable){
            // The cache time is packed as yyyymmdd, so a value ending in 0715 gives month 7 and
            // day 15, with the year taken from the leading digits.
            int date = CacheDataObservable.INSTANCE.getCacheDataTime();
            int cacheDataYear = (int)(date/10000);
            int cacheDataMonth = (int)((date%10000)/100);
            int cacheDataDay = (int)((date%10000)%100);

            Calendar currentDay = ContentDate.getMidnightCurrentDay(position);
            if(currentDay==null){
                return;
            }
            int currentDayYear = currentDay.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added to compare with the packed month.
            int currentDayMonth = currentDay.get(Calendar.MONTH)+1;
            int currentDayDay = currentDay.get(Calendar.DAY_OF_MONTH);

            // Only a cache change for the day this page shows triggers a reload.
            if(currentDayYear==cacheDataYear && currentDayMonth == cacheDataMonth && currentDayDay == cacheDataDay ){
                loadDataAndUpdateView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observer registration is paired with removal in onPause, so cache notices are handled
        // only while the page is resumed.
        CacheDataObservable.INSTANCE.addObserver(this);
        ((ContentFragmentActivity) getActivity()).setFragmentTitle(ContentDate.getDayTitle(position));
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheDataObservable.INSTANCE.deleteObserver(this);
        // Cancelling stops the background body from loading if it has not yet passed its
        // isCancelled check.
        if(mainLoadDataTask!=null)
            mainLoadDataTask.setCancelled();
    }

    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initChartLayout(){
        // The x axis counts minutes of the day, 0 to 1440, matching the x values setChart assigns.
        dataContainer.chartInfo.xMax =1440f;
        dataContainer.chartInfo.xMin=0f;
        dataContainer.chartInfo.chartUnit = "("+MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm)+")";
        dataContainer.chartInfo.labelCount = 13;
        dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.loading_data);
        dataContainer.chartInfo.chartData = new CombinedData();
        // Turns an x value in minutes into an hour label. For example, 720 gives hour 12 and "12
        // pm", and 960 gives hour 16 and "4". Only hours 0, 4, 8, 12, 16, 20 and 24 get text;
        // every other hour gets an empty string.
        dataContainer.chartInfo.formatter = (value,axis) ->{

            int hour =(int)value / 60;

            SimpleDateFormat sdf= new SimpleDateFormat("h a", Locale.US);
            SimpleDateFormat sdfHour= new SimpleDateFormat("h", Locale.US);
            Calendar cal = Calendar.getInstance();
            // Only the hour is set, and the formats print only the hour, so the date and minutes
            // of the calendar do not matter. Hour 24 rolls over to midnight and prints "12".
            cal.set(Calendar.HOUR_OF_DAY,hour);


            String hourInString = "";
            switch (hour) {

                case 0:
                case 12:

                    hourInString = sdf.format(cal.getTimeInMillis()).toLowerCase(Locale.US);
                    break;
                case 4:
                case 8:
                case 16:
                case 20:
                case 24:
                    hourInString = sdfHour.format(cal.getTimeInMillis());
                    break;
                default:
                    break;
            }

            return hourInString;
        };
    }

    private void initInformationSummaryLayout(){
        dataContainer.information.title = MainApplication.Companion.applicationContext().getString(R.string.textview_daily_avg);
        dataContainer.information.contentDescription = getString(R.string.heart_rate_avg_description);
        dataContainer.information.unit = MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm);
        dataContainer.information.valueColor = R.color.heartRateIcon;
        // "- -" is the placeholder until a load finds readings; setChart puts it back when there
        // are none.
        dataContainer.information.value = "- -";
    }

    private void initDetailLayout(){
        ArrayList<GeneralItem> detailItems = new ArrayList<>();

        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title,0,MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),"",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_heart_rate))));
        dataContainer.detailItems = detailItems;
    }

    protected void loadDataAndUpdateView() {

            if (mainContext == null) {
                return;
            }
            else {
                // The background body writes the shared fields, and onPostExecute reads them only
                // when it returned true. It returns false when cancelled or when the position has
                // no day.
                mainLoadDataTask = new NormalWork(this.mainContext) {

                    @Override
                    public Object doInBackground() {
                        Calendar currentDay = ContentDate.getMidnightCurrentDay(position);
                        if (!isCancelled()) {

                            if (currentDay != null) {
                                DailyData dailyData = new DailyData(mainContext);
                                dailyData.loadDetailData(PageHealthDataType.HEART_RATE, currentDay);
                                heartRateDataArray = dailyData.getHeartRateArray();
                                heartRateAverage = dailyData.getHeartRateAverage();
                                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                                // Selects the 24-hour window from the day's midnight, 86,400,000
                                // ms later.
                                dashboardCacheDataList = dailyDataRepository.queryCacheDataByTypeAndTimeRangeOrderById("dashboard", currentDay.getTimeInMillis(), currentDay.getTimeInMillis() + 24 * 60 * 60 * 1000);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        if (result.equals(true)) {
                            // Skips view work if the fragment was detached while the task ran.
                            if (isAdded()) {
                                // updateData runs setChart, which may set isNeedDownload, so the
                                // download check below must come after it.
                                updateData();
                                Calendar currentDay = ContentDate.getMidnightCurrentDay(position);
                                if(currentDay==null){
                                    return;
                                }
                                Calendar currentDayLong = Calendar.getInstance();
                                int year = currentDayLong.get(Calendar.YEAR);
                                int month = currentDayLong.get(Calendar.MONTH);
                                int day = currentDayLong.get(Calendar.DAY_OF_MONTH);
                                currentDayLong.clear();
                                // Builds today's midnight. The download runs only for a day
                                // strictly before today, so the current day never requests one.
                                currentDayLong.set(year,month,day,0,0,0);
                                if(isNeedDownload&&!isAlreadyDownload&&(currentDay.getTimeInMillis()<currentDayLong.getTimeInMillis())) {
                                    // The shown day's midnight is the only date passed for
                                    // download; the download-finished event then reloads the view.
                                    ArrayList<Long> dateArray = new ArrayList<>();
                                    dateArray.add(currentDay.getTimeInMillis());
                                    setDownloadCalendar(dateArray);
                                    downloadDataFromCloud();
                                }
                            }
                        }
                    }


                };
                MultipleTaskManager.getInstance().execute(mainLoadDataTask);
            }
    }


    private void updateData(){
        // Rebuilds the item from scratch, so rows from an earlier load do not pile up.
        allDataContainer.clear();

        ArrayList<GeneralItem> detailItems = new ArrayList<>();
        detailItems.add(new GeneralItem(GeneralItem.OperatorType.Title,0,MainApplication.Companion.applicationContext().getString(R.string.textview_title_detail),"",String.format(getString(R.string.detail_title_description),getString(R.string.toolbar_title_heart_rate))));
        if(heartRateDataArray!=null) {
            // The average is truncated, not rounded: 72.8 is shown as "72".
            dataContainer.information.value = String.valueOf((int) heartRateAverage);
            int index = heartRateDataArray.length - 1;
            // Walks backwards so the newest reading is listed first, and zero entries are skipped.
            // For a 1440-long array, index 1439 gives minute 1439, shown as "11:59 pm". For a
            // 720-long array, index 0 gives minute 720, shown as "12:00 pm".
            for (int i = index; i >= 0; i--) {
                if (heartRateDataArray[i] != 0) {
                    // the last array element is the last minute of the day
                    int minuteOfDay = 24 * 60 - heartRateDataArray.length + i;
                    int dataHour = minuteOfDay / 60;
                    int dataMin = minuteOfDay % 60;
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, dataHour);
                    cal.set(Calendar.MINUTE, dataMin);
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                    String time = sdf.format(cal.getTimeInMillis()).toLowerCase(Locale.US);
                    detailItems.add(new GeneralItem(GeneralItem.OperatorType.NoTitle, 0, Integer.toString(heartRateDataArray[i]), R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), time));
                }
            }
        }

        // setChart runs after the average is set, so a day without positive samples ends with "-
        // -" even if an average was stored.
        setChart(heartRateDataArray);
        dataContainer.detailItems = detailItems;
        allDataContainer.add(dataContainer);
        setItems(allDataContainer);
    }

    public void setItems(ArrayList<ComponentItem> componentItemList){
        // Replaces the adapter's contents completely, then tells the list to redraw.
        componentAdapter.clear();
        componentAdapter.addList(componentItemList);
        componentAdapter.notifyDataSetChanged();
    }

    /**
     * Plots each positive sample at x = index + 1 and skips samples of zero or less. The color
     * list holds one color per line segment, indexed by the segment's first point. Each color is
     * added when the next point arrives, and one final color is added so the list is as long as
     * the entries.
     */
    private void setChart(int[] heartRateDataArray){

        ArrayList<Entry> lineDatas = new ArrayList<>();
        ArrayList<Integer> colorList = new ArrayList<>();
        boolean hasData= false;
        if(heartRateDataArray!=null) {
            for (int i = 0; i < heartRateDataArray.length; i++) {

                if (heartRateDataArray[i] > 0) {
                    hasData = true;
                    // segments spanning a gap of more than 30 minutes are drawn transparent
                    if(lineDatas.size()>0){
                        int lastX = (int)lineDatas.get(lineDatas.size() - 1).getX();
                        // Compares the new x with the previous plotted x. Points at 10 and 50 are
                        // 40 apart, more than 30, so that segment gets color 0, which is fully
                        // transparent, and the gap is not drawn. Points 30 or fewer apart get the
                        // heart-rate color.
                        if( (int)((i+1)-lastX)<=30){
                            colorList.add( MainApplication.Companion.applicationContext().getResources().getColor(R.color.heartRateIcon));
                        }else{
                            colorList.add( 0);
                        }
                    }
                    lineDatas.add(new Entry(i+1,heartRateDataArray[i]));
                }
            }
            if(lineDatas.size()>0){
                colorList.add( MainApplication.Companion.applicationContext().getResources().getColor(R.color.heartRateIcon));
            }
        }

        LineDataSet heartRateLineData = new LineDataSet(lineDatas,"");
        heartRateLineData.setDrawCircleHole(false);
        heartRateLineData.setDrawCircles(true) ;
        heartRateLineData.setCircleRadius(1f);
        heartRateLineData.setCircleColor( MainApplication.Companion.applicationContext().getResources().getColor(R.color.heartRateIcon));
        heartRateLineData.setDrawValues(false);
        heartRateLineData.setColors(colorList);

        LineData lineData = new LineData();
        lineData.addDataSet(heartRateLineData);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);

        // With no positive samples, the chart shows the no-record text instead of the loading
        // text. A cloud download is flagged only when the dashboard cache is also empty.
        if(!hasData){
            dataContainer.information.value = "- -";
            dataContainer.chartInfo.noDataText = MainApplication.Companion.applicationContext().getString(R.string.no_data_record);
            if(dashboardCacheDataList ==null||dashboardCacheDataList.length == 0){
                isNeedDownload = true;
            }
        }

        dataContainer.chartInfo.chartData = combinedData;

    }

}
