/*
 * Reports whether the installed versionName has "3" as its second dot-separated part: "2.3.1"
 * gives true, while "2.30" and "5" give false.
 */
package com.teltario.mbsw.vivowatch_2.utils

import com.teltario.mbsw.vivowatch_2.MainApplication

object CheckUtils {
    fun isECGVersion(): Boolean {
        val pm = MainApplication.applicationContext().packageManager
        val pi = pm.getPackageInfo(MainApplication.applicationContext().packageName, 0)
        val array = (pi.versionName).split(".")

        if (array.size > 1) {
            return array[1] == "3"
        }

        return false
    }
}
