/*
 * Shows the paired watch's stored firmware versions and runs a firmware update followed by an
 * optional default-face update, all behind one progress dialog. On resume it reads cached versions
 * and queues a version query. The update button runs prerequisite checks before asking FWSyncher
 * to compare versions. Progress and results arrive as EventBus events on the main thread. The
 * mState field records which waiting phase is active, and delayed Handler runnables act as
 * fallbacks when the watch's reconnect broadcast or version reply does not arrive. When firmware
 * work ends, FaceUpdateManager may push faces one by one until a terminal event dismisses the
 * dialog.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher;
import com.teltario.mbsw.vivowatch_2.kotlin.FWUpdateUIEvent;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi;
import com.teltario.mbsw.vivowatch_2.libs.face.FaceUpdateManager;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with EventBus and the GATT broadcast from onCreate until onDestroy, so update events
 * keep arriving while the screen is paused.
 */
public class VersionActivity extends AppCompatActivity {
    private static final String TAG = Tag.Companion.getHEADER()
            + VersionActivity.class.getSimpleName();

    /**
     * Serves two roles: the id carried by each FWUpdateUIEvent, and the value of mState. Only
     * NONE, PROGRESS_DIALOG_UPDATE_FINISH, PROGRESS_DIALOG_UPDATE_INTERMISSION and
     * PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION are ever stored in mState here.
     */
    public enum StateID {
        ERROR_INTERNET,
        ERROR_DATA,
        ERROR_BLE,
        NOTHING_UPDATE, RELEASE_DIALOG,
        PROGRESS_DIALOG_UPDATE_FINISH, PROGRESS_DIALOG_UPDATE_PROGRESS, PROGRESS_DIALOG_UPDATE_MSG,
        PROGRESS_DIALOG_UPDATE_INTERMISSION, PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION,
        NOTIFY_UPDATE_FINISH_FROM_WATCH,
        NO_FACE_NEED_TO_UPDATE,
        BLE_IS_SYNCING, DEVICE_UPDATE_FINISH, NONE,
    }

    /**
     * Delays in milliseconds for Handler.postDelayed, so 60000 is 60 s. RECONNECT_WAIT_TIMEOUT
     * arms mCheckTimeoutRun. The FACE_UPDATE_* values delay the default-face step according to
     * which part finished. FACE_UPDATE_WAIT_TIMEOUT also spaces out successive faces.
     */
    public static final int RECONNECT_WAIT_TIMEOUT = 60000;
    public static final int FACE_UPDATE_WAIT_BLE_TIMEOUT = 60000;
    public static final int FACE_UPDATE_WAIT_MCU_TIMEOUT = 60000;
    public static final int FACE_UPDATE_WAIT_EPO_TIMEOUT = 20000;
    public static final int FACE_UPDATE_WAIT_TIMEOUT = 20000;

    private Activity mActivity;
    /**
     * Tells the broadcast receiver, the version-reply handler and DEVICE_UPDATE_FINISH which step
     * comes next. Every terminal path resets it to NONE.
     */
    private StateID mState = StateID.NONE;
    private CustomProgressDialog mProgressDialog;
    /**
     * Fires when the watch has reconnected and subscribed. It acts only while waiting after a
     * firmware part (INTERMISSION or FINISH), so reconnects during idle or face phases are
     * ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BleService broadcast receiver.");
            if (mState != StateID.PROGRESS_DIALOG_UPDATE_INTERMISSION
                    && mState != StateID.PROGRESS_DIALOG_UPDATE_FINISH) {
                return;
            }
            // Drops every pending runnable on this Handler, such as mCheckTimeoutRun and
            // mRunUpdateDefaultFace. This stops a fallback from running the same next step a
            // second time.
            mHandle.removeCallbacksAndMessages(null);
            // If FWSyncher reports more firmware work, it resumes. Otherwise the flow either moves
            // to the default face or ends and closes the dialog.
            if (FWSyncher.Companion.getInstance().isUpdating()) {
                FWSyncher.Companion.getInstance().handleUpdateForeground();
            } else {
                if (UserConfigs.getInstance().getHasNewDefaultFace()) {
                    Log.d(TAG, "Need to update default face.");
                    updateDefaultFace();
                } else {
                    Log.d(TAG, "No need to update default face.");
                    mState = StateID.NONE;
                    mProgressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so its runnables run on the main
     * looper and can touch the dialog.
     */
    private Handler mHandle = new Handler();

