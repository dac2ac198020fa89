/*
 * Checks whether the paired watch's GPS EPO data is out of date and, if so, downloads the new file
 * and asks the user to confirm installing it. On the worker thread, doInBackground first reads
 * every device version over BLE, saves them in UserConfigs and keeps stored entries 0, 2 and 5 in
 * mDeviceVersionList. It then downloads the firmware info JSON, parses it with getFwInfo, and
 * downloads the GPS file named there only when its version differs from the device's. On the main
 * thread, onPostExecute shows a confirm dialog for a true result; confirming queues an
 * FwUpdateSample limited to GPS EPO and passes it the same version list. doTaskAfterConfirm and
 * cancelFirmwareUpdateAndFinish are empty hooks that a subclass overrides to end the flow.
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
import android.widget.CheckBox;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * doInBackground returns only Boolean values, and true means a GPS file differing from the device
 * version was downloaded into the firmware folder.
 */
public class FwGpsEpoUpdateConfirmDialogSample extends BasicForegroundTaskWork
{
    //==============================================================================================
    private static class FwInfo
    {
        /**
         * Reads the keys Ver, File and CRC into locals first, because the final fields must be
         * assigned exactly once. A missing key stops the reads at that point, and the remaining
         * fields stay "". For example, if File is absent, Version is set while FileName and CRC
         * stay empty.
         */
        public FwInfo(@NonNull String type, @NonNull JSONObject jobj)
        {
            Type = type;
            String version = "";
            String fileName = "";
            String crc = "";
            try
            {
                version = jobj.getString("Ver");
                fileName = jobj.getString("File");
                crc = jobj.getString("CRC");
            }
            catch(Exception ex)
            {
                LogHelper.e("FwUpdate.FwInfo", "[FwInfo] ex: "+ex.toString());
            }
            Version = version;
            FileName = fileName;
            CRC = crc;
        }
        /**
         * Label passed in by getFwInfo, which is "MCU", "BLE" or "GPS".
         */
        public final String Type;
        public final String Version;
        public final String FileName;
        public final String CRC;
    }

    //==============================================================================================
    private final String TAG = "FwGpsEpoUpdateConfirmDialogSample";

    //==============================================================================================
    // for Getting ALL version
    private final BasicBluetoothLeManager mBleManager;
    private final String mAuthKey;
    // for compare version not to over-write
    private volatile List<String> mDeviceVersionList = null;

    //==============================================================================================
    // Constructors
    public FwGpsEpoUpdateConfirmDialogSample(@NonNull Context context)
    {
        super(context);

        final UserConfigs uc = UserConfigs.getInstance(context);
        mBleManager = GlobalData.getBleManager();
        mAuthKey = uc.getPairedWatchAuthKey();
    }

