/*
 * Sends app log calls to Android logcat and also to a file-backed store through DBLog, using one
 * shared instance that is created on first use. Each static level method adds mPreTag to the front
 * of the tag for logcat. If FILE_LOG_LEVEL allows that level, it then calls write with the bare
 * tag and a one-letter level code. FILE_LOG_LEVEL is Log.VERBOSE, the lowest Android level used
 * here, so every call from v through e is also written.
 */
package com.teltario.mbsw.vivowatch_2.libs.log;

import androidx.annotation.NonNull;
import android.util.Log;

public class LogHelper {
    private static final String TAG = "LogHelper";
    private static final int FILE_LOG_LEVEL = Log.VERBOSE;
    private static LogHelper sInstance = null;

    private final String mPreTag;

    protected LogHelper() {
        mPreTag = "AsusViolet";
        this.initLogFile();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static LogHelper getInstance() {
        if (sInstance == null) {
            synchronized (LogHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogHelper();
                    Log.d(TAG, "[getInstance] ========== Initialized ==========");
                }
            }
        }
        return sInstance;
    }

    // Protected methods.
    // //////////////////////////////////////////////
    protected final String getPreTag() {
        return mPreTag;
    }

    // Public methods.
    // //////////////////////////////////////////////
    @Deprecated
    public boolean isInitialized() {
        return true;
    }

    // Protected methods.
    // //////////////////////////////////////////////
    protected synchronized void initLogFile() {
    }

    /**
     * Any exception from DBLog is swallowed, so a failing file store never breaks the caller's
     * logcat output or control flow.
     */
    protected void write(@NonNull String logLevel, @NonNull String tag, @NonNull String content) {
        try {
            DBLog.getInstance().append(logLevel, tag, content);
        } catch (Exception ex) {
            // Ignore file log failures.
        }
    }

    // Public methods.
    // //////////////////////////////////////////////

    public static void v(@NonNull String tag, @NonNull String content) {
        // Logcat gets the prefixed tag, mPreTag followed by the caller's tag, while the file entry
        // below keeps the tag unprefixed.
        Log.v(getInstance().getPreTag() + tag, content);
        if (FILE_LOG_LEVEL <= Log.VERBOSE) {
            getInstance().write("V", tag, content);
        }
    }

    public static void d(@NonNull String tag, @NonNull String content) {
        Log.d(getInstance().getPreTag() + tag, content);
        if (FILE_LOG_LEVEL <= Log.DEBUG) {
            getInstance().write("D", tag, content);
        }
    }

    public static void i(@NonNull String tag, @NonNull String content) {
        Log.i(getInstance().getPreTag() + tag, content);
        if (FILE_LOG_LEVEL <= Log.INFO) {
            getInstance().write("I", tag, content);
        }
    }

    public static void w(@NonNull String tag, @NonNull String content) {
        Log.w(getInstance().getPreTag() + tag, content);
        if (FILE_LOG_LEVEL <= Log.WARN) {
            getInstance().write("W", tag, content);
        }
    }

    public static void e(@NonNull String tag, @NonNull String content) {
        Log.e(getInstance().getPreTag() + tag, content);
        if (FILE_LOG_LEVEL <= Log.ERROR) {
            getInstance().write("E", tag, content);
        }
    }
}
