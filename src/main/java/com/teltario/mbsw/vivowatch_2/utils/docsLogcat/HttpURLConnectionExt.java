package com.teltario.mbsw.vivowatch_2.utils.docsLogcat;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens an HTTP connection and notes it in the field log.
 */
public class HttpURLConnectionExt {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * @return the connection, or null when the address can't be opened.
     */
    public static HttpURLConnection openConnection(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            DocsLogCatMgr.getInstance().add("Http", "open " + url);
            return connection;
        } catch (Exception e) {
            DocsLogCatMgr.getInstance().add("Http", "open " + url + " failed: " + e.toString());
            return null;
        }
    }
}
