/*
 * Runs an OAuth authorization-code login inside a WebView and hands the outcome back to the
 * calling activity. setupViews loads the authorize page, and the WebViewClient intercepts every
 * navigation. A redirect to the exchange host that carries a code is passed to runOauthFlow, which
 * starts a GlobalScope coroutine on the IO dispatcher that calls processOauthFlow. That call posts
 * the code to the token endpoint and, on HTTP 200, forwards the raw response body to
 * AsusApiHelper.stravaDataUpload. Outcomes that finish the activity store stravaLogin in
 * UserConfigs, set the is_strava_login and strava_status extras on the result and call finish, and
 * onDestroy wipes the WebView's storage, cookies, cache and history.
 */
package com.teltario.mbsw.vivowatch_2.account.strava.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.teltario.healthConnect.dataParser.CloudApiConnector
import com.teltario.healthConnect.dataParser.CloudDataUtils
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

import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.ParametersBuilder

import java.util.Calendar

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import android.view.View
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StravaLoginActivity : AppCompatActivity() {

    private val TAG = Tag.HEADER + StravaLoginActivity::class.java.simpleName
    /**
     * Created in setupViews and not cancelable, so the user cannot dismiss it while the token
     * exchange runs; showDialog does nothing while it is still null.
     */
    private var progress: CustomProgressDialog? = null
    /**
     * Both views are looked up on first access, which happens in setupViews after setContentView,
     * and the lazy delegate keeps that first lookup.
     */
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    /**
     * Any exception thrown in the token exchange coroutine clears stravaLogin, hides the dialog and
     * finishes with a failure result.
     */
    private val exceptionHandler = object: AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        // Runs on the thread where the coroutine failed, so the dialog, setResult and finish calls
        // are moved onto the main dispatcher through a new launch.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(TAG, "processOauthFlow failed", exception)
            UserConfigs.getInstance().stravaLogin = false
            GlobalScope.launch(Dispatchers.Main) {
                showDialog(false)
                val status = getString(R.string.warning_oauth_strava_fail)
                val resultIntent = Intent().apply {
                    // Always reads back the false that was just stored above.
                    putExtra("is_strava_login", UserConfigs.getInstance().stravaLogin)
                    putExtra("strava_status", status)
                }
                setResult(Activity.RESULT_CANCELED, resultIntent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strava_login)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Make sure status bar color is black
            window.statusBarColor = Color.BLACK
        }
        Log.d(TAG,"onCreate")
        setupViews()
    }

    private fun setupViews() {
        progress = CustomProgressDialog(this)
        progress!!.setCancelable(false)

        this.iv_back.setOnClickListener {
            // The back arrow returns RESULT_OK with the activity's own launch intent rather than a
            // login result, and stravaLogin is left unchanged.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Force links and redirects to open in the WebView instead of a browser
        webView.webViewClient = object : WebViewClient() {
            // for API below 24
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the WebView from loading the URL on its own, so
                // processLoginFlow alone decides whether the page is loaded, the code is exchanged
                // or the activity finishes.
                processLoginFlow(Uri.parse(url), findViewById<WebView>(R.id.webView))
                return true
            }

            // override for API 24 and above
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                processLoginFlow(request.url, findViewById<WebView>(R.id.webView))
                return true
            }

            // Checks run in a fixed order: an access_denied error finishes first, then any URL
            // whose host differs from the exchange host is loaded here, and only then is the code
            // used. For example, a redirect to the exchange host with code=abc calls
            // runOauthFlow("abc"), while a redirect there with an error other than access_denied
            // and no code finishes with RESULT_OK.
            private fun processLoginFlow(uri: Uri, view: WebView) {

                // Missing query parameters become empty strings, so the checks below only need
                // isNotEmpty and equality.
                val code = uri.getQueryParameter("code") ?: ""
                val error = uri.getQueryParameter("error") ?: ""
                if (error.isNotEmpty()) {
                    Log.e(TAG, "error: $error")
                }
                if (error == "access_denied") {
                    val resultIntent = Intent()
                    resultIntent.putExtra("is_strava_login", UserConfigs.getInstance().stravaLogin)
                    resultIntent.putExtra("strava_status", getString(R.string.warning_oauth_strava_fail))
                    setResult(AppCompatActivity.RESULT_CANCELED, resultIntent)
                    finish()
                }
                else if (uri.host != Uri.parse("https://api.wearcloud.example").host) {
                    view.loadUrl(uri.toString())
                } else {
                    if (code.isNotEmpty()) {
                        runOauthFlow(code)
                    } else {
                        Log.e(TAG, "code is empty")
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }

        webView.settings.userAgentString = "StravaLogin"
        // Can run JavaScript when loading a page includeing Strava
        @Suppress("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Asks for a code response that is redirected to the exchange host matched in
        // processLoginFlow; approval_prompt=force asks for consent on every login, and scope
        // requests activity write access.
        webView.loadUrl("https://www.strava.com/oauth/authorize?client_id="+getString(R.string.strava_client_id)+"&response_type=code&redirect_uri=https://api.wearcloud.example/exchange_token&approval_prompt=force&scope=activity:write")
    }

    override fun onBackPressed() {
        // Notify the WebView to go back
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // If the WebView is not able to go back, close the Activity
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Cancel all resources so the History will be not be stored on the cell phone
        WebStorage.getInstance().deleteAllData()

        // removeAllCookies and flush need API 21, so cookies are removed only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
        // Passing true also removes the cache files on disk, not just the in-memory cache.
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()
        @Suppress("DEPRECATION")
        webView.clearSslPreferences()

        super.onDestroy()
    }

    private fun runOauthFlow(code: String) {
        val scope = GlobalScope
        // exceptionHandler is attached to this outer coroutine, so an exception thrown by
        // processOauthFlow is logged and ends the activity with a failure result.
        scope.launch(Dispatchers.IO + exceptionHandler) {
            // The dialog is shown through a separate main-thread launch, so it may appear after
            // the token request has already started.
            scope.launch(Dispatchers.Main) {
                showDialog(true)
            }

            processOauthFlow(code)
        }
    }

    /**
     * Uses hide rather than dismiss, so the same dialog instance can be shown again.
     */
    private fun showDialog(isShow: Boolean) {
        if (progress != null) {
            if (isShow) {
                progress!!.show()
            } else {
                progress!!.hide()
            }
        }
    }

    suspend fun processOauthFlow(code: String) {
        Log.i(TAG, "processOauthFlow")
        // A new client is created on each call, and each branch below closes it once the response
        // has been handled.
        val client = HttpClient(Android) {
            install(JsonFeature) {
                serializer = KotlinxSerializer()
            }
        }

        // Sent as a form-encoded body carrying the code received from the redirect.
        val params = ParametersBuilder().apply {
            append("client_id", getString(R.string.strava_client_id))
            append("client_secret", getString(R.string.strava_secret_id))
            append("code", code)
            append("grant_type", "authorization_code")
        }.build()

        // Only builds the statement; the request is sent by execute below.
        val statement: HttpStatement = client.post<HttpStatement>() {
            method = HttpMethod.Post
            body = FormDataContent(params)
            url(CloudDataUtils.serverURL("https://www.strava.com/oauth/token"))
        }

        // A network failure closes the client and rethrows, which hands the exception to
        // exceptionHandler.
        val response = try { statement.execute() } catch (e: Throwable) { client.close(); throw e }
        // Any status other than 200, for example 401, ends the login with the status text in
        // strava_status.
        if (response.status != HttpStatusCode.OK) {
            val scope = GlobalScope
            scope.launch(Dispatchers.Main) {
                showDialog(false)
            }

            UserConfigs.getInstance().stravaLogin = false
            val resultIntent = Intent().apply {
                putExtra("is_strava_login", UserConfigs.getInstance().stravaLogin)
                putExtra("strava_status", response.status.toString())
            }
            // setResult and finish run here on the IO coroutine, not on the main dispatcher.
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
            client.close()
        } else {
            val respondBody = try { response.readText() } catch (e: Throwable) { client.close(); throw e }
            val api = AsusApiHelper(this)

            // The callback receives a success flag r and a status message s; both the stored login
            // flag and the result code follow r.
            api.stravaDataUpload(respondBody) { r, s ->
                val scope = GlobalScope
                scope.launch(Dispatchers.Main) {
                    showDialog(false)
                }

                UserConfigs.getInstance().stravaLogin = r

                val resultIntent = Intent().apply {
                    putExtra("is_strava_login", UserConfigs.getInstance().stravaLogin)
                    putExtra("strava_status", s)
                }

                if (r) {
                    val result = RESULT_OK
                    setResult(result, resultIntent)
                } else {
                    val result = RESULT_CANCELED
                    setResult(result, resultIntent)
                }

                // The privacy agreement request is sent whether r is true or false, after the
                // result has been set.
                setUserAgreeTask()

                finish()
                client.close()
            }
        }
    }

    /**
     * Sends the user's privacy agreement to the cloud and records in UserConfigs whether it
     * succeeded; of the fields set on gsonUserAgree, only modelName is passed to the call.
     */
    fun setUserAgreeTask() {
        val uc = UserConfigs.getInstance()
        val gsonUserAgree = GsonUserAgree().apply {
            cusID = uc.userCudId
            privacyAgree = "true"
            privacyVersion = "1"
            modelName = "Strava"
            time = CommonFunction.getStringTimeFromCalendar(Calendar.getInstance())
        }

        // Cleared before the request so it becomes true only when this request's response confirms
        // success.
        uc.stravaUserAgreePrivacySuccess = false
        val obj = CloudApiConnector()
        obj.setUserPrivacyAgree(
            uc.userCudId,
            uc.userTicket,
            gsonUserAgree.modelName,
            true
        ) { httpStatusCode, message ->
            val statusObj: GsonOnlyStatus? = try {
                // A reply that is not valid JSON yields null through the catch below, so the
                // success check fails rather than throwing.
                Gson().fromJson(message, GsonOnlyStatus::class.java)
            } catch (e: JsonParseException) {
                null
            }
            // Success needs a normal HTTP status and a parsed body whose status equals "OK";
            // otherwise both stored values stay as they are, with the success flag still false.
            if (CommonFunction.isNormalNetworkStatus(httpStatusCode)
                && statusObj != null
                && statusObj.status == "OK"
            ) {
                // The stored version comes from this fixed literal, not from the server response.
                uc.stravaUserAgreePrivacyVersion = Integer.parseInt("20210609")
                uc.stravaUserAgreePrivacySuccess = true
            }
        }
    }
}
