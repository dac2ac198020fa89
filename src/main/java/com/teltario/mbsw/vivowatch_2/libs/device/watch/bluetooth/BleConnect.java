/*
 * Manages one Bluetooth LE connection to a watch as a process-wide singleton. It drives bonding,
 * GATT connection, MTU negotiation and service discovery in order on a single worker thread. The
 * public connect(device) queues a task that runs the private connect(), which blocks at each stage
 * in Wait or WaitBond until the shared volatile mStatus becomes 0 (done) or 1 (failed), or until
 * Wait writes 2 on timeout. The GATT callback, the bond dialog and disconnect write those values
 * from other threads. Discovered characteristics are cached per service for getCharacteristic, and
 * read, write and notify callbacks are passed on to the transfer listener.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.dialog.BleBondDialog;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BleConnect {
	private static final String TAG = "TTTTT";

	/**
	 * Constant true, so every successful connection callback requests a 517-byte MTU through
	 * setMTU.
	 */
	private static final boolean flag_MTU = true;

	/**
	 * Created eagerly; getInstance always returns this one object.
	 */
	private static BleConnect singleton = new BleConnect();

	/**
	 * Values passed to BleConnectStatusListener.onStatus to report the stage reached; they are
	 * separate from the mStatus codes, although connect also stores 3 and 4 in mStatus, and Wait
	 * keeps polling on both.
	 */
	public static final int STATUS_WAIT_BOND = 1;
	public static final int STATUS_WAIT_CONNECTING = 2;
	public static final int STATUS_WAIT_MTU = 3;
	public static final int STATUS_WAIT_SERVICE = 4;

	/**
	 * Receives connect outcomes: true only after services are discovered, false on failure,
	 * timeout or a cancelled bond.
	 */
	public interface BleConnectListener {
		public void onConnect(BluetoothDevice device, String deviceName, boolean flag_connect);
	}

	/**
	 * Carries the GATT read, write and notify callbacks, plus deviceDisconnected when the link
	 * drops or a connection error arrives.
	 */
	public interface BleConnectTransferListener {
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		public void deviceDisconnected();
	}

	public interface BleConnectStatusListener {
		public void onStatus(int status);
	}

	private Activity mActivity = null;
	private Context mContext = null;
	private BleConnectListener mListener = null;
	private BleConnectStatusListener mStatusListener = null;
	private BleConnectTransferListener mTransferListener = null;
	private ExecutorService mExecutor = null;
	private String mDeviceName = "";
	private BluetoothDevice mDevice = null;
	private BluetoothGatt mGatt = null;
	/**
	 * Shared stage flag. 0 (success) and 1 (failure) end Wait and WaitBond, Wait itself writes 2
	 * on timeout or when the adapter is off, and any other value keeps them polling. It is
	 * volatile because the executor, Wait, UI and GATT callback threads all read or write it.
	 */
	private volatile int mStatus = -1;
	/**
	 * Set once onMtuChanged has answered, so startMtuWait does not overwrite a result that arrived
	 * before connect reached the MTU stage.
	 */
	private volatile boolean mMtuReplied = false;
	/**
	 * Usable payload bytes; starts at 20 and becomes the negotiated MTU minus 3 on success.
	 */
	private int mMtuSize = 20;
	/**
	 * Consecutive failure counts, reset whenever a connection callback reports GATT_SUCCESS.
	 */
	private int mErrorCount257 = 0;
	private int mErrorCount8 = 0;

	/**
	 * When true, connect bonds silently or not at all; when false, it asks the user for a PIN in
	 * BleBondDialog.
	 */
	private boolean flag_hiddenBond = true;

	/**
	 * Epoch milliseconds; the hidden-bond path starts bonding only while this lies in the future.
	 */
	public long secretKeyTick = 0L;

	public boolean isHiddenBond() {
		return flag_hiddenBond;
	}

	/**
	 * Maps service UUID to characteristic UUID to characteristic; rebuilt on each service
	 * discovery and cleared by disconnect.
	 */
	private HashMap<UUID, HashMap<UUID, BluetoothGattCharacteristic>> mCharasHashMap = new HashMap<UUID, HashMap<UUID, BluetoothGattCharacteristic>>();

	public BleConnect() {
		// A single thread makes queued connect tasks run one at a time, each blocking until its
		// attempt ends.
		mExecutor = Executors.newFixedThreadPool(1);
	}

	/**
	 * Returns the number of running tasks, 0 or 1 for this single-thread pool, or -1 if the
	 * executor is not a ThreadPoolExecutor.
	 */
	public int getActivityCount() {
		if (mExecutor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor commands_poll_executor = (ThreadPoolExecutor) mExecutor;

			return commands_poll_executor.getActiveCount();
		}

		return -1;
	}

	/**
	 * Counts queued plus running tasks; for example, two queued connects while one runs gives 3.
	 */
	public int getNotCompletedCount() {
		if (mExecutor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor commands_poll_executor = (ThreadPoolExecutor) mExecutor;

			int queue_size = commands_poll_executor.getQueue().size();
			int activity_count = commands_poll_executor.getActiveCount();
			return queue_size + activity_count;
		}

		return -1;
	}

	/**
	 * shutdown lets tasks already submitted to the old pool still run, while later calls go to a
	 * fresh single-thread pool.
	 */
	public void clsCommand() {
		mExecutor.shutdown();
		mExecutor = null;
		mExecutor = Executors.newFixedThreadPool(1);
	}

	public static BleConnect getInstance() {
		return singleton;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setListener(BleConnectListener listener) {
		mListener = listener;
	}

	public void setTransferListener(BleConnectTransferListener listener) {
		mTransferListener = listener;
	}

	public void setStatusListener(BleConnectStatusListener listener) {
		mStatusListener = listener;
	}

	/**
	 * Reports connected when mGatt exists, BluetoothGatt.connect returns true and the adapter is
	 * on. An exception from connect, or a disabled adapter, also tears the link down through
	 * disconnect(50).
	 */
	public boolean isConnected() {
		boolean reslut = false;
		if (mGatt == null) {
			reslut = false;
		} else {
			try {
				reslut = mGatt.connect();
			} catch (Exception e) {
				reslut = false;
				disconnect(50);
			}
			if (reslut) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!bluetoothAdapter.isEnabled()) {
					reslut = false;
					disconnect(50);
				}
			}
		}
		return reslut;
	}

	/**
	 * Counts each service plus its characteristics, so two services holding 3 and 4
	 * characteristics count 9. Below size it returns false without touching the link.
	 */
	public boolean isConnected(int size) {
		int count = 0;
		Iterator<Map.Entry<UUID, HashMap<UUID, BluetoothGattCharacteristic>>> serviceIter = mCharasHashMap.entrySet().iterator();
		while (serviceIter.hasNext()) {
			count++;
			Map.Entry<UUID, HashMap<UUID, BluetoothGattCharacteristic>> serviceEntry = serviceIter.next();
			HashMap<UUID, BluetoothGattCharacteristic> value = serviceEntry.getValue();
			count += value.size();
		}
		if (count >= size) {
			return isConnected();
		}
		return false;
	}

	public void setHiddenBond(boolean flag) {
		this.flag_hiddenBond = flag;
	}

	public int getMtuSize() {
		return mMtuSize;
	}

	public BluetoothGatt getGatt() {
		return mGatt;
	}

	/**
	 * Returns null when there is no GATT, or when either UUID is absent from the cache filled by
	 * onServicesDiscovered.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID serverUUID, UUID charsUUID) {
		BluetoothGattCharacteristic characteristic = null;
		if (mGatt != null) {
			if (mCharasHashMap.containsKey(serverUUID)) {
				HashMap<UUID, BluetoothGattCharacteristic> charsHashMap = mCharasHashMap.get(serverUUID);
				if (charsHashMap.containsKey(charsUUID)) {
					characteristic = charsHashMap.get(charsUUID);
				}
			}
		}
		return characteristic;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Invokes BluetoothGatt's hidden refresh method by reflection; returns false if the method is
	 * missing, fails or returns false.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		boolean flag = false;
		try {
			Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
			flag = false;
			if (localMethod != null) {
				flag = ((Boolean) localMethod.invoke(gatt, new Object[0])).booleanValue();
			}
		} catch (Exception localException) {
			Log.e(TAG, "An exception occured while refreshing device");
		}
		return flag;
	}

	/**
	 * Calls the hidden removeBond by reflection; any reflection failure is printed and yields
	 * false.
	 */
	public boolean removeBond(BluetoothDevice btDevice) {
		Class btClass = btDevice.getClass();
		boolean returnValue = false;
		try {
			Method removeBondMethod = btClass.getMethod("removeBond");
			returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * @param device
	 * @return cancel the bond process.
	 */
	public boolean cancelBondProcess(BluetoothDevice device) {
		// Same reflection pattern as removeBond; returns false when the hidden method cannot be
		// found or invoked.
		Class btClass = device.getClass();
		boolean returnValue = false;
		try {
			Method createBondMethod = btClass.getMethod("cancelBondProcess");
			returnValue = (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * @param device
	 * @return cancel the pairing user input.
	 */
	public boolean cancelPairingUserInput(BluetoothDevice device) {
		Class btClass = device.getClass();
		boolean returnValue = false;
		try {
			Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
			returnValue = (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Uses reflection to log the names of every public method, inherited ones included, and every
	 * public field of the given class.
	 */
	public void printAllInform(Class clsShow) {
		try {
			// 取得所有方法
			Method[] hideMethod = clsShow.getMethods();
			int i = 0;
			for (i = 0; i < hideMethod.length; i++) {
				Log.e("method name", hideMethod[i].getName() + ";and the i is:" + i);
			}
			// 取得所有欄位
			Field[] allFields = clsShow.getFields();
			for (i = 0; i < allFields.length; i++) {
				Log.e("Field name", allFields[i].getName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the device and queues the attempt. The task returns only after connect() finishes
	 * and a further Wait(40000) ends. That Wait is immediate when mStatus is already 0 or 1, and
	 * writes 2 at once when the adapter is off.
	 */
	public void connect(final BluetoothDevice device) {
		mDevice = device;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Read on the worker thread, so getDeviceName may still return the previous name
				// until the task starts.
				mDeviceName = mDevice.getName();

				connect();
				Wait(40000);
			}
		};

		mExecutor.execute(runnable);
	}

	/**
	 * Blocks the worker thread through each stage in turn; failures end with onConnect(false),
	 * except the adapter-off case, which simply returns.
	 */
	private void connect() {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Wait(40000) in the queued task then finds the adapter off and turns this value into
			// 2 at once.
			mStatus = 40000;
			Log.v(TAG, "Ble Sytstem is off");
			DocsLogCatMgr.getInstance().add("BleConnect", "Ble Sytstem is off");
			return;
		}

		// Cleared so that the GATT object comes only from the new connection's callback; 8 is a
		// value on which neither Wait nor WaitBond stops.
		mGatt = null;
		mStatus = 8;

		final int state = mDevice.getBondState();
		// A device already mid-bonding ends this attempt with onConnect(false); devices with no
		// bond or a completed bond carry on.
		switch (state) {
		case BluetoothDevice.BOND_NONE:
			break;
		case BluetoothDevice.BOND_BONDING:
			if (mListener != null) {
				mListener.onConnect(mDevice, mDeviceName, false);
			}
			return;
		case BluetoothDevice.BOND_BONDED:
			break;
		}

		if (flag_hiddenBond) {
			// Bonds only if IsBond is false, secretKeyTick is still ahead of the clock and the
			// watch firmware check passes; otherwise it connects without bonding.
			if (!IsBond(mDevice) && getInstance().secretKeyTick >= System.currentTimeMillis()) {
				if (Watch02BleAPI.getInstance().isHighAndEqualCurMcuFwVer("9.99")) {
					mDevice.createBond(); // Starts the bonding (pairing) process with the remote device
				}
			}
		} else {
			if (IsBond(mDevice)) {
				// Already bonded, so 0 makes WaitBond return at once.
				mStatus = 0;
			} else {
				mDevice.createBond(); // Starts the bonding (pairing) process with the remote device

				// The dialog must be built on the UI thread; this worker thread goes straight on
				// to WaitBond and blocks there.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final BleBondDialog dialog = new BleBondDialog(mActivity);
						dialog.setPositiveButton(R.string.button_next, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								Log.v(TAG, "bond code entered");
								DocsLogCatMgr.getInstance().add("BleConnect", "bond code entered");

								// Hands the typed PIN to the pairing request as UTF-8 bytes; the 0
								// written afterwards releases WaitBond.
								String mVaule = dialog.GetValue();
								try {
									mDevice.setPin(mVaule.getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(dialog.GetEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

								mStatus = 0;
							}
						});
						dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {

								InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(dialog.GetEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

								if (cancelBondProcess(mDevice)) {
									Log.v(TAG, "cancel Bond is success");
									DocsLogCatMgr.getInstance().add("BleConnect", "cancel Bond is success");
								} else {
									Log.e(TAG, "cancel Bond is fail");
									DocsLogCatMgr.getInstance().add("BleConnect", "cancel Bond is fail");
								}

								if (cancelPairingUserInput(mDevice)) {
									Log.v(TAG, "cancel PairingUserInput is success");
									DocsLogCatMgr.getInstance().add("BleConnect", "cancel PairingUserInput is success");
								} else {
									Log.e(TAG, "cancel PairingUserInput is fail");
									DocsLogCatMgr.getInstance().add("BleConnect", "cancel PairingUserInput is fail");
								}

								// 1 makes WaitBond return and connect end as a failure.
								mStatus = 1;
								if (mListener != null) {
									mListener.onConnect(mDevice, mDeviceName, false);
								}
							}
						});
						try {
							dialog.Show("Bond Device", "please input bond code.");

							// Checks the bond state every 200 ms. Once pairing finishes or is
							// dropped, by the dialog or elsewhere, it closes the dialog and
							// releases WaitBond with 0, leaving the bonded check after WaitBond to
							// decide.
							new Thread(new Runnable() {
								@Override
								public void run() {
									do {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} while (mDevice.getBondState() != BluetoothDevice.BOND_BONDED && mDevice.getBondState() != BluetoothDevice.BOND_NONE);

									try {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialog.Dismiss();

												if (cancelBondProcess(mDevice)) {
													Log.v(TAG, "cancel Bond is success");
													DocsLogCatMgr.getInstance().add("BleConnect", "cancel Bond is success");
												} else {
													Log.e(TAG, "cancel Bond is fail");
													DocsLogCatMgr.getInstance().add("BleConnect", "cancel Bond is fail");
												}

												InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(dialog.GetEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

												mStatus = 0;
											}
										});
									} catch (Exception e) {
										Log.e(TAG, "BleConnect.connect:" + e.getMessage().toString());
										DocsLogCatMgr.getInstance().add("BleConnect", "error:" + e.getMessage().toString());
									} finally {
										Log.v(TAG, "bond is over");
										DocsLogCatMgr.getInstance().add("BleConnect", "bond is over");
									}
								}
							}).start();

						} catch (Exception e) {
							Log.e(TAG, "BleConnect.connect:" + e);
							// A failed Show ends the attempt through WaitBond.
							mStatus = 1;
						}

					}
				});
			}

			if (mStatusListener != null) {
				mStatusListener.onStatus(STATUS_WAIT_BOND);
			}

			// No timeout here: it returns only when mStatus becomes 0 or 1, or when the adapter
			// turns off.
			WaitBond();

			if (mStatus == 1) {
				if (mListener != null) {
					mListener.onConnect(mDevice, mDeviceName, false);
				}
				return;
			}

			Log.i(TAG, "is wait bonded");
			DocsLogCatMgr.getInstance().add("BleConnect", "is wait bonded");
			// Polls IsBond once a second, checking the deadline before each sleep, so a bond has
			// about five seconds to appear.
			long tick = System.currentTimeMillis() + (5000);
			do {
				if (tick <= System.currentTimeMillis()) {
					Log.v(TAG, mDeviceName + " is bond timeout");
					DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is bond timeout");
					if (mListener != null) {
						mListener.onConnect(mDevice, mDeviceName, false);
					}
					return;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!IsBond(mDevice));

			Log.i(TAG, "is match bonded size:" + BluetoothAdapter.getDefaultAdapter().getBondedDevices().size());
			DocsLogCatMgr.getInstance().add("BleConnect", "is match bonded size:" + BluetoothAdapter.getDefaultAdapter().getBondedDevices().size());
		}

		if (mStatusListener != null) {
			mStatusListener.onStatus(STATUS_WAIT_CONNECTING);
		}

		// In Android API level 23 (Android 6.0): the optional transport (LE or BR/EDR) option
		mMtuReplied = false;
		// Wait keeps polling on 3 until onConnectionStateChange writes 0 or 1.
		mStatus = STATUS_WAIT_MTU;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mDevice.connectGatt(mContext, false, onGattCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mDevice.connectGatt(mContext, false, onGattCallback);
		}

		// If this times out, Wait writes 2; a connection that arrives later sees 2 in
		// onConnectionStateChange and is closed.
		Wait(40000);

		switch (mStatus) {
		case 1:
			Log.v(TAG, mDeviceName + " is connect fail");
			DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is connect fail");
			disconnect(500);
			if (mListener != null) {
				mListener.onConnect(mDevice, mDeviceName, false);
			}
			break;
		case 2:
			Log.v(TAG, mDeviceName + " is connect timeout");
			DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is connect timeout");
			disconnect(500);
			if (mListener != null) {
				mListener.onConnect(mDevice, mDeviceName, false);
			}
			break;
		default:
			if (mStatusListener != null) {
				mStatusListener.onStatus(STATUS_WAIT_MTU);
			}

			// Wait up to 20 seconds for the onMtuChanged callback.
			// If the OS does not support setting the MTU, continue at once.
			startMtuWait();
			// startMtuWait writes 7 only if the MTU reply has not already stored its 0 or 1, so an
			// early reply ends the 20-second Wait at once.
			if (isSetMtuSupported() == true) {
				Log.i(TAG, "[connect] wait for SetMTU.");
				Wait(20000);
			} else {
				Log.i(TAG, "[connect] SetMTU is not supported.");
				// Below API 21 the wait is skipped, matching setMTU, which sends no request there.
				mStatus = 0;
			}

			switch (mStatus) {
			case 1:
				Log.v(TAG, mDeviceName + " is mtu fail");
				DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is mtu fail");
				disconnect(500);

				if (mListener != null) {
					mListener.onConnect(mDevice, mDeviceName, false);
				}
				break;
			case 2:
				Log.v(TAG, mDeviceName + " is mtu timeout");
				DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is mtu timeout");
				disconnect(500);

				if (mListener != null) {
					mListener.onConnect(mDevice, mDeviceName, false);
				}
				break;
			default:
				Log.v(TAG, mDeviceName + " is connect success");
				DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " is connect success");

				if (mStatusListener != null) {
					mStatusListener.onStatus(STATUS_WAIT_SERVICE);
				}

				Log.v(TAG, "start discovery services");
				DocsLogCatMgr.getInstance().add("BleConnect", "start discovery services");
				// The discovery result arrives in onServicesDiscovered, which fills the
				// characteristic cache and writes 0 or 1.
				mStatus = STATUS_WAIT_SERVICE;
				mGatt.discoverServices();

				Wait(60000);

				switch (mStatus) {
				case 1:
					Log.e(TAG, mDeviceName + " discovery is fail");
					DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " discovery is fail");

					disconnect(500);

					if (mListener != null) {
						mListener.onConnect(mDevice, mDeviceName, false);
					}
					break;
				case 2:
					Log.e(TAG, mDeviceName + " discovery is timeout");
					DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " discovery is timeout");

					disconnect(500);

					if (mListener != null) {
						mListener.onConnect(mDevice, mDeviceName, false);
					}
					break;
				default:
					Log.v(TAG, mDeviceName + " discovery is success");
					DocsLogCatMgr.getInstance().add("BleConnect", mDeviceName + " discovery is success");

					// On success, scanning stops and the transfer layer is bound to this GATT
					// before onConnect(true) is reported.
					BleScan.getInstance().stopScan();
					BleTransfer.getInstance().binder(mGatt);

					if (mListener != null) {
						mListener.onConnect(mDevice, mDeviceName, true);
					}
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Does nothing without a GATT. Otherwise it closes the GATT, writes 1 so any Wait in progress
	 * ends as a failure, empties the cache, then sleeps for sleeper milliseconds on the calling
	 * thread.
	 */
	private void disconnect(long sleeper, boolean flag) {
		if (mGatt != null) {
			Log.v(TAG, "Ble is disconnect");
			DocsLogCatMgr.getInstance().add("BleConnect", "Ble is disconnect");
			if (mGatt != null) {
				mGatt.disconnect();
			}
			if (mGatt != null) {
				mGatt.close();
			}
			mGatt = null;
			mStatus = 1;
			mCharasHashMap.clear();
			try {
				Thread.sleep(sleeper);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setStatusFail() {
		mStatus = 1;
	}

	/**
	 * Synchronized with setMtuStatus so that the mMtuReplied check and the write of 7 cannot
	 * interleave with a reply; Wait keeps polling on 7.
	 */
	private synchronized void startMtuWait() {
		if (!mMtuReplied) {
			mStatus = 7;
		}
	}

	private synchronized void setMtuStatus(int status) {
		mMtuReplied = true;
		mStatus = status;
	}

	/**
	 * Synchronized on this instance, so concurrent public callers run one after another.
	 */
	public synchronized void disconnect(long sleeper) {
		disconnect(sleeper, true);
	}

	/**
	 * True if the adapter's bonded set holds the same address. Otherwise the bond state of mDevice
	 * decides: bonding, or any state other than BOND_NONE, also counts as bonded.
	 */
	private boolean IsBond(BluetoothDevice device) {
		boolean flag = false;
		for (BluetoothDevice devBt : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (devBt.getAddress().equals(device.getAddress())) {
				flag = true;
				break;
			}
		}

		if (!flag) {
			int state = mDevice.getBondState();
			switch (state) {
			case BluetoothDevice.BOND_BONDING:
				flag = true;
				break;
			case BluetoothDevice.BOND_BONDED:
				flag = true;
				break;
			case BluetoothDevice.BOND_NONE:
				break;
			default:
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * True from API 21, the level at which BluetoothGatt.requestMtu exists.
	 */
	public boolean isSetMtuSupported() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}

		return false;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean setMTU(int mtu) {
		// On API 21 and later it sends requestMtu only when mtu is above 20, so 517 issues a
		// request and 20 returns false without one. It needs mGatt to be set.
		boolean flag = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mtu > 20) {
				flag = mGatt.requestMtu(mtu);
			}
		} else {
			Log.i(TAG, "[setMTU] " + Build.VERSION.SDK_INT + " is not supported.");
		}
		return flag;
	}

	/**
	 * These callbacks run on a Bluetooth callback thread, not the worker thread, and talk to
	 * connect only through mStatus, mGatt and the cache.
	 */
	private BluetoothGattCallback onGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			Log.i(TAG, "onConnectionStateChange status=" + status + ", newState=" + newState);
			DocsLogCatMgr.getInstance().add("BleConnect", "onConnectionStateChange status=" + status + ", newState=" + newState);
			// The only place mGatt is set after connect cleared it, so getGatt and setMTU depend
			// on this callback having run.
			mGatt = gatt;
			switch (status) {
			case BluetoothGatt.GATT_SUCCESS:
				mErrorCount8 = 0;
				mErrorCount257 = 0;
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					// 2 here means Wait already timed out and connect has given up, so the late
					// link is closed.
					if (mStatus == STATUS_WAIT_CONNECTING) {
						Log.v(TAG, "onConnectionStateChange prev is connect timeout");
						DocsLogCatMgr.getInstance().add("BleConnect", "onConnectionStateChange prev is connect timeout");
						disconnect(0);
					} else {
						// 0 ends the 40-second Wait. The MTU request goes out now, so its reply
						// may come before startMtuWait.
						mStatus = 0;

						// MTU
						if (flag_MTU) {
							setMTU(517);
						}
					}
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					disconnect(0);
					Log.v(TAG, "BluetoothProfile.STATE_DISCONNECTED");
					DocsLogCatMgr.getInstance().add("BleConnect", "onConnectionStateChange BluetoothProfile.STATE_DISCONNECTED");
					mStatus = 1;

					if (mTransferListener != null) {
						mTransferListener.deviceDisconnected();
					}
					break;
				}

				break;
			// Statuses 8 and 22 set failure, then fall through into the shared error handling.
			case 8:
			case 22:
				mStatus = 1;
			default:
				// if it is error 257 three times in a row, reset scanner
				if (status == 8) {
					mErrorCount8++;
					if (mErrorCount8 >= 200000) {
						mErrorCount8 = 0;
					}
				}
				// Counts 257 failures; the third in a row with no success between them resets both
				// the scanner and the count.
				if (status == BluetoothGatt.GATT_FAILURE) {
					mErrorCount257++;
					if (mErrorCount257 >= 3) {
						mErrorCount257 = 0;
						BleScan.getInstance().reset();
					}
				}

				// Closing the link writes 1, and the one-second sleep then blocks this callback
				// thread before listeners are told.
				disconnect(0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mStatus = 1;

				if (mTransferListener != null) {
					mTransferListener.deviceDisconnected();
				}
				break;
			}

		}

		@Override
		public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			Log.v(TAG, "onServicesDiscovered status=" + status);
			DocsLogCatMgr.getInstance().add("BleConnect", "onServicesDiscovered status=" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mStatus = 0;
				Log.v(TAG, "onServicesDiscovered success");
				DocsLogCatMgr.getInstance().add("BleConnect", "onServicesDiscovered success");

			} else {
				mStatus = 1;
				Log.v(TAG, "onServicesDiscovered fail");
				DocsLogCatMgr.getInstance().add("BleConnect", "onServicesDiscovered fail");
			}

			// 找特徵
			mCharasHashMap.clear();
			// The cache is emptied even on failure, so getCharacteristic returns null until a
			// later discovery succeeds; on success each service maps to all of its
			// characteristics.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService getServ : gatt.getServices()) {
					Log.d(TAG, "uuid=" + getServ.getUuid());
					DocsLogCatMgr.getInstance().add("BleConnect", "uuid=" + getServ.getUuid());
					HashMap<UUID, BluetoothGattCharacteristic> charsMap = new HashMap<UUID, BluetoothGattCharacteristic>();
					for (BluetoothGattCharacteristic chars : getServ.getCharacteristics()) {
						Log.d(TAG, "    uuid=" + chars.getUuid());
						DocsLogCatMgr.getInstance().add("BleConnect", "    uuid=" + chars.getUuid());
						charsMap.put(chars.getUuid(), chars);
					}
					mCharasHashMap.put(getServ.getUuid(), charsMap);
				}


				// Binds the transfer layer here, once the cache is complete, as well as in
				// connect.
				BleTransfer.getInstance().binder(mGatt);
            }

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			// Notifications, reads and writes are passed on unchanged whenever a transfer listener
			// is set.
			if (mTransferListener != null) {
				mTransferListener.onCharacteristicChanged(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if (mTransferListener != null) {
				mTransferListener.onCharacteristicRead(gatt, characteristic, status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			if (mTransferListener != null) {
				mTransferListener.onCharacteristicWrite(gatt, characteristic, status);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);

			Log.d(TAG, "onMtuChanged mtu=" + mtu + ",status=" + status);
			DocsLogCatMgr.getInstance().add("BleConnect", "onMtuChanged mtu=" + mtu + ",status=" + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The usable payload is the MTU less the 3-byte ATT header, so 517 gives 514.
				mMtuSize = mtu - 3;
				setMtuStatus(0);
			} else if (status == 4) {
				setMtuStatus(0);
			} else {
				// Any other status fails the MTU stage and closes this GATT object directly.
				setMtuStatus(1);
				gatt.disconnect();
				gatt.close();
			}
		}
	};

	/**
	 * Polls mStatus every 100 ms on a helper thread that the caller joins. The caller therefore
	 * blocks until 0 or 1 appears, or until the timeout passes or the adapter is off, both of
	 * which write 2. A timeout of -1 loops without end.
	 */
	private void Wait(final long timeout) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (timeout == -1) {
					while (true) {
						try {
							Thread.sleep(100000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					long tick = System.currentTimeMillis();
					final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					while (bluetoothAdapter.isEnabled()) {
						// For example, with timeout 40000 started at tick T, the first poll after
						// T+40000 writes 2.
						if ((tick + timeout) < System.currentTimeMillis()) {
							mStatus = 2;
							return;
						}

						if (mStatus == 0 || mStatus == 1) {
							return;
						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					mStatus = 2;
				}
			}
		});

		thread.start();

		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same join pattern as Wait, but with no timeout; a disabled adapter is turned into failure 1.
	 */
	private void WaitBond() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				while (true) {
					if (!bluetoothAdapter.isEnabled()) {
						mStatus = 1;
					}

					if (mStatus == 0 || mStatus == 1) {
						return;
					}

					try {
						if (mGatt != null) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
