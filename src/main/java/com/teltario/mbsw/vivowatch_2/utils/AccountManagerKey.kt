/*
 * Key strings held in the companion so every caller uses one spelling.
 */
package com.teltario.mbsw.vivowatch_2.utils

class AccountManagerKey {

    companion object {
        val CUSID = "cusID"
        val TICKET = "ticket"
    }
}
