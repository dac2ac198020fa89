/*
 * Holds HEADER, a short string val ending in an underscore.
 */
package com.teltario.mbsw.vivowatch_2.utils

class Tag {
    companion object {
        val HEADER = "HC_"
    }
}
