/*
 * Shows the paired watch's details and its settings rows, and enables them only while the watch is
 * connected over Bluetooth. onActivityCreated gets a DeviceSyncher for the stored serial number,
 * observes it with the lifecycle, wires every row to onClick, registers on EventBus and binds
 * BleService; onDestroyView undoes the registration and the binding. onResume asks the syncher to
 * sync, but the screen is redrawn only when a DeviceConfigureEvent arrives, with each state
 * redrawing all or part of it. One progress dialog is shared by connecting and language changes,
 * and closes on a full refresh, a COMMAND_SET_LANGUAGE event or the back key.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.BleService
import com.teltario.mbsw.vivowatch_2.kotlin.FWSyncher
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureLanguage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.extensions.gone
import com.teltario.mbsw.vivowatch_2.libs.extensions.visible
import com.teltario.mbsw.vivowatch_2.matrix.more.BarCodeActivity
import com.teltario.mbsw.vivowatch_2.matrix.more.NotificationPage
import com.teltario.mbsw.vivowatch_2.matrix.more.PTTRangeSetting
import com.teltario.mbsw.vivowatch_2.matrix.more.TimeSettingActivity
import com.teltario.mbsw.vivowatch_2.matrix.more.model.ConfigureState
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceConfigureEvent
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceSyncher
import com.teltario.mbsw.vivowatch_2.matrix.oobe.CalibrationV2
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice
import com.teltario.mbsw.vivowatch_2.model.BleStatus
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.model.FWStatus
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.view.AlarmSetting
import com.teltario.mbsw.vivowatch_2.view.SetFaceActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the click listener for all its rows, routing by view id in onClick, and as an EventBus
 * subscriber through onEvent.
 */
