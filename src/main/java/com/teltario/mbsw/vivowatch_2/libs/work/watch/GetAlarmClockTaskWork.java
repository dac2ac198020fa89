/*
 * Reads the alarm list from the watch. After the base-class auth check, it registers for the alarm
 * reply event, sends the request through the BLE manager and waits, while onEventTrigger fills the
 * array that getAlarmClock returns. Success needs both a finished wait and a reply whose Result
 * flag is true.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableAlarmClock;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

//取得鬧鈴
public class GetAlarmClockTaskWork extends BasicCmdTaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + GetAlarmClockTaskWork.class.getSimpleName();

    /**
     * Null until a successful reply carries a Data01 array; it is cleared at the start of every
     * reply.
     */
    private volatile ParcelableAlarmClock[] mAlarmClockArray = null;
    private volatile boolean mReplyOk = false;

    public GetAlarmClockTaskWork() {
        super();
    }

    public ParcelableAlarmClock[] getAlarmClock() {
        return mAlarmClockArray;
    }

    @Override
    public Object doInBackground() {
        boolean result = false;
        if (true != (Boolean) super.doInBackground()) {
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        sleep(200L);
        // Reset before the request so a reply from an earlier run cannot make this run succeed.
        mReplyOk = false;
        // Registered before the request is sent so the listener is in place when the reply comes
        // back.
        boolean registerOk = registerEvent(getBleManager().getGetAlarmClockEventKey());
        boolean getAlarmClockOk= getBleManager().getAlarmClock();
        result = (true == registerOk && true == getAlarmClockOk);
        if (true != result) {
            Log.w(TAG, "[doInBg] Fail (" + registerOk + ", " + getAlarmClockOk + ").");
            // Drops the registration because no reply will be waited for.
            unregisterEvent();
            return result;
        }

        result = waitEvent() && mReplyOk;
        return result;
    }

    @Override
    public void onEventTrigger(Bundle bundle) {
        try {
            if (isCancelled()) {
                return;
            }

            boolean replyOk = bundle.getBoolean("Result");
            // Cleared first so a failed reply leaves getAlarmClock returning null rather than an
            // earlier list.
            mAlarmClockArray = null;
            mReplyOk = replyOk;
            if (!replyOk) {
                return;
            }

            Parcelable[] pArray = bundle.getParcelableArray("Data01");
            // A successful reply without Data01 leaves the array null while mReplyOk is true, so
            // callers must handle null even on success.
            if (null != pArray) {
                mAlarmClockArray = new ParcelableAlarmClock[pArray.length];
                for (int i = 0; i < mAlarmClockArray.length; ++i) {
                    mAlarmClockArray[i] = (ParcelableAlarmClock) pArray[i];
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
