/*
 * Sends an HTTP request whose body is an empty JSON object to a fixed URL and returns the response
 * text. execute submits this task to an executor and waits up to MAX_TIMEOUT_MS, while call does
 * the network work on the executor thread. Both paths report failure as an empty string rather
 * than an exception, except for a rejected submit and a failing stream close.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpRequestTask implements Callable<String> {
    /**
     * The upper bound on the wait in execute, equal to the 5 s connect timeout plus the 5 s read
     * timeout set in call.
     */
    public static final int MAX_TIMEOUT_MS = 10000; // 10 seconds

    private String mUrl = "";
    private String mResponse = "";

    public HttpRequestTask(final String url) {
        mUrl = url;
    }

    @Override
    public String call() throws Exception {
        InputStream in = null;

        HttpURLConnection urlConnection = null;
        // Reset so that a reused task never returns an earlier response.
        mResponse = "";

        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            /* optional */
            urlConnection.setConnectTimeout(5000);
            // A connect or read that stalls for longer than 5 s throws, and the catch below
            // handles it.
            urlConnection.setReadTimeout(5000);

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.addRequestProperty("Content-Type","application/json");
            // The body is written and both streams are closed before the response code is read.
            String requestTmp = composeRequest();
            final OutputStream outputStream = urlConnection.getOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeBytes(requestTmp);
            dataOutputStream.flush();
            dataOutputStream.close();
            outputStream.flush();
            outputStream.close();
            // Reading the response code completes the request and waits for the server's status
            // line.
            int responseCode = urlConnection.getResponseCode();

            // Any code other than 200 leaves mResponse as "".
            if(responseCode == HttpURLConnection.HTTP_OK){
                in = urlConnection.getInputStream();

                if(in == null){
                    Log.e("HealthInfo","inputstream is null");
                    return mResponse;
                }

                mResponse = decomposeResponse(in);
            }
        } catch (Exception ex) {
            // Exceptions are swallowed, and the caller gets "".
            ex.printStackTrace();
        } finally {
            // A failure while closing the stream is not caught here and propagates out of call,
            // which execute then receives as an ExecutionException.
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return mResponse;
    }

    /**
     * No fields are added, so the body is always the two characters {}.
     */
    private String composeRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * Lines are joined with no separator and decoded with the platform default charset. Returns ""
     * if reading fails.
     */
    private String decomposeResponse(final InputStream in) {
        String ret = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();

            while ((ret = reader.readLine()) != null) {
                sb.append(ret);
            }

            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Blocks the calling thread until the task finishes or MAX_TIMEOUT_MS passes. An interruption,
     * an exception thrown by call, or the timeout all return "". A RejectedExecutionException from
     * a shut-down executor is not caught here and reaches the caller, where doCommonHttpRequest
     * turns it into null.
     */
    public String execute(final ExecutorService executor) {
        String response = "";
        try {
            FutureTask<String> future = new FutureTask<>(this);
            executor.submit(future);
            response = future.get(MAX_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return response;
    }
}
