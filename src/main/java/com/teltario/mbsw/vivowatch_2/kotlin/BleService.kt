/*
 * Runs a long-lived Android service that keeps one BLE GATT link to the watch whose address is
 * stored in UserConfigs. It connects to that address, waits five seconds, and then runs service
 * discovery if the device is bonded. It then subscribes to the DFU response, ACK and log
 * characteristics one descriptor at a time and asks for a larger MTU. Only after all of that does
 * it set STATE_CONNECTED and post a sync task to the BleSync thread. Every GATT operation is
 * queued as a TaskId message on a dedicated GattCommandThread, while BluetoothGattCallback events
 * decide the next step or trigger a reconnect. Connection state, MTU, the GATT object and the
 * listeners live in the companion object, so other classes read them statically. Read and write
 * commands block the command thread, polling mStatus and mStatusNotify until the callbacks reset
 * them. System broadcasts and two watchdog timers restart the link when Bluetooth toggles, the ACL
 * link changes or a step stalls.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI
import com.teltario.mbsw.vivowatch_2.model.BleStatus
import com.teltario.mbsw.vivowatch_2.utils.Tag

import java.util.UUID
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Acts as a started, sticky service and also as a bound service through LocalBinder.
 */
class BleService : Service(), CoroutineScope {
    private val TAG = Tag.HEADER + BleService::class.java.simpleName

    private val mJob = Job()
    /**
     * Coroutines launched from the service run on the main thread as children of mJob.
     */
    override val coroutineContext: CoroutineContext
        get() = mJob + Dispatchers.Main

    private var mDiscoverTime = System.currentTimeMillis()

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Holds the address given to the last doConnect call. The ACL broadcasts are compared against
     * it, so link events from other devices are ignored.
     */
    private var mBluetoothDeviceAddress: String? = null

