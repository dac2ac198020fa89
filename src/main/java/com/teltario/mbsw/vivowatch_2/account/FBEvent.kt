/*
 * Carries one OpenIDData result, which is read through openIDData and replaced through
 * setOpenIDData.
 */
package com.teltario.mbsw.vivowatch_2.account

class FBEvent {
    var resultObject: OpenIDData? = null

    val openIDData: OpenIDData?
        get() = resultObject

    fun setOpenIDData(data: OpenIDData) {
        resultObject = data
    }
}
