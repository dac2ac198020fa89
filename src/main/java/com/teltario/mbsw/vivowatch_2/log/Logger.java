/*
 * Static logging helpers that print to the Android log only when the public logLevel is at or
 * below each method's level; every one of them writes at info priority, whatever its name.
 */
package com.teltario.mbsw.vivowatch_2.log;

import android.util.Log;

@Deprecated
public class Logger {
    /**
     * With the default Log.VERBOSE every method prints; set to Log.WARN, only w and e pass their
     * checks.
     */
    public static int logLevel = Log.VERBOSE;
    /**
     * Being a false constant, this adds nothing to any check, which rests on logLevel alone.
     */
    public static final boolean isCompiledLog = false;

    public static void i(String tag, String content)
    {
        if (logLevel <= Log.INFO || isCompiledLog)
        {
            Log.i(tag,content);
        }
    }

    public static void v(String tag, String content)
    {
        if (logLevel <= Log.VERBOSE || isCompiledLog)
        {
            Log.i(tag,content);
        }
    }

    public static void d(String tag, String content)
    {
        if (logLevel <= Log.DEBUG || isCompiledLog)
        {
            Log.i(tag,content);
        }
    }

    public static void e(String tag, String content)
    {
        if (logLevel <= Log.ERROR || isCompiledLog)
        {
            Log.i(tag,content);
        }
    }

    public static void w(String tag, String content)
    {
        if (logLevel <= Log.WARN || isCompiledLog)
        {
            Log.i(tag,content);
        }
    }

}
