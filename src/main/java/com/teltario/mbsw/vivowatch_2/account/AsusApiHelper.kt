/*
 * Wraps the account server calls made through the login helper (password login, third-party login,
 * registration, and the Strava link upload, status query and unlink) and turns each raw reply into
 * a Kotlin callback. Each method builds a fresh helper and passes a ServerResponseCallback. Its
 * onResponse treats a null bundle as a timeout, parses the RESPONSE string as JSON and branches on
 * the status field. The Strava methods read the stored user id and ticket from UserConfigs, so
 * those must be saved before they run, and they key on STATUS_CODE instead of STATUS. Any parse
 * failure is reported with the server-error string resource.
 */
package com.teltario.mbsw.vivowatch_2.account

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.utils.CommonStatusKey
import com.teltario.mbsw.vivowatch_2.utils.RegisterStatus
import com.teltario.mbsw.vivowatch_2.utils.StravaStatus
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.httpUtils.HttpClient
import com.google.gson.GsonBuilder

import org.json.JSONObject

/**
 * Holds only the context, which is used to build each helper and to read the error string, so no
 * state carries over from one call to the next.
 */
class AsusApiHelper(val mContext: Context) {
    /**
     * Used only by the under-age log in openRegister.
     */
    val TAG = Tag.HEADER + AsusApiHelper::class.java.simpleName

