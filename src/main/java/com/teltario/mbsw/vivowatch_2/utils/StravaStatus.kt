/*
 * Three plain string vals; OK and UPDATED equal CommonStatusKey's same-named values.
 */
package com.teltario.mbsw.vivowatch_2.utils

class StravaStatus {
    companion object {
        val OK = "OK"
        val FAILED = "FAILED"
        val UPDATED = "UPDATED"
    }
}
