/*
 * Abstract base for tasks that show a progress mask while they run. The constructor keeps the
 * context and builds a default mask bound to the shared SerialTaskManager instance, and subclasses
 * reach the context through getContext.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.NonNull;

import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

public abstract class  BasicForegroundTaskWork extends TaskWork {
    //== Members ======================================================
    private final Context mContext;

    //== Method =======================================================
    public BasicForegroundTaskWork(@NonNull Context context)
    {
        mContext = context;

        // Each task builds its own mask, tied to the serial task manager singleton.
        BasicTaskManager.ProgressMask mask = new BasicTaskManager.DefaultProgressMask(mContext,
                SerialTaskManager.getInstance());
        setProgressMask(mask);
    }

    protected final Context getContext()
    {
        return mContext;
    }
}