    /** Sign in with ASUS ID
     * @param loginName: login name
     * @param loginPassword: password
     * @param callback: CallBack
     * */
    fun asusLogin(loginName: String, loginPassword: String, callback: (Boolean, String, UserLoginInfo?) -> Unit) {
        val helper = ASUSLoginHelper(mContext)

        // The callback receives a UserLoginInfo only on success; the timeout, status-failure and
        // exception paths all pass null.
        helper.login(
            loginName, loginPassword, "Y", object : HttpClient.ServerResponseCallback {
                override fun onResponse(res: Bundle?) {
                    // A null bundle means no reply arrived, so the caller gets false with a fixed
                    // timeout message.
                    if(res == null){
                        callback(false,"timeout, no response", null)
                    }else {
                        val response = res.getString(CommonStatusKey.RESPONSE)
                        try {
                            val jsonObject = JSONObject(response)
                            // getString throws JSONException when the status key is absent, and a
                            // missing or non-JSON response also fails to parse; both reach the
                            // catch below.
                            val status = jsonObject.getString(CommonStatusKey.STATUS)

                            if (TextUtils.equals(status, CommonStatusKey.OK)) {

                                val gson = GsonBuilder().create()
                                // Gson maps the whole reply onto UserLoginInfo, so its fields must
                                // match the reply's top-level keys.
                                val userLoginInfo: UserLoginInfo = gson.fromJson(response, UserLoginInfo::class.java)
                                println("cusID = ${userLoginInfo.cus_id}")
                                println("email = ${userLoginInfo.email}")
                                callback(true, "", userLoginInfo)

                            } else {
                                // On a non-OK status, the raw status code becomes the message, so
                                // the caller sees a server code and not display text.
                                callback(false, status, null)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            // Every parse or mapping failure is reduced to the same server-error
                            // text, and the cause survives only in the printed stack trace.
                            callback(
                                false,
                                mContext.getString(R.string.common_server_error_please_try_later), null
                            )
                        }
                    }
                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
            })

    }

    /** Sign in with ThirdId
     * @param email: email
     * @param openID: ThirdId
     * @param openName: ThirdName
     * @param openType: ThirdType
     * */
    fun openLogin(email: String, openID: String, openName: String, openType: String, callback: (Boolean, String, UserLoginInfo?) -> Unit) {
        val helper = ASUSLoginHelper(mContext)
        // The request carries the email, open id, name and type, plus the fixed "TWN" and "Y"
        // values; the other positions are sent as empty strings.
        helper.loginByOpenID(
           email,"TWN","",openID, openName,openType,"Y", "", "", object : HttpClient.ServerResponseCallback {
                // The reply handling matches asusLogin line for line, so the two must be changed
                // together.
                override fun onResponse(res: Bundle?) {
                    if(res == null){
                        callback(false,"timeout, no response", null)
                    }else {
                        val response = res.getString(CommonStatusKey.RESPONSE)
                        try {
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.getString(CommonStatusKey.STATUS)

                            if (TextUtils.equals(status, CommonStatusKey.OK)) {

                                val gson = GsonBuilder().create()
                                val userLoginInfo: UserLoginInfo = gson.fromJson(response, UserLoginInfo::class.java)
                                println("cusID = ${userLoginInfo.cus_id}")
                                println("email = ${userLoginInfo.email}")
                                callback(true, "", userLoginInfo)

                            } else {
                                callback(false, status, null)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            callback(
                                false,
                                mContext.getString(R.string.common_server_error_please_try_later), null
                            )
                        }
                    }
                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
        })
    }

    /** Sign Up with ThirdId or ASUSID
     * @param openEmail: email
     * @param CountryCode: country code
     * @param openID: ThirdId
     * @param openType: ThirdType
     * @param birth: birthday
     * */
    fun openRegister(openEmail: String, CountryCode: String, openID: String, openType: String,
                     birth: String, callback: (Boolean, String?) -> Unit) {
        val helper = ASUSLoginHelper(mContext)

        // Only the email, country code, open id, open type and birth date are sent; every other
        // position is an empty string.
        helper.createAsusAccount(openEmail, "", "",
            "",CountryCode,"", openID,openType, birth, object : HttpClient.ServerResponseCallback {
                override fun onResponse(res: Bundle?) {
                    // As in the other calls, a null bundle is reported as a timeout.
                    res ?: return callback(false, "timeout, no response")
                    val response = res.getString(CommonStatusKey.RESPONSE)
                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getString(CommonStatusKey.STATUS)

                        if (TextUtils.equals(status, CommonStatusKey.OK)) {
                            // Success passes an empty message, so callers must test the boolean
                            // and not the text.
                            callback(true, "")
                        } else if(TextUtils.equals(status, RegisterStatus.REGISTER_ASUSID_FAILED)) {
                            // A registration failure is refined by the EXCEPTION field; if that
                            // field is missing, getString throws and the caller gets the
                            // server-error text.
                            val exception = jsonObject.getString(CommonStatusKey.EXCEPTION)
                            // Only the under-age case gets its own result, the REGISTER_AGE_UNDER
                            // constant, which the caller can compare against; any other exception
                            // falls back to the status.
                            if(TextUtils.equals(exception, RegisterStatus.REGISTER_AGE_UNDER)) {
                                Log.d(TAG, "你年齡太低了")
                                callback(false, RegisterStatus.REGISTER_AGE_UNDER)
                            } else {
                                callback(false, status)
                            }
                        } else {
                            callback(false, status)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        callback(
                            false,
                            mContext.getString(R.string.common_server_error_please_try_later)
                        )
                    }
                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
            })
    }

    /** Client sends the Strava OAuth data to the ASUS server
     * @param data: Strava OAuth data
     *
     * */
    fun stravaDataUpload(data: String, callback: (Boolean, String?) -> Unit) {
        // The credentials are read from UserConfigs on each call, so the request uses whatever id
        // and ticket are stored at that moment.
        val cudID = UserConfigs.getInstance().userCudId
        val ticket = UserConfigs.getInstance().userTicket

        val helper = ASUSLoginHelper(mContext)

        helper.uploadStravaOauthData(cudID, ticket,data,
            object : HttpClient.ServerResponseCallback {
                override fun onResponse(res: Bundle?) {
                    if(res == null){
                        callback(false,"timeout, no response")
                    }else {
                        val response = res.getString(CommonStatusKey.RESPONSE)
                        try {
                            val jsonObject = JSONObject(response)
                            // Strava replies are keyed on STATUS_CODE and compared with
                            // StravaStatus values, unlike the login calls, which read STATUS
                            // against CommonStatusKey.OK.
                            val status = jsonObject.getString(CommonStatusKey.STATUS_CODE)

                            if (TextUtils.equals(status, StravaStatus.OK)) {

                                // On success, the whole reply text is passed back as the message,
                                // not a single field, and the caller must parse it itself.
                                val athleteID = response
                                if (athleteID != null)
                                    callback(true, athleteID)
                                else
                                    callback(true, "")

                            } else if(TextUtils.equals(status, StravaStatus.FAILED)) {

                                // getString throws if REASON is absent, which turns a reason-less
                                // failure into the server-error text; an empty reason instead
                                // falls back to the FAILED status string.
                                val reason = jsonObject.getString(CommonStatusKey.REASON)

                                if (reason.isNotEmpty())
                                    callback(false, reason)
                                else
                                    callback(false, status)

                            } else {
                                // An unrecognised status code is passed back unchanged with false.
                                callback(false, status)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            callback(
                                false,
                                mContext.getString(R.string.common_server_error_please_try_later)
                            )
                        }
                    }

                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
            })
    }

    /** GET Strava Status from server
     *
     * */
    fun getLastStravaStatus(callback: (Boolean, String?) -> Unit) {
        val cudID = UserConfigs.getInstance().userCudId
        val ticket = UserConfigs.getInstance().userTicket

        val helper = ASUSLoginHelper(mContext)

        // Only the stored id and ticket are sent, and the reply is decoded under the same rules as
        // stravaDataUpload.
        helper.getLastStravaStatus(cudID, ticket,
            object : HttpClient.ServerResponseCallback {
                override fun onResponse(res: Bundle?) {
                    if(res == null){
                        callback(false,"timeout, no response")
                    }else {
                        val response = res.getString(CommonStatusKey.RESPONSE)
                        try {
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.getString(CommonStatusKey.STATUS_CODE)

                            // Here both OK and UPDATED count as success, while upload and unlink
                            // accept only OK.
                            if (TextUtils.equals(status, StravaStatus.OK) ||
                                TextUtils.equals(status, StravaStatus.UPDATED)) {
                                val athleteID = response
                                if (athleteID != null)
                                    callback(true, athleteID)
                                else
                                    callback(true, "")
                            } else if(TextUtils.equals(status, StravaStatus.FAILED)) {

                                // The FAILED branch behaves as in the upload: a missing REASON
                                // ends in the catch, and an empty one falls back to the status.
                                val reason = jsonObject.getString(CommonStatusKey.REASON)

                                if (reason.isNotEmpty())
                                    callback(false, reason)
                                else
                                    callback(false, status)
                            } else {
                                callback(false, status)
                            }

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            callback(
                                false,
                                mContext.getString(R.string.common_server_error_please_try_later)
                            )
                        }
                    }

                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
            })
    }

    /** DeOauth Strava
     *
     * */
    fun seStravaDeOauth(callback: (Boolean, String?) -> Unit) {
        val cudID = UserConfigs.getInstance().userCudId
        val ticket = UserConfigs.getInstance().userTicket

        val helper = ASUSLoginHelper(mContext)

        // Unlinking follows the upload's reply rules: OK returns the full reply, and FAILED
        // returns the reason, or the status when the reason is empty.
        helper.setStravaDeOauth(cudID, ticket,
            object : HttpClient.ServerResponseCallback {
                override fun onResponse(res: Bundle?) {
                    if(res == null){
                        callback(false,"timeout, no response")
                    }else {
                        val response = res.getString(CommonStatusKey.RESPONSE)
                        try {
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.getString(CommonStatusKey.STATUS_CODE)

                            if (TextUtils.equals(status, StravaStatus.OK)) {

                                val athleteID = response
                                if (athleteID != null)
                                    callback(true, athleteID)
                                else
                                    callback(true, "")

                            } else if(TextUtils.equals(status, StravaStatus.FAILED)) {

                                val reason = jsonObject.getString(CommonStatusKey.REASON)

                                if (reason.isNotEmpty())
                                    callback(false, reason)
                                else
                                    callback(false, status)

                            } else {
                                callback(false, status)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            callback(
                                false,
                                mContext.getString(R.string.common_server_error_please_try_later)
                            )
                        }
                    }

                }
                override fun onProgressUpdate(vararg progress: Int?) {
                }
            })
    }
}
