/*
 * Draws the alarm rows from the list it shares with AlarmClockList and sends switch changes to the
 * watch. Each row shows a 12-hour time, day markers decoded from the week state byte, and an
 * on/off switch taken from bit 0. Toggling the switch builds arrays of every slot's time and week
 * state from UserConfigs, with only that slot's bit 0 changed. The arrays go to the watch either
 * through SetMultiAlarmClockSample (old API) or Watch02BleAPI.setMultiAlarmClock (new API). On
 * success setAlarmEnableToWatch stores the new state and notifies the listener to redraw. On
 * failure the switch is flipped back and the flipped-back callback is swallowed.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetMultiAlarmClockSample;

import java.util.Calendar;
import java.util.List;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import android.os.Bundle;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;

public class AlarmClockListViewAdapter extends BaseAdapter{

    /**
     * The same list object that AlarmClockList mutates; setAlarmEnableToWatch also writes into its
     * items.
     */
    private final List<AlarmItem> mAlarmItemList;
    private static final String LOG_TAG = AlarmClockListViewAdapter.class.getSimpleName();

    LayoutInflater inflater;
    Activity mContext;

    /**
     * These row views are reassigned on every getView call, so setWeekStatusView acts on the row
     * being built only when it is called inside getView after the lookups.
     */
    Switch switch_alarm;
    TextView textView_time;
    TextView textView_S ;
    TextView textView_M ;
    TextView textView_Tu ;
    TextView textView_W ;
    TextView textView_Th ;
    TextView textView_F ;
    TextView textView_Sa ;
    TextView textView_Never ;
    TextView textView_Everyday ;
    UserConfigs mUserConfig;

    /**
     * Starts true and is set false in getView before the switch listener is attached. The initial
     * setChecked therefore runs before any listener exists, and the listener's guard never sees
     * true after that.
     */
    boolean m_bIsInitStatus = true ;
    private onSettingAdapterUpdaterListener mListener = null ;

    public AlarmClockListViewAdapter(LayoutInflater layoutInflater, List<AlarmItem> alarmList, Activity context , onSettingAdapterUpdaterListener listener ){
        inflater = layoutInflater;
        mAlarmItemList = alarmList ;
        mContext = context;
        mUserConfig = UserConfigs.getInstance(context);
        mListener = listener ;

    }

    @Override
    public int getCount() {
        return mAlarmItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlarmItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int mAlarmIndex ;
        mAlarmIndex = position ;

        AlarmItem alarmItem = (AlarmItem) getItem(position);
        // A new view is inflated on every call, without reusing convertView, so each row gets
        // fresh views and its own listener with its own mRecoverChecked.
        View itemView = inflater.inflate(R.layout.alarm_list_item, parent, false);


        textView_time = (TextView) itemView.findViewById(R.id.tvTime);
        textView_S = (TextView) itemView.findViewById(R.id.tvSun);
        textView_M = (TextView) itemView.findViewById(R.id.tvMon);
        textView_Tu = (TextView) itemView.findViewById(R.id.tvTue);
        textView_W = (TextView) itemView.findViewById(R.id.tvWed);
        textView_Th = (TextView) itemView.findViewById(R.id.tvThu);
        textView_F = (TextView) itemView.findViewById(R.id.tvFri);
        textView_Sa = (TextView) itemView.findViewById(R.id.tvSat);
        textView_Never = (TextView) itemView.findViewById(R.id.tvNever);
        textView_Everyday = (TextView) itemView.findViewById(R.id.tvEveryday);
        switch_alarm = (Switch) itemView.findViewById(R.id.switchbtn);
        // Bit 0 drives the switch. For example, a state of 0x83 shows on and 0x82 shows off.
        switch_alarm.setChecked( (alarmItem.mWeekStatus & 0x01) == 1 );
        m_bIsInitStatus = false;
        setWeekStatusView(alarmItem.mWeekStatus);

        textView_time.setText(getAlarmTimeString(alarmItem.mHour,alarmItem.mMin));

        switch_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Set true just before a failed send reverts the switch, so that the revert's own
            // onCheckedChanged returns early instead of sending the reverted state to the watch.
            private boolean mRecoverChecked = false ;

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if ( m_bIsInitStatus ) {
                    LogHelper.w( LOG_TAG , "[switch_alarm.onCheckedChanged] Wrong InitStatus.");
                    return ;
                }
                else if ( mRecoverChecked ) {
                    mRecoverChecked = false ;
                    return ;
                }
                else  {
                    mRecoverChecked = false ;
                }

                // mAlarmIndex+1 entries, and at least MAX_ALARM_COUNT on the new-API path, whose
                // command takes that many.
                int[] hourOfDayArray = new int[Watch02BleAPI.getInstance().flag_newAPI ? Math.max(Watch02BleAPI.getInstance().MAX_ALARM_COUNT, mAlarmIndex + 1) : mAlarmIndex + 1];
                int[] minuteArray = new int[hourOfDayArray.length];
                int[] enableStateArray = new int[hourOfDayArray.length];

                // The alarm times come from UserConfigs, not from the row; only this slot's enable
                // state comes from the switch.
                for(int i=0 ; i<hourOfDayArray.length ; i++){
                    long timeInMillis = mUserConfig.getAlarmTime(i);
                    // This slot: its stored week state with bit 0 set when the switch is on,
                    // cleared when off. The other slots keep their stored week state.
                    int weekState = mUserConfig.getAlarmWeekState(i);
                    int enableState = i == mAlarmIndex ? (isChecked? weekState | 0x01 : weekState & 0xfe) : weekState;

                    Calendar cal = Calendar.getInstance();
                    // The stored millis are reduced to hour and minute in the default time zone;
                    // the date part is dropped.
                    cal.setTimeInMillis(timeInMillis);

                    hourOfDayArray[i] =  cal.get(Calendar.HOUR_OF_DAY);
                    minuteArray[i] =  cal.get(Calendar.MINUTE);
                    enableStateArray[i] =  enableState;
                }

                // This task is built on both paths but executed only in the else branch at the
                // end, which is the old-API path.
                SetMultiAlarmClockSample setAlarmWork = new SetMultiAlarmClockSample(switch_alarm.getContext(), hourOfDayArray,minuteArray,enableStateArray)
                {
                    @Override
                    public void onPostExecute(Object result) {
                        super.onPostExecute(result);

                        boolean bResult = (Boolean) result;

                        // The stored state changes only after the watch confirms, so UserConfigs
                        // never runs ahead of the watch.
                        if ( bResult) {
                            setAlarmEnableToWatch(mAlarmIndex, isChecked);
                        } else {
                            Toast.makeText(switch_alarm.getContext(), R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                            mRecoverChecked = true ;
                            // Reverting the switch fires onCheckedChanged again; the
                            // mRecoverChecked flag set just above makes that call return early.
                            buttonView.setChecked(!isChecked);
                        }
                    }

                };

                // New-API path: the times go as strings from getSetMultiAlarmClockTimeString and
                // the outcome is read from the reply bundle on the UI thread.
                if ( Watch02BleAPI.getInstance().flag_newAPI) {

                    if (hourOfDayArray!=null && minuteArray!=null && enableStateArray!=null && hourOfDayArray.length == minuteArray.length && hourOfDayArray.length == enableStateArray.length ) {
                            String[] timeArray = new String[hourOfDayArray.length];
                            for (int i=0;i<hourOfDayArray.length; i++) {
                                // Each hour and minute pair is turned into the command's time
                                // string by Watch02BleAPI.
                                timeArray[i] = Watch02BleAPI.getInstance().getSetMultiAlarmClockTimeString(hourOfDayArray[i],minuteArray[i]);
                            }

                            Watch02BleAPI.getInstance().setMultiAlarmClock(timeArray, enableStateArray,
                                    new BleWaitListener() {
                                        @Override
                                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                            // If isRunning is false for mContext, the reply is
                                            // dropped: UserConfigs is not updated and the switch
                                            // keeps its toggled position.
                                            if ( Watch02BleAPI.getInstance().isRunning(mContext) ) {
                                                try {
                                                    mContext.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Success requires a non-null bundle whose
                                                            // ble_response_result equals the SUCCESS ordinal, so
                                                            // a missing bundle counts as a failure.
                                                            if ( (bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal()) ) {
                                                                setAlarmEnableToWatch(mAlarmIndex, isChecked);
                                                                Toast.makeText(switch_alarm.getContext(), "set alarm is success!", Toast.LENGTH_SHORT).show();
                                                            }
                                                            else {
                                                                Toast.makeText(switch_alarm.getContext(), R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                                                mRecoverChecked = true ;
                                                                buttonView.setChecked(!isChecked);
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {}
                                            }
                                        }
                                    });
                    }

                }
                else SerialTaskManager.getInstance().execute(setAlarmWork);
            }
        });

        return itemView ;
    }

    /**
     * Only three exact values get special handling. A value of 1 has bit 0 alone set with no day
     * bits, and hides the seven day labels. 0xfe has all day bits set with the switch off, and
     * shows Everyday instead. 0x00 hides Everyday and the day labels. Every other value, including
     * 0xff, colors each day whose bit is set: bit 1 Monday through bit 6 Saturday, and bit 7
     * Sunday. For example, 0x0B sets bits 0, 1 and 3, so Monday and Wednesday are highlighted. The
     * Never label's visibility is never changed here.
     */
    private void setWeekStatusView(int weekStatus){
        if (weekStatus == 1){
            textView_S.setVisibility(View.GONE);
            textView_M.setVisibility(View.GONE);
            textView_Tu.setVisibility(View.GONE);
            textView_W.setVisibility(View.GONE);
            textView_Th.setVisibility(View.GONE);
            textView_F.setVisibility(View.GONE);
            textView_Sa.setVisibility(View.GONE);

        }else if (weekStatus == 0xfe){
            textView_Everyday.setVisibility(View.VISIBLE);
            textView_S.setVisibility(View.GONE);
            textView_M.setVisibility(View.GONE);
            textView_Tu.setVisibility(View.GONE);
            textView_W.setVisibility(View.GONE);
            textView_Th.setVisibility(View.GONE);
            textView_F.setVisibility(View.GONE);
            textView_Sa.setVisibility(View.GONE);
        }else if (weekStatus == 0x00){
            textView_Everyday.setVisibility(View.GONE);
            textView_S.setVisibility(View.GONE);
            textView_M.setVisibility(View.GONE);
            textView_Tu.setVisibility(View.GONE);
            textView_W.setVisibility(View.GONE);
            textView_Th.setVisibility(View.GONE);
            textView_F.setVisibility(View.GONE);
            textView_Sa.setVisibility(View.GONE);
        }else{
            if(((weekStatus>>1)&0x1) == 1) textView_M.setTextColor(0xff00d4ec);
            if(((weekStatus>>2)&0x1) == 1) textView_Tu.setTextColor(0xff00d4ec);
            if(((weekStatus>>3)&0x1) == 1) textView_W.setTextColor(0xff00d4ec);
            if(((weekStatus>>4)&0x1) == 1) textView_Th.setTextColor(0xff00d4ec);
            if(((weekStatus>>5)&0x1) == 1) textView_F.setTextColor(0xff00d4ec);
            if(((weekStatus>>6)&0x1) == 1) textView_Sa.setTextColor(0xff00d4ec);
            if(((weekStatus>>7)&0x1) == 1) textView_S.setTextColor(0xff00d4ec);
        }
    }

    /**
     * Applies the same bit 0 change as the send step, starting from UserConfigs. It writes the
     * result to both the shared row item and UserConfigs, then calls the listener. The item must
     * be updated before the listener runs because the listener only invalidates the views.
     */
    private void setAlarmEnableToWatch(int currentIndex ,boolean isCheck){
        int tempWeekStatus = mUserConfig.getAlarmWeekState(currentIndex);
        int alarmWeekStatus;

        if(isCheck){
            tempWeekStatus = tempWeekStatus | 0x01;
        }else {
            tempWeekStatus = tempWeekStatus & 0xfe;
        }

        mUserConfig.getAlarmTime(currentIndex);
        alarmWeekStatus = tempWeekStatus;
        mAlarmItemList.get(currentIndex).mWeekStatus = alarmWeekStatus;
        mUserConfig.setAlarmWeekState(alarmWeekStatus, currentIndex);
        mListener.onSettingAdapterUpdate();
    }

    /**
     * Converts a 24-hour time to 12-hour text. 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 01 PM,
     * and 1 to 11 stay AM. For example, 13:05 becomes "01:05" followed by the PM string. If the
     * resource lookup throws, an empty string is returned.
     */
    private String getAlarmTimeString ( int hour , int min ) {
        String strTime = "";

        try {
            String timeState = mContext.getResources().getString( R.string.alarm_am );

            if ( 0 == hour ) {
                hour = 12;
                timeState = mContext.getResources().getString( R.string.alarm_am );
            } else if ( 12 <= hour ) {
                if(hour != 12) {
                    hour -= 12;
                }

                timeState = mContext.getResources().getString( R.string.alarm_pm );
            }

            strTime = String.format("%02d", hour) + ":" +  String.format("%02d", min) + " " + timeState;
        } catch (Exception e) {
            LogHelper.e( LOG_TAG , "[getAlarmTimeString] error = " + e.toString() );
        }

        return strTime ;
    }

    /**
     * Implemented by AlarmClockList, which redraws its list view when called.
     */
    public interface onSettingAdapterUpdaterListener {
        void onSettingAdapterUpdate ();
    }

}