class DeviceConfigureFragment : Fragment(),
	View.OnClickListener
{
	private val TAG = Tag.HEADER + DeviceConfigureFragment::class.java.simpleName

	// Stays null until onActivityCreated, and stays null if no activity was attached then, so most
	// uses go through safe calls.
	private var deviceSyncher: DeviceSyncher? = null

	// Assigned only in onServiceConnected, which arrives after bindService returns, so
	// connectDevice checks isInitialized before using it.
	private lateinit var bleService: BleService
	// Shared by showProgress and showProgressWithMsg; refreshAllUI, the COMMAND_SET_LANGUAGE event
	// and the back key all close it.
	private var progress: CustomProgressDialog? = null
	// Filled by showLanguageDialog and read by handleLanguageItem, which uses the dialog's chosen
	// index as a position in this array.
	private var languages: Array<String>? = null
	
	init{
		Log.d(TAG, "init.")
	}
	
	private val serviceConnect =
		object : ServiceConnection {
			override fun onServiceConnected(className: ComponentName,
											service: IBinder) {
				// The cast holds only for a binder handed out by BleService's LocalBinder, that
				// is, a service bound in the same process.
				bleService = (service as BleService.LocalBinder).service
			}
			
			// The previous bleService reference is kept after a disconnect.
			override fun onServiceDisconnected(arg0: ComponentName) {}
		}
	 
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_device_configure, container, false)
	}
	
	// Creates the syncher, then wires the views, then sets accessibility labels from the texts
	// already shown, before listening for events and binding the service.
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		Log.d(TAG, "onActivityCreated(savedInstanceState: Bundle?)")
		
		val serial_number = UserConfigs.getInstance().pairedWatchSerialNumber
		// The syncher is looked up by the paired serial number, together with this fragment's
		// lifecycle and the activity as context.
		deviceSyncher = activity?.let { DeviceSyncher.getInstance(serial_number, lifeCycle = lifecycle, context = it) }
		
		deviceSyncher?.let { lifecycle.addObserver(it) }
		initView()

		setContentDescription()

		// Paired with unregister in onDestroyView, so the fragment gets events only while its view
		// exists.
		EventBus.getDefault().register(this)

		val intent = Intent(activity, BleService::class.java)
		activity?.bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE)
	}
	
	private fun initView() {
		view?.findViewById<Button>(R.id.btn_primary_connect)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_language)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_version)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_timeset)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_customize_surface)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_notification)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_alarm)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_ptt)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_calibration)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_barcode)?.setOnClickListener(this)
		view?.findViewById<ConstraintLayout>(R.id.cl_world_clock)?.setOnClickListener(this)


		// Created once per view, so every later show or dismiss acts on this one dialog.
		progress = activity?.let { CustomProgressDialog(it) }
		// Back dismisses the dialog and cancels a pending GATT connect, once the service has been
		// bound; returning false leaves the key for the dialog's default handling as well.
		progress?.setOnKeyListener(object : DialogInterface.OnKeyListener{
			override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
				if (i == KeyEvent.KEYCODE_BACK) {
					progress?.dismiss()
					bleService?.let {deviceSyncher?.cancelConnect(it)}
				}

				return false
			}
		})

	}

	// Builds each accessibility label as a prefix string, the value on screen, then a suffix, so
	// it must run again after values change; refreshAllUI does this last. Example: a battery text
	// of "80 %" gives device_battery + "80 %" + text_description.
	private fun setContentDescription() {
		view?.findViewById<TextView>(R.id.tv_title)?.setContentDescription(MainApplication.applicationContext().getString(R.string.device_details_title) +
				MainApplication.applicationContext().getString(R.string.title_description))
		view?.findViewById<Button>(R.id.btn_primary_connect)?.setContentDescription(MainApplication.applicationContext().getString(R.string.device_details_connection_status))
		view?.findViewById<ImageView>(R.id.iv_watch_surface)?.setContentDescription(MainApplication.applicationContext().getString(R.string.image_description))
		// Calling toString on a null text yields the string "null", which then becomes part of the
		// label.
		var values = view?.findViewById<TextView>(R.id.tv_value_battery)?.text.toString()
		val stringBattery = MainApplication.applicationContext().getString(R.string.device_battery) + values + MainApplication.applicationContext().getString(R.string.text_description)
		view?.findViewById<View>(R.id.battery_layout)?.setContentDescription(stringBattery)
		values = view?.findViewById<TextView>(R.id.tv_value_status)?.text.toString()
		val stringStatus = MainApplication.applicationContext().getString(R.string.device_status) + values + MainApplication.applicationContext().getString(R.string.text_description)
		view?.findViewById<View>(R.id.status_layout)?.setContentDescription(stringStatus)
		values = view?.findViewById<TextView>(R.id.tv_value_serialnumber)?.text.toString()
		val stringSerialNumber = MainApplication.applicationContext().getString(R.string.device_serial_number) + values + MainApplication.applicationContext().getString(R.string.text_description)
		view?.findViewById<View>(R.id.sn_layout)?.setContentDescription(stringSerialNumber)
		values = view?.findViewById<TextView>(R.id.tv_value_language)?.text.toString()
		view?.findViewById<TextView>(R.id.tv_value_language)?.setContentDescription(values)
		view?.findViewById<TextView>(R.id.tv_value_version)?.text.toString()
		view?.findViewById<ImageView>(R.id.iv_arrow_language)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_version)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_timeset)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_customize_surface)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_notification)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_alarm)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_ptt)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_calibration)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_barcode)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))
		view?.findViewById<ImageView>(R.id.iv_arrow_world_clock)?.setContentDescription(MainApplication.applicationContext().getString(R.string.button_description))

		view?.findViewById<View>(R.id.layout_watch_surface)?.setContentDescription(
			MainApplication.applicationContext().getString(R.string.device_list_primary_device) + " " +
					MainApplication.applicationContext().getString(R.string.image_description)
		)

	}

	override fun onResume() {
		super.onResume()
		Log.d(TAG, "onResume()")
		
		// Runs on every return to the screen; the results come back later as DeviceConfigureEvent
		// rather than as a return value.
		deviceSyncher?.syncData()
	}
	
	override fun onPause() {
		super.onPause()
		Log.d(TAG, "onPause()")
	}
	
	override fun onDestroyView() {
		Log.d(TAG, "onDestroyView()")
		// The subscription and the binding are released before super.onDestroyView, in the reverse
		// order they were made.
		EventBus.getDefault().unregister(this)
		
		activity?.unbindService(serviceConnect)
		super.onDestroyView()
	}
	
	// Redraws base info, state and configure rows, closes any open progress dialog, and only then
	// rebuilds accessibility labels so they read the new texts.
	private fun refreshAllUI() {
		setBaseInfoUI()
		setStateUI()
		setConfigureUI()

		if (progress != null && progress!!.isShowing) {
			progress!!.dismiss()
		}

		setContentDescription()
	}
	
	// The connect button shows only while disconnected, and is re-enabled each time it shows.
	private fun setBaseInfoUI(){
		val btnConnect = activity?.findViewById<Button>(R.id.btn_primary_connect)
		
		if (DeviceSyncher.isConnectBt()) {
			btnConnect?.visibility = View.GONE
		} else {
			btnConnect?.visibility = View.VISIBLE
			btnConnect?.isEnabled = true
		}
		
		activity?.findViewById<TextView>(R.id.tv_value_serialnumber)?.let {
			it.text = deviceSyncher?.serialNumber
		}
	}
	
	private fun setStateUI() {
		// Connected shows the status text and battery level; disconnected shows a placeholder
		// battery and a status that tells Bluetooth being off apart from the watch not being
		// connected.
		val conncetState = activity?.findViewById<TextView>(R.id.tv_value_status)
		val battery = activity?.findViewById<TextView>(R.id.tv_value_battery)
		
		if (DeviceSyncher.isConnectBt()) {
			conncetState?.text = getString(R.string.conn_state_connected)
			conncetState?.setTextColor(-8847459)
			
			battery?.let {
				// The level is shown with a percent sign appended, so a battery value of 80 reads
				// "80 %".
				it.text = (deviceSyncher?.device?.battery) + " %"
			}

			activity?.let {
				battery?.setTextColor(ContextCompat.getColor(it, R.color.white))
			}

		} else {
			// When there is no live link, the adapter state chooses the text: enabled gives
			// conn_state_disconnected, otherwise bluetooth_state_disable.
			val BT = BluetoothAdapter.getDefaultAdapter()
			var state: String

			conncetState?.let {
				if(BT.isEnabled){
					state = getString(R.string.conn_state_disconnected)
				}
				else{
					state = getString(R.string.bluetooth_state_disable)
				}
				it.setText(state)
			}

			conncetState?.setTextColor(-37523)

			battery?.text = getString(R.string.device_details_main_no_text_with_percent)

			activity?.let {
				battery?.setTextColor(ContextCompat.getColor(it, R.color.gray))
			}
		}
	}
	
	// While disconnected the mask blocks the rows, the language and version are left blank, and
	// modelId stays at VIVOWATCH_BP, so customize, world clock and barcode are hidden.
	private fun setConfigureUI() {
		val connectState = DeviceSyncher.isConnectBt()
		Log.i(TAG, "Set configure UI, BLE connect state, is enable ? " + connectState)
		enableConfigureUI(connectState)
		
		var version = ""
		var language = ""
		val language_value = activity?.findViewById<TextView>(R.id.tv_value_language)
		val version_value = activity?.findViewById<TextView>(R.id.tv_value_version)
		val icon_new_version = activity?.findViewById<ImageView>(R.id.iv_version_new)

		var modelId = DeviceModel.VIVOWATCH_BP.model
		
		if(connectState){
			val deviceInfo02 = deviceSyncher?.device?.info02
			
			if(deviceInfo02 != null){
				language = FeatureLanguage.getLanguageName(deviceInfo02.getDisplayLanguage())
				// The version comes from the first stored paired-watch version entry, not from
				// info02; only the language name and model id come from info02.
				version = UserConfigs.getInstance().getPairedWatchDeviceVersion().get(0).toString()

				modelId = deviceInfo02.getModelId()
			} else {
				// Without info02 the model id falls back to the stored paired value, and the
				// language and version stay empty.
				modelId = UserConfigs.getInstance().getPairedWatchModelId()
				Log.d(TAG, "DeviceInfo02 is null.")
			}
		}
		
		language_value?.setText(language)
		version_value?.setText(version)
		
		// The new-version icon needs a connection, a newer firmware known to FWSyncher and a known
		// version, and FWStatus is told the same result so other screens can match it.
		if (connectState && FWSyncher.hasNewVersion() && !TextUtils.isEmpty(version)) {
			icon_new_version?.visibility = View.VISIBLE

			FWStatus.getInstance().iconChange(true)
		} else {
			icon_new_version?.visibility = View.GONE

			FWStatus.getInstance().iconChange(false)
		}
		
		
		// The BP model never shows customize surface, world clock or barcode, whatever its
		// version.
		if(modelId == DeviceModel.VIVOWATCH_BP.model){
			activity?.findViewById<ConstraintLayout>(R.id.cl_customize_surface)?.gone()
		
			activity?.findViewById<ConstraintLayout>(R.id.cl_world_clock)?.gone()
			activity?.findViewById<ConstraintLayout>(R.id.cl_barcode)?.gone()
		}
		else{
			activity?.findViewById<ConstraintLayout>(R.id.cl_customize_surface)?.visible()
		
			// an unknown or unparsable firmware version is treated as older than 1.21
			val versionNumber = version.toFloatOrNull()
			// The version string is read as a decimal: "1.20" gives 1.2 and hides both rows,
			// "1.21" shows them, and "1.3" gives 1.3, also above 1.21.
			if(versionNumber == null || versionNumber < 1.21f){
				activity?.findViewById<ConstraintLayout>(R.id.cl_world_clock)?.gone()
				activity?.findViewById<ConstraintLayout>(R.id.cl_barcode)?.gone()
			}
			else{
				activity?.findViewById<ConstraintLayout>(R.id.cl_world_clock)?.visible()
				activity?.findViewById<ConstraintLayout>(R.id.cl_barcode)?.visible()
			}
		}
		
		// The PTT row is hidden for the ECG build and shown otherwise.
		if(CheckUtils.isECGVersion()){
			activity?.findViewById<ConstraintLayout>(R.id.cl_ptt)?.gone()
		}
		else{
			activity?.findViewById<ConstraintLayout>(R.id.cl_ptt)?.visible()
		}
	}
	
	// create a shield to mask configure UI to make screen untouchable
	private fun enableConfigureUI(isEnable: Boolean){
		// When the mask is visible, its listener returns true and consumes every touch, so the
		// rows beneath get no clicks; when enabled it is hidden and its listener returns false.
		val maskView = activity?.findViewById<View>(R.id.v_configure_mask)
		
		if(isEnable){
			maskView?.visibility = View.GONE;

			maskView?.setOnTouchListener(object : View.OnTouchListener {
				@SuppressLint("ClickableViewAccessibility")
				override fun onTouch(v: View?, event: MotionEvent?): Boolean {
					return false
				}
			});
		}
		else{
			maskView?.visibility = View.VISIBLE;

			maskView?.setOnTouchListener(object:View.OnTouchListener {
				@SuppressLint("ClickableViewAccessibility")
				override fun onTouch(v: View?, event: MotionEvent?): Boolean {
					return true
				}
			});
		}
	}
	
	// Does nothing if already connected or if the service is not bound yet. A started GATT connect
	// shows the progress dialog; a failed start opens the pairing screen instead.
	private fun connectDevice() {
		if(BleService.isConnectBt()){
			Log.w(TAG, "No need to connect, BleService.isConnectBt()")
			return
		}
		
		if(this::bleService.isInitialized){
			if(deviceSyncher?.gattConnect(bleService!!)!!){
				showProgress(null)
			}
			else{
				CommonFunction.launchActvityNewTask(activity, PairDevice::class.java)
			}
		}
	}

	// The message is replaced only for non-empty text; with null or empty text the dialog keeps
	// its previous message.
	fun showProgress(progressText: String?) {
		if (!TextUtils.isEmpty(progressText)) {
			progress?.let {
				progress?.setMessage(progressText!!)
			}
		}
		progress?.show()
	}
	
	// The language list depends on whether the device supports the index-9 version; the current
	// display language is preselected, or index 0 when unknown.
	private fun showLanguageDialog() {
		languages = deviceSyncher?.device?.let {
			FeatureLanguage.getLanguageArray(
				it.isSupportIndex9Version()
			)
		}
		var current_selection = deviceSyncher?.device?.info02?.getDisplayLanguage() ?: 0
		// Choosing an item applies it and closes the dialog at once; cancel just closes it.
		val dialog = AlertDialog.Builder(activity)
				.setTitle(getString(R.string.device_language))
				.setSingleChoiceItems(languages, current_selection, object: DialogInterface.OnClickListener{
					override fun onClick(di: DialogInterface?, i: Int) {
						handleLanguageItem(i)
						di?.dismiss()
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show()
		// getIdentifier looks up the platform's alert title view by name and returns 0 when it is
		// not found, so the accessibility label is set only when it exists.
		val dialogTitleId = resources.getIdentifier("alertTitle", "id", "android")
		if (dialogTitleId > 0) {
			val dialogTitle = dialog.findViewById<View>(dialogTitleId) as TextView
			if (dialogTitle != null) {
				dialogTitle.contentDescription = MainApplication.applicationContext().getString(R.string.device_language) +
						MainApplication.applicationContext().getString(R.string.title_description)
			}
 		}
	}
	
	// Refused while commands are still queued. Otherwise the chosen name shows at once, a wait
	// dialog opens, and the index goes to the watch; the COMMAND_SET_LANGUAGE event later closes
	// the dialog.
	private fun handleLanguageItem(which: Int){
		Log.d(TAG, "Select language item index:" + which)
		
		// Refuse to execute this send command before sync data finished.
		if(!CommandQueue.getInstance().isEmpty){
			Toast.makeText(activity, activity!!.getString(R.string.data_sync_notification), Toast.LENGTH_SHORT).show()
			return
		}
		else{
			var language: String? = null
			if(languages!= null) {
				// The index from the dialog is a position in the same array the dialog listed, so
				// it maps back to the name the user saw.
				language = languages!![which]
			}
			
			activity?.let {
				activity?.findViewById<TextView>(R.id.tv_value_language)?.setText(language)
			}
			
			showProgressWithMsg(activity?.getString(R.string.progress_wait))
			
			// The raw list index, not the name, is what goes to the watch.
			deviceSyncher!!.setLanguage(which)
		}
	}
	
	// Same as showProgress except that any non-null message, even an empty one, replaces the
	// current text.
	private fun showProgressWithMsg(prog_msg: String?){
		if (prog_msg != null) {
			progress?.setMessage(prog_msg);
		}
		progress?.show()
	}
	
	// Uses the same queue check as the language change before opening the watch face screen.
	private fun setWatchFace() {
		if(!CommandQueue.getInstance().isEmpty){
			Toast.makeText(activity, activity!!.getString(R.string.data_sync_notification), Toast.LENGTH_SHORT).show()
			return
		}

		val watchfaceIntent = Intent()
		context?.let {
			watchfaceIntent.setClass(it, SetFaceActivity::class.java)
		}
		startActivity(watchfaceIntent)
	}
	
	// Most rows just launch an activity; connect, language, customize surface and barcode run
	// their own checks first.
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btn_primary_connect -> {
				connectDevice()
			}
			R.id.cl_language -> {
				showLanguageDialog()
			}
			R.id.cl_version -> {
				CommonFunction.launchActvityNewTask(activity, VersionActivity::class.java)
			}
			R.id.cl_timeset -> {
				CommonFunction.launchActvityNewTask(activity, TimeSettingActivity::class.java)
			}
			R.id.cl_notification -> {
				CommonFunction.launchActvityNewTask(activity, NotificationPage::class.java)
			}
			R.id.cl_alarm -> {
				CommonFunction.launchActvityNewTask(activity, AlarmSetting::class.java)
			}
			R.id.cl_ptt -> {
				CommonFunction.launchActvityNewTask(activity, PTTRangeSetting::class.java)
			}
			R.id.cl_calibration -> {
				CommonFunction.launchActvityNewTask(activity, CalibrationV2::class.java)
			}
			R.id.cl_customize_surface -> {
				setWatchFace()
			}
			// The barcode row checks BleStatus syncing instead of the command queue.
			R.id.cl_barcode -> {
				// Refuse to execute this send command before sync data finished.
				val mBleStatus = BleStatus.getInstance()
				if(mBleStatus.isBleSyncing()){
					Toast.makeText(context, getString(R.string.data_sync_notification), Toast.LENGTH_SHORT).show()
					return
				}
				
				CommonFunction.launchActvityNewTask(activity, BarCodeActivity::class.java)
			}
			R.id.cl_world_clock -> {
				CommonFunction.launchActvityNewTask(activity, WorldClockActivity::class.java)
			}
			else -> Log.e(TAG, "Can not recognize which view is clicked.")
		}
	}
	
	// Delivered on the main thread, so each branch can touch views directly.
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: DeviceConfigureEvent?) {
		if (event == null) {
			Log.e(TAG, "DeviceConfigureEvent is null.")
			return
		}
		
		Log.e(TAG, "Event:" + event.state.name)
		
		when (event.state) {
			ConfigureState.NOTIFY_BY_BATTERY -> {
				// A battery notification does not redraw here; it asks the syncher to sync local
				// data.
				deviceSyncher?.syncLocalData()
			}
			ConfigureState.REPOSITORY_GET_DEVICE_INFORMATION -> {
				refreshAllUI()
			}
			// Battery and configure results redraw only their own part of the screen, leaving the
			// progress dialog and labels as they are.
			ConfigureState.COMMAND_GET_DEVICE_BATTERY -> setStateUI()
			ConfigureState.COMMAND_GET_DEVICE_CONFIGURE -> setConfigureUI()
			ConfigureState.GATT_DISCONNECT -> {
				refreshAllUI()
			}
			// Only the progress dialog is closed here, since handleLanguageItem already set the
			// language text.
			ConfigureState.COMMAND_SET_LANGUAGE -> {
				if (progress != null && progress!!.isShowing) {
					progress!!.dismiss()
				}
			}
			else -> {}
		}
	}
}
