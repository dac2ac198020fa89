/*
 * Downloads and flashes a list of firmware files to the paired watch one after another, recording
 * each outcome. start resets the state and, on a new thread, calls executeNext for index 0.
 * executeNext downloads the file with Watch02DownloadFw and passes the bytes to Watch02FwUpdate
 * for the address read from UserConfigs. Its update callback then calls executeNext for the next
 * index. The chain stops when the list runs out, when a download fails, or when cancel has been
 * called. Dialog text is posted to the UI thread only while Watch02BleAPI reports the activity
 * running.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class Watch02BatchFwUpdate
{
    /**
     * One shared instance whose fields hold a single batch, so a new start clears the result list
     * and the cancel flag of any batch in progress.
     */
    static private Watch02BatchFwUpdate singleton = new Watch02BatchFwUpdate();
    static public Watch02BatchFwUpdate getInstance(){ return singleton;}
    private Activity        mActivity = null;

    private CustomProgressDialog    mDialog = null;
    /**
     * Written by cancel and read at the start of each step from worker threads, hence volatile.
     */
    private volatile boolean        flag_SyncCancel = false;
    /**
     * One entry per file that finished, in list order; a failed download adds a false entry and
     * ends the batch.
     */
    private ArrayList<ResultInfo>   mResultList = new ArrayList<>();

    public Watch02BatchFwUpdate()
    {
    }
    public ArrayList<ResultInfo> getResult() { return  mResultList;}
    /**
     * Stops the running download and update as well as flagging the batch, so the next executeNext
     * returns without calling the listener.
     */
    public void cancel()
    {
        Watch02DownloadFw.getInstance().cancel();
        Watch02FwUpdate.getInstance().cancel();
        flag_SyncCancel =true;
    }
    public interface Watch02BatchFwUpdateListener {
        void onDone(boolean isComplete);
    }
    public class   ResultInfo
    {
        public String file = null;
        public boolean success = false;
        public ResultInfo(String fileName, boolean isSuccess)
        {
            file = fileName;
            success=isSuccess;
        }
    }
    /**
     * list is read by index from worker threads for the whole batch, so the caller should not
     * change it until onDone is called.
     */
    public void start(Activity activity, final CustomProgressDialog dialog, ArrayList<String> list, final Watch02BatchFwUpdateListener onlistener)
    {
        this.mActivity = activity;
        this.mDialog = dialog;
        flag_SyncCancel = false;
        mResultList.clear();

        UserConfigs uc = UserConfigs.getInstance();
        // The address is read once, so every file in the batch goes to the watch that was paired
        // when start was called.
        final String btAddress = uc.getPairedWatchMacAddress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first step runs on this thread; later steps run on the thread that
                // calls the update's onDone.
                executeNext(btAddress, list, 0, onlistener);
            }
        }).
        start();
    }
    private void    executeNext(final String btAddress,final ArrayList<String> list,final int index,final Watch02BatchFwUpdateListener onlistener)
    {
        // A cancelled batch returns without dismissing the dialog or calling onDone.
        if(flag_SyncCancel)
        {
            Log.v("TTTTT","Watch02BatchFwUpdate is cancel");
            return;
        }
        // index equal to size means every file has been handled, so an empty list reports
        // onDone(true) at once. onDone(true) is also reported when some updates failed; those
        // outcomes appear only in the result list.
        if(list.size()<=index)
        {
            Log.v("TTTTT","Watch02BatchFwUpdate all complete");
            dissmissDialogMsg(mDialog);
            if(onlistener!=null)
                onlistener.onDone(true);
        }
        else
        {
            final String fileName = list.get(index);
            Watch02DownloadFw.getInstance().start(mActivity,fileName,new Watch02DownloadFw.Watch02DownloadFwistener() {
                @Override
                public void onProgress(int Percent, int downloadSize, int totalSize) {
                    try {
                        // Builds text of the form "<download text> file... (42%)".
                        String strMsg = String.format("%s %s... (%d%%)", mActivity.getString(R.string.download), fileName, Percent);
                        Watch02DownloadFw.getInstance().setDialogMsg(mDialog, strMsg);
                    } catch (Exception ex) {
                        LogHelper.e("02BatchFwUpdate", "[onProgress] ex: " + ex.toString());
                    }
                }

                @Override
                public void onDone(boolean isSuccess, byte[] stream) {
                    if (isSuccess) {
                        try {
                            String strMsg = String.format("%s %s...", mActivity.getString(R.string.prepare), fileName);
                            Watch02DownloadFw.getInstance().setDialogMsg(mDialog, strMsg);
                        } catch (Exception ex)
                        {
                        LogHelper.e("02BatchFwUpdate", "[onDone] ex: " + ex.toString());
                            }
                        // Flashing starts only after the whole file is held in memory.
                        Watch02FwUpdate.getInstance().start(mActivity, fileName, btAddress, stream, new Watch02FwUpdate.Watch02FwUpdateListener()
                        {
                            int mProgress = -1;
                            @Override
                            public void onDone(boolean success, String fileName) {
                                Log.v("TTTTT","FwUpdate = "+success+" "+fileName);
                                mResultList.add(new ResultInfo(fileName,success));
                                // Moves on to the next file whether or not this update succeeded.
                                executeNext(btAddress, list, index + 1, onlistener);
                                if (Watch02BleAPI.getInstance().isRunning(mActivity) == false) {
                                }

                            }
                            @Override
                            public void onProgress(int pts, int index, int total, String fileName) {
                                if (Watch02BleAPI.getInstance().isRunning(mActivity)) {
                                    mProgress = pts;
                                    // index and total are multiplied by 128, so index 10 of 50 at
                                    // 20% shows as "name:1280/6400 (20%)".
                                    setDialogMsg(mDialog, fileName+":"+index*128+"/"+total*128+" ("+pts+"%)");
                                }
                            }

                            @Override
                            public void onWatchReset() {
                                if (Watch02BleAPI.getInstance().isRunning(mActivity)) {
                                    try {
                                        setDialogMsg(mDialog, mActivity.getString(R.string.hint_note_new_firmware_wait));
                                    } catch (Exception ex)
                                    {
                                        LogHelper.e("02BatchFwUpdate", "[onWatchReset] ex: " + ex.toString());
                                    }
                                }
                            }

                        });

                    } else {
                        // A failed download dismisses the dialog, records the file as failed and
                        // ends the batch with onDone(false); the remaining files are not
                        // attempted.
                        Watch02DownloadFw.getInstance().dissmissDialogMsg(mDialog);
                        mResultList.add(new ResultInfo(fileName, false));
                        if (onlistener != null)
                            onlistener.onDone(false);
                    }
                }
            });
        }
    }
    public void setDialogMsg(final CustomProgressDialog dialog, final String msg)
    {
        // Nothing is posted when Watch02BleAPI reports the activity not running.
        if(Watch02BleAPI.getInstance().isRunning(mActivity)==false)
            return;
        try {
            // Posted to the UI thread because callers run on worker threads; any exception is
            // swallowed so the batch keeps going.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(msg);
                }
            });
        }
        catch (Exception ex)
        {
        }
    }
    public void dissmissDialogMsg(final CustomProgressDialog dialog)
    {
        // Uses the same running check and UI-thread posting as setDialogMsg, but closes the
        // dialog.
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
        catch (Exception ex)
        {
        }
    }
    /**
     * Reads Ver, File and CRC in that order. If a key is missing, the error is logged and every
     * field not yet read stays an empty string. For example, a missing CRC keeps Ver and File, but
     * a missing Ver leaves all three empty.
     */
    public static  class FwInfo
    {
        public final String Type,Version,FileName,CRC;
        public FwInfo(@NonNull String type, @NonNull JSONObject jobj)
        {
            String ver = "", name = "", crc = "";
            Type = type;
            try
            {
                ver = jobj.getString("Ver");
                name = jobj.getString("File");
                crc = jobj.getString("CRC");
            }
            catch (Exception ex)
            {
                LogHelper.e("FwUpdate.FwInfo", "[FwInfo] ex: " + ex.toString());
            }
            Version = ver;
            FileName = name;
            CRC = crc;
        }
    }
}
