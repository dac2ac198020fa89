/*
 * String constants with no behavior: one tag key plus six page identifiers, all plain vals read
 * through the companion object.
 */
package com.teltario.mbsw.vivowatch_2.utils

class EnterPage {

    companion object {
        val ENTER_PAGE_TAG = "enterPageTag"

        val ENTER_PAGE_OOBE = "enterPageOOBE"
        val ENTER_PAGE_BACKUP = "enterPageBackup"
        val ENTER_PAGE_FAMILY = "enterPageFamily"
        val ENTER_PAGE_PROFILE = "enterPageProfile"
        val ENTER_PAGE_TOKEN_REFRESH = "enterPageTokenRefresh"
        val ENTER_PAGE_STRAVA_CONNECT = "enterPageStravaConnect"
    }
}
