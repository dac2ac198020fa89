/*
 * Wraps the Facebook login flow. Construction initializes the SDK and registers a callback with
 * the shared LoginManager, tied to this helper's callback manager. loginWithPermission then starts
 * the login and asks for email. On success, an asynchronous Graph "me" request reads the profile,
 * logs out of Facebook and posts an FBEvent with OpenIDData over EventBus. Cancel and error only
 * show a toast.
 */
package com.teltario.mbsw.vivowatch_2.account

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.teltario.mbsw.vivowatch_2.utils.OpenType
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

class FBLoginHelper(val mContext: Context) {
    
    /**
     * Created on first access, which is the registration in init. Facebook login results reach the
     * callback only if the activity result is forwarded to this manager.
     */
    val FBManager: CallbackManager by lazy { CallbackManager.Factory.create() }
    /**
     * Request code of the SDK's login flow, so a host can tell Facebook results apart from its
     * own.
     */
    val FB_RequestCode: Int by lazy { CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() }
    
    init {
        // Runs before the LoginManager is touched, so each new helper initializes the SDK first.
        FacebookSdk.sdkInitialize(mContext)
        LoginManager.getInstance().registerCallback(FBManager, object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                Toast.makeText(mContext, "Facebook cancel", Toast.LENGTH_SHORT).show()
            }
            
            override fun onError(error: FacebookException?) {
                Toast.makeText(mContext, "Facebook error: $error", Toast.LENGTH_SHORT).show()
            }
            
            override fun onSuccess(result: LoginResult?) {
                // A null result passes a null token to the request.
                val request = GraphRequest.newMeRequest(result?.accessToken) { data, _ ->
                    println(data.toString())
                    try {
                        // optString with an "" default turns missing fields into empty strings
                        // instead of throwing. For example, email is absent when the user
                        // withholds it.
                        val openID = data.optString("id", "")
                        val email = data.optString("email", "")
                        val username = data.optString("name", "")
                        Log.d("FBLoginHelper", "openID = $openID ,email = $email, name = $username")
                        // The Facebook session is dropped once the profile is read, so only the
                        // posted OpenIDData carries the identity onward.
                        LoginManager.getInstance().logOut()
                        EventBus.getDefault().post(FBEvent().apply {
                            setOpenIDData(OpenIDData(email, openID, username, OpenType.FB.name))
                        })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                // Limits the "me" response to these fields, which the callback above reads.
                parameters.putString("fields", "id,name,email,ids_for_business")
                request.parameters = parameters
                request.executeAsync()
            }
        })
    }
    
    fun loginWithPermission(mActivity: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, mutableListOf("email"))
    }
}
