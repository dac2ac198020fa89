/*
 * Runs a firmware update for the paired watch as a foreground task behind a progress mask. When no
 * file path was set, the background step downloads a JSON info file, reads its MCU, BLE and GPS
 * entries, and downloads each image whose cloud version differs from the device version given
 * through setDeviceVersionList (MCU and BLE must also be numerically newer). Each collected file
 * is sent by a FwUpdateTaskWork, then the watch is disconnected, the task waits, and it reconnects
 * before the next file. After the last file it reads all device versions back and saves them in
 * UserConfigs. The setters must be called before execution, and mCurrentWork lets onCancelled
 * reach the child work that is running.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Environment;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.ReconnectWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.DisconnectDeviceTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.FwUpdateTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetDeviceAllVersionTaskWork;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The Object returned by doInBackground is always a Boolean: true when every step passed or there
 * was nothing to send, false on the first failing step.
 */
public class FwUpdateSample extends BasicForegroundTaskWork
{
    private static final String TAG = "FwUpdateSample";

    /**
     * Taken from GlobalData once, at construction; the same manager is handed to every child work
     * and is queried for its connection state after each reconnect.
     */
    private final BasicBluetoothLeManager mBleManager;
    private final String mAuthKey;

    /**
     * Written on the worker thread before each child runs and read by onCancelled on the main
     * thread, hence volatile.
     */
    private volatile TaskWork mCurrentWork = null;
    /**
     * Files to send, in order. While null, doInBackground builds it from the downloaded info file;
     * a list set by setFilePath skips every download.
     */
    private volatile List<String> mFilePathList = null;
    /**
     * Prefix such as "Update 2/3" that publishProgress puts in front of each child message.
     */
    private volatile String mProgressString = "";

    /**
     * Device versions indexed 0 MCU, 1 BLE, 2 GPS; a list shorter than an index leaves that
     * version as an empty string.
     */
    private volatile List<String> mDeviceVersionList = null;
    /**
     * When true, the MCU and BLE entries are skipped, so only the GPS entry can be downloaded.
     */
    private volatile boolean mOnlyUpdateGpsEpo = false;

    /**
     * The paired-watch settings and the shared BLE manager are read here, once, so later changes
     * to GlobalData do not reach this instance.
     */
    public FwUpdateSample(@NonNull Context context)
    {
        super(context);

        UserConfigs uc = UserConfigs.getInstance(context);
        mBleManager = GlobalData.getBleManager();
        mAuthKey = uc.getPairedWatchAuthKey();
    }

    /**
     * Keeps exactly one path: any earlier entry is cleared, so a second call replaces the first. A
     * non-null list also makes doInBackground skip the info file and version checks.
     */
    public void setFilePath(@NonNull String filePath)
    {
        if(null == filePath)
        {
            LogHelper.w(TAG, "[setFilePath] Wrong args.");
        }
        else
        {
            if(null == mFilePathList)
                mFilePathList = new ArrayList<>();
            mFilePathList.clear();
            mFilePathList.add(filePath);
        }
    }

    /**
     * The caller's list is stored as is; it is read only while the download branch of
     * doInBackground runs.
     */
    public void setDeviceVersionList(List<String> versionList)
    {
        mDeviceVersionList = versionList;
    }
    public void setOnlyUpdateGpsEpo(boolean onlyUpdateGpsEpo)
    {
        mOnlyUpdateGpsEpo = onlyUpdateGpsEpo;
    }

    /**
     * Any path containing ".vfw" anywhere maps to type 0x10; every other path gives -1, which
     * doInBackground treats as a failure for that file.
     */
    private int getFwType(@NonNull String filePath)
    {
        int fwType = -1;
        if(null == filePath)
        {
            LogHelper.w(TAG, "[getFwType] Null args.");
        }
        else if(filePath.contains(".vfw"))
        {
            fwType = 0x10;
            LogHelper.d(TAG, "[getFwTYpe] 0x10.");
        }
        else
        {
            LogHelper.w(TAG, "[getFwType] Unknown type.");
        }
        return fwType;
    }

