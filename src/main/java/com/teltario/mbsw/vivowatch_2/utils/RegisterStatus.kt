/*
 * Two plain string vals; one value is a phrase rather than an identifier.
 */
package com.teltario.mbsw.vivowatch_2.utils

class RegisterStatus {
    companion object {
        val REGISTER_ASUSID_FAILED = "REGISTER_ASUSID_FAILED"
        val REGISTER_AGE_UNDER = "EU GDPR user under 16"
    }
}
