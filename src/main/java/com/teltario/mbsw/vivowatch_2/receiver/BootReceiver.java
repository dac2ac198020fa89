/*
 * Logs when the device finishes booting and whether the NotificationMonitor service is running at
 * that point. It starts nothing and changes no state.
 */
package com.teltario.mbsw.vivowatch_2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class BootReceiver extends BroadcastReceiver {
  private static final String TAG = Tag.Companion.getHEADER()+ BootReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Log.d(TAG, "[onReceive] ===============");

      // The service check only produces a log line. Any other action is logged under its name, or
      // as "null" when the intent has none.
      if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        Log.d(TAG, "[onReceive] Completed.");

        Log.d(TAG, "[onResume] NotificationMonitor = "+ CommonFunction.isServiceRunning(context, "com.teltario.mbsw.vivowatch_2.service.NotificationMonitor"));
      }
      else {
        String strAction = "null";
        if(null != intent.getAction()){
          strAction = intent.getAction();
        }
        Log.d(TAG, "[onReceive] not BOOT_COMPLETED, it's "+strAction);
      }
    } catch (Exception ex){
      Log.e(TAG, "[onReceive] ex: "+ex.toString());
    }
  }
}
