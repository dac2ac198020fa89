package com.teltario.mbsw.vivowatch_2.libs.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by callers that post work to the UI thread.
 */
public class MainHandler extends Handler {
    private static volatile MainHandler sInstance = null;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (null == sInstance) {
            synchronized (MainHandler.class) {
                if (null == sInstance) {
                    sInstance = new MainHandler();
                }
            }
        }
        return sInstance;
    }
}
