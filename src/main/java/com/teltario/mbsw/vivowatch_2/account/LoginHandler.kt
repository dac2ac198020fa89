/*
 * Logs in with email and password or with open-ID fields through the API helper. On success it
 * stores the returned account in UserConfigs and then calls back with (true, ""). On failure it
 * calls back with (false, status) and stores nothing.
 */
package com.teltario.mbsw.vivowatch_2.account

import android.content.Context
import android.util.Log
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.util.Calendar

class LoginHandler(val mContext: Context) {
    
    private val TAG: String = Tag.HEADER + LoginHandler::class.java.simpleName
    
    fun triggerLogin(email: String, password: String, callback: (isSuccess: Boolean, message: String) -> Unit) {
        Log.d(TAG, "triggerLogin")
        AsusApiHelper(mContext).asusLogin(email, password) { isSuccess: Boolean, status: String, info: UserLoginInfo? ->
            
            if (isSuccess) {
                // A success with null info throws here, and the callback is never called.
                addAccount(info!!)
                callback(true, "")
            } else {
                // The helper's status text becomes the message shown to the caller.
                callback(false, status)
            }
        }
    }
    
    /**
     * Same flow as triggerLogin, authenticating with the identity fields that OpenIDData carries.
     */
    fun triggerOpenIDLogin(email: String,
                           id: String,
                           name: String,
                           type: String,
                           callback: (isSuccess: Boolean, message: String) -> Unit) {
        Log.d(TAG, "triggerOpenIDLogin")
        AsusApiHelper(mContext).openLogin(email, id, name, type) { isSuccess, status, info ->
            if (isSuccess) {
                addAccount(info!!)
                callback.invoke(true, "")
            } else {
                callback.invoke(false, status)
            }
        }
    }
    
    /**
     * Runs before the success callback, so code in the callback sees the user as logged in. The
     * last login time is stored in epoch milliseconds.
     */
    private fun addAccount(info: UserLoginInfo) {
        with(UserConfigs.getInstance()) {
            setUserAccount(info.email)
            setUserCusId(info.cus_id)
            setUserTicket(info.ticket)
            setAppIsLogin(true)
            setAppLastLoginTime(Calendar.getInstance().timeInMillis)
        }
    }
}
