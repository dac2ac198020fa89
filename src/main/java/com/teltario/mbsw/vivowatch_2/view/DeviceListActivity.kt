/*
 * Shows the primary paired watch and a list of other devices, backed by a DeviceListViewModel
 * built through a factory over a DeviceListRepository. onCreate binds the view model, observes the
 * device list, wires the click handlers and registers with EventBus. Both onResume and the
 * model-id command event refresh the view model, flush bindings and then rebuild accessibility
 * descriptions from the bound text. Pairing starts PairDevice for result with request code 1. If
 * pairing returns OK before the model-id event, a progress dialog stays up until onEvent dismisses
 * it, and the modelIdReceived flag decides which came first.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.databinding.ActivityDeviceListBinding
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandEvent
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.matrix.more.DeviceDetailActivity
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice
import com.teltario.mbsw.vivowatch_2.repository.DeviceListRepoFactory
import com.teltario.mbsw.vivowatch_2.repository.DeviceListRepository
import com.teltario.mbsw.vivowatch_2.repository.Status
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.viewmodel.DeviceListViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceListActivity : BaseActivity() {
    /**
     * Builds the content descriptions from the text the binding has already written into the
     * views, so it must run after executePendingBindings or it reads the previous values.
     */
    private fun setContentDescription() {
        binding.backButton.setContentDescription(
            MainApplication.applicationContext().getString(R.string.return_description)
        )
        binding.titleText.setContentDescription(
            MainApplication.applicationContext().getString(R.string.device_list_title) +
                    MainApplication.applicationContext().getString(R.string.title_description)
        )
        binding.primaryTitleText.setContentDescription(
            MainApplication.applicationContext().getString(R.string.device_list_primary_device) +
                    MainApplication.applicationContext().getString(R.string.title_description)
        )
        binding.otherDeviceTitleText.setContentDescription(
            MainApplication.applicationContext().getString(R.string.device_list_other_device) +
                    MainApplication.applicationContext().getString(R.string.title_description)
        )
        val primaryDeviceId = binding.primaryDeviceIdText.text.toString()
        val primaryDeviceSn = binding.tvPrimaryDeviceSn.text.toString()
        val primaryDeviceStatus = binding.primaryDeviceStatusText.text.toString()
        // The id, serial number and status are joined with no separator, so "A1" + "SN9" +
        // "Connected" is spoken as "A1SN9Connected".
        val primaryDeviceInfo = primaryDeviceId + primaryDeviceSn + primaryDeviceStatus
        binding.primaryLayout.setContentDescription(
            MainApplication.applicationContext().getString(R.string.device_list_primary_device)
                    + primaryDeviceInfo +
                    MainApplication.applicationContext().getString(R.string.button_description)
        )
        // Unlike the other labels, the pair button puts a space between its text and the button
        // suffix.
        binding.pairButton.setContentDescription(
            MainApplication.applicationContext().getString(R.string.device_list_paring) + " " +
                    MainApplication.applicationContext().getString(R.string.button_description)
        )
    }

    /**
     * Runs each time the activity returns to the front, including after PairDevice or
     * DeviceDetailActivity close, so the list is reloaded after every visit.
     */
    override fun onResume() {
        super.onResume()
        viewModel.updatePrimaryDevice()
        viewModel.updateDeviceList()
        // Applies any queued binding changes to the views now, so the setContentDescription call
        // that follows reads current text.
        binding.executePendingBindings()
        setContentDescription()
    }

    private val TAG = Tag.HEADER + DeviceListActivity::class.java.simpleName
    private lateinit var progress: CustomProgressDialog
    /**
     * Reset to false in pair() and set to true on the UI thread when the model-id event arrives.
     * onActivityResult reads it to skip the progress dialog if the event has already come.
     */
    private var modelIdReceived = false
    private lateinit var adapter: DeviceListAdapter
    private val factory: DeviceListRepoFactory by lazy {
        DeviceListRepoFactory(DeviceListRepository())
    }

    /**
     * Created on first access in onCreate. ViewModelProvider keeps the same instance for this
     * activity across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, factory).get(DeviceListViewModel::class.java)
    }

    /**
     * The first access inflates the layout into the content container of BaseActivity, so the binding must
     * not be read before onCreate.
     */
    private val binding: ActivityDeviceListBinding by lazy {
        DataBindingUtil.inflate(layoutInflater, R.layout.activity_device_list, contentView, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first read of binding inflates the layout, so it has to come after super.onCreate
        // has set up the content container.
        binding.viewModel = viewModel
        // A lifecycle owner lets LiveData used in the layout expressions update the views while
        // the activity is active.
        binding.lifecycleOwner = this
        initView()
        setContentDescription()
        // Registered here and unregistered in onDestroy, so onEvent receives command events for
        // the activity's whole lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initView() {
        progress = CustomProgressDialog(this)
        binding.deviceListview.apply {
            layoutManager = LinearLayoutManager(this@DeviceListActivity)
        }

        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size, so it can skip a relayout of itself.
        binding.deviceListview.setHasFixedSize(true)

        adapter = DeviceListAdapter(this)
        binding.deviceListview.adapter = adapter
        viewModel.deviceList.observe(
            this,
            { result ->
                if (result == null) {
                    Log.e(TAG, "deviceList is null")
                    return@observe
                }
                // Only SUCCESS changes the adapter; LOADING and ERROR just log and leave the
                // current rows in place.
                when (result.status) {
                    Status.SUCCESS -> {
                        Log.d(TAG, "SUCCESS")
                        adapter.submitList(result.data)
                        // Forces every visible row to rebind after submitList, which also rebuilds
                        // each row's content description in DeviceViewHolder.bind.
                        adapter.notifyDataSetChanged()
                    }

                    Status.LOADING -> {
                        Log.d(TAG, "LOADING")

                    }

                    Status.ERROR -> {
                        Log.w(TAG, "ERROR")
                    }
                }
            }
        )

        binding.backButton.setOnClickListener { back() }
        binding.reminderButton.setOnClickListener { reminder() }
        binding.pairButton.setOnClickListener { pair() }
        binding.primaryLayout.setOnClickListener { showPrimary() }
    }

    private fun back() {
        finish()
    }

    /**
     * The confirm button only logs and changes no state.
     */
    private fun reminder() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.device_list_reminder_title))
            .setMessage(getString(R.string.device_list_reminder_message))
            .setPositiveButton(R.string.button_confirm) { _, _ ->
                Log.d(TAG, "check reminder")
            }
            .show()
    }

    private fun pair() {
        val intent = Intent()
        intent.setClass(this, PairDevice::class.java)
        modelIdReceived = false
        // Request code 1 is the value onActivityResult matches to recognise the pairing result.
        startActivityForResult(intent, 1)
    }

    private fun showPrimary() {
        val intent = Intent()
        val config = UserConfigs.getInstance()
        // The same extra key is used by DeviceListAdapter's row click, so the detail screen gets
        // the primary watch's serial number from UserConfigs in the same way.
        intent.putExtra(
            "com.teltario.mbsw.vivowatch_2.extra.serialnumber",
            config.pairedWatchSerialNumber
        )
        intent.setClass(this, DeviceDetailActivity::class.java)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The progress dialog appears only when pairing returned RESULT_OK and the model id has
        // not yet arrived; any other result does nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Paired other device.")
                if (!modelIdReceived) {
                    progress.show()
                }
            }
        }
    }

    /**
     * In BACKGROUND mode the handler can run off the main thread, so all view and dialog work
     * below is posted with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CommandEvent) {
        Log.d(TAG, "event = ${event.getCommandResult()!!.id}")

        when (event.getCommandResult()?.id) {
            CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_MODEL_ID -> {
                runOnUiThread {
                    // The flag is written on the main thread, the same thread that runs
                    // onActivityResult, so the two cannot interleave.
                    modelIdReceived = true
                    progress.dismiss()
                    viewModel.updatePrimaryDevice()
                    viewModel.updateDeviceList()
                    binding.executePendingBindings()
                    this.setContentDescription()
                }
            }
            else -> {}
        }
    }
}
