/*
 * Reads the alarm clocks from the watch through GetAlarmClockTaskWork, showing a progress mask
 * while the task runs. The constructor ties a default mask to SerialTaskManager and sets the BLE
 * manager from GlobalData as auth. onPostExecute formats each alarm as hour:minute plus its enable
 * state, and both onPostExecute and onCancelled hide the mask.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableAlarmClock;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetAlarmClockTaskWork;

public class GetAlarmClockSample extends GetAlarmClockTaskWork
{
    //==============================================================================================
    private static final String TAG = "GetAlarmClockSample";

    //==============================================================================================
    private final Context mContext;

    //==============================================================================================
    public GetAlarmClockSample(@NonNull Context context)
    {
        // The mask and auth are set here, so they are in place before the task executes.
        mContext = context;
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);

        setAuth(GlobalData.getBleManager());
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onPreExecute()
    {
        super.onPreExecute();
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground()
    {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // The alarms are fetched only for a true result. Otherwise the array stays null and
        // nothing is formatted.
        boolean bResult = (Boolean)result;

        ParcelableAlarmClock[] alarmClockArray;
        if(bResult)
        {
            alarmClockArray = getAlarmClock();
        }
        else
        {
            alarmClockArray = null;
        }

        StringBuilder sb = new StringBuilder();
        if(alarmClockArray!=null)
        {
            sb.append("\n");
            for(int i = 0; i < alarmClockArray.length; i++)
            {
                // The time packs the hour in bits 8-15 and the minute in bits 0-7. For example,
                // 0x0715 gives hour 7 and minute 0x15 = 21, shown as "07:21".
                int tmpTime = alarmClockArray[i].getTime();
                int tmpHourOfDay = ((tmpTime >> 8) & 0x000000FF);
                int tmpMinute = (tmpTime & 0x000000FF);

                // Numbering starts at 1, so the first alarm is listed as "1. ".
                sb.append(
                        ((i+1)+". ")
                                +String.format("%02d:%02d", tmpHourOfDay, tmpMinute)
                                +" "
                                +alarmClockArray[i].getEnableState()
                                +"\n"
                );
            }
        }

        hideProgressMask();
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onCancelled()
    {
        super.onCancelled();
        // Cancellation shows a short toast before the mask is hidden.
        Toast.makeText(mContext, "onCancelled", Toast.LENGTH_SHORT).show();
        hideProgressMask();
    }
}
