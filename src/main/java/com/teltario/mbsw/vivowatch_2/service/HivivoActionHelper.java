/*
 * Builds the BluetoothWork items that HiVivoService queues, with one factory method per watch
 * request. Each method creates a new work object and sets its action ID, the shared
 * BluetoothLeManager and a Bundle of parameters. Where needed it also sets the target device
 * address and a command step, then returns the work without queuing it. The helper keeps no state
 * besides its lazily created singleton.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.BluetoothWork;

public class HivivoActionHelper {

    private HivivoActionHelper(){

    }


    /**
     * Synchronized, so threads calling at the same time on first use cannot each create an
     * instance; later calls return the stored one.
     */
    public static synchronized HivivoActionHelper getInstance(){

        if(mInstance == null){
            mInstance = new HivivoActionHelper();
        }

        return mInstance;
    }


    public BluetoothWork scanBleDevices(BluetoothLeManager mBluetoothLeManager, long scan_millis){

        Bundle scan_params = new Bundle();
        // The scan duration in milliseconds goes under scan_time; a scan gets no device address
        // and no command step.
        scan_params.putLong("scan_time", scan_millis);

        BluetoothWork scanDevices = new BluetoothWork();
        scanDevices.setActionID(BluetoothWork.BLE_ACTION_SCAN_DEVICES);
        scanDevices.setBluetoothLeManager(mBluetoothLeManager);
        scanDevices.setParams(scan_params);

        return scanDevices;
    }

    public BluetoothWork connectBleDevice(BluetoothLeManager mBluetoothLeManager, String device_address ) {

        // The Bundle stays empty; the address travels through setDevice, and CMD_SINGLE_TASK marks
        // the connect as one step.
        Bundle connect_params = new Bundle();

        BluetoothWork connectDevice = new BluetoothWork();
        connectDevice.setActionID(BluetoothWork.BLE_ACTION_CONNECT);
        connectDevice.setBluetoothLeManager(mBluetoothLeManager);
        connectDevice.setParams(connect_params);
        connectDevice.setDevice(device_address);
        connectDevice.setCmdStep(BluetoothWork.CMD_SINGLE_TASK);

        return connectDevice;
    }

    public BluetoothWork setAuthKey(BluetoothLeManager mBluetoothLeManager, String device_address, String user_id, int actionReadWrite, int next_step){

        // write attribute 0x20: group auth key
        Bundle write_params = new Bundle();
        write_params.putInt("write_attribute", BluetoothWork.SET_AUTH_KEY) ;

        write_params.putString("user_id", user_id);

        BluetoothWork setAuth = new BluetoothWork();
        // The action ID comes from the caller rather than being fixed, so the same attribute and
        // user ID can be sent as a read or a write.
        setAuth.setActionID(actionReadWrite);
        setAuth.setBluetoothLeManager(mBluetoothLeManager);
        setAuth.setDevice(device_address);
        setAuth.setParams(write_params);

        setAuth.setCmdStep(next_step);
        return setAuth;
    }

    public BluetoothWork setCurrentTime(BluetoothLeManager mBluetoothLeManager, String device_address, String user_id){

        // write attribute 0x23
        Bundle write_params = new Bundle();
        write_params.putInt("write_attribute", BluetoothWork.SET_CURRENT_TIME) ;

        write_params.putString("user_id", user_id);

        BluetoothWork setMacAddress = new BluetoothWork();
        // Fixed as a write, with CMD_MULTI_WRITE_TASK_CONNECT as its step.
        setMacAddress.setActionID(BluetoothWork.BLE_ACTION_WRITE);
        setMacAddress.setBluetoothLeManager(mBluetoothLeManager);
        setMacAddress.setDevice(device_address);
        setMacAddress.setCmdStep(BluetoothWork.CMD_MULTI_WRITE_TASK_CONNECT);
        setMacAddress.setParams(write_params);

        return setMacAddress;
    }

    /**
     * user_id comes before device_address here, unlike the other builders, and
     * HiVivoService.getBattery passes them in that order.
     */
    public BluetoothWork getBatteryPacket(BluetoothLeManager mBluetoothLeManager, String user_id, String device_address){

        Bundle read_params = new Bundle();
        read_params.putInt("read_attribute", BluetoothWork.GET_BATTERY_INFO);
        read_params.putString("user_id", user_id);

        BluetoothWork getBatteryPacket = new BluetoothWork();
        // The battery level is fetched as a read of GET_BATTERY_INFO, using the read step
        // CMD_MULTI_READ_TASK_CONNECT.
        getBatteryPacket.setActionID(BluetoothWork.BLE_ACTION_READ);
        getBatteryPacket.setBluetoothLeManager(mBluetoothLeManager);
        getBatteryPacket.setDevice(device_address);
        getBatteryPacket.setCmdStep(BluetoothWork.CMD_MULTI_READ_TASK_CONNECT);
        getBatteryPacket.setParams(read_params);

        return getBatteryPacket;
    }

    public BluetoothWork disconnectBleDevice(BluetoothLeManager mBluetoothLeManager){

        // A disconnect carries no device address and no command step, only the manager and an
        // empty Bundle.
        Bundle params = new Bundle();

        BluetoothWork disconnectDevice = new BluetoothWork();
        disconnectDevice.setActionID(BluetoothWork.BLE_ACTION_DISCONNECT);
        disconnectDevice.setBluetoothLeManager(mBluetoothLeManager);
        disconnectDevice.setParams(params);

        return disconnectDevice;
    }

    //Fields
    private static HivivoActionHelper mInstance = null;

}
