/*
 * Shared string keys and values for status maps; plain vals, so Java callers reach them through
 * Companion getters.
 */
package com.teltario.mbsw.vivowatch_2.utils

class CommonStatusKey {
    companion object {
        val STATUS = "status"
        val OK = "OK"
        val EXCEPTION = "exception"
        val UPDATED = "UPDATED"
        val REASON = "reason"
        val STATUS_CODE = "status_code"
        val RESPONSE = "response"
    }
}
