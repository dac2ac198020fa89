/*
 * Downloads one firmware file over HTTPS into memory on a background thread and reports progress
 * and the final bytes through a listener. start builds the URL from a fixed base plus the file
 * name, optionally adding a time-based query so cached copies are not used. The response is then
 * streamed into a byte array. cancel only sets a flag that is checked after the whole body has
 * been read, which turns the result into a failure. The dialog helpers post text or a dismissal to
 * the UI thread while Watch02BleAPI reports the activity running.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;

import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.HttpURLConnectionExt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Watch02DownloadFw
{
    static final private String TAG = "Watch02DownloadFw";
    static private Watch02DownloadFw singleton = new Watch02DownloadFw();
    static public Watch02DownloadFw getInstance(){ return singleton;}
    private Activity        mActivity = null;
    /**
     * Cleared by each start and set by cancel from other threads; volatile so the download thread
     * sees the change.
     */
    private volatile boolean flag_SyncCancel = false;

    public void cancel()
    {
        flag_SyncCancel =true;
    }

    public interface Watch02DownloadFwistener {
        void onProgress(int Percent, int downloadSize, int totalSize);
        void onDone(boolean isSuccess, byte[] stream);
    }
    public Watch02DownloadFw()
    {
    }


    public void start(Activity activity,  String fileName,Watch02DownloadFwistener listener)
    {
        // Keeps the plain URL, so a cached copy may be served.
        start( activity,   fileName,false,listener);
    }
    public void start(Activity activity,  String fileName,boolean removeCache,Watch02DownloadFwistener listener)
    {
        // Clearing the flag here means a cancel made before this start has no effect on the new
        // download.
        flag_SyncCancel = false;
        this.mActivity = activity;
        final String url;
        if(removeCache)
        {
            // The query holds the current time in ms, so each request has a distinct URL and
            // caches are bypassed.
            url = "https://downloads.vendor.example/Violet/fw/" + fileName+"?r="+System.currentTimeMillis();
        }
        else
            url = "https://downloads.vendor.example/Violet/fw/" + fileName;

        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream input = null;
                HttpURLConnection urlConnection = null;

                try {

                    urlConnection = HttpURLConnectionExt.openConnection(null, url);
                    if (urlConnection == null)
                    {
                        // Every listener call is null-checked, so a null listener just runs the
                        // download silently.
                        if (listener != null)
                        {
                            listener.onDone(false, null);
                        }
                        return;
                    }

                    urlConnection.connect();
                    // getContentLength returns -1 when the server sends no length; progress then
                    // stays at 0 while the byte counts still grow.
                    int lenghtOfFile = urlConnection.getContentLength();
                    long total = 0;
                    input = new BufferedInputStream(urlConnection.getInputStream(), 4096);
                    ByteArrayOutputStream mem = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = input.read(buffer)) != -1) {
                        total += len;
                        if (listener != null) {
                            // Percent is computed in long arithmetic, so large files do not
                            // overflow; 512000 of 2048000 bytes gives 25.
                            listener.onProgress(lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0, (int) total, lenghtOfFile);
                        }
                        mem.write(buffer, 0, len);
                    }
                    byte[] result = null;
                    result = mem.toByteArray();
                    mem.flush();
                    mem.close();
                    // Checked only after the full body is read, so a cancel during the download
                    // still fetches everything but reports onDone(false, null).
                    if(flag_SyncCancel)
                    {
                        if (listener != null)
                        {
                            listener.onDone(false, null);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onDone(true, result);
                    }
                } catch (IOException e)
                {
                    // Any IO error while connecting or reading is reported as onDone(false, null)
                    // instead of being thrown.
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onDone(false, null);
                    }

                } finally {
                    // The stream and the connection are closed after success, failure and the
                    // early returns alike.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).
        start();
    }
    public void setDialogMsg(final CustomProgressDialog dialog, final String msg)
    {
        // mActivity is the activity passed to the latest start; no UI work is posted when it is
        // reported not running.
        if(Watch02BleAPI.getInstance().isRunning(mActivity)==false)
            return;
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(msg);
                }
            });
        }
        catch (Exception ex) {}
    }
    public void dissmissDialogMsg(final CustomProgressDialog dialog)
    {
        if(Watch02BleAPI.getInstance().isRunning(mActivity)==false)
            return;
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
        catch (Exception ex) {}
    }
}
