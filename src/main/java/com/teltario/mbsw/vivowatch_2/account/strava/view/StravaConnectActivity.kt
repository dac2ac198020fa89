/*
 * Screen where the user links or unlinks a Strava account, showing either a connect layout or a
 * disconnect layout for the current state. onCreate reads two boolean extras and wires the
 * buttons; updateUI then either draws from isStravaLogin or, when isFromASUSLogin is set, asks the
 * server on an IO coroutine, saves the answer to UserConfigs, clears that flag and redraws on the
 * main thread. Connecting opens StravaLoginActivity for a result, and onActivityResult passes the
 * returned state back into updateUI. Disconnecting goes through a confirm dialog, a de-oauth call
 * and, if that succeeds, a privacy withdrawal. If a background call throws, the exception handler
 * resets everything to logged out.
 */
package com.teltario.mbsw.vivowatch_2.account.strava.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.teltario.healthConnect.dataParser.CloudApiConnector
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.account.AsusApiHelper
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonOnlyStatus
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.Calendar
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StravaConnectActivity : AppCompatActivity() {

    internal val TAG = Tag.HEADER + StravaConnectActivity::class.java.simpleName

    /**
     * While true, updateUI ignores isStravaLogin and asks the server for the status. Every path
     * that settles the state sets it back to false, so the next updateUI draws locally instead of
     * querying again.
     */
    internal var isFromASUSLogin = false
    internal var isStravaLogin = false
    /**
     * Created in setupViews and null before that; showDialog does nothing while it is null.
     */
    private var progress: CustomProgressDialog? = null
    /**
     * These lazy lookups are only valid after setContentView has run in onCreate.
     */
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val agree_term_checkbox by lazy { findViewById<CheckBox>(R.id.agree_term_checkbox) }
    private val dot_text by lazy { findViewById<TextView>(R.id.dot_text) }
    private val note_text by lazy { findViewById<TextView>(R.id.note_text) }
    private val warm_remind by lazy { findViewById<TextView>(R.id.warm_remind) }
    private val btn_connect_strava by lazy { findViewById<Button>(R.id.btn_connect_strava) }
    private val btn_disconnect_strava by lazy { findViewById<Button>(R.id.btn_disconnect_strava) }
    private val connect_description by lazy { findViewById<TextView>(R.id.connect_description) }
    private val disconnect_description by lazy { findViewById<TextView>(R.id.disconnect_description) }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strava_connect)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }
        Log.d(TAG, "onCreate")
        // Both extras default to false, so a plain launch shows the connect layout.
        isStravaLogin = intent.getBooleanExtra("is_strava_login", false)
        isFromASUSLogin = intent.getBooleanExtra("is_from_asus_login", false)
        // setupViews must run first because updateUI may call checkStravaStatus, which needs the
        // progress dialog.
        setupViews()
        updateUI()
    }

    private fun setupViews(){
        progress = CustomProgressDialog(this).apply { setCancelable(false) }
        iv_back.setOnClickListener {
            finish()
        }
        // The button stays disabled until the terms checkbox is checked, and is disabled again
        // when it is unchecked.
        btn_connect_strava.isEnabled = false
        btn_connect_strava.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, StravaLoginActivity::class.java)
            // Request code 1234 must match the check in onActivityResult, or the returned login
            // state is ignored.
            startActivityForResult(intent, 1234)
        }
        btn_disconnect_strava.setOnClickListener {
            showConfirmDialog()
        }

        agree_term_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            btn_connect_strava.isEnabled = isChecked
        }

    }

    internal fun updateUI(){
        Log.d(TAG, "strava loging: ${isStravaLogin} , from login: ${isFromASUSLogin}")
        // For example, is_from_asus_login=true triggers a server check; with it false and
        // is_strava_login=true the disconnect layout is shown.
        if (!isFromASUSLogin) {
            if(isStravaLogin) {
                tv_title.text = getString(R.string.toolbar_title_disconnect_strava)
                agree_term_checkbox.visibility = View.GONE
                dot_text.visibility = View.GONE
                note_text.visibility = View.GONE
                warm_remind.visibility = View.VISIBLE
                btn_connect_strava.visibility = View.INVISIBLE
                btn_disconnect_strava.visibility = View.VISIBLE
                connect_description.visibility = View.GONE
                disconnect_description.visibility = View.VISIBLE
            }else{
                tv_title.text = getString(R.string.toolbar_title_connect_strava)
                agree_term_checkbox.visibility = View.VISIBLE
                dot_text.visibility = View.VISIBLE
                note_text.visibility = View.VISIBLE
                warm_remind.visibility = View.GONE
                btn_connect_strava.visibility = View.VISIBLE
                btn_disconnect_strava.visibility = View.GONE
                connect_description.text = getText(R.string.desc_hc_connect_strava)
                connect_description.visibility = View.VISIBLE
                disconnect_description.visibility = View.GONE
            }

        }else{
            checkStravaStatus()
        }
    }

    private fun checkStravaStatus(){
        showDialog(true)
        // Runs on the IO dispatcher with exceptionHandler, so a thrown failure falls back to the
        // logged-out layout instead of leaving the progress dialog up.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            getLastStravaStatus()
        }
    }

    internal suspend fun getLastStravaStatus(){
        // The callback closes the dialog and redraws through Main launches, because views may only
        // be touched on the main thread. The status is saved to UserConfigs so it persists beyond
        // this screen.
        AsusApiHelper(this).getLastStravaStatus(){ isSuccess, status ->
            GlobalScope.launch(Dispatchers.Main) {
                showDialog(false)
            }
            Log.d(TAG, "strava status: ${isSuccess}")
            val instance = UserConfigs.getInstance()
            instance.stravaLogin = isSuccess
            // Clearing the flag stops the following updateUI from starting another server check.
            isFromASUSLogin  = false
            isStravaLogin = isSuccess
            GlobalScope.launch(Dispatchers.Main) {
                updateUI()
            }
        }
    }



    private fun disconnect(){
        showDialog(true)
        // Same IO launch and exception handler as the status check.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            deoauthServer()
        }
    }

    internal suspend fun deoauthServer(){
        AsusApiHelper(this).seStravaDeOauth(){ isSuccess, status ->
            Log.d(TAG, "deoauth: ${isSuccess}")
            val instance = UserConfigs.getInstance()
            // The value is inverted: a successful de-oauth means logged out, while a failure
            // leaves Strava marked as logged in.
            instance.stravaLogin = !isSuccess
            isFromASUSLogin  = false
            isStravaLogin = !isSuccess
            if(isSuccess){
                // The privacy withdrawal is sent only after a successful de-oauth. Nothing waits
                // for its result, and its result never changes the UI.
                setUserAgreeTask()
            }
            GlobalScope.launch(Dispatchers.Main) {
                updateUI()
                showDialog(false)
            }

        }
    }

    /**
     * Sends a withdrawn agreement (false) for model name "Strava", using the stored user id and
     * ticket.
     */
    internal fun setUserAgreeTask() {
        val instance = UserConfigs.getInstance()
        val gsonUserAgree = GsonUserAgree().apply {
            cusID = instance.userCudId
            privacyAgree = "false"
            privacyVersion = "1"
            modelName = "Strava"
            time = CommonFunction.getStringTimeFromCalendar(Calendar.getInstance())
        }
        val cloudApiConnector = CloudApiConnector()
        cloudApiConnector.setUserPrivacyAgree(
            instance.userCudId,
            instance.userTicket,
            gsonUserAgree.modelName,
            false,
        ) { returnStatus, result ->
            val gsonOnlyStatus: GsonOnlyStatus? = try {
                // A body that cannot be parsed becomes null and is treated like a failed request.
                Gson().fromJson(result, GsonOnlyStatus::class.java)
            } catch (e: JsonParseException) {
                null
            }
            // The local Strava privacy records are reset only when both the network status is
            // normal and the body status is "OK"; otherwise they stay as they were.
            if (CommonFunction.isNormalNetworkStatus(returnStatus) && gsonOnlyStatus != null && gsonOnlyStatus.status == "OK") {
                instance.stravaUserAgreePrivacyVersion = 0
                instance.stravaUserAgreePrivacySuccess = false
            }
        }
    }

    /**
     * Must be called on the main thread; background callbacks reach it through Main launches.
     */
    private fun showDialog(isShow: Boolean) {
        progress?.let {
            if (isShow) it.show() else it.dismiss()
        }
    }


    private fun showConfirmDialog(){
        AlertDialog.Builder(this).apply {
            setMessage(getString(R.string.warning_disconnect_strava))
            setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                disconnect()
            }
            setNegativeButton(getString(R.string.button_cancel), null)
            show()
        }
    }

    private fun showAlertDialog(msg: String) {
        AlertDialog.Builder(this).apply {
            setMessage(msg)
            setPositiveButton(getString(R.string.button_ok), null)
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If there is no result Intent, the message is empty and the login state is false.
        val msg = data?.getStringExtra("strava_status") ?: ""
        val isConnect = data?.getBooleanExtra("is_strava_login", false) ?: false
        Log.d(TAG, "onActivityResult, result code: ${resultCode} ,  msg: $msg, isLogin: ${isConnect}")
        // A cancel with an empty message shows nothing; RESULT_OK with any request code other than
        // 1234 is ignored.
        if(resultCode == Activity.RESULT_CANCELED){
            if (msg.isNotEmpty()){
                showAlertDialog(msg)
            }
        }else if (resultCode == Activity.RESULT_OK){
            if(requestCode == 1234){
                isFromASUSLogin = false
                isStravaLogin = isConnect
                updateUI()
            }
        }
    }


    // A failed background request leaves Strava marked as logged out
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            // The logged-out state is saved right away on the failing thread; the fields, the
            // dialog and the layout are reset on the main thread.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                val instance = UserConfigs.getInstance()
                instance.stravaLogin = false
                GlobalScope.launch(Dispatchers.Main) {
                    isFromASUSLogin = false
                    isStravaLogin = false
                    showDialog(false)
                    updateUI()
                }
            }
        }

}
