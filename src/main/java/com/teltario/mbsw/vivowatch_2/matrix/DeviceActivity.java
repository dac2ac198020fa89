/*
 * Shows the paired watch's serial number, battery, connection state, language, firmware version
 * and per-component versions, and lets the user refresh them, change the watch language, re-pair,
 * or check for and install firmware updates. Refresh, sync, resume, pause and language changes
 * branch on Watch02BleAPI's flag_newAPI. When it is set, loadData issues BLE reads whose listeners
 * store each value in UserConfigs and post label updates through runOnUiThread. Otherwise
 * SyncDeviceInfoAction or GetDeviceInfoWork jobs run on SerialTaskManager and fill the labels in
 * onPostExecute. UserConfigs is the cache shared by both paths, so labels can be filled from
 * stored values before the watch answers. The update button downloads a firmware descriptor,
 * compares it with Watch02BleAPI.DeviceFw and hands the differing files to Watch02BatchFwUpdate,
 * keeping the screen on until that flow ends.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureLanguage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.VpSwipeRefreshLayout;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BatchFwUpdate;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02DownloadFw;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02Service;
import com.teltario.mbsw.vivowatch_2.libs.event.EventManager;
import com.teltario.mbsw.vivowatch_2.libs.event.MultipleEventHandler;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.GetDeviceInfoWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.SyncDeviceInfoWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.FwUpdateSample;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;

/**
 * View fields are looked up once in onCreate and then reached by the listeners, BLE callbacks and
 * the nested job class through the enclosing instance.
 */
public class DeviceActivity extends AppCompatActivity
{
    private final static String TAG = "DeviceAct";

    /**
     * Cache of the last values read from the paired watch; the labels are filled from it, and it
     * is written by loadData and the language dialog.
     */
    private UserConfigs mUserConfigs = null;
    private ScrollView mScrollView = null;
    private ImageView mBackButton = null;
    private ImageView mSyncButton = null;
    private ImageView mDeviceButton = null;
    private ImageView mPairButton = null;
    private ImageView mUpdateButton = null;

    private TextView mSerialNumber = null;
    private TextView mBattery = null;
    private TextView mStatus = null;
    private TextView mLanguage = null;
    private TextView mFwVersion = null;

    /**
     * Held as a plain View because only its click is used, to open showLanguageDialog.
     */
    private View mLanguageBtn = null;

