/*
 * Reads the user profile from the watch. doInBackground runs the base-class step first, registers
 * for the user-info event, sends the request and passes 1500 to waitEvent; onEventTrigger keeps
 * the reply's Result flag and its user-info parcelable.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableUserInfo;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class GetUserInfoTaskWork extends BasicCmdTaskWork
{
    // Internal const.

    private final String TAG = Tag.Companion.getHEADER() + GetUserInfoTaskWork.class.getSimpleName();

    // Member variables.

    private volatile boolean mResult = false;
    private volatile ParcelableUserInfo mUserInfo = null;


    // Constructor.
    public GetUserInfoTaskWork()
    {
        super();
    }


    // Getter.
    public boolean getResult()
    {
        return mResult;
    }

    public ParcelableUserInfo getUserInfo()
    {
        return mUserInfo;
    }


    @Override
    public Object doInBackground()
    {
        if (true != (boolean) super.doInBackground()) {
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return false;
        }

        long millis = 1500;

        boolean bRegisterResult = registerEvent(getBleManager().getGetUserInfoEventKey());
        boolean bCmdResult = getBleManager().getUserInfo();

        if (1 != (bRegisterResult && bCmdResult ? 1 : 0)) {
            Log.w(TAG, "[doInBg] Fail (" + bRegisterResult + ", " + bCmdResult + ").");

            unregisterEvent();
            return false;
        }

        // The return value reflects only whether the wait succeeded; callers read getResult for
        // the watch's own flag.
        boolean bResult = waitEvent(millis);

        return bResult;
    }


    @Override
    public void onEventTrigger(Bundle bundle)
    {
        try {
            if (isCancelled()) {
                return;
            }

            mResult = bundle.getBoolean("Result");

            // A wrong type under Data01 throws and is logged here with mResult already set; a
            // missing entry leaves getUserInfo null.
            mUserInfo = (ParcelableUserInfo) bundle.getParcelable("Data01");
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