    /**
     * Replaces the list as a whole. doInBackground calls this itself only when at least six
     * versions were stored, so a list set earlier survives any other outcome.
     */
    @Deprecated
    public void setDeviceVersionList(List<String> versionList)
    {
        mDeviceVersionList = versionList;
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onPreExecute()
    {
        super.onPreExecute();
        showProgressMask();
    }
    @Override
    @WorkerThread
    public Object doInBackground()
    {
        // get all version - for comparing version not to over-write
        try
        {
            // The version query runs synchronously in this thread rather than through a task
            // manager, so its result exists before the download step begins.
            GetDeviceAllVersionTaskWork getDevVerWork = new GetDeviceAllVersionTaskWork();
            getDevVerWork.setAuth(mBleManager);
            getDevVerWork.setTypeIdRange(0x01, 0x0A);

            // Cancellation is checked only here, before the BLE exchange.
            if(isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }
            // run the version work in this thread
            if(true != (Boolean) getDevVerWork.doInBackground())
            {
                LogHelper.w(TAG, "[doInBg] getDevVerWork.doInBg failed.");
                return false;
            }
            List<String> versionList = getDevVerWork.getVersionList();
            if(versionList==null)
            {
                LogHelper.w(TAG, "[doInBg] getDevVerWork failed.");
                return false;
            }
            LogHelper.d(TAG, "[doInBg] Save all version.");
            UserConfigs uc = UserConfigs.getInstance(getContext());
            // The versions are saved and then read back, and the read-back list is the one that is
            // trimmed.
            uc.setPairedWatchDeviceVersion(versionList);
            // for compare version not to over-write
            List<String> ucDevVerList = uc.getPairedWatchDeviceVersion();
            List<String> checkDevVerList = new ArrayList<>();
            // Index 5 is read, so at least six entries are required. With fewer,
            // mDeviceVersionList keeps its earlier value.
            if(ucDevVerList!=null&&6<=ucDevVerList.size())
            {
                // Keeps stored indices 0, 2 and 5 in that order: [a,b,c,d,e,f] becomes [a,c,f].
                checkDevVerList.add(ucDevVerList.get(0));
                checkDevVerList.add(ucDevVerList.get(2));
                checkDevVerList.add(ucDevVerList.get(5));
                setDeviceVersionList(checkDevVerList);
            }
        }
        catch(Exception ex)
        {
            // Errors in the version step are only logged. The download step still runs, and the
            // comparison may then see no device version.
            LogHelper.e(TAG, "[doInBg_getAllVersionWork] ex: "+ex.toString());
        }

        try
        {
            final String destFolderPath = getFolderPath(getContext());
            String fwInfoName = CommonFunction.getFwUpdateInfoName(getContext());

            LogHelper.v(TAG, String.format("[doInBg] %s.", fwInfoName));
            // Download FW_Info
            File file = new File(destFolderPath+fwInfoName);
            // The old info file is removed so that the exists check after the download reflects
            // this download only.
            if(file.exists())
            {
                file.delete();
            }
            // The remote name and the local name are the same info name, the local one placed in
            // destFolderPath, which ends with a separator.
            if(!downloadFile(
                    "https://fw-server.example/Violet/fw/"+fwInfoName,
                    destFolderPath+fwInfoName
            ))
            {
                LogHelper.w(TAG, "[doInBg] Download FW_Info failed.");
                return false;
            }
            LogHelper.d(TAG, "[doInBg] Download FW_Info successfully.");
            // Check FW_Info have existed
            if(true != (new File(destFolderPath+fwInfoName)).exists())
            {
                LogHelper.w(TAG, "[doInBg] FW_Info doesn't exist.");
                return false;
            }
            List<FwInfo> fwInfoList = getFwInfo(destFolderPath+fwInfoName);
            if(null==fwInfoList)
            {
                LogHelper.w(TAG, "[doInBg] Null FW_Info content.");
                return false;
            }
            // getFwInfo returns either null or exactly three entries, in MCU, BLE, GPS order.
            if(3 > fwInfoList.size())
            {
                LogHelper.w(TAG, String.format("[doInBg] Wrong FW_Info length (%d).", fwInfoList.size()));
                return false;
            }

            // Index 2 is the GPS entry. An empty FileName, as FwInfo leaves it when its JSON read
            // fails, stops the task.
            String gpsEpoName = fwInfoList.get(2).FileName;
            if(null==gpsEpoName||0>=gpsEpoName.length())
            {
                LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName.");
                return false;
            }
            // The server-supplied name is resolved against the folder. A name such as "../x" that
            // resolves outside the folder stops the task.
            if(!isInsideFolder(destFolderPath, gpsEpoName))
            {
                LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName path.");
                return false;
            }

            // Compare version
            String strDeviceGpsEpoVersion;
            // The device GPS version is index 2 of the trimmed list. When it is unknown it becomes
            // "", which matches only an empty cloud version.
            if(mDeviceVersionList!=null&&3<=mDeviceVersionList.size())
            {
                strDeviceGpsEpoVersion = mDeviceVersionList.get(2);
            }
            else
            {
                strDeviceGpsEpoVersion = "";
            }
            String strCloudGpsEpoVersion = fwInfoList.get(2).Version;

            // Only an exact string match counts as current. Any other difference, whether older or
            // newer, leads to a download. Returning false here makes onPostExecute call
            // cancelFirmwareUpdateAndFinish.
            if(null!=strDeviceGpsEpoVersion && null!=strCloudGpsEpoVersion
                    && strDeviceGpsEpoVersion.equals(strCloudGpsEpoVersion))
            {
                LogHelper.d(TAG, String.format("[doInBg] GpsEpo is already newest version.", strDeviceGpsEpoVersion));
                return false;
            }

            // Download FW-files
            if(downloadFile(
                    "https://fw-server.example/Violet/fw/"+gpsEpoName,
                    destFolderPath+gpsEpoName
            ))
            {
                LogHelper.d(TAG, "[doInBg] Download GpsEpo successfully.");
                return true;
            }
            LogHelper.w(TAG, "[doInBg] Download GpsEpo failed.");
            return false;
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[doInBg] ex: "+ex.toString());
            return false;
        }
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        hideProgressMask();

        try
        {
            // Any exception in this block is only logged, so neither hook runs in that case.
            boolean bResult = (Boolean)result;
            if(bResult)
            {
                // downloaded, show alert-dialog
                final UserConfigs uc = UserConfigs.getInstance(getContext());
                // The layout is inflated with no parent because the dialog becomes its container
                // through setView.
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ephemeris_update, null);
                final CheckBox autoUpdateCheckBox = (CheckBox) dialogLayout.findViewById(R.id.auto_update_chbox);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.gps_update_title);
                builder.setView(dialogLayout);
                builder.setPositiveButton(R.string.button_confirm,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The checkbox can only switch auto-update on. Leaving it
                                // unchecked keeps the stored setting as it was.
                                if(autoUpdateCheckBox.isChecked())
                                {
                                    uc.setGpsEphemerisAutoUpdate(true);
                                }

                                // start update
                                FwUpdateSample fwUpdateWork = new FwUpdateSample(getContext()) {
                                    @Override
                                    public void onPostExecute(Object result)
                                    {
                                        super.onPostExecute(result);

                                        doTaskAfterConfirm(result);
                                    }
                                };
                                // for compare version not to over-write
                                fwUpdateWork.setDeviceVersionList(mDeviceVersionList);
                                // Restricts the update task to the GPS EPO file.
                                fwUpdateWork.setOnlyUpdateGpsEpo(true);
                                SerialTaskManager.getInstance().execute(fwUpdateWork);
                            }
                        });
                builder.setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The cancel button and dismissing the dialog both end through the
                                // same hook.
                                cancelFirmwareUpdateAndFinish();
                            }
                        });
                builder.setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                cancelFirmwareUpdateAndFinish();
                            }
                        });
                builder.show();
            }
            else
            {
                // Every false result ends here, including "already newest", download failure and
                // cancellation before the BLE exchange.
                LogHelper.w(TAG, "[onPostExe] Reuslt=false: unhandled state.");
                cancelFirmwareUpdateAndFinish();
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[onPostExe] ex: "+ex.toString());
        }
    }
    //==============================================================================================
    public void doTaskAfterConfirm(Object result)
    {
        // override this to finish()
    }
    /**
     * Empty hook called when no update is started, whether from a false result, the cancel button
     * or a dismissed dialog.
     */
    public void cancelFirmwareUpdateAndFinish()
    {
        // override this to finish()
    }

    //==============================================================================================
    @Override
    @MainThread
    public void onCancelled()
    {
        // Hides the mask shown in onPreExecute when the task is cancelled.
        super.onCancelled();
        hideProgressMask();
    }

    //==============================================================================================
    @Override
    @WorkerThread
    public void publishProgress(Object... values)
    {
        // do nothing.
    }

    //==============================================================================================
    private String getFolderPath(@NonNull Context context)
    {
        // Uses the external files directory when storage is mounted, otherwise the external cache,
        // otherwise internal cache. The appended "/VioletFirmware/" ends with a separator, which
        // callers rely on when they concatenate file names.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String strFolderPath;
        if(sdCardExist)
        {
            strFolderPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath();
        }
        else
        {
            File cacheDir = context.getExternalCacheDir();
            strFolderPath = (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
        }
        strFolderPath = strFolderPath+"/VioletFirmware/";

        try
        {
            File f = new File(strFolderPath);
            if(true != f.exists())
            {
                LogHelper.d(TAG, "[getFolderPath] Folder doesn't exist.");
                // The mkdirs result is not checked, and only exceptions are logged.
                f.mkdirs();
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[getFolderPath] ex: "+ex.toString());
        }

        return strFolderPath;
    }

    /**
     * Canonical paths resolve ".." and links. Adding the separator stops "/d/Fw" from matching
     * "/d/FwX". For example, "../a" under /d/Fw gives /d/a, which returns false, and "." gives the
     * base path itself, which also returns false.
     */
    private static boolean isInsideFolder(@NonNull String folderPath, @NonNull String fileName) throws IOException
    {
        String basePath = new File(folderPath).getCanonicalPath();
        String targetPath = new File(folderPath, fileName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Deletes any existing target first, then copies the URL stream into the target in 1024-byte
     * chunks. It returns true only after the whole stream was written and flushed, and any
     * exception gives false.
     */
    private boolean downloadFile(@NonNull String strSourcePath, @NonNull String strTargetPath)
    {
        boolean bResult = false;
        if(null==strSourcePath||null==strTargetPath)
        {
            return bResult;
        }

        InputStream is = null;
        OutputStream os = null;
        // remove old file
        {
            File file = new File(strTargetPath);
            if(file.exists())
            {
                file.delete();
            }
        }
        // write file
        try
        {
            URL url = new URL(strSourcePath);
            is = url.openStream();
            os = new FileOutputStream(strTargetPath);

            final byte[] buffer = new byte[1024];
            while(true)
            {
                int bytesRead = is.read(buffer, 0, buffer.length);
                // read returns -1 at end of stream. A 0 just loops again.
                if(0 > bytesRead)
                {
                    break;
                }
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            bResult = true;
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[downloadFile] "+ex.toString());
        }
        finally
        {
            try
            {
                if(is != null)
                {
                    is.close();
                }

                if(os != null)
                {
                    os.close();
                }
            }
            catch(Exception ex)
            {
                LogHelper.e(TAG, "[downloadFile_finally] "+ex.toString());
            }
        }

        return bResult;
    }

    /**
     * Reads the whole file into one string and parses it as a JSON object that must contain the
     * objects MCU, BLE and GPS. A missing object or any read or parse error returns null. On
     * success it returns exactly three entries, in that order.
     */
    private List<FwInfo> getFwInfo(@NonNull String filePath)
    {
        List<FwInfo> fwInfoList = null;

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
            while(true)
            {
                String line = br.readLine();
                if(null==line)
                {
                    break;
                }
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
            LogHelper.e(TAG, "[getFwInfo] ex: "+ex.toString());
            // The finally block still closes the readers after this return.
            return null;
        }
        finally
        {
            // Readers are closed from the outermost wrapper inward, and each close has its own try
            // so that one failure does not skip the others.
            if(br!=null)
            {
                try
                {
                    br.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] br.close() ex: "+ex.toString());
                }
            }
            if(isr!=null)
            {
                try
                {
                    isr.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] isr.close() ex: "+ex.toString());
                }
            }
            if(is!=null)
            {
                try
                {
                    is.close();
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[getFwInfo.finally] is.close() ex: "+ex.toString());
                }
            }
        }

        return fwInfoList;
    }
}
