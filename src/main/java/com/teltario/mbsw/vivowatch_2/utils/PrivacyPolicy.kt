/*
 * Compile-time string constants for an agreed policy version and its date.
 */
package com.teltario.mbsw.vivowatch_2.utils

class PrivacyPolicy {
    companion object {
        const val AGREE_PRIVACY_VERSION = "3"

        /**
         * Format: Date YYYYMMDD,
         */
        const val AGREE_PRIVACY_DATE = "20210322"
    }
}
