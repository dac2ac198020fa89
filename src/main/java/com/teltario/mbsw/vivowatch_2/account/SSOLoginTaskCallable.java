/*
 * Callable that AccountServiceInteface.OpenIdSSOLogin hands to a FutureTask. The constructor
 * stores the request map and reads a URL through NDK_util.getKeyString into a static field, and
 * call returns null.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class SSOLoginTaskCallable implements Callable<String> {

    private static final int TIME_OUT = 5000;
    /**
     * Static, so each construction replaces the URL for all instances.
     */
    private static String URL;
    private HashMap<String, String> m_params;
    private Context mContext;

    public SSOLoginTaskCallable(Context context, HashMap<String, String> params) {
        mContext = context;
        NDK_util mNDK = new NDK_util();
        URL = mNDK.getKeyString(context.getString(R.string.SSOLoginTaskCallable_urlValue));
        m_params = params;
    }

    @Override
    public String call() throws Exception {
        return null;
    }
}