    /**
     * Index of the face last picked in showWatchFaceDialog; it stays -1 until a pick is made.
     */
    private int mTempWatchFaceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout has its own back button, so the action bar is hidden when the theme supplies
        // one; null means the theme has none.
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar)
        {
            actionBar.hide();
        }

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Packs ARGB with alpha 0xFF and red, green and blue all 0x00, giving 0xFF000000, an
            // opaque black status bar.
            int clrStatusBar = (0xFF << 24) | (0x00 << 16) | (0x00 << 8) | (0x00);
            getWindow().setStatusBarColor(clrStatusBar);
        }

        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_device);

        // UserConfigs
        mUserConfigs = UserConfigs.getInstance(this);

        // Views
        mScrollView = (ScrollView)findViewById(R.id.scrollView);
        mBackButton = (ImageView)findViewById(R.id.back_button);
        mSyncButton = (ImageView)findViewById(R.id.sync_button);
        mDeviceButton = (ImageView)findViewById(R.id.device_img);
        mPairButton = (ImageView)findViewById(R.id.pair_button);
        mUpdateButton = (ImageView)findViewById(R.id.update_button);
        mSerialNumber=(TextView)findViewById(R.id.serial_id_value);
        mBattery=(TextView)findViewById(R.id.battery_value);
        mStatus=(TextView)findViewById(R.id.status_value);
        mLanguage=(TextView)findViewById(R.id.language_value);
        mFwVersion=(TextView)findViewById(R.id.fw_version_value);
        mLanguageBtn = findViewById(R.id.language_button);

        // Pull-to-refresh wrapper around the scroll view; its refresh does the same work as the
        // sync button.
        VpSwipeRefreshLayout laySwipe = (VpSwipeRefreshLayout) findViewById(R.id.laySwipe);
        laySwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, and progress is shown by the wait dialog
                // or by the background job instead.
                laySwipe.setRefreshing(false);
                // New API: show a wait dialog and start the BLE reads. loadData dismisses the
                // dialog when the component version list arrives.
                if(Watch02BleAPI.getInstance().flag_newAPI){
                    final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
                    dialogWait.setMessage(getString(R.string.progress_wait));
                    dialogWait.show();
                    loadData(dialogWait);
                }else{
                    // Legacy path: the language index is recovered from the label now on screen,
                    // so the sync job is given the language the user currently sees.
                    int langId = FeatureLanguage.getLanguageIndex(mLanguage.getText().toString());
                    SyncDeviceInfoAction syncDeviceInfoWork = new SyncDeviceInfoAction(DeviceActivity.this);
                    syncDeviceInfoWork.setLanguage(langId);
                    SerialTaskManager.getInstance().execute(syncDeviceInfoWork);
                }
            }
        });
        // Scheme colors for animation
        laySwipe.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Returns true whenever the scroll view is not at its top, e.g. scrollY 120 gives true and
        // 0 gives false; the layout consults this while a touch moves.
        laySwipe.setListener(new VpSwipeRefreshLayout.VpSwipeRefreshLayoutListener() {
            @Override
            public boolean onScrollMove() {
                return mScrollView.getScrollY() != 0;
            }
        });


        // Closing the screen runs onPause, which calls clsCommand under the new API or unregisters
        // the connection listener under the legacy one.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same work as the swipe handler above; the two handlers must be kept in step when
                // either changes.
                if(Watch02BleAPI.getInstance().flag_newAPI){
                    final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
                    dialogWait.setMessage(getString(R.string.progress_wait));
                    dialogWait.show();
                    loadData(dialogWait);

                }else{
                    int langId = FeatureLanguage.getLanguageIndex(mLanguage.getText().toString());
                    SyncDeviceInfoAction syncDeviceInfoWork = new SyncDeviceInfoAction(DeviceActivity.this);
                    syncDeviceInfoWork.setLanguage(langId);
                    SerialTaskManager.getInstance().execute(syncDeviceInfoWork);
                }
            }
        });

        mDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        mPairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under the new API, Watch02Service is stopped before PairDevice opens, so it is
                // not left running while a watch is paired.
                if(Watch02BleAPI.getInstance().flag_newAPI) {
                    Watch02Service.getInstance().stop();
                }
                Intent intent = new Intent();
                // Pairing runs in its own activity; this one stays on the back stack, and onResume
                // reloads the data when the user returns.
                intent.setClass(v.getContext(), PairDevice.class);
                startActivity(intent);
            }
        });

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update flow needs a live BLE link first and then a network. If either is
                // missing, a toast is shown and the flow ends before any dialog opens or the
                // screen-on lock is taken.
                if(!BleService.isConnectBt()){
                    // Check if connecting
                    Toast.makeText(DeviceActivity.this, R.string.notice_connecting_watch_wait, Toast.LENGTH_LONG).show();
                    return;
                }
                // Check network
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means no connection at all, while a network that is still
                // connecting is accepted.
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                boolean isNetworkOk = netInfo != null && netInfo.isConnectedOrConnecting();
                if (!isNetworkOk) {
                    Toast.makeText(DeviceActivity.this, getString(R.string.notice_open_internet), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // ui lock
                    Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, true);
                    // The dialog cannot be closed by back or an outside touch. During the check
                    // the only way out is its Cancel button, which also releases the screen-on
                    // lock.
                    final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
                    dialogWait.setCancelable(false);
                    dialogWait.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel calls the batch updater's cancel, dismisses the
                                    // dialog and releases the screen-on lock taken above.
                                    Watch02BatchFwUpdate.getInstance().cancel();
                                    dialog.dismiss();
                                    Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, false);
                                }
                            });
                    dialogWait.setMessage(getString(R.string.progress_check_update));
                    dialogWait.show();

                    // Check what fw version to download.
                    String fw_info = CommonFunction.getFwUpdateInfoName(DeviceActivity.this);
                    // fw_info names the descriptor to fetch. It is logged and then passed to
                    // Watch02DownloadFw, whose listener receives the file bytes in onDone.
                    LogHelper.v(TAG, String.format("[doInBg] %s.", fw_info));

                    // Download fw.
                    Watch02DownloadFw.getInstance().start(DeviceActivity.this, fw_info, true, new Watch02DownloadFw.Watch02DownloadFwistener() {
                        // Download progress is ignored; the dialog keeps showing the check message
                        // until onDone.
                        @Override
                        public void onProgress(int ch, int sended, int total) {

                        }

                        @Override
                        public void onDone(boolean success, byte[] data) {
                            // Check result.
                            if(!success) {
                                // A failed download goes through handleFail, which closes the
                                // dialog and releases the screen-on lock.
                                handleFail(dialogWait);
                                return;
                            }
                            // Decoded with the platform default charset, then parsed as JSON text
                            // below.
                            String fw_info_string = new String(data);
                            Log.v("TTTTT","context:"+fw_info_string);
                            // Parse file.
                            try {
                                // The descriptor needs top-level objects MCU, BLE, GPS and
                                // 'Release Note', and the last holds its text under the same key.
                                // Any missing key throws JSONException, which the catch below
                                // turns into handleFail.
                                final JSONObject jobj = new JSONObject(fw_info_string);
                                // List order matters: index 0 is MCU, 1 is BLE and 2 is GPS, and
                                // the version and file-name reads below depend on it.
                                List<Watch02BatchFwUpdate.FwInfo> FW_Info_list = new ArrayList<Watch02BatchFwUpdate.FwInfo>();
                                FW_Info_list.add(new Watch02BatchFwUpdate.FwInfo("MCU", jobj.getJSONObject("MCU")));
                                FW_Info_list.add(new Watch02BatchFwUpdate.FwInfo("BLE", jobj.getJSONObject("BLE")));
                                FW_Info_list.add(new Watch02BatchFwUpdate.FwInfo("GPS", jobj.getJSONObject("GPS")));
                                JSONObject jobjReleaseNote = jobj.getJSONObject("Release Note");
                                final String strNote = jobjReleaseNote.getString("Release Note");

                                // DeviceFw indices used here are 0 for MCU firmware, 2 for BLE
                                // firmware and 5 for GPS EPO, the same slots refreshUI shows in
                                // those rows.
                                List<String> checkDevVerList = new ArrayList<>();
                                checkDevVerList.add(Watch02BleAPI.getInstance().DeviceFw[0]);
                                checkDevVerList.add(Watch02BleAPI.getInstance().DeviceFw[2]);
                                checkDevVerList.add(Watch02BleAPI.getInstance().DeviceFw[5]);

                                // Check fw name.
                                String mcuFwName = FW_Info_list.get(0).FileName;
                                String bleFwName = FW_Info_list.get(1).FileName;
                                String gpsEpoName = FW_Info_list.get(2).FileName;
                                // All three file names must be non-empty. Otherwise the whole
                                // descriptor is treated as wrong and the flow fails, even when
                                // only one component would need updating.
                                if ( mcuFwName != null && mcuFwName.length() > 0
                                && bleFwName != null && bleFwName.length() > 0
                                && gpsEpoName != null && gpsEpoName.length() > 0
                                        ) {

                                    // Check need to update or not.
                                    ArrayList<String> mFilePathList = new ArrayList<String>();
                                    // Compare Mcu.
                                    String strDeviceMcuFwVersion = Watch02BleAPI.getInstance().DeviceFw[0];
                                    String strCloudMcuFwVersion = FW_Info_list.get(0).Version;
                                    // Equal strings skip MCU. If either side is null or the
                                    // strings differ, FwUpdateSample.hasNewVersion decides. For
                                    // example, device '1.2' against cloud '1.3' is queued only
                                    // when that comparator calls the cloud version newer.
                                    if (strDeviceMcuFwVersion != null && strCloudMcuFwVersion != null && strDeviceMcuFwVersion.equals(strCloudMcuFwVersion)) {
                                        // No need to update mcu fw.
                                        LogHelper.d(TAG, String.format("[doInBg] McuFW is already newest version.", strDeviceMcuFwVersion));
                                    }
                                    else {
                                        if(FwUpdateSample.hasNewVersion(strDeviceMcuFwVersion, strCloudMcuFwVersion)) {
                                            // Need to update.
                                            mFilePathList.add(mcuFwName);
                                            LogHelper.d(TAG, "[doInBg] Download McuFW successfully.");
                                        }
                                        else {
                                            LogHelper.d(TAG, String.format("[doInBg] McuFW is already newest version.", strDeviceMcuFwVersion));
                                        }

                                    }

                                    // Compare GpsEpo
                                    String strDeviceGpsEpoVersion = Watch02BleAPI.getInstance().DeviceFw[5];
                                    String strCloudGpsEpoVersion = FW_Info_list.get(2).Version;
                                    // GPS EPO has no newer-than test: any difference, or a null on
                                    // either side, queues the file. So device '2' against cloud
                                    // '1' is still queued.
                                    if (strDeviceGpsEpoVersion != null && strCloudGpsEpoVersion != null && strDeviceGpsEpoVersion.equals(strCloudGpsEpoVersion)) {
                                        // No need to update GpsEpo.
                                        LogHelper.d(TAG, String.format("[doInBg] GpsEpo is already newest version.", strDeviceGpsEpoVersion));
                                    } else {
                                        mFilePathList.add(gpsEpoName);
                                        LogHelper.d(TAG, "[doInBg] Download GpsEpo successfully.");
                                    }

                                    // Compare Ble
                                    String strDeviceBleFwVersion = Watch02BleAPI.getInstance().DeviceFw[2];
                                    String strCloudBleFwVersion = FW_Info_list.get(1).Version;
                                    // BLE uses the same equal-then-hasNewVersion rule as MCU. The
                                    // queue order is MCU, GPS EPO, BLE, and Watch02BatchFwUpdate
                                    // receives the files in that order.
                                    if (strDeviceBleFwVersion != null && strCloudBleFwVersion != null && strDeviceBleFwVersion.equals(strCloudBleFwVersion)) {
                                        // No need to update ble fw.
                                        LogHelper.d(TAG, String.format("[doInBg] BleFW is already newest version.", strDeviceBleFwVersion));
                                    } else {
                                        if(FwUpdateSample.hasNewVersion(strDeviceBleFwVersion, strCloudBleFwVersion)) {
                                            // Need to update.
                                            mFilePathList.add(bleFwName);
                                            LogHelper.d(TAG, "[doInBg] Download BleFW successfully.");
                                        }
                                        else {
                                            LogHelper.d(TAG, String.format("[doInBg] BleFW is already newest version.", strDeviceBleFwVersion));
                                        }

                                    }

                                    // Show fw version and release note.
                                    if (mFilePathList.size() > 0) {
                                        // Dialogs must be shown on the UI thread, so the
                                        // confirmation is posted there whichever thread calls
                                        // onDone.
                                        DeviceActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogWait.dismiss();
                                                // Inflated with a null parent because the
                                                // AlertDialog becomes the view's container.
                                                View dialogLayout = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.dialog_fw_update, null);

                                                // Add content.
                                                TextView contentTextView = (TextView) dialogLayout.findViewById(R.id.tv_content);

                                                // The text is the update heading, a blank line, the
                                                // release note followed by a blank line, then the
                                                // notice string. For example, a note 'Fixes' gives
                                                // heading, blank line, 'Fixes', blank line, notice.
                                                String strFwUpdateString =
                                                        (new StringBuilder())
                                                        .append(getString(R.string.device_update_content))
                                                        .append("\n\n")
                                                        .append((strNote == null) ? "" : (strNote + "\n\n"))
                                                        .toString();

                                                strFwUpdateString =
                                                        String.format(
                                                                "%s%s",
                                                                strFwUpdateString,
                                                                getString(R.string.device_update_notice)
                                                        );

                                                contentTextView.setText(strFwUpdateString);

                                                // Show dialog.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
                                                builder.setTitle(R.string.device_update);
                                                builder.setView(dialogLayout);
                                                // Confirm opens a new non-cancellable progress
                                                // dialog and starts the batch update with the queued
                                                // file list.
                                                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LogHelper.d(TAG, "[onPostExe] No new fw to update (confirm).");
                                                        Log.v("TTTTT","start fw update");
                                                        for(int i = 0 ; i < mFilePathList.size();i++){
                                                            Log.v("TTTTT",mFilePathList.get(i));
                                                        }
                                                        // This dialog shadows the outer dialogWait, which is
                                                        // already dismissed. This new one is the dialog
                                                        // handed to Watch02BatchFwUpdate.start.
                                                        final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
                                                        dialogWait.setCancelable(false);
                                                        dialogWait.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                                                new DialogInterface.OnClickListener(){
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        Watch02BatchFwUpdate.getInstance().cancel();
                                                                        dialog.dismiss();
                                                                        Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, false);
                                                                    }
                                                                });
                                                        dialogWait.setMessage(getString(R.string.progress_prepare_update));
                                                        dialogWait.show();

                                                        // Notifications are turned off for the length of the
                                                        // batch and turned back on in onDone, whether the
                                                        // batch succeeded or failed.
                                                        Watch02BleAPI.getInstance().flag_EnableNotify = false;
                                                        Watch02BatchFwUpdate.getInstance().start(DeviceActivity.this, dialogWait, mFilePathList, new Watch02BatchFwUpdate.Watch02BatchFwUpdateListener() {
                                                            @Override
                                                            public void onDone(boolean success){

                                                                Watch02BleAPI.getInstance().flag_EnableNotify = true;
                                                                Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, false);
                                                                String tmp = "";
                                                                // getResult gives one entry per processed file. Each
                                                                // entry becomes a line such as 'name Status:Success'
                                                                // or 'name Status:Fail' in the summary alert.
                                                                ArrayList<Watch02BatchFwUpdate.ResultInfo> result = Watch02BatchFwUpdate.getInstance().getResult();
                                                                for(Watch02BatchFwUpdate.ResultInfo info : result){
                                                                    tmp += String.format("%s Status:%s\n",info.file,info.success ? "Success" : "Fail");
                                                                }

                                                                final String msg = tmp;
                                                                // Any exception from posting the summary is
                                                                // swallowed, so onDone always returns normally after
                                                                // the lock is released.
                                                                try {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Alert update the result.
                                                                            new AlertDialog.Builder(DeviceActivity.this)
                                                                                    .setTitle("")
                                                                                    .setMessage(msg)
                                                                                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                                        }
                                                                                    })
                                                                                    .show();
                                                                        }
                                                                    });
                                                                }
                                                                catch (Exception e) {
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                                // Cancel only releases the screen-on lock; the check
                                                // dialog was already dismissed when this dialog
                                                // opened.
                                                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LogHelper.d(TAG, "[onPostExe] No new fw to update (cancel).");
                                                        Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, false);
                                                    }
                                                });
                                                // The dialog cannot be cancelled, so the user must
                                                // pick one of the two buttons. Each of them leads to
                                                // the screen-on lock being released.
                                                builder.setCancelable(false);
                                                builder.show();
                                            }
                                        });
                                    }
                                    else {
                                        // Nothing to install: the lock is released before posting,
                                        // and only the dialog swap runs on the UI thread.
                                        Watch02Service.getInstance().setScreenKeepOn(DeviceActivity.this, false);
                                        DeviceActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogWait.dismiss();
                                                new AlertDialog.Builder(DeviceActivity.this)
                                                        .setTitle("")
                                                        .setMessage(getString(R.string.device_update_no_new_version))
                                                        .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
                                    }
                                }
                                else {
                                    LogHelper.w(TAG, "[doInBg] Wrong FW_Info.FileName.");
                                    handleFail(dialogWait);
                                }

                            }catch (Exception ex) {
                                // A parse failure, a missing key, or a bad DeviceFw index or array
                                // all end here, and the flow closes through handleFail.
                                handleFail(dialogWait);
                            }
                        }
                    });
                    // The listener is set on each update click after the download has started. It
                    // relabels the status as connected or disconnected whenever Watch02Service
                    // reports a connection result.
                    Watch02Service.getInstance().setCheckIsConnectListener(new Watch02Service.Watch02ServiceListener() {
                        @Override
                        public void onConnect(final boolean success) {
                            Log.v("TTTTT", "DeviceActivity is disconnect:" + success);
                            try{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // success true shows the connected string and false shows
                                        // the disconnected one.
                                        mStatus.setText(success ? getString(R.string.conn_state_connected) : getString(R.string.conn_state_disconnected));
                                    }
                                });
                            } catch ( Exception e) {}
                        }
                    });
                }
            }
        });

        // Setup language button event.
        mLanguageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceActivity.this.showLanguageDialog();
            }
        });

        // The first fill uses the cache only. Battery -1 and a null firmware version leave those
        // labels unchanged, and the status shows disconnected until a read completes.
        try
        {
            String strSerialNumber = mUserConfigs.getPairedWatchSerialNumber();
            String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
            updateUI(strSerialNumber, -1, false, strLanguage, null);
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[onCreate] UpdateLang ex: " + ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New API: loadData runs on every resume. A background thread closes the wait dialog after
        // 1.5 s, so the screen becomes usable even if the last loadData callback has not fired.
        if (Watch02BleAPI.getInstance().flag_newAPI){
            final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
            dialogWait.setMessage(getString(R.string.progress_wait));
            dialogWait.show();
            loadData(dialogWait);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fixed 1500 ms wait. If loadData has already closed the dialog, the
                        // second dismiss does nothing.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        DeviceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogWait.dismiss();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }).start();

        }else {
            // Legacy path: register the connection listeners and reload through GetDeviceInfoWork.
            updateByResume(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // New API calls BleTransfer.clsCommand. The legacy path unregisters the two listeners that
        // onResume added, which keeps registration and removal paired.
        if (Watch02BleAPI.getInstance().flag_newAPI){
            BleTransfer.getInstance().clsCommand();
        }else {
            updateByResume(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Derives the status label from BleService.getConnectionState. Only
     * BluetoothProfile.STATE_CONNECTED shows connected; every other state, connecting included,
     * shows disconnected.
     */
    @MainThread
    private void updateBleConnectionState()
    {
        try
        {
            boolean bIsConnected =
                (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState());
            if(bIsConnected) {
                mStatus.setText(getString(R.string.conn_state_connected));
            }
            else {
                mStatus.setText(getString(R.string.conn_state_disconnected));
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[updateBleConnectionState] ex: " + ex.toString());
        }
    }


    /**
     * Shared failure exit for the update check. The dialog is passed to
     * Watch02DownloadFw.dissmissDialogMsg, and the screen-on lock is released so the display can
     * sleep again.
     */
    private void handleFail(CustomProgressDialog dialog) {
        Watch02DownloadFw.getInstance().dissmissDialogMsg(dialog);
        Watch02Service.getInstance().setScreenKeepOn(this, false);
    }

    /**
     * Touches views, so it must run on the UI thread. Connection state comes from
     * BleService.isConnectBt, not from GlobalData's BLE manager.
     */
    private void refreshUI(){
        // Update ui when receive message
        UserConfigs uc = UserConfigs.getInstance(this);
        final String strSerialNumber = uc.getPairedWatchSerialNumber();
        final int iBattery = uc.getPairedWatchBattery();
        final boolean bIsConnected = (BleService.isConnectBt());
        final String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
        final String strFwVersion = uc.getPairedWatchFwVersion();
        // The cached battery is passed straight through, so a stored value outside 1..100 leaves
        // the battery label as it was, except 0, which shows '--'.
        updateUI(strSerialNumber, iBattery, bIsConnected, strLanguage, strFwVersion);

        TextView mcu_fw = (TextView) findViewById(R.id.mcu_fw_value);
        TextView mcu_boot_loader = (TextView) findViewById(R.id.mcu_boot_loader_value);
        TextView ble_fw = (TextView) findViewById(R.id.ble_fw_value);
        TextView ble_boot_loader = (TextView) findViewById(R.id.ble_boot_loader_value);
        TextView gps_fw = (TextView) findViewById(R.id.gps_fw_value);
        TextView gps_epo = (TextView) findViewById(R.id.gps_epo_value);
        TextView touch_fw = (TextView) findViewById(R.id.touch_fw_value);
        TextView touch_cfg = (TextView) findViewById(R.id.touch_cfg_value);
        TextView font_package = (TextView) findViewById(R.id.font_package_value);

        // Rows are filled only when the cached list has 10 or more entries. Indices 0 to 8 go to
        // the nine rows in layout order, and a shorter list leaves all of them untouched.
        List<String> list = uc.getPairedWatchDeviceVersion();
        if (list.size() >= 10){
            mcu_fw.setText(list.get(0));
            mcu_boot_loader.setText(list.get(1));
            ble_fw.setText(list.get(2));
            ble_boot_loader.setText(list.get(3));
            gps_fw.setText(list.get(4));
            gps_epo.setText(list.get(5));
            touch_fw.setText(list.get(6));
            touch_cfg.setText(list.get(7));
            font_package.setText(list.get(8));
        }
    }

    /**
     * Calls Watch02BleAPI five times back to back: serial number, firmware version, battery,
     * device parameters and the component version list. Each listener stores its value in
     * UserConfigs and posts a label update, and only the version-list listener dismisses
     * dialogWait. Every listener except the device-parameters one skips the UI post when isRunning
     * reports false. refreshUI runs at the end, before any reply, to show cached values.
     */
    private void loadData(final CustomProgressDialog dialogWait){
        Log.v("TTTTT","loadData start");
        final UserConfigs uc = UserConfigs.getInstance(this);
        Watch02BleAPI.getInstance().getSerialNumber(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // A null or empty reply keeps the previously stored serial, but the label below is
                // still set from the raw value.
                if(Watch02BleAPI.getInstance().SerialNumber != null && Watch02BleAPI.getInstance().SerialNumber.length() > 0)
                    uc.setPairedWatchSerialNumber(Watch02BleAPI.getInstance().SerialNumber);
                if(Watch02BleAPI.getInstance().isRunning(DeviceActivity.this)) {
                    try {
                        DeviceActivity.this.runOnUiThread(new Runnable() {
                            @MainThread
                            @Override
                            public void run() {
                                // SerialNumber is read again when the post runs, so the label
                                // shows the value current at that moment.
                                mSerialNumber.setText(Watch02BleAPI.getInstance().SerialNumber);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
        Watch02BleAPI.getInstance().getFwVersion(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // The firmware version is stored without a check, so whatever the reply holds
                // overwrites the cache.
                uc.setPairedWatchFwVersion(Watch02BleAPI.getInstance().FwVersion);
                if (Watch02BleAPI.getInstance().isRunning(DeviceActivity.this)) {
                    try{
                        DeviceActivity.this.runOnUiThread(new Runnable() {
                            @MainThread
                            @Override
                            public void run() {
                                mFwVersion.setText(Watch02BleAPI.getInstance().FwVersion);
                            }
                        });
                    }catch (Exception e){}

                }
            }
        });

        Watch02BleAPI.getInstance().getBattery(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                uc.setPairedWatchBattery(uc.getPairedWatchBattery());
                if(Watch02BleAPI.getInstance().isRunning(DeviceActivity.this)) {
                    try{
                    DeviceActivity.this.runOnUiThread(new Runnable() {
                        @MainThread
                        @Override
                        public void run() {
                            // The label reads the battery back from UserConfigs and formats it
                            // like '85 %'.
                            mBattery.setText(uc.getPairedWatchBattery()+" %");
                        }
                    });
                    }catch (Exception e){}
                }
            }
        });

        Watch02BleAPI.getInstance().getDeviceParameters(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // LanguageId from the parameters reply is stored first, then mapped back to a
                // display name through the cache. A null name leaves the label unchanged.
                uc.setPairedWatchLanguage(Watch02BleAPI.getInstance().LanguageId);
                final String language = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
                try {
                    DeviceActivity.this.runOnUiThread(new Runnable() {
                        @MainThread
                        @Override
                        public void run() {
                            if (language != null)
                                mLanguage.setText(language);
                        }
                    });
                } catch (Exception e){}
            }
        });

        Watch02BleAPI.getInstance().getDevicesVersionAll(new BleWaitListener() {

            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                if(Watch02BleAPI.getInstance().isRunning(DeviceActivity.this)) {
                    // If the full version read fails, this falls back to getDevicesVersion. That
                    // path stores DeviceFw and dismisses the dialog whatever its reply
                    // reports.
                    if((bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal())){
                        // Arrays.asList wraps DeviceFw as a fixed-size list view before it is
                        // stored in the cache.
                        List<String> list = Arrays.asList(Watch02BleAPI.getInstance().DeviceFw);
                        uc.setPairedWatchDeviceVersion(list);
                        try{
                            DeviceActivity.this.runOnUiThread(new Runnable() {
                                @MainThread
                                @Override
                                public void run() {
                                    // The views are refilled from the cache just written, and only
                                    // then is the dialog closed.
                                    Log.v("TTTTT","loadData all refresh ui");
                                    refreshUI();
                                    dialogWait.dismiss();
                                }
                            });

                        } catch (Exception e){}
                    }else{
                        // The retry sends the same request once more. Unlike the first listener,
                        // this one has no isRunning check and never asks again.
                        Watch02BleAPI.getInstance().getDevicesVersionAll(new BleWaitListener() {

                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                Log.v("TTTTT", "load all devices fw");
                                if((bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal())){
                                }
                                try{
                                    List<String> list = Arrays.asList(Watch02BleAPI.getInstance().DeviceFw);
                                    uc.setPairedWatchDeviceVersion(list);
                                    DeviceActivity.this.runOnUiThread(new Runnable() {
                                        @MainThread
                                        @Override
                                        public void run() {
                                            Log.v("TTTTT","loadData refresh ui");
                                            refreshUI();
                                            dialogWait.dismiss();
                                        }
                                    });
                                } catch (Exception e){}
                            }
                        });
                    }
                }
            }
        });
        // Runs before any reply arrives, so the screen shows cached values while the reads are
        // pending.
        refreshUI();
    }

    /**
     * Reloads every field from UserConfigs and the current BLE state, then defers to the
     * five-argument overload. Any exception is logged and reported as false.
     */
    @MainThread
    private boolean updateUI()
    {
        boolean bResult = false;
        try
        {
            String strSerialNumber = mUserConfigs.getPairedWatchSerialNumber();
            int iBattery = mUserConfigs.getPairedWatchBattery();
            // The connection here comes from getConnectionState, whereas refreshUI uses
            // BleService.isConnectBt.
            boolean bIsConnected = (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState());
            String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
            String strFwVersion = mUserConfigs.getPairedWatchFwVersion();
            bResult = updateUI(strSerialNumber, iBattery, bIsConnected, strLanguage, strFwVersion);
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[updateUI] ex: " + ex.toString());
        }
        return bResult;
    }

    /**
     * Sets each label from its argument and returns true only when every value could be shown. A
     * null serial, language or firmware version, or a battery outside 0..100, leaves that label as
     * it was and makes the result false. Battery 0 shows '--' and still counts as success, and the
     * connection label is always set.
     */
    @MainThread
    private boolean updateUI(String serialNumber, int battery, boolean isConnected, String language, String fwVersion)
    {
        boolean bResult = true;

        // Serial number
        if(null != serialNumber)
        {
            mSerialNumber.setText(serialNumber);
        }
        else
        {
            bResult = false;
        }

        // Battery
        if(0 < battery && 100 >= battery)
        {
            // For example, 85 shows '85 %', while -1 or 150 keep the previous text and make the
            // result false.
            mBattery.setText(battery + " %");
        }
        else if(0 == battery)
        {
            LogHelper.w(TAG, "[updateUI] Battery is 0.");
            mBattery.setText("--");
        }
        else
        {
            bResult = false;
        }

        // Status
        if(isConnected) {
            mStatus.setText(getString(R.string.conn_state_connected));
        }
        else {
            mStatus.setText(getString(R.string.conn_state_disconnected));
        }

        // Language
        if(null != language)
        {
            mLanguage.setText(language);
        }
        else
        {
            bResult = false;
        }

        // Firmware version
        if(null != fwVersion)
        {
            mFwVersion.setText(fwVersion);
        }
        else
        {
            bResult = false;
        }

        return bResult;
    }

    /**
     * On resume, mConnChangeListener is registered for both the connected and the disconnected
     * event, the cached component versions are shown, and GetDeviceInfoWork is queued to refill
     * the labels. On pause, the same listener is unregistered from both keys. Calls must come in
     * resume/pause pairs so the listener is not left attached.
     */
    @MainThread
    private void updateByResume(boolean isResume)
    {
        try
        {
            // Update UI.
            if(isResume)
            {
                // Register BLE connection change handler.
                EventManager.getMultipleEventHandler().register(GlobalData.getBleManager().getCommonStateConnectedEventKey(),
                        mConnChangeListener);
                EventManager.getMultipleEventHandler().register(GlobalData.getBleManager().getCommonStateDisconnectedEventKey(),
                        mConnChangeListener);

                // Check if the info in cache is expired.
                final int EXPIRED_MILLISECOND = 5 * 60 * 1000;

                // The cache time plus 5 * 60 * 1000 = 300000 ms marks when the stored values count
                // as stale; e.g. a cache written at t ms is stale after t + 300000.
                long lCacheTime = mUserConfigs.getPairedWatchUpdateTime();
                lCacheTime += EXPIRED_MILLISECOND;

                Calendar calendarCurrent = Calendar.getInstance();
                Calendar calendarCache = Calendar.getInstance();
                calendarCache.setTimeInMillis(lCacheTime);
                if(calendarCurrent.compareTo(calendarCache) > 0)
                {
                }


                // Check if any important data is null.
                String strSerialNumber = mUserConfigs.getPairedWatchSerialNumber();
                int iBattery = mUserConfigs.getPairedWatchBattery();
                String strFwVersion = mUserConfigs.getPairedWatchFwVersion();

                if(null != strSerialNumber && strSerialNumber.length() > 0
                && iBattery >= 0
                && null != strFwVersion && strFwVersion.length() <= 0) {
                }

                // Always reload.
                boolean bNeedReload = true;

                // Read garbage version data from database to update UI at first sec.
                updateGarbageVersion(mUserConfigs.getPairedWatchDeviceVersion());

                // Do reload or update
                if(bNeedReload)
                {
                    // Re-load info
                    GetDeviceInfoWork getDeviceInfoWork = new GetDeviceInfoWork(this) {
                        // On success the labels are refilled from UserConfigs with connected
                        // forced to true, and then updateBleConnectionState replaces the status
                        // label with the real BLE state.
                        @MainThread
                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);

                            if (true == (boolean) result) {
                                // Update UI
                                String strSerialNumber = mUserConfigs.getPairedWatchSerialNumber();
                                int iBattery = mUserConfigs.getPairedWatchBattery();
                                String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
                                String strFwVersion = mUserConfigs.getPairedWatchFwVersion();

                                updateUI(strSerialNumber, iBattery, true, strLanguage, strFwVersion);

                                // Update BLE connection state.
                                updateBleConnectionState();

                                // Update garbage UI.
                                updateGarbageVersion(getVersionList());

                            } else {
                                // On failure the cached serial and language are shown, the battery
                                // and firmware labels keep their text, and the status comes from
                                // the live connection state.
                                String strSerialNumber = mUserConfigs.getPairedWatchSerialNumber();
                                String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
                                updateUI(strSerialNumber, -1, false, strLanguage, null);
                                updateBleConnectionState();
                            }
                        }
                    };
                    // The job goes to SerialTaskManager, the same executor the legacy sync path
                    // uses.
                    SerialTaskManager.getInstance().execute(getDeviceInfoWork);
                }
                else
                {

                    String strLanguage = FeatureLanguage.getLanguageName(mUserConfigs.getPairedWatchLanguage());
                    updateUI(strSerialNumber, iBattery, (BluetoothProfile.STATE_CONNECTED == BleService.getConnectionState()), strLanguage, strFwVersion);
                }
            }
            else
            {
                // Unregister BLE connection change handler.
                EventManager.getMultipleEventHandler().unregister(GlobalData.getBleManager().getCommonStateConnectedEventKey(),
                        mConnChangeListener);
                EventManager.getMultipleEventHandler().unregister(GlobalData.getBleManager().getCommonStateDisconnectedEventKey(),
                        mConnChangeListener);
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[updateByResume] (" + isResume + ") ex: " + ex.toString());
        }
    }

    /**
     * The same instance is used for every register and unregister call, which lets onPause remove
     * exactly what onResume added.
     */
    private MultipleEventHandler.OnEventTriggerListener mConnChangeListener = new MultipleEventHandler.OnEventTriggerListener() {
        @Override
        public void onEventTrigger(Bundle params) {
            try
            {
                updateBleConnectionState();
            }
            catch(Exception ex)
            {
                LogHelper.e(TAG, "[mConnChange] ex: " + ex.toString());
            }
        }
    };

    /**
     * Shows one drawable per row for the watch-face picker; the items are drawable resource ids.
     */
    private static class ImageAdapter extends ArrayAdapter<Integer>
    {
        private LayoutInflater mInflater = null;
        private Integer[] mResIdArray = null;

        public ImageAdapter(Context context, Integer[] images)
        {
            // The array passed to super is also kept, so getView can index it directly.
            super(context, R.layout.image_item, images);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResIdArray = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A given convertView is reused; a new row is inflated only when it is null.
            if(null == convertView)
            {
                convertView = mInflater.inflate(R.layout.image_item, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

            // Out-of-range positions are clamped. For example, -3 becomes 0, and 12 on an
            // eight-item array becomes 7.
            if(0 > position)
            {
                position = 0;
            }

            if(mResIdArray.length <= position)
            {
                position = mResIdArray.length - 1;
            }

            imageView.setImageResource(mResIdArray[position]);

            return convertView;
        }
    }

    /**
     * Lists eight face images. Picking one stores its list index in UserConfigs and
     * mTempWatchFaceId, so the stored value is a position in this array, not a drawable id.
     */
    private void showWatchFaceDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Integer[] resWatchFace =
        {
            R.drawable.watchface_bp01, R.drawable.watchface_bp02,
            R.drawable.watchface_bp03, R.drawable.watchface_bp07,
            R.drawable.watchface_bp08, R.drawable.watchface_bp09,
            R.drawable.watchface_bp10, R.drawable.watchface_bp11
        };

        ListAdapter adapter = new ImageAdapter(this, resWatchFace);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    mUserConfigs.setPairedWatchFace(which);
                    mTempWatchFaceId = which;
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, String.format("[showWatchFaceDialog.onClick] ex: " + ex.toString()));
                }
            }
        }).setNegativeButton(R.string.button_cancel, null);

        builder.show();
    }

    /**
     * Shows the names from FeatureLanguage.getLanguageArray(false) and sets the label as soon as
     * one is picked. Under the new API the index is sent with setLanguage and saved to UserConfigs
     * only when Result_SetDeviceParams is true. Otherwise a toast reports the failure and the
     * label keeps the new name. Under the legacy API only the label changes.
     */
    private void showLanguageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.device_language)).setItems(FeatureLanguage.getLanguageArray(false), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    // The index is checked against a freshly fetched array, because the handler
                    // calls getLanguageArray again instead of keeping the array it showed.
                    if(0 <= which && which < FeatureLanguage.getLanguageArray(false).length)
                    {
                        String langName = FeatureLanguage.getLanguageArray(false)[which];
                        DeviceActivity.this.mLanguage.setText(langName);

                        if(Watch02BleAPI.getInstance().flag_newAPI){
                            final CustomProgressDialog dialogWait = new CustomProgressDialog(DeviceActivity.this);
                            dialogWait.show();
                            dialogWait.setMessage(getString(R.string.progress_wait));
                            Watch02BleAPI.getInstance().setLanguage(which, new BleWaitListener() {
                                @Override
                                public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                    if(Watch02BleAPI.getInstance().isRunning(DeviceActivity.this)){
                                        runOnUiThread(new Runnable() {
                                            @MainThread
                                            @Override
                                            public void run() {
                                                Log.v("TTTTT","set complete refresh ui");
                                                dialogWait.dismiss();
                                                // Result_SetDeviceParams is read from the shared API
                                                // object, so it reflects the latest set-parameters
                                                // reply.
                                                if(Watch02BleAPI.getInstance().Result_SetDeviceParams){

                                                    Log.v("TTTTT","success set:"+which);
                                                    mUserConfigs.setPairedWatchLanguage(which);
                                                }else{
                                                    Toast.makeText(DeviceActivity.this,R.string.load_data_fail,Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        LogHelper.w(TAG, String.format("[showLangDlg.onClick] Wrong index (%d).", which));
                    }
                }
                catch(Exception ex)
                {
                    LogHelper.e(TAG, "[showLangDlg.onClick] ex: " + ex.toString());
                }
            }
        }).setNegativeButton(R.string.button_cancel, null);

        builder.show();
    }

    /**
     * Static, so it holds the activity only through the explicit field. onPostExecute writes
     * directly into the activity's private views, which a nested class may access.
     */
    private static class SyncDeviceInfoAction extends SyncDeviceInfoWork
    {
        private final DeviceActivity mDeviceActivity;

        public SyncDeviceInfoAction(@NonNull DeviceActivity devAct)
        {
            super(devAct);
            mDeviceActivity = devAct;
        }

        @MainThread
        @Override
        public void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            // A false result shows a short toast and leaves the labels unchanged. True copies the
            // serial, the battery with a ' %' suffix, the firmware version and the component
            // versions from the finished job; the language label is not touched.
            if(true != (boolean) result)
            {
                LogHelper.w(TAG, "[onPostExecute] Failed.");
                Toast.makeText(mDeviceActivity, "Failed...", Toast.LENGTH_SHORT).show();
            }
            else
            {
                mDeviceActivity.mSerialNumber.setText(getSerialNumber());
                mDeviceActivity.mBattery.setText(getBattery() + " %");
                mDeviceActivity.mFwVersion.setText(getFwVersion());
                mDeviceActivity.updateGarbageVersion(getVersionList());
            }
        }
    }

    /**
     * Fills the nine component version rows from list indices 0 to 8. A null list or one shorter
     * than nine only logs a warning, and entries past the ninth are ignored. Unlike refreshUI,
     * nine entries are enough here.
     */
    private void updateGarbageVersion(List<String> versionList)
    {
        try
        {
            if(null == versionList)
            {
                LogHelper.w(TAG, "[updateGarbageVersion] Null arg.");
            }
            else if(versionList.size() < 9)
            {
                LogHelper.w(TAG, "[updateGarbageVersion] Wrong size.");
            }
            else
            {
                for(int ii = 0; ii < 9; ++ii)
                {
                    LogHelper.d(TAG, String.format("[updateGarbageVersion] %d -> %s.", ii, versionList.get(ii)));
                }

                TextView mcu_fw = (TextView)findViewById(R.id.mcu_fw_value);
                TextView mcu_boot_loader = (TextView)findViewById(R.id.mcu_boot_loader_value);
                TextView ble_fw = (TextView)findViewById(R.id.ble_fw_value);
                TextView ble_boot_loader = (TextView)findViewById(R.id.ble_boot_loader_value);
                TextView gps_fw = (TextView)findViewById(R.id.gps_fw_value);
                TextView gps_epo = (TextView)findViewById(R.id.gps_epo_value);
                TextView touch_fw = (TextView)findViewById(R.id.touch_fw_value);
                TextView touch_cfg = (TextView)findViewById(R.id.touch_cfg_value);
                TextView font_package = (TextView)findViewById(R.id.font_package_value);

                mcu_fw.setText(versionList.get(0));
                mcu_boot_loader.setText(versionList.get(1));
                ble_fw.setText(versionList.get(2));
                ble_boot_loader.setText(versionList.get(3));
                gps_fw.setText(versionList.get(4));
                gps_epo.setText(versionList.get(5));
                touch_fw.setText(versionList.get(6));
                touch_cfg.setText(versionList.get(7));
                font_package.setText(versionList.get(8));
            }
        }
        catch(Exception ex)
        {
            LogHelper.e(TAG, "[updateGarbageVersion] ex: " + ex.toString());
        }
    }
}
