/*
 * Runs the sign-in screen, offering login by account name and password, by Facebook or Google,
 * sign-up and password reset in a browser, or skipping sign-in. mEnterPage, read from the
 * launching intent, decides the toolbar and back-button target in onCreate, and after a successful
 * login it decides which screen setUserAgreeTask opens. Password logins go through startLogin and
 * OpenID logins through startOpenIDLogin, both using LoginHandler; on success each clears
 * forceLogout and calls setUserAgreeTask, which sends the privacy agreement before navigating.
 * Google results arrive in onActivityResult, while Facebook results arrive as an FBEvent on the
 * default EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.healthConnect.dataParser.CloudApiConnector
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.account.AsusApiHelper
import com.teltario.mbsw.vivowatch_2.account.FBEvent
import com.teltario.mbsw.vivowatch_2.account.FBLoginHelper
import com.teltario.mbsw.vivowatch_2.account.GoogleLoginHelper
import com.teltario.mbsw.vivowatch_2.account.LoginHandler
import com.teltario.mbsw.vivowatch_2.account.OpenIDData
import com.teltario.mbsw.vivowatch_2.account.hasNetwork
import com.teltario.mbsw.vivowatch_2.account.hideKeyboard
import com.teltario.mbsw.vivowatch_2.account.strava.view.StravaConnectActivity
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonOnlyStatus
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.FamilyShareActivity
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupActivity
import com.teltario.mbsw.vivowatch_2.utils.EnterPage
import com.teltario.mbsw.vivowatch_2.utils.LoginStatus
import com.teltario.mbsw.vivowatch_2.utils.OpenType
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.accessibilityDelegate
import com.google.android.gms.auth.api.Auth
import com.google.gson.Gson
import com.google.gson.JsonParseException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

class LoginActivity : BaseActivity() {
    private val TAG = Tag.HEADER + LoginActivity::class.java.simpleName
    /**
     * These request codes tell the Google sign-in result and the registration result apart in
     * onActivityResult, so they must differ from each other and from
     * mFBLoginHelper.FB_RequestCode, which is checked after them.
     */
    private val Request_Google_Login = 9001
    private val Request_Register_Login = 9002

    // default login server (dev / stage / production)
    private val DEFAULT_SERVER = "stage"
    /**
     * The value 1 pairs with DEFAULT_SERVER because getServerAddr maps 1 to "stage", so a missing
     * preference and the default string agree.
     */
    private val DEFAULT_SERVER_INT = 1

    /**
     * Built on first use with this activity as its argument; the first use is a Facebook click or
     * an onActivityResult call whose request code matches neither earlier branch, because that
     * branch reads FB_RequestCode.
     */
    private val mFBLoginHelper: FBLoginHelper by lazy {
        FBLoginHelper(this)
    }

    /**
     * First touched in onStart, so the client already exists before any click asks it for a
     * sign-in intent.
     */
    private val mGoogleLoginHelper: GoogleLoginHelper by lazy {
        GoogleLoginHelper(this)
    }

    private val mLoginAsusHelper: AsusApiHelper by lazy {
        AsusApiHelper(this)
    }

    /**
     * Read once from the launching intent's extras. It is null when there are no extras or no
     * ENTER_PAGE_TAG string, and then onCreate hides the title bar and setUserAgreeTask opens no
     * screen.
     */
    private val mEnterPage: String? by lazy {
        val extras : Bundle? = intent.extras
        extras?.getString(EnterPage.ENTER_PAGE_TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // statusBarColor exists only from API 21, so the version check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }
        setContentDescription()
        Log.d(TAG, "mEnterPage: " + mEnterPage)

        // The header text stays visible only for the OOBE entry and unknown entries; every other
        // branch below hides it.
        val loginHeaderText : TextView = findViewById<TextView>(R.id.login_header_text)

        // For the backup, family and profile entries, back reopens PrivacyPolicyActivity with the
        // matching ENTER_PAGE_LOGIN value and finishes this screen. For token refresh and Strava
        // connect, back only finishes, returning to whatever launched it.
        if(mEnterPage == EnterPage.ENTER_PAGE_BACKUP) {
            setTitle(getString(R.string.backup_page_title))
            loginHeaderText.visibility = View.INVISIBLE
            setBackButton( {
                val intent = Intent()
                intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP)
                intent.setClass(it.context , PrivacyPolicyActivity::class.java)
                startActivity(intent)
                finish()
            })
        }
        else if(mEnterPage == EnterPage.ENTER_PAGE_FAMILY){
            setTitle(getString(R.string.toolbar_title_login))
            loginHeaderText.visibility = View.INVISIBLE
            setBackButton( {
                val intent = Intent()
                intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_FAMILY)
                intent.setClass(it.context , PrivacyPolicyActivity::class.java)
                startActivity(intent)
                finish()
            })
        }
        else if(mEnterPage == EnterPage.ENTER_PAGE_OOBE){
            hideTitleBar(View.GONE)
        }
        else if(mEnterPage == EnterPage.ENTER_PAGE_PROFILE){
            setTitle(getString(R.string.toolbar_title_login))
            loginHeaderText.visibility = View.INVISIBLE
            setBackButton( {
                val intent = Intent()
                intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_PROFILE)
                intent.setClass(it.context , PrivacyPolicyActivity::class.java)
                startActivity(intent)
                finish()
            })
        }
        else if(mEnterPage == EnterPage.ENTER_PAGE_TOKEN_REFRESH){
            setTitle(getString(R.string.toolbar_title_login))
            loginHeaderText.visibility = View.INVISIBLE
            setBackButton( {
                finish()
            })
        }
        else if(mEnterPage == EnterPage.ENTER_PAGE_STRAVA_CONNECT) {
            setTitle(getString(R.string.toolbar_title_login))
            loginHeaderText.visibility = View.INVISIBLE
            setBackButton( {
                finish()
            })
        }
        else {
            hideTitleBar(View.GONE)
        }
        // Registering here, before any click can start a Facebook login, ensures the FBEvent has a
        // subscriber, and the unregister in onDestroy removes this activity from the bus.
        EventBus.getDefault().register(this)
        hasNetwork()
        initClickEvent()

    }

    override fun onStart() {
        super.onStart()

        // init google login button support
        mGoogleLoginHelper.connectClient()
    }

    override fun onStop() {
        super.onStop()

        // disconnect google login button support
        mGoogleLoginHelper.disConnectClient()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Facebook login results arrive here. With no threadMode, the default EventBus mode runs this
     * on the posting thread, and the !! throws a NullPointerException if the event carries no
     * openIDData.
     */
    @Subscribe
    fun onEvent(event: FBEvent) {
        startOpenIDLogin(event.openIDData!!)
    }

    /**
     * Builds accessibility labels by joining a name string with a role suffix such as the button
     * or title description. Only the account field puts a space between the two parts.
     */
    private fun setContentDescription() {
        val logo = findViewById<ImageView>(R.id.logo)
        logo.contentDescription = resources.getString(R.string.app_name) + resources.getString(R.string.image_description)
        val nameText = findViewById<TextView>(R.id.name_text)
        nameText.contentDescription = resources.getString(R.string.app_name) + resources.getString(R.string.title_description)
        val editTextAccount = findViewById<EditText>(R.id.editTextAccount)
        editTextAccount.accessibilityDelegate = accessibilityDelegate(resources.getString(R.string.login_hint_account) + " " + resources.getString(R.string.input_frame_description))
        val editTextCypher = findViewById<EditText>(R.id.editTextCypher)
        editTextCypher.accessibilityDelegate = accessibilityDelegate(resources.getString(R.string.login_hint_cypher) + resources.getString(R.string.input_frame_description))
        val forgetPasswordText = findViewById<TextView>(R.id.forget_password_text)
        forgetPasswordText.contentDescription = resources.getString(R.string.login_forget_password) + resources.getString(R.string.button_description)
        val logInButton = findViewById<TextView>(R.id.log_in_button)
        logInButton.contentDescription = resources.getString(R.string.login_log_in) + resources.getString(R.string.button_description)
        val signUpButton = findViewById<TextView>(R.id.sign_up_button)
        signUpButton.contentDescription = resources.getString(R.string.login_sign_up) + resources.getString(R.string.button_description)
        val jastButton = findViewById<TextView>(R.id.skip_button)
        jastButton.contentDescription = resources.getString(R.string.login_just_start) + resources.getString(R.string.button_description)
        val loginWithText = findViewById<TextView>(R.id.login_with_text)
        loginWithText.contentDescription = resources.getString(R.string.login_way_title) + resources.getString(R.string.title_description)
        val fbLayout = findViewById<ConstraintLayout>(R.id.layout_facebook)
        fbLayout.contentDescription = resources.getString(R.string.login_way_facebook) + resources.getString(R.string.button_description)
        val gLayout = findViewById<ConstraintLayout>(R.id.layout_google)
        gLayout.contentDescription = (resources.getString(R.string.login_way_google) + resources.getString(R.string.account_description) + resources.getString(R.string.button_description))
    }

    /**
     * Every network-dependent button first calls isNetworkAvailable, which shows a reminder dialog
     * and returns false when offline, so the click then does nothing else. The skip button has no
     * such check.
     */
    private fun initClickEvent() {

        /// fb login
        val fbLogin = findViewById<ConstraintLayout>(R.id.layout_facebook)
        fbLogin.setOnClickListener {
            Log.d(TAG, "facebook button click")
            val isOnline = isNetworkAvailable()

            if (isOnline) {
                mFBLoginHelper.loginWithPermission(this)
            }
        }

        /// google login
        val googleLogin = findViewById<ConstraintLayout>(R.id.layout_google)
        googleLogin.setOnClickListener {
            Log.d(TAG, "google button click")
            val isOnline = isNetworkAvailable()

            if (isOnline) {
                val signInIntent: Intent = mGoogleLoginHelper.getSignInIntent()
                // The chosen account comes back through onActivityResult under
                // Request_Google_Login.
                startActivityForResult(signInIntent, Request_Google_Login)
            }
        }

        /// log in
        val logIn = findViewById<TextView>(R.id.log_in_button)
        logIn.setOnClickListener {
            Log.d(TAG, "log in button click")
            val isOnline = isNetworkAvailable()

            if (isOnline) {
                startLogin()
            }
        }

        /// sign up
        val signUp = findViewById<TextView>(R.id.sign_up_button)
        signUp.setOnClickListener {
            val url = "https://account.example/signup.aspx?"
            val lang = "lang=en-us"

            // The query is fixed to lang=en-us, so the sign-up page does not follow the device
            // locale. The intent is built before the network check, but it is started only when
            // online.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url + lang))
            //check if network is available
            val isOnline = isNetworkAvailable()

            if (isOnline) {
                startActivity(intent)
            }
        }

        /// forget password
        val forgetPw = findViewById<TextView>(R.id.forget_password_text)
        // OR-ing adds the underline while keeping whatever paint flags the view already has.
        forgetPw.paintFlags = forgetPw.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        forgetPw.setOnClickListener {
            val url = "https://account.example/forgot.aspx"

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            //check if network is available
            val isOnline = isNetworkAvailable()

            if (isOnline) {
                startActivity(intent)
            }
        }

        /// skip login
        val skipLogin = findViewById<TextView>(R.id.skip_button)
        // On first use, profile setup opens and this screen stays in the back stack. Otherwise the
        // stored login configuration is cleared through logoutClearConfigs, appIsLogin is set to
        // false, and this screen finishes after launching the main page.
        skipLogin.setOnClickListener{ it ->
            Log.d(TAG, "skip button click")

            val userConfigs = UserConfigs.getInstance()
            val intent = Intent()
            if(userConfigs.appFirstUse){
                intent.setClass(it.context , SetProfileActivity::class.java)
                startActivity(intent)
            }else {
                userConfigs.logoutClearConfigs()
                userConfigs.appIsLogin = false
                intent.setClass(it.context, MainPageActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        Log.d(TAG, "onActivityResult resultCode = $resultCode, requestCode = $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        // The !! throws if the sign-in API returns no result object. A successful result starts a
        // server login only when email, id and display name are all present, and the Google
        // helper's logout runs after startOpenIDLogin returns.
        if (requestCode == Request_Google_Login) {
            val result =
                Auth.GoogleSignInApi.getSignInResultFromIntent(data)!!
            if (result.isSuccess) {
                val acct = result.signInAccount
                if (acct != null && acct.email != null && acct.id != null && acct.displayName != null) {
                    val openData =
                        mGoogleLoginHelper.getOpenData(acct, OpenType.GM)
                    startOpenIDLogin(openData)
                    mGoogleLoginHelper.logout()
                }
            }
        } else if (requestCode == Request_Register_Login && resultCode == RESULT_OK) {
            setUserAgreeTask()
        } else if (requestCode == mFBLoginHelper.FB_RequestCode) {
            // Hands the result to the Facebook manager held by the helper, which processes the
            // Facebook login result.
            mFBLoginHelper.FBManager
                .onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Fills a GsonUserAgree, but only cusID and modelName go into the request, together with the
     * stored ticket and a true flag. The reply is parsed into GsonOnlyStatus, and malformed JSON
     * becomes null and is skipped. Navigation happens only when the network code counts as normal
     * and the status is "OK"; any other outcome leaves this screen open.
     */
    private fun setUserAgreeTask() {
        // user agree task
        val userConfigs = UserConfigs.getInstance()
        val userAgree = GsonUserAgree()
        userAgree.cusID = userConfigs.getUserCudId()
        userAgree.privacyAgree = "true"
        userAgree.privacyVersion = "3"
        userAgree.modelName = "VivoWatch"
        userAgree.time = CommonFunction.getStringTimeFromCalendar(Calendar.getInstance())
        val connector = CloudApiConnector()
        connector.setUserPrivacyAgree(userAgree.cusID, userConfigs.getUserTicket(), userAgree.modelName, true) { resultCode, resultString ->
            val gsonStatus: GsonOnlyStatus? = try {
                Gson().fromJson(resultString, GsonOnlyStatus::class.java)
            } catch (e: JsonParseException) {
                null
            }
            Log.d(TAG, "status: " + gsonStatus)

            if (CommonFunction.isNormalNetworkStatus(resultCode) && gsonStatus != null) {
                if (gsonStatus.status == "OK") {

                    // Stored only after the server has confirmed the agreement with an "OK"
                    // status.
                    userConfigs.userAgreePrivacyVersion = 20210322

                    if(mEnterPage == EnterPage.ENTER_PAGE_BACKUP) {
                        val intent = Intent()
                        intent.setClass(this , BackupActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else if(mEnterPage == EnterPage.ENTER_PAGE_FAMILY){
                        val intent = Intent()
                        intent.setClass(this, FamilyShareActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else if(mEnterPage == EnterPage.ENTER_PAGE_OOBE){
                        val intent = Intent()
                        intent.setClass(this, SetProfileActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else if(mEnterPage == EnterPage.ENTER_PAGE_PROFILE){
                        val intent = Intent()
                        intent.setClass(this, SetProfileActivity::class.java)
                        // Only the profile entry resets cloudBackupWay to 0 before opening profile
                        // setup; the OOBE entry opens the same screen without the reset.
                        userConfigs.cloudBackupWay = 0
                        startActivity(intent)
                        finish()
                    }
                    else if(mEnterPage == EnterPage.ENTER_PAGE_TOKEN_REFRESH) {
                        // A token refresh entry just returns to the caller, which now has fresh
                        // login data in UserConfigs.
                        finish()
                    }
                    else if (mEnterPage == EnterPage.ENTER_PAGE_STRAVA_CONNECT) {
                        val intent = Intent()
                        intent.setClass(this, StravaConnectActivity::class.java)
                        // The receiver reads this flag by its exact key string, so the two must
                        // match.
                        intent.putExtra("is_from_asus_login", true)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }
    /**
     * The account length is checked before the password length, so when both fields are empty only
     * the account hint shows. Non-empty text is then read again from both fields as strings and
     * passed to LoginHandler.
     */
    private fun startLogin() {
        Log.d(TAG, "start asus acc Login")

        // hide keyboard
        hideKeyboard()
        val nameStr = findViewById<EditText>(R.id.editTextAccount).text
        val cypherStr = findViewById<EditText>(R.id.editTextCypher).text

        val acct = nameStr.length
        val pwd = cypherStr.length
        if (acct == 0) {
            Toast.makeText(this , getString(R.string.account_empty_hint), Toast.LENGTH_SHORT).show()
        }
        else if(pwd == 0){
            Toast.makeText(this , getString(R.string.password_empty_hint), Toast.LENGTH_SHORT).show()
        }
        else {
            val name =
                findViewById<EditText>(R.id.editTextAccount).getText().toString()
            val cypher =
                findViewById<EditText>(R.id.editTextCypher).getText().toString()


            showLoading()

            val loginHandler = LoginHandler(this)

            // On success, forceLogout is cleared before setUserAgreeTask runs. On failure, the
            // status "LOGIN_FAILED" shows a toast and any other status is only logged.
            loginHandler.triggerLogin(
                name,
                cypher
            ) { result: Boolean, status: String ->
                if (result) {
                    val userConfigs =
                        UserConfigs.getInstance()
                    userConfigs.forceLogout = false
                    setUserAgreeTask()
                } else {
                    closeLoading()
                    if (status == "LOGIN_FAILED") {
                        Toast.makeText(this , getString(R.string.aocc_login_fail), Toast.LENGTH_SHORT).show()
                    } else {
                        Log.d(TAG, status)
                    }
                }
            }
        }
    }

    /**
     * Shared by the Google path in onActivityResult and the Facebook path in onEvent; the
     * OpenIDData fields are passed as they are to LoginHandler.
     */
    fun startOpenIDLogin(data: OpenIDData)
    {
        Log.d(TAG, "start OpenID Login")

        showLoading()
        val loginHandler = LoginHandler(this)
        loginHandler.triggerOpenIDLogin(data.email, data.id, data.name, data.type) { result: Boolean, status: String ->
            if(result){
                val userConfigs = UserConfigs.getInstance()
                userConfigs.forceLogout = false
                setUserAgreeTask()
            }
            else{
                closeLoading()
                // When the provider gave no usable email, RegisterActivity opens with all four
                // OpenID fields. Its RESULT_OK comes back under Request_Register_Login, and
                // onActivityResult then runs setUserAgreeTask.
                if(status == LoginStatus.GET_OPENID_EMAIL_FAILED){
                    // no email from the OpenID provider: continue with registration
                    val intent = Intent()
                    intent.setClass(applicationContext, RegisterActivity::class.java)
                    intent.putExtra(RegisterActivity.openIDRegisterKey.OPENID_REGISTER_ID, data.id)
                    intent.putExtra(RegisterActivity.openIDRegisterKey.OPENID_REGISTER_TYPE, data.type)
                    intent.putExtra(RegisterActivity.openIDRegisterKey.OPENID_REGISTER_EMAIL, data.email)
                    intent.putExtra(RegisterActivity.openIDRegisterKey.OPENID_REGISTER_NAME, data.name)
                    startActivityForResult(intent ,Request_Register_Login)
                }
                else{
                    Log.d(TAG, "startOpenIDLogin " + status)
                }
            }
        }
    }

    private fun showLoading() {
    }

    private fun closeLoading() {
    }

    /**
     * Reads "server_key" from the "server_key_pref" preferences opened with mode 0, the private
     * mode. The values 0, 1 and 2 map to dev, stage and production; any other stored value keeps
     * DEFAULT_SERVER, so a stored 5 gives "stage".
     */
    private fun getServerAddr(): String {
        val SERVER = getSharedPreferences("server_key_pref", 0)
        val intServer = SERVER.getInt("server_key", DEFAULT_SERVER_INT)
        var serverAddr = DEFAULT_SERVER
        when (intServer) {
            1 -> serverAddr = "stage"
            0 -> serverAddr = "dev"
            2 -> serverAddr = "production"
        }
        return serverAddr
    }

    /**
     * Passes 0, 1 and 2 through unchanged and turns any other value into DEFAULT_SERVER_INT: 7 and
     * -1 both give 1.
     */
    private fun getServerAddrInt(value : Int): Int {
        var IntServerAddr = DEFAULT_SERVER_INT
        when (value) {
            0 -> IntServerAddr = 0
            1 -> IntServerAddr = 1
            2 -> IntServerAddr = 2
        }
        return IntServerAddr
    }

    /**
     * Returns what CommonFunction.checkNetwork reports. When that is false, it also shows a
     * reminder dialog whose confirm button only logs the activity title, and the dialog then
     * closes as AlertDialog does after a positive click.
     */
    private fun isNetworkAvailable(): Boolean {
        if (CommonFunction.checkNetwork(this)) {
            return true
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.connect_internet_reminder)
                .setPositiveButton(R.string.button_confirm) { dialog, which -> Log.d(TAG, "check error:" + title)}
                .show()
            return false
        }
    }
}
