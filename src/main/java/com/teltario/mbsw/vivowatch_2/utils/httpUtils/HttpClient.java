/*
 * Wraps HttpURLConnection for form, JSON, raw-text, multipart and file uploads and for text or
 * binary downloads. Each call returns an android Bundle with the status code under
 * "http_response_state", text under "response" and bytes under "data". The blocking methods open a
 * connection through getHttpConnection or getBindingHttpConnection, apply caller headers, write an
 * optional body, and read the reply only for a fixed set of status codes. Exceptions inside the
 * request become a FAIL JSON under "response" instead of being thrown. Each async_ method wraps a
 * blocking one in a SendHttpRequestTask tagged with an action code, runs it on a lazily created
 * executor shared by this instance, and hands the Bundle to the callbacks on the main thread.
 */
package com.teltario.mbsw.vivowatch_2.utils.httpUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
  public static final String TAG = Tag.Companion.getHEADER() + HttpClient.class.getSimpleName();
  /**
   * Gates logging of URLs, headers, parameters and bodies; with it off, only the unconditional
   * code, marker and response lines reach the log.
   */
  private static boolean sDebug = false;

  /**
   * Connect and read timeouts in milliseconds: getHttpConnection uses 60 s for both, while
   * getBindingHttpConnection uses BIND_CONN_TIMEOUT (240 s) for both.
   */
  private final int READ_TIMEOUT = 60000;
  private final int CONN_TIMEOUT = 60000;
  private final int BIND_CONN_TIMEOUT = 240000;

  /**
   * Action codes that select a branch of SendHttpRequestTask.doInBackground. Being final ints with
   * constant values makes them compile-time constants, which is what lets them serve as case
   * labels; they must stay distinct.
   */
  private final int ACTION_QUERY_GET = 101;
  private final int ACTION_QUERY_BIN_GET = 102;
  private final int ACTION_SEND_POST = 103;
  private final int ACTION_SEND_BIN_POST = 104;
  private final int ACTION_SEND_FILE_POST = 105;
  private final int ACTION_QUERY_BIN_POST = 106;
  private final int ACTION_QUERY_BIN_CHUNK_POST = 107;
  private final int ACTION_SEND__BINDING_POST = 108;
  private final int ACTION_SEND_RAW_POST = 109;
  /**
   * Shared by every async_ call on this instance and created on first use. A
   * ScheduledThreadPoolExecutor runs with its core size, five threads here, so at most five
   * requests run at once and later ones wait in its queue.
   */
  private ScheduledThreadPoolExecutor mExecutor = null;

  /**
   * Receives the final Bundle in onPostExecute; for the chunked binary POST it is also called from
   * the worker thread once per chunk read.
   */
  public interface ServerResponseCallback {
    void onResponse(final Bundle response);
    void onProgressUpdate(Integer... progress);
  }

  public interface AccountCallback {
    void onResponse(String response);
  }

  /**
   * Called after ServerResponseCallback with the same Bundle object when both are given.
   */
  public interface AResponseCallback {
    void onResponse(final Bundle response);
    void onProgressUpdate(Integer... progress);
  }

  /**
   * Appends form-encoded params to the url as a query string, so a url ending in /x with {id:"7"}
   * becomes /x?id=7, then defers to the header-only overload.
   */
  protected void async_query_GET(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                 ServerResponseCallback callback, AResponseCallback arCallback) {

    if (params != null && !params.isEmpty()) {
      String url_param = getParamString(params);
      url = url + "?" + url_param;
    }
    async_query_GET(url, headers, callback,arCallback);
  }

  /**
   * The (HashMap) cast picks the map constructor of SendHttpRequestTask, since a bare null would
   * also match the String and JSONObject overloads. The query string is already part of url, so no
   * params are passed on.
   */
  protected void async_query_GET(String url, HashMap<String, String> headers,
                                 ServerResponseCallback callback, AResponseCallback arCallback) {
    // Every async_ method repeats this check, so whichever runs first creates the executor.
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_QUERY_GET, url, (HashMap)null, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Same query-string step as async_query_GET, leading to ACTION_QUERY_BIN_GET, whose 200 reply
   * arrives as bytes under "data".
   */
  protected void async_queryBinary_GET(String url, HashMap<String, String> params,
                                       HashMap<String, String> headers, ServerResponseCallback callback,
                                       AResponseCallback arCallback) {

    if (params != null && !params.isEmpty()) {
      String url_param = getParamString(params);
      url = url + "?" + url_param;
    }
    async_queryBinary_GET(url, headers, callback, arCallback);
  }

  protected void async_queryBinary_GET(String url, HashMap<String, String> headers,
                                       ServerResponseCallback callback, AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_QUERY_BIN_GET, url, (HashMap)null, null, null, headers, callback, arCallback)
            .executeOnExecutor(mExecutor, url);
  }


  /**
   * The String constructor stores body in mBody, and sendRaw_POST writes it unchanged with
   * ordinary 60 s timeouts.
   */
  protected void async_sendRaw_POST(String url, String body, HashMap<String, String> headers,
                                ServerResponseCallback callback, AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    Log.d(TAG, "async_sendRaw_POST");
    new SendHttpRequestTask(ACTION_SEND_RAW_POST, url, body, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Blocking GET. For 200, 403, 404, 504 and 408 it reads the body as text with line breaks
   * removed, so lines "a" and "b" give "ab". For any other code only the code is returned. Error
   * codes are read through getErrorBody because getInputStream throws for them.
   */
  protected Bundle query_GET(String url, HashMap<String, String> params, HashMap<String, String> headers) {

    if (params != null && !params.isEmpty()) {
      String url_param = getParamString(params);
      url = url + "?" + url_param;
    }

    int code = 0;
    String responseString = null;
    Bundle result = null;
    HttpURLConnection conn = null;
    try {

      conn = getHttpConnection(url, "GET");

      // With a null connection and headers given, this loop throws and the catch returns a FAIL
      // bundle; with no headers, the null check below leaves code at 0.
      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          if (sDebug)
            Log.d(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
          conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
      }

      if (conn != null) {
        // getResponseCode sends the request and blocks until the reply arrives or a timeout
        // expires.
        code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK
          || code == HttpURLConnection.HTTP_FORBIDDEN
          || code == HttpURLConnection.HTTP_NOT_FOUND
          || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
          ||code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {

          BufferedReader reader = new BufferedReader(new InputStreamReader(
                  code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : getErrorBody(conn)));
          responseString = "";
          String line;

          while ((line = reader.readLine()) != null) {
            responseString += line;
          }
        }
      }
    } catch (Exception e) {
      // The failure bundle has no status code, only a JSON string with the exception text, its
      // double quotes escaped so the string still parses as JSON.
      Log.e(TAG, e.toString(), e);
      result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      // Runs on both the success and failure paths, so the connection is released even when the
      // catch returns early.
      if (conn != null)
        conn.disconnect();
    }

    Log.d(TAG, "query_GET code: " + code);
    result = new Bundle();
    // On this path the code is always present, even when it is 0; "response" is added only for a
    // non-empty body.
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "query_GET response: " + responseString);
      result.putString("response", responseString);
    }

    return result;
  }

  protected Bundle query_GET(String url, HashMap<String, String> params) {
    return query_GET(url, params, null);
  }

  protected Bundle query_GET(String url) {
    return query_GET(url, null, null);
  }

  /**
   * Binary GET: a 200 body is copied raw into "data", while 403 and 404 bodies are read as text
   * into "response". Other codes, including the 504 and 408 that query_GET accepts, give only the
   * code.
   */
  protected Bundle queryBinary_GET(String url, HashMap<String, String> params, HashMap<String, String> headers) {

    if (params != null && !params.isEmpty()) {
      String url_param = getParamString(params);
      url = url + "?" + url_param;
    }

    int code = 0;
    String responseString = null;
    byte[] receivedData = null;
    Bundle result = null;
    HttpURLConnection conn = null;
    try {
      conn = getHttpConnection(url, "GET");

      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          if (sDebug)
            Log.d(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
          conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
      }

      if (conn != null) {
        code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
          DataInputStream dataStream = new DataInputStream(conn.getInputStream());
          byte[] buffer = new byte[4096];
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          int len;
          // read returns -1 only at end of stream. Writing just len bytes keeps a short final read
          // intact, so a 5000-byte body arrives as 4096 then 904 bytes.
          while ((len = dataStream.read(buffer)) != -1) {
            output.write(buffer, 0, len);
          }
          receivedData = output.toByteArray();
        } else if (code == HttpURLConnection.HTTP_FORBIDDEN
          || code == HttpURLConnection.HTTP_NOT_FOUND) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(getErrorBody(conn)));
          responseString = "";
          String line;
          while ((line = reader.readLine()) != null) {
            responseString += line;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      if (conn != null)
        conn.disconnect();
    }

    Log.d(TAG, "getBinary_GET code: " + code);
    result = new Bundle();
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "getBinary_GET response: " + responseString);
      result.putString("response", responseString);
    }
    if (receivedData != null && receivedData.length > 0) {
      if (result == null)
        result = new Bundle();
      result.putByteArray("data", receivedData);
    }
    return result;
  }

  protected Bundle queryBinary_GET(String url, HashMap<String, String> params) {
    return queryBinary_GET(url, params, null);
  }

  protected Bundle queryBinary_GET(String url) {
    return queryBinary_GET(url, null, null);
  }

  /**
   * Form-encoded POST whose 200 reply is returned whole as bytes through the callback-less
   * queryBinary_POST.
   */
  protected void async_queryBinary_POST(String url, HashMap<String, String> params,
                                        HashMap<String, String> headers, ServerResponseCallback callback,
                                        AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_QUERY_BIN_POST, url, params, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Routes to the callback overload of queryBinary_POST, which hands each read to callback from
   * the worker thread before the final onPostExecute call. The callback is invoked per chunk, so
   * pass a non-null one.
   */
  protected void async_queryBinary_Chunk_POST(String url, HashMap<String, String> params,
                                              HashMap<String, String> headers, ServerResponseCallback callback,
                                              AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_QUERY_BIN_CHUNK_POST, url, params, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * The JSON overload reaches send_POST, which posts params.toString() as the body; the map
   * overload below posts a form-encoded body. No Content-Type is set on this path, so callers pass
   * one in headers if the server needs it.
   */
  protected void async_send_POST(String url, JSONObject params, HashMap<String, String> headers,
                                 ServerResponseCallback callback, AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    Log.d(TAG, "async_send_POST");
    new SendHttpRequestTask(ACTION_SEND_POST, url, params, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  protected void async_send_POST(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                 ServerResponseCallback callback, AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    Log.d(TAG, "async_send_POST");
    new SendHttpRequestTask(ACTION_SEND_POST, url, params, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Same form body as async_send_POST, but sent through getBindingHttpConnection with 240 s
   * connect and read timeouts.
   */
  protected void async_send_binding_POST(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                 ServerResponseCallback callback, AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    Log.d(TAG, "async_send_binding_POST");
    new SendHttpRequestTask(ACTION_SEND__BINDING_POST, url, params, null, null, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Multipart upload of params plus one part holding data, built by sendBinary_POST.
   */
  protected void async_sendBinary_POST(String url, HashMap<String, String> params, byte[] data,
                                       HashMap<String, String> headers, ServerResponseCallback callback,
                                       AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_SEND_BIN_POST, url, params, data, null, headers, callback, arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * f is read only by sendFile_POST: the first file goes out as Fn and the second, if present, as
   * Thumbnail.
   */
  protected void async_sendFile_POST(String url, HashMap<String, String> params, List<File> f,
                                     HashMap<String, String> headers, ServerResponseCallback callback,
                                     AResponseCallback arCallback) {
    if(mExecutor==null){
      mExecutor = new ScheduledThreadPoolExecutor(5, new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    new SendHttpRequestTask(ACTION_SEND_FILE_POST, url, params, null, f, headers, callback,arCallback)
            .executeOnExecutor(mExecutor, url);
  }

  /**
   * Blocking form POST that returns a 200 body as bytes. The params go in the body, not the url,
   * and only when non-empty; otherwise no body is written.
   */
  protected Bundle queryBinary_POST(String url, HashMap<String, String> params,
                                    HashMap<String, String> headers) {
    int code = 0;
    String responseString = "";
    byte[] receivedData = null;
    Bundle result = null;
    HttpURLConnection conn = null;
    try {
      String url_param = "";
      if (params != null && !params.isEmpty()) {
        url_param = getParamString(params);
      }
      conn = getHttpConnection(url, "POST");

      if (conn != null) {

        if (headers != null) {
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (sDebug)
              Log.d(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }

        // getOutputStream works here because getHttpConnection set doOutput for POST. The stream
        // is closed before getResponseCode so the body is complete when the request goes out.
        if (url_param != null && !url_param.isEmpty()) {
          OutputStream os = conn.getOutputStream();
          BufferedWriter writer = new BufferedWriter(
                  new OutputStreamWriter(os, "UTF-8"));
          writer.write(url_param);
          writer.flush();
          writer.close();
          os.close();
        }

        code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) { // success
          // Only the first read is inspected for a JSON status. A FILE_NOT_FOUND status copies
          // that JSON into "response", while its bytes still go into "data" as well.
          boolean checkResponse = false;
          DataInputStream dataStream = new DataInputStream(conn.getInputStream());
          byte[] buffer = new byte[4096];
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          int len;
          while ((len = dataStream.read(buffer)) != -1) {
            if (checkResponse == false) {
              JSONObject resp = null;
              try {
                String strResp = new String(buffer);
                // Cuts the decoded text at the last closing brace so trailing bytes don't break
                // parsing. Text with no '}' gives lastIndexOf -1 and substring(0, 0) = "", the
                // JSONObject constructor throws, and the catch treats the read as data.
                strResp = strResp.substring(0, strResp.lastIndexOf("}") + 1);
                resp = new JSONObject(strResp);
                if (resp != null && resp.has("status")) {
                  if (resp.get("status").equals("FILE_NOT_FOUND"))
                    responseString = strResp;
                }

              } catch (JSONException e) {
                // first chunk is binary data, not a JSON status
              }

              // Set after the first read whether or not it parsed, so later reads are copied
              // without inspection.
              checkResponse = true;
            }
            output.write(buffer, 0, len);
          }
          receivedData = output.toByteArray();
        } else if (code == HttpURLConnection.HTTP_FORBIDDEN
          || code == HttpURLConnection.HTTP_NOT_FOUND) {
          // 403 and 404 bodies are appended to the empty string responseString starts with.
          BufferedReader reader = new BufferedReader(new InputStreamReader(getErrorBody(conn)));
          String line;
          while ((line = reader.readLine()) != null) {
            responseString += line;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      if (conn != null)
        conn.disconnect();
    }

    Log.d(TAG, "queryBinary_POST code: " + code);
    result = new Bundle();
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "queryBinary_POST response: " + responseString);
      result.putString("response", responseString);
    }
    if (receivedData != null && receivedData.length > 0) {
      if (result == null)
        result = new Bundle();
      result.putByteArray("data", receivedData);
    }
    return result;
  }

  /**
   * Chunked variant: each read of up to 40 KB (1024 * 40 = 40960 bytes) is handed to
   * callback.onResponse at once, on the calling thread, instead of being gathered. If each read
   * fills the buffer, a 100000-byte body gives callbacks with 40960, 40960 and 18080 bytes. The
   * returned Bundle holds the code and the final response, plus the last chunk's "data" if any
   * chunk was delivered.
   */
  protected Bundle queryBinary_POST(String url, HashMap<String, String> params,
                                    HashMap<String, String> headers, ServerResponseCallback callback) {

    int code = 0;
    Bundle result = null;
    HttpURLConnection conn = null;
    String responseString = "";
    byte[] receivedData = null;

    // The check sits outside the try, so a NumberFormatException leaves this method instead of
    // becoming a FAIL bundle; the parsed value itself isn't kept.
    if (params != null && params.get("FileSize") != null) {
      // a malformed FileSize fails before the request is made
      Long.valueOf(params.get("FileSize")).longValue();
    }

    try {
      String url_param = "";

      if (params != null && !params.isEmpty()) {
        url_param = getParamString(params);
        if (sDebug) Log.d(TAG, "queryBinary_POST : " + url_param);
      }
      conn = getHttpConnection(url, "POST");
      if (conn != null) {

        if (headers != null) {
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }

        if (url_param != null && !url_param.isEmpty()) {
          OutputStream os = conn.getOutputStream();
          BufferedWriter writer = new BufferedWriter(
                  new OutputStreamWriter(os, "UTF-8"));
          writer.write(url_param);
          writer.flush();
          writer.close();
          os.close();
        }
        code = conn.getResponseCode();

        // 206 Partial Content is accepted here alongside 200, unlike the callback-less overload.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) { // success
          boolean checkResponse = false;
          DataInputStream dataStream = new DataInputStream(conn.getInputStream());
          byte[] buffer = new byte[1024 * 40];
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          int len;

          while ((len = dataStream.read(buffer)) != -1) {

            if (checkResponse == false) {
              try {
                String strResp = new String(buffer);
                strResp = strResp.substring(0, strResp.lastIndexOf("}") + 1);
                JSONObject resp = new JSONObject(strResp);
                if (resp != null && resp.has("status")) {
                  // Either status on the first read ends the stream. That read isn't delivered,
                  // and its JSON becomes the final "response" with no "data".
                  if (resp.get("status").equals("FILE_NOT_FOUND")
                          || resp.get("status").equals("FILEUUID_USERUUID_REQUIRED")) {

                    responseString = strResp;

                    checkResponse = true;
                    break;
                  }
                }
              } catch (JSONException e) {
                // first chunk is binary data, not a JSON status
              }
              checkResponse = true;

            }
            output.write(buffer, 0, len);
            // toByteArray copies what arrived since the last reset, which is exactly this read's
            // len bytes.
            receivedData = output.toByteArray();
            {
              // each chunk is delivered to the callback as it arrives
              if (result == null)
                result = new Bundle();
              result.putInt("http_response_state", code);
              if (responseString != null && !responseString.isEmpty()) {
                result.putString("response", responseString);
              }
              result.putByteArray("data", receivedData);
              callback.onResponse(result);
              // reset empties the buffer so the next chunk holds only new bytes. The first chunk
              // carries no "response"; every later one carries {"status":"OK"}.
              output.reset();
              responseString = "{\"status\":\"OK\"}";
            }
          }

        } else if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_NOT_FOUND) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(getErrorBody(conn)));
          String line;
          while ((line = reader.readLine()) != null) {
            responseString += line;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      // Chunks already delivered stay in result, so a failure mid-stream returns the code and the
      // last chunk's "data" alongside the FAIL text.
      if (result == null)
        result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    Log.d(TAG, "queryBinary_POST code: " + code);
    if (result == null)
      result = new Bundle();
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "queryBinary_POST response: " + responseString);
      result.putString("response", responseString);
    }
    return result;
  }

  /**
   * Posts the JSON text through sendRaw_POST. A null params throws here, before any request is
   * made.
   */
  protected Bundle send_POST(String url, JSONObject params, HashMap<String, String> headers, boolean bind) {
    return sendRaw_POST(url, params.toString(), headers, bind);
  }

  /**
   * Form-encodes params into the body; a null or empty map posts with no body written.
   */
  protected Bundle send_POST(String url, HashMap<String, String> params, HashMap<String, String> headers, boolean bind) {
    String url_param = "";
    if (params != null && !params.isEmpty()) {
      url_param = getParamString(params);
    }
    return sendRaw_POST(url, url_param, headers, bind);
  }

  /**
   * Blocking POST of a text body encoded as UTF-8, where bind selects the 240 s binding
   * connection. For 200, 403 and 404 the whole reply is buffered once and then used twice: its
   * joined lines become "response", and on 200 the untouched bytes also go under "data".
   */
  protected Bundle sendRaw_POST(String url, String data, HashMap<String, String> headers, boolean bind) {
    int code = 0;
    String responseString = null;
    byte[] receivedData = null;
    Bundle result = null;
    HttpURLConnection conn = null;

    try {
      if (sDebug) Log.e(TAG, "sendRaw_POST: " + data);
      if(bind) {
        conn = getBindingHttpConnection(url, "POST");
      } else {
        conn = getHttpConnection(url, "POST");
      }
      if (conn != null) {
        if (headers != null) {
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (sDebug)
              Log.d(TAG, "send_POST Key: " + entry.getKey() + " ; value : " + entry.getValue());
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }

        if (data != null && !data.isEmpty()) {
          OutputStream os = conn.getOutputStream();
          BufferedWriter writer = new BufferedWriter(
                  new OutputStreamWriter(os, "UTF-8"));
          writer.write(data);
          writer.flush();
          writer.close();
          os.close();
        }

        code = conn.getResponseCode();

        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_FORBIDDEN ||
          code == HttpURLConnection.HTTP_NOT_FOUND) {
          DataInputStream dataStream = new DataInputStream(
                  code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : getErrorBody(conn));
          byte[] buffer = new byte[4096];
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          int len;
          // Buffering first lets the same bytes be read as text and kept as raw data without a
          // second network read.
          while ((len = dataStream.read(buffer)) != -1) {
            output.write(buffer, 0, len);
          }
          BufferedReader reader = new BufferedReader(new InputStreamReader(
                  new ByteArrayInputStream(output.toByteArray())));
          responseString = "";
          String line;
          while ((line = reader.readLine()) != null) {
            responseString += line;
          }

          if (code == HttpURLConnection.HTTP_OK) {
            receivedData = output.toByteArray();
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      if (conn != null)
        conn.disconnect();
    }

    Log.d(TAG, "send_POST code: " + code);
    result = new Bundle();
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "send_POST response: " + responseString);
      result.putString("response", responseString);
    }
    if (receivedData != null && receivedData.length > 0) {
      result.putByteArray("data", receivedData);
    }
    return result;
  }

  protected Bundle sendBinary_POST(String url, HashMap<String, String> param, byte[] data) {
    return sendBinary_POST(url, param, null, data);
  }

  /**
   * Builds a multipart/form-data body by hand. For param {id:"7"} and three bytes of data it
   * writes: --******, a Content-Disposition line naming id, a blank line and 7; then --******, a
   * data part header with filename "data", a blank line and the three bytes; and finally
   * --******--. Every line ends with CRLF.
   */
  protected Bundle sendBinary_POST(String url, HashMap<String, String> param,
                                   HashMap<String, String> headers, byte[] data) {
    int code = 0;
    String responseString = null;
    Bundle result = null;
    HttpURLConnection conn = null;
    final String newline = "\r\n";
    final String BOUNDARY = "******";

    try {
      conn = getHttpConnection(url, "POST");
      if (conn != null) {
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

        // Caller headers are applied after the two above, so a header with the same name replaces
        // them, including Content-Type and its boundary.
        if (headers != null) {
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (sDebug)
              Log.d(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }

        // Opening the output stream sends the request headers, so every header must be set before
        // this line.
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());
        if (param != null && !param.isEmpty()) {
          for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (sDebug) Log.d(TAG, key + " = " + value);

            // writeBytes keeps only the low byte of each char, so keys and values go out as
            // single-byte text.
            request.writeBytes("--" + BOUNDARY + newline);
            request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + newline + newline);
            request.writeBytes(value + newline);
          }
        }

        if (data != null && data.length > 0) {
          request.writeBytes("--" + BOUNDARY + newline);
          request.writeBytes("Content-Disposition: form-data; name=\"data\";" + "filename=\"data\"" + newline + newline);
          request.write(data);
          request.writeBytes(newline);
        }

        // The closing delimiter adds two dashes after the boundary. It is written even with no
        // params and no data, giving a body of just that line.
        request.writeBytes("--" + BOUNDARY + "--" + newline);
        request.flush();
        request.close();

        // The reply is read as text only; no "data" entry is produced, even for 200.
        code = conn.getResponseCode();

        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_FORBIDDEN
          || code == HttpURLConnection.HTTP_NOT_FOUND) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(
                  code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : getErrorBody(conn)));
          responseString = "";
          String line;
          while ((line = reader.readLine()) != null) {
            responseString += line;
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      result = new Bundle();
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + e.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    } finally {
      if (conn != null)
        conn.disconnect();
    }

    Log.d(TAG, "sendBinary_POST code: " + code);
    result = new Bundle();
    result.putInt("http_response_state", code);
    if (responseString != null && !responseString.isEmpty()) {
      if (sDebug) Log.d(TAG, "sendBinary_POST response: " + responseString);
      result.putString("response", responseString);
    }
    return result;
  }

  /**
   * Leaves the wire format to MultipartUtility, whose finish result supplies the reply lines and
   * whose status field supplies the code. With two or more files, the first goes as Fn and the
   * second as Thumbnail, and the rest are ignored; one file goes as Fn. A null or empty list
   * throws inside the try and yields a FAIL bundle with code 0.
   */
  protected Bundle sendFile_POST(String url, HashMap<String, String> param,
                                 HashMap<String, String> headers, List<File> flist) {
    int code = 0;
    List<String> response = null;
    Bundle result = null;

    try {
      String charset = "UTF-8";
      MultipartUtility multipart = new MultipartUtility(url, charset);
      multipart.addHeaderField("User-Agent", "CodeJava");
      multipart.addHeaderField("Authorization", "Header-Value");

      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          if (sDebug)
            Log.d(TAG, "upload homecam header entry.getKey() : " + entry.getKey() + "   value: " + entry.getValue());
          multipart.addHeaderField(entry.getKey(), entry.getValue());
        }
      }

      if (param != null) {
        for (Map.Entry<String, String> entry : param.entrySet()) {
          if (sDebug) Log.e(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
          // Keys are URL-encoded but values are passed unencoded; a null value is sent as empty.
          multipart.addFormField(URLEncoder.encode(entry.getKey(), "UTF-8"),
                  (entry.getValue() == null) ? URLEncoder.encode("", "UTF-8") : entry.getValue());

        }
      }

      if (flist.size() > 1) {
        multipart.addFilePart("Fn", flist.get(0));
        multipart.addFilePart("Thumbnail", flist.get(1));
      } else {
        multipart.addFilePart("Fn", flist.get(0));
      }
      response = multipart.finish();
      // code is taken from multipart.status only after finish has returned.
      code = multipart.status;

      System.out.println("SERVER REPLIED:");
      for (String line : response) {
        System.out.println(line);
        if (sDebug) Log.d(TAG, "line: " + line);
      }

    } catch (Exception ex) {
      System.err.println(ex);
      Log.d(TAG, "ex: " + ex.toString());
      result = new Bundle();
      // Unlike the other methods, this failure bundle also carries http_response_state, which
      // stays 0 unless the failure comes after finish returns.
      result.putInt("http_response_state", code);
      result.putString("response",
              "{\"status\":\"FAIL\", \"exception\":\"" + ex.toString().replace("\"", "\\" + "\"") + "\"" + "}");
      return result;
    }

    result = new Bundle();
    result.putInt("http_response_state", code);
    if (response != null && !response.isEmpty()) {
      if (sDebug) Log.d(TAG, "sendFile_POST response: " + response);
      // Only the first reply line is kept in "response".
      result.putString("response", response.get(0).toString());
    }
    return result;
  }

  /**
   * getErrorStream returns null when the server sent no error body. An empty stream in its place
   * gives readers end of input at once, so the body is empty and "response" is left out.
   */
  private InputStream getErrorBody(HttpURLConnection conn) {
    InputStream es = conn.getErrorStream();
    return (es != null) ? es : new ByteArrayInputStream(new byte[0]);
  }

  /**
   * Opens a connection object but doesn't connect yet, and sets 60 s connect and read timeouts.
   * Any exception, such as one from a malformed url, is logged and turned into null, which callers
   * check with conn != null.
   */
  private HttpURLConnection getHttpConnection(String url, String method) {

    HttpURLConnection con = null;

    try {
      if (sDebug) Log.d(TAG, method + "  " + url);
      URL conUrl = new URL(url);
      con = (HttpURLConnection) conUrl.openConnection();
      con.setConnectTimeout(CONN_TIMEOUT);
      con.setReadTimeout(READ_TIMEOUT);
      con.setRequestMethod(method);
      // POST needs doOutput set before getOutputStream is called; GET keeps the defaults.
      if (method.equals("POST")) {
        con.setDoInput(true);
        con.setDoOutput(true);
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      con = null;
    }
    return con;
  }

  /**
   * Same as getHttpConnection except that both timeouts are 240 s; sendRaw_POST uses it when bind
   * is true.
   */
  private HttpURLConnection getBindingHttpConnection(String url, String method) {

    HttpURLConnection con = null;

    try {
      if (sDebug) Log.d(TAG, method + "  " + url);
      URL conUrl = new URL(url);
      con = (HttpURLConnection) conUrl.openConnection();
      con.setConnectTimeout(BIND_CONN_TIMEOUT);
      con.setReadTimeout(BIND_CONN_TIMEOUT);
      con.setRequestMethod(method);
      if (method.equals("POST")) {
        con.setDoInput(true);
        con.setDoOutput(true);
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      con = null;
    }
    return con;
  }

  /**
   * Joins params as key=value pairs with &, each side URL-encoded in UTF-8: {a:"1 2", b:null}
   * gives a=1+2&b=, with pair order following HashMap iteration. It returns null only if UTF-8
   * were unsupported, and Java requires every platform to support it.
   */
  private String getParamString(HashMap<String, String> params) {
    String url_param = null;

    try {
      StringBuilder result = new StringBuilder();
      boolean first = true;
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // Entries named passwd or Password, in any case, are kept out of the debug log but are
        // still encoded and sent.
        if (!entry.getKey().equalsIgnoreCase("passwd") && !entry.getKey().equalsIgnoreCase("Password")) {
          if (sDebug)
            Log.e(TAG, "Key : Value = " + entry.getKey() + ":" + entry.getValue());
        }
        if (first)
          first = false;
        else
          result.append("&");
        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
        result.append("=");
        if (entry.getValue() == null) {
          result.append(URLEncoder.encode("", "UTF-8"));
        } else {
          result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
      }
      url_param = result.toString();
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, e.getMessage());
      e.printStackTrace();
    }
    return url_param;
  }

  /**
   * AsyncTask for querying and post data to server
   */

  private class SendHttpRequestTask extends AsyncTask<String, Integer, Bundle> {

    /**
     * mAction picks the doInBackground branch. The other fields hold whatever the chosen
     * constructor received, and those it doesn't set stay null.
     */
    int mAction = 0;
    String mTargetUrl = null;
    HashMap<String, String> mParams = null;
    /**
     * Set only by the JSONObject constructor; ACTION_SEND_POST prefers it over mParams when
     * present.
     */
    JSONObject mJsonParams = null;
    HashMap<String, String> mHeaders = null;
    /**
     * Read only by ACTION_SEND_BIN_POST.
     */
    byte[] mData = null;
    ServerResponseCallback mCallback = null;
    AResponseCallback mARCallback = null;
    /**
     * Read only by ACTION_SEND_FILE_POST.
     */
    List<File> mFilelist = null;
    /**
     * Read only by ACTION_SEND_RAW_POST.
     */
    String mBody = null;
    /**
     *
     * @param action
     *            indicates which request to perform
     * @param targetUrl
     *            url of the web service
     * @param param
     *            parameter
     * @param data
     *            data content if exists
     * @param fl
     *            files to upload if exists
     * @param headers
     *            request headers
     * @param l
     *            callback interface for return result
     * @param al
     *            additional callback for return result
     */
    public SendHttpRequestTask(int action, String targetUrl, HashMap<String, String> param, byte[] data,
                               List<File> fl, HashMap<String, String> headers, ServerResponseCallback l,
                               AResponseCallback al) {

      mAction = action;
      mTargetUrl = targetUrl;
      mParams = param;
      mData = data;
      mFilelist = fl;
      mHeaders = headers;
      mCallback = l;
      mARCallback = al;
    }
    /**
     * String-body constructor: mParams and mJsonParams stay null, so only ACTION_SEND_RAW_POST
     * sends its content.
     */
    public SendHttpRequestTask(int action, String targetUrl, String body, byte[] data,
                               List<File> fl, HashMap<String, String> headers, ServerResponseCallback l,
                               AResponseCallback al) {

      mAction = action;
      mTargetUrl = targetUrl;
      mData = data;
      mFilelist = fl;
      mHeaders = headers;
      mCallback = l;
      mARCallback = al;
      mBody = body;
    }

    /**
     * JSONObject constructor: mParams stays null, so among the actions only ACTION_SEND_POST reads
     * its content.
     */
    public SendHttpRequestTask(int action, String targetUrl, JSONObject param, byte[] data,
                               List<File> fl, HashMap<String, String> headers, ServerResponseCallback l,
                               AResponseCallback al) {

      mAction = action;
      mTargetUrl = targetUrl;
      mJsonParams = param;
      mData = data;
      mFilelist = fl;
      mHeaders = headers;
      mCallback = l;
      mARCallback = al;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      // Forwards progress to mCallback on the main thread.
      mCallback.onProgressUpdate(progress);
    }

    /**
     * Runs on an executor thread and calls the blocking method that matches mAction. arg0 is not
     * read; the request comes entirely from the fields. An action with no case leaves result null.
     */
    @Override
    protected Bundle doInBackground(String... arg0) {

      Bundle result = null;
      switch (mAction) {
        case ACTION_SEND_POST: {
          if (null != mJsonParams) {
            result = send_POST(mTargetUrl, mJsonParams, mHeaders, false);
          } else {
            result = send_POST(mTargetUrl, mParams, mHeaders, false);
          }
        }
        break;
        // Only mParams is read here, so this branch sends a form-encoded body.
        case ACTION_SEND__BINDING_POST: {
              result = send_POST(mTargetUrl, mParams, mHeaders, true);
        }
        break;

        // params is null because the async overload already put the query string into mTargetUrl.
        case ACTION_QUERY_GET:
          result = query_GET(mTargetUrl,
                  null,
                  mHeaders);
          break;
        case ACTION_QUERY_BIN_GET:
          result = queryBinary_GET(mTargetUrl,
                  null,
                  mHeaders);
          break;
        case ACTION_SEND_BIN_POST:
          // mHeaders are applied after the multipart headers set in sendBinary_POST.
          result = sendBinary_POST(mTargetUrl,
                  mParams, mHeaders,
                  mData);
          break;
        case ACTION_SEND_FILE_POST:
          result = sendFile_POST(mTargetUrl,
                  mParams, mHeaders,
                  mFilelist);
          break;
        case ACTION_QUERY_BIN_POST:
          result = queryBinary_POST(mTargetUrl,
                  mParams, mHeaders);
          break;
        // mCallback gets every chunk from this thread, then the final Bundle again through
        // onPostExecute.
        case ACTION_QUERY_BIN_CHUNK_POST:
          result = queryBinary_POST(mTargetUrl,
                  mParams, mHeaders, mCallback);
          break;
        case ACTION_SEND_RAW_POST:
          result = sendRaw_POST(mTargetUrl,
                  mBody, mHeaders, false);
          break;
      }
      return result;
    }

    /**
     * Runs on the main thread with the Bundle from doInBackground. When both callbacks are set,
     * each receives that same object, mCallback first.
     */
    @Override
    protected void onPostExecute(Bundle result) {
      if (mCallback != null) {
        mCallback.onResponse(result);
        // Read only for logging; getString gives null when the key is absent.
        String strResult = result.getString("response");
        Log.d(TAG, "response : " + strResult);
      }

      if (mARCallback != null) {
        mARCallback.onResponse(result);
      }
    }
  }
}
