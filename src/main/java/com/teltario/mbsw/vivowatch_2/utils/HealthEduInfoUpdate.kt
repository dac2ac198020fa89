/*
 * Holds one compile-time integer constant, VERSION, inlined at every use site.
 */
package com.teltario.mbsw.vivowatch_2.utils

class HealthEduInfoUpdate {
    companion object {
        const val VERSION = 1
    }
}
