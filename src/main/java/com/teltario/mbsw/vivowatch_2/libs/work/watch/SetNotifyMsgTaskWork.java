/*
 * Sends a notification to the watch as a series of parts. setData has the manager build a packet
 * and records the id and texts as the argument list. doInBackground, after the inherited auth
 * step, loops and creates one SetPartialNotifyMsgTaskWork per part, handing each one the Bundle
 * returned by the previous part's reply. The loop ends when the manager reports the notification
 * finished, a part fails, or the task is cancelled. A manager must already be set before setData,
 * or setData logs and stores nothing.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetNotifyMsgTaskWork extends BasicCmdTaskWork
{
    private final static String TAG = Tag.Companion.getHEADER() + SetNotifyMsgTaskWork.class.getSimpleName();

    public static class CategoryId{
        public static byte OTHER = (byte)0x00;
        public static byte INCOMING_CALL = (byte)0x01;
    }

    private volatile byte[] mPacket = null;

    private volatile Bundle mBundleArg = null;
    private volatile Object[] mOtherArgs = null;

    public SetNotifyMsgTaskWork()
    {
        super();
    }

    /**
     * Copies only the manager and the built packet, leaving the argument list null. A copy's
     * doInBackground therefore stops at the argument check unless new data is set.
     */
    public SetNotifyMsgTaskWork(SetNotifyMsgTaskWork base)
    {
        super();
        setAuth(base.getBleManager());
        mPacket = base.mPacket;
    }

    public void setData(byte id, String subText, String message, String title, String date, String time) {

        if(null == getBleManager()){
            Log.w(TAG, "[setData] Null BleMgr.");
            return;
        }

        mPacket = getBleManager().getNotifyPacket(id, subText, message, title, date, time);
        try {
            Log.d(TAG, String.format("[setData] (%d, %s, %s, %s, %s, %s).", id, subText, message, title, date, time));
        }catch (Exception ex)
        {
        }
        setParams(null, id, subText, message, title, date, time);
    }

    private void setParams(Bundle bundle, Object ... args){
        mBundleArg = bundle;
        mOtherArgs = args;
    }

    @Override
    public Object doInBackground() {

        Log.d(TAG, "[doInBg] Begin.");

        Boolean result = false;
        boolean setAuthResult = (Boolean)super.doInBackground();
        if(true != setAuthResult){
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        if(null == mOtherArgs){
            Log.w(TAG, "[doInBg] Wrong args.");
            return result;
        }

        // The first part starts with no Bundle. Each later part receives the previous part's reply
        // Bundle, so the chain carries state from one part to the next.
        mBundleArg = null;

        while(true) {

            if(isCancelled())
            {
                Log.d(TAG, "[doInBg] Cancelled.");
                return result;
            }

            SetPartialNotifyMsgTaskWork setPartialNotifyMsgWork = new SetPartialNotifyMsgTaskWork(getBleManager());

            // The part is handed to the base class as its current work before it runs.
            setCurrentWork(setPartialNotifyMsgWork);

            setPartialNotifyMsgWork.setParams(mBundleArg, mOtherArgs);
            boolean setPartialResult = (Boolean)setPartialNotifyMsgWork.doInBackground();
            if(true != setPartialResult){
                Log.w(TAG, "[doInBg] setPartialNotifyMsgWork.doInBg() failed.");
                break;
            }

            mBundleArg = setPartialNotifyMsgWork.getResult();

            //==== Check if all parts are sent ====
            if(true == getBleManager().sendNotificationIsFinished()){
                Log.d(TAG, "[doInBg] End (true).");
                return true;
            }

        }

        return result;
    }
}
