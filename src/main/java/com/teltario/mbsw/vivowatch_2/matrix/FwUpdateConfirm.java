/*
 * Confirmation dialog built on FwUpdateConfirmDialogSample; once the confirmed task reports true,
 * it closes the DeviceActivity it was given.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.FwUpdateConfirmDialogSample;

class FwUpdateConfirm extends FwUpdateConfirmDialogSample
{
    final DeviceActivity activity;

    FwUpdateConfirm(DeviceActivity activity, Context context)
    {
        super(context);

        this.activity = activity;
    }

    /**
     * A false result leaves the activity open. A null or non-Boolean result throws on the cast and
     * is only logged.
     */
    @Override
    public void doTaskAfterConfirm(Object result)
    {
        try
        {
            if((boolean) result)
            {
                activity.finish();
            }
        }
        catch(Exception ex)
        {
            LogHelper.e("DeviceAct", "[FwUpdateConfirmDialog.doTaskAfterConfirm] ex: " + ex.toString());
        }
    }
}
