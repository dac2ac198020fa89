/*
 * Holds one current DeviceSyncher for a watch serial number and links a paired watch's state to an
 * Android lifecycle, EventBus and the BLE service. Lifecycle callbacks register with EventBus and
 * listen for GATT broadcasts while resumed, re-posting them as DeviceConfigureEvent. The sync
 * methods fill the shared DeviceState from the local repository and UserConfigs and, when
 * Bluetooth is connected, queue query commands on CommandQueue. Command results come back through
 * onEvent, which reloads the matching data and posts a DeviceConfigureEvent. gattConnect and
 * cancelConnect move the BLE service between the stored device address and the saved
 * originalMacaddress.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.model

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.utils.Tag
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Built only through getInstance. The lifecycle callbacks below fire only after this object is
 * added as an observer to a Lifecycle, and the constructor does not add it.
 */
class DeviceSyncher private constructor(var serialNumber: String, private val lifeCycle: Lifecycle,
                            val context: Context) : LifecycleObserver {

    /**
     * Created on first access from the serialNumber at that moment. A later change to serialNumber
     * does not rebuild it.
     */
    val device: DeviceState by lazy {
        DeviceState(serialNumber)
    }

    val repository = DailyDataRepository(MainApplication.applicationContext())

    /**
     * Taken from UserConfigs at construction and again just before gattConnect switches devices,
     * so cancelConnect can reconnect to it.
     */
    var originalMacaddress: String? = null

    /**
     * Registered only between onResume and onPause. It maps the two subscribed BLE actions to
     * configure events and ignores any other action.
     */
    private val bleServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                Log.d(TAG, "BleService intent is null.")
                return
            }
            val action = intent.action
            Log.d(TAG, "Receive BleService action : $action")
            if (action.equals(BleService.ACTION_GATT_SERVICES_SUBSCRIBED)) {
                EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.GATT_SERVICES_SUBSCRIBED))
            } else if (action.equals(BleService.ACTION_GATT_DISCONNECTED)) {
                EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.GATT_DISCONNECT))
            }
        }
    }

    companion object {
        @Volatile
        private var instance: DeviceSyncher? = null

        private val TAG = Tag.HEADER + DeviceSyncher::class.java.simpleName

        @JvmStatic
        fun getInstance(serialNumber: String, lifeCycle: Lifecycle, context: Context): DeviceSyncher {
            // Double-checked locking on the volatile field. A call for serial "A" while "B" is
            // held fails both takeIf checks and replaces the instance. A call for the same serial
            // returns the existing object and ignores the new lifecycle and context.
            return instance?.takeIf { it.serialNumber == serialNumber } ?: synchronized(this) {
                Log.d(TAG, "getInstance")
                instance?.takeIf { it.serialNumber == serialNumber } ?: DeviceSyncher(serialNumber, lifeCycle, context)
                        .also { instance = it }
            }
        }

        @JvmStatic
        fun isConnectBt(): Boolean {
            val isConnect = BleService.isConnectBt()
            Log.d(TAG, "Is BleService connected ? $isConnect")
            return isConnect
        }
    }

    init {
        originalMacaddress = UserConfigs.getInstance().pairedWatchMacAddress
        Log.d(TAG, "DeviceSyncher object is initialized. ")
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_SUBSCRIBED)
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED)
        context.registerReceiver(bleServiceReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        context.unregisterReceiver(bleServiceReceiver)
    }

    /**
     * One-shot receiver for bond-state changes. It unregisters itself when the address is empty or
     * once the target is bonded, and then connects. Until then it stays registered.
     */
    private fun monitorDeviceState(targetAddress: String?, bleService: BleService) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        val bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                    Log.d(TAG, "Bluetooth device bond state changed.")
                    if (targetAddress.isNullOrEmpty()) {
                        context?.unregisterReceiver(this)
                        Log.d(TAG, "Target address is empty.")
                        return
                    }
                    // Checks the bond state of targetAddress itself, whichever device the
                    // broadcast was about.
                    if (isDeviceBonded(targetAddress)) {
                        context?.unregisterReceiver(this)
                        bleService.connect(targetAddress)
                    }
                }
            }
        }
        context.registerReceiver(bluetoothReceiver, intentFilter)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d(TAG, "onCreate()")
        // Guarded because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.d(TAG, "onResume()")
        // Must stay paired with onPause, since Android throws when unregistering a receiver that
        // is not registered.
        registerReceiver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.d(TAG, "onPause()")
        unregisterReceiver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        // Clearing the singleton makes the next getInstance build a fresh object even for the same
        // serial number.
        instance = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns false without touching the connection when device info is not loaded, the address is
     * empty or the device is not bonded. Otherwise the result is that of bleService.connect.
     */
    fun gattConnect(bleService: BleService): Boolean {
        Log.d(TAG, "Trigger BleService to connect device.")
        val info02 = device.info02
        if (info02 == null) {
            Log.e(TAG, "Can't connect gatt with empty device info.")
            return false
        }
        val address = info02.macAddress
        if (address.isNullOrEmpty()) {
            Log.w(TAG, "Can't connect gatt with empty address.")
            return false
        }
        Log.d(TAG, "Connect to device via address: $address")
        if (!isDeviceBonded(address)) {
            return false
        }
        // Refreshed before closing the current link so that cancelConnect reverts to the address
        // paired at switch time.
        originalMacaddress = UserConfigs.getInstance().pairedWatchMacAddress
        bleService.closeConnect()
        return bleService.connect(address)
    }

    private fun isDeviceBonded(targetAddress: String): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Android's getRemoteDevice throws IllegalArgumentException for a malformed MAC address,
        // so callers pass addresses that are already checked as non-empty.
        val device = adapter.getRemoteDevice(targetAddress)
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            return true
        } else {
            Log.d(TAG, "Target device is not bonded.")
            return false
        }
    }

    /**
     * Does nothing when no original address was recorded. Otherwise it drops the current link and
     * reconnects to the saved one.
     */
    fun cancelConnect(bleService: BleService) {
        Log.d(TAG, "Cancel connect, revert device to : $originalMacaddress")
        if (TextUtils.isEmpty(originalMacaddress)) {
            Log.e(TAG, "Original macaddress is empty.")
            return
        }
        bleService.closeConnect()
        bleService.connect(originalMacaddress)
    }

    fun syncData() {
        Log.d(TAG, "Sync data with CommandQueue & DailyDataRepository.")
        // Local data is loaded and announced first, so listeners get cached values before any BLE
        // results arrive.
        loadLocalRepository()
        loadBleData()
    }

    /**
     * Reads only local sources and queues no BLE commands. It can post up to three events:
     * repository info, battery and configure.
     */
    fun syncLocalData() {
        loadLocalRepository()
        loadBattery()
        loadConfigure()
    }

    private fun loadLocalRepository() {
        Log.d(TAG, "Load repository.")
        device.info02 = repository.queryDeviceInfoEntityByDeviceId(serialNumber)
        val battery = UserConfigs.getInstance().pairedWatchBattery
        // Zero counts as no stored reading, so the old value stays. A stored 85 becomes the string
        // "85".
        if (battery != 0) {
            device.battery = battery.toString()
        }
        EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.REPOSITORY_GET_DEVICE_INFORMATION))
    }

    private fun loadBattery() {
        val battery = UserConfigs.getInstance().pairedWatchBattery
        // Returns before posting, so no battery event is sent when the stored value is 0.
        if (battery == 0) {
            return
        }
        device.battery = battery.toString()
        Log.d(TAG, "battery:${device.battery}")
        EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.COMMAND_GET_DEVICE_BATTERY))
    }

    private fun loadConfigure() {
        Log.d(TAG, "loadConfigure()")
        device.info02 = repository.queryDeviceInfoEntityByDeviceId(serialNumber)
        EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.COMMAND_GET_DEVICE_CONFIGURE))
    }

    private fun loadBleData() {
        // Without a Bluetooth connection nothing is queued, and only the local load in syncData
        // takes effect.
        if (!BleService.isConnectBt()) {
            return
        }
        val commandQueue = CommandQueue.getInstance()
        // Queued in this order. Battery, model, parameter and version results come back through
        // onEvent. The two watch-face queries have no branch there.
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID))
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_BATTERY))
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_PARAMETER))
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO))
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_ALL_WATCH_FACE))
        commandQueue.add(CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_WATCH_FACE_ID))
    }

    fun setLanguage(which: Int) {
        // The cached entity is updated and saved only if it is already loaded. The command is
        // queued either way.
        device.info02?.apply {
            displayLanguage = which
            repository.insertDeviceInfoEntity(this)
        }
        val commandMessage = CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_LANGUAGE)
        // The language id is stored on the queue before the command is added, so the queued
        // command can read it.
        CommandQueue.getInstance().mLanguageId = which
        CommandQueue.getInstance().add(commandMessage)
    }

    /**
     * Runs on an EventBus background thread when the post comes from the main thread, so the
     * repository queries in the load methods stay off the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CommandEvent) {
        Log.d(TAG, "event = ${event.getCommandResult()!!.id}")
        when (event.getCommandResult()?.id) {
            CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_BATTERY -> {
                loadBattery()
            }
            // All three identity queries reload the whole device info entity from the repository
            // rather than reading the event payload.
            CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID,
            CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_PARAMETER,
            CommandMessage.ActionId.BT_COMMAND_GET_VERSION_INFO -> {
                loadConfigure()
            }
            CommandMessage.ActionId.BT_COMMAND_SET_LANGUAGE -> {
                EventBus.getDefault().post(DeviceConfigureEvent(ConfigureState.COMMAND_SET_LANGUAGE))
            }
            // The serial-number result reloads repository info and battery, then posts its own
            // event after the repository event.
            CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_SERIAL_NUMBER -> {
                loadLocalRepository()
                EventBus.getDefault().post(
                    DeviceConfigureEvent(
                        ConfigureState.COMMAND_GET_DEVICE_SERIAL_NUMBER
                    )
                )
            }
            else -> {}
        }
    }
}
