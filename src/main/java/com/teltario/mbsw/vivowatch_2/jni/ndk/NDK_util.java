/*
 * Loads the native library once when the class is first initialized, then hands key lookups by
 * type name to native code.
 */
package com.teltario.mbsw.vivowatch_2.jni.ndk;

public class NDK_util
{
    static
    {
        System.loadLibrary("native-lib_account");
    }

    public String getKeyString(String strType)
    {
        return stringFromJNI(strType);
    }

    public native String stringFromJNI(String strType);
}
