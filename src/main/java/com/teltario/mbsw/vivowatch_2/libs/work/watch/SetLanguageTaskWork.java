/*
 * Sends a language id to the watch. After the inherited auth step it logs the id, registers for
 * the reply event, calls setLanguage and waits with a limit of 1500. The reply key it uses is the
 * same one the feature-param task uses. The returned value says whether a reply arrived, and
 * getResult reports that reply's "Result" flag.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetLanguageTaskWork extends BasicCmdTaskWork {
    private final String TAG = Tag.Companion.getHEADER() + SetLanguageTaskWork.class.getSimpleName();

    private volatile boolean mResult = false;
    private volatile int mLanguageId = 0;

    public SetLanguageTaskWork(){
    }

    /**
     * There is no range check, so any int goes out as given, or 0 if setParam is never called.
     */
    public void setParam(int languageId){
        mLanguageId = languageId;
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

        Log.d(TAG, String.format("[doInBg] To set %d.", mLanguageId) );
        boolean reg = registerEvent(getBleManager().getSetFeatureParamEventKey());
        boolean send = getBleManager().setLanguage(mLanguageId);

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
            // A reply that lands after cancellation is ignored, so mResult keeps its previous
            // value.
            if(isCancelled()){return;}
            mResult = data.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
