/*
 * Handles Bluetooth pairing requests from devices whose name starts with the watch prefix, either
 * suppressing them or answering them with a PIN fetched from the watch. When hidden bonding is
 * off, the broadcast is only aborted. When hidden bonding is on and the firmware passes the
 * version check, the broadcast is aborted and a worker thread runs process. process waits up to 30
 * seconds for Watch02Service to be ready, then either tells the watch to hide its key code and
 * removes the bond, or polls the key code through getCode and sets it as the PIN. The shared
 * BleConnect.secretKeyTick decides which of the two happens, and each path resets it or moves it
 * forward.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleConnect;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.io.UnsupportedEncodingException;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, final Intent intent)
    {
        // Only pairing requests are handled; any other action passes through with no effect.
        if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST))
        {
            final  BluetoothDevice  bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            String  name= bluetoothDevice.getName();
            // A null name or another prefix leaves the broadcast untouched, so the system pairs
            // the device normally.
            if (name != null && name.startsWith("ASUS VivoWatch BP"))
            {
                Log.v("TTTTT","need input bond");
                // With hidden bonding off, the request is aborted so later receivers never see it,
                // and no PIN is supplied.
                if(!BleConnect.getInstance().isHiddenBond())
                {
                    abortBroadcast();
                }
                else
                {
                    // If the version check fails, nothing is aborted and the system handles
                    // pairing itself.
                    if(Watch02BleAPI.getInstance().isHighAndEqualCurMcuFwVer("9.99"))
                    {
                        abortBroadcast();
                        // 所有Action全部放進一個Thread去執行
                        Thread mThread  = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // process spins in a wait loop and makes BLE calls, so it runs
                                    // here instead of on the thread that called onReceive.
                                    process(bluetoothDevice);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mThread.start();
                    }
                }
            }
        }
    }
    private void process(final BluetoothDevice device)
    {
        // Hidden bonding is checked again on the worker thread; if it is off, the request is left
        // without a PIN.
        if(BleConnect.getInstance().isHiddenBond()==false)
            return;
        String  btAddress = device.getAddress();
        // Absolute deadline 30000 ms ahead; if the service is not ready by then, process returns
        // without doing anything.
        long    tick = System.currentTimeMillis()+30000L;
        // The loop polls IsReady with no pause until it is set or the deadline passes.
        while(true)
        {
            if(tick<System.currentTimeMillis())
                return;

            if(Watch02Service.getInstance().IsReady)
            {
                break;
            }
        }
        // secretKeyTick is a time in ms. If it is in the past (including 0), the watch is told to
        // hide its key and the bond is removed. If it is still in the future, the key code is
        // fetched. For example, when the callback below sets it to now+90000, a pairing request 10
        // s later takes the getCode branch.
        if(BleConnect.getInstance().secretKeyTick<System.currentTimeMillis())
        {
            Watch02BleAPI.getInstance().setDisableShowKeyCode(new BleTransfer.BleWaitListener() {
                @Override
                public void onContinute(String msg)
                {
                    // Opens a 90000 ms window in which the next pairing request fetches the key
                    // code instead of repeating this step.
                    BleConnect.getInstance().secretKeyTick = System.currentTimeMillis()+90000L;
                    BleConnect.getInstance().removeBond(device);
                    DocsLogCatMgr.getInstance().add("BluetoothConnectActivityReceiver","did send hidden display");
                    Log.e("TTTTT", "BluetoothConnectActivityReceiver did send hidden display");
                }
            });
            return;
        }
        else
        {
            // Polling gets a 5000 ms absolute deadline, which getCode checks at the start of each
            // attempt.
            getCode(device,System.currentTimeMillis()+5000);
        }
    }
    /**
     * Asks the watch for its key code and retries from the reply callback until a usable code
     * arrives, the reply is 000000, or the absolute timeout has passed. The timeout is checked
     * only on entry, so an attempt already sent still completes.
     */
    private void    getCode(final BluetoothDevice device,final long timeout)
    {
        if(timeout<System.currentTimeMillis())
        {
            Log.v("TTTTT", "BluetoothConnectActivityReceiver auto key is timeout");
            return;
        }
        Watch02BleAPI.getInstance().getKeyCode(new BleTransfer.BleWaitListener() {
            @Override
            public void onContinute(String msg) {
                // Any reply that is neither 000000 nor empty is used as the PIN.
                if(!Watch02BleAPI.getInstance().Result_GetKeyCode.equals("000000") && Watch02BleAPI.getInstance().Result_GetKeyCode.length()!=0)
                {
                    DocsLogCatMgr.getInstance().add("BluetoothConnectActivityReceiver","auto key is " + Watch02BleAPI.getInstance().Result_GetKeyCode);
                    Log.e("TTTTT", "BluetoothConnectActivityReceiver auto key is " + Watch02BleAPI.getInstance().Result_GetKeyCode);
                    String pinCode = Watch02BleAPI.getInstance().Result_GetKeyCode;
                    try {
                        // Clearing the tick means the next pairing request takes the
                        // hide-and-remove-bond path again.
                        BleConnect.getInstance().secretKeyTick = 0;
                        device.setPin(pinCode.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    DocsLogCatMgr.getInstance().add("BluetoothConnectActivityReceiver","auto key is not yet..." + Watch02BleAPI.getInstance().Result_GetKeyCode);
                    Log.v("TTTTT", "BluetoothConnectActivityReceiver auto key is not yet..."+Watch02BleAPI.getInstance().Result_GetKeyCode);
                    try {
                        // Pause of 200 ms between attempts, so the watch is not queried back to
                        // back.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The result is read again after the pause. 000000 stops polling and clears
                    // the tick; anything else, such as an empty reply, starts another attempt
                    // under the same deadline.
                    if(Watch02BleAPI.getInstance().Result_GetKeyCode.equals("000000"))
                    {
                        BleConnect.getInstance().secretKeyTick = 0;
                        return;
                    }
                    else
                    {
                        getCode(device, timeout);
                    }
                }
            }
        });
    }
}
