package com.teltario.mbsw.vivowatch_2.service.cloud;

import android.os.AsyncTask;
import android.util.Log;

import com.teltario.healthConnect.dataParser.CloudDataUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.httpUtils.MultipartUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Client of the health-care data API. Run as a task with {"getData", cmd, value, begin, end,
 * ticket, deviceUUID, param8} or {"sendData", cmd, json, authorization}; the reply text is the
 * task's result and goes to readFromServer. Replies are JSON {status, reason, records}; a failed
 * call answers status FAILED with reason HTTP_CALL_ERROR, a 5xx reply reason SERVER_ERROR.
 */
public class vivoAsyncClient extends AsyncTask<String, Void, String> {
    private static final String TAG = Tag.Companion.getHEADER() + vivoAsyncClient.class.getSimpleName();
    private static final String API_URL = "https://iotapi.vendor.example/api/healthcare/";

    public AsyncTaskResult<String> readFromServer = null;
    public String devid = "";
    public String devkey = "";

    @Override
    protected String doInBackground(String... params) {
        if ("getData".equals(params[0])) {
            return getData(params[1], params[2], params[3], params[4], params[5], params[6], params[7]);
        }
        if ("sendData".equals(params[0])) {
            return sendData(params[1], params[2], params[3]);
        }
        return failed("UNKNOWN_METHOD");
    }

    @Override
    protected void onPostExecute(String result) {
        if (readFromServer != null) {
            readFromServer.taskFinish(result);
        }
    }

    public String getData(String cmd, String value, String begin, String end, String ticket, String deviceUUID,
                          String param8) {
        String query = "?value=" + encode(value) + "&begin=" + encode(begin) + "&end=" + encode(end)
                + "&deviceuuid=" + encode(deviceUUID) + "&param8=" + encode(param8);
        return request("GET", cmd + query, null, "Bearer " + ticket);
    }

    public String sendData(String cmd, String json, String authorization) {
        return request("POST", cmd, json, authorization);
    }

    /** Posts the JSON and the picture as multipart parts "data" and "resource". */
    public String uploadToServer(String cmd, String picturePath, String json, String ticket) {
        try {
            MultipartUtility multipart = new MultipartUtility(CloudDataUtils.serverURL(API_URL + cmd), "UTF-8");
            multipart.addHeaderField("Authorization", "Bearer " + ticket);
            addDevHeaders(multipart);
            multipart.addFormField("data", json);
            multipart.addFilePart("resource", new File(picturePath));
            List<String> lines = multipart.finish();
            return multipart.status >= 500 ? failed("SERVER_ERROR") : String.join("", lines);
        } catch (Exception e) {
            Log.e(TAG, "[uploadToServer] " + e);
            return failed("HTTP_CALL_ERROR");
        }
    }

    private void addDevHeaders(MultipartUtility multipart) {
        multipart.addHeaderField("DEV_ID", devid);
        multipart.addHeaderField("DEV_KEY", devkey);
    }

    private String request(String method, String path, String body, String authorization) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CloudDataUtils.serverURL(API_URL + path)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Authorization", authorization);
            conn.setRequestProperty("DEV_ID", devid);
            conn.setRequestProperty("DEV_KEY", devkey);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code >= 500) {
                return failed("SERVER_ERROR");
            }
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "[" + method + "] " + e);
            return failed("HTTP_CALL_ERROR");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String failed(String reason) {
        return "{\"status\":\"FAILED\",\"reason\":\"" + reason + "\"}";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