    @MainThread
    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // The mask stays up until onPostExecute or onCancelled hides it.
        showProgressMask();
    }

    @WorkerThread
    @Override
    public Object doInBackground()
    {
        // Download branch: runs only when setFilePath was not called.
        if(null == mFilePathList)
        {
            String destFolderPath = getFolderPath(this.getContext());

            String fwInfoName = CommonFunction.getFwUpdateInfoName(this.getContext());
            LogHelper.v(TAG, String.format("[doInBg] %s.", fwInfoName));

            // An earlier copy of the info file is removed so the existence check below only sees a
            // file written by this run.
            File file = new File(destFolderPath + fwInfoName);
            if( file.exists() )
                file.delete();
            // Source is a fixed base URL plus the info name from CommonFunction; the file lands in
            // the same folder as the images.
            if( ! this.downloadFile(
                    "https://firmware.example/Violet/fw/" + fwInfoName,
                    destFolderPath + fwInfoName) )
            {
                LogHelper.w(TAG, "[doInBg] Download FW_Info failed.");
                return false;
            }
            else
            {
                LogHelper.d(TAG, "[doInBg] Download FW_Info successfully.");
            }

            if(true != (new File(destFolderPath + fwInfoName).exists()))
            {
                LogHelper.w(TAG, "[doInBg] FW_Info doesn't exist.");
                return false;
            }
            // getFwInfo returns null on any read or JSON error, including a missing MCU, BLE or
            // GPS key; otherwise the list always holds those three entries in that order.
            List<FwInfo> fwInfoList = this.getFwInfo(destFolderPath + fwInfoName);
            if(null == fwInfoList)
            {
                LogHelper.w(TAG, "[doInBg] Null FW_Info content.");
                return false;
            }
            else if(fwInfoList.size() < 3)
            {
                LogHelper.w(TAG, String.format("[doInBg] Wrong FW_Info length (%d).", fwInfoList.size()));
                return false;
            }
            else
            {
                // FwInfo leaves FileName empty when its entry lacks "File" or an earlier key, so
                // the emptiness check below rejects such info files before anything is downloaded.
                String mcuFwName = fwInfoList.get(0).FileName;
                String bleFwName = fwInfoList.get(1).FileName;
                String gpsEpoName = fwInfoList.get(2).FileName;

                if( null == mcuFwName || mcuFwName.length() <= 0 ||
                        null == bleFwName || bleFwName.length() <= 0 ||
                        null == gpsEpoName || gpsEpoName.length() <= 0)
                {
                    LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName.");
                    return false;
                }

                // Paths are added MCU, BLE, GPS, which is also the order the watch is updated in
                // below.
                mFilePathList = new ArrayList<>();

                // McuFW
                {
                    // With no device version at index 0 this stays empty; it then differs from the
                    // cloud version, but hasNewVersion returns false on an empty string, so the
                    // MCU image is not downloaded.
                    String strDeviceMcuFwVersion = "";
                    if ((null != mDeviceVersionList) && (1 <= mDeviceVersionList.size()))
                    {
                        strDeviceMcuFwVersion = mDeviceVersionList.get(0);
                    }

                    String strCloudMcuFwVersion = fwInfoList.get(0).Version;

                    // Checks run in order: GPS-only flag, equal strings, then numeric compare.
                    // Example: device "1.2.9", cloud "1.3.0" is newer and downloaded; device
                    // "1.3.0", cloud "1.2.9" is skipped, so no older image is installed.
                    if ( mOnlyUpdateGpsEpo )
                    {
                        LogHelper.d(TAG, "[doInBg] OnlyUpdateGpsEpo - ignore McuFw.");
                    }
                    else if ( null != strDeviceMcuFwVersion && null != strCloudMcuFwVersion && strDeviceMcuFwVersion.equals(strCloudMcuFwVersion) )
                    {
                        LogHelper.d(TAG, String.format("[doInBg] McuFW is already newest version.", strDeviceMcuFwVersion));
                    }
                    else if(true != FwUpdateSample.hasNewVersion(strDeviceMcuFwVersion, strCloudMcuFwVersion) )
                    {
                        LogHelper.d(TAG, "[doInBg] McuFW : No new version.");
                    }
                    else
                    {
                        String sourcePath = "https://firmware.example/Violet/fw/" + mcuFwName;
                        String targetPath = destFolderPath + mcuFwName;

                        // A failed download returns false before any file is sent, since sending
                        // only starts after all three entries are checked.
                        if(this.downloadFile(sourcePath, targetPath))
                        {
                            mFilePathList.add(targetPath);
                            LogHelper.d(TAG, "[doInBg] Download McuFW successfully.");
                        }
                        else
                        {
                            LogHelper.w(TAG, "[doInBg] Download McuFW failed.");
                            return false;
                        }
                    }
                }

                // BleFW
                {
                    // Same rules as the MCU block, using index 1 of both lists.
                    String strDeviceBleFwVersion = "";
                    if ((null != mDeviceVersionList) && (2 <= mDeviceVersionList.size()))
                    {
                        strDeviceBleFwVersion = mDeviceVersionList.get(1);
                    }

                    String strCloudBleFwVersion = fwInfoList.get(1).Version;

                    if ( mOnlyUpdateGpsEpo )
                    {
                        LogHelper.d(TAG, "[doInBg] OnlyUpdateGpsEpo - ignore BleFw.");
                    }
                    else if ( null != strDeviceBleFwVersion && null != strCloudBleFwVersion && strDeviceBleFwVersion.equals(strCloudBleFwVersion) )
                    {
                        LogHelper.d(TAG, String.format("[doInBg] BleFW is already newest version.", strDeviceBleFwVersion));
                    }
                    else if(true != FwUpdateSample.hasNewVersion(strDeviceBleFwVersion, strCloudBleFwVersion) )
                    {
                        LogHelper.d(TAG, "[doInBg] BleFW : No new version.");
                    }
                    else
                    {
                        String sourcePath = "https://firmware.example/Violet/fw/" + bleFwName;
                        String targetPath = destFolderPath + bleFwName;

                        if (this.downloadFile(sourcePath, targetPath))
                        {
                            mFilePathList.add(targetPath);
                            LogHelper.d(TAG, "[doInBg] Download BleFW successfully.");
                        }
                        else
                        {
                            LogHelper.w(TAG, "[doInBg] Download BleFW failed.");
                            return false;
                        }
                    }
                }

                // GpsEpo
                {
                    // GPS data is compared by string equality only and ignores the GPS-only flag,
                    // so any differing cloud version, older or newer, or an empty device version,
                    // leads to a download.
                    String strDeviceGpsEpoVersion = "";
                    if ((null != mDeviceVersionList) && (3 <= mDeviceVersionList.size()))
                    {
                        strDeviceGpsEpoVersion = mDeviceVersionList.get(2);
                    }

                    String strCloudGpsEpoVersion = fwInfoList.get(2).Version;

                    if ( null != strDeviceGpsEpoVersion && null != strCloudGpsEpoVersion && strDeviceGpsEpoVersion.equals(strCloudGpsEpoVersion) )
                    {
                        LogHelper.d(TAG, String.format("[doInBg] GpsEpo is already newest version.", strDeviceGpsEpoVersion));
                    }
                    else
                    {
                        String sourcePath = "https://firmware.example/Violet/fw/" + gpsEpoName;
                        String targetPath = destFolderPath + gpsEpoName;

                        if (this.downloadFile(sourcePath, targetPath))
                        {
                            mFilePathList.add(targetPath);
                            LogHelper.d(TAG, "[doInBg] Download GpsEpo successfully.");
                        }
                        else
                        {
                            LogHelper.w(TAG, "[doInBg] Download GpsEpo failed.");
                            return false;
                        }
                    }
                }
            }
        }

        // Reached with a list from setFilePath or the one built above; a built list is empty when
        // every entry was skipped, which ends in the "No file" branch returning true.
        if(null == mFilePathList)
        {
            LogHelper.w(TAG, "[doInBg] Null file list.");
            return false;
        }
        else if(mFilePathList.size() > 0)
        {
            for(int i = 0; i < mFilePathList.size(); i++)
            {
                // Example: with three files, the second pass sets "Update 2/3".
                mProgressString = String.format("Update %d/%d", (i + 1), mFilePathList.size());

                String filePath = mFilePathList.get(i);
                if(null == filePath)
                {
                    LogHelper.w(TAG, String.format("[doInBg] Index=%d: null path", i));
                    return false;
                }
                else
                {
                    // Checked per file, so an unknown type stops the run after earlier files were
                    // already sent.
                    int fwType = this.getFwType(filePath);
                    if(fwType < 0)
                    {
                        LogHelper.w(TAG, String.format("[doInBg] (Index=%d, %s): Unknown type.", i, filePath));
                        return false;
                    }
                    else
                    {
                        // Stored in mCurrentWork before running so a cancel during the transfer
                        // reaches it. The child's doInBackground is called directly, so the
                        // transfer runs on this worker thread and blocks until it ends.
                        FwUpdateTaskWork fwUpdateWork = new FwUpdateTaskWork(this);
                        mCurrentWork = fwUpdateWork;
                        fwUpdateWork.setAuth(mBleManager);
                        fwUpdateWork.setFilePath(fwType, filePath);
                        LogHelper.d(TAG, String.format("[doInBg] To update (Type=%02X, %s).", fwType, filePath));
                        // The cast unboxes the child's result; a null or non-Boolean result would
                        // throw out of this method.
                        if(true != (boolean)fwUpdateWork.doInBackground())
                        {
                            LogHelper.w(TAG, String.format("[doInBg] (Type=%02X, %s).update() failed.", fwType, filePath));
                            return false;
                        }
                        else
                        {
                            // A failed disconnect is only logged; the wait and reconnect still
                            // follow.
                            if( true != (boolean)(new DisconnectDeviceTaskWork(mBleManager)).doInBackground() )
                                LogHelper.w(TAG, "[doInBg] DisconnectWork failed.");
                            // The counter starts at 0 and counts down while it is at least 0, so
                            // the body runs once: one wait and one reconnect attempt per file.
                            for(int trys = 0; trys >= 0; trys--)
                            {
                                try
                                {
                                    publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_new_firmware_wait));
                                    // The shorter 25-second wait applies only in GPS-only mode
                                    // with a single file; every other case waits 60 seconds before
                                    // reconnecting.
                                    if( 1 == mFilePathList.size() && mOnlyUpdateGpsEpo)
                                    {
                                        LogHelper.d(TAG, "[doInBg] OnlyUpdateGpsEpo: sleep(25000).");
                                        Thread.sleep(25000);
                                    }
                                    else
                                    {
                                        LogHelper.d(TAG, "[doInBg] Default: sleep(60000).");
                                        Thread.sleep(60000);
                                    }
                                }
                                catch(Exception ex)
                                {
                                    // An interrupted sleep is logged and the reconnect attempt
                                    // still runs.
                                    LogHelper.e(TAG, "[doInBg] sleep ex: " + ex.toString());
                                }

                                ReconnectWork reconnectWork = new ReconnectWork();
                                if( true != (boolean)reconnectWork.doInBackground() )
                                    LogHelper.w(TAG, "[doInBg] ReconnectWork failed.");
                                // Success is judged by isConnected, not by the return value logged
                                // above.
                                if(reconnectWork.isConnected())
                                    break;
                                else
                                    LogHelper.w(TAG, "[doInBg] ReconnectWork: Not connected.");
                            }

                            // The shared manager must report STATE_CONNECTED, otherwise the run
                            // fails here and the next file is never sent.
                            int bleMgrState = mBleManager.getConnectionState();
                            if(BluetoothProfile.STATE_CONNECTED != bleMgrState)
                            {
                                LogHelper.w(TAG, "[doInBg] BleMgr: Not connected.");
                                return false;
                            }
                        }
                    }
                }
            }

            // FW Update Success
            {
                // Reads version types 1 to 10 back from the watch after all files. A failed or
                // cancelled readback returns false even though the files were sent, while an
                // exception here is only logged and the method returns true.
                try {
                    GetDeviceAllVersionTaskWork getDevVerWork = new GetDeviceAllVersionTaskWork();
                    getDevVerWork.setAuth(mBleManager);
                    getDevVerWork.setTypeIdRange(1, 10);
                    mCurrentWork = getDevVerWork;

                    // The task's own cancel flag is checked only here; during the loop
                    // cancellation reaches the running child through mCurrentWork.
                    if (this.isCancelled()) {
                        LogHelper.d(TAG, "[doInBg] Cancelled.");
                        return false;
                    }
                    if (true != (boolean) getDevVerWork.doInBackground()) {
                        LogHelper.w(TAG, "[doInBg] getDevVerWork.doInBg failed.");
                        return false;
                    }
                    List<String> versionList = getDevVerWork.getVersionList();
                    if (null == versionList) {
                        LogHelper.w(TAG, "[doInBg] getDevVerWork failed.");
                        return false;
                    } else {
                        LogHelper.d(TAG, "[doInBg] Save all version.");
                        UserConfigs uc = UserConfigs.getInstance(this.getContext());
                        // The list read from the watch replaces the device versions saved for the
                        // paired watch.
                        uc.setPairedWatchDeviceVersion(versionList);
                    }
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[doInBg_getAllVersionWork] ex: " + ex.toString());
                }
            }

            return true;
        }
        else
        {
            LogHelper.d(TAG, "[doInBg] No file.");
            return true;
        }
    }

    @MainThread
    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        try
        {
            boolean completed = (boolean)result;
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[onPostExe] ex: " + ex.toString());
        }

        // The mask is hidden whatever the result, so it never outlives the task.
        this.hideProgressMask();
    }

    /**
     * Cancels the running child by setting its flag first and then calling its onCancelled, then
     * hides the mask.
     */
    @MainThread
    @Override
    public void onCancelled()
    {
        super.onCancelled();
        if(null != mCurrentWork)
        {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }
        this.hideProgressMask();
    }

    /**
     * Child works report here with a String in values[0]; it is sent on as, for example, "Update
     * 1/2" followed by a newline and the child message. An empty array or a non-String value
     * throws, is logged, and nothing is published.
     */
    @WorkerThread
    @Override
    public void publishProgress(Object... values)
    {
        try
        {
            String childProgress = (String)values[0];
            super.publishProgress(String.format("%s\n%s", mProgressString, childProgress));
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[publishProgress] ex: " + ex.toString());
        }
    }

    /**
     * Uses the app's external files dir (subfolder "mounted") when external storage is mounted,
     * else the external cache dir, or the internal cache dir if that is null. A fixed subfolder
     * with a trailing slash is appended, so callers add file names directly.
     */
    private String getFolderPath(@NonNull Context context)
    {
        String strFolderPath = "";

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist)
            strFolderPath = context.getExternalFilesDir("mounted").getAbsolutePath();
        else
            strFolderPath = (null != context.getExternalCacheDir() ? context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath();
        strFolderPath += "/VioletFirmware/";

        try {
            File f = new File(strFolderPath);
            if (true != f.exists()) {
                LogHelper.d(TAG, "[getFolderPath] Folder doesn't exist.");
                // If the folder still cannot be made, the later FileOutputStream throws and
                // downloadFile returns false.
                f.mkdirs();
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getFolderPath] ex: " + ex.toString());

        }

        return strFolderPath;
    }

    /**
     * Copies the URL content into the target file in 1024-byte blocks and returns true only when
     * the whole stream was read and flushed. A null argument returns false without any I/O. The
     * old target is deleted first, and after a failed copy a partial file may remain.
     */
    private boolean downloadFile(@NonNull String strSourcePath, @NonNull String strTargetPath)
    {
        boolean succeeded = false;
        if(null == strSourcePath || null == strTargetPath)
        {
        }
        else
        {
            File file = new File(strTargetPath);
            if(file.exists())    file.delete();

            InputStream is = null; OutputStream os = null;
            try
            {
                URL url = new URL(strSourcePath);

                is = url.openStream();
                os = new FileOutputStream(strTargetPath);

                byte[] b = new byte[1024];
                int length;
                // read returns -1 at the end of the stream; a zero-length read just writes nothing
                // and the loop goes on.
                while ((length = is.read(b, 0, b.length)) >= 0 )
                {
                    os.write(b, 0, length);
                }
                os.flush();

                succeeded = true;
            }
            catch(Exception ex)
            {
                LogHelper.e(TAG, "[downloadFile] " + ex.toString());
            }
            finally
            {
                // Both streams are closed here on every path; a close error is logged and does not
                // change the returned value.
                try
                {
                    if( null != is )
                        is.close();
                    if( null != os )
                        os.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[downloadFile_finally] " + ex.toString());
                }
            }
        }

        return succeeded;
    }

    /**
     * Reads the whole file as text and parses one JSON object whose "MCU", "BLE" and "GPS" members
     * each hold "Ver", "File" and "CRC" strings. Any read error, JSON error or missing member
     * returns null after the readers are closed.
     */
    private List<FwInfo> getFwInfo(@NonNull String filePath)
    {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try
        {
            File file = new File(filePath);

            is = new FileInputStream(file); // input Json string file
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuffer s = new StringBuffer();
            String line;
            while((line = br.readLine()) != null)
            {
                s.append(line).append("\n");
            }

            JSONObject jobj = new JSONObject(s.toString());
            List<FwInfo> fwInfoList = new ArrayList<>();

            fwInfoList.add(new FwInfo("MCU", jobj.getJSONObject("MCU")));

            fwInfoList.add(new FwInfo("BLE", jobj.getJSONObject("BLE")));

            fwInfoList.add(new FwInfo("GPS", jobj.getJSONObject("GPS")));

            return fwInfoList;
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getFwInfo] ex: " + ex.toString());
        }
        finally
        {
            // Each close has its own try so a failure on one still lets the others run.
            if(null != br)
            {
                try
                {
                    br.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] br.close() ex: " + ex.toString());
                }
            }
            if(null != isr)
            {
                try
                {
                    isr.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] isr.close() ex: " + ex.toString());
                }
            }
            if(null != is)
            {
                try
                {
                    is.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] is.close() ex: " + ex.toString());
                }
            }
        }

        return null;
    }

    /**
     * One component entry from the info file; Type is the label passed by getFwInfo, the rest come
     * from the JSON member.
     */
    private static class FwInfo
    {
        public final String Type;
        public final String Version;
        public final String FileName;
        public final String CRC;
        public FwInfo(@NonNull String type, @NonNull JSONObject jobj)
        {
            Type = type;

            String version = "";
            String fileName = "";
            String crc = "";

            // Keys are read in order Ver, File, CRC and the first missing one jumps to the catch,
            // so later fields stay empty too: a missing "Ver" also leaves FileName empty even when
            // "File" is present.
            try
            {
                version = jobj.getString("Ver");
                fileName = jobj.getString("File");
                crc = jobj.getString("CRC");
            }
            catch(Exception ex)
            {
                LogHelper.e("FwUpdate.FwInfo", "[FwInfo] ex: " + ex.toString());
            }

            Version = version;
            FileName = fileName;
            CRC = crc;
        }
    }

    /**
     * Compares dot-separated numeric parts left to right and returns true only at the first part
     * where the new one is larger. Example: "1.2.10" vs "1.3.0" gives true at the second part,
     * "2.0" vs "1.9" gives false at the first. Equal strings, an empty argument, different part
     * counts ("1.2" vs "1.2.1"), or a non-numeric part reached before any difference all give
     * false.
     */
    public static boolean hasNewVersion(@NonNull String currentVersion, @NonNull String newVersion)
    {
        boolean hasNew = false;
        try
        {
            if (null == currentVersion || currentVersion.length() <= 0 || null == newVersion || newVersion.length() <= 0)
            {
                LogHelper.w(TAG, "[hasNewVersion] Wrong args.");
            } else
            {
                String currentVersions[] = currentVersion.split("\\.");
                String newVersions[] = newVersion.split("\\.");
                if (null == currentVersions || null == newVersions || currentVersions.length != newVersions.length)
                {
                    LogHelper.w(TAG, "[hasNewVersion] Wrong format.");
                } else
                {
                    LogHelper.d(TAG, String.format("[hasNewVersion] VerLen : %d %d.", currentVersions.length, newVersions.length));
                    for (int v = 0; v < currentVersions.length; v++)
                    {
                        LogHelper.v(TAG, String.format("[hasNewVersion] %d (\"%s\", \"%s\").", v, currentVersions[v], newVersions[v]));
                        // Stops at the first part that differs, so later parts never outweigh an
                        // earlier one: "1.9" vs "2.0" is newer although 9 > 0.
                        if (Integer.valueOf(currentVersions[v]) < Integer.valueOf(newVersions[v]))
                        {
                            hasNew = true;
                            LogHelper.d(TAG, String.format("[hasNewVersion] %s < %s.", currentVersion, newVersion));
                            break;
                        } else if (Integer.valueOf(currentVersions[v]) > Integer.valueOf(newVersions[v]))
                        {
                            break;
                        }
                    }
                    if (!hasNew)
                    {
                        LogHelper.d(TAG, String.format("[hasNewVersion] NoNewVer (%s, %s).", currentVersion, newVersion));
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[hasNewVersion] ex: " + ex.toString());
        }
        return hasNew;
    }
}
