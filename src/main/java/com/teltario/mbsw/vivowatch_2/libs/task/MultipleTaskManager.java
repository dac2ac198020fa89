package com.teltario.mbsw.vivowatch_2.libs.task;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

/**
 * Like SerialTaskManager, but runs its TaskWorks side by side on a small thread pool, so that the
 * screens' data loads don't wait for each other.
 */
public class MultipleTaskManager extends SerialTaskManager {
    private static final String TAG = Tag.Companion.getHEADER() + MultipleTaskManager.class.getSimpleName();

    private static volatile MultipleTaskManager sInstance = null;

    private MultipleTaskManager() {
        super(4, 8, 30);
    }

    public static MultipleTaskManager getInstance() {
        if (null == sInstance) {
            synchronized (MultipleTaskManager.class) {
                if (null == sInstance) {
                    sInstance = new MultipleTaskManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