    /**
     * Holds the characteristics still waiting for their client configuration descriptor write, and
     * acts as a FIFO queue. subscribeCharacteristic fills it, the command thread writes the
     * descriptor of first(), and each successful onDescriptorWrite removes that head. mutableSetOf
     * creates a LinkedHashSet, so first() follows insertion order.
     */
    private val mNotificationList: MutableSet<BluetoothGattCharacteristic> = mutableSetOf()
    /**
     * Serialises the isDiscovering check and the discovery start inside the CONNECTED branch of
     * onConnectionStateChange.
     */
    private val mLock: ReentrantLock = ReentrantLock()
    /**
     * Binding to LaunchService provides the reference that stopLaunchService later uses to unbind
     * and stop it once subscription completes.
     */
    private var mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // Maintain a reference to the service connection to stop it later
            mLaunchService = (iBinder as LaunchService.LocalBinder).service
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mLaunchService = null
        }
    }
    // Restarts the connection if service discovery does not finish in time
    val dsTimer = object : CountDownTimer(10000, 100) {
        override fun onTick(millisUntilFinished: Long) {
            Log.d(TAG, "DsTimer: wait")
        }

        // Reaching the end means neither onServicesDiscovered, a GATT failure nor an ACL
        // disconnect cancelled the timer within 10 s. The link is then closed and a reconnect is
        // tried 3 s later with status 0, so the unbonded cleanup in connectWithDefault does not
        // apply.
        override fun onFinish() {
            Log.d(TAG, "Finish dsTimer: restart connect")
            forceRestartBleConnection(0)
        }
    }

    /**
     * Starts just before requestMtu on the command thread. It is cancelled at the top of
     * onMtuChanged, or straight away when the request cannot be sent. Six seconds without a reply
     * forces the same close-and-reconnect as dsTimer.
     */
    val mtuTimer = object : CountDownTimer(6000, 100) {
        override fun onTick(millisUntilFinished: Long) {
            Log.d(TAG, "mtuTimer: wait")
        }

        override fun onFinish() {
            Log.d(TAG, "Finish mtuTimer: restart connect")
            forceRestartBleConnection(0)
        }
    }

    /**
     * Reacts to the system broadcasts registered in onStartCommand: adapter scan-mode changes, and
     * ACL links coming up or going down.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "ble action = ${action!!}")

            // May be null, for example for scan-mode broadcasts, which is why both ACL branches
            // check it before comparing addresses.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            Log.d(TAG, "onReceive ConnectionState = " + connectionState + " device = " + device)

            when (action) {
                BluetoothAdapter.ACTION_SCAN_MODE_CHANGED -> {
                    // Reconnect if Bluetooth is enabled and the link is down,
                    // drop the link if Bluetooth was turned off
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

                    // Scan-mode changes are used as a sign of the adapter being on or off. The
                    // same check runs for every mode change, so a reconnect is attempted only
                    // while the state is fully disconnected.
                    if (bluetoothAdapter.isEnabled) {
                        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                            Log.d(TAG, "connectWithDefault() Call from ACTION_SCAN_MODE_CHANGED")
                            connectWithDefault()
                        }
                    } else {
                        if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                            // The state is set before BleStatus is notified, so listeners already
                            // read DISCONNECTED. The GATT close is then queued on the command
                            // thread.
                            connectionState = BluetoothProfile.STATE_DISCONNECTED
                            BleStatus.getInstance().notifyBleConnectStatusChanged()
                            closeConnect()
                        }
                    }
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    // An ACL link to the stored watch has appeared while the service still counts
                    // as disconnected. restartBleConnection(0) reconnects from scratch when no
                    // GATT object exists; otherwise it reruns discovery on the existing object.
                    if (connectionState == BluetoothProfile.STATE_DISCONNECTED && device != null && device.address == mBluetoothDeviceAddress) {
                        Log.i(TAG, "connectWithDefault() Call from ACTION_ACL_CONNECTED")
                        restartBleConnection(0)
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // Shutoff case should broadcast when device is power off
                    if (bluetoothAdapter.isEnabled && device != null && device.address == mBluetoothDeviceAddress && connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                        isDiscovering = false
                        dsTimer.cancel()
                        connectionState = BluetoothProfile.STATE_DISCONNECTED
                        broadcastUpdate(ACTION_GATT_DISCONNECTED)
                    }
                }
            }
        }
    }

    /**
     * Drives the connection sequence. Each completed step either queues the next one on the
     * command thread or sends the link into a reconnect.
     */
    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            mtuTimer.cancel()

            Log.d(TAG, "onMtuChanged mtu=$mtu,status=$status")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The payload per write is the negotiated ATT MTU minus the 3-byte write header.
                // For example, if the watch grants 185, mtuSize becomes 182 and write() splits
                // payloads into 182-byte chunks.
                mtuSize = mtu - 3
                completeRequestMtu(gatt)
            } else {
                Log.d(TAG, "connectWithDefault() Call from onMtuChanged")
                // The failing status is passed along, so connectWithDefault can forget an unbonded
                // watch when the status is 22 or 19.
                forceRestartBleConnection(status)
            }
        }

        // Synchronized on the callback object, not the service, so this only serialises
        // overlapping connection-state callbacks.
        @Synchronized
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            var intentAction: String

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    intentAction = ACTION_GATT_CONNECTED
                    // The early return leaves both the lock and the callback. So a second
                    // CONNECTED event while a discovery is already pending sends no CONNECTED
                    // broadcast and schedules no second discovery.
                    mLock.withLock {
                        Log.i(TAG, "onConnectionStateChange, connection state = $connectionState")

                        if (isDiscovering) {
                            Log.d(TAG, "isDiscovering return")
                            return
                        }

                        // Discovery starts only while connecting (STATE_CONNECTING) and only for a bonded
                        // device. An unbonded device still gets the CONNECTED broadcast but no
                        // discovery.
                        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
                            if (gatt.device.bondState == BluetoothDevice.BOND_BONDED) {
                                readyToDiscoverGattServices()
                            } else if (gatt.device.bondState == BluetoothDevice.BOND_NONE) {
                                // Connected but not bonded: nothing is done here
                            }
                        }

                        broadcastUpdate(intentAction)
                        Log.i(TAG, "onConnectionStateChange, bondState = " + gatt.device.bondState)
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    intentAction = ACTION_GATT_DISCONNECTED
                    connectionState = BluetoothProfile.STATE_DISCONNECTED
                    // Resetting to 20 makes TASK_BT_REQUESTMTU ask for a larger MTU again on the
                    // next link, because it only sends a request while mtuSize equals the default.
                    mtuSize = DEFAULT_MTU_SIZE
                    Log.i(TAG, "mConnectionState: STATE_DISCONNECTED.")
                    Log.i(TAG, "Disconnected from GATT server.")
                    broadcastUpdate(intentAction)
                }
            } else {
                // A non-success status stops a pending discovery timeout but leaves
                // connectionState and the GATT object as they were.
                Log.e(TAG, "onConnectionStateChange, gatt failed status = $status")
                isDiscovering = false
                dsTimer.cancel()
            }
        }

        // New services discovered
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d(TAG, "onServicesDiscovered received: " + status)

            // Cancelled on both outcomes. On failure a forced restart takes over; on success the
            // subscription step does.
            dsTimer.cancel()
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED)
                // Set to false here and back to true in completeRequestMtu, so a stored true means
                // the whole discovery, subscription and MTU sequence finished.
                UserConfigs.getInstance().setPairedWatchServiceDiscovered(false)

                Thread.sleep(100) // Short pause before subscribing
                subscribeCharacteristic(gatt)
            } else {
                forceRestartBleConnection(status)
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Log.d(TAG, "onCharacteristicRead: " + status)
            // Any read callback, successful or not, sets 0 and so releases the Wait loop on the
            // command thread. A 0 therefore means "a callback arrived", not "the read succeeded".
            mStatus = 0
            mTransferListener?.onCharacteristicRead(characteristic, status)
            mDfuListener?.onCharacteristicRead(characteristic, status)

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read confirms the link is usable and restores STATE_CONNECTED, even
                // if it had been changed meanwhile.
                connectionState = BluetoothProfile.STATE_CONNECTED
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Log.d(TAG, "onCharacteristicChanged: " + characteristic.uuid)

            if(characteristic.uuid == GattAttributes.UUID_VIOLET_ACK_CHAR_UUID){
                // An ACK notification is what WaitNotify waits for. Setting 0 ends the wait as
                // success for the pending writeCommand.
                mStatusNotify = 0
            }

            // Every notification is passed to both listeners. Either may be null, in which case
            // the call is skipped.
            mTransferListener?.onCharacteristicChanged(characteristic)
            mDfuListener?.onCharacteristicChanged(characteristic)

            if (characteristic.uuid == GattAttributes.UUID_VIOLET_ACK_CHAR_UUID || characteristic.uuid == GattAttributes.UUID_VIOLET_LOG_CHAR_UUID) {
                // Data arriving on the ACK or log characteristic is treated as proof that the link
                // works.
                connectionState = BluetoothProfile.STATE_CONNECTED
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Log.d(TAG, "onCharacteristicWrite: " + status)
            // Like the read callback, any write callback releases Wait regardless of status.
            mStatus = 0
            mTransferListener?.onCharacteristicWrite(characteristic, status)
            mDfuListener?.onCharacteristicWrite(characteristic, status)

            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = BluetoothProfile.STATE_CONNECTED
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            Log.d(TAG, "onDescriptorWrite: " + status + " " + mNotificationList.size)

            // The descriptor writes are chained one at a time, since a GATT client handles one
            // outstanding operation. For example, with three queued characteristics, two more
            // TASK_BT_SETCHARACTERISTICNOTIFICATION messages follow, and the third success calls
            // completeSubscribeService.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Dequeue current completed descriptor
                mNotificationList.remove(mNotificationList.first())

                // Process next descriptor left
                if (mNotificationList.size > 0) {
                    sendGattCommandMessage(TaskId.TASK_BT_SETCHARACTERISTICNOTIFICATION, null)
                } else {
                    completeSubscribeService(gatt!!)
                }
            } else {
                Log.w(TAG, "onDescriptorWrite received: " + status + ", no restartBleConnection")
                // Keeps the GATT object if one exists and reruns discovery after 5 s; without one
                // it reconnects from scratch.
                restartBleConnection(status)
            }
        }
    }

    /**
     * Message kinds for GattCommandHandler, carried in Message.obj. Connect, read, write and cache
     * tasks carry their arguments in the message Bundle under the keys that handleMessage reads.
     */
    enum class TaskId {
        TASK_BT_CONNECT,
        TASK_BT_DISCONNECT,
        TASK_BT_CLOSECONNECT,
        TASK_BT_DISCOVERSERVICES,
        TASK_BT_SETCHARACTERISTICNOTIFICATION,
        TASK_BT_REQUESTMTU,
        TASK_BT_WRITE_COMMAND,
        TASK_BT_READ_COMMAND,
        TASK_DB_CACHE
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        // Marks the service as running, so destroyService later performs the teardown exactly
        // once.
        isRunning = true

        // BIND_AUTO_CREATE creates LaunchService if it is not running. The binding is released in
        // stopLaunchService.
        bindService(Intent(this@BleService, LaunchService::class.java), mServiceConnection, BIND_AUTO_CREATE)

        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
        registerReceiver(mReceiver, intentFilter)

        // The boolean result is not checked. If the adapter could not be obtained,
        // mBluetoothAdapter stays null and the delayed connectWithDefault returns false.
        initialize()

        // Connect to the paired watch shortly after start-up
        Handler().postDelayed({
            Log.d(TAG, "connectWithDefault() call from onCreate()")
            connectWithDefault()
        }, 100)

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY
    }

    /*
     * Sends a broadcast to LaunchServiceReceiver so that the service gets started again.
     * */
    private fun restartBleService() {
        sendBroadcast(Intent(this@BleService, LaunchServiceReceiver::class.java))
        Log.d(TAG, "restartBleService")
    }

    /**
     * Called after every completed subscription and again on teardown. Unbinding when not bound
     * throws IllegalArgumentException, which is caught, for example when destroyService runs after
     * a subscription already unbound.
     */
    private fun stopLaunchService() {
        try {
            unbindService(mServiceConnection)
        } catch (iae: IllegalArgumentException) {
            Log.w(TAG, "unbind exception: $iae")
        }

        // After the first call mLaunchService is null, so later calls stop nothing.
        mLaunchService?.stopSelf()
        mLaunchService = null
    }

    // (Re)creates the GATT command thread if it is missing or no longer alive
    @Synchronized
    private fun createGattCommandHandler() {
        // The handler and looper are held in the companion object, so they outlive a single
        // service instance. A thread that has died, or one whose handler belongs to an earlier
        // (destroyed) instance, is replaced with a new one.
        if (!isGattCommandHandlerInitialized() || !mGattCommandLooper.thread.isAlive
                || mGattCommandHandler.service !== this) {
            Log.w(TAG, "createServiceHandler - mGattCommandLooper")
            // Every recreation starts a new HandlerThread with its own looper. Messages already
            // queued on the replaced looper stay there.
            val handlerThread = HandlerThread("GattCommandThread")
            handlerThread.start()
            mGattCommandLooper = handlerThread.looper
            mGattCommandHandler = GattCommandHandler(mGattCommandLooper)
            // Watch02BleAPI is first given null and then the new handler.
            Watch02BleAPI.getInstance().setGattHandler(null)
            Watch02BleAPI.getInstance().setGattHandler(mGattCommandHandler)
        }
    }

    /**
     * Both threads must exist before connecting, because completeRequestMtu posts to the BleSync
     * handler at the end of the sequence.
     */
    private fun createServiceHandler() {
        createBleSyncHandler()
        createGattCommandHandler()
    }

    private fun destroyServiceHandler() {
        // The BleSync thread is interrupted, not quit.
        if (isBleSyncHandlerInitialized()) {
            mBleSyncLooper.thread.interrupt()
        }
        // Only this instance's own thread is quit; a newer instance may already run its own.
        if (isGattCommandHandlerInitialized() && mGattCommandHandler.service === this) {
            mGattCommandLooper.quitSafely()
        }
    }

    private fun sendGattCommandMessage(taskId: TaskId, data: Bundle?) {
        sendGattCommandMessageDelayed(taskId, data, 0)
    }

    /**
     * Message.getData creates an empty Bundle when none was set, so tasks sent with null data can
     * still call msg.data safely. The delay is in milliseconds, from now.
     */
    private fun sendGattCommandMessageDelayed(taskId: TaskId, data: Bundle?, time: Long) {
        createGattCommandHandler()
        val msg = mGattCommandHandler.obtainMessage()
        msg.obj = taskId
        msg.arg1 = 0
        msg.data = data
        mGattCommandHandler.sendMessageDelayed(msg, time)
    }

    private fun destroyService() {
        // The isRunning guard makes onTaskRemoved followed by onDestroy tear down only once.
        if (isRunning) {
            // Drops queued watch commands, so none are sent after shutdown.
            CommandQueue.getInstance().removeAll()
            isRunning = false

            // The close is queued before the GATT command thread is quit. quitSafely still runs the
            // messages already due, so it runs on the GATT command thread.
            closeConnect()

            destroyServiceHandler()
            stopLaunchService()

            try {
                unregisterReceiver(mReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "${e.message}")
            }

            // Runs as the last teardown step, after the receiver and LaunchService are released.
            restartBleService()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
        destroyService()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        destroyService()
    }

    private fun broadcastUpdate(action: String) {
        // Sends an implicit broadcast carrying only the action, with no extras.
        sendBroadcast(Intent(action))
    }

    private fun broadcastUpdate(action: String, characteristic: BluetoothGattCharacteristic) {
        val intent = Intent(action)

        // This is special handling for the Heart Rate Measurement profile.  Data
        // parsing is carried out as per profile specifications.
        if (GattAttributes.UUID_HEART_RATE_MEASUREMENT == characteristic.uuid) {
            // Bit 0 of characteristic.properties selects the width: set gives UINT16, clear gives
            // UINT8, and the value is read at offset 1. For example, properties 0x12 has bit 0
            // clear, so one byte is read at offset 1.
            val flag = characteristic.properties
            val format: Int
            if (flag and 0x01 != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16
                Log.d(TAG, "Heart rate format UINT16.")
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8
                Log.d(TAG, "Heart rate format UINT8.")
            }
            // getIntValue returns null when the value is too short for the chosen format at offset
            // 1, and this line then throws.
            val heartRate = characteristic.getIntValue(format, 1)!!
            Log.d(TAG, String.format("Received heart rate: %d", heartRate))
            intent.putExtra(EXTRA_DATA, heartRate.toString())
        } else if (characteristic.uuid == GattAttributes.UUID_VIOLET_LOG_CHAR_UUID || characteristic.uuid == GattAttributes.UUID_VIOLET_ACK_CHAR_UUID || characteristic.uuid == GattAttributes.UUID_DFU_RESPONSE_CHAR_UUID) {
            // These three characteristics go to Watch02BleAPI for parsing. The broadcast is still
            // sent, but without EXTRA_DATA.
            Watch02BleAPI.getInstance().handleDataFromBleDevice(characteristic)
        } else {
            // For all other profiles, writes the data formatted in HEX.
            val data = characteristic.value
            if (data != null && data.isNotEmpty()) {
                val stringBuilder = StringBuilder(data.size)
                for (byteChar in data)
                    // %02X formats a signed byte as unsigned, so the bytes 0x0A and -1 append "0A
                    // FF ".
                    stringBuilder.append(String.format("%02X ", byteChar))
                // The extra holds the raw bytes decoded as text with the default charset, then a
                // newline, then the hex dump.
                intent.putExtra(EXTRA_DATA, String(data) + "\n" + stringBuilder.toString())
            }
        }
        sendBroadcast(intent)
    }

    /**
     * Lets clients in the same process that bind to the service call its public methods directly.
     */
    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "Called from onBind()")
        // mBinder is declared further down but is initialised at construction, before any bind can
        // happen.
        return mBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "Called from onUnBind()")
        return super.onUnbind(intent)
    }

    private val mBinder = LocalBinder()

    private var mLaunchService: LaunchService? = null

    /**
     * Initializes a reference to the local Bluetooth adapter.

     * @return Return true if the initialization is successful.
     */
    fun initialize(): Boolean {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.")
                return false
            }
        }

        mBluetoothAdapter = mBluetoothManager!!.adapter
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }

        return true
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.

     */
    @JvmOverloads
    fun connectWithDefault(rootCouseState: Int = 0): Boolean {
        val address: String?
        if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
            Log.w(TAG, "BluetoothAdapter not initialized.")
            return false
        }

        // Address of the last paired watch
        address = UserConfigs.getInstance().pairedWatchMacAddress
        if (address == "") {
            Log.w(TAG, "No remote address")
            return false
        }

        // A null address skips the bond check, and connect then rejects it.
        if (address != null) {
            val remote = mBluetoothAdapter!!.getRemoteDevice(address)

            // Disconnect statuses 22 and 19: if the device is not bonded, remove it from sp
            if ((rootCouseState == 22 || rootCouseState == 19) && remote.bondState == BluetoothDevice.BOND_NONE) {
                Log.w(TAG, "connectWithDefault::Device not bonded and remove it from SP")

                // Once the address is cleared, later connectWithDefault calls stop at the
                // empty-address check until a watch is stored again.
                UserConfigs.getInstance().pairedWatchMacAddress = ""

                connectionState = BluetoothProfile.STATE_DISCONNECTED
                closeConnect()

                return false
            }
        }

        return connect(address)
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.

     * @param address The device address of the destination device.
     * *
     * @return Return true if the connection is initiated successfully. The connection result
     * * is reported asynchronously through the
     * * `BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}`
     * * callback.
     */
    @Synchronized
    fun connect(address: String?): Boolean {
        Log.d(TAG, "Try connect: " + address)
        if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
            Log.w(TAG, "BluetoothAdapter not initialized.")
            connectionState = BluetoothProfile.STATE_DISCONNECTED
            return false
        }

        if (address == null) {
            Log.w(TAG, "Unspecified address.")
            connectionState = BluetoothProfile.STATE_DISCONNECTED
            return false
        }

        // Make sure the handler threads exist
        createServiceHandler()

        // Both messages go to the same looper, and the connect is delayed by 100 ms. So
        // doCloseConnect clears mBluetoothGatt before doConnect checks it, and doConnect does not
        // bail out.
        if (mBluetoothGatt != null) {
            closeConnect()
        }

        val device = mBluetoothAdapter!!.getRemoteDevice(address)
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.")
            return false
        }

        // Actual Connect in MessageHandler thread
        val bundle = Bundle()
        bundle.putString("address", address)
        sendGattCommandMessageDelayed(TaskId.TASK_BT_CONNECT, bundle, 100)

        return true
    }

    /**
     * True from readyToDiscoverGattServices until subscription completes, the link closes, or a
     * GATT failure or ACL disconnect occurs. While true, further discovery requests and repeated
     * CONNECTED callbacks are ignored.
     */
    private var isDiscovering = false
    /**
     * Asks the stack to disconnect but keeps the GATT object. onConnectionStateChange then reports
     * DISCONNECTED.
     */
    fun disconnect() {
        isDiscovering = false
        sendGattCommandMessage(TaskId.TASK_BT_DISCONNECT, null)
    }

    /**
     * Handler() binds to the calling thread's looper, so this must be called from a thread that
     * has one. The reconnect then runs after the given number of milliseconds.
     */
    fun disconnect(delay: Long) {
        disconnect()
        Handler().postDelayed({
            connectWithDefault()
        }, delay)
    }

    /**
     * The close runs later on the command thread, after any messages already queued there.
     */
    fun closeConnect() {
        sendGattCommandMessage(TaskId.TASK_BT_CLOSECONNECT, null)
    }

    /**
     * Actual connect on MessageHandler thread
     * @param address the device address of the device
     */
    @Synchronized
    fun doConnect(address: String?) {
        Log.d(TAG, "doConnect: " + address)

        if(mBluetoothGatt != null){
            Log.e(TAG, "mBluetoothGatt should not be null, it may be re-entry.")
            return
        }

        // Directly connect to the device
        val device = mBluetoothAdapter!!.getRemoteDevice(address)
        // STATE_CONNECTING is set before connectGatt, so a connected callback that arrives quickly already
        // sees connecting. The new link starts at the default MTU until the watch agrees a larger
        // one (a late close of an earlier link must not reset the MTU of this one).
        connectionState = BluetoothProfile.STATE_CONNECTING
        mtuSize = DEFAULT_MTU_SIZE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With autoConnect set to true, the stack waits for the watch to become available
            // instead of giving up after a direct-connect timeout. TRANSPORT_LE, available from
            // API 23, forces the LE transport.
            mBluetoothGatt = device.connectGatt(this, true, mGattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            mBluetoothGatt = device.connectGatt(this, true, mGattCallback)
        }

        Log.d(TAG, "Set address: " + address)
        mBluetoothDeviceAddress = address

        // Storing the address makes it the target of every later connectWithDefault call.
        UserConfigs.getInstance().pairedWatchMacAddress = address
    }

    /**
     * Actual close connection on MessageHandler thread
     */
    fun doCloseConnect() {
        Log.d(TAG, "doCloseConnect")

        isDiscovering = false
        if (mBluetoothGatt != null) {
            refreshDeviceCache(mBluetoothGatt!!)
        }

        // The state drops to STATE_DISCONNECTED even when there was no GATT object, so callers of isConnectBt see
        // the link as down.
        connectionState = BluetoothProfile.STATE_DISCONNECTED

        // After using a given BLE device, the app must call this method to ensure resources are released properly.
        if (mBluetoothGatt != null) {
            // BleTransfer is detached before close, and is attached again only in
            // completeRequestMtu on the next successful link.
            BleTransfer.getInstance().binder(null)
            mBluetoothGatt!!.close()
            mBluetoothGatt = null
        }
    }

    /**
     * Function called before discover gatt services called
     */
    @Synchronized
    fun readyToDiscoverGattServices() {
        if (isDiscovering)
            return
        isDiscovering = true

        // Discover services after 5 sec; the discovery timer starts in TASK_BT_DISCOVERSERVICES
        Log.i(TAG, "Attempt to discover services after 5 seconds")
        // When the delayed task runs, it discovers only if the device is still bonded and the
        // state is still STATE_CONNECTING. Otherwise the task does nothing.
        sendGattCommandMessageDelayed(TaskId.TASK_BT_DISCOVERSERVICES, null, 5000)
    }

    /**
     * Request a read on a given `BluetoothGattCharacteristic`. The read result is reported
     * asynchronously through the
     * `BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)`
     * callback.

     * @param serviceUuid UUID of the service
     * @param charUuid UUID of the characteristic
     */
    fun readCharacteristic(serviceUuid: UUID, charUuid: UUID) {
        val gattService = mBluetoothGatt!!.getService(serviceUuid)
        val characteristic = gattService.getCharacteristic(charUuid)

        readCharacteristic(characteristic)
    }

    /**
     * Request a read on a given `BluetoothGattCharacteristic`. The read result is reported
     * asynchronously through the `BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)`
     * callback.

     * @param characteristic The characteristic to read from.
     */
    private fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return false
        }

        Log.d(TAG, "readCharacteristic: " + characteristic.uuid)
        return mBluetoothGatt!!.readCharacteristic(characteristic)
    }

    /**
     * Request a write on a given `BluetoothGattCharacteristic`. The write result is reported
     * asynchronously through the `BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)`
     * callback.

     * @param characteristic The characteristic to write to.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "write BluetoothAdapter not initialized")
            return false
        }

        Log.d(TAG, "writeCharacteristic: " + characteristic.uuid)
        return mBluetoothGatt!!.writeCharacteristic(characteristic)
    }

    /**
     * Runs after the last descriptor write. Discovery is over, so the flag is cleared, and MTU
     * negotiation is queued on the command thread.
     */
    private fun completeSubscribeService(gatt: BluetoothGatt) {
        stopLaunchService()

        isDiscovering = false
        sendGattCommandMessage(TaskId.TASK_BT_REQUESTMTU, null)
    }

    /**
     * Final step of the connect sequence, reached either from onMtuChanged or directly when no MTU
     * request is needed.
     */
    private fun completeRequestMtu(gatt: BluetoothGatt?) {
        // STATE_CONNECTED is set only after subscription and MTU are both done. Read and write commands
        // need it.
        connectionState = BluetoothProfile.STATE_CONNECTED

        broadcastUpdate(ACTION_GATT_SERVICES_SUBSCRIBED)

        UserConfigs.getInstance().setPairedWatchServiceDiscovered(true)

        BleTransfer.getInstance().binder(gatt)

        // mBleSyncHandler is lateinit and is created in connect through createServiceHandler.
        // Reaching this line without it throws.
        val msg = mBleSyncHandler.obtainMessage()
        msg.obj = BleSyncHandler.TaskId.TASK_SYNC_AFTER_CONNECTED
        mBleSyncHandler.sendMessage(msg)
    }

    /**
     * Scans every discovered service and queues only characteristics that have a notify or
     * indicate property and one of the three expected UUIDs. Any earlier queue is discarded first.
     */
    @Synchronized
    private fun subscribeCharacteristic(gatt: BluetoothGatt) {
        val gattServiceList = gatt.services
        mNotificationList.clear()

        for (gattService in gattServiceList) {
            Log.d(TAG, "Service uuid: " + gattService.uuid)

            val gattCharacteristicList = gattService.characteristics
            for (gattCharacteristic in gattCharacteristicList) {
                // If there is no notification/indication property for this gatt characteristic, do not enable notification
                if (gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY == 0 && gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE == 0) {
                    Log.d(TAG, "No notify or indicate property")
                    continue
                }

                when (gattCharacteristic.uuid) {
                    GattAttributes.UUID_DFU_RESPONSE_CHAR_UUID,
                    GattAttributes.UUID_VIOLET_ACK_CHAR_UUID,
                    GattAttributes.UUID_VIOLET_LOG_CHAR_UUID -> {
                        mNotificationList.add(gattCharacteristic)
                    }
                }
            }
        }

        // Fewer than three queued entries means at least one expected characteristic is missing.
        // For example, a watch exposing only the ACK and log characteristics gives size 2, and the
        // link is closed and retried 3 s later.
        if (mNotificationList.size < 3) {
            Log.e(TAG, "No expected services: " + mNotificationList.size)
            Log.d(TAG, "restartBleConnection() Call from subscribeCharacteristic")
            forceRestartBleConnection(0)
        } else {
            // Only the head is written here; onDescriptorWrite chains the rest.
            sendGattCommandMessage(TaskId.TASK_BT_SETCHARACTERISTICNOTIFICATION, null)
        }
    }

    /**
     * Enables notification or indication on a given characteristic.

     * @param characteristic Characteristic to act on.
     */
    private fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic): Boolean {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return false
        }
        Log.d(TAG, "setCharacteristicNotification : " + characteristic.uuid)
        // Enable local notification for this characteristic
        var success = mBluetoothGatt!!.setCharacteristicNotification(characteristic, true)

        if (!success) {
            Log.d(TAG, "setCharacteristicNotification: fail")
            return false
        }

        // Once notifications are enabled, we need to write the Config descriptor for that characteristic on the remote device.
        val descriptor = characteristic.getDescriptor(GattAttributes.UUID_CLIENT_CHARACTERISTIC_CONFIG) ?: run {
            Log.d(TAG, "descriptor: null")
            return false
        }

        // A characteristic with neither property would return true with no descriptor write, but
        // subscribeCharacteristic never queues one.
        if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
            // Enable notifications
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            success = mBluetoothGatt!!.writeDescriptor(descriptor)
            Log.d(TAG, "writeDescriptor enable: " + success)
        } else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
            // Enable indications
            descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            success = mBluetoothGatt!!.writeDescriptor(descriptor)
            Log.d(TAG, "writeDescriptor enable: " + success)
        }
        return success
    }

    /**
     * Returns null without a link. Before discovery completes, the list holds no services yet.
     */
    fun getSupportedGattServices(): List<BluetoothGattService>? {
        return if (mBluetoothGatt == null) null else mBluetoothGatt!!.services
    }

    /**
     * Performs a full teardown, then reconnects 3 s later on the main looper, whatever thread
     * calls this. The status is passed on, so connectWithDefault can forget an unbonded watch.
     */
    private fun forceRestartBleConnection(status: Int) {
        closeConnect()
        Handler(Looper.getMainLooper()).postDelayed({
            connectWithDefault(status)
        }, 3000)
    }

    /**
     * Get connected Ble Device, or Call connectWithDefault

     */
    private fun restartBleConnection(status: Int) {
        // Without a gatt connect again, otherwise discover the services again
        if (mBluetoothGatt == null) {
            connectWithDefault(status)
        } else {
            // The GATT object is kept, and the state goes back to STATE_CONNECTING so the discovery task's state
            // check passes.
            connectionState = BluetoothProfile.STATE_CONNECTING
            readyToDiscoverGattServices()
        }
    }

    // The method try to write value to a given attribute for your BluetoothGattServer.
    private fun write(serverUUID: UUID, charsUUID: UUID, datatoWrite: ByteArray): Boolean {
        if (mBluetoothGatt == null) {
            return false
        }

        val gattService = mBluetoothGatt!!.getService(serverUUID)
        if (gattService == null) {
            Log.d(TAG, "GattService is null")
            return false
        }

        val writeChar = gattService.getCharacteristic(charsUUID)

        if (writeChar == null) {
            Log.e(TAG, "Write, but no BluetoothGattCharacteristic")
            return false
        }

        // For example, a 400-byte payload with mtuSize 182 gives ceil(400 / 182) = 3 chunks:
        // 0–182, 182–364 and 364–400.
        val mtuDataNumber = Math.ceil(datatoWrite.size.toDouble() / mtuSize).toInt()
        var result = true

        for (i in 0 until mtuDataNumber) {
            val startIndex = i * mtuSize
            var endIndex = startIndex + mtuSize
            // Only the last chunk can run past the end; its length is the remainder. In the
            // example, 364 + 400 % 182 = 400.
            if (endIndex > datatoWrite.size) {
                endIndex = startIndex + datatoWrite.size % mtuSize
            }

            val data = datatoWrite.copyOfRange(startIndex, endIndex)
            writeChar.value = data

            // Each chunk reuses the same characteristic object, with its value replaced before the
            // write.
            result = mBluetoothGatt!!.writeCharacteristic(writeChar)
            // A failed chunk ends the write; the pause is only between chunks, not after the last.
            if (!result || i == mtuDataNumber - 1) {
                break
            }

            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * The caller sets mStatus to -1 before sending the request, so a stale value from an earlier
     * command cannot end the wait. comm is used only in log lines.
     */
    private fun Wait(timeOutInMillisecond: Int, comm: String?) {
        val waitStartTime = System.currentTimeMillis()
        // The loop polls every 20 ms until a callback sets mStatus to 0 or 1, the time runs out
        // (status 2), or the link leaves STATE_CONNECTED (status 1). It blocks the calling thread, which
        // is the GATT command thread.
        while (connectionState == BluetoothProfile.STATE_CONNECTED) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                Log.e("TTTTT", "BleTransfer BluetoothAdapter is disable. command: " + comm)
                mStatus = 1
                return
            }

            // For example, with a 3000 ms timeout, the first poll after 3 s returns with status 2.
            if (waitStartTime + timeOutInMillisecond < System.currentTimeMillis()) {
                mStatus = 2
                Log.e("TTTTT", "BleTransfer read/write timeout. command: " + comm)
                return
            }

            if (mStatus == 0 || mStatus == 1) {
                return
            }

            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        // Reached when connectionState leaves STATE_CONNECTED, including when it was not connected
        // at the start.
        Log.e("TTTTT", "No connection: " + comm)
        mStatus = 1
        return
    }

    /**
     * Waits the same way as Wait, but on mStatusNotify, which the ACK notification sets to 0; a
     * timeout writes 5000. When the adapter is off or the link is lost, it sets mStatus to 1
     * instead, so writeCommand reports "Write command fail".
     */
    private fun WaitNotify(timeOutInMillisecond: Int, comm: String?) {
        val waitStartTime = System.currentTimeMillis()
        while (connectionState == BluetoothProfile.STATE_CONNECTED) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                Log.e("TTTTT", "WaitNotify: BleTransfer BluetoothAdapter is disable. command: " + comm)
                mStatus = 1
                return
            }

            if (waitStartTime + timeOutInMillisecond < System.currentTimeMillis()) {
                mStatusNotify = 5000
                Log.e("TTTTT", "BleTransfer notify timeout. command: " + comm)
                return
            }

            if (mStatusNotify == 0 || mStatusNotify == 1) {
                return
            }

            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        Log.e("TTTTT", "WaitNotify: No connection: " + comm)
        mStatus = 1
        return
    }

    /**
     * The return value only says whether the request was sent; the data arrive in
     * onCharacteristicRead and go to the listeners.
     */
    private fun read(serverUUID: UUID, charsUUID: UUID): Boolean {
        if (mBluetoothGatt == null) {
            Log.e(TAG, "No Gatt")
            return false
        }

        val gattService = mBluetoothGatt!!.getService(serverUUID)
        if (gattService == null) {
            Log.d(TAG, "GattService is null")
            return false
        }

        val gattCharacteristic = gattService.getCharacteristic(charsUUID)
        if (gattCharacteristic == null) {
            Log.e(TAG, "No BluetoothGattCharacteristic")
            return false
        }

        Log.d(TAG, "readCharacteristic");

        return mBluetoothGatt!!.readCharacteristic(gattCharacteristic)
    }

    // -1: pending, 0: success, 1: failed, 2: timeout; mStatusNotify uses 5000 for a timeout
    private var mStatus = -1
    private var mStatusNotify = -1

    /**
     * Runs on the command thread and blocks it for up to 3 s. Only status 1 calls
     * onReadWriteFailed; a timeout (2) is only logged.
     */
    private fun readCommand(serverUUID: String, charsUUID: String) {

        mStatus = -1

        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            // UUID.fromString throws IllegalArgumentException for a malformed UUID string.
            val returnValue = read(UUID.fromString(serverUUID), UUID.fromString(charsUUID))
            if (returnValue) {
                Wait(3000, "")
            } else {
                mStatus = 1
            }
        } else {
            mStatus = 1
        }

        when (mStatus) {
            0 -> {
            }
            1 -> {
                Log.v(TAG, "Read command fail: " + connectionState)
                mTransferListener?.onReadWriteFailed()
            }
            2 -> Log.v(TAG, "Read command timeout")
        }
    }

    private fun writeCommand(serverUUID: String, charsUUID: String, command: ByteArray?, commandName: String?) {
        writeCommand(serverUUID, charsUUID, command, commandName, 0)
    }

    /**
     * Sends the payload, waits up to 3 s for the write callback, then up to 5 s for an ACK
     * notification. Failure is reported to the transfer listener at most once per command.
     */
    private fun writeCommand(serverUUID: String, charsUUID: String, command: ByteArray?, commandName: String?, retryCount: Int) {

        // Both flags are reset, so values from the previous command cannot pass for this one.
        mStatus = -1
        mStatusNotify = -1

        Log.d(TAG, String.format("[writeCommandWaitNotify] %s.", if (command != null) CommonFunction.toString(command) else null))

        var result = true
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            // command must not be null here. A null payload throws once the link is in STATE_CONNECTED.
            val returnValue = write(UUID.fromString(serverUUID), UUID.fromString(charsUUID), command!!)
            if (returnValue) {
                Wait(3000, commandName)
                WaitNotify(5000, commandName)
            } else {
                mStatus = 1
            }
        }
        else {
            mStatus = 1
        }

        if (mStatus == 0) {
            if (mStatusNotify == 0) {
                // Write and notification both succeeded
            } else if (mStatusNotify == 5000) {
                // Exactly one retry is made: the whole payload is resent with retryCount 1, and a
                // second missing ACK ends as a failure. Worst case, this blocks the command thread
                // for about 2 × (chunk pauses + 3 s + 5 s).
                if (retryCount == 0) {
                    Log.e(TAG, "Write notification response timeout, retry")
                    writeCommand(serverUUID, charsUUID, command, commandName, 1)
                    // Returning here keeps the outer call from reporting a failure that the retry
                    // call has already handled.
                    return
                } else {
                    Log.e(TAG, "Write notification response timeout, exit")
                    result = false
                }
            } else {
                Log.e(TAG, "Write notification unknown error.")
                result = false
            }
        } else {
            if (mStatus == 1) {
                Log.e(TAG, "Write command fail: " + connectionState)
            } else if (mStatus == 2) {
                Log.e(TAG, "Write response timeout")
            } else {
                Log.e(TAG, "Write response unknown error")
            }

            result = false
        }

        if (!result) {
            mTransferListener?.onReadWriteFailed()
        }
    }

    /**
     * Device cache refresh is not performed; always returns false.
     */
    private fun refreshDeviceCache(gatt: BluetoothGatt): Boolean {
        return false
    }

    /**
     * Static state shared by every instance of the service and readable from Java through the
     * JvmStatic accessors.
     */
    companion object {
        /**
         * Equals the default ATT MTU of 23 minus the 3-byte header, matching the mtu - 3 rule in
         * onMtuChanged. mtuSize equal to this value means no MTU has been agreed on the current
         * link.
         */
        private const val DEFAULT_MTU_SIZE = 20

        private lateinit var mBleSyncLooper: Looper
        private lateinit var mBleSyncHandler: BleSyncHandler

        private lateinit var mGattCommandHandler: GattCommandHandler
        private lateinit var mGattCommandLooper: Looper

        /**
         * True between onStartCommand and destroyService.
         */
        var isRunning = false

        @JvmStatic
        @Synchronized
        fun createBleSyncHandler() {
            if (!isBleSyncHandlerInitialized() || !mBleSyncLooper.thread.isAlive) {
                Log.w("BleService", "createServiceHandler - mBleSyncHandler")
                val handlerThread = HandlerThread("BleSyncThread")
                handlerThread.start()
                mBleSyncLooper = handlerThread.looper
                mBleSyncHandler = BleSyncHandler(mBleSyncLooper)
            }
        }

        @JvmStatic
        fun getBleSyncHandler(): BleSyncHandler {
            return mBleSyncHandler
        }

        @JvmStatic
        fun getGattCommandHandler(): GattCommandHandler {
            return mGattCommandHandler
        }

        // BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING, or STATE_CONNECTED once connected and
        // subscribed
        @JvmStatic
        var connectionState: Int = 0
            private set
        private var mTransferListener: BleTransferCallback? = null
        private var mDfuListener: BleTransferCallback? = null
        /**
         * Shared across instances, so doConnect refuses a new link while any instance's GATT
         * object is still open.
         */
        private var mBluetoothGatt: BluetoothGatt? = null

        @JvmStatic
        fun setTransferListener(listener: BleTransferCallback?) {
            mTransferListener = listener
        }

        @JvmStatic
        fun setDfuListener(listener: BleTransferCallback?) {
            mDfuListener = listener
        }

        @JvmStatic
        var mtuSize: Int = DEFAULT_MTU_SIZE
            private set

        @JvmStatic
        fun isConnectBt(): Boolean {
            Log.d(Tag.HEADER + BleService::class.java.simpleName, "Connection state: $connectionState")
            // Reports connected only when subscribed (STATE_CONNECTED) and the adapter is still on.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    return true
                }
            }
            return false
        }

        private fun isBleSyncHandlerInitialized(): Boolean {
            // Checks the lateinit field without reading it, so callers can test for the handler
            // without an exception.
            return this::mBleSyncHandler.isInitialized
        }

        private fun isGattCommandHandlerInitialized(): Boolean {
            return this::mGattCommandHandler.isInitialized
        }

        @JvmField
        var ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED"
        @JvmField
        var ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
        @JvmField
        var ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"

        @JvmField
        var EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA"
        val SERVICE_NOTIFICATION_CHANNEL = "serviceNotificationChannelId"

        @JvmField
        var ACTION_GATT_SERVICES_SUBSCRIBED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_SUBSCRIBED"
    }

    /**
     * Runs every task on GattCommandThread one at a time, so the blocking read and write tasks
     * delay every later task, including connect and close. service lets createGattCommandHandler
     * and destroyServiceHandler tell this instance's handler from an older one.
     */
    inner class GattCommandHandler(looper: Looper) : Handler(looper) {
        private val TAG = Tag.HEADER + GattCommandHandler::class.java.simpleName
        val service: BleService get() = this@BleService

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val taskId = msg.obj

            when (taskId) {
                TaskId.TASK_BT_CONNECT -> {
                    val macAddress = msg.data.getString("address")
                    doConnect(macAddress)
                }
                TaskId.TASK_BT_DISCONNECT -> {
                    if (mBluetoothGatt != null) {
                        // Disconnects but keeps the object; the close happens only through
                        // TASK_BT_CLOSECONNECT.
                        mBluetoothGatt!!.disconnect()
                    }
                }
                TaskId.TASK_BT_CLOSECONNECT -> {
                    doCloseConnect()
                }
                TaskId.TASK_BT_DISCOVERSERVICES -> {
                    // Ensure bonded and discover all services
                    if (mBluetoothGatt != null && mBluetoothGatt!!.device != null && mBluetoothGatt!!.device.bondState == BluetoothDevice.BOND_BONDED && connectionState == BluetoothProfile.STATE_CONNECTING) {
                        // The timer starts before discoverServices, so a discovery that never
                        // calls back still ends in a reconnect after 10 s.
                        dsTimer.start()

                        if(mBluetoothGatt != null) {
                            mBluetoothGatt!!.discoverServices()
                        }
                    }
                }
                TaskId.TASK_BT_SETCHARACTERISTICNOTIFICATION -> {
                    // Works on the queue head, which is removed only after its descriptor write
                    // succeeds in onDescriptorWrite.
                    val isSuccess = setCharacteristicNotification(mNotificationList.first())
                    if (!isSuccess) {
                        Log.e(TAG, "subscribeCharacteristic failed.")
                        restartBleConnection(0)
                        return
                    }
                }
                TaskId.TASK_BT_REQUESTMTU -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only a link still at the default size sends a request. If an MTU was
                        // already agreed on this link, for example when subscription reruns after
                        // a rediscovery, the sequence skips straight to completion.
                        if (mtuSize == DEFAULT_MTU_SIZE) {
                            mtuTimer.start()
                            // Asks for 185. The value the watch grants arrives in onMtuChanged,
                            // which sets mtuSize to that value minus 3.
                            val isRequested = mBluetoothGatt!!.requestMtu(185)

                            Log.d(TAG, "requestMTU ret=$isRequested")
                            if (!isRequested) {
                                mtuTimer.cancel()
                                forceRestartBleConnection(0)
                            }
                        }
                        else {
                            completeRequestMtu(mBluetoothGatt)
                        }
                    } else {
                        // requestMtu needs API 21, so older devices keep the default 20-byte
                        // chunks.
                        completeRequestMtu(mBluetoothGatt)
                    }
                }
                TaskId.TASK_BT_READ_COMMAND -> {
                    val serviceUuid = msg.data.getString("service_uuid")
                    val charsUuid = msg.data.getString("chars_uuid")
                    // Both UUID strings must be in the bundle; a missing key throws here.
                    readCommand(serviceUuid!!, charsUuid!!)
                }
                TaskId.TASK_BT_WRITE_COMMAND -> {
                    val serviceUuid = msg.data.getString("service_uuid")
                    val charsUuid = msg.data.getString("chars_uuid")
                    val payload = msg.data.getByteArray("payload")
                    val commandTag = msg.data.getString("tag")

                    // A null payload is tolerated only while not connected. In STATE_CONNECTED,
                    // writeCommand throws on it.
                    writeCommand(serviceUuid!!, charsUuid!!, payload, commandTag)
                }
                TaskId.TASK_DB_CACHE -> {
                    // The message bundle is passed unchanged to a new CacheDataHandler.
                    CacheDataHandler().execute(msg.data)

                }
            }
        }
    }
}
