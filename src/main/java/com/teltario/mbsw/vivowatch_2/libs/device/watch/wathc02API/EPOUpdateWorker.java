/*
 * Runs as a WorkManager job that checks three conditions in order: it has a context, an active or
 * connecting network, and a connected BLE link. Only when all three hold does it add an EPO update
 * command to CommandQueue. The first check that fails ends the run with Result.failure.
 * Result.success therefore means only that the command was queued, not that any update ran.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

public class EPOUpdateWorker  extends Worker {
    private static final String TAG = "EPOUpdateWorker";
    private Context mContext;

    private UserConfigs mUserConfigs = UserConfigs.getInstance();

    public EPOUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "doWork: ");

        if (null == mContext) {
            Log.w(TAG, "[doInBg] Wrong params.");
            return Result.failure();
        }

        // getSystemService can return null, so the null check below keeps the network lookup from
        // throwing.
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService((Context.CONNECTIVITY_SERVICE));
        if (connManager == null) {
            return Result.failure();
        }

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo(); //check network status
        // A network that is still connecting is accepted, so the queued command may start before
        // the link is fully up.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // connect status
        } else {
            Log.w(TAG, "no network");
            return Result.failure();
        }

        // check ble connect status
        int bleState = BleService.getConnectionState();
        // Any state other than STATE_CONNECTED fails the run, including STATE_CONNECTING.
        if (BluetoothProfile.STATE_CONNECTED != bleState) { //check ble status
            Log.w(TAG, "ble disconnect");
            return Result.failure();
        }

        // add command: EPO update
        Log.w(TAG, "Add command: BT_COMMAND_FW_UPDATE");
        // Only enqueues the command; the update itself happens later, wherever CommandQueue is
        // drained.
        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_EPO_UPDATE_BY_WORKER));
        return Result.success();
    }
}
