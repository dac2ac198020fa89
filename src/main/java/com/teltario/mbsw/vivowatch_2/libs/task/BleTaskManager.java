/*
 * Deprecated serial task manager kept as one process-wide instance. It is created lazily under
 * double-checked locking and passed 1, 1, 1 as core pool size, maximum pool size and keep-alive
 * time. It only overrides getTag, so its logs carry its own tag.
 */
package com.teltario.mbsw.vivowatch_2.libs.task;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

@Deprecated
public class BleTaskManager extends SerialTaskManager {
    private static final String TAG = Tag.Companion.getHEADER() +
            BleTaskManager.class.getSimpleName();

    private static volatile BleTaskManager sInstance = null;

    public static BleTaskManager getInstance() {
        if (null == sInstance) {
            synchronized (BleTaskManager.class) {
                if (null == sInstance)
                    sInstance = new BleTaskManager(1, 1, 1);
            }
        }

        return sInstance;
    }

    private BleTaskManager(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        super(corePoolSize, maximumPoolSize, keepAliveTime);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
