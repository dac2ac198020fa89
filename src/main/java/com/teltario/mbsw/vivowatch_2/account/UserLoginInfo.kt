/*
 * Account fields from a successful login, which LoginHandler.addAccount stores.
 */
package com.teltario.mbsw.vivowatch_2.account

data class UserLoginInfo(val cus_id: String,
                         val ticket: String,
                         val email: String)
