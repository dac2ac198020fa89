/*
 * Wraps a GoogleApiClient set up for Google sign-in with email. Callers connect the client, launch
 * the intent from getSignInIntent, and turn the returned account into OpenIDData. logout signs out
 * only while connected.
 */
package com.teltario.mbsw.vivowatch_2.account

import android.content.Context
import android.content.Intent
import com.teltario.mbsw.vivowatch_2.utils.OpenType
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient

class GoogleLoginHelper(val mContext: Context) {
    
    /**
     * Built on first use by any method, so getSignInIntent can run before connectClient.
     */
    private val mGoogleSignInClient: GoogleApiClient by lazy {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        
        return@lazy GoogleApiClient.Builder(mContext)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }
    
    fun connectClient() {
        mGoogleSignInClient.connect()
    }
    
    fun disConnectClient() {
        mGoogleSignInClient.disconnect()
    }
    
    fun getSignInIntent(): Intent {
        return Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient)
    }
    
    fun logout() {
        // When the client is not connected, logout does nothing and gives no signal.
        if (mGoogleSignInClient.isConnected) {
            Auth.GoogleSignInApi.signOut(mGoogleSignInClient).setResultCallback {
                println("account Google Logout success")
            }
        }
    }
    
    /**
     * Each !! throws NullPointerException if the account lacks an email, id or display name.
     */
    fun getOpenData(account: GoogleSignInAccount, type: OpenType): OpenIDData {
        return OpenIDData(
            account.email!!,
            account.id!!,
            account.displayName!!,
            type.name
        )
    }
}
