/*
 * Shows the watch's alarm as a one-row list and keeps the row, UserConfigs and the watch in step.
 * onCreate builds the row from the time and week state cached in UserConfigs. The watch is then
 * read on one of two paths chosen by Watch02BleAPI.flag_newAPI: the old path runs
 * GetAlarmClockSample once from onCreate, and the new path calls getAlarmClock from each onResume
 * behind a wait dialog. Either reply is written back to UserConfigs and redrawn. Tapping the row
 * opens AlarmClockSetting, and a RESULT_OK return rebuilds the row from UserConfigs.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.alarm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableAlarmClock;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetAlarmClockSample;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;

public class AlarmClockList extends AppCompatActivity implements AlarmClockListViewAdapter.onSettingAdapterUpdaterListener{

    /**
     * Number of alarm slots read from UserConfigs in initialView and onActivityResult, so the list
     * starts with one row.
     */
    final int alarmCount = 1 ;
    /**
     * The adapter holds this same list instance, so every update clears it and adds to it in
     * place, then calls invalidateViews to redraw it.
     */
    List<AlarmItem> mAlarmItemList;
    ListView mAlarmListView;
    public static final int REQUEST_ALARM_SETTING = 1;
    private static final String LOG_TAG = AlarmClockList.class.getSimpleName();

    UserConfigs mUserConfig;

    /**
     * Kept so that onPause can dismiss the dialog shown by the latest onResume.
     */
    private CustomProgressDialog mDialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before initialView, which reads the cached alarm from it.
        mUserConfig = UserConfigs.getInstance(this);

        initialToolBar();
        initialView();

        // The old-API read happens once per creation; the new-API read happens in onResume, so it
        // runs again on every return to the screen.
        if (!Watch02BleAPI.getInstance().flag_newAPI) loadDataFromWatchTask();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The wait dialog is dismissed in the getAlarmClock callback, which runs only while
        // isRunning reports this activity as running, or else in onPause.
        if (Watch02BleAPI.getInstance().flag_newAPI) {
            final CustomProgressDialog dialogWait = new CustomProgressDialog(this);
            mDialogWait = dialogWait;
            dialogWait.setMessage(getString(R.string.progress_wait));
            dialogWait.show();
            loadData(dialogWait);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Issued only on the new-API path, the same path whose getAlarmClock request onResume
        // starts.
        if (Watch02BleAPI.getInstance().flag_newAPI) BleTransfer.getInstance().clsCommand();
        // The field is cleared so that a second onPause does not dismiss the same dialog again;
        // the next onResume creates a new one.
        if (mDialogWait != null) {
            mDialogWait.dismiss();
            mDialogWait = null;
        }
    }

    private void initialToolBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Window.setStatusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimaryDark = 0xFF000000;
            getWindow().setStatusBarColor (colorPrimaryDark);
        }
        // The layout must be set before findViewById, which would otherwise find no back button.
        setContentView(R.layout.activity_alarm_list);
        ImageView BackButton = (ImageView) findViewById(R.id.back_button);

        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initialView() {

        mAlarmItemList = new ArrayList<AlarmItem>();
        mAlarmItemList.clear();

        for(int i = 0 ; i< alarmCount; i++){
            // The stored value is epoch millis; only its hour and minute in the default time zone
            // are used. For example, a value saved by setWatchDataToUserConfig for 07:30 gives
            // hour 7 and min 30, whatever its date.
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.clear();
            alarmCalendar.setTimeInMillis(mUserConfig.getAlarmTime(i));
            int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
            int min = alarmCalendar.get(Calendar.MINUTE);

            // Week state byte: the adapter reads bit 0 as the on/off switch and bits 1 to 7 as the
            // days.
            int status = mUserConfig.getAlarmWeekState(i);

            mAlarmItemList.add(new AlarmItem(hour,min,status));
        }

        mAlarmListView= (ListView)findViewById(R.id.alarmList);
        // Passing this activity as the listener lets the adapter's switch handler call
        // onSettingAdapterUpdate after it changes an item.
        mAlarmListView.setAdapter(new AlarmClockListViewAdapter(getLayoutInflater(),mAlarmItemList, AlarmClockList.this,this));
        mAlarmListView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent , View view, int position, long id){
                Intent intent = new Intent();
                intent.setClass( getApplicationContext() , AlarmClockSetting.class );
                Bundle bundle = new Bundle();
                bundle.putInt( "key_alarm_index" , position );
                bundle.putInt( "key_alarm_Time_hour" ,mAlarmItemList.get(position).mHour );
                bundle.putInt( "key_alarm_Time_min" ,mAlarmItemList.get(position).mMin );
                bundle.putInt( "key_alarm_week_status" ,mAlarmItemList.get(position).mWeekStatus );
                intent.putExtras( bundle );
                // The reply is handled in onActivityResult, which reloads from UserConfigs and
                // ignores the returned intent.
                startActivityForResult( intent , REQUEST_ALARM_SETTING );
            }
        });
    }

    private void refreshUI(){

        // A failed or bad reply leaves the rows and UserConfigs as they were, as the old-API task does.
        if (!Watch02BleAPI.getInstance().Result_GetAlarm) {
            return;
        }
        // Reads the first alarm that Watch02BleAPI last filled in answer to getAlarmClock.
        Log.v("TTTTT", "Hour:" + Watch02BleAPI.getInstance().MHour[0] +" Min:" +Watch02BleAPI.getInstance().MMinute[0]);
        int hour = Watch02BleAPI.getInstance().MHour[0];
        int min = Watch02BleAPI.getInstance().MMinute[0];
        int option = Watch02BleAPI.getInstance().MOption[0];
        // Slot 0 is saved before the row is replaced, so onActivityResult and the next onCreate
        // see the watch's values.
        setWatchDataToUserConfig(0,hour,min, option);

        mAlarmItemList.clear();
        mAlarmItemList.add(new AlarmItem(hour,min, option));

        refreshList();
    }

    /**
     * dialogWait is the dialog created in onResume; only the reply callback dismisses it here.
     */
    private void loadData( final CustomProgressDialog dialogWait ) {

        Log.v("TTTTT", "loadData start");

        Watch02BleAPI.getInstance().getAlarmClock(new BleWaitListener() {
                    @Override
                    public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                        Log.v("TTTTT", "loadData end" );

                        // The callback is not assumed to run on the UI thread, so the list and the
                        // dialog are touched only inside runOnUiThread.
                        if ( Watch02BleAPI.getInstance().isRunning(AlarmClockList.this) ) {
                            try {
                                AlarmClockList.this.runOnUiThread(new Runnable() {
                                    @MainThread
                                    @Override
                                    public void run() {
                                        Log.v("TTTTT", "loadData refresh ui");
                                        refreshUI();
                                        dialogWait.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                });

        // Draws the rows cached from UserConfigs right away; the callback above draws the watch's
        // values once the watch has answered.
        refreshList();

    }

    /**
     * Old-API read: the task is queued on SerialTaskManager, and its onPostExecute gets a Boolean
     * success flag.
     */
    private void loadDataFromWatchTask(){

        GetAlarmClockSample getAlarmTask = new GetAlarmClockSample(AlarmClockList.this) {
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                try {
                    // A null or non-Boolean result throws here and is caught below, which leaves
                    // the rows and UserConfigs unchanged.
                    boolean bResult = (Boolean) result;
                    ParcelableAlarmClock[] alarmClockArray = null;

                    if (bResult) {
                        alarmClockArray = this.getAlarmClock();
                    }

                    // Update Alarm Clock
                    if (null != alarmClockArray) {
                        // The rows are replaced by as many as the watch returned, which can differ
                        // from alarmCount.
                        mAlarmItemList.clear();
                        for(int i = 0; i < alarmClockArray.length; ++i) {
                            int hour = alarmClockArray[i].getHourFromTime();
                            int min = alarmClockArray[i].getMinuteFromTime();
                            int weekStatus = alarmClockArray[i].getEnableState();

                            // Adding AlarmClock Items
                            mAlarmItemList.add(new AlarmItem(hour, min, weekStatus));

                            // Example: slot 0 at 7:05 with state 0x83 logs "(0) 7:5 0x83.",
                            // because %d does not pad.
                            LogHelper.d(LOG_TAG, String.format("[GetAlarmClockSample] (%d) %d:%d 0x%02X.",i, hour, min, weekStatus));

                            // Update UserConfig
                            setWatchDataToUserConfig(i,hour,min, weekStatus);
                        }
                    } else {
                        LogHelper.w(LOG_TAG, "[GetAlarmClockSample] Null AlarmClockArray.");
                    }

                    // Refresh ListView
                    refreshList();
                } catch (Exception err) {
                    LogHelper.d(LOG_TAG, "[getAlarmTask] onPost error = " + err.toString());
                }
            }
        };

        SerialTaskManager.getInstance().execute(getAlarmTask);
    }

    @Override
    public void onSettingAdapterUpdate() {
        // Called by the adapter after a switch change has rewritten an item's week status.
        mAlarmListView.invalidateViews();
    }

    private void refreshList(){
        mAlarmListView.invalidateViews();
    }

    /**
     * Stores the alarm as today's date at hour:min with zero seconds and milliseconds, because
     * clear() resets every field first. Only the hour and minute are read back. For example, 7 and
     * 30 become today 07:30:00.000 local time.
     */
    private void setWatchDataToUserConfig(int alarmIndex , int hour , int min , int status){
        Long time_alarm;

        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);

        mCalendar.clear();
        mCalendar.set(year, month, day, hour, min, 0);
        time_alarm = mCalendar.getTimeInMillis();

        mUserConfig.setAlarmTime(time_alarm, alarmIndex);
        mUserConfig.setAlarmWeekState(status, alarmIndex);

    }

    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent intent )
    {
        // Back or cancel in the settings screen leaves the rows as they are.
        if(resultCode != RESULT_OK){
            return;
        }

        // Rows are rebuilt from UserConfigs, so what the settings screen stored there is what gets
        // shown.
        mAlarmItemList.clear();

        for(int i = 0 ; i< alarmCount; i++){
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.clear();
            alarmCalendar.setTimeInMillis(mUserConfig.getAlarmTime(i));
            int alarmHour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
            int alarmMin = alarmCalendar.get(Calendar.MINUTE);

            int alarmStatus = mUserConfig.getAlarmWeekState(i);
            mAlarmItemList.add(new AlarmItem(alarmHour,alarmMin,alarmStatus));
        }

        refreshList();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        switch ( item.getItemId() )
        {
            // The up arrow finishes the activity, as the custom back button does.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }

        return result;
    }


    /**
     * Formats hour and min as today's time in 12-hour form with the locale's AM/PM marker. In an
     * English locale, 13 and 5 become "01:05 PM" and 0 and 0 become "12:00 AM".
     */
    public static String changeTimeToString(int hour , int min){
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);
        mCalendar.clear();
        mCalendar.set(year, month, day, hour, min, 0);

        SimpleDateFormat _timeFormat = new SimpleDateFormat("hh:mm a");
        return _timeFormat.format(mCalendar.getTimeInMillis());
    }
}
