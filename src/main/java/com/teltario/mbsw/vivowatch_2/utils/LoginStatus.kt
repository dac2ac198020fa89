package com.teltario.mbsw.vivowatch_2.utils

class LoginStatus {
    companion object {
        /**
         * The OpenID provider signed the user in but gave no email address.
         */
        val GET_OPENID_EMAIL_FAILED = "GET_OPENID_EMAIL_FAILED"
    }
}
