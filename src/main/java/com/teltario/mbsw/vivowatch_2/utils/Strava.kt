/*
 * Compile-time constants for a Strava connection: a request code, an error value, three bundle
 * keys, a separate privacy version and date, and two endpoint strings.
 */
package com.teltario.mbsw.vivowatch_2.utils

class Strava {
    companion object {
        const val LOGIN_REQUEST_CODE = 1234
        const val ERROR_ACCESS_DENIED = "access_denied"
        const val BUNDLE_PARAM_STRAVA_STATUS = "strava_status"
        const val BUNDLE_PARAM_IS_STRAVA_LOGIN = "is_strava_login"
        const val BUNDLE_PARAM_IS_FROM_ASUS_LOGIN = "is_from_asus_login"

        /**
         * Format: Version number,
         */
        const val AGREE_STRAVA_PRIVACY_VERSION = "1"

        /**
         * Format: Date YYYYMMDD,
         */
        const val AGREE_STRAVA_PRIVACY_DATE = "20210609"

        const val OAUTH_URL = "https://www.strava.com/oauth/token"
        /**
         * Both endpoint strings are full values with a scheme and no trailing slash, so appending
         * a path needs its own leading slash.
         */
        const val LOCAL_HOST = "https://api.watchcloud.example"
    }
}
