/*
 * Wraps a BluetoothLeService to find, connect to and exchange data with a watch. init caches the
 * BluetoothAdapter that scanLeDevice, IsEnable and the scan helpers use, so it must succeed first.
 * A scan fills a name-keyed device map for a fixed period, and getScannedDeviceList filters that
 * map. readBleAttribute and writeBleAttribute each look up one GATT characteristic through
 * lookupCharacteristic, and they share a static try-lock so only one read or write runs at a time.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01.SupportedGattServices;
import com.teltario.mbsw.vivowatch_2.log.DebugHelper;
import com.teltario.mbsw.vivowatch_2.log.Logger;
import com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.BluetoothWork;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBaseQueueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothLeManager extends BluetoothLeCmdBase {

	private static final String TAG = BluetoothLeManager.class.getSimpleName();
	private Context mContext = null;
	private BluetoothLeService mBluetoothLeService = null;
	private WorkBaseQueueManager.WorkManagerListener mBleWorkListener = null;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private List<BluetoothDevice> m_list_device = new ArrayList<BluetoothDevice>();
	private List<BluetoothGattService> mSupportedGattServices = null;
	private HashMap<String,BluetoothDevice> m_map_devices = new HashMap<String,BluetoothDevice>();
	/**
	 * Shared by every instance because it is static; true means no read or write is in progress.
	 */
	private static boolean mutex = true;
	
	// Stops scanning after 8 seconds.
	private static final long SCAN_PERIOD = 8000;
	/**
	 * Bound to the Looper of the thread that creates the manager, so the delayed scan stop runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	

	public BluetoothLeManager(Context context, WorkBaseQueueManager.WorkManagerListener lstener) {
		super();
		mContext = context;
		mBleWorkListener = lstener;
		mBluetoothLeService = new BluetoothLeService(context);
		mBluetoothLeService.setBleActionStage(ActionStage.STAGE_INIT);
	}

	private boolean hasSystemBleFeature(){
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        boolean result = false;
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }else{
        	result = true;
        }
        return result;
	}
	
	/**
	 * Returns true only when the device has the BLE feature, the service exists and the adapter is
	 * enabled. Any exception, such as calling isEnabled on a null adapter, is logged and gives
	 * false.
	 */
	public boolean init() {
		boolean result = false;
		if(hasSystemBleFeature()){
	        boolean bResult = false;
	        if (mBluetoothLeService != null) {	
	        	try{
			        // The adapter is fetched only once and then reused by later init calls.
			        if(mBluetoothAdapter == null){
			        	mBluetoothAdapter = mBluetoothLeService.initialize();
			        }
					if (mBluetoothAdapter.isEnabled()) {
						bResult = true;
					}
	        	} catch (Exception e) {
	        		Log.e(TAG, "initializing ble function failed.");
	    		}
	        } else {
	        	Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
	        }
	        result = bResult;
		}
        return result;
	}
	
	public void close() {
		mBluetoothLeService.close();
		mBluetoothLeService = null;
	}
	
	public boolean IsEnable(){
		return mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * Non-blocking: if another caller holds the flag, this returns false at once instead of
	 * waiting, and only a caller that got true may call unlock.
	 */
	private synchronized boolean lock() {
		boolean result = false;
		if (mutex == true) {
			mutex = false;
			result = true;
		}
		return result;
	}

	private void unlock() {
		mutex = true;
	}
		
	

	/**
	 * devAddress must not be null. Example: the stored address is A, devAddress is B and the state
	 * is CONNECTED; the mismatch forces DISCONNECTED, so a new connect to B is issued. With
	 * matching addresses and a CONNECTED state, it returns true without reconnecting. A CONNECTING
	 * state is always reset, so a stalled attempt starts over.
	 */
	public boolean connect(String devAddress, int rwType) {
		
		boolean result = false;
		if (!devAddress.equals("")) {
			if (mBluetoothLeService == null) {
				mBluetoothLeService = new BluetoothLeService(mContext);
			}
			UserConfigs userconfigs = new UserConfigs(mContext);
			String address = userconfigs.getPairedDeviceMacAddress();
			if (!devAddress.equals(address)) {
				mBluetoothLeService.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
			}
			if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
				mBluetoothLeService.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
			}
			if (mBluetoothLeService.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
				
				Logger.d("VivoWatchLog","[BluetoothManager][Connecting to Watch]");
				result = mBluetoothLeService.connect(devAddress, rwType);
			} else {
				/*device is still connected*/
				result = true;
			}
		}
		return result;
	}

	public void disconnect() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
	}
	 
	public boolean isScanning() {
		return this.mScanning;
	}

	/**
	 * Each enable call clears and reseeds the map. If a scan is already running, the scan is not
	 * restarted and its timer is not extended, so devices found earlier in that scan are dropped.
	 */
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			m_map_devices.clear();
			
			// add the previously paired device, if one is known
			UserConfigs userconfigs = new UserConfigs(mContext);
			String address = userconfigs.getPairedDeviceMacAddress();
			if(!address.equals("")){
				BluetoothDevice current_bonded_device = mBluetoothAdapter.getRemoteDevice(address);
				// getName can be null for a device the adapter has no name for, so such a device
				// is not added.
				if(current_bonded_device != null && current_bonded_device.getName() != null && !current_bonded_device.getName().equals("")){
					// getScannedDeviceList() rebuilds its list from this map.
					m_map_devices.put(current_bonded_device.getName(), current_bonded_device);
				}
			}
			
			// Stops scanning after a pre-defined scan period.
			if (!mScanning) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScanning = false;
						stopScanLeDevice();
					}
				}, SCAN_PERIOD);
				// The flag is set before starting, which makes a repeated enable call skip the
				// start.
				mScanning = true;
				startScanLeDevice();
			}
		} else {
			mScanning = false;
			// The stop posted earlier is cancelled, so it cannot end a later scan.
			mHandler.removeCallbacksAndMessages(null);
			stopScanLeDevice();
		}
	}

	private void startScanLeDevice() {
		mBluetoothAdapter.startLeScan(mOldLeScanCallback);
	}
	
	private void stopScanLeDevice() {
		mBluetoothAdapter.stopLeScan(mOldLeScanCallback);
	}
	
	/**
	 * Devices are keyed by name, so two devices with the same name keep only the last one seen,
	 * and devices without a name are ignored.
	 */
	private BluetoothAdapter.LeScanCallback mOldLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
 
        @Override
        public void onLeScan(final BluetoothDevice newDevice, int newRssi, byte[] newScanRecord) {
	
	    	if(newDevice.getName()!=null){
	    		m_map_devices.put(newDevice.getName(), newDevice);
	    	}
        }
    };
    
    /**
     * Rebuilds and returns the same internal list object on each call, keeping only names that
     * contain "VivoWatch" (case-sensitive), in HashMap iteration order.
     */
    public List<BluetoothDevice> getScannedDeviceList(){
    	m_list_device.clear();
    	Set<String> keySet = m_map_devices.keySet();    	
    	for(String key : keySet){
    		if(key.contains("VivoWatch")){
    	    	m_list_device.add(m_map_devices.get(key));
    		}
    	}    	
    	return m_list_device;
    }
    
    public int getConnectionStatus(){
    	return mBluetoothLeService.getConnectionState();
    }
    
	/**
	 * Returns false at once if the lock is busy. The action code is read from the bundle under the
	 * readwrite_attribute key, and only GET_BATTERY_INFO selects a characteristic, the battery
	 * level one. The read result arrives through mBleWorkListener.
	 */
	public boolean readBleAttribute(String devAddress,
			String readwrite_attribute, Bundle bundle) {
		boolean bReturn = false;
		try {
			if (!lock())
				return false;

			int read_action = bundle.getInt(readwrite_attribute);

			BluetoothGattCharacteristic characteristic = null;
			switch (read_action) {
				case BluetoothWork.GET_BATTERY_INFO: // battery level read
					characteristic = lookupCharacteristic(
							SupportedGattServices.BATTERY_SERVICE_UUID,
							SupportedGattServices.BATTERY_LEVEL_CHAR_UUID);
					break;
				default:
					break;
			}
			try {
				mBluetoothLeService.setCharacteristicNotification(characteristic,
						true);
				// Waits 100 ms between enabling notification and issuing the read.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (characteristic != null) {
				bReturn = mBluetoothLeService.readCharacteristic(characteristic, mBleWorkListener);
			} else {
				bReturn = false;
			}
		} catch (Exception ex) {
			DebugHelper.getInstance().WriteLog(TAG,
					"[ReadAttribute]" + ex.toString());
		}
		// Reached after the read and also after any caught exception, so a lock taken above is
		// always released.
		unlock();
		return bReturn;
	}
	
	/**
	 * Always targets the DONUT command characteristic. Only SET_AUTH_KEY sets a new value; any
	 * other code writes whatever value the characteristic already holds. The write is skipped for
	 * 41 and for STAGE_NONE (133), which still returns true when the lock was taken and the
	 * characteristic found.
	 */
	public boolean writeBleAttribute(String devAddress, String readwrite_attribute,
			Bundle bundle) {
		boolean result = false;
		try {
			if (!lock()) {
				result = false;
			} else {
				result = true;
				int write_action = bundle.getInt(readwrite_attribute);
				
				BluetoothGattCharacteristic characteristic = lookupCharacteristic(
						SupportedGattServices.DONUT_SERVICE_UUID,
						SupportedGattServices.DONUT_CMD_CHAR_UUID);
				if (characteristic != null) {
					switch (write_action) {
						case BluetoothWork.SET_AUTH_KEY: // auth key write to device
							String authKey = bundle.getString("user_id");
							// The payload carries the CRC32 of the user_id bytes in bytes 3 to 6,
							// low byte first, and a last byte that is the sum of all earlier
							// bytes.
							characteristic.setValue(setCmdAuthKeyPayload(authKey));
							break;
						default:
							break;
					}
					if (write_action != ActionStage.STAGE_NONE
							&& write_action != 41) {

						result = mBluetoothLeService
								.writeCharacteristic(characteristic);
					}
				} else {
					result = false;
				}
				// Both this line and the catch block release the lock, so no path that acquired it
				// leaves it held.
				unlock();
			}
		} catch (Exception e) {
			unlock();
			result = false;
			
		}
		return result;
	}

	/**
	 * Re-reads the service list on each call and returns the characteristic from the first service
	 * whose UUID matches. It returns null when the list is null, no service matches, the
	 * characteristic is absent or an exception is logged.
	 */
	private BluetoothGattCharacteristic lookupCharacteristic(
			UUID serviceUUID, UUID characteristicUUID) {
		
		BluetoothGattCharacteristic desiredCharacteristic = null;
		try {
			mSupportedGattServices = mBluetoothLeService.getSupportedGattServices();
	
			if (mSupportedGattServices == null)
				return desiredCharacteristic;
	
			for (BluetoothGattService service : mSupportedGattServices) {
				// Null entries in the service list are skipped.
				if(service !=null)
				{  
					if (service.getUuid().equals(serviceUUID)) {
						desiredCharacteristic = service
								.getCharacteristic(characteristicUUID);
						break;
					}
				}
			}
		} catch (Exception ex) {
			DebugHelper.getInstance().WriteLog(TAG,"lookupCharacteristic:" +ex.getMessage());
		}
		return desiredCharacteristic;
	}
}
