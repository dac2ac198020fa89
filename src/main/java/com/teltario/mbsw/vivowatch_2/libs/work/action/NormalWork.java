/*
 * Shows a progress mask before the work runs, sleeps for about one second in the background, and
 * hides the mask when the work finishes or is cancelled. The constructor builds the mask against
 * the shared serial task manager. The show and hide calls in the lifecycle callbacks rely on that
 * mask being set first.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

public class NormalWork extends TaskWork {

    //////////////// setting ////////////////
    private final Context mContext;

    //////////////// BEGIN: constructor & init ////////////////
    public NormalWork(final Context context)
    {
        mContext = context;

        final BasicTaskManager.DefaultProgressMask pm =
                new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance(), this);
        setProgressMask(pm);
    }

    protected Context getContext() { return mContext; }
    //////////////// END: constructor & init ////////////////
    //////////////// BEGIN: override BasicTask ////////////////

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        showProgressMask();
    }

    @Override
    public Object doInBackground()
    {
        try {
            // The result is true after a full sleep. It is false if the sleep is interrupted or
            // throws, and onPostExecute hides the mask in both cases.
            Thread.sleep(1000);
            return true;
        }
        catch (final Exception ex) {
            return false;
        }
    }

    @Override
    public void onPostExecute(final Object result)
    {
        super.onPostExecute(result);

        hideProgressMask();
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();

        // The mask is hidden on cancel as well, because onPostExecute may not be the callback that
        // ends the run.
        hideProgressMask();
    }

    //////////////// END: override BasicTask ////////////////
}