    /**
     * Runs only if the reconnect wait passes without the broadcast or the version reply clearing
     * it. A still-connected link resumes the update. A dropped link clears FWSyncher's queue and
     * reports failure.
     */
    private Runnable mCheckTimeoutRun = new Runnable() {
        @Override
        public void run() {
            if (BleService.isConnectBt()) {
                Log.d(TAG, "Although wait reconnect time out, ble is still connect.");
                FWSyncher.Companion.getInstance().handleUpdateForeground();
            } else {
                FWSyncher.Companion.getInstance().clearQueue();
                mProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_unknown);
            }
        }
    };

    /**
     * Delayed fallback that starts the default-face update when no reconnect signal arrives first.
     */
    private Runnable mRunUpdateDefaultFace = new Runnable() {
        @Override
        public void run() {
            updateDefaultFace();
        }
    };

    /**
     * Delayed step that moves to the next queued face after FACE_UPDATE_WAIT_TIMEOUT.
     */
    private Runnable mRunNextFace = new Runnable() {
        @Override
        public void run() {
            updateNextFace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_version);

        mActivity = this;
        mProgressDialog = new CustomProgressDialog(this);

        // ECG builds have no EPO entry, so its label, value and divider are hidden together.
        if (CheckUtils.INSTANCE.isECGVersion()) {
            findViewById(R.id.gps_epo_name).setVisibility(View.GONE);
            findViewById(R.id.gps_epo_value).setVisibility(View.GONE);
            findViewById(R.id.gps_epo_line).setVisibility(View.GONE);
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        findViewById(R.id.button_auto_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        // Listens only for the subscribed-services action. The receiver and EventBus registration
        // are undone in onDestroy, and both pairs must stay matched.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED");
        registerReceiver(mGattUpdateReceiver, intentFilter);
        Log.d(TAG, "EventBus.getDefault().register(VersionActivity.this)");
        EventBus.getDefault().register(VersionActivity.this);
    }

    /**
     * Sets accessibility labels from string resources. The title label joins two strings, e.g. the
     * version caption followed by the title suffix.
     */
    private void setContentDescription() {

        findViewById(R.id.version_title).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.device_fw_version) + MainApplication.Companion.applicationContext().getString(R.string.title_description));
        findViewById(R.id.back_button).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.return_description));
        findViewById(R.id.button_auto_update).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.check_for_updates_description));
        findViewById(R.id.mcu_description).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.text_description));
        findViewById(R.id.ble_description).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.text_description));
        findViewById(R.id.epo_description).setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.text_description));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stored versions are shown at once. The fresh values arrive later through
        // onEvent(CommandEvent), which calls refreshUI again.
        refreshUI();

        // No version query is queued while the progress dialog is up, so an update in progress is
        // not interleaved with a new command.
        if (!mProgressDialog.isShowing()) {
            getDeviceVersion();
        }

        setContentDescription();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before clearing the Handler means no late broadcast or event can post new
        // runnables after cleanup.
        unregisterReceiver(mGattUpdateReceiver);
        Log.d(TAG, "EventBus.getDefault().unregister(VersionActivity.this)");
        EventBus.getDefault().unregister(VersionActivity.this);
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the cached version list by position: 0 is MCU, 2 is BLE, 5 is EPO. A list of three
     * entries sets MCU and BLE, then get(5) throws. The catch only logs, so the EPO text keeps its
     * old value.
     */
    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        TextView mcuFw = (TextView) findViewById(R.id.mcu_fw_value);
        TextView bleFw = (TextView) findViewById(R.id.ble_fw_value);
        TextView epo = (TextView) findViewById(R.id.gps_epo_value);

        List<String> deviceVersions = UserConfigs.getInstance().getPairedWatchDeviceVersion();
        try {
            mcuFw.setText(deviceVersions.get(0));
            bleFw.setText(deviceVersions.get(2));
            epo.setText(transEpoVerByModel(deviceVersions.get(5)));
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "device version error: " + deviceVersions);
        }
    }

    private void getDeviceVersion() {
        Log.d(TAG, "Sync device version by CommandQueue");
        // Asynchronous: the reply comes back as a CommandEvent with BT_COMMAND_GET_VERSION_INFO,
        // handled in onEvent(CommandEvent).
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO));
    }

    /**
     * Checks run in order and the first failure returns with a hint: Bluetooth off opens settings,
     * a busy CommandQueue, no network, or an active data transfer. Only then is the dialog shown
     * and a version check started. Its outcome arrives as NOTHING_UPDATE, RELEASE_DIALOG or an
     * ERROR_* event.
     */
    public void checkUpdate() {
        // A leftover reconnect fallback from an earlier run must not fire during this new check.
        mHandle.removeCallbacks(mCheckTimeoutRun);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            CommonFunction.openBluetoothSetting(VersionActivity.this);
            return;
        }

        if (!CommandQueue.getInstance().isEmpty()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.data_synchronizing),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!CommonFunction.checkNetwork(this)) {
            Toast.makeText(mActivity, getString(R.string.notice_open_internet),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (DataTransferApi.Companion.getInstance().isActivity()) {
            Toast.makeText(mActivity, getString(R.string.epo_updating),
                    Toast.LENGTH_LONG).show();
            return;
        }

        mProgressDialog.setMessage(getString(R.string.progress_check_update));
        // The dialog cannot be dismissed by the user. It closes only when a result event arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mProgressDialog.show();
        FWSyncher.Companion.getInstance().checkFwVersion();
    }

    /**
     * The version reply doubles as a reconnect signal. In INTERMISSION it takes the same branch as
     * the broadcast receiver, but it is ignored in the FINISH state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCommandResult() != null
                && event.getCommandResult().getId() ==
                CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO) {
            Log.d(TAG, "onEvent : BT_COMMAND_GET_VERSION_INFO");
            refreshUI();
            if (mState == StateID.PROGRESS_DIALOG_UPDATE_INTERMISSION) {
                mHandle.removeCallbacksAndMessages(null);
                if (FWSyncher.Companion.getInstance().isUpdating()) {
                    FWSyncher.Companion.getInstance().handleUpdateForeground();
                } else {
                    if (UserConfigs.getInstance().getHasNewDefaultFace()) {
                        Log.d(TAG, "Need to update default face.");
                        updateDefaultFace();
                    } else {
                        Log.d(TAG, "No need to update default face.");
                        mState = StateID.NONE;
                        mProgressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Main dispatcher for the update flow. Each id either ends the flow (dismiss, plus a dialog or
     * toast), updates the dialog text, or enters a waiting state with a delayed fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FWUpdateUIEvent event) {
        if (event == null || event.get() == null) {
            return;
        }
        // Progress events are frequent, so they are left out of the log.
        if (event.get().getId() != StateID.PROGRESS_DIALOG_UPDATE_PROGRESS) {
            Log.d(TAG, " Event ID: " + event.get().getId());
        }
        switch (event.get().getId()) {
            case ERROR_INTERNET:
                mProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_internet);
                break;
            case ERROR_DATA:
                mProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error_data);
                break;
            case ERROR_BLE:
                mProgressDialog.dismiss();
                showMsgDialog(R.string.update_failed, R.string.update_fw_error);
                break;
            case NOTHING_UPDATE:
                mProgressDialog.dismiss();
                showMsgDialog(R.string.device_update_new_version_title,
                        R.string.device_update_no_new_version);
                break;
            case RELEASE_DIALOG:
                mProgressDialog.dismiss();
                showReleaseNoteDialog(event.get().getMsg());
                break;
            // The message names which part finished, and that choice sets the wait before the face
            // update. For example, "EPO" waits 20000 ms, "MCU" waits 60000 ms, and anything else
            // waits 20000 ms. The wait ends early if the broadcast or DEVICE_UPDATE_FINISH
            // arrives, since both clear callbacks and start the face update directly.
            case PROGRESS_DIALOG_UPDATE_FINISH:
                mState = StateID.PROGRESS_DIALOG_UPDATE_FINISH;
                refreshUI();
                if (UserConfigs.getInstance().getHasNewDefaultFace()) {
                    mProgressDialog.setMessage(
                            MainApplication.Companion.applicationContext().getString(R.string.update_fw_intermission));
                    switch (event.get().getMsg()) {
                        case "MCU":
                            Log.d(TAG, "FACE_UPDATE_WAIT_MCU_TIMEOUT");
                            mHandle.postDelayed(mRunUpdateDefaultFace, FACE_UPDATE_WAIT_MCU_TIMEOUT);
                            break;
                        case "BLE":
                            Log.d(TAG, "FACE_UPDATE_WAIT_BLE_TIMEOUT");
                            mHandle.postDelayed(mRunUpdateDefaultFace, FACE_UPDATE_WAIT_BLE_TIMEOUT);
                            break;
                        case "EPO":
                            Log.d(TAG, "FACE_UPDATE_WAIT_EPO_TIMEOUT");
                            mHandle.postDelayed(mRunUpdateDefaultFace, FACE_UPDATE_WAIT_EPO_TIMEOUT);
                            break;
                        default:
                            Log.d(TAG, "Unknown type of FW finish.");
                            mHandle.postDelayed(mRunUpdateDefaultFace, FACE_UPDATE_WAIT_TIMEOUT);
                            break;
                    }
                } else {
                    Log.d(TAG, "No need to update default face.");
                    mState = StateID.NONE;
                    mProgressDialog.dismiss();
                }
                break;
            case PROGRESS_DIALOG_UPDATE_PROGRESS:
                // Passes both the label and the numeric progress from the event to the dialog.
                mProgressDialog.setProgress(event.get().getMsg(), event.get().getProgress());
                break;
            case PROGRESS_DIALOG_UPDATE_MSG:
                mProgressDialog.setMessage(event.get().getMsg());
                break;
            // The watch is expected to drop and re-establish the link. The 60 s fallback decides
            // between resuming and failing if no reconnect is seen.
            case PROGRESS_DIALOG_UPDATE_INTERMISSION:
                mState = StateID.PROGRESS_DIALOG_UPDATE_INTERMISSION;
                mProgressDialog.setMessage(getString(R.string.update_fw_intermission));
                mHandle.postDelayed(
                        mCheckTimeoutRun, RECONNECT_WAIT_TIMEOUT);
                break;
            // Between faces the next one is sent after 20 s, unless DEVICE_UPDATE_FINISH arrives
            // first and sends it sooner.
            case PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION:
                mState = StateID.PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION;
                mProgressDialog.setMessage(
                        getString(R.string.update_fw_intermission));
                mHandle.postDelayed(mRunNextFace, FACE_UPDATE_WAIT_TIMEOUT);
                break;
            case NO_FACE_NEED_TO_UPDATE:
                // No face needs updating, so dismiss the dialog.
                mState = StateID.NONE;
                mProgressDialog.dismiss();
                break;
            case BLE_IS_SYNCING:
                mState = StateID.NONE;
                mProgressDialog.dismiss();
                Toast.makeText(mActivity, mActivity.getString(R.string.data_sync_notification),
                        Toast.LENGTH_LONG).show();
                break;
            // All pending fallbacks are cleared first, and mState then picks the follow-up. FINISH
            // leads to the default face or the end. FACE_INTERMISSION moves to the next face. Any
            // other state just closes the dialog.
            case DEVICE_UPDATE_FINISH:
                mHandle.removeCallbacksAndMessages(null);
                Log.d(TAG, "DEVICE_UPDATE_FINISH mState:" + mState.name());
                if (mState == StateID.PROGRESS_DIALOG_UPDATE_FINISH) {
                    refreshUI();
                    if (UserConfigs.getInstance().getHasNewDefaultFace()) {
                        Log.d(TAG, "Need to update default face.");
                        updateDefaultFace();
                    } else {
                        Log.d(TAG, "No need to update default face.");
                        mState = StateID.NONE;
                        mProgressDialog.dismiss();
                    }
                } else if (mState == StateID.PROGRESS_DIALOG_UPDATE_FACE_INTERMISSION) {
                    updateNextFace();
                } else {
                    Log.d(TAG, "Unknown mState.");
                    mState = StateID.NONE;
                    mProgressDialog.dismiss();
                }
                break;
            default:
                Log.d(TAG, "Unknown state.");
                break;
        }
    }

    /**
     * Both arguments are string resource ids. Confirming resets mState, so a failed flow leaves no
     * waiting phase behind.
     */
    private void showMsgDialog(int title, int content) {

        new AlertDialog.Builder(this)
                .setTitle(getString(title))
                .setMessage(getString(content))
                .setPositiveButton(getString(R.string.button_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mState = StateID.NONE;
                            }
                        }).show();
    }

    /**
     * The body always holds two fixed strings. The event message becomes the title, falling back
     * to a generic title when it is null or empty, since TextUtils.isEmpty accepts null.
     */
    private void showReleaseNoteDialog(String contentText) {
        Log.d(TAG, "Release msg: " + contentText);

        String title;
        String releaseNote = String.format(getString(R.string.device_update_content) + "\n\n"
                + getString(R.string.device_update_notice));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fw_update, null);

        TextView content = view.findViewById(R.id.tv_content);
        content.setText(releaseNote);

        title = TextUtils.isEmpty(contentText) ? getString(R.string.device_update) : contentText;

        // Stores the current epoch milliseconds as the time this dialog was last shown.
        UserConfigs.getInstance().setShowFWUGDialogTime(System.currentTimeMillis());

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        startFwUpdate();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .setCancelable(false)
                .show();
    }

    /**
     * A battery of 10 or less blocks the update, e.g. 10 is refused and 11 proceeds. A busy
     * command queue also blocks it. Otherwise the dialog gets a cancel button that stops FWSyncher
     * and resets state, and the update starts.
     */
    private void startFwUpdate() {
        Log.d(TAG, "startFwUpdate()");
        if (UserConfigs.getInstance().getPairedWatchBattery() <= 10) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.update_fw_low_battery_alter)
                    .setPositiveButton(R.string.button_confirm, null)
                    .setCancelable(false)
                    .show();
        } else if (!CommandQueue.getInstance().isEmpty()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.data_sync_notification),
                    Toast.LENGTH_LONG).show();
        } else {
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(mActivity.getString(R.string.progress_device_update));
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onClick() cancel update");
                            FWSyncher.Companion.getInstance().cancelUpdate();
                            mProgressDialog.dismiss();
                            mState = StateID.NONE;
                        }
                    });
            mProgressDialog.show();
            FWSyncher.Companion.getInstance().handleUpdateForeground();
        }
    }

    /**
     * Only the VIVOWATCH_BP model shows its EPO value converted to a date. Other models show the
     * raw string.
     */
    private String transEpoVerByModel(String epoVer) {
        if (UserConfigs.getInstance().getPairedWatchModelId()
                .equals(DeviceModel.VIVOWATCH_BP.getModel())) {
            return CommonFunction.convertEpoVer2Date(epoVer);
        }
        return epoVer;
    }

    /**
     * If FaceUpdateManager has no instance, the flow ends here. Otherwise the dialog stays open
     * until a later event such as NO_FACE_NEED_TO_UPDATE or DEVICE_UPDATE_FINISH closes it.
     */
    private void updateDefaultFace() {
        Log.d(TAG, "updateDefaultFace");
        FaceUpdateManager faceUpdateManager = FaceUpdateManager.Companion.getInstance();
        if (faceUpdateManager != null) {
            faceUpdateManager.handleFaceUpdate();
        } else {
            mState = StateID.NONE;
            mProgressDialog.dismiss();
        }
    }

    /**
     * Moves to the next queued face. Progress is reported back through FACE_INTERMISSION or
     * DEVICE_UPDATE_FINISH events.
     */
    private void updateNextFace() {
        Log.d(TAG, "updateNextFace()");
        FaceUpdateManager.Companion.getInstance().updateNextFaceByQueue();
    }
}
