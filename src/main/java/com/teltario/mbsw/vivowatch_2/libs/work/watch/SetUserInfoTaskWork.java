/*
 * Sends a year, month and day together with gender, height, weight and wearing hand to the watch.
 * setUserInfo stores seven integers, and doInBackground forwards them unchanged and in the same
 * order after the inherited auth step and registration for the user-info reply. It then waits with
 * a limit of 1500. The returned value says whether a reply came, and getResult holds the reply's
 * "Result" flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetUserInfoTaskWork extends BasicCmdTaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + SetUserInfoTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mGender = 0;
    private int mHeight = 0;
    private int mWeight = 0;
    private int mWearingHand = 0;


    public SetUserInfoTaskWork()
    {
        super();
    }

    /**
     * No field is validated here, and any field left unset goes out as 0.
     */
    public void setUserInfo(int year, int month, int day, int gender, int height, int weight, int wearingHand){
        mYear = year;
        mMonth = month;
        mDay = day;
        mGender = gender;
        mHeight = height;
        mWeight = weight;
        mWearingHand = wearingHand;
    }

    public boolean getResult()
    {
        return mResult;
    }

    @Override
    public Object doInBackground() {

        Boolean result = false;

        boolean setAuthResult = (Boolean)super.doInBackground();
        if(true != setAuthResult){
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        boolean reg = registerEvent(getBleManager().getSetUserInfoEventKey());
        boolean send = getBleManager().setUserInfo(mYear, mMonth, mDay, mGender, mHeight, mWeight, mWearingHand);

        // If either step failed, the registration is removed and false is returned without
        // waiting.
        if(1 == (reg && send ? 1 : 0))
        {
            result = waitEvent(1500);
        }
        else
        {
            Log.w(TAG, "[doInBg] Fail (" + reg + ", " + send + ").");
            unregisterEvent();
        }

        return result;
    }

    @Override
    public void onEventTrigger(Bundle data) {
        try
        {
            if(isCancelled()){return;}
            mResult = data.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
