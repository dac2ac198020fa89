/*
 * Checks the paired watch's firmware against a cloud list, downloads any newer parts, then asks
 * the user whether to update. On the main thread, onPreExecute shows a progress mask.
 * doInBackground then reads the watch's component versions over BLE and saves them, downloads and
 * parses a JSON info file, and downloads each MCU, BLE and GPS file whose version differs.
 * onPostExecute or onCancelled hides the mask, and onPostExecute picks a dialog from the result
 * and the number of downloaded files. The volatile fields carry the version list, the downloaded
 * paths and the release note from the worker thread to the main thread. The dialog buttons end in
 * doTaskAfterConfirm or cancelFirmwareUpdateAndFinish, which do nothing unless overridden.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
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

public class FwUpdateConfirmDialogSample extends BasicForegroundTaskWork
{
    // ====== Common ====== //
    private final String TAG = "FwUpdateConfirmDialogSample";

    // ====== Members, inner classes, etc ====== //
    private volatile String mReleaseNote = null;
    /**
     * Three device versions in MCU, BLE, GPS order, taken from the saved list in doInBackground
     * and later handed to FwUpdateSample; stays null if the saved list has fewer than six entries.
     */
    private volatile List<String> mDeviceVersionList = null;
    /**
     * Null until the info file passes validation, then full local paths of each file actually
     * downloaded this run; onPostExecute treats null or empty as "no new firmware".
     */
    private volatile List<String> mFilePathList = null;

    /**
     * Taken from GlobalData when the object is built and passed to GetDeviceAllVersionTaskWork as
     * its auth.
     */
    private final BasicBluetoothLeManager mBleManager;
    private final String mAuthKey;

    // ====== Methods ====== //
    public FwUpdateConfirmDialogSample(@NonNull Context context)
    {
        // The user config is read once here, so a watch paired after construction is not reflected
        // in these fields.
        super(context);


        UserConfigs uc = UserConfigs.getInstance(context);
        mBleManager = GlobalData.getBleManager();
        mAuthKey = uc.getPairedWatchAuthKey();
    }

    @Deprecated
    public void setDeviceVersionList(List<String> versionList)
    {
        // Also called from doInBackground, so a list set from outside is replaced whenever the
        // saved config holds at least six versions.
        mDeviceVersionList = versionList;
    }


    // ====== Callbacks to be overridden ====== //
    @MainThread
    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        // Hidden again in onPostExecute or onCancelled.
        showProgressMask();
    }

    /**
     * Returns Boolean true only when the BLE read, the info download and every needed file
     * download succeed; true is returned even when nothing was downloaded. Any exception in either
     * phase is logged and turns into false.
     */
    @WorkerThread
    @Override
    public Object doInBackground()
    {
        // === Work === //
        // Read device versions, and save.
        try {
            GetDeviceAllVersionTaskWork getDevVerWork = new GetDeviceAllVersionTaskWork();
            getDevVerWork.setAuth(mBleManager);
            getDevVerWork.setTypeIdRange(1, 10);

            // The only cancellation check; once the BLE read starts, the remaining downloads run
            // to completion even if the task is cancelled.
            if(isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }
            else if(true != (boolean)getDevVerWork.doInBackground())
            {
                LogHelper.w(TAG, "[doInBg] getDevVerWork.doInBg failed.");
                return false;
            }

            List<String> versionList = getDevVerWork.getVersionList();
            if(null == versionList)
            {
                LogHelper.w(TAG, "[doInBg] getDevVerWork failed.");
                return false;
            }
            else
            {
                LogHelper.d(TAG, "[doInBg] Save all version.");


                // Save device ota info. (Save all info.)
                UserConfigs uc = UserConfigs.getInstance(getContext());
                // The full list is stored, while only three entries are kept in memory below.
                uc.setPairedWatchDeviceVersion(versionList);

                // TODO: Confirm that saving is done.
                List<String> ucDevVerList = uc.getPairedWatchDeviceVersion();
                List<String> checkDevVerList = new ArrayList<>();
                // Indexes 0, 2 and 5 need at least six entries; with fewer, mDeviceVersionList
                // keeps its earlier value, null on a fresh object, and all device versions below
                // become "".
                if(null != ucDevVerList && 6 <= ucDevVerList.size())
                {
                    // Keep the MCU, BLE and GPS versions only.
                    checkDevVerList.add(ucDevVerList.get(0));
                    checkDevVerList.add(ucDevVerList.get(2));
                    checkDevVerList.add(ucDevVerList.get(5));
                    setDeviceVersionList(checkDevVerList);
                }
                else
                {
                    // Do nothing.
                }
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[doInBg_getAllVersionWork] ex: " + ex.toString());
            return false;
        }

        // Check cloud version.
        try
        {
            String destFolderPath = getFolderPath(getContext());
            String fwInfoName = CommonFunction.getFwUpdateInfoName(getContext());
            LogHelper.v(TAG, String.format("[doInBg] %s.", fwInfoName));


            // Removing any earlier copy keeps the exists check after the download from passing on
            // a stale file.
            File file = new File(destFolderPath + fwInfoName);
            if(true == file.exists())
            {
                file.delete();
            }
            else
            {
                // Do nothing.
            }

            // Check firmware info and download file.
            if(downloadFile("https://fw.example/Violet/fw/" + fwInfoName, destFolderPath + fwInfoName))
            {
                LogHelper.d(TAG, "[doInBg] Download FW_Info successfully.");
                // downloadFile creates the target with FileOutputStream before copying, so an
                // empty response still leaves an existing, empty file that then fails parsing.
                if(true == new File(destFolderPath + fwInfoName).exists()) { }
                else
                {
                    LogHelper.w(TAG, "[doInBg] FW_Info doesn't exist.");
                    return false;
                }

                // The same file is opened and parsed twice, once for the three entries and once
                // for the note.
                List<FwInfo> fwInfoList = getFwInfo(destFolderPath + fwInfoName); // Parse info.
                mReleaseNote = getReleaseNote(destFolderPath + fwInfoName); // Parse release note.
                // A missing or unparsable note is stored as "" so the dialog text never reads a
                // null here.
                if(null == mReleaseNote)
                {
                    mReleaseNote = "";
                }
                else
                {
                    // Do nothing.
                }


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
                    String mcuFwName = fwInfoList.get(0).FileName;
                    String bleFwName = fwInfoList.get(1).FileName;
                    String gpsEpoName = fwInfoList.get(2).FileName;

                    // FwInfo leaves a field as "" when its key is missing, so this catches entries
                    // without a usable "File" value.
                    if((null == mcuFwName || 0 >= mcuFwName.length()) ||
                        (null == bleFwName || 0 >= bleFwName.length()) ||
                        (null == gpsEpoName || 0 >= gpsEpoName.length()))
                    {
                        LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName.");
                        return false;
                    }
                    else if(true != isInFolder(destFolderPath, mcuFwName) ||
                            true != isInFolder(destFolderPath, bleFwName) ||
                            true != isInFolder(destFolderPath, gpsEpoName))
                    {
                        LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName path.");
                        return false;
                    }
                    else
                    {
                        // Continue works.
                    }


                    // Fresh list on every run; only the components downloaded below are added.
                    mFilePathList = new ArrayList<>();


                    // Download mcu firmware if needed.
                    String strDeviceMcuFwVersion;
                    // With no device list, the device version is "", which never equals a
                    // non-empty cloud version, so hasNewVersion decides.
                    if(null != mDeviceVersionList && 1 <= mDeviceVersionList.size())
                    {
                        strDeviceMcuFwVersion = mDeviceVersionList.get(0);
                    }
                    else
                    {
                        strDeviceMcuFwVersion = "";
                    }
                    String strCloudMcuFwVersion = fwInfoList.get(0).Version;

                    // Three outcomes: equal strings skip; otherwise the file is fetched only when
                    // hasNewVersion says the cloud one is newer. A failed fetch aborts the whole
                    // run with false, leaving earlier paths in the list, but onPostExecute then
                    // takes the false branch.
                    if(null != strDeviceMcuFwVersion && null != strCloudMcuFwVersion &&
                       strDeviceMcuFwVersion.equals(strCloudMcuFwVersion))
                    {
                        LogHelper.d(TAG, String.format("[doInBg] McuFW is already newest version.", strDeviceMcuFwVersion));
                    }
                    else if(true != FwUpdateSample.hasNewVersion(strDeviceMcuFwVersion, strCloudMcuFwVersion))
                    {
                        LogHelper.d(TAG, String.format("[doInBg] McuFW : No new version."));
                    }
                    else if(downloadFile("https://fw.example/Violet/fw/" + mcuFwName, destFolderPath + mcuFwName))
                    {
                        mFilePathList.add(destFolderPath + mcuFwName);

                        LogHelper.d(TAG, "[doInBg] Download McuFW successfully.");
                    }
                    else
                    {
                        LogHelper.w(TAG, "[doInBg] Download McuFW failed.");
                        return false;
                    }

                    // Download ble firmware if needed.
                    String strDeviceBleFwVersion;
                    // BLE uses index 1 of both lists and follows the same skip, no-newer, download
                    // or abort sequence as MCU.
                    if(null != mDeviceVersionList && 2 <= mDeviceVersionList.size())
                    {
                        strDeviceBleFwVersion = mDeviceVersionList.get(1);
                    }
                    else
                    {
                        strDeviceBleFwVersion = "";
                    }
                    String strCloudBleFwVersion = fwInfoList.get(1).Version;

                    if(null != strDeviceBleFwVersion && null != strCloudMcuFwVersion &&
                       strDeviceBleFwVersion.equals(strCloudBleFwVersion))
                    {
                        LogHelper.d(TAG, String.format("[doInBg] BleFW is already newest version.", strDeviceBleFwVersion));
                    }
                    else if(true != FwUpdateSample.hasNewVersion(strDeviceBleFwVersion, strCloudBleFwVersion))
                    {
                        LogHelper.d(TAG, String.format("[doInBg] BleFW : No new version."));
                    }
                    else if(downloadFile("https://fw.example/Violet/fw/" + bleFwName, destFolderPath + bleFwName))
                    {
                        mFilePathList.add(destFolderPath + bleFwName);

                        LogHelper.d(TAG, "[doInBg] Download BleFW successfully.");
                    }
                    else
                    {
                        LogHelper.w(TAG, "[doInBg] Download BleFW failed.");
                        return false;
                    }

                    // Download gps firmware if needed.
                    String strDeviceGpsEpoVersion;
                    // GPS uses index 2 of both lists.
                    if(null != mDeviceVersionList && 3 <= mDeviceVersionList.size())
                    {
                        strDeviceGpsEpoVersion = mDeviceVersionList.get(2);
                    }
                    else
                    {
                        strDeviceGpsEpoVersion = "";
                    }
                    String strCloudGpsEpoVersion = fwInfoList.get(2).Version;

                    // GPS has no hasNewVersion step: any difference downloads. Example: device ""
                    // and cloud "1.2" fetch the file, while equal "1.2" and "1.2" skip it.
                    if(null != strDeviceGpsEpoVersion && null != strCloudGpsEpoVersion &&
                       strDeviceGpsEpoVersion.equals(strCloudGpsEpoVersion))
                    {
                        LogHelper.d(TAG, String.format("[doInBg] GpsEpo is already newest version.", strDeviceGpsEpoVersion));
                    }
                    else if(downloadFile("https://fw.example/Violet/fw/" + gpsEpoName, destFolderPath + gpsEpoName))
                    {
                        mFilePathList.add(destFolderPath + gpsEpoName);

                        LogHelper.d(TAG, "[doInBg] Download GpsEpo successfully.");
                    }
                    else
                    {
                        LogHelper.w(TAG, "[doInBg] Download GpsEpo failed.");
                        return false;
                    }
                    // Between 0 and 3; 0 here leads to the "no new version" dialog.
                    LogHelper.d(TAG, String.format("[doInBg] ToUpdateCount = %d.", mFilePathList.size()));

                    return true;
                }
            }
            else
            {
                LogHelper.w(TAG, "[doInBg] Download FW_Info failed.");
                return false;
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            return false;
        }
    }

    @MainThread
    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        hideProgressMask();

        try
        {
            // A non-Boolean result makes this cast throw; the catch below only logs, so no dialog
            // is shown and neither hook runs.
            boolean bResult = (boolean) result;
            // Only the list size separates "success, nothing new" from "success, files ready"; the
            // downloaded files themselves are not checked here.
            boolean bNoNewFwToUpdate = (null == mFilePathList || 0 >= mFilePathList.size()) ? true : false;

            if(true == bResult && true == bNoNewFwToUpdate) // No new fw at all.
            {
                // The layout is inflated without a parent, so its root layout params are not
                // applied until the dialog hosts it.
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fw_update, null);
                TextView contentTextView = (TextView) dialogLayout.findViewById(R.id.tv_content);
                contentTextView.setText(getContext().getString(R.string.device_update_no_new_version));


                // Show dialog for confirm.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.device_update);
                builder.setView(dialogLayout);
                // Both buttons of this dialog call the same cancel hook, so any choice ends the
                // update flow.
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LogHelper.d(TAG, "[onPostExe] No new fw to update (confirm).");

                            cancelFirmwareUpdateAndFinish();
                        }
                    });
                builder.setNegativeButton("", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            LogHelper.d(TAG, "[onPostExe] No new fw to update (cancel).");

                            cancelFirmwareUpdateAndFinish();
                        }
                    });
                // The dialog can only close through its buttons, so the cancel hook always runs
                // once shown.
                builder.setCancelable(false); // Not cancel even touch outside of dialog.
                builder.show();
            }
            else if(true == bResult) // There are new fw to update.
            {
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fw_update, null);
                TextView contentTextView = (TextView) dialogLayout.findViewById(R.id.tv_content);
                // Builds content, a blank line, the release note plus a blank line, then the
                // notice. Example: note "Fix sync" gives "<content>\n\nFix sync\n\n<notice>"; an
                // empty note still adds its "\n\n", leaving four newlines between content and
                // notice.
                String strFwUpdateString = String.format("%s%s",
                                (getContext().getString(R.string.device_update_content) + "\n\n") +
                                ((null == mReleaseNote) ? "" : (mReleaseNote + "\n\n")),
                                getContext().getString(R.string.device_update_notice));
                contentTextView.setText(strFwUpdateString);


                // Show dialog for confirm.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.device_update);
                builder.setView(dialogLayout);
                builder.setPositiveButton(R.string.device_update_confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Anonymous subclass so the update result is passed to this object's
                            // doTaskAfterConfirm after FwUpdateSample's own onPostExecute has run.
                            FwUpdateSample fwUpdateWork = new FwUpdateSample(FwUpdateConfirmDialogSample.this.getContext())
                            {
                                @Override
                                public void onPostExecute (Object result)
                                {
                                    super.onPostExecute(result);

                                    FwUpdateConfirmDialogSample.this.doTaskAfterConfirm(result); // After FwUpdate.
                                }
                            };
                            // Passes the three-entry MCU, BLE, GPS list built in doInBackground,
                            // or null if it was never set.
                            fwUpdateWork.setDeviceVersionList(mDeviceVersionList);
                            // The update runs as a separate queued task; this object's own work
                            // has already finished.
                            SerialTaskManager.getInstance().execute(fwUpdateWork);
                        }
                    });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            cancelFirmwareUpdateAndFinish();
                        }
                    });
                // Unlike the no-update dialog, this one keeps the default cancelable setting and
                // has no cancel listener, so closing it with back or an outside touch runs neither
                // hook.
                builder.show();
            }
            else
            {
                LogHelper.d(TAG, "[onPostExe] Result=false:  doCancelFwUpdate().");
                // Reached for every false result: BLE read failure, info download or parse
                // failure, bad file names, or a failed component download.
                cancelFirmwareUpdateAndFinish();
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[onPostExe] ex: " + ex.toString());
        }
    }

    @WorkerThread
    @Override
    public void publishProgress(Object... values)
    {
    }

    @MainThread
    @Override
    public void onCancelled()
    {
        super.onCancelled();

        // onPostExecute is not what hides the mask on this path, so it is hidden here.
        hideProgressMask();
    }

    /**
     * Empty hook, called with the FwUpdateSample result after the user confirms; callers override
     * it to continue.
     */
    public void doTaskAfterConfirm(Object result) {}

    /**
     * Empty hook, called on every path that ends without starting an update; callers override it
     * to close their flow.
     */
    public void cancelFirmwareUpdateAndFinish() {}

    /**
     * Returns a folder path that always ends with "/", so callers append file names directly. It
     * uses external files storage when the external state is mounted, otherwise the external
     * cache, falling back to internal cache.
     */
    private String getFolderPath(@NonNull Context context)
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File cacheDir = (null != context.getExternalCacheDir()) ? context.getExternalCacheDir() : context.getCacheDir();
        String strFolderPath = (sdCardExist) ? (context.getExternalFilesDir(Environment.MEDIA_MOUNTED)
                .getAbsolutePath()) : (cacheDir.getAbsolutePath());
        strFolderPath += "/VioletFirmware/";


        // L0 check folder.
        try
        {
            File f = new File(strFolderPath);

            if(true != f.exists())
            {
                LogHelper.d(TAG, "[getFolderPath] Folder doesn't exist.");


                // The mkdirs result is ignored; if creation fails, the path is still returned and
                // the later FileOutputStream fails, turning the download into false.
                f.mkdirs(); // Create folder.
            }
            else
            {
                // Do nothing.
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getFolderPath] ex: " + ex.toString());
        }


        return strFolderPath;
    }

    /**
     * Both paths are canonicalised, resolving ".." and links, before the prefix test. Example:
     * folder "/data/fw/" and name "a.bin" give "/data/fw/a.bin", which passes. "../a.bin" gives
     * "/data/a.bin", which fails, and so does an empty name.
     */
    private boolean isInFolder(@NonNull String folderPath, @NonNull String fileName)
    {
        try
        {
            String folder = new File(folderPath).getCanonicalPath();
            String target = new File(folderPath + fileName).getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/fw2/x" from matching the
            // folder "/data/fw".
            return target.startsWith(folder + File.separator);
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[isInFolder] ex: " + ex.toString());
            return false;
        }
    }

    /**
     * Copies the URL's content to the target path and returns true only when the whole stream was
     * copied and flushed. Any exception, such as a network error or an unwritable path, gives
     * false and may leave a partial file behind.
     */
    private boolean downloadFile(@NonNull String strSourcePath, @NonNull String strTargetPath)
    {
        boolean bResult = false;
        File file;


        // L0 parameter check.
        if(null == strSourcePath || null == strTargetPath)
        {
            return false;
        }
        else
        {
            // Continue functions.
        }


        // Delete the original target file, if exist.
        file = new File(strTargetPath);
        // Removed first so the target never keeps the previous content if opening the stream
        // fails.
        if(true == file.exists())
        {
            file.delete(); // Delete the original file.
        }
        else
        {
            // Do nothing.
        }


        // Download file.
        URL url;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            url = new URL(strSourcePath);
            is = url.openStream();
            os = new FileOutputStream(strTargetPath);


            byte[] b = new byte[1024]; // 1K
            int length;
            // read returns -1 only at end of stream; the 1024-byte buffer means a positive count
            // is written each pass.
            while((length = is.read(b, 0, b.length)) >= 0)
            {
                os.write(b, 0, length);
            }

            os.flush();
            bResult = true;
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[downloadFile] " + ex.toString());
            bResult = false;
        }
        finally
        {
            // Close errors are only logged and do not change the result already decided above.
            try
            {
                if(null != is) { is.close(); }
                if(null != os) { os.close(); }
            }
            catch(Exception ex)
            {
                LogHelper.e(TAG, "[downloadFile_finally] " + ex.toString());
            }
        }


        return bResult;
    }

    /**
     * Reads the whole file as one JSON object and returns three FwInfo entries in MCU, BLE, GPS
     * order. If the file is unreadable, the JSON is invalid or any of the three keys is not an
     * object, the result is null, never a partial list. Example:
     * {"MCU":{"Ver":"1.0","File":"m.bin","CRC":"x"},"BLE":{...},"GPS":{...}}.
     */
    private List<FwInfo> getFwInfo(@NonNull String filePath)
    {
        List<FwInfo> fwInfoList = null;


        // Parse JSON.
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try
        {
            File file = new File(filePath);
            is = new FileInputStream(file);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            StringBuffer sb = new StringBuffer();
            String line;
            while((line = br.readLine()) != null)
            {
                sb.append(line).append("\n");
            }

            JSONObject jobj = new JSONObject(sb.toString());

            fwInfoList = new ArrayList<>();
            fwInfoList.add(new FwInfo("MCU", jobj.getJSONObject("MCU")));
            fwInfoList.add(new FwInfo("BLE", jobj.getJSONObject("BLE")));
            fwInfoList.add(new FwInfo("GPS", jobj.getJSONObject("GPS")));
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getFwInfo] ex: " + ex.toString());
            fwInfoList = null;
        }
        finally
        {
            // Readers are closed outermost first; each close has its own catch so one failure does
            // not skip the rest.
            if(null != br)
            {
                try { br.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getFwInfo.finally] br.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
            if(null != isr)
            {
                try { isr.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getFwInfo.finally] isr.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
            if(null != is)
            {
                try { is.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getFwInfo.finally] is.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
        }


        return fwInfoList;
    }

    /**
     * Expects a "Release Note" object at the top level that holds a "Release Note" string, and
     * returns that string. Any read or JSON error, or either key missing, returns null.
     */
    private String getReleaseNote(@NonNull String filePath)
    {
        String strReleaseNote = null;


        // Parse JSON.
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try
        {
            File file = new File(filePath);
            is = new FileInputStream(file);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            StringBuffer sb = new StringBuffer();
            String line;
            while((line = br.readLine()) != null)
            {
                sb.append(line).append("\n");
            }

            JSONObject jobj = new JSONObject(sb.toString());
            JSONObject jobjReleaseNote = jobj.getJSONObject("Release Note");
            strReleaseNote = jobjReleaseNote.getString("Release Note");
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getReleaseNote] ex: " + ex.toString());
            strReleaseNote = null;
        }
        finally
        {
            if(null != br)
            {
                try { br.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getReleaseNote.finally] br.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
            if(null != isr)
            {
                try { isr.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getReleaseNote.finally] isr.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
            if(null != is)
            {
                try { is.close(); }
                catch(Exception ex) { LogHelper.e(TAG, "[getReleaseNote.finally] is.close() ex: " + ex.toString()); }
            }
            else { /* Do nothing. */ }
        }


        return strReleaseNote;
    }


    // ====== Inner class ====== //
    private static class FwInfo
    {
        /**
         * Holds one parsed component entry; the three string fields are always non-null, "" when a
         * key is absent.
         */
        public final String Type; // MCU, BLE, GPS.
        public final String Version;
        public final String FileName;
        public final String CRC;

        public FwInfo(@NonNull String type, @NonNull JSONObject jobj)
        {
            Type = type;

            String version = "";
            String fileName = "";
            String crc = "";
            // Keys are read in order Ver, File, CRC, so a missing key leaves it and every later
            // field as "". For example, no "Ver" also blanks FileName, which doInBackground then
            // rejects.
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
            finally
            {
                // Assigned in finally so each final field is set exactly once whether or not
                // parsing threw.
                Version = version;
                FileName = fileName;
                CRC = crc;
            }
        }
    }
}
